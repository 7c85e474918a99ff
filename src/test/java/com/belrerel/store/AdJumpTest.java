/*
 * Robolectric tests that drive AdverJumpUtils.ADJump from a set-up HomeActivity against a local
 * ShopServer started for each test. They check which activity each jump starts, the string extras
 * it receives and the texts it shows. jump clears the pending started intents, runs the router,
 * and follows the started screen plus at most one more, advancing time with Host.run between
 * steps. assertShows first fires onPageFinished on every WebView, including ListView headers, so
 * that page-driven content is present before the screen's text is read. The tests cover the table
 * of ad kinds, member-only kinds before and after login, a launcher deep link, the home popup ad,
 * and jumps that should open nothing.
 */
package com.belrerel.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.live.mediastreaming.LiveStreamingActivity;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.ui.activity.ClassifyGoodsListActivity;
import com.belrerel.store.ui.activity.GoodsSupplierListActivity;
import com.belrerel.store.ui.activity.HomeActivity;
import com.belrerel.store.ui.activity.HomeShopActivity;
import com.belrerel.store.ui.activity.HtmlGraphicDetailsActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MallEventActivity;
import com.belrerel.store.ui.activity.MoneyRechargeActivity;
import com.belrerel.store.ui.activity.NewsDetailsActivity;
import com.belrerel.store.ui.activity.WelcomeActivity;
import com.belrerel.store.ui.activity.distribution.DistriAuthoActivity;
import com.belrerel.store.ui.activity.distribution.DistributionActivity;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.activity.retailstore.RetailShopHomepageActivity;
import com.belrerel.store.ui.activity.sugoo.SugooHomeActivity;
import com.belrerel.store.ui.activity.sugoo.SugooVoucherHomeActivity;
import com.belrerel.store.ui.activity.sugoo.SupVouchersActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

