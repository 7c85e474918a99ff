/*
 * Fills one row per promotion entry of a goods item from a list of string-keyed maps, choosing
 * between a single text line and a wrapping tag layout by the from flag given to the constructor.
 * getView reuses rows through a holder and resets the parts that differ between modes. It then
 * reads marketing_type, marketing_name and marketing_rule from the row's map to set the badge
 * background, the icon, the label and the rule text. Clicking a type 3 row opens a coupon popup.
 * Clicking a type 4 row builds a share link from gid and the stored login token, or opens the
 * login screen when no token is stored; both the popup and the share dialog are anchored on
 * column_layout.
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

import com.belrerel.store.constant.Database;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.sdk.publicmethod.ReceiveCouponUtil;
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
 * 商品促销
 */
@SuppressLint("InflateParams")
public class CutmarketingItemAdapter extends BaseAdapter{

    private Context context = null;
    /**
     * Backing rows, held by reference; getCount treats null as zero rows.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    private LayoutInflater mInflater = null;
    private String from="1";//1:普通渲染方式（正常）;2:Flow（流式）渲染方式
    private String gid = "";//商品id
    /**
     * Anchor view for the coupon popup and the share dialog opened from row clicks; it is not one
     * of the rows.
     */
    private View column_layout;
    private String mShareContent = "";//分享内容
    private String mSharePicurl = "";//分享图片url

