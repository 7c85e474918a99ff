/*
 * Shows a two-page-style gift picker: a network task fills the shared Database.LiveGift_LIST, and
 * its success callback splits that list into pages of eight gifts laid out as 2 rows by 4 columns
 * in a ViewPager, with a row of dots tracking the current page. The three-argument constructor
 * clears the shared list, inflates the layout, wires the bill and recharge links and then calls
 * getList, so pageSize, the indicator and the pager adapter exist only after that request
 * succeeds. Tapping a gift converts its map to JSON and hands it to the registered
 * ItemClickListener. The popup dismisses itself on a failed request, a code other than 1000, or an
 * empty gift list.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.liveTask.GetLiveGiftsListTask;
import com.belrerel.store.sdk.live.mediastreaming.playback.BeanRechargeListActivity;
import com.belrerel.store.sdk.live.mediastreaming.playback.MyGiftBillListActivity;
import com.belrerel.store.sdk.live.rongimlibchatroom.controller.CommonUtil;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赠送礼物的PopupWindow
 */
public class GivingGiftsPopupWindow extends PopupWindow {
    /**
     * ROW * COLUMN = 8 gifts per page; this product drives the page count, the slice each page
     * shows and the mapping from a grid position back to an index in the full list.
     */
    private static final int ROW = 2, COLUMN = 4;
    private static final String TAG = "GivingGifts";
    private TextView remaining_sum;
    private TextView my_bill;
    private TextView goto_recharge;
    private ItemClickListener listener;
    /**
     * Computed in getList's success callback before PageIndicator and GiftPagerAdapter are built,
     * since both loop over it; while it is 0 they create no dots and no pages.
     */
    private int pageSize = 0;
    private ViewPager viewPager;
    private PageIndicator indicator;
    private Context context;
    /**
     * Forwarded as the "cid" extra when the recharge screen is opened.
     */
    private String cid = "";
    private LayoutInflater inflater;

    /**
     * Receives the chosen gift's map serialized to JSON.
     */
    public interface ItemClickListener {
        void onClick(String item);
    }

    /**
     * Text is the remaining-sum label, then the number, then the bean unit; needs context and
     * remaining_sum, which only the three-argument constructor assigns.
     */
    public void setBeans(int beans) {
        remaining_sum.setText(context.getResources().getString(R.string.remaining_sum) + beans + context.getResources().getString(R.string.qm_bean));
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private View mMenuView;

    /**
     * Leaves context, inflater and every view unset, so setBeans and getList depend on the
     * three-argument constructor.
     */
    public GivingGiftsPopupWindow() {
    }

    /**
     * Sends the common request parameters plus the gift-list interface name; the task fills
     * Database.LiveGift_LIST before onSucceed runs, and progressbar is handed to the task
     * unchanged.
     */
    public void getList(ViewGroup progressbar) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface57);
        final String json = JsonHelper.toJson(map);

