/*
 * Shows one video's detail screen: a player sized to 16:9, the title and description, an episode
 * grid, a recommendation list, and a comment panel with paging and posting. Callers set the static
 * URL, TITLE, STATE and vid_str through toActivityVideo or toActivityVideoDetailFromNormal, then
 * start the activity; onCreate reads those statics to start playback and to request details and
 * the first comment page. Network results come back through TaskCallback objects that write into
 * shared fields such as commentList, position_current, start_Refresh and has_goods. The three
 * inner adapters read those fields when the lists redraw. Episode taps, auto-play and
 * recommendation taps all switch videos by rewriting URL and calling setUp then setplay on the
 * same player view.
 */
package com.belrerel.store.ui.activity.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.ksyunplayer.AutoMediaPlayerListener;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayerManager;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频播放详情界面
 * 其中参数：
 * STATE：播放状态
 * URL：播放链接
 * <p>
 * <p>
 * vid:为视频ID
 */

@SuppressLint("InflateParams")
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Episode grid adapter; it is created only when the detail response lists more than one link,
     * and episode switches call notifyDataSetChanged on it so the play icon moves to the new
     * position.
     */
    private AnthologyAdapter adapter;//选集
    private CommentAdapter cadapter;
    private RecommendAdapter recAdapter;//推荐
    /**
     * Set in onPause from the shared player's isPlaying and consumed once in onResume, so a video
     * the user had paused stays paused after the screen comes back.
     */
    private boolean isplay = false;
    /**
     * Player state handed over by the launcher; -1 until a launch helper runs, and toActivityVideo
     * fixes it to 3. Only the non-direct path in setVideoPlay passes it to the player.
     */
    public static int STATE = -1;
    public static String URL;
    public static String TITLE;

    /**
     * Cleared every time a new URL starts playing; onDestroy releases all players only while this
     * is false.
     */
    public static boolean videoDetailQuit = false;

    /**
     * True when launched by toActivityVideo (start a fresh playback) and false when an existing
     * player's state is carried over or a recommendation is opened; it also decides whether the
     * detail response's cover image goes onto the player thumbnail.
     */
    static boolean isDirectPlay = false;

    /**
     * Static so code outside this activity can reach the current screen's auto-advance handler; it
     * is assigned in onCreate and nulled in onDestroy, so callers must check for null.
     */
    public static AutoMediaPlayerListener autoPlayListener;
    private KSYunMediaPlayer videoplayer;

    private RelativeLayout left_return_btn;
    private ScrollView video_all_info_rl;

    private LinearLayout the_comment_layout;
    private TextView comment_num_tv;
    private ImageView collection_iv;
    private ImageView share_iv;
    private RelativeLayout video_info_rl;
    private TextView video_title_tv;
    private TextView video_detail_tv;
    private RelativeLayout video_select_rl;

    private RelativeLayout video_recommend_rl;
    private GridViewForScrollView video_list_gridview;
    private ListViewForScrollView video_recommend_listview;
    private LinearLayout all_comment_rl;
    private ImageView close_comment_iv;
    private RoundImageView head_image;
    private EditText edit_comment_et;
    private TextView btn_send;
    private NewPullToRefreshView comment_refresh_view;
    private ListView all_comment_listview;

    private LinearLayout loading_lay;
    private TextView noGoods;
    private View view_loading;

    /**
     * Recommendations from the last detail response that had a non-empty "tuijian" entry; the
     * field is not cleared before a new request, so a response without that key leaves the earlier
     * list in place.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> tuijianList = null;
    /**
     * Busy flag shared by paging, pull-down refresh and comment posting; a new comment request
     * starts only while it is false, and both task callbacks reset it.
     */
    private boolean start_Refresh = false;
    /**
     * Becomes false when a comment request fails or returns a code other than 1000, which stops
     * scroll paging until a later successful load sets it back to true.
     */
    private boolean has_goods = true;

    private ArrayList<LinkedHashTreeMap<String, Object>> commentList = null;
    /**
     * Static video id used by every comment and detail request; launchers set it, and the detail
     * response or a recommendation tap can overwrite it while the screen is open.
     */
    private static String vid_str = "";
    /**
     * Episode links split from the detail response's "link" field; the episode adapter and
     * onAutoPlay index it by position_current.
     */
    private String[] linkStrArray;
    private int position_current = 0;//当前正在播放的第几个视频
    /**
     * Mirrors whether the comment box holds text; the send button ignores taps while it is false.
     */
    private boolean click_bool = false;

    /**
     * Root view, passed as a ViewGroup to the network tasks for the initial and refresh loads;
     * paging passes null instead.
     */
    private View layout;

    /**
     * Share payload filled from the detail response (or TITLE on fallback) and handed to ShareUtil
     * when the share icon is tapped.
     */
    private String mShareContent = "";
    private String mSharePicurl = "";
    private String mShareUrl = "";

    //获取屏幕的宽度
    private int screenWidth;

    // 测试用的播放链接（未被使用）
    final String[] testUrls = {"rtmp://live.hkstv.hk.lxdns.com/live/hks",
            "http://playback.ks.zb.mi.com/record/live/107578_1467605748/hls/107578_1467605748.m3u8",
            "http://cdn.example/2017-01-10_58749ddaebbfc.mp4"};

    /**
     * Touch routing that can dismiss the soft keyboard on a touch outside the input before normal
     * dispatch.
     */
    @SuppressWarnings({"null", "deprecation"})
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Focus on the send button is excluded so tapping send does not first hide the
            // keyboard.
            if (v != null && v.getId() != R.id.btn_send) {
                if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, me)) {
                    EditTextHideAndShowKeyboardUtils.hideKeyboard(this, v);
                }
            }
            return super.dispatchTouchEvent(me);
        }
        // Moves other than ACTION_DOWN skip the activity's super implementation and go straight to
        // the window, falling back to onTouchEvent when the window does not consume the event.
        if (getWindow().superDispatchTouchEvent(me)) {
            return true;
        }
        return onTouchEvent(me);
    }

    /**
     * Restarts the comment list from offset 0: the nulled list and adapter make the next success
     * replace the data and attach a fresh CommentAdapter, rather than append to the old one.
     */
    private void getCommentData() {
        noGoods.setVisibility(View.GONE);
        start_Refresh = false;
        has_goods = true;
        commentList = null;
        cadapter = null;
        //获取评论列表内容
        this.getCommentList(0, (ViewGroup) layout, false, false);
    }

    /**
     * Looks up all views and wires paging, pull-down refresh, send-button state and click
     * handling; screenWidth must already be set because the player height is derived from it.
     */
    @SuppressWarnings("unchecked")
    private void initview() {

        layout = findViewById(R.id.layout);

        videoplayer = (KSYunMediaPlayer) findViewById(R.id.videoplayer);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        video_all_info_rl = (ScrollView) findViewById(R.id.video_all_info_rl);
        the_comment_layout = (LinearLayout) findViewById(R.id.the_comment_layout);
        comment_num_tv = (TextView) findViewById(R.id.comment_num_tv);
        collection_iv = (ImageView) findViewById(R.id.collection_iv);

        share_iv = (ImageView) findViewById(R.id.share_iv);
        video_info_rl = (RelativeLayout) findViewById(R.id.video_info_rl);

        video_title_tv = (TextView) findViewById(R.id.video_title_tv);
        video_detail_tv = (TextView) findViewById(R.id.video_detail_tv);
        video_select_rl = (RelativeLayout) findViewById(R.id.video_select_rl);
        video_recommend_rl = (RelativeLayout) findViewById(R.id.video_recommend_rl);
        video_list_gridview = (GridViewForScrollView) findViewById(R.id.video_list_gridview);
        video_recommend_listview = (ListViewForScrollView) findViewById(R.id.video_recommend_listview);
        all_comment_rl = (LinearLayout) findViewById(R.id.all_comment_rl);
        close_comment_iv = (ImageView) findViewById(R.id.close_comment_iv);
        head_image = (RoundImageView) findViewById(R.id.head_image);
        edit_comment_et = (EditText) findViewById(R.id.edit_comment_et);
        btn_send = (TextView) findViewById(R.id.btn_send);
        comment_refresh_view = (NewPullToRefreshView) findViewById(R.id.comment_refresh_view);
        all_comment_listview = (ListView) findViewById(R.id.all_comment_listview);
        //自动加载
        view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
        // The loading row and the "no goods" text come from a separately inflated footer view, not
        // from the activity layout.
        loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

        //设置播放器的宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoplayer.getLayoutParams();
        // Fixes the player at a 16:9 aspect ratio from the screen width using integer math; for
        // example, 1080 px wide gives 1080 * 9 / 16 = 607 px high.
        params.height = screenWidth * 9 / 16;
        videoplayer.setLayoutParams(params);

        // The footer is added before any adapter is set, so it shows below the comment rows for
        // the life of the list.
        all_comment_listview.addFooterView(view_loading);
        all_comment_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否到了自动加载附近了（ListView中的getLastVisiblePosition记录着是第几个item）
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && commentList != null
                            && commentList.size() != 0
                            && has_goods
                            && !start_Refresh) {
                        // Sets the busy flag before the request so repeated idle events do not
                        // fire duplicate page loads. The offset is the number already loaded: with
                        // 20 comments the request asks for count 20 with page size 10, and add_in
                        // true appends the result.
                        start_Refresh = true;
                        loading_lay.setVisibility(View.VISIBLE);
                        //获取下一页的评论列表内容
                        getCommentList(commentList.size(), null, false, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Pull-down refresh reloads from offset 0 with from_top_man and add_in both true, so a
        // non-empty reply replaces the current comments in place; it is ignored while another
        // comment load is running.
        comment_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                if (!start_Refresh) {
                    start_Refresh = true;
                    getCommentList(0, (ViewGroup) layout, true, true);
                }
            }
        });

        // Keeps click_bool and the send button's background in step with whether the box holds
        // text on every edit.
        edit_comment_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence et, int start, int before, int count) {
                if (et != null && et.length() != 0) {
                    click_bool = true;
                    btn_send.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                } else {
                    click_bool = false;
                    btn_send.setBackgroundResource(R.drawable.ellipse_gray_background_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence et, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable et) {
            }
        });
        // Re-runs the same text check on every layout pass, with identical handling whether or not
        // the keyboard is reported shown. This keeps the button state right after layout changes
        // such as the keyboard opening or closing, or the text being cleared after a send.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (EditTextHideAndShowKeyboardUtils.isKeyboardShown(layout.getRootView())) {
                    final String comment_str = edit_comment_et.getText().toString();
                    if (comment_str == null || comment_str.equals("")) {
                        click_bool = false;
                        btn_send.setBackgroundResource(R.drawable.ellipse_gray_background_bg);
                    } else {
                        click_bool = true;
                        btn_send.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                    }
                } else {
                    final String comment_str = edit_comment_et.getText().toString();
                    if (comment_str == null || comment_str.equals("")) {
                        click_bool = false;
                        btn_send.setBackgroundResource(R.drawable.ellipse_gray_background_bg);
                    } else {
                        click_bool = true;
                        btn_send.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
                    }
                }
            }
        });

        //左方向的按钮的事件
        left_return_btn.setOnClickListener(this);
        // Every click here goes through the single onClick switch keyed on view id.
        the_comment_layout.setOnClickListener(this);
        collection_iv.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        close_comment_iv.setOnClickListener(this);
        btn_send.setOnClickListener(this);

    }

    /**
     * Starts playback from the static launch values; it must run after initview has found
     * videoplayer.
     */
    private void setVideoPlay() {
        videoDetailQuit = false;
        // Direct launches load URL from scratch and start it through the CLICK_ITEM2 path.
        if (isDirectPlay) {
            videoplayer.setUp(URL, "", false, "");
            videoplayer.setplay(KSYunMediaPlayer.CLICK_ITEM2);
            videoplayer.setUp(URL, "", false, "");
            videoplayer.setplay(KSYunMediaPlayer.CLICK_ITEM2);
        } else {
            // Carries the caller's player over: the title and STATE are applied, the player is
            // marked as coming from the normal-size view and gets a surface added.
            videoplayer.setUpForVideoDetail(URL, TITLE);
            videoplayer.setState(STATE);
            videoplayer.isFullscreenFromNormal = true;
            videoplayer.addSurfaceView();
            // The manager keeps one listener; the previous one receives onCompletion before this
            // screen's player takes the slot.
            if (KSYunMediaPlayerManager.intance().listener != null) {
                KSYunMediaPlayerManager.intance().listener.onCompletion();
            }
            KSYunMediaPlayerManager.intance().listener = videoplayer;
        }
    }

    /**
     * Launch helper for fresh playback: it sets the statics (STATE 3, direct play) before starting
     * the activity, because onCreate reads them rather than Intent extras.
     */
    public static void toActivityVideo(Context context, String url, String title, String vidstr) {
        STATE = 3;
        URL = url;
        TITLE = title;
        isDirectPlay = true;
        vid_str = vidstr;
        context.startActivity(new Intent(context, VideoDetailActivity.class));
    }

    /**
     * Launch helper that continues a player already running elsewhere; the given state is passed
     * through to the player by setVideoPlay.
     */
    public static void toActivityVideoDetailFromNormal(Context context, int state, String url, String title, String vidstr) {
        //播放器的状态 （如果有暂停、播放、全屏、小屏）
        STATE = state;
        URL = url;
        TITLE = title;
        isDirectPlay = false;
        vid_str = vidstr;
        context.startActivity(new Intent(context, VideoDetailActivity.class));
    }

    /**
     * Requests one page of comments for vid_str. count_num is the offset, from_top_man clears the
     * list before appending and add_in allows merging into an existing list; with add_in false and
     * a non-empty list, a successful reply only refreshes the adapter and the visibility of the
     * empty-state text.
     */
    public void getCommentList(int count_num, ViewGroup layout, final boolean from_top_man, final boolean add_in) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("vid", vid_str);
        // Page size is fixed at 10 and count is the offset of the first comment to return.
        params.put("num", 10);
        params.put("count", count_num);
        params.putAll(HttpRequest.getRequestParameters());
        // The interface id is written after the shared request parameters, so it takes precedence
        // if those parameters already contain the key.
        params.put("interface", HttpURL.Interface107);

        final String jString = JsonHelper.toJson(params);
        final PublicGetListTask pt = new PublicGetListTask("", this, layout, jString);
        pt.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // The refresh header and busy flag are reset before the result is checked, so both
                // success codes and error codes release them.
                comment_refresh_view.onHeaderRefreshComplete();
                start_Refresh = false;
                if (pt.code == 1000) {
                    if (pt.PUBLIC_LIST != null && pt.PUBLIC_LIST.size() != 0) {
                        // With no current comments the new page replaces the list reference; the
                        // adapter is nulled because it still points at the old list object.
                        if (commentList == null || commentList.size() == 0) {
                            commentList = pt.PUBLIC_LIST;
                            cadapter = null;
                        } else {
                            // Otherwise the page is merged into the same list object, so the
                            // existing adapter only needs notifyDataSetChanged. An empty page
                            // leaves the list untouched, even on a top refresh.
                            if (add_in && commentList != null) {
                                if (from_top_man) {//表示从顶部刷新的时候要清除以前的数据
                                    commentList.removeAll(commentList);
                                }

                                for (int i = 0; i < pt.PUBLIC_LIST.size(); i++) {
                                    commentList.add(pt.PUBLIC_LIST.get(i));
                                }
                            }
                        }
                    }

                    if (commentList == null || commentList.size() == 0) {
                        noGoods.setVisibility(View.VISIBLE);
                    } else {
                        noGoods.setVisibility(View.GONE);
                    }
                    has_goods = true;
                    // Only a null adapter (first load or a replaced list) gets a new adapter; an
                    // empty result can create an adapter over a null list, which reports zero
                    // rows.
                    if (cadapter == null) {
                        cadapter = new CommentAdapter(VideoDetailActivity.this, commentList);
                        all_comment_listview.setAdapter(cadapter);
                    } else {
                        cadapter.notifyDataSetChanged();
                    }
                } else {
                    // Any code other than 1000 is treated as the end of the data: paging stops and
                    // the empty-state text is shown while the loaded rows stay.
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                loading_lay.setVisibility(View.GONE);

            }

            @Override
            public void onFailed() {
                comment_refresh_view.onHeaderRefreshComplete();
                noGoods.setVisibility(View.VISIBLE);
                loading_lay.setVisibility(View.GONE);
                has_goods = false;
                start_Refresh = false;
            }
        });
    }

    /**
     * Posts commentStr for vid_str using the logged-in user's token; onClick calls it only after
     * checking that a token exists.
     */
    public void getSendMessage(String commentStr) {

        HashMap<String, Object> params = new HashMap<>();

        // The content key is spelled "comtent", and CommentAdapter reads the same key back from
        // each comment.
        params.put("token", Database.USER_MAP.get("token"));
        params.put("vid", vid_str);
        params.put("comtent", commentStr);
        params.putAll(HttpRequest.getRequestParameters());
        params.put("interface", HttpURL.Interface108);

        final String jString = JsonHelper.toJson(params);
        final PublicGetTask pt = new PublicGetTask("", this, (ViewGroup) layout, jString);
        pt.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (pt.code == 1000) {
                    // After a successful post the list reloads from the top with the busy flag
                    // already set, the keyboard is hidden and the box is cleared; clearing the
                    // text triggers the watcher, which greys the send button again.
                    start_Refresh = true;
                    getCommentList(0, (ViewGroup) layout, true, true);
                    EditTextHideAndShowKeyboardUtils.hideKeyboard(VideoDetailActivity.this, edit_comment_et);
                    edit_comment_et.setText("");
                } else {
                    VdsAgent.showToast(Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT));
                }
            }

            @Override
            public void onFailed() {
                VdsAgent.showToast(Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT));
            }
        });
    }

    /**
     * Fetches title, description, comment count, share data, episode links and recommendations for
     * one video id and fills the header views from them. If the call fails or returns nothing,
     * only the TITLE already known is shown, and the episode and recommendation sections are
     * hidden.
     */
    @SuppressWarnings("unchecked")
    public void getVideoDetailList(String vidstr) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vid", vidstr);
        params.putAll(HttpRequest.getRequestParameters());
        params.put("interface", HttpURL.Interface106);

        final String jString = JsonHelper.toJson(params);
        final PublicGetMapTask pt = new PublicGetMapTask("", this, (ViewGroup) layout, jString);
        pt.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                String des = "";
                String src = "";
                String linkStr = "";
                String comment_num = "";
                String vid = "";

                // Success needs code 1000 and a non-empty map; anything else takes the TITLE-only
                // fallback in the else branch.
                if (pt.code == 1000 && pt.mapLIST != null && pt.mapLIST.size() != 0) {
                    video_info_rl.setVisibility(View.VISIBLE);
                    // A non-empty server title replaces the static TITLE, so later episode labels
                    // and share content use the server's value.
                    if (pt.mapLIST.get("title") != null
                            && !pt.mapLIST.get("title").equals("")) {
                        TITLE = pt.mapLIST.get("title").toString();
                    }
                    if (TITLE != null) {
                        video_title_tv.setText(TITLE);
                    }

                    mShareContent = TITLE;

                    if (pt.mapLIST.get("des") != null
                            && !pt.mapLIST.get("des").equals("")) {
                        video_detail_tv.setVisibility(View.VISIBLE);
                        des = pt.mapLIST.get("des").toString();

                        video_detail_tv.setText(des);
                    } else {
                        video_detail_tv.setVisibility(View.GONE);
                    }

                    // The count may arrive as a float string; for example, "12.0" parses to 12.0
                    // and is truncated to "12", and "0.0" becomes "0", so Integer.valueOf always
                    // sees a whole number.
                    if (pt.mapLIST.get("num") != null
                            && !pt.mapLIST.get("num").equals("")) {
                        comment_num = pt.mapLIST.get("num").toString();
                        if (Float.parseFloat(comment_num) == 0) {
                            comment_num = "0";
                        } else {
                            comment_num = "" + (int) Float.parseFloat(comment_num);
                        }
                    } else {
                        comment_num = "0";
                    }
                    comment_num_tv.setText(String.format(getResources().getString(R.string.the_comment), Integer.valueOf(comment_num)));

                    // A returned vid replaces the static id, so later comment requests and posts
                    // use the server's id.
                    if (pt.mapLIST.get("vid") != null
                            && !pt.mapLIST.get("vid").equals("")) {
                        vid = pt.mapLIST.get("vid").toString();
                        vid_str = vid;
                    }

                    if (pt.mapLIST.get("src") != null
                            && !pt.mapLIST.get("src").equals("")) {
                        src = pt.mapLIST.get("src").toString();
                    }
                    mSharePicurl = src;
                    // The cover image is applied to the player thumbnail only on direct launches;
                    // carried-over players keep their current surface.
                    if (isDirectPlay) {
                        ImageLoader.setPicture(src, videoplayer.thumb, ImageView.ScaleType.CENTER_CROP);
                    }

                    if (pt.mapLIST.get("sharelink") != null
                            && !pt.mapLIST.get("sharelink").equals("")) {
                        mShareUrl = pt.mapLIST.get("sharelink").toString();
                    }

                    if (pt.mapLIST.get("link") != null
                            && !pt.mapLIST.get("link").equals("")) {
                        linkStr = pt.mapLIST.get("link").toString();
                    }

                    // Links are separated by ";"; an empty link field yields whatever
                    // ServiceUtils.stringSplit returns for an empty string, and the checks below
                    // treat null or one link as no episode list.
                    linkStrArray = ServiceUtils.stringSplit(linkStr, ";");

                    // The episode grid appears only for two or more links. The currently playing
                    // URL picks position_current: with links "a;b;c" and URL "b", position_current
                    // is 1 and the title reads TITLE（2）. If no link matches, position_current
                    // keeps its previous value.
                    if (linkStrArray != null && linkStrArray.length > 1) {
                        video_select_rl.setVisibility(View.VISIBLE);
                        for (int i = 0; i < linkStrArray.length; i++) {
                            if (linkStrArray[i].equals(URL)) {
                                position_current = i;
                                video_title_tv.setText(TITLE + "（" + (position_current + 1) + "）");
                                break;
                            }
                        }
                        adapter = new AnthologyAdapter(VideoDetailActivity.this, linkStrArray);

                        video_list_gridview.setAdapter(adapter);
                        ServiceUtils.setGridViewHeightBasedOnChildren(video_list_gridview, 6);

                    } else {
                        video_select_rl.setVisibility(View.GONE);
                    }

                    // The recommendation list is cast straight from the parsed map, so it must
                    // arrive as a list of maps.
                    if (pt.mapLIST.get("tuijian") != null
                            && !pt.mapLIST.get("tuijian").equals("")) {
                        tuijianList = (ArrayList<LinkedHashTreeMap<String, Object>>) pt.mapLIST.get("tuijian");
                    }
                    if (tuijianList != null && tuijianList.size() != 0) {
                        video_recommend_rl.setVisibility(View.VISIBLE);
                        recAdapter = new RecommendAdapter(VideoDetailActivity.this, tuijianList);
                        video_recommend_listview.setAdapter(recAdapter);
                        ServiceUtils.setListViewHeightBasedOnChildren(video_recommend_listview);
                    } else {
                        video_recommend_rl.setVisibility(View.GONE);
                    }
                } else {
                    // Without usable details the header falls back to the launch TITLE and hides
                    // the whole info block when there is none.
                    mShareContent = TITLE;
                    if (TITLE != null) {
                        video_info_rl.setVisibility(View.VISIBLE);
                        video_title_tv.setText(TITLE);
                    } else {
                        video_info_rl.setVisibility(View.GONE);
                    }

                    video_select_rl.setVisibility(View.GONE);
                    video_recommend_rl.setVisibility(View.GONE);
                }

            }

            // Same fallback as an unusable response: title from TITLE only, episode and
            // recommendation sections hidden.
            @Override
            public void onFailed() {

                mShareContent = TITLE;

                if (TITLE != null) {
                    video_info_rl.setVisibility(View.VISIBLE);
                    video_title_tv.setText(TITLE);
                } else {
                    video_info_rl.setVisibility(View.GONE);
                }

                video_select_rl.setVisibility(View.GONE);
                video_recommend_rl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Single click dispatcher for the header, comment panel and share controls; VdsAgent.onClick
     * is called before the switch for every view.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.collection_iv://点击收藏图标
                ServiceUtils.ButtonClickZoomInAnimation(collection_iv, 0.9f);
                break;

            case R.id.left_return_btn://点击左方向的按钮
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                // Leaving through the back arrow clears the fullscreen flag and releases every
                // player before finishing, the same path as the hardware back key.
                KSYunMediaPlayer.isClickFullscreen = false;
                KSYunMediaPlayer.releaseAllVideos();
                finish();
                break;

            case R.id.the_comment_layout://点击评论图标
                ServiceUtils.ButtonClickZoomInAnimation(the_comment_layout, 0.9f);
                // Opening comments fades the detail scroll view out and the comment panel in over
                // 300 ms; close_comment_iv reverses the two.
                ServiceUtils.setAnimatorSetHide(video_all_info_rl, 300);
                ServiceUtils.setAnimatorSetShow(all_comment_rl, 300);
                break;
            case R.id.close_comment_iv://点击关闭按钮
                ServiceUtils.ButtonClickZoomInAnimation(close_comment_iv, 0.85f);
                ServiceUtils.setAnimatorSetShow(video_all_info_rl, 300);
                ServiceUtils.setAnimatorSetHide(all_comment_rl, 300);
                break;
            case R.id.share_iv://分享图标
                ServiceUtils.ButtonClickZoomInAnimation(share_iv, 0.9f);
                // Shares the values captured from the last detail response, or only the title when
                // that failed.
                ShareUtil.initOnekeyShare(VideoDetailActivity.this, mShareContent, mSharePicurl, mShareUrl);
                break;
            case R.id.btn_send://点击发送评论
                // click_bool guards against taps with an empty box; the string check below repeats
                // the guard on the current text.
                if (click_bool) {
                    final String comment_str = edit_comment_et.getText().toString();
                    if (!comment_str.equals("") && comment_str.length() > 0) {
                        ServiceUtils.ButtonClickZoomInAnimation(btn_send, 0.9f);
                        // A stored, non-empty token is needed to post; without one the login
                        // screen opens and the comment text stays in the box.
                        if (Database.USER_MAP != null
                                && !Database.USER_MAP.equals("")
                                && Database.USER_MAP.get("token") != null
                                && !Database.USER_MAP.get("token").equals("")) {
                            getSendMessage(comment_str);
                        } else {
                            startActivity(new Intent(VideoDetailActivity.this, LoginActivity.class));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forces portrait, builds the views, starts playback, installs the auto-advance handler and
     * then requests details and the first comment page, in an order where each step needs the one
     * before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断手机是否是横向，如果是横向，就转成竖屏
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.video_detail_player);

        ActivityUtils.setStatusBarBackgroundColor(this, Color.BLACK);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // screenWidth has to be known before initview, which sizes the player from it.
        screenWidth = displayMetrics.widthPixels;

        initview();

        setVideoPlay();

        // When called, advances to the next episode link if one exists; on the last link, or with
        // no links, it does nothing. It reuses the same setUp and setplay sequence as a manual
        // episode tap.
        autoPlayListener = new AutoMediaPlayerListener() {
            @Override
            public void onAutoPlay() {
                if (linkStrArray != null
                        && position_current < linkStrArray.length - 1) {
                    position_current++;

                    URL = linkStrArray[position_current];
                    videoDetailQuit = false;
                    videoplayer.setUp(URL, "", false, "");
                    videoplayer.setplay(KSYunMediaPlayer.CLICK_ITEM2);
                    video_title_tv.setText(TITLE + "（" + (position_current + 1) + "）");
                    // adapter is created only for two or more links, and the bounds check above
                    // only passes when that is the case.
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // vid_str was set by the launch helper; the detail response may replace it, but the
        // comment request below is issued right away with the launch value.
        getVideoDetailList(vid_str);
        getCommentData();
    }

    /**
     * Drops the static auto-play hook so it no longer refers to this destroyed screen, and
     * releases players only while no playback path has set videoDetailQuit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        autoPlayListener = null;
        if (!videoDetailQuit) {
            KSYunMediaPlayer.isClickFullscreen = false;
            KSYunMediaPlayer.releaseAllVideos();
        }
    }

    /**
     * The back key is consumed here: players are released and the activity finishes without
     * calling the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KSYunMediaPlayer.isClickFullscreen = false;
            KSYunMediaPlayer.releaseAllVideos();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records whether the shared player was playing, so onResume only restarts it in that case.
        isplay = KSYunMediaPlayerManager.intance().ksyMediaPlayer.isPlaying();
        // After pausing the shared media player, the view's state is set to paused so its controls
        // match.
        KSYunMediaPlayerManager.intance().ksyMediaPlayer.pause();
        videoplayer.setState(KSYunMediaPlayer.CURRENT_STATE_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-shot restart: the flag is cleared first so a later resume after a user pause does
        // not start playback again.
        if (isplay) {
            isplay = false;
            KSYunMediaPlayerManager.intance().ksyMediaPlayer.start();
            videoplayer.setState(KSYunMediaPlayer.CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Reloads the current user's avatar beside the comment box on every start, so a login done in
     * LoginActivity shows when the user returns; with no avatar the view is left as it was.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (Database.USER_MAP != null
                && Database.USER_MAP.get("clogo") != null
                && !Database.USER_MAP.get("clogo").equals("")) {
            ImageLoader.setPicture(Database.USER_MAP.get("clogo"), head_image, ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Numbered episode grid over linkStrArray; the cell at position_current shows a play icon
     * instead of its number, and tapping another cell switches playback to that link.
     */
    class AnthologyAdapter extends BaseAdapter {
        private String[] ic_AnthologyItem;
        private LayoutInflater flater = null;

        public AnthologyAdapter(Context content, String[] AnthologyItem) {
            ic_AnthologyItem = AnthologyItem;
            flater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return (ic_AnthologyItem != null) ? ic_AnthologyItem.length : 0;
        }

        public Object getItem(int position) {
            return ic_AnthologyItem[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            AnthologyViewHolder holder;
            if (convertView == null) {
                holder = new AnthologyViewHolder();
                convertView = flater.inflate(R.layout.video_detail_anthology_item_lay, null);
                holder.anthology_num = (TextView) convertView.findViewById(R.id.anthology_num);
                holder.play_image = (ImageView) convertView.findViewById(R.id.play_image);
                convertView.setTag(holder);
            } else {
                holder = (AnthologyViewHolder) convertView.getTag();
            }

            // Recycled cells are reset first so a play icon from an earlier position does not
            // remain.
            holder.play_image.setVisibility(View.GONE);
            if (ic_AnthologyItem != null && ic_AnthologyItem.length != 0) {
                if (position == position_current) {
                    holder.anthology_num.setText("");
                    holder.play_image.setVisibility(View.VISIBLE);
                } else {
                    holder.anthology_num.setText((position + 1) + "");
                    holder.play_image.setVisibility(View.GONE);
                }

                // The listener is rebuilt on every bind, so the position it captures always
                // matches the cell's current row.
                holder.anthology_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Tapping the episode already playing is ignored; any other tap restarts
                        // the player on that link, moves position_current and refreshes the grid
                        // through the outer adapter field.
                        if (position != position_current) {
                            ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
                            URL = ic_AnthologyItem[position];
                            videoDetailQuit = false;
                            videoplayer.setUp(URL, "", false, "");
                            videoplayer.setplay(KSYunMediaPlayer.CLICK_ITEM2);
                            position_current = position;
                            video_title_tv.setText(TITLE + "（" + (position_current + 1) + "）");
                            adapter.notifyDataSetChanged();

                        }
                    }
                });
            }
            return convertView;
        }

        class AnthologyViewHolder {
            public TextView anthology_num;
            public ImageView play_image;
        }
    }

    /**
     * Renders comment rows from the list passed in; getCommentList mutates that same list object
     * and calls notifyDataSetChanged, or replaces the adapter when the list reference changes.
     */
    class CommentAdapter extends BaseAdapter {
        private ArrayList<LinkedHashTreeMap<String, Object>> list;
        private LayoutInflater flater = null;

        public CommentAdapter(Context content, ArrayList<LinkedHashTreeMap<String, Object>> list) {
            this.list = list;
            flater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return (list != null) ? list.size() : 0;
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = flater.inflate(R.layout.video_detail_comment_listview_item, null);
                holder.head_image = (RoundImageView) convertView.findViewById(R.id.head_image);
                holder.the_name = (TextView) convertView.findViewById(R.id.the_name);
                holder.the_time = (TextView) convertView.findViewById(R.id.the_time);
                holder.the_content = (TextView) convertView.findViewById(R.id.the_content);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            if (list != null && list.size() != 0) {
                String phone_num = "";
                if (list.get(position).get("phone") != null
                        && !list.get(position).get("phone").equals("")) {
                    phone_num = list.get(position).get("phone").toString();
                }

                String nickname = "";
                if (list.get(position).get("nick") != null
                        && !list.get(position).get("nick").equals("")) {
                    nickname = list.get(position).get("nick").toString();
                }

                // A nickname is shown quoted after a tab; without one the phone value is passed
                // through ServiceUtils.dosubtext, which receives an empty string when the phone is
                // missing too.
                if (!nickname.equals("")) {
                    holder.the_name.setText(getResources().getString(R.string.user) + "\t'" + nickname + "'");
                } else {
                    holder.the_name.setText(getResources().getString(R.string.user) + ServiceUtils.dosubtext(phone_num));
                }


                if (list.get(position).get("clogo") != null
                        && !list.get(position).get("clogo").equals("")) {
                    ImageLoader.setPicture(list.get(position).get("clogo").toString(), holder.head_image, ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder.head_image.setImageResource(R.drawable.grzx_tx);
                }

                if (list.get(position).get("comtent") != null
                        && !list.get(position).get("comtent").equals("")) {
                    String comment_str = list.get(position).get("comtent").toString();
                    holder.the_content.setText(comment_str);
                } else {
                    holder.the_content.setText("");
                }
                String addtime = "";
                // A time of "0" counts as missing, so DateUtil.timesOne receives an empty string
                // in that case.
                if (list.get(position).get("addtime") != null
                        && !list.get(position).get("addtime").equals("")
                        && !list.get(position).get("addtime").equals("0")) {
                    addtime = list.get(position).get("addtime").toString();
                }

                holder.the_time.setText(String.format(getResources().getString(R.string.send_time), DateUtil.timesOne(addtime)));

            }
            return convertView;
        }

        class CommentViewHolder {
            public RoundImageView head_image;
            public TextView the_name;
            public TextView the_time;
            public TextView the_content;
        }
    }

    /**
     * Lists recommended videos; tapping a row loads that video into this same screen instead of
     * starting a new activity.
     */
    class RecommendAdapter extends BaseAdapter {
        private ArrayList<LinkedHashTreeMap<String, Object>> list;
        private LayoutInflater flater = null;

        public RecommendAdapter(Context content, ArrayList<LinkedHashTreeMap<String, Object>> list) {
            this.list = list;
            flater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return (list != null) ? list.size() : 0;
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecommendViewHolder holder;
            if (convertView == null) {
                holder = new RecommendViewHolder();
                convertView = flater.inflate(R.layout.video_detail_recommend_listview_item, null);
                holder.listview_item = (RelativeLayout) convertView.findViewById(R.id.listview_item);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.the_name = (TextView) convertView.findViewById(R.id.the_name);
                holder.the_content = (TextView) convertView.findViewById(R.id.the_content);

                convertView.setTag(holder);
            } else {
                holder = (RecommendViewHolder) convertView.getTag();
            }

            if (list != null && list.size() != 0) {
                String src = "";
                if (list.get(position).get("src") != null
                        && !list.get(position).get("src").equals("")) {
                    src = list.get(position).get("src").toString();
                }
                // A missing src still reaches ImageLoader.setPicture as an empty string.
                ImageLoader.setPicture(src, holder.pic, ImageView.ScaleType.CENTER_CROP);


                String title_str = "";
                if (list.get(position).get("title") != null
                        && !list.get(position).get("title").equals("")) {
                    title_str = list.get(position).get("title").toString();
                    holder.the_name.setText(title_str);
                }

                if (list.get(position).get("des") != null
                        && !list.get(position).get("des").equals("")) {
                    String des = list.get(position).get("des").toString();
                    holder.the_content.setText(des);
                }

                // Copied into a final local so the click listener can capture it, since title_str
                // is reassigned above.
                final String titlestr = title_str;
                holder.listview_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);

                        String vidStr = "";
                        if (list.get(position).get("vid") != null
                                && !list.get(position).get("vid").equals("")) {
                            vidStr = list.get(position).get("vid").toString();
                        }

                        String urlstr = "";
                        if (list.get(position).get("link") != null
                                && !list.get(position).get("link").equals("")) {
                            urlstr = list.get(position).get("link").toString();
                        }

                        // Both an id and a link are needed; rows missing either ignore taps.
                        if (vidStr != null && !vidStr.equals("")
                                && urlstr != null && !urlstr.equals("")) {
                            ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);

                            URL = urlstr;
                            TITLE = titlestr;

                            // The switch counts as a non-direct play, so the next detail response
                            // will not replace the player thumbnail. The detail and comment
                            // reloads below use the new vid_str, and the episode selection is
                            // matched against the new URL.
                            isDirectPlay = false;
                            vid_str = vidStr;
                            videoDetailQuit = false;
                            videoplayer.setUp(URL, "", false, "");
                            videoplayer.setplay(KSYunMediaPlayer.CLICK_ITEM2);
                            getVideoDetailList(vid_str);
                            getCommentData();

                        }
                    }
                });
            }
            return convertView;
        }

        class RecommendViewHolder {
            public RelativeLayout listview_item;
            public ImageView pic;
            public TextView the_name;
            public TextView the_content;
        }
    }

}
