/*
 * Builds a horizontally scrolling row of product cards. setPosition digs "goodsList" out of the
 * style map's nested "next" entry and, when "mid" is present, sets the row's top margin and passes
 * the list to setList. setList shows the scroll view and calls the list-taking initView. That
 * method rebuilds every card from scratch: it clears the container and inflates one card per
 * entry, filling the name, the price or points, the picture and the first promotion tag. A tap on
 * a card opens the product's detail page. Nothing is recycled, so the work of each call grows with
 * the list length.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 横向滚动商品控件
 */
@SuppressLint({"NewApi", "InflateParams"})
public class ColumnViewHScrollGoods extends LinearLayout {
    private HScrollView myhsrollview;
    // Container inside the scroll view that receives one inflated card per goods entry.
    private LinearLayout picture_ads_content;
    private LinkedHashTreeMap<String, Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
    private LayoutInflater minflater;
    private Context context;

    public ColumnViewHScrollGoods(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ColumnViewHScrollGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ColumnViewHScrollGoods(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    // Only the scroll view and its card container are looked up from column_layout.
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_layout, this);
        myhsrollview = (HScrollView) findViewById(R.id.myhsrollview);
        picture_ads_content = (LinearLayout) findViewById(R.id.picture_ads_content);
    }

    /**
     * goodsList样式展示列表数据
     */
    private void initView(ArrayList<LinkedHashTreeMap<String, Object>> goodsList) {
        // Clearing first keeps repeated calls from appending a second set of cards.
        picture_ads_content.removeAllViews();
        minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < goodsList.size(); i++) {
            View view = minflater.inflate(R.layout.column_item_lay_hscroll_goods, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.lay_hscroll_goods);
            ImageView image = (ImageView) view.findViewById(R.id.goods_image);
            TextView content = (TextView) view.findViewById(R.id.goods_content);
            TextView price = (TextView) view.findViewById(R.id.price);
            TextView promotion = (TextView) view.findViewById(R.id.sales_promotion_textview);//活动
            // Hidden by default; it is shown only when the first "cutmarketing" entry has a name.
            promotion.setVisibility(View.GONE);

            //标题
            if (goodsList.get(i).get("gname") != null && !goodsList.get(i).get("gname").equals("")) {
                content.setText(goodsList.get(i).get("gname").toString());
            }

            //价格
            float dprice = 0;//促销价
            // Missing, empty or zero values leave the price at 0. A negative value passes this
            // check but is then ignored by the positive test below.
            if (goodsList.get(i).get("dprice") != null && !goodsList.get(i).get("dprice").equals("") && Float.parseFloat(goodsList.get(i).get("dprice").toString()) != 0) {
                dprice = Float.parseFloat(goodsList.get(i).get("dprice").toString());
            }
            float output_price = 0;//门市价
            if (goodsList.get(i).get("price") != null && !goodsList.get(i).get("price").equals("") && Float.parseFloat(goodsList.get(i).get("price").toString()) != 0) {
                output_price = Float.parseFloat(goodsList.get(i).get("price").toString());
            }
            // A positive promotional price replaces the list price, so "price" 99 with "dprice" 79
            // displays 79.
            if (dprice > 0) {
                output_price = dprice;
            }
            int balance = 0;
            if (goodsList.get(i).get("balance") != null && !goodsList.get(i).get("balance").equals("") && Float.parseFloat(goodsList.get(i).get("balance").toString()) != 0) {
                // Points are parsed as a float and truncated, so "150.9" gives 150.
                balance = (int) Float.parseFloat(goodsList.get(i).get("balance").toString());
            }
            //无价格时显示积分
            if (balance > 0 && output_price <= 0) {
                price.setText(balance + context.getResources().getString(R.string.the_balance));
            } else {
                String outputPrice = context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(output_price);
                price.setText(outputPrice);
            }

            //图片
            String imgUrl = "";
            if (goodsList.get(i).get("gimg") != null && !goodsList.get(i).get("gimg").equals("")) {
                imgUrl = goodsList.get(i).get("gimg").toString();
            }
            ImageLoader.setPicture(imgUrl, image, ImageView.ScaleType.FIT_CENTER);

            //活动
            if (goodsList.get(i).get("cutmarketing") != null && !goodsList.get(i).get("cutmarketing").equals("")) {
                ArrayList<LinkedHashTreeMap<String, Object>> cutmarketing = (ArrayList<LinkedHashTreeMap<String, Object>>) goodsList.get(i).get("cutmarketing");
                if (cutmarketing != null && cutmarketing.size() != 0) {
                    if (cutmarketing.get(0).get("marketing_name") != null && !cutmarketing.get(0).get("marketing_name").equals("")) {
                        promotion.setVisibility(View.VISIBLE);
                        String marketingName = "";
                        marketingName = cutmarketing.get(0).get("marketing_name").toString();
                        String marketingType = "";
                        if (cutmarketing.get(0).get("marketing_type") != null && !cutmarketing.get(0).get("marketing_type").equals("")) {
                            marketingType = cutmarketing.get(0).get("marketing_type").toString();
                        }
                        // The type is compared as a string: "3" gives the pink background, "2" the
                        // yellow one, and anything else, including a missing type, the main-tone
                        // one.
                        if (marketingType.equals("3")) {
                            promotion.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
                        } else if (marketingType.equals("2")) {
                            promotion.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
                        } else {
                            promotion.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
                        }
                        promotion.setText(marketingName);
                    }
                }
            }

            // A fixed copy of the loop index, so each listener opens its own entry.
            final int position = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    ServiceUtils.ButtonClickZoomInAnimation(view, 0.95f);

                    // A tap on a card without "gid" only plays the press animation; otherwise the
                    // detail page opens with empty strings for the two trailing arguments.
                    if (goodsList.get(position).get("gid") != null && !goodsList.get(position).get("gid").equals("")) {
                        AdverJumpUtils.getGoodsDetalsJumpUtils(context, goodsList.get(position).get("gid").toString(), "", "");
                    }
                }
            });
            picture_ads_content.addView(view);
        }
    }


    /**
     * 设置商品列表数据，更新界面显示
     */
    public void setList(final ArrayList<LinkedHashTreeMap<String, Object>> goodsList) {
        // Hides the row first, then shows it and rebuilds the cards only for a non-empty list. A
        // null or empty list leaves the row hidden with its old cards still in the container.
        myhsrollview.setVisibility(View.GONE);
        if (goodsList != null) {
            if (goodsList.size() > 0) {
                myhsrollview.setVisibility(View.VISIBLE);
                initView(goodsList);
                invalidate();
            }
        }
    }


    public void setPosition(LinkedHashTreeMap<String, Object> styleItemMap, int from, int position) {
        myhsrollview.setVisibility(View.GONE);
        // Both cached fields are reset, so any early return below leaves nothing from an earlier
        // call.
        styleMap = null;
        styleLIST = null;
        if (styleItemMap == null || styleItemMap.size() == 0) {
            return;
        }

        if (styleItemMap.get("next") != null && !styleItemMap.get("next").equals("")) {
            styleMap = (LinkedHashTreeMap<String, Object>) styleItemMap.get("next");
        }

        if (styleMap == null || styleMap.size() == 0) {
            return;
        }

        if (styleMap.get("goodsList") != null && !styleMap.get("goodsList").equals("")) {
            styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("goodsList");
        }

        // An empty or missing "goodsList" returns with the row hidden.
        if (styleLIST == null || styleLIST.size() <= 0) {
            return;
        }

        // The row is shown only when "mid" is present, and every value leads to the same layout.
        if (styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
            int mid = (int) Float.parseFloat(styleMap.get("mid").toString());
            if (mid == 24) {
                //各类型展示方式相同
            }

            // The first column on the page sits flush at the top, and every later one gets an 8dp
            // gap above it.
            if (position == 0) {
                ServiceUtils.setMargins(myhsrollview, 0, 0, 0, 0);
            } else {
                ServiceUtils.setMargins(myhsrollview, 0, ServiceUtils.dip2px(context, 8), 0, 0);
            }
            setList(styleLIST);
        }
    }
}
