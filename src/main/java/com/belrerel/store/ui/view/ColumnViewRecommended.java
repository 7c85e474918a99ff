/*
 * Shows a titled grid of goods. setPosition names the column from mname or a default string and
 * takes the goods list from the next map. When mid is present, it fills mygrid through a new
 * GoodsAdapter and sizes the grid with ServiceUtils. GoodsAdapter binds each goods map into a
 * recycled cell: the name, price or balance text, image, first promotion, and a click that opens
 * goods details by gid. listview and mylinegrid are only ever hidden here.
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
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 推荐栏目;
 */

@SuppressLint(value = {"NewApi", "InflateParams"})
public class ColumnViewRecommended extends LinearLayout {

    private Context context;
    private ListViewForScrollView listview;
    private GridViewForScrollView mygrid;
    private LineGridViewForScrollView mylinegrid;
    // Grid column count. It starts at 1, only a mid of 11 changes it (to 3), and later calls do
    // not reset it.
    private int column = 1;
    private LinkedHashTreeMap<String,Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String,Object>> styleLIST = null;
    private View column_title_layout;
    private TextView column_title;
    private LinearLayout column_title_lay2;
    // Two fixed decimals: 12.5 formats as 12.50.
    private DecimalFormat decimalFormat=new DecimalFormat("0.00");

