/*
 * Lets the user take a photo or pick one from the gallery, place a square frame over it and upload
 * the crop as an avatar. Control runs from onCreate to the camera or picker (with a permission
 * screen first when one is lacking), then onActivityResult decodes a downscaled bitmap into
 * CropView. On confirm a 300x300 JPEG is written, Interface41 returns storage settings, a
 * background thread puts the file into OSS, and Interface42 saves the address. Any failure after
 * confirm dismisses the dialog and shows a toast, leaving the page open to retry.
 */
package com.belrerel.store.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.ToastUtil;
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
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像裁剪："type" 为 Camera 时拍照，否则从相册选图；用户拖动方框选定区域，确定后裁成正方形并缩放保存，
 * 上传阿里云 OSS（Interface41 取配置），再以 clogo 提交 Interface42，成功后写回 Database.USER_MAP 的 clogo。
 */
public class ShearPicturesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes tell apart the three results that arrive in onActivityResult, and the
     * permission code is checked first.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_PERMISSIONS = 3;
    /**
     * Edge length in pixels of the uploaded avatar; crop scales any frame to a square of this
     * size.
     */
    private static final int AVATAR_SIZE = 300;

    private CropView shear_crop_view;
    /**
     * Camera output target, kept across recreation through onSaveInstanceState because
     * onActivityResult needs it to locate the photo.
     */
    private File photoFile;
    /**
     * The cropped JPEG written on confirm; the upload reads it, and a successful save returns its
     * path.
     */
    private File cropFile;
    /**
     * Non-null exactly while an upload is running, which also makes the confirm button ignore
     * repeated taps.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shear_pictures_layout);
        shear_crop_view = (CropView) findViewById(R.id.shear_crop_view);
        findViewById(R.id.shear_cancel).setOnClickListener(this);
        findViewById(R.id.shear_confirm).setOnClickListener(this);
        // After recreation only photoFile is restored and no camera or picker is launched again,
        // because the pending result is still delivered to onActivityResult.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("photoFile");
            if (path != null) {
                photoFile = new File(path);
            }
            return;
        }
        if ("Camera".equals(getIntent().getStringExtra("type"))) {
            // Runtime permission checks apply only from API 23; below that the camera opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && new PermissionsChecker(this).lacksPermissions(FileStorage.PERMISSIONS)) {
                PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSIONS, FileStorage.PERMISSIONS);
            } else {
                openCamera();
            }
        } else {
            // ACTION_PICK on the images collection returns the chosen image's Uri through
            // data.getData().
            startForImage(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
        }
    }

    private void openCamera() {
        // A new file for each capture; through EXTRA_OUTPUT the camera app writes the full image
        // there instead of returning it in data.
        photoFile = new FileStorage().createIconFile(FileStorage.getFileName());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app write into the provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startForImage(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
    }

    private void startForImage(Intent intent, int requestCode) {
        // With no app to handle the intent, the page shows a toast and closes, since it has
        // nothing to crop without an image.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.media_no_camera));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PermissionsActivity answers under REQUEST_PERMISSIONS, and only PERMISSIONS_GRANTED goes
        // on to the camera; any other result closes the page.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
                openCamera();
            } else {
                finish();
            }
            return;
        }
        Uri uri = null;
        if (resultCode == RESULT_OK) {
            // Camera results may arrive with null data, so the image is read from photoFile
            // itself; the file Uri is only opened by this app's own ContentResolver.
            uri = requestCode == REQUEST_CAMERA ? Uri.fromFile(photoFile) : (data != null ? data.getData() : null);
        }
        Bitmap bitmap = uri == null ? null : decode(uri);
        // Cancel, a missing Uri and a decode failure all end here; the toast appears only when the
        // other app reported RESULT_OK, so a plain cancel closes silently.
        if (bitmap == null) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showShortToast(this, getResources().getString(R.string.media_read_fail));
            }
            finish();
            return;
        }
        shear_crop_view.setImageBitmap(bitmap);
    }

    /**
     * 缩小解码，最长边不超过 Bimp.IMAGE_MAX_SIDE
     */
    private Bitmap decode(Uri uri) {
        try {
            // Two passes: the first reads only the dimensions, then the image is decoded with the
            // sample size from Bimp.sampleSize so large photos are loaded reduced. The stream is
            // reopened because the first pass consumes it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = Bimp.sampleSize(options, Bimp.IMAGE_MAX_SIDE);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any I/O or security error yields null, which onActivityResult treats as a read
            // failure.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.shear_cancel:
                finish();
                break;
            case R.id.shear_confirm:
                // Ignores taps before an image is loaded and while an upload is running.
                if (shear_crop_view.bitmap == null || progressDialog != null) {
                    break;
                }
                cropFile = new FileStorage().createIconFile(FileStorage.getFileName());
                try {
                    FileOutputStream out = new FileOutputStream(cropFile);
                    // A write failure stops here with a toast, before any network call and before
                    // the dialog appears.
                    shear_crop_view.crop(AVATAR_SIZE).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(this, getResources().getString(R.string.upload_pic_fail));
                    break;
                }
                // Assigning progressDialog here is what blocks further confirms until
                // dismissProgress clears it.
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.being_sent), true);
                getOssConfig();
                break;
            default:
                break;
        }
    }

    private void getOssConfig() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface41);
        final PublicGetMapTask task = new PublicGetMapTask("", null, null, JsonHelper.toJson(map));
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                Map<String, Object> conf = task.mapLIST;
                // A code of 1000 counts as success; all four settings must be present, otherwise
                // the upload is reported as failed instead of building a client with nulls.
                if (task.code == 1000 && conf != null && conf.get("endpoint") != null && conf.get("accessKeyId") != null
                        && conf.get("accessKeySecret") != null && conf.get("bucket") != null) {
                    upload(conf.get("endpoint").toString(), conf.get("accessKeyId").toString(),
                            conf.get("accessKeySecret").toString(), conf.get("bucket").toString());
                } else {
                    uploadFailed();
                }
            }

            @Override
            public void onFailed() {
                uploadFailed();
            }
        });
    }

    private void upload(final String endpoint, String accessKeyId, String accessKeySecret, final String bucket) {
        // A new client for each upload, built from the credentials that Interface41 returned.
        final OSS oss = new OSSClient(getApplicationContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret));
        // The object key is the UID, then "avatar_" plus the current time in milliseconds.
        final String objectName = Constant.UID + "/avatar_" + System.currentTimeMillis() + ".jpg";
        // putObject is a blocking network call, so it runs off the UI thread, and the outcome is
        // posted back through runOnUiThread because the dialog and the next request work on the
        // UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    oss.putObject(new PutObjectRequest(bucket, objectName, cropFile.getPath()));
                    // The stored address is endpoint, bucket and key joined by slashes, e.g. "e",
                    // "b", "k" gives "e/b/k"; url stays null after either exception, and the UI
                    // side treats that as failure.
                    url = endpoint + "/" + bucket + "/" + objectName;
                } catch (ClientException e) {
                    e.printStackTrace();
                } catch (ServiceException e) {
                    e.printStackTrace();
                }
                final String clogo = url;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clogo == null) {
                            uploadFailed();
                        } else {
                            saveAvatar(clogo);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 提交新头像地址；性别、昵称按当前资料一并带上
     */
    private void saveAvatar(final String clogo) {
        Map<String, Object> map = new HashMap<String, Object>();
        // token is sent as it is, while sex and nick are added only when USER_MAP holds them.
        map.put("token", Database.USER_MAP.get("token"));
        map.put("clogo", clogo);
        if (Database.USER_MAP.get("sex") != null) {
            map.put("sex", Database.USER_MAP.get("sex"));
        }
        if (Database.USER_MAP.get("nick") != null) {
            map.put("nick", Database.USER_MAP.get("nick"));
        }
        // Common request parameters are merged after the profile fields, so they replace any key
        // with the same name, and "interface" is set last.
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface42);
        final PublicGetTask task = new PublicGetTask("", ShearPicturesActivity.this, null, JsonHelper.toJson(map));
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // A code other than 1000 is handled like a network failure.
                if (task.code != 1000) {
                    uploadFailed();
                    return;
                }
                dismissProgress();
                // The in-memory profile changes only after the server has accepted the new
                // address.
                Database.USER_MAP.put("clogo", clogo);
                ToastUtil.showShortToast(ShearPicturesActivity.this, getResources().getString(R.string.upload_pic_success));
                Intent data = new Intent();
                // The caller receives the local cropped file's path, not the remote address.
                data.putExtra("path", cropFile.getPath());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailed() {
                uploadFailed();
            }
        });
    }

    /**
     * The page stays open with the frame where it was, so confirm can be tapped again.
     */
    private void uploadFailed() {
        dismissProgress();
        ToastUtil.showShortToast(this, getResources().getString(R.string.upload_pic_fail));
    }

    private void dismissProgress() {
        // Tolerates repeated calls, and nulling the field re-enables the confirm button.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 显示图片和可拖动的正方形裁剪框
     */
    public static class CropView extends View {
        /**
         * Image being cropped; null until setImageBitmap is called, and checked by onDraw and by
         * the confirm handler.
         */
        private Bitmap bitmap;
        /**
         * Where the fitted bitmap sits, in view coordinates; empty until layoutImage has run with
         * a measured size.
         */
        private final RectF imageRect = new RectF();
        /**
         * The square crop box in view coordinates, kept inside imageRect by onTouchEvent.
         */
        private final RectF frame = new RectF();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Previous touch position, updated on every event including DOWN, so the first MOVE
         * measures from where the finger landed.
         */
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Translucent black that dims everything outside the frame.
            maskPaint.setColor(0x99000000);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(3);
        }

        void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The view may still be unmeasured here; onSizeChanged repeats the layout once it has
            // a size.
            layoutImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            layoutImage();
        }

        /**
         * 图片适应居中，方框边长为图片短边的 80%，居中
         */
        private void layoutImage() {
            // Needs both a bitmap and a measured size, so whichever arrives last performs the real
            // layout.
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Example: a 1080x1200 view and a 2000x1000 bitmap give scale min(0.54, 1.2) = 0.54,
            // an image of 1080x540 starting 330 from the top, and half = 540 × 0.4 = 216, i.e. a
            // centred 432-pixel square.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            float half = Math.min(w, h) * 0.4f;
            frame.set(imageRect.centerX() - half, imageRect.centerY() - half,
                    imageRect.centerX() + half, imageRect.centerY() + half);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            // Four rectangles cover the areas above, below, left and right of the frame, leaving
            // the frame itself undimmed.
            canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 方框只能在图片范围内移动
                float dx = Math.max(imageRect.left - frame.left, Math.min(event.getX() - lastX, imageRect.right - frame.right));
                float dy = Math.max(imageRect.top - frame.top, Math.min(event.getY() - lastY, imageRect.bottom - frame.bottom));
                // Example: with frame.left 100, imageRect.left 80 and a finger move of -50, dx =
                // max(-20, min(-50, …)) = -20, so the frame stops at the image edge.
                frame.offset(dx, dy);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
            return true;
        }

        /**
         * 取方框内的图片（未布局时取居中正方形），缩放成 size x size
         */
        Bitmap crop(int size) {
            Rect src;
            // imageRect is empty when confirm comes before layout ran; then the centred square of
            // the bitmap is taken directly.
            if (imageRect.isEmpty()) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int left = (bitmap.getWidth() - side) / 2;
                int top = (bitmap.getHeight() - side) / 2;
                src = new Rect(left, top, left + side, top + side);
            } else {
                // One factor maps view pixels to bitmap pixels for both axes, since the fit is
                // uniform. Example: 2000 / 1080 ≈ 1.852, and a frame 324 to 756 from imageRect's
                // left edge maps to bitmap columns 600 to 1400.
                float scale = bitmap.getWidth() / imageRect.width();
                src = new Rect(Math.round((frame.left - imageRect.left) * scale), Math.round((frame.top - imageRect.top) * scale),
                        Math.round((frame.right - imageRect.left) * scale), Math.round((frame.bottom - imageRect.top) * scale));
                // Clips any rounding overshoot past the bitmap's edges.
                src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            // Rounding can leave width and height a pixel apart, so the smaller is used, and the
            // minimum of 1 keeps createBitmap from getting a zero size.
            int side = Math.max(1, Math.min(src.width(), src.height()));
            Bitmap square = Bitmap.createBitmap(bitmap, src.left, src.top, side, side);
            // Scaled with filtering, e.g. the 800-pixel square above becomes 300x300.
            return Bitmap.createScaledBitmap(square, size, size, true);
        }
    }
}
