/*
 * Activity that shows a JavaScript-enabled WebView of the shop page on the main screen and, when a
 * second display exists, shows a DemoPresentation1 on it. onCreate fetches the display list, loads
 * the page and then calls showSecondScreen; onDestroy dismisses the presentation so it does not
 * outlive the activity.
 */
package com.jalrara.sunmioutprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dianzhangbao.diancan.R;

public class NewActivity extends Activity {

    private Display[] displays;
    /**
     * Created on the first showSecondScreen call that finds a second display, then reused.
     */
    private DemoPresentation1 presentation1 = null;
    private DisplayManager mDisplayManager;
    private WebView mWebView2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);


        // Index 1 of this array, where there is one, is used as the secondary display.
        displays = mDisplayManager.getDisplays(null);
        mWebView2 = (WebView) findViewById(R.id.webview2);
        WebSettings webSettings2 = mWebView2.getSettings();

        // 设置与Js交互的权限
        webSettings2.setJavaScriptEnabled(true);
        boolean b= mWebView2.getSettings().getLoadsImagesAutomatically();
        boolean c= mWebView2.getSettings().getBlockNetworkImage();
        mWebView2.loadUrl("https://dc.pc.shop-portal.example");



        // Runs on every onCreate; a device with only one display shows the page alone.
        showSecondScreen();

    }

    @Override
    protected void onDestroy() {
        if (presentation1 != null) {
            presentation1.dismiss();
        }
        super.onDestroy();
    }


    /**
     * 打开副屏
     */
    public void showSecondScreen() {
        if (displays.length < 2) {
            return;
        }
        if (presentation1 == null) {
            presentation1 = new DemoPresentation1(this, displays[1]);
        }
        if (!presentation1.isShowing()) {
            presentation1.show();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        displays[1].getMetrics(outMetrics);
        Log.i("ScreenTag", " width " + outMetrics.widthPixels + " height "
                + outMetrics.heightPixels + " dpi " + outMetrics.densityDpi);
    }
}
