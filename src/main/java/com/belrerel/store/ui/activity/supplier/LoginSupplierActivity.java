/*
 * Supplier login screen: the user picks one of two login versions, enters an account and password,
 * and taps login. The password is checked locally, then sent in MD5 form together with the
 * account, the chosen version code and common request parameters as JSON through LoginTask. The
 * task's result code decides between opening HomeActivity and showing an error toast. A successful
 * login saves the account, password and version both to preferences and to Database. onStart
 * closes the screen whenever a non-empty token is already present in Database.USER_MAP.
 */
package com.belrerel.store.ui.activity.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.EncodeUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.LoginTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store1318.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 供应商登录页
 */
public class LoginSupplierActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root layout of the screen, handed to LoginTask as its ViewGroup.
     */
    private View login_lay;
    private TextView zg_version_one, zg_version_two;
    /**
     * Version code sent as the request's "status" value. It is 1 for the first option and 3 for
     * the second, and it starts at 1 so the first option is the default.
     */
    private int version_type = 1;
    private EditText tv_zg_login_account,tv_zg_login_pwd;
    /**
     * Set to true by any failed password check. While it is true, no request is sent.
     */
    private boolean toast;
    private TextView tv_zg_login;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_zg);

        ActivityUtils.setStatusBarBackgroundColor(LoginSupplierActivity.this, Database.colorvalue_white);
        // Must run after setContentView, because initview looks up the views in that layout.
        initview();
    }


    private void initview() {
        login_lay=findViewById(R.id.login_layout_zg);
        tv_zg_login_account=findViewById(R.id.tv_zg_login_account);
        tv_zg_login_pwd=findViewById(R.id.tv_zg_login_pwd);
        zg_version_one=findViewById(R.id.zg_version_one);
        zg_version_two=findViewById(R.id.zg_version_two);
        tv_zg_login=findViewById(R.id.tv_zg_login);

        tv_zg_login.setOnClickListener(this);
        zg_version_one.setOnClickListener(this);
        zg_version_two.setOnClickListener(this);
    }


    /**
     * 点击空白处 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a finger-down event the keyboard is hidden if the helper decides the touch fell
        // outside the focused view. The event is then dispatched normally, so the touched view
        // still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, event)) {
                EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zg_version_one:
                // The first option is highlighted (filled background, white text) and the second
                // is shown as an outline. The second case mirrors this.
                version_type = 1;

                zg_version_one.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                zg_version_one.setTextColor(getResources().getColor(R.color.white));
                zg_version_two.setBackgroundResource(R.drawable.shape_main_tone_line5);
                zg_version_two.setTextColor(getResources().getColor(R.color.main_tone));
                break;

            case R.id.zg_version_two:
                // The second option maps to 3, not 2, and this value goes straight to the server
                // as "status".
                version_type = 3;
                zg_version_one.setBackgroundResource(R.drawable.shape_main_tone_line5);
                zg_version_one.setTextColor(getResources().getColor(R.color.main_tone));
                zg_version_two.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                zg_version_two.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.tv_zg_login:
                ServiceUtils.ButtonClickZoomInAnimation(tv_zg_login, 0.95f);
                // Reset on every tap so an earlier failed check does not block this attempt.
                toast = false;
                final String s_tv_zg_login_account = tv_zg_login_account.getText().toString();
                final String s_tv_zg_login_pwd = tv_zg_login_pwd.getText().toString();
                if (toast == false) {
                    // Checks run in this order and only the first failure is reported. An empty
                    // password gets one message. A length outside 6..20 inclusive gets another, so
                    // 5 or 21 characters fail and 6 or 20 pass. Only then is
                    // ActivityUtils.hasKongge applied. The account text has no check here, so an
                    // empty account is sent as it is.
                    if (s_tv_zg_login_pwd.length() == 0) {
                        Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.toast_reminder_colourful14),
                                Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else if (s_tv_zg_login_pwd.length() < 6 || s_tv_zg_login_pwd.length() > 20) {
                        Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.toast_reminder_colourful15),
                                Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else {
                        if (ActivityUtils.hasKongge(s_tv_zg_login_pwd)) {
                            Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.toast_reminder_colourful16),
                                    Toast.LENGTH_SHORT).show();
                            toast = true;
                        }
                    }
                    if (toast == false) {

                        // Keys are filled in this order: name, pwd and status, then the common
                        // parameters, then "interface". A common parameter with the same key
                        // overwrites an earlier entry, and "interface" always ends up as
                        // Interface_gmanagerlogin.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", s_tv_zg_login_account);
                        map.put("pwd", EncodeUtils.MD5(s_tv_zg_login_pwd));
                        map.put("status", version_type);
                        map.putAll(HttpRequest.getRequestParameters());
                        map.put("interface", HttpURL.Interface_gmanagerlogin);
                        String json = JsonHelper.toJson(map);
                        // The task receives the progress text, this activity, the layout, the JSON
                        // body and the raw account. Its result is read back through its code field
                        // inside the callback.
                        final LoginTask loginTask = new LoginTask(getResources().getString(R.string.in_the_login), LoginSupplierActivity.this, (ViewGroup) login_lay, json,s_tv_zg_login_account);
                        loginTask.execute(new TaskCallback() {
                            @Override
                            public void onSucceed() {
                                // 1000 means success, 1001 means the user does not exist and 1003
                                // means a wrong password. Any other code shows the generic
                                // login-failed message.
                                if (loginTask.code == 1000) {

                                    // A success code alone is not enough. Database.USER_MAP must
                                    // also be non-null, otherwise the generic failure toast is
                                    // shown.
                                    if (Database.USER_MAP != null) {
                                        // Each value is written with its own editor and commit.
                                        // The password is stored as typed, not as the MD5 sent to
                                        // the server.
                                        PreferenceHelper.getMyPreference().getEditor().putString("phone_account", s_tv_zg_login_account).commit();
                                        PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", s_tv_zg_login_pwd).commit();
                                        PreferenceHelper.getMyPreference().getEditor().putInt("version_type", version_type).commit();
                                        // Keeps the chosen version in memory as well as in
                                        // preferences for the rest of the app.
                                        Database.version_type = version_type;

                                        Intent intent = new Intent();
                                        intent.setClass(LoginSupplierActivity.this, HomeActivity.class);
                                        // Marks the home page entry flag as "1" before
                                        // HomeActivity starts, and passes empty from, type and
                                        // link extras.
                                        PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "1").commit();
                                        intent.putExtra("from", "");
                                        intent.putExtra("type", "");
                                        intent.putExtra("link", "");
                                        startActivity(intent);
                                        // Closing this screen keeps it off the back stack after
                                        // login.
                                        finish();
                                    } else {
                                        Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (loginTask.code == 1001) {
                                    Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.user_doesnot_exist), Toast.LENGTH_SHORT).show();
                                } else if (loginTask.code == 1003) {
                                    Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailed() {
                                // Covers the task failing outright, as opposed to returning an
                                // error code.
                                Toast.makeText(LoginSupplierActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first. If a stored session already holds a non-empty
        // token, the screen closes at once instead of showing the form.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
            if (Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
                finish();
            }
        }
    }
}
