/*
 * Connects a USB printer, either from a device carried in an intent or by scanning attached
 * devices for a printer-class interface. Device listing is delegated to UsbDeviceList.initDevices.
 * Outcomes reach the Handler as 101/102 through the inherited open, or 104 when no device is
 * found.
 */
package com.jalrara.sunmioutprint.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.PrinterOperation;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

/**
 * @Description:USB打印机连接
 */
public class UsbOperation extends PrinterOperation {

    public UsbOperation(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * The device travels as the "device" extra; without one there is no device to open (104).
     */
    @Override
    public void open(Intent intent) {
        UsbDevice device = intent.getParcelableExtra("device");
        if (device == null) {
            mHandler.obtainMessage(104).sendToTarget();
            return;
        }
        open(new PrinterInstance(mContext, device));
    }

    /**
     * 自动连接第一台USB打印机
     */
    @Override
    public void usbAutoConn(UsbManager usbManager) {
        // A device qualifies when any of its interfaces has the printer class. Devices that expose
        // only other classes, such as vendor-specific ones, are skipped. Among devices that
        // qualify, the one the device map yields first wins.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    open(new PrinterInstance(mContext, device));
                    return;
                }
            }
        }
        // Reached only when no attached device has a printer-class interface.
        mHandler.obtainMessage(104).sendToTarget();
    }

    @Override
    public void chooseDevice(CallbackContext callbackContext) throws JSONException {
        // Uses the context given at construction, so both entry points list devices the same way.
        chooseDevice2(mContext, callbackContext);
    }

    @Override
    public void chooseDevice2(Context context, CallbackContext setCallbackContext) throws JSONException {
        UsbDeviceList.initDevices(context, setCallbackContext);
    }
}
