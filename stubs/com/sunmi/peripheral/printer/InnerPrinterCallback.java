package com.sunmi.peripheral.printer;

/**
 * Stand-in for Sunmi's printer-service connection callback.
 */
public interface InnerPrinterCallback {
    void onConnected(SunmiPrinterService service);

    void onDisconnected();
}
