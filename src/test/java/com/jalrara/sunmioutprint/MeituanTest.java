/*
 * Exercises the mt* printer and scale actions. Queries are expected to answer once, synchronously.
 * Receipts are checked through the entries logged under MTPrinter with their markup tags, matched
 * exactly or by ending. print() clears the log, sends the receipts, waits for the answer and
 * requires success, so each check sees only that call's output. Scale readings are supplied
 * through readings(...) before the call, and weights come back as several results on the same
 * callback.
 */
package com.jalrara.sunmioutprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The Meituan terminal's built-in printer and scale, and the receipt layout of
 * mtPrintText and mtPrintText58.
 */
public class MeituanTest extends PluginTest {

    /**
     * The 80 mm rule. Any entry ending with it also ends with LINE_58, which the 58 mm checks must
     * allow for.
     */
    private static final String LINE_80 = "------------------------------------------------";
    private static final String LINE_58 = "--------------------------------";

    private JSONObject answer(String action) throws Exception {
        CordovaHost.Call call = call(action, "[]");
        // Exactly one result is required, so a query that streamed or stayed silent fails here.
        assertEquals(1, call.results.size());
        return json(call, 0);
    }

    /** What the printer was told for these receipts alone. */
    private List<String> print(String action, JSONObject... receipts) throws Exception {
        // Without clearing, entries from earlier receipts in the same test would stay in the log
        // and skew the thank-you counts.
        ShadowLog.clear();
        CordovaHost.Call call = call(action, args((Object[]) receipts));
        // The print answer arrives after execute returns, so the result list is polled until it
        // fills.
        until(() -> !call.results.isEmpty());
        assertEquals("{\"code\":\"1\",\"msg\":\"打印成功\"}", call.results.get(0).getMessage());
        return log("MTPrinter");
    }

    @Test
    public void printerQueriesAnswerTheBoundPrinter() throws Exception {
        assertEquals("1", answer("mtIsPrinterSupported").getString("code"));
        assertEquals("内置打印机状态正常", answer("mtGetPrinterStatus").getString("msg"));
        assertEquals("MT built-in printer", answer("mtGetPrinterBrandName").getString("msg"));
        assertEquals("80", answer("mtGetPrinterPaperType").getString("msg"));
        // The paper width is read on each query: setting the property without reconnecting changes
        // the answer from "80" to "58".
        property("mt.printer.paper", "58");
        assertEquals("58", answer("mtGetPrinterPaperType").getString("msg"));
    }

    @Test
    public void printerQueriesAfterReleaseReportNoPrinter() throws Exception {
        // After onDestroy, every query answers code "2", the paper type with an empty message, and
        // printing fails.
        plugin.onDestroy();
        assertEquals("{\"code\":\"2\",\"msg\":\"内置打印机异常\"}", answer("mtIsPrinterSupported").toString());
        assertEquals("{\"code\":\"2\",\"msg\":\"内置打印机未连接\"}", answer("mtGetPrinterStatus").toString());
        assertEquals("{\"code\":\"2\",\"msg\":\"未找到打印机\"}", answer("mtGetPrinterBrandName").toString());
        assertEquals("{\"code\":\"2\",\"msg\":\"\"}", answer("mtGetPrinterPaperType").toString());
        CordovaHost.Call call = call("mtPrintText", args(receipt()));
        until(() -> !call.results.isEmpty());
        assertEquals("{\"code\":\"2\",\"msg\":\"打印失败\"}", call.results.get(0).getMessage());
    }

    @Test
    public void mtPrintTextPrintsThe80mmReceipt() throws Exception {
        List<String> printed = print("mtPrintText", receipt());
        assertTrue(printed.contains("[align 1][bold 15][size 17]小店"));
        assertTrue(printed.contains("☆☆堂食☆☆"));
        // Two entries after the dine-in marker comes the 80 mm rule.
        assertTrue(printed.get(printed.indexOf("☆☆堂食☆☆") + 2).endsWith(LINE_80));
        assertTrue(printed.contains("[bold 15]菜品          数量          金额"));
        // The item row ends with the quantity at position 170 and the price 28.00 at position 79,
        // after a font reset.
        assertTrue(printed.stream().anyMatch(line -> line.endsWith("[position 170 0]1[mode 16][bold 15][align 0][position 79 1]28.00")));
        assertTrue(printed.contains("[align 1][mode 16][bold 15]谢谢惠顾"));
        assertTrue(printed.get(printed.size() - 1).endsWith("[cut 1]"));
    }

    @Test
    public void mtPrintText58PrintsThe58mmReceipt() throws Exception {
        List<String> printed = print("mtPrintText58", receipt());
        assertTrue(printed.contains("[align 1][bold 15][size 17]小店"));
        // Any 80 mm rule also ends with LINE_58, so a tag's closing bracket is required right
        // before it; the next check rules out the wider rule altogether.
        assertTrue(printed.stream().anyMatch(line -> line.endsWith("]" + LINE_58)));
        assertFalse(printed.stream().anyMatch(line -> line.endsWith(LINE_80)));
        assertTrue(printed.stream().anyMatch(line -> line.endsWith("谢谢惠顾")));
    }

