package com.sunmi.scalelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import standin.Readings;

/**
 * Stand-in for Sunmi's scale service on the terminal. connectService binds it and reports the
 * connection on the main thread, as a bound service does. The readings come from the file that the
 * system property sunmi.scale.readings names, one a line: net tare stable, in grams, e.g.
 * "1250 100 true". What the scale is told goes to Android's log (tag SunmiScale).
 */
public class ScaleManager {

    private static final String TAG = "SunmiScale";
    private static ScaleManager instance;
    private Thread readings;

    public interface ScaleServiceConnection {
        void onServiceConnected();

        void onServiceDisconnect();
    }

    public static synchronized ScaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleManager();
        }
        return instance;
    }

    public void connectService(ScaleServiceConnection connection) {
        new Handler(Looper.getMainLooper()).post(connection::onServiceConnected);
    }

    public synchronized void getData(ScaleResult result) {
        cancelGetData();
        readings = Readings.play("sunmi.scale.readings", reading -> {
            String[] f = reading.split("\\s+");
            result.getResult(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Boolean.parseBoolean(f[2]));
        });
    }

    public synchronized void cancelGetData() {
        if (readings != null) {
            readings.interrupt();
            readings = null;
        }
    }

    public void zero() {
        Log.i(TAG, "zero");
    }

    public void tare() {
        Log.i(TAG, "tare");
    }

    public synchronized void onDestroy() {
        cancelGetData();
        instance = null;
        Log.i(TAG, "service unbound");
    }
}
