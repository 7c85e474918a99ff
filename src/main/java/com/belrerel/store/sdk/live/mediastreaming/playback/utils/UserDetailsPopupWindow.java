/*
 * Shows a scrolling list of users for the id passed in as tid, loaded 20 at a time by a network
 * task into the shared Database.LiveUserDetails. The constructor clears that list, adds a footer
 * holding a loading indicator and a "no more" label, and requests offset 0. Scrolling to the
 * footer while idle requests the next batch at the current list size. The start and has_goods
 * flags keep one request in flight at a time and stop paging once a request fails or returns a
 * code other than 1000. The adapter is created on the first non-empty success and afterwards only
 * notified.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.liveTask.GetLiveUserDetailsTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示用户列表的PopupWindow
 */
public class UserDetailsPopupWindow extends PopupWindow {
    private ListView listview;
    private Context context;
    private View mMenuView;
    private LinearLayout loading_lay;
    private TextView noGoods;
    private String tid;
    private View view_loading_more;
    private LayoutInflater inflater;
    private IRRecordListAdapter adapter;
    /**
     * True while a next-page request is running, so repeated idle scroll events do not send
     * duplicates; both callbacks reset it.
     */
    private boolean start = false;
    /**
     * Turns false after a failure or a code other than 1000; scroll paging then stops, since only
     * a successful request sets it back to true.
     */
    private boolean has_goods = true;

    public UserDetailsPopupWindow() {
    }

    /**
     * 创建UserDetailsPopupWindow
     *
     * @param context
     */
    public UserDetailsPopupWindow(final Activity context, String tid, int height) {
        super(context);
        this.context = context;
        this.tid = tid;
        // Cleared so the first request starts from an empty shared list.
        Database.LiveUserDetails = null;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.qiniu_user_details_lay, null);
        listview = (ListView) mMenuView.findViewById(R.id.goods_list);
        view_loading_more = inflater.inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);

        // The footer counts in the list's item count, so the last visible position equals count -
        // 1 only when the footer is on screen.
        listview.addFooterView(view_loading_more);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (Database.LiveUserDetails != null && Database.LiveUserDetails.size() != 0 && has_goods) {
                        if (!start) {
                            start = true;
                            loading_lay.setVisibility(View.VISIBLE);
                            // The offset is the number of users already loaded, e.g. 20 after the
                            // first batch.
                            getList(UserDetailsPopupWindow.this.tid, Database.LiveUserDetails.size(), null, false);
                        }
                    }
                }

            }
        });
        // The first request uses offset 0; a failure here closes the popup.
        getList(this.tid, 0, null, false);


        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        this.setContentView(mMenuView);

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * 用户列表数据请求
     */
    public void getList(String tid, final int num, ViewGroup progressbar, boolean cache) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tid", tid);
        map.put("num", 20);
        map.put("count", num);
        // Added after tid, num and count, so a common parameter with the same key would replace
        // them; the interface name is put last.
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface68);
        final String json = JsonHelper.toJson(map);

        final GetLiveUserDetailsTask task = new GetLiveUserDetailsTask("", context, progressbar, json, cache);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    // The adapter keeps the first list object it receives, so later batches appear
                    // only if they land in that same object before notifyDataSetChanged.
                    if (Database.LiveUserDetails != null && !Database.LiveUserDetails.equals("") && Database.LiveUserDetails.size() != 0) {
                        if (adapter == null) {
                            adapter = new IRRecordListAdapter(Database.LiveUserDetails);
                            listview.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A code other than 1000 shows the "no more" label and stops further paging.
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                start = false;
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                has_goods = false;
                start = false;
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                // Only a failed first request closes the popup; a failed later page keeps the rows
                // already shown.
                if (num == 0) {
                    UserDetailsPopupWindow.this.dismiss();
                }
            }
        });
    }


    /**
     * 用户列表的适配器
     */
    class IRRecordListAdapter extends BaseAdapter {
        /**
         * This field hides the outer class's inflater of the same name.
         */
        private LayoutInflater inflater = null;
        private ArrayList<LinkedHashTreeMap<String, Object>> items;

        public IRRecordListAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items) {
            super();
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Returns 0 for a null list.
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.qiniu_user_details_item, null);
                holder.image_anchor = (RoundImageView) view.findViewById(R.id.image_anchor);
                holder.name_anchor = (TextView) view.findViewById(R.id.name_anchor);
                holder.the_distance = (TextView) view.findViewById(R.id.the_distance);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (items != null && !items.equals("") && items.size() != 0) {
                String nick = "";
                if (items.get(position).get("nick") != null && !items.get(position).get("nick").equals("")) {
                    nick = items.get(position).get("nick").toString();
                }
                // When there is no nickname, the phone number is shown after passing through
                // ServiceUtils.dosubtext.
                if (nick.equals("") && items.get(position).get("phone") != null && !items.get(position).get("phone").equals("")) {
                    nick = ServiceUtils.dosubtext(items.get(position).get("phone").toString());
                }
                holder.name_anchor.setText(nick);

                // The text is cleared when there is no value, so a recycled row does not show the
                // previous user's distance.
                if (items.get(position).get("lengths") != null && !items.get(position).get("lengths").equals("")) {
                    holder.the_distance.setText("" + items.get(position).get("lengths").toString());
                } else {
                    holder.the_distance.setText("");
                }
                String clogo = "";
                if (items.get(position).get("clogo") != null && !items.get(position).get("clogo").equals("")) {
                    clogo = items.get(position).get("clogo").toString();
                }
                // An empty logo string is passed to the loader when the user has no logo.
                ImageLoader.setPicture(clogo, holder.image_anchor, ImageView.ScaleType.CENTER_CROP);
            }
            return view;
        }

        public class ViewHolder {
            public RoundImageView image_anchor;
            public TextView name_anchor;
            public TextView the_distance;
        }

    }
}
