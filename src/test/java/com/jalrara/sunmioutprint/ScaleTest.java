/*
 * Covers the scale and scanner actions. Each connect streams the readings supplied through
 * readings(...) as successive results on the callback that connected, while zero, tare and close
 * are separate calls checked in the device logs. Several actions answer "Bad:" plus the action
 * name. The file also checks which USB ids and interface classes isScaleDevice accepts. Finally,
 * it checks that the connection observers toast for a serial-port scale but not for a USB printer.
 */
package com.jalrara.sunmioutprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;
import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.connect.UsbInterface;
import com.rt.printerlibrary.observer.PosObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.junit.Test;

/**
 * The serial, HCD and Rongda scales and the HCD scanner, with the weight text of
 * the Rongda frames and the checks that the Rongda scale rests on.
 */
public class ScaleTest extends PluginTest {

    /**
     * The bytes expected to be written to the USB scale for zeroing and taring, as they appear in
     * the RTDevice log.
     */
    private static final String ZERO_COMMAND = "USB " + CordovaHost.USB_SCALE + " scale <- 02 5A 03 0D";
    private static final String TARE_COMMAND = "USB " + CordovaHost.USB_SCALE + " scale <- 02 54 03 0D";

    @Test
    public void serialScaleStreamsTaresZeroesAndCloses() throws Exception {
        // The reading "1.250 1" comes back as weight "1.250" and status "1", both as strings.
        readings("neostra.scale.readings", "1.250 1");
        CordovaHost.Call connect = call("initElectronic", args(object("action", "connect")));
        until(() -> !connect.results.isEmpty());
        assertEquals("{\"weight\":\"1.250\",\"status\":\"1\"}", connect.results.get(0).getMessage());
        call("initElectronic", args(object("action", "removepeel")));
        call("initElectronic", args(object("action", "turnzero")));
        CordovaHost.Call close = call("initElectronic", args(object("action", "off")));
        assertEquals("\"Bad:off\"", close.results.get(0).getMessage());
        // Tare and zero are logged in call order between the port's open and close.
        assertEquals(List.of("open /dev/ttyS4", "tare", "zero", "close /dev/ttyS4"), log("NeostraScale"));
    }

    @Test
    public void hcdScaleConnectsStreamsAndDisconnects() throws Exception {
        // "+0001.200kg" becomes "1.200" and "-0000.500kg" becomes "-0.500", so leading zeros and
        // the plus sign go and the minus stays. Result 0 is the connected message, so weights
        // start at index 1.
        readings("hcd.scale.readings", "US,GS,+0001.200kg", "ST,NT,-0000.500kg");
        CordovaHost.Call connect = call("initHcdElectronic", args(object("action", "hcdconnect")));
        until(() -> connect.results.size() == 3);
        assertEquals("{\"code\":\"1\",\"status\":1,\"msg\":\"电子秤连接成功\"}", connect.results.get(0).getMessage());
        assertEquals("{\"weight\":\"1.200\",\"status\":\"0\"}", connect.results.get(1).getMessage());
        assertEquals("{\"weight\":\"-0.500\",\"status\":\"1\"}", connect.results.get(2).getMessage());
        call("initHcdElectronic", args(object("action", "hcdremovepeel")));
        call("initHcdElectronic", args(object("action", "hcdturnzero")));
        assertEquals(List.of("tare", "zero"), log("HCDScale"));
        // the stream stays on the callback that connected the scale
        call("initHcdElectronic", args(object("action", "hcdclose")));
        until(() -> connect.results.size() == 4);
        assertEquals("{\"code\":\"2\",\"status\":0,\"msg\":\"电子秤连接断开\"}", connect.results.get(3).getMessage());
    }

    @Test
    public void hcdScaleWithoutDataSaysSo() throws Exception {
        CordovaHost.Call connect = call("initHcdElectronic", args(object("action", "hcdconnect")));
        until(() -> !connect.results.isEmpty());
        // With no readings supplied, connect answers status 2 instead of streaming.
        assertEquals("{\"code\":\"2\",\"status\":2,\"msg\":\"电子秤无数据\"}", connect.results.get(0).getMessage());
    }

    @Test
    public void hcdScannerSendsCodesUntilTheStartedScannerStops() throws Exception {
        readings("hcd.scanner.codes", "6901234567892", "6901234567893", "6901234567894");
        CordovaHost.Call start = call("initHCDScannerDecode", args(object("action", "starthcdscan")));
        until(() -> !start.results.isEmpty());
        assertEquals("{\"code\":\"1\",\"data\":\"6901234567892\",\"msg\":\"扫码成功\"}", start.results.get(0).getMessage());
        CordovaHost.Call stop = CordovaHost.call(plugin, "initHCDScannerDecode", args(object("action", "stophcdscan")).toString(), 0);
        CordovaHost.run(400);
        // Fewer than three results after the stop and a 400 run show the scanner stopped before
        // sending every code; the stop call itself answers nothing.
        assertTrue(start.results.size() < 3);
        assertTrue(stop.results.isEmpty());
        assertEquals(List.of("scanning", "stopped"), log("HCDScanner"));
        // "scan" is not one of the scanner actions, so it answers "Bad:scan".
        assertEquals("\"Bad:scan\"", call("initHCDScannerDecode", args(object("action", "scan"))).results.get(0).getMessage());
    }

