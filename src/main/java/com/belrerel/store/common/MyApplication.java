/*
 * Holds the process-wide application object and starts the app's third-party SDKs once at launch,
 * exposing shared objects through static and instance getters. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then publishes the instance and application context, configures
 * the image loader, push, streaming, chat, map and trace SDKs, creates the handler and starts
 * analytics. The map view and map object stay null until a screen hands its MapView to initBmap,
 * and every getter returns null if it is called before onCreate has assigned its field.
 */
package com.belrerel.store.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.imgloader.TilmImgLoaderUtil;
import com.belrerel.store.sdk.live.rongimlibchatroom.LiveKit;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;

/**
 * Application入口 类 【随着程序整个生命周期，存在一个实例】
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any code that runs before the
     * framework has created the application.
     */
    private static MyApplication Instance;

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep any screen alive.
     */
    private static   Context context ;

    public static MyApplication getInstance()
    {
        return Instance;
    }
    public static Context getContext() {
        return context;
    }

    public DisplayImageOptions options;
    public ImageLoader imageLoader;
    /**
     * Nothing in this class assigns it, so it stays null unless other code sets it.
     */
    public static IWXAPI mIwapi = null; // 微信

    /**
     * 轨迹服务client
     */
    private LBSTraceClient client = null;

    /**
     * 地图View
     */
    private MapView bmapView = null;

    /**
     * 地图对象
     */
    private BaiduMap mBaiduMap = null;

    private AppHandler mHandler = null;

    /**
     * 鹰眼服务ID，开发者创建的鹰眼服务对应的服务ID
     */
    private int serviceId = 135004;

    /**
     * 轨迹服务类型（0 : 不上传位置数据，也不接收报警信息； 1 : 不上传位置数据，但接收报警信息；2 : 上传位置数据，且接收报警信息）
     */
    private int traceType = 2;

    /**
     * Content Provider 方式的 context
     */
    private Context mContext = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because it needs the base context. It runs before
        // onCreate so that classes split into secondary dex files can be loaded during SDK setup.
        MultiDex.install(this);
    }
    public MapView getBmapView() {
        return bmapView;
    }

    public LBSTraceClient getClient() {
        return client;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getTraceType() {
        return traceType;
    }

    public BaiduMap getmBaiduMap() {
        return mBaiduMap;
    }

    public Context getmContext() {
        return mContext;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Until a screen calls this, getBmapView and getmBaiduMap return null; a later call replaces
     * the stored view and map.
     */
    public void initBmap(MapView contentView) {
        bmapView = contentView;
        mBaiduMap = contentView.getMap();
        // 不显示地图缩放控件
        bmapView.showZoomControls(false);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK setup because LiveKit.init below receives Instance.
        Instance=this;
        context = getApplicationContext();
        //ImageLoader配置
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for
                // release app
                .build();
        // With this configuration the most recently queued image loads first, worker threads run
        // two levels below normal priority, and only one size of each image is kept in memory.
        ImageLoader.getInstance().init(configuration);

        options= TilmImgLoaderUtil.getDisplayImageOptions();
        imageLoader=ImageLoader.getInstance();
        JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this); // 初始化 JPush
        //————————————七牛 initialize 在使用任何和 SDK 有关的内容之前，必须确保 StreamingEnv 中有对应的 init 函数被调用————————————————
        StreamingEnv.init(getApplicationContext());

        // The key comes from the manifest meta-data entry RONG_CLOUD_APP_KEY, read through
        // ActivityUtils.
        LiveKit.init(Instance, ActivityUtils.getAppMetaData2("RONG_CLOUD_APP_KEY"));

        SDKInitializer.initialize(this);
        mContext = getApplicationContext();
        client = new LBSTraceClient(mContext);

        // 设置定位模式
        client.setLocationMode(LocationMode.High_Accuracy);

        // Created on the main thread, so it posts to the main looper. Its handleMessage is empty,
        // so any message sent to it is dropped.
        mHandler = new AppHandler(this);

        //-----------------------获取渠道号开始 -------------------
        GrowingIO.startWithConfiguration(this, new Configuration().useID()
                .trackAllFragments()
                .setChannel("应用商店")
                .setDebugMode(false));
        //-----------------------获取渠道号结束 -------------------
    }

    static class AppHandler extends Handler {

        /**
         * Weak so that the handler does not keep the application reachable on its own.
         */
        WeakReference<MyApplication> appRef;

        AppHandler(MyApplication app) {
            appRef = new WeakReference<MyApplication>(app);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
