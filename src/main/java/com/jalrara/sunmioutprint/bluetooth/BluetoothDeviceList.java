/*
 * Intent extra keys that carry a chosen Bluetooth device's address and name.
 */
package com.jalrara.sunmioutprint.bluetooth;

/**
 * @Description:所选蓝牙设备在Intent中的键
 */
public class BluetoothDeviceList {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";
}