    @Test
    public void rongdaScaleConnectsWeighsZeroesTaresAndCloses() throws Exception {
        readings("rongta.scale.frames", "02 2B 30 31 32 35 30 6B 13 00 03 0D",
                "02 2B 30 30 35 30 30 6B 12 00 00 00 54 30 30 31 30 30 0D");
        CordovaHost.Call connect = call("initRdElectronic", args(object("action", "rdconnect")));
        // Two frames give two results, "1.250" and "5.00", each with its own number of decimals
        // and a numeric status.
        until(() -> connect.results.size() == 2);
        assertEquals(Collections.singletonList("电子秤连接成功"), connect.toasts);
        assertEquals("{\"weight\":\"1.250\",\"status\":1}", connect.results.get(0).getMessage());
        assertEquals("{\"weight\":\"5.00\",\"status\":1}", connect.results.get(1).getMessage());
        call("initRdElectronic", args(object("action", "rdturnzero")));
        call("initRdElectronic", args(object("action", "rdremovepeel")));
        // rdturnzero and rdremovepeel each write their command to the USB scale, logged in call
        // order.
        assertEquals(List.of(ZERO_COMMAND, TARE_COMMAND), log("RTDevice"));
        assertEquals(Collections.singletonList("电子秤断开连接"), call("initRdElectronic", args(object("action", "rdclose"))).toasts);
        // After close, tare and zero only toast that the scale is not connected.
        assertEquals(Collections.singletonList("电子秤未连接"), call("initRdElectronic", args(object("action", "rdremovepeel"))).toasts);
        assertEquals(Collections.singletonList("电子秤未连接"), call("initRdElectronic", args(object("action", "rdturnzero"))).toasts);
        assertEquals("\"Bad:rdweigh\"", call("initRdElectronic", args(object("action", "rdweigh"))).results.get(0).getMessage());
    }

    @Test
    public void rongdaConnectWithoutTheScaleAnswersExecutesError() throws Exception {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).removeUsbDevice(usbManager.getDeviceList().get(CordovaHost.USB_SCALE));
        CordovaHost.Call call = call("initRdElectronic", args(object("action", "rdconnect")));
        // Without the USB scale, execute returns false and sends an ERROR result starting with
        // "Error: ".
        assertFalse(call.executed);
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
        assertTrue(call.results.get(0).getMessage().startsWith("\"Error: "));
    }

    @Test
    public void weightTextFollowsTheFramesDecimalsSignAndOverload() throws Exception {
        readings("rongta.scale.frames", "02 2B 30 31 35 30 30 6B 10 00 03 0D", "02 2D 30 31 32 35 30 6B 11 00 03 0D",
                "02 2B 39 39 39 39 39 6B 40 00 03 0D");
        CordovaHost.Call connect = call("initRdElectronic", args(object("action", "rdconnect")));
        until(() -> connect.results.size() == 3);
        // The three frames give "1500" with no decimals, "-125.0" with a sign and one decimal, and
        // a numeric weight 0 with status 0.
        assertEquals("{\"weight\":\"1500\",\"status\":1}", connect.results.get(0).getMessage());
        assertEquals("{\"weight\":\"-125.0\",\"status\":1}", connect.results.get(1).getMessage());
        assertEquals("{\"weight\":0,\"status\":0}", connect.results.get(2).getMessage());
    }

    @Test
    public void onlyTheScalesIdsWithAVendorOrDataInterfaceMakeAScale() {
        // Only ids 0x0483:0x5740 with a CDC data interface qualify; the same ids with a printer
        // interface, another product id, or null do not.
        assertTrue(OutSunmiPrint.isScaleDevice(CordovaHost.usbDevice("a", 0x0483, 0x5740, UsbConstants.USB_CLASS_CDC_DATA)));
        assertFalse(OutSunmiPrint.isScaleDevice(CordovaHost.usbDevice("b", 0x0483, 0x5740, UsbConstants.USB_CLASS_PRINTER)));
        assertFalse(OutSunmiPrint.isScaleDevice(CordovaHost.usbDevice("c", 0x0483, 0x5741, UsbConstants.USB_CLASS_VENDOR_SPEC)));
        assertFalse(OutSunmiPrint.isScaleDevice(null));
    }

    @Test
    public void scaleConnectionsToastWhilePrinterConnectionsDoNot() throws Exception {
        SerialPortInterface serial = new SerialPortInterface();
        serial.setConfigObject(new SerialPortConfigBean(new File("/dev/ttyS1"), 9600));
        UsbInterface printer = new UsbInterface();
        // Interface class 7 is the USB printer class, so this connection belongs to a printer.
        printer.setConfigObject(new UsbConfigBean(context, CordovaHost.usbDevice("p", 1, 2, 7), null, 0));
        // States 1 then 0 toast connected then disconnected for the serial scale.
        assertEquals(List.of("电子秤连接成功", "电子秤断开连接"), toasts(serial, 1, 0));
        assertEquals(Collections.emptyList(), toasts(printer, 1, 0));
    }

    private List<String> toasts(PosInterface posInterface, int... states) throws Exception {
        // Counting toasts first means only those raised by these callbacks are returned.
        int before = CordovaHost.toastCount();
        for (int state : states) {
            for (PosObserver observer : PrinterObserverManager.getInstance().getObservers()) {
                observer.posObserverCallback(posInterface, state);
            }
        }
        // The host runs for 50 before the toasts are collected, so toasts posted by the observers
        // are shown first.
        CordovaHost.run(50);
        return CordovaHost.toastsSince(before);
    }
}
