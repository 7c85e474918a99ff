/*
 * Shows a goods detail page inside a WebView inflated from a layout, with JavaScript on and links
 * followed in place. The owner drives it like a page: setPosition loads or resumes, setOnPause
 * pauses, and setOnDestroy tears the WebView down. After teardown webView is null, and each method
 * then returns without doing anything. loadedUrl remembers the last address, so repeated
 * setPosition calls with reload false do not load the same page again.
 */
package com.belrerel.store.ui.activity.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belrerel.store1318.R;

/**
 * 商品图文详情（生成UI）：在 WebView 中打开商品的图文详情页
 */
@SuppressLint("SetJavaScriptEnabled")
public class ColumnViewGoodsDetailsWebview extends LinearLayout {

    private WebView webView;

    /**
     * 已加载的地址
     */
    private String loadedUrl = "";

    public ColumnViewGoodsDetailsWebview(Context context) {
        super(context);
        initView(context);
    }

    public ColumnViewGoodsDetailsWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_goods_details_webview, this);
        webView = (WebView) findViewById(R.id.goods_details_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本 WebView 中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true marks the navigation as handled by the loadUrl call above, so the
                // WebView does not also load it by itself.
                return true;
            }
        });
    }

    /**
     * 打开图文详情地址；reload 为 true 时总是重新加载，为 false 时地址不变则不重复加载。空地址不加载
     */
    public void setPosition(String url, boolean reload) {
        if (webView == null || url == null || url.equals("")) {
            return;
        }
        // Resumed on every valid call, even when the address is unchanged and nothing is reloaded,
        // so a view paused by setOnPause comes back.
        webView.onResume();
        if (reload || !url.equals(loadedUrl)) {
            loadedUrl = url;
            webView.loadUrl(url);
        }
    }

    public void setOnPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * 移除并销毁 WebView，之后 setPosition 不再加载
     */
    public void setOnDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
