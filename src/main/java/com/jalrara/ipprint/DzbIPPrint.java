/*
 * Cordova plugin that connects to a network receipt printer and prints one JSON job on it. The
 * JavaScript action ipConnect2 enters execute, which passes the first argument object to
 * ipConnect2. That method closes any earlier connection, builds a WifiOperation bound to mHandler,
 * opens it and calls beginPrintIp, whose worker thread prints through the 58 or 80 width formatter
 * and then closes the operation. Connection events arrive at mHandler as messages 101 to 104; it
 * updates the static isIpConnected flag, starts or cancels the read-polling timer, and sends a
 * status JSON to the latest callback with keep-callback set, so one JavaScript call can receive
 * several results.
 */
package com.jalrara.ipprint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.sunmioutprint.util.PrintFunc.CommonReturnMessage;
import com.jalrara.sunmioutprint.IPrinterOpertion;
import com.jalrara.sunmioutprint.ip.WifiOperation;
import com.jalrara.sunmioutprint.util.PrintUtils58;
import com.jalrara.sunmioutprint.util.PrintUtils80;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DzbIPPrint extends CordovaPlugin {


    /**
     * Passed by execute as printType and compared against requestCode in ipConnect2.
     */
    public static final int CONNECT_DEVICE = 1;



    /**
     * Polling task and its timer are both created anew on message 101; message 103 cancels the
     * timer.
     */
    private MyTask myTask;
    private Timer timer;

    private String ipAddress;

    /**
     * Static, so connection state is shared by every instance of this plugin. It changes in
     * mHandler, and when ipConnect2 closes the old connection.
     */
    private static boolean isIpConnected = false;

    /**
     * Printer polled by MyTask; set from the operation on message 101 and cleared by
     * closeConnectClick.
     */
    private PrinterInstance mIPPrinter;

    /**
     * Static, so every plugin instance sees one current operation; each ipConnect2 call replaces
     * it, while a running print job keeps its own reference.
     */
    protected static IPrinterOpertion myIPOpertion;

    /**
     * Application context from initialize, used to build WifiOperation and show toasts; execute
     * depends on initialize having run first.
     */
    private  Context context;

    private CallbackContext callbackContext2;
    private JSONArray jsonContext;
    private ProgressDialog ipdialog;
    private static final int RESULT_OK = -1;
    /**
     * Callback of the latest execute call; mHandler sends every status here, so a newer call also
     * receives events from an older connection.
     */
    private CallbackContext mcallback;
    private String printSize; //58 80


    /**
     * Stores the application context that ipConnect2 and mHandler need.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        //print setting
        context = this.cordova.getActivity().getApplicationContext();

    }


    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mcallback = callbackContext;

        try {
            switch (action) {
                case "ipConnect2":
                    ipConnect2(args,null,null,null,CONNECT_DEVICE,callbackContext);
                    break;
                default:
                    return false;
            }
            return true;

        } catch (Exception err) {
            callbackContext.error("Error: " + err.getMessage());
            System.out.println(err.getMessage());
            return false;
        }

    }


    /**
     * When connected, closes and clears the shared operation and printer but sends no result and
     * leaves isIpConnected unchanged; otherwise it reports success with a not-connected message.
     */
    private void closeConnectClick(CallbackContext callbackContext) {
        if (isIpConnected) {
            myIPOpertion.close();
            myIPOpertion = null;
            mIPPrinter = null;
        }
        else {
            callbackContext.success("打印机未连接");
        }
    }



    /**
     * Reads deviceName, deviceAddress, content and size from the first argument object; a missing
     * key throws JSONException, which execute turns into an error. The requestCode, resultCode and
     * data parameters are overwritten below, so callers pass null.
     */
    private void ipConnect2(JSONArray jsonObj,Integer requestCode,Integer resultCode,Intent data,final int printType, final  CallbackContext callbackContext) throws JSONException {

        JSONObject jSONObject = jsonObj.getJSONObject(0);
        String deviceName = jSONObject.getString("deviceName");
        String deviceAddress = jSONObject.getString("deviceAddress");
        if (isIpConnected) {
            // Closes the old connection before the operation below replaces it, which is then
            // opened.
            myIPOpertion.close();
            isIpConnected = false;
        }
        requestCode = CONNECT_DEVICE; //always connect once, no need to run resultCode .
        resultCode = RESULT_OK;
        // The new operation reports to mHandler, so its events reach the callback of the latest
        // execute.
        myIPOpertion = new WifiOperation(context, mHandler);
        // The address is carried in an Intent under ip2_address because open takes an Intent.
        Intent data_ = new Intent();
        data_.putExtra("ip2_address", deviceAddress);

        if (requestCode == CONNECT_DEVICE  && resultCode == RESULT_OK) {
            String printcontent = jSONObject.getString("content");
            String size = jSONObject.getString("size");
            // content is itself a JSON array encoded as a string, so it is parsed a second time
            // here.
            JSONArray printjson = new JSONArray(printcontent);


            String ip2Address = data_.getStringExtra("ip2_address");
            ipAddress = deviceAddress;
            // IP和size 公用
            printSize = size;
            // An empty deviceAddress only shows a toast: nothing is opened, printed or sent to the
            // callback.
            if(!ip2Address.equals("")) {
                    if (isIpConnected) {
                    } else {
                        myIPOpertion.open(data_);
                    }
                // Printing starts right after open, without waiting for message 101.
                beginPrintIp(printjson,callbackContext,size);
            }
            else {
                Toast.makeText(context, "IP未找到", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Keeps the job and callback in fields, then prints on a new thread so execute returns at
     * once. Errors reach the callback as "Bad:" plus the message.
     */
    private void beginPrintIp(final JSONArray jsonObj,final  CallbackContext callbackContext,final String size) throws JSONException {
        this.jsonContext = jsonObj;
        this.callbackContext2 = callbackContext;
        // The job prints on, and then closes, the connection that its own call opened.
        final IPrinterOpertion operation = myIPOpertion;
        new Thread() {
            public void run() {
                try {
                    // The pause lets message 101 report the connection before the job prints.
                    Thread.sleep(200);
                    // size "58" selects PrintUtils58; any other value, for example "80", goes to
                    // PrintUtils80.
                    if(size.equals("58")){
                        PrintUtils58.printText(jsonObj,operation.getPrinter(),callbackContext);
                    }
                    else {
                        PrintUtils80.printText(jsonObj,operation.getPrinter(),callbackContext);
                    }
                }
                catch (Exception e) {

                    callbackContext.error("Bad:" + e.getMessage());
                }
                finally {
                    // Runs whether printing succeeded or threw, so each call prints once on its
                    // own connection.
                    operation.close();
                }
            }
        }.start();
    }


    // store ip call back to qr call back .
    private Handler mHandler = new Handler() {
        // Maps connection events to a status JSON from CommonReturnMessage: 101 gives code 1, 103
        // gives code 2 and 102 gives code 3. Every message, including 104 and unknown ones, sends
        // an OK result with keep-callback, so JavaScript must read the code rather than rely on
        // success or error.
        public void handleMessage(Message msg) {
            CommonReturnMessage returnMessage = new CommonReturnMessage();
            // Starts as an empty object, which is what 104 and unknown codes send.
            JSONObject qrCallBack = new JSONObject(new LinkedHashMap());
            switch (msg.what) {

                case 101:
                    isIpConnected = true;
                    mIPPrinter = myIPOpertion.getPrinter();
                    myTask = new MyTask();
                    timer = new Timer();
                    // Polls every 2000 ms with no initial delay until message 103 cancels the
                    // timer.
                    timer.schedule(myTask, 0, 2000);
                    qrCallBack = returnMessage.returnJson(1,"已连接,打印中","");


                    break;
                case 102:
                    isIpConnected = false;
                    qrCallBack = returnMessage.returnJson(3,"连接异常,需重新连接打印","");
                    break;
                case 103:
                    if (timer != null) {
                        timer.cancel();
                    }
                    isIpConnected = false;
                    qrCallBack = returnMessage.returnJson(2,"已断开,打印结束","");

                    break;
                case 104:
                    // Falls through to default; qrCallBack stays an empty object.
                    isIpConnected = false;
                    Toast.makeText(context,"没有可连接的设备",Toast.LENGTH_SHORT).show();
                default:
                    break;

            }
            //返回值，让信息能够及时回调
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, qrCallBack);
            pluginResult.setKeepCallback(true);
            // mcallback is set by execute before any operation exists, so it is non-null when
            // events arrive.
            mcallback.sendPluginResult(pluginResult);

            if (ipdialog != null && ipdialog.isShowing()) {
                ipdialog.dismiss();
            }
        }

    };


    /**
     * Runs on the timer thread; while connected and a printer is set, it reads whatever the
     * printer sent and logs it with the connection state. Null reads are skipped.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {

            if(isIpConnected){
                if(mIPPrinter != null ){
                byte[] readbuf = mIPPrinter.read();
                if(readbuf!= null ){
                    System.out.println(mIPPrinter.isConnected()+ " read byte "+ Arrays.toString(readbuf));
                }
                }
            }
        }
    }
}
