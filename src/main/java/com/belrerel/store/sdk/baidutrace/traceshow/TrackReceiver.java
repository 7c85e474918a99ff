package com.belrerel.store.sdk.baidutrace.traceshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 轨迹广播接收者：轨迹上传期间灭屏时持有唤醒锁，让定位和上传继续；亮屏时释放（GPS 状态广播无需处理）
 */
public class TrackReceiver extends BroadcastReceiver {

    /**
     * Static so a lock acquired on one screen-off broadcast can be released on a later screen-on
     * broadcast, whichever receiver instance handles it.
     */
    private static PowerManager.WakeLock wakeLock = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handles only screen off and screen on; every other action falls through untouched.
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // No lock is taken when the monitor service is not running, so screen-off outside
            // trace uploading costs nothing.
            if (MonitorService.isRunning) {
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) context.getApplicationContext()
                            .getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
                }
                // Wake locks count acquires by default, so the isHeld check keeps repeated
                // screen-off broadcasts from stacking acquires that one release would not undo.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
