/*
 * Tests the receipt-printer actions over USB, Bluetooth and TCP, the QR-code image print and the
 * cash-drawer routes. It checks toasts, answers, and what is logged under PrinterInstance and the
 * drawer tags. For IP printing, listen() opens a loopback server on a free port, points
 * printer.port at it and copies every received byte into received, which receivedText() decodes as
 * GBK so the Chinese text can be matched. USB print tests connect first, or they get only the
 * not-connected answer. The listener is closed after each test.
 */
package com.jalrara.sunmioutprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;
import com.jalrara.sunmioutprint.util.PrintUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding and connecting receipt printers, IP printing, receipts, the QR code and the cash drawers.
 */
public class ReceiptPrinterTest extends PluginTest {

    /**
     * Set only in tests that call listen(), and null otherwise, which stopListener checks.
     */
    private ServerSocket listener;
    /**
     * Shared by the accept thread and the test thread, so every write and read locks on it.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @After
    public void stopListener() throws Exception {
        if (listener != null) {
            // Closing makes the blocked accept throw. The exception is swallowed and the loop sees
            // the socket closed, so the thread ends with the test.
            listener.close();
        }
    }

    /** A printer at 127.0.0.1 that keeps what it receives, one connection after another. */
    private void listen() throws Exception {
        // Port 0 lets the system choose a free port, bound to loopback only, with up to 5
        // connections queued while one is being read.
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        property("printer.port", String.valueOf(listener.getLocalPort()));
        // Each connection is read to its end before the next is accepted, so bytes from successive
        // prints are appended in arrival order.
        new Thread(() -> {
            while (!listener.isClosed()) {
                try (Socket socket = listener.accept(); InputStream in = socket.getInputStream()) {
                    byte[] buff = new byte[4096];
                    for (int n; (n = in.read(buff)) > 0; ) {
                        synchronized (received) {
                            received.write(buff, 0, n);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /** Waits up to three seconds for the printer to receive text, with the main looper standing still. */
    private boolean receives(String text) throws InterruptedException {
        // Sleeps instead of running the looper, so anything posted to the main thread stays
        // queued; a match proves the bytes were sent without it. It polls every 10 ms for up to
        // 3000 ms.
        for (long end = System.currentTimeMillis() + 3000; !receivedText().contains(text) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Checked once more after the deadline, so a match in the last interval still counts.
        return receivedText().contains(text);
    }

    private String receivedText() {
        synchronized (received) {
            return new String(received.toByteArray(), Charset.forName("GBK"));
        }
    }

    private JSONArray ipArgs(String size) throws Exception {
        return ipArgs(size, receipt());
    }

    private JSONArray ipArgs(String size, JSONObject receipt) throws Exception {
        // content is the receipt array serialised to a string, not a nested array.
        return args(object("deviceName", "ip", "deviceAddress", "127.0.0.1", "content", args(receipt).toString(), "size", size));
    }

    private void connectUsbPrinter() throws Exception {
        // Exactly one toast, the connected message, is required.
        assertEquals(Collections.singletonList("打印机已连接"),
                call("usbDeviceConnect", args(object("deviceName", "printer", "deviceAddress", CordovaHost.USB_PRINTER))).toasts);
    }

    private String status() throws Exception {
        return json(call("checkConnectStatus", "[]"), 0).getString("code");
    }

    @Test
    public void searchListsTheTerminalsPrinters() throws Exception {
        JSONArray usb = json(call("searchDeviceConnect", args(object("deviceType", "usb"))), 0).getJSONArray("data");
        // The path appears with escaped slashes because JSONArray.toString writes each "/" as
        // "\/".
        assertTrue(usb.toString().contains("\\/dev\\/bus\\/usb\\/001\\/002"));
        JSONArray bluetooth = json(call("searchDeviceConnect", args(object("deviceType", "bluetooth"))), 0).getJSONArray("data");
        assertEquals(CordovaHost.BLUETOOTH_PRINTER_NAME, bluetooth.getJSONObject(0).getString("deviceName"));
        assertEquals(CordovaHost.BLUETOOTH_PRINTER, bluetooth.getJSONObject(0).getString("deviceAddress"));
        // IP search answers with an ERROR status and a JSON string message.
        PluginResult ip = call("searchDeviceConnect", args(object("deviceType", "ip"))).results.get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), ip.getStatus());
        assertEquals("\"未找到IP设备\"", ip.getMessage());
    }

    @Test
    public void searchWithNothingThereAnswersItsError() throws Exception {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Removing both USB devices and all bonded Bluetooth devices leaves every search type
        // empty.
        shadowOf(usbManager).removeUsbDevice(usbManager.getDeviceList().get(CordovaHost.USB_PRINTER));
        shadowOf(usbManager).removeUsbDevice(usbManager.getDeviceList().get(CordovaHost.USB_SCALE));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        assertEquals("\"未找到USB设备\"", call("searchDeviceConnect", args(object("deviceType", "usb"))).results.get(0).getMessage());
        assertEquals("\"未找到蓝牙设备\"", call("searchDeviceConnect", args(object("deviceType", "bluetooth"))).results.get(0).getMessage());
        // An unhandled type such as "wifi" answers only with a toast.
        assertEquals(Collections.singletonList("未找到设备!"), call("searchDeviceConnect", args(object("deviceType", "wifi"))).toasts);
        assertEquals(Collections.singletonList("没有可连接的设备"), call("deviceConnectConfirm", "[]").toasts);
    }

    @Test
    public void usbPrinterConnectsAndCloses() throws Exception {
        assertEquals("2", status());
        connectUsbPrinter();
        assertEquals("1", status());
        // Closing toasts once and returns the status to "2"; a second close answers a
        // not-connected message instead.
        assertEquals(Collections.singletonList("打印机连接关闭"), call("deviceConnectClose", "[]").toasts);
        assertEquals("2", status());
        assertEquals("\"打印机未连接\"", call("deviceConnectClose", "[]").results.get(0).getMessage());
        // An unknown device path is named in the failure toast.
        assertEquals(Collections.singletonList("没有可连接的USB设备,设备信息：/dev/bus/usb/009/009"),
                call("usbDeviceConnect", args(object("deviceName", "printer", "deviceAddress", "/dev/bus/usb/009/009"))).toasts);
    }

    @Test
    public void bluetoothPrinterConnectsWhenBonded() throws Exception {
        call("searchDeviceConnect", args(object("deviceType", "bluetooth")));
        call("bluetoothDeviceConnect", args(object("deviceName", "BT Printer", "deviceAddress", CordovaHost.BLUETOOTH_PRINTER)));
        until(() -> "打印机已连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", status());
        // An unbonded address fails, and the status drops back to "2" after the earlier success.
        call("bluetoothDeviceConnect", args(object("deviceName", "other", "deviceAddress", "66:55:44:33:22:11")));
        until(() -> "打印机连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", status());
    }

    @Test
    public void deviceConnectConfirmConnectsTheUsbPrinter() throws Exception {
        // With no search beforehand, deviceConnectConfirm still connects the USB printer.
        assertEquals(Collections.singletonList("打印机已连接"), call("deviceConnectConfirm", "[]").toasts);
        assertEquals("1", status());
        assertTrue(log("PrinterInstance").contains("connected: " + CordovaHost.USB_PRINTER));
    }

    @Test
    public void beginPrintPrintsTheReceiptOnTheConnectedPrinter() throws Exception {
        connectUsbPrinter();
        call("beginPrint58", args(receipt()));
        // Printing ends after the call returns. The cut marks the end of the 58 mm receipt, whose
        // rule is the narrow one.
        until(() -> log("PrinterInstance").contains("[cut]"));
        assertTrue(log("PrinterInstance").contains("[init][align center][font 1x1 bold]小店"));
        assertTrue(log("PrinterInstance").contains("[font 0x0]--------------------------------"));
        call("beginPrint80", args(receipt()));
        until(() -> log("PrinterInstance").contains("[font 0x0]------------------------------------------------"));
        assertTrue(log("PrinterInstance").contains("[align center][font 0x1 bold]谢谢惠顾"));
    }

    @Test
    public void printImagePrintsTheQrCodeAndAnswersIt() throws Exception {
        connectUsbPrinter();
        CordovaHost.Call call = call("printImage", args(object("content", "https://shop.example/1", "sizeType", "58")));
        until(() -> !call.results.isEmpty());
        // The answer is a JSON string holding base64 image data. JSONTokener.nextValue strips the
        // quotes before decoding, and sizeType "58" yields a 500-pixel-wide bitmap.
        Bitmap answered = PrintUtils.base64ToBitmap(new JSONTokener(call.results.get(0).getMessage()).nextValue().toString());
        assertEquals(500, answered.getWidth());
        assertTrue(log("PrinterInstance").contains("[align center][1B 33 00 1B 61 00 1B 2A 21 A4 01 FF FF FF FF FF ... 22796 bytes][feed 2]"));
        // sizeType "76" answers a numeric code 2 instead of an image.
        CordovaHost.Call wrongSize = call("printImage", args(object("content", "https://shop.example/1", "sizeType", "76")));
        until(() -> !wrongSize.results.isEmpty());
        assertEquals(2, json(wrongSize, 0).getInt("code"));
    }

    @Test
    public void printingWithoutAPrinterAnswersThatItIsNotConnected() throws Exception {
        CordovaHost.Call call = call("beginPrint58", args(receipt()));
        // With nothing connected the answer is already present, so there is no wait.
        assertEquals("{\"code\":\"2\",\"msg\":\"打印失败请检查打印机是否连接正确\"}", call.results.get(0).getMessage());
        CordovaHost.Call image = call("printImage", args(object("content", "x", "sizeType", "58")));
        assertEquals(2, json(image, 0).getInt("code"));
    }

    @Test
    public void ipConnectPrintsOnTheFirstCall() throws Exception {
        listen();
        // ipConnect connects and prints in the same call, answering with a toast and no result.
        CordovaHost.Call call = call("ipConnect", ipArgs("58"));
        until(() -> receivedText().contains("谢谢惠顾"));
        assertTrue(receivedText().contains("小店\n"));
        assertTrue(call.results.isEmpty());
        assertEquals(Collections.singletonList("打印机已连接"), call.toasts);
    }

    @Test
    public void ipConnect2PrintsAndCloses() throws Exception {
        listen();
        CordovaPlugin dzb = CordovaHost.plugin("DzbIPPrint");
        // ipConnect2 answers twice on one callback: code 1 when connected, then code 2 once
        // printing is over.
        CordovaHost.Call call = CordovaHost.call(dzb, "ipConnect2", ipArgs("80").toString(), 100);
        until(() -> call.results.size() == 2);
        assertEquals("{\"data\":\"\",\"code\":1,\"msg\":\"已连接,打印中\"}", call.results.get(0).getMessage());
        assertEquals("{\"data\":\"\",\"code\":2,\"msg\":\"已断开,打印结束\"}", call.results.get(1).getMessage());
        until(() -> receivedText().contains("谢谢惠顾"));
        assertTrue(receivedText().contains("------------------------------------------------"));
    }

    @Test
    public void ipConnect2PrintsBeforeItsConnectionIsReportedAndOpensEachCallsOwn() throws Exception {
        listen();
        CordovaPlugin dzb = CordovaHost.plugin("DzbIPPrint");
        CordovaHost.run(0);
        dzb.execute("ipConnect2", ipArgs("58").toString(), new CordovaHost.Callback("first", new CordovaHost.Call()));
        // receives() does not run the looper, so the receipt arrives before any report from the
        // main thread is delivered.
        assertTrue(receives("谢谢惠顾"));
        // the first connection is reported, its close is not yet
        shadowOf(Looper.getMainLooper()).runOneTask();
        // This call comes while the first call's close report is still queued, and it must open
        // its own connection for "二店" to reach the listener.
        dzb.execute("ipConnect2", ipArgs("58", receipt().put("shopName", "二店")).toString(), new CordovaHost.Callback("second", new CordovaHost.Call()));
        assertTrue(receives("二店"));
    }

    @Test
    public void ipPrintersFailWhenNothingListens() throws Exception {
        // Binding and then closing a socket gives a port number that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        property("printer.port", String.valueOf(closed.getLocalPort()));
        closed.close();
        // ipConnect reports the failure only as a toast.
        assertTrue(call("ipConnect", ipArgs("58")).toasts.contains("打印机连接失败"));
        CordovaHost.Call call = CordovaHost.call(CordovaHost.plugin("DzbIPPrint"), "ipConnect2", ipArgs("58").toString(), 100);
        until(() -> call.results.size() == 2);
        // ipConnect2 answers code 3 and then an ERROR result on the same callback.
        assertEquals("{\"data\":\"\",\"code\":3,\"msg\":\"连接异常,需重新连接打印\"}", call.results.get(0).getMessage());
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(1).getStatus());
    }

    @Test
    public void openBoxOpensEachDrawer() throws Exception {
        connectUsbPrinter();
        // Each deviceName takes a different route. "printer" uses the connected printer, "HCDHD"
        // powers its drawer on before opening, "MT" opens its own drawer, and "IP1000 Printer
        // USB001" writes the echo command logged under DZBTEST.
        call("openBox", args(object("deviceName", "printer")));
        assertTrue(log("PrinterInstance").contains("[open cash drawer 1]"));
        call("openBox", args(object("deviceName", "HCDHD")));
        assertEquals(List.of("drawer power on", "cash drawer opened"), log("HCDCashbox"));
        call("openBox", args(object("deviceName", "MT")));
        assertEquals(Collections.singletonList("cash drawer opened"), log("MTCashbox"));
        call("openBox", args(object("deviceName", "IP1000 Printer USB001")));
        assertEquals(Collections.singletonList(" echo 1 > /sys/class/neostra_gpioctl/dev/gpioctl \n"), log("DZBTEST"));
    }
}
