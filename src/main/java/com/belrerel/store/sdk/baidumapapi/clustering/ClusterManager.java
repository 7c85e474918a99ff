/*
 * Keeps every added item. Each recluster derives a radius in metres from the current zoom and
 * screen density, greedily groups items within that radius of a group's first item, removes the
 * markers it placed last time, and adds one marker per group. The marker-to-group map leads a
 * tapped marker back to its group, so the click reaches the item or group listener.
 */
package com.belrerel.store.sdk.baidumapapi.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标注点聚合管理：按当前缩放级别把屏幕上距离小于 CLUSTER_DP 的标注点合成一组，
 * 单个点显示自身图标，多个点显示带数量的圆形图标；缩放级别变化时重新聚合
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {

    /**
     * 聚合距离（屏幕上的 dp）
     */
    private static final int CLUSTER_DP = 50;

    private final Context context;
    private final BaiduMap baiduMap;
    private final List<T> items = new ArrayList<T>();
    /**
     * Holds only the markers from the latest recluster. It is used both to look up clicks and to
     * remove those markers next time.
     */
    private final Map<Marker, Cluster<T>> markers = new HashMap<Marker, Cluster<T>>();
    /**
     * Zoom of the last recluster. -1 matches no real zoom level, so a finished status change
     * before any clustering always reclusters.
     */
    private float zoom = -1;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, BaiduMap baiduMap) {
        this.context = context;
        this.baiduMap = baiduMap;
    }

    public void addItems(Collection<T> items) {
        // Items accumulate and duplicates are kept. Every call reclusters all items, not only the
        // new ones.
        this.items.addAll(items);
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // 只有缩放级别变化才需要重新聚合
        if (status.zoom != zoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = markers.get(marker);
        if (cluster == null) {
            // A marker not placed by this manager returns false, so the map handles it as usual.
            return false;
        }
        if (cluster.getSize() == 1) {
            // A single-item group goes to the item listener. With no listener set, the click is
            // reported as not handled.
            return onClusterItemClickListener != null
                    && onClusterItemClickListener.onClusterItemClick(cluster.items.get(0));
        }
        return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }

    /**
     * 贪心聚合：依次取未分组的点为中心，把距离在聚合半径内的未分组点并入，然后重新添加标注
     */
    private void cluster() {
        zoom = baiduMap.getMapStatus().zoom;
        // 百度地图 18 级约 1 米/像素，每小一级翻倍
        double metresPerPixel = Math.pow(2, 18 - zoom);
        double radius = CLUSTER_DP * context.getResources().getDisplayMetrics().density * metresPerPixel;

        List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
        List<T> rest = new ArrayList<T>(items);
        while (!rest.isEmpty()) {
            T center = rest.remove(0);
            Cluster<T> cluster = new Cluster<T>();
            cluster.items.add(center);
            // Iterating backwards lets remove(i) run without shifting the indexes still to visit.
            // Distance is measured only to the group's first item, so the grouping depends on item
            // order.
            for (int i = rest.size() - 1; i >= 0; i--) {
                if (DistanceUtil.getDistance(center.getPosition(), rest.get(i).getPosition()) <= radius) {
                    cluster.items.add(rest.remove(i));
                }
            }
            clusters.add(cluster);
        }

        // Old markers come off the map before the new ones are added; otherwise each recluster
        // would stack a fresh set on top.
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        for (Cluster<T> cluster : clusters) {
            BitmapDescriptor icon = cluster.getSize() == 1
                    ? cluster.items.get(0).getBitmapDescriptor() : clusterIcon(cluster.getSize());
            Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions()
                    .position(cluster.getPosition()).icon(icon));
            markers.put(marker, cluster);
        }
    }

    /**
     * 聚合点图标：圆形底色上写组内点数
     */
    private BitmapDescriptor clusterIcon(int size) {
        float density = context.getResources().getDisplayMetrics().density;
        int d = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3385FF);
        canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centers the digits. At density 2 the icon is 80 px wide with 28 px text.
        canvas.drawText(String.valueOf(size), d / 2f, d / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
