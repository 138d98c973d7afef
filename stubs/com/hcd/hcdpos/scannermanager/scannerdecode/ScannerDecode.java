package com.hcd.hcdpos.scannermanager.scannerdecode;

import android.content.Context;
import android.util.Log;

import standin.Readings;

/**
 * Stand-in for the HCD terminal's built-in scanner. The codes it reads come from the file that the
 * system property hcd.scanner.codes names, one a line; they reach the listener only while scanning.
 * What the scanner is told goes to Android's log (tag HCDScanner).
 */
public class ScannerDecode {

    private Thread scanning;

    public interface ScannerValueListener {
        void onScannerValue(String value);
    }

    public ScannerDecode(Context context) {
    }

    public boolean isSupportHWScanner() {
        return true;
    }

    public synchronized void startScanCode(ScannerValueListener listener) {
        stopScanCode();
        Log.i("HCDScanner", "scanning");
        scanning = Readings.play("hcd.scanner.codes", listener::onScannerValue);
    }

    public synchronized void stopScanCode() {
        if (scanning != null) {
            scanning.interrupt();
            scanning = null;
            Log.i("HCDScanner", "stopped");
        }
    }
}
