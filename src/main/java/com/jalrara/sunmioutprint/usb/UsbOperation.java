package com.jalrara.sunmioutprint.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.IPrinterOpertion;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

/**
 * @Description:USB打印机连接, 结果通过Handler返回: 101 已连接, 102 连接失败, 103 已关闭, 104 没有设备
 */
public class UsbOperation implements IPrinterOpertion {
    private final Context mContext;
    private final Handler mHandler;
    private PrinterInstance mPrinter;

    public UsbOperation(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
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
        PrinterInstance printer = new PrinterInstance(mContext, device);
        if (printer.openConnection()) {
            mPrinter = printer;
            mHandler.obtainMessage(101).sendToTarget();
        } else {
            mHandler.obtainMessage(102).sendToTarget();
        }
    }

    @Override
    public void close() {
        if (mPrinter != null) {
            mPrinter.closeConnection();
            mPrinter = null;
        }
        mHandler.obtainMessage(103).sendToTarget();
    }

    @Override
    public void btAutoConn(Context context, Handler handler) {
    }

    @Override
    public PrinterInstance getPrinter() {
        return mPrinter;
    }

    /**
     * 自动连接第一台USB打印机
     */
    @Override
    public void usbAutoConn(UsbManager usbManager) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    Intent intent = new Intent();
                    intent.putExtra("device", device);
                    open(intent);
                    return;
                }
            }
        }
        mHandler.obtainMessage(104).sendToTarget();
    }

    @Override
    public void chooseDevice(CallbackContext callbackContext) throws JSONException {
        chooseDevice2(mContext, callbackContext);
    }

    @Override
    public void chooseDevice2(Context context, CallbackContext setCallbackContext) throws JSONException {
        UsbDeviceList.initDevices(context, setCallbackContext);
    }
}
