/*
 * Prints receipts on the terminal's built-in printer through the printer service it binds.
 * initSunmiPrinterService must run first: printTrans and openCashBox read the service reference
 * that the bind callback sets, and the disconnect callback clears it. printTrans buffers every
 * receipt and commits them as one job. printReceipt prints the shared title block. For printType
 * "1" it then prints only the header rows; otherwise it hands the rest to printBody. printBody
 * keeps its blocks in a fixed order and uses printRows, printTitle, emphasise and cells to set the
 * font size and bold state for each line.
 */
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

    /**
     * Single shared instance, so the bound service is shared by every caller of getInstance.
     */
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();
    /**
     * Thirty-two dashes, one full divider line at the normal font size.
     */
    private static final String LINE = "--------------------------------\n";
    private static final float NORMAL = 24;
    private static final float BIG = 32;
    private static final float HUGE = 48;

    /**
     * Null until onConnected runs and again after onDisconnected; the binder callbacks write it
     * while callers read it.
     */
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
        // A local copy, so a disconnect between the null check and the printing calls cannot leave
        // a null reference in use.
        SunmiPrinterService service = sunmiPrinterService;
        if (service == null) {
            callback.onPrintResult(1, "打印服务未连接");
            return;
        }
        // Starts a buffered transaction, so nothing prints until the matching exit call below.
        service.enterPrinterBuffer(true);
        for (int i = 0; i < receipts.length(); i++) {
            JSONObject receipt = receipts.getJSONObject(i);
            // A receipt without printType counts as "0" and prints the full body.
            printReceipt(service, receipt, receipt.optString("printType", "0"));
        }
        // Commits the buffered lines for every receipt, and the callback gets the job's result.
        service.exitPrinterBufferWithCallback(true, callback);
    }

    /**
     * The blocks of PrintUtils58.printText, in its order and under its conditions; cells are
     * joined by spaces. Its emphasised font is the big size in bold.
     */
    private void printReceipt(SunmiPrinterService service, JSONObject receipt, String printType) throws JSONException {
        String shopName = receipt.optString("shopName");
        String pageTitle = receipt.optString("pageTitle");
        // Alignment 1 centres the title block; alignment 0 below returns to left alignment for the
        // body.
        service.setAlignment(1);
        service.setBold(true);
        service.setFontSize(BIG);
        if (shopName.isEmpty()) {
            service.printText(pageTitle + "\n");
        } else {
            service.printText(shopName + "\n");
            // The title gets one star on each side when it is longer than three characters,
            // otherwise two. For example, "堂食" (two characters) prints as "☆☆堂食☆☆".
            service.printText((pageTitle.length() > 3 ? "☆" + pageTitle + "☆" : "☆☆" + pageTitle + "☆☆") + "\n");
        }
        service.setAlignment(0);
        service.setBold(false);
        service.setFontSize(NORMAL);
        service.printText(LINE);
        // printType "1" prints both header blocks at the normal size and skips the body.
        if ("1".equals(printType)) {
            printRows(service, receipt.optJSONArray("headerFieldList"), receipt.optJSONArray("headerTitleList"), 0, 0, true);
            printRows(service, receipt.optJSONArray("headerFieldList2"), receipt.optJSONArray("headerTitleList2"), 0, 0, true);
        } else {
            printBody(service, receipt, printType);
        }
        // Three line feeds move the last line past the cutter before an optional cut.
        service.lineWrap(3);
        if ("1".equals(receipt.optString("isCutPage"))) {
            service.cutPaper();
        }
    }

    private void printBody(SunmiPrinterService service, JSONObject receipt, String printType) throws JSONException {
        String isDeposit = receipt.optString("is_deposit", "0");
        // Only "1" marks a deposit; any other value, including the default "0", does not.
        boolean deposit = "1".equals(isDeposit);
        // a deposit receipt's first header row is big but not bold
        printRows(service, receipt.optJSONArray("headerFieldList"), receipt.optJSONArray("headerTitleList"), 0, 0, !deposit);

        JSONArray customList = receipt.optJSONArray("customList");
        JSONArray mainFieldList = receipt.optJSONArray("mainFieldList");
        // A non-empty column header decides whether a divider opens the item list.
        boolean columns = mainFieldList != null && mainFieldList.length() > 0;
        // With custom rows, the divider comes before them. Without custom rows or a column header,
        // a single divider still separates the header from the items.
        if (customList != null && customList.length() > 0) {
            service.printText(LINE);
            for (int i = 0; i < customList.length(); i++) {
                JSONArray row = customList.getJSONArray(i);
                for (int q = 0; q < row.length(); q++) {
                    // every row after the first starts under a divider with an emphasised cell
                    if (q == 0 && i != 0) {
                        service.printText(LINE);
                    }
                    emphasise(service, q == 0 && i != 0);
                    service.printText(row.getString(q) + "\n");
                }
            }
            // Resets to the normal size and regular weight after the last emphasised cell.
            emphasise(service, false);
        } else if (!columns) {
            service.printText(LINE);
        }
        if (columns) {
            // The column header sits between two dividers, for example "菜品  数量  金额" for
            // ["菜品","数量","金额"].
            service.printText(LINE + cells(mainFieldList) + "\n" + LINE);
        }

        String make = receipt.optString("make");
        JSONArray mainList = receipt.optJSONArray("mainList");
        for (int i = 0; mainList != null && i < mainList.length(); i++) {
            service.printText(cells(mainList.getJSONArray(i)) + "\n");
        }
        // The items get a closing divider when is_deposit is exactly "0" or make is non-empty. Any
        // other is_deposit value with an empty make leaves it out.
        if (mainList != null && mainList.length() > 0 && ("0".equals(isDeposit) || !make.isEmpty())) {
            service.printText(LINE);
        }
        if (deposit && !make.isEmpty()) {
            service.setFontSize(BIG);
            service.printText(make + "\n");
            service.setFontSize(NORMAL);
        }

        JSONArray secMainFieldList = receipt.optJSONArray("secMainFieldList");
        printTitle(service, receipt.optString("secMainTitle"));
        printRows(service, secMainFieldList, receipt.optJSONArray("secMainList"), -1, -1, false);
        if (secMainFieldList != null && secMainFieldList.length() > 0) {
            service.printText(LINE);
        }
        JSONArray thrMainFieldList = receipt.optJSONArray("thrMainFieldList");
        // Only the last total row is emphasised. With one field, last is 0, so row 0 is big and
        // bold; with no list, -1 matches no row.
        int last = thrMainFieldList == null ? -1 : thrMainFieldList.length() - 1;
        printTitle(service, receipt.optString("thrMainTitle"));
        printRows(service, thrMainFieldList, receipt.optJSONArray("thrMainList"), last, last, true);

        JSONArray customContent = receipt.optJSONArray("customContent");
        String customFont = receipt.optString("customFont");
        // "big" gives 48, "medium" 32, and anything else, including empty, 24.
        float customSize = "big".equals(customFont) ? HUGE : "medium".equals(customFont) ? BIG : NORMAL;
        for (int i = 0; customContent != null && i < customContent.length(); i++) {
            service.setFontSize(customSize);
            service.setBold(true);
            service.printText(cells(customContent.getJSONArray(i)) + "\n");
            // Restores the normal size and weight after each custom line, before the blank line
            // that follows it.
            emphasise(service, false);
            service.printText("\n");
        }

        JSONArray footerFieldList = receipt.optJSONArray("footerFieldList");
        if (footerFieldList != null && footerFieldList.length() > 0) {
            service.printText(LINE);
        }
        // printType 2 emphasises every footer row, a deposit receipt its first two
        printRows(service, footerFieldList, receipt.optJSONArray("footerTitleList"), 0,
                "2".equals(printType) ? Integer.MAX_VALUE : deposit ? 1 : -1, true);

        String bottomContent = receipt.optString("bottomContent");
        // Centred and bold; the alignment stays centred because the next receipt's title block
        // sets it again.
        if (!bottomContent.isEmpty()) {
            service.printText(LINE);
            service.setAlignment(1);
            service.setBold(true);
            service.printText(bottomContent + "\n");
            service.setBold(false);
        }
    }

    /**
     * One field and its value a row; rows from to to are big, and bold when bold is set.
     */
    private void printRows(SunmiPrinterService service, JSONArray fields, JSONArray values, int from, int to, boolean bold) throws JSONException {
        for (int i = 0; fields != null && i < fields.length(); i++) {
            service.setAlignment(0);
            // A row is emphasised only when from ≤ i ≤ to. from = 0 and to = -1 matches nothing;
            // to = Integer.MAX_VALUE matches every row.
            boolean emphasised = from <= i && i <= to;
            service.setFontSize(emphasised ? BIG : NORMAL);
            service.setBold(bold && emphasised);
            // Values are looked up by the same index as fields, so the two arrays must line up.
            service.printText(fields.getString(i) + values.getString(i) + "\n");
        }
        // Leaves the printer at the normal size and regular weight whatever the last row was.
        emphasise(service, false);
    }

    /** A block title, bold when longer than four characters. */
    private void printTitle(SunmiPrinterService service, String title) {
        if (!title.isEmpty()) {
            service.setBold(title.length() > 4);
            service.printText(title + "\n");
            service.setBold(false);
        }
    }

    private void emphasise(SunmiPrinterService service, boolean on) {
        service.setFontSize(on ? BIG : NORMAL);
        service.setBold(on);
    }

    private static String cells(JSONArray row) throws JSONException {
        // join quotes string elements, so the quotes are stripped. For example,
        // ["宫保鸡丁","1","28.00"] becomes "宫保鸡丁  1  28.00"; any quote inside a value is removed as
        // well.
        return row.join("  ").replace("\"", "");
    }

    public void openCashBox() {
        SunmiPrinterService service = sunmiPrinterService;
        if (service == null) {
            // Unlike printTrans, this method reports a missing service by throwing, not through a
            // callback.
            throw new IllegalStateException("打印服务未连接");
        }
        service.openDrawer();
    }
}
