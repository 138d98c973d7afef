package com.rt.printerlibrary.connect;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.rt.printerlibrary.bean.UsbConfigBean;

/**
 * Replaces the Rongta printer library's UsbInterface: opens the configured USB device through
 * Android's UsbManager, and fails (state 0) when it is not attached or not permitted.
 */
public class UsbInterface extends PosInterface {

    private UsbDeviceConnection connection;

    @Override
    public void connect(Object config) {
        UsbConfigBean bean = (UsbConfigBean) config;
        UsbManager usbManager = (UsbManager) bean.context.getSystemService(Context.USB_SERVICE);
        if (usbManager.getDeviceList().containsValue(bean.usbDevice) && usbManager.hasPermission(bean.usbDevice)) {
            connection = usbManager.openDevice(bean.usbDevice);
        }
        if (connection == null) {
            notifyState(0);
            return;
        }
        notifyState(1);
        if (bean.Devtype == 1) {
            startScaleFrames();
        }
    }

    @Override
    public void disConnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        notifyState(0);
    }

    /** A printer sends nothing back unasked: empty while connected, null when not. */
    @Override
    public byte[] readMsg() {
        return connection != null ? new byte[0] : null;
    }
}
