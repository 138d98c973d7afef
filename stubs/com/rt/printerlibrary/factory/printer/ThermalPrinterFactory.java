package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.posdevice.RTPosDevice;

/**
 * Replaces the Rongta printer library's ThermalPrinterFactory: an ESC/POS device.
 */
public class ThermalPrinterFactory {
    public RTPosDevice create() {
        return new RTPosDevice();
    }
}
