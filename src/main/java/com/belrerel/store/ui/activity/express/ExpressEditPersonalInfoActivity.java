/*
 * Lets a user fill in a personal-information form and submit it: name, sex, phone with an SMS
 * verification code, and exactly two photos. On create it clears the shared picker state, asks the
 * server for object-storage settings to build an OSS client, and fills the form from
 * Database.USER_MAP. Submitting checks the fields, uploads the two photos on a worker thread, and
 * then the handler's message 3 checks that two URLs came back before it posts the form with them.
 * A success writes the returned cid and profile values to USER_MAP and preferences and closes the
 * screen. Photos reach the album and gallery screens through Bimp.tempSelectBitmapAll: they are
 * copied in before those screens open and read back in onRestart.
 */
package com.belrerel.store.ui.activity.express;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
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
import com.belrerel.store.sdk.photoselector.activity.AlbumActivity;
import com.belrerel.store.sdk.photoselector.activity.GalleryActivity;
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store.sdk.photoselector.util.PublicWay;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects the profile fields and two photos, and whose handler connects the
 * worker-thread upload to the form submission on the main thread.
 */
public class ExpressEditPersonalInfoActivity extends BaseActivity implements
		OnClickListener {

	private boolean ShortMessage;
	private RoundImageView avatarRoundImageView;//头像
	private EditText editNameEditText,//姓名
	checkEditText;//验证码
	private TextView editSexTextView;//性别
	private EditText phoneEditText;//手机号
	private TextView getCheckCodeTextView;//点击发生验证码
	private TextView submitTextView;//完成提交

	private RelativeLayout left_return_btn;//返回
	private RelativeLayout setSexRelativeLayout;//设置性别按钮
	/**
	 * Rebuilt on every open by setSexPopupWindow, so it always holds the most recently shown sex
	 * chooser.
	 */
	private PopupWindow pop_sex = null;//设置性别弹窗

	private LinearLayout ll_popup_sex;

	/**
	 * Root view of the form; both popups are anchored to its bottom edge, and it is passed as the
	 * container to the submit task.
	 */
	private View layout;

	// 获取验证码
	private boolean stopThread = false;
	/**
	 * Seconds left in the resend countdown; handler message 1 decrements it and message 2 puts it
	 * back to 60.
	 */
	private long time = 60;
	/**
	 * True while the get-code button may send a request; it is false from the moment a request
	 * starts until the countdown ends or the request fails.
	 */
	private boolean sms_btn_bool = true;

	private LinearLayout ll_popup_photo;
	private PopupWindow pop_photo = null;//弹出窗口
	/**
	 * Set to photoSTR whenever a grid cell is tapped; no shown code reads it.
	 */
	private String type = "1";//照片类型
	/**
	 * Photos the user has chosen, in grid order; the grid adapter holds this same list object, so
	 * changes show up after photo_adapter.update().
	 */
	private ArrayList<ImageItem> photoBitmap = new ArrayList<ImageItem>();//图片集合

	/**
	 * Both the grid limit and the number of photos needed before submitting: the grid stops
	 * offering the add tile at 2, and checkPersonalInfo rejects fewer than 2.
	 */
	private static final int photoSIZE = 2;//最多张数
	private static final String photoSTR = "1";
	private GridViewForScrollView photo_gridview;//图片九宫格
	private GridAdapter photo_adapter;//适配器
	/**
	 * Request code for the camera capture, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x00000022;
	/**
	 * Full file path that the camera was told to write to; onActivityResult decodes the bitmap
	 * from this same path.
	 */
	protected String photoPath;
	/**
	 * Path of the last captured photo; the album button has it media-scanned so the album can list
	 * it.
	 */
	private String photofilename;

	// 阿里OSS
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * Stays null until getData receives a complete configuration; toSend stops uploading as soon
	 * as it sees null.
	 */
	private OSS oss;

	/**
	 * Cleared when an upload thread starts and set again when toSend gets an empty list; no shown
	 * code reads it.
	 */
	private boolean btnbool = true;

	private ProgressDialog progressDialog = null;//进度条


	/**
	 * Public URLs of the photos uploaded in the current attempt, filled in order by the upload
	 * thread; a fresh list replaces it each time the photo set changes or a submit starts.
	 */
	public ArrayList<String> photo_picPath = new ArrayList<String>();//图片

	/**
	 * True once handler message 3 has seen both URLs; checkPersonalInfo then skips the upload and
	 * submits straight away.
	 */
	private boolean isPicUpload = false;//图片是否已上传
	/**
	 * Set by getSmsCheckCode when one of its phone checks has failed, so no request is sent.
	 */
	private boolean sms_toast = false;//信息
	private boolean toast = false;
	/**
	 * Main-thread handler with three jobs: message 1 runs one tick of the countdown, message 2
	 * ends it, and message 3 reports that the upload thread has finished.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 处理发送验证码按钮
				case 1:
					// One tick per second: time goes 60→59 on the first tick and is shown each
					// time; once it reaches 0, the next tick sends message 2 instead, which makes
					// 60 visible ticks.
					if (time > 0) {
						sms_btn_bool = false;
						time--;
						getCheckCodeTextView.setText(String.format(getResources().getString(R.string.re_acquisition2), time));
						// stopThread is set in onDestroy, so a destroyed screen does not schedule
						// further ticks.
						if (!stopThread) {
							handler.sendEmptyMessageDelayed(1, 1000);
						}

					} else {
						handler.sendEmptyMessage(2);
					}
					break;

				case 2:
					// The countdown is over: the button shows its re-acquire label, accepts taps
					// again and gets a full 60 seconds for the next run.
					getCheckCodeTextView.setText(getResources().getString(R.string.re_acquisition3));
					sms_btn_bool = true;
					time = 60;
					break;

				// 3. 图片上传结束，成功则提交信息
				case 3:
					// The upload counts as a success only when exactly two URLs came back. If one
					// photo threw or was skipped, the list holds 1 and the else branch clears it,
					// so the next submit uploads both photos again.
					if (photo_picPath != null && photo_picPath.size() == 2) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
								getResources().getString(R.string.upload_pic_success), Toast.LENGTH_SHORT);
						// A Toast reference is always an instance of Toast here, so the
						// VdsAgent.showToast branch is the one taken; the same pattern recurs at
						// every toast below.
						if(!(toast instanceof Toast)){
							toast.show();
						}else{
							VdsAgent.showToast(toast);
						}
						// The flag is set before submitting so that a later checkPersonalInfo can
						// reuse these URLs instead of uploading again.
						isPicUpload = true;
						submitPersonalInfo();
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Failure resets both the flag and the URL list so that no partial URLs
						// are sent with the form.
						isPicUpload = false;
						photo_picPath = null;
						photo_picPath = new ArrayList<String>();
						Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources()
								.getString(R.string.send_fail),
								Toast.LENGTH_SHORT);
						if(!(toast instanceof Toast)){
							toast.show();
						}else{
							VdsAgent.showToast(toast);
						}
					}
					break;
			}
		}
	};

	/**
	 * 点击获取验证码
	 */
	private void getSmsCheckCode() {

		// Does nothing while a request is pending or the countdown is running. Otherwise it checks
		// the phone, asks the server to send a code, and starts the countdown only when the server
		// returns 1000.
		if (sms_btn_bool) {
			String phone = phoneEditText.getText().toString();
			// Cleared on every tap so that a rejected number from an earlier tap does not block
			// this one.
			sms_toast = false;

			if (phone.length() == 0) {
				Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
				sms_toast = true;
			} else if (phone.length() < 11) {
				Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
				sms_toast = true;
			} else if (ActivityUtils.hasKongge(phone)) {
				Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
				sms_toast = true;
			}

			if (!sms_toast) {
				HashMap<String, Object> params = new HashMap<String, Object>();//创建一个键值对
				params.put("phone", phone);//放在键值对
				// The common request parameters come from HttpRequest, and the interface key is
				// added after them, so it takes precedence over any key of the same name.
				params.putAll(HttpRequest.getRequestParameters());
				params.put("interface", HttpURL.Interface_Logistics_sendMessage);//发送验证码接口
				String cont = JsonHelper.toJson(params);
				final PublicGetTask task = new PublicGetTask("", this, null, cont);
				// Disabled before the request goes out, so that repeated taps cannot send several
				// requests while one is waiting.
				sms_btn_bool = false;
				task.execute(new TaskCallback() {
					@Override
					public void onSucceed() {
						// The button stays disabled only on code 1000, where the countdown takes
						// over; any other code enables it again.
						sms_btn_bool = task.code != 1000;
						if (task.code == 1000) {
							// Guards against two countdown chains running at once, which would
							// make the seconds count down twice as fast.
							if (!handler.hasMessages(1)) {
								handler.sendEmptyMessage(1);
							}
						} else if (task.code == 1001) {
							Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
									getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)){
								toast.show();
							}else{
								VdsAgent.showToast(toast);
							}
						} else if (task.code == 1055) {
							Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
									getResources().getString(R.string.verification_code_isno2), Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)){
								toast.show();
							}else{
								VdsAgent.showToast(toast);
							}
						} else {
							Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)){
								toast.show();
							}else{
								VdsAgent.showToast(toast);
							}
						}
					}

					@Override
					public void onFailed() {
						Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.verification_code_failed), Toast.LENGTH_SHORT);
						if(!(toast instanceof Toast)){
							toast.show();
						}else{
							VdsAgent.showToast(toast);
						}
						// A failed request enables the button again without starting the
						// countdown.
						sms_btn_bool = true;
					}
				});
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initview() {
		// Looks up every view and wires up its click handlers, then fills in the saved profile
		// values; it must run after setContentView.
		this.layout = this.findViewById(R.id.editPersonalInfoLinearLayout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);//返回按钮
		avatarRoundImageView = (RoundImageView) findViewById(R.id.avatarRoundImageView);//头像
		editNameEditText = (EditText) findViewById(R.id.editNameEditText);//姓名
		setSexRelativeLayout = (RelativeLayout) findViewById(R.id.setSexRelativeLayout);//点击弹出性别
		editSexTextView = (TextView) findViewById(R.id.editSexTextView);//设置性别
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);//手机号
		getCheckCodeTextView = (TextView) findViewById(R.id.getCheckCodeTextView);//获取验证码的按钮
		checkEditText = (EditText) findViewById(R.id.checkEditText);//验证码
		photo_gridview = (GridViewForScrollView) findViewById(R.id.photo_gridview);
		submitTextView = (TextView) findViewById(R.id.submitTextView);//完成录入

		left_return_btn.setOnClickListener(this);
		setSexRelativeLayout.setOnClickListener(this);
		getCheckCodeTextView.setOnClickListener(this);
		submitTextView.setOnClickListener(this);

		photo_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is given photoBitmap itself rather than a copy, so any later add or clear on
		// that list is what the grid renders.
		photo_adapter = new GridAdapter(ExpressEditPersonalInfoActivity.this, photoBitmap, photoSIZE, "1");
		photo_adapter.update();
		photo_gridview.setAdapter(photo_adapter);
		// Sizes the grid from its children through ServiceUtils, presumably because the grid sits
		// inside a scrolling layout.
		ServiceUtils.setGridViewHeightBasedOnChildren(photo_gridview, 4);//画廊页适配高度
		photo_gridview.setOnItemClickListener(new OnItemClickListener() {//点击监听器
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Before any picker opens, the shared Bimp selection is loaded with the current
				// photos and PublicWay.num is set to the limit, so the picker screens start from
				// this screen's state.
				type = photoSTR;
				PublicWay.num = photoSIZE;
				Bimp.tempSelectBitmapAll.clear();
				Bimp.tempSelectBitmapAll.addAll(photoBitmap);
				// The cell just past the last photo is the add tile. For example, with 1 photo the
				// add tile is position 1 and opens the camera/album chooser, while position 0
				// opens the gallery.
				if (position == photoBitmap.size()) {
					setPhotoPopupWindow();
					ll_popup_photo.startAnimation(AnimationUtils.loadAnimation(ExpressEditPersonalInfoActivity.this, R.anim.activity_translate_in));
					// A PopupWindow reference is always an instance of PopupWindow, so this goes
					// through VdsAgent.showAtLocation.
					if(!(pop_photo instanceof PopupWindow)){
						pop_photo.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
					}else{
						VdsAgent.showAtLocation(pop_photo, layout, Gravity.BOTTOM, 0, 0);
					}

				} else {
					// The gallery receives the photo list through Bimp.tempGalleryBitmap and the
					// tapped index through the "ID" extra.
					Intent intent = new Intent(ExpressEditPersonalInfoActivity.this, GalleryActivity.class);
					Bimp.tempGalleryBitmap.clear();
					Bimp.tempGalleryBitmap.addAll(photoBitmap);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		/******获取个人信息*********/
		setData();
	}

	/**
	 * 设置数据
	 */
	private void setData(){
		// Fills the form from the cached USER_MAP. Sex "1" shows the man label, any other
		// non-empty value shows the woman label, and null or empty leaves it blank.
		String sex = Database.USER_MAP.get("sex");// 性别
		if (sex != null && !sex.equals("")) {
			if (sex.equals("1")) {
				editSexTextView.setText(getResources().getString(R.string.the_man));
			} else {
				editSexTextView.setText(getResources().getString(R.string.the_woman));
			}
		} else {
			editSexTextView.setText("");
		}

		// The avatar comes from the clogo URL when one is present; otherwise a built-in drawable
		// is shown.
		String clogo = Database.USER_MAP.get("clogo");// 头像
		String nickname = Database.USER_MAP.get("nick");// 昵称
		if (clogo != null && !clogo.equals("")) {
			ImageLoader.setPicture(clogo, avatarRoundImageView, ScaleType.CENTER_CROP);
		} else {
			avatarRoundImageView.setImageResource(R.drawable.qd_grzxtx);
		}
		if (nickname != null && !nickname.equals("")) {
			editNameEditText.setText(nickname);
		} else {
			editNameEditText.setText("");
		}
	}

	/**
	 * Form values captured by checkPersonalInfo; submitPersonalInfo reads them, so it must run
	 * after that method.
	 */
	private String realName = "", sex = "", phone = "", checkCode = "",
			headimage = "";
	/**
	 * Used both for the storage permission request and for the return from the app settings
	 * screen, so coming back from settings runs the permission check again.
	 */
	private final int REQUEST_TAKE_PHOTO_PERMISSION = 11;

	/*******************提交个人信息  3***********************/
	private void submitPersonalInfo() {
		// Posts the form together with the uploaded photo URLs. The reply decides whether the
		// returned cid and the profile are kept or cleared, and only code 1000 closes the screen.
		progressDialog = ProgressDialog.show(ExpressEditPersonalInfoActivity.this,
				"", getResources().getString(R.string.uploading_info), true);
		progressDialog.setCancelable(true);
		// The photo URLs are joined with ';'. For example, [urlA, urlB] becomes "urlA;urlB"; the
		// handler only calls this method with exactly two URLs.
		StringBuffer idcardPics = new StringBuffer();
		for (int i = 0; i < photo_picPath.size(); i++) {
			if (i == 0) {
				idcardPics.append(photo_picPath.get(0));
			} else {
				idcardPics.append(";" + photo_picPath.get(1));
			}
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		// openid comes from the cached user map; the other fields come from values that
		// checkPersonalInfo captured just before.
		params.put("openid", Database.USER_MAP.get("openid"));
		params.put("nickname", realName);
		params.put("sex", sex);
		// headimage holds the existing avatar URL from USER_MAP; this screen never changes it.
		params.put("headimgurl", headimage);
		params.put("phone", phone);
		params.put("syscode", checkCode);
		params.put("idcardpic", idcardPics);
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface_Logistics_addUserData);
		String cont = JsonHelper.toJson(params);

		final PublicGetTask task = new PublicGetTask("", this, (ViewGroup) layout, cont);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// The dialog is closed before any branch runs, so it never stays on screen after a
				// reply.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Code 1000 is the only success path. It stores the cid and the profile values in
				// both the preferences and USER_MAP, marks hasinfo "yes", clears the shared photo
				// selection and closes the screen.
				if (task.code == 1000) {
					Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
							getResources().getString(R.string.submit_successfully),
							Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
					String resultString = task.resultString;
					String cid = "";
					// cid is read only when the reply has a non-empty "result" field; otherwise it
					// stays empty, and the else branch below clears any stored cid.
					if (resultString != null && !resultString.equals("")) {
						try {
							String result = new JSONObject(resultString).optString("result");
							if (result != null && !result.equals("")) {
								cid = new JSONObject(resultString).optString("cid");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The cid is written to three places: USER_MAP, Database.EntityName and the
					// preferences.
					if (cid != null && !cid.equals("")) {
						Database.USER_MAP.put("cid", cid);
						Database.EntityName = cid;
						PreferenceHelper.getMyPreference().getEditor().putString("cid", cid).commit();
					} else {
						Database.USER_MAP.put("cid", "");
						Database.EntityName = "";
						PreferenceHelper.getMyPreference().getEditor().putString("cid", "").commit();// 提交
					}

					PreferenceHelper.getMyPreference().getEditor()
							.putString("sex", sex).commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("nick", realName).commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("phone", phone).commit();
					PreferenceHelper.getMyPreference().getEditor()
							.putString("hasinfo", "yes").commit();

					Database.USER_MAP.put("nick", realName);
					Database.USER_MAP.put("phone", phone);
					Database.USER_MAP.put("sex", sex);
					Database.USER_MAP.put("hasinfo", "yes");
					// This global flag is set to true only on this success path, and every failure
					// path sets it to false.
					Constant.IS_PERSONALINFO_SUBMIT = true;
					Bimp.tempSelectBitmapAll.clear();
					finish();
				} else if (task.code == 1001) {
					Database.USER_MAP.put("cid", "");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("cid", "").commit();// 提交
					Database.EntityName = "";
					Database.USER_MAP.put("hasinfo", "no");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
							getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				} else if (task.code == 1003) {
					Database.EntityName = "";
					Database.USER_MAP.put("cid", "");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("cid", "").commit();// 提交
					Database.USER_MAP.put("hasinfo", "no");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
							getResources().getString(R.string.verification_code_iswrong),
							Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}

				} else if (task.code == 1005) {
					Database.EntityName = "";
					Database.USER_MAP.put("cid", "");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("cid", "").commit();// 提交
					Database.USER_MAP.put("hasinfo", "no");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
							getResources().getString(R.string.phone_registered),
							Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}

				} else {
					Database.EntityName = "";
					Database.USER_MAP.put("cid", "");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("cid", "").commit();// 提交
					Database.USER_MAP.put("hasinfo", "no");
					PreferenceHelper.getMyPreference().getEditor()
							.putString("hasinfo", "no").commit();
					Constant.IS_PERSONALINFO_SUBMIT = false;
					Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
							getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						toast.show();
					}else{
						VdsAgent.showToast(toast);
					}
				}
			}

			@Override
			public void onFailed() {
				// When the request itself fails, the stored identity is reset the same way as for
				// a rejected submit.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Database.EntityName = "";
				Database.USER_MAP.put("cid", "");
				PreferenceHelper.getMyPreference().getEditor()
						.putString("cid", "").commit();// 提交
				Database.USER_MAP.put("hasinfo", "no");
				PreferenceHelper.getMyPreference().getEditor()
						.putString("hasinfo", "no").commit();
				Constant.IS_PERSONALINFO_SUBMIT = false;
				Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this, getResources()
								.getString(R.string.submit_failure),
						Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					toast.show();
				}else{
					VdsAgent.showToast(toast);
				}
			}
		});
	}

	// 拍照获取图片
	private void takePhotoRequestPermission() {
		// Camera capture needs the external-storage write permission, because the photo is saved
		// to a file on external storage.
		if (!(ContextCompat.checkSelfPermission(ExpressEditPersonalInfoActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			// The saved flag holds the rationale result recorded at the previous request. First
			// tap: the flag is false, so the permission is requested and the flag stores the
			// current rationale (false). After a denial the rationale is true, so the next tap
			// requests again and stores true. After a permanent denial the flag is true and the
			// rationale is false, so the settings dialog is shown instead.
			boolean isFlag= PreferenceHelper.getInstance().getFlag();
			boolean isPermission=true;
			if(isFlag){
				isPermission=ActivityCompat.shouldShowRequestPermissionRationale(ExpressEditPersonalInfoActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if(!isPermission){
				CustomDialogNoTitle.Builder builder=new CustomDialogNoTitle.Builder(ExpressEditPersonalInfoActivity.this);
				builder.setMessage(getResources().getString(R.string.storage_permission_hint));
				builder.setPositiveButton(getResources().getString(R.string.setting_hint), new  DialogInterface.OnClickListener() {

							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								startAppSetting();
							}
						});
				builder.setNegativeButton(getResources().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which) {
								VdsAgent.onClick(this, dialog, which);
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else{
				//将标记位设置为是否
				PreferenceHelper.getInstance().putFlag(ActivityCompat.shouldShowRequestPermissionRationale(ExpressEditPersonalInfoActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE));
				// The permission result comes back through the permission callback, not through
				// onActivityResult.
				ActivityCompat.requestPermissions(ExpressEditPersonalInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_TAKE_PHOTO_PERMISSION);
			}
		} else {
			// A millisecond timestamp names the file, so each capture gets its own path, and
			// mkdirs makes sure the folder exists before the camera writes to it.
			Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileNames = String.valueOf(System.currentTimeMillis());
			photoPath = Environment.getExternalStorageDirectory() + "/Photo_Hhr/" + fileNames + ".PNG";
			new File(photoPath).getParentFile().mkdirs();
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(getImageByCamera, TAKE_PICTURE);
			//关闭弹出窗体
			pop_photo.dismiss();
			// This is reached only from the photo popup's camera row, so pop_photo and
			// ll_popup_photo are already set.
			ll_popup_photo.clearAnimation();
		}
	}

	/**
	 * Handles returns from the settings screen (checks the permission again) and from the camera.
	 * A captured photo is added only while there is room, and adding it invalidates any earlier
	 * upload.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){

		switch (requestCode){
			case REQUEST_TAKE_PHOTO_PERMISSION:
				takePhotoRequestPermission();
				break;

			case TAKE_PICTURE:
				if (resultCode == Activity.RESULT_OK) {
					//以当前时间作为图片名称
					String fileName = String.valueOf(System.currentTimeMillis());
					// The bitmap is decoded from the file path given to the camera; the returned
					// Intent is not read.
					photofilename = photoPath;
					// The name given to the item ends in ".PNG", which puts it in one of the
					// suffix branches of toSend instead of being skipped.
					Bitmap bm = BitmapFactory.decodeFile(photoPath);
					ImageItem takePhoto = null;
					takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					takePhoto.setImageName(fileName + ".PNG");
					// Guarded by the limit, so a capture made while 2 photos are already present
					// is dropped.
					if (photoBitmap.size() < photoSIZE) {
						// Changing the photo set makes any earlier upload URLs stale, so they are
						// thrown away and the next submit uploads again.
						isPicUpload = false;
						photo_picPath = null;
						photo_picPath = new ArrayList<String>();
						Bimp.tempSelectBitmapAll.add(takePhoto);
						photoBitmap.add(takePhoto);
						photo_adapter.update();
					}
				}
				break;
		}
	}

	/**
	 * Asks the media scanner to index the file so that an album screen can list it; the completion
	 * callback does nothing.
	 */
	private void updateGallery(String filePath) {
		MediaScannerConnection.scanFile(ExpressEditPersonalInfoActivity.this,
				new String[] {filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});
	}


	/**
	 * Order matters: shared picker state is cleared first so that a selection left over from
	 * another screen does not appear, the OSS configuration request starts next, and the views are
	 * built last.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.express_edit_personal_info);
		ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);
		// 清除数据，不然进来会有缓存的数据
		Bimp.tempSelectBitmapAll.clear();
		photoBitmap.clear();
		// Sets the shared PublicWay.from value read by the picker code; its meaning is not defined
		// here.
		PublicWay.from = 3;
		// photo_picPath starts empty so that no URLs from before are sent.
		photo_picPath.clear();// 清空数组

		/******获取阿里云信息*********/
		getData();
		initview();
	}

	// 点击事件
	@Override
	@Instrumented
	public void onClick(View v) {
		// Back, the sex chooser, get-code and submit are the only views registered with this
		// listener.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.8f);
				finish();
				break;
			//  设置性别
			case R.id.setSexRelativeLayout:
				ServiceUtils.ButtonClickZoomInAnimation(setSexRelativeLayout, 0.75f);
				setSexPopupWindow();
				ll_popup_sex.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				// The check is true for any non-null PopupWindow, so the popup is shown through
				// VdsAgent.
				if(pop_sex instanceof PopupWindow){
					VdsAgent.showAtLocation(pop_sex, layout, Gravity.BOTTOM, 0, 0);
				}else{
					pop_sex.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
				}
				break;
			//  获取验证码
			case R.id.getCheckCodeTextView:
				ServiceUtils.ButtonClickZoomInAnimation(getCheckCodeTextView, 0.75f);
				getSmsCheckCode();
				break;
			// 提交个人信息
			case R.id.submitTextView:
				ServiceUtils.ButtonClickZoomInAnimation(submitTextView, 0.75f);
				// checkPersonalInfo runs first, so a pending reuse of uploaded URLs happens before
				// the list and flag are reset; any later submit uploads fresh.
				checkPersonalInfo();
				photo_picPath = null;
				photo_picPath = new ArrayList<String>();
				isPicUpload = false;
				break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Album and gallery screens edit Bimp.tempSelectBitmapAll, so coming back rebuilds the
		// grid list from it.
		photoBitmap.clear();
		photoBitmap.addAll(Bimp.tempSelectBitmapAll);
		photo_adapter.update();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown from scheduling itself again and drops queued messages, so no
		// handler work touches the views after destroy.
		stopThread = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置性别弹窗
	 */
	public void setSexPopupWindow() {

		// A new popup and view are built on every open; the old reference is simply replaced.
		if (pop_sex != null) {
			pop_sex = null;
		}

		// Reuses the camera/album popup layout: its two rows are relabelled as man and woman, and
		// the row listeners set sex to "1" or "2".
		pop_sex = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.express_item_tv_popupwindows, null);

		ll_popup_sex = (LinearLayout) view.findViewById(R.id.ll_popup);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		RelativeLayout popupwindowsCamera = (RelativeLayout) view.findViewById(R.id.item_popupwindows_camera);
		RelativeLayout popupwindowsAlbum = (RelativeLayout) view.findViewById(R.id.item_popupwindows_photo);
		TextView cameraTextView = (TextView) view.findViewById(R.id.camera_btn);
		TextView photoTextView = (TextView) view.findViewById(R.id.photo_btn);
		TextView cancelTextView = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		ll_popup_sex.setVisibility(View.VISIBLE);
		cancelTextView.setVisibility(View.VISIBLE);
		cameraTextView.setText(getResources().getString(R.string.the_man));
		photoTextView.setText(getResources().getString(R.string.the_woman));

		pop_sex.setWidth(LayoutParams.MATCH_PARENT);
		pop_sex.setHeight(LayoutParams.WRAP_CONTENT);
		pop_sex.setBackgroundDrawable(new ColorDrawable(0x30000000));
		// Focusable together with a background drawable lets the popup be dismissed by an outside
		// tap or by Back.
		pop_sex.setFocusable(true);
		pop_sex.setOutsideTouchable(true);
		// 设置popWindow的布局界面
		pop_sex.setContentView(view);

		// 选择男
		popupwindowsCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);

				ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f);
				editSexTextView.setText(getResources().getString(R.string.the_man));
				// Sets both the field and the label; checkPersonalInfo later derives sex from the
				// label text again.
				sex = "1";
				pop_sex.dismiss();
				ll_popup_sex.clearAnimation();
			}
		});

		// 选择女
		popupwindowsAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f);
				sex = "2";
				editSexTextView.setText(getResources().getString(R.string.the_woman));
				pop_sex.dismiss();
				ll_popup_sex.clearAnimation();
			}
		});
		// 点击弹出窗体的外部
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				pop_sex.dismiss();
				ll_popup_sex.clearAnimation();
			}
		});

		// 设置取消状态
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				pop_sex.dismiss();
				ll_popup_sex.clearAnimation();
			}
		});
	}

	/**
	 * 照片弹窗
	 */
	public void setPhotoPopupWindow() {

		// Built fresh each time the add tile is tapped, because the click handler in initview
		// always calls this method before showing pop_photo.
		if (pop_photo != null) {
			pop_photo = null;
		}

		pop_photo = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.express_item_tv_popupwindows, null);

		ll_popup_photo = (LinearLayout) view.findViewById(R.id.ll_popup);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		RelativeLayout popupwindowsCamera = (RelativeLayout) view.findViewById(R.id.item_popupwindows_camera);
		RelativeLayout popupwindowsAlbum = (RelativeLayout) view.findViewById(R.id.item_popupwindows_photo);
		TextView cameraTextView = (TextView) view.findViewById(R.id.camera_btn);
		TextView photoTextView = (TextView) view.findViewById(R.id.photo_btn);
		TextView cancelTextView = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		ll_popup_photo.setVisibility(View.VISIBLE);
		cancelTextView.setVisibility(View.VISIBLE);
		cameraTextView.setText(getResources().getString(R.string.camera_picture));
		photoTextView.setText(getResources().getString(R.string.photo_picture));

		pop_photo.setWidth(LayoutParams.MATCH_PARENT);
		pop_photo.setHeight(LayoutParams.WRAP_CONTENT);
		pop_photo.setBackgroundDrawable(new ColorDrawable(0x30000000));
		pop_photo.setFocusable(true);
		pop_photo.setOutsideTouchable(true);
		// 设置popWindow的布局界面
		pop_photo.setContentView(view);
		// 拍照
		popupwindowsCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f);
				takePhotoRequestPermission();
			}
		});

		// 从相册选择
		popupwindowsAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f);
				// Scans the last captured photo into the media store before opening the album, so
				// that the album can list it.
				if (photofilename != null && !photofilename.equals("")) {
					updateGallery(photofilename);
				}
				// The album screen works on Bimp.tempSelectBitmapAll, which the tile click has
				// already filled; onRestart then copies its result back.
				Intent intent = new Intent(ExpressEditPersonalInfoActivity.this, AlbumActivity.class);
				startActivity(intent);
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});
		// 点击弹出窗体的外部
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});

		// 设置取消状态
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});
	}

	// 退出提示窗口
	public void showAlertDialog() {
		// Asks for confirmation before leaving; confirming clears the shared photo selection so
		// that it does not carry over to the next screen.
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(ExpressEditPersonalInfoActivity.this);
		builder.setMessage(getResources().getString(R.string.the_exit_edit));
		builder.setPositiveButton(getResources().getString(R.string.the_out),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
						Bimp.tempSelectBitmapAll.clear();
						finish();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Grid adapter that shows the photos plus one trailing add tile while fewer than size photos
	 * exist.
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<ImageItem> alist;
		private int size;
		private String type;

		public GridAdapter(Context context, ArrayList<ImageItem> alist,
						   int size, String type) {
			inflater = LayoutInflater.from(context);
			this.alist = alist;
			this.size = size;
			this.type = type;
		}

		@Override
		public int getCount() {
			// Count examples with size 2: 0 photos gives 1 (add tile only), 1 photo gives 2 (photo
			// plus add tile), and 2 photos give 2 (no add tile).
			if (alist != null) {
				if (alist.size() == size) {
					return size;
				}
				return alist.size() + 1;
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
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

			// Visibility is reset on every bind because recycled views may have been hidden
			// earlier.
			holder.image.setVisibility(View.VISIBLE);
			// The position equal to the list size is the add tile; every lower position shows that
			// photo's bitmap.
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

		/**
		 * Refreshes through the activity's photo_adapter field, which holds the instance created
		 * in initview.
		 */
		public void loading() {
			photo_adapter.notifyDataSetChanged();
		}

		public void update() {
			loading();
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

	/**
	 * 获取阿里云OSS配置
	 */
	public void getData() {
		// Asks the server for the OSS endpoint, keys and bucket. The call is asynchronous, so
		// uploads made before the reply arrives find oss null.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface41);
		String cont = JsonHelper.toJson(params);
		final PublicGetMapTask task = new PublicGetMapTask("", null, null,
				cont);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// The client is built only when all four values are present and non-empty;
				// otherwise oss stays null and later uploads fail.
				if (task.code == 1000 && task.mapLIST != null
						&& task.mapLIST.size() != 0
						&& task.mapLIST.get("endpoint") != null
						&& !task.mapLIST.get("endpoint").equals("")
						&& task.mapLIST.get("accessKeyId") != null
						&& !task.mapLIST.get("accessKeyId").equals("")
						&& task.mapLIST.get("accessKeySecret") != null
						&& !task.mapLIST.get("accessKeySecret").equals("")
						&& task.mapLIST.get("bucket") != null
						&& !task.mapLIST.get("bucket").equals("")) {
					endpoint = task.mapLIST.get("endpoint").toString();
					accessKeyId = task.mapLIST.get("accessKeyId").toString();
					accessKeySecret = task.mapLIST.get("accessKeySecret")
							.toString();
					testBucket = task.mapLIST.get("bucket").toString();
					// 使用服务器返回的访问凭证
					OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
							accessKeyId, accessKeySecret);

					// 客户端配置
					ClientConfiguration conf = new ClientConfiguration();
					conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
					conf.setSocketTimeout(15 * 1000); // socket超时15秒
					conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
					conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

					OSSLog.enableLog();
					// The client uses the application context, so it does not hold on to this
					// activity.
					oss = new OSSClient(getApplicationContext(), endpoint,
							credentialProvider, conf);

				}
			}

			// A failed configuration request is ignored, which leaves oss null.
			@Override
			public void onFailed() {

			}
		});
	}

	/*******************上传照片  2***********************/
	public void toSend(final ArrayList<ImageItem> pic_list) {// toSend
		// Uploads each photo on a worker thread and always ends by sending message 3; the handler
		// then judges the result by how many URLs were collected.
		if (pic_list != null && pic_list.size() != 0) {
			progressDialog = ProgressDialog.show(ExpressEditPersonalInfoActivity.this, "", getResources()
					.getString(R.string.being_sent), true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The whole loop runs off the main thread, because oss.putObject blocks until
					// the upload finishes.
					btnbool = false;

					for (int i = 0; i < pic_list.size(); i++) {
						// Without a client, the loop stops before uploading anything, so the
						// handler sees 0 URLs and reports failure.
						if (oss == null) {
							break;
						}
						// Object keys combine the user id, the current time and the index, e.g.
						// uid_<ms>_0.jpg and uid_<ms>_1.jpg for two JPG images, so the keys do not
						// collide within a run.
						String picName = Constant.UID + "_"
								+ System.currentTimeMillis() + "_" + i;// 图片名称
						String objectKey = "";
						String picUrl = "";
						// The extension is chosen from the item's name; a name with none of the
						// listed suffixes is skipped, which leaves fewer than two URLs.
						String imagePath = pic_list.get(i).getImageName();
						if (imagePath.endsWith(".jpg")
								|| imagePath.endsWith(".JPG")) {
							objectKey = picName + ".jpg";
						} else if (imagePath.endsWith(".png")
								|| imagePath.endsWith(".PNG")) {
							objectKey = picName + ".jpg";
						} else if (imagePath.endsWith(".jpeg")
								|| imagePath.endsWith(".JPEG")) {
							objectKey = picName + ".jpeg";
						} else {
							continue;
						}

						if (pic_list.get(i).getBitmap() != null
								&& !pic_list.get(i).getBitmap().equals("")) {
							// The image is shrunk through ImageUtil.comp and then encoded as JPEG
							// at quality 100 into the bytes that are uploaded.
							Bitmap smallBitmap = ImageUtil.comp(pic_list.get(i)
									.getBitmap());
							if (smallBitmap != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								smallBitmap.compress(Bitmap.CompressFormat.JPEG,
										100, baos);
								byte[] photobyte = baos.toByteArray();
								// 构造上传请求
								PutObjectRequest put = new PutObjectRequest(
										testBucket, objectKey, photobyte);
								try {
									// The URL is added only after putObject returns without an
									// exception, so the list counts successful uploads.
									oss.putObject(put);
									// The public URL is built as endpoint/bucket/key.
									picUrl = endpoint + "/" + testBucket
											+ "/" + objectKey;
									photo_picPath.add(picUrl);
								} catch (ClientException e) {
									// A failed upload closes the dialog and shows a message, but
									// the loop goes on with the remaining photos.
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									// Toast 只能在主线程显示
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast= Toast.makeText(
													ExpressEditPersonalInfoActivity.this,
													getResources().getString(
															R.string.upload_pic_fail),
													Toast.LENGTH_SHORT);
											if(!(toast instanceof Toast)){
												toast.show();
											}else{
												VdsAgent.showToast(toast);
											}
										}
									});
									// 本地异常如网络异常等
									e.printStackTrace();

								} catch (ServiceException e) {
									// Server-side errors are handled like local ones, but without
									// printing a stack trace.
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast= Toast.makeText(
													ExpressEditPersonalInfoActivity.this,
													getResources().getString(
															R.string.upload_pic_fail),
													Toast.LENGTH_SHORT);
											if(!(toast instanceof Toast)){
												toast.show();
											}else{
												VdsAgent.showToast(toast);
											}
										}
									});
									// 服务异常
								}
							}// if
						}
					}// for

					/******发消息到UI线程******/
					android.os.Message msg = new android.os.Message();
					msg.what = 3;
					// Sent whether or not the uploads succeeded; handler case 3 checks the URL
					// count.
					handler.sendMessage(msg);
				}// run
			}).start();
		} else {
			// An empty or null list sends nothing and no message 3, so the form is never submitted
			// from here.
			btnbool = true;
		}
	}

	/**
	 * Captures the form values, rejects the first missing field with a message, and then either
	 * submits with the URLs already uploaded or starts a new upload.
	 */
	protected void checkPersonalInfo() {
		realName = editNameEditText.getText().toString();
		String sexText = editSexTextView.getText().toString();
		// Sex is taken from the displayed label, so a value filled in by setData counts as well:
		// the man label gives "1", the woman label gives "2", and any other text gives "".
		sex = sexText.equals(getResources().getString(R.string.the_man)) ? "1" : (sexText.equals(getResources().getString(R.string.the_woman)) ? "2" : "");
		phone = phoneEditText.getText().toString();
		checkCode = checkEditText.getText().toString();
		// The avatar URL is taken as is from USER_MAP and may be null.
		headimage = Database.USER_MAP.get("clogo");

		if (realName == null || realName.equals("")) {
			ToastUtil.showShortToast(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.input_real_name));
			return;
		}
		// An empty sex value means neither label is showing.
		if (sex == null || sex.equals("")) {
			ToastUtil.showShortToast(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.input_real_name));
			return;
		}
		if (phone == null || phone.equals("")) {
			ToastUtil.showShortToast(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.input_phone));
			return;
		}

		if (checkCode==null||checkCode.equals("")) {
			ToastUtil.showShortToast(ExpressEditPersonalInfoActivity.this, getResources().getString(R.string.input_check_code));
			return;
		}

		// Both photos are required: with 0 or 1 photos a message is shown and nothing is uploaded.
		if (photoBitmap == null || photoBitmap.size() == 0
				|| photoBitmap.size() < photoSIZE) {
			Toast toast= Toast.makeText(ExpressEditPersonalInfoActivity.this,
					getResources().getString(R.string.upload_id_image), Toast.LENGTH_SHORT);
			if(!(toast instanceof Toast)){
				toast.show();
			}else{
				VdsAgent.showToast(toast);
			}
			this.toast = true;
			return;
		}

		// Reuses URLs from a finished upload when the flag is set; otherwise the list is cleared
		// and both photos are uploaded, which ends in handler message 3.
		if (isPicUpload) {
			submitPersonalInfo();
		} else {
			photo_picPath = null;
			photo_picPath = new ArrayList<String>();
			toSend(photoBitmap);
		}
	}


	/**
	 * 启动应用的设置
	 */
	public void startAppSetting(){
		// Opens this app's system details page so the user can grant storage permission by hand.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		// Started for a result with the permission request code, so coming back runs the
		// permission check again through onActivityResult.
		startActivityForResult(intent, REQUEST_TAKE_PHOTO_PERMISSION);
	}
}
