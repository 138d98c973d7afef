/*
 * Connects a Bluetooth printer in one of three ways: by the address carried in an intent,
 * automatically to a bonded device, or by listing bonded devices to a Cordova callback. Connection
 * outcomes go to the shared Handler through the inherited open and close.
 */
package com.jalrara.sunmioutprint.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.PrinterOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:蓝牙打印机连接
 */
public class BluetoothOperation extends PrinterOperation {

    public BluetoothOperation(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * The address travels as BluetoothDeviceList.EXTRA_DEVICE_ADDRESS.
     */
    @Override
    public void open(Intent intent) {
        String address = intent.getStringExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress rejects a null or malformed address, so a missing extra reports
        // 102 instead of reaching getRemoteDevice.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            mHandler.obtainMessage(102).sendToTarget();
            return;
        }
        open(new PrinterInstance(adapter.getRemoteDevice(address)));
    }

    /**
     * 自动连接第一台已配对的蓝牙设备
     */
    @Override
    public void btAutoConn(Context context, Handler handler) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The context and handler parameters are not used; messages go to the Handler given at
        // construction.
        if (adapter == null || adapter.getBondedDevices().isEmpty()) {
            mHandler.obtainMessage(104).sendToTarget();
            return;
        }
        // Takes whichever bonded device the set's iterator yields first.
        open(new PrinterInstance(adapter.getBondedDevices().iterator().next()));
    }

    /**
     * 已配对的蓝牙设备列表, 格式同UsbDeviceList.initDevices
     */
    @Override
    public void chooseDevice(CallbackContext callbackContext) throws JSONException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<JSONObject> devices = new ArrayList<>();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                JSONObject data = new JSONObject();
                data.put("deviceName", device.getName());
                data.put("deviceAddress", device.getAddress());
                devices.add(data);
            }
        }
        // Also taken when there is no adapter, since the list then stays empty.
        if (devices.isEmpty()) {
            callbackContext.error("未找到蓝牙设备");
            return;
        }
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        // Built from an empty map, so the object holds just "data", the bonded devices, and
        // "tagData", always empty here.
        JSONObject mjson = new JSONObject(object);
        mjson.put("data", new JSONArray(devices));
        mjson.put("tagData", new JSONArray());
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, mjson));
    }
}
