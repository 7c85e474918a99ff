/*
 * Runs a portrait screen for watching a live stream or a replay. onCreate reads stream and room
 * details from the intent, configures and starts the texture video view, registers the viewer with
 * the server, builds the overlay views and then logs into the chat service so the chat room can be
 * joined. Incoming chat messages reach handleMessage through handler_rong, where setContent turns
 * gift messages into slide-in gift animations and text messages into danmaku before they are added
 * to the chat list. onStart and onStop start and stop two looping handlers, an audience refresh
 * and floating hearts, through the shared stopThread flag. Player errors either finish the
 * activity or schedule a reconnect through mHandler, which finishes instead when the activity is
 * paused.
 */
package com.belrerel.store.sdk.live.mediastreaming.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.live.mediastreaming.animationdan.DanmakuActionManager;
import com.belrerel.store.sdk.live.mediastreaming.animationdan.DanmakuChannel;
import com.belrerel.store.sdk.live.mediastreaming.animationdan.DanmakuEntity;
import com.belrerel.store.sdk.live.mediastreaming.animationright.GiftFrameLayout;
import com.belrerel.store.sdk.live.mediastreaming.animationright.GiftSendModel;
import com.belrerel.store.sdk.live.mediastreaming.playback.utils.GivingGiftsPopupWindow;
import com.belrerel.store.sdk.live.mediastreaming.playback.utils.MediaController;
import com.belrerel.store.sdk.live.mediastreaming.playback.utils.ShoppingPopupWindow;
import com.belrerel.store.sdk.live.mediastreaming.playback.utils.UserDetailsPopupWindow;
import com.belrerel.store.sdk.live.mediastreaming.playback.utils.Utils;
import com.belrerel.store.sdk.live.rongimlibchatroom.LiveKit;
import com.belrerel.store.sdk.live.rongimlibchatroom.controller.ChatListAdapter;
import com.belrerel.store.sdk.live.rongimlibchatroom.controller.RcLog;
import com.belrerel.store.sdk.live.rongimlibchatroom.ui.animation.HeartLayout;
import com.belrerel.store.sdk.live.rongimlibchatroom.ui.fragment.BottomPanelFragment;
import com.belrerel.store.sdk.live.rongimlibchatroom.ui.message.GiftMessage;
import com.belrerel.store.sdk.live.rongimlibchatroom.ui.widget.ChatListView;
import com.belrerel.store.sdk.live.rongimlibchatroom.ui.widget.InputPanel;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLNetworkManager;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements Handler.Callback so that handler_rong, built with this activity as its callback,
 * delivers chat events to handleMessage below.
 */
public class PLVideoTextureActivity extends FragmentActivity implements Handler.Callback{

    /**
     * Host names handed to PLNetworkManager's DNS cache service in onCreate; the service is
     * stopped again in onDestroy.
     */
    private static final String[] DEFAULT_PLAYBACK_DOMAIN_ARRAY = new String[]{"pili-live-rtmp.live.example", "pili-live-hdl.live.example", "pili-live-hls.live.example"};

    /**
     * The only what value mHandler reacts to; sendReconnectMessage posts it and mHandler ignores
     * any other value.
     */
    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    private PLVideoTextureView mVideoView;
    private View mLoadingView;//缓冲框布局
    /**
     * Stays null unless the intent carries a non-empty liveurl; the reconnect path reuses it to
     * reopen the same stream.
     */
    private String mVideoPath = null;
    private Toast mToast = null;//信息提示框
    /**
     * Starts true and is cleared only in onResume; a reconnect that fires while it is true
     * finishes the activity instead of retrying.
     */
    private boolean mIsActivityPaused = true;
    private MediaController mMediaController;//控制条
    /**
     * Serves as the chat room id, the key passed to the shopping and gift popups, the suffix of
     * the share link and the cid of gift requests; stays empty if the intent lacks it.
     */
    private String cid = "";//视频房间Id
    private String tid = "";//主播用户Tid
    private int mScreenHeight;//屏幕高度

    private GivingGiftsPopupWindow givinggiftsPopupWindow;//送礼物弹出框
    private ShoppingPopupWindow shoppingPopupWindow;//购物弹出框
    private UserDetailsPopupWindow userDetailsPopWin;//个人信息弹出框

    private String user = "";//主播姓名
    private String logo = "";//主播头像
    /**
     * Only "1" finishes the screen when playback completes; any other value restarts playback, and
     * only "2" gets a MediaController.
     */
    private String type = "1";//类型  1:直播  2:回放

