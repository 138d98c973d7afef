/*
 * Prints sample receipts through PrintUtils58 and PrintUtils80 on a PrinterInstance opened over
 * the host's USB printer and compares the lines it logs. It then covers the smaller helpers:
 * string splitting, ESC * image bytes, Base64 bitmap round trips, status queries and barcode
 * bitmaps. Each print helper clears the log first, so its list holds only that call's output. All
 * calls share one answers record, so a failure result can be read afterwards.
 */
package com.jalrara.sunmioutprint.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;

import com.android.print.sdk.PrinterInstance;
import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;
import com.jalrara.sunmioutprint.OutSunmiPrint;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The receipt layouts of PrintUtils58 and PrintUtils80, and PrintUtils' and BitmapUtil's other
 * public calls.
 */
public class PrintUtilsTest extends PluginTest {

    private PrinterInstance printer;
    /**
     * Collects the results of every callback in a test; the refusal test reads its first entry.
     */
    private final CordovaHost.Call answers = new CordovaHost.Call();

    @Before
    public void connectPrinter() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        printer = new PrinterInstance(context, usbManager.getDeviceList().get(CordovaHost.USB_PRINTER));
        // The connection must open before any test prints or queries status through it.
        assertTrue(printer.openConnection());
    }

    /** What the printer was told for these receipts alone. */
    private List<String> print58(JSONObject... receipts) throws Exception {
        ShadowLog.clear();
        // The varargs cast passes the receipts as separate arguments, so several receipts reach
        // printText as one batch.
        PrintUtils58.printText(args((Object[]) receipts), printer, new CordovaHost.Callback("58", answers));
        return log("PrinterInstance");
    }

    private List<String> print80(JSONObject... receipts) throws Exception {
        ShadowLog.clear();
        PrintUtils80.printText(args((Object[]) receipts), printer, new CordovaHost.Callback("80", answers));
        return log("PrinterInstance");
    }

    @Test
    public void printTypeOnePrintsTheHeadersOnly() throws Exception {
        List<String> printed = print58(receipt().put("printType", "1").put("isCutPage", "0"));
        // Entries 5 to 8 are the header rows and the final feed, and nine lines in all means
        // nothing after the headers was printed.
        assertEquals(Arrays.asList("[font 0x0][align left][font 1x1 bold]桌号：A1 ", "[align left][font 0x0]单号：1001 ",
                "[align left][font 1x1 bold]人数：2 ", "[feed 3]"), printed.subList(5, 9));
        assertEquals(9, printed.size());
        // the next order with printType 0 prints in full
        List<String> batch = print58(receipt().put("printType", "1"), receipt().put("shopName", "二店"));
        // Only the second receipt prints a footer, so the type-1 flag does not carry over to the
        // next receipt, and PrintUtils80 behaves the same way.
        assertEquals(1, batch.stream().filter(line -> line.contains("谢谢惠顾")).count());
        assertEquals(1, print80(receipt().put("printType", "1"), receipt()).stream().filter(line -> line.contains("谢谢惠顾")).count());
    }

    @Test
    public void depositReceiptsWrapNamesAndShowTheNote() throws Exception {
        JSONObject deposit = receipt().put("is_deposit", "1").put("make", "定金50元")
                .put("mainList", new JSONArray("[[\"一二三四五六七八九十一二三\",\"1\"]]"));
        List<String> printed = print58(deposit);
        // A thirteen-character name breaks after twelve, and the last character leads the quantity
        // line ahead of the bracketed raw bytes.
        assertTrue(printed.contains("[font 0x0][align left]一二三四五六七八九十一二"));
        assertTrue(printed.contains("三[font 0x0][align left][1B 24 2C 01]1"));
        // The deposit note prints on a line of its own, and the time and address rows take the
        // fonts shown.
        assertTrue(printed.contains("[align left][font 0x1]定金50元"));
        assertTrue(printed.contains("[align left][font 0x1 bold]时间：12:00 "));
        assertTrue(printed.contains("[align left][font 0x0]地址：路 "));
    }

    @Test
    public void columnTitlesTakeOneToFourColumnsOnBothWidths() throws Exception {
        String[] titles = {"A", "B", "C", "D", "E"};
        // Expected title rows for each width, padded to the column positions; a fifth title
        // exceeds both layouts.
        String[] on58 = {"A", "A                   B", "A          B          C", "A     B     C     D"};
        String[] on80 = {"A", "A                                      B", "A          B          C",
                "A          B          C          D"};
        // n runs one past the supported four to check the overflow case, where no line on
        // PrintUtils58 starts with the first title.
        for (int n = 1; n <= 5; n++) {
            JSONObject columns = receipt().put("mainFieldList", new JSONArray(Arrays.copyOf(titles, n)));
            List<String> printed58 = print58(columns);
            List<String> printed80 = print80(columns);
            if (n <= 4) {
                assertTrue(n + " columns", printed58.contains(on58[n - 1]));
                // PrintUtils80 also puts the bold small-font marker in front of the title row.
                assertTrue(n + " columns", printed80.contains("[font 0x0 bold]" + on80[n - 1]));
            } else {
                assertFalse(printed58.stream().anyMatch(line -> line.startsWith("A")));
            }
        }
    }

    @Test
    public void customListRowsAreDividedAndLeadBold() throws Exception {
        List<String> printed = print58(receipt().put("customList", new JSONArray("[[\"备注\",\"少辣\"],[\"餐具\",\"2\"]]")));
        // The first row is printed in the normal font, a dashed divider separates the rows, and
        // later rows lead with a bold, enlarged first cell.
        int first = printed.indexOf("[align left][font 0x0]备注");
        assertEquals(Arrays.asList("[align left][font 0x0]备注", "[align left][font 0x0]少辣",
                "[align left][font 0x0]--------------------------------", "[font 1x1 bold]餐具", "[align left][font 0x0]2"),
                printed.subList(first, first + 5));
    }

    @Test
    public void footerEmphasisAndTheEndFollowTheReceipt() throws Exception {
        JSONObject typeTwo = receipt().put("printType", "2").put("isCutPage", "0")
                .put("customContent", new JSONArray("[[\"加急\",\"是\"]]"));
        List<String> printed = print58(typeTwo);
        // printType 2 prints the address row in bold.
        assertTrue(printed.contains("[align left][font 0x1 bold]地址：路 "));
        // With isCutPage "0" the receipt ends on a two-line feed and sends no cut.
        assertEquals("[feed 2]", printed.get(printed.size() - 1));
        assertFalse(printed.contains("[cut]"));
    }

    @Test
    public void aReceiptMissingAListIsRefused() throws Exception {
        JSONObject broken = receipt();
        // Without mainList the layout fails, and the callback answers code 2 with an empty data
        // field instead of printing.
        broken.remove("mainList");
        print80(broken);
        assertEquals("{\"data\":\"\",\"code\":2,\"msg\":\"打印失败，请检查打印格式是否正确！\"}", answers.results.get(0).getMessage());
    }

    @Test
    public void splitStringBreaksEveryNCharacters() {
        // Both implementations break every four characters and add no break after the last chunk.
        for (String split : new String[]{PrintUtils58.splitString("abcdefghij", 4), OutSunmiPrint.splitString("abcdefghij", 4)}) {
            assertEquals("abcd\nefgh\nij", split);
        }
        assertEquals("abc", PrintUtils58.splitString("abc", 4));
        // A chunk length of zero gives an empty string from OutSunmiPrint rather than looping or
        // throwing.
        assertEquals("", OutSunmiPrint.splitString("abc", 0));
    }

    @Test
    public void bitmapBytesSetOneBitForEachDarkDot() {
        // A 2 by 24 bitmap whose first column has its top four pixels black.
        Bitmap bitmap = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 4; y++) {
            bitmap.setPixel(0, y, Color.BLACK);
        }
        // Mode 0 gives a five-byte header and then one byte per column, so 0xF0 sets the first
        // column's four top dots and the second column is 0.
        byte[] eightDot = PrintUtils.getBytesFromBitMap(bitmap, 0);
        assertArrayEquals(new byte[]{27, 42, 0, 2, 0, (byte) 0xF0, 0}, Arrays.copyOf(eightDot, 7));
        byte[] band = PrintUtils.getBytesFromBitMap(bitmap, 0x21);
        // Mode 0x21 gives three bytes per column, so the whole array is the 5 header bytes plus 6
        // data bytes.
        assertArrayEquals(new byte[]{27, 42, 0x21, 2, 0, (byte) 0xF0, 0, 0, 0, 0, 0}, band);
        // An unsupported mode gives only a line feed.
        assertArrayEquals(new byte[]{10}, PrintUtils.getBytesFromBitMap(bitmap, 5));
    }

    @Test
    public void base64CarriesTheBitmapBothWays() {
        Bitmap qr = BitmapUtil.generateBitmap("https://shop.example/1", 9, 120, 120);
        // Encoding and then decoding keeps the 120 by 120 size, so the Base64 form carries the
        // bitmap unchanged in dimensions.
        Bitmap back = PrintUtils.base64ToBitmap(PrintUtils.bitmapToBase64(qr));
        assertEquals(120, back.getWidth());
        assertEquals(120, back.getHeight());
    }

    @Test
    public void printStatusSendsTheFourQueries() {
        // A null callback is accepted, and the four status queries are logged together as one
        // write.
        PrintUtils.getPrintStatus(printer, null);
        printer.closeConnection();
        assertTrue(log("PrinterInstance").contains("[10 04 01][10 04 02][10 04 03][10 04 04]"));
    }

    @Test
    public void bitmapUtilDrawsEachFormat() {
        Bitmap ean = BitmapUtil.generateBitmap("6901234567892", 2, 200, 80);
        assertEquals(200, ean.getWidth());
        assertEquals(80, ean.getHeight());
        // An unknown format number still yields a bitmap, but its height equals the width
        // argument, 100, instead of the height passed.
        Bitmap unknown = BitmapUtil.generateBitmap("x", 42, 100, 40);
        assertEquals(100, unknown.getHeight());
        // Empty content, and non-numeric content for format 2, both give null.
        assertNull(BitmapUtil.generateBitmap("", 9, 100, 100));
        assertNull(BitmapUtil.generateBitmap("not digits", 2, 200, 80));
    }
}
