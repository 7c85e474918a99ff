/*
 * Binds a list of GoodsData to rows of a goods menu: it groups rows under category titles, shows
 * monthly sales, the current or discounted price, and a cart count, and highlights the row whose
 * gid matches the one passed in. getView reuses row views through ViewHolder, then attaches add
 * and remove listeners that hand cart changes to handlerCarNum and the flying-icon animation
 * setAnim, on whichever of the fragment and activity is non-null. Each bind and each click also
 * refreshes the category adapter. Goods with specs (isattr equal to 1) fetch their spec through
 * GetAttributeUtils and a Handler before anything is added, while plain goods change at once. The
 * adapter reads each item's count through getNum but never writes it itself.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.GetAttributeUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.sugoo.SugooHomeActivity;
import com.belrerel.store.ui.bean.GoodsData;
import com.belrerel.store.ui.fragment.FragmentSugoo;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 商品列表适配器
 */
@SuppressLint("HandlerLeak")
public class SugooGoodsAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read string resources, build toasts and create the flying icon views.
     */
    private Context context;
    /**
     * Shared item list; getView compares each item's title with its neighbours, so rows of one
     * category must sit next to each other for titles and dividers to come out right.
     */
    private List<GoodsData> goodsDatas;
    /**
     * Notified on every row bind and after every add or remove.
     */
    private SugooCatograyAdapter menuAdapter;//分类Adapter
    private FragmentSugoo fragment;
    private SugooHomeActivity activity;
    /**
     * The value "2" means closed: the add icon changes and add clicks only show a toast. Any other
     * value allows adding; it must not be null, because getView and the add listener call equals
     * on it.
     */
    private String Close = "1";
    /**
     * Goods id of the row to highlight; the first constructor leaves it empty, so no row is
     * highlighted.
     */
    private String gid = "";

    /**
     * Either fragment or activity may be null; every callback on them is guarded by a null check,
     * and when both are set both receive each cart change.
     */
    public SugooGoodsAdapter(Context context, List<GoodsData> goodsDatas, SugooCatograyAdapter menuAdapter, FragmentSugoo fragment, SugooHomeActivity activity, String Close) {
        this.context = context;
        this.goodsDatas = goodsDatas;
        this.menuAdapter = menuAdapter;
        this.fragment = fragment;
        this.activity = activity;
        this.Close = Close;
    }
    /**
     * Same as the other constructor, plus the gid of the row to highlight.
     */
    public SugooGoodsAdapter(Context context, List<GoodsData> goodsDatas, SugooCatograyAdapter menuAdapter, FragmentSugoo fragment, SugooHomeActivity activity, String Close,String gid) {
        this.context = context;
        this.goodsDatas = goodsDatas;
        this.menuAdapter = menuAdapter;
        this.fragment = fragment;
        this.activity = activity;
        this.Close = Close;
        this.gid=gid;
    }

    //旋转隐藏动画
    private Animation getHiddenAnimation() {
        // The shared-interpolator set spins the view two turns clockwise about its centre, slides
        // it right by twice its own width and fades it out, all within 500 ms; it is used when the
        // last unit is removed.
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }
    //旋转出现动画
    private Animation getShowAnimation() {
        // The mirror of the hidden animation: the view starts two widths to the right, spins two
        // turns counter-clockwise back into place and fades in over 500 ms.
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, -720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(500);
        return animationSet;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a row of it.
        return goodsDatas != null ? goodsDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goodsDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row looks up its child views once and stores the holder as its tag; a recycled row
        // takes the holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_goods_sugoo, null);
            holder = new ViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.item_home_title);
            holder.titleDivider = (TextView)convertView.findViewById(R.id.item_home_title_line);
            holder.goodsImage = (ImageView)convertView.findViewById(R.id.goods_image);
            holder.nameView = (TextView)convertView.findViewById(R.id.item_home_name);
            holder.salesView = (TextView)convertView.findViewById(R.id.the_sales);
            holder.attributeView = (TextView)convertView.findViewById(R.id.the_attribute);
            holder.priceView = (TextView)convertView.findViewById(R.id.price);
            holder.priceDecimalView = (TextView)convertView.findViewById(R.id.price_decimal_part);
            holder.originalPriceView = (TextView)convertView.findViewById(R.id.the_dprice);
            holder.countView = (TextView)convertView.findViewById(R.id.tv_acount);
            holder.lineTitleView = (TextView)convertView.findViewById(R.id.line_title);
            holder.addButton = (ImageView)convertView.findViewById(R.id.iv_add);
            holder.removeButton = (ImageView)convertView.findViewById(R.id.iv_remove);
            holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.the_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        if (goodsDatas != null&&goodsDatas.size()!=0) {
            //显示分类标题
            if (position == 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleDivider.setVisibility(View.VISIBLE);
            } else {
                // A title appears on the first row and wherever the title differs from the row
                // above. With titles A, A, B it shows on rows 0 and 2. TextUtils.equals treats two
                // nulls as equal.
                if (!TextUtils.equals(goodsDatas.get(position).getTitle(), goodsDatas.get(position - 1).getTitle())) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleDivider.setVisibility(View.GONE);
                }
            }
            //停止营业
            if (Close.equals("2")){
                // Only the value "2" swaps the add icon; "1" and every other value get the normal
                // icon.
                holder.addButton.setImageResource(R.drawable.ksgw_add);
            }else{
                holder.addButton.setImageResource(R.drawable.ksgw_jrgwc);
            }
            // The else branch resets colour, typeface and background, because a recycled row may
            // still carry the highlight of the item it showed before.
            if (gid!=null&&!gid.equals("")&&gid.equals(goodsDatas.get(position).getGid())){
                holder.nameView.setTextColor(Database.colorvalue_secondarycolor);
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.contentLayout.setBackgroundResource(R.color.light_yellow_background3);
            }else{
                holder.nameView.setTextColor(Database.colorvalue_font_main2);
                holder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.contentLayout.setBackgroundColor(0);
            }
            //显示商品属性
            if (goodsDatas.get(position).getIsattr() != null && !goodsDatas.get(position).getIsattr().equals("")
                    && Float.parseFloat(goodsDatas.get(position).getIsattr()) == 1) {
                // isattr is parsed as a float, so "1" and "1.0" both mark a goods item with specs;
                // a non-numeric string makes parseFloat throw.
                holder.attributeView.setVisibility(View.VISIBLE);
            } else {
                holder.attributeView.setVisibility(View.GONE);
            }
            //商品名字、图片
            holder.titleView.setText(goodsDatas.get(position).getTitle());
            holder.nameView.setText(goodsDatas.get(position).getName());
            // The image tag holds the last URL loaded into this view, so rebinding the same item
            // skips a reload. getGimg must be non-null, since equals is called on it.
            if (!goodsDatas.get(position).getGimg().equals(holder.goodsImage.getTag())) {
                holder.goodsImage.setTag(goodsDatas.get(position).getGimg());
                ImageLoader.setPicture(goodsDatas.get(position).getGimg(), holder.goodsImage, ImageView.ScaleType.CENTER_CROP);
            }
            //显示每月销量
            int sales = 0;
            // Sales are parsed as a float and truncated, so "12.7" shows as 12; null, empty or
            // zero strings show 0.
            if (goodsDatas.get(position).getSales() != null && !goodsDatas.get(position).getSales().equals("")
                    && Float.parseFloat(goodsDatas.get(position).getSales()) != 0.0f) {
                sales = (int)Float.parseFloat(goodsDatas.get(position).getSales());
            }
            holder.salesView.setText(String.format(
                    context.getResources().getString(R.string.sales_volume_monthly),sales));
            //显示折扣价、原价
            float dprice = 0;
            // A price field that is null, empty or zero stays 0.
            float price = 0;
            if (goodsDatas.get(position).getDprice() != null && !goodsDatas.get(position).getDprice().equals("")
                    && Float.parseFloat(goodsDatas.get(position).getDprice()) != 0.0f) {
                dprice = Float.parseFloat(goodsDatas.get(position).getDprice());
            }
            if (goodsDatas.get(position).getPrice() != null && !goodsDatas.get(position).getPrice().equals("")
                    && Float.parseFloat(goodsDatas.get(position).getPrice()) != 0.0f) {
                price = Float.parseFloat(goodsDatas.get(position).getPrice());
            }
            float showPrice;
            // A positive dprice counts as a discount whatever its size. For price 20 and dprice
            // 15.5, the original view shows the currency symbol and the formatted 20, struck
            // through, and 15.5 becomes the shown price. With dprice 0 the original view is hidden
            // and 20 is shown.
            if (dprice>0){
                holder.originalPriceView.setVisibility(View.VISIBLE);
                holder.originalPriceView.setText(context.getResources().getString(R.string.currency_symbol)
                        + Constant.decimalFormat.format(price));
                // Strike-through is added to the paint's other flags. When there
                // is no discount the view is GONE, so the flag left on a recycled view is never
                // seen.
                holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                showPrice = dprice;
            }else{
                holder.originalPriceView.setVisibility(View.GONE);
                showPrice = price;
            }
            // The shown price is split into two views: for 15.5 the integer view shows "15" and
            // the decimal view shows "." followed by what floatTakeDecimal returns for 15.5 and
            // 15.
            int integerPart = (int) Math.floor(showPrice);
            holder.priceView.setText("" + integerPart);
            holder.priceDecimalView.setText("." + ServiceUtils.floatTakeDecimal(showPrice, integerPart));

            //显示商品数量及减少按钮
            if (goodsDatas.get(position).getIsattr() != null && !goodsDatas.get(position).getIsattr().equals("")
                    && Float.parseFloat(goodsDatas.get(position).getIsattr()) == 1) {
                // Goods with specs get a different remove icon; their remove click only shows a
                // toast.
                holder.removeButton.setImageResource(R.drawable.gwc_wxz2x);
            } else {
                holder.removeButton.setImageResource(R.drawable.ksgw_jqgwc);
            }
            if (goodsDatas.get(position) != null) {
                // INVISIBLE rather than GONE keeps the space of the count and the remove button,
                // so the row layout does not shift when the first unit is added.
                if (goodsDatas.get(position).getNum() < 1) {
                    holder.countView.setVisibility(View.INVISIBLE);
                    holder.removeButton.setVisibility(View.INVISIBLE);
                    menuAdapter.notifyDataSetChanged();
                } else {
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.countView.setText(String.valueOf(goodsDatas.get(position).getNum()));
                    menuAdapter.notifyDataSetChanged();
                }
            } else {
                holder.countView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
            }
            //显示分隔线
            if (position >= goodsDatas.size() - 1) {
                // The last row never has a divider; any other row has one only when the next row
                // has the same title. With titles A, A, B, only row 0 gets a divider.
                holder.lineTitleView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.equals(goodsDatas.get(position).getTitle(), goodsDatas.get(position + 1).getTitle())) {
                    holder.lineTitleView.setVisibility(View.GONE);
                } else {
                    holder.lineTitleView.setVisibility(View.VISIBLE);
                }
            }
            // These finals capture this bind's holder and parsed prices for the listeners; since
            // each bind replaces the listeners, they always match the item the row now shows.
            final ViewHolder finalHolder = holder;
            final float finalPrice = price;
            final float finalDprice = dprice;
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(final View v) {
                    VdsAgent.onClick(this, v);
                    // While closed, adding is refused with a toast and the cart is not touched.
                    if (Close.equals("2")) {
                        Toast toast = Toast.makeText(context, context.getResources().
                                getString(R.string.the_closing_time), Toast.LENGTH_SHORT);
                        // The instanceof test is true for any non-null Toast, so the toast is
                        // shown through VdsAgent.showToast.
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }else{
                        if (goodsDatas.get(position).getIsattr() != null && !goodsDatas.get(position).getIsattr().equals("")
                                && Float.parseFloat(goodsDatas.get(position).getIsattr()) == 1) {
                            // The Handler is created in onClick, on the main thread, so its
                            // messages are handled there. Only what 1 is acted on; its bundle
                            // carries the chosen spec id, the spec value and that spec's price and
                            // promotional price.
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    try{
                                        switch (msg.what) {
                                            case 1:
                                                Bundle bundle = msg.getData();
                                                if (bundle != null) {
                                                    String pid = bundle.getString("pid");
                                                    String key = bundle.getString("val");
                                                    float attrPrice = bundle.getFloat("price",0);//规格所对应的价格
                                                    float attrDprice = bundle.getFloat("dprice",0);//规格所对应的促销价
                                                    // The extra position is the item's gid plus the spec
                                                    // pid, each parsed and truncated, added to the row
                                                    // position. For position 3, gid "12" and pid "5" it
                                                    // is 20. A null, empty or zero id adds 0.
                                                    int lastViewNum = goodsDatas.get(position).getGid()==null||goodsDatas.get(position).getGid().equals("")||Float.parseFloat(goodsDatas.get(position).getGid())==0.0f?0:(int)Float.parseFloat(goodsDatas.get(position).getGid());
                                                    int firstViewNum = pid==null||pid.equals("")||Float.parseFloat(pid)==0.0f?0:(int)Float.parseFloat(pid);
                                                    int gidPosition=position+lastViewNum+firstViewNum;
                                                    // The cart changes only when the spec id and value
                                                    // are non-empty and the spec price is positive; any
                                                    // other reply does nothing.
                                                    if (pid != null && !pid.equals("")
                                                            && key != null && !key.equals("") && attrPrice > 0) {
                                                        // On the first unit of this item, the remove button
                                                        // and count fade and spin in.
                                                        if (goodsDatas.get(position).getNum() < 1) {
                                                            finalHolder.removeButton.setAnimation(getShowAnimation());
                                                            finalHolder.removeButton.setVisibility(View.VISIBLE);
                                                            finalHolder.countView.setVisibility(View.VISIBLE);
                                                        }
                                                        //处理购物车数量、显示
                                                        if(fragment!=null){
                                                            fragment.handlerCarNum(1, gidPosition, goodsDatas.get(position), pid, key, attrPrice, attrDprice, true);
                                                        }
                                                        if(activity!=null){
                                                            activity.handlerCarNum(1,gidPosition,goodsDatas.get(position), pid, key, attrPrice, attrDprice, true);
                                                        }
                                                        menuAdapter.notifyDataSetChanged();
                                                        // The add button's window position becomes the start
                                                        // point of the flying icon; the last setAnim
                                                        // argument is 1 for adding and 0 for removing.
                                                        int addLocation[] = new int[2];
                                                        v.getLocationInWindow(addLocation);
                                                        ImageView img = new ImageView(context);
                                                        img.setImageResource(R.drawable.ksgw_jy);
                                                        if(fragment!=null){
                                                            fragment.setAnim(img, addLocation, 1);
                                                        }
                                                        if(activity!=null){
                                                            activity.setAnim(img, addLocation, 1);
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // Asks for the spec list of this goods id; the choice comes back later
                            // through the handler above, not from this call.
                            GetAttributeUtils.getAttribute(context, goodsDatas.get(position).getGid(), handler);
                        } else {
                            // The count is read before handlerCarNum runs, so 0 here means this
                            // click adds the first unit and shows the remove button.
                            int viewNum = goodsDatas.get(position).getNum();
                            Log.i("fyg","iv_add"+String.valueOf(viewNum));
                            if (viewNum < 1) {
                                finalHolder.removeButton.setAnimation(getShowAnimation());
                                finalHolder.removeButton.setVisibility(View.VISIBLE);
                                finalHolder.countView.setVisibility(View.VISIBLE);
                            }
                            //处理购物车数量、显示
                            if(fragment!=null){
                                // A plain item passes an empty spec id and value, with the prices
                                // parsed at bind time; the action 1 and the flag true mark an add.
                                fragment.handlerCarNum(1, position, goodsDatas.get(position), "", "", finalPrice, finalDprice, true);
                            }
                            if(activity!=null){
                                activity.handlerCarNum(1,position,goodsDatas.get(position), "", "", finalPrice, finalDprice, true);
                            }
                            menuAdapter.notifyDataSetChanged();//通知分类列表数据发生改变
                            int addLocation[] = new int[2];
                            v.getLocationInWindow(addLocation);
                            ImageView img = new ImageView(context);
                            img.setImageResource(R.drawable.ksgw_jy);
                            if(fragment!=null){
                                fragment.setAnim(img, addLocation, 1);
                            }
                            if(activity!=null){
                                activity.setAnim(img, addLocation, 1);
                            }
                        }
                    }
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Goods with specs cannot be removed from this list; the click only shows a
                    // toast.
                    if (goodsDatas.get(position).getIsattr() != null && !goodsDatas.get(position).getIsattr().equals("")
                            && Float.parseFloat(goodsDatas.get(position).getIsattr()) == 1) {
                        //提示商品有规格
                        Toast toast = Toast.makeText(context,
                                context.getResources().getString(R.string.the_delete_goods), Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        int viewNum = goodsDatas.get(position).getNum();
                        Log.i("fyg","iv_remove"+String.valueOf(viewNum));
                        // A count of 1 here means this click removes the last unit, so the remove
                        // button and count animate out and become GONE.
                        if (viewNum < 2) {
                            finalHolder.removeButton.setAnimation(getHiddenAnimation());
                            finalHolder.removeButton.setVisibility(View.GONE);
                            finalHolder.countView.setVisibility(View.GONE);
                        }
                        int addLocation[] = new int[2];
                        //数量减到零时以添加按钮的位置作为动画起点
                        if (viewNum < 2) {
                            finalHolder.addButton.getLocationInWindow(addLocation);
                        } else {
                            v.getLocationInWindow(addLocation);
                        }
                        //处理购物车数量、显示
                        if(fragment!=null){
                            // Action 0 and the flag false mark a removal of one unit, with the
                            // same position and prices as a plain add.
                            fragment.handlerCarNum(0, position, goodsDatas.get(position), "", "", finalPrice, finalDprice, false);
                        }
                        if(activity!=null){
                            activity.handlerCarNum(0, position, goodsDatas.get(position), "", "", finalPrice, finalDprice, false);
                        }
                        menuAdapter.notifyDataSetChanged();
                        ImageView img = new ImageView(context);
                        img.setImageResource(R.drawable.ksgw_jy);
                        if(fragment!=null){
                            fragment.setAnim(img, addLocation, 0);
                        }
                        if(activity!=null){
                            activity.setAnim(img, addLocation, 0);
                        }
                    }
                }
            });
        }
        // With an empty list the row is returned unbound and keeps whatever it last showed.
        return convertView;
    }
    /**
     * Caches the child views of one row; it is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        private TextView titleView;//商品分类标题
        private TextView titleDivider;//商品分类分割线
        private ImageView goodsImage;//商品图片
        private TextView nameView;//商品名称
        private TextView salesView;//月销量
        private TextView attributeView;//是否有规格
        private TextView countView;//商品数量
        private ImageView addButton;//添加商品
        private ImageView removeButton;//移除商品
        private TextView priceView;//商品整数金额
        private TextView priceDecimalView;//商品小数金额
        private TextView originalPriceView;//商品原金额
        private TextView lineTitleView;//分割线
        /**
         * Its background is switched to mark the highlighted goods row.
         */
        private LinearLayout contentLayout;
    }
}
