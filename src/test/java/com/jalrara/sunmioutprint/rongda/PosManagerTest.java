/*
 * Exercises PosManager with the host's USB printer and a Bluetooth scale, recording every status
 * change and read through an anonymous subclass's callbacks. The events list is the shared record:
 * status callbacks add the device description and state, and message callbacks add the hex of the
 * bytes read. Writes are checked separately in the RTDevice log.
 */
package com.jalrara.sunmioutprint.rongda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.cmd.ScaleCmd;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.utils.FuncUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * PosManager's printer and Bluetooth scale connections.
 */
public class PosManagerTest extends PluginTest {

    /**
     * Copy-on-write because the scale's read callback appends asynchronously while the test thread
     * polls the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PosManager manager;
    private UsbConfigBean printer;

    @Before
    public void createManager() {
        manager = new PosManager(context) {
            @Override
            public void posMsgCallback(PosInterface posInterface, byte[] bytes) {
                events.add("read " + FuncUtils.ByteArrToHex(bytes));
            }

            @Override
            public void posStatusCallback(PosInterface posInterface, int i) {
                events.add(posInterface.getConfigObject() + " " + i);
            }
        };
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        printer = new UsbConfigBean(context, usbManager.getDeviceList().get(CordovaHost.USB_PRINTER), null, 0);
    }

    @Test
    public void printerConnectsAsThermalOrLabelAndNothingElse() {
        // Types 101 and 102 connect, while 103 leaves the manager disconnected, as the later
        // assertions show.
        manager.connectPrinter(printer, 101);
        assertTrue(manager.isPrinterConncect());
        manager.sendEscMsgToPrinter(new byte[]{27, 64});
        assertEquals(List.of("USB " + CordovaHost.USB_PRINTER + " printer <- 1B 40"), log("RTDevice"));
        // With nothing to read, readMsg returns an empty array rather than null.
        assertArrayEquals(new byte[0], manager.readMsg());
        manager.disconnectPrinter();
        assertFalse(manager.isPrinterConncect());
        manager.connectPrinter(printer, 102);
        assertTrue(manager.isPrinterConncect());
        // Connecting with 103 while already connected with 102 drops the existing connection and
        // adds the fourth event, with state 0.
        manager.connectPrinter(printer, 103);
        assertFalse(manager.isPrinterConncect());
        String printerName = "USB " + CordovaHost.USB_PRINTER + " printer ";
        // The expected order is connect (1), disconnect (0), reconnect (1), then 0 when the
        // refused type replaces the connection.
        assertEquals(List.of(printerName + 1, printerName + 0, printerName + 1, printerName + 0), events);
        // without USB permission, a refused request leaves the printer alone
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).revokePermission(printer.usbDevice, context.getPackageName());
        manager.connectPrinter(printer, 101);
        // Idling the main looper for three seconds lets the permission answer arrive, and the
        // count staying at four shows that no connect or disconnect was reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, events.size());
    }

    @Test
    public void bluetoothScalesConnectWhenBondedAndSendFrames() throws Exception {
        readings("rongta.scale.frames", "02 C2 03 56 31 2E 30 0D");
        // A send made before any scale is connected must be ignored, because the RTDevice log
        // later holds only the second tare command.
        manager.sendMsgToScale(new ScaleCmd().getTareCmd());
        manager.connectBluetoothByMac(CordovaHost.BLUETOOTH_PRINTER);
        assertTrue(manager.isScaleConnect());
        // The frame arrives on the reader asynchronously, so the test waits for both the connect
        // event and the read.
        until(() -> events.size() == 2);
        assertEquals(List.of("Bluetooth " + CordovaHost.BLUETOOTH_PRINTER + " 1", "read 02 C2 03 56 31 2E 30 0D"), events);
        manager.sendMsgToScale(new ScaleCmd().getTareCmd());
        assertEquals(List.of("Bluetooth " + CordovaHost.BLUETOOTH_PRINTER + " <- 02 54 03 0D"), log("RTDevice"));
        manager.disconnectScale();
        assertFalse(manager.isScaleConnect());

        // An address other than the host's Bluetooth device ends with a state-0 event and no scale
        // connection.
        manager.connectBluetooth(new BluetoothEdrConfigBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11")));
        assertFalse(manager.isScaleConnect());
        assertEquals("Bluetooth 66:55:44:33:22:11 0", events.get(events.size() - 1));
    }
}