    @Test
    public void printTypeOneKeepsToTheHeaderAndTheNextOrderToItsOwn() throws Exception {
        JSONObject second = receipt().put("shopName", "二店");
        // Two receipts in one call. The first, with printType "1", prints through the head count
        // "人数：2 " but no thank-you line, and the second prints its own shop header, so one
        // thank-you line appears in total.
        List<String> printed = print("mtPrintText", receipt().put("printType", "1"), second);
        assertTrue(printed.stream().anyMatch(line -> line.endsWith("人数：2 ")));
        assertTrue(printed.contains("[align 1][bold 15][size 17]二店"));
        assertEquals(1, printed.stream().filter(line -> line.contains("谢谢惠顾")).count());
        printed = print("mtPrintText58", receipt().put("printType", "1"), second);
        assertEquals(1, printed.stream().filter(line -> line.contains("谢谢惠顾")).count());
    }

    @Test
    public void depositReceiptWrapsNamesAndPrintsTheNote() throws Exception {
        // A 16-character item name wraps after 15 characters. The 16th character starts the next
        // entry, followed by the quantity at position 244, and is_deposit adds the make note.
        JSONObject deposit = receipt().put("is_deposit", "1").put("make", "定金50元")
                .put("mainList", new JSONArray("[[\"一二三四五六七八九十一二三四五六\",\"1\"]]"));
        List<String> printed = print("mtPrintText", deposit);
        assertTrue(printed.contains("[mode 16][bold 15][align 0]一二三四五六七八九十一二三四五"));
        assertTrue(printed.contains("六[mode 16][bold 15][align 0][position 244 1]1"));
        assertTrue(printed.contains("[align 0][mode 32][mode 16]定金50元"));
    }

    @Test
    public void columnTitlesTakeOneToFourColumns() throws Exception {
        // One title prints alone, two are spread across the width, and three or four are separated
        // by ten spaces.
        String[] expected = {"[bold 15]A", "[bold 15]A                                      B",
                "[bold 15]A          B          C", "[bold 15]A          B          C          D"};
        JSONArray titles = new JSONArray();
        // The same array gains one title per pass, so pass n checks n columns. On the fifth pass,
        // no entry holds both A and E.
        for (String title : new String[]{"A", "B", "C", "D", "E"}) {
            titles.put(title);
            List<String> printed = print("mtPrintText", receipt().put("mainFieldList", titles));
            if (titles.length() <= 4) {
                assertTrue(titles.length() + " columns", printed.contains(expected[titles.length() - 1]));
            } else {
                assertFalse(printed.stream().anyMatch(line -> line.contains("A") && line.contains("E")));
            }
        }
    }

    @Test
    public void customListAndContentGetTheirOwnBlocks() throws Exception {
        // customList values such as 少辣 get their own entries and a rule. With customFont "big", a
        // customContent row prints its title and value on one entry, with the value at position
        // 224.
        JSONObject custom = receipt().put("customList", new JSONArray("[[\"备注\",\"少辣\"],[\"餐具\",\"2\"]]"))
                .put("customContent", new JSONArray("[[\"加急\",\"是\"]]")).put("customFont", "big");
        List<String> printed = print("mtPrintText", custom);
        assertTrue(printed.contains("[align 0][mode 16]少辣"));
        assertTrue(printed.contains("[align 0][mode 16][align 0][bold 0][size 0]------------------------------------------------"));
        assertTrue(printed.contains("[bold 15][size 17]餐具"));
        assertTrue(printed.contains("[align 0][bold 15][size 17]加急[align 0][bold 15][size 17][position 224 1]是"));
        assertEquals("", printed.get(printed.size() - 3));
    }

    @Test
    public void aReceiptWithoutItsListsIsRefused() throws Exception {
        JSONObject broken = receipt();
        // Removing footerFieldList alone produces the format error, whose code is a JSON number,
        // not a string.
        broken.remove("footerFieldList");
        CordovaHost.Call call = call("mtPrintText", args(broken));
        until(() -> !call.results.isEmpty());
        assertEquals("{\"data\":\"\",\"code\":2,\"msg\":\"打印失败，请检查打印格式是否正确！\"}", call.results.get(0).getMessage());
    }

    @Test
    public void scaleStreamsWeightsAndShowsThePrice() throws Exception {
        readings("mt.scale.readings", "0.400 0.000 true false false false", "9.999 0.100 false true false true");
        assertEquals("1", answer("mtIsScaleSupported").getString("code"));
        CordovaHost.Call call = call("mtGetScaleInfo", args(object("price", "12.5")));
        // Each reading is a separate result on one callback, kept open through keepCallback; the
        // second reading is answered with weight "------" and isTare true.
        until(() -> call.results.size() == 2);
        assertEquals(0.4, json(call, 0).getDouble("weight"), 0.001);
        assertTrue(json(call, 0).getBoolean("status"));
        assertTrue(call.results.get(0).getKeepCallback());
        assertEquals("------", json(call, 1).getString("weight"));
        assertTrue(json(call, 1).getBoolean("isTare"));
        // The display total is weight times unit price: 0.4 × 12.5 = 5.0.
        assertTrue(log("MTScale").contains("display: unit price 12.5, total 5.0"));
    }

    @Test
    public void zeroingAndTaringTellTheScaleAndAnswerNothing() throws Exception {
        // None of these three actions sends a result; the scale log records them in call order.
        assertTrue(call("mtDoZeroing", "[]").results.isEmpty());
        assertTrue(call("mtForceZeroing", "[]").results.isEmpty());
        assertTrue(call("mtDoTaring", "[]").results.isEmpty());
        assertEquals(List.of("zero", "force zero", "tare"), log("MTScale"));
    }
}
