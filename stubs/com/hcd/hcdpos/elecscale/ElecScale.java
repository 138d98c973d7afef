package com.hcd.hcdpos.elecscale;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;

import standin.Readings;

/**
 * Stand-in for the HCD terminal's built-in scale. Its report strings come from the file that the
 * system property hcd.scale.readings names, one a line, as the scale sends them:
 * "ST,GS,+0001.250kg" (ST stable or US unstable, GS gross or NT net, the signed weight and its
 * unit). Starting reports the scale connected, or connected with no data when there is no such
 * file; stopping reports it disconnected. What the scale is told goes to Android's log (tag
 * HCDScale).
 */
public class ElecScale {

    public static final int CONNECT_STATUS_DISCONNECT = 0;
    public static final int CONNECT_STATUS_CONNECT = 1;
    public static final int CONNECT_STATUS_CONNECT_NO_DATA = 2;
    private static final String TAG = "HCDScale";

    private ElecScaleListener listener;
    private Thread readings;

    public interface ElecScaleListener {
        void onDeviceConnect(int status);

        void onDataReport(String electScaleReportData);

        void onDeviceElecScaleType(String type);
    }

    public ElecScale(Context context) {
    }

    public synchronized void startGetElecScaleData(ElecScaleListener listener, int type) {
        stopReadings();
        this.listener = listener;
        String file = System.getProperty("hcd.scale.readings");
        listener.onDeviceConnect(file != null && new java.io.File(file).canRead()
                ? CONNECT_STATUS_CONNECT : CONNECT_STATUS_CONNECT_NO_DATA);
        readings = Readings.play("hcd.scale.readings", listener::onDataReport);
    }

    public synchronized void stopGetElecScaleData() {
        stopReadings();
        if (listener != null) {
            listener.onDeviceConnect(CONNECT_STATUS_DISCONNECT);
            listener = null;
        }
    }

    private void stopReadings() {
        if (readings != null) {
            readings.interrupt();
            readings = null;
        }
    }

    public void doElecScalePeel() {
        Log.i(TAG, "tare");
    }

    public void doElecScaleZero() {
        Log.i(TAG, "zero");
    }

    /** "ST,GS,+0001.250kg" gives "1.250". */
    public String getWeightFromReportString(String report) {
        String weight = report.split(",")[2].replaceAll("[^0-9.+-]", "");
        return new BigDecimal(weight).toPlainString();
    }

    /** "1" for a stable reading (ST), "0" otherwise. */
    public String getStableStatusFromReportString(String report) {
        return report.startsWith("ST") ? "1" : "0";
    }
}
