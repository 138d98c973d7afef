package com.rt.printerlibrary.bean;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;

/**
 * Replaces the Rongta printer library's UsbConfigBean: which USB device to open, the intent that
 * asks for its permission, and whether it is a printer (Devtype 0) or a scale (1).
 */
public class UsbConfigBean {
    public Context context;
    public UsbDevice usbDevice;
    public PendingIntent pendingIntent;
    public int Devtype;

    public UsbConfigBean(Context context, UsbDevice usbDevice, PendingIntent pendingIntent, int devtype) {
        this.context = context;
        this.usbDevice = usbDevice;
        this.pendingIntent = pendingIntent;
        this.Devtype = devtype;
    }

    @Override
    public String toString() {
        return "USB " + usbDevice.getDeviceName() + (Devtype == 1 ? " scale" : " printer");
    }
}
