package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.BluetoothInterface;
import com.rt.printerlibrary.connect.PosInterface;

/**
 * Replaces the Rongta printer library's BluetoothFactory.
 */
public class BluetoothFactory implements PIFactory {
    @Override
    public PosInterface create() {
        return new BluetoothInterface();
    }
}
