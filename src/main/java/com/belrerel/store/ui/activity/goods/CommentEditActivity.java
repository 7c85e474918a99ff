/*
 * Lets a signed-in user write a product comment, or add to an earlier one, with up to six photos
 * and three star ratings, then posts it to the server. The intent extra comment_type sets the mode
 * in initview: "0" shows the rating, anonymity and bottom controls, "1" hides them and loads the
 * earlier comment text, and any other value closes the screen. On submit, checkData first makes
 * sure the OSS upload settings from getData are loaded. Then toSend uploads the photos on a worker
 * thread and posts message 1 to mHandler, which calls submitComment once every photo path is
 * known. Selected photos live in photoBitmap and are copied into the static
 * Bimp.tempSelectBitmapAll, which the album and gallery screens share and which onRestart copies
 * back.
 */
package com.belrerel.store.ui.activity.goods;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.cameratake.FileStorage;
import com.belrerel.store.sdk.cameratake.PermissionsActivity;
import com.belrerel.store.sdk.cameratake.PermissionsChecker;
import com.belrerel.store.sdk.photoselector.activity.AlbumActivity;
import com.belrerel.store.sdk.photoselector.activity.GalleryActivity;
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store.sdk.photoselector.util.PublicWay;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.StarBar;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 评论，追加评论编辑。
 */
