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
        Activity home = NewsTest.home();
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

    @Test
    public void sugoo() throws Exception {
        Host.backend();
        Host.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        Activity home = NewsTest.home();
        Host.click(home, "美食城");
        Activity sup = Host.next(home);
        Host.run(1500);
        System.out.println("== " + sup + " " + Host.screen(sup));
        Host.click(sup, "外卖");
        Host.run(800);
        Activity take = Host.next(sup);
        Host.run(1500);
        System.out.println("== " + take + " " + Host.screen(take));
        Host.click(sup, "代金券");
        Host.run(800);
        Activity v = Host.next(sup);
        Host.run(1500);
        System.out.println("== " + v + " " + Host.screen(v));
    }
}
