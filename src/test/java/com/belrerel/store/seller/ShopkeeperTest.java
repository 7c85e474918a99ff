/*
 * Drives the shopkeeper screens end to end under Robolectric against a shop backend obtained
 * before each test and stopped after it, then checks both what the screens show and what the
 * backend recorded. Each test opens a screen through the Host and Seller helpers, taps by visible
 * text or view id, follows the activity that the tap started, and compares the outcome with
 * records read back through shopkeeper() and merchant(). The server field is the state shared by
 * setUp, the helpers and the tests, so the helpers can be used only between setUp and stop.
 */
package com.belrerel.store.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperBindingProductActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperFunctionActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperGoodsListActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMessageBoxActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMyOrderActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import shopstub.ShopServer;

/**
 * SELLER-1..6: the shopkeeper's functions, merchant information and audit, merchant binding, shop orders, goods and
 * customer messages, each screen opened as the "my" tab's shopkeeper modules open it. The screen is tall so the
 * whole "my" tab is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class ShopkeeperTest {

    /**
     * Backend handle set in setUp; shopkeeper() and merchant() read from it to see what the
     * screens sent.
     */
    private ShopServer server;

    /**
     * Runs before every test, so server always refers to the backend that Host.backend() returned
     * for the current test.
     */
    @Before
    public void setUp() throws Exception {
        server = Host.backend();
    }

    @After
    public void stop() throws Exception {
        Host.stopBackend();
    }

    /**
     * Finds the user whose phone equals Seller.SHOPKEEPER; tests read its bindData and binds to
     * see what the information and binding screens stored.
     */
    private JsonObject shopkeeper() {
        return ShopServer.find(server.list("users"), "phone", Seller.SHOPKEEPER);
    }

    /**
     * Walks merchants[i], then its named list, then that item; for example, merchant(0, "orders",
     * 1) is the first merchant's second order. Indexes are not checked, so an out-of-range one
     * throws from the JSON array.
     */
    private JsonObject merchant(int i, String list, int item) {
        return server.data().getAsJsonArray("merchants").get(i).getAsJsonObject().getAsJsonArray(list).get(item).getAsJsonObject();
    }


    /** ColumnViewShopkeeperFunction's tabs open the list with the status of the tab, once its rows have come. */
    private static Activity functions(String status) {
        // The tab's status reaches the screen as the "status" intent extra.
        Activity list = Host.open(ShopkeeperFunctionActivity.class, "status", status);
        // The result of until is asserted, so a list that stays empty within the 10000 bound fails
        // here rather than at a later text lookup.
        assertTrue(Host.until(() -> ((ListView) list.findViewById(R.id.list_view)).getChildCount() > 0, 10000));
        return list;
    }

    /** SELLER-1: the "my" tab's shopkeeper module opens the functions of each status; renewing opens the goods. */
    @Test
    public void functionsByStatusFromTheMyTab() {
        // The taps that follow all start from this home activity, returned for the shopkeeper's
        // phone and password.
        Activity home = Host.laterRun(Seller.SHOPKEEPER, "123456");
        Seller.shows(home, "我的");
        Host.click(home, "我的");
        // All eight module labels must be laid out before any is tapped.
        Seller.shows(home, "购买 | 已使用 | 续费 | 已过期 | 商户后台 | 店铺订单 | 商品管理 | 消息盒子");

        Host.click(home, "购买");
        // Each status tap starts a new activity from home, so Host.next(home) is called after
        // every tap rather than on the previous list.
        Activity bought = Host.next(home);
        // Prices appear as separate texts for ¥, the integer part and the decimals, so 1980 and
        // .00 are matched apart; the third row offers 审核进度 instead of 查看, and SELLER-2 opens that
        // row.
        Seller.shows(bought, "购买功能 | 下拉刷新 | 掌柜商铺版（商铺） | 门店订单、商品与消息管理 | ¥ | 1980 | .00 | 2026-12-31 | 查看 | "
                + "掌柜连锁版（连锁店） | 多门店统一管理 | ¥ | 3680 | .00 | 2026-12-31 | 查看 | 掌柜市场版（市场） | 市场摊位管理 | ¥ | 980 | .50 | 2026-06-30 | 审核进度");
        Host.click(home, "已使用");
        Seller.shows(Host.next(home), "已使用的功能 | 暂无数据");
        Host.click(home, "已过期");
        Seller.shows(Host.next(home), "已过期的功能 | 下拉刷新 | 小票打印服务（商铺） | 蓝牙小票打印 | ¥ | 49 | .00 | 2024-03-31 | 购买");
        Host.click(home, "续费");
        Activity renew = Host.next(home);
        Seller.shows(renew, "续费功能 | 下拉刷新 | 短信通知包（商铺） | 订单短信提醒 | ¥ | 99 | .00 | 2026-05-31 | 续费");
        // The renew row's goods id reaches the details screen as the "gid" extra, which is 104 for
        // this row.
        Host.click(renew, "续费");
        Activity goods = Seller.next(renew);
        assertTrue(String.valueOf(goods), goods instanceof GoodsDetailsActivity);
        assertEquals("104", goods.getIntent().getStringExtra("gid"));
    }

    /** The host's camera answers with a picture of that size, taken for the grid's add button. */
    private static void takePicture(Activity info, int gridId, int w, int h) throws Exception {
        // The add button is taken to be the grid's last child, and each call clicks whatever is
        // last at that moment.
        GridView grid = (GridView) info.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        // Lets the popup appear before 拍照 is tapped in it.
        Host.run(300);
        Host.click(Host.popup(), "拍照");
        // No camera runs; the test takes the started-for-result intent and answers it itself.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written where the intent's output URI points: the app's external Pictures
        // directory, named by the URI's last path segment.
        File file = new File(info.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        // A blank JPEG of w by h pixels; the size matters because the uploaded logo is later read
        // back and must be 120 wide, and the licence 300 wide.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // The result carries no data intent, so the screen has to read the picture from the file
        // it named.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Gives the screen time to handle the result before the next tap.
        Host.run(300);
    }

    /**
     * SELLER-2: a failed audit asks for the information again; it is sent with a logo and two licence pictures taken
     * with the camera and uploaded to OSS, and the function then shows its audit as in progress.
     */
    @Test
    public void merchantInformationWithPicturesThenAuditStatus() throws Exception {
        // Granted up front so that no permission request stands between 拍照 and the camera intent
        // the helper expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Seller.shopkeeper();
        // Status "1" lists the row with 审核进度; this same list is returned to at the end to see the
        // audit state change.
        Activity list = functions("1");
        Host.click(list, "审核进度");
        Activity audit = Host.next(list);
        Seller.shows(audit, "审核未通过 | 完善资料 | 很抱歉，您的申请未通过审核");
        Host.click(audit, "完善资料");
        Activity info = Host.next(audit);
        Seller.shows(info, "完善资料 | 请输入名称 | 请输入经营地址 | 请输入简介 | 店铺Logo | （图片尺寸：120*120）");
        Host.type(info, "请输入名称", "城南市场12号摊");
        Host.type(info, "请输入经营地址", "城南市场东区12号");
        Host.type(info, "请输入简介", "新鲜蔬果");
        // Submits with text but no pictures; the toasts check the order of the checks: logo first,
        // then business licence.
        Host.click(info, "提交");
        Seller.toast("请上传Logo");
        takePicture(info, R.id.apply_logo_gridview, 120, 120);
        Host.click(info, "提交");
        Seller.toast("请上传营业执照");
        // Two licence pictures are taken, so compic must hold two entries.
        takePicture(info, R.id.business_gridview, 300, 200);
        takePicture(info, R.id.business_gridview, 300, 200);
        Host.click(info, "提交");
        // The result of until is not asserted here; the 提交成功 toast check that follows is what
        // fails if the submit did not finish.
        Host.until(() -> info.isFinishing(), 5000);
        Seller.toast("提交成功");

        // The submitted information sits in the shopkeeper's bindData under key "2", with shenhe
        // "0".
        JsonObject sent = shopkeeper().getAsJsonObject("bindData").getAsJsonObject("2");
        // Joining the four fields into one string lets a single mismatch message show all of them.
        assertEquals("[城南市场12号摊, 城南市场东区12号, 新鲜蔬果, 0]", "[" + sent.get("name").getAsString() + ", " + sent.get("address").getAsString()
                + ", " + sent.get("des").getAsString() + ", " + sent.get("shenhe").getAsString() + "]");
        BufferedImage logo = ImageIO.read(new URL(sent.get("logo").getAsString()));
        assertEquals(120, logo.getWidth());
        // compic is a JSON array stored as a string, so it is parsed again; each element is a URL
        // that the test downloads.
        JsonArray licences = new JsonParser().parse(sent.get("compic").getAsString()).getAsJsonArray();
        assertEquals(2, licences.size());
        assertEquals(300, ImageIO.read(new URL(licences.get(1).getAsString())).getWidth());

        // Back on the functions list, the third row (index 2, the market row) must come to carry
        // bindshenhe "0" within the 10000 bound, and only then does its 审核进度 show 审核中.
        Host.back(list);
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        assertTrue(Host.until(() -> "0".equals(((Map<?, ?>) rows.getAdapter().getItem(2)).get("bindshenhe")), 10000));
        Host.click(list, "审核进度");
        Seller.shows(Host.next(list), "审核中 | 您的申请已提交");
    }

    /**
     * SELLER-3: a bound merchant shows its app's download QR; binding another kind takes the merchant's account and
     * password (a wrong one is refused); a merchant account already bound to someone cannot be bound again.
     */
    @Test
    public void bindMerchantAccountsAndShowTheirDownloadQr() throws Exception {
        Seller.shopkeeper();
        Activity list = functions("1");
        // Host.row picks the list row holding that title, and 查看 is tapped only inside it, since
        // several rows share the label.
        Host.click(Host.row(list.getWindow().getDecorView(), R.id.list_view, "掌柜商铺版（商铺）"), "查看");
        Activity bound = Host.next(list);
        Seller.shows(bound, "绑定产品 | 商铺 | 市场 | 连锁店 | 优选便利店 | 分享");
        // The QR is decoded and must be the local backend's download link for merchant 3002's
        // sibling, the already bound 3001.
        assertEquals("http://127.0.0.1:" + server.port() + "/download/3001.apk", Host.qr((ImageView) bound.findViewById(R.id.iv_qr_image)));

        Host.click(Host.row(list.getWindow().getDecorView(), R.id.list_view, "掌柜连锁版（连锁店）"), "查看");
        Activity bind = Host.next(list);
        Seller.shows(bind, "连锁店名称 | 请输入名称 | 显示密码 | 请输入登录密码 | 绑定");
        Host.type(bind, "请输入名称", "ykxgz");
        Host.type(bind, "请输入登录密码", "888888");
        // A wrong password shows 账号或密码错误 and leaves the form open, so the corrected password can
        // be entered on the same screen.
        Host.click(bind, "绑定");
        Seller.toast("账号或密码错误");
        ((EditText) bind.findViewById(R.id.input_login_password)).setText("666666");
        Host.click(bind, "绑定");
        // After the good password, the same activity turns into the bound view with the new shop's
        // name.
        Seller.shows(bind, "绑定产品 | 商铺 | 市场 | 连锁店 | 易快鲜果站 | 分享");
        assertEquals("http://127.0.0.1:" + server.port() + "/download/3002.apk", Host.qr((ImageView) bind.findViewById(R.id.iv_qr_image)));
        // The new binding is stored under binds key "3" as merchant 3002, the id that also appears
        // in the QR link.
        assertEquals("3002", shopkeeper().getAsJsonObject("binds").get("3").getAsString());

        // A second user opens the binding screen directly with type "1" and tries yxbld, an
        // account that is already bound.
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity other = Host.open(ShopkeeperBindingProductActivity.class, "type", "1");
        Host.type(other, "请输入名称", "yxbld");
        Host.type(other, "请输入登录密码", "888888");
        Host.click(other, "绑定");
        Seller.toast("该账号已被绑定");
        // The refused form keeps the typed name, and the password shows in plain text.
        Seller.shows(other, "商铺名称 | yxbld | 显示密码 | 888888 | 绑定");
    }

    /**
     * SELLER-4: the bound shop's orders by state; shipping an order (from its row, while its detail screen opened
     * earlier still offers it: that second shipping is refused) and confirming the receipt of another in its detail.
     */
    @Test
    public void shipAndReceiveShopOrders() {
        Seller.shopkeeper();
        Activity orders = Host.open(ShopkeeperMyOrderActivity.class, "title", "店铺订单", "strUrl", "");
        Seller.shows(orders, "订单管理 | 优选便利店 | 待发货 | 配送中 | 已完成 | 其他 | 下拉刷新 | YX20240428001 | 待发货 | 农夫山泉 550ml | ¥ | 23 | .60 | 微信支付 | "
                + "2024-04-28 10:20 | 确认发货");
        // This detail screen stays open while the order is shipped from its row, so its 确认发货 is
        // stale when it is tapped later.
        Host.click(orders, "YX20240428001");
        Activity early = Host.next(orders);
        Seller.shows(early, "订单详情 | 订单编号： | YX20240428001 | 待发货 | 李雷 | 13900000003 | 建国路88号1单元101 | 买家留言：放门口");
        Seller.shows(early, "实付款： | ¥ | 23 | .60 | 下单时间： | 2024-04-28 10:20 | 确认发货");

        Host.click(orders, "确认发货");
        Seller.shows(orders, "确定要发货吗？");
        Host.click(orders, "确定");
        Seller.toast("操作成功");
        // A shipped order leaves the 待发货 tab; Host.screen supplies the failure message.
        assertFalse(Host.screen(orders), Host.texts(orders).contains("YX20240428001"));
        assertEquals("2", merchant(0, "orders", 0).get("status").getAsString());
        // The stale detail's button is tapped by id; the backend refuses it, and the status stays
        // "2", so only the first shipping counts.
        Host.click(early, R.id.confirm_shipment);
        Host.click(early, "确定");
        Seller.toast("获取数据失败");
        assertEquals("2", merchant(0, "orders", 0).get("status").getAsString());

        // The 配送中 order confirmed in its detail goes from status 2 to 3; back on the list, the
        // shipped order now shows as 配送中, and this one under 已完成.
        Host.click(orders, "配送中");
        Seller.shows(orders, "YX20240427002 | 配送中 | 红烧牛肉面 5连包 | ¥ | 15 | .00 | 货到付款 | 未付款 | 2024-04-27 18:05 | 确认收货");
        Host.click(orders, "YX20240427002");
        Activity detail = Host.next(orders);
        Seller.shows(detail, "YX20240427002 | 配送中 | 韩梅梅");
        Seller.shows(detail, "货到付款 | 商品金额 | ¥15.00 | 运费 | ¥0.00 | 实付款： | ¥ | 15 | .00 | 下单时间： | 2024-04-27 18:05 | 未付款 | 确认收货");
        Host.click(detail, "确认收货");
        Host.click(detail, "确定");
        Seller.toast("操作成功");
        assertEquals("3", merchant(0, "orders", 1).get("status").getAsString());
        Host.back(orders);
        Seller.shows(orders, "YX20240428001 | 配送中");
        Host.click(orders, "已完成");
        Seller.shows(orders, "YX20240427002 | 已完成 | 红烧牛肉面 5连包");
    }

    /** SELLER-5: goods off and on the shelf, and an edit that the screen checks before it sends it. */
    @Test
    public void goodsOnAndOffTheShelfAndEdited() {
        Seller.shopkeeper();
        Activity goods = Host.open(ShopkeeperGoodsListActivity.class, "title", "商品管理", "strUrl", "");
        Seller.shows(goods, "商品管理 | 优选便利店 | 已上架 | 已下架 | 下拉刷新 | 农夫山泉 550ml | ¥ | 1 | .80 | 库存：120 | 下架");
        // Taking the only on-shelf goods off sets their status to "0" and removes them from the
        // 已上架 tab.
        Host.click(goods, "下架");
        Seller.shows(goods, "确定要下架该商品吗？");
        Host.click(goods, "确定");
        Seller.toast("操作成功");
        assertEquals("0", merchant(0, "goods", 0).get("status").getAsString());
        assertFalse(Host.texts(goods).contains("农夫山泉 550ml"));

        Host.click(goods, "已下架");
        Seller.shows(goods, "农夫山泉 550ml | ¥ | 1 | .80 | 库存：120 | 上架 | 红烧牛肉面 5连包 | ¥ | 15 | .00 | 库存：0 | 上架");
        Host.click(goods, "红烧牛肉面 5连包");
        Activity edit = Host.next(goods);
        Seller.shows(edit, "商品信息 | 红烧牛肉面 5连包 | 15.00 | 0 | 经典口味 | 上架 | 下架 | 提交");
        ((EditText) edit.findViewById(R.id.input_name)).setText("");
        Host.click(edit, "提交");
        Seller.toast("商品名称不能为空");
        ((EditText) edit.findViewById(R.id.input_name)).setText("红烧牛肉面 6连包");
        ((EditText) edit.findViewById(R.id.input_price)).setText("17.5");
        ((EditText) edit.findViewById(R.id.input_stock)).setText("30");
        // 上架 selects status "1"; the stored record then shows 17.5 as 17.50 and the stock as
        // amount 30.
        Host.click(edit, "上架");
        Host.click(edit, "提交");
        Host.click(edit, "确定");
        Seller.toast("操作成功");
        assertTrue(edit.isFinishing());
        JsonObject saved = merchant(0, "goods", 1);
        assertEquals("[红烧牛肉面 6连包, 17.50, 30, 1]", "[" + saved.get("name").getAsString() + ", " + saved.get("price").getAsString() + ", "
                + saved.get("amount").getAsString() + ", " + saved.get("status").getAsString() + "]");
        Host.back(goods);
        // With status now 1, the edited goods must leave the 已下架 tab within the 10000 bound;
        // Host.screen is the failure message.
        assertTrue(Host.screen(goods), Host.until(() -> !Host.screen(goods).contains("红烧牛肉面"), 10000));
        Host.click(goods, "已上架");
        Seller.shows(goods, "红烧牛肉面 6连包 | ¥ | 17 | .50 | 库存：30 | 下架");
    }

    /** A server time as the app shows it (in the host's time zone). */
    private static String time(long seconds) {
        // Multiplies seconds by 1000 in long arithmetic, so 1714280000 becomes 1714280000000
        // milliseconds without overflow, then formats in the default time zone as the list shows
        // it.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }

    /** SELLER-6: the customers' latest messages, newest first; a reply in the conversation reaches the list. */
    @Test
    public void answerCustomerMessages() {
        Seller.shopkeeper();
        Activity box = Host.open(ShopkeeperMessageBoxActivity.class, "title", "消息盒子", "strUrl", "");
        // Newest first: the 1714280000 message is listed above the 1714203600 one, and only the
        // first row is marked 未回复.
        Seller.shows(box, "消息中心 | 优选便利店 | 下拉刷新 | 138****0001 | 今天下午能送到吗？ | " + time(1714280000) + " | 回复 | 未回复 | "
                + "138****0002 | 有的，欢迎下单 | " + time(1714203600) + " | 回复");
        // 回复 is tapped inside the row of 138****0001, since both rows show it.
        Host.click(Host.row(box.getWindow().getDecorView(), R.id.list_view, "138****0001"), "回复");
        Activity talk = Host.next(box);
        Seller.shows(talk, "138****0001 | " + time(1714280000) + " | 今天下午能送到吗？ | 请输入回复内容 | 发送");
        Host.type(talk, "请输入回复内容", "下午三点前送到");
        Host.click(talk, "发送");
        // The reply must follow the question and its time in the conversation; the pattern accepts
        // whatever time the reply is given.
        assertTrue(Host.screen(talk), Host.until(() -> Host.screen(talk).matches(".*今天下午能送到吗？ \\| [-0-9: ]+ \\| 下午三点前送到 \\| 请输入回复内容.*"), 10000));
        // The reply is stored as an_content on the first merchant's first message.
        assertEquals("下午三点前送到", merchant(0, "messages", 0).get("an_content").getAsString());
        Host.back(box);
        Seller.shows(box, "138****0001 | 下午三点前送到");
        // Counting exact 未回复 texts shows that no row is still unanswered after the reply.
        assertEquals(0, Host.texts(box).stream().filter("未回复"::equals).count());
    }
}
