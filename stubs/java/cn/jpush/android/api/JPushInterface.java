// Stand-in for the JPush push SDK's JPushInterface.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Push delivery is an outside service, so this keeps the settings it is given and answers an
 * alias/tag registration with success (code 0).
 */
public class JPushInterface {

    private static boolean debugMode;
    private static boolean inited;
    private static int latestNotificationNumber;
    private static String alias;
    private static Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        inited = true;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        latestNotificationNumber = maxNum;
    }

    /** null 表示不改动该项；结果回调 code 0 表示成功。 */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
                                       TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = newTags;
        }
        if (callback != null) {
            callback.gotResult(0, newAlias, newTags);
        }
    }
}
