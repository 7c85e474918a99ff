/*
 * Reports whether any of the given runtime permissions is still not granted.
 */
package com.belrerel.store.sdk.cameratake;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Holding the application context keeps the checker from retaining the activity that
        // created it.
        mContext = context.getApplicationContext();
    }

    /**
     * 有任何一个权限未授予就返回 true
     */
    public boolean lacksPermissions(String... permissions) {
        // An empty argument list skips the loop and reports nothing lacking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
