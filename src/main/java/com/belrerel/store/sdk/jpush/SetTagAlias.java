/*
 * Turns an alias, or a comma-separated tag string, into a Message for a Handler that the caller
 * supplies, and the Handler's own code does the registration. Empty input sends nothing.
 */
package com.belrerel.store.sdk.jpush;

import android.os.Handler;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 极光推送：把别名和标签交给调用方的 Handler，由它调用 JPushInterface.setAliasAndTags
 */
public class SetTagAlias {

    /** 设置别名，消息的 obj 为别名字符串 */
    private static final int MSG_SET_ALIAS = 1001;
    /** 设置标签，消息的 obj 为标签集合 Set<String> */
    private static final int MSG_SET_TAGS = 1002;

    /**
     * 设置别名，空别名不发送
     */
    public static void setAlias(String alias, Handler handler) {
        if (ExampleUtil.isEmpty(alias)) {
            return;
        }
        // The Handler receives what = 1001 with the alias String as obj, and handles it on the
        // Handler's own thread.
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * 设置标签，多个标签以逗号分隔，例如 "a,b" 得到 {a, b}；没有有效标签时不发送
     */
    public static void setTag(String tag, Handler handler) {
        if (ExampleUtil.isEmpty(tag)) {
            return;
        }
        // The LinkedHashSet drops repeats and keeps first-seen order, so "a, b,a" becomes {a, b}
        // after trimming.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String t : tag.split(",")) {
            if (!ExampleUtil.isEmpty(t)) {
                tagSet.add(t.trim());
            }
        }
        if (tagSet.isEmpty()) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
}
