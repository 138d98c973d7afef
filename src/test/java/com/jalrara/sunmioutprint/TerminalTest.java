/*
 * Checks the plugin's terminal-level actions: the network details in deviceInfo, the IPv4 mask
 * arithmetic it relies on, opening the shop page on the main and the secondary display, the
 * location-provider check, and the refusal of unknown actions. Each test calls the plugin through
 * the host and reads back the result or the started activity. Robolectric shadows supply the
 * Wi-Fi, display and location state.
 */
package com.jalrara.sunmioutprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalrara.CordovaHost;
import com.jalrara.PluginTest;
import com.jalrara.sunmioutprint.util.LocationHandler;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The terminal's address, the second screen, location and unknown actions.
 */
public class TerminalTest extends PluginTest {

    @Test
    public void deviceInfoAnswersThisMachinesAddressMaskAndAndroidId() throws Exception {
        JSONObject info = json(call("deviceInfo", "[]"), 0);
        assertEquals(CordovaHost.ANDROID_ID, info.getString("uuid"));
        InetAddress address = InetAddress.getByName(info.getString("ip"));
        assertFalse(address.isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(address));
        // The subnet must equal what getIPv4Subnet derives for the reported address, and the
        // pattern requires its first octet to be 255.
        assertEquals(OutSunmiPrint.getIPv4Subnet(address), info.getString("subnet"));
        assertTrue(info.getString("subnet").matches("255\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void deviceInfoWithoutWifiAnswersNoAddress() throws Exception {
        WifiInfo none = ShadowWifiInfo.newInstance();
        shadowOf(none).setInetAddress(InetAddress.getByName("0.0.0.0"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(none);
        JSONObject info = json(call("deviceInfo", "[]"), 0);
        assertEquals("", info.getString("ip"));
        assertEquals("", info.getString("subnet"));
    }

    @Test
    public void masksFollowThePrefixLength() {
        // Each prefix bit sets one leading mask bit: 8 fills the first octet, 24 the first three
        // and 32 all four.
        assertEquals("255.0.0.0", OutSunmiPrint.getIPv4SubnetFromNetPrefixLength(8).getHostAddress());
        assertEquals("255.255.255.0", OutSunmiPrint.getIPv4SubnetFromNetPrefixLength(24).getHostAddress());
        assertEquals("255.255.255.255", OutSunmiPrint.getIPv4SubnetFromNetPrefixLength(32).getHostAddress());
    }

    @Test
    public void openWebShowsTheShopOnBothScreens() throws Exception {
        CordovaHost.Call call = call("openWeb", "[]");
        // The main page opens in a NewActivity, while the second display gets a Presentation
        // dialog that loads a different page.
        assertTrue(call.started instanceof NewActivity);
        assertEquals("https://dc.pc.shop-portal.example", CordovaHost.loadedUrl(call.started.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Presentation && dialog.isShowing());
        // Display 1 is the secondary screen the Presentation must be placed on.
        assertEquals(1, ((Presentation) dialog).getDisplay().getDisplayId());
        assertEquals("https://www.shop-portal.example", CordovaHost.loadedUrl(dialog.getWindow().getDecorView()));
        // a terminal with one screen shows the shop there alone
        ShadowDisplayManager.removeDisplay(1);
        CordovaHost.Call single = call("openWeb", "[]");
        assertEquals("https://dc.pc.shop-portal.example", CordovaHost.loadedUrl(single.started.getWindow().getDecorView()));
    }

    @Test
    public void locationIsEnabledByEitherProvider() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off the check fails, and enabling only the network provider is
        // enough for it to pass.
        assertFalse(LocationHandler.isLocationEnable(context));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(LocationHandler.isLocationEnable(context));
    }

    @Test
    public void unknownActionsAreRefused() throws Exception {
        // An unrecognised action is reported as not executed instead of giving an error result,
        // and the same holds for the DzbIPPrint plugin's ipConnect action.
        assertFalse(call("noSuchAction", "[]").executed);
        assertFalse(CordovaHost.call(CordovaHost.plugin("DzbIPPrint"), "ipConnect", "[]", 0).executed);
    }
}
