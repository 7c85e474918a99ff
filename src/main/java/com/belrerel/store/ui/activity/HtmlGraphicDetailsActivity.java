/*
 * Shows a web page from the "strUrl" intent extra, and the "title" extra decides which header is
 * shown. onCreate only binds the views and sets up the header. onStart loads the page through
 * openUrl while the WebView has no URL yet. openUrl configures settings and clients, asks for
 * location permission on API 23 and up, and starts the load. The back key and both header buttons
 * step back through WebView history before finishing. onPause wipes history, form data and cache,
 * so after a pause the next back press finishes the screen.
 */
package com.belrerel.store.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class HtmlGraphicDetailsActivity extends BaseActivity implements View.OnClickListener{
    private View top;
    private String title;       //网页标题,标题为空，使用公共标题栏，标题非空，使用自定标题栏
    private String strUrl;       //网页地址
    private TextView the_title;

    //返回按钮
    private RelativeLayout return_btn, left_return_btn;

    //链接网页布局
    private RelativeLayout detail_layout;

    //显示网页
    private WebView webview;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Both back buttons behave the same: they go back in WebView history while there is
            // any, and otherwise finish.
            case R.id.the_return_btn:     //公共标题，返回按钮
                ServiceUtils.ButtonClickZoomInAnimation(return_btn, 0.75f);
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
                break;

            case R.id.left_return_btn:     //自定标题，返回按钮
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_graphic_details);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

        // A missing or empty extra leaves title or strUrl at null.
        if (getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().getStringExtra("strUrl") != null && !getIntent().getStringExtra("strUrl").equals("")) {
            strUrl = getIntent().getStringExtra("strUrl");
        }

        //布局
        detail_layout = (RelativeLayout)findViewById(R.id.detail_layout);
        top = (RelativeLayout) findViewById(R.id.goods_detail_top);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        the_title = (TextView)findViewById(R.id.the_title);
        return_btn = (RelativeLayout) findViewById(R.id.the_return_btn);

        left_return_btn.setOnClickListener(this);
        return_btn.setOnClickListener(this);

        // A non-empty title shows the top bar with its text and hides the_return_btn; without a
        // title the top bar is hidden and the_return_btn is shown instead.
        if (title != null && !title.equals("")){
            top.setVisibility(View.VISIBLE);
            return_btn.setVisibility(View.GONE);
            the_title.setText(title);
        }else{
            top.setVisibility(View.GONE);
            return_btn.setVisibility(View.VISIBLE);
        }

        // The WebView is bound last; onStart, which runs after onCreate, depends on it.
        webview = (WebView)findViewById(R.id.webView);
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Takes the WebView out of detail_layout before destroying it, and only then calls
            // super.
            detail_layout.removeView(webview);
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: Back pressed with history goes back and consumes the event. Volume keys get
        // default handling. Back with no history finishes and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
            webview.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //清除webview
    @Override
    protected void onPause() {
        if (webview != null) {
            //清除历史、表单数据和缓存
            webview.clearHistory();
            webview.clearFormData();
            // The true argument makes clearCache also delete the cached files on disk, not only
            // the in-memory cache.
            webview.clearCache(true);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        // getUrl is null only until the first load, so coming back to the screen later does not
        // reload the page.
        if (webview.getUrl() == null) {
            openUrl(strUrl);
        }
        super.onStart();
    }

    //以下是动态链接HTML
    @SuppressLint("SetJavaScriptEnabled")
    private void openUrl(String url) {
        WebSettings set = this.webview.getSettings();
        // 设置WebView是否支持JavaScript。
        set.setJavaScriptEnabled(true);
        // 不显示内置缩放控件。
        set.setBuiltInZoomControls(false);
        // 设置是否支持缩放。
        set.setSupportZoom(true);
        set.setDatabaseEnabled(true);
        // 设置定位的数据库路径
        set.setGeolocationDatabasePath(this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath());
        // 启用定位
        set.setGeolocationEnabled(true);
        // 设置可以使用localStorage
        set.setDomStorageEnabled(true);
        WebView webView = this.webview;
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The dialog cannot be cancelled, so the user must press OK (grant) or Cancel
                // (deny) to send an answer to the page.
                new AlertDialog.Builder(HtmlGraphicDetailsActivity.this)
                        .setMessage(origin)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        };
        if(!(webView instanceof WebView)){
            webView.setWebChromeClient(chromeClient);
        }else{
            VdsAgent.setWebChromeClient(webView,chromeClient);}

        // On API 23 and up, coarse and fine location are both requested with request code 1 when
        // coarse location is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //申请COARSE_LOCATION权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                Log.d("TTTT","弹出提示");
            }
        }

        this.webview.loadUrl(url);
        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigated link is loaded in this same WebView, and returning true keeps it
                // from opening in another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }

}
