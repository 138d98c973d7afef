/*
 * Connects a network printer by an IP address carried in an intent; there is no way to search for
 * network printers.
 */
package com.jalrara.sunmioutprint.ip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.PrinterOperation;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

/**
 * @Description:网络打印机连接
 */
public class WifiOperation extends PrinterOperation {

    public WifiOperation(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * OutSunmiPrint passes the address as "ip_address", DzbIPPrint as "ip2_address".
     */
    @Override
    public void open(Intent intent) {
        String address = intent.getStringExtra("ip_address");
        // Checks the first key, then falls back to the second.
        if (address == null) {
            address = intent.getStringExtra("ip2_address");
        }
        open(new PrinterInstance(address));
    }

    /**
     * 网络打印机无法搜索, 只能按IP连接
     */
    @Override
    public void chooseDevice(CallbackContext callbackContext) throws JSONException {
        // Always reports an error, so callers must supply the address themselves.
        callbackContext.error("未找到IP设备");
    }
}
