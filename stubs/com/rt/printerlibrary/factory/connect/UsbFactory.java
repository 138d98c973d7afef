package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.UsbInterface;

/**
 * Replaces the Rongta printer library's UsbFactory.
 */
public class UsbFactory implements PIFactory {
    @Override
    public PosInterface create() {
        return new UsbInterface();
    }
}
