/*
 * Collects a display name, a sex choice, a phone number, an SMS verification code and two ID
 * photos, uploads the photos to an Alibaba OSS bucket, then sends everything to the server.
 * onCreate starts getData, which fetches the OSS settings and builds the client, and initview
 * binds the views and registers with EventBus so picker events can fill the ChooseAdapter grid.
 * The submit flow runs checkPersonalInfo, then toSend on a worker thread, then handler message 3,
 * then submitPersonalInfo, which on success writes cid, nick, phone, sex and hasinfo into
 * Database.USER_MAP and preferences before finishing. The SMS button runs getSmsCheckCode, then a
 * countdown driven by handler messages 1 and 2, and is gated by sms_btn_bool.
 */
package com.belrerel.store.ui.activity.express;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.ImageUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.imagepicker.ChooseAdapter;
import com.belrerel.store.sdk.imagepicker.EventEntry;
import com.belrerel.store.sdk.imagepicker.PhotosActivity;
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store.sdk.photoselector.util.PublicWay;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.litao.android.lib.Utils.GridSpacingItemDecoration;
import com.litao.android.lib.entity.PhotoEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑基本信息测试页面
 */
public class ExpressEditPersonalInfoTestActivity extends BaseActivity implements View.OnClickListener, ChooseAdapter.OnItmeClickListener {

    private RelativeLayout left_return_btn;
    private RoundImageView avatarRoundImageView;
    private EditText editNameEditText;
    private RelativeLayout setSexRelativeLayout;
    private TextView editSexTextView;
    private EditText phoneEditText;
    private TextView getCheckCodeTextView;
    private EditText checkEditText;
    private TextView submitTextView;
    /**
     * Root view of the form: pop_sex is shown over it and submitPersonalInfo hands it to
     * PublicGetTask as a ViewGroup.
     */
    private View layout;
    /**
     * 短信验证码
     */
    private boolean sms_toast = false;
    /**
     * Gate for the SMS button: false while a send request is pending or the countdown runs, true
     * again after a failed request, any code other than 1000, or the end of the countdown.
     */
    private boolean sms_btn_bool = true;
    /**
     * Set in onDestroy so handler case 1 stops scheduling further ticks.
     */
    private boolean stopThread = false;
    /**
     * Seconds left in the resend countdown; case 1 decrements before displaying, so the first
     * label shows 59, and case 2 resets it to 60.
     */
    private long time = 60L;

    private LinearLayout ll_popup_sex;
    private PopupWindow pop_sex = null;
    private PopupWindow pop_photo = null;
    private String type = "1";

    private LinearLayout ll_popup_photo;

    /**
     * OSS settings filled only by a successful getData; until then oss stays null and toSend
     * uploads nothing, so message 3 arrives with too few URLs and reports failure.
     */
    private String endpoint = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String testBucket = "";
    private OSS oss;

    private String photofilename;
    private static final int TAKE_PICTURE = 0x22;
    /**
     * Target file for the camera intent, built from the current time in
     * takePhotoRequestPermission.
     */
    protected String photoPath;

    /**
     * Cleared when the upload thread starts and set again when toSend is given an empty list.
     */
    private boolean btnbool = true;
    private boolean toast;

    /**
     * Three-column grid of picked photos; the adapter's getData list is what checkPersonalInfo
     * counts and toSend uploads.
     */
    private RecyclerView image_pickeer_recycler_view;
    private ChooseAdapter imageChooseAdapter;

    /**
     * Shared by toSend, handler case 3 and submitPersonalInfo; each step dismisses the dialog the
     * step before it showed.
     */
    private ProgressDialog progressDialog = null;

    private static final String photoSTR = "1";
    /**
     * Number of ID photos: checkPersonalInfo rejects fewer, handler case 3 needs exactly this many
     * uploaded URLs, and PhotosActivity receives it as image_num.
     */
    private static final int photoSIZE = 2;

    /**
     * URLs of uploaded photos, filled by the upload thread and replaced by a new empty list before
     * each new upload.
     */
    public ArrayList<String> photo_picPath = new ArrayList<String>();

