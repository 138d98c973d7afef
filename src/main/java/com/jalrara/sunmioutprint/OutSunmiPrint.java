/*
 * Exposes point-of-sale hardware actions to the JavaScript side of a Cordova app: printers reached
 * over Bluetooth, IP or USB through IPrinterOpertion objects, label printers driven through
 * TSPLPrinter, several kinds of electronic scale and a scanner, cash drawers, and the printer and
 * scale of MTHardwareCenter. execute maps each action string to a private method. One-shot actions
 * answer on their own CallbackContext, or not at all, while scale and scanner starts store theirs
 * in mcallback and stream kept results through it. Connection state lives in shared fields:
 * isConnected and mPrinter change on mHandler messages, and isTagConnected changes from the label
 * printer listeners. initialize must have built posManager before any rd scale action runs.
 */
package com.jalrara.sunmioutprint;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.print.sdk.PrinterInstance;
import com.hcd.hcdpos.cashbox.Cashbox;
import com.hcd.hcdpos.elecscale.ElecScale;
import com.hcd.hcdpos.scannermanager.scannerdecode.ScannerDecode;
import com.jalrara.sunmioutprint.bluetooth.BluetoothDeviceList;
import com.jalrara.sunmioutprint.bluetooth.BluetoothOperation;
import com.jalrara.sunmioutprint.ip.WifiOperation;
import com.jalrara.sunmioutprint.rongda.PosManager;
import com.jalrara.sunmioutprint.usb.UsbOperation;
import com.jalrara.sunmioutprint.util.Constant;
import com.jalrara.sunmioutprint.util.PrintFunc;
import com.jalrara.sunmioutprint.util.PrintFunc.CommonReturnMessage;
import com.jalrara.sunmioutprint.util.PrintUtils;
import com.jalrara.sunmioutprint.util.PrintUtils58;
import com.jalrara.sunmioutprint.util.PrintUtils80;
import com.neostra.electronic.Electronic;
import com.neostra.electronic.ElectronicCallback;
import com.rt.printerlibrary.bean.ScaleBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.cmd.ScaleCmd;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.posdevice.RTPosDevice;
import com.rt.printerlibrary.utils.ScaleUtils;
import com.sankuai.hardware.mthwsrvmgrsdk.IPrintCallback;
import com.sankuai.hardware.mthwsrvmgrsdk.MTHardwareCenter;
import com.sankuai.hardware.mthwsrvmgrsdk.WeightInfo;
import com.sankuai.hardware.mthwsrvmgrsdk.WeightListener;
import com.sankuai.mtsdk.MTSDKHelper;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.scalelibrary.ScaleManager;
import com.sunmi.scalelibrary.ScaleResult;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.POSConnect;
import net.posprinter.TSPLPrinter;
import net.posprinter.posprinterface.IStatusCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several flags are static, so they are shared by every instance of this plugin class in the
 * process, not held per instance.
 */
public class OutSunmiPrint extends CordovaPlugin
{
    /**
     * Request code written into the connect result that onClickDevice builds itself; together with
     * RESULT_OK it lets every handled connection type pass the same check.
     */
    public static final int CONNECT_DEVICE = 1;
    /**
     * Result code -1 that onClickDevice requires, alongside CONNECT_DEVICE, before it opens a
     * device.
     */
    private static final int RESULT_OK = -1;
    /**
     * 连接状态
     */
    private static boolean isConnected;

    // 标签打印机连接
    private static boolean isTagConnected;

    /**
     * Current printer operation. searchDeviceConnect, onClickDevice and openConn replace it,
     * mHandler takes its printer on message 101, and closeConnectClick closes it and sets it to
     * null.
     */
    protected static IPrinterOpertion myOpertion;

    public static int net_2;

    /**
     * Label printer rebuilt on curConnect each time a label connection is opened; every tag print
     * method writes through this instance.
     */
    private TSPLPrinter tscPrinters;

    // 标签打印机状态
    private static int tagPrintStatus = 100;

    /**
     * The single open label connection. Both label connect methods close it before creating a new
     * one, so at most one is held at a time.
     */
    private IDeviceConnection curConnect;

    /**
     * Printer used by the 58 and 80 print paths, the image path and the cash drawer fallback. It
     * is set from myOpertion on message 101 or right after an IP open, and cleared by
     * closeConnectClick.
     */
    private PrinterInstance mPrinter;

    private ProgressDialog dialog;

    private String ipAddress;

    private String wifi_mac;
    private String wifi_name;

    private JSONArray jsonContext;
    private CallbackContext callbackContext2;


    /**
     * Callback of the action that started the latest stream. Every kept, repeating result in this
     * class (weights, scans, scale states) is sent through it.
     */
    private CallbackContext mcallback;

    private DecimalFormat decimalFormat = new DecimalFormat("0.000");
    private DecimalFormat meonyFormat = new DecimalFormat("0.00");
    private int printType;

    /**
     * Owns the rd USB scale link. initRdElect builds it once during initialize; every rd action
     * and onDestroy reuse it without a null check.
     */
    private PosManager posManager;
    /**
     * Kept between start and stop so that stopping reaches the scanner that was started; stopping
     * sets it back to null.
     */
    private ScannerDecode mScannerDecode;
    /**
     * Created by the hcdconnect action; the peel, zero and close actions all use the instance from
     * the latest connect.
     */
    private ElecScale mElecScale;
    /**
     * Serial scale built by the connect action of initElectronic; removepeel, turnzero and the
     * default branch use it.
     */
    private Electronic mElectronic;
    /**
     * Latest weight and status from the serial or hcd scale. The posted runnables read these
     * fields when they run, not the values passed to the callback.
     */
    private String elWeight ;
    private String elStatus ;

    /**
     * Latest parsed rd scale frame. handlePosMsg resets and refills it, and the MSG_SCALE_PARSE
     * case of mrDHandler reads it.
     */
    private ScaleBean scaleBean;

    private RTPosDevice scaleRdPos;
    private static UsbConfigBean usbConfigBean;
    private String scaleVersion;
    public int pnet;
    private int status = -1;
    private Context context;

    // 判断是否连接 电子秤
    public ScaleManager mScaleManager;
    /**
     * True once the ScaleManager service connects and false after a disconnect or close; the zero
     * and tare replies are decided by this flag.
     */
    public boolean isScaleSuccess;

    // 称重相关变量
    private float price = 0;
    /**
     * The only call made on it is isScaleCanUse(false), when the ScaleManager service disconnects.
     */
    public ScalePresenterCallback callback;

    // 美团电子秤单价
    private float mtCurPrice = 0;

    /**
     * Count of print calls that reported success through printcallback; it is only logged.
     */
    private int success = 0;
    /**
     * False after the latest print call reported a failure through printcallback and true after a
     * success. The print replies are decided from a print return value instead.
     */
    private boolean statusok = true;

    public boolean isRdScaleConnect() {
        return isRdScaleConnect;
    }

    private boolean isRdScaleConnect = false;

    /**
     * Runs once when Cordova loads the plugin, before any execute call reaches it.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
        // The application context is used for toasts, USB, Wi-Fi and the hardware services
        // throughout the class, so it does not depend on the activity staying alive.
        context=cordova.getActivity().getApplicationContext();

        // POSConnect must be initialised before connectTagPrint or connectBluTagPrint create a
        // device.
        POSConnect.init(context);
        // Creates a UsbOperation at start-up, so myOpertion exists before the first JS action.
        openConn(3);

        // init returns its own boolean at once; the later OnHSInitResult only logs, so MT actions
        // do not wait for it.
        boolean result = MTHardwareCenter.get().init(context, new MTHardwareCenter.OnHSInitCallback() {
            @Override
            public void OnHSInitResult(boolean result) {
                Log.d("meituan","OnHSInitResult" + result);
            }
        });
        Log.d("meituan","init--result" + result);
        // posManager must exist before any initRdElectronic action and before onDestroy, both of
        // which call it directly.
        this.initRdElect();
    }

    /**
     * Dispatches each JS action. Unknown actions return false so Cordova reports them as invalid.
     * Any exception becomes an "Error: " result and also returns false. Most actions reply on
     * callbackContext, but the streaming ones reply on mcallback, the context of the action that
     * started the latest stream.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException
    {
        try {
            // Action strings must match a case exactly, including letter case; everything else
            // falls to default.
            switch (action){
                // The mt actions go to MTHardwareCenter. Most reply on callbackContext,
                // mtGetScaleInfo streams through mcallback, and the tare and zero actions send
                // nothing.
                case "mtIsPrinterSupported":
                    mtIsPrinterSupported(callbackContext);
                    break;
                case "mtGetPrinterStatus":
                    mtGetPrinterStatus(callbackContext);
                    break;
                case "mtGetPrinterBrandName":
                    mtGetPrinterBrandName(callbackContext);
                    break;
                case "mtPrintText":
                    mtPrintText(data,callbackContext);
                    break;
                case "mtPrintText58":
                    mtPrintText58(data,callbackContext);
                    break;
                case "mtGetScaleInfo":
                    mtGetScaleInfo(data,callbackContext);
                    break;
                case "mtIsScaleSupported":
                    mtIsScaleSupported(callbackContext);
                    break;
                case "mtForceZeroing":
                    mtForceZeroing(callbackContext);
                    break;
                case "mtDoZeroing":
                    mtDoZeroing(callbackContext);
                    break;

                case "mtDoTaring":
                    mtDoTaring(callbackContext);
                    break;
                case "mtGetPrinterPaperType":
                    mtGetPrinterPaperType(callbackContext);
                    break;
                case "searchDeviceConnect":
                    searchDeviceConnect(data,callbackContext);
                    break;
                case "deviceConnectClose":
                    closeConnectClick(callbackContext);
                    break;
                // The integer passed to onClickDevice selects the link: 2 is USB, 0 is Bluetooth
                // and 1 is IP.
                case "usbDeviceConnect":
                    onClickDevice(data,null,null,null,2,callbackContext);
                    break;

                case "bluetoothDeviceConnect":
                    onClickDevice(data,null,null,null,0,callbackContext);
                    break;
                case "ipConnect":
                    onClickDevice(data,null,null,null,1,callbackContext);
                    break;
                case "printImage":
                    printImage(data,callbackContext);
                    break;
                case "beginPrint58":
                    beginPrint58(data,callbackContext);
                    break;
                case "beginPrint80":
                    beginPrint80(data,callbackContext);
                    break;
                case "deviceConnectConfirm":
                    // USB auto-connect starts here and no reply is sent on callbackContext; the
                    // outcome shows only through mHandler toasts.
                    openConn(2);
                    break;
                case "initElectronic":  // 电子秤开始接受数据
                    initElectronic(data,callbackContext);
                    break;

                case "connectTagPrint":
                    // The label connect and close actions send no reply; connectListener reports
                    // the outcome with toasts.
                    connectTagPrint(data);
                    break;
                case "connectBluTagPrint":
                    connectBluTagPrint(data);
                    break;
                case "tagBluClose":
                    tagBluClose(data);
                    break;
                case "tagPrintText":
                    tagPrintText(data,callbackContext);
                    break;
                case "tagPrintText2":
                    tagPrintText2(data,callbackContext);
                    break;
                case "tagPrintText3":
                    tagPrintText3(data,callbackContext);
                    break;
                case "tagPrintBrCode":
                    tagPrintBrCode(data,callbackContext);
                    break;
                case "deviceInfo":
                    // The Wi-Fi address and subnet are read at call time and passed in.
                    deviceInfo(getWiFiIPAddress(),callbackContext);
                    break;
                case "openBox":
                    openBox(data,callbackContext);
                    break;
                case "openSunMiBox":
                    openSunMiBox(callbackContext);
                    break;
                case "openWeb":
                    openWeb();
                    break;
                case "PrintInSunmi":
                    PrintInSunmi(data,callbackContext);
                    break;
                case "sunMiClose":
                    sunMiClose(callbackContext);
                    break;
                case "connectSunMiScaleService":
                    connectSunMiScaleService(callbackContext);
                    break;
                case "sunMiScaleDataInfo":
                    sunMiScaleDataInfo(callbackContext);
                    break;
                case "sunMiTurnZero":
                    sunMiTurnZero(callbackContext);
                    break;
                case "sunMiTurnTare":
                    sunMiTurnTare(callbackContext);
                    break;
                case "checkConnectStatus":
                    checkConnectStatus(callbackContext);
                    break;

                case "checkConnectTagStatus":
                    checkConnectTagStatus(callbackContext);
                    break;
                case "checkTagPrintStatus":
                    checkTagPrintStatus(callbackContext);
                    break;
                case "initHcdElectronic":  // 慧诚电子秤
                    initHcdElectronic(data,callbackContext);
                    break;
                case "initHCDScannerDecode":
                    initHCDScannerDecode(data,callbackContext);
                    break;
                case "initRdElectronic":
                    initRdElectronic(data,callbackContext);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            callbackContext.error("Error: "+e.getMessage());
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * Reads action from the first element of sendData. Only rdconnect stores callbackContext in
     * mcallback, so weights stream to the JS call that connected; zero, tare and close send
     * nothing back. Zero and tare check posManager.isScaleConnect first and show a toast instead
     * of sending a command when it is false.
     */
    private void initRdElectronic(JSONArray sendData, CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject1 = sendData.getJSONObject(0);
        String json = jsonObject1.getString("action");
        Log.e("dzbprint", "电子秤获取设置---"+json);
        switch (json) {
            case "rdconnect":
                mcallback = callbackContext;
                // Connects the first matching USB scale. With none attached, get(0) throws
                // IndexOutOfBoundsException, which execute turns into an error reply.
                connectUsbScaleDevice(getUsbScales().get(0));
                break;
            case "rdturnzero":
                if (!posManager.isScaleConnect()) {
                    Toast.makeText(context, "电子秤未连接", Toast.LENGTH_LONG).show();
                    return;
                }
                // The command bytes come from ScaleCmd; any answer from the scale arrives later
                // through posMsgCallback and handlePosMsg.
                posManager.sendMsgToScale(new ScaleCmd().getZeroCmd());
                break;
            case "rdremovepeel":
                if (!posManager.isScaleConnect()) {
                    Toast.makeText(context, "电子秤未连接", Toast.LENGTH_LONG).show();
                    return;
                }
                posManager.sendMsgToScale(new ScaleCmd().getTareCmd());
                break;
            case "rdclose":
                posManager.disconnectScale();
                break;
            default:
                callbackContext.error("Bad:"+json);
                break;
        }
    }

