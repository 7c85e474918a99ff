package com.belrerel.store.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.sdk.live.mediastreaming.LiveStreamingActivity;
import com.belrerel.store.sdk.live.mediastreaming.SWCodecCameraStreamingActivity;
import com.belrerel.store.sdk.live.mediastreaming.playback.PLVideoTextureActivity;
import com.belrerel.store.sdk.live.rongimlibchatroom.ui.message.GiftMessage;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store1318.R;
import com.belrerel.store1318.wxapi.PayResultsEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import shopstub.ShopServer;

/**
 * LIVE-1..5: the live rooms as the ad router's live kind opens them, logged in as a viewer (小红) or as the anchor
 * (小明). A second user in the chat room is a client of the IM stand-in in the same process.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private ShopServer server;
    private ActivityController<PLVideoTextureActivity> room;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // the room animates hearts without end: frames come only as the host's clock runs
        ShadowChoreographer.setPaused(true);
        server = Host.backend();
    }

    @After
    public void stop() {
        if (room != null) {
            room.pause().stop().destroy();
            Host.run(100);
        }
        Host.stopBackend();
    }

    /** The room list as the live kind of the ad router opens it (the Intent AdverJumpUtils builds). */
    private static Activity rooms(String phone, String password) {
        Host.login(RuntimeEnvironment.getApplication(), phone, password);
        Activity list = Host.open(LiveStreamingActivity.class);
        Host.run(500);
        return list;
    }

    /** Taps the row of `name` and enters the room it opens. */
    private PLVideoTextureActivity enter(Activity list, String name) {
        Host.click(list, name);
        Host.run(500);
        room = Robolectric.buildActivity(PLVideoTextureActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        Host.run(1500);
        return room.get();
    }

    /** Another user in chat room `roomId`: what it hears is kept in `heard`. */
    private RongIMClient other(String roomId) {
        RongIMClient client = RongIMClient.connect("9:" + roomId, new RongIMClient.ConnectCallback() {
            public void onSuccess(Object userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            public void onTokenIncorrect() {
            }
        });
        client.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            public void onReceived(String id, MessageContent c) {
                heard.add(c.getUserInfo().getName() + "：" + (c instanceof TextMessage ? ((TextMessage) c).getContent() : c.getClass().getSimpleName()));
            }
        });
        client.joinChatRoom(roomId, 0, null);
        Host.run(100);
        return client;
    }

    private static <T extends MessageContent> T from(String name, T message) {
        message.setUserInfo(new UserInfo(name, name, Uri.parse("http://127.0.0.1/img/" + name.hashCode() + ".png")));
        return message;
    }

    private static JsonObject user(ShopServer server, int i) {
        return server.data().getAsJsonArray("users").get(i).getAsJsonObject();
    }

    private static JsonObject liveRoom(ShopServer server) {
        return server.data().getAsJsonArray("liveRooms").get(0).getAsJsonObject();
    }

    /** The texts shown under `root` joined, to look for a sequence in. */
    private static String shown(View root) {
        return String.join(" | ", Host.texts(root));
    }

    /** LIVE-1: from the home's ad router, the room list and the recordings tab; a recording opens in the player. */
    @Test
    public void roomsAndRecordings() {
        Activity home = Host.home();
        Host.login(RuntimeEnvironment.getApplication(), "13800000002", "654321");
        AdverJumpUtils.ADJump(home, 7, "", home.findViewById(R.id.home_layout), "", "");
        Host.run(300);
        Activity list = Host.next(home);
        Host.run(800);
        assertTrue(Host.screen(list), Host.screen(list).contains("直播间 | 直播订单 | 直播 | 录播 | 下拉刷新 | 小明的零食铺 | 进入"));
        assertEquals(View.GONE, list.findViewById(R.id.streaming_btn).getVisibility());

        Host.click(list, "录播");
        Host.run(800);
        assertTrue(Host.screen(list), Host.screen(list).contains("小明的零食铺 五一回看 | 录制时间：2024-05-01"));
        Host.click(list, "小明的零食铺 五一回看");
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PLVideoTextureActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("liveurl"), play.getStringExtra("liveurl").endsWith("/live/room-1-0501.mp4"));
        assertEquals("2", play.getStringExtra("type"));
        room = Robolectric.buildActivity(PLVideoTextureActivity.class, play).setup();
        Host.run(800);
        assertTrue(Host.screen(room.get()), Host.screen(room.get()).contains("00:00 | 00:00 | 小明的零食铺 ... | 1人"));
        room.pause().stop().destroy();
        room = null;

        // a room whose anchor is not live: the list stays
        liveRoom(server).addProperty("status", "0");
        Host.click(list, "直播");
        Host.run(800);
        Host.click(list, "小明的零食铺");
        Host.run(500);
        assertEquals("主播正在休息，请稍后再来", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** LIVE-1: the anchor goes live (camera and push are stand-ins): refused while live, else the push screen. */
    @Test
    public void anchorGoesLive() {
        Activity list = rooms("13800000001", "123456");
        assertEquals(View.VISIBLE, list.findViewById(R.id.streaming_btn).getVisibility());
        assertEquals("正在直播中", ShadowToast.getTextOfLatestToast());
        Host.click(list, R.id.sw_codec_camera_streaming_btn);
        assertNull(shadowOf(list).getNextStartedActivity());

        liveRoom(server).addProperty("status", "0");
        list = rooms("13800000001", "123456");
        Host.click(list, R.id.sw_codec_camera_streaming_btn);
        Host.run(300);
        Activity push = Host.next(list);
        assertEquals(SWCodecCameraStreamingActivity.class, push.getClass());
        assertTrue(Host.screen(push), Host.screen(push).contains("主播：小明的零食铺 | 房间号：1 | 推流地址：http://127.0.0.1:" + server.port() + "/live/room-1"));
        Host.click(push, "结束直播");
        assertTrue(push.isFinishing());
    }

    /** LIVE-2: watching: audience, chat carried to a second user in the room and back, danmaku, hearts; no empty message. */
    @Test
    public void chatWithTheRoom() {
        PLVideoTextureActivity watch = enter(rooms("13800000002", "654321"), "小明的零食铺");
        assertTrue(shown(watch.findViewById(R.id.head_title_layout)), shown(watch.findViewById(R.id.head_title_layout)).contains("小明的零食铺 | 1人"));
        assertEquals("2", ShopServer.s(ShopServer.arr(liveRoom(server), "audience").get(0).getAsJsonObject(), "cid"));
        RongIMClient other = other("1");

        Host.click(watch, R.id.btn_input);
        Host.type(watch, "说点什么…", "主播好");
        Host.click(watch, "发送");
        assertEquals("[小红：主播好]", heard.toString());
        Host.type(watch, "说点什么…", "   ");
        Host.click(watch, "发送");
        assertEquals(1, heard.size());

        other.sendMessage("1", from("路人甲", TextMessage.obtain("欢迎欢迎")), null);
        Host.run(300);
        String chat = shown(watch.findViewById(R.id.chat_listview));
        assertTrue(chat, chat.endsWith("小红 闪亮登场！！！ | 小红：主播好 | 路人甲：欢迎欢迎"));
        String danmaku = shown(watch.findViewById(R.id.danA)) + " | " + shown(watch.findViewById(R.id.danB));
        assertTrue(danmaku, danmaku.contains("小红 | 主播好") && danmaku.contains("路人甲 | 欢迎欢迎"));
        assertTrue(((ViewGroup) watch.findViewById(R.id.heart_layout)).getChildCount() > 0);

        room.pause().stop().destroy();
        room = null;
        Host.run(500);
        assertEquals(0, ShopServer.arr(liveRoom(server), "audience").size());
    }

    /** LIVE-3: a gift takes its beans (to the anchor) and shows in the room; refused past the beans, here or at the server; queued gifts show their own sender. */
    @Test
    public void giftsTakeBeans() {
        PLVideoTextureActivity watch = enter(rooms("13800000002", "654321"), "小明的零食铺");
        RongIMClient other = other("1");
        Host.click(watch, R.id.btn_gift);
        Host.run(500);
        assertTrue(shown(Host.popup()), shown(Host.popup()).contains("鲜花 | 1币 | 跑车 | 50币 | 火箭 | 100币 | 我的账单 | 余额：60币 | 充值"));
        Host.click(Host.popup(), "跑车");
        Host.click(watch, "赠送");
        Host.run(500);
        assertEquals("10 50", ShopServer.s(user(server, 1), "beans") + " " + ShopServer.s(user(server, 0), "beans"));
        assertTrue(shown(watch.findViewById(R.id.gift_layout1)), shown(watch.findViewById(R.id.gift_layout1)).contains("小红 | 送了一个跑车 | x1"));
        assertTrue(shown(watch.findViewById(R.id.chat_listview)).endsWith("小红 送了一个跑车"));
        assertEquals("[小红：GiftMessage]", heard.toString());

        Host.click(watch, R.id.btn_gift);
        Host.run(300);
        assertTrue(shown(Host.popup()), shown(Host.popup()).contains("余额：10币"));
        Host.click(Host.popup(), "跑车");
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // spent elsewhere meanwhile: the server refuses what the screen still allows
        user(server, 1).addProperty("beans", "0");
        Host.click(Host.popup(), "鲜花");
        Host.click(watch, "赠送");
        Host.run(300);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals("0 50", ShopServer.s(user(server, 1), "beans") + " " + ShopServer.s(user(server, 0), "beans"));
        assertEquals(1, heard.size());

        // three gifts at once: two show, the third waits and then shows with its own sender
        Host.run(3500);
        for (String name : new String[] {"甲", "乙", "丙"}) {
            other.sendMessage("1", from(name, new GiftMessage("1", "{\"id\":\"1\",\"gift_name\":\"鲜花\",\"gift_img\":\"http://127.0.0.1/img/gift-1.png\"}")), null);
        }
        Host.run(300);
        assertTrue(shown(watch.findViewById(R.id.gift_layout2)).contains("乙 | 送了一个鲜花"));
        Host.run(3500);
        assertTrue(shown(watch.findViewById(R.id.gift_layout1)), shown(watch.findViewById(R.id.gift_layout1)).contains("丙 | 送了一个鲜花"));
    }

    /** LIVE-4: the gift bill (empty, then the gift sent) and a bean recharge paid by WeChat, then Alipay, which answer unpaid. */
    @Test
    public void giftBillAndBeanRecharge() {
        PLVideoTextureActivity watch = enter(rooms("13800000002", "654321"), "小明的零食铺");
        Host.click(watch, R.id.btn_gift);
        Host.run(500);
        Host.click(Host.popup(), "我的账单");
        Activity bill = Host.next(watch);
        Host.run(500);
        assertTrue(Host.screen(bill), Host.screen(bill).contains("我的账单 | 暂无数据"));

        Host.click(Host.popup(), "鲜花");
        Host.click(watch, "赠送");
        Host.run(500);
        Host.click(watch, R.id.btn_gift);
        Host.run(300);
        Host.click(Host.popup(), "我的账单");
        bill = Host.next(watch);
        Host.run(500);
        assertTrue(Host.screen(bill), Host.screen(bill).contains("我的账单 | 下拉刷新 | 送出礼物 | 小明的零食铺 | 时间："));
        assertTrue(Host.screen(bill), Host.screen(bill).endsWith("鲜花 | 1币"));

        Host.click(Host.popup(), "充值");
        Activity recharge = Host.next(watch);
        Host.run(500);
        assertTrue(Host.screen(recharge), Host.screen(recharge).contains("60 | 币 | ¥6.00 | 充值 | 300 | 币 | ¥30.00 | 充值"));
        Host.click(((ListView) recharge.findViewById(R.id.goods_list)).getChildAt(1), "充值");
        Activity pay = Host.next(recharge);
        Host.run(500);
        assertTrue(Host.screen(pay), Host.screen(pay).contains("订单支付 | 订单金额 | ¥ | 30 | .00 | K币可抵扣¥0.00 | OFF | 还需支付 | ¥ | 30 | .00 | 微信支付 | 支付宝支付 | 立即支付"));
        // WeChat: the bean order gets its prepay data and reaches the WeChat step, which on this host has no WeChat app
        Host.click(pay, "微信支付");
        ShadowToast.reset();
        Host.click(pay, "立即支付");
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("当前微信版本不支持支付", ShadowToast.getTextOfLatestToast());
        Host.click(pay, "支付宝支付");
        Host.click(pay, "立即支付");
        Host.run(500);
        Activity result = Host.next(pay);
        assertEquals(PayResultsEntryActivity.class, result.getClass());
        assertEquals("2 2", result.getIntent().getStringExtra("type") + " " + result.getIntent().getStringExtra("from"));
        String orders = "";
        for (JsonElement e : server.data().getAsJsonArray("liveOrders")) {
            JsonObject order = e.getAsJsonObject();
            orders += ShopServer.s(order, "beans") + " " + ShopServer.s(order, "money") + " " + ShopServer.s(order, "cid")
                    + " " + ShopServer.s(order, "paytype") + " " + ShopServer.s(order, "status") + "; ";
        }
        assertEquals("300 30.00 2 4 0; 300 30.00 2 3 0; ", orders);
        assertEquals("59", ShopServer.s(user(server, 1), "beans"));
    }

    /** LIVE-5: the room's goods, a size and a count picked, go to checkout from 3; the audience list with each viewer's details. */
    @Test
    public void roomGoodsAndAudience() {
        JsonObject seat = new JsonObject();
        seat.addProperty("cid", "1");
        seat.addProperty("lat", "39.92");
        seat.addProperty("lng", "116.47");
        ShopServer.arr(liveRoom(server), "audience").add(seat);
        // a room goods without specs (no sku) gets a page of its own
        ShopServer.find(server.list("goods"), "gid", "104").add("skus", new JsonArray());
        PLVideoTextureActivity watch = enter(rooms("13800000002", "654321"), "小明的零食铺");
        Host.click(watch, "详情");
        Host.run(500);
        assertEquals("小明 | 1.11km | 小红", shown(Host.popup()));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        Host.click(watch, R.id.the_shopping);
        Host.run(500);
        View page = null;
        ViewGroup pages = (ViewGroup) Host.popup().findViewById(R.id.live_shopping_view);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (Host.withText(pages.getChildAt(i), "每日坚果 750g") != null) {
                page = pages.getChildAt(i);
            }
        }
        assertTrue(shown(page), shown(page).contains("每日坚果 750g | ¥69.00 | 满100减10 | 规格 | 原味 | 盐焗 | - | 1 | + | 库存： | 280 | 确定"));
        assertNotNull(shown(pages), Host.withText(pages, "氨基酸洁面乳 120g"));
        Host.click(page, "盐焗");
        assertTrue(shown(page), shown(page).contains("¥72.00") && shown(page).contains("库存： | 80"));
        Host.click(page, "+");
        Host.click(page, "确定");
        Intent checkout = shadowOf(watch).getNextStartedActivity();
        assertEquals(MyCheckOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("3 101 1012 2 1 1", checkout.getStringExtra("from") + " " + checkout.getStringExtra("gid") + " " + checkout.getStringExtra("pid")
                + " " + checkout.getStringExtra("count") + " " + checkout.getStringExtra("cid") + " " + checkout.getStringExtra("kid"));
    }
}
