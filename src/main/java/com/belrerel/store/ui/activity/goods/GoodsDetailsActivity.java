/*
 * Shows one product as three swipeable pages (goods, details, comments) under a tab strip, with a
 * bottom bar for the cart, add to cart, buy and sharing. onCreate reads the goods id and optional
 * attribute id from the launching intent and builds the views, and onStart refreshes the cart
 * badge and calls getGoodsDetail. The detail callback fills shared fields (cart price, balance,
 * stock, supplier id, activity ids, selected attribute id, attribute list, share text, picture and
 * link) and rebuilds the pager. The add-to-cart and buy buttons check those fields once
 * attribute_bool is true; before that they open an attribute popup that is given handler, whose
 * message codes 1, 2 and 3 refresh the details, add to the cart or go to checkout. The goods page
 * receives handler_attri so it can ask for the same popup.
 */
package com.belrerel.store.ui.activity.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.JoinShoppingCartUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.activity.BaseFragmentActivity;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.dialog.SelectPicPopupWindow;
import com.belrerel.store.ui.dialog.ShareSdkDialog;
import com.belrerel.store.ui.view.tablayout.CategoryTabStrip;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The two Handler fields are anonymous inner subclasses that keep a reference to this activity;
 * the annotation silences the lint warning about that pattern.
 */
