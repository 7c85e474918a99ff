/*
 * Shows the user's own QR code, lets them scan another code, and shares either one. onCreate binds
 * the views and then calls getData. getData posts one request, and its callback fills downurl,
 * downimg and downmsg. When a token and both invitation fields are present, downurl is swapped for
 * the invitation link. The QR image is then drawn from downurl on success or failure. Scanning
 * opens CaptureActivity, and onActivityResult switches to the result view and clears bool. onClick
 * reads bool to choose what the share button sends, and "my QR code" restores the first view.
 */
package com.belrerel.store.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.qrcode.activity.CaptureActivity;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.view.VScrollView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class BarCodeTestActivity extends BaseActivity implements View.OnClickListener {
    private Button button_share, button_scanning, button_my_qrcode;
    private VScrollView scrollView;
    private TextView resultTextView, the_explain;
    private LinearLayout my_qr_code;
    private View layout;
    /**
     * downurl starts empty, but initview replaces it with the app name string. If the request
     * fails or returns nothing usable, the QR encodes that text.
     */
    private String downurl = "", downimg = "", downmsg = "", scanResult = ""; // 下载路径，图片路径
    /**
     * True while the own-code panel is shown and false after a scan result is displayed. The share
     * branch in onClick depends on it.
     */
    private boolean bool = true;// 判断是否是自己的二维码
    private String mShareContent="";   // 分享文本内容
    private String mSharePicurl="";    // 分享图片url
    private RelativeLayout left_return_btn;
    private TextView title_name, qr_code_textview, invitation_code;
    private ImageView iv_qr_image;

    /**
     * initview must run before getData, because the request callback writes to the views and
     * relies on downurl already holding its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_layout);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        initview();
        getData();
    }

    /**
     * Sets the starting state: the own-code panel and scan button are visible, and the scan result
     * area and "my QR code" button are hidden. onClick restores the same four visibilities for
     * btn_scan_my_qrcode.
     */
    private void initview() {
        layout = findViewById(R.id.about_qrcode_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.my_qrcode2));
        downurl = getResources().getString(R.string.app_name);
        button_share = (Button) findViewById(R.id.qr_code_share);
        button_scanning = (Button) findViewById(R.id.btn_scan_barcode);
        button_my_qrcode = (Button) findViewById(R.id.btn_scan_my_qrcode);
        scrollView = (VScrollView) findViewById(R.id.scan_results_view);
        resultTextView = (TextView) findViewById(R.id.tv_scan_result);
        my_qr_code = (LinearLayout) findViewById(R.id.my_qr_code);
        iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
        qr_code_textview = (TextView) findViewById(R.id.qr_code_textview);
        invitation_code = (TextView) findViewById(R.id.invitation_code);
        the_explain = (TextView) findViewById(R.id.the_explain);

        scrollView.setVisibility(View.GONE);
        button_my_qrcode.setVisibility(View.GONE);
        my_qr_code.setVisibility(View.VISIBLE);
        button_scanning.setVisibility(View.VISIBLE);
        left_return_btn.setOnClickListener(this);
        button_share.setOnClickListener(this);
        button_scanning.setOnClickListener(this);
        button_my_qrcode.setOnClickListener(this);
    }

    /**
     * Builds the request as a map, serialises it to JSON, and runs PublicGetMapTask. Both
     * callbacks end by drawing the QR image, so the screen always gets a code.
     */
    public void getData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fduid", Constant.UID);
        // The token is sent only when the user map holds a non-empty token, so a request without
        // login still goes out.
        if (Database.USER_MAP != null
                && !Database.USER_MAP.equals("")
                && Database.USER_MAP.get("token") != null
                && !Database.USER_MAP.get("token")
                .equals("")) {
            params.put("token", Database.USER_MAP.get("token"));
        }
        // The common request parameters are merged after fduid and token. HashMap.putAll
        // overwrites any key they share.
        Map<String, String> param = HttpRequest.getRequestParameters();
        params.putAll(param);
        params.put("interface", HttpURL.Interface44);
        String cParams = JsonHelper.toJson(params);
        final PublicGetMapTask task = new PublicGetMapTask("", this, (ViewGroup) layout, cParams);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Fields change only for code 1000 with a non-empty map. Any other response keeps
                // the earlier values, such as the app name default in downurl.
                if (task.code == 1000 && task.mapLIST != null
                        && task.mapLIST.size() != 0) {
                    if (task.mapLIST.get("downurl") != null
                            && !(task.mapLIST.get("downurl"))
                            .equals("")) {// 二维码下载路径
                        downurl = task.mapLIST.get("downurl").toString();
                    }

                    if (task.mapLIST.get("downimg") != null
                            && !(task.mapLIST.get("downimg"))
                            .equals("")) {// 二维码分享图片
                        downimg = task.mapLIST.get("downimg").toString();
                    }
                    if (task.mapLIST.get("downmsg") != null
                            && !(task.mapLIST.get("downmsg"))
                            .equals("")) {// 二维码分享文本
                        downmsg = task.mapLIST.get("downmsg").toString();
                    }
                    // These two are local, so they matter only for the invitation branch below and
                    // are not kept for sharing.
                    String invitationurl = "";// 邀请链接
                    if (task.mapLIST.get("invitationurl") != null
                            && !(task.mapLIST.get("invitationurl"))
                            .equals("")) {
                        invitationurl = task.mapLIST.get("invitationurl").toString();
                    }
                    String invitation = "";// 邀请码
                    if (task.mapLIST.get("invitation") != null
                            && !(task.mapLIST.get("invitation"))
                            .equals("")) {
                        invitation = task.mapLIST.get("invitation").toString();
                    }
                    // The invitation line is shown only with a token present and both
                    // invitationurl and invitation non-empty. Every other case falls back to the
                    // plain QR caption.
                    if (Database.USER_MAP != null
                            && !Database.USER_MAP.equals("")
                            && Database.USER_MAP.get("token") != null
                            && !Database.USER_MAP.get("token")
                            .equals("")) {// 存在token才可展示邀请码
                        if (invitationurl != null
                                && !invitationurl.equals("")
                                && invitation != null
                                && !invitation.equals("")) {
                                qr_code_textview.setVisibility(View.GONE);
                                invitation_code.setVisibility(View.VISIBLE);
                                the_explain.setVisibility(View.VISIBLE);
                                // Both the QR image and the link passed to ShareUtil now carry the
                                // invitation URL instead of downurl from the server.
                                downurl = invitationurl;

                                // The displayed text is the localized label followed by the code.
                                // For example, label "Invitation code: " plus "AB12" gives
                                // "Invitation code: AB12".
                                invitation_code.setText(getResources().getString(R.string.the_invitation_code2) + invitation);
                        } else {
                            qr_code_textview.setVisibility(View.VISIBLE);
                            invitation_code.setVisibility(View.GONE);
                            the_explain.setVisibility(View.GONE);
                        }
                    } else {
                        qr_code_textview.setVisibility(View.VISIBLE);
                        invitation_code.setVisibility(View.GONE);
                        the_explain.setVisibility(View.GONE);
                    }
                }
                // This runs after the whole if block, so it also draws the QR when the code is not
                // 1000.
                ServiceUtils.createImage(BarCodeTestActivity.this, iv_qr_image, downurl);  // 生成二维码图片
            }

            @Override
            public void onFailed() {
                // downurl keeps its value from initview here, so the code encodes the app name
                // string.
                ServiceUtils.createImage(BarCodeTestActivity.this, iv_qr_image, downurl);  // 生成二维码图片
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, and only RESULT_OK is handled. A cancelled scan leaves the
        // screen unchanged. The request code 0 from onClick is not checked.
        switch (resultCode) {
            // 判断是否返回值
            case RESULT_OK:
                // 取得 返回的bundle
                Bundle bundle = data.getExtras();

                // 从bundle取得String数据,KEY为result
                scanResult = bundle.getString("result");
                my_qr_code.setVisibility(View.GONE);
                button_scanning.setVisibility(View.GONE);

                scrollView.setVisibility(View.VISIBLE);
                button_my_qrcode.setVisibility(View.VISIBLE);
                resultTextView.setText(scanResult);
                // Turns emails, web addresses and phone numbers in the scanned text into tappable
                // links.
                Linkify.addLinks(resultTextView, Linkify.EMAIL_ADDRESSES
                        | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                // From here on, sharing sends the scanned text instead of the invitation text.
                bool = false;

                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the switch handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                // The back button uses a 0.85 scale, and the other buttons use 0.9.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                finish();
                break;
            case R.id.qr_code_share:        // 分享
                ServiceUtils.ButtonClickZoomInAnimation(button_share, 0.9f);
                // The share picture falls back to downurl when the server sent no image.
                if (downimg != null && !downimg.equals("")) {
                    mSharePicurl = downimg;
                } else {
                    mSharePicurl = downurl;
                }
                // In own-code mode the text is downmsg if the server gave one. Otherwise it is a
                // string resource: invite_join when Constant.UID equals 160, or invite_download
                // followed by the app name.
                if (bool) {
                    if (downmsg != null && !downmsg.equals("")) {
                        mShareContent = downmsg;
                    } else { // 邀请二维码
                        if (Constant.UID == 160) {
                            mShareContent = getResources().getString(R.string.invite_join);
                        } else {
                            mShareContent = getResources().getString(R.string.invite_download) + getResources().getString(R.string.app_name);
                        }
                    }
                } else { // 扫描二维码
                    mShareContent = scanResult;
                }
                // downurl is passed as the third argument in both modes, so the invitation or
                // download link goes along even when sharing a scan result.
                ShareUtil.initOnekeyShare(BarCodeTestActivity.this, mShareContent,
                        mSharePicurl, downurl);
                break;
            case R.id.btn_scan_barcode:     // 扫描二维码
                ServiceUtils.ButtonClickZoomInAnimation(button_scanning, 0.9f);
                Intent intent = new Intent(BarCodeTestActivity.this,
                        CaptureActivity.class);
                // Request code 0 is sent, and onActivityResult ignores it.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_scan_my_qrcode:   // 我的二维码
                ServiceUtils.ButtonClickZoomInAnimation(button_my_qrcode, 0.9f);
                scrollView.setVisibility(View.GONE);
                button_my_qrcode.setVisibility(View.GONE);
                my_qr_code.setVisibility(View.VISIBLE);
                button_scanning.setVisibility(View.VISIBLE);
                // Switching back to own-code mode makes the next share use the invitation text
                // again.
                bool = true;
                break;
        }
    }

    /**
     * Only calls the base class and adds no work of its own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
}
