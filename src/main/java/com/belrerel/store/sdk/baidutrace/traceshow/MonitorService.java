/*
 * Keeps a background service alive while the static isCheck flag stays true. Each start command
 * posts one check on the service's handler, and the check re-posts itself every 15 seconds. Once
 * it finds isCheck false, the service stops itself. isRunning mirrors whether the service is
 * started, and TrackReceiver reads it before taking a wake lock.
 */
package com.belrerel.store.sdk.baidutrace.traceshow;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 轨迹监控后台服务：轨迹上传期间保持运行（让进程留在后台），
 * 每隔 CHECK_INTERVAL 检查一次 isCheck，不再需要监控时停止自身
 */
public class MonitorService extends Service {

    /**
     * 是否需要监控（开启轨迹时置为 true，停止轨迹时置为 false）
     */
    public static boolean isCheck = false;

    /**
     * 服务是否在运行
     */
    public static boolean isRunning = false;

    private static final long CHECK_INTERVAL = 15 * 1000;

    private final Handler handler = new Handler();

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (isCheck) {
                handler.postDelayed(this, CHECK_INTERVAL);
            } else {
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        // Removing before posting keeps repeated start commands from stacking several check loops
        // on the same handler.
        handler.removeCallbacks(checkRunnable);
        handler.post(checkRunnable);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops a pending check so it cannot call stopSelf after the service is gone.
        handler.removeCallbacks(checkRunnable);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
