package com.hcd.hcdpos.cashbox;

import android.util.Log;

/**
 * Stand-in for the HCD terminal's cash drawer: what it is told goes to Android's log (tag
 * HCDCashbox).
 */
public class Cashbox {

    public static void doOpenCashBoxVol() {
        Log.i("HCDCashbox", "drawer power on");
    }

    public static void doOpenCashBox() {
        Log.i("HCDCashbox", "cash drawer opened");
    }
}
