/*
 * Shows the image folders as a dropdown list in a popup window, with an extra first row for all
 * pictures. The constructor inflates the layout, attaches the inner adapter and sets the popup to
 * close on outside touches. The adapter reads the shared bucket list to draw each row. It loads
 * thumbnails through a bitmap cache whose callback checks the view's tag before applying a bitmap.
 * Clicking a row stores the chosen images in AlbumActivity's static data list, sends the folder
 * name to the supplied handler, records the row as selected and closes the popup.
 */
package com.belrerel.store.sdk.photoselector.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.store.sdk.photoselector.activity.AlbumActivity;
import com.belrerel.store.sdk.photoselector.util.BitmapCache;
import com.belrerel.store.sdk.photoselector.util.ImageBucket;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class ListImageDirPopupWindow extends PopupWindow {

    private View mMenuView;
    private ListView mListDir;

    // Receives one message each time a row is clicked.
    private Handler mHandler;

    // Buckets shown from row 1 onwards; it is held by reference, so each adapter call reads the
    // list's current contents.
    private List<ImageBucket> contentList;

    // Index of the selected adapter row, where 0 is the all-pictures row; it starts at 0 and
    // changes only when a row is clicked.
    private int mPosition = 0;

    public ListImageDirPopupWindow(Activity context, int w, int h,
                                   Handler mHandler, List<ImageBucket> contentList) {
        super(context);
        this.contentList = contentList;
        this.mHandler = mHandler;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.list_dir, null);

        mListDir = (ListView) mMenuView.findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new DirListAdapter(context));

        this.setWidth(w);
        this.setHeight(h);

        // Translucent black background; together with focusable and outside-touchable, it lets
        // touches outside the popup dismiss it.
        this.setBackgroundDrawable(new ColorDrawable(0x30000000));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(mMenuView);

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_OUTSIDE event that reaches the content view also dismisses the popup
                // and is consumed; other events pass on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
                {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    class DirListAdapter extends BaseAdapter {
        final String logTag = this.getClass().getSimpleName();

        private Context context = null;
        /**
         * Shared across getView calls and reassigned on each one, so each click listener below
         * captures its own reference.
         */
        ViewHolder holder = null;
        DisplayMetrics dm;

        private BitmapCache bitmapCache = new BitmapCache();

        public DirListAdapter(Context context) {
            initContext(context);
        }

        /**
         * The context must be an Activity, because it is cast to read the default display's
         * metrics.
         */
        public void initContext(Context context) {
            this.context = context;
            this.dm = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay()
                    .getMetrics(this.dm);
        }

        @Override
        public int getCount() {
            // Row n shows bucket n - 1, so three buckets give four rows: row 0 for all pictures,
            // then rows 1 to 3.
            return contentList.size() + 1;// 加载所有图片时，总数要+1
        }

        @Override
        public Object getItem(int i) {
            // The row index itself is returned as the item.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class ViewHolder {
            public View dirItem;
            public ImageView fileImage;
            public ImageView chooseBack;
            public TextView folderName;
            public TextView fileNum;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Child views are inflated and looked up only for a fresh row; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_dir_item, null);
                holder = this.new ViewHolder();
                holder.dirItem = convertView.findViewById(R.id.dir_item);
                holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
                holder.chooseBack = (ImageView) convertView.findViewById(R.id.choose_back);
                holder.folderName = (TextView) convertView.findViewById(R.id.foldername);
                holder.fileNum = (TextView) convertView.findViewById(R.id.filenum);

                holder.fileImage.setAdjustViewBounds(true);
                holder.fileImage.setScaleType(ImageView.ScaleType.FIT_XY);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset, because a recycled row may have been row 0, which hides the count.
            holder.fileNum.setVisibility(View.VISIBLE);
            // The selection mark follows mPosition, not the recycled row's previous state.
            if (mPosition == position) {
                holder.chooseBack.setVisibility(View.VISIBLE);
            } else {
                holder.chooseBack.setVisibility(View.GONE);
            }
            if (position == 0) {
                holder.folderName.setText("" + context.getResources().getString(R.string.all_pictures));
                holder.fileNum.setVisibility(View.GONE);
                String path = "android_hybrid_camera_default";
                // Row 0 previews the first image of the first bucket; a null image list, or a path
                // containing the marker string, shows the no-pictures drawable instead.
                if (contentList.get(0).imageList != null) {
                    path = contentList.get(0).imageList.get(0).imagePath;
                }
                if (path.contains("android_hybrid_camera_default")) {
                    holder.fileImage.setImageResource(R.drawable.plugin_camera_no_pictures);
                } else {
                    ImageItem item = contentList.get(0).imageList.get(0);
                    // Tagging the view with the requested path lets the callback reject a bitmap
                    // that arrives after the row was recycled.
                    holder.fileImage.setTag(item.imagePath);
                    bitmapCache.displayBmp(holder.fileImage, item.thumbnailPath, item.imagePath, imageCallback);
                }
            } else {
                holder.folderName.setText("" + contentList.get(position - 1).bucketName);
                // The count text is the bucket's stored count followed by a localized suffix
                // string.
                holder.fileNum.setText("" + contentList.get(position - 1).count + context.getResources().getString(R.string.the_zhang));
                String path = "android_hybrid_camera_default";
                if (contentList.get(position - 1).imageList != null) {
                    path = contentList.get(position - 1).imageList.get(0).imagePath;
                }
                if (path.contains("android_hybrid_camera_default")) {
                    holder.fileImage.setImageResource(R.drawable.plugin_camera_no_pictures);
                } else {
                    ImageItem item = contentList.get(position - 1).imageList.get(0);
                    holder.fileImage.setTag(item.imagePath);
                    bitmapCache.displayBmp(holder.fileImage, item.thumbnailPath, item.imagePath, imageCallback);
                }
            }

            // Captured so the listener marks this row even after holder is reassigned for another
            // row.
            final ViewHolder rowHolder = holder;
            holder.dirItem.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    rowHolder.chooseBack.setVisibility(View.VISIBLE);
                    String folderName;
                    if (position == 0) {
                        // Merges every bucket's non-null image list in bucket order; buckets with
                        // 3 and 5 images give an 8-item list.
                        ArrayList<ImageItem> dirList = new ArrayList<ImageItem>();
                        for (int i = 0; i < contentList.size(); i++) {
                            if (contentList.get(i).imageList != null) {
                                dirList.addAll(contentList.get(i).imageList);
                            }
                        }
                        // The static list is replaced before the message is posted, so code
                        // handling the message can read the new selection.
                        AlbumActivity.dataList = dirList;
                        folderName = DirListAdapter.this.context.getResources().getString(R.string.all_pictures);
                    } else {
                        AlbumActivity.dataList = (ArrayList<ImageItem>) contentList
                                .get(position - 1).imageList;
                        folderName = contentList.get(position - 1).bucketName;
                    }
                    // A message with what set to 1, carrying the folder name under the key
                    // folderName.
                    Message message = new Message();
                    Bundle b = new Bundle();
                    b.putString("folderName", folderName);
                    message.setData(b);
                    message.what = 1;
                    mHandler.sendMessage(message);
					// Records the selection so rows drawn the next time the popup is shown mark
					// this one.
					mPosition = position;
                    dismiss();
                }
            });
            return convertView;
        }

        BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
                // The bitmap is applied only when its path, the first extra parameter, matches the
                // view's current tag; otherwise it is logged and dropped.
                if (iv != null && bmp != null) {
                    String path = (String) params[0];
                    if (path != null && path.equals((String) iv.getTag())) {
                        iv.setImageBitmap(bmp);
                    } else {
                        Log.e(logTag, "callback, bmp not match");
                    }
                } else {
                    Log.e(logTag, "callback, bmp null");
                }
            }
        };

    }
}
