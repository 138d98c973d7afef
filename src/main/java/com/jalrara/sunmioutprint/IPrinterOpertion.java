/*
 * Connection contract for printers: an implementation opens from an Intent, exposes the
 * PrinterInstance to print on, and closes. DzbIPPrint uses WifiOperation through it and calls only
 * open, getPrinter and close.
 */
package com.jalrara.sunmioutprint;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public interface IPrinterOpertion {
    void open(Intent intent);
    void close();
    void btAutoConn(Context context, Handler handler);
    PrinterInstance getPrinter();
    void usbAutoConn(UsbManager usbManager);
    void chooseDevice(CallbackContext callbackContext) throws JSONException;

    void chooseDevice2(Context context, CallbackContext setCallbackContext) throws JSONException;
}