@SuppressLint("HandlerLeak")
public class GoodsDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
    // 头部
    private RelativeLayout left_return_btn, single_double_switch;
    // 封装图
    private CategoryTabStrip goods_strip;
    private ViewPager viewpager;
    /**
     * Created once by the first initPager call and refreshed by later calls, so the pager keeps a
     * single adapter for the life of the screen.
     */
    private DetailsPagerAdapter shopAdapter;
    /**
     * Root layout, used as the anchor for both popups and passed to getGoodsDetail as its
     * ViewGroup argument.
     */
    private View detail_layout;
    // 动画
    private Animation mAnimation;// 购物车动画
    private ImageView mAnimImageView;
    /**
     * Cart badge: shows the stored cart count when it is non-zero and is invisible otherwise.
     */
    private TextView detail_shopping_new;
    // 底部
    private LinearLayout kefu, shopping_cart;
    private TextView addto_cart, buy;
    // 属性选择弹窗
    private SelectPicPopupWindow menuWindow;
    /**
     * handler takes results from the attribute popup; handler_attri takes requests from the goods
     * page to open that popup.
     */
    private Handler handler, handler_attri;
    /**
     * Set from each detail response to dprice when it is non-zero, otherwise to price; the buttons
     * treat a value of 0 or less as not purchasable unless balance is positive.
     */
    private float shopping_cart_price = 0f;
    /**
     * amount_num is the stock from the last response (0 when missing or not positive); balance is
     * the response's balance truncated to an int, 0 when missing.
     */
    private int amount_num = 0, balance = 0;
    /**
     * Tab titles; their count sets the number of pages, and index 0, 1 and 2 map to the goods,
     * details and comments fragments in the adapter.
     */
    public String[] TITLETXT = new String[]{"商品", "详情", "评论",};
    // 商品数据
    private String suid = "", mid = "", gid = "", selected_pid = "", kid = "";
    /**
     * Attribute data from the response's goodattr entry; the popup is only shown when this list is
     * non-null and non-empty.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> attributesLIST = null;
    /**
     * Once true, the add and buy buttons run their price, stock and login checks directly instead
     * of opening the popup; it is set by the popup messages, by a response without goodattr, and
     * by the first button press.
     */
    private boolean attribute_bool = false;
    // 分享
    private String mShareContent = "", mSharePicurl = "", mShareUrl = "";
    /**
     * Becomes true when any activity entry has marketing_type "4" and is never set back to false
     * here, so later responses cannot clear it; when true, sharing uses the link built from the
     * user's token.
     */
    private boolean type = false;

    /**
     * Builds the three pages from the activity's current gid and selected_pid, so a refreshed
     * response reaches existing pages through notifyDataSetChanged.
     */
    private class DetailsPagerAdapter extends FragmentPagerAdapter {

        public DetailsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return TITLETXT.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only called when the FragmentManager has no fragment for this position yet; position
            // 0 also receives handler_attri so the goods page can request the attribute popup.
            if (position == 2) {// 评论
                FragmentTypeComments fragmentTypeComments = FragmentTypeComments.newInstance(gid);
                return fragmentTypeComments;
            } else if (position == 1) {// 详情
                FragmentTypeDetails fragmentTypeDetails = FragmentTypeDetails.newInstance(gid, selected_pid);
                return fragmentTypeDetails;
            } else {// 商品
                FragmentTypeGoods fragmentTypeGoods = FragmentTypeGoods.newInstance(gid, selected_pid, handler_attri);
                return fragmentTypeGoods;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which
            // runs instantiateItem again and pushes the newest ids into each fragment.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLETXT[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already held by the FragmentManager and skips
            // getItem, so the arguments are updated here; otherwise a reused page would keep the
            // ids it was first created with.
            if (position == 2) {
                FragmentTypeComments fragmentTypeComments = (FragmentTypeComments) super.instantiateItem(container, position);
                fragmentTypeComments.updateArguments(gid);
                return fragmentTypeComments;
            } else if (position == 1) {
                FragmentTypeDetails fragmentTypeDetails = (FragmentTypeDetails) super.instantiateItem(container, position);
                fragmentTypeDetails.updateArguments(gid, selected_pid);
                return fragmentTypeDetails;
            } else {
                FragmentTypeGoods fragmentTypeGoods = (FragmentTypeGoods) super.instantiateItem(container, position);
                fragmentTypeGoods.updateArguments(gid, selected_pid, handler_attri);
                return fragmentTypeGoods;
            }
        }

    }

    /**
     * 属性选择
     */
    private void AttributeSelection(String type) {
        // With no attribute list nothing is shown; callers have already set attribute_bool, so the
        // next button press checks price and stock directly. The caller's code ("1" from the goods
        // page, "2" from add to cart, "3" from buy) is forwarded as the last argument along with
        // the currently selected attribute id.
        if (attributesLIST != null && attributesLIST.size() != 0 && !attributesLIST.equals("")) {// 有属性
            menuWindow = new SelectPicPopupWindow(GoodsDetailsActivity.this, handler, "2", attributesLIST, selected_pid, type);
            menuWindow.showAtLocation(detail_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 商品规格封装处理
     */
    private void initPager() {
        // The first call creates the adapter and attaches it; later calls only notify it. In both
        // cases the tab strip is re-bound so its tabs follow the rebuilt pages.
        if (TITLETXT != null && TITLETXT.length != 0) {
            if (shopAdapter != null) {
                shopAdapter.notifyDataSetChanged();
            } else {
                shopAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
                viewpager.setAdapter(shopAdapter);
            }
            goods_strip.setViewPager(viewpager);
            goods_strip.setLineColors(2, 6);
        }
    }

    private void initview() {
        detail_layout = findViewById(R.id.detail_layout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        single_double_switch = (RelativeLayout) findViewById(R.id.single_double_switch);
        goods_strip = (CategoryTabStrip) findViewById(R.id.goods_strip);
        viewpager = (ViewPager) findViewById(R.id.view_pager_goods);
        kefu = (LinearLayout) findViewById(R.id.kefu);
        shopping_cart = (LinearLayout) findViewById(R.id.shopping_cart);
        addto_cart = (TextView) findViewById(R.id.addto_cart);
        buy = (TextView) findViewById(R.id.buy);
        detail_shopping_new = (TextView) findViewById(R.id.detail_shopping_new);
        // 动画
        mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
        // The listener is attached once here; each successful add to cart restarts the same
        // Animation object.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 刷新购物车角标
                String login_accounts = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
                int newcount = PreferenceHelper.getMyPreference().getSetting().getInt(login_accounts, 0);
                if (newcount != 0) {
                    detail_shopping_new.setVisibility(View.VISIBLE);
                    detail_shopping_new.setText("" + newcount);
                } else {
                    detail_shopping_new.setVisibility(View.INVISIBLE);
                }

                // Hides the flying icon once it reaches the cart, so it only appears while the
                // animation runs.
                mAnimImageView.setVisibility(View.INVISIBLE);
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    Bundle data;
                    String pid;
                    // Each case first reloads the details for the chosen pid; the checks that
                    // follow read price and amount from the message bundle, with balance taken
                    // from the most recent detail response.
                    switch (msg.what) {
                        case 1:// 选择属性后刷新详情
                            attribute_bool = true;
                            pid = msg.getData().getString("pid");
                            getGoodsDetail(gid, pid, "", (ViewGroup) detail_layout);
                            break;
                        case 2:// 加入购物车
                            attribute_bool = true;
                            data = msg.getData();
                            pid = data.getString("pid");
                            getGoodsDetail(gid, pid, "", (ViewGroup) detail_layout);
                            // Purchase is refused only when both the price is 0 or less and
                            // balance is 0 or less; for example price 0 with balance 5 passes on
                            // to the stock check.
                            if (data.getFloat("price", 0f) <= 0f && balance <= 0) {// 不能购买
                                Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.canot_add_to_cart), Toast.LENGTH_LONG).show();
                            } else if (data.getInt("amount", 0) <= 0) {// 库存是否充足
                                Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();
                            } else if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {// 判断是否登录
                                Intent intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {// 拿到数量，加入购物车
                                // Adds quantity 1 of the chosen attribute; the Runnable starts the
                                // cart animation, whose end listener then updates the badge.
                                JoinShoppingCartUtils.JoinSCart(GoodsDetailsActivity.this, null, gid, 1, pid, new Runnable() { public void run() {// 加入成功后
                                    mAnimImageView.setVisibility(View.VISIBLE);
                                    mAnimImageView.startAnimation(mAnimation);
                                }});
                            }
                            break;
                        case 3:// 直接购买
                            attribute_bool = true;
                            data = msg.getData();
                            pid = data.getString("pid");
                            getGoodsDetail(gid, pid, "", (ViewGroup) detail_layout);
                            // Same order of checks as adding to the cart, but with the not_provide
                            // message when nothing can be bought.
                            if (data.getFloat("price", 0f) <= 0f && balance <= 0) {// 不能购买
                                Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.not_provide), Toast.LENGTH_LONG).show();
                            } else if (data.getInt("amount", 0) <= 0) {// 库存是否充足
                                Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();
                            } else if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {// 判断是否登录
                                Intent intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {// 拿到数量，去购买
                                // Checkout receives the goods, attribute, supplier and activity
                                // ids; finish() closes this screen, so going back from checkout
                                // does not return here.
                                Intent intent = new Intent(GoodsDetailsActivity.this, MyCheckOrderActivity.class);
                                intent.putExtra("from", "1");
                                intent.putExtra("gid", gid);
                                intent.putExtra("pid", pid);
                                intent.putExtra("mid", mid);
                                intent.putExtra("suid", suid);
                                intent.putExtra("kid", kid);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Handles only message 1, which opens the attribute popup with code "1".
        handler_attri = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 1:
                            attribute_bool = true;
                            // 属性选择
                            AttributeSelection("1");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Both handlers are created before the pager because the adapter passes handler_attri to
        // the goods page.
        initPager();

        left_return_btn.setOnClickListener(this);
        single_double_switch.setOnClickListener(this);
        kefu.setOnClickListener(this);
        shopping_cart.setOnClickListener(this);
        addto_cart.setOnClickListener(this);
        buy.setOnClickListener(this);
    }

    /**
     * 获取商品详情
     */
    public void getGoodsDetail(String gid, String pid, String keyword, ViewGroup v) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("gid", gid);
        map.put("pid", pid);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface6);
        String json = JsonHelper.toJson(map);
        final PublicGetMapTask task = new PublicGetMapTask(keyword, this, v, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Only code 1000 with a non-empty map updates the fields; any other code, an empty
                // map or onFailed shows the failure toast and leaves the previous values in place.
                if (task.code == 1000) {// 正常返回
                    if (task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0) {
                        // 分享
                        // 分享图片
                        if (task.mapLIST.get("picList") != null && !task.mapLIST.get("picList").equals("")) {
                            // Only the first picture is used for sharing, and only when it is
                            // non-empty.
                            ArrayList<String> picturesLIST = (ArrayList<String>) task.mapLIST.get("picList");
                            if (picturesLIST != null && picturesLIST.size() != 0) {
                                if (picturesLIST.get(0) != null && !picturesLIST.get(0).equals("")) {
                                    mSharePicurl = picturesLIST.get(0);
                                }
                            }
                        }
                        // 分享标题
                        if (task.mapLIST.get("gname") != null && !task.mapLIST.get("gname").equals("")) {
                            mShareContent = task.mapLIST.get("gname").toString();
                        }
                        // 购物车价格
                        float dprice = 0f, price = 0f;
                        if (task.mapLIST.get("dprice") != null && !task.mapLIST.get("dprice").equals("") && Float.parseFloat(task.mapLIST.get("dprice").toString()) != 0) {
                            dprice = Float.parseFloat(task.mapLIST.get("dprice").toString());
                        }
                        // 价格
                        if (task.mapLIST.get("price") != null && !task.mapLIST.get("price").equals("") && Float.parseFloat(task.mapLIST.get("price").toString()) != 0) {
                            price = Float.parseFloat(task.mapLIST.get("price").toString());
                        }
                        if (dprice != 0) {
                            shopping_cart_price = dprice;
                        } else {
                            shopping_cart_price = price;
                        }
                        // 余额支付
                        if (task.mapLIST.get("balance") != null && !task.mapLIST.get("balance").equals("") && Float.parseFloat(task.mapLIST.get("balance").toString()) != 0) {
                            // The balance is truncated toward zero: "12.8" becomes 12 and "0.5"
                            // becomes 0, and 0 then counts as no balance in the purchase checks.
                            balance = (int) Float.parseFloat(task.mapLIST.get("balance").toString());
                        } else {
                            balance = 0;
                        }
                        // 库存
                        if (task.mapLIST.get("inventory") != null && !task.mapLIST.get("inventory").equals("") && Float.parseFloat(task.mapLIST.get("inventory").toString()) > 0) {
                            // Stock is truncated the same way, and zero, negative or missing
                            // values become 0, which blocks adding and buying.
                            amount_num = (int) Float.parseFloat(task.mapLIST.get("inventory").toString());
                        } else {
                            amount_num = 0;
                        }
                        // 是否超出抢购时间
                        if (task.mapLIST.get("start") != null && !task.mapLIST.get("start").equals("") && task.mapLIST.get("end") != null && !task.mapLIST.get("end").equals("")) {
                            long start = Long.parseLong(task.mapLIST.get("start").toString().replace(" ", ""));
                            long end = Long.parseLong(task.mapLIST.get("end").toString().replace(" ", ""));
                            long current = System.currentTimeMillis() / 1000;
                            if (start != 0 && end != 0) {
                                if (end > start) {
                                    // For example with start 1000 and end 2000, current 1994 gives
                                    // 1999 < 2000 and the cart entry and add button are hidden
                                    // with the buy label set to the_quick_buying; current 1995
                                    // gives 2000, which is not below 2000, so the normal layout
                                    // returns.
                                    if ((5 + current) < end && current >= start) {
                                        shopping_cart.setVisibility(View.GONE);
                                        addto_cart.setVisibility(View.GONE);
                                        buy.setText(GoodsDetailsActivity.this.getResources().getString(R.string.the_quick_buying));
                                    } else {
                                        shopping_cart.setVisibility(View.VISIBLE);
                                        addto_cart.setVisibility(View.VISIBLE);
                                        buy.setText(GoodsDetailsActivity.this.getResources().getString(R.string.snapped_up));
                                    }
                                } else {
                                    shopping_cart.setVisibility(View.VISIBLE);
                                    addto_cart.setVisibility(View.VISIBLE);
                                    buy.setText(GoodsDetailsActivity.this.getResources().getString(R.string.snapped_up));
                                }
                            } else {
                                shopping_cart.setVisibility(View.VISIBLE);
                                addto_cart.setVisibility(View.VISIBLE);
                                buy.setText(GoodsDetailsActivity.this.getResources().getString(R.string.snapped_up));
                            }
                        } else {
                            shopping_cart.setVisibility(View.VISIBLE);
                            addto_cart.setVisibility(View.VISIBLE);
                            buy.setText(GoodsDetailsActivity.this.getResources().getString(R.string.snapped_up));
                        }

                        // 供应商Suid
                        if (task.mapLIST.get("shop") != null && !task.mapLIST.get("shop").equals("")) {
                            // The shop entry is a nested map; its uid becomes suid, which is
                            // passed to checkout.
                            LinkedHashTreeMap<String, Object> shopdata = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("shop");
                            if (shopdata != null && shopdata.size() != 0) {
                                if (shopdata.get("uid") != null && !shopdata.get("uid").equals("")) {
                                    suid = shopdata.get("uid").toString();
                                }
                            }
                        }

                        // 活动list
                        if (task.mapLIST.get("cutmarketing") != null && !task.mapLIST.get("cutmarketing").equals("")) {
                            ArrayList<LinkedHashTreeMap<String, Object>> kidLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST.get("cutmarketing");
                            if (kidLIST != null && kidLIST.size() != 0) {
                                // The semicolon is added only once the buffer holds text, so
                                // entries with an empty kid are skipped without doubled
                                // separators; kids "7", "", "9" give "7;9".
                                StringBuffer sb = new StringBuffer();
                                String separator = "";
                                for (int i = 0; i < kidLIST.size(); i++) {
                                    if (sb.length() > 0) {
                                        separator = ";";
                                    } else {
                                        separator = "";
                                    }
                                    if (kidLIST.get(i).get("kid") != null && !kidLIST.get(i).get("kid").equals("")) {
                                        sb.append(separator + kidLIST.get(i).get("kid").toString());
                                    }
                                    // Once one entry with marketing_type "4" is found, the
                                    // remaining entries are no longer checked for it.
                                    if (!type) {
                                        if (kidLIST.get(i).get("marketing_type") != null && !kidLIST.get(i).get("marketing_type").equals("") && kidLIST.get(i).get("marketing_type").toString().equals("4")) {
                                            type = true;
                                        }
                                    }
                                }
                                kid = sb.toString();
                            }
                        }
                        // 商品属性ID
                        if (task.mapLIST.get("maid") != null && !task.mapLIST.get("maid").equals("")) {
                            // The server's maid replaces the selected attribute id, so the pages,
                            // add to cart and checkout all use the attribute the response
                            // describes.
                            selected_pid = task.mapLIST.get("maid").toString();
                        }
                        // 商品属性数据源
                        if (task.mapLIST.get("goodattr") != null && !task.mapLIST.get("goodattr").equals("")) {
                            // Without goodattr there is nothing to choose, so attribute_bool is
                            // set and the buttons go straight to their checks.
                            attributesLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST.get("goodattr");
                        } else {
                            attribute_bool = true;
                        }
                        // 分享地址
                        if (task.mapLIST.get("sharelink") != null && !task.mapLIST.get("sharelink").equals("")) {
                            mShareUrl = task.mapLIST.get("sharelink").toString();
                        }

                        // 重新初始化
                        initPager();
                    } else {
                        Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:// 返回
                // Each button plays a short press animation with its own scale before its action.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                finish();
                break;
            case R.id.single_double_switch:// 分享
                ServiceUtils.ButtonClickZoomInAnimation(single_double_switch, 0.85f);
                // The activity share link is gid plus "/token/" plus the user's token added to
                // HTTP_Distri_Goods, so it needs a login and does nothing when gid is empty;
                // otherwise the one-key share uses the share link from the response.
                if (type) {// 分销链接
                    if (gid != null && !gid.equals("")) {
                        if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {// 判断是否登录
                            startActivity(new Intent(GoodsDetailsActivity.this, LoginActivity.class));
                        } else {
                            String urlString = HttpURL.HTTP_Distri_Goods + gid + "/token/" + (String) Database.USER_MAP.get("token");
                            ShareSdkDialog shareSdkDialog = new ShareSdkDialog(GoodsDetailsActivity.this, mShareContent, mSharePicurl, urlString, "2");
                            shareSdkDialog.showAtLocation(detail_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                } else {// 普通分享
                    ShareUtil.initOnekeyShare(this, mShareContent, mSharePicurl, mShareUrl);
                }
                break;
            case R.id.kefu:// 客服
                // The service button only plays its press animation; no other action is attached.
                ServiceUtils.ButtonClickZoomInAnimation(kefu, 0.9f);
                break;
            case R.id.shopping_cart:// 购物车
                ServiceUtils.ButtonClickZoomInAnimation(shopping_cart, 0.9f);
                if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {// 判断是否登录
                    startActivity(new Intent(GoodsDetailsActivity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    // commit() writes the value before HomeActivity starts; finish() then closes
                    // this screen.
                    PreferenceHelper.getMyPreference().getEditor().putString("enter_home_page_mid", "3").commit();
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.addto_cart:// 加入购物车，属性弹窗
                ServiceUtils.ButtonClickZoomInAnimation(addto_cart, 0.95f);
                // The direct checks use fields from the last detail response and the selected
                // attribute id; until attribute_bool is set, the first press opens the popup
                // instead and leaves the add to the popup's message.
                if (attribute_bool) {// 是否拿到信息
                    if (shopping_cart_price <= 0 && balance <= 0) {// 不能购买
                        Toast.makeText(this, this.getResources().getString(R.string.canot_add_to_cart), Toast.LENGTH_LONG).show();
                    } else if (amount_num <= 0) {// 库存是否充足
                        Toast.makeText(this, this.getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();
                    } else if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {// 判断是否登录
                        startActivity(new Intent(GoodsDetailsActivity.this, LoginActivity.class));
                    } else {// 拿到数量，加入购物车
                        JoinShoppingCartUtils.JoinSCart(this, null, gid, 1, selected_pid, new Runnable() { public void run() {// 加入成功后
                            mAnimImageView.setVisibility(View.VISIBLE);
                            mAnimImageView.startAnimation(mAnimation);
                        }});
                    }
                } else {// 没有，去拿到信息
                    attribute_bool = true;
                    AttributeSelection("2");
                }
                break;
            case R.id.buy:// 直接购买，属性专属弹窗
                ServiceUtils.ButtonClickZoomInAnimation(buy, 0.95f);
                // Mirrors add to cart: the same checks in the same order, then checkout with the
                // selected attribute id, or the popup with code "3" on the first press.
                if (attribute_bool) {
                    if (shopping_cart_price <= 0 && balance <= 0) {// 不能购买
                        Toast.makeText(this, this.getResources().getString(R.string.not_provide), Toast.LENGTH_LONG).show();
                    } else if (amount_num <= 0) {// 库存是否充足
                        Toast.makeText(this, this.getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();
                    } else if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {// 判断是否登录
                        startActivity(new Intent(GoodsDetailsActivity.this, LoginActivity.class));
                    } else {// 拿到数量，去购买
                        Intent intent = new Intent(GoodsDetailsActivity.this, MyCheckOrderActivity.class);
                        intent.putExtra("from", "1");
                        intent.putExtra("gid", gid);
                        intent.putExtra("pid", selected_pid);
                        intent.putExtra("mid", mid);
                        intent.putExtra("suid", suid);
                        intent.putExtra("kid", kid);
                        startActivity(intent);
                        finish();
                    }
                } else {// 没有，去拿到信息
                    attribute_bool = true;
                    AttributeSelection("3");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_details_layout2);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

        // An empty or missing extra leaves gid or selected_pid as "", and that value is still sent
        // in the detail request.
        if (getIntent().getStringExtra("gid") != null && !getIntent().getStringExtra("gid").equals("")) {
            gid = getIntent().getStringExtra("gid");
        }
        if (getIntent().getStringExtra("pid") != null && !getIntent().getStringExtra("pid").equals("")) {
            selected_pid = getIntent().getStringExtra("pid");
        }

        // Only the views and pager are set up here; the details are loaded in onStart.
        initview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        String login_accounts = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
        int count = PreferenceHelper.getMyPreference().getSetting().getInt(login_accounts, 0);

        if (count != 0) {
            detail_shopping_new.setVisibility(View.VISIBLE);
            detail_shopping_new.setText("" + count);
        } else {
            detail_shopping_new.setVisibility(View.INVISIBLE);
        }

        // Uses selected_pid, which after the first response holds that response's maid rather than
        // the intent's pid.
        getGoodsDetail(gid, selected_pid, "", (ViewGroup) detail_layout);
    }

}
