/*
 * Full-screen image viewer fed by the "pictureList" extra, a list of image addresses. A ViewPager
 * adapter builds one zoomable PhotoView per page on demand and loads its picture through
 * ImageLoader. Tapping any photo or the back button closes the page. A counter label is refreshed
 * at startup and on every page change to show the position and the total.
 */
package com.belrerel.store.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.photoselector.zoom.PhotoView;
import com.belrerel.store.sdk.photoselector.zoom.PhotoViewAttacher;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 全屏查看大图："pictureList" 为图片地址列表，可左右翻页、缩放，点图片或返回关闭
 */
public class ImagePagerActivity extends BaseActivity {

    private ArrayList<String> pictureList;
    private ViewPager pager_view;
    private TextView pager_index;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pager_layout);
        pictureList = (ArrayList<String>) getIntent().getSerializableExtra("pictureList");
        // A missing extra becomes an empty list, so the adapter reports zero pages and the counter
        // reads 0 instead of failing on null.
        if (pictureList == null) {
            pictureList = new ArrayList<String>();
        }
        pager_view = (ViewPager) findViewById(R.id.pager_view);
        pager_index = (TextView) findViewById(R.id.pager_index);
        // The layout's delete button is hidden, so pictures can only be viewed on this page.
        findViewById(R.id.pager_delete).setVisibility(View.GONE);
        findViewById(R.id.pager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // One tap listener instance is shared by every page created below.
        final PhotoViewAttacher.OnPhotoTapListener tapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        };
        pager_view.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictureList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The PhotoView itself is the page key, because instantiateItem returns the view
                // as its object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(ImagePagerActivity.this);
                photoView.setOnPhotoTapListener(tapListener);
                // The pager only tracks the returned object, so the view must be added to the
                // container here.
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.setPicture(pictureList.get(position), photoView, ImageView.ScaleType.FIT_CENTER);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the pager drop pages far from the current one and rebuild
                // them later through instantiateItem.
                container.removeView((View) object);
            }
        });
        pager_view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // Called directly once because onPageSelected does not fire for the initial page.
        updateIndex();
    }

    private void updateIndex() {
        // For example, five pictures on the third page show 3 and 5, and an empty list shows 0 and
        // 0 rather than 1 and 0.
        pager_index.setText(getResources().getString(R.string.media_index,
                pictureList.isEmpty() ? 0 : pager_view.getCurrentItem() + 1, pictureList.size()));
    }
}
