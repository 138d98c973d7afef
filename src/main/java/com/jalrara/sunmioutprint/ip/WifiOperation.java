package com.jalrara.sunmioutprint.ip;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.IPrinterOpertion;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

/**
 * @Description:网络打印机连接, 结果通过Handler返回: 101 已连接, 102 连接失败, 103 已关闭
 */
public class WifiOperation implements IPrinterOpertion {
    private final Context mContext;
    private final Handler mHandler;
    private PrinterInstance mPrinter;

    public WifiOperation(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * OutSunmiPrint passes the address as "ip_address", DzbIPPrint as "ip2_address".
     */
    @Override
    public void open(Intent intent) {
        String address = intent.getStringExtra("ip_address");
        if (address == null) {
            address = intent.getStringExtra("ip2_address");
        }
        PrinterInstance printer = new PrinterInstance(address);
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

    @Override
    public void usbAutoConn(UsbManager usbManager) {
    }

    /**
     * 网络打印机无法搜索, 只能按IP连接
     */
    @Override
    public void chooseDevice(CallbackContext callbackContext) throws JSONException {
        callbackContext.error("未找到IP设备");
    }

    @Override
    public void chooseDevice2(Context context, CallbackContext setCallbackContext) throws JSONException {
    }
}
