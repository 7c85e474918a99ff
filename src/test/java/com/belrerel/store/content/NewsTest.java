package com.belrerel.store.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopstub.ShopServer;

/** CONTENT-1: the news tab, its categories and pages, the article and picture-set screens, likes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class NewsTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    static Activity home() {
        Activity home = Host.launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Host.run(2000);
        return home;
    }

    @Test
    public void explore() throws Exception {
        ShopServer server = Host.backend();
        Activity home = home();
        Host.click(home, "资讯");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        Host.click(home, "生活百科");
        Host.run(1000);
        System.out.println("== " + Host.screen(home));
        Host.click(home, "坚果礼盒开箱图集");
        Activity pics = Host.next(home);
        Host.run(1000);
        System.out.println("== " + pics + " " + Host.screen(pics));
        Host.click(home, "坚果怎么存放不受潮");
        Activity det = Host.next(home);
        Host.run(1000);
        System.out.println("== " + det + " " + Host.screen(det));
    }
}