    /**
     * True after a complete upload so a repeated submit reuses photo_picPath; reset on upload
     * failure and when a new photo arrives through photoMessageEvent.
     */
    private boolean isPicUpload = false;

    /**
     * Form values captured by checkPersonalInfo and sent by submitPersonalInfo; sex holds "1" or
     * "2".
     */
    private String realName = "";
    private String sex = "";
    private String phone = "";
    private String checkCode = "";
    private String headimage = "";
    private boolean ShortMessage;

    /**
     * Checks the phone field in order (empty, shorter than 11 characters, ActivityUtils.hasKongge
     * true) and shows a toast at the first hit; only when none hits does it send the SMS request
     * and, on code 1000, start the countdown.
     */
    private void getSmsCheckCode() {//生成短信验证码
        // Taps while sms_btn_bool is false, during a pending request or a running countdown, do
        // nothing.
        if (sms_btn_bool) {
            sms_toast = false;
            String phoneNum = phoneEditText.getText().toString();
            if (phoneNum.length() == 0) {
                Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT).show();
                sms_toast = true;
            } else if (phoneNum.length() < 11) {
                Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT).show();
                sms_toast = true;
            } else if (ActivityUtils.hasKongge(phoneNum)) {
                Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT).show();
                sms_toast = true;
            }
            if (!sms_toast) {
                // Request body: the phone, the common parameters from HttpRequest and the
                // send-message interface name, serialized to JSON.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("phone", phoneNum);
                map.putAll(HttpRequest.getRequestParameters());
                map.put("interface", HttpURL.Interface_Logistics_sendMessage);
                String jsonString = JsonHelper.toJson(map);
                final PublicGetTask task = new PublicGetTask("", ExpressEditPersonalInfoTestActivity.this, null, jsonString);
                // Cleared before execute so a second tap while the request is in flight is
                // ignored.
                sms_btn_bool = false;
                task.execute(new TaskCallback() {
                    @Override
                    public void onSucceed() {
                        // Code 1000 keeps the button disabled until the countdown ends; every
                        // other code re-enables it at once.
                        sms_btn_bool = task.code != 1000;
                        if (task.code == 1000) {
                            // The hasMessages check keeps a second countdown loop from starting
                            // alongside a running one.
                            if (!handler.hasMessages(1)) {
                                handler.sendEmptyMessage(1);
                            }
                        } else if (task.code == 1001) {
                            Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT).show();
                        } else if (task.code == 1055) {
                            Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.verification_code_isno2), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT).show();
                        sms_btn_bool = true;
                    }
                });
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: time 60 becomes 59 on the first tick and the next tick is queued 1000
                    // ms later; after 60 ticks time is 0 and the next message 1 hands over to case
                    // 2.
                    if (time > 0) {
                        sms_btn_bool = false;
                        time--;
                        getCheckCodeTextView.setText(String.format(getResources().getString(R.string.re_acquisition2), time));
                        if (!stopThread) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    } else {
                        handler.sendEmptyMessage(2);// 此时去发消息，执行case 2
                    }
                    break;
                case 2:
                    getCheckCodeTextView.setText(getResources().getString(R.string.re_acquisition3));
                    sms_btn_bool = true;
                    time = 60;// 重置时间
                    break;
                case 3:
                    // msg.obj is the list the upload thread filled, so assigning it back makes the
                    // URLs available to submitPersonalInfo.
                    photo_picPath = (ArrayList<String>) msg.obj;
                    //上传图片完成
                    if (photo_picPath != null && photo_picPath.size() == photoSIZE) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources()
                                .getString(R.string.upload_pic_success), Toast.LENGTH_SHORT).show();
                        isPicUpload = true;
                        // Submission follows directly from a complete upload, so the user does not
                        // need to tap submit again.
                        submitPersonalInfo();
                    } else {
                        //上传图片失败
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Clearing the flag and the list makes the next submit upload every photo
                        // again.
                        isPicUpload = false;
                        photo_picPath = null;
                        photo_picPath = new ArrayList<String>();
                        Toast.makeText(ExpressEditPersonalInfoTestActivity.this, getResources()
                                .getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds the views, registers this activity with EventBus before any picker event can arrive
     * (onDestroy unregisters), sets up the photo grid and click listeners, then fills defaults
     * through setData.
     */
    private void initview() {
        layout = findViewById(R.id.editPersonalInfoLinearLayout);// 实名认证界面
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);// 返回
        avatarRoundImageView = (RoundImageView) findViewById(R.id.avatarRoundImageView);
        editNameEditText = (EditText) findViewById(R.id.editNameEditText);
        setSexRelativeLayout = (RelativeLayout) findViewById(R.id.setSexRelativeLayout);
        editSexTextView = (TextView) findViewById(R.id.editSexTextView);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        getCheckCodeTextView = (TextView) findViewById(R.id.getCheckCodeTextView);
        checkEditText = (EditText) findViewById(R.id.checkEditText);
        submitTextView = (TextView) findViewById(R.id.submitTextView);
        //注册事件
        EventBus.getDefault().register(this);
        image_pickeer_recycler_view = (RecyclerView) findViewById(R.id.image_pickeer_recycler_view);
        imageChooseAdapter = new ChooseAdapter(this);
        // The column count of 3 matches the first argument of GridSpacingItemDecoration.
        image_pickeer_recycler_view.setLayoutManager(new GridLayoutManager(this, 3));
        image_pickeer_recycler_view.setAdapter(imageChooseAdapter);
        image_pickeer_recycler_view.addItemDecoration(new GridSpacingItemDecoration(3, 4, true));
        // 点击事件
        left_return_btn.setOnClickListener(this);
        setSexRelativeLayout.setOnClickListener(this);
        getCheckCodeTextView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);

        setData();
    }

    /**
     * Defaults sex to "1" with the male label so the sex check in checkPersonalInfo passes even if
     * the popup is never opened, and prefills the avatar and name from the clogo and nick entries
     * of USER_MAP, using a drawable or empty text when these are missing.
     */
    private void setData() {
        sex = "1";
        editSexTextView.setText(getResources().getString(R.string.the_man));//性别=男

        String clogo = Database.USER_MAP.get("clogo");
        String nick = Database.USER_MAP.get("nick");
        if (clogo != null && !clogo.equals("")) {
            ImageLoader.setPicture(clogo, avatarRoundImageView, ImageView.ScaleType.CENTER_CROP);
        } else {
            avatarRoundImageView.setImageResource(R.drawable.qd_grzxtx);
        }
        if (nick != null && !nick.equals("")) {
            editNameEditText.setText(nick);
        } else {
            editNameEditText.setText("");
        }
    }

    /**
     * Joins the uploaded URLs with ";" (two URLs a and b become "a;b"), posts them with the
     * captured form values, and on the result updates USER_MAP, Database.EntityName, preferences
     * and Constant.IS_PERSONALINFO_SUBMIT.
     */
    private void submitPersonalInfo() {
        progressDialog = ProgressDialog.show(
                ExpressEditPersonalInfoTestActivity.this,
                "",
                getResources().getString(
                        R.string.uploading_info), true);
        // Cancelable, so the user can close the dialog while the request continues.
        progressDialog.setCancelable(true);
        //拼接图片地址
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < photo_picPath.size(); i++) {
            if (i == 0) {
                sb.append(photo_picPath.get(0));
            } else {
                sb.append(";" + photo_picPath.get(1));
            }
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("openid", Database.USER_MAP.get("openid"));
        map.put("nickname", realName);
        map.put("sex", sex);
        map.put("headimgurl", headimage);
        map.put("phone", phone);
        map.put("syscode", checkCode);
        map.put("idcardpic", sb);

        // Common request parameters are merged after the form fields, then the interface name is
        // set.
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_addUserData);
        String jsonString = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", ExpressEditPersonalInfoTestActivity.this, (ViewGroup) layout, jsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Code 1000 is the only success path; it is also the only one that finishes the
                // activity.
                if (task.code == 1000) {
                    Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                            getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
                    String result = task.resultString;
                    String cid = "";
                    if (result != null && !result.equals("")) {
                        try {
                            // cid is read only when the response has a non-empty "result" field;
                            // otherwise it stays empty.
                            String flag = new JSONObject(result).optString("result");
                            if (flag != null && !flag.equals("")) {
                                cid = new JSONObject(result).optString("cid");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty or missing cid is stored as an empty string in USER_MAP, EntityName
                    // and preferences alike.
                    if (cid != null && !cid.equals("")) {
                        Database.USER_MAP.put("cid", cid);
                        Database.EntityName = cid;
                        PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                    } else {
                        Database.USER_MAP.put("cid", "");
                        Database.EntityName = "";
                        PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                    }
                    // Each value is written both to preferences and to USER_MAP, so both stores
                    // reflect the submitted profile.
                    PreferenceHelper.getMyPreference().getEditor().putString("sex", sex).commit();
                    PreferenceHelper.getMyPreference().getEditor().putString("nick", realName).commit();
                    PreferenceHelper.getMyPreference().getEditor().putString("phone", phone).commit();
                    PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "yes").commit();

                    Database.USER_MAP.put("nick", realName);
                    Database.USER_MAP.put("phone", phone);
                    Database.USER_MAP.put("sex", sex);
                    Database.USER_MAP.put("hasinfo", "yes");

                    //成功
                    Constant.IS_PERSONALINFO_SUBMIT = true;
                    // The shared Bimp selection is cleared before finishing, as the exit dialog
                    // also does.
                    Bimp.tempSelectBitmapAll.clear();
                    finish();
                } else if (task.code == 1001) {
                    Database.USER_MAP.put("cid", "");
                    PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                    Database.EntityName = "";
                    Database.USER_MAP.put("hasinfo", "no");
                    PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();

                    Constant.IS_PERSONALINFO_SUBMIT = false;
                    Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                            getResources().getString(R.string.submit_failure),
                            Toast.LENGTH_SHORT).show();
                } else if (task.code == 1003) {
                    Database.EntityName = "";
                    Database.USER_MAP.put("cid", "");
                    PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                    Database.USER_MAP.put("hasinfo", "no");
                    PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();

                    Constant.IS_PERSONALINFO_SUBMIT = false;
                    Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                            getResources().getString(R.string.verification_code_iswrong),
                            Toast.LENGTH_SHORT).show();
                } else if (task.code == 1005) {
                    Database.EntityName = "";
                    Database.USER_MAP.put("cid", "");
                    PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                    Database.USER_MAP.put("hasinfo", "no");
                    PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();

                    Constant.IS_PERSONALINFO_SUBMIT = false;
                    Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                            getResources().getString(R.string.phone_registered),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Database.EntityName = "";
                    Database.USER_MAP.put("cid", "");
                    PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                    Database.USER_MAP.put("hasinfo", "no");
                    PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();

                    Constant.IS_PERSONALINFO_SUBMIT = false;
                    Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                            getResources().getString(R.string.submit_failure),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Database.EntityName = "";
                Database.USER_MAP.put("cid", "");
                PreferenceHelper.getMyPreference().getEditor().putString("cid", Database.USER_MAP.get("cid")).commit();
                Database.USER_MAP.put("hasinfo", "no");
                PreferenceHelper.getMyPreference().getEditor().putString("hasinfo", "no").commit();

                Constant.IS_PERSONALINFO_SUBMIT = false;
                Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                        getResources().getString(R.string.submit_failure),
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Used both for the runtime permission request and for returning from the settings screen,
     * where onActivityResult repeats the permission check.
     */
    private final int REQUEST_TAKE_PHOTO_PERMISSION = 11;

    /**
     * Android's rationale check is false both before the first request and after a permanent
     * denial; the stored flag, saved before each request, tells these apart. If the flag is set
     * and the rationale check is false, the user is sent to settings. Otherwise permission is
     * requested, and once it is granted the camera is launched.
     */
    private void takePhotoRequestPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (PreferenceHelper.getInstance().getFlag() && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
                        this);
                builder.setMessage(getResources().getString(R.string.storage_permission_hint));
                builder.setPositiveButton(
                        getResources().getString(R.string.setting_hint),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startAppSetting();
                            }
                        });
                builder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                PreferenceHelper.getInstance().putFlag(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_TAKE_PHOTO_PERMISSION);
            }
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // File name is the current time in milliseconds with a .PNG suffix under the external
            // storage directory.
            photoPath = Environment.getExternalStorageDirectory() + "/Photo_Hhr/" + timeStamp + ".PNG";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, TAKE_PICTURE);
            // pop_photo is dismissed only on the granted path, after the camera activity is
            // started.
            pop_photo.dismiss();
            ll_popup_photo.clearAnimation();
        }
    }

    /**
     * 让最新的照片显示在相册中
     */
    private void updateGallery(String path) {
        // The scan runs asynchronously; the callback ignores its result.
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Captures the form into fields, takes the head image from USER_MAP clogo, and checks name,
     * sex, phone, code and photo count in that order. The first empty one shows a toast and
     * returns. When all pass, it reuses earlier URLs if isPicUpload is set, or starts a fresh
     * upload.
     */
    protected void checkPersonalInfo() {
        realName = editNameEditText.getText().toString();
        phone = phoneEditText.getText().toString();
        checkCode = checkEditText.getText().toString();
        headimage = Database.USER_MAP.get("clogo");
        if (realName == null || realName.equals("")) {
            ToastUtil.showShortToast(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.input_real_name));
            return;
        }
        if (sex == null || sex.equals("")) {
            ToastUtil.showShortToast(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.input_sex));
            return;
        }
        if (phone == null || phone.equals("")) {
            ToastUtil.showShortToast(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.input_phone));
            return;
        }
        if (checkCode == null || checkCode.equals("")) {
            ToastUtil.showShortToast(ExpressEditPersonalInfoTestActivity.this, getResources().getString(R.string.input_check_code));
            return;
        }
        final List<PhotoEntry> photoList = imageChooseAdapter.getData();
        // With photoSIZE 2, choosing one photo shows the upload-ID toast and stops here.
        if (photoList == null || photoList.size() == 0 || photoList.size() < photoSIZE) {
            Toast.makeText(ExpressEditPersonalInfoTestActivity.this,
                    getResources().getString(R.string.upload_id_image),
                    Toast.LENGTH_SHORT).show();
            toast = true;
            return;
        }
        if(isPicUpload) {
            submitPersonalInfo();
        } else {
            // A fresh list is needed because toSend captures this reference for its worker thread.
            photo_picPath = null;
            photo_picPath = new ArrayList<String>();
            toSend(photoList);
        }
    }

    /**
     * Asks the server for OSS settings and builds the client only when code is 1000 and all four
     * fields are non-empty. onFailed does nothing, so oss stays null and later uploads are
     * skipped.
     */
    public void getData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface41);
        String jsonString = JsonHelper.toJson(map);
        final PublicGetMapTask task = new PublicGetMapTask("",null,null, jsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0
                        && task.mapLIST.get("endpoint") != null && !task.mapLIST.get("endpoint").equals("")
                        && task.mapLIST.get("accessKeyId") != null && !task.mapLIST.get("accessKeyId").equals("")
                        && task.mapLIST.get("accessKeySecret") != null && !task.mapLIST.get("accessKeySecret").equals("")
                        && task.mapLIST.get("bucket") != null && !task.mapLIST.get("bucket").equals("")) {
                    endpoint = task.mapLIST.get("endpoint").toString();
                    accessKeyId = task.mapLIST.get("accessKeyId").toString();
                    accessKeySecret = task.mapLIST.get("accessKeySecret").toString();
                    testBucket = task.mapLIST.get("bucket").toString();

                    OSSPlainTextAKSKCredentialProvider credentialProvider =
                            new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
                    ClientConfiguration conf = new ClientConfiguration();
                    // 15 s connection and socket timeouts, at most 5 concurrent requests and up to
                    // 2 retries on error.
                    conf.setConnectionTimeout(15 * 1000);
                    conf.setSocketTimeout(15 * 1000);
                    conf.setMaxConcurrentRequest(5);
                    conf.setMaxErrorRetry(2);
                    OSSLog.enableLog();
                    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.express_edit_personal_info_test);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        PublicWay.from = 3;
        // Clears URLs left over in this instance's list before the form starts.
        photo_picPath.clear();
        getData();
        initview();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void photoMessageEvent(PhotoEntry photo) {
        isPicUpload = false;
        imageChooseAdapter.appendPhoto(photo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void photosMessageEvent(EventEntry entry) {
        if (entry.id == 16) {
            imageChooseAdapter.reloadList(entry.photos);
        }
    }

    /**
     * Asks for confirmation and, on exit, clears the shared Bimp selection before finishing.
     */
    public void showAlertDialog() {
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(ExpressEditPersonalInfoTestActivity.this);
        builder.setMessage(getResources().getString(R.string.the_exit_edit));
        builder.setPositiveButton(getResources().getString(R.string.the_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bimp.tempSelectBitmapAll.clear();
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);
                finish();
                break;
            case R.id.setSexRelativeLayout:
                ServiceUtils.ButtonClickZoomInAnimation(setSexRelativeLayout, 0.75f);
                setSexPopupWindow();
                // The popup is rebuilt on every tap, so the animation targets the fresh
                // ll_popup_sex.
                ll_popup_sex.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop_sex.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.getCheckCodeTextView:
                ServiceUtils.ButtonClickZoomInAnimation(getCheckCodeTextView, 0.75f);
                getSmsCheckCode();
                break;
            case R.id.submitTextView:
                ServiceUtils.ButtonClickZoomInAnimation(submitTextView, 0.75f);
                checkPersonalInfo();
                // checkPersonalInfo has already started any upload, and the worker thread holds
                // its own reference, so replacing the field here does not affect the list sent
                // with message 3.
                if (!isPicUpload) {
                    photo_picPath = null;
                    photo_picPath = new ArrayList<String>();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a two-item popup layout whose first item is relabelled male and sets sex "1", and
     * whose second is relabelled female and sets sex "2". Tapping the parent area or cancel only
     * dismisses the popup.
     */
    public void setSexPopupWindow() { // 设置popupWindow弹出窗体
        if (pop_sex != null) {
            pop_sex = null;
        }
        pop_sex = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.express_item_tv_popupwindows, null);
        ll_popup_sex = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        RelativeLayout item_popupwindows_camera = (RelativeLayout) view
                .findViewById(R.id.item_popupwindows_camera);
        RelativeLayout item_popupwindows_photo = (RelativeLayout) view
                .findViewById(R.id.item_popupwindows_photo);
        TextView CameraButton = (TextView) view.findViewById(R.id.camera_btn);
        TextView PhotoButton = (TextView) view.findViewById(R.id.photo_btn);
        TextView CancelButton = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
        ll_popup_sex.setVisibility(View.VISIBLE);
        CancelButton.setVisibility(View.VISIBLE);
        CameraButton.setText(getResources().getString(R.string.the_man));//男
        PhotoButton.setText(getResources().getString(R.string.the_woman));//女
        pop_sex.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_sex.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focusable and outside-touchable settings let a tap outside
        // the content close the popup.
        pop_sex.setBackgroundDrawable(new ColorDrawable(0x30000000));
        pop_sex.setFocusable(true);
        pop_sex.setOutsideTouchable(true);
        pop_sex.setContentView(view);
        item_popupwindows_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
                editSexTextView.setText(getResources().getString(R.string.the_man));
                sex = "1";
                pop_sex.dismiss();
                ll_popup_sex.clearAnimation();
            }
        });
        item_popupwindows_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
                sex = "2";
                editSexTextView.setText(getResources().getString(R.string.the_woman));
                pop_sex.dismiss();
                ll_popup_sex.clearAnimation();
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_sex.dismiss();
                ll_popup_sex.clearAnimation();
            }
        });
        CancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_sex.dismiss();
                ll_popup_sex.clearAnimation();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets no special handling and falls through to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 照相，相册未被授权的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO_PERMISSION:
                takePhotoRequestPermission();
                break;
            default:
                break;
        }
    }
    
    /**
     * Grid adapter over ImageItem bitmaps that adds a trailing add tile while the list is below
     * size.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ImageItem> alist;
        private int size;
        private String type;

        public GridAdapter(Context context, ArrayList<ImageItem> alist, int size, String type) {
            inflater = LayoutInflater.from(context);
            this.alist = alist;
            this.size = size;
            this.type = type;
        }

        /**
         * With size 2: one item gives 2 cells (photo and add tile), two items give 2, and a null
         * list gives 1.
         */
        public int getCount() {
            if (alist != null) {
                if (alist.size() == size) {
                    return size;
                } else {
                    return (alist.size() + 1);
                }
            } else {
                return 1;
            }
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.express_item_published_gridb, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.image.setVisibility(View.VISIBLE);

            // The cell just past the last photo is the add tile; when that position equals
            // photoSIZE the tile is hidden instead.
            if (position == alist.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gwc_add));
                if (position == photoSIZE) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(alist.get(position).getBitmap());
            }
            return convertView;
        }

        public void loading() {
        }

        public void update() {
            loading();
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    @Override
    public void onItemClicked(int position) {
        if (position == imageChooseAdapter.getItemCount() - 1) {
            Intent intent = new Intent(this, PhotosActivity.class);
            intent.putExtra("image_num", photoSIZE);
            startActivity(intent);
            EventBus.getDefault().postSticky(new EventEntry(imageChooseAdapter.getData(), 32));
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onDestroy() {
        // Setting stopThread and removing every queued message stops the countdown and drops any
        // pending upload result; unregistering pairs with the registration in initview.
        super.onDestroy();
        stopThread = true;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    public void startAppSetting() {
        // Opens this app's system details screen; the result returns to onActivityResult with
        // REQUEST_TAKE_PHOTO_PERMISSION.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO_PERMISSION);
    }

    /**
     * Uploads each photo on a worker thread and always ends by sending message 3 with the captured
     * list, whatever number of uploads succeeded; an empty or null list only sets btnbool.
     */
    public void toSend(final List<PhotoEntry> photoList) {
        if (null != photoList && photoList.size() != 0) {
            progressDialog = ProgressDialog.show(ExpressEditPersonalInfoTestActivity.this,
                    "", getResources().getString(R.string.being_sent), true);
            // Captured before the thread starts, so the thread adds to this list even if the field
            // is later replaced.
            final ArrayList<String> uploadedPaths = photo_picPath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    btnbool = false;
                    for (int i = 0; i < photoList.size(); i++) {
                        String imgType = ".jpg";
                        // Object names are the UID, the current milliseconds and the loop index
                        // joined by underscores, so photos in one batch get different names.
                        String name = Constant.UID + "_" + System.currentTimeMillis()
                                + "_" + i;
                        String str = String.valueOf(photoList.get(i).getPath());
                        // The extension comes from the path suffix: ".JPEG" gives ".jpeg", ".PNG"
                        // gives ".png", and any other suffix keeps ".jpg".
                        if (str.endsWith(".jpg") || str.endsWith(".JPG")) {
                            imgType = ".jpg";
                        } else if (str.endsWith(".png") || str.endsWith(".PNG")) {
                            imgType = ".png";
                        } else if (str.endsWith(".jpeg") || str.endsWith(".JPEG")) {
                            imgType = ".jpeg";
                        }
                        String imgname = name+imgType;
                        Log.e(" imgname+name--->>", name+str);
                        if (null != photoList.get(i).getPath() && ! photoList.get(i).getPath().equals("")) {
                            Bitmap bm = BitmapFactory.decodeFile(photoList.get(i).getPath());
                            bm = ImageUtil.comp(bm);
                            // A failed decode or a missing OSS client skips this photo without
                            // adding a URL, which makes handler case 3 report failure.
                            if (null != bm && null != oss) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // A .png name is encoded as PNG and every other name as JPEG, both
                                // at quality 100.
                                bm.compress(".png".equals(imgType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                PutObjectRequest put = new PutObjectRequest(testBucket, imgname, byteArray);
                                try {
                                    // putObject blocks this worker thread until the upload
                                    // finishes or throws.
                                    oss.putObject(put);
                                    // Public URL is the endpoint, bucket and object name joined
                                    // with "/".
                                    String DataUrl = endpoint + "/" + testBucket + "/" + imgname;
                                    uploadedPaths.add(DataUrl);
                                } catch (ClientException e) {
                                    // An upload exception dismisses the dialog, leaves this photo
                                    // without a URL and lets the loop continue with the next
                                    // photo.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                } catch (ServiceException e) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Handing the result to the handler moves the follow-up work back to the main
                    // thread.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = uploadedPaths;
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            btnbool = true;
        }
    }
}
