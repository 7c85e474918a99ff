/*
 * Shares text and a link through the system ACTION_SEND intent. All three public methods funnel
 * into one builder that merges text and link into a plain-text body. The two targeted variants
 * first address a fixed activity in a fixed package and fall back to the system chooser when it
 * does not resolve. Launch failures are logged, not thrown.
 */
package com.belrerel.store.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrerel.store1318.R;

/**
 * 分享：交给系统的分享 Intent（ACTION_SEND）。微信好友/朋友圈装了微信时直接交给微信，否则弹出系统选择框。
 */
public class ShareUtil {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * 系统分享选择框
     *
     * @param text     分享的文字（标题）
     * @param imageUrl 图片地址，没有链接时作为链接分享
     * @param url      链接
     */
    public static void initOnekeyShare(Context context, String text, String imageUrl, String url) {
        share(context, text, imageUrl, url, null);
    }

    public static void shareWechat(Context context, String text, String imageUrl, String url) {
        share(context, text, imageUrl, url, WECHAT_FRIEND);
    }

    public static void shareWechatMoments(Context context, String text, String imageUrl, String url) {
        share(context, text, imageUrl, url, WECHAT_MOMENTS);
    }

    private static void share(Context context, String text, String imageUrl, String url, String wechatActivity) {
        // url wins, and imageUrl is used as the link only when url is null or empty.
        String link = TextUtils.isEmpty(url) ? imageUrl : url;
        String content = text == null ? "" : text;
        if (!TextUtils.isEmpty(link)) {
            // For example, text "Hi" with url "u" gives "Hi\nu", while null text with the same url
            // gives just "u".
            content = content.length() == 0 ? link : content + "\n" + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, text);
        send.putExtra(Intent.EXTRA_TEXT, content);
        Intent intent = null;
        if (wechatActivity != null) {
            send.setComponent(new ComponentName(WECHAT_PACKAGE, wechatActivity));
            // resolveActivity returns null when that package or activity is not installed, which
            // sends the share to the chooser instead.
            if (context.getPackageManager().resolveActivity(send, 0) != null) {
                intent = send;
            } else {
                // Clearing the component turns the intent back into an implicit one, so the
                // chooser can list every matching app.
                send.setComponent(null);
            }
        }
        if (intent == null) {
            intent = Intent.createChooser(send, context.getResources().getString(R.string.media_share_to));
        }
        // Starting an activity from a non-Activity context, such as the application context,
        // requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