    /**
     * PosManager is subclassed here so both of its callbacks forward into this class, where status
     * changes and frames are posted to mrDHandler.
     */
    private void initRdElect(){
        scaleBean = new ScaleBean();
        posManager = new PosManager(context) {
            @Override
            public void posStatusCallback(PosInterface posDevice, int statusCode) {
                handlePosStatus(posDevice, statusCode);
            }
            @Override
            public void posMsgCallback(PosInterface posDevice, byte[] msg) {
                handlePosMsg(posDevice, msg);
            }
        };
    }

    /**
     * Walks every attached USB device and keeps those isScaleDevice accepts. The list is empty
     * when none match, and its order follows the map UsbManager returns.
     */
    public List<UsbDevice> getUsbScales() {
        List<UsbDevice> list = new ArrayList<>();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Log.i("scale","deviceList="+deviceList+",count="+deviceList.size());
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device;
        while (deviceIterator.hasNext()){
            device=deviceIterator.next();
            if(isScaleDevice(device)){
                list.add(device);
            }
        }
        return list;
    }

    /**
     * A device qualifies only when some interface is vendor-specific or CDC data class and the
     * device has vendor id 0x0483 with product id 0x5740. A null device or one with no interfaces
     * returns false before the loop.
     */
    public static boolean isScaleDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getInterfaceCount() == 0) {
            return false;
        }
        Log.i("scale",
                String.format("isScaleDevice-device.getInterfaceCount()=%d,pid=%04x,vid=%04x,device.getDeviceClass()=%d,device.getInterfaceCount()=%d"
                        , device.getInterfaceCount(), device.getProductId(), device.getVendorId(), device.getDeviceClass(), device.getInterfaceCount()));
        for (int i=0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            Log.i("scale", "isScaleDevice-usbInterface.getInterfaceClass()=" + usbInterface.getInterfaceClass());
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC
                    || usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                // The id pair is tested inside the interface loop, so a device with these ids but
                // no interface of either class still returns false.
                if (device.getVendorId() == 0x0483 && device.getProductId() == 0x5740) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a PosManager status code into a mrDHandler message: 1 means connected, 0 disconnected.
     * USB links pick printer or scale from Devtype; serial links are always treated as a scale.
     * msg.obj carries the config object's text, which the handler does not read.
     */
    private void  handlePosStatus(PosInterface posDevice, int statusCode){
        Message msg = new Message();
        msg.obj = posDevice.getConfigObject().toString();
        if(statusCode== 1){
            if(posDevice instanceof com.rt.printerlibrary.connect.UsbInterface){
                UsbConfigBean configObj = (UsbConfigBean) posDevice.getConfigObject();
                if(configObj.Devtype==Constant.DEVTYPE_PRINTER){
                    msg.what = Constant.STATUS_PRINTER_CONNECT;
                }else if(configObj.Devtype==Constant.DEVTYPE_SCALE){
                    msg.what = Constant.STATUS_SCALE_CONNECT;
                }
            }else if(posDevice instanceof SerialPortInterface){
                msg.what = Constant.STATUS_SCALE_CONNECT;
            }
        }else if(statusCode== 0){
            if(posDevice instanceof com.rt.printerlibrary.connect.UsbInterface){
                UsbConfigBean configObj = (UsbConfigBean) posDevice.getConfigObject();
                if(configObj.Devtype==Constant.DEVTYPE_PRINTER){
                    msg.what = Constant.STATUS_PRINTER_DISCONNECT;
                }else{
                    // On disconnect any USB device that is not DEVTYPE_PRINTER counts as a scale,
                    // while on connect only DEVTYPE_SCALE does.
                    msg.what = Constant.STATUS_SCALE_DISCONNECT;
                }
            }else if(posDevice instanceof SerialPortInterface){
                msg.what = Constant.STATUS_SCALE_DISCONNECT;
            }

        }
        // For other status codes msg.what keeps the Message default of 0 and the message is still
        // posted.
        mrDHandler.sendMessage(msg);
    }

    /**
     * Renders bytes as upper-case two-digit hex separated by spaces, with the trailing space
     * trimmed: bytes 0x0A and 0xFF give "0A FF". An empty array gives an empty string.
     */
    public  String getHexStr(byte[] bytes) {
        StringBuilder msg = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            msg.append(String.format("%02X", bytes[i]));
            msg.append(" ");
        }
        return msg.toString().trim();
    }
    /**
     * Parses one frame from the rd scale. The bean is reset first; an 11-byte frame is read as a
     * version into scaleVersion, and any other length is parsed as a weight that replaces
     * scaleBean. Either way a MSG_SCALE_PARSE message follows, so a version frame also sends a
     * weight result built from the reset bean.
     */
    private void handlePosMsg(PosInterface posDevice, byte[] msg){
        scaleBean.InitScaleBean();
        if(msg.length==11){
            //接收显示
            scaleVersion =  ScaleUtils.getInstance().parseVersion(msg);
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss:SSS");
            String date = df.format(new Date(System.currentTimeMillis()));
        }else{
            String str = getHexStr(msg);
            //接收返回，重量显示
            scaleBean = ScaleUtils.getInstance().parseWeight(msg);
        }
        Message msgs = new Message();

        msgs.what = Constant.MSG_SCALE_PARSE;
        mrDHandler.sendMessage(msgs);
    }

    /**
     * 通过USB连接电子秤
     */
    private void connectUsbScaleDevice(UsbDevice usbDevice){
        // The permission broadcast uses the package name as its action with request code 0.
        // DEVTYPE_SCALE makes handlePosStatus report this link as a scale.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(context.getApplicationInfo().packageName), 0);
        UsbConfigBean usbConfigBean = new UsbConfigBean(context, usbDevice, permissionIntent, Constant.DEVTYPE_SCALE);
        posManager.connectUSBScale(usbConfigBean);
    }

    /**
     * The no-argument Handler uses the looper of the thread that created the plugin, so toasts and
     * reads of scaleBean happen there, while the JSON reply is sent from Cordova's thread pool.
     */
    private Handler mrDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Connect and disconnect only show toasts; nothing is sent to JS for them.
                case Constant.STATUS_SCALE_CONNECT:
                    Toast.makeText(context, "电子秤连接成功",
                            Toast.LENGTH_LONG).show();
                    break;
                case Constant.STATUS_SCALE_DISCONNECT:
                    Toast.makeText(context, "电子秤断开连接",
                            Toast.LENGTH_LONG).show();
                    break;
                case Constant.MSG_SCALE_PARSE:
                    int id = 1;
                    // The divisor is 10 to the power of the decimal places: 0 places give 1, 2
                    // give 100 and 3 give 1000. A raw weight of 1500 with 3 places reads 1.500.
                    for (int i = 0; i < scaleBean.getDotNumbers(); i++) {
                        id = id * 10;
                    }
                    float c = scaleBean.getWeight() * 1.0f / id;
                    float status = scaleBean.getStableSign();
                    // c and status are fixed before posting, while scaleBean is read again inside
                    // the runnable when it runs.
                    cordova.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                if (scaleBean.getOverLoad() == 1)
                                    jsonObject1.put("weight", 0);
                                else {
                                    // The format uses getDotNumbers decimals and a leading minus
                                    // when isPlus is false: raw 1500 with 3 places and a minus
                                    // sign gives "-1.500". An overload sends the number 0 instead
                                    // of a string.
                                    jsonObject1.put("weight", (scaleBean.isPlus() ? "" : "-") + String.format("%." + scaleBean.getDotNumbers() + "f", c));
                                }
                                jsonObject1.put("status", status);
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject1);
                                // Keeping the callback lets every frame reach the same JS success
                                // handler, the one that connected the scale.
                                pluginResult.setKeepCallback(true);
                                mcallback.sendPluginResult(pluginResult);
                            } catch (JSONException e) {
                                mcallback.error(e.getMessage());
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Reads action from the first element. hcdconnect has to come first because it creates
     * mElecScale; peel, zero and close reuse that instance and send no reply. Any other action
     * stops data collection and answers with an error naming the action.
     */
    private void initHcdElectronic(JSONArray sendData, CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject1 = sendData.getJSONObject(0);
        String json = jsonObject1.getString("action");
        switch (json) {
            case "hcdconnect":
                mElecScale = new ElecScale(context);
                hcdinitEle(callbackContext);
                break;

            case "hcdremovepeel":
                mElecScale.doElecScalePeel();
                break;
            case "hcdturnzero":
                mElecScale.doElecScaleZero();
                break;
            case "hcdclose":
                mElecScale.stopGetElecScaleData();
                break;
            default:
                mElecScale.stopGetElecScaleData();
                callbackContext.error("Bad:"+json);
                break;
        }
    }

    /**
     * Connection changes and readings both go to mcallback, this callbackContext, with
     * keepCallback, so they keep streaming. CONNECT gives code "1". DISCONNECT, CONNECT_NO_DATA and
     * any other state give code "2", each with its own message. JSON errors end callbackContext.
     */
    private void hcdinitEle(CallbackContext callbackContext){
        mcallback = callbackContext;
        mElecScale.startGetElecScaleData(new ElecScale.ElecScaleListener() {

            @Override
            public void onDeviceConnect(int onStatus) {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            int status = onStatus;
                            if(ElecScale.CONNECT_STATUS_CONNECT == status){
                                jsonObject.put("code","1");
                                jsonObject.put("status",onStatus);
                                jsonObject.put("msg","电子秤连接成功");
                            }else if(ElecScale.CONNECT_STATUS_DISCONNECT == status){
                                jsonObject.put("code","2");
                                jsonObject.put("status",onStatus);
                                jsonObject.put("msg","电子秤连接断开");
                            }else if (ElecScale.CONNECT_STATUS_CONNECT_NO_DATA == status){
                                jsonObject.put("code","2");
                                jsonObject.put("status",onStatus);
                                jsonObject.put("msg","电子秤无数据");
                            }else {
                                jsonObject.put("code","2");
                                jsonObject.put("status",onStatus);
                                jsonObject.put("msg","电子秤异常");
                            }
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            pluginResult.setKeepCallback(true);
                            mcallback.sendPluginResult(pluginResult);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onDataReport(String electScaleReportData) {
                // Weight and stability are both cut by ElecScale from the same report string.
                String weight = mElecScale.getWeightFromReportString(electScaleReportData);
                String status = mElecScale.getStableStatusFromReportString(electScaleReportData);
                // Stored in fields shared with the serial scale callback in initEle; the runnable
                // below reads the fields when it runs.
                elWeight = weight;
                elStatus = status;
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("weight",elWeight);
                            jsonObject.put("status",elStatus);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            pluginResult.setKeepCallback(true);
                            mcallback.sendPluginResult(pluginResult);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onDeviceElecScaleType(String type) {
            }
        },0);
    }

    /**
     * A ScannerDecode is built only when none is held, so stopping reaches the scanner that was
     * started. Scans stream to mcallback. Scanner support is checked on every scan, and an
     * unsupported scanner reports code "2" with no data.
     */
    private void initHCDScannerDecode(JSONArray sendData, CallbackContext callbackContext) throws JSONException {
        if (mScannerDecode == null) {
            mScannerDecode = new ScannerDecode(context);
        }
        JSONObject jsonObject1 = sendData.getJSONObject(0);
        String json = jsonObject1.getString("action");
        switch (json) {
            case "starthcdscan":
                mcallback = callbackContext;
                mScannerDecode.startScanCode(new ScannerDecode.ScannerValueListener() {
                    @Override
                    public void onScannerValue(String s) {
                        boolean isSupportScanner = mScannerDecode.isSupportHWScanner();
                        cordova.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    if(!isSupportScanner){
                                        jsonObject.put("code","2");
                                        jsonObject.put("status","");
                                        jsonObject.put("msg","不支持扫码");
                                    }else {
                                        jsonObject.put("code","1");
                                        jsonObject.put("data",s);
                                        jsonObject.put("msg","扫码成功");
                                    }
                                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                                    pluginResult.setKeepCallback(true);
                                    mcallback.sendPluginResult(pluginResult);
                                } catch (JSONException e) {
                                    callbackContext.error(e.getMessage());
                                }
                            }
                        });
                    }
                });
                break;

            case "stophcdscan":
                // After stopping, the next start builds a fresh ScannerDecode because the field is
                // null.
                mScannerDecode.stopScanCode();
                mScannerDecode = null;
                break;
            default:
                // An unknown action also stops scanning before replying with an error naming it.
                mScannerDecode.stopScanCode();
                mScannerDecode = null;
                callbackContext.error("Bad:"+json);
                break;
        }

    }

    /**
     * Only when isConnected is set does it close and drop myOpertion and mPrinter; that path sends
     * no reply and leaves isConnected unchanged here. When not connected it answers success with a
     * not-connected message.
     */
    private void closeConnectClick(CallbackContext callbackContext) {
        if (isConnected) {
            myOpertion.close();
            myOpertion = null;
            mPrinter = null;
        }else {
            callbackContext.success("打印机未连接");
        }
    }
    /**
     * Chooses how to open the cash drawer from deviceName: one exact name writes to a GPIO node
     * through a shell, HCDHD uses Cashbox, MT uses MTSDKHelper, and any other name asks mPrinter.
     * No success reply is sent on any path; failures show toasts.
     */
    private void openBox(JSONArray sendData,CallbackContext callbackContext){
        // The error is sent only when both the connected flag is false and no printer is held.
        if (!isConnected&& mPrinter == null) {
            callbackContext.error(new CommonReturnMessage().returnJson(2, "请检查打印机是否连接正确！", ""));
        }
        try {
            JSONObject jsonObject = sendData.getJSONObject(0);
            String json = jsonObject.getString("deviceName");
            Log.e("dzbprint", "钱箱获取设备名称---"+json);
            if (json.equals("IP1000 Printer USB001")) {
                try {//开
                    Process process1 = Runtime.getRuntime().exec("sh");
                    String str1 = "echo 1 > /sys/class/neostra_gpioctl/dev/gpioctl \n";
                    // The command goes to the shell's standard input, which is then closed so the
                    // shell runs it and exits; its streams are released once it has.
                    process1.getOutputStream().write(str1.getBytes());
                    process1.getOutputStream().close();
                    process1.waitFor();
                    process1.destroy();
                    Log.i("DZBTEST", " " + str1);
                }catch (Exception e2){
                    Toast.makeText(context,"钱箱开启失败e2",Toast.LENGTH_SHORT).show();
                }
            }else if (json.equals("HCDHD")) {
                // Both Cashbox calls run, in this order, on every HCDHD request.
                Cashbox.doOpenCashBoxVol();
                Cashbox.doOpenCashBox();
            }else if (json.equals("MT")) {
                // MTSDKHelper.Init runs before every open, not once per session.
                MTSDKHelper.Init();
                MTSDKHelper.openCashbox();
            }else {
                mPrinter.openCashbox(true,true);
            }
        } catch (JSONException e) {
            Toast.makeText(context,"钱箱开启失败e1",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answers from the static isConnected flag alone: code 1 means connected, 2 not. The map
     * passed in is empty, so the object starts with no keys.
     */
    private void checkConnectStatus(CallbackContext callbackContext) {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);

        try {
            if (isConnected){
                jsonObject.put("code","1");
                jsonObject.put("msg","打印机连接成功");
            }else {
                jsonObject.put("code","2");
                jsonObject.put("msg","打印机未连接");
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "检测失败"));
        }
    }

    /**
     * Same shape as checkConnectStatus with the last known tagPrintStatus added; 100 is the
     * starting value and means no state has been received yet.
     */
    private void checkConnectTagStatus(CallbackContext callbackContext) {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);

        try {
            if (isTagConnected){
                jsonObject.put("code","1");
                jsonObject.put("status",tagPrintStatus);
                jsonObject.put("msg","标签打印机连接成功");
            }else {
                jsonObject.put("code","2");
                jsonObject.put("status",tagPrintStatus);
                jsonObject.put("msg","标签打印机未连接");
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "检测失败"));
        }
    }

    /**
     * Asks the label printer for its state through tagPrintCallback, then replies from
     * tagPrintStatus as it stands right after the request. State 0 gives code 1; any other value
     * except 100 gives code 2; 100 sends an object with no keys.
     */
    private void checkTagPrintStatus(CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObjects = new JSONObject(map);
        if (!isTagConnected || tscPrinters == null){
            JSONObject jsonObject = new JSONObject(map);
            jsonObject.put("code","2");
            jsonObject.put("msg","标签打印机未连接");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        }
        tscPrinters.printerStatus(tagPrintCallback);
        try {
            final int statusCode = tagPrintStatus;
            if (statusCode == 0){
                jsonObjects.put("code","1");
                jsonObjects.put("status",tagPrintStatus);
                jsonObjects.put("msg","标签打印机正常");
            }else if (statusCode!= 100 && statusCode!= 0 ){
                jsonObjects.put("code","2");
                jsonObjects.put("status",tagPrintStatus);
                jsonObjects.put("msg","标签打印机异常");
            }

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObjects);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "检测失败"));
        }
    }

    /**
     * Stores every reported label printer state in the static tagPrintStatus, which
     * checkTagPrintStatus and checkConnectTagStatus read.
     */
    private final IStatusCallback tagPrintCallback = new IStatusCallback() {
        @Override
        public void receive(int onPrinterState) {
            Log.e("dzbprint", "tagPrintStatus==:" + onPrinterState);
            tagPrintStatus = onPrinterState;
        }
    };

    /**
     * Result of the isConnect query: 0 clears isTagConnected, 1 sets it, and any other value
     * leaves it as it was.
     */
    private final IStatusCallback tagCallback = new IStatusCallback() {
        @Override
        public void receive(int onPrinterState) {
            switch (onPrinterState) {
                case 0:
                    Log.e("dzbprint", "标签打印机连接失败:" + onPrinterState);
                    isTagConnected = false;
                    break;
                case 1:
                    Log.e("dzbprint", "标签打印机连接成功" + onPrinterState);
                    isTagConnected = true;
                    break;

            }
        }
    };

    /**
     * Outcome of a label printer connect for both link types. It first queries
     * tscPrinters.isConnect, whose callback may change the flag again, then sets isTagConnected
     * from the status: 1 connected, 2 to 4 failed; other values only trigger the query.
     */
    private final IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onStatus(int i, String s, String s1) {
            Log.e("dzbprint", "test tag print connect123");
            tscPrinters.isConnect(tagCallback);
            switch (i) {
                case 2:
                case 3:
                case 4:
                    isTagConnected = false;
                    Toast.makeText(context,"标签打印机连接失败",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    isTagConnected = true;
                    Toast.makeText(context,"标签打印机连接成功",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Reads deviceAddress from the first element, closes any previous label connection, opens
     * device type 1 and builds tscPrinters on it. The outcome arrives through connectListener and
     * nothing is sent back to JS.
     */
    private void connectTagPrint(JSONArray sendData) throws Exception {
        JSONObject jsonObject = sendData.getJSONObject(0);
        String address = jsonObject.getString("deviceAddress");
        if (curConnect != null) {
            curConnect.close();
        }
        curConnect = POSConnect.createDevice(1);
        curConnect.connect(address, connectListener);
        tscPrinters = new TSPLPrinter(curConnect);
    }

    /**
     * Same as connectTagPrint except that POSConnect.createDevice is given type 2.
     */
    private void connectBluTagPrint(JSONArray sendData) throws Exception {
        Log.e("dzbprint", "连接蓝牙标签打印机");
        JSONObject jsonObject = sendData.getJSONObject(0);
        String address = jsonObject.getString("deviceAddress");
        if (curConnect != null) {
            curConnect.close();
        }
        curConnect = POSConnect.createDevice(2);
        curConnect.connect(address, connectListener);
        tscPrinters = new TSPLPrinter(curConnect);

    }

    /**
     * sendData is not read. With no connection nothing changes; otherwise the link is closed and
     * the flag cleared, while curConnect stays set and is closed again by the next connect.
     */
    private void tagBluClose(JSONArray sendData) throws Exception {
        Log.e("dzbprint", "关闭22222222222");
        //先关闭原来的连接
        if (curConnect != null) {
            curConnect.close();
            isTagConnected = false;
        }
    }

    /**
     * Prints one 60 by 40 mm label per element of contextArg. All seven keys are read with
     * getString, so a missing key throws and execute answers with an error. Lines below the title
     * and name move with the content: long specs wrap onto two lines and push phone, time and shop
     * down, while empty specs pull them up.
     */
    private void tagPrintText(JSONArray contextArg,CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);
        if (!isTagConnected || tscPrinters == null){
            jsonObject.put("code","2");
            jsonObject.put("msg","打印失败请检查打印机是否连接正确");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        }
        for (int i = 0; i < contextArg.length(); i++) {
            JSONObject jsonObject2 = contextArg.getJSONObject(i);
            String orderName = jsonObject2.getString("orderName");
            String foodName = jsonObject2.getString("foodName");
            String foodSpecs = jsonObject2.getString("foodSpecs");
            String orderPrice = jsonObject2.getString("orderPrice");
            String buyPhone = jsonObject2.getString("buyPhone");
            String orderTime = jsonObject2.getString("orderTime");
            String shopName = jsonObject2.getString("shopName");
            // Setup and clear are sent before each label, so every element starts from a cleared
            // buffer with the same size, density and direction.
            tscPrinters.sizeMm(60,40).density(10).reference(0, 0).direction(0).cls();
            tscPrinters.text(10,20,"TSS24.BF2",1,2,orderName);
            tscPrinters.text(10,75,"TSS24.BF2",1,2,foodName+" "+orderPrice);
            int tipTimeY = 220;
            int tipPhoneY = 185;
            int tipShopNameY = 260;
            if (!foodSpecs.equals("")){
                // Specs longer than 22 characters split after the 22nd; the second line moves the
                // offsets to time 265, phone 235 and shop 295.
                if (foodSpecs.length() > 22){
                    tscPrinters.text(0,130,"TSS24.BF2",1,2,foodSpecs.substring(0,22));
                    tscPrinters.text(11,180,"TSS24.BF2",1,2,foodSpecs.substring(22));
                    //偏移
                    tipTimeY += 45;
                    tipPhoneY += 50;
                    tipShopNameY += 35;
                }else{
                    tscPrinters.text(0,130,"TSS24.BF2",1,2,foodSpecs);
                }
            }else{
                //偏移
                tipTimeY -= 35;
                tipPhoneY -= 50;
                tipShopNameY -= 20;
            }

            // With empty specs the offsets are time 185, phone 135 and shop 240. If the phone is
            // also empty, time and shop get 35 and 20 back, returning to 220 and 260.
            if (!buyPhone.equals("")){
                tscPrinters.text(10,tipPhoneY,"TSS24.BF2",1,1,buyPhone);
            }else {
                if (foodSpecs.equals("")){
                    tipTimeY += 35;
                    tipShopNameY += 20;
                }
            }
            tscPrinters.text(10,tipTimeY,"TSS24.BF2",1,1,orderTime);
            tscPrinters.text(10,tipShopNameY,"TSS24.BF2",1,1,shopName);
            // print is sent once per element, so each array entry yields one label.
            tscPrinters.print();
        }
    }

    /**
     * Same fields and flow as tagPrintText on a 50 by 40 mm label with direction 1 and a wider
     * left margin. Specs longer than 18 characters wrap in normal height and push phone, time and
     * shop down by 15 each: time 235, phone 200, shop 275.
     */
    private void tagPrintText2(JSONArray sendData ,CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);
        if (!isTagConnected || tscPrinters == null){
            jsonObject.put("code","2");
            jsonObject.put("msg","打印失败请检查打印机是否连接正确");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        }
        for (int i = 0; i < sendData.length(); i++) {
            JSONObject jsonObject2 = sendData.getJSONObject(i);
            String orderName = jsonObject2.getString("orderName");
            String foodName = jsonObject2.getString("foodName");
            String foodSpecs = jsonObject2.getString("foodSpecs");
            String orderPrice = jsonObject2.getString("orderPrice");
            String buyPhone = jsonObject2.getString("buyPhone");
            String orderTime = jsonObject2.getString("orderTime");
            String shopName = jsonObject2.getString("shopName");
            tscPrinters.sizeMm(50,40).density(10).reference(0, 0).direction(1).cls();
            tscPrinters.text(20,20,"TSS24.BF2",1,2,orderName);
            tscPrinters.text(20,75,"TSS24.BF2",1,2,foodName+" "+orderPrice);
            int tipTimeY = 220;
            int tipPhoneY = 185;
            int tipShopNameY = 260;
            if (!foodSpecs.equals("")){
                if (foodSpecs.length() > 18){
                    tscPrinters.text(10,130,"TSS24.BF2",1,1,foodSpecs.substring(0,18));
                    tscPrinters.text(21,160,"TSS24.BF2",1,1,foodSpecs.substring(18));
                    //偏移
                    tipTimeY += 15;
                    tipPhoneY += 15;
                    tipShopNameY += 15;
                }else{
                    tscPrinters.text(10,130,"TSS24.BF2",1,2,foodSpecs);
                }
            }else{
                //偏移
                tipTimeY -= 35;
                tipPhoneY -= 50;
                tipShopNameY -= 20;
            }

            if (!buyPhone.equals("")){
                tscPrinters.text(20,tipPhoneY,"TSS24.BF2",1,1,buyPhone);
            }else {
                // Empty specs and an empty phone bring time and shop back to 220 and 260, as in
                // tagPrintText.
                if (foodSpecs.equals("")){
                    tipTimeY += 35;
                    tipShopNameY += 20;
                }
            }
            tscPrinters.text(20,tipTimeY,"TSS24.BF2",1,1,orderTime);
            tscPrinters.text(20,tipShopNameY,"TSS24.BF2",1,1,shopName);
            tscPrinters.print();
        }
    }

    /**
     * 40 by 30 mm variant with smaller base offsets of time 170, phone 135 and shop 205. Specs
     * longer than 15 characters wrap and move time to 180 and phone to 155; empty specs give 160,
     * 115 and 195. An empty phone does not move time or shop back here.
     */
    private void tagPrintText3(JSONArray sendData ,CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);
        if (!isTagConnected || tscPrinters == null){
            jsonObject.put("code","2");
            jsonObject.put("msg","打印失败请检查打印机是否连接正确");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        }
        for (int i = 0; i < sendData.length(); i++) {
            JSONObject jsonObject2 = sendData.getJSONObject(i);
            String orderName = jsonObject2.getString("orderName");
            String foodName = jsonObject2.getString("foodName");
            String foodSpecs = jsonObject2.getString("foodSpecs");
            String orderPrice = jsonObject2.getString("orderPrice");
            String buyPhone = jsonObject2.getString("buyPhone");
            String orderTime = jsonObject2.getString("orderTime");
            String shopName = jsonObject2.getString("shopName");
            tscPrinters.sizeMm(40,30).density(10).reference(0, 0).direction(1).cls();
            tscPrinters.text(20,20,"TSS24.BF2",1,2,orderName);
            tscPrinters.text(20,75,"TSS24.BF2",1,1,foodName+" "+orderPrice);
            int tipTimeY = 170;
            int tipPhoneY = 135;
            int tipShopNameY = 205;
            if (!foodSpecs.equals("")){
                if (foodSpecs.length() > 15){
                    tscPrinters.text(10,100,"TSS24.BF2",1,1,foodSpecs.substring(0,15));
                    tscPrinters.text(21,125,"TSS24.BF2",1,1,foodSpecs.substring(15));
                    //偏移
                    tipTimeY += 10;
                    tipPhoneY += 20;
                }else{
                    tscPrinters.text(10,105,"TSS24.BF2",1,1,foodSpecs);
                }
            }else{
                //偏移
                tipTimeY -= 10;
                tipPhoneY -= 20;
                tipShopNameY -= 10;
            }

            if (!buyPhone.equals("")){
                tscPrinters.text(20,tipPhoneY,"TSS24.BF2",1,1,buyPhone);
            }
            tscPrinters.text(20,tipTimeY,"TSS24.BF2",1,1,orderTime);
            tscPrinters.text(20,tipShopNameY,"TSS24.BF2",1,1,shopName);
            tscPrinters.print();
        }
    }

    /**
     * Prints a price label with an EAN13 barcode per element. sizeType "1" selects 50 by 40 mm
     * with the default coordinates; any other value selects 40 by 30 mm and the smaller set.
     * printType "1" lays out field and title pairs, price, production time, a two-part period and
     * the barcode; other values print price, time, period and barcode down one column.
     */
    private void tagPrintBrCode(JSONArray sendData ,CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObjects = new JSONObject(map);
        if (!isTagConnected || tscPrinters == null){
            jsonObjects.put("code","2");
            jsonObjects.put("msg","打印失败请检查打印机是否连接正确");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObjects);
            callbackContext.sendPluginResult(pluginResult);
        }
        for (int i = 0; i < sendData.length(); i++) {
            JSONObject jsonObject = sendData.getJSONObject(i);
            String sizeType = jsonObject.getString("sizeType");
            String printType = jsonObject.getString("printType");
            String foodName = jsonObject.getString("foodName");
            String brValue = jsonObject.getString("brValue");
            String orderPrice = jsonObject.getString("orderPrice");
            String proTime = jsonObject.getString("proTime");
            String periodTime = jsonObject.getString("periodTime");
            Log.e("dzbtagPrint", "内容1：" + brValue);

            int yfoodName = 20;
            int yorderPrice = 75;
            int yproTime = 135;
            int ybarcode = 230;
            int ybarcodeH = 60;
            int ymainFont = 2;

            int ymainFieldStart = 80;
            int ymainTitle = 105;
            int ymainPrice = 150;
            int ymainTime = 185;
            int ymainBrCode = ybarcode;

            // ymainBrCode copies ybarcode again in the small branch, so the barcode sits at 230 on
            // the large label and 175 on the small one in both layouts.
            if (sizeType.equals("1") ) {
                tscPrinters.sizeMm(50, 40);
            }else{
                tscPrinters.sizeMm(40, 30);

                yfoodName = 20;
                yorderPrice = 55;
                yproTime = 90;
                ybarcode = 175;
                ybarcodeH = 30;
                ymainFont = 1;

                ymainFieldStart = 55;
                ymainTitle = 85;
                ymainPrice = 115;
                ymainTime = 145;
                ymainBrCode = ybarcode;
            }

            tscPrinters.density(10).reference(0, 0).direction(1).cls();
            tscPrinters.text(10, yfoodName, "TSS24.BF2", 1, ymainFont, foodName);
            if (printType.equals("1")) {

                // A non-empty list must hold at least two String entries, since index 1 is read
                // and cast.
                JSONArray mainFieldList = jsonObject.getJSONArray("mainFieldList");
                JSONArray mainTitleList = jsonObject.getJSONArray("mainTitleList");
                if (mainFieldList.length() > 0 ) {
                    String field1 = (String) mainFieldList.get(0);
                    String field2 = (String) mainFieldList.get(1);
                    // On the small label both fields share one line with spaces between them; on
                    // the large label they stack 35 dots apart and the titles print at x 80 beside
                    // them.
                    String fieldVal = field1 + "            " + field2;
                    if (sizeType.equals("1") ) {
                        tscPrinters.text(10, ymainFieldStart, "TSS24.BF2", 1, 1, field1 + ":");
                        tscPrinters.text(10, ymainFieldStart+35, "TSS24.BF2", 1, 1, field2 + ":");
                    }else{
                        tscPrinters.text(10, ymainFieldStart, "TSS24.BF2", 1, 1, fieldVal);
                    }
                }
                if (mainTitleList.length() > 0 ) {
                    String title1 = (String) mainTitleList.get(0);
                    String title2 = (String) mainTitleList.get(1);
                    String titleVal = title1 + "     " + title2;
                    if (sizeType.equals("1") ) {
                        tscPrinters.text(80, ymainFieldStart, "TSS24.BF2", 1, 1, title1);
                        tscPrinters.text(80, ymainFieldStart+35, "TSS24.BF2", 1, 1, title2);
                    }else{
                        tscPrinters.text(10, ymainTitle, "TSS24.BF2", 1, 1, titleVal);
                    }
                }
                tscPrinters.text(10, ymainPrice, "TSS24.BF2", 1, 1, orderPrice);
                if (!proTime.equals("")) {
                    tscPrinters.text(10, ymainTime, "TSS24.BF2", 1, 1, proTime);
                }
                if (!periodTime.equals("")) {
                    // periodTime needs at least one ';'; without it index 1 throws and execute
                    // reports the error.
                    String periodTime1 = periodTime.split(";")[0];
                    String periodTime2 = periodTime.split(";")[1];
                    if (sizeType.equals("1") ) {
                        tscPrinters.text(250, 235, "TSS24.BF2", 1, 1, periodTime1);
                        tscPrinters.text(255, 275, "TSS24.BF2", 1, 1, periodTime2);
                    }else{
                        tscPrinters.text(230, 175, "TSS24.BF2", 1, 1, periodTime1);
                        tscPrinters.text(230, 205, "TSS24.BF2", 1, 1, periodTime2);
                    }
                }
                // The barcode is 60 dots high on the large label and 30 on the small one.
                tscPrinters.barcode(10, ymainBrCode, "EAN13", ybarcodeH, 1, 0, 2, 2, brValue);
            } else {
                tscPrinters.text(10, yorderPrice, "TSS24.BF2", 1, ymainFont, orderPrice);
                if (!proTime.equals("")) {
                    tscPrinters.text(10, yproTime, "TSS24.BF2", 1, 1, proTime);
                    if (sizeType.equals("1") ) {
                        // The period prints one line under production time, moving from 135 to 170
                        // on the large label or 90 to 120 on the small one; with no production
                        // time it takes that position.
                        yproTime+=35;
                    }else{
                        yproTime+=30;
                    }
                }
                if (!periodTime.equals("")) {
                    tscPrinters.text(10, yproTime, "TSS24.BF2", 1, 1, periodTime);
                }
                tscPrinters.barcode(10, ybarcode, "EAN13", ybarcodeH, 1, 0, 2, 2, brValue);
            }

            tscPrinters.print();
        }

    }

    /**
     * Builds a printer operation and starts its connection: 0 is Bluetooth auto-connect, 2 is USB
     * auto-connect through UsbManager, 3 only creates a UsbOperation and calls getPrinter. Any
     * other value, 1 included, does nothing. Each operation is given mHandler for its state
     * messages.
     */
    private void openConn(int conntype) {
        switch (conntype) {
            case 0:
                myOpertion = new BluetoothOperation(context,mHandler);
                myOpertion.btAutoConn(context, mHandler);
                break;
            case 2:
                myOpertion = new UsbOperation(context,mHandler);
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                myOpertion.usbAutoConn(usbManager); // 自动连接usbdevice
                break;
            case 3:
                myOpertion = new UsbOperation(context,mHandler);
                myOpertion.getPrinter();
                break;
        }
    }

    /**
     * Starts device discovery for the requested deviceType, replacing myOpertion and handing it
     * callbackContext. sunmi only starts the SunmiPrintHelper service and leaves myOpertion alone;
     * an unknown type shows a toast. Neither of those two sends a reply.
     */
    private void searchDeviceConnect(JSONArray sendData,CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = sendData.getJSONObject(0);
        String json = jsonObject.getString("deviceType");
        switch ( json){
            // 蓝牙连接打印机
            case "bluetooth":
                myOpertion = new BluetoothOperation(context,mHandler);
                myOpertion.chooseDevice(callbackContext);
                break;
            //ip 连接打印机
            case "ip":
                myOpertion = new WifiOperation(context,mHandler);
                myOpertion.chooseDevice(callbackContext);
                break;
            case "usb":
                myOpertion = new UsbOperation(context,mHandler);
                myOpertion.chooseDevice2(context,callbackContext);
                break;
            case "sunmi":
                SunmiPrintHelper.getInstance().initSunmiPrinterService(cordova.getActivity().getApplicationContext());
                break;
            default:
                Toast.makeText(context, "未找到设备!",
                        Toast.LENGTH_LONG).show();
                break;
        }

    }
    /**
     * Turns a device chosen in JS into the Intent form each operation's open takes, then opens it.
     * requestCode, resultCode and data arrive null and are filled here. Bluetooth opens on a new
     * thread with the current myOpertion; IP builds a WifiOperation, opens and prints content at
     * once; USB opens on the calling thread.
     */
    private void onClickDevice(JSONArray sendData,
                               Integer requestCode, Integer resultCode, Intent data,int type,CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = sendData.getJSONObject(0);
        String deviceName = jsonObject.getString("deviceName");
        String deviceAddress = jsonObject.getString("deviceAddress");
        // Bluetooth reuses myOpertion, so a BluetoothOperation must already be in place from
        // searchDeviceConnect or openConn(0).
        if (type == 0){
            requestCode = CONNECT_DEVICE;
            resultCode = RESULT_OK;
            data = new Intent();
            data.putExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS,deviceAddress);
            data.putExtra(BluetoothDeviceList.EXTRA_DEVICE_NAME,deviceName);
        }else if (type == 1){
            myOpertion = new WifiOperation(context,mHandler);
            requestCode = CONNECT_DEVICE;
            resultCode = RESULT_OK;
            data = new Intent();
            data.putExtra("ip_address",deviceAddress);
        }else if (type == 2){
            final UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> map = mUsbManager.getDeviceList();
            UsbDevice usbDevice = null;
            if (map.values().size() > 0){
               // 遍历找到设备名称
                for (UsbDevice device: map.values()) {
                    // deviceAddress is compared with the device name UsbManager reports; the first
                    // equal name wins.
                    if (device.getDeviceName().equals(deviceAddress)){
                        usbDevice = device;
                        break;
                    }
                }
            }
            // No match shows a toast and returns with no JS reply.
            if (usbDevice == null) {
                Toast.makeText(context, "没有可连接的USB设备,设备信息：" + deviceAddress, Toast.LENGTH_SHORT).show();
                return;
            }else{
                Bundle bundle = new Bundle();
                requestCode = CONNECT_DEVICE;
                resultCode = RESULT_OK;
                data = new Intent();
                bundle.putParcelable("device", usbDevice);
                data.putExtras(bundle);
            }
        }

        // Each handled type fills both values above, so types 0, 1 and 2 all pass this check.
        if (requestCode == CONNECT_DEVICE && resultCode == RESULT_OK) {
            switch (type) {
                case 0:
                    final Intent finalData = data;
                    // The open runs off the calling thread and nothing is sent to JS here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myOpertion.open(finalData);
                        }
                    }).start();
                    break;
                case 1:
                    // content is a JSON string holding the print array and is parsed here; size
                    // "58" selects the 58 mm layout and any other value the 80 mm one.
                    String json = jsonObject.getString("content");
                    String size = jsonObject.getString("size");
                    JSONArray contextArg = new JSONArray(json);
                    // getStringExtra returns the deviceAddress stored above, so an empty JS
                    // address shows a toast and skips both open and print.
                    if (!data.getStringExtra("ip_address").equals("")) {
                        myOpertion.open(data);
                        // The printer is taken right after open, so the job prints on this
                        // connection without waiting for message 101.
                        mPrinter = myOpertion.getPrinter();
                        beginPrintIp(contextArg,callbackContext,size);

                    }else {
                        Toast.makeText(context, "IP未找到", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // USB opens with the device stored in the extras under "device"; no reply is
                    // sent.
                    myOpertion.open(data);
                    break;

            }

        }else {
            String json = jsonObject.getString("content");
            String size = jsonObject.getString("size");
            JSONArray contextArg = new JSONArray(json);
            data.getStringExtra("ip_address");
        }
    }


    private void devicePrintSize(String size,CallbackContext callbackContext) throws JSONException {
        CommonReturnMessage commonReturnMessage = new CommonReturnMessage();
        if (!size.equals("58") && !size.equals("80")){
            callbackContext.error(commonReturnMessage.returnJson(2, "打印尺寸不正确", ""));
        }
    }

    /**
     * Sends an error when neither flag nor printer is present, then prints the QR data on a new
     * thread; printQrcode receives callbackContext, and JSON errors from it are only logged.
     */
    private void printImage(JSONArray contextArg, CallbackContext callbackContext) throws JSONException {
        if (!isConnected&& mPrinter == null) {
            callbackContext.error(new CommonReturnMessage().returnJson(2, "打印失败请检查打印机是否连接正确！", ""));
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    PrintUtils.printQrcode(contextArg,mPrinter,callbackContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs the IP print job on Cordova's thread pool with the layout chosen by size; any exception
     * answers with an error prefixed "Bad:".
     */
    private void beginPrintIp(JSONArray contextArg,CallbackContext callbackContext,String size) throws JSONException {
        jsonContext = contextArg;
        callbackContext2 = callbackContext;
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (size.equals("58")){
                        PrintUtils58.printText(contextArg,mPrinter,callbackContext);
                    }else {
                        PrintUtils80.printText(contextArg,mPrinter,callbackContext);
                    }
                } catch (Exception e) {
                    callbackContext.error("Bad:"+e.getMessage());
                }
            }
        });
    }

    private void printStatus(JSONArray contextArg,CallbackContext callbackContext) {
        if (!isConnected&& mPrinter == null) {
            callbackContext.error(new CommonReturnMessage().returnJson(2, "打印失败请检查打印机是否连接正确！", ""));
        }
        PrintUtils.getPrintStatus(mPrinter, callbackContext);
    }

    /**
     * Sends a code 2 reply when neither flag nor printer is present, then queues the 58 mm job on
     * Cordova's thread pool; PrintUtils58 receives callbackContext, and any exception becomes a
     * "Bad:" error.
     */
    private void beginPrint58(JSONArray contextArg,CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);
        if (!isConnected&& mPrinter == null){
            jsonObject.put("code","2");
            jsonObject.put("msg","打印失败请检查打印机是否连接正确");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        }
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PrintUtils58.printText(contextArg, mPrinter, callbackContext);
                } catch (Exception e) {
                    callbackContext.error("Bad:"+e.getMessage());
                }
            }
        });
    }

    /**
     * 80 mm counterpart of beginPrint58, run on a new thread instead of the pool; an exception
     * answers with a fixed not-connected message rather than its own text.
     */
    private void beginPrint80(JSONArray contextArg,CallbackContext callbackContext) throws Exception {
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);
        if (!isConnected&& mPrinter == null){
            jsonObject.put("code","2");
            jsonObject.put("msg","打印失败请检查打印机是否连接正确");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    PrintUtils80.printText(contextArg, mPrinter, callbackContext);
                } catch (Exception e) {
                    callbackContext.error("打印失败请检查打印机是否连接正确");
                }
            }
        }.start();

    }

    /**
     * 商米内部打印
     */
    public void PrintInSunmi(JSONArray contextArg, CallbackContext callbackContext) {
        // The job runs on ThreadPoolManager. Only onPrintResult answers JS, on the UI thread: res
        // 0 sends OK with 1, any other value ERROR with 2. The other three callback methods are
        // empty, so a run result or raised exception alone sends nothing.
        try {
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        SunmiPrintHelper.getInstance().printTrans(contextArg, new InnerResultCallback() {
                            @Override
                            public void onRunResult(boolean isSuccess) throws RemoteException {

                            }

                            @Override
                            public void onReturnString(String result) throws RemoteException {

                            }

                            @Override
                            public void onRaiseException(int code, String msg) throws RemoteException {

                            }

                            @Override
                            public void onPrintResult(final int res, String msg) throws RemoteException {

                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (res == 0) {
                                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 1));
                                        } else {
                                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 2));
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                    }
                }
            });
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
        }
    }

    /**
     * Opens the drawer through SunmiPrintHelper and replies OK with an empty string; any exception
     * replies with its message.
     */
    public void openSunMiBox(CallbackContext callbackContext){
        try {
            Context context= cordova.getActivity().getApplicationContext();
            SunmiPrintHelper.getInstance().openCashBox();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,""));
        }catch (Exception e){
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * connect has to be the first action because it creates mElectronic; removepeel and turnzero
     * use it and send nothing back. Any other action closes the scale and replies with an error
     * naming it.
     */
    private void initElectronic(JSONArray sendData, CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = sendData.getJSONObject(0);
        String json = jsonObject.getString("action");
        switch ( json){
            // 去皮
            case "removepeel":
                mElectronic.removePeel();
                break;
            case "connect":
                initEle(callbackContext);
                break;
            case "turnzero":
                mElectronic.turnZero();
                break;
            default:
                mElectronic.closeElectronic();
                callbackContext.error("Bad:"+json);
                break;
        }
    }

    /**
     * Stores callbackContext in mcallback, then builds the serial scale on /dev/ttyS4 with a
     * callback that streams each weight and status as a kept result.
     */
    private void initEle(CallbackContext callbackContext){
        mcallback = callbackContext;
        Map<String,String> map = new LinkedHashMap<String,String>();
        JSONObject jsonObject = new JSONObject(map);
        Map<String,String> map2 = new LinkedHashMap<String,String>();
        JSONObject jsonObject2 = new JSONObject(map2);
        ElectronicCallback electronicCallback = new ElectronicCallback() {
            @Override
            public void electronicStatus(String weight, String statusPlus) {
                elWeight = weight;
                elStatus = statusPlus;
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("weight",elWeight);
                            jsonObject.put("status",elStatus);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            pluginResult.setKeepCallback(true);
                            mcallback.sendPluginResult(pluginResult);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                });

            }
        };

        // The callback is attached while building, so readings can flow as soon as the Electronic
        // exists; each connect builds a new one.
        mElectronic   = new Electronic.Builder()
                .setDevicePath("/dev/ttyS4")
                .setReceiveCallback(electronicCallback)
                .builder();
    }

    private void deviceInfo(String[] wifiInfo, CallbackContext callbackContext){
        String ipAddress  = wifiInfo[0];
        String subnetMask  = wifiInfo[1];
        if(ipAddress == null || ipAddress.equals("0.0.0.0")){
            subnetMask = "";
            ipAddress = "";
        }

        String androidID = Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String,String> map = new HashMap<String,String>();
        map.put("ip",ipAddress);
        map.put("subnet",subnetMask);
        map.put("uuid",androidID);

        JSONObject jsonObject = new JSONObject(map);
        PluginResult r = new PluginResult(PluginResult.Status.OK, jsonObject);
        callbackContext.sendPluginResult(r);
    }

    /**
     * Timer task that reads from mPrinter while the connected flag is set and prints any bytes to
     * standard output; it sends nothing to JS.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            if (isConnected && mPrinter != null) {
                // Only non-null data is logged, together with the printer's own connected state.
                byte[] data = mPrinter.read();
                if(null != data){
                    System.out.println(mPrinter.isConnected()+" read byte " + Arrays.toString(data));
                }
            }
        }
    }

    private MyTask myTask;
    private Timer timer;
    /**
     * Receives printer operation states: 101 connected, 102 connect failed, 103 closed, 104 no
     * device. After any message a showing dialog is dismissed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    isConnected = true;
                    // mPrinter is refreshed from the operation that reported the connection.
                    mPrinter = myOpertion.getPrinter();
                    timer = new Timer();
                    myTask = new MyTask();
                    // The first read runs at once, then every 2000 ms. Each 101 message starts
                    // another Timer, which 102 and 103 cancel.
                    timer.schedule(myTask, 0, 2000);
                    Toast.makeText(context, "打印机已连接", Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    if(myTask != null){
                        // Cancelling both the task and its Timer stops the polling thread; a 102
                        // that arrives before any 101 skips this because myTask is still null.
                        myTask.cancel();
                        timer.cancel();
                    }
                    isConnected = false;
                    Toast.makeText(context, "打印机连接失败", Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    if(myTask != null){
                        myTask.cancel();
                        timer.cancel();
                    }
                    isConnected = false;
                    // When a WifiOperation closes, the user sees "print finished"; other
                    // operations show "connection closed". closeConnectClick has already dropped
                    // myOpertion when this message arrives, so it may be null here.
                    if (myOpertion instanceof WifiOperation) {
                        Toast.makeText(context, "打印结束", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "打印机连接关闭", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 104:
                    // 104 leaves the read timer alone; clearing the flag is what stops MyTask from
                    // reading.
                    isConnected = false;
                    Toast.makeText(context, "没有可连接的设备", Toast.LENGTH_SHORT).show();
                    break;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };


    /**
     * Converts the int address from WifiInfo, whose lowest byte holds the first octet: 0x0101A8C0
     * gives 192.168.1.1. Without a Wi-Fi address the int is 0 and the text is 0.0.0.0. The subnet
     * is then looked up from that address, and any failure leaves it empty.
     */
    private String[] getWiFiIPAddress() {
        WifiManager mWifiManager = (WifiManager) cordova.getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
        int intaddr = wifiinfo.getIpAddress();
        String strip = String
                .format("%d.%d.%d.%d", (intaddr & 0xff), (intaddr >> 8 & 0xff), (intaddr >> 16 & 0xff),
                        (intaddr >> 24 & 0xff));

        String subnet = "";

        try {
            InetAddress addr = InetAddress.getByName(strip);
            subnet = getIPv4Subnet(addr);
        } catch (Exception e) {
        }
        return new String[]{strip, subnet};
    }

    /**
     * Finds the interface that owns addr and returns the mask of its first non-loopback IPv4
     * address as dotted text. When no interface owns the address, getByInetAddress returns null
     * and the resulting exception, like any other, is caught and gives an empty string.
     */
    public static String getIPv4Subnet(InetAddress addr) {
        NetworkInterface netif;
        try {
            netif = NetworkInterface.getByInetAddress(addr);
            List<InterfaceAddress> ifacelist = netif.getInterfaceAddresses();

            for (InterfaceAddress ifaddr : ifacelist) {
                if (ifaddr.getAddress().isLoopbackAddress()) {
                    continue;
                }

                if (ifaddr.getAddress() instanceof Inet4Address) {
                    return getIPv4SubnetFromNetPrefixLength(ifaddr.getNetworkPrefixLength()).getHostAddress()
                            .toString();
                }
            }
        } catch (Exception e) {
        }

        return "";
    }


    public static InetAddress getIPv4SubnetFromNetPrefixLength(int netPrefix) {
        int addr = Integer.MIN_VALUE;
        // 从最高位起按前缀长度补齐掩码位
        for (int i = netPrefix - 1; i > 0; i--) {
            addr = addr >> 1;
        }
        try {
            return (InetAddress.getByName(Integer.toString(
                    (addr >> 24) & 0xFF) + "." + Integer.toString(
                    (addr >> 16) & 0xFF) + "." + Integer.toString(
                    (addr >> 8) & 0xFF) + "." + Integer.toString(addr & 0xFF)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Connects the ScaleManager service on Cordova's thread pool. On connect it marks the scale
     * usable and sends one OK reply with status 1, not kept, so readings need sunMiScaleDataInfo.
     * On disconnect it clears the flag and tells callback the scale cannot be used.
     */
    public void connectSunMiScaleService(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getInstance is given the application context; the same manager is then used
                    // for data, zero, tare and close.
                    mScaleManager = ScaleManager.getInstance(cordova.getActivity().getApplicationContext());
                    mScaleManager.connectService(new ScaleManager.ScaleServiceConnection() {
                        @Override
                        public void onServiceConnected() {
                            try {
                                isScaleSuccess = true;
                                Map<String,String> map = new LinkedHashMap<String,String>();
                                JSONObject jsonObject = new JSONObject(map);
                                jsonObject.put("status",1);
                                jsonObject.put("msg","连接电子秤成功");
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onServiceDisconnect() {
                            isScaleSuccess = false;
                            callback.isScaleCanUse(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops data, destroys and drops the manager, then replies on the UI thread with status 1.
     * With no manager the first call throws and the exception message is returned as an error.
     */
    public void sunMiClose(CallbackContext callbackContext) {
        try {
            mScaleManager.cancelGetData();
            mScaleManager.onDestroy();
            mScaleManager = null;
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isScaleSuccess = false;
                        Map<String,String> map = new LinkedHashMap<String,String>();
                        JSONObject jsonObject = new JSONObject(map);
                        jsonObject.put("status",1);
                        jsonObject.put("msg","退出电子秤成功");
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Stores callbackContext in mcallback, so each getResult frame goes to this call as a kept
     * result with net, tare and stability. When the service is not marked connected, a status 2
     * reply is sent first and the data request is still made. getPrice and getStatus are ignored.
     */
    public void sunMiScaleDataInfo(CallbackContext callbackContext) {
        mcallback = callbackContext;
        if (!isScaleSuccess) {
            try {
                Map<String,String> map = new LinkedHashMap<String,String>();
                JSONObject jsonObject = new JSONObject(map);
                jsonObject.put("status",2);
                jsonObject.put("msg","电子秤未连接");
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mScaleManager.getData(new ScaleResult() {
                        @Override
                        public void getResult(int net, int tare, boolean isStable) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // net and tare are integers; the explain text describes the units
                                // and travels with every frame.
                                jsonObject.put("net",net);
                                jsonObject.put("tare",tare);
                                jsonObject.put("status",isStable);
                                jsonObject.put("explain","net-净重量（克）,tare-皮重量（克）,status-true稳定 false不稳定");
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                                pluginResult.setKeepCallback(true);
                                mcallback.sendPluginResult(pluginResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void getPrice(int net, int tare, int unit, String unitPrice, String totalPrice,
                                             boolean isStable, boolean isLightWeight) {
                        }

                        @Override
                        public void getStatus(boolean isLightWeight, boolean overload, boolean clearZeroErr,
                                              boolean calibrationErr) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends zero to the scale, then answers from isScaleSuccess rather than from the call: status
     * 1 with OK when connected, status 2 with ERROR otherwise. With no manager the call throws,
     * the exception is printed and nothing is sent back.
     */
    public void sunMiTurnZero(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mScaleManager.zero();
                    if (isScaleSuccess) {
                        Map<String,String> map = new LinkedHashMap<String,String>();
                        JSONObject jsonObject = new JSONObject(map);
                        jsonObject.put("status",1);
                        jsonObject.put("msg","清零成功");
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                    } else {
                        Map<String,String> map = new LinkedHashMap<String,String>();
                        JSONObject jsonObject = new JSONObject(map);
                        jsonObject.put("status",2);
                        jsonObject.put("msg","清零失败");
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tare counterpart of sunMiTurnZero, with the same reply rule and the same behaviour when no
     * manager exists.
     */
    public void sunMiTurnTare(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mScaleManager.tare();
                    if (isScaleSuccess) {
                        Map<String,String> map = new LinkedHashMap<String,String>();
                        JSONObject jsonObject = new JSONObject(map);
                        jsonObject.put("status",1);
                        jsonObject.put("msg","去皮成功");
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                    } else {
                        Map<String,String> map = new LinkedHashMap<String,String>();
                        JSONObject jsonObject = new JSONObject(map);
                        jsonObject.put("status",2);
                        jsonObject.put("msg","去皮失败");
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts NewActivity on top of the Cordova activity; no reply is sent.
     */
    private void openWeb() {
        cordova.getActivity().startActivity(new Intent(cordova.getActivity(), NewActivity.class));
    }

    //==========================美团服务====================================
    private IPrintCallback printcallback = new IPrintCallback.Stub() {

        // printcallback goes with every MTHardwareCenter.print call. Each success raises success
        // and sets statusok; each failure clears statusok and logs the code and message.
        @Override
        public void onSuccess() {
            success++;
            statusok = true;
            Log.d("meituan","美团打印成功"+success);
        }

        @Override
        public void onFailure(int i, String s) {
            statusok = false;
            Log.d("meituan","美团打印失败"+i+" msg = "+s);
        }
    };

    /**
     * Streams each MTHardwareCenter weight change to mcallback as a kept result, then pushes the
     * unit price and total back to MTHardwareCenter.
     */
    private WeightListener mWeightListener = new WeightListener() {
        @Override
        public void onWeightChange(final WeightInfo weightInfo) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("WeightListener",weightInfo.getNetWeight() + " getTareWeight = "+weightInfo.getTareWeight());
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        // An overweight reading sends the text "------" in place of a number.
                        if(weightInfo.isOverWeight()){
                            jsonObject1.put("weight","------");
                        }else{
                            jsonObject1.put("weight",weightInfo.getNetWeight());
                        }
                        jsonObject1.put("status",weightInfo.isStable());
                        jsonObject1.put("tareWeight",weightInfo.getTareWeight());
                        jsonObject1.put("isTare",weightInfo.isTare());
                        jsonObject1.put("isZero",weightInfo.isZero());
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject1);
                        pluginResult.setKeepCallback(true);
                        mcallback.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                    }

                    // The total is mtCurPrice times the net weight: price 12.5 and net 0.4 give
                    // 5.0. It is sent even when building the reply failed, and uses the net weight
                    // even when overweight.
                    MTHardwareCenter.get().setUnitAndTotalPrices(mtCurPrice,mtCurPrice * weightInfo.getNetWeight());

                }
            });

        }

        @Override
        public void onError(int errorCode, String s) {
            // Code -1 is logged as offline and 0 as online; other codes are ignored.
            if (errorCode == -1) {
                Log.d("WeightListener","WeightListener---onError--offline");
            } else if (errorCode == 0) {
                Log.d("WeightListener","WeightListener---onError--online--");
            }

        }
    };

    /**
     * 获取电子秤信息，包括稳定性和秤未超重和零位状态
     */
    private void mtGetScaleInfo(JSONArray arg2,CallbackContext callbackContext) throws JSONException {
        // mcallback is set before registering, so the first weight change already has a target.
        // The listener is registered before price is parsed, so a price Float.parseFloat rejects
        // leaves it running with the previous mtCurPrice while execute reports the error.
        mcallback = callbackContext;
        int ret = MTHardwareCenter.get().registerWeightListener(mWeightListener);
        String value  = arg2.getJSONObject(0).getString("price");
        mtCurPrice = Float.parseFloat(value);
        Log.d("meituan","registerWeightListener ret:" + ret);
    }
    private void mtDoTaring(CallbackContext callbackContext) {
        // No reply is sent; mtDoZeroing and mtForceZeroing behave the same way.
        MTHardwareCenter.get().doTaring();
    }

    private void mtDoZeroing(CallbackContext callbackContext) {
        MTHardwareCenter.get().doZeroing();
    }

    /**
     * 强制将秤上数值归零
     */
    private void mtForceZeroing(CallbackContext callbackContext) {
        MTHardwareCenter.get().forceZeroing();
    }
    /**
     * 是否支持内置电子秤
     */
    private void mtIsScaleSupported(CallbackContext callbackContext) throws JSONException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        JSONObject jsonObject = new JSONObject(map);
        jsonObject.put("code", "2");
        jsonObject.put("msg", "内置电子秤异常");
        // Code 1 only when the scale is both supported and connected; otherwise the preset code 2
        // stays.
        if(MTHardwareCenter.get().isScaleSupported() && MTHardwareCenter.get().isScaleConnected()){
               jsonObject.put("code", "1");
                jsonObject.put("msg", "该设备支持内置电子秤");
            }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
    }

    /**
     * 获取支持的打印机小票的打印纸类型（0：未知，1：58mm打印纸，2：80mm打印纸）
     */
    private void mtGetPrinterPaperType(CallbackContext callbackContext) throws JSONException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        JSONObject jsonObject = new JSONObject(map);
        jsonObject.put("code", "2");
        jsonObject.put("msg", "");
        // 1 and 2 map to "58" and "80" with code 1; 0 or any other value keeps code 2 with an
        // empty msg.
        int paperType = MTHardwareCenter.get().getPrinterPaperType();
        switch (paperType){
            case 0:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "");
                break;
            case 1:
                jsonObject.put("code", "1");
                jsonObject.put("msg", "58");
                break;
            case 2:
                jsonObject.put("code", "1");
                jsonObject.put("msg", "80");
                break;
        }

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
     }

    /**
     * 内置打印机状态
     */
    private void mtGetPrinterStatus(CallbackContext callbackContext) throws JSONException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        JSONObject jsonObject = new JSONObject(map);
        jsonObject.put("code", "");
        jsonObject.put("msg", "");
        // Codes 0 through -10 each get their own message; any other value sends empty code and
        // msg.
        int status = MTHardwareCenter.get().getPrinterStatus();
        switch (status){
            case 0:
                jsonObject.put("code", "1");
                jsonObject.put("msg", "内置打印机状态正常");
                break;
            case -2:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机不存在");
                break;
            case -3:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机未连接");
                break;
            case -1:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机电源错误");
                break;
            case -6:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机仓盖已打开");
                break;
            case -7:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机缺纸");
                break;
            case -8:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机过热");
                break;
            case -5:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机切刀错误");
                break;
            case -4:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机正在升级固件");
                break;
            case -9:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机操作超时");
                break;
            case -10:
                jsonObject.put("code", "2");
                jsonObject.put("msg", "内置打印机发生未知错误");
                break;
        }

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
    }

    /**
     * 是否支持内置打印机
     */
    private void mtIsPrinterSupported(CallbackContext callbackContext) throws JSONException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        JSONObject jsonObject = new JSONObject(map);
        jsonObject.put("code", "2");
        jsonObject.put("msg", "内置打印机异常");
        // Code 1 only when the printer is both supported and connected; otherwise the preset code
        // 2 stays.
        if(MTHardwareCenter.get().isPrinterSupported() && MTHardwareCenter.get().isPrinterConnected()){
            jsonObject.put("code", "1");
            jsonObject.put("msg", "存在内置打印机");
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
    }


    /**
     * 获取打印机品牌信息
     */
    private void mtGetPrinterBrandName(CallbackContext callbackContext) throws JSONException {
        String brandName = MTHardwareCenter.get().getPrinterBrandName();
        Map<String, String> map = new LinkedHashMap<String, String>();
        JSONObject jsonObject = new JSONObject(map);
        // An empty brand name gives code 2; any other name is returned as msg with code 1.
        if(brandName.equals("")){
            jsonObject.put("code", "2");
            jsonObject.put("msg", "未找到打印机");
        }else{
            jsonObject.put("code", "1");
            jsonObject.put("msg", brandName);
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
    }

    /**
     * 80的打印
     */
    private void mtPrintText(final JSONArray contextArg, final CallbackContext callbackContext) {
        // Prints each element of contextArg through MTHardwareCenter on Cordova's thread pool,
        // encoding text as GBK. Every element prints a heading, then the small template for
        // printType "1" or the large one otherwise. Each ends with a closing byte sequence whose
        // print return value decides the reply: negative gives code 2. Replies carry no
        // keepCallback, and Cordova delivers only the first result on a callback, so with several
        // elements JS sees the first one's outcome.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PrintFunc.CommonReturnMessage message = new PrintFunc.CommonReturnMessage();
                try {
                    String isCutPage = "0";
                    // 把前端打印数据循环取出来
                    if(contextArg.length() == 0){
                        // An empty array returns without any reply.
                        return;
                    }
                    String isDeposit = "";
                    String isPackage = "0";
                    String make = "";
                    String printType = "0";
                    // 数组对象遍历
                    for(int x = 0; x < contextArg.length(); x++){
                        JSONObject object = contextArg.getJSONObject(x);
                        String shopName = object.getString("shopName");//店铺名称
                        String pageTitle = object.getString("pageTitle");//打印类型
                        isCutPage = object.getString("isCutPage");// 是否需要切刀
                        // is_package, is_deposit and make are optional, defaulting to "0", "0" and
                        // empty; each element's values replace the previous element's.
                        isPackage = object.optString("is_package","0");
                        isDeposit = object.optString("is_deposit","0");
                        make = object.optString("make","");

                        printType = object.getString("printType");//模板类型

                        // With no shop name the page title is the big heading; otherwise the shop
                        // name is the heading and the title follows, framed by stars.
                        if(shopName.equals("")){
                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)1), printcallback);
                            setPrintFontBig();
                            MTHardwareCenter.get().print((pageTitle).getBytes("GBK"), printcallback);
                            MTHardwareCenter.get().print(PrintFunc.nextLine(1), printcallback);
                            setPrintLine("80");
                        }else{

                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)1), printcallback);
                            setPrintFontBig();
                            MTHardwareCenter.get().print((shopName).getBytes("GBK"), printcallback);
                            MTHardwareCenter.get().print(PrintFunc.nextLine(1), printcallback);
                            // Titles longer than three characters get one star on each side,
                            // shorter ones two: "ABC" prints ☆☆ABC☆☆ and "ABCD" prints ☆ABCD☆.
                            if(pageTitle.length() > 3){

                                MTHardwareCenter.get().print(("☆" + pageTitle + "☆\n").getBytes("GBK"), printcallback);

                            }else{
                                MTHardwareCenter.get().print(("☆☆" + pageTitle + "☆☆\n").getBytes("GBK"), printcallback);
                            }
                            setPrintNextLine();
                            setPrintLine("80");
                        }

                        // Both templates start from the reset state set here: alignment 0, bold
                        // off, size 0.
                        setPrintNormal();

                        if(printType.equals("1")){// 小模板逻辑
                            JSONArray headerFieldList = object.getJSONArray("headerFieldList");//标题栏字段
                            JSONArray headerTitleList = object.getJSONArray("headerTitleList");//标题栏从第二行开始

                            // Field and title lists are paired by index, so headerTitleList needs
                            // at least as many String entries as headerFieldList. The first pair
                            // prints big, the rest normal.
                            if(headerFieldList.length() > 0){
                                for(int y = 0; y < headerFieldList.length(); y++){
                                    String strCon_1 = (String) headerFieldList.get(y) + (String) headerTitleList.get(y)+" \n";
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    if(y == 0){
                                        setPrintFontBig();
                                    }else{
                                        setPrintNormal();
                                    }
                                    //内容
                                    MTHardwareCenter.get().print((strCon_1).getBytes("GBK"), printcallback);
                                }
                            }

                            JSONArray headerFieldList2 = object.getJSONArray("headerFieldList2");//标题栏字段
                            JSONArray headerTitleList2 = object.getJSONArray("headerTitleList2");//标题栏从第二行开始

                            if(headerFieldList2.length() > 0){
                                for(int y = 0; y < headerFieldList2.length(); y++){
                                    String strCon_1 = (String) headerFieldList2.get(y) + (String) headerTitleList2.get(y)+" \n";
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    if(y == 0){
                                        setPrintFontBig();
                                    }else{
                                        setPrintNormal();
                                    }
                                    //内容
                                    MTHardwareCenter.get().print((strCon_1).getBytes("GBK"), printcallback);
                                }
                            }

                            // The closing sequence goes out in one call, and only its return value
                            // decides the reply, not earlier prints or printcallback.
                            byte[] feedPaper = new byte[]{0x0A,0x0A,0x0A,0x1D,0x56,0x01};
                            int printResult = MTHardwareCenter.get().print(feedPaper, printcallback);
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            JSONObject jsonObject = new JSONObject(map);
                            jsonObject.put("code","1");
                            jsonObject.put("msg","打印成功");
                            if(printResult < 0) {
                                jsonObject.put("code","2");
                                jsonObject.put("msg","打印失败");
                            }

                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            callbackContext.sendPluginResult(pluginResult);
                        }else{// 大模板逻辑
                            JSONArray customList = object.getJSONArray("customList");//自定义字段以及内容
                            JSONArray headerFieldList = object.getJSONArray("headerFieldList");//标题栏字段
                            JSONArray headerTitleList = object.getJSONArray("headerTitleList");//标题栏从第二行开始

                            if(headerFieldList.length() > 0){
                                for(int y = 0; y < headerFieldList.length(); y++){
                                    String strCon_1 = (String) headerFieldList.get(y) + (String) headerTitleList.get(y)+" \n";
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    if(y == 0){
                                        setPrintFontBig();
                                    }else{
                                        setPrintNormal();
                                    }
                                    //内容
                                    MTHardwareCenter.get().print((strCon_1).getBytes("GBK"), printcallback);
                                }
                            }
                            // 从这里进行内容循环打印
                            JSONArray mainFieldList = object.getJSONArray("mainFieldList");//主体区域内容字段
                            int main_filed_count = mainFieldList.length();
                            // When present, customList is printed by printCustomText before the
                            // main fields; without it and without main fields, only a rule is
                            // drawn.
                            if(customList.length() > 0){
                                printCustomText(customList);
                            }else{
                                if(main_filed_count == 0){
                                    setPrintLine("80");
                                }
                            }

                            if(main_filed_count != 0){
                                setPrintNormal();
                                setPrintLine("80");
                                MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                // One to four column titles print on one bold line with fixed
                                // spaces between them; five or more print no title line but still
                                // get the rules around it.
                                if(main_filed_count == 1){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }else if(main_filed_count == 2){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "                                      "+ (String) mainFieldList.get(1) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }else if(main_filed_count == 3){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "          "+ (String) mainFieldList.get(1) + "          " + (String) mainFieldList.get(2) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }else if(main_filed_count == 4){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "          "+ (String) mainFieldList.get(1) + "          " + (String) mainFieldList.get(2) + "          " + (String) mainFieldList.get(3) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }
                                setPrintNormal();
                                setPrintLine("80");
                            }

                            // 主菜列表循环打印区域
                            JSONArray mainList = object.getJSONArray("mainList");//主体内容区域循环内容
                            int mainListCount = mainList.length();
                            // Each mainList entry is itself an array of cells and prints as one
                            // row; the cast fails for any entry that is not an array.
                            if(mainListCount != 0){
                                for(int y = 0; y < mainListCount; y++){
                                    JSONArray xList = (JSONArray) mainList.get(y);

                                    int main_count = xList.length();
                                    // 单个for循环
                                    for(int u = 0; u < main_count; u++){
                                        // Each cell re-sends tall, bold and alignment 0, so every
                                        // row prints tall and bold throughout.
                                        MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                        MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                        // Cell 0 starts the row. In deposit mode it has no newline
                                        // and, past 15 characters, splitString breaks it into
                                        // 15-character lines; otherwise it ends its own line and
                                        // the other cells start on the next one.
                                        if(u == 0){// 每行主体
                                            if(isDeposit.equals("1")){
                                                if(xList.get(u).toString().length() > 15){
                                                    String contt = splitString(xList.get(u).toString(), 15);
                                                    MTHardwareCenter.get().print(contt.getBytes("GBK"), printcallback);
                                                }else{
                                                    MTHardwareCenter.get().print(xList.get(u).toString() .getBytes("GBK"), printcallback);
                                                }

                                            }else{
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }
                                        }
                                        // Cells 1 to 3 are placed with a four-byte command whose
                                        // last two bytes carry the position, low byte first: 170
                                        // gives 170 and 0, 335 gives 79 and 1, 480 gives 224 and
                                        // 1. When cell 1 is the row's last cell it goes to 500,
                                        // sent as 244 and 1.
                                        if(u == 1){
                                            if(u == main_count - 1){
                                                byte[] start = new byte[]{0x1B,0x24,0,0};
                                                start[2] = (byte)(500 % 256);
                                                start[3] = (byte)(500 / 256);
                                                MTHardwareCenter.get().print(start, printcallback);
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }else{
                                                byte[] start = new byte[]{0x1B,0x24,0,0};
                                                start[2] = (byte)(170 % 256);
                                                start[3] = (byte)(170 / 256);
                                                MTHardwareCenter.get().print(start, printcallback);
                                                MTHardwareCenter.get().print(xList.get(u).toString().getBytes("GBK"), printcallback);
                                            }
                                        }

                                        if(u == 2){
                                            byte[] start = new byte[]{0x1B,0x24,0,0};
                                            start[2] = (byte)(335 % 256);
                                            start[3] = (byte)(335 / 256);
                                            MTHardwareCenter.get().print(start, printcallback);
                                            // Only a row's last cell adds a newline, so the cells
                                            // of one row share a line.
                                            if(u == main_count - 1){
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }else{
                                                MTHardwareCenter.get().print((xList.get(u).toString()).getBytes("GBK"), printcallback);
                                            }

                                        }

                                        if(u == 3){
                                            byte[] start = new byte[]{0x1B,0x24,0,0};
                                            start[2] = (byte)(480 % 256);
                                            start[3] = (byte)(480 / 256);
                                            MTHardwareCenter.get().print(start, printcallback);
                                            if(u == main_count - 1){
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }else{
                                                MTHardwareCenter.get().print((xList.get(u).toString()).getBytes("GBK"), printcallback);
                                            }

                                        }

                                        // Cell 4 first ends the line holding cells 0 to 3, then
                                        // prints on a line of its own.
                                        if(u == 4){
                                            MTHardwareCenter.get().print(("\n").getBytes("GBK"), printcallback);
                                            String string = xList.get(u).toString() + "\n";
                                            MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                        }
                                    }

                                }
                                // A rule follows the list when is_deposit is "0" or make is
                                // non-empty.
                                if(isDeposit.equals("0") || !make.equals("")){
                                    setPrintNormal();
                                    setPrintLine("80");
                                }
                            }

                            // In deposit mode, non-empty make text prints wide and tall after the
                            // list.
                            if(isDeposit.equals("1") && !make.equals("")){
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                MTHardwareCenter.get().print(PrintFunc.setFontWithBig(), printcallback);
                                MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                String string = make + "\n";
                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                            }

                            // secMainTitle, thrMainTitle, customFont and bottomContent are
                            // required keys; an empty title or bottom text skips its section.
                            String secMainTitle = object.getString("secMainTitle");
                            // Titles longer than four characters print bold at size 2, shorter
                            // ones tall only.
                            if(!"".equals(secMainTitle)){
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                if(secMainTitle.length() > 4){
                                    setPrintFontBig();
                                }else{
                                    MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                }
                                String string = secMainTitle + "\n";
                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                            }

                            // 循环打印第二主体区域内容
                            JSONArray secMainFieldList = object.getJSONArray("secMainFieldList");//第二主体字段
                            JSONArray secMainList = object.getJSONArray("secMainList");//第二主体内容

                            // Second-body fields and values are paired by index, so secMainList
                            // needs at least as many entries.
                            if(secMainFieldList.length() > 0 ){
                                for(int y = 0; y < secMainFieldList.length(); y++){
                                    String strCon_1 = (String) secMainFieldList.get(y) ;
                                    String strCon_2 = (String) secMainList.get(y);
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);

                                    String string = strCon_1 + strCon_2 + " \n";
                                    MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                                }
                                setPrintNormal();
                                setPrintLine("80");
                            }

                            // 循环打印第三主体区域内容
                            String thrMainTitle = object.getString("thrMainTitle");//第三标题
                            // A title longer than four characters prints big, a shorter one
                            // normal.
                            if(!"".equals(thrMainTitle)){
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                if(thrMainTitle.length() > 4){
                                    setPrintFontBig();
                                }else{
                                    setPrintNormal();
                                }
                                String string = thrMainTitle + " \n";
                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                            }

                            JSONArray thrMainFieldList = object.getJSONArray("thrMainFieldList");//第三主体字段
                            JSONArray thrMainList = object.getJSONArray("thrMainList");//第三主体内容
                            int thrMainFieldListCount = thrMainFieldList.length();
                            int thrMainListCount = thrMainList.length();
                            if(thrMainFieldListCount > 0 ){
                                for(int y = 0; y < thrMainFieldList.length(); y++){
                                    String strCon_1 = (String) thrMainFieldList.get(y) ;
                                    String strCon_2 = (String) thrMainList.get(y);
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    // The last pair of the third body prints big; the others print
                                    // tall.
                                    if(y == thrMainFieldList.length() - 1){
                                        setPrintFontBig();
                                    }else{
                                        MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                    }

                                    String string = strCon_1 + strCon_2 + " \n";
                                    MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                                }
                            }

                            // 循环打印自定义区域
                            JSONArray customContent = object.getJSONArray("customContent");//自定义区域内容
                            String customFont = object.getString("customFont");//自定义标题字体
                            int customContentCount = customContent.length();
                            // Each customContent entry is a row of up to three cells; customFont
                            // "medium" and "big" both select the big font, any other value bold
                            // only.
                            if(customContentCount > 0){
                                for(int y = 0; y < customContentCount; y++){
                                    JSONArray xList = (JSONArray) customContent.get(y);

                                    int c_count = xList.length();
                                    for(int u = 0; u < c_count; u++){
                                        if (customFont.equals("medium")){
                                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                            setPrintFontBig();
                                        }else if (customFont.equals("big")){
                                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                            setPrintFontBig();
                                        }else{
                                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                            MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                        }

                                        if(u == 0){
                                            // splitString breaks cell 0 into 8-character lines
                                            // with no trailing newline, so cell 1 follows on the
                                            // same line.
                                            String contt = splitString(xList.get(u).toString(), 8);
                                            MTHardwareCenter.get().print((contt).getBytes("GBK"), printcallback);
                                        }
                                        if(u == 1){
                                            int filed_length = xList.get(0).toString().length();
                                            int content_length = xList.get(1).toString().length();
                                            byte[] start;
                                            int lineSpace = 0;
                                            // Cell 1 goes to 450 when the name has eight or more
                                            // characters and the value more than three, otherwise
                                            // to 480; 450 is sent as 194 and 1.
                                            if(filed_length >= 8 && content_length > 3){
                                                lineSpace = 450;
                                            }else{
                                                lineSpace = 480;
                                            }

                                            start = new byte[]{0x1B,0x24,0,0};
                                            start[2] = (byte)(lineSpace % 256);
                                            start[3] = (byte)(lineSpace / 256);
                                            MTHardwareCenter.get().print(start, printcallback);

                                            String string = xList.get(u).toString() + "\n";
                                            MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);

                                        }
                                        // Cell 2 prints tall and bold on a line of its own, since
                                        // cell 1 ended with a newline.
                                        if(u == 2){
                                            MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                            MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                            String string = xList.get(u).toString() + "\n";
                                            MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);

                                        }
                                    }
                                    // An empty line in the reset state separates custom rows.
                                    setPrintNormal();
                                    setPrintNextLine();
                                }
                            }

                            JSONArray footerFieldList = object.getJSONArray("footerFieldList");
                            JSONArray footerTitleList = object.getJSONArray("footerTitleList");

                            // Footer pairs print tall under a rule; footerTitleList needs at least
                            // as many entries as footerFieldList.
                            if(footerFieldList.length() > 0 ){

                                setPrintNormal();
                                setPrintLine("80");

                                for(int y = 0; y < footerFieldList.length(); y++){
                                    String strCon_1 = (String) footerFieldList.get(y) ;
                                    String strCon_2 = (String) footerTitleList.get(y);

                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    // In deposit mode the first two footer lines are bold as well
                                    // as tall.
                                    if(isDeposit.equals("1") && y <= 1){
                                        MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                        MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                    }else{
                                        MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                    }
                                    String string = strCon_1 + strCon_2 + "\n";
                                    MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                                }
                            }
                            //末尾内容
                            String bottomContent = object.getString("bottomContent");
                            // Bottom text follows a rule and prints with alignCenter(1), like the
                            // heading, bold and tall.
                            if(!"".equals(bottomContent)){
                                setPrintLine("80");
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)1), printcallback);
                                MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);

                                String string = bottomContent + "\n";
                                MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                            }

                            // The sequence starts with three 0x0A bytes instead of two when
                            // customContent had rows.
                            byte[] feedPaper = new byte[]{0x0A,0x0A,0x1D,0x56,0x01};
                            if(customContentCount > 0){
                                feedPaper = new byte[]{0x0A,0x0A,0x0A,0x1D,0x56,0x01};
                            }

                            int printResult = MTHardwareCenter.get().print(feedPaper, printcallback);
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            JSONObject jsonObject = new JSONObject(map);
                            jsonObject.put("code","1");
                            jsonObject.put("msg","打印成功");
                            if(printResult < 0) {
                                jsonObject.put("code","2");
                                jsonObject.put("msg","打印失败");
                            }

                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            callbackContext.sendPluginResult(pluginResult);
                        }
                    }


                } catch (JSONException e) {
                    // A missing key or a value getString or getJSONArray cannot read stops the job
                    // where it is and sends an ERROR with code 2; lines already sent stay printed.
                    Log.e("error","打印机失败");
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,message.returnJson(2, "打印失败，请检查打印格式是否正确！", "")));
                } catch (UnsupportedEncodingException e) {
                    // A GBK encoding failure is only logged, and no reply is sent.
                    e.printStackTrace();
                }

            }
        });
    }

    // 58的打印
    private void mtPrintText58(final JSONArray contextArg, final CallbackContext callbackContext) {
        // 58 mm counterpart of mtPrintText with the same keys, flow and reply rule. It uses the
        // shorter rule, narrower spacing between column titles, 12-character wrapping of deposit
        // row names, 5-character custom names, and positions 115, 225 and 305, or 300 when cell 1
        // is last. Rows print in normal size, and several titles use bold or normal instead of
        // big.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PrintFunc.CommonReturnMessage message = new PrintFunc.CommonReturnMessage();
                try {
                    String isCutPage = "0";
                    // 把前端打印数据循环取出来
                    if(contextArg.length() == 0){
                        return;
                    }
                    String isDeposit = "";
                    String isPackage = "0";
                    String make = "";
                    String printType = "0";
                    // 数组对象遍历
                    for(int x = 0; x < contextArg.length(); x++){
                        JSONObject object = contextArg.getJSONObject(x);
                        String shopName = object.getString("shopName");//店铺名称
                        String pageTitle = object.getString("pageTitle");//打印类型
                        isCutPage = object.getString("isCutPage");// 是否需要切刀
                        printType = object.getString("printType");//模板类型
                        isPackage = object.optString("is_package","0");
                        isDeposit = object.optString("is_deposit","0");
                         make = object.optString("make","");

                        if(shopName.equals("")){
                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)1), printcallback);
                            setPrintFontBig();
                            MTHardwareCenter.get().print((pageTitle).getBytes("GBK"), printcallback);
                            MTHardwareCenter.get().print(PrintFunc.nextLine(1), printcallback);
                            setPrintLine("58");
                        }else{

                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)1), printcallback);
                            setPrintFontBig();
                            MTHardwareCenter.get().print((shopName).getBytes("GBK"), printcallback);
                            MTHardwareCenter.get().print(PrintFunc.nextLine(1), printcallback);
                            if(pageTitle.length() > 3){

                                MTHardwareCenter.get().print(("☆" + pageTitle + "☆\n").getBytes("GBK"), printcallback);

                            }else{
                                MTHardwareCenter.get().print(("☆☆" + pageTitle + "☆☆\n").getBytes("GBK"), printcallback);
                            }
                            setPrintNextLine();
                            setPrintLine("58");
                        }

                        setPrintNormal();


                        if(printType.equals("1")){// 小模板逻辑
                            JSONArray headerFieldList = object.getJSONArray("headerFieldList");//标题栏字段
                            JSONArray headerTitleList = object.getJSONArray("headerTitleList");//标题栏从第二行开始

                            if(headerFieldList.length() > 0){
                                for(int y = 0; y < headerFieldList.length(); y++){
                                    String strCon_1 = (String) headerFieldList.get(y) + (String) headerTitleList.get(y)+" \n";
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    if(y == 0){
                                        setPrintFontBig();
                                    }else{
                                        setPrintNormal();
                                    }
                                    //内容
                                    MTHardwareCenter.get().print((strCon_1).getBytes("GBK"), printcallback);
                                }
                            }

                            JSONArray headerFieldList2 = object.getJSONArray("headerFieldList2");//标题栏字段
                            JSONArray headerTitleList2 = object.getJSONArray("headerTitleList2");//标题栏从第二行开始

                            if(headerFieldList2.length() > 0){
                                for(int y = 0; y < headerFieldList2.length(); y++){
                                    String strCon_1 = (String) headerFieldList2.get(y) + (String) headerTitleList2.get(y)+" \n";
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    if(y == 0){
                                        setPrintFontBig();
                                    }else{
                                        setPrintNormal();
                                    }
                                    //内容
                                    MTHardwareCenter.get().print((strCon_1).getBytes("GBK"), printcallback);
                                }
                            }

                            // The small template ends with four 10 bytes before 29, the decimal
                            // form of 0x1D: one more line feed than the 80 mm version.
                            byte[] feedPaper = new byte[]{10,10,10,10,29,0x56,0x01};
                            int printResult = MTHardwareCenter.get().print(feedPaper, printcallback);
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            JSONObject jsonObject = new JSONObject(map);
                            jsonObject.put("code","1");
                            jsonObject.put("msg","打印成功");
                            if(printResult < 0) {
                                jsonObject.put("code","2");
                                jsonObject.put("msg","打印失败");
                            }

                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            callbackContext.sendPluginResult(pluginResult);
                        }else{// 大模板逻辑
                            JSONArray customList = object.getJSONArray("customList");//自定义字段以及内容
                            JSONArray headerFieldList = object.getJSONArray("headerFieldList");//标题栏字段
                            JSONArray headerTitleList = object.getJSONArray("headerTitleList");//标题栏从第二行开始

                            if(headerFieldList.length() > 0){
                                for(int y = 0; y < headerFieldList.length(); y++){
                                    String strCon_1 = (String) headerFieldList.get(y) + (String) headerTitleList.get(y)+" \n";
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    if(y == 0){
                                        // In deposit mode the first header line is tall only here,
                                        // not bold at size 2.
                                        if(isDeposit.equals("1")){
                                            MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                        }else{
                                            setPrintFontBig();
                                        }
                                    }else{
                                        setPrintNormal();
                                    }
                                    //内容
                                    MTHardwareCenter.get().print((strCon_1).getBytes("GBK"), printcallback);
                                }
                            }
                            // 从这里进行内容循环打印
                            JSONArray mainFieldList = object.getJSONArray("mainFieldList");//主体区域内容字段
                            int main_filed_count = mainFieldList.length();
                            if(customList.length() > 0){
                                printCustomText58(customList);
                            }else{
                                if(main_filed_count == 0){
                                    setPrintLine("58");
                                }
                            }

                            if(main_filed_count != 0){
                                setPrintNormal();
                                setPrintLine("58");
                                MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                if(main_filed_count == 1){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }else if(main_filed_count == 2){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "                   "+ (String) mainFieldList.get(1) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }else if(main_filed_count == 3){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "          "+ (String) mainFieldList.get(1) + "          " + (String) mainFieldList.get(2) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }else if(main_filed_count == 4){
                                    String mainFieldResult = (String) mainFieldList.get(0) + "     "+ (String) mainFieldList.get(1) + "     " + (String) mainFieldList.get(2) + "     " + (String) mainFieldList.get(3) + "\n";
                                    MTHardwareCenter.get().print((mainFieldResult).getBytes("GBK"), printcallback);
                                }
                                setPrintNormal();
                                setPrintLine("58");
                            }

                            // 主菜列表循环打印区域
                            JSONArray mainList = object.getJSONArray("mainList");//主体内容区域循环内容
                            int mainListCount = mainList.length();
                            if(mainListCount != 0){
                                for(int y = 0; y < mainListCount; y++){
                                    JSONArray xList = (JSONArray) mainList.get(y);

                                    int main_count = xList.length();
                                    // 单个for循环
                                    for(int u = 0; u < main_count; u++){
                                        // Each cell starts from the reset state, so rows print
                                        // plain, unlike the tall bold rows of the 80 mm layout.
                                        setPrintNormal();
                                        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                        if(u == 0){// 每行主体
                                            if(isDeposit.equals("1")){
                                                if(xList.get(u).toString().length() > 12){
                                                    String contt = splitString(xList.get(u).toString(), 12);
                                                    MTHardwareCenter.get().print(contt.getBytes("GBK"), printcallback);
                                                }else{
                                                    MTHardwareCenter.get().print(xList.get(u).toString() .getBytes("GBK"), printcallback);
                                                }

                                            }else{
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }
                                        }
                                        // 115 and 225 fit in the low byte with 0 as high byte,
                                        // while 300 is sent as 44 and 1 and 305 as 49 and 1.
                                        if(u == 1){
                                            if(u == main_count - 1){
                                                byte[] start = new byte[]{0x1B,0x24,0,0};
                                                int startx = 300;
                                                start[2] = (byte)(startx % 256);
                                                start[3] = (byte)(startx / 256);
                                                MTHardwareCenter.get().print(start, printcallback);
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }else{
                                                byte[] start = new byte[]{0x1B,0x24,0,0};
                                                int startx = 115;
                                                start[2] = (byte)(startx % 256);
                                                start[3] = (byte)(startx / 256);
                                                MTHardwareCenter.get().print(start, printcallback);
                                                String string = xList.get(u).toString();
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }
                                        }

                                        if(u == 2){
                                            byte[] start = new byte[]{0x1B,0x24,0,0};
                                            int startx = 225;
                                            start[2] = (byte)(startx % 256);
                                            start[3] = (byte)(startx / 256);
                                            MTHardwareCenter.get().print(start, printcallback);
                                            if(u == main_count - 1){
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }else{
                                                MTHardwareCenter.get().print((xList.get(u).toString()).getBytes("GBK"), printcallback);
                                            }

                                        }

                                        if(u == 3){
                                            byte[] start = new byte[]{0x1B,0x24,0,0};
                                            int startx = 305;
                                            start[2] = (byte)(startx % 256);
                                            start[3] = (byte)(startx / 256);
                                            MTHardwareCenter.get().print(start, printcallback);
                                            if(u == main_count - 1){
                                                String string = xList.get(u).toString() + "\n";
                                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                            }else{
                                                MTHardwareCenter.get().print((xList.get(u).toString()).getBytes("GBK"), printcallback);
                                            }

                                        }

                                        if(u == 4){
                                            setPrintNextLine();
                                            String string = xList.get(u).toString() + "\n";
                                            MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                                        }
                                    }

                                }
                                // As in the 80 mm layout, a rule follows the list when is_deposit
                                // is "0" or make is non-empty.
                                if(isDeposit.equals("0") || !make.equals("")){
                                    setPrintNormal();
                                    setPrintLine("58");
                                }
                            }

                            // Deposit make text prints tall only, without the extra width of the
                            // 80 mm version.
                            if(isDeposit.equals("1") && !make.equals("")){
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                String string = make + "\n";
                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                            }

                            String secMainTitle = object.getString("secMainTitle");
                            if(!"".equals(secMainTitle)){
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                // Long second titles are only bolded here, and short ones print
                                // plain.
                                if(secMainTitle.length() > 4){
                                    MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                }else{
                                    setPrintNormal();
                                }
                                String string = secMainTitle + "\n";
                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                            }

                            // 循环打印第二主体区域内容
                            JSONArray secMainFieldList = object.getJSONArray("secMainFieldList");//第二主体字段
                            JSONArray secMainList = object.getJSONArray("secMainList");//第二主体内容

                            if(secMainFieldList.length() > 0 ){
                                for(int y = 0; y < secMainFieldList.length(); y++){
                                    String strCon_1 = (String) secMainFieldList.get(y) ;
                                    String strCon_2 = (String) secMainList.get(y);
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    setPrintNormal();

                                    String string = strCon_1 + strCon_2 + " \n";
                                    MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                                }
                                setPrintLine("58");
                            }

                            // 循环打印第三主体区域内容
                            String thrMainTitle = object.getString("thrMainTitle");//第三标题
                            if(!"".equals(thrMainTitle)){
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                if(thrMainTitle.length() > 4){
                                    MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                }else{
                                    setPrintNormal();
                                }
                                String string = thrMainTitle + " \n";
                                MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);
                            }

                            JSONArray thrMainFieldList = object.getJSONArray("thrMainFieldList");//第三主体字段
                            JSONArray thrMainList = object.getJSONArray("thrMainList");//第三主体内容
                            int thrMainFieldListCount = thrMainFieldList.length();
                            int thrMainListCount = thrMainList.length();
                            if(thrMainFieldListCount > 0 ){
                                for(int y = 0; y < thrMainFieldList.length(); y++){
                                    String strCon_1 = (String) thrMainFieldList.get(y) ;
                                    String strCon_2 = (String) thrMainList.get(y);
                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    // The last third-body pair prints tall and bold; the others
                                    // plain.
                                    if(y == thrMainFieldList.length() - 1){
                                        MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                        MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                    }else{
                                        setPrintNormal();
                                    }

                                    String string = strCon_1 + strCon_2 + " \n";
                                    MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                                }
                            }


                            // 循环打印自定义区域
                            JSONArray customContent = object.getJSONArray("customContent");//自定义区域内容
                            String customFont = object.getString("customFont");//自定义标题字体
                            int customContentCount = customContent.length();
                            if(customContentCount > 0){
                                for(int y = 0; y < customContentCount; y++){
                                    JSONArray xList = (JSONArray) customContent.get(y);

                                    int c_count = xList.length();
                                    for(int u = 0; u < c_count; u++){
                                        if (customFont.equals("medium")){
                                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                            setPrintFontBig();
                                        }else if (customFont.equals("big")){
                                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                            setPrintFontBig();
                                        }else{
                                            MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                            MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                        }

                                        // splitString breaks custom names at 5 characters; the
                                        // value goes to 250 when the name has five or more
                                        // characters and the value more than three, otherwise to
                                        // 270, sent as 14 and 1.
                                        if(u == 0){
                                            String contt = splitString(xList.get(u).toString(), 5);
                                            MTHardwareCenter.get().print((contt).getBytes("GBK"), printcallback);
                                        }
                                        if(u == 1){
                                            int filed_length = xList.get(0).toString().length();
                                            int content_length = xList.get(1).toString().length();
                                            byte[] start;
                                            int lineSpace = 0;
                                            if(filed_length >= 5 && content_length > 3){
                                                lineSpace = 250;
                                            }else{
                                                lineSpace = 270;
                                            }

                                            start = new byte[]{0x1B,0x24,0,0};
                                            start[2] = (byte)(lineSpace % 256);
                                            start[3] = (byte)(lineSpace / 256);
                                            MTHardwareCenter.get().print(start, printcallback);

                                            String string = xList.get(u).toString() + "\n";
                                            MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);

                                        }
                                        if(u == 2){
                                            MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                            MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                            String string = xList.get(u).toString() + "\n";
                                            MTHardwareCenter.get().print(string.getBytes("GBK"), printcallback);

                                        }
                                    }
                                    setPrintNormal();
                                    setPrintNextLine();
                                }
                            }

                            JSONArray footerFieldList = object.getJSONArray("footerFieldList");
                            JSONArray footerTitleList = object.getJSONArray("footerTitleList");

                            if(footerFieldList.length() > 0 ){

                                setPrintNormal();
                                setPrintLine("58");

                                for(int y = 0; y < footerFieldList.length(); y++){
                                    String strCon_1 = (String) footerFieldList.get(y) ;
                                    String strCon_2 = (String) footerTitleList.get(y);

                                    MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                                    // In deposit mode the first two footer lines are tall and
                                    // bold; all other footer lines print plain.
                                    if(isDeposit.equals("1") && y <= 1){
                                        MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                                        MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
                                    }else{
                                        setPrintNormal();
                                    }
                                    String string = strCon_1 + strCon_2 + "\n";
                                    MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                                }
                            }
                            //末尾内容
                            String bottomContent = object.getString("bottomContent");
                            // Bottom text prints bold with alignCenter(1), without the tall size
                            // of the 80 mm version.
                            if(!"".equals(bottomContent)){
                                setPrintLine("58");
                                MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)1), printcallback);
                                MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);

                                String string = bottomContent + "\n";
                                MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                            }

                            // Three 10 bytes come before 0x1D here, four when customContent had
                            // rows.
                            byte[] feedPaper = new byte[]{10,10,10,0x1D,0x56,0x01};
                            if(customContentCount > 0){
                                feedPaper = new byte[]{10,10,10,10,0x1D,0x56,0x01};
                            }

                            int printResult = MTHardwareCenter.get().print(feedPaper, printcallback);
                            Map<String, String> map = new LinkedHashMap<String, String>();
                            JSONObject jsonObject = new JSONObject(map);
                            jsonObject.put("code","1");
                            jsonObject.put("msg","打印成功");
                            if(printResult < 0) {
                                jsonObject.put("code","2");
                                jsonObject.put("msg","打印失败");
                            }

                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jsonObject);
                            callbackContext.sendPluginResult(pluginResult);
                        }
                    }


                } catch (JSONException e) {
                    // Same error reply as the 80 mm path; a GBK failure below is only logged.
                    Log.e("error","打印机失败");
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,message.returnJson(2, "打印失败，请检查打印格式是否正确！", "")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Prints rows of strings, one line per cell, for the 80 mm large template. A reset and a rule
     * come first; each row after the first begins with a rule and prints its first cell big, while
     * other cells print tall. An empty list prints nothing, and an encoding failure is only
     * logged.
     */
    public void printCustomText(JSONArray customContent) throws JSONException {

        int customContentCount = customContent.length();

        if(customContentCount != 0){
            try{
                setPrintNormal();
                setPrintLine("80");

                for(int y = 0; y < customContentCount; y++){
                    JSONArray xList = customContent.getJSONArray(y);
                    for(int z = 0; z < xList.length(); z++){
                        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                        if(z == 0 && y != 0){
                            MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                            setPrintLine("80");
                            setPrintFontBig();
                        }else{
                            MTHardwareCenter.get().print(PrintFunc.setFontHeightBig(), printcallback);
                        }
                        String string = xList.getString(z) + "\n";
                        MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                    }
                }
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 58 mm counterpart of printCustomText with the shorter rule; cells other than each later
     * row's first print in the reset state.
     */
    public void printCustomText58(JSONArray customContent) throws JSONException {

        int customContentCount = customContent.length();

        if(customContentCount != 0){
            try{
                setPrintNormal();
                setPrintLine("58");
                for(int y = 0; y < customContentCount; y++){
                    JSONArray xList = customContent.getJSONArray(y);
                    for(int z = 0; z < xList.length(); z++){
                        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
                        if(z == 0 && y != 0){
                            setPrintNormal();
                            setPrintLine("58");
                            setPrintFontBig();
                        }else{
                            setPrintNormal();
                        }

                        String string = xList.getString(z) + "\n";
                        MTHardwareCenter.get().print((string).getBytes("GBK"), printcallback);
                    }
                }
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Breaks text into lines of at most length characters joined by newline characters, with none
     * at the end. The piece count is a rounded-up division: 20 characters at length 8 gives (20 +
     * 7) / 8 = 3 pieces of 8, 8 and 4. Text no longer than length comes back unchanged, and a
     * length of 0 or below returns an empty string.
     */
    public static String splitString(String text, int length) {
        String resultText = "";
        if(length > 0){

            int text_len = text.length();

            if(text_len <= length){
                return text;
            }

            int y = 0;
            int z = length;
            int x = (text_len + length - 1) / length;
            for(y = 0; y < x; y++){
                if(y == x - 1){
                    resultText = resultText + text.substring(y * length);
                }else{
                    resultText = resultText + text.substring(y * length, z) + "\n";
                }
                z += length;
            }
        }
        text = resultText;

        return text;
    }

    /**
     * 打印分隔线
     */
    public void setPrintLine(String size) throws UnsupportedEncodingException {

        // Any size other than "58" gets the longer rule. The state is reset first, alignment 0,
        // bold off and size 0, so the rule prints plain and whatever follows starts in that state.
        String text1 = "------------------------------------------------\n";
        if(size.equals("58")){
            text1 = "--------------------------------\n";
        }
        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
        MTHardwareCenter.get().print(PrintFunc.boldOff(), printcallback);
        MTHardwareCenter.get().print(PrintFunc.fontSizeSetBig(0), printcallback);
        MTHardwareCenter.get().print((text1).getBytes("GBK"), printcallback);
    }

    /**
     * Prints one empty line from the reset state, leaving alignment 0, bold off and size 0 for
     * what follows.
     */
    public void setPrintNextLine() throws UnsupportedEncodingException {
        String text1 = "\n";
        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
        MTHardwareCenter.get().print(PrintFunc.boldOff(), printcallback);
        MTHardwareCenter.get().print(PrintFunc.fontSizeSetBig(0), printcallback);
        MTHardwareCenter.get().print((text1).getBytes("GBK"), printcallback);
    }

    /**
     * Sends the reset commands without any text; the templates call it before plain lines and
     * after big ones.
     */
    public void setPrintNormal() throws UnsupportedEncodingException {
        MTHardwareCenter.get().print(PrintFunc.alignCenter((byte)0), printcallback);
        MTHardwareCenter.get().print(PrintFunc.boldOff(), printcallback);
        MTHardwareCenter.get().print(PrintFunc.fontSizeSetBig(0), printcallback);
    }


    /**
     * Sets bold and size 2 only; alignment stays as the caller left it, and the setting lasts
     * until the next reset.
     */
    public void setPrintFontBig() throws UnsupportedEncodingException {
        MTHardwareCenter.get().print(PrintFunc.boldOn(), printcallback);
        MTHardwareCenter.get().print(PrintFunc.fontSizeSetBig(2), printcallback);
    }




    //======================美团设备服务-end===========================

    @Override
    public void onDestroy() {
        // Releases MTHardwareCenter, then unregisters the weight listener; mWeightListener is
        // assigned at construction and never cleared, so the check passes. Last, the rd scale
        // listeners are cleared and the scale disconnected.
        super.onDestroy();

        MTHardwareCenter.get().release();
        if (mWeightListener != null) {
            int ret = MTHardwareCenter.get().unregisterWeightListener(mWeightListener);
            Log.i("meituan","unregisterWeightListener ret:" + ret);
        }

        posManager.cleanPosListener();
        posManager.disconnectScale();
    }


    /**
     * Type of the callback field; only isScaleCanUse is called in this class, from the service
     * disconnect path.
     */
    public interface ScalePresenterCallback {
        void isScaleCanUse(boolean isCan);

        void getData(int net, int tare, int price);
    }

}
