package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * Stand-in for Sunmi's printer-service callback: how a call or a print transaction ended.
 */
public interface InnerResultCallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;
}
