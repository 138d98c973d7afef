package com.sunmi.peripheral.printer;

import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for Sunmi's built-in 58 mm printer service. Between enterPrinterBuffer and
 * exitPrinterBufferWithCallback the calls make one transaction, printed when it is committed;
 * outside one they print at once. What it prints and what it is told go to Android's log (tag
 * SunmiPrinter) a printed line at a time, settings in brackets.
 */
public class SunmiPrinterService {

    private static final String TAG = "SunmiPrinter";
    private final StringBuilder line = new StringBuilder();
    private StringBuilder buffer;

    public synchronized void enterPrinterBuffer(boolean clean) {
        if (buffer == null || clean) {
            buffer = new StringBuilder();
        }
    }

    public synchronized void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) throws RemoteException {
        StringBuilder transaction = buffer;
        buffer = null;
        if (transaction == null) {
            callback.onPrintResult(1, "no transaction");
            return;
        }
        if (commit) {
            print(transaction.toString());
        }
        callback.onPrintResult(0, commit ? "printed" : "dropped");
    }

    /** 0 left, 1 center, 2 right. */
    public void setAlignment(int alignment) {
        add("[align " + alignment + "]");
    }

    public void setFontSize(float size) {
        add("[size " + size + "]");
    }

    public void setBold(boolean bold) {
        add(bold ? "[bold]" : "[regular]");
    }

    public void printText(String text) {
        add(text);
    }

    public void lineWrap(int lines) {
        add("[feed " + lines + "]\n");
    }

    public void cutPaper() {
        add("[cut]\n");
    }

    public void openDrawer() {
        Log.i(TAG, "cash drawer opened");
    }

    private synchronized void add(String text) {
        if (buffer != null) {
            buffer.append(text);
        } else {
            print(text);
        }
    }

    private void print(String text) {
        line.append(text);
        for (int end; (end = line.indexOf("\n")) >= 0; line.delete(0, end + 1)) {
            Log.i(TAG, line.substring(0, end));
        }
    }
}
