/*
 * Presentation that fills a secondary display with a JavaScript-enabled WebView loading a fixed
 * shop page. NewActivity creates it for the second display and shows it; onCreate inflates
 * presentation_content1, reads the display list and web settings, and starts the page load.
 */
package com.jalrara.sunmioutprint;

import android.app.Presentation;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.dianzhangbao.diancan.R;

import java.util.Calendar;

public class DemoPresentation1 extends Presentation {
    private Display[] displays;
    private static final int MIN_MOVE = 200;
    private DisplayManager mDisplayManager;
    private GestureDetector mDetector;
    private Context mContext;
    private ViewFlipper vflp_help;
    private Button jump_bt1, jump_bt2;
    private WebView mWebView;

    /**
     * outerContext is kept for the DisplayManager lookup; the layout appears on the given display.
     */
    public DemoPresentation1(Context outerContext, Display display) {
        super(outerContext, display);
        mContext = outerContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a WebView with id webview; otherwise findViewById returns null
        // and getSettings below throws.
        setContentView(R.layout.presentation_content1);

        Resources r1 = getContext().getResources();

        Display mDisplay = getDisplay();
        int mCurDisplayId = mDisplay.getDisplayId();

        Calendar c2 = Calendar.getInstance();

        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);

        displays = mDisplayManager.getDisplays(null);

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();

        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);

        boolean b= mWebView.getSettings().getLoadsImagesAutomatically();
        boolean c= mWebView.getSettings().getBlockNetworkImage();
        // JavaScript was enabled before this call, so scripts run on the first load; the page
        // needs network access.
        mWebView.loadUrl("https://www.shop-portal.example");
    }
}
