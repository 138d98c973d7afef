/*
 * Drives the plugin's Sunmi actions through the test host and checks what reaches the logged
 * printer, drawer and scale. Printer tests first bind the printer service with
 * searchDeviceConnect, because the print and drawer actions answer with an error while the
 * helper's service field is null. Printed output is read back from the SunmiPrinter log tag as
 * bracketed formatting markers followed by text. Scale calls read weights from readings that are
 * set before connecting.
 */
package com.jalrara.sunmioutprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;

import java.util.Collections;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Sunmi terminal's built-in printer, its drawer and its scale.
 */
public class SunmiTest extends PluginTest {

    /**
     * Tests that print or open the drawer call this first; the argument object selects the Sunmi
     * device type.
     */
    private void bindPrinterService() throws Exception {
        call("searchDeviceConnect", args(object("deviceType", "sunmi")));
    }

    @Test
    public void printInSunmiPrintsEveryReceiptInOneTransaction() throws Exception {
        bindPrinterService();
        JSONObject full = receipt().put("customList", new JSONArray("[[\"备注：不要香菜\"],[\"顾客：王五\"]]"))
                .put("secMainTitle", "优惠信息").put("secMainFieldList", new JSONArray("[\"满减：\"]"))
                .put("secMainList", new JSONArray("[\"-5.00\"]"))
                .put("thrMainFieldList", new JSONArray("[\"应收：\",\"实收：\"]"))
                .put("thrMainList", new JSONArray("[\"34.00\",\"34.00\"]"))
                .put("customContent", new JSONArray("[[\"配送地址\",\"幸福路1号\"]]")).put("customFont", "big");
        JSONObject headersOnly = receipt().put("shopName", "二店").put("printType", "1")
                .put("headerFieldList2", new JSONArray("[\"下单：\",\"备注：\"]"))
                .put("headerTitleList2", new JSONArray("[\"19:30\",\"加辣\"]"));
        CordovaHost.Call call = call("PrintInSunmi", args(full, headersOnly));
        // Printing finishes asynchronously, so the test polls until the callback has its first
        // result before reading it.
        until(() -> !call.results.isEmpty());
        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        // An OK status with the message "1" marks success; the unbound case below answers "2" with
        // an ERROR status.
        assertEquals("1", call.results.get(0).getMessage());
        List<String> printed = log("SunmiPrinter");
        String text = String.join("\n", printed);
        // The second receipt's shop-name heading marks where its output begins, so everything
        // before this index belongs to the full receipt and everything after it to the header-only
        // one.
        int second = text.indexOf("[align 1][bold][size 32.0]二店");
        String first = text.substring(0, second);
        for (String row : new String[] {"[align 1][bold][size 32.0]小店", "[size 32.0][bold]桌号：A1", "备注：不要香菜",
                "[size 32.0][bold]顾客：王五", "宫保鸡丁  1  28.00", "优惠信息", "[regular]满减：-5.00",
                "[regular]应收：34.00", "[size 32.0][bold]实收：34.00", "[size 48.0][bold]配送地址  幸福路1号",
                "[align 1][bold]谢谢惠顾"}) {
            assertTrue(row, first.contains(row));
        }
        // With printType "1" the second receipt prints only its header pairs, each joined label to
        // value, and none of the first receipt's item line, time row or footer may appear here.
        String headers = text.substring(second);
        assertTrue(headers.contains("[size 32.0][bold]下单：19:30\n[align 0][size 24.0][regular]备注：加辣"));
        assertFalse(headers.contains("宫保鸡丁") || headers.contains("时间：12:00") || headers.contains("谢谢惠顾"));
        // Both receipts go through one call, and each one ends with its own cut.
        assertEquals(2, Collections.frequency(printed, "[cut]"));
    }

    @Test
    public void withoutItsServiceNothingPrintsOrOpens() throws Exception {
        // Clearing the helper singleton's service field by reflection puts it in the unbound state
        // without going through any disconnect.
        ReflectionHelpers.setField(SunmiPrintHelper.getInstance(), "sunmiPrinterService", null);
        CordovaHost.Call call = call("PrintInSunmi", args(receipt()));
        until(() -> !call.results.isEmpty());
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
        assertEquals("2", call.results.get(0).getMessage());
        assertEquals(PluginResult.Status.ERROR.ordinal(), call("openSunMiBox", "[]").results.get(0).getStatus());
        // An empty log shows that neither failed call wrote anything to the printer.
        assertTrue(log("SunmiPrinter").isEmpty());
    }

    @Test
    public void openSunMiBoxOpensTheDrawer() throws Exception {
        bindPrinterService();
        // The drawer action answers with an empty JSON string and logs exactly one drawer event.
        assertEquals("\"\"", call("openSunMiBox", "[]").results.get(0).getMessage());
        assertEquals(Collections.singletonList("cash drawer opened"), log("SunmiPrinter"));
    }

    @Test
    public void scaleConnectsStreamsZeroesTaresAndCloses() throws Exception {
        // The scale reading is queued before connecting; the expected results read it as a net of
        // 1250 and a tare of 100.
        readings("sunmi.scale.readings", "1250 100 true");
        CordovaHost.Call connect = call("connectSunMiScaleService", "[]");
        until(() -> !connect.results.isEmpty());
        // Running the host a while longer shows that connecting answers once rather than
        // repeatedly.
        CordovaHost.run(200);
        assertEquals(1, connect.results.size());
        assertEquals("{\"status\":1,\"msg\":\"连接电子秤成功\"}", connect.results.get(0).getMessage());

        CordovaHost.Call data = call("sunMiScaleDataInfo", "[]");
        until(() -> !data.results.isEmpty());
        assertEquals(1250, json(data, 0).getInt("net"));
        assertEquals(100, json(data, 0).getInt("tare"));
        // The data callback is kept open, so later weights can keep streaming to the same call.
        assertTrue(data.results.get(0).getKeepCallback());

        CordovaHost.Call zero = call("sunMiTurnZero", "[]");
        until(() -> !zero.results.isEmpty());
        assertEquals("清零成功", json(zero, 0).getString("msg"));
        CordovaHost.Call tare = call("sunMiTurnTare", "[]");
        until(() -> !tare.results.isEmpty());
        assertEquals("去皮成功", json(tare, 0).getString("msg"));
        // Zero and tare each reach the scale once, in call order.
        assertEquals(List.of("zero", "tare"), log("SunmiScale"));

        CordovaHost.Call close = call("sunMiClose", "[]");
        // Closing answers synchronously, so its result is read without waiting.
        assertEquals("{\"status\":1,\"msg\":\"退出电子秤成功\"}", close.results.get(0).getMessage());
    }

    @Test
    public void scaleDataBeforeConnectingAnswersThatItIsNotConnected() throws Exception {
        // Asking for data with no prior connect answers status 2 at once instead of waiting on the
        // scale.
        assertEquals("{\"status\":2,\"msg\":\"电子秤未连接\"}", call("sunMiScaleDataInfo", "[]").results.get(0).getMessage());
    }
}
