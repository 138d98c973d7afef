/*
 * Runs the plug-ins under Robolectric, standing in for the Cordova host. setUpTerminal must run
 * first: it sets up shadowed USB, Bluetooth, Wi-Fi, display and settings state, and it stores the
 * activity that plugin and call use. call executes one action through Callback, which records
 * results into a Call. It then pumps the main looper, collects the toasts shown since the call
 * began, and builds any activity the call started. runCalls reads the calls file, keeps one
 * plug-in per service across lines, and prints each Call.
 */
package com.jalrara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Presentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does Cordova's part for the plug-ins, whose web view engine cannot run under
 * Robolectric. It sets up the terminal's hardware, creates each plug-in as PluginManager does, runs
 * the calls of the file that the system property "calls" names (one a line: service action
 * JSON-array-of-args) on the main thread as the bridge does, and prints what comes back.
 * Run it with: mvn -q test -Dtest=CordovaHost -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHost {

    /** The terminal's devices, by the names and addresses that calls use. */
    public static final String USB_PRINTER = "/dev/bus/usb/001/002";
    /**
     * The address by which the scale is added to the USB manager in setUpTerminal.
     */
    public static final String USB_SCALE = "/dev/bus/usb/001/003";
    public static final String BLUETOOTH_PRINTER = "00:11:22:33:44:55";
    public static final String BLUETOOTH_PRINTER_NAME = "BT Printer";
    public static final String ANDROID_ID = "3f9c2a7e51b8d046";

    /** The plug-ins, by service name, as config.xml maps them. */
    private static final Map<String, String> SERVICES = Map.of(
            "OutSunmiPrint", "com.jalrara.sunmioutprint.OutSunmiPrint",
            "DzbIPPrint", "com.jalrara.ipprint.DzbIPPrint");

    /** What one call got back. */
    public static class Call {
        /**
         * executed holds execute's return value. results uses a copy-on-write list because results
         * may arrive from other threads. started is set only when the call launched an activity.
         */
        public boolean executed;
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        public final List<String> toasts = new ArrayList<>();
        public Activity started;
    }

    /**
     * Records results in its Call instead of sending them to a web view.
     */
    public static class Callback extends CallbackContext {
        private final Call call;
        private boolean finished;

        public Callback(String id, Call call) {
            // No web view is passed, so results reach only the Call through the override below.
            super(id, null);
            this.call = call;
        }

        @Override
        public synchronized void sendPluginResult(PluginResult pluginResult) {
            // as CallbackContext does, what comes after a result that keeps no callback is dropped
            if (!finished) {
                // For example, a result with keepCallback set is recorded and later results are
                // still accepted; once a result without it arrives, every later one is ignored.
                finished = !pluginResult.getKeepCallback();
                call.results.add(pluginResult);
            }
        }
    }

    /**
     * Static counter, so each callback id is unique across all calls in a run.
     */
    private static int callbackIds;
    /**
     * Set by setUpTerminal; plugin and call both depend on it.
     */
    private static AppCompatActivity activity;

    /** Sets up the terminal's hardware as Android would have it, and the activity the plug-ins run on. */
    public static AppCompatActivity setUpTerminal() throws IOException {
        // Sends plug-in log output to standard output, interleaved with the printed results.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Adds a second display, which the presentation lines in runCalls look for.
        ShadowDisplayManager.addDisplay("w800dp-h480dp");

        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The printer exposes a printer-class interface and the scale a vendor-specific one, so a
        // printer-class scan finds only the printer. The true argument grants permission for each
        // device.
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(USB_PRINTER, 0x0416, 0x5011, UsbConstants.USB_CLASS_PRINTER), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(USB_SCALE, 0x0483, 0x5740, UsbConstants.USB_CLASS_VENDOR_SPEC), true);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice(BLUETOOTH_PRINTER);
        shadowOf(printer).setName(BLUETOOTH_PRINTER_NAME);
        // Exactly one bonded device, so automatic connection and device listing both find this
        // printer.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // Wi-Fi reports a real address of the host.
        shadowOf(wifiInfo).setInetAddress(firstIPv4());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);

        // The activity is created without running any lifecycle step.
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        return activity;
    }

    public static UsbDevice usbDevice(String name, int vendorId, int productId, int interfaceClass) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, interfaceClass, 0, 0);
        // One bulk OUT and one bulk IN endpoint, each with 64-byte packets.
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    private static InetAddress firstIPv4() throws IOException {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address;
                }
            }
        }
        return InetAddress.getByName("0.0.0.0");
    }

    /** Creates the plug-in that a service name stands for, as PluginManager does. */
    public static CordovaPlugin plugin(String service) throws ReflectiveOperationException {
        // A service name missing from SERVICES gives a null class name here, and loading fails.
        CordovaPlugin plugin = (CordovaPlugin) Class.forName(SERVICES.get(service)).getDeclaredConstructor().newInstance();
        // No web view or preferences are given; the plug-in gets only the activity through the
        // Cordova interface.
        plugin.privateInitialize(service, new CordovaInterfaceImpl(activity), null, null);
        return plugin;
    }

    /** Runs one call on the main thread, as the bridge does, then waits up to waitMs for its answers. */
    public static Call call(CordovaPlugin plugin, String action, String rawArgs, long waitMs) throws Exception {
        Call call = new Call();
        // each connection gets a Bluetooth socket of its own, as on a terminal
        ShadowBluetoothDevice.reset();
        // Counting toasts first lets only this call's toasts be attached to it.
        int toastsBefore = toastCount();
        call.executed = plugin.execute(action, rawArgs, new Callback("callback" + ++callbackIds, call));
        run(waitMs);
        call.toasts.addAll(toastsSince(toastsBefore));
        // Only the next started activity is taken. It is fully set up, then given 200 ms for its
        // page and any presentation to load.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            call.started = Robolectric.buildActivity(type, intent).setup().get();
            run(200);
        }
        return call;
    }

    public static int toastCount() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    /** The texts of the toasts shown since there were count. */
    public static List<String> toastsSince(int count) {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (Toast toast : toasts.subList(count, toasts.size())) {
            // Reads the toast text from the shadow's internal field.
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /** Keeps the main looper running for ms, so that answers from threads, Handlers and timers arrive. */
    public static void run(long ms) throws InterruptedException {
        // For example, run(100) does about ten rounds, each advancing the looper clock 10 ms and
        // sleeping 10 ms of real time so background threads can progress. The final idle runs
        // whatever is due by then.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL that the first web view in the view tree loaded. */
    public static String loadedUrl(View view) {
        // Depth-first; returns the first non-null URL found.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = loadedUrl(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void runCalls() throws Exception {
        setUpTerminal();
        Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Blank lines and lines starting with "#" are skipped.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            // Splits into at most three parts, so JSON arguments that contain spaces stay whole.
            // For example, "DzbIPPrint connect [\"a b\"]" gives service, action and "[\"a b\"]"; a
            // line without arguments uses "[]".
            String[] parts = line.trim().split("\\s+", 3);
            // One plug-in per service, reused for later lines, so state set by one call carries
            // into the next.
            if (!plugins.containsKey(parts[0])) {
                plugins.put(parts[0], plugin(parts[0]));
            }
            System.out.println("> " + line.trim());
            Call call = call(plugins.get(parts[0]), parts[1], parts.length > 2 ? parts[2] : "[]", 1500);
            System.out.println("  execute returned " + call.executed);
            for (PluginResult result : call.results) {
                // The status code indexes the Status enum to print its name.
                System.out.println("  result " + PluginResult.Status.values()[result.getStatus()] + " "
                        + result.getMessage() + (result.getKeepCallback() ? " (keepCallback)" : ""));
            }
            for (String toast : call.toasts) {
                System.out.println("  toast " + toast);
            }
            if (call.started != null) {
                System.out.println("  started " + call.started.getClass().getName() + ", its page: "
                        + loadedUrl(call.started.getWindow().getDecorView()));
                // Presentations are listed only for calls that started an activity.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof Presentation && dialog.isShowing()) {
                        System.out.println("  presentation on display " + ((Presentation) dialog).getDisplay().getDisplayId()
                                + ", its page: " + loadedUrl(dialog.getWindow().getDecorView()));
                    }
                }
            }
        }
        // Destroys each plug-in once all calls are done.
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
