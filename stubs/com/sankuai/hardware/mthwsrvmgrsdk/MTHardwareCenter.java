package com.sankuai.hardware.mthwsrvmgrsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import standin.Readings;

/**
 * Stand-in for the Meituan terminal's hardware service: its built-in receipt printer and scale.
 * init binds the service and release unbinds it; both devices are connected only while it is bound.
 * What the printer gets is written to Android's log (tag MTPrinter) a printed line at a time, text
 * decoded from GBK and ESC/POS commands in brackets. The paper is 80 mm, or 58 mm when the system
 * property mt.printer.paper is 58. The scale's readings come from the file that the system property
 * mt.scale.readings names, one a line: net tare stable overWeight zero tare, e.g.
 * "0.400 0.000 true false false false"; what the scale is told goes to the log (tag MTScale).
 */
public class MTHardwareCenter {

    private static final MTHardwareCenter INSTANCE = new MTHardwareCenter();
    private static final Charset GBK = Charset.forName("GBK");
    private static final String[] COMMANDS = {"1B61", "align", "1B45", "bold", "1B21", "mode", "1B24", "position",
            "1D21", "size", "1D56", "cut"};

    private volatile boolean bound;
    private final Map<WeightListener, Thread> listeners = new HashMap<>();
    private final StringBuilder line = new StringBuilder();

    public interface OnHSInitCallback {
        void OnHSInitResult(boolean result);
    }

    public static MTHardwareCenter get() {
        return INSTANCE;
    }

    public boolean init(Context context, OnHSInitCallback callback) {
        bound = true;
        new Handler(Looper.getMainLooper()).post(() -> callback.OnHSInitResult(true));
        return true;
    }

    public synchronized void release() {
        bound = false;
        for (Thread readings : listeners.values()) {
            readings.interrupt();
        }
        listeners.clear();
    }

    public boolean isPrinterSupported() {
        return true;
    }

    public boolean isPrinterConnected() {
        return bound;
    }

    /** 0 normal, -3 not connected. */
    public int getPrinterStatus() {
        return bound ? 0 : -3;
    }

    public String getPrinterBrandName() {
        return bound ? "MT built-in printer" : "";
    }

    /** 0 unknown, 1 58 mm, 2 80 mm. */
    public int getPrinterPaperType() {
        if (!bound) {
            return 0;
        }
        return "58".equals(System.getProperty("mt.printer.paper")) ? 1 : 2;
    }

    public synchronized int print(byte[] data, IPrintCallback callback) {
        if (!bound) {
            callback.onFailure(-3, "printer not connected");
            return -3;
        }
        for (int i = 0; i < data.length; ) {
            if (data[i] == 0x1B || data[i] == 0x1D) {
                int args = i + 1 < data.length && data[i] == 0x1B && data[i + 1] == '$' ? 2 : 1;
                int end = Math.min(data.length, i + 2 + args);
                String command = command(data, i, end);
                line.append('[').append(command).append(']');
                if (command.startsWith("cut")) {
                    Log.i("MTPrinter", line.toString());
                    line.setLength(0);
                }
                i = end;
            } else if (data[i] == '\n') {
                Log.i("MTPrinter", line.toString());
                line.setLength(0);
                i++;
            } else {
                int end = i;
                while (end < data.length && data[end] != 0x1B && data[end] != 0x1D && data[end] != '\n') {
                    end++;
                }
                line.append(new String(data, i, end - i, GBK));
                i = end;
            }
        }
        callback.onSuccess();
        return 0;
    }

    private static String command(byte[] data, int start, int end) {
        StringBuilder hex = new StringBuilder();
        for (int i = start; i < Math.min(end, start + 2); i++) {
            hex.append(String.format("%02X", data[i]));
        }
        String name = hex.toString();
        for (int i = 0; i < COMMANDS.length; i += 2) {
            if (COMMANDS[i].equals(name)) {
                name = COMMANDS[i + 1];
            }
        }
        StringBuilder text = new StringBuilder(name);
        for (int i = start + 2; i < end; i++) {
            text.append(' ').append(data[i] & 0xFF);
        }
        return text.toString();
    }

    public boolean isScaleSupported() {
        return true;
    }

    public boolean isScaleConnected() {
        return bound;
    }

    /** 0 when registered, -1 when the service is not bound. */
    public synchronized int registerWeightListener(WeightListener listener) {
        if (!bound) {
            return -1;
        }
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, Readings.play("mt.scale.readings", reading -> {
                String[] f = reading.split("\\s+");
                listener.onWeightChange(new WeightInfo(Float.parseFloat(f[0]), Float.parseFloat(f[1]),
                        Boolean.parseBoolean(f[2]), Boolean.parseBoolean(f[3]), Boolean.parseBoolean(f[4]),
                        Boolean.parseBoolean(f[5])));
            }));
        }
        return 0;
    }

    /** 0 when it was registered, -1 otherwise. */
    public synchronized int unregisterWeightListener(WeightListener listener) {
        Thread readings = listeners.remove(listener);
        if (readings == null) {
            return -1;
        }
        readings.interrupt();
        return 0;
    }

    public void setUnitAndTotalPrices(float unitPrice, float totalPrice) {
        Log.i("MTScale", "display: unit price " + unitPrice + ", total " + totalPrice);
    }

    public void doZeroing() {
        Log.i("MTScale", "zero");
    }

    public void doTaring() {
        Log.i("MTScale", "tare");
    }

    public void forceZeroing() {
        Log.i("MTScale", "force zero");
    }
}
