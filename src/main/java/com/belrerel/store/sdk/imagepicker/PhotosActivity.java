/*
 * Image picker screen. onCreate loads every image path from MediaStore, newest first, into paths
 * and shows them in a grid whose cells are a quarter of the screen width tall. It then registers
 * with EventBus, and the sticky id-32 event replaces selected. A tap adds or removes that path in
 * selected, up to maxNum. The done button posts a copy of selected as id 16 before finishing,
 * while the back view finishes without posting. After each change to selected, the grid and the
 * done label are refreshed.
 */
package com.belrerel.store.sdk.imagepicker;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.belrerel.store.sdk.photoselector.util.BitmapCache;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.litao.android.lib.entity.PhotoEntry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本机图片中选最多 "image_num" 张。进来时的已选图片由粘性事件 EventEntry(id 32) 带来，
 * 完成时发出 EventEntry(id 16)。
 */
public class PhotosActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once in onCreate; its indexes equal grid positions.
     */
    private final List<String> paths = new ArrayList<String>();
    /**
     * May hold entries from the caller whose paths are not in paths; they still count toward
     * maxNum.
     */
    private final List<PhotoEntry> selected = new ArrayList<PhotoEntry>();
    private final BitmapCache bitmapCache = new BitmapCache();
    private TextView album_done;
    private BaseAdapter adapter;
    private int maxNum;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_layout);
        // 9 when the caller passes no "image_num".
        maxNum = getIntent().getIntExtra("image_num", 9);
        itemSize = getResources().getDisplayMetrics().widthPixels / 4;
        ((TextView) findViewById(R.id.album_title)).setText(getResources().getString(R.string.all_pictures));
        album_done = (TextView) findViewById(R.id.album_done);
        album_done.setOnClickListener(this);
        findViewById(R.id.album_back).setOnClickListener(this);

        // Reads only the file path column; DATE_MODIFIED DESC lists the most recently changed
        // images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows without a path are skipped so the grid never binds an empty tag.
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    paths.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        if (paths.isEmpty()) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.media_no_pictures));
        }

        GridView grid = (GridView) findViewById(R.id.album_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position indexes paths directly because the adapter lists paths in the same
                // order.
                toggle(paths.get(position));
            }
        });
        // Shows 0 of maxNum until the sticky event arrives.
        updateDone();
        // Registered last because a sticky event is delivered during register on the main thread,
        // and onSelectedPhotos needs adapter and album_done already set.
        EventBus.getDefault().register(this);
    }

    /**
     * 调用方在 startActivity 之后才发出已选图片，所以用粘性事件接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSelectedPhotos(EventEntry entry) {
        if (entry.id == 32) {
            // Removing the sticky event keeps a later picker from receiving the same old
            // selection.
            EventBus.getDefault().removeStickyEvent(entry);
            // Replaces the selection instead of merging it, and may leave more than maxNum entries
            // if the caller sent that many.
            selected.clear();
            if (entry.photos != null) {
                selected.addAll(entry.photos);
            }
            adapter.notifyDataSetChanged();
            updateDone();
        }
    }

    /**
     * Linear scan by path. It runs once for every grid cell bound, so its cost grows with the size
     * of the selection.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(String path) {
        int index = indexOfSelected(path);
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= maxNum) {
            ToastUtil.showShortToast(this, getResources().getString(R.string.media_select_max, maxNum));
            return;
        } else {
            PhotoEntry entry = new PhotoEntry();
            entry.setPath(path);
            selected.add(entry);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        album_done.setText(getResources().getString(R.string.media_done_count,
                getResources().getString(R.string.the_complete), selected.size(), maxNum));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.album_done) {
            // Posts a new list so later changes to selected cannot reach the receiver. The event
            // is not sticky, so only subscribers registered at that moment get it.
            EventBus.getDefault().post(new EventEntry(new ArrayList<PhotoEntry>(selected), 16));
        }
        // Every click reaching here finishes the screen, so the back view closes without posting
        // anything.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps EventBus from holding the finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class GridAdapter extends BaseAdapter {

        /**
         * Same tag check as in ChooseAdapter: a bitmap arriving for a recycled cell that now shows
         * another path is dropped.
         */
        private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
                if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell gets its height once; reused cells keep it.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_grid_item, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_item_image);
            String path = paths.get(position);
            // The tag is set before the load starts so the callback can compare against it.
            image.setTag(path);
            bitmapCache.displayBmp(image, null, path, callback);
            ((CheckBox) convertView.findViewById(R.id.photo_item_check)).setChecked(indexOfSelected(path) >= 0);
            return convertView;
        }
    }
}
