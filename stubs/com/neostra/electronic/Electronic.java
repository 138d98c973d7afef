package com.neostra.electronic;

import android.util.Log;

import standin.Readings;

/**
 * Stand-in for the Neostra terminal's serial scale. Building it opens the scale on its device path
 * and starts the readings, which come from the file that the system property neostra.scale.readings
 * names, one a line: weight status, e.g. "1.250 1". What the scale is told goes to Android's log
 * (tag NeostraScale).
 */
public class Electronic {

    private static final String TAG = "NeostraScale";
    private final String devicePath;
    private final Thread readings;

    private Electronic(String devicePath, ElectronicCallback callback) {
        this.devicePath = devicePath;
        Log.i(TAG, "open " + devicePath);
        readings = Readings.play("neostra.scale.readings", reading -> {
            String[] f = reading.split("\\s+");
            callback.electronicStatus(f[0], f.length > 1 ? f[1] : "");
        });
    }

    public void removePeel() {
        Log.i(TAG, "tare");
    }

    public void turnZero() {
        Log.i(TAG, "zero");
    }

    public void closeElectronic() {
        readings.interrupt();
        Log.i(TAG, "close " + devicePath);
    }

    public static class Builder {
        private String devicePath;
        private ElectronicCallback callback;

        public Builder setDevicePath(String devicePath) {
            this.devicePath = devicePath;
            return this;
        }

        public Builder setReceiveCallback(ElectronicCallback callback) {
            this.callback = callback;
            return this;
        }

        public Electronic builder() {
            return new Electronic(devicePath, callback);
        }
    }
}
