package com.jalrara.sunmioutprint;

import android.content.Context;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商米内置打印机: 绑定商米打印服务, 以事务方式打印与PrintUtils58相同的小票对象
 */
public class SunmiPrintHelper {

    private static final SunmiPrintHelper helper = new SunmiPrintHelper();
    private static final String LINE = "--------------------------------\n";
    private static final float NORMAL = 24;
    private static final float BIG = 32;

    private SunmiPrinterService sunmiPrinterService;

    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
        }

        @Override
        public void onDisconnected() {
            sunmiPrinterService = null;
        }
    };

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
    }

    /**
     * Prints every receipt in one transaction; the callback's onPrintResult gets 0 once it printed.
     * Without the service it gets 1 and nothing prints.
     */
    public void printTrans(JSONArray receipts, InnerResultCallback callback) throws JSONException, RemoteException {
        SunmiPrinterService service = sunmiPrinterService;
        if (service == null) {
            callback.onPrintResult(1, "打印服务未连接");
            return;
        }
        service.enterPrinterBuffer(true);
        for (int i = 0; i < receipts.length(); i++) {
            printReceipt(service, receipts.getJSONObject(i));
        }
        service.exitPrinterBufferWithCallback(true, callback);
    }

    private void printReceipt(SunmiPrinterService service, JSONObject receipt) throws JSONException {
        String shopName = receipt.optString("shopName");
        String pageTitle = receipt.optString("pageTitle");
        service.setAlignment(1);
        service.setBold(true);
        service.setFontSize(BIG);
        if (shopName.isEmpty()) {
            service.printText(pageTitle + "\n");
        } else {
            service.printText(shopName + "\n");
            service.printText((pageTitle.length() > 3 ? "☆" + pageTitle + "☆" : "☆☆" + pageTitle + "☆☆") + "\n");
        }
        service.setAlignment(0);
        service.setBold(false);
        service.setFontSize(NORMAL);
        service.printText(LINE);
        printRows(service, receipt.optJSONArray("headerFieldList"), receipt.optJSONArray("headerTitleList"), true);

        JSONArray mainFieldList = receipt.optJSONArray("mainFieldList");
        JSONArray mainList = receipt.optJSONArray("mainList");
        if (mainFieldList != null && mainFieldList.length() > 0) {
            service.printText(LINE + mainFieldList.join("  ").replace("\"", "") + "\n" + LINE);
        }
        for (int i = 0; mainList != null && i < mainList.length(); i++) {
            service.printText(mainList.getJSONArray(i).join("  ").replace("\"", "") + "\n");
        }
        if (mainList != null && mainList.length() > 0) {
            service.printText(LINE);
        }
        printRows(service, receipt.optJSONArray("footerFieldList"), receipt.optJSONArray("footerTitleList"), false);

        String bottomContent = receipt.optString("bottomContent");
        if (!bottomContent.isEmpty()) {
            service.printText(LINE);
            service.setAlignment(1);
            service.setBold(true);
            service.printText(bottomContent + "\n");
            service.setBold(false);
        }
        service.lineWrap(3);
        if ("1".equals(receipt.optString("isCutPage"))) {
            service.cutPaper();
        }
    }

    /**
     * One field and its value a row; with firstBold the first row is bold, as PrintUtils58 does.
     */
    private void printRows(SunmiPrinterService service, JSONArray fields, JSONArray values, boolean firstBold) throws JSONException {
        for (int i = 0; fields != null && i < fields.length(); i++) {
            service.setAlignment(0);
            service.setBold(firstBold && i == 0);
            service.printText(fields.getString(i) + values.getString(i) + "\n");
        }
        service.setBold(false);
    }

    public void openCashBox() {
        SunmiPrinterService service = sunmiPrinterService;
        if (service == null) {
            throw new IllegalStateException("打印服务未连接");
        }
        service.openDrawer();
    }
}
