/*
 * Static helpers for the status bar, connectivity, manifest meta-data, file creation and an APK
 * install intent. They share no state and can be called in any order. The methods that take no
 * Context use MyApplication.getContext(), so that context must be available when they run.
 */
package com.belrerel.store.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.view.WindowManager;

import com.belrerel.store.common.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * 页面、应用相关的工具
 */
public class ActivityUtils {

    /**
     * 设置状态栏颜色（5.0 及以上，context 为页面时）
     */
    public static void setStatusBarBackgroundColor(Context context, int color) {
        // Does nothing for a non-Activity context such as the application context, and below API
        // 21, where Window.setStatusBarColor does not exist.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        // The status bar color only shows when translucent status is off and the window draws
        // system bar backgrounds, so both flags are set before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 字符串是否含空格
     */
    public static boolean hasKongge(String str) {
        return str != null && str.contains(" ");
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but still connecting counts as unavailable, and no active
        // network gives false.
        return info != null && info.isConnected();
    }

    /**
     * 应用的包名
     */
    public static String getPackageNames() {
        return MyApplication.getContext().getPackageName();
    }

    /**
     * 读取清单文件 application 下的 meta-data，没有时返回 null
     */
    public static String getAppMetaData2(String key) {
        Context context = MyApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // String.valueOf turns non-string values into text, so an integer meta-data value 123
            // comes back as "123".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 新建文件（连同上级目录）
     */
    public static void createFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Leaves an existing file as it is. An IOException is only printed, so a caller can
            // detect failure only by checking the file afterwards.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装下载好的 APK 的 Intent；7.0 及以上通过 FileProvider 授权
     */
    public static Intent getInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = MyApplication.getContext();
            // The authority must match a FileProvider declared for this package that covers the
            // file's directory; otherwise getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The installer reads the content URI through this temporary grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
