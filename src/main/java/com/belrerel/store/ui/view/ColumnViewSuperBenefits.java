/*
 * A column that shows category tiles in a grid built from a settings map. setPosition first hides
 * every list, grid and title part. It then sets the title from "mname" or a default string and
 * reads next.cateList, showing the title bar only when that list is non-empty. When next.mid is
 * present it fills mylinegrid with a new SuperBenefitsAdapter, using 4 columns for mid 13 and 1
 * column otherwise, and sizes the grid from its children. The adapter binds each entry's
 * "classify" and "cpic" to a tile. A tap opens CommonGoodsListActivity with from "2", the entry's
 * "id" as cid and the classify text as title.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.CommonGoodsListActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ColumnViewSuperBenefits extends LinearLayout {

    /**
     * Three collection views from column_layout; setPosition hides all three, and only mylinegrid
     * is ever shown again.
     */
    private ListViewForScrollView listview;
    private GridViewForScrollView mygrid;
    private LineGridViewForScrollView mylinegrid;
    private SuperBenefitsAdapter adapter;
    /**
     * Title bar, shown only when cateList has at least one entry.
     */
    private View column_title_layout;
    private TextView column_title;
    private LinearLayout column_title_lay2;
    /**
     * Grid column count. Only mid 13 changes it, to 4; each call starts again from 1.
     */
    private int column = 1;

    /**
     * The "next" sub-map and its "cateList" from the latest settings; both are reset to null at
     * the start of each setPosition.
     */
    private LinkedHashTreeMap<String, Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
    private Context context;

    public ColumnViewSuperBenefits(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewSuperBenefits(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewSuperBenefits(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * Inflates column_layout with this view as parent and keeps references to its parts; nothing
     * is visible until setPosition decides.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_layout, this);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        mygrid = (GridViewForScrollView) findViewById(R.id.mygrid);
        mylinegrid = (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
        column_title_layout = findViewById(R.id.column_title_layout);
        column_title = (TextView) findViewById(R.id.column_title);
        column_title_lay2 = (LinearLayout) findViewById(R.id.column_title_lay2);
    }

    /**
     * Because everything is hidden and reset first, settings without a usable "next" or "mid"
     * leave the column showing nothing.
     */
    public void setPosition(LinkedHashTreeMap<String, Object> settings) {
        mylinegrid.setVisibility(View.GONE);
        mygrid.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        column_title_layout.setVisibility(GONE);
        column_title_lay2.setVisibility(View.GONE);
        styleMap = null;
        styleLIST = null;
        column = 1;
        if (null != settings && settings.size() != 0) {
            if (settings.get("mname") != null
                    && !settings.get("mname").equals("")) {
                // The title text is set even when the title bar stays hidden because cateList is
                // missing or empty.
                column_title.setText(settings.get("mname").toString());
            } else {
                column_title.setText(context.getResources().getString(R.string.the_superbenefits));
            }

            if (settings.get("next") != null
                    && !settings.get("next").equals("")) {
                styleMap = (LinkedHashTreeMap<String, Object>) settings
                        .get("next");
            }
            if (null != styleMap && styleMap.size() != 0) {
                if (styleMap.get("cateList") != null
                        && !styleMap.get("cateList").equals("")) {
                    styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap
                            .get("cateList");
                }
                if (null != styleLIST && styleLIST.size() != 0) {
                    column_title_layout.setVisibility(VISIBLE);
                }
                if (styleMap.get("mid") != null
                        && !styleMap.get("mid").equals("")) {
                    // mid is parsed as a float and truncated, so "13.0" gives 13. A non-numeric
                    // value throws NumberFormatException.
                    int mid = (int) Float
                            .parseFloat(styleMap.get("mid").toString());
                    switch (mid) {
                        case 13:
                            column = 4;
                            break;
                    }
                    // The grid is shown whenever mid is present, even if styleLIST is null. In
                    // that case the adapter reports zero items.
                    mylinegrid.setVisibility(View.VISIBLE);
                    mylinegrid.setNumColumns(column);
                    mylinegrid.setHorizontalSpacing(ServiceUtils.dip2px(context, 1));
                    mylinegrid.setVerticalSpacing(ServiceUtils.dip2px(context, 1));
                    // The previous adapter is dropped, and a new one bound to the current list
                    // always replaces it.
                    if (adapter != null) {
                        adapter = null;
                    }
                    adapter = new SuperBenefitsAdapter(styleLIST);
                    mylinegrid.setAdapter(adapter);
                    // The grid's height is set from its children and the column count. For
                    // example, mid 13 passes 4 and any other mid passes 1.
                    ServiceUtils.setGridViewHeightBasedOnChildren(mylinegrid,
                            column);
                    this.invalidate();
                }
            }
        }
    }

    /**
     * Holds the list given at creation and uses the outer view's context for inflating and
     * starting activities.
     */
    class SuperBenefitsAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<LinkedHashTreeMap<String, Object>> items;

        public SuperBenefitsAdapter(
                ArrayList<LinkedHashTreeMap<String, Object>> items) {
            this.items = items;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no tiles.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Has no null guard; the grid only asks for positions below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled tile carries its holder in its tag, so findViewById runs once per
            // inflated tile.
            final ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(
                        R.layout.column_item_lay_superbenefits, null);
                holder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.superbenefits_column_item_lay);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.goods_image);
                holder.title = (TextView) convertView
                        .findViewById(R.id.goods_title);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ImageView.ScaleType scale;
            String url = "";
            // Images are always fitted inside the tile. When "cpic" is missing, the loader is
            // still called, with the default url.
            scale = ImageView.ScaleType.FIT_CENTER;
            String title = "";
            if (null != items && items.size() != 0) {
                if (items.get(position).get("classify") != null && !items.get(position).get("classify").equals("")) {
                    title = items.get(position).get("classify").toString();
                    holder.title.setText(title);
                }

                if (items.get(position).get("cpic") != null
                        && !items.get(position).get("cpic").equals("")) {
                    url = items.get(position).get("cpic").toString();
                }
                ImageLoader.setPicture(url, holder.image, scale);

                // A final copy of the title, as the click handler runs later in an inner class.
                final String classify = title;
                holder.layout.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
                        // Without a non-empty "id" the tap only plays the 0.95 press animation.
                        if (items.get(position).get("id") != null && !items.get(position).get("id").equals("")) {
                            Intent intent = new Intent();
                            intent.setClass(context, CommonGoodsListActivity.class);
                            intent.putExtra("from", "2");
                            intent.putExtra("cid", items.get(position).get("id").toString());
                            intent.putExtra("title", classify);
                            context.startActivity(intent);
                        }

                    }
                });
            }

            return convertView;
        }

        class ItemViewHolder {
            public RelativeLayout layout;
            public ImageView image;
            public TextView title;
        }
    }
}
