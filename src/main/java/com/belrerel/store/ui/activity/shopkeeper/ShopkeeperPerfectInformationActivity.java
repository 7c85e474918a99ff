/*
 * Collects a shopkeeper's name, address, short introduction, one logo image and up to two business
 * images, uploads the images to OSS object storage, then posts the text and the image URLs to the
 * server. onCreate clears the shared picker state, starts getData to fetch storage credentials,
 * reads the_type from preferences and builds the views. Tapping a grid sets type and seeds
 * Bimp.tempSelectBitmapAll, then opens the camera/album popup or the gallery; onRestart and
 * setImagePath put the picked images back into the list chosen by type. On submit, onClick
 * validates the form, toSend uploads on a worker thread and posts message 1, and mHandler then
 * calls getSaveAddress. The btnbool flag blocks a second submit while one is running.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.belrerel.store.common.util.PreferenceHelper;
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
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.GridViewForScrollView;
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
 * Implements OnClickListener so that onClick handles both the return button and the submit button.
 */
public class ShopkeeperPerfectInformationActivity extends BaseActivity implements OnClickListener {

    private View layout;
    private RelativeLayout left_return_btn;
    private TextView title_name, the_picture_size;
    private EditText the_apply_name, the_business_address, brief_introduction;
    private Button the_submit;
    private GridViewForScrollView apply_logo_gridview, business_gridview;
    /**
     * Set by the first validation check in onClick that fails, so the later checks are skipped and
     * each tap shows only one message.
     */
    private boolean toast = false;
    private LinearLayout ll_popup;
    private PopupWindow pop = null;
    private GridAdapter photo_adapter, business_adapter;// 自定义的适配器
    /**
     * Records which grid opened the picker last ("1" for the logo, "2" for business images).
     * onRestart and setImagePath use it to decide which list receives the returned images.
     */
    private String type = "1";
    private static final String photoSTR = "1", businessSTR = "2";
    /**
     * Capacity of each grid: one logo and two business images. GridAdapter.getCount and
     * setImagePath both enforce these limits.
     */
    private static final int photoSIZE = 1, businessSIZE = 2;
    /**
     * These lists hold the current selections. The adapters keep references to the same objects,
     * so changes appear after update().
     */
    private ArrayList<ImageItem> photoBitmap = new ArrayList<>(), businessBitmap = new ArrayList<>();
    /**
     * Form text captured when submit is tapped. mHandler reads it later, after the upload thread
     * finishes.
     */
    private String apply_name_str = "", address_str = "", brief_str = "";

    /**
     * True when a new submit may start. The upload thread clears it, and it is restored on every
     * failure path and after the server replies.
     */
    private boolean btnbool = true;
    private ProgressDialog progressDialog = null;
    /**
     * URLs of the objects uploaded in the current submit, filled by the worker thread. Each list
     * is cleared when any upload in it fails.
     */
    public ArrayList<String> photo_picPath = new ArrayList<>(), business_picPath = new ArrayList<>();
    /**
     * oss
     **/
    private OSS oss;
    /**
     * Stay empty until getData succeeds. onClick treats any empty value or a null oss as "not
     * ready" and refetches instead of submitting.
     */
    private String endpoint = "", accessKeyId = "", accessKeySecret = "", testBucket = "";

    /**
     * A value of "3" selects the 1024*1024 size hint and anything else selects 120*120. The value
     * is also sent as "type" by getSaveAddress.
     */
    private String the_type = "";// 当前类型，取自 ShopkeeperCTYPE

