/*
 * Shows a full-screen WebView that loads the URL held in the "extra" string of its launch intent.
 * While the activity lives, it also loads the URL from any later broadcast with the app's
 * push-data action. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.taltetor.guard.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 显示推送通知所指的网页
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    /**
     * 接收MyReceiver传来的推送数据
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty extra loads nothing, so the page stays blank; this is the "{}"
            // case in the test.
            String url = intent.getStringExtra("extra");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // Passes the launch intent through the same receiver so the first URL loads without
        // waiting for a broadcast; this must follow the webView assignment, since onReceive uses
        // that field.
        dataReceiver.onReceive(this, getIntent());
        registerReceiver(dataReceiver, new IntentFilter("com.taltetor.guard.jpushDataStr"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dataReceiver);
        super.onDestroy();
    }
}
