package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Sunmi's printer-service binder: binding reports the terminal's printer service
 * connected on the main thread, as a bound service does.
 */
public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(new SunmiPrinterService()));
        return true;
    }
}
