/*
 * Runs a join-application form: five text fields plus three image groups (caps 2, 2 and 4) whose
 * images are uploaded to object storage before the text and the resulting image URLs are posted to
 * the server. onCreate clears the shared picker state and calls getData, which fetches storage
 * settings and builds the oss client; InitView wires the three grids. Tapping a grid's add cell
 * records the target group in type and opens a popup offering camera or album. Camera results
 * arrive through onActivityResult and setImagePath, while album picks come back through onRestart,
 * which copies the static Bimp.tempSelectBitmapAll into the active group. Submit validates the
 * form, toSend uploads on a worker thread, and mHandler then either calls getSaveAddress or
 * reports failure.
 */
package com.belrerel.store.ui.activity.distribution;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.ImageUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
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
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store1318.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ApplyJoinActivity extends BaseActivity implements View.OnClickListener {

	/**主容器*/
	private View layout;
	/**返回键左上角布局*/
	private RelativeLayout left_return_btn;
	/**标题*/
	private TextView title_name;
	/**提交*/
	private Button the_submit;

	/**企业名称*/
	private EditText enterprise_name;
	/**联系人*/
	private EditText the_contacts;
	/**手机号码*/
	private EditText telephone;
	/**地址*/
	private EditText address;
	/**法人*/
	private EditText legal_person;
	/**
	 * Grid for the first image group, whose URLs are submitted under the "idcard" key.
	 */
	private GridViewForScrollView photo_gridview;
	/**照片组的适配*/
	private GridAdapter photo_adapter;
	/**
	 * Grid for the second image group, whose URLs are submitted under the "license" key.
	 */
	private GridViewForScrollView business_gridview;
	private GridAdapter business_adapter;
	/**
	 * Grid for the third image group, whose URLs are submitted under the "shoppic" key.
	 */
	private GridViewForScrollView door_gridview;
	private GridAdapter door_adapter;

	/**
	 * Set once a validation message has been shown, so the later checks in onClick are skipped and
	 * only one message appears per tap.
	 */
	private boolean toast = false;
	/**
	 * Rebuilt by setPopupWindow on every tap of an add cell.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Group code that the current camera or album flow targets; setImagePath and onRestart read it
	 * to decide which list receives images. Defaults to the first group.
	 */
	private String type = "1";
	/**
	 * Group codes, matched by string equality in the adapter, setImagePath and onRestart.
	 */
	private static final String photoSTR = "1";
	private static final String businessSTR = "2";
	private static final String doorSTR = "3";
	/**
	 * Per-group image caps, used as the picker limit (PublicWay.num), the adapters' cell limit and
	 * the camera add check.
	 */
	private static final int photoSIZE = 2;
	private static final int businessSIZE = 2;
	private static final int doorSIZE = 4;
	/**
	 * Backing lists shared by reference with the adapters, so they are always cleared and refilled
	 * in place rather than replaced; a new list would leave the grid showing the old one.
	 */
	private ArrayList<ImageItem> photoBitmap = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> businessBitmap = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> doorBitmap = new ArrayList<ImageItem>();
	/**
	 * Snapshot of the text fields taken on submit, read later by mHandler after the upload thread
	 * finishes.
	 */
	private String enterprise_name_str = "";
	private String the_contacts_str = "";
	private String telephone_str = "";
	private String address_str = "";
	private String legal_person_str = "";
	/**
	 * Storage settings filled by getData; an empty value means they have not loaded yet, and
	 * submit then fetches them again instead of sending.
	 */
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * Stays null until getData receives a complete set of settings.
	 */
	private OSS oss;
	/**
	 * Submit gate: false from the start of toSend until mHandler's failure branch or a
	 * getSaveAddress callback sets it back to true.
	 */
	private boolean btnbool = true;
	/**
	 * Set by the upload thread when any putObject throws; checked by mHandler.
	 */
	private boolean uploadFailed = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Filled by the upload thread with one URL per image that uploaded successfully.
	 */
	public ArrayList<String> photo_picPath = new ArrayList<String>();
	public ArrayList<String> business_picPath = new ArrayList<String>();
	public ArrayList<String> door_picPath = new ArrayList<String>();
	/**
	 * Created in onCreate and used by the camera button from API 23 on.
	 */
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	/**
	 * Runs on the main thread and receives what == 1 from toSend's worker after all three upload
	 * loops. Submission goes ahead only with no upload failure and at least one URL in each list;
	 * for example, 2 photo URLs and 1 business URL but 0 door URLs (every door image skipped)
	 * takes the failure branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (!uploadFailed && photo_picPath != null && photo_picPath.size() != 0
						&& business_picPath != null
						&& business_picPath.size() != 0 && door_picPath != null
						&& door_picPath.size() != 0) {// 成功上传了
					// The URL lists are sent as JSON-encoded strings, one per group.
					getSaveAddress(enterprise_name_str, the_contacts_str,
							telephone_str, address_str, legal_person_str,
							JsonHelper.toJson(photo_picPath),
							JsonHelper.toJson(business_picPath),
							JsonHelper.toJson(door_picPath));
				} else {
					// Ends the submit attempt: re-enables the button and removes the progress
					// dialog before showing the failure message.
					btnbool = true;
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(
							ApplyJoinActivity.this,
							getResources().getString(R.string.send_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/** 拍照使用的参数 */
	private String fileName;
	/**
	 * Set by openCamera and read by setImagePath when the camera returns, so both must refer to
	 * the same capture.
	 */
	private Uri imageUri;
	
	/**
	 * 初始化
	 */
	private void InitView() {
		// Root view used as the popup anchor and as the parent passed to PublicGetTask.
		layout = findViewById(R.id.applyjoin_edit_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.the_league));

		the_submit = (Button) findViewById(R.id.the_submit);
		enterprise_name = (EditText) findViewById(R.id.enterprise_name);
		the_contacts = (EditText) findViewById(R.id.the_contacts);
		telephone = (EditText) findViewById(R.id.telephone);
		address = (EditText) findViewById(R.id.address);
		legal_person = (EditText) findViewById(R.id.legal_person);

		photo_gridview = (GridViewForScrollView) findViewById(R.id.photo_gridview);
		business_gridview = (GridViewForScrollView) findViewById(R.id.business_gridview);
		door_gridview = (GridViewForScrollView) findViewById(R.id.door_gridview);

		photo_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		business_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		door_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// update() only notifies the adapter; it can run here because photo_adapter is assigned on
		// the line above and loading() refreshes through that field.
		photo_adapter = new GridAdapter(this, photoBitmap, photoSIZE, photoSTR);
		photo_adapter.update();
		photo_gridview.setAdapter(photo_adapter);
		ServiceUtils.setGridViewHeightBasedOnChildren(photo_gridview, 4);
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View viewd, int position, long id) {
				// Records the target group, limits the picker to this group's cap and seeds the
				// shared selection with this group's current images, so the album or gallery
				// starts from them.
				type = photoSTR;
				PublicWay.num = photoSIZE;
				Bimp.tempSelectBitmapAll.clear();
				Bimp.tempSelectBitmapAll.addAll(photoBitmap);
				// The add cell sits at index size(); with 1 photo, cell 0 is the image and cell 1
				// opens the popup.
				if (position == photoBitmap.size()) {
					setPopupWindow();
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ApplyJoinActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
				} else {
					// Any other cell previews the group's images in GalleryActivity starting at
					// the tapped index.
					Intent intent = new Intent(ApplyJoinActivity.this,
							GalleryActivity.class);
					Bimp.tempGalleryBitmap.clear();
					Bimp.tempGalleryBitmap.addAll(photoBitmap);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		business_adapter = new GridAdapter(this, businessBitmap, businessSIZE,
				businessSTR);
		business_adapter.update();
		business_gridview.setAdapter(business_adapter);
		ServiceUtils.setGridViewHeightBasedOnChildren(business_gridview, 4);
		business_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View viewd, int position, long id) {
				// Same flow as the first grid, targeting the second group with a cap of 2.
				type = businessSTR;
				PublicWay.num = businessSIZE;
				Bimp.tempSelectBitmapAll.clear();
				Bimp.tempSelectBitmapAll.addAll(businessBitmap);
				if (position == businessBitmap.size()) {
					setPopupWindow();
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ApplyJoinActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(ApplyJoinActivity.this,
							GalleryActivity.class);
					Bimp.tempGalleryBitmap.clear();
					Bimp.tempGalleryBitmap.addAll(businessBitmap);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		door_adapter = new GridAdapter(this, doorBitmap, doorSIZE, doorSTR);
		door_adapter.update();
		door_gridview.setAdapter(door_adapter);
		ServiceUtils.setGridViewHeightBasedOnChildren(door_gridview, 4);
		door_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					final View viewd, int position, long id) {
				// Same flow as the first grid, targeting the third group with a cap of 4.
				type = doorSTR;
				PublicWay.num = doorSIZE;
				Bimp.tempSelectBitmapAll.clear();
				Bimp.tempSelectBitmapAll.addAll(doorBitmap);
				if (position == doorBitmap.size()) {
					setPopupWindow();
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ApplyJoinActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(ApplyJoinActivity.this,
							GalleryActivity.class);
					Bimp.tempGalleryBitmap.clear();
					Bimp.tempGalleryBitmap.addAll(doorBitmap);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		left_return_btn.setOnClickListener(this);
		the_submit.setOnClickListener(this);
	}

	/**
	 * Shows a group's images followed by one add cell while the group is below its cap. It reads
	 * the activity's list directly, so changes appear once notifyDataSetChanged runs.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<ImageItem> alist;
		private int size;
		/**
		 * This adapter's fixed group code, which shadows the activity's type field inside the
		 * adapter.
		 */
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
			if (alist != null) {
				if (alist.size() == size) {
					return size;
				} else {
					return alist.size() + 1;
				}
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the tag of a recycled view so findViewById runs only
			// once per view.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset because a recycled view may have been hidden earlier.
			holder.image.setVisibility(View.VISIBLE);
			// The cell after the last image shows the add icon.
			if (position == alist.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));// +1按钮
				if (type.equals(doorSTR)) {
					if (position == doorSIZE) {
						holder.image.setVisibility(View.GONE);
					}
				} else if (type.equals(businessSTR)) {
					if (position == businessSIZE) {
						holder.image.setVisibility(View.GONE);
					}
				} else {
					if (position == photoSIZE) {
						holder.image.setVisibility(View.GONE);
					}
				}
			} else {
				// Image cells show the stored bitmap of the item at that index.
				holder.image.setImageBitmap(alist.get(position).getBitmap());// 图片对象
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Refreshes through the activity's adapter field matching this adapter's code, so that
		 * field must already be assigned before update() is called.
		 */
		public void loading() {
			if (type.equals(doorSTR)) {
				door_adapter.notifyDataSetChanged();
			} else if (type.equals(businessSTR)) {
				business_adapter.notifyDataSetChanged();
			} else {
				photo_adapter.notifyDataSetChanged();
			}
		}

		public void update() {
			loading();
		}
	}

	/**
	 * Creates a target file through FileStorage, passes its URI as the capture output, and waits
	 * for CAMERA_REQUEST_CODE. fileName is kept so setImagePath can name the item; its extension
	 * later decides the upload key.
	 */
	private void openCamera() {
		fileName = FileStorage.getFileName();
		File file = new FileStorage().createIconFile(fileName);
		// 7.0以上版本需要共享文件分享,FileProvider
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//参数二:fileprovider的authority，注意和清单文件中的一致
			imageUri = FileProvider.getUriForFile(ApplyJoinActivity.this, getPackageName() + ".fileprovider", file);
		} else {
			// Before API 24 a plain file URI is passed to the camera app.
			imageUri = Uri.fromFile(file);
		}
		Intent intent = new Intent();
		//添加这一句表示对目标应用临时授权该Uri所代表的文件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// The full-size photo is written to imageUri rather than returned in the result intent.
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		//指定图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE); // 打开相机
	}

	/**
	 * Decodes the captured file from imageUri and adds it to the group named by type if that group
	 * is below its cap; a capture beyond the cap is dropped without a message.
	 */
	private void setImagePath() {
		try {
			InputStream in = getContentResolver().openInputStream(imageUri);
			Bitmap bitmap=BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bitmap);
				takePhoto.setImageName(fileName);
				if (type.equals(doorSTR)) {
					if (doorBitmap.size() < doorSIZE) {
						// Also added to the shared selection because onRestart rebuilds the active
						// group from it, and the photo would otherwise be lost on that rebuild.
						Bimp.tempSelectBitmapAll.add(takePhoto);
						doorBitmap.add(takePhoto);
						door_adapter.update();
					}
				} else if (type.equals(businessSTR)) {
					if (businessBitmap.size() < businessSIZE) {
						Bimp.tempSelectBitmapAll.add(takePhoto);
						businessBitmap.add(takePhoto);
						business_adapter.update();
					}
				} else {
					if (photoBitmap.size() < photoSIZE) {
						Bimp.tempSelectBitmapAll.add(takePhoto);
						photoBitmap.add(takePhoto);
						photo_adapter.update();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Request codes that onActivityResult uses to tell the camera result from the permission
	 * screen result.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int PERMISSIONSACTIVITY_REQUEST_CODE = 4;

	/**
	 * The permission screen reports back through onActivityResult with
	 * PERMISSIONSACTIVITY_REQUEST_CODE.
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this,
				PERMISSIONSACTIVITY_REQUEST_CODE, FileStorage.PERMISSIONS);
	}

	/**
	 * Requests the storage settings with the common request parameters under Interface41. Only
	 * code 1000 with all four values present and non-empty stores them and builds the oss client;
	 * any other outcome, including onFailed, leaves the fields as they were, so the next submit
	 * tap calls this again.
	 */
	public void getData() {
		HashMap<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.putAll(HttpRequest.getRequestParameters());
		jsonMap.put("interface", HttpURL.Interface41);
		String json = JsonHelper.toJson(jsonMap);
		final PublicGetMapTask task = new PublicGetMapTask("", null, null, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					if (task.mapLIST != null && task.mapLIST.size() != 0) {
						// Values are checked before any field is assigned, so a partial response
						// never leaves some settings set and others empty.
						if (task.mapLIST.get("endpoint") != null
								&& !task.mapLIST.get("endpoint").equals("")
								&& task.mapLIST.get("accessKeyId") != null
								&& !task.mapLIST.get("accessKeyId").equals("")
								&& task.mapLIST.get("accessKeySecret") != null
								&& !task.mapLIST.get("accessKeySecret").equals("")
								&& task.mapLIST.get("bucket") != null
								&& !task.mapLIST.get("bucket").equals("")) {
							endpoint = task.mapLIST.get("endpoint")
									.toString();
							accessKeyId = task.mapLIST.get("accessKeyId")
									.toString();
							accessKeySecret = task.mapLIST.get("accessKeySecret")
									.toString();
							testBucket = task.mapLIST.get("bucket")
									.toString();
							OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
									accessKeyId,
									accessKeySecret);
							// 15 s connection and socket timeouts, at most 5 concurrent requests
							// and 2 retries after a failure.
							ClientConfiguration conf = new ClientConfiguration();
							conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
							conf.setSocketTimeout(15 * 1000); // socket超时，15秒
							conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
							conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
							OSSLog.enableLog();
							oss = new OSSClient(getApplicationContext(),
									endpoint,
									credentialProvider, conf);
						}

					}
				}
			}

			@Override
			public void onFailed() {
			}

		});
	}

	/**
	 * 提交申请
	 * @param enterprise_name_str
	 * @param the_contacts_str
	 * @param telephone_str
	 * @param address_str
	 * @param legal_person_str
	 * @param photo_picPath
	 * @param business_picPath
	 * @param door_picPath //门头照
	 */
	public void getSaveAddress(String enterprise_name_str,
			String the_contacts_str, String telephone_str, String address_str,
			String legal_person_str, String photo_picPath,
			String business_picPath, String door_picPath) {
		// Builds the submit request: the token from Database.USER_MAP, the five text values and
		// the three JSON URL lists, then the common parameters and finally the interface key, so
		// Interface43 is the value sent.
		HashMap<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("token", Database.USER_MAP.get("token"));
		jsonMap.put("company", enterprise_name_str);
		jsonMap.put("linkman", the_contacts_str);
		jsonMap.put("phone", telephone_str);
		jsonMap.put("address", address_str);
		jsonMap.put("legalperson", legal_person_str);
		jsonMap.put("idcard", photo_picPath);
		jsonMap.put("license", business_picPath);
		jsonMap.put("shoppic", door_picPath);
		jsonMap.putAll(HttpRequest.getRequestParameters());
		jsonMap.put("interface", HttpURL.Interface43);
		String json = JsonHelper.toJson(jsonMap);
		// This task receives the activity and the root layout, unlike the one in getData, which
		// receives nulls.
		final PublicGetTask task = new PublicGetTask("", this,
				(ViewGroup) layout, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Both callbacks end the submit begun in toSend by re-enabling the button and
				// removing the progress dialog.
				btnbool = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Code 1000 clears the shared selection and closes the form; any other code keeps
				// the form and its images so the user can submit again.
				if (task.code == 1000) {
					Toast.makeText(
							ApplyJoinActivity.this,
							getResources().getString(R.string.submit_successfully),
							Toast.LENGTH_SHORT).show();
					Bimp.tempSelectBitmapAll.clear();
					finish();
				} else {
					Toast.makeText(
							ApplyJoinActivity.this,
							getResources().getString(R.string.submit_failure),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				btnbool = true;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(ApplyJoinActivity.this,
						getResources().getString(R.string.submit_failure),
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PERMISSIONSACTIVITY_REQUEST_CODE:
			// Any result other than a denial proceeds to the camera.
			if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
				openCamera();//打开摄像头，并保存图片
			}
			break;
		case CAMERA_REQUEST_CODE: // 调用相机拍照
			// A cancelled capture adds nothing.
			if (resultCode == Activity.RESULT_OK) {
				setImagePath();//配置图片保存信息
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			showAlertDialog();
			break;
		case R.id.the_submit:
			ServiceUtils.ButtonClickZoomInAnimation(the_submit, 0.97f);
			// Taps are ignored while an upload or submission is in progress.
			if (btnbool) {
				toast = false;
				// If settings have not loaded, this tap only refetches them and returns without a
				// message; the user must tap again.
				if (endpoint.equals("") || accessKeyId.equals("")
						|| accessKeySecret.equals("") || testBucket.equals("")
						|| oss == null) {
					getData();
					return;
				}
				// Values are captured here for mHandler, which runs after the upload thread ends.
				enterprise_name_str = enterprise_name.getText().toString();
				the_contacts_str = the_contacts.getText().toString();
				telephone_str = telephone.getText().toString();
				address_str = address.getText().toString();
				legal_person_str = legal_person.getText().toString();
				// Checks run in a fixed order and stop at the first failure, so only that field's
				// message is shown.
				if (!toast) {
					if (enterprise_name.length() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(R.string.canot_empty2),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (the_contacts.length() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(
										R.string.contact_canot_empty),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (telephone.length() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(
										R.string.phone_number_canot_empty),
								Toast.LENGTH_SHORT).show();
						toast = true;
					} else if (telephone.length() < 11) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(
										R.string.toast_reminder_colourful12),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (address.length() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(
										R.string.address_cant_be_empty),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (legal_person.length() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(R.string.canot_empty3),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (photoBitmap == null || photoBitmap.size() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(R.string.canot_empty4),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (businessBitmap == null || businessBitmap.size() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(R.string.canot_empty5),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				if (!toast) {
					if (doorBitmap == null || doorBitmap.size() == 0) {
						Toast.makeText(
								ApplyJoinActivity.this,
								getResources().getString(R.string.canot_empty6),
								Toast.LENGTH_SHORT).show();
						toast = true;
					}
				}
				// Reached only when every check passed.
				if (!toast) {
					toSend(photoBitmap, businessBitmap, doorBitmap);
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyjoin_edit_layout);
		ActivityUtils.setStatusBarBackgroundColor(this,
				Database.colorvalue_white);
		Bimp.tempSelectBitmapAll.clear();
		photoBitmap.clear();
		businessBitmap.clear();
		doorBitmap.clear();
		PublicWay.from = 1;
		photo_picPath.clear();
		business_picPath.clear();
		door_picPath.clear();
		getData();
		InitView();
		mPermissionsChecker = new PermissionsChecker(this);//初始化权限检测器
	}


	/**
	 * The back key shows the exit confirmation instead of closing the screen directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(type.equals(doorSTR)){
			doorBitmap.clear();
			doorBitmap.addAll(Bimp.tempSelectBitmapAll);
			door_adapter.update();
		}else if(type.equals(businessSTR)){
			businessBitmap.clear();
			businessBitmap.addAll(Bimp.tempSelectBitmapAll);
			business_adapter.update();
		}else{
			photoBitmap.clear();
			photoBitmap.addAll(Bimp.tempSelectBitmapAll);
			photo_adapter.update();
		}
	}

	/**
	 * 拍照窗口
	 */
	public void setPopupWindow(){
		// The old popup reference is dropped, and a new popup with fresh listeners is built on
		// each call.
		if (pop != null) {
			pop = null;
		}
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

		RelativeLayout item_popupwindows_camera = (RelativeLayout) view
				.findViewById(R.id.item_popupwindows_camera);
		RelativeLayout item_popupwindows_photo = (RelativeLayout) view
				.findViewById(R.id.item_popupwindows_photo);
		TextView camera_btn = (TextView) view.findViewById(R.id.camera_btn);
		TextView photo_btn = (TextView) view.findViewById(R.id.photo_btn);
		Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		ll_popup.setVisibility(View.VISIBLE);
		item_popupwindows_cancel.setVisibility(View.VISIBLE);

		camera_btn.setText(getResources().getString(R.string.camera_picture));
		photo_btn.setText(getResources().getString(R.string.photo_picture));

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A translucent background together with focusable and outside-touchable lets a tap
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		item_popupwindows_camera.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f);
				// From API 23, missing permissions are requested first, and openCamera then runs
				// from onActivityResult; otherwise the camera opens directly.
				if (Build.VERSION.SDK_INT >= 23) {
					if (mPermissionsChecker.lacksPermissions(FileStorage.PERMISSIONS)) {
						startPermissionsActivity();//请求权限
					} else {
						openCamera();//调用照相机
					}
				} else {
					openCamera();//调用照相机
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		item_popupwindows_photo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ServiceUtils.ButtonClickZoomInAnimation(view, 0.8f);
				// Album picks are written to the shared selection and read back in onRestart.
				Intent intent = new Intent(ApplyJoinActivity.this, AlbumActivity.class);
				startActivity(intent);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// Tapping the dimmed area around the panel closes the popup.
		parent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		item_popupwindows_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * 退出对话框
	 */
	public void showAlertDialog(){
		// Confirming clears the shared selection before closing so the next screen starts empty;
		// cancelling only closes the dialog.
		CustomDialogNoTitle.Builder builder=new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.the_exit_edit));
		builder.setPositiveButton(getResources().getString(R.string.the_out),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				Bimp.tempSelectBitmapAll.clear();
				finish();
			}

		});

		builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns with the button re-enabled if any group is empty. Otherwise it blocks further
	 * submits, clears the URL lists, shows a progress dialog and uploads every image on a worker
	 * thread, group by group, before posting message 1.
	 */
	public void toSend(final ArrayList<ImageItem> photoLIST, final ArrayList<ImageItem> businessLIST, final ArrayList<ImageItem> doorLIST) {
		if (photoLIST == null || photoLIST.size() == 0 || businessLIST == null || businessLIST.size() == 0
				|| doorLIST == null || doorLIST.size() == 0) {
			btnbool = true;
			return;
		}
		btnbool = false;
		uploadFailed = false;
		photo_picPath.clear();
		business_picPath.clear();
		door_picPath.clear();
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent), true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				btnbool = false;
				for (int i = 0; i < photoLIST.size(); i++) {
					// Key format is UID/<uuid>_<millis>_<index>; the random UUID keeps keys
					// distinct even though the index restarts at 0 in each loop.
					String objectKey = Constant.UID
							+ "/"
							+ UUID.randomUUID().toString()
							+ "_"
							+ System.currentTimeMillis()
							+ "_" + i;
					String imageName = photoLIST.get(i).getImageName();
					// Names ending in .jpg or .png get a .jpg key and names ending in .jpeg get a
					// .jpeg key, with either letter case. Any other name is skipped with no upload
					// and no URL, which can leave a group with no URLs.
					if (imageName.endsWith(".jpg") || imageName.endsWith(".JPG")) {
						objectKey = objectKey + ".jpg";
					} else if (imageName.endsWith(".png")
							|| imageName.endsWith(".PNG")) {
						objectKey = objectKey + ".jpg";
					} else if (imageName.endsWith(".jpeg")
							|| imageName.endsWith(".JPEG")) {
						objectKey = objectKey + ".jpeg";
					} else {
						continue;
					}
					if (photoLIST.get(i).getBitmap() != null
							&& !photoLIST.get(i).getBitmap().equals("")) {
						// The bitmap passes through ImageUtil.comp and is then encoded as JPEG at
						// quality 100 into the upload bytes.
						Bitmap bitmap = ImageUtil.comp(photoLIST.get(i).getBitmap());
						if (bitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] bitmapByte = baos.toByteArray();
							PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, bitmapByte);
							try {//上传照片
								// The upload is synchronous, which is why the loop runs off the
								// main thread.
								PutObjectResult putResult = oss.putObject(put);
								// The returned URL is built as endpoint/bucket/key.
								String picPath = endpoint + "/" + testBucket + "/" + objectKey;
								photo_picPath.add(picPath);
								// 只记录数量
								Log.e("picpath--->>", String.valueOf(photo_picPath.size()));
								Log.d("PutObject", "UploadSuccess");
								Log.d("ETag", putResult.getETag());
								Log.d("RequestId", putResult.getRequestId());
							} catch (ClientException be) {
								// A failure marks the whole attempt as failed but the loop
								// continues with the remaining images; mHandler then rejects the
								// submission.
								uploadFailed = true;
								be.printStackTrace();
							} catch (ServiceException bes) {
								uploadFailed = true;
								Log.e("RequestId", bes.getRequestId());
								Log.e("ErrorCode", bes.getErrorCode());
								Log.e("HostId", bes.getHostId());
								Log.e("RawMessage", bes.getRawMessage());
							}
						}
					}
				}
				// Same steps as the first loop for the second group.
				for (int i = 0; i < businessLIST.size(); i++) {
					String objectKey = Constant.UID
							+ "/"
							+ UUID.randomUUID().toString()
							+ "_"
							+ System.currentTimeMillis()
							+ "_" + i;
					String imageName = businessLIST.get(i).getImageName();
					if (imageName.endsWith(".jpg") || imageName.endsWith(".JPG")) {
						objectKey = objectKey + ".jpg";
					} else if (imageName.endsWith(".png")
							|| imageName.endsWith(".PNG")) {
						objectKey = objectKey + ".jpg";
					} else if (imageName.endsWith(".jpeg")
							|| imageName.endsWith(".JPEG")) {
						objectKey = objectKey + ".jpeg";
					} else {
						continue;
					}
					if (businessLIST.get(i).getBitmap() != null
							&& !businessLIST.get(i).getBitmap().equals("")) {
						Bitmap bitmap = ImageUtil.comp(businessLIST.get(i).getBitmap());
						if (bitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] bitmapByte = baos.toByteArray();
							PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, bitmapByte);
							try {
								PutObjectResult putResult = oss.putObject(put);
								String picPath = endpoint + "/" + testBucket + "/" + objectKey;
								business_picPath.add(picPath);
								Log.e("picpath--->>", String.valueOf(business_picPath.size()));
								Log.d("PutObject", "UploadSuccess");
								Log.d("ETag", putResult.getETag());
								Log.d("RequestId", putResult.getRequestId());
							} catch (ClientException be) {
								uploadFailed = true;
								be.printStackTrace();
							} catch (ServiceException bes) {
								uploadFailed = true;
								Log.e("RequestId", bes.getRequestId());
								Log.e("ErrorCode", bes.getErrorCode());
								Log.e("HostId", bes.getHostId());
								Log.e("RawMessage", bes.getRawMessage());
							}
						}
					}
				}
				// Same steps as the first loop for the third group.
				for (int i = 0; i < doorLIST.size(); i++) {//门头照
					String objectKey = Constant.UID
							+ "/"
							+ UUID.randomUUID().toString()
							+ "_"
							+ System.currentTimeMillis()
							+ "_" + i;
					String imageName = doorLIST.get(i).getImageName();
					if (imageName.endsWith(".jpg") || imageName.endsWith(".JPG")) {
						objectKey = objectKey + ".jpg";
					} else if (imageName.endsWith(".png")
							|| imageName.endsWith(".PNG")) {
						objectKey = objectKey + ".jpg";
					} else if (imageName.endsWith(".jpeg")
							|| imageName.endsWith(".JPEG")) {
						objectKey = objectKey + ".jpeg";
					} else {
						continue;
					}
					if (doorLIST.get(i).getBitmap() != null
							&& !doorLIST.get(i).getBitmap().equals("")) {
						Bitmap bitmap = ImageUtil.comp(doorLIST.get(i).getBitmap());
						if (bitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] bitmapByte = baos.toByteArray();
							PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, bitmapByte);
							try {
								PutObjectResult putResult = oss.putObject(put);
								String picPath = endpoint + "/" + testBucket + "/" + objectKey;
								door_picPath.add(picPath);
								Log.e("picpath--->>", String.valueOf(door_picPath.size()));
								Log.d("PutObject", "UploadSuccess");
								Log.d("ETag", putResult.getETag());
								Log.d("RequestId", putResult.getRequestId());
							} catch (ClientException be) {
								uploadFailed = true;
								be.printStackTrace();
							} catch (ServiceException bes) {
								uploadFailed = true;
								Log.e("RequestId", bes.getRequestId());
								Log.e("ErrorCode", bes.getErrorCode());
								Log.e("HostId", bes.getHostId());
								Log.e("RawMessage", bes.getRawMessage());
							}
						}
					}
				}
				// Hands control back to mHandler on the main thread once every loop has finished.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
