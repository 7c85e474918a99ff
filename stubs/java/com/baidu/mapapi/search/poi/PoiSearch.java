// Stand-in for the Baidu map search SDK's PoiSearch (a map service; no place data here).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A city search answers, on the main looper, with the one place its keyword names in that city
 * (name: the keyword; address: city and keyword), at the position the host gives by the system
 * properties baidu.lat/baidu.lng (none without them); an empty keyword or city finds nothing.
 */
public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = null;
        if (option.keyword != null && !option.keyword.trim().isEmpty() && option.city != null && !option.city.isEmpty()
                && option.pageNum == 0 && option.pageCapacity > 0) {
            PoiInfo poi = new PoiInfo();
            poi.name = option.keyword.trim();
            poi.city = option.city;
            poi.address = option.city + poi.name;
            if (System.getProperty("baidu.lat") != null && System.getProperty("baidu.lng") != null) {
                poi.location = new LatLng(Double.parseDouble(System.getProperty("baidu.lat")),
                        Double.parseDouble(System.getProperty("baidu.lng")));
            }
            found = new ArrayList<PoiInfo>();
            found.add(poi);
        }
        final PoiResult result = new PoiResult(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
