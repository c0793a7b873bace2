/*
 * Opens a page in a WebView. startActivity packs the url and a type into the intent, onCreate
 * picks the title from the type and loads the url, and the back view finishes the screen.
 */
package com.zendeza.app.customer.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.zendeza.app.customer.R;

/**
 * 网页展示。type 为 "assets" 时是 assets 下的协议页，"web" 为网络地址
 */
public class WebViewActivity extends Activity {

    public static void startActivity(Context context, String url, String type) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Only the exact type "assets" gets the service agreement title; any other value, null
        // included, gets the details title.
        TextViewUtil.setText(this, R.id.title, "assets".equals(getIntent().getStringExtra("type")) ? "服务协议" : "详情");
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
        ViewUtil.setViewOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