    public ColumnViewRecommended(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewRecommended(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewRecommended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        // 加载xml中的布局
        LayoutInflater.from(context).inflate(R.layout.column_layout, this);
        listview = (ListViewForScrollView) findViewById(R.id.listview);//
        mygrid = (GridViewForScrollView) findViewById(R.id.mygrid);//
        mylinegrid = (LineGridViewForScrollView) findViewById(R.id.mylinegrid);//

        column_title_layout = findViewById(R.id.column_title_layout);//
        column_title = (TextView) findViewById(R.id.column_title);// 热门推荐
        column_title_lay2 = (LinearLayout) findViewById(R.id.column_title_lay2);//
    }
    
    // Hides every list and both title layouts first, so any early return leaves the column empty.
    public void setPosition(LinkedHashTreeMap<String,Object> styleMap) {
        mylinegrid.setVisibility(View.GONE);
        mygrid.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        column_title_layout.setVisibility(View.GONE);
        column_title_lay2.setVisibility(View.GONE);

        if(styleMap == null || styleMap.size() == 0)return;

        if(styleMap.get("mname")!=null && !styleMap.get("mname").equals("")){
            column_title.setText(styleMap.get("mname").toString());
        }else{
            column_title.setText(context.getResources().getString(R.string.the_recommended));
        }

        // When next is missing, this.styleMap keeps the map stored by an earlier call.
        if(styleMap.get("next")!=null && !styleMap.get("next").equals("")){
            this.styleMap = (LinkedHashTreeMap<String, Object>) styleMap.get("next");
        }
        if(this.styleMap == null || this.styleMap.size() == 0) return;
        // styleLIST is cleared when goodsList is missing, so the adapter below can be built on
        // null; its getCount then returns 0.
        if(this.styleMap.get("goodsList")!=null && !this.styleMap.get("goodsList").equals("")){
            this.styleLIST = (ArrayList)this.styleMap .get("goodsList");
        }else{
            this.styleLIST = null;
        }
        // The title bar shows only when there is at least one goods entry.
        if(this.styleLIST != null && this.styleLIST.size() != 0){
            column_title_layout.setVisibility(View.VISIBLE);
        }
        //商品数据处理
        if(this.styleMap.get("mid")!=null && !this.styleMap.get("mid").equals("")){
            int style_id = (int) Float.parseFloat(this.styleMap.get("mid").toString());

            switch (style_id){

                case 11:

                    column = 3;
                    break;
            }

            mygrid.setVisibility(View.VISIBLE);

            mygrid.setNumColumns(column);
            // 5 dp gaps, converted to pixels for the screen density.
            mygrid.setHorizontalSpacing(ServiceUtils.dip2px(context,5.0f));
            mygrid.setVerticalSpacing(ServiceUtils.dip2px(context,5.0f));
            if (adapter != null) {
                adapter = null;
            }
            // A new adapter is built on every call; the old one is dropped rather than updated.
            adapter = new GoodsAdapter(this.styleLIST);
            mygrid.setAdapter(adapter);

            // Called after setAdapter, with the same column count given to setNumColumns.
            ServiceUtils.setGridViewHeightBasedOnChildren(mygrid, column);

            invalidate();
        }

    }

    /*****************************************************************************
     * ******************************** 商品列表管理
     **************************************************************************/
    GoodsAdapter adapter;

    // Binds one goods map per grid cell. goods is the list that setPosition passed, and it may be
    // null.
    class GoodsAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private ArrayList<LinkedHashTreeMap<String,Object>> goods;

        public GoodsAdapter(ArrayList<LinkedHashTreeMap<String,Object>> goods) {
            this.goods = goods;
            inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public int getCount() {
            return goods != null ? goods.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return goods.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsViewHolder holder;

            // Holder pattern: the child views are looked up once per inflated cell and reused
            // through the tag.
            if (convertView == null) {
                holder = new GoodsViewHolder();
                // With a null root, the layout params of the XML root are not applied, so the grid
                // assigns its own.
                convertView = inflater.inflate(R.layout.column_item_lay_recommended, null);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.recommended_column_item_lay);
                holder.image = (ImageView) convertView.findViewById(R.id.goods_image);// 图片
                holder.content = (TextView) convertView.findViewById(R.id.goods_content);// 内容
                holder.price = (TextView) convertView.findViewById(R.id.price);// 价格
                holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);// 原价
                holder.promotion = (TextView) convertView.findViewById(R.id.sales_promotion_textview);// 促销信息
                convertView.setTag(holder);
            } else {
                holder = (GoodsViewHolder) convertView.getTag();
            }
            // Reset on every bind, since a recycled cell may still show an earlier item's
            // promotion.
            holder.promotion.setVisibility(View.GONE);

            if (goods != null && goods.size() != 0) {
                if(goods.get(position).get("gname")!=null && !goods.get(position).get("gname").equals("")){
                    holder.content.setText(goods.get(position).get("gname").toString());
                }else{
                    holder.content.setText("");
                }
                float ofen_price = 0;
                // A price counts only if it is present, non-empty and non-zero; a non-numeric
                // string throws NumberFormatException.
                if (goods.get(position).get("dprice") != null && !goods.get(position).get("dprice").equals("") && Float.parseFloat(goods.get(position).get("dprice").toString()) != 0) {
                    ofen_price = Float.parseFloat(goods.get(position).get("dprice").toString());//优惠价格
                }
                float original_price = 0;
                if (goods.get(position).get("price") != null && !goods.get(position).get("price").equals("") && Float.parseFloat(goods.get(position).get("price").toString()) != 0) {
                    original_price = Float.parseFloat(goods.get(position).get("price").toString());//原价
                }
                // dprice wins when positive; otherwise price is used, which is 0 when both are
                // missing.
                if (ofen_price > 0) {
                    ofen_price = ofen_price;// 有优惠价格使用优惠价格
                } else {
                    ofen_price = original_price;// 无优惠价格使用原价
                }
                int balance = 0;
                if (goods.get(position).get("balance") != null && !goods.get(position).get("balance").equals("") && Float.parseFloat(goods.get(position).get("balance").toString()) != 0) {
                    balance = (int) Float.parseFloat(goods.get(position).get("balance").toString());
                }
                // Balance text replaces the price only when no price is set. Balance "30.9" with
                // both prices zero shows 30 followed by the_balance string; with price "12.5" it
                // shows currency_symbol and 12.50.
                if (balance > 0 && ofen_price <= 0) {
                    holder.price.setText(balance + context.getResources().getString(R.string.the_balance));
                } else {
                    holder.price.setText(context.getResources().getString(R.string.currency_symbol) + decimalFormat.format(ofen_price));
                }
                String imgUrl = "";
                if(goods.get(position).get("gimg")!=null && !goods.get(position).get("gimg").equals("")){
                    imgUrl = goods.get(position).get("gimg").toString();
                }
                ImageLoader.setPicture(imgUrl,holder.image, ImageView.ScaleType.CENTER_CROP);
                //添加促销类型
                if(goods.get(position).get("cutmarketing")!=null && !goods.get(position).get("cutmarketing").equals("")){
                    // Only the first promotion entry is shown.
                    ArrayList<LinkedHashTreeMap<String, String>> cutmarketList = (ArrayList)goods.get(position).get("cutmarketing");
                    if(cutmarketList!= null && cutmarketList.size()!= 0){
                        if(cutmarketList.get(0).get("marketing_name")!=null && !cutmarketList.get(0).get("marketing_name").equals("")){
                            holder.promotion.setVisibility(View.VISIBLE);
                            String market_text = cutmarketList.get(0).get("marketing_name").toString();//促销名称
                            String market_type = "";
                            if(cutmarketList.get(0).get("marketing_type")!=null && !cutmarketList.get(0).get("marketing_type").equals("")){
                                market_type = cutmarketList.get(0).get("marketing_type").toString();//促销类别
                            }
                            // Type "3" gets the pink background, "2" the yellow one, and any other
                            // or missing type the main-tone one.
                            if(market_type.equals("3")){
                                holder.promotion.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
                            }else if(market_type.equals("2")){
                                holder.promotion.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
                            }else{
                                holder.promotion.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
                            }
                            holder.promotion.setText(market_text);
                        }
                    }
                }
                // *********************************************************************************************************
                holder.itemLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v,0.95f);
                        // Without a gid, the tap only plays the zoom animation and reports to
                        // VdsAgent.
                        if(goods.get(position).get("gid")!=null && !goods.get(position).get("gid").equals("")){
                            String gid = goods.get(position).get("gid").toString();
                            AdverJumpUtils.getGoodsDetalsJumpUtils(context, gid, "", "");
                        }
                    }
                });
                // *********************************************************************************************************
            }

            return convertView;
        }

        class GoodsViewHolder {
            public RelativeLayout itemLayout;
            public ImageView image;
            public TextView content;
            public TextView price;
            public TextView oldPrice;
            public TextView promotion;
        }
    }

}
