/*
 * Shows a row of image thumbnails and opens an image pager when one is tapped. getView inflates a
 * grid item once for each new view, keeps its ImageView in a holder, loads the URL for that
 * position, and attaches a click listener that sends the whole array to ImagePagerActivity.
 */
package com.belrerel.store.ui.activity.goods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.ImagePagerActivity;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ImagePagerItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null. getCount then reports zero, so getView and getItem are not reached.
     */
    private String[] evaimgArray;
    private LayoutInflater mInflater = null;

    public ImagePagerItemAdapter(Context context, String[] evaimgArray) {
        this.context = context;
        this.evaimgArray = evaimgArray;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class ImageViewHolder {
        public ImageView image;
    }

    @Override
    public int getCount() {
        return evaimgArray != null ? evaimgArray.length : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return evaimgArray[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // The holder and the fixed thumbnail size from 100 and 95 dp are set only when a view is
        // inflated. Recycled views keep both.
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = mInflater.inflate(R.layout.item_published_grida, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            ServiceUtils.setHeightAndWidth(holder.image, ServiceUtils.dip2px(context, 100), ServiceUtils.dip2px(context, 95));
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        if (evaimgArray != null && evaimgArray.length != 0) {
            // Null or empty entries are passed to the loader as an empty string.
            ImageLoader.setPicture(evaimgArray[position] != null
                    && !evaimgArray[position].equals("") ? evaimgArray[position]
                    : "", holder.image, ImageView.ScaleType.CENTER_CROP);
            // Set again on every bind. The listener reads the array field, not the position, so
            // every thumbnail sends the same list.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.95F);
                    // Copies every URL, null entries included, in array order into the list sent
                    // as pictureList.
                    ArrayList<String> temp = new ArrayList<String>();
                    for (int i = 0; i < evaimgArray.length; i++) {
                        temp.add(evaimgArray[i]);
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, ImagePagerActivity.class);
                    // The receiving activity gets "GD" under "from" along with the list.
                    intent.putExtra("from", "GD");
                    intent.putExtra("pictureList", temp);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

}
