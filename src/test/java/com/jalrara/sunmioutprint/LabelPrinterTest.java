/*
 * Drives the label-printer actions through the plugin host and checks the TSPL lines logged under
 * TSPLPrinter, down to the x,y of each TEXT line. connect() has to run before any print, because
 * without it a label only answers that no printer is connected. texts() connects, prints one label
 * and keeps only what follows that label's CLS. The layout tests read offsets by list position, so
 * a line added to or removed from a layout shifts every later index they assert.
 */
package com.jalrara.sunmioutprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The label printer and its labels, with the label layouts' offsets.
 */
public class LabelPrinterTest extends PluginTest {

    private void connect() throws Exception {
        call("connectTagPrint", args(object("deviceAddress", CordovaHost.USB_PRINTER)));
        // Connecting finishes after the call returns, so the next step waits for the success toast
        // before printing.
        until(() -> "标签打印机连接成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject label(String specs, String phone) throws Exception {
        // The order, food, price, time and shop values are fixed, so only the spec and phone vary;
        // the tests pass an empty string for either to reach the missing-field layouts.
        return object("orderName", "#12", "foodName", "奶茶", "foodSpecs", specs, "orderPrice", "12元",
                "buyPhone", phone, "orderTime", "12:00", "shopName", "小店");
    }

    /** The TEXT commands of one label, after its set-up. */
    private List<String> texts(String action, JSONObject label) throws Exception {
        connect();
        call(action, args(label));
        List<String> commands = log("TSPLPrinter");
        // lastIndexOf is used because earlier connects and labels in the same test stay in the
        // log; everything after the latest CLS belongs to the label just printed.
        return commands.subList(commands.lastIndexOf("CLS") + 1, commands.size());
    }

    @Test
    public void labelPrinterConnectsReportsAndCloses() throws Exception {
        // Before any connect, the status check answers code "2" with status 100.
        assertEquals("{\"code\":\"2\",\"status\":100,\"msg\":\"标签打印机未连接\"}",
                call("checkConnectTagStatus", "[]").results.get(0).getMessage());
        connect();
        assertEquals("1", json(call("checkConnectTagStatus", "[]"), 0).getString("code"));
        // The first print-status query after connecting answers an empty object, and only the
        // second reports code "1" with status 0, so both calls are needed in this order.
        assertEquals("{}", call("checkTagPrintStatus", "[]").results.get(0).getMessage());
        assertEquals("{\"code\":\"1\",\"status\":0,\"msg\":\"标签打印机正常\"}", call("checkTagPrintStatus", "[]").results.get(0).getMessage());
        call("tagBluClose", "[]");
        assertEquals("2", json(call("checkConnectTagStatus", "[]"), 0).getString("code"));

        call("connectBluTagPrint", args(object("deviceAddress", CordovaHost.BLUETOOTH_PRINTER)));
        until(() -> "标签打印机连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", json(call("checkConnectTagStatus", "[]"), 0).getString("code"));
        // An address other than the Bluetooth printer's fails, and the status then reads "2" even
        // though the connect before it succeeded.
        call("connectBluTagPrint", args(object("deviceAddress", "66:55:44:33:22:11")));
        until(() -> "标签打印机连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", json(call("checkConnectTagStatus", "[]"), 0).getString("code"));
    }

    @Test
    public void labelsPrintTheirTsplCommands() throws Exception {
        connect();
        call("tagPrintText", args(label("大杯", "138")));
        // Entry 0 is left out. Entries 1 to 12 are the set-up, six TEXT lines and PRINT 1: the
        // order at y=20, food and price joined at 75, the spec at x=0, y=130, then phone, time and
        // shop at 185, 220 and 260.
        assertEquals(Arrays.asList("SIZE 60 mm,40 mm", "DENSITY 10", "REFERENCE 0,0", "DIRECTION 0", "CLS",
                "TEXT 10,20,\"TSS24.BF2\",0,1,2,\"#12\"", "TEXT 10,75,\"TSS24.BF2\",0,1,2,\"奶茶 12元\"",
                "TEXT 0,130,\"TSS24.BF2\",0,1,2,\"大杯\"", "TEXT 10,185,\"TSS24.BF2\",0,1,1,\"138\"",
                "TEXT 10,220,\"TSS24.BF2\",0,1,1,\"12:00\"", "TEXT 10,260,\"TSS24.BF2\",0,1,1,\"小店\"", "PRINT 1"),
                log("TSPLPrinter").subList(1, 13));
        call("tagPrintText2", args(label("大杯", "138")));
        call("tagPrintText3", args(label("大杯", "138")));
        // This label is printed last, so its BARCODE (at 10,230, height 60, for sizeType "1") is
        // second-to-last in the log, just before its PRINT 1.
        call("tagPrintBrCode", args(object("sizeType", "1", "printType", "0", "foodName", "面包", "brValue", "6901234567892",
                "orderPrice", "8元", "proTime", "", "periodTime", "")));
        List<String> commands = log("TSPLPrinter");
        assertTrue(commands.contains("SIZE 50 mm,40 mm"));
        assertTrue(commands.contains("SIZE 40 mm,30 mm"));
        assertEquals("BARCODE 10,230,\"EAN13\",60,1,0,2,2,\"6901234567892\"", commands.get(commands.size() - 2));
        // Four labels give four PRINT 1 lines; the other two layouts' SIZE lines are checked only
        // for presence, not for which action wrote them.
        assertEquals(4, Collections.frequency(commands, "PRINT 1"));
    }

    @Test
    public void aLongSpecSplitsAndMovesTheLinesBelowDown() throws Exception {
        // For these 25 characters, tagPrintText keeps the first 22 at y=130 and puts the last 3 at
        // 11,180. Phone, time and shop then move from 185, 220 and 260 to 235, 265 and 295.
        String specs = "一二三四五六七八九十一二三四五六七八九十一二三四五";
        assertEquals(Arrays.asList("TEXT 0,130,\"TSS24.BF2\",0,1,2,\"" + specs.substring(0, 22) + "\"",
                "TEXT 11,180,\"TSS24.BF2\",0,1,2,\"" + specs.substring(22) + "\"", "TEXT 10,235,\"TSS24.BF2\",0,1,1,\"138\"",
                "TEXT 10,265,\"TSS24.BF2\",0,1,1,\"12:00\"", "TEXT 10,295,\"TSS24.BF2\",0,1,1,\"小店\""),
                texts("tagPrintText", label(specs, "138")).subList(2, 7));
        // tagPrintText2 splits the same spec after 18 characters and puts the rest at 21,160 in
        // the smaller text size.
        assertEquals("TEXT 21,160,\"TSS24.BF2\",0,1,1,\"" + specs.substring(18) + "\"",
                texts("tagPrintText2", label(specs, "138")).get(3));
        assertEquals(Arrays.asList("TEXT 20,155,\"TSS24.BF2\",0,1,1,\"138\"", "TEXT 20,180,\"TSS24.BF2\",0,1,1,\"12:00\"",
                "TEXT 20,205,\"TSS24.BF2\",0,1,1,\"小店\""), texts("tagPrintText3", label(specs, "138")).subList(4, 7));
    }

    @Test
    public void noSpecMovesUpAndNoPhoneMovesBackExceptOnTheSmallLabel() throws Exception {
        // With no spec but a phone, the lines move up to 135, 185 and 240.
        assertEquals(Arrays.asList("TEXT 10,135,\"TSS24.BF2\",0,1,1,\"138\"", "TEXT 10,185,\"TSS24.BF2\",0,1,1,\"12:00\"",
                "TEXT 10,240,\"TSS24.BF2\",0,1,1,\"小店\""), texts("tagPrintText", label("", "138")).subList(2, 5));
        // With neither spec nor phone, time and shop return to 220 and 260, the same y values as
        // on a full label.
        assertEquals(Arrays.asList("TEXT 10,220,\"TSS24.BF2\",0,1,1,\"12:00\"", "TEXT 10,260,\"TSS24.BF2\",0,1,1,\"小店\""),
                texts("tagPrintText", label("", "")).subList(2, 4));
        assertEquals(Arrays.asList("TEXT 20,220,\"TSS24.BF2\",0,1,1,\"12:00\"", "TEXT 20,260,\"TSS24.BF2\",0,1,1,\"小店\""),
                texts("tagPrintText2", label("", "")).subList(2, 4));
        // The small label is the exception: time and shop go to 160 and 195.
        assertEquals(Arrays.asList("TEXT 20,160,\"TSS24.BF2\",0,1,1,\"12:00\"", "TEXT 20,195,\"TSS24.BF2\",0,1,1,\"小店\""),
                texts("tagPrintText3", label("", "")).subList(2, 4));
    }

    @Test
    public void brCodeLabelsTakeTwoSizesAndTwoLayouts() throws Exception {
        // sizeType "2" puts name, price, production time and period time at y=20, 55, 90 and 120,
        // then a 30-high EAN13 barcode at 10,175.
        JSONObject small = object("sizeType", "2", "printType", "0", "foodName", "面包", "brValue", "6901234567892",
                "orderPrice", "8元", "proTime", "生产", "periodTime", "三天");
        assertEquals(Arrays.asList("TEXT 10,20,\"TSS24.BF2\",0,1,1,\"面包\"", "TEXT 10,55,\"TSS24.BF2\",0,1,1,\"8元\"",
                "TEXT 10,90,\"TSS24.BF2\",0,1,1,\"生产\"", "TEXT 10,120,\"TSS24.BF2\",0,1,1,\"三天\"",
                "BARCODE 10,175,\"EAN13\",30,1,0,2,2,\"6901234567892\""), texts("tagPrintBrCode", small).subList(0, 5));
        // put returns the same JSONObject, so fields is small changed in place. printType "1" adds
        // the field rows, and the period time is split on the semicolon.
        JSONObject fields = small.put("sizeType", "1").put("printType", "1").put("periodTime", "三天;到期")
                .put("mainFieldList", args("规格", "产地")).put("mainTitleList", args("1个", "本地"));
        // Titles get a colon at x=10 and their values sit at x=80, with rows 35 apart. The two
        // period parts go to 250,235 and 255,275.
        assertEquals(Arrays.asList("TEXT 10,80,\"TSS24.BF2\",0,1,1,\"规格:\"", "TEXT 10,115,\"TSS24.BF2\",0,1,1,\"产地:\"",
                "TEXT 80,80,\"TSS24.BF2\",0,1,1,\"1个\"", "TEXT 80,115,\"TSS24.BF2\",0,1,1,\"本地\"",
                "TEXT 10,150,\"TSS24.BF2\",0,1,1,\"8元\"", "TEXT 10,185,\"TSS24.BF2\",0,1,1,\"生产\"",
                "TEXT 250,235,\"TSS24.BF2\",0,1,1,\"三天\"", "TEXT 255,275,\"TSS24.BF2\",0,1,1,\"到期\"",
                "BARCODE 10,230,\"EAN13\",60,1,0,2,2,\"6901234567892\""), texts("tagPrintBrCode", fields).subList(1, 10));
    }

    @Test
    public void labelsWithoutAPrinterAnswerThatItIsNotConnected() throws Exception {
        // Without a connect the answer is already there when call returns, so nothing is awaited.
        assertEquals("{\"code\":\"2\",\"msg\":\"打印失败请检查打印机是否连接正确\"}",
                call("tagPrintText", args(label("", ""))).results.get(0).getMessage());
    }
}
