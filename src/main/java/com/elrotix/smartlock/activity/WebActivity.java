/*
 * Shows one web page chosen by the "activity_type" extra, with a matching title and a back button
 * that closes the screen. onCreate picks the title and path, then loads Constants.Net.WEB_BASE
 * plus that path into the WebView. onBackPressed walks back through the pages opened inside the
 * WebView before it leaves the screen.
 */
package com.elrotix.smartlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.core.Constants;

/**
 * Shows a page of the vendor's web site: "activity_type" 1 the product center, 2 the service
 * center, 3 the shop. The web host is the setting smartlock.web.base.
 */
public class WebActivity extends Activity {
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_SERVICE = 2;
    public static final int TYPE_SHOP = 3;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        String base = Constants.Net.WEB_BASE;
        String path;
        // A missing extra, or any value other than 2 or 3, falls to the default branch and opens
        // the product page; e.g. 2 sets the service title and loads WEB_BASE + "/service".
        switch (getIntent().getIntExtra("activity_type", TYPE_PRODUCT)) {
            case TYPE_SERVICE:
                title.setText(R.string.screens_service_center);
                path = "/service";
                break;
            case TYPE_SHOP:
                title.setText(R.string.screens_shop);
                path = "/shop";
                break;
            default:
                title.setText(R.string.screens_product_center);
                path = "/product";
                break;
        }
        webView = (WebView) findViewById(R.id.webView);
        // links open inside this screen
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(base + path);
    }

    @Override
    public void onBackPressed() {
        // webView is set in onCreate, so this relies on onCreate having run; the back key finishes
        // the activity only when no earlier page is left.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
