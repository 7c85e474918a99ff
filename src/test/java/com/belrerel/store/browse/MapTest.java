package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.belrerel.store.Host;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.BaiduMapsActivity;
import com.belrerel.store.ui.activity.ClassifyGoodsListActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** SHOP-4: the branch stores on the map, near ones clustered, each opening its goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class MapTest {

    @After
    public void stop() {
        Host.stopBackend();
        // the launcher kept the phone's position in the app's statics, which outlive this test's application
        Database.LATITUDE = "";
        Database.LONGITUDE = "";
    }

    /** The phone stands at the shop's own store (建国路88号); 鲜果坊 is 700 m away, the other two over a kilometre. */
    @Test
    public void branchStoresOnTheMap() throws Exception {
        Host.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.915);
        here.setLongitude(116.465);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity home = Browse.home();
        Host.click(home, "查看门店");
        Activity map = Browse.opened(home);
        assertEquals(BaiduMapsActivity.class, map.getClass());
        assertShows(map, "A", "优选商城", "建国路88号", "0.00公里", "B", "鲜果坊", "滨河路12号", "0.70公里");

        // 优选商城 and 鲜果坊 share one marker at this zoom; 悦享美食城 and 邻家便利店 have their own
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
        assertEquals(3, mapView.getChildCount());
        mapView.getChildAt(0).performClick();
        Host.run(300);
        assertEquals("有2个点", ShadowToast.getTextOfLatestToast());
        mapView.getChildAt(2).performClick();
        Host.run(300);
        assertEquals(4, mapView.getChildCount());
        assertShows(Host.texts(mapView.getChildAt(3)), "D", "邻家便利店", "1.72公里");
        mapView.getChildAt(3).performClick();
        Activity goods = Browse.opened(map);
        assertEquals(ClassifyGoodsListActivity.class, goods.getClass());
        assertShows(goods, "矿泉水 550ml*4", "原味薯片 104g");
        assertEquals(3, mapView.getChildCount());

        // the card of the store on show under the map (A, the shop's own) opens its goods
        ViewGroup cards = (ViewGroup) map.findViewById(R.id.viewpager);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (Host.texts(cards.getChildAt(i)).contains("A")) {
                cards.getChildAt(i).findViewById(R.id.to_order).performClick();
            }
        }
        goods = Browse.opened(map);
        assertEquals("2", goods.getIntent().getStringExtra("from"));
        assertShows(goods, "每日坚果 750g", "玻璃保鲜盒三件套");
    }
}
