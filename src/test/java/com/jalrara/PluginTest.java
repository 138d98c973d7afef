/*
 * Gives each test a fresh terminal and plug-in. setUpPlugin first resets the plug-ins' static
 * connection state, then sets up the terminal and builds the plug-in that service names. The
 * remaining helpers send actions, pump the looper, read results and logs, and set system
 * properties that are cleared after each test. receipt supplies a complete receipt object.
 */
package com.jalrara;

import android.content.Context;

import com.jalrara.ipprint.DzbIPPrint;
import com.jalrara.sunmioutprint.OutSunmiPrint;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The terminal and a plug-in, set up as the start sets them up, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {

    protected CordovaPlugin plugin;
    protected Context context;
    /**
     * Every property set through readings or property, so clearProperties can remove it after the
     * test.
     */
    private final List<String> properties = new ArrayList<>();

    @Before
    public void setUpPlugin() throws Exception {
        // A new process starts with the plug-ins' static state as declared.
        ReflectionHelpers.setStaticField(OutSunmiPrint.class, "isConnected", false);
        ReflectionHelpers.setStaticField(OutSunmiPrint.class, "isTagConnected", false);
        ReflectionHelpers.setStaticField(OutSunmiPrint.class, "tagPrintStatus", 100);
        ReflectionHelpers.setStaticField(OutSunmiPrint.class, "myOpertion", null);
        ReflectionHelpers.setStaticField(DzbIPPrint.class, "isIpConnected", false);
        ReflectionHelpers.setStaticField(DzbIPPrint.class, "myIPOpertion", null);
        // Must run before the plug-in is built, because plugin needs the activity that this call
        // stores.
        CordovaHost.setUpTerminal();
        // Turns off the standard-output logging that setUpTerminal enabled; logs are still
        // captured for log.
        ShadowLog.stream = null;
        context = RuntimeEnvironment.getApplication();
        plugin = CordovaHost.plugin(service());
    }

    @After
    public void clearProperties() {
        for (String property : properties) {
            System.clearProperty(property);
        }
    }

    /**
     * Subclasses override this method to build a different plug-in, for example "DzbIPPrint".
     */
    protected String service() {
        return "OutSunmiPrint";
    }

    protected CordovaHost.Call call(String action, Object args) throws Exception {
        // toString turns a JSONArray into the JSON text that execute parses; the call waits 100
        // ms.
        return CordovaHost.call(plugin, action, args.toString(), 100);
    }

    /** Runs the main looper until done, for three seconds at most. */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // done is checked before each 10 ms run. After three seconds the loop simply stops,
        // without failing.
        for (long end = System.currentTimeMillis() + 3000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            CordovaHost.run(10);
        }
    }

    protected static JSONObject json(CordovaHost.Call call, int index) throws JSONException {
        // The index selects a result in the order results arrived; its message must be a JSON
        // object.
        return new JSONObject(call.results.get(index).getMessage());
    }

    protected static List<String> log(String tag) {
        // Returns only the message texts of the entries for that tag.
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(Collectors.toList());
    }

    /** Points a stand-in device's readings property at a file of these lines. */
    protected void readings(String property, String... lines) throws IOException {
        File file = File.createTempFile("readings", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        // The property holds the temporary file's path, and the file is deleted when the JVM
        // exits.
        System.setProperty(property, file.getPath());
        properties.add(property);
    }

    protected void property(String property, String value) {
        System.setProperty(property, value);
        properties.add(property);
    }

    protected static JSONArray args(Object... objects) {
        JSONArray array = new JSONArray();
        for (Object object : objects) {
            array.put(object);
        }
        return array;
    }

    protected static JSONObject object(String... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        // Keys and values alternate; an odd count throws when the last key has no value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** A full receipt, the shape that the print utilities and mtPrintText take. */
    protected static JSONObject receipt() throws JSONException {
        // Through printReceipt, this receipt prints "小店" and "☆☆堂食☆☆", then the column header
        // between dividers and one item row. The single total row is big and bold. Because
        // printType is "0", the footer rows stay normal. The bottom line is centred and bold, and
        // the paper is cut.
        return new JSONObject("{\"shopName\":\"小店\",\"printType\":\"0\",\"pageTitle\":\"堂食\",\"isCutPage\":\"1\","
                + "\"headerFieldList\":[\"桌号：\",\"单号：\"],\"headerTitleList\":[\"A1\",\"1001\"],"
                + "\"headerFieldList2\":[\"人数：\"],\"headerTitleList2\":[\"2\"],\"customList\":[],"
                + "\"mainFieldList\":[\"菜品\",\"数量\",\"金额\"],\"mainList\":[[\"宫保鸡丁\",\"1\",\"28.00\"]],"
                + "\"secMainTitle\":\"\",\"secMainFieldList\":[],\"secMainList\":[],\"thrMainTitle\":\"\","
                + "\"thrMainFieldList\":[\"合计：\"],\"thrMainList\":[\"28.00\"],\"customContent\":[],\"customFont\":\"\","
                + "\"footerFieldList\":[\"时间：\",\"电话：\",\"地址：\"],\"footerTitleList\":[\"12:00\",\"110\",\"路\"],"
                + "\"bottomContent\":\"谢谢惠顾\"}");
    }
}
