/*
 * Shows the personal-center header inside a LinearLayout. The constructors look up the inflated
 * child views once. setPosition colours the header, refreshes the login-dependent content through
 * setSignOnDisplay and attaches one click listener per tappable view. Every display and navigation
 * decision reads the shared Database.USER_MAP, where a non-empty token means the user is logged
 * in. Clicks go through TabClickListener to setTabSelection, which plays a zoom animation and then
 * calls startIntent or startIntent2; both send a logged-out user to LoginActivity instead, and
 * setSignOnDisplay can be called again on its own to refresh the header after login or logout.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.AccountManagementActivity;
import com.belrerel.store.ui.activity.IntegralHomeActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.UserLevelActivity;
import com.belrerel.store.ui.activity.distribution.DistributionManagementActivity;
import com.belrerel.store.ui.activity.distribution.FranchiseManagementActivity;
import com.belrerel.store.ui.activity.distribution.TermsConditionsActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperBindingProductActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 个人中心展示
 */
@SuppressLint("NewApi")
public class ColumnViewPersonalCenter extends LinearLayout {

    /**
     * Kept so startIntent and startIntent2 can launch activities; it is the context passed to
     * whichever constructor ran.
     */
    private Context context;
    /**
     * Holds the "next" map from the last setPosition call and is not cleared between calls, so a
     * later styleJson without "next" keeps the earlier map.
     */
    private LinkedHashTreeMap<String, Object> styleMap = null;
    /**
     * Re-read from preferences on each setSignOnDisplay call; only the value "2" makes
     * the_joinally visible when Constant.UID is not 160.
     */
    private String userGroup = "";

    private RelativeLayout mycenter_head;//顶部部分
    private RoundImageView mycenter_head_image;
    private TextView mycenter_head_account_num;//用户名称
    private LinearLayout the_account, the_joinally_layout;//我的账户
    private TextView the_joinally, the_integral, the_vip;

    /**
     * All three constructors store the context and call initView, so the child views exist before
     * setPosition or setSignOnDisplay runs.
     */
    public ColumnViewPersonalCenter(Context myCtx) {
        super(myCtx);
        this.context = myCtx;
        initView(myCtx);
    }

    public ColumnViewPersonalCenter(Context myCtx, AttributeSet ats) {
        super(myCtx, ats);
        this.context = myCtx;
        initView(myCtx);
    }

    public ColumnViewPersonalCenter(Context myCtx, AttributeSet attrs,
                                    int i) {
        super(myCtx, attrs, i);
        this.context = myCtx;
        initView(myCtx);
    }

    /**
     * Inflates with this view as parent, so the layout's children become children of this
     * LinearLayout and findViewById on this finds them.
     */
    private void initView(Context mCtx) {
        LayoutInflater.from(mCtx).inflate(R.layout.column_lay_personal_center,
                this);
        mycenter_head = (RelativeLayout) findViewById(R.id.mycenter_head);
        mycenter_head_image = (RoundImageView) findViewById(R.id.mycenter_head_image);
        mycenter_head_account_num = (TextView) findViewById(R.id.mycenter_head_account_num);
        the_account = (LinearLayout) findViewById(R.id.the_account);
        the_joinally_layout = (LinearLayout) findViewById(R.id.the_joinally_layout);
        the_joinally = (TextView) findViewById(R.id.the_joinally);
        the_integral = (TextView) findViewById(R.id.the_integral);
        the_vip = (TextView) findViewById(R.id.the_vip);

    }

    /**
     * Binds a fixed tab number and the view to animate to one click handler; setPosition creates
     * one instance per tappable view.
     */
    class TabClickListener implements OnClickListener{

        /**
         * The initial 10000 is always replaced by the constructor argument.
         */
        private int tabId = 10000;
        private View targetView ;