    /**
     * Relies on the_type already being read, because the size hint below depends on it; onCreate
     * reads it before calling this.
     */
    private void InitView() {
        layout = findViewById(R.id.applyjoin_edit_layout);

        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.perfect_information));
        the_submit = (Button) findViewById(R.id.the_submit);

        the_apply_name = (EditText) findViewById(R.id.the_apply_name);
        the_business_address = (EditText) findViewById(R.id.the_business_address);
        brief_introduction = (EditText) findViewById(R.id.brief_introduction);
        the_picture_size = (TextView) findViewById(R.id.the_picture_size);
        apply_logo_gridview = (GridViewForScrollView) findViewById(R.id.apply_logo_gridview);
        business_gridview = (GridViewForScrollView) findViewById(R.id.business_gridview);

        // A transparent selector removes the default pressed highlight from the grid cells.
        apply_logo_gridview.setSelector(new ColorDrawable(0));
        business_gridview.setSelector(new ColorDrawable(0));

        if (the_type.equals("3")) {
            the_picture_size.setText("（" + getResources().getString(R.string.the_picture_size) + "1024*1024）");
        } else {
            the_picture_size.setText("（" + getResources().getString(R.string.the_picture_size) + "120*120）");
        }

        // The adapter field is assigned before update() is called, because GridAdapter.loading()
        // refreshes through the outer field. Calling update() first would dereference null.
        photo_adapter = new GridAdapter(ShopkeeperPerfectInformationActivity.this, photoBitmap, photoSIZE, photoSTR);
        photo_adapter.update();
        apply_logo_gridview.setAdapter(photo_adapter);
        ServiceUtils.setGridViewHeightBasedOnChildren(apply_logo_gridview, 4);
        apply_logo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Set before any picker opens, so that the return path (onRestart or setImagePath)
                // knows this is the logo list. photoSIZE is also shared with the picker screens
                // through PublicWay.num.
                type = photoSTR;
                PublicWay.num = photoSIZE;
                // The shared selection is reset to exactly this grid's images, so images from the
                // other grid never carry over. onRestart later copies this shared list back as the
                // new selection.
                Bimp.tempSelectBitmapAll.clear();
                Bimp.tempSelectBitmapAll.addAll(photoBitmap);
                // The cell at index size() is the trailing add cell. For example, with no logo the
                // count is 1 and tapping position 0 opens the camera/album popup; tapping an
                // existing image opens the gallery at that index instead.
                if (position == photoBitmap.size()) {
                    setPopupWindow();// 设置popupwindow展示参数
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            ShopkeeperPerfectInformationActivity.this,
                            R.anim.activity_translate_in));
                    VdsAgent.showAtLocation(pop, layout, Gravity.BOTTOM, 0, 0);
                } else {
                    Intent intent = new Intent(
                            ShopkeeperPerfectInformationActivity.this,
                            GalleryActivity.class);
                    // The gallery receives a fresh copy of this grid's images and the tapped index
                    // under "ID".
                    Bimp.tempGalleryBitmap.clear();
                    Bimp.tempGalleryBitmap.addAll(photoBitmap);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        business_adapter = new GridAdapter(ShopkeeperPerfectInformationActivity.this, businessBitmap, businessSIZE, businessSTR);
        business_adapter.update();
        business_gridview.setAdapter(business_adapter);
        ServiceUtils.setGridViewHeightBasedOnChildren(business_gridview, 4);
        // Works the same way as the logo grid, using the business constants. With one business
        // image the add cell is at position 1, and with two images there is no add cell.
        business_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                type = businessSTR;
                PublicWay.num = businessSIZE;
                Bimp.tempSelectBitmapAll.clear();
                Bimp.tempSelectBitmapAll.addAll(businessBitmap);
                if (position == businessBitmap.size()) {
                    setPopupWindow();// 设置popupwindow展示参数
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            ShopkeeperPerfectInformationActivity.this,
                            R.anim.activity_translate_in));
                    VdsAgent.showAtLocation(pop, layout, Gravity.BOTTOM, 0, 0);
                } else {
                    Intent intent = new Intent(
                            ShopkeeperPerfectInformationActivity.this,
                            GalleryActivity.class);
                    Bimp.tempGalleryBitmap.clear();
                    Bimp.tempGalleryBitmap.addAll(businessBitmap);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

        /**监听软键盘是否弹出**/
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on every layout pass. The submit button is hidden while the soft keyboard is up
            // and shown again when it closes.
            @Override
            public void onGlobalLayout() {
                boolean isKeyboardShown = EditTextHideAndShowKeyboardUtils.isKeyboardShown
                        (layout.getRootView());
                if (isKeyboardShown) {
                    the_submit.setVisibility(View.GONE);
                } else {
                    the_submit.setVisibility(View.VISIBLE);
                }
            }
        });

        left_return_btn.setOnClickListener(this);
        the_submit.setOnClickListener(this);
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never closes the screen directly. It goes through showAlertDialog, whose
        // confirm button clears the shared selection and the ShopkeeperCTYPE preference before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * One adapter class serves both grids. size is the grid's capacity, and type picks which outer
     * adapter loading() notifies.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ImageItem> alist;
        private int size;
        private String type;

        public GridAdapter(Context context, ArrayList<ImageItem> arrayList, int size, String type) {

            inflater = LayoutInflater.from(context);
            this.alist = arrayList;
            this.size = size;
            this.type = type;
        }

        @Override
        public int getCount() {
            // A null list shows only the add cell. A full list shows exactly size cells, and
            // anything shorter shows one extra add cell. For business images: 0 images → 1 cell, 1
            // → 2, 2 → 2.
            return alist != null ? alist.size() == size ? size : (alist.size() + 1) : 1;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null and 0 for every item; the click listeners work from position alone.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled views through the ViewHolder tag, so the layout is inflated only for
            // new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_published_grida,
                        parent, false);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset on every bind because a recycled view may have been hidden by an
            // earlier bind.
            holder.image.setVisibility(View.VISIBLE);
            // The position equal to the list size is the add cell, drawn with the add-picture icon
            // instead of a selected image.
            if (position == alist.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (type.equals(businessSTR)) {
                    if (position == 2) {
                        holder.image.setVisibility(View.GONE);
                    }
                } else {
                    if (position == 1) {
                        holder.image.setVisibility(View.GONE);
                    }
                }

            } else {
                // Shows the bitmap held by the selected ImageItem directly.
                holder.image.setImageBitmap(alist.get(position).getBitmap());
            }
            return convertView;
        }

        /**
         * Notifies the outer adapter field that matches type rather than this instance. Both
         * fields therefore must be assigned before loading() runs.
         */
        public void loading() {
            if (type.equals(businessSTR)) {
                business_adapter.notifyDataSetChanged();
            } else {
                photo_adapter.notifyDataSetChanged();
            }
        }

        public void update() {
            loading();
        }

        public class ViewHolder {
            public ImageView image;
        }
    }


    /**
     * Created on the UI thread, so handleMessage runs there and can touch views. The upload thread
     * uses it to hand control back to the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Both URL lists must be non-empty. Since a failed upload clears its list, any
                    // error in either loop ends here with btnbool restored, the progress dialog
                    // closed and the send-failed message shown.
                    if (photo_picPath != null && photo_picPath.size() != 0 && business_picPath != null && business_picPath.size() != 0) {
                        // Only the first logo URL is sent. All business URLs are sent as a JSON
                        // array string.
                        getSaveAddress(apply_name_str, address_str, brief_str, photo_picPath.get(0), JsonHelper.toJson(business_picPath));// 发送数据
                    } else {
                        btnbool = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Toast toast = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT);
                        if (toast instanceof Toast) {
                            VdsAgent.showToast(toast);
                        } else {
                            toast.show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * If either list is empty, btnbool is only reset: no thread starts and no message is posted.
     * onClick's validation normally prevents this case.
     */
    public void toSend(final ArrayList<ImageItem> photobmp, final ArrayList<ImageItem> businessbmp) {
        if (photobmp == null || photobmp.size() == 0 || businessbmp == null || businessbmp.size() == 0) {
            btnbool = true;
        } else {
            // 清除上次提交留下的图片地址
            photo_picPath.clear();
            // Removes the URLs from the previous submit so they are not sent again alongside the
            // new ones.
            business_picPath.clear();
            // Dismissed either by mHandler on upload failure or by either getSaveAddress callback.
            progressDialog = ProgressDialog.show(ShopkeeperPerfectInformationActivity.this, "", getResources().getString(R.string.being_sent), true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Cleared on the worker thread, so taps arriving before the thread starts are
                    // not yet blocked by this flag.
                    btnbool = false;
                    /**上传文件**/
                    for (int i = 0; i < photobmp.size(); i++) {
                        String objectKey = "";
                        // Object keys are built as UID/uuid_millis_index plus an extension from
                        // the image name. For example, the first image named "a.PNG" becomes
                        // "UID/<uuid>_<millis>_0.png". Names without a jpg, png or jpeg ending are
                        // skipped silently, so fewer URLs than selected images can result.
                        String picName = Constant.UID + "/" + UUID.randomUUID().toString() + "_" + System.currentTimeMillis() + "_" + i;
                        if (photobmp.get(i).getImageName().endsWith(".jpg") || photobmp.get(i).getImageName().endsWith(".JPG")) {
                            objectKey = picName + ".jpg";
                        } else if (photobmp.get(i).getImageName().endsWith(".png") || photobmp.get(i).getImageName().endsWith(".PNG")) {
                            objectKey = picName + ".png";
                        } else if (photobmp.get(i).getImageName().endsWith(".jpeg") || photobmp.get(i).getImageName().endsWith(".JPEG")) {
                            objectKey = picName + ".jpeg";
                        } else {
                            continue;
                        }
                        if (photobmp.get(i).getBitmap() == null || photobmp.get(i).getBitmap().equals("")) {
                            continue;
                        }
                        // The bitmap returned by ImageUtil.comp is the one uploaded, and a null
                        // result skips the item. The original ImageItem is not changed.
                        Bitmap bitmap = ImageUtil.comp(photobmp.get(i).getBitmap());
                        if (bitmap == null) {
                            continue;
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG keys are encoded as PNG, and .jpg and .jpeg keys as JPEG at quality
                        // 100. PNG ignores the quality argument.
                        bitmap.compress(objectKey.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] buffer = baos.toByteArray();
                        // The whole encoded image is held in memory and uploaded as a byte array.
                        PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, buffer);

                        try {
                            // putObject is the SDK's blocking call, which is why the uploads run
                            // on this worker thread rather than the UI thread.
                            PutObjectResult putResult = oss.putObject(put);
                            // The stored URL is composed from endpoint, bucket and key, not read
                            // from putResult.
                            String bizUrl = endpoint + "/" + testBucket + "/" + objectKey;
                            photo_picPath.add(bizUrl);
                            Log.e("picpath--->>", photo_picPath.toString());
                            Log.d("PutObject", "UploadSuccess");
                            Log.d("ETag", putResult.getETag());
                            Log.d("RequestId", putResult.getRequestId());
                        } catch (ClientException e) {
                            // 本地异常如网络异常等
                            e.printStackTrace();
                            // On any client or service error, the list is emptied and the loop
                            // stops. The handler then sees an empty list and reports failure.
                            photo_picPath.clear();
                            break;
                        } catch (ServiceException e) {
                            // 服务异常
                            Log.e("RequestId", e.getRequestId());
                            Log.e("ErrorCode", e.getErrorCode());
                            Log.e("HostId", e.getHostId());
                            Log.e("RawMessage", e.getRawMessage());
                            photo_picPath.clear();
                            break;
                        }

                    }

                    /**上传文件**/
                    for (int i = 0; i < businessbmp.size(); i++) {
                        String objectKey = "";
                        String picName = Constant.UID + "/" + UUID.randomUUID().toString() + "_" + System.currentTimeMillis() + "_" + i;
                        if (businessbmp.get(i).getImageName().endsWith(".jpg") || businessbmp.get(i).getImageName().endsWith(".JPG")) {
                            objectKey = picName + ".jpg";
                        } else if (businessbmp.get(i).getImageName().endsWith(".png") || businessbmp.get(i).getImageName().endsWith(".PNG")) {
                            objectKey = picName + ".png";
                        } else if (businessbmp.get(i).getImageName().endsWith(".jpeg") || businessbmp.get(i).getImageName().endsWith(".JPEG")) {
                            objectKey = picName + ".jpeg";
                        } else {
                            continue;
                        }
                        if (businessbmp.get(i).getBitmap() == null || businessbmp.get(i).getBitmap().equals("")) {
                            continue;
                        }
                        Bitmap bitmap = ImageUtil.comp(businessbmp.get(i).getBitmap());
                        if (bitmap == null) {
                            continue;
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(objectKey.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] buffer = baos.toByteArray();
                        PutObjectRequest put = new PutObjectRequest(testBucket, objectKey, buffer);

                        try {
                            PutObjectResult putResult = oss.putObject(put);
                            String bizUrl = endpoint + "/" + testBucket + "/" + objectKey;
                            business_picPath.add(bizUrl);
                            Log.e("picpath--->>", business_picPath.toString());
                            Log.d("PutObject", "UploadSuccess");
                            Log.d("ETag", putResult.getETag());
                            Log.d("RequestId", putResult.getRequestId());
                        } catch (ClientException e) {
                            // 本地异常如网络异常等
                            e.printStackTrace();
                            business_picPath.clear();
                            break;
                        } catch (ServiceException e) {
                            // 服务异常
                            Log.e("RequestId", e.getRequestId());
                            Log.e("ErrorCode", e.getErrorCode());
                            Log.e("HostId", e.getHostId());
                            Log.e("RawMessage", e.getRawMessage());
                            business_picPath.clear();
                            break;
                        }

                    }
                    // Posted once after both loops, whatever their outcome; mHandler decides
                    // between sending and failing.
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }).start();

        }
    }

    /**
     * Runs when the screen returns from the album or gallery. The list selected by type is
     * replaced, not appended to, with the shared selection those screens leave in
     * Bimp.tempSelectBitmapAll.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (type.equals(businessSTR)) {
            businessBitmap.clear();
            businessBitmap.addAll(Bimp.tempSelectBitmapAll);
            business_adapter.update();
        } else {
            photoBitmap.clear();
            photoBitmap.addAll(Bimp.tempSelectBitmapAll);
            photo_adapter.update();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopkeeper_perfect_information_edit_layout);
        ActivityUtils.setStatusBarBackgroundColor(ShopkeeperPerfectInformationActivity.this, Database.colorvalue_white);
        // Clears the shared static selection and all local lists, so picks from an earlier screen
        // do not appear here.
        Bimp.tempSelectBitmapAll.clear();
        photoBitmap.clear();
        businessBitmap.clear();
        PublicWay.from = 3;
        photo_picPath.clear();
        business_picPath.clear();
        // Starts the credential fetch asynchronously. A submit tapped before it completes only
        // triggers another fetch.
        getData();
        // Read before InitView, which uses it for the size hint. getSaveAddress also sends it.
        the_type = PreferenceHelper.getMyPreference().getSetting().getString("ShopkeeperCTYPE", "");
        InitView();

        // Only the camera option in the popup uses the checker, and the popup can open only after
        // this line has run.
        mPermissionsChecker = new PermissionsChecker(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 comes from openCamera and 4 from startPermissionsActivity.
        switch (requestCode) {
            case 2:
                // 相机返回图片
                if (resultCode == Activity.RESULT_OK) {
                    setImagePath();
                }
                break;
            case 4:
                // Any result other than PERMISSIONS_DENIED retries the camera, which then opens
                // directly.
                if (resultCode != PermissionsActivity.PERMISSIONS_DENIED) {
                    openCamera();
                }
                break;
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                showAlertDialog();
                break;
            case R.id.the_submit:
                ServiceUtils.ButtonClickZoomInAnimation(the_submit, 0.97f);
                // While an upload or request is running, taps on submit do nothing.
                if (!btnbool) {

                } else {
                    toast = false;
                    // If any storage setting is missing, the credentials are fetched again and
                    // nothing is submitted; the user has to tap again once the fetch succeeds.
                    if (endpoint.equals("") || accessKeyId.equals("") || accessKeySecret.equals("") || testBucket.equals("") || oss == null) {
                        getData();
                    } else {

                        apply_name_str = the_apply_name.getText().toString();
                        address_str = the_business_address.getText().toString();
                        brief_str = brief_introduction.getText().toString();

                        // Checks run in this order: name, address, introduction, logo, business
                        // images. Only the first failure is reported.
                        if (!toast && apply_name_str.length() == 0) {
                            Toast toast1 = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.the_apply_name_cant_be_empty), Toast.LENGTH_SHORT);
                            if (toast1 instanceof Toast) {
                                VdsAgent.showToast(toast1);
                            } else {
                                toast1.show();
                            }
                            toast = true;
                        }

                        if (!toast && address_str.length() == 0) {
                            Toast toast1 = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.address_cant_be_empty), Toast.LENGTH_SHORT);
                            if (toast1 instanceof Toast) {
                                VdsAgent.showToast(toast1);
                            } else {
                                toast1.show();
                            }
                            toast = true;
                        }

                        if (!toast && brief_str.length() == 0) {
                            Toast toast1 = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.brief_introduction_cant_be_empty), Toast.LENGTH_SHORT);
                            if (toast1 instanceof Toast) {
                                VdsAgent.showToast(toast1);
                            } else {
                                toast1.show();
                            }
                            toast = true;
                        }

                        if (!toast && (photoBitmap == null || photoBitmap.size() == 0)) {
                            Toast toast1 = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.the_apply_logo_canot_empty), Toast.LENGTH_SHORT);
                            if (toast1 instanceof Toast) {
                                VdsAgent.showToast(toast1);
                            } else {
                                toast1.show();
                            }
                            toast = true;
                        }

                        if (!toast && (businessBitmap == null || businessBitmap.size() == 0)) {
                            Toast toast1 = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.canot_empty5), Toast.LENGTH_SHORT);
                            if (toast1 instanceof Toast) {
                                VdsAgent.showToast(toast1);
                            } else {
                                toast1.show();
                            }
                            toast = true;
                        }

                        // Only a form that passes every check starts the upload.
                        if (!toast) {
                            toSend(photoBitmap, businessBitmap);// 上传图片
                        }
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Fetches the storage endpoint, key pair and bucket, then builds the OSS client. The result is
     * used only when code is 1000 and all four values are non-empty. Otherwise the previous values
     * and client are kept, and onFailed does nothing.
     */
    public void getData() {
        HashMap<String, Object> param = new HashMap();
        param.putAll(HttpRequest.getRequestParameters());
        // Interface41 is added after the common parameters, so it overrides any "interface" value
        // those parameters might contain.
        param.put("interface", HttpURL.Interface41);
        String request_json = JsonHelper.toJson(param);

        // 创建异步请求类型实例
        final PublicGetMapTask task = new PublicGetMapTask("", null, null, request_json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    if (task.mapLIST.get("endpoint") != null && !task.mapLIST.get("endpoint").equals("") && task.mapLIST.get("accessKeyId") != null && !task.mapLIST.get("accessKeyId").equals("") && task.mapLIST.get("accessKeySecret") != null && !task.mapLIST.get("accessKeySecret").equals("") && task.mapLIST.get("bucket") != null && !task.mapLIST.get("bucket").equals("")) {
                        endpoint = task.mapLIST.get("endpoint").toString();
                        accessKeyId = task.mapLIST.get("accessKeyId").toString();
                        accessKeySecret = task.mapLIST.get("accessKeySecret").toString();
                        testBucket = task.mapLIST.get("bucket").toString();
                        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
                        ClientConfiguration conf = new ClientConfiguration();
                        // Sets 15-second connect and socket timeouts, at most 5 concurrent
                        // requests, and up to 2 retries after a failure.
                        conf.setConnectionTimeout(15 * 1000); // 连接超时
                        conf.setSocketTimeout(15 * 1000); // socket超时
                        conf.setMaxConcurrentRequest(5); // 最大并发请求数
                        conf.setMaxErrorRetry(2); // 失败后最大重试次数
                        OSSLog.enableLog();
                        // Built with the application context, so the client does not depend on
                        // this activity's lifetime.
                        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * Sends the form text plus the logo URL and the business URL JSON. Both callbacks restore
     * btnbool and dismiss the progress dialog, so each path re-enables submit.
     */
    public void getSaveAddress(String name0, String address0, String des0, String logo0, String compic0) {
        HashMap<String, Object> param = new HashMap();
        param.put("token", Database.USER_MAP.get("token"));// token
        param.put("name", name0);//姓名
        param.put("address", address0);//地址
        param.put("des", des0);//简介
        param.put("logo", logo0);//LOGO
        param.put("compic", compic0);//图片
        param.put("type", the_type);
        // The common parameters are merged after the form fields, so a common key with the same
        // name would overwrite a form field. "interface" is then set last.
        param.putAll(HttpRequest.getRequestParameters());
        param.put("interface", HttpURL.Interface105);
        String request_json = JsonHelper.toJson(param);

        // 创建异步请求类型实例
        final PublicGetTask task = new PublicGetTask("", ShopkeeperPerfectInformationActivity.this, (ViewGroup) layout, request_json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                btnbool = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Code 1000 clears the shared selection and the ShopkeeperCTYPE preference, then
                // closes the screen. Code 1003 reports an image size mismatch and stays on the
                // screen. Any other code shows a submit failure.
                if (task.code == 1000) {
                    Toast toast = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast(toast);
                    } else {
                        toast.show();
                    }
                    Bimp.tempSelectBitmapAll.clear();
                    PreferenceHelper.getMyPreference().getEditor().putString("ShopkeeperCTYPE", "").commit();
                    finish();
                } else if (task.code == 1003) {
                    Toast toast = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.image_size_inconsistent), Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast(toast);
                    } else {
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast(toast);
                    } else {
                        toast.show();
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
                Toast toast = Toast.makeText(ShopkeeperPerfectInformationActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    VdsAgent.showToast(toast);
                } else {
                    toast.show();
                }
            }
        });
    }

    /**
     * A new popup and view are built on every call, and the previous reference is simply replaced.
     * Afterwards ll_popup refers to the new layout, which the grid listeners animate.
     */
    public void setPopupWindow() {
        if (pop != null) {
            pop = null;
        }
        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        RelativeLayout relativeLayout1, relativeLayout2;
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.item_popupwindows_camera);
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.item_popupwindows_photo);
        TextView camera_btn = (TextView) view.findViewById(R.id.camera_btn);
        TextView photo_btn = (TextView) view.findViewById(R.id.photo_btn);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        ll_popup.setVisibility(View.VISIBLE);
        bt3.setVisibility(View.VISIBLE);

        camera_btn.setText(getResources().getString(R.string.camera_picture));
        photo_btn.setText(getResources().getString(R.string.photo_picture));

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable combined with focusable and outside-touchable lets a tap outside
        // the panel close the popup.
        pop.setBackgroundDrawable(new ColorDrawable(0x30000000));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        relativeLayout1.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
                // 检查权限是否被授权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mPermissionsChecker.lacksPermissions(FileStorage.PERMISSIONS)) {
                        startPermissionsActivity();
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        relativeLayout2.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
                // The album is started without a result code; its selection returns through
                // onRestart.
                Intent intent = new Intent(ShopkeeperPerfectInformationActivity.this,
                        AlbumActivity.class);
                startActivity(intent);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // Tapping the dimmed area around the panel closes the popup, the same as the cancel
        // button.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt3.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    private String fileName;
    private Uri imageUri;


    private void openCamera() {
        // fileName is kept in a field so setImagePath can name the captured ImageItem. Its
        // extension later decides whether toSend uploads the image.
        fileName = FileStorage.getFileName();
        FileStorage fileStorage = new FileStorage();
        File imageFile = fileStorage.createIconFile(fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(ShopkeeperPerfectInformationActivity.this, getPackageName() + ".fileprovider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 24) {
            // Grants the camera app access to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Decodes the photo written to imageUri at full size. It is added only while the active list
     * is below capacity, to both the local list and the shared selection, so a later onRestart
     * keeps it. Any exception is printed and the photo is dropped.
     */
    private void setImagePath() {
        try {
            // 通过Uri获取输入流
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);//解析资源得到bitmap
            inputStream.close();
            if (bitmap != null) {
                ImageItem takePhoto = new ImageItem();
                takePhoto.setBitmap(bitmap);
                takePhoto.setImageName(fileName);

                if (type.equals(businessSTR)) {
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
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*请求所需权限*/
    private void startPermissionsActivity() {
        // Request code 4 is handled in onActivityResult, which opens the camera unless permission
        // was denied.
        PermissionsActivity.startActivityForResult(this, 4, FileStorage.PERMISSIONS);
    }

    /**
     * The confirm button clears the shared selection and the ShopkeeperCTYPE preference before
     * finishing. The cancel button only closes the dialog.
     */
    public void showAlertDialog() {
        final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.string.the_exit_edit));
        builder.setPositiveButton(getResources().getString(R.string.the_out), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                Bimp.tempSelectBitmapAll.clear();
                PreferenceHelper.getMyPreference().getEditor().putString("ShopkeeperCTYPE", "").commit();
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatch = false;
        // On a press, the keyboard is hidden when isShouldHideInput reports the touch for the
        // focused view; the event is then dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, event)) {
                EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
            }
            dispatch = super.dispatchTouchEvent(event);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent when nothing
            // handles them, following the default dispatch order.
            dispatch = this.getWindow().superDispatchTouchEvent(event)
                    ? true
                    : onTouchEvent(event);
        }
        return dispatch;
    }
}
