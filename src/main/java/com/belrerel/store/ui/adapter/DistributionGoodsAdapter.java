/*
 * Lists goods for sharing to earn a commission, one row per entry of a list of string-keyed maps.
 * getView reuses rows through a holder, hides the promotion flow layout and passes the row's views
 * to addGoods. addGoods fills in the name, the image and the split price and attaches two click
 * handlers. Tapping the row opens goods details for the row's gid. Tapping the share text shows a
 * share dialog anchored on view_layout, linked through gid and the stored login token, or opens
 * the login screen when no token is stored.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.dialog.ShareSdkDialog;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分销中心——分享赚钱商品列表
 */
@SuppressLint("InflateParams")
public class DistributionGoodsAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Anchor view for the share dialog; it is not one of the rows.
     */
    private View view_layout;
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    private LayoutInflater mInflater = null;

    public DistributionGoodsAdapter(Context ct, ArrayList<LinkedHashTreeMap<String, Object>> list,View view_layout) {
        this.context = ct;
        this.list = list;
        this.view_layout = view_layout;
        mInflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads list at position on each bind and again inside both click listeners, so the list must
     * still hold that index when a row is clicked. Nothing is filled when the list is null or
     * empty.
     */
    public void addGoods(final int position, LinearLayout type_layout, ImageView type_img, TextView content_text, TextView price_float, TextView price_price, TextView share_cashback_text,FlowLayout cutmarketingFlowlayout){
        if (list != null && list.size() != 0) {
            String goods_name = "";//商品名称
            if (list.get(position).get("gname") != null && !list.get(position).get("gname").equals("")){
                goods_name=list.get(position).get("gname").toString();
            }
            content_text.setText(goods_name);

            String goods_img = "";//商品图片
            if (list.get(position).get("gimg") != null && !list.get(position).get("gimg").equals("")){
                goods_img=list.get(position).get("gimg").toString();
            }
            // The image URL is kept in the ImageView's tag, so a recycled view already showing the
            // same URL skips reloading.
            if (!goods_img.equals(type_img.getTag())) {
                type_img.setTag(goods_img);
                ImageLoader.setPicture(goods_img,type_img, ImageView.ScaleType.CENTER_CROP);
            }
            float share_cashback = 0;//分销返现金额
            if (list.get(position).get("sharecount") != null && !list.get(position).get("sharecount").equals("") && Float.parseFloat(list.get(position).get("sharecount").toString()) != 0){
                share_cashback= (int) Float.parseFloat(list.get(position).get("sharecount").toString());
            }

            float goods_price = 0;//商品售价
            // A missing, empty or zero tfee leaves the price at 0. A value that Float.parseFloat
            // rejects throws NumberFormatException.
            if (list.get(position).get("tfee") != null && !list.get(position).get("tfee").equals("") && Float.parseFloat(list.get(position).get("tfee").toString()) != 0){
                goods_price= Float.parseFloat(list.get(position).get("tfee").toString());
            }
            // The price is split into a whole part and a decimal part shown in two views. For
            // example, 12.5 gives "12", and the second view shows "." followed by what
            // floatTakeDecimal returns for (12.5, 12).
            int integer = (int) Math.floor(goods_price);//整数部分
            price_float.setText(""+integer);
            price_price.setText("." + ServiceUtils.floatTakeDecimal(goods_price, integer));//小数部分

            //跳转至商品详情页
            final String finalGoods_name = goods_name;
            final String finalGoods_img = goods_img;
            type_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    ServiceUtils.ButtonClickZoomInAnimation(view,0.98f);
                    // The gid is read from the list at click time, not captured when the row is
                    // bound; a missing or empty gid makes the tap do nothing beyond the animation.
                    if (list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")) {

                        AdverJumpUtils.getGoodsDetalsJumpUtils(context, list.get(position).get("gid").toString(),"","");
                    }
                }
            });

            //分享返现
            share_cashback_text.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Without a gid the share tap does nothing, not even the animation.
                    if (list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")) {
                        ServiceUtils.ButtonClickZoomInAnimation(view,0.95f);
                        String mGid = list.get(position).get("gid").toString();
                        Map<String, String> user_map =  Database.USER_MAP;
                        // A non-empty token in Database.USER_MAP counts as logged in. The share
                        // URL is HTTP_Distri_Goods + gid + "/token/" + token, for example
                        // "…42/token/abc" for gid 42 and token abc.
                        if (user_map != null && !user_map.equals("") && user_map.get("token") != null && !user_map.get("token").equals("")) {
                            String shareUrl = HttpURL.HTTP_Distri_Goods+mGid+"/token/"+(String) user_map.get("token");
                            ShareSdkDialog shareSdkDialog = new ShareSdkDialog(context, finalGoods_name, finalGoods_img, shareUrl, "2");
                            // When the dialog is a PopupWindow, showing goes through
                            // VdsAgent.showAtLocation; both paths place it at the bottom center of
                            // view_layout.
                            if (!(shareSdkDialog instanceof PopupWindow)) {
                                shareSdkDialog.showAtLocation(view_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            } else {
                                VdsAgent.showAtLocation(shareSdkDialog, view_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }else {
                            Intent LoginIntent = new Intent(context, LoginActivity.class);
                            context.startActivity(LoginIntent);//跳转到登录界面
                        }
                    }

                }
            });

        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DistributionGoodsViewHolder viewHolder = null;
        // First use inflates the row and stores its holder in the tag; later binds get the holder
        // back from the tag.
        if (view == null) {
            viewHolder = new DistributionGoodsViewHolder();
            view = mInflater.inflate(R.layout.distribution_goods_item, null);
            viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.goods_item_layout);//item布局
            viewHolder.goodsImage = (ImageView) view.findViewById(R.id.goods_image);//图片
            viewHolder.contentText = (TextView) view.findViewById(R.id.goods_content);//商品信息
            viewHolder.cutmarketingFlowLayout = (FlowLayout) view.findViewById(R.id.the_cutmarketing_flowlayout);//商品促销
            viewHolder.priceText = (TextView) view.findViewById(R.id.price);//整数商品售价
            viewHolder.priceDecimalText = (TextView) view.findViewById(R.id.price_decimal_part);//小数商品售价
            viewHolder.shareText = (TextView) view.findViewById(R.id.share_the_cashback);//分享赚钱
            view.setTag(viewHolder);
        } else {
            viewHolder = (DistributionGoodsViewHolder) view.getTag();
        }

        //初始化
        viewHolder.cutmarketingFlowLayout.setVisibility(View.GONE);
        // Hiding the flow layout and showing the item on every bind gives a recycled row the same
        // starting state as a new one.
        viewHolder.itemLayout.setVisibility(View.VISIBLE);

        addGoods(position, viewHolder.itemLayout, viewHolder.goodsImage, viewHolder.contentText, viewHolder.priceText, viewHolder.priceDecimalText, viewHolder.shareText, viewHolder.cutmarketingFlowLayout);

        return view;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class DistributionGoodsViewHolder {
        public LinearLayout itemLayout;//item布局
        public ImageView goodsImage;//图片
        public TextView contentText;//商品信息
        public TextView priceText;//整数商品售价
        public TextView priceDecimalText;//小数商品售价
        public TextView shareText;//分享赚钱
        public FlowLayout cutmarketingFlowLayout;//商品促销
    }


}