        public TabClickListener(int tabId,View targetView) {
            this.tabId = tabId;
            this.targetView = targetView;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            // Reports the click to the GrowingIO agent before the tab is handled.
            VdsAgent.onClick(this, view);
            setTabSelection(tabId,targetView);
        }
    }
    /**
     * 显示选中的tab
     *
     */
    private void setTabSelection(int index,View view) {

        // Numbers 1 to 3 (name, account row, avatar) all open AccountManagementActivity; only the
        // avatar uses a 0.95 scale instead of 0.9. A number outside 1 to 6 does nothing.
        switch (index) {
            case 1://查看个人资料
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(AccountManagementActivity.class);
                break;
            case 2://查看个人资料
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(AccountManagementActivity.class);
                break;
            case 3://查看个人资料
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.95f);
                startIntent(AccountManagementActivity.class);
                break;
            case 4:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                // The destination depends on Constant.UID and the user's ctype, as chosen in
                // startIntent2.
                startIntent2();
                break;
            case 5:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(IntegralHomeActivity.class);
                break;
            case 6:
                ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
                startIntent(UserLevelActivity.class);
                break;
            default:
                break;
        }
    }
    /**
     * 首页栏目布局
     */
    public void setPosition(LinkedHashTreeMap<String, Object> styleJson) {

        // The header colour is set on every call, before and regardless of styleJson.
        mycenter_head.setBackgroundColor(Database.colorvalue_default_maintone);
        if (styleJson != null && styleJson.size() != 0) {
            if (styleJson.get("next") != null && !styleJson.get("next").equals("")) {
                // A "next" value that is not a LinkedHashTreeMap fails this cast with
                // ClassCastException.
                styleMap = (LinkedHashTreeMap<String, Object>) styleJson.get("next");
            }//样式MAP
            if (styleMap != null && styleMap.size() != 0) {
                if (styleMap.get("mid") != null
                        && !styleMap.get("mid").equals("")) {
                    // mid may arrive as a decimal string, so it is parsed as a float and
                    // truncated: "25.0" becomes 25. A non-numeric value throws
                    // NumberFormatException.
                    int style = (int) Float.parseFloat(styleMap.get("mid").toString());
                    switch (style) {
                        case 25:
                            //第一样式，刚进入已登录显示
                            break;

                        default:

                            break;
                    }
                }
            }
        }
        // Runs even when styleJson is null or empty, so the header always reflects the current
        // login state.
        setSignOnDisplay();

        // New listeners replace those from any earlier call; the numbers passed here must match
        // the cases in setTabSelection.
        mycenter_head_account_num.setOnClickListener(new TabClickListener(1, mycenter_head_account_num));
        the_account.setOnClickListener(new TabClickListener(2, the_account));
        mycenter_head_image.setOnClickListener(new TabClickListener(3, mycenter_head_image));
        the_joinally.setOnClickListener(new TabClickListener(4, the_joinally));
        the_integral.setOnClickListener(new TabClickListener(5, the_integral));
        the_vip.setOnClickListener(new TabClickListener(6, the_vip));

        this.invalidate();
    }

    /**
     * 已登录用户个人资料等显示，未登录时显示登录/注册
     *
     */
    public void setSignOnDisplay() {
        // userGroup is an empty string when the preference was never written.
        userGroup = PreferenceHelper.getMyPreference().getSetting().getString("userGroup", "");
        // Logged in means USER_MAP is non-empty and holds a non-empty token; every other case
        // falls to the logged-out branch at the end.
        if (Database.USER_MAP != null && Database.USER_MAP.size() != 0 && !Database.USER_MAP.equals("")
                && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("") && Database.USER_MAP.get("token").length() != 0) {

            the_account.setVisibility(View.VISIBLE);
            String phone_account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
            String userName = "";
            // The nickname wins; without one the phone_account preference is shown, which is empty
            // if it was never saved.
            if (Database.USER_MAP.get("nick") != null && !Database.USER_MAP.get("nick").equals("") && Database.USER_MAP.get("nick").length() != 0) {
                userName = Database.USER_MAP.get("nick");
            } else {
                userName = phone_account;
            }

            mycenter_head_account_num.setText(userName);

            // Without clogo the avatar is left untouched, so an image set earlier stays until the
            // logged-out branch resets it.
            if (Database.USER_MAP.get("clogo") != null && !Database.USER_MAP.get("clogo").equals("") && Database.USER_MAP.get("clogo").length() != 0) {
                String image_path = Database.USER_MAP.get("clogo");
                ImageLoader.setPicture(image_path, mycenter_head_image, ImageView.ScaleType.CENTER_CROP);
            }
            the_joinally_layout.setVisibility(View.VISIBLE);
            // the_vip is made visible here. A logged-in user without levelname has it hidden.
            if (Database.USER_MAP.get("levelname") != null && !Database.USER_MAP.get("levelname").equals("") && Database.USER_MAP.get("levelname").length() != 0) {
                the_vip.setVisibility(View.VISIBLE);
                the_vip.setText(Database.USER_MAP.get("levelname"));
            } else {
                the_vip.setVisibility(View.GONE);
                the_vip.setText("");
            }
            // When Constant.UID is 160 the badge always reads merchant management, whatever
            // userGroup or ctype hold; startIntent2 pairs this case with
            // ShopkeeperBindingProductActivity.
            if (Constant.UID == 160) {
                the_joinally.setVisibility(View.VISIBLE);
                the_joinally.setBackgroundResource(R.drawable.wd_jmd2x);
                the_joinally.setText(getResources().getString(
                        R.string.merchant_management));
            } else {
                // For example, userGroup "2" with ctype "3" shows the shop assistant badge, ctype
                // "4" shows franchise store, and any other or missing ctype shows the ordinary
                // user badge. These branches mirror those in startIntent2.
                if (userGroup != null && userGroup.equals("2")) {
                    the_joinally.setVisibility(View.VISIBLE);
                    if (Database.USER_MAP.get("ctype") != null && Database.USER_MAP.get("ctype").length() != 0) {
                        if (Database.USER_MAP.get("ctype").equals("4")) {
                            the_joinally.setBackgroundResource(R.drawable.wd_jmd2x);
                            the_joinally.setText(getResources().getString(
                                    R.string.franchise_store));//加盟店
                        } else {
                            if (Database.USER_MAP.get("ctype").equals("3")) {
                                the_joinally.setBackgroundResource(R.drawable.wd_dy2x);
                                the_joinally.setText(getResources().getString(
                                        R.string.shop_assistant));//店员
                            } else {
                                the_joinally.setBackgroundResource(R.drawable.wd_ptyh2x);
                                the_joinally.setText(getResources().getString(
                                        R.string.domestic_consumer));//普通用户
                            }
                        }
                    } else {
                        the_joinally.setBackgroundResource(R.drawable.wd_ptyh2x);
                        the_joinally.setText(getResources().getString(
                                R.string.domestic_consumer));//普通用户
                    }
                } else {
                    // Any userGroup other than "2" hides the badge, including the empty default.
                    the_joinally.setVisibility(View.GONE);
                }
            }
        } else {
            //未登录用户或退出登录后个人资料等显示
            the_joinally_layout.setVisibility(View.GONE);
            // In the logged-out state the avatar goes back to the default drawable and the name
            // line becomes the login/register prompt. Tapping that prompt still reaches
            // LoginActivity through startIntent.
            the_account.setVisibility(View.GONE);
            mycenter_head_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.grzx_tx));
            mycenter_head_account_num.setText(getResources().getString(R.string.the_login_register));
        }

    }

    /**
     * 定义页面跳转
     *
     */
    public void startIntent(Class<?> cls) {
        // Unlike setSignOnDisplay, this check does not test the map's size; a null or empty token
        // sends the user to LoginActivity rather than to cls.
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {//判断是否登录
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Picks the screen behind the_joinally tab. UID 160 opens ShopkeeperBindingProductActivity;
     * otherwise ctype "4" opens FranchiseManagementActivity, "3" opens
     * DistributionManagementActivity, and anything else, including a missing ctype, opens
     * TermsConditionsActivity. Logged-out users go to LoginActivity.
     */
    public void startIntent2() {
        if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {//判断是否登录
            if (Constant.UID == 160) {//商家管理
                Intent intent = new Intent(context, ShopkeeperBindingProductActivity.class);
                context.startActivity(intent);
            } else {
                //根据用户类型判断跳转样式
                if (Database.USER_MAP.get("ctype") != null && Database.USER_MAP.get("ctype").length() != 0) {
                    if (Database.USER_MAP.get("ctype").equals("4")) {//加盟店
                        Intent intent = new Intent(context, FranchiseManagementActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (Database.USER_MAP.get("ctype").equals("3")) {  //店员
                            Intent intent = new Intent(context, DistributionManagementActivity.class);
                            context.startActivity(intent);
                        } else {   //普通用户
                            Intent intent = new Intent(context, TermsConditionsActivity.class);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(context, TermsConditionsActivity.class);
                    context.startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

}
