/*
 * RecyclerView adapter over a list of PhotoEntry that always shows one extra cell with an add icon
 * after the photos. Photos load through BitmapCache, which calls back with the bitmap; the
 * callback keeps it only if the view still shows that path. Clicks on any cell, the add cell
 * included, pass the adapter position to the context when the context implements
 * OnItmeClickListener.
 */
package com.belrerel.store.sdk.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrerel.store.sdk.photoselector.util.BitmapCache;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.litao.android.lib.entity.PhotoEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的宫格，最后一格是添加按钮；点击交给 context 实现的 OnItmeClickListener
 */
public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.ViewHolder> {

    public interface OnItmeClickListener {
        void onItemClicked(int position);
    }

    private final Context context;
    /**
     * Owned by the adapter; appendPhoto and reloadList change it and then notify.
     */
    private final List<PhotoEntry> list = new ArrayList<PhotoEntry>();
    private final BitmapCache bitmapCache = new BitmapCache();
    private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // The bitmap is set only when the first extra parameter equals the view's current tag,
            // so a late result for a view already rebound to another path, or to the add cell, is
            // dropped.
            if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public ChooseAdapter(Context context) {
        this.context = context;
    }

    public List<PhotoEntry> getData() {
        // Returns the live list, not a copy; changes made through it show only after a notify
        // call.
        return list;
    }

    public void appendPhoto(PhotoEntry photo) {
        list.add(photo);
        notifyDataSetChanged();
    }

    public void reloadList(List<PhotoEntry> photos) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter; null
        // simply empties it.
        list.clear();
        if (photos != null) {
            list.addAll(photos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra position for the add cell, so an empty list still shows it at position 0.
        return list.size() + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Before the RecyclerView is laid out its width is 0, so the screen width is used instead.
        // The row height is a third of that width.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 3));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        // The position equal to list.size() is the add cell. Clearing its tag makes any bitmap
        // still loading for the previous path fail the callback's check.
        if (position == list.size()) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.gwc_add);
        } else {
            String path = list.get(position).getPath();
            imageView.setTag(path);
            bitmapCache.displayBmp(imageView, null, path, callback);
        }
        // The click reads holder.getAdapterPosition() when the click happens rather than the bound
        // position, so it stays correct after inserts; it can be −1 while a change is pending. The
        // add cell reports list.size().
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks do nothing when the context does not implement OnItmeClickListener.
                if (context instanceof OnItmeClickListener) {
                    ((OnItmeClickListener) context).onItemClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