public class CommentEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows photoBitmap in the grid. It holds the same list object, so changes to photoBitmap
	 * appear after update().
	 */
	private GridAdapter photo_adapter;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	private GridViewForScrollView comment_pic_gridview;
	/**
	 * Upper limit on photos for one comment. It caps camera additions in setImagePath and decides
	 * when GridAdapter stops showing the add cell.
	 */
	private static final int photoSIZE = 6;
	/**
	 * True once every photo in photoBitmap has been uploaded and photo_picPath holds all their
	 * URLs, so a later submit skips the upload. Any change to the photo list sets it back to
	 * false.
	 */
	private boolean hasPicUpload = false;
	private ArrayList<ImageItem> photoBitmap = new ArrayList<ImageItem>();

	/*-------------------------------阿里云-------------------------*/
	private String endpoint = "";
	/**
	 * The four OSS settings stay empty until getData succeeds. checkData treats any empty one, or
	 * a null oss, as settings not yet loaded.
	 */
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * Built by getData from the settings above and used by the upload thread in toSend.
	 */
	private OSS oss;
	/**
	 * Blocks double submission: checkData does nothing while this is false. The upload thread
	 * clears it, and the handler, the submitComment callbacks and toSend set it back.
	 */
	private boolean btnbool = true;
	private ProgressDialog progressDialog = null;
	/**
	 * Uploaded object URLs in upload order. The worker thread in toSend fills it, and mHandler and
	 * submitComment read it. An empty list after an upload attempt means the upload failed.
	 */
	public ArrayList<String> photo_picPath = new ArrayList<String>();

	private View layout;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private TextView right_text_btn;

	private ImageView goods_image;
	private TextView describe_hint;
	private TextView comment_content_tv;
	private TextView comment_again_hint_tv;

	private EditText edit_comment_edittext;
	/**
	 * The defaults of 5 match the initial star marks. submitComment overwrites all three from the
	 * star bars right before sending.
	 */
	private int comment_rating_num = 5;
	private int comment_deliver_service_num = 5;
	private int comment_service_autitude_num = 5;

	private TextView hide_name_tv;
	private TextView hide_name_hint_tv;
	private CheckBox check_selected;
	private RelativeLayout bottom_lay;

	/**
	 * "0" means a first comment and "1" an added one. onCreate replaces this default with the
	 * intent extra, which may be null.
	 */
	private String comment_type = "1";
	private String comment_content;

	private StarBar comment_ratingbar;
	private StarBar comment_deliver_service_ratingbar;
	private StarBar comment_service_autitude_ratingbar;

	/**
	 * Values from the launching intent. id is sent as doid, gid as gid, pic is the image shown in
	 * goods_image, and gname is the label shown in append mode.
	 */
	private String id;
	private String pic;
	private String gid;
	private String gname;

	private PermissionsChecker mPermissionsChecker; // 权限检测器
	private String fileName;
	private Uri imageUri;

	public final int ADD_COMMENT_CODE = 11; 
	// 确定评论
	private void checkData() {
		// Runs only when no submit is in progress. If the OSS settings are missing, getData(2)
		// loads them and calls this method again on success, so nothing is checked or sent until
		// then.
		if (btnbool) {
			// The field toast records whether a validation message was shown in this pass. The
			// local Toast variables below shadow it, which is why the code further down writes
			// this.toast.
			toast = false;
			if (endpoint.equals("") || accessKeyId.equals("")
					|| accessKeySecret.equals("") || testBucket.equals("")
					|| oss == null)
				getData(2);
			else {
				comment_content = edit_comment_edittext.getText().toString();

				// The text must be at least three characters. An empty or shorter comment shows
				// comment_no_content and stops here: "ok" (length 2) is rejected, "good" passes.
				if (!toast && (comment_content == null || comment_content.equals("") || comment_content
						.length() < 3)) {
					Toast toast= Toast.makeText(
							CommentEditActivity.this,
							getResources().getString(R.string.comment_no_content),
							Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);

					}
					this.toast = true;
				}

				if (!toast) {
					// On the first attempt, or after the photos changed, everything is uploaded.
					// When hasPicUpload is true, photo_picPath is already complete, so the message
					// goes straight to the handler and on to submitComment.
					if (!hasPicUpload) {
						toSend(photoBitmap);
					} else {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);

					}
				}
			}
		}
	}

	private boolean toast = false;
	/**
	 * Runs on the main thread and decides, after an upload attempt, whether to post the comment.
	 * Message 1 comes from checkData, and from toSend on an empty list, after all uploads succeed,
	 * or after a partial upload.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// With no photos the comment is posted at once. With photos but no paths, toSend
				// cleared the list because at least one photo failed or was skipped. In that case
				// the submit is dropped with send_fail and the button is enabled again.
				if (photoBitmap == null || photoBitmap.size() == 0)
					submitComment();
				else if (photo_picPath == null || photo_picPath.size() == 0) {
					btnbool = true;

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

							Toast toast=Toast.makeText(
									CommentEditActivity.this,
									getResources().getString(R.string.send_fail),
									Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					}else{
						VdsAgent.showToast(toast);

					}
				} else
					submitComment();
				break;
			default:
				break;
			}
		}
	};

	// 初始化view
	private void initview() {
		layout = findViewById(R.id.comment_edit_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.comment_wait));
		right_text_btn = (TextView) findViewById(R.id.right_text_btn);
		right_text_btn.setText(getResources().getString(R.string.submit));
		right_text_btn.setVisibility(View.VISIBLE);

		goods_image = (ImageView) findViewById(R.id.goods_image);
		describe_hint = (TextView) findViewById(R.id.describe_hint);

		comment_content_tv = (TextView) findViewById(R.id.comment_content_tv);
		comment_again_hint_tv = (TextView) findViewById(R.id.comment_again_hint_tv);

		edit_comment_edittext = (EditText) findViewById(R.id.edit_comment_edittext);

		comment_pic_gridview = (GridViewForScrollView) findViewById(R.id.comment_pic_gridview);
		hide_name_tv = (TextView) findViewById(R.id.hide_name_tv);
		hide_name_hint_tv = (TextView) findViewById(R.id.hide_name_hint_tv);
		check_selected = (CheckBox) findViewById(R.id.check_selected);
		bottom_lay = (RelativeLayout) findViewById(R.id.bottom_lay);

		comment_ratingbar = (StarBar) findViewById(R.id.comment_ratingbar);
		comment_deliver_service_ratingbar = (StarBar) findViewById(R.id.comment_deliver_service_ratingbar);
		comment_service_autitude_ratingbar = (StarBar) findViewById(R.id.comment_service_autitude_ratingbar);

		// 默认5星
		comment_ratingbar.setStarMark(5.0f);
		comment_deliver_service_ratingbar.setStarMark(5.0f);
		comment_service_autitude_ratingbar.setStarMark(5.0f);

		// 设置只能选择整数星
		comment_ratingbar.setIntegerMark(true);
		comment_deliver_service_ratingbar.setIntegerMark(true);
		comment_service_autitude_ratingbar.setIntegerMark(true);
		
		//至少是1星
		comment_ratingbar.setOnStarChangeListener(new StarBar.OnStarChangeListener(){

			@Override
			public void onStarChange(float mark) {
				if (mark < 1){
					comment_ratingbar.setStarMark(1);
				}
			
			}
			
		});

		comment_deliver_service_ratingbar.setOnStarChangeListener(new StarBar.OnStarChangeListener(){

			@Override
			public void onStarChange(float mark) {
				if (mark < 1){
					comment_deliver_service_ratingbar.setStarMark(1);
				}
			}
			
		});

		comment_service_autitude_ratingbar.setOnStarChangeListener(new StarBar.OnStarChangeListener(){

			@Override
			public void onStarChange(float mark) {
				if (mark < 1){
					comment_service_autitude_ratingbar.setStarMark(1);
				}
			}

		});

		left_return_btn.setOnClickListener(this);
		right_text_btn.setOnClickListener(this);

		// Both modes are compared as numbers, so "1" and "1.0" both select append mode. A null or
		// empty comment_type falls through to finish().
		if (comment_type != null && !comment_type.equals("")
				&& Float.parseFloat(comment_type) == 1) {
			// 追加评论
			bottom_lay.setVisibility(View.GONE);
			check_selected.setVisibility(View.GONE);
			hide_name_tv.setVisibility(View.GONE);
			hide_name_hint_tv.setVisibility(View.GONE);
			comment_ratingbar.setVisibility(View.GONE);

			comment_content_tv.setVisibility(View.VISIBLE);
			comment_again_hint_tv.setVisibility(View.VISIBLE);
			edit_comment_edittext.setBackgroundResource(R.drawable.shape_corner_white_background);

			if (gname != null && !gname.equals("")) {
				describe_hint.setText(gname);
			} else
				describe_hint.setText("");

			// The earlier comment text is fetched only when a login token is present. Otherwise
			// comment_content_tv keeps its layout content.
			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null)
				getCommentData();

		} else if (comment_type != null && !comment_type.equals("")
				&& Float.parseFloat(comment_type) == 0) {
			// 评论
			comment_content_tv.setVisibility(View.GONE);
			comment_again_hint_tv.setVisibility(View.GONE);
			comment_ratingbar.setVisibility(View.VISIBLE);
			check_selected.setVisibility(View.VISIBLE);
			hide_name_tv.setVisibility(View.VISIBLE);
			hide_name_hint_tv.setVisibility(View.VISIBLE);

			bottom_lay.setVisibility(View.VISIBLE);
		} else
			finish();

		// 图片处理
		Bimp.tempSelectBitmapAll.clear();
		photoBitmap.clear();
		PublicWay.from = 4;
		photo_picPath.clear();

		ImageLoader.setPicture(pic, goods_image, ImageView.ScaleType.CENTER_CROP);

		// Loads the OSS settings early with type 1, which only stores them. A submit made before
		// they arrive triggers another load through checkData.
		getData(1);// 获取阿里云上传配置

		comment_pic_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photo_adapter = new GridAdapter(CommentEditActivity.this,
				photoBitmap, photoSIZE);
		photo_adapter.update();

		comment_pic_gridview.setAdapter(photo_adapter);
		ServiceUtils.setGridViewHeightBasedOnChildren(comment_pic_gridview, 4);

		comment_pic_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@Instrumented
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						VdsAgent.onItemClick(this,parent,view,position,id);

						// Copies the current selection into the shared static list before the
						// popup or gallery opens, so those screens start from what this page
						// shows.
						PublicWay.num = photoSIZE;
						Bimp.tempSelectBitmapAll.clear();
						Bimp.tempSelectBitmapAll.addAll(photoBitmap);
						// The cell at index photoBitmap.size() is the add button (see
						// GridAdapter.getCount). Any lower index is an existing photo and opens
						// the gallery preview at that index.
						if (position == photoBitmap.size()) {
							// 显示popWindow
							setPopupWindow();
							// 显示动画
							ll_popup.startAnimation(AnimationUtils
									.loadAnimation(CommentEditActivity.this,
											R.anim.activity_translate_in));
							
							if (!(pop instanceof PopupWindow)) {
								pop.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
							}else{
								VdsAgent.showAtLocation(pop, layout, Gravity.BOTTOM, 0, 0);

							}

						} else {
							Intent intent = new Intent(
									CommentEditActivity.this,
									GalleryActivity.class);
							Bimp.tempGalleryBitmap.clear();
							Bimp.tempGalleryBitmap.addAll(photoBitmap);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Creates an empty file for the camera to write into and starts the capture activity with
	 * request code 2. onActivityResult then reads the file back through imageUri. fileName and
	 * imageUri are kept in fields because the result arrives in a later callback.
	 */
	private void openCamera() {
		fileName = FileStorage.getFileName();
		File file = new FileStorage().createIconFile(fileName);
		if (Build.VERSION.SDK_INT >= 24) {
			imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);//通过FileProvider创建一个content类型的Uri
		} else {
			 imageUri = Uri.fromFile(file);
		}

		Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        }

		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 2);
	}
	// 读取拍照得到的图片
	private void setImagePath() {
		// Decodes the full-size photo the camera saved at imageUri, closing the stream even if
		// decoding throws. The photo is added only while fewer than photoSIZE are selected. It
		// goes into both photoBitmap and the shared list so onRestart keeps it. Any error, such as
		// a missing file, is printed and the photo is dropped.
		try{
			InputStream in = getContentResolver().openInputStream(imageUri);
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			if (bm != null) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImageName(fileName);
				if (photoBitmap.size() < photoSIZE) {
					Bimp.tempSelectBitmapAll.add(takePhoto);
					photoBitmap.add(takePhoto);
					photo_adapter.update();
					hasPicUpload = false;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Request code 4 is matched in onActivityResult, which opens the camera unless the permission
	 * screen reports PERMISSIONS_DENIED.
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this,4, FileStorage.PERMISSIONS);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this,v);

		switch (v.getId()) {
		case R.id.left_return_btn:
			showAlertDialog();
			break;
		case R.id.right_text_btn:
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.97f);
			// Submitting needs a login token. Without one the login screen opens and nothing is
			// sent.
			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null) {
				checkData();
			} else
				startActivity(new Intent(CommentEditActivity.this,
						LoginActivity.class));

			break;

		}

	}




	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_edit_comment_layout);

		ActivityUtils.setStatusBarBackgroundColor(CommentEditActivity.this, Database.colorvalue_white);
		// The intent extras must be read before initview, which uses comment_type, pic and gname
		// to set up the page.
		comment_type = getIntent().getStringExtra("comment_type");
		gid = getIntent().getStringExtra("gid");
		id = getIntent().getStringExtra("id");
		pic = getIntent().getStringExtra("pic");
		gname = getIntent().getStringExtra("gname");

		initview();

		//动态申请
		mPermissionsChecker = new PermissionsChecker(this);

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key shows the same exit confirmation as the title bar button instead of closing
		// the page directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the camera capture from openCamera; request 4 is the permission screen from
		// startPermissionsActivity.
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK){
					setImagePath();
				}
				break;
			case 4:
				// 权限申请结果，未被拒绝时打开相机
				if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
					openCamera();
				}
				break;
			default:
				break;
		}

	}
	

	// 返回本页时同步已选图片
	@Override
	protected void onRestart() {
		super.onRestart();

		// The album and gallery screens edit Bimp.tempSelectBitmapAll, so the page reloads its
		// list from there when it returns to the front and marks the photos as not uploaded.
		photoBitmap.clear();
		photoBitmap.addAll(Bimp.tempSelectBitmapAll);
		hasPicUpload = false;

		photo_adapter.update();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds a new bottom popup on each call with camera, album and cancel choices; tapping the
	 * outer area (parent) or cancel just closes it. The caller shows the popup and starts the
	 * slide-in animation on ll_popup, and every choice clears that animation when it dismisses.
	 */
	public void setPopupWindow() {
		if (pop != null) {
			pop = null;
		}
		pop = new PopupWindow(CommentEditActivity.this);

		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		RelativeLayout camera = (RelativeLayout) view
				.findViewById(R.id.item_popupwindows_camera);
		RelativeLayout photo = (RelativeLayout) view
				.findViewById(R.id.item_popupwindows_photo);

		TextView camera_btn = (TextView) view.findViewById(R.id.camera_btn);
		TextView photo_btn = (TextView) view.findViewById(R.id.photo_btn);

		Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		ll_popup.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);

		camera_btn.setText(getResources().getString(R.string.camera_picture));
		photo_btn.setText(getResources().getString(R.string.photo_picture));

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this,v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
				// Runtime permissions exist from Android 6.0 (M); below that the camera opens
				// directly. When a permission is missing, the permission screen opens first and
				// the camera follows in onActivityResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 缺少权限时, 进入权限配置页面
					if (mPermissionsChecker.lacksPermissions(FileStorage.PERMISSIONS)) {
						startPermissionsActivity();
					} else {
						openCamera();
					}
				}else{
					openCamera();
				}

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this,v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);

				// The album screen edits the shared selection list. The result is read back in
				// onRestart, not through an activity result.
				Intent intent = new Intent(CommentEditActivity.this,
						AlbumActivity.class);
				startActivity(intent);

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this,v);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this,v);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	/**
	 * 退出编辑时弹出确认提示窗
	 */
	public void showAlertDialog() {
		// Leaving discards the shared photo selection and blanks the ShopkeeperCTYPE preference
		// before finishing. Cancel only closes the dialog.
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.the_exit_edit));
		builder.setPositiveButton(
				getResources().getString(R.string.the_out),
				new DialogInterface.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int i) {
						VdsAgent.onClick(this,dialog,i);
						dialog.dismiss();
						Bimp.tempSelectBitmapAll.clear();

						PreferenceHelper.getMyPreference().getEditor()
								.putString("ShopkeeperCTYPE", "").commit();

						CommentEditActivity.this.finish();
					}

				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int i) {
						VdsAgent.onClick(this,dialog,i);
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	// 提交评论
	protected void submitComment() {
		// Builds one JSON request from the common parameters plus the comment fields and posts it
		// with PublicGetTask. Codes 1000, 1001 and 1003 each show their own message, and 1000 also
		// closes the page; any other code shows nothing. Every outcome dismisses the progress
		// dialog and enables submitting again.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(HttpRequest.getRequestParameters());

		// 上传图片评论
		if (photo_picPath.size() > 0) {
			// Joins the uploaded URLs with ";" and no trailing separator, so paths a, b and c
			// become "a;b;c".
			StringBuffer sb = new StringBuffer();
			for (int i = 0, length = photo_picPath.size(); i < length; i++) {
				if (i == (length - 1))
					sb.append(photo_picPath.get(i));
				else
					sb.append(photo_picPath.get(i) + ";");
			}

			map.put("evaimg", String.valueOf(sb));
		} else
			map.put("evaimg", "");
		if (check_selected.isChecked())
			map.put("anonymous", "1");// 匿名
		else
			map.put("anonymous", "2");// 不匿名

		// The star marks are floats and the int cast drops any fraction. The three values are sent
		// in the order comment_ratingbar, comment_deliver_service_ratingbar,
		// comment_service_autitude_ratingbar, so marks 5, 4 and 3 give "5;4;3". In append mode the
		// first bar is hidden, but its mark (5 unless changed) is still sent.
		comment_rating_num = (int)comment_ratingbar.getStarMark();
		comment_deliver_service_num = (int)comment_deliver_service_ratingbar.getStarMark();
		comment_service_autitude_num = (int)comment_service_autitude_ratingbar.getStarMark();

		StringBuffer sb = new StringBuffer();
		sb.append(comment_rating_num + ";");
		sb.append(comment_deliver_service_num + ";");
		sb.append(comment_service_autitude_num);

		map.put("score", String.valueOf(sb));
		// Uses the same "comtent" key that getCommentData reads from its response.
		map.put("comtent", comment_content);

		map.put("gid", gid);
		map.put("doid", id);
		// Relies on the token check in onClick having passed; USER_MAP is not checked again here.
		map.put("token", Database.USER_MAP.get("token"));
		map.put("interface",
				HttpURL.Interface_add_comment);
		String requestParameter = JsonHelper.toJson(map);

		PublicGetTask task = new PublicGetTask("", null, null, requestParameter);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {


				if (task.code == 1000) {

					Toast toast =Toast.makeText(
									CommentEditActivity.this,
									CommentEditActivity.this
											.getResources()
											.getString(
													R.string.comment_add_success),
									Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);

					}
					finish();

				} else if (task.code == 1001) {
					Toast
					toast=	Toast.makeText(
								CommentEditActivity.this,
								CommentEditActivity.this
										.getResources()
										.getString(
												R.string.comment_add_fail),
								Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);

					}
				} else if (task.code == 1003) {
					Toast
					toast=	Toast.makeText(
								CommentEditActivity.this,
								CommentEditActivity.this
										.getResources()
										.getString(
												R.string.comment_add_error),
								Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);

					}
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				btnbool = true;
			}

			@Override
			public void onFailed() {
				btnbool = true;

						Toast toast=			Toast.makeText(
										CommentEditActivity.this,
										CommentEditActivity.this
										.getResources()
										.getString(
												R.string.comment_add_fail),
										Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);

				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Fetches the earlier comment for order item id and shows the first result's comtent in
	 * comment_content_tv, or empty text if that field is missing or empty. A failure or any code
	 * other than 1000 leaves the view unchanged.
	 */
	public void getCommentData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(HttpRequest.getRequestParameters());

		map.put("token", Database.USER_MAP.get("token"));
		map.put("doid", id);

		map.put("interface",
				HttpURL.Interface_comment_detail);
		String requestParameter = JsonHelper.toJson(map);

		PublicGetListTask task = new PublicGetListTask("", null,
				null, requestParameter);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {


				if (task.code == 1000) {

					if (task.PUBLIC_LIST != null
							&& task.PUBLIC_LIST.size() != 0) {

						if (task.PUBLIC_LIST.get(0).get("comtent") != null
								&& !task.PUBLIC_LIST.get(0).get("comtent")
										.equals(""))
							comment_content_tv.setText("" + task.PUBLIC_LIST.get(0).get("comtent").toString());
						else
							comment_content_tv.setText("");
						

					}

				} 

			}

			@Override
			public void onFailed() {

			}
		});

	}

	/**
	 * Fetches the OSS upload settings. Only when endpoint, accessKeyId, accessKeySecret and bucket
	 * are all present and non-empty does it store them and build the client. type 2 means a submit
	 * is waiting, so checkData runs again once the client exists; type 1 only stores. A failed
	 * request or incomplete settings change nothing, so a waiting submit does not continue.
	 */
	public void getData(final int type) {
		// 阿里云传图
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface41);
		String requestParameter = JsonHelper.toJson(map);

		PublicGetMapTask task = new PublicGetMapTask("", null, null,requestParameter);

		task.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {


				if (task.code == 1000) {
					if (task.mapLIST != null && task.mapLIST.size() != 0) {
						if (task.mapLIST.get("endpoint") != null
								&& !task.mapLIST.get("endpoint").equals("")
								&& task.mapLIST.get("accessKeyId") != null
								&& !task.mapLIST.get("accessKeyId").equals("")
								&& task.mapLIST.get("accessKeySecret") != null
								&& !task.mapLIST.get("accessKeySecret")
										.equals("")
								&& task.mapLIST.get("bucket") != null
								&& !task.mapLIST.get("bucket").equals("")) {
							endpoint = task.mapLIST.get("endpoint").toString();
							accessKeyId = task.mapLIST.get("accessKeyId")
									.toString();
							accessKeySecret = task.mapLIST.get("accessKeySecret")
									.toString();
							testBucket = task.mapLIST.get("bucket").toString();
							OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
									accessKeyId, accessKeySecret);

							ClientConfiguration conf = new ClientConfiguration();
							// Connection and socket timeouts are 15 000 ms each. At most 5
							// requests run at once, and a failed request is retried up to 2 times.
							conf.setConnectionTimeout(15 * 1000);
							conf.setSocketTimeout(15 * 1000); 
							conf.setMaxConcurrentRequest(5); 
							conf.setMaxErrorRetry(2); 
							OSSLog.enableLog();
							oss = new OSSClient(getApplicationContext(),
									endpoint, credentialProvider, conf);

							if (type == 2)
								checkData();
						}

					}

				}

			}

			@Override
			public void onFailed() {

			}
		});

	}

	// 发送图片至阿里云
	public void toSend(final ArrayList<ImageItem> imageList) {
		// With no photos it goes straight to the handler. Otherwise it shows a progress dialog and
		// uploads each photo on a new thread, recording each URL in photo_picPath.
		if (imageList == null || imageList.size() == 0) {
			btnbool = true;
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		} else {
			photo_picPath.clear();
			progressDialog = ProgressDialog.show(CommentEditActivity.this, "",
					getResources().getString(R.string.being_sent), true); // 显示进度

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Cleared inside the thread, so checkData stays blocked until the handler or a
					// submitComment callback sets it back.
					btnbool = false;

					for (int i = 0; i < imageList.size(); i++) {
						String imageName;
						// The object key is Constant.UID, "/", a UUID without dashes, "_", the
						// current time in ms, "_" and the index, then an extension taken from the
						// source name. Photo 2 named x.PNG, for example, gets
						// "<uid>/<uuid>_<ms>_2.png".
						String putObjectName = Constant.UID + "/"
								+ UUID.randomUUID().toString().replace("-", "") + "_"
								+ System.currentTimeMillis() + "_" + i;// UID+随机串+时间+序号

						String name = imageList.get(i).getImageName();
						// 图片
						if (name.endsWith(".jpg") || name.endsWith(".JPG")) {
							imageName = putObjectName + ".jpg";
						} else if (name.endsWith(".png") || name.endsWith(".PNG")) {
							imageName = putObjectName + ".png";
						} else if (name.endsWith(".jpeg") || name.endsWith(".JPEG")) {
							imageName = putObjectName + ".jpeg";
						} else
							continue;
						if (imageList.get(i).getBitmap() == null
								|| imageList.get(i).getBitmap().equals(""))
							continue;

						Bitmap _bitmap = ImageUtil.comp(imageList.get(i)
								.getBitmap());
						if (_bitmap == null)
							continue;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG sources stay PNG and all others are encoded as JPEG, both at quality
						// 100 after ImageUtil.comp.
						_bitmap.compress(imageName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] picboby = baos.toByteArray();
						PutObjectRequest put = new PutObjectRequest(testBucket,
								imageName, picboby);
						try {
							oss.putObject(put);
							// The stored path is endpoint, bucket and key joined with "/".
							// submitComment sends these strings as evaimg.
							String path = endpoint + "/" + testBucket + "/"
									+ imageName;
							photo_picPath.add(path);

							// The handler is told only after the last photo's path has been added,
							// so it always sees a full list on this path.
							if (photo_picPath.size() == imageList.size()) {
								hasPicUpload = true;
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						} catch (ClientException e) {
							e.printStackTrace();
							hasPicUpload = false;
						} catch (ServiceException e) {
							hasPicUpload = false;
						}
					}
					// A skipped or failed photo leaves the counts unequal, so the list is cleared
					// and message 1 makes the handler report send_fail. For example, 3 photos with
					// one .gif name give 2 paths, not 3, and nothing is posted.
					if (photo_picPath.size() != imageList.size()) {
						photo_picPath.clear();
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}
			}).start();
		}
	}

	/**
	 * 适配器
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * alist is the activity's photoBitmap and size is photoSIZE, so the grid follows that list
		 * without copying it.
		 */
		private LayoutInflater inflater;
		private ArrayList<ImageItem> alist;
		private int size;

		public GridAdapter(Context context, ArrayList<ImageItem> alist,
				int size) {
			inflater = LayoutInflater.from(context);
			this.alist = alist;
			this.size = size;
		}

		@Override
		public int getCount() {

			if (alist != null) {
				// One extra add cell is shown while the list is below size, and none once it
				// reaches size: 2 photos give 3 cells, 6 photos give 6.
				return (alist.size() == size) ? size : (alist.size() + 1);
			}

			return 1;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		// 显示已选图片，末尾显示添加按钮
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_published_grida, parent,
						false);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view may have been hidden earlier, so each cell is made visible again
			// before it is filled.
			holder.image.setVisibility(View.VISIBLE);

			// The cell just past the last photo is the add button with the plus icon; every other
			// cell shows its stored bitmap.
			if (position == alist.size()) {
				// 倒数第一位显示加号
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
			} else
				holder.image.setImageBitmap(alist.get(position).getBitmap());

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Notifies the activity's photo_adapter field, which initview sets to this single adapter
		 * instance.
		 */
		public void loading() {
			if (photo_adapter != null) {
				photo_adapter.notifyDataSetChanged();
			}

		}

		public void update() {
			loading();
		}
	}

}
