/*
 * Renders one store-page column as a grid of tappable image tiles. A caller passes a style map to
 * setPosition. It hides every sub-view of the inflated column layout, reads the nested "next" map
 * for a column count and an "advList" item list, then shows only the grid, backed by a fresh
 * FocusColumnAdapter. The adapter binds each entry's title and image and, on tap, hands the
 * entry's jump fields to AdverJumpUtils.ADJump. The column field is shared state: setPosition
 * writes it and the adapter reads it when it inflates tiles, to pick the tile layout.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 焦点图布局控件
 */
@SuppressLint("NewApi")
public class ColumnViewFocus extends LinearLayout {
    private View column_layout;//栏目背景
    private View column_title_layout;
    private TextView column_title;
    private LinearLayout column_title_lay2;
    private ListViewForScrollView listview;//列表
    private GridViewForScrollView mygrid;//九宫格
    private LineGridViewForScrollView mylinegrid;//线和点分割严格
    /**
     * Starts at 3, and setPosition only overwrites it when "allow" is a non-zero number, so
     * otherwise the value from the previous call is kept.
     */
    private int column = 3;//列数
    private LinkedHashTreeMap<String, Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
    private FocusColumnAdapter adapter;
    /**
     * Kept for the adapter, which needs it for the inflater service, for dp conversion and for the
     * ADJump call.
     */
    private Context context;

    public ColumnViewFocus(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewFocus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * Every constructor calls this, so all cached sub-view fields are set before setPosition can
     * run.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_layout, this);
        column_layout = findViewById(R.id.column_layout);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        mygrid = (GridViewForScrollView) findViewById(R.id.mygrid);
        mylinegrid = (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
        column_title_layout = findViewById(R.id.column_title_layout);
        column_title = (TextView) findViewById(R.id.column_title);
        column_title_lay2 = (LinearLayout) findViewById(R.id.column_title_lay2);
    }

    /**
     * Hides all sub-views first so a reused view shows nothing stale, then returns with everything
     * hidden when the map, its "next" entry or that entry's content is missing or empty.
     */
    public void setPosition(LinkedHashTreeMap<String, Object> styleItemMap, int position) {
        mylinegrid.setVisibility(View.GONE);
        mygrid.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        column_title_layout.setVisibility(View.GONE);
        column_title_lay2.setVisibility(View.GONE);
        column_title.setVisibility(View.GONE);

        if (styleItemMap == null || styleItemMap.size() == 0) {
            return;
        }
        styleMap = null;
        if (styleItemMap.get("next") != null && !styleItemMap.get("next").equals("")) {
            styleMap = (LinkedHashTreeMap<String, Object>) styleItemMap.get("next");
        }
        if (styleMap == null || styleMap.size() == 0) {
            return;
        }
        //列数（限制3-5之间）
        if (styleMap.get("allow") != null && !styleMap.get("allow").equals("")
                && Float.parseFloat(styleMap.get("allow").toString()) != 0) {
            // Parsing as a float accepts values such as "4.0"; the cast truncates, then the result
            // is clamped, so "7" becomes 5 and "2.9" becomes 2 and then 3.
            int temcolumn = (int) Float.parseFloat(styleMap.get("allow").toString());
            if (temcolumn < 3) {
                temcolumn = 3;
            } else if (temcolumn > 5) {
                temcolumn = 5;
            }
            column = temcolumn;
        }


        // Reset before reading, so an absent "advList" gives the adapter a null list, which its
        // getCount reports as zero items.
        styleLIST = null;
        if (styleMap.get("advList") != null && !styleMap.get("advList").equals("")) {
            styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("advList");
        }

        // Only the presence of "mid" matters here, since every value leads to the same grid setup;
        // without it the grid stays hidden.
        if (styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
            int columnType = (int) Float.parseFloat(styleMap.get("mid").toString());
            if (columnType == 52) {
                //各类型展示方式相同
            }
            mygrid.setVisibility(View.VISIBLE);
            mygrid.setNumColumns(column);
            mygrid.setBackgroundColor(Database.colorvalue_white);
            // The first column on the page sits flush at the top, and every later one gets an 8dp
            // gap above it.
            if (position == 0) {
                ServiceUtils.setMargins(mygrid, 0, 0, 0, 0);
            } else {
                ServiceUtils.setMargins(mygrid, 0, ServiceUtils.dip2px(context, 8), 0, 0);
            }
            mygrid.setPaddingRelative(0, ServiceUtils.dip2px(context, 5), 0, ServiceUtils.dip2px(context, 5));
            mygrid.setHorizontalSpacing(ServiceUtils.dip2px(context, 0));
            mygrid.setVerticalSpacing(ServiceUtils.dip2px(context, 0));
            // Each call builds a new adapter and drops the old one, so the grid always binds to
            // the list read in this call.
            if (adapter != null) {
                adapter = null;
            }
            adapter = new FocusColumnAdapter(styleLIST);
            mygrid.setAdapter(adapter);
            //调用设置参数，动态改变高度，使得与ScrollView兼容
            ServiceUtils.setGridViewHeightBasedOnChildren(mygrid, column);
            invalidate();
        }
    }