    private ViewGroup background;
    private boolean close_up = false;//是否关闭聊天观看直播
    /**
     * Both looping handlers check this before doing work or reposting; onStart clears it and
     * onStop sets it.
     */
    private boolean stopThread = false;//是否停止线程
    private BottomPanelFragment bottomPanel;
    private LinearLayout head_title_layout;
    private RoundImageView my_head_image;
    private TextView name;
    private TextView num;
    private TextView the_details;//详细信息
    private LinearLayout spectator_layout;
    private ImageView btn_input;//输入框
    private ImageView the_close_up;//关闭聊天
    private ImageView the_shopping;//页面购物
    private ImageView the_share;//分享
    private ImageView btnGift;
    private ImageView the_return;
    private ChatListView chatListView;
    private HeartLayout heartLayout;
    private DanmakuActionManager danmakuActionManager ;
    /**
     * All three channels share one DanmakuActionManager, which receives every danmaku that
     * setContent adds.
     */
    private DanmakuChannel danA,danB,danC;//动画通道（A，B，C）
    /**
     * Two gift display slots; starGiftAnimation fills the first free one and queues the rest in
     * giftSendModelList.
     */
    private GiftFrameLayout giftFrameLayout1;
    private GiftFrameLayout giftFrameLayout2;
    /**
     * Shared source of the random heart colours.
     */
    private Random random = new Random();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //刷新观众logo
                    if(!stopThread){
                        getLiveAudienceLogoNum();
                        handler.sendEmptyMessageDelayed(1,15000);
                    }
                    break;
            }
        }
    };

    /**
     * Messages posted here go to this activity's handleMessage; it is registered with LiveKit
     * after connecting and removed in onDestroy.
     */
    private Handler handler_rong = new Handler(this);
    private String roomId;//房间ID
    private ChatListAdapter chatListAdapter;
    /**
     * Local bean balance: getViewBeansNum loads it, the gift popup listener compares it with a
     * gift's price, and a successful gift request reduces it.
     */
    private int beans = 0;//花豆数量

    /**
     * Requests a chat token from the Interface55 endpoint with reset set to 1 and, on code 1000
     * with a non-empty token, connects LiveKit as the current app user. On connection it registers
     * handler_rong, wires the input panel to send text messages and joins the room named by cid;
     * connection failures are only logged. The callback uses bottomPanel, so this must run after
     * initview.
     */
    private void fakeLogin() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("reset", "1");
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface55);
        String request_json = JsonHelper.toJson(map);

        final PublicGetMapTask task = new PublicGetMapTask("", this, null, request_json);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSucceed() {
                // Proceeds only on code 1000 with a non-empty token; any other result leaves the
                // viewer without chat and shows nothing.
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0  && task.mapLIST.get("token") != null && !task.mapLIST.get("token").equals("") ) {
                    String rongToken = task.mapLIST.get("token").toString();
                    String user = "";
                    // The chat user id is the server's userId when present, otherwise the stored
                    // phone value.
                    if(task.mapLIST.get("userId") != null && !task.mapLIST.get("userId").equals("")){
                        user = task.mapLIST.get("userId").toString();
                    }else{
                        user = Database.USER_MAP.get("phone");
                    }
                    String name = "";
                    if(Database.USER_MAP != null && Database.USER_MAP.size()!= 0 && Database.USER_MAP.get("nick") !=null && !Database.USER_MAP.get("nick").equals("")){
                        name = Database.USER_MAP.get("nick");
                    }
                    // Without a nickname, the display name is ServiceUtils.dosubtext applied to
                    // the saved phone_account setting, which defaults to the chat user id.
                    if(name.equals("")){
                        name = ServiceUtils.dosubtext(PreferenceHelper.getMyPreference().getSetting().getString("phone_account",user));
                    }
                    // Default portrait address, replaced by the stored clogo value when that is
                    // non-empty.
                    String portraitUri = "http://avatars.example/headpic.png";
                    if(Database.USER_MAP.get("clogo") != null && !Database.USER_MAP.get("clogo").equals("") && Database.USER_MAP.get("clogo").length() != 0){
                        portraitUri = Database.USER_MAP.get("clogo");
                    }
                    // Built before connecting and kept final so the connect callback can set it as
                    // the current chat user.
                    final UserInfo loginUser = getLoginUser(user ,name,portraitUri  );
                    LiveKit.connect(rongToken, new RongIMClient.ConnectCallback() {
                        // Reached through onSuccess below; the current user and event handler are
                        // set before the room is joined.
                        public void connectSuccess(String userId) {
                            RcLog.d("LoginActivity", "connect onSuccess");
                            LiveKit.setCurrentUser(loginUser);
                            LiveKit.addEventHandler(handler_rong);
                            bottomPanel.setInputPanelListener(new InputPanel.InputPanelListener() {
                                @Override
                                public void onSendClick(String text) {
                                    TextMessage msg = TextMessage.obtain(text);
                                    LiveKit.sendMessage(msg);
                                }
                            });
                            // The chat room id is the live room id.
                            roomId = cid;
                            joinChatRoom(roomId);
                        }
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            RcLog.d("LoginActivity", "connect onError = " + errorCode);
                        }
                        @Override
                        public void onSuccess(Object userId) {
                            connectSuccess((String) userId);
                        }
                        @Override
                        public void onTokenIncorrect() {
                            RcLog.d("LoginActivity", "connect onTokenIncorrect");
                        }
                    });
                }

            }
        });


    }

    /**
     * 获取登录用户
     * @param user_id
     * @param name
     * @param portraitUri
     * @return
     */
    public UserInfo getLoginUser(String user_id , String name , String portraitUri) {
        // Wraps the three values in a chat UserInfo, parsing the portrait string into a Uri.
        return new UserInfo(user_id, name, Uri.parse(portraitUri));
    }

    /**
     * Prepares an incoming chat message for the list and triggers its visual effect. For a
     * GiftMessage it rewrites the content into a "送了一个" plus gift name sentence and finds the gift
     * image, either from the JSON carried in the content or, when the content is empty, by
     * matching the message type against the id of an entry in Database.LiveGift_LIST. For a
     * TextMessage it adds a danmaku. Other message types pass through unchanged, and the same
     * object is returned.
     */
    public MessageContent setContent(MessageContent messageContent){
        String strContent = "";
        String name = "";
        String portraitUri = "";
        if(messageContent.getClass().equals(GiftMessage.class)){
            GiftMessage content = ((GiftMessage) messageContent);
            if(content.getContent() != null && !content.getContent().equals("")){
                if(content.getContent() != null && !content.getContent().equals("")){
                    // The content is the gift JSON that Givinggifts broadcasts; a gift_name of
                    // Rose, for example, turns the content into 送了一个Rose, and gift_img supplies
                    // the animation picture.
                    HashMap map = JsonHelper.fromJson(content.getContent(),new TypeToken<HashMap<String, Object>>(){});
                    if(map != null && !map.equals("")){
                        if(map.get("gift_name") != null && !map.get("gift_name").equals("")){
                            ((GiftMessage) messageContent).setContent("送了一个"+map.get("gift_name").toString());
                        }
                        if(map.get("gift_img") != null && !map.get("gift_img").equals("")){
                            strContent = map.get("gift_img").toString();
                        }
                    }
                }
            }else{
                // Fallback for gifts without content: scan the cached gift list for the entry
                // whose id equals the message type, stopping at the first match.
                if(content.getType()!= null && !content.getType().equals("") && Database.LiveGift_LIST != null && Database.LiveGift_LIST.size() != 0 ){
                    for (int i = 0 ; i< Database.LiveGift_LIST.size(); i++){
                        LinkedHashTreeMap mapLIST = Database.LiveGift_LIST.get(i);
                        if(mapLIST != null && mapLIST.size() != 0 && mapLIST.get("id") != null && mapLIST.get("id").equals(content.getType())){
                            if(mapLIST.get("gift_name") != null && !mapLIST.get("gift_name").equals("")){

                                ((GiftMessage) messageContent).setContent("送了一个"+mapLIST.get("gift_name").toString());
                            }
                            if(mapLIST.get("gift_img") != null && !mapLIST.get("gift_img").equals("") ){
                                strContent = mapLIST.get("gift_img").toString();
                            }
                            break;
                        }
                    }
                }
            }
            name = content.getUserInfo().getName();
            // Read after the rewrite above, so the animation's sig is the "送了一个..." sentence when
            // a gift name was found, or the original content otherwise.
            String sig = content.getContent();
            if(content.getUserInfo().getPortraitUri() != null &&  !content.getUserInfo().getPortraitUri().equals("")){
                portraitUri = content.getUserInfo().getPortraitUri().toString();
            }
            // Animation needs a non-empty portrait and image; a gift from a sender without a
            // portrait still reaches the chat list but does not animate.
            if(sig != null  && name != null && !portraitUri.equals("") && !strContent.equals("")){
                GiftSendModel model = new GiftSendModel();
                model.setGiftCount(1);
                model.setNickname(name);
                model.setSig(sig);
                model.setUserAvatarRes(portraitUri);
                model.setGiftPicture(strContent);
                starGiftAnimation(model);
            }
        }else if(messageContent.getClass().equals(TextMessage.class)){
            TextMessage content = ((TextMessage) messageContent);
            strContent = content.getContent();
            name = content.getUserInfo().getName();
            if(content.getUserInfo().getPortraitUri() != null &&  !content.getUserInfo().getPortraitUri().equals("")){
                portraitUri = content.getUserInfo().getPortraitUri().toString();
            }
            // A text message from a sender without a portrait still becomes a danmaku, with an
            // empty portrait address.
            if(strContent != null  && name != null && portraitUri != null && danmakuActionManager!= null){
                // 添加弹幕1用户名称，内容，头像地址
                danmakuActionManager.addDanmu(new DanmakuEntity(name, strContent, portraitUri));
            }
        }
        return messageContent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                MessageContent content = setContent ((MessageContent)msg.obj);
                chatListAdapter.addMessage((MessageContent)content);
                break;
            case 1:
                MessageContent content1 = setContent ((MessageContent)msg.obj);
                chatListAdapter.addMessage((MessageContent)content1);
                break;
            default:
                break;
        }
        // Runs for every message, including unrecognised what values.
        chatListAdapter.notifyDataSetChanged();
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler_bubble = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //聊天区域飞起小气泡
                    if(!stopThread){
                        // Posted through heartLayout so the heart is added from that view's
                        // message queue.
                        heartLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                                heartLayout.addHeart(color);
                            }
                        });
                        handler_bubble.sendEmptyMessageDelayed(1,1000);
                    }
                    break;
            }
        }
    };

    /**
     * Toggles both popups independently: an existing popup is dismissed and dropped, and a missing
     * one is created with its dismiss listener. onStart calls it only when both are missing, so
     * both get built there; when a click handler calls it for its own missing popup, the other
     * popup is toggled at the same time.
     */
    private void initListDirPopupWindw() {
        if (shoppingPopupWindow != null) {
            shoppingPopupWindow.dismiss();
            shoppingPopupWindow = null;
        } else {
            // The shopping popup gets half the screen height; on a 1920 px screen, 1920 * 1 / 2 =
            // 960 px.
            shoppingPopupWindow = new ShoppingPopupWindow( this,mScreenHeight * 1/2,cid);
            shoppingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Restores full window opacity when the popup closes.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        if (givinggiftsPopupWindow != null) {
            givinggiftsPopupWindow.dismiss();
            givinggiftsPopupWindow = null;
        } else {
            // The gift popup receives the bean balance at creation; later changes are pushed to it
            // through setBeans.
            givinggiftsPopupWindow = new GivingGiftsPopupWindow( this,beans,cid);
            givinggiftsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
            givinggiftsPopupWindow.setItemClickListener(new GivingGiftsPopupWindow.ItemClickListener() {
                @Override
                public void onClick(String gift_id) {
                    // The clicked value is parsed as a JSON object; it must carry a non-empty id
                    // and gift_beans price, or the click is ignored.
                    if(gift_id != null && !gift_id.equals("")){
                        HashMap map = JsonHelper.fromJson(gift_id,new TypeToken<HashMap<String, Object>>(){});
                        if(map != null && !map.equals("")) {
                            String id = "";
                            if(map.get("id") != null && !map.get("id").equals("")){
                                id = map.get("id").toString();
                            }else{
                                return;
                            }
                            String gift_num = "";
                            if(map.get("gift_beans") != null && !map.get("gift_beans").equals("")){
                                gift_num = map.get("gift_beans").toString();
                            }else{
                                return;
                            }
                            // The price is parsed as a float and truncated, e.g. "10.0" and "10.9"
                            // both become 10; a non-numeric price throws NumberFormatException.
                            int num =  (int) Float.parseFloat(gift_num);
                            // With enough beans the user must confirm in showAlertDialog; the
                            // whole JSON is passed on so it can be broadcast as the gift message
                            // content.
                            if(beans >= num){
                                showAlertDialog( id , gift_id ,gift_num);
                            }else {
                                Toast toast  = Toast.makeText(PLVideoTextureActivity.this,getResources().getString(R.string.qm_bean_nohave),Toast.LENGTH_SHORT);
                                if(!(toast instanceof Toast)){
                                    toast.show();
                                }else{
                                    VdsAgent.showToast(toast);
                                }
                            }
                        }

                    }
                }
            });
        }

    }
    /**
     * Binds the header, chat, danmaku and gift views and attaches one ButtonClickListener per
     * button, told apart by an integer id. It needs setContentView and the bottom_bar fragment's
     * view to exist, and user and logo must already be read from the intent, because the header is
     * filled here.
     */
    private void initview() {
        head_title_layout = (LinearLayout) findViewById(R.id.head_title_layout);
        my_head_image = (RoundImageView) findViewById(R.id.my_head_image);
        name = (TextView) findViewById(R.id.name);
        num = (TextView) findViewById(R.id.num);
        the_details = (TextView) findViewById(R.id.the_details);
        spectator_layout = (LinearLayout) findViewById(R.id.spectator_layout);
        the_return = (ImageView) findViewById(R.id.the_return);//头部关闭
        // Names longer than 8 characters are cut to the first 7 plus "...": a 10-character name
        // shows 7 characters and the ellipsis, and a name of exactly 8 is shown whole.
        if(user != null && !user.equals("") && user.length() > 8 ){
            name.setText(user.substring(0,7)+"...");
        }else{
            name.setText(user);
        }
        ImageLoader.setPicture(logo, my_head_image,ImageView.ScaleType.CENTER_CROP);

        background = (ViewGroup) findViewById(R.id.video_texture_layout);
        chatListView = (ChatListView) findViewById(R.id.chat_listview);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);
        // These buttons sit inside the bottom panel fragment's view, so they are looked up there.
        btn_input = (ImageView) bottomPanel.getView().findViewById(R.id.btn_input);//输入框
        the_close_up = (ImageView) bottomPanel.getView().findViewById(R.id.the_close_up);//关闭聊天
        the_share = (ImageView) bottomPanel.getView().findViewById(R.id.the_share);//分享
        the_shopping = (ImageView) bottomPanel.getView().findViewById(R.id.the_shopping);//购物
        btnGift = (ImageView) bottomPanel.getView().findViewById(R.id.btn_gift);
        chatListAdapter = new ChatListAdapter();
        chatListView.setAdapter(chatListAdapter);
        danA = (DanmakuChannel) findViewById(R.id.danA);
        danB = (DanmakuChannel) findViewById(R.id.danB);
        danC = (DanmakuChannel) findViewById(R.id.danC);
        danmakuActionManager = new DanmakuActionManager();
        // 1 初始化三个通道，并设置动画
        danA.setDanAction(danmakuActionManager);
        danB.setDanAction(danmakuActionManager);
        danC.setDanAction(danmakuActionManager);
        // 2 将动画通道集合放置到管理器中
        danmakuActionManager.addChannel(danA);
        danmakuActionManager.addChannel(danB);
        danmakuActionManager.addChannel(danC);

        giftFrameLayout1 = (GiftFrameLayout) findViewById(R.id.gift_layout1);
        giftFrameLayout2 = (GiftFrameLayout) findViewById(R.id.gift_layout2);
        // Both gift slots start hidden; starGiftAnimation makes a slot visible when it uses it.
        giftFrameLayout1.setVisibility(View.GONE);
        giftFrameLayout2.setVisibility(View.GONE);

        // 监听
        the_return.setOnClickListener(new ButtonClickListener(0));//头部关闭
        the_shopping.setOnClickListener(new ButtonClickListener(1));//购物
        the_share.setOnClickListener(new ButtonClickListener(2));//分享
        the_close_up.setOnClickListener(new ButtonClickListener(3));//关闭聊天
        btnGift.setOnClickListener(new ButtonClickListener(4));//礼物
        // A tap on the video background goes to bottomPanel.onBackAction.
        background.setOnClickListener(new ButtonClickListener(6));
        the_details.setOnClickListener(new ButtonClickListener(7));//个人详细信息
    }

    /**
     * One listener class for all overlay buttons; the id given to the constructor replaces the
     * initial 100 and selects the branch in onClick.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private int clickId = 100;

        public ButtonClickListener(int clickId) {
            super();
            this.clickId = clickId;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Each button first plays ServiceUtils' shrink animation, at 0.95 or at 0.9 for the
            // details text, before acting.
            switch (clickId) {
                case 0:
                    ServiceUtils.ButtonClickZoomInAnimation(the_return, 0.95f);//缩小
                    finish();
                    break;
                case 1:
                    ServiceUtils.ButtonClickZoomInAnimation(the_shopping, 0.95f);//缩小
                    // Shows the existing shopping popup at the bottom, 15 dp up; if none exists it
                    // is built instead and not shown on this tap.
                    if(shoppingPopupWindow != null){
                        shoppingPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                        VdsAgent.showAtLocation(shoppingPopupWindow,background, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ServiceUtils.dip2px(PLVideoTextureActivity.this, 15));
                    }else{
                        initListDirPopupWindw();
                    }
                    break;
                case 2:
                    ServiceUtils.ButtonClickZoomInAnimation(the_share, 0.95f);//缩小
                    // The share text is the anchor name plus a fixed string, and the link is
                    // Interface64 followed by the room id.
                    String shari_text = user + getResources().getString(R.string.being_broadcast_live2);//直播
                    String shari_url = HttpURL.Interface64 +cid;
                    ShareUtil.initOnekeyShare(PLVideoTextureActivity.this,shari_text,logo,shari_url);
                    break;
                case 3:
                    ServiceUtils.ButtonClickZoomInAnimation(the_close_up, 0.95f);//缩小
                    // Chat-off mode: the header becomes GONE and the rest INVISIBLE, so the bottom
                    // bar keeps its layout; the button image switches to show the reverse action.
                    if(close_up == false){
                        the_close_up.setImageResource(R.drawable.open_up);//关闭
                        close_up = true;
                        head_title_layout.setVisibility(View.GONE);//头部信息
                        the_share.setVisibility(View.INVISIBLE);//分享
                        the_shopping.setVisibility(View.INVISIBLE);//购物
                        btnGift.setVisibility(View.INVISIBLE);//礼物
                        btn_input.setVisibility(View.INVISIBLE);//输入框
                        chatListView.setVisibility(View.INVISIBLE);//聊天区域
                        heartLayout.setVisibility(View.INVISIBLE);//飞的小气泡
                    }else{
                        the_close_up.setImageResource(R.drawable.close_up);//打开
                        close_up = false;
                        head_title_layout.setVisibility(View.VISIBLE);//头部信息
                        the_share.setVisibility(View.VISIBLE);//分享
                        the_shopping.setVisibility(View.VISIBLE);//购物
                        btnGift.setVisibility(View.VISIBLE);//礼物
                        btn_input.setVisibility(View.VISIBLE);//输入框
                        chatListView.setVisibility(View.VISIBLE);//聊天区域
                        heartLayout.setVisibility(View.VISIBLE);//飞的小气泡
                    }
                    break;
                case 4:
                    ServiceUtils.ButtonClickZoomInAnimation(btnGift, 0.95f);//缩小
                    // Same pattern as shopping: show the existing gift popup at the bottom, or
                    // build it when missing.
                    if (givinggiftsPopupWindow != null) {
                        givinggiftsPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                        VdsAgent.showAtLocation(givinggiftsPopupWindow,background, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else{
                        initListDirPopupWindw();
                    }
                    break;
                case 6:
                    bottomPanel.onBackAction();
                    break;
                case 7:
                    ServiceUtils.ButtonClickZoomInAnimation(the_details, 0.9f);//缩小
                    // A new details popup is built on every tap, sized to two thirds of the screen
                    // height (1920 px gives 1280 px) and centred on the header.
                    if(userDetailsPopWin != null){
                        userDetailsPopWin = null;
                    }
                    userDetailsPopWin = new UserDetailsPopupWindow(PLVideoTextureActivity.this, tid, mScreenHeight * 2/3 );
                    userDetailsPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1.0f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    userDetailsPopWin.setAnimationStyle(R.style.anim_popup_dir2);
                    VdsAgent.showAtLocation(userDetailsPopWin,head_title_layout, Gravity.CENTER, ServiceUtils.dip2px(PLVideoTextureActivity.this, 0), ServiceUtils.dip2px(PLVideoTextureActivity.this, 0));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Joins the chat room through LiveKit with 2 as the second argument; on success an entrance
     * notice is sent to the room, and on failure a toast shows the error code.
     */
    private void joinChatRoom( String targetId ) {
        LiveKit.joinChatRoom(targetId, 2, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.sendMessage(InformationNotificationMessage.obtain("闪亮登场！！！"));
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast toast  =  Toast.makeText(PLVideoTextureActivity.this, "聊天室加入失败! errorCode = " + errorCode, Toast.LENGTH_SHORT);
                if(!(toast instanceof Toast)){
                    toast.show();
                }else{
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    /**
     * Gifts waiting while both slots are busy. Entries are read and removed from the end, so the
     * most recently queued gift is shown next.
     */
    private List<GiftSendModel> giftSendModelList = new ArrayList<>();

    /**
     * Uses slot 1 if it is free, otherwise slot 2, otherwise queues the model; three gifts
     * arriving together take slot 1, slot 2 and the queue.
     */
    private void starGiftAnimation(GiftSendModel model) {
        if (!giftFrameLayout1.isShowing()) {
            giftFrameLayout1.setVisibility(View.VISIBLE);
            sendGiftAnimation(giftFrameLayout1, model);
        } else if (!giftFrameLayout2.isShowing()) {
            giftFrameLayout2.setVisibility(View.VISIBLE);
            sendGiftAnimation(giftFrameLayout2, model);
        } else
            giftSendModelList.add(model);
    }
    /**
     * Starts the slot's animation for the model's gift count; when that animation ends, the slot
     * takes the last queued gift, if any, and removes it from the queue.
     */
    private void sendGiftAnimation(final GiftFrameLayout giftFrameLayout, GiftSendModel model) {
        giftFrameLayout.setModel(model);
        giftFrameLayout.startAnimation(model.getGiftCount()).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The last entry is read and removed inside one synchronized block on the list.
                synchronized (giftSendModelList) {
                    if (giftSendModelList.size() > 0) {
                        giftFrameLayout.setModel(giftSendModelList.get(giftSendModelList.size() - 1));
                        giftFrameLayout.startAnimation(giftSendModelList.get(giftSendModelList.size() - 1).getGiftCount());
                        giftSendModelList.remove(giftSendModelList.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * Reconnect handler on the main looper. On MESSAGE_ID_RECONNECTING it retries only while the
     * activity is resumed and Utils.isLiveStreamingAvailable() holds. Without a network it
     * reschedules itself through sendReconnectMessage; otherwise it reopens mVideoPath and starts.
     * In any other state the activity finishes.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                if (!mIsActivityPaused && Utils.isLiveStreamingAvailable()) {
                    if (!Utils.isNetworkAvailable(PLVideoTextureActivity.this)) {
                        sendReconnectMessage();
                        return;
                    }
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                } else {
                    finish();
                }
            }
        }
    };

    //播放错误监听
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                finish();
            }
            // Return true means the error has been handled
            return true;
        }
    };

    //结束播放监听
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            if(type.equals("1")) {
                showToastTips("Play Completed !");
                finish();
            }else{
                mVideoView.start();
            }
        }
    };

    //准备播放监听
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp) {
            Log.i("OnPreparedListener", "mp-" + mp.isPlaying());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen should do not turn off.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        setContentView(R.layout.qiniu_pl_video_texture);
        // The screen height is kept for sizing the shopping popup (1/2) and the user details popup
        // (2/3).
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        // A failed host lookup only prints its stack trace; player setup continues.
        try {
            PLNetworkManager.getInstance().startDnsCacheService(this, DEFAULT_PLAYBACK_DOMAIN_ARRAY);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Each extra replaces its default only when present and non-empty, so a missing cid keeps
        // "" and a missing type keeps "1".
        if(getIntent().getStringExtra("liveurl") != null && !getIntent().getStringExtra("liveurl").equals("")){
            mVideoPath =  getIntent().getStringExtra("liveurl");//直播地址
        }
        if(getIntent().getStringExtra("cid") != null && !getIntent().getStringExtra("cid").equals("")){
            cid =  getIntent().getStringExtra("cid");//直播间ID
        }
        if(getIntent().getStringExtra("tid") != null && !getIntent().getStringExtra("tid").equals("")){
            tid = getIntent().getStringExtra("tid");//用户TID
        }
        if(getIntent().getStringExtra("user") != null && !getIntent().getStringExtra("user").equals("")){
            user = getIntent().getStringExtra("user");//主播姓名
        }
        if(getIntent().getStringExtra("logo") != null && !getIntent().getStringExtra("logo").equals("")){
            logo = getIntent().getStringExtra("logo");//主播头像logo
        }
        if(getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")){
            type = getIntent().getStringExtra("type");//类型  1:直播，2:回放
        }

        mVideoView = (PLVideoTextureView) findViewById(R.id.VideoView);
        mLoadingView = findViewById(R.id.LoadingView);
        // The loading view starts visible; the player uses it as its buffering indicator, and
        // sendReconnectMessage shows it again.
        mVideoView.setBufferingIndicator(mLoadingView);//缓冲框布局
        mLoadingView.setVisibility(View.VISIBLE);

        mVideoView.setDisplayAspectRatio(2);

        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);//timeout多少时间
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        // Some optimization with buffering mechanism when be set to 1
        options.setInteger("live-streaming", 1);//必须项,实时流要求为1
        options.setInteger("delay-optimization", 1);
        // 1 -> hw codec enable, 0 -> disable [recommended]
        options.setInteger("mediacodec", 0);//不想使用硬编设此项为0,可以提高直播秒开体验
        options.setInteger("start-on-prepared", 1);
        mVideoView.setAVOptions(options);
        // Only type "2" gets a MediaController; other types play with no controller.
        if(type.equals("2")) {
            mMediaController = new MediaController(this, false, true);
            mVideoView.setMediaController(mMediaController);
        }
        // The listeners are attached before setVideoPath and start, so errors and completion are
        // caught from the first attempt.
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();//开始
        // Tells the server this viewer joined (oper "1"); onDestroy sends the matching "2".
        getAddReduceAudience("1");//新增观看人数
        initview();
        fakeLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAddReduceAudience("2");//观众数量减少
        mVideoView.stopPlayback();
        PLNetworkManager.getInstance().stopDnsCacheService(this);
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                LiveKit.removeEventHandler(handler_rong);
                LiveKit.logout();
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LiveKit.removeEventHandler(handler_rong);
                LiveKit.logout();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mToast = null;
        mVideoView.pause();
        mIsActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        mVideoView.start();
    }

    @Override
    protected void onStart() {
        stopThread = false;
        handler.removeMessages(1);
        handler_bubble.removeMessages(1);
        handler.sendEmptyMessage(1);//设置观众logo和观众数量
        handler_bubble.sendEmptyMessage(1);//聊天区域小气泡1s循环
        // The bean balance is refreshed on every start; both popups are built only when missing.
        getViewBeansNum();//查看自己的花豆数量
        if (shoppingPopupWindow == null && givinggiftsPopupWindow == null) {
            initListDirPopupWindw();//定义购物和送礼物弹出框
        }
        super.onStart();
    }



    @Override
    protected void onStop() {
        stopThread = true;
        handler.sendEmptyMessage(2);
        handler_bubble.sendEmptyMessage(2);
        super.onStop();
    }

    /**
     * Shows a reconnecting tip and the loading view, clears every pending mHandler message so only
     * one retry is queued, and posts the retry 500 ms later; repeated errors push the retry back
     * instead of stacking retries.
     */
    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

    /**
     * Shows the tip on the UI thread, cancelling the previous one so rapid tips replace each other
     * instead of queueing. Because makeText returns a Toast, the else branch runs and
     * VdsAgent.showToast receives it.
     */
    private void showToastTips(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PLVideoTextureActivity.this, tips, Toast.LENGTH_SHORT);
                if(!(mToast instanceof Toast)){
                    mToast.show();
                }else{
                    VdsAgent.showToast(mToast);
                }
            }
        });
    }

    /**
     * 送礼物
     * @param giftid//礼物ID
     * @param beans //花豆个数
     * @param gift_json
     */
    public void showAlertDialog(final String giftid , final String gift_json ,final String beans) {
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirmation_of_gifts));//确认礼物
        builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this,dialog, which);
                dialog.dismiss();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.compliment_away), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this,dialog, which);
                dialog.dismiss();
                Givinggifts(giftid,gift_json,beans);
            }
        });
        CustomDialogNoTitle mCustomDialog = builder.create();
        mCustomDialog.show();//显示
    }
    /**
     * Sends the gift request to Interface60 with the token, room id, gift id and price. On code
     * 1000 the price is subtracted from beans, the gift JSON is broadcast as a GiftMessage so that
     * setContent can show it, and the popup is updated and closed. Codes 1001 and 1002 show their
     * own messages; any other code or a failed request shows gift_failure.
     */
    public void Givinggifts(final String id , final String giftjson ,final String giftBeans){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("cid", cid);//房间ID
        map.put("gid",id);//礼物ID
        map.put("beans",giftBeans);//花豆数量
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface60);
        String request_json = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", this, null, request_json);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
                Toast toast  = Toast.makeText(PLVideoTextureActivity.this,getResources().getString(R.string.gift_failure),Toast.LENGTH_SHORT);
                if(!(toast instanceof Toast)){
                    toast.show();
                }else{
                    VdsAgent.showToast(toast);
                }
            }

            @Override
            public void onSucceed() {
                if(task.code == 1000){
                    // With beans at 50 and a price of "20.0", the balance becomes 30; the balance
                    // is not reloaded from the server here.
                    int k =(int)  Float.parseFloat(giftBeans);
                    beans = beans-k;
                    LiveKit.sendMessage(new GiftMessage(id, giftjson));
                    if(givinggiftsPopupWindow != null){
                        givinggiftsPopupWindow.setBeans(beans);
                        givinggiftsPopupWindow.dismiss();
                    }
                }else if(task.code == 1001){
                    Toast toast  = Toast.makeText(PLVideoTextureActivity.this,getResources().getString(R.string.qm_bean_nohave),Toast.LENGTH_SHORT);
                    if(!(toast instanceof Toast)){
                        toast.show();
                    }else{
                        VdsAgent.showToast(toast);
                    }
                }else if(task.code == 1002){
                    Toast toast  = Toast.makeText(PLVideoTextureActivity.this,getResources().getString(R.string.no_send_own),Toast.LENGTH_SHORT);
                    if(!(toast instanceof Toast)){
                        toast.show();
                    }else{
                        VdsAgent.showToast(toast);
                    }
                }else {
                    Toast toast  = Toast.makeText(PLVideoTextureActivity.this,getResources().getString(R.string.gift_failure),Toast.LENGTH_SHORT);
                    if(!(toast instanceof Toast)){
                        toast.show();
                    }else{
                        VdsAgent.showToast(toast);
                    }
                }


            }
        });


    }
    /**
     * Loads the bean balance from Interface63 into beans, truncating the value, so "88.0" gives
     * 88. A failed request, another code or a missing value resets beans to 0. The gift popup, if
     * it exists, gets the new balance only when a value was read.
     */
    public void getViewBeansNum(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface63);
        String request_json = JsonHelper.toJson(map);
        final PublicGetMapTask task = new PublicGetMapTask("", this, null, request_json);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
                beans = 0;
            }

            @Override
            public void onSucceed() {
                if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("")) {
                    if(task.mapLIST.get("beans") != null && !task.mapLIST.get("beans").equals("")){
                        beans = (int) Float.parseFloat(task.mapLIST.get("beans").toString());
                        if(givinggiftsPopupWindow != null){
                            givinggiftsPopupWindow.setBeans(beans);
                        }
                    }else{
                        beans = 0;
                    }
                }else{
                    beans = 0;
                }

            }
        });
    }

    /**
     * 观众人数和头像
     */
    public void getLiveAudienceLogoNum(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tid", tid);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface56);
        String request_json = JsonHelper.toJson(map);
        final PublicGetMapTask task = new PublicGetMapTask("", this, null, request_json);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSucceed() {
                if(task.code == 1000){
                    if(task.mapLIST != null && !task.mapLIST.equals("") ){
                        if(task.mapLIST.get("num") != null && !task.mapLIST.get("num").equals("")){
                            int k =(int)  Float.parseFloat(task.mapLIST.get("num").toString());
                            num.setText(k+"人");//观众人数
                        }else{
                            num.setText("0"+"人");//观众人数
                        }
                        if(task.mapLIST.get("logo") != null && !task.mapLIST.get("logo").equals("")){
                            // The cast expects the logo value to be a list; a value of any other
                            // type throws ClassCastException.
                            ArrayList<String> logolist = (ArrayList<String>) task.mapLIST.get("logo");
                            horizontalScrollViewLayout(PLVideoTextureActivity.this,logolist,spectator_layout);//观众头像
                        }

                    }
                }

            }
        });
    }

    /**
     * 查看直播更新观众人数
     * @param oper//1 添加记录    2 减少记录
     */
    public void getAddReduceAudience(String oper){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("type", oper);
        map.put("tid", tid);//主播
        map.put("lng", Database.LONGITUDE);
        map.put("lat", Database.LATITUDE);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface61);
        String request_json = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", this, null, request_json);
        task.execute(new TaskCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSucceed() {

            }
        });
    }

    /**
     * 底部滚动栏条，用来显示头像
     * @param context
     * @param logolist
     * @param linearlayout
     */
    public void horizontalScrollViewLayout(Context context, ArrayList<String> logolist , LinearLayout linearlayout) {
        // Rebuilds the avatar row on each refresh: one item is inflated per URL without attaching
        // and then added, so the 15 s poll replaces the row instead of appending to it. An empty
        // or null entry still adds an item, only without an image.
        linearlayout.removeAllViews();//避免重复加载，先把原先的都删除
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < logolist.size(); i++) {
            View view = inflater.inflate(R.layout.qiniu_spectator_logo_horizontal_scrollview_layout_item, linearlayout, false);
            RoundImageView head_image = (RoundImageView) view.findViewById(R.id.head_image);//觀眾头像
            if(logolist != null && !logolist.equals("") && logolist.get(i) != null && !logolist.get(i).equals("")){
                ImageLoader.setPicture(logolist.get(i), head_image,ImageView.ScaleType.CENTER_CROP);
            }
            linearlayout.addView(view);
        }
    }
}
