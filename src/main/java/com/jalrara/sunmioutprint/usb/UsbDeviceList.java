/*
 * Lists the USB devices attached to the device and reports them to a Cordova callback as JSON. The
 * static initDevices method reads the device map from the system UsbManager and builds one JSON
 * object per device. It sends an OK plugin result, or an error message when nothing is attached.
 * The activity itself only sets a progress window feature and a cancelled default result.
 */
package com.jalrara.sunmioutprint.usb;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:获取Usb设备标识
 */
public class UsbDeviceList extends Activity {
    private List<UsbDevice> deviceList;




    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this call has to
        // stay ahead of any setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Defaults the result to cancelled, so the caller gets RESULT_CANCELED unless a later step
        // sets another result before the activity finishes.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * 初始化usb设备
     * @param context
     */
    public static void initDevices(Context context,CallbackContext callbackContext)throws JSONException {
        UsbManager usbManager;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The map is keyed by device name, and its values are what get reported.
        HashMap<String, UsbDevice> devicesMap = usbManager.getDeviceList();
        List<JSONObject> jsonObject=new ArrayList<>();
        List<JSONObject> tagData=new ArrayList<>();
        Map<String,Object> object=new LinkedHashMap<String, Object>();
        JSONObject mjson=new JSONObject(object);
        // With no devices the callback gets a plain error string rather than a JSON object.
        if (devicesMap.values().size() > 0){
            for (UsbDevice usbDevice : devicesMap.values()) {
                JSONObject data=new JSONObject();
                data.put("deviceName",usbDevice.getDeviceName());
                data.put("deviceVendorId",usbDevice.getVendorId());
                // The manufacturer and product names can be null; org.json's put with a null value
                // removes the key, so such entries just omit it.
                data.put("deviceFactuserName",usbDevice.getManufacturerName());
                data.put("deviceProductName",usbDevice.getProductName());
                jsonObject.add(data);
            }
            mjson.put("data",new JSONArray(jsonObject));
            // Nothing is ever added to tagData, so this is always an empty array.
            mjson.put("tagData",new JSONArray(tagData));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, mjson));
        }else{
            callbackContext.error("未找到USB设备");

        }
    }


}
