/*
 * Renders a titled category column as a line-divided grid of tiles. setPosition hides the column's
 * sub-views and sets the title text. It then reads the nested "next" map's "cateList" and "mid"
 * entries and binds the list to the line grid through a new GoodTodayColumnAdapter with one or two
 * columns. Each tile shows a category name, a description and a picture, and tapping it opens
 * CommonGoodsListActivity for that category's id. The column field set by setPosition is also the
 * count passed to the height helper.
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

/**
 * Good & Today
 * 产品&事件
 */
public class ColumnViewGoodToday extends LinearLayout {
    private View column_title_layout;
    private TextView column_title;
    private LinearLayout column_title_lay2;
    private ListViewForScrollView listview;//列表
    private GridViewForScrollView mygrid;//九宫格
    private LineGridViewForScrollView mylinegrid;//线和点分割严格
    /**
     * Starts at 1; setPosition sets it to 2 or 1 whenever "mid" is present.
     */
    private int column = 1;//列数
    private LinkedHashTreeMap<String, Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
    private GoodTodayColumnAdapter adapter;
    private Context context;

    public ColumnViewGoodToday(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewGoodToday(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewGoodToday(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * Inflates column_layout into this view and caches the sub-views that setPosition toggles;
     * every constructor calls it.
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
     * Hides the grids, the list and the title bars, but not column_title itself. Its text is set
     * before any check on "next", so the title holds either "mname" or the default string resource
     * even when nothing else is shown.
     */
    public void setPosition(LinkedHashTreeMap<String, Object> styleItemMap) {
        mylinegrid.setVisibility(View.GONE);
        mygrid.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        column_title_layout.setVisibility(View.GONE);
        column_title_lay2.setVisibility(View.GONE);

        if (styleItemMap == null || styleItemMap.size() == 0) {
            return;
        }

        if (styleItemMap.get("mname") != null && !styleItemMap.get("mname").equals("")) {
            column_title.setText(styleItemMap.get("mname").toString());
        } else {
            column_title.setText(context.getResources().getString(R.string.the_goodtoday));
        }

        // styleMap is reassigned on every call, to null when "next" is absent, so nothing from an
        // earlier call survives.
        if (styleItemMap.get("next") != null && !styleItemMap.get("next").equals("")) {
            styleMap = (LinkedHashTreeMap<String, Object>) styleItemMap.get("next");
        } else {
            styleMap = null;
        }
        if (styleMap == null || styleMap.size() == 0) {
            return;
        }

        //展示列表
        if (styleMap.get("cateList") != null && !styleMap.get("cateList").equals("")) {
            styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("cateList");
        } else {
            styleLIST = null;
        }
        // The title bar only appears when the category list has at least one entry.
        if (styleLIST != null && styleLIST.size() != 0) {
            column_title_layout.setVisibility(View.VISIBLE);
        }

        // Without "mid" the grid stays hidden even when the list has entries.
        if (styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
            int columnType = (int) Float.parseFloat(styleMap.get("mid").toString());
            // A "mid" of "12" or "12.0" gives two columns; any other value, such as 11, gives one.
            if (columnType == 12) {//两列
                column = 2;
            } else {
                column = 1;
            }

            //布局
            mylinegrid.setVisibility(View.VISIBLE);
            mylinegrid.setNumColumns(column);
            mylinegrid.setHorizontalSpacing(ServiceUtils.dip2px(context, 1));
            mylinegrid.setVerticalSpacing(ServiceUtils.dip2px(context, 1));
            // Each call builds a new adapter, so the grid binds only to the list read in this
            // call.
            if (adapter != null) {
                adapter = null;
            }
            adapter = new GoodTodayColumnAdapter(styleLIST);
            mylinegrid.setAdapter(adapter);
            //调用设置参数，动态改变高度，使得与ScrollView兼容
            ServiceUtils.setGridViewHeightBasedOnChildren(mylinegrid, column);
            invalidate();
        }
    }


    class GoodTodayColumnAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<LinkedHashTreeMap<String, Object>> items;

        public GoodTodayColumnAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodTodayItemHolder holder;
            if (convertView == null) {
                holder = new GoodTodayItemHolder();
                // One item layout serves both the one-column and the two-column grid.
                convertView = inflater.inflate(R.layout.column_item_lay_goodtoday, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.goodtoday_column_item_lay);
                holder.image = (ImageView) convertView.findViewById(R.id.goods_image);
                holder.title = (TextView) convertView.findViewById(R.id.goods_title);
                holder.content = (TextView) convertView.findViewById(R.id.goods_content);
                convertView.setTag(holder);
            } else {
                holder = (GoodTodayItemHolder) convertView.getTag();
            }

            if(items!=null&&items.size()!=0) {
                String title = "";
                // "classify" is both the tile title and the title passed to the list screen on
                // tap.
                if (items.get(position).get("classify") != null && !items.get(position).get("classify").equals("")) {
                    title = items.get(position).get("classify").toString();
                }
                holder.title.setText(title);

                // A "desc" equal to the text "null" is treated as missing, and the description is
                // cleared so a recycled tile shows no old text.
                if (items.get(position).get("desc") != null && !items.get(position).get("desc").equals("")
                        && !items.get(position).get("desc").equals("null")) {
                    holder.content.setText(items.get(position).get("desc").toString());
                } else {
                    holder.content.setText("");
                }

                String imgUrl = "";
                if (items.get(position).get("cpic") != null && !items.get(position).get("cpic").equals("")) {
                    imgUrl = items.get(position).get("cpic").toString();
                }
                // An entry without "cpic" passes an empty URL to the loader.
                ImageLoader.setPicture(imgUrl, holder.image, ImageView.ScaleType.FIT_CENTER);


                // Captured so the click passes exactly the text the tile displays.
                final String cname = title;
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        ServiceUtils.ButtonClickZoomInAnimation(view, 0.95f);


                        // A tap on an entry without "id" only plays the press animation. Otherwise
                        // the list screen starts with "from" set to "1", the category id as "cid"
                        // and the displayed name as "title".
                        if(items.get(position).get("id") != null && !items.get(position).get("id").equals("")){
                            Intent intent = new Intent();
                            intent.setClass(context, CommonGoodsListActivity.class);
                            intent.putExtra("from", "1");
                            intent.putExtra("cid", items.get(position).get("id").toString());
                            intent.putExtra("title", cname);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        class GoodTodayItemHolder {
            public RelativeLayout layout;//布局
            public ImageView image;
            public TextView title;
            public TextView content;
        }
    }
}
