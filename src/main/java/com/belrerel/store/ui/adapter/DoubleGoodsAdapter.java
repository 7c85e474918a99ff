/*
 * Binds a list of goods maps to list rows, with one or two goods per row. getCount turns the item
 * count into a row count. getView inflates or recycles a row, resets its optional views to a
 * default visibility, then calls addGoods once for each filled slot. addGoods reads string-keyed
 * values from one map (name, image, sales or share count, prices, balance, rounded price,
 * promotion tags, id), fills the given views and sets a click that opens the goods detail screen.
 * In two-column mode a one-time pre-draw listener sizes both image containers from the first
 * container's measured width, kept in the shared width fields.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 商品适配器（双列或单列）
 */
@SuppressLint("InflateParams")
public class DoubleGoodsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater = null;
    /**
     * Each map is one goods item keyed by field name. The list is stored as passed, not copied, so
     * getCount and addGoods always read its current contents.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    /**
     * Written only by the pre-draw listener in getView. Each newly inflated two-column row
     * overwrites these with its own first image container's measured width.
     */
    private int width;
    private int sum_width;
    /**
     * 2 selects two goods per row and any other value selects one. It is set only in the
     * constructor, so a recycled convertView always has the layout that this mode inflates.
     */
    private int column;
    /**
     * Must not be null, because addGoods calls form.equals on every bind.
     */
    private String form = "";//为"2"时显示分享次数，否则显示销量

    //构造函数
    public DoubleGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, int column, String form) {
        this.context = context;
        this.list = list;
        this.column = column;
        this.form = form;
        //获取LayoutInflater对象用于加载布局文件
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 加入商品
     */
    public void addGoods(int position, LinearLayout goodsItemLayout,
                         ImageView goodsImage, TextView goodsContent,
                         TextView price, TextView priceDecimalPart, TextView oldPrice, TextView salesVolume,
                         LinearLayout priceLayout, LinearLayout balanceLayout,
                         TextView addSign, TextView balance, FlowLayout cutMarketingLayout, RotateTextView moneyPrice) {

        // With a null or empty list nothing is bound, and the views keep whatever a previous bind
        // left in them. position is an index into list, not a row index.
        if (list != null && list.size() != 0) {

            //商品名称
            if (list.get(position).get("gname") != null && !list.get(position).get("gname").equals("")) {
                // An empty or missing name clears the TextView's text.
                goodsContent.setText(list.get(position).get("gname").toString());
            } else {
                goodsContent.setText("");
            }

            //商品图片
            String gimg = "";
            // gimg stays an empty string when the key is missing or blank, and
            // ImageLoader.setPicture is called in both cases.
            if (list.get(position).get("gimg") != null && !list.get(position).get("gimg").equals("")) {
                gimg = list.get(position).get("gimg").toString();
            }
            ImageLoader.setPicture(gimg, goodsImage, ImageView.ScaleType.CENTER_CROP);

            // Counts may arrive as strings or numbers. They are parsed as Float and then truncated
            // by the int cast, so "12.9" shows 12. A non-numeric value makes Float.parseFloat
            // throw NumberFormatException out of addGoods.
            int sales_volume = 0;//销量
            if (form.equals("2")) {
                //显示分享次数
                if (list.get(position).get("sharecount") != null && !list.get(position).get("sharecount").equals("")
                        && Float.parseFloat(list.get(position).get("sharecount").toString()) != 0) {
                    sales_volume = (int) (Float.parseFloat(list.get(position).get("sharecount").toString()));
                }
                // The share_volume string resource is formatted with the int count. Missing, empty
                // or zero values all give 0.
                salesVolume.setText(String.format(context.getResources().getString(R.string.share_volume), sales_volume));
            } else {
                if (list.get(position).get("sales") != null && !list.get(position).get("sales").equals("")
                        && Float.parseFloat(list.get(position).get("sales").toString()) != 0) {
                    sales_volume = (int) (Float.parseFloat(list.get(position).get("sales").toString()));
                }
                salesVolume.setText(String.format(context.getResources().getString(R.string.sales_volume), sales_volume));
            }

            //销售价(dprice)原价(price)
            float dprice = 0f;
            // dprice_content holds the price to display and saleprice_content the original price.
            // A zero in either means the value was missing, empty or zero in the data.
            float dprice_content = 0f;
            float saleprice_content = 0f;
            float sale;
            if (list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals("")
                    && Float.parseFloat(list.get(position).get("dprice").toString()) != 0) {
                dprice = Float.parseFloat(list.get(position).get("dprice").toString());
                if (dprice != 0) {
                    dprice_content = dprice;
                }
            }
            if (list.get(position).get("price") != null && !list.get(position).get("price").equals("")
                    && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
                sale = Float.parseFloat(list.get(position).get("price").toString());
                if (sale != 0) {
                    saleprice_content = sale;
                }
            }
            // The struck-through original price shows only when both prices are non-zero. For
            // dprice 12.5 and price 20, the strikethrough shows 20 and the main price shows 12.5.
            // Without a dprice the displayed price falls back to price.
            if (dprice_content != 0 && saleprice_content != 0) {
                //不等于0，显示原价
                oldPrice.setVisibility(View.VISIBLE);
                oldPrice.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(saleprice_content));
                //中间加删除线
                oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (dprice_content == 0) {
                dprice_content = saleprice_content;
            }
            // Math.floor splits the shown price. For 12.5, the large text gets 12, and
            // ServiceUtils.floatTakeDecimal receives 12.5 and 12 to build the text after the dot.
            // When both prices are zero, 0 is shown.
            int dprice_int = (int) Math.floor(dprice_content);
            price.setText(dprice_int + "");
            //小数部分
            priceDecimalPart.setText("." + ServiceUtils.floatTakeDecimal(dprice_content, dprice_int));

            //商品余量
            int balance_miss = 0;
            if (list.get(position).get("balance") != null && !list.get(position).get("balance").equals("")
                    && Float.parseFloat(list.get(position).get("balance").toString()) != 0) {
                balance_miss = (int) (Float.parseFloat(list.get(position).get("balance").toString()));
            }
            // The balance row appears only for a positive truncated balance, so "0.6" hides it.
            // With a balance of 300 and a displayed price of 0, the price layout and plus sign are
            // hidden and only 300 shows. A positive price shows both price and balance, joined by
            // the plus sign.
            if (balance_miss > 0) {
                //余量大于0，显示余量
                balanceLayout.setVisibility(View.VISIBLE);
                if (dprice_content > 0) {
                    //价格不为0，显示+ 销售余量
                    priceLayout.setVisibility(View.VISIBLE);
                    addSign.setVisibility(View.VISIBLE);
                } else {
                    //价格为0，不显示
                    priceLayout.setVisibility(View.GONE);
                    addSign.setVisibility(View.GONE);
                }
                balance.setText(balance_miss + "");
            } else {
                //小于等于0 不显示余量
                balanceLayout.setVisibility(View.GONE);
            }

            //商品抹零价(money_price)
            float money_price = 0f;
            if (list.get(position).get("money_price") != null && !list.get(position).get("money_price").equals("")
                    && Float.parseFloat(list.get(position).get("money_price").toString()) != 0) {
                money_price = Float.parseFloat(list.get(position).get("money_price").toString());
            }
            // The rounded price label puts the_money_price text on one line and the currency
            // symbol plus the decimalFormat value on the next.
            if (money_price > 0) {
                //显示抹零
                moneyPrice.setVisibility(View.VISIBLE);
                moneyPrice.setText(context.getResources().getString(R.string.the_money_price) + "\n" + context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(money_price));
            } else {
                //不显示抹零
                moneyPrice.setVisibility(View.GONE);
            }

            //促销标签
            if (list.get(position).get("cutmarketing") != null
                    && !list.get(position).get("cutmarketing").equals("")) {
                // The unchecked cast expects an ArrayList of maps. Any other non-empty value under
                // cutmarketing throws ClassCastException here.
                final ArrayList<LinkedHashTreeMap<String, Object>> cutmarket_list = (ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("cutmarketing");
                if (cutmarket_list != null && cutmarket_list.size() != 0) {
                    cutMarketingLayout.setVisibility(View.VISIBLE);
                    // The FlowLayout is cleared before adding tags, so a recycled row does not
                    // keep the tags of the item it showed before.
                    cutMarketingLayout.removeAllViews();
                    //商品促销标签
                    for (int i = 0; i < cutmarket_list.size(); i++) {
                        if (cutmarket_list.get(i).get("marketing_name") != null
                                && !cutmarket_list.get(i).get("marketing_name").equals("")) {
                            String marketing_name = cutmarket_list.get(i).get("marketing_name").toString();
                            // Inflating with the FlowLayout as parent but attach set to false
                            // gives the child layout params from that parent. The child is then
                            // added explicitly after styling.
                            View child = mInflater.inflate(R.layout.goods_sales_promotion_item_textview2, cutMarketingLayout, false);
                            TextView the_type = (TextView) child.findViewById(R.id.the_type);
                            String marketing_type = "";
                            if (cutmarket_list.get(i).get("marketing_type") != null
                                    && !cutmarket_list.get(i).get("marketing_type").equals("")) {
                                marketing_type = cutmarket_list.get(i).get("marketing_type").toString();
                            }
                            // marketing_type "3" gets the pink background, "2" the yellow one, and
                            // any other value, including a missing one, gets the main-tone
                            // background. Entries with an empty marketing_name are skipped
                            // entirely.
                            if (marketing_type.equals("3")) {
                                the_type.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
                            } else if (marketing_type.equals("2")) {
                                the_type.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
                            } else {
                                the_type.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
                            }
                            the_type.setText(marketing_name);
                            cutMarketingLayout.addView(child);
                        }
                    }
                }
            }

            //商品点击事件，跳转详情页
            goodsItemLayout.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on every bind, so a recycled row opens the item it
                // currently shows. The gid is read from list when the click happens, not when the
                // row is bound.
                @Override
                @Instrumented
                public void onClick(View v) {
                    //点击统计埋点
                    VdsAgent.onClick(this, v);
                    //点击缩放动画
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
                    if (list.get(position).get("gid") != null
                            && !list.get(position).get("gid").equals("")) {
                        AdverJumpUtils.getGoodsDetalsJumpUtils(context, list.get(position).get("gid").toString(), "", "");
                    }
                }
            });
        }

    }


    @Override
    public int getCount() {
        // In two-column mode the row count is the item count divided by two, rounded up. For
        // example, 5 goods give 3 rows and 4 goods give 2. A null list gives 0 rows.
        if (list != null) {
            if (column == 2) {
                //双列
                if (list.size() % 2 == 0) {
                    return list.size() / 2;
                } else {
                    return list.size() / 2 + 1;
                }
            } else {
                //单列
                return list.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the map at index position of list, using the same index getView receives.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the GoodsViewHolder kept as the convertView tag. A new row is
        // inflated and its views are looked up only when convertView is null.
        GoodsViewHolder goodsViewHolder;
        if (convertView == null) {
            goodsViewHolder = new GoodsViewHolder();
            // Inflating with a null root drops the layout_ attributes of the row's root element.
            // The class-level InflateParams suppression covers this call.
            if (column == 2) {
                //双列
                convertView = mInflater.inflate(R.layout.classify_goods_item_2, null);

                //item1
                goodsViewHolder.goodsItemLayout = (LinearLayout) convertView.findViewById(R.id.goods_item_layout);
                goodsViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_lay);
                goodsViewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                goodsViewHolder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);
                goodsViewHolder.cutMarketingLayout = (FlowLayout) convertView.findViewById(R.id.the_cutmarketing_flowlayout);
                goodsViewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
                goodsViewHolder.price = (TextView) convertView.findViewById(R.id.price);
                goodsViewHolder.priceDecimalPart = (TextView) convertView.findViewById(R.id.price_decimal_part);
                goodsViewHolder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout);
                goodsViewHolder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign);
                goodsViewHolder.balance = (TextView) convertView.findViewById(R.id.the_balance);
                goodsViewHolder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
                goodsViewHolder.salesVolume = (TextView) convertView.findViewById(R.id.sales_volume);
                goodsViewHolder.moneyPrice = (RotateTextView) convertView.findViewById(R.id.money_price);

                //item2
                goodsViewHolder.goodsItemLayout2 = (LinearLayout) convertView.findViewById(R.id.goods_item_layout_2);
                goodsViewHolder.imageLayout2 = (RelativeLayout) convertView.findViewById(R.id.image_lay_2);
                goodsViewHolder.goodsImage2 = (ImageView) convertView.findViewById(R.id.goods_image_2);
                goodsViewHolder.goodsContent2 = (TextView) convertView.findViewById(R.id.goods_content_2);
                goodsViewHolder.cutMarketingLayout2 = (FlowLayout) convertView.findViewById(R.id.the_cutmarketing_flowlayout_2);
                goodsViewHolder.priceLayout2 = (LinearLayout) convertView.findViewById(R.id.price_layout_2);
                goodsViewHolder.price2 = (TextView) convertView.findViewById(R.id.price_2);
                goodsViewHolder.priceDecimalPart2 = (TextView) convertView.findViewById(R.id.price_decimal_part_2);
                goodsViewHolder.balanceLayout2 = (LinearLayout) convertView.findViewById(R.id.balance_layout_2);
                goodsViewHolder.addSign2 = (TextView) convertView.findViewById(R.id.the_add_sign_2);
                goodsViewHolder.balance2 = (TextView) convertView.findViewById(R.id.the_balance_2);
                goodsViewHolder.oldPrice2 = (TextView) convertView.findViewById(R.id.old_price_2);
                goodsViewHolder.salesVolume2 = (TextView) convertView.findViewById(R.id.sales_volume_2);
                goodsViewHolder.moneyPrice2 = (RotateTextView) convertView.findViewById(R.id.money_price_2);

                //监听控件宽度
                final RelativeLayout imageLayout = goodsViewHolder.imageLayout;
                final RelativeLayout imageLayout2 = goodsViewHolder.imageLayout2;
                // Measured sizes are only known after layout, so the image height is set in a
                // pre-draw callback rather than right after inflation.
                ViewTreeObserver vto = imageLayout.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so the resize runs once for each
                        // inflated row and not on every frame.
                        imageLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        width = imageLayout.getMeasuredWidth();

                        sum_width = (int) (width + 0.5f);
                        // 150dp is converted to pixels using the display density.
                        int image_height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics()));//图片最小高度
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                        // Each image container becomes as tall as the first container is wide, but
                        // never shorter than 150dp. At density 3 the minimum is 450px, so a 360px
                        // width gives 450 and a 500px width gives 500.
                        if (sum_width < image_height) {
                            params.height = image_height;
                        } else {
                            params.height = sum_width;
                        }
                        imageLayout.setLayoutParams(params);

                        // The second container takes the first container's width as its height, so
                        // both slots in the row match.
                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) imageLayout2.getLayoutParams();
                        if (sum_width < image_height) {
                            params2.height = image_height;
                        } else {
                            params2.height = sum_width;
                        }
                        imageLayout2.setLayoutParams(params2);

                        // Returning true lets the current draw pass go ahead.
                        return true;
                    }
                });
            } else {
                //单列
                convertView = mInflater.inflate(R.layout.classify_goods_item, null);

                goodsViewHolder.goodsItemLayout = (LinearLayout) convertView.findViewById(R.id.goods_item_layout);
                goodsViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_lay);
                goodsViewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
                goodsViewHolder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);
                goodsViewHolder.cutMarketingLayout = (FlowLayout) convertView.findViewById(R.id.the_cutmarketing_flowlayout);
                goodsViewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
                goodsViewHolder.price = (TextView) convertView.findViewById(R.id.price);
                goodsViewHolder.priceDecimalPart = (TextView) convertView.findViewById(R.id.price_decimal_part);
                goodsViewHolder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout);
                goodsViewHolder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign);
                goodsViewHolder.balance = (TextView) convertView.findViewById(R.id.the_balance);
                goodsViewHolder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
                goodsViewHolder.salesVolume = (TextView) convertView.findViewById(R.id.sales_volume);
                goodsViewHolder.moneyPrice = (RotateTextView) convertView.findViewById(R.id.money_price);
            }
            // The holder is stored on the row so that later getView calls for recycled rows can
            // reach its views through getTag.
            convertView.setTag(goodsViewHolder);
        } else {
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }

        //重置各控件的显示状态

        if (column == 2) {
            //双列

            //价格布局默认显示
            goodsViewHolder.priceLayout.setVisibility(View.VISIBLE);
            // Recycled rows keep the visibility set by their last bind. Every optional view is
            // therefore reset first, and addGoods then shows only what the current item needs.
            goodsViewHolder.cutMarketingLayout.setVisibility(View.GONE);
            //默认不显示
            goodsViewHolder.balanceLayout.setVisibility(View.GONE);
            goodsViewHolder.addSign.setVisibility(View.GONE);
            goodsViewHolder.oldPrice.setVisibility(View.GONE);
            goodsViewHolder.moneyPrice.setVisibility(View.GONE);
            goodsViewHolder.priceLayout2.setVisibility(View.VISIBLE);
            goodsViewHolder.cutMarketingLayout2.setVisibility(View.GONE);
            //默认不显示
            goodsViewHolder.balanceLayout2.setVisibility(View.GONE);
            goodsViewHolder.addSign2.setVisibility(View.GONE);
            goodsViewHolder.oldPrice2.setVisibility(View.GONE);
            goodsViewHolder.moneyPrice2.setVisibility(View.GONE);

            // 双列(循环2次)
            for (int s = 0; s < 2; s++) {
                //s=0:item1
                //s=1:item2
                int yu = 0;
                // yu is the index in list for slot s of this row. Row 2 covers items 4 and 5, so
                // with 5 goods, slot 0 binds item 4 and slot 1 falls past the end.
                yu = position * 2 + s;

                if (s == 0) {
                    //item1隐藏
                    goodsViewHolder.goodsItemLayout.setVisibility(View.INVISIBLE);
                } else {
                    //item2隐藏
                    goodsViewHolder.goodsItemLayout2.setVisibility(View.INVISIBLE);
                }

                // Past the end of the list, the right-hand slot is hidden with INVISIBLE so it
                // keeps its space, and the loop stops.
                if (yu > list.size() - 1) {
                    //如果单列占一行，另一列隐藏
                    goodsViewHolder.goodsItemLayout2.setVisibility(View.INVISIBLE);
                    break;
                } else {
                    if (s == 0) {
                        goodsViewHolder.goodsItemLayout.setVisibility(View.VISIBLE);
                        addGoods(yu,
                                goodsViewHolder.goodsItemLayout,
                                goodsViewHolder.goodsImage,
                                goodsViewHolder.goodsContent,
                                goodsViewHolder.price,
                                goodsViewHolder.priceDecimalPart,
                                goodsViewHolder.oldPrice,
                                goodsViewHolder.salesVolume,
                                goodsViewHolder.priceLayout,
                                goodsViewHolder.balanceLayout,
                                goodsViewHolder.addSign,
                                goodsViewHolder.balance,
                                goodsViewHolder.cutMarketingLayout,
                                goodsViewHolder.moneyPrice);
                    } else {
                        goodsViewHolder.goodsItemLayout2.setVisibility(View.VISIBLE);
                        addGoods(yu,
                                goodsViewHolder.goodsItemLayout2,
                                goodsViewHolder.goodsImage2,
                                goodsViewHolder.goodsContent2,
                                goodsViewHolder.price2,
                                goodsViewHolder.priceDecimalPart2,
                                goodsViewHolder.oldPrice2,
                                goodsViewHolder.salesVolume2,
                                goodsViewHolder.priceLayout2,
                                goodsViewHolder.balanceLayout2,
                                goodsViewHolder.addSign2,
                                goodsViewHolder.balance2,
                                goodsViewHolder.cutMarketingLayout2,
                                goodsViewHolder.moneyPrice2);
                    }
                }
            }
        } else {
            //单列

            //价格布局默认显示
            goodsViewHolder.priceLayout.setVisibility(View.VISIBLE);
            // A single-column row has only the first slot, so only those views are reset before
            // binding.
            goodsViewHolder.cutMarketingLayout.setVisibility(View.GONE);
            //默认不显示
            goodsViewHolder.balanceLayout.setVisibility(View.GONE);
            goodsViewHolder.addSign.setVisibility(View.GONE);
            goodsViewHolder.oldPrice.setVisibility(View.GONE);
            goodsViewHolder.moneyPrice.setVisibility(View.GONE);

            //显示item1
            goodsViewHolder.goodsItemLayout.setVisibility(View.VISIBLE);

            // In single-column mode the row position is also the item index in list.
            addGoods(position,
                    goodsViewHolder.goodsItemLayout,
                    goodsViewHolder.goodsImage,
                    goodsViewHolder.goodsContent,
                    goodsViewHolder.price,
                    goodsViewHolder.priceDecimalPart,
                    goodsViewHolder.oldPrice,
                    goodsViewHolder.salesVolume,
                    goodsViewHolder.priceLayout,
                    goodsViewHolder.balanceLayout,
                    goodsViewHolder.addSign,
                    goodsViewHolder.balance,
                    goodsViewHolder.cutMarketingLayout,
                    goodsViewHolder.moneyPrice);
        }

        return convertView;
    }

    /**
     * Caches each row's child views so recycled rows skip findViewById. Fields ending in 2 belong
     * to the right-hand slot and stay null in single-column rows.
     */
    class GoodsViewHolder {
        public LinearLayout goodsItemLayout;//商品内容
        public RelativeLayout imageLayout;//图片布局
        public ImageView goodsImage;//商品图片
        public TextView goodsContent;//商品名称
        public FlowLayout cutMarketingLayout;//商品促销集合
        public LinearLayout priceLayout;//价格布局
        public TextView price;//价钱
        public TextView priceDecimalPart;//小数部分
        public LinearLayout balanceLayout;//余量布局
        public TextView addSign;//+
        public TextView balance;//余量
        public TextView oldPrice;//原价
        public TextView salesVolume;//销量
        public RotateTextView moneyPrice;//抹零价
        public LinearLayout goodsItemLayout2;//商品内容2
        public RelativeLayout imageLayout2;//图片布局2
        public ImageView goodsImage2;//商品图片2
        public TextView goodsContent2;//商品名称2
        public FlowLayout cutMarketingLayout2;//商品促销集合2
        public LinearLayout priceLayout2;//价格布局2
        public TextView price2;//价钱2
        public TextView priceDecimalPart2;//小数部分2
        public LinearLayout balanceLayout2;//余量布局2
        public TextView addSign2;//+2
        public TextView balance2;//余量2
        public TextView oldPrice2;//原价2
        public TextView salesVolume2;//销量2
        public RotateTextView moneyPrice2;//抹零价2
    }
}