        final GetLiveGiftsListTask task = new GetLiveGiftsListTask("", context, progressbar, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // 1000 is the only code treated as success; any other code closes the popup.
                if (task.code == 1000) {
                    if (Database.LiveGift_LIST != null && !Database.LiveGift_LIST.equals("") && Database.LiveGift_LIST.size() != 0) {
                        // Ceiling division: with 17 gifts, 17 / 8 = 2 and the remainder 1 adds a
                        // page, giving 3.
                        pageSize = Database.LiveGift_LIST.size() / (ROW * COLUMN);
                        if (Database.LiveGift_LIST.size() % (ROW * COLUMN) != 0) {
                            pageSize = pageSize + 1;
                        }
                        // Each call adds pageSize new dots to the indicator container.
                        indicator = new PageIndicator((ViewGroup) mMenuView.findViewById(R.id.indicator));
                        viewPager.setAdapter(new GiftPagerAdapter(Database.LiveGift_LIST));
                        // Keeps the highlighted dot in step with the page the user swipes to.
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int pos) {
                                Log.d(TAG, "pos = " + pos);
                                indicator.highlight(pos);
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                            }
                        });
                    } else {
                        // An empty or missing list leaves nothing to show, so the popup closes.
                        GivingGiftsPopupWindow.this.dismiss();
                    }
                } else {
                    GivingGiftsPopupWindow.this.dismiss();
                }
            }

            @Override
            public void onFailed() {
                // A failed request also closes the popup rather than showing an empty pager.
                GivingGiftsPopupWindow.this.dismiss();
            }

        });
    }

    /**
     * 完全自定义一个小圆点来实现菜单页面指示器
     */
    private class PageIndicator {
        private ViewGroup container;
        /**
         * One dot per page, indexed like the pager pages so highlight can match them by position.
         */
        private ArrayList<ImageView> imageViews = new ArrayList<>();

        public PageIndicator(ViewGroup container) {
            this.container = container;
            // 将小圆点放入一个数组保存起来
            for (int i = 0; i < pageSize; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(CommonUtil.dip2px(5), 0, CommonUtil.dip2px(5), 0);
                imageView.setLayoutParams(lp);
                // The pager starts on page 0, so the first dot starts checked.
                if (i == 0) {
                    imageView.setImageResource(R.drawable.ad_radio_checked);
                } else {
                    imageView.setImageResource(R.drawable.point_unfocused);
                }
                imageViews.add(imageView);
                container.addView(imageView);
            }
        }

        // 刷新切换指示器
        public void highlight(int pos) {

            // Resets every dot on each call; a pos outside 0..pageSize-1 leaves all of them
            // unfocused.
            for (int i = 0; i < imageViews.size(); i++) {
                if (i != pos) {
                    imageViews.get(i).setImageResource(R.drawable.point_unfocused);
                } else {
                    imageViews.get(i).setImageResource(R.drawable.ad_radio_checked);
                }
            }
        }

    }

    /**
     * 礼物类页面配置器
     */
    private class GiftPagerAdapter extends PagerAdapter {
        /**
         * Holds one GridView per page, built up front; instantiateItem and destroyItem only attach
         * and detach these same views.
         */
        private ArrayList<View> pages = new ArrayList<>();

        public GiftPagerAdapter(final ArrayList<LinkedHashTreeMap<String, Object>> gifts) {
            for (int i = 0; i < pageSize; i++) {
                GridView gv = (GridView) inflater.inflate(R.layout.qiniu_gifts_gridview, null);
                final GiftGridAdapter giftGridAdapter = new GiftGridAdapter();
                int next;
                // Full pages take 8 gifts and the last takes the remainder: with 17 gifts and 3
                // pages, pages 0 and 1 take 8 and page 2 takes 17 - 16 = 1, i.e. subList(16, 17).
                if (i < (pageSize - 1)) {
                    next = (ROW * COLUMN);
                } else {
                    next = gifts.size() - (ROW * COLUMN * i);
                }
                // In a layout-editor preview the loop stops here, so no pages are added.
                if (mMenuView.isInEditMode()) {
                    break;
                }
                // Each grid gets its own copy of its slice of the full list.
                giftGridAdapter.setData(new ArrayList<LinkedHashTreeMap<String, Object>>(gifts.subList(i * (ROW * COLUMN), i * (ROW * COLUMN) + next)));
                gv.setAdapter(giftGridAdapter);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        if (listener != null) {
                            // The grid reports a position within its page, so it is offset by the
                            // pager's current page: position 0 on page 2 becomes index 16.
                            position = (viewPager.getCurrentItem() * (ROW * COLUMN)) + position;
                            if (gifts.get(position) != null && !gifts.get(position).equals("")) {
                                // The whole gift map, not only its name, is sent to the listener
                                // as JSON.
                                String item = JsonHelper.toJson(gifts.get(position));
                                listener.onClick(item);
                            }
                        }
                    }
                });

                pages.add(gv);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in pages, so a later instantiateItem for the same position can add it
            // back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which isViewFromObject then compares by
            // identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 定义礼物项视图配置器
         *
         */
        private class GiftGridAdapter extends BaseAdapter {

            /**
             * Set through setData before the adapter is attached to its grid, since getCount reads
             * its size.
             */
            List<LinkedHashTreeMap<String, Object>> gifts;

            public void setData(List<LinkedHashTreeMap<String, Object>> gifts) {
                this.gifts = gifts;
            }

            @Override
            public int getCount() {
                return gifts.size();
            }

            @Override
            public Object getItem(int position) {
                // The click handler reads gifts directly by index, so getItem and getItemId are
                // not used for lookup.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GiftViewHolder holder;

                // A new cell inflates the item layout once and keeps its child views in a holder;
                // a recycled cell reuses that holder from its tag.
                if (convertView == null) {
                    holder = new GiftViewHolder();
                    convertView = inflater.inflate(R.layout.qiniu_gifts_griditem, null);
                    // Every cell gets a fixed height of 100dp.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(100)));
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.priceView = (TextView) convertView.findViewById(R.id.price);
                    convertView.setTag(holder);
                } else {
                    holder = (GiftViewHolder) convertView.getTag();
                }
                if (gifts != null && gifts.size() != 0) {
                    if (gifts.get(position).get("gift_name") != null && !gifts.get(position).get("gift_name").equals("")) {
                        holder.nameView.setText(gifts.get(position).get("gift_name").toString());
                    }
                    if (gifts.get(position).get("gift_beans") != null && !gifts.get(position).get("gift_beans").equals("")) {
                        // The bean count may arrive as a decimal string and is truncated: "12.0"
                        // shows 12, "9.9" shows 9.
                        int gift_beans = (int) Float.parseFloat(gifts.get(position).get("gift_beans").toString());
                        holder.priceView.setText(gift_beans + context.getResources().getString(R.string.qm_bean));
                    }
                    // An empty URL is passed to the image loader when the gift has no image.
                    String url = "";
                    if (gifts.get(position).get("gift_img") != null && !gifts.get(position).get("gift_img").equals("")) {
                        url = gifts.get(position).get("gift_img").toString();
                    }else {
                        url = "";
                    }
                    ImageLoader.setPicture(url, holder.icon, ImageView.ScaleType.FIT_CENTER);
                }
                return convertView;
            }

            class GiftViewHolder {
                public ImageView icon;
                public TextView nameView;
                public TextView priceView;
            }

        }

    }

    /**
     * 创建GivingGiftsPopupWindow
     *
     * @param context
     */
    public GivingGiftsPopupWindow(final Activity context, int beans, String cid) {
        super(context);
        this.context = context;
        this.cid = cid;
        // Cleared so the success callback sees only the list loaded for this popup, not one left
        // by an earlier instance.
        Database.LiveGift_LIST = null;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.qiniu_live_givinggifts_layout, null);
        viewPager = (ViewPager) mMenuView.findViewById(R.id.view_pager);
        my_bill = (TextView) mMenuView.findViewById(R.id.my_bill);
        remaining_sum = (TextView) mMenuView.findViewById(R.id.remaining_sum);
        goto_recharge = (TextView) mMenuView.findViewById(R.id.goto_recharge);
        // Needs remaining_sum, so it runs only after the view lookups above.
        setBeans(beans);

        my_bill.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);

                // A non-empty token in the shared user map decides whether the bill screen or the
                // login screen opens.
                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
                    Intent bean_recharge = new Intent();
                    bean_recharge.setClass(context, MyGiftBillListActivity.class);
                    // The bill screen is opened with type "2".
                    bean_recharge.putExtra("type", "2");
                    context.startActivity(bean_recharge);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        goto_recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Same login check as the bill link, with a smaller press scale of 0.75.
                ServiceUtils.ButtonClickZoomInAnimation(v, 0.75f);

                if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
                    Intent bean_recharge = new Intent();
                    bean_recharge.setClass(context, BeanRechargeListActivity.class);
                    bean_recharge.putExtra("cid", GivingGiftsPopupWindow.this.cid);
                    context.startActivity(bean_recharge);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(CommonUtil.dip2px(260));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with the focusable setting and the non-null transparent background, touches
        // outside the window dismiss it.
        this.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // ACTION_OUTSIDE events close the popup and are reported as consumed; other touches
            // pass through.
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Runs last, once the content view and size are set; the pager stays empty until the
        // request succeeds.
        getList(null);
    }
}
