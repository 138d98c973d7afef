package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.posdevice.RTPosDevice;

/**
 * Replaces the Rongta printer library's LabelPrinterFactory: a TSC label device.
 */
public class LabelPrinterFactory {
    public RTPosDevice create() {
        return new RTPosDevice();
    }
}