    /**
     * An inner class rather than a static one, so it reads the outer context and the current
     * column value.
     */
    class FocusColumnAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<LinkedHashTreeMap<String, Object>> items;

        public FocusColumnAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items) {
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no tiles.
            return items !=null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; no field of the entry is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FocusItemHolder holder;
            if (convertView == null) {
                holder = new FocusItemHolder();
                // Three columns use column_item_lay_focus; four or five use
                // column_item_lay_focus5, chosen from the outer column value when the tile is
                // first inflated.
                if (column == 3) {
                    convertView = inflater.inflate(R.layout.column_item_lay_focus, null);
                } else {
                    convertView = inflater.inflate(R.layout.column_item_lay_focus5, null);
                }
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.recommended_column_item_lay);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (FocusItemHolder) convertView.getTag();
            }

            if(items!=null&&items.size()!=0){


                //标题
                if (items.get(position).get("title") != null && !items.get(position).get("title").equals("")) {
                    holder.title.setText(items.get(position).get("title").toString());
                } else {
                    // Cleared explicitly so a recycled tile does not keep the previous entry's
                    // title.
                    holder.title.setText("");
                }

                //图片
                String imgUrl = "";
                if (items.get(position).get("src") != null && !items.get(position).get("src").equals("")) {
                    imgUrl = items.get(position).get("src").toString();
                }
                // An entry without "src" passes an empty URL to the loader.
                ImageLoader.setPicture(imgUrl, holder.image, ImageView.ScaleType.FIT_CENTER);


                // A new listener is attached on every bind and captures this position, so a
                // recycled tile opens the entry it now shows.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        ServiceUtils.ButtonClickZoomInAnimation(view, 0.92f);

                        // Missing jump fields default to 0 or an empty string; "adjump" is parsed
                        // as a float and truncated, so "2.0" gives 2. The "aid" field is passed on
                        // as the goods id, and column_layout is passed as the view argument.
                        int adjump = 0;
                        if (items.get(position).get("adjump") != null && !items.get(position).get("adjump").equals("")) {
                            adjump = (int) Float.parseFloat(items.get(position).get("adjump").toString());
                        }
                        String link = "";
                        if (items.get(position).get("link") != null && !items.get(position).get("link").equals("")) {
                            link = items.get(position).get("link").toString();
                        }
                        String goods_id = "";
                        if (items.get(position).get("aid") != null && !items.get(position).get("aid").equals("")) {
                            goods_id = items.get(position).get("aid").toString();
                        }

                        String sid = "";
                        if (items.get(position).get("sid") != null && !items.get(position).get("sid").equals("")) {
                            sid = items.get(position).get("sid").toString();
                        }

                        AdverJumpUtils.ADJump(context, adjump, link, column_layout, goods_id, sid);
                    }
                });
            }




            return convertView;
        }

        class FocusItemHolder {
            public RelativeLayout layout;//布局
            public ImageView image;
            public TextView title;

        }
    }
}
