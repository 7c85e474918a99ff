package com.belrerel.store.content;

import android.app.Activity;
import com.belrerel.store.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class ExploreTest {
    @After
    public void stop() { Host.stopBackend(); }

    @Test
    public void video() throws Exception {
        Content.videos(Host.backend());
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Content.home();
        Host.click(home, "视频");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        Host.click(home, "坚果开箱");
        Activity det = Host.next(home);
        Host.run(1500);
        System.out.println("== " + det + " " + Host.screen(det));
        Host.run(3000);
        System.out.println("== " + det + " " + Host.screen(det));
        Host.click(det, "评论");
        Host.run(1000);
        System.out.println("== " + det + " " + Host.screen(det));
        Host.click(home, "快速购物");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
    }

    static void find(android.view.View v, int id, java.util.List<android.view.View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void quick() throws Exception {
        Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Content.home();
        Host.click(home, "快速购物");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        android.view.View row = Host.withText(home.getWindow().getDecorView(), "黄油曲奇 400g");
        while (row.findViewById(com.belrerel.store1318.R.id.iv_add) == null) row = (android.view.View) row.getParent();
        row.findViewById(com.belrerel.store1318.R.id.iv_add).performClick();
        Host.run(1000);
        row.findViewById(com.belrerel.store1318.R.id.iv_add).performClick();
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        row = Host.withText(home.getWindow().getDecorView(), "每日坚果 750g");
        while (row.findViewById(com.belrerel.store1318.R.id.iv_add) == null) row = (android.view.View) row.getParent();
        row.findViewById(com.belrerel.store1318.R.id.iv_add).performClick();
        Host.run(1000);
        System.out.println("== dlg " + Host.screen(home));
        Host.click(home, "盐焗");
        Host.run(300);
        System.out.println("== dlg " + Host.screen(home));
        Host.click(home, "加入购物车");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        Host.click(home, "购物车");
        Host.run(500);
        System.out.println("== pop " + (Host.popup() == null ? null : Host.texts(Host.popup())));
        Host.click(home, "选好了");
        Activity check = Host.next(home);
        System.out.println("== " + check + " " + (check == null ? "" : check.getIntent().getExtras()));
    }

    @Test
    public void sugoo() throws Exception {
        Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = Content.home();
        java.util.List<android.view.View> ads = new java.util.ArrayList<>();
        find(home.getWindow().getDecorView(), com.belrerel.store1318.R.id.ads_image3_1, ads);
        System.out.println("== ads " + ads.size());
        ads.get(ads.size() - 1).performClick();
        Host.run(1000);
        Activity sup = Host.next(home);
        Host.run(1500);
        System.out.println("== " + sup + " " + Host.screen(sup));
        Host.click(sup, "外卖");
        Host.run(800);
        Activity take = Host.next(sup);
        Host.run(1500);
        System.out.println("== " + take + " " + Host.screen(take));
        Host.click(take, "评价");
        Host.run(1000);
        System.out.println("== " + take + " " + Host.screen(take));
        Host.click(take, "详情");
        Host.run(1000);
        System.out.println("== " + take + " " + Host.screen(take));
        Host.click(sup, "代金券");
        Host.run(800);
        Activity v = Host.next(sup);
        Host.run(1500);
        System.out.println("== " + v + " " + Host.screen(v));
        Host.click(v, "15元代20元");
        Host.run(1000);
        Host.click(v, "立即抢购");
        Activity check = Host.next(v);
        Host.run(1000);
        System.out.println("== " + check + " " + Host.screen(check));
        check.findViewById(com.belrerel.store1318.R.id.sugoo_voucher_plus_tv).performClick();
        Host.run(300);
        System.out.println("== " + check + " " + Host.screen(check));
        check.findViewById(com.belrerel.store1318.R.id.sugoo_voucher_submit_layout).performClick();
        Host.run(1000);
        Activity pay = Host.next(check);
        Host.run(1000);
        System.out.println("== " + pay + " " + Host.screen(pay));
        ((android.widget.ToggleButton) pay.findViewById(com.belrerel.store1318.R.id.mTogBtn)).setChecked(true);
        Host.run(300);
        System.out.println("== " + pay + " " + Host.screen(pay));
        pay.findViewById(com.belrerel.store1318.R.id.immediately_topay_title).performClick();
        Host.run(1500);
        Activity res = Host.next(pay);
        Host.run(500);
        System.out.println("== " + res + " " + Host.screen(res) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Host.click(home, "我的");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        Host.click(home, "消费券");
        Activity list = Host.next(home);
        Host.run(1000);
        System.out.println("== " + list + " " + Host.screen(list));
        Host.click(list, "20元代金券");
        Activity det = Host.next(list);
        Host.run(1000);
        System.out.println("== " + det + " " + Host.screen(det));
        Host.click(det, "申请退款");
        Host.run(500);
        Activity reason = Host.next(det);
        Host.run(1000);
        System.out.println("== " + reason + " " + Host.screen(reason));
        Host.click(reason, "预约不上");
        Host.click(reason, "其他原因");
        Activity st0 = Host.next(reason);
        Host.run(1000);
        System.out.println("== " + st0 + " " + Host.screen(st0) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        reason.findViewById(com.belrerel.store1318.R.id.submit_drawback_tv).performClick();
        Host.run(1000);
        Activity st = Host.next(reason);
        Host.run(1000);
        System.out.println("== " + st + " " + Host.screen(st));
    }
}
