/*
 * Composes a post of text plus up to nine images and sends it to the server. Images come from the
 * camera or the album into the shared Bimp.tempSelectBitmapAll list, and GridAdapter shows that
 * list plus an "add" cell. Sending needs storage settings that getData fetches and uses to build
 * the OSS client. toSend uploads each image on a worker thread and collects the public URLs in
 * picPath. It then posts message 1 to mHandler, which sends an ADDSUN request with the text and
 * the links and resets the send guard on every outcome.
 */
package com.belrerel.store.sdk.photoselector.activity;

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
import android.widget.GridView;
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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.ImageUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.cameratake.FileStorage;
import com.belrerel.store.sdk.cameratake.PermissionsActivity;
import com.belrerel.store.sdk.cameratake.PermissionsChecker;
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store.sdk.photoselector.util.PublicWay;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class SelectorActivity extends BaseActivity {

	/**
	 * A second, separate inflation of the screen layout; it serves only as the anchor view passed
	 * when the photo popup is shown at the bottom.
	 */
	private View parentView;
	private PopupWindow pop = null;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private TextView cancel;
	private TextView selectimg_send;
	/* 图像路径 */
	private Uri mImageUri;

	private EditText edittext;

	/**
	 * Stays null until getData succeeds; the send button checks it together with the four settings
	 * strings below before any upload.
	 */
	private OSS oss;
	private String endpoint = "";
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String testBucket = "";
	/**
	 * Set true on each send tap and cleared by a failed validation; toSend runs only if it is
	 * still true.
	 */
	private boolean toast;
	/**
	 * URLs of uploaded objects, appended on the upload thread and read on the main thread as the
	 * request's "link" list; emptied in onCreate and on any upload error.
	 */
	public ArrayList<String> picPath = new ArrayList<String>();
	private String edittextStr = "";
	/**
	 * The default is replaced in onCreate by the "cid" intent extra; the value becomes part of
	 * every uploaded object name.
	 */
	private String cid = "0000";
	private String bid = "";
	private String token = "";
	private LinearLayout ll_popup;
	/**
	 * Send guard: false while a send is in flight so repeated taps are ignored; every branch of
	 * mHandler and every no-op branch of toSend set it back to true.
	 */
	private boolean btnbool = true;
	private ProgressDialog progressDialog = null;
	//获取文件名
	private String fileName;
	//运行时权限检查工具
	private PermissionsChecker mPermissionsChecker;

	/**
	 * Runs on the main thread and receives message 1 once uploads end, or straight away for a
	 * text-only post.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// Upload errors empty both picPath and edittextStr, so they land here. For
					// example, if the second of two images fails, the first URL is discarded too
					// and only the failure toast shows.
					if ((picPath == null || picPath.size() == 0) && (edittextStr.equals("") || edittextStr.length() == 0)) {
						btnbool = true;
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast resultToast = Toast.makeText(SelectorActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT);
						if (!(resultToast instanceof Toast)) {
							resultToast.show();
						} else {
							VdsAgent.showToast(resultToast);
						}
					} else {
						// Builds the body {"request":"ADDSUN","param":{...}}, with uid, token,
						// bid, the text, the uploaded URLs as "link", an empty "video" and the
						// version code, serialized through JsonHelper.
						Map<String, Object> ADDSUNmap = new HashMap<>();
						ADDSUNmap.put("uid", Constant.UID);
						ADDSUNmap.put("token", token);
						ADDSUNmap.put("bid", bid);
						ADDSUNmap.put("content", edittextStr);
						ADDSUNmap.put("link", picPath);
						ADDSUNmap.put("video", "");
						ADDSUNmap.put("versioncode", Constant.VERSIONCODE);

						Map<String, Object> paramsParent = new HashMap<>();
						paramsParent.put("request", "ADDSUN");
						paramsParent.put("param", ADDSUNmap);
						String paramContent = JsonHelper.toJson(paramsParent);
						final PublicGetTask task = new PublicGetTask("", null, null, paramContent);
						task.execute(new TaskCallback() {
							@Override
							public void onSucceed() {
								btnbool = true;
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								// Code 1000 counts as success here, the same value getData checks.
								if (task.code == 1000) {
									Toast resultToastSucceed = Toast.makeText(SelectorActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT);
									if (!(resultToastSucceed instanceof Toast)) {
										resultToastSucceed.show();
									} else {
										VdsAgent.showToast(resultToastSucceed);
									}
									// The selection list is static, so it is cleared before
									// finishing to keep these images out of the next compose
									// screen.
									Bimp.tempSelectBitmapAll.clear();
									finish();
								} else {
									Toast resultToastFailed = Toast.makeText(SelectorActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT);
									if (!(resultToastFailed instanceof Toast)) {
										resultToastFailed.show();
									} else {
										VdsAgent.showToast(resultToastFailed);
									}
								}
							}

							@Override
							public void onFailed() {
								btnbool = true;
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								Toast resultToastFailed = Toast.makeText(SelectorActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT);
								if (!(resultToastFailed instanceof Toast)) {
									resultToastFailed.show();
								} else {
									VdsAgent.showToast(resultToastFailed);
								}
							}
						});
					}
					break;
			}
		}
	};

	//启动相机
	private void openCamera() {
		//给新照的照片文件命名
		fileName = FileStorage.getFileName();
		// The file is created first so the camera app has a target to write the photo into.
		File file = new FileStorage().createIconFile(fileName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//如果在Android7.0以上,使用FileProvider获取Uri
			mImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		} else {
			mImageUri = Uri.fromFile(file);
		}
		Intent intent = new Intent();
		//添加权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Lets the camera app open the content URI it is given.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		// Request code 2 is matched in onActivityResult, which then reads the photo back from
		// mImageUri.
		startActivityForResult(intent, 2);
	}

	/**
	 * Decodes the photo the camera wrote at mImageUri into a full-size bitmap and wraps it with
	 * fileName, whose extension toSend later uses to name and encode the upload. It then appends
	 * the item to the shared list and refreshes the grid. Any exception is printed and the photo
	 * is dropped.
	 */
	private void setImagePath() {
		//通过IO流的方式来解析图片
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(mImageUri);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bitmap);
				takePhoto.setImageName(fileName);
				Bimp.tempSelectBitmapAll.add(takePhoto);
				adapter.update();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启动权限请求页面
	 */
	private void startPermissionsActivity() {
		// Request code 4 is matched in onActivityResult; the camera opens there unless permissions
		// were denied.
		PermissionsActivity.startActivityForResult(this, 4, FileStorage.PERMISSIONS);
	}

	/**
	 * 功能：Init初始化
	 */
	public void Init() {
		// Builds the bottom popup with camera, album and cancel actions, then binds the screen's
		// views and wires the grid and both buttons. The findViewById calls require setContentView
		// to have run first.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		RelativeLayout item_popupwindows_camera = (RelativeLayout) view.findViewById(R.id.item_popupwindows_camera);
		RelativeLayout relativeLayout_item = (RelativeLayout) view.findViewById(R.id.item_popupwindows_photo);
		Button bt_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A semi-transparent background, with focusable and outside-touchable set, lets a tap
		// outside the content or the back key dismiss the popup.
		pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// Tapping the dimmed area around the panel closes the popup.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		item_popupwindows_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Goes through the permission check in photo() rather than opening the camera
				// directly.
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		relativeLayout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The album is a separate screen; when it returns, onRestart refreshes the grid
				// from the shared list.
				Intent intent = new Intent(SelectorActivity.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel = (TextView) findViewById(R.id.cancel);
		selectimg_send = (TextView) findViewById(R.id.selectimg_send);
		edittext = (EditText) findViewById(R.id.edittext);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update starts the background counting thread that drives notifyDataSetChanged.
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				VdsAgent.onItemClick(this, arg0, arg1, arg2, arg3);
				// An index equal to the list size is the trailing "add" cell. With 3 images,
				// positions 0–2 open the gallery and position 3 opens the popup. With 9 images
				// getCount returns 9, so no add cell exists.
				if (arg2 == Bimp.tempSelectBitmapAll.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(SelectorActivity.this, R.anim.activity_translate_in));
					if (!(pop instanceof PopupWindow)) {
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					} else {
						VdsAgent.showAtLocation(pop, parentView, Gravity.BOTTOM, 0, 0);
					}
				} else {
					Intent intent = new Intent(SelectorActivity.this, GalleryActivity.class);
					// The gallery reads its own list, so the current selection is copied into it,
					// and the tapped index goes along as "ID".
					Bimp.tempGalleryBitmap.clear();
					Bimp.tempGalleryBitmap.addAll(Bimp.tempSelectBitmapAll);
					intent.putExtra("position", "1");
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.75f);
				showAlertDialog();
			}
		});
		selectimg_send.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (btnbool) {
					toast = true;
					// If the storage settings or client are missing, the tap only calls getData
					// and nothing is sent; the user must tap again after it succeeds.
					if (endpoint.equals("") || accessKeyId.equals("") || accessKeySecret.equals("") || testBucket.equals("") || oss == null) {
						getData();
					} else {
						edittextStr = edittext.getText().toString();
						// edittext.length() is the current text length. A post with no text and no
						// images is rejected.
						if (edittext.length() == 0 && (Bimp.tempSelectBitmapAll == null || Bimp.tempSelectBitmapAll.size() == 0)) {
							Toast resultToastFailed = Toast.makeText(SelectorActivity.this, getResources().getString(R.string.cannot_be_empty2), Toast.LENGTH_SHORT);
							if (!(resultToastFailed instanceof Toast)) {
								resultToastFailed.show();
							} else {
								VdsAgent.showToast(resultToastFailed);
							}
							toast = false;
						} else {
							// The limit is inclusive: 500 characters pass and 501 are rejected.
							if (edittext.length() > 500) {
								Toast resultToastFailed = Toast.makeText(SelectorActivity.this, getResources().getString(R.string.edit_content_characters), Toast.LENGTH_SHORT);
								if (!(resultToastFailed instanceof Toast)) {
									resultToastFailed.show();
								} else {
									VdsAgent.showToast(resultToastFailed);
								}
								toast = false;
							}
						}
						// Reached only when neither check above cleared the flag.
						if (toast) {
							toSend(edittextStr, Bimp.tempSelectBitmapAll);
						}
					}
				}
			}
		});
	}

	/**
	 * Requests the storage settings using the shared request parameters plus the Interface41
	 * interface key. Only when the code is 1000 and endpoint, accessKeyId, accessKeySecret and
	 * bucket are all non-null and non-empty are they stored and the OSS client built. onFailed
	 * does nothing, so oss stays null and the next send tap retries.
	 */
	public void getData() {
		Map<String, Object> paramsParent = new HashMap<>();
		paramsParent.putAll(HttpRequest.getRequestParameters());

		paramsParent.put("interface", HttpURL.Interface41);
		String paramContent = JsonHelper.toJson(paramsParent);
		final PublicGetMapTask task = new PublicGetMapTask("", null, null, paramContent);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					if (task.mapLIST.get("endpoint") != null && !task.mapLIST.get("endpoint").equals("") && task.mapLIST.get("accessKeyId") != null && !task.mapLIST.get("accessKeyId").equals("") && task.mapLIST.get("accessKeySecret") != null && !task.mapLIST.get("accessKeySecret").equals("") && task.mapLIST.get("bucket") != null && !task.mapLIST.get("bucket").equals("")) {
						endpoint = task.mapLIST.get("endpoint").toString();
						accessKeyId = task.mapLIST.get("accessKeyId").toString();
						accessKeySecret = task.mapLIST.get("accessKeySecret").toString();
						testBucket = task.mapLIST.get("bucket").toString();
						// The client uses the returned key pair with 15-second connect and socket
						// timeouts, at most 5 concurrent requests and 2 retries.
						OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
						ClientConfiguration conf = new ClientConfiguration();
						conf.setConnectionTimeout(15 * 1000); // 连接超时
						conf.setSocketTimeout(15 * 1000); // socket超时
						conf.setMaxConcurrentRequest(5); // 最大并发请求数
						conf.setMaxErrorRetry(2); // 失败后最大重试次数
						OSSLog.enableLog();
						oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 4:
				// Any result other than PERMISSIONS_DENIED opens the camera, including a grant
				// made on the permission screen.
				if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
					openCamera();
				}
				break;
			case 2:
				// A photo is added only if fewer than 9 images are selected and the camera
				// returned RESULT_OK; a cancelled capture adds nothing.
				if (Bimp.tempSelectBitmapAll.size() < 9 && resultCode == RESULT_OK) {
					setImagePath();
				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Shows one cell per image plus the add cell, capped at 9. For example, 3 images give
			// 4 cells and 9 images give 9.
			return (Bimp.tempSelectBitmapAll.size() == 9) ? 9 : (Bimp.tempSelectBitmapAll.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its ViewHolder in the view tag, so findViewById runs only when
			// a cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position just past the last image is the add cell; it is hidden when that
			// position is 9.
			if (position == Bimp.tempSelectBitmapAll.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmapAll.get(position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created while the adapter is constructed in Init on the main thread, so
		 * notifyDataSetChanged runs on the UI thread even though loading posts from a worker.
		 */
		Handler updateHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
						adapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		public void update() {
			loading();
		}

		/**
		 * A worker raises the static Bimp.max one step at a time until it equals the list size,
		 * posting a refresh after each step and once more at the end. For example, with max 0 and
		 * 2 images, max goes to 1 and then 2, and three messages are sent.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmapAll.size()) {
							Message message = new Message();
							message.what = 1;
							updateHandler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							updateHandler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Bimp lists and counter are static and outlive this activity, so they are reset
		// before the grid is built.
		PublicWay.from = 2;
		Bimp.tempSelectBitmapAll.clear();
		Bimp.max = 0;
		PublicWay.activityList.add(this);
		setContentView(R.layout.activity_selectimg);
		// Inflated apart from the content view only to serve as the popup anchor.
		parentView = getLayoutInflater().inflate(R.layout.activity_selectimg, null);
		ActivityUtils.setStatusBarBackgroundColor(this, -13026754);
		cid = getIntent().getStringExtra("cid");
		bid = getIntent().getStringExtra("bid");
		token = getIntent().getStringExtra("token");
		picPath.clear();
		// Fetches the storage settings early so they are usually ready by the first send tap.
		getData();
		Init();
		//运行时权限检测
		mPermissionsChecker = new PermissionsChecker(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and asks for confirmation instead of closing the screen
		// straight away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Refreshes the grid when the activity returns to the front, picking up changes other
		// screens made to the shared list.
		adapter.update();
		super.onRestart();
	}

	public void photo() {
		// Runtime permissions exist only from Android 6.0, so older versions open the camera
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mPermissionsChecker.lacksPermissions(FileStorage.PERMISSIONS)) {
				startPermissionsActivity();
			} else {
				openCamera();
			}
		} else {
			openCamera();
		}

	}

	/**
	 * Asks before leaving. Confirming clears the shared selection and finishes; cancelling only
	 * closes the dialog.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder customBuilder = new CustomDialogNoTitle.Builder(this);
		customBuilder.setMessage(getResources().getString(R.string.the_exit_edit));
		customBuilder.setPositiveButton(getResources().getString(R.string.the_out), new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
						Bimp.tempSelectBitmapAll.clear();
						finish();
					}
				});
		customBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		customBuilder.create().show();
	}

	/**
	 * Handles three cases: no images and no text does nothing but reset the guard; text only posts
	 * message 1 at once; images upload first on a worker thread, which posts message 1 when done.
	 */
	public void toSend(final String val, final ArrayList<ImageItem> items) {
		if (items == null || items.size() == 0) {
			if (val.equals("") || val.length() == 0) {
				btnbool = true;
			} else {
				// With no images there is nothing to upload, so the progress dialog is shown and
				// the handler sends the post directly.
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent), true);
				btnbool = false;
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		} else {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent), true);
			// oss.putObject is a blocking network call, so the uploads run off the main thread one
			// after another.
			new Thread(new Runnable() {
				public void run() {
					String objectName;
					btnbool = false;
					for (int i = 0; i < items.size(); i++) {
						// The object key is UID/cid_<current millis>_<index> plus an extension.
						// For example, the image at index 1 named "a.PNG" becomes
						// ".../<cid>_<millis>_1.png".
						objectName = Constant.UID + "/" + cid + "_" + System.currentTimeMillis() + "_" + i;
						String getImageName = items.get(i).getImageName();
						// Only .jpg, .png and .jpeg names in either case are uploaded; any other
						// name is skipped by continue and adds no URL.
						if (getImageName.endsWith(".jpg") || getImageName.endsWith(".JPG")) {
							objectName = objectName + ".jpg";
						} else {
							if (getImageName.endsWith(".png") || getImageName.endsWith(".PNG")) {
								objectName = objectName + ".png";
							} else {
								if (getImageName.endsWith(".jpeg") || getImageName.endsWith(".JPEG")) {
									objectName = objectName + ".jpeg";
								} else {
									continue;
								}
							}
						}
						if (items.get(i).getBitmap() != null && !items.get(i).getBitmap().equals("")) {
							// The bitmap goes through ImageUtil.comp and is then encoded at
							// quality 100 as PNG for .png keys and as JPEG otherwise.
							Bitmap bitmap = ImageUtil.comp(items.get(i).getBitmap());
							if (bitmap != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(objectName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
								byte[] bitmapData = baos.toByteArray();
								PutObjectRequest put = new PutObjectRequest(testBucket, objectName, bitmapData);
								try {
									PutObjectResult putResult = oss.putObject(put);
									// The stored link joins the endpoint, bucket and object key
									// with "/".
									String path = endpoint + "/" + testBucket + "/" + objectName;
									picPath.add(path);
									Log.e("picpath--->>", picPath.toString());
									Log.d("PutObject", "UploadSuccess");
									Log.d("ETag", putResult.getETag());
									Log.d("RequestId", putResult.getRequestId());
								} catch (ClientException e) {
									// 本地异常如网络异常等
									e.printStackTrace();
									// Discarding earlier URLs and the text and then leaving the
									// loop makes the handler see empty data and report failure
									// instead of posting a partial set.
									picPath.clear();
									edittextStr = "";
									break;
								} catch (ServiceException e) {
									// 服务异常
									Log.e("RequestId", e.getRequestId());
									Log.e("ErrorCode", e.getErrorCode());
									Log.e("HostId", e.getHostId());
									Log.e("RawMessage", e.getRawMessage());
									picPath.clear();
									edittextStr = "";
									break;
								}
							}
						}
					}
					// Sent whether the loop finished, broke on an error or skipped every image;
					// the handler decides the outcome from picPath and edittextStr.
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}).start();
		}
	}
}
