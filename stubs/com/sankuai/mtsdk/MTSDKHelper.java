package com.sankuai.mtsdk;

import android.util.Log;

/**
 * Stand-in for the Meituan terminal SDK's helper: the terminal's cash drawer, which opens only
 * after Init. What the drawer is told goes to Android's log (tag MTCashbox).
 */
public class MTSDKHelper {

    private static boolean initialised;

    public static void Init() {
        initialised = true;
    }

    public static void openCashbox() {
        if (initialised) {
            Log.i("MTCashbox", "cash drawer opened");
        } else {
            Log.w("MTCashbox", "not initialised, drawer stays shut");
        }
    }
}