    /**
     * Keeps every argument as given and gets the inflater from context. from must be non-null,
     * since getView calls from.equals on each bind.
     */
    public CutmarketingItemAdapter(Context context,View column_layout,ArrayList<LinkedHashTreeMap<String, Object>> list,String gid,String shareContent,String sharePicurl,String from){
        this.context = context;
        this.column_layout = column_layout;
        this.list = list;
        this.gid = gid;
        this.mShareContent = shareContent;
        this.mSharePicurl = sharePicurl;
        this.from = from;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class CutmarketingItemViewHolder{
        public LinearLayout itemLayout;//整个布局
        public TextView typeText;//类型
        public TextView contentText;//内容
        public FlowLayout typeFlowLayout;
        public ImageView iconImage;//图标
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CutmarketingItemViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new CutmarketingItemViewHolder();
            view = mInflater.inflate(R.layout.goods_sales_promotion_item_layout, null);
            viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.the_cutmarketing_item_lay);//整个布局
            viewHolder.typeText = (TextView) view.findViewById(R.id.the_type);//类型
            viewHolder.contentText = (TextView) view.findViewById(R.id.the_content);//内容
            viewHolder.typeFlowLayout = (FlowLayout) view.findViewById(R.id.the_type_flowlayout);//flowlayout
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.the_image);//图标
            view.setTag(viewHolder);
        } else {
            viewHolder = (CutmarketingItemViewHolder) view.getTag();
        }

        // A recycled row still holds the tags and visibility from its previous position, so the
        // flow layout is emptied and the icon hidden before refilling.
        viewHolder.typeFlowLayout.removeAllViews();
        viewHolder.iconImage.setVisibility(View.GONE);
        // Mode 2 shows the rule pieces as separate tags in the flow layout; any other value shows
        // the rule as one line in contentText. Both branches set the same text size of 12.
        if (from.equals("2")){
            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.typeFlowLayout.setVisibility(View.VISIBLE);
            viewHolder.typeText.setTextSize(12);//设置字体大小
        }else {
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.typeFlowLayout.setVisibility(View.GONE);
            viewHolder.typeText.setTextSize(12);//设置字体大小
        }
        // With a null or empty list, the reset view is returned without being filled.
        if (list != null && list.size() != 0) {

            //营销类型: 3赠送优惠券、4分享返现
            String cutmarketingType = "";
            // A missing or empty value leaves the type as the empty string, which falls through to
            // the default background and a hidden icon.
            if (list.get(position).get("marketing_type") != null && !list.get(position).get("marketing_type").equals("")) {
                cutmarketingType = list.get(position).get("marketing_type").toString();
            }

            // Type 3 gets the pink background, type 2 the yellow one, and any other type, empty
            // included, the main-tone drawable.
            if (cutmarketingType.equals("3")) {
                viewHolder.typeText.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
            } else if (cutmarketingType.equals("2")) {
                viewHolder.typeText.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
            } else {
                viewHolder.typeText.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
            }
            // Only types 3 and 4, the two that react to clicks, show the icon.
            if (cutmarketingType.equals("3")){
                viewHolder.iconImage.setVisibility(View.VISIBLE);
            }else if (cutmarketingType.equals("4")){
                viewHolder.iconImage.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iconImage.setVisibility(View.GONE);
            }
            if (list.get(position).get("marketing_name") != null && !list.get(position).get("marketing_name").equals("")) {
                viewHolder.typeText.setText(list.get(position).get("marketing_name").toString());
            } else {
                viewHolder.typeText.setText("");
            }
            // Copied to a final local because the click listener below captures it.
            final String marketingType = cutmarketingType;
            String marketingRule = "";
            if (list.get(position).get("marketing_rule") != null && !list.get(position).get("marketing_rule").equals("")) {
                marketingRule = list.get(position).get("marketing_rule").toString();
            }
            if (from.equals("2")){
                TextView mTextview;//textview
                // Each piece becomes its own tag, and every piece but the last gets a full-width
                // comma appended. For example, three pieces p1, p2 and p3 show as "p1，", "p2，" and
                // "p3", while a single piece shows alone.
                String[] cashbackRule = ServiceUtils.stringSplit(marketingRule,";");//规则显示
                if (cashbackRule != null && cashbackRule.length != 0) {
                    for (int i = 0; i < cashbackRule.length; i++) {
                        String mStr = "";
                        if (cashbackRule.length > 1) {
                            if (i < cashbackRule.length - 1) {
                                mStr = "，";
                            }
                        } else {
                            mStr = "";
                        }
                        // Inflated against the flow layout without attaching, so layout params
                        // come from that parent and addView attaches the view exactly once.
                        View view_lay = mInflater.inflate(R.layout.goods_sales_promotion_item_textview, viewHolder.typeFlowLayout,false);
                        mTextview = (TextView) view_lay.findViewById(R.id.the_textview);
                        mTextview.setText(cashbackRule[i] + mStr);
                        viewHolder.typeFlowLayout.addView(view_lay);//添加标签
                    }
                }
            }else {
                if (marketingRule != null && !marketingRule.equals("")) {
                    // Semicolons become full-width commas, so "a;b" shows as "a，b".
                    viewHolder.contentText.setText(marketingRule.replaceAll(";", "，"));
                } else {
                    viewHolder.contentText.setText("");
                }
            }

            // A new listener is set on every bind, replacing the one left over from the row's
            // previous position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (marketingType.equals("3")){
                        ServiceUtils.ButtonClickZoomInAnimation(view,0.95f);
                        // Shows the coupon popup for this goods id, anchored on column_layout.
                        ReceiveCouponUtil.showReceiveCouponPopWindow(context, column_layout, "2", gid, null, null);
                    }else if (marketingType.equals("4")){
                        // Sharing needs a goods id; when gid is null or empty the click does
                        // nothing.
                        if (gid != null && !gid.equals("")){
                            ServiceUtils.ButtonClickZoomInAnimation(view,0.95f);
                            Map<String, String> user_map =  Database.USER_MAP;
                            // A non-empty token in Database.USER_MAP counts as logged in. The
                            // share URL is HTTP_Distri_Goods + gid + "/token/" + token, so gid 15
                            // and token t give the base followed by "15/token/t".
                            if (user_map != null && !user_map.equals("") && user_map.get("token") != null && !user_map.get("token").equals("")) {
                                String shareUrl = HttpURL.HTTP_Distri_Goods+gid+"/token/"+(String) user_map.get("token");
                                ShareSdkDialog shareSdkDialog = new ShareSdkDialog(context, mShareContent, mSharePicurl, shareUrl, "2");
                                // When the dialog is a PopupWindow, showing goes through
                                // VdsAgent.showAtLocation; both paths place it at the bottom
                                // center of column_layout.
                                if (!(shareSdkDialog instanceof PopupWindow)) {
                                    shareSdkDialog.showAtLocation(column_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                } else {
                                    VdsAgent.showAtLocation(shareSdkDialog, column_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                }
                            }else {
                                Intent LoginIntent = new Intent(context, LoginActivity.class);
                                context.startActivity(LoginIntent);//跳转到登录界面
                            }
                        }
                    }
                }
            });
        }

        return view;
    }


}
