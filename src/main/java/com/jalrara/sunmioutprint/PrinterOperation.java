package com.jalrara.sunmioutprint;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

/**
 * What the IP, USB and Bluetooth printer connections share: each opens a PrinterInstance and tells
 * the Handler 101 connected, 102 connection failed, 103 closed, 104 no device. A call that means
 * nothing for a transport does nothing.
 */
public abstract class PrinterOperation implements IPrinterOpertion {
    protected final Context mContext;
    protected final Handler mHandler;
    private PrinterInstance mPrinter;

    protected PrinterOperation(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    protected void open(PrinterInstance printer) {
        if (printer.openConnection()) {
            mPrinter = printer;
            mHandler.obtainMessage(101).sendToTarget();
        } else {
            mHandler.obtainMessage(102).sendToTarget();
        }
    }

    @Override
    public void close() {
        if (mPrinter != null) {
            mPrinter.closeConnection();
            mPrinter = null;
        }
        mHandler.obtainMessage(103).sendToTarget();
    }

    @Override
    public PrinterInstance getPrinter() {
        return mPrinter;
    }

    @Override
    public void btAutoConn(Context context, Handler handler) {
    }

    @Override
    public void usbAutoConn(UsbManager usbManager) {
    }

    @Override
    public void chooseDevice2(Context context, CallbackContext setCallbackContext) throws JSONException {
    }
}
