/*
 * Full-screen pager over Bimp.tempGalleryBitmap. It starts at the page given by the "ID" extra and
 * shows a "current of total" label. Each page is a zoomable PhotoView built on demand from the
 * item's bitmap. Deleting removes the current item from the preview list and from the shared
 * selection and trims Bimp.max. It then rebuilds the pages, or finishes when nothing is left.
 */
package com.belrerel.store.sdk.photoselector.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.store.sdk.photoselector.util.Bimp;
import com.belrerel.store.sdk.photoselector.util.ImageItem;
import com.belrerel.store.sdk.photoselector.zoom.PhotoView;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 预览 Bimp.tempGalleryBitmap，从第 "ID" 张开始，可缩放；删除时同时从已选图片中去掉
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager_view;
    private TextView pager_index;
    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pager_layout);
        pager_view = (ViewPager) findViewById(R.id.pager_view);
        pager_index = (TextView) findViewById(R.id.pager_index);
        findViewById(R.id.pager_back).setOnClickListener(this);
        findViewById(R.id.pager_delete).setOnClickListener(this);

        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return Bimp.tempGalleryBitmap.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(GalleryActivity.this);
                // getBitmap decodes a downscaled bitmap on first use and keeps it, so returning to
                // a page reuses it.
                photoView.setImageBitmap(Bimp.tempGalleryBitmap.get(position).getBitmap());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // 删除后所有页重建
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        pager_view.setAdapter(adapter);
        pager_view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // Without the extra, the first page opens.
        pager_view.setCurrentItem(getIntent().getIntExtra("ID", 0));
        updateIndex();
    }

    private void updateIndex() {
        pager_index.setText(getResources().getString(R.string.media_index,
                pager_view.getCurrentItem() + 1, Bimp.tempGalleryBitmap.size()));
    }

    private void deleteCurrent() {
        // Keeps remove() from being called on an empty list.
        if (Bimp.tempGalleryBitmap.isEmpty()) {
            finish();
            return;
        }
        // The removed object is kept so the same item can also be taken out of the selection.
        ImageItem item = Bimp.tempGalleryBitmap.remove(pager_view.getCurrentItem());
        // remove(Object) compares with equals, and ImageItem does not override it, so the
        // selection loses the item only if it holds this same object.
        Bimp.tempSelectBitmapAll.remove(item);
        // The selection may now be shorter than Bimp.max, so max is trimmed.
        Bimp.fitMax();
        if (Bimp.tempGalleryBitmap.isEmpty()) {
            finish();
        } else {
            // The pages are rebuilt for the shorter list, and the label is recomputed for the new
            // count.
            adapter.notifyDataSetChanged();
            updateIndex();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.pager_back:
                finish();
                break;
            case R.id.pager_delete:
                deleteCurrent();
                break;
            default:
                break;
        }
    }
}
