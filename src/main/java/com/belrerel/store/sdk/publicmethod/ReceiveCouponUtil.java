/*
 * Opens the coupon-claim popup for a logged-in user and sends anyone else to the login screen. The
 * caller's from, joinStr, Handler and coupon list are passed through to ReceiveCouponPopupWindow
 * unchanged, and the popup is shown at the bottom centre of view's window.
 */
package com.belrerel.store.sdk.publicmethod;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.dialog.ReceiveCouponPopupWindow;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * Function:领取代金券方法
 * @Package com.belrerel.store.sdk.publicmethod
 *
 */
public class ReceiveCouponUtil {

    public static void showReceiveCouponPopWindow(final Context context, View view, String from, String joinStr, Handler handler, ArrayList<LinkedHashTreeMap<String, Object>> listCoupon){

        // Both branches reach login when the user map is null or empty, or when its token is
        // missing or empty. The popup appears only when a non-empty token exists.
        if (Database.USER_MAP != null&& Database.USER_MAP.size() != 0&& !Database.USER_MAP.equals("")){
            if ( Database.USER_MAP.get(
                    "token") == null || Database.USER_MAP.get("token").equals("")){

                context.startActivity( new Intent(context, LoginActivity.class));
            }else{
                ReceiveCouponPopupWindow menuWindow = new ReceiveCouponPopupWindow( context, from, joinStr, handler, listCoupon);
                menuWindow.showAtLocation(view, Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        }else{
            context.startActivity( new Intent(context, LoginActivity.class));
        }
    }
}
