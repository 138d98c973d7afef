package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

/**
 * Replaces the Rongta printer library's BluetoothEdrConfigBean: which Bluetooth device to open.
 */
public class BluetoothEdrConfigBean {
    public BluetoothDevice mBluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.mBluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        return "Bluetooth " + mBluetoothDevice.getAddress();
    }
}