/**
 * The ad / deep-link router (AdverJumpUtils.ADJump): each ad kind opens its screen with the extras that
 * screen reads, and the screen shows what the backend stand-in holds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJumpTest {

    /**
     * Started fresh in setUp and stopped in stop after every test.
     */
    private ShopServer server;
    /**
     * Set by openHome; tests must call openHome before jump, which reads it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    /** The home screen, as the user has it after the start. */
    private void openHome() {
        // setup takes the activity through create, start and resume; Host.run then lets work
        // posted during start-up run for 2.5 s.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        Host.run(2500);
    }

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** Runs ADJump from the home screen; returns the screen it opened (followed through screens that pass on) or null. */
    private Activity jump(int type, String link, String adId, String sid) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before (and the permission request of a web page) are not this jump's
        }
        // The home layout is passed as the view argument; kind 12 shows a PopupWindow instead of a
        // screen, so jump returns null for it.
        AdverJumpUtils.ADJump(home.get(), type, link, home.get().findViewById(R.id.home_layout), adId, sid);
        Host.run(500);
        Activity screen = Host.next(home.get());
        if (screen == null) {
            return null;
        }
        Host.run(1000);
        // Follows at most one further screen, so a screen that immediately starts another is
        // reported as the later one; HtmlGraphicDetailsActivity is never followed, because what it
        // starts is not part of the jump.
        Activity passedOn = screen instanceof HtmlGraphicDetailsActivity ? null : Host.next(screen);
        if (passedOn != null) {
            Host.run(1000);
            return passedOn;
        }
        return screen;
    }

    /** Lets the host's web views finish loading the pages they were given. */
    private static void finishPages(View v) {
        // Only WebViews with a client get the callback, with the URL they loaded last.
        if (v instanceof WebView && shadowOf((WebView) v).getWebViewClient() != null) {
            shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof ListView && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter list = (HeaderViewListAdapter) ((ListView) v).getAdapter();
            for (int i = 0; i < list.getHeadersCount(); i++) {
                finishPages(list.getView(i, null, (ListView) v));
            }
        } else if (v instanceof ViewGroup) {
            // Any other view group is searched through its children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                finishPages(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * texts is separated by "|"; an empty piece always passes, so "" checks nothing beyond
     * rendering the screen.
     */
    private static void assertShows(Activity screen, String texts) {
        finishPages(screen.getWindow().getDecorView());
        Host.run(100);
        String shown = Host.screen(screen);
        for (String t : texts.split("\\|")) {
            assertTrue(screen.getClass().getSimpleName() + " should show " + t + ": " + shown, t.isEmpty() || shown.contains(t));
        }
    }

    private static void assertExtras(Activity screen, String extras) {
        for (String kv : extras.split(",")) {
            if (!kv.isEmpty()) {
                // The -1 limit keeps an empty value, so "k=" expects the extra to equal "".
                String[] p = kv.split("=", -1);
                assertEquals(screen.getClass().getSimpleName() + " extra " + p[0], p[1], screen.getIntent().getStringExtra(p[0]));
            }
        }
    }

    @Test
    public void eachAdKindOpensItsScreenWithTheServersData() {
        openHome();
        // A URL on the local server; type 1 must load exactly this page in its web view.
        String page = "http://127.0.0.1:" + server.port() + "/img/ad-1.png";
        // The kind 3 and kind 14 rows show that the router picks the screen from the server's data
        // for the link, not from the kind alone.
        Object[][] cases = {
                // type, link, ad id, sid, screen, extras it reads, what it shows
                {1, page, "", "", HtmlGraphicDetailsActivity.class, "strUrl=" + page, ""},
                {2, "11", "", "", ClassifyGoodsListActivity.class, "cid=11,from=1", "每日坚果 750g|黄油曲奇 400g"},
                {3, "106", "", "", GoodsDetailsActivity.class, "gid=106", "云南蓝莓 4盒|产地直发，每盒125g。|125g*4盒|鲜果坊"},
                {3, "107", "", "", SugooHomeActivity.class, "suid=2002,gid=107", "小厨外卖|盖饭|招牌牛肉饭"},
                {3, "109", "", "", RetailShopHomepageActivity.class, "suid=2004", "邻家便利店|饮料|矿泉水 550ml*4"},
                {4, "http://127.0.0.1/video/1.mp4", "", "", KSYVideoPlayerFullScreenActivity.class, "", ""},
                {9, "1", "", "", NewsDetailsActivity.class, "nid=1", "春季焕新节开幕，全场满100减10"},
                {9, "5", "", "", KSYVideoPlayerFullScreenActivity.class, "", "三分钟看懂冷泡茶"},
                {10, "2", "", "", HomeActivity.class, "", "生活百科|坚果怎么存放不受潮"},
                {11, "2001", "", "", HomeShopActivity.class, "", "鲜果坊|当季鲜果|云南蓝莓 4盒"},
                {13, "", "14", "", GoodsSupplierListActivity.class, "ad_id=14", "鲜果坊|悦享美食城|邻家便利店"},
                {14, "2003", "", "", SugooVoucherHomeActivity.class, "suid=2003", "悦享美食城|建国路92号3层|外卖|代金券"},
                {14, "2004", "", "", RetailShopHomepageActivity.class, "suid=2004", "邻家便利店|矿泉水 550ml*4"},
                {14, "2001", "", "", HomeShopActivity.class, "", "鲜果坊|云南蓝莓 4盒"},
                {16, "31", "", "3", SugooHomeActivity.class, "suid=2002", "小厨外卖|招牌牛肉饭"},
                {16, "32", "", "5", RetailShopHomepageActivity.class, "suid=2004", "邻家便利店"},
                {16, "33", "", "7", SupVouchersActivity.class, "vid=1", "50元代金券|45元代50元|88元代100元|悦享美食城"},
                {18, "1", "", "", MallEventActivity.class, "aid=1", "春季焕新节|精选坚果|冷泡乌龙茶 12瓶"},
                {20, "", "5", "3", GoodsSupplierListActivity.class, "ad_id=5,sid=3", "悦享美食城"},
        };
        for (Object[] c : cases) {
            String what = "type " + c[0] + " link " + c[1];
            Activity screen;
            if (c[4] == HomeActivity.class) {
                // the home screen is singleTask: the jump comes back to it as a new intent
                AdverJumpUtils.ADJump(home.get(), (Integer) c[0], (String) c[1], null, (String) c[2], (String) c[3]);
                // The router is called with a null view, and the started intent is read directly
                // from the home screen.
                Intent intent = shadowOf(home.get()).getNextStartedActivity();
                assertEquals(what, HomeActivity.class.getName(), intent.getComponent().getClassName());
                // Delivers the intent through pause, newIntent and resume, as the system does for
                // a singleTask activity that is already running.
                home.pause().newIntent(intent).resume();
                Host.run(2500);
                screen = home.get();
            } else {
                screen = jump((Integer) c[0], (String) c[1], (String) c[2], (String) c[3]);
            }
            assertNotNull(what + " opens nothing", screen);
            assertEquals(what, c[4], screen.getClass());
            assertExtras(screen, (String) c[5]);
            assertShows(screen, (String) c[6]);
            if (c[4] == HtmlGraphicDetailsActivity.class) {
                assertEquals(page, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }
        // the merchant list of kind 20 holds only the merchants of its sid
        assertTrue(!Host.screen(jump(20, "", "5", "4")).contains("悦享美食城"));
    }

    @Test
    public void memberKindsAskForLoginThenOpenTheMembersScreens() {
        openHome();
        // Before login, kinds 7, 12, 15 and 17 each end on LoginActivity.
        for (int type : new int[] {7, 12, 15, 17}) {
            assertEquals("type " + type, LoginActivity.class, jump(type, "", "", "").getClass());
        }
        // Logs in through the login screen's own fields and button, so later jumps run as that
        // user.
        Activity login = Host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        Host.run(1000);

        assertShows(jump(7, "", "", ""), "小明的零食铺");
        assertShows(jump(15, "", "", ""), "9.30|黄油曲奇 400g");
        assertShows(jump(17, "", "", ""), "100元|200元|充100元送20积分");

        // Kind 12 opens no screen; its result is the coupon popup checked below.
        assertNull(jump(12, "", "", ""));
        PopupWindow coupons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(coupons.isShowing());
        String shown = String.join(" | ", Host.texts(coupons.getContentView()));
        assertTrue(shown, shown.contains("满99.00元可用") && shown.contains("立即领取") && shown.contains("已领完"));

        // without WeChat bound the distribution centre gives way to the authorisation screen with the server's link
        server.data().getAsJsonArray("users").get(1).getAsJsonObject().remove("wxopenid");
        Activity autho = jump(15, "", "", "");
        assertEquals(DistriAuthoActivity.class, autho.getClass());
        // The authorisation link must end with the token that login stored in USER_MAP.
        assertTrue(autho.getIntent().getStringExtra("url").endsWith("/getopenid/token/" + Database.USER_MAP.get("token")));
    }

    @Test
    public void deepLinkIntoTheLauncherEndsOnTheLinkedScreen() {
        PreferenceHelper.getMyPreference().getEditor().putString("GuidePage", Constant.VERSIONNAME).commit();
        // The scheme's host is the app's package name, as built here, with type, link and an empty
        // sid as query parameters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qmhhrlsd://" + RuntimeEnvironment.getApplication().getPackageName() + "?type=3&link=101&sid="));
        Activity welcome = Host.launch(WelcomeActivity.class, link);
        Host.run(2500);
        Intent toHome = shadowOf(welcome).getNextStartedActivity();
        // WelcomeActivity passes the link on to the home screen, marked with from "urlToApp".
        assertEquals("urlToApp", toHome.getStringExtra("from"));
        ActivityController<HomeActivity> linked = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        Host.run(2000);
        // The home screen built from that intent is the one that opens the linked goods page.
        Activity goods = Host.next(linked.get());
        Host.run(1500);
        assertEquals(GoodsDetailsActivity.class, goods.getClass());
        assertShows(goods, "每日坚果 750g");
        // the link is followed once: coming back to the home screen does not open it again
        linked.pause().resume();
        Host.run(1000);
        assertNull(shadowOf(linked.get()).getNextStartedActivity());
    }

    @Test
    public void homePopupAdOpensItsScreen() {
        openHome();
        // Waits a further 3.5 s for the home popup ad dialog to appear.
        Host.run(3500);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        // Tapping the ad image routes like an ad jump and opens the event screen.
        ad.findViewById(R.id.advert_image).performClick();
        Host.run(1500);
        Activity event = Host.next(home.get());
        Host.run(1500);
        assertEquals(MallEventActivity.class, event.getClass());
        assertExtras(event, "aid=1");
        assertShows(event, "春季焕新节|每日坚果 750g");
    }

    @Test
    public void unknownKindsAndLinksTheServerDoesNotKnowOpenNothing() {
        openHome();
        // Kinds 0, 5 and 99 open nothing even with link 101, which the deep-link test shows to be
        // a known goods id.
        assertNull(jump(0, "101", "", ""));
        assertNull(jump(5, "101", "", ""));
        assertNull(jump(99, "101", "", ""));
        // Known kinds with ids the server does not know also open nothing.
        assertNull(jump(9, "404", "", ""));
        assertNull(jump(14, "9999", "", ""));
        assertNull(jump(16, "99", "", "3"));
        // Kind 16 with a known link but no sid opens nothing.
        assertNull(jump(16, "31", "", ""));
    }
}
