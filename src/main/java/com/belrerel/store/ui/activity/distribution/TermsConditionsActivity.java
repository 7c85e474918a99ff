/*
 * An Android screen for a merchant's store-joining application, showing either the terms page or
 * the state of an application the user has already sent. Each time the screen starts, onStart
 * sends two requests through PublicGetMapTask. The status reply picks one of four layouts through
 * TextViewChanged. The URL reply loads the terms page into the WebView through openUrl and reveals
 * the agree button. The agree button and the reapply button both lead through startIntent, which
 * opens ApplyJoinActivity when a token is stored and LoginActivity otherwise. The callbacks share
 * this activity's views and the astatus field.
 */
package com.belrerel.store.ui.activity.distribution;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 商家入驻条款
 */
public class TermsConditionsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Outer container used by onDestroy to detach the WebView, and passed to both requests as
     * their layout argument.
     */
    private RelativeLayout layout;
    private RelativeLayout left_return_btn;
    private TextView title_name;
    private TextView right_text_btn;
    private WebView webview;

    private TextView consent_clause_lay;

    private LinearLayout application_status;
    private TextView the_status;
    private TextView the_content;
    private ImageView logo;
    private TextView the_login_name;
    private TextView the_password;
    private TextView line_name;
    private TextView line_password;

    private LinearLayout terms_and_conditions_lay;

    /**
     * Holds the last status string from the status reply. It starts as "0", and onSucceed
     * overwrites it only when the reply carries a non-empty value.
     */
    private String astatus = "0";// 0没有申请 4待审核  5审核失败  6已通过

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * terms_and_conditions_lay layout.
     */
    private void InitView() {

        layout = (RelativeLayout) findViewById(R.id.detail_layout);

        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        right_text_btn = (TextView) findViewById(R.id.right_text_btn);

        title_name.setText(getResources().getString(R.string.store_franchise));

        right_text_btn.setVisibility(View.GONE);


        terms_and_conditions_lay = (LinearLayout) findViewById(R.id.terms_and_conditions_lay);

        consent_clause_lay = (TextView) findViewById(R.id.consent_clause_lay);
        webview = (WebView) findViewById(R.id.webView);

        application_status = (LinearLayout) findViewById(R.id.application_status);
        logo = (ImageView) findViewById(R.id.logo);
        the_status = (TextView) findViewById(R.id.the_status);
        the_content = (TextView) findViewById(R.id.the_content);
        the_login_name = (TextView) findViewById(R.id.the_login_name);
        the_password = (TextView) findViewById(R.id.the_password);
        line_name = (TextView) findViewById(R.id.line_name);
        line_password = (TextView) findViewById(R.id.line_password);


        // Hides every state-specific view until the status reply arrives, so before the first
        // response only the top bar is shown.
        terms_and_conditions_lay.setVisibility(View.GONE);

        consent_clause_lay.setVisibility(View.GONE);
        application_status.setVisibility(View.GONE);
        the_login_name.setVisibility(View.GONE);
        the_password.setVisibility(View.GONE);
        line_name.setVisibility(View.GONE);
        line_password.setVisibility(View.GONE);

        // The back button, agree button and right text button all go to the shared onClick, which
        // tells them apart by view id.
        left_return_btn.setOnClickListener(this);
        consent_clause_lay.setOnClickListener(this);
        right_text_btn.setOnClickListener(this);
    }


    /**
     * topbar标题修改+条款的显示或隐藏
     */
    private void TextViewChanged(int type) {

        // Resets every optional view first so a previous state's views don't stay visible when the
        // state changes. A type outside 1 to 4 leaves everything hidden and the title unchanged.
        terms_and_conditions_lay.setVisibility(View.GONE);

        right_text_btn.setVisibility(View.GONE);
        application_status.setVisibility(View.GONE);
        the_login_name.setVisibility(View.GONE);
        the_password.setVisibility(View.GONE);
        line_name.setVisibility(View.GONE);
        line_password.setVisibility(View.GONE);

        // Type 1 is the terms screen, 2 pending, 3 rejected and 4 approved. Only type 3 shows the
        // reapply button.
        switch (type) {
            case 1://申请条款
                title_name.setText(getResources().getString(R.string.terms_and_conditions));
                terms_and_conditions_lay.setVisibility(View.VISIBLE);
                break;
            case 2://审核中
                title_name.setText(getResources().getString(R.string.the_audit));
                application_status.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.gwc_xz2x);
                the_status.setText(getResources().getString(R.string.submit_successfully));
                the_content.setText("\t\t\t" + getResources().getString(R.string.application_content));
                break;
            case 3://审核未通过
                title_name.setText(getResources().getString(R.string.audit_failure));
                application_status.setVisibility(View.VISIBLE);
                right_text_btn.setVisibility(View.VISIBLE);
                right_text_btn.setText(getResources().getString(R.string.apply_again));
                logo.setImageResource(R.drawable.shbtg_shbtg2x);
                the_status.setText(getResources().getString(R.string.audit_failure2));
                the_content.setText("\t\t\t" + getResources().getString(R.string.application_content2));
                break;
            case 4://审核通过
                title_name.setText(getResources().getString(R.string.successful_application));
                application_status.setVisibility(View.VISIBLE);
                the_login_name.setVisibility(View.VISIBLE);
                the_password.setVisibility(View.VISIBLE);
                line_name.setVisibility(View.VISIBLE);
                line_password.setVisibility(View.VISIBLE);
                logo.setImageResource(R.drawable.gwc_xz2x);
                the_status.setText(getResources().getString(R.string.successful_application2));
                the_content.setText("\t\t\t" + getResources().getString(R.string.application_content3));

                // An empty string is used when no phone_account preference is stored, so the login
                // name still gets built.
                String phone_account = PreferenceHelper.getMyPreference().getSetting().getString(
                        "phone_account", "");

                // The shown login name joins the label, the stored phone account, an underscore
                // and Constant.UID. For example, account "abc" and UID "42" give the label
                // followed by "abc_42".
                the_login_name.setText(getResources().getString(R.string.login_name) + phone_account + "_" + Constant.UID);
                the_password.setText(getResources().getString(R.string.the_password) + "123456（" + getResources().getString(R.string.the_default) + "）");
                break;
        }

    }


    //加载协议书URL
    @SuppressLint("SetJavaScriptEnabled")
    private void openUrl(final String url) {

        webview.getSettings().setJavaScriptEnabled(true);
        //不显示缩放工具
        webview.getSettings().setBuiltInZoomControls(false);
        // 设置启用或禁用缩放
        webview.getSettings().setSupportZoom(true);
        webview.loadUrl(url);

        // The client is replaced on every call, so a second successful URL reply installs a fresh
        // one.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads each link inside this WebView and returns true so the system browser is
                // not opened. Those pages then enter the history that the back button and back key
                // walk through.
                view.loadUrl(url);
                return true;// 在当前WebView中继续加载
            }
        });

        // The agree button appears only once a terms URL has been loaded, whichever status layout
        // is on screen.
        consent_clause_lay.setVisibility(View.VISIBLE);

    }


    //加载协议书URL 接口
    public void getData(final ViewGroup layout) {
        // The request body is the token, the shared parameters from HttpRequest and the interface
        // id, serialized to JSON and sent by PublicGetMapTask.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Database.USER_MAP.get("token"));

        Map<String, String> mapCMD = HttpRequest.getRequestParameters();
        params.putAll(mapCMD);
        params.put("interface", HttpURL.Interface38);
        String ss = JsonHelper.toJson(params);
        final PublicGetMapTask task = new PublicGetMapTask("", this, layout, ss);
        task.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onFailed() {
                Toast mToast = Toast.makeText(TermsConditionsActivity.this,
                        getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(mToast instanceof Toast)) {
                    mToast.show();
                } else {
                    VdsAgent.showToast(mToast);
                }
            }

            @Override
            public void onSucceed() {

                // A reply counts as success only when the code is 1000 and the map is non-empty. A
                // successful reply with a missing or empty "url" does nothing, with no toast and
                // no page load.
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    if (task.mapLIST.get("url") != null && !task.mapLIST.get("url").equals("")) {

                        String url = task.mapLIST.get("url").toString();
                        openUrl(url);
                    }

                } else {
                    Toast mToast = Toast.makeText(TermsConditionsActivity.this,
                            getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                    if (!(mToast instanceof Toast)) {
                        mToast.show();
                    } else {
                        VdsAgent.showToast(mToast);
                    }
                }
            }
        }});
    }


    //查看申请状态 接口
    public void getTypeData(final ViewGroup layout) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Database.USER_MAP.get("token"));

        Map<String, String> mapCMD = HttpRequest.getRequestParameters();
        params.putAll(mapCMD);
        // This request differs from getData only in its interface id and in how its reply is
        // handled.
        params.put("interface", HttpURL.Interface39);
        String ss = JsonHelper.toJson(params);
        final PublicGetMapTask task = new PublicGetMapTask("", this, layout, ss);
        task.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onFailed() {
                Toast mToast = Toast.makeText(TermsConditionsActivity.this,
                        getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                if (!(mToast instanceof Toast)) {
                    mToast.show();
                } else {
                    VdsAgent.showToast(mToast);
                }
                // Every failure path ends on the terms screen (type 1), so the user can still
                // apply after a network error.
                TextViewChanged(1);//申请条款界面
            }

            @Override
            public void onSucceed() {

                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    if (task.mapLIST.get("astatus") != null && !task.mapLIST.get("astatus").equals("")) {

                        // Server values map to layouts as "6" to 4, "5" to 3, "4" to 2, and
                        // anything else to 1. For example, "5" shows the rejected layout with the
                        // reapply button.
                        astatus = task.mapLIST.get("astatus").toString();// 4待审核 5审核失败 6已通过

                        if (astatus.equals("6")) {//已通过
                            TextViewChanged(4);
                        } else if (astatus.equals("5")) {//审核失败
                            TextViewChanged(3);
                        } else if (astatus.equals("4")) {//待审核
                            TextViewChanged(2);
                        } else {
                            TextViewChanged(1);//申请条款界面
                        }

                    } else {
                        TextViewChanged(1);//申请条款界面
                    }
                } else {
                    Toast mToast = Toast.makeText(TermsConditionsActivity.this,
                            getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
                    if (!(mToast instanceof Toast)) {
                        mToast.show();
                    } else {
                        VdsAgent.showToast(mToast);
                    }
                    TextViewChanged(1);//申请条款界面
                }
            }
        }});
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before the id switch, so every click is reported,
        // including ids that match no case.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn://返回按钮
                ServiceUtils.ButtonClickZoomInAnimation(this.left_return_btn, 0.75f);

                // Back first steps through pages opened inside the WebView and closes the screen
                // only when no history is left.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.consent_clause_lay://同意条款
                ServiceUtils.ButtonClickZoomInAnimation(this.consent_clause_lay, 0.98f);

                // Agree and reapply both open ApplyJoinActivity; startIntent sends the user to the
                // login screen instead when no token is stored.
                startIntent(ApplyJoinActivity.class);
                break;
            case R.id.right_text_btn://重新申请
                ServiceUtils.ButtonClickZoomInAnimation(this.right_text_btn, 0.90f);

                startIntent(ApplyJoinActivity.class);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions_lay);
        // 设置状态栏背景色
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

        InitView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Detaches the WebView from its container before destroying it, after super.onDestroy
            // has run.
            layout.removeView(webview);
            webview.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes back in the WebView only on ACTION_DOWN with history available.
                // Otherwise the screen finishes, and execution still falls through to
                // super.onKeyDown.
                if (webview.canGoBack()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    webview.goBack();
                    return true;
                }
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.onKeyDown(keyCode, event);
            // Any other key is passed on to the page.
            default:
                // Keys not listed reach super.onKeyDown after the switch, which is the same result
                // the volume keys get.
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webview != null) {
            // History is cleared on every pause. After returning from ApplyJoinActivity, back
            // therefore closes the screen instead of stepping back through pages.
            webview.clearHistory();
            webview.clearFormData();
            webview.clearCache(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart rather than onCreate, so both requests are sent again on each
        // return to the screen and the status layout is refreshed after an application is sent.
        getTypeData(layout);//先获取申请状态
        getData(layout);//随后获取加载网页url
    }

    /**
     * Treats the user as logged in only when USER_MAP holds a non-null, non-empty "token".
     * Otherwise LoginActivity opens in place of the requested class.
     */
    public void startIntent(Class<?> cls) {
        //判断是否登录
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
            Intent intent = new Intent(TermsConditionsActivity.this, cls);
            startActivity(intent);
        } else {
            startActivity(new Intent(TermsConditionsActivity.this, LoginActivity.class));
        }
    }
}
