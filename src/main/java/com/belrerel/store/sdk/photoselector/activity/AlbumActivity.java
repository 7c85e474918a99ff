/*
 * Lets the user pick device images into the shared Bimp.tempSelectBitmapAll list, capped at
 * PublicWay.num. onCreate copies the current selection, groups MediaStore images into buckets by
 * folder name and fills the static dataList with all of them. The grid shows dataList, and each
 * tap toggles an image's membership by path. Tapping the title opens ListImageDirPopupWindow;
 * message 1 on mHandler carries a folder name and refreshes the title and grid. Done finishes and
 * keeps the edits, while back restores the copy taken on entry and trims Bimp.max with fitMax.
 */
package com.belrerel.store.sdk.photoselector.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.sdk.photoselector.adapter.ListImageDirPopupWindow;
import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.sdk.photoselector.util.BitmapCache;
import com.belrerel.store.sdk.photoselector.util.ImageBucket;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store.sdk.photoselector.util.PublicWay;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：从本机图片中选图，选中的放进 Bimp.tempSelectBitmapAll，最多 PublicWay.num 张。
 * 完成时保留所选，返回时恢复进来时的所选。
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前显示的图片，ListImageDirPopupWindow 切换相册时替换
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();

    private TextView album_title, album_done;
    private GridView album_grid;
    private GridAdapter adapter;
    /**
     * Filled once in onCreate and handed to the folder popup.
     */
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    /**
     * Separate copy of the selection taken on entry, so later adds and removes do not change it;
     * onBackPressed restores from it.
     */
    private ArrayList<ImageItem> selectedOnEnter;
    private ListImageDirPopupWindow dirPopupWindow;
    private final BitmapCache bitmapCache = new BitmapCache();
    /**
     * Grid cell height is a quarter of the screen width; for example, 1080 px wide gives 270 px
     * cells.
     */
    private int itemSize;

    // 切换相册后由 ListImageDirPopupWindow 发来 what=1 和相册名
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; jumping to position 0 shows the new folder from its
            // first image.
            if (msg.what == 1) {
                album_title.setText(msg.getData().getString("folderName"));
                adapter.notifyDataSetChanged();
                album_grid.setSelection(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_layout);
        // Copied before any toggling so back can undo every change made on this screen.
        selectedOnEnter = new ArrayList<ImageItem>(Bimp.tempSelectBitmapAll);
        itemSize = getResources().getDisplayMetrics().widthPixels / 4;

        album_title = (TextView) findViewById(R.id.album_title);
        album_done = (TextView) findViewById(R.id.album_done);
        album_grid = (GridView) findViewById(R.id.album_grid);
        findViewById(R.id.album_back).setOnClickListener(this);
        album_title.setOnClickListener(this);
        album_done.setOnClickListener(this);

        loadBuckets();
        // A fresh list replaces any left from an earlier visit, then takes each bucket's images in
        // bucket order, so the all-pictures view is grouped by folder, folders ordered by their
        // newest image.
        dataList = new ArrayList<ImageItem>();
        for (ImageBucket bucket : buckets) {
            dataList.addAll(bucket.imageList);
        }
        album_title.setText(getResources().getString(R.string.all_pictures));
        adapter = new GridAdapter();
        album_grid.setAdapter(adapter);
        album_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position indexes dataList, which the adapter also reads, so the toggled item
                // is the one shown in the tapped cell.
                toggle(dataList.get(position));
            }
        });
        // Shows the starting count, which includes any selection carried in from before.
        updateDone();
        // The toast shows when MediaStore gave no usable rows or the query returned null.
        if (dataList.isEmpty()) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.media_no_pictures));
        }
    }

    /**
     * 按相册名把本机图片分组，新的在前
     */
    private void loadBuckets() {
        // Reads only the file path and folder name, newest modified first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves buckets empty; the grid is then empty and the title tap does
        // nothing.
        if (cursor == null) {
            return;
        }
        // A LinkedHashMap keeps folders in the order they are first met, so the folder holding the
        // newest image comes first.
        Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows without a path are skipped, so every item built here has a non-null imagePath,
            // which indexOfSelected relies on when it calls equals.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String name = cursor.getString(1);
            // A null folder name is a valid LinkedHashMap key, so images without one share a
            // single bucket.
            ImageBucket bucket = map.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<ImageItem>();
                map.put(name, bucket);
            }
            ImageItem item = new ImageItem();
            item.imagePath = path;
            item.setImageName(new File(path).getName());
            bucket.imageList.add(item);
            // count stays equal to the size of this bucket's imageList.
            bucket.count++;
        }
        cursor.close();
        buckets.addAll(map.values());
    }

    /**
     * Matches by path rather than by object, because loadBuckets builds new ImageItem objects on
     * each visit while selected items may come from earlier visits. Returns -1 if the path is not
     * selected; the search is linear in the selection size.
     */
    private static int indexOfSelected(String path) {
        for (int i = 0; i < Bimp.tempSelectBitmapAll.size(); i++) {
            if (path.equals(Bimp.tempSelectBitmapAll.get(i).imagePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes a selected item, or adds an unselected one only while the count is below
     * PublicWay.num. At the cap it shows a toast and returns before the grid and label are
     * refreshed; for example, with a cap of 3 and three chosen, tapping a fourth image only warns.
     */
    private void toggle(ImageItem item) {
        int index = indexOfSelected(item.imagePath);
        if (index >= 0) {
            Bimp.tempSelectBitmapAll.remove(index);
            // After a removal the list may be shorter than Bimp.max, so max is pulled down to
            // match.
            Bimp.fitMax();
        } else if (Bimp.tempSelectBitmapAll.size() >= PublicWay.num) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.media_select_max, PublicWay.num));
            return;
        } else {
            Bimp.tempSelectBitmapAll.add(item);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    /**
     * Sets the done label from the completion text, the selected count and the cap.
     */
    private void updateDone() {
        album_done.setText(getResources().getString(R.string.media_done_count,
                getResources().getString(R.string.the_complete), Bimp.tempSelectBitmapAll.size(), PublicWay.num));
    }

    @Override
    public void onBackPressed() {
        // Puts back exactly the selection from entry, dropping every toggle made here, then trims
        // max in case the restored list is shorter.
        Bimp.tempSelectBitmapAll.clear();
        Bimp.tempSelectBitmapAll.addAll(selectedOnEnter);
        Bimp.fitMax();
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.album_back:
                // Same restore path as the system back key.
                onBackPressed();
                break;
            case R.id.album_done:
                // Finishing without restoring keeps the selection as edited.
                finish();
                break;
            case R.id.album_title:
                // 没有图片时没有相册可切换
                if (buckets.isEmpty()) {
                    break;
                }
                // The popup is built once and reused; it gets buckets and mHandler for its
                // folder-change message.
                if (dirPopupWindow == null) {
                    // Popup height is three fifths of the screen height; for example, 1920 px
                    // gives 1152 px.
                    dirPopupWindow = new ListImageDirPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDisplayMetrics().heightPixels * 3 / 5, mHandler, buckets);
                }
                // Anchored below the title's parent rather than the title itself.
                VdsAgent.showAsDropDown(dirPopupWindow, (View) album_title.getParent(), 0, 0);
                break;
            default:
                break;
        }
    }

    private class GridAdapter extends BaseAdapter {

        /**
         * Receives cache hits synchronously and background results on the main thread; params[0]
         * is the source path passed to displayBmp. A null bitmap is ignored, so the cell stays
         * blank.
         */
        private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
                // 格子已被复用给别的图片时丢弃
                if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_grid_item, parent, false);
                // Only a newly inflated cell gets the fixed height; recycled cells keep theirs.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_item_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_item_check);
            ImageItem item = dataList.get(position);
            // The tag is set before loading so the callback can compare it with the path this cell
            // currently shows.
            image.setTag(item.imagePath);
            // Items built by loadBuckets have no thumbnailPath, so for them the cache downscales
            // the source file.
            bitmapCache.displayBmp(image, item.thumbnailPath, item.imagePath, callback);
            // The check state is read from the shared selection on every bind, so
            // notifyDataSetChanged after a toggle refreshes all boxes.
            check.setChecked(indexOfSelected(item.imagePath) >= 0);
            return convertView;
        }
    }
}
