/*
 * Shared add-to-cart and buy-now flows for product screens. getGoodsDetailJoinSCart first loads
 * the goods details. If the goods has attributes, it shows a picker popup whose Handler later
 * calls startIntent with the chosen spec; otherwise it calls startIntent directly. startIntent
 * sends a logged-out user to login. For a logged-in user it either opens the checkout screen (type
 * "2") or calls JoinSCart, which posts the cart request, updates a stored per-account item count
 * and sets the static bool_JoinSCart flag.
 */
package com.belrerel.store.sdk.publicmethod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.dialog.SelectPicPopupWindow;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Function:商品加入购物车重复操作，进行提取
 *
 * @Package com.belrerel.store.sdk.publicmethod
 *
 */
@SuppressLint("HandlerLeak")
public class JoinShoppingCartUtils {

    /**
     * Global result of the most recent JoinSCart call. It is true after a 1000 response and false
     * after any other code or a failure. Being static, every caller reads the same value, and a
     * newer call overwrites an older one.
     */
    public static boolean bool_JoinSCart = false;
    /**
     * 加入购物车方法
     * @param gid 商品id
     * @param pid 规格id
     * @param count 购物车数量
     * @param parentView 父容器
     * @param onAdded 加入成功后执行（可为 null）
     */
    public static void JoinSCart(final Context context, final ViewGroup parentView, final String gid, final int count, final String pid, final Runnable onAdded) {

        HashMap<String, Object> paramsList = new HashMap<String, Object>();
        paramsList.put("gid", gid);
        // The token is read from Database.USER_MAP at call time. startIntent checks for a
        // non-empty token before reaching here.
        paramsList.put("token", Database.USER_MAP.get("token"));
        paramsList.put("count", count);
        paramsList.put("pid", pid);
        paramsList.putAll(HttpRequest.getRequestParameters());
        // interface is put last so the shared request parameters cannot replace it.
        paramsList.put("interface", HttpURL.Interface7);
        String jsonString = JsonHelper.toJson(paramsList);

        final PublicGetTask task = new PublicGetTask("", context, parentView, jsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    // The running cart count is stored in preferences under the current
                    // phone_account value as key. Example: a stored 3 plus count 2 writes 5.
                    // commit() writes synchronously before the toast is shown.
                    String phoneNumber = PreferenceHelper.getMyPreference().getSetting().getString("phone_account","");

                    int sessionCount = PreferenceHelper.getMyPreference().getSetting().getInt(phoneNumber, 0);
                    PreferenceHelper.getMyPreference().getEditor().putInt(phoneNumber, sessionCount + count).commit();
                    bool_JoinSCart = true;
                    Toast.makeText(context, context.getResources().getString(R.string.success_addto_cart), Toast.LENGTH_SHORT).show();
                    // onAdded runs only after a 1000 response, never on a failure or an error
                    // code.
                    if (onAdded != null) {
                        onAdded.run();
                    }
                } else {
                    // A non-1000 response is treated the same as a network failure: the flag is
                    // cleared and the failure toast is shown.
                    bool_JoinSCart = false;
                    Toast.makeText(context, context.getResources().getString(R.string.failed_addto_cart), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                bool_JoinSCart = false;
                Toast.makeText(context, context.getResources().getString(R.string.failed_addto_cart), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     *
     * @param context 上下文对象
     * @param view 弹窗显示时依附的视图
     * @param gid 商品id
     * @param count 购物车数量
     * @param pid 规格id
     * @param parentView 父容器
     * @param from 从何而来
     */
    public static void getGoodsDetailJoinSCart(final Context context, final View view, final String gid, final int count, final String pid, final ViewGroup parentView, final String from){

        HashMap<String, Object> paramsList = new HashMap<String, Object>();
        paramsList.put("gid", gid);
        // Unlike GetAttributeUtils, the caller's pid is sent with the detail request.
        paramsList.put("pid", pid);
        paramsList.putAll(HttpRequest.getRequestParameters());
        paramsList.put("interface", HttpURL.Interface6);

        String jsonString = JsonHelper.toJson(paramsList);

        final PublicGetMapTask task1 = new PublicGetMapTask("", context, parentView, jsonString);
        task1.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Every path that cannot read the details (a non-1000 code, an empty map or a
                // failed request) falls back to startIntent with the original pid and an empty
                // kid.
                if (task1.code == 1000) {
                    String kidStr = "";
                    if (task1.mapLIST != null && !task1.mapLIST.equals("") && task1.mapLIST.size() != 0) {
                        if (task1.mapLIST.get("cutmarketing") != null && !task1.mapLIST.get("cutmarketing").equals("")) {
                            // Entries in the cutmarketing list are scanned for kid values, and
                            // those values become a single ';'-separated string that is later
                            // passed to checkout.
                            ArrayList<LinkedHashTreeMap<String, Object>> listKIDs = (ArrayList<LinkedHashTreeMap<String, Object>>) task1.mapLIST.get("cutmarketing");

                            if (listKIDs != null && listKIDs.size() != 0) {
                                String joinKID = "";
                                StringBuilder buffer = new StringBuilder();
                                for(int i=0;i<listKIDs.size();i++){
                                    String joinStr="";

                                    // Every appended kid but the first gets a ';' before it, so kids
                                    // A, B and C join to "A;B;C". Entries with a null or empty kid
                                    // are skipped.
                                    if(buffer.length()>0){
                                        joinStr=";";
                                    }
                                    if(listKIDs.get(i).get("kid")!=null&&!listKIDs.get(i).get("kid").equals("")){
                                        buffer.append(joinStr+listKIDs.get(i).get("kid").toString());
                                    }
                                }
                                joinKID=buffer.toString();
                                kidStr = joinKID;
                            }
                        }

                        // A final copy of kidStr is needed so the anonymous Handler below can
                        // capture it.
                        final String kid = kidStr;
                        // The no-argument Handler binds to the Looper of the thread running
                        // onSucceed. The popup delivers the user's choice to it as a message.
                        Handler handler = new Handler(){
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                try {
                                    // Messages 2 and 3 are handled identically. Any other what
                                    // value is ignored.
                                    switch (msg.what) {
                                        case 2:
                                            Bundle data4 = msg.getData();
                                            String pid2 = data4.getString("pid");
                                            int amount2 = data4.getInt("amount", 0);

                                            // An amount of 0 or less, or a missing amount (read as
                                            // 0), shows the out-of-stock toast and stops the flow.
                                            if (amount2 <= 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();
                                            } else {
                                                // The pid chosen in the popup replaces the caller's
                                                // pid, while gid, count, from and the joined kid
                                                // string are kept.
                                                startIntent(context, gid, count, pid2, parentView, from, kid);
                                            }
                                            break;
                                        case 3:
                                            Bundle data5 = msg.getData();
                                            String pid3 = data5.getString("pid");
                                            int amount3 = data5.getInt("amount", 0);

                                            if (amount3 <= 0) {
                                                Toast.makeText(context, context.getResources().getString(R.string.inventory), Toast.LENGTH_LONG).show();
                                            } else {
                                                startIntent(context, gid, count, pid3, parentView, from, kid);
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            };
                            };

                        String maid = "";
                        if (task1.mapLIST.get("maid") != null && !task1.mapLIST.get("maid").equals("")) {
                            maid = task1.mapLIST.get("maid").toString();
                        }

                        ArrayList<LinkedHashTreeMap<String, Object>> listGoodattr = null;
                        if (task1.mapLIST.get("goodattr") != null && !task1.mapLIST.get("goodattr").equals("")) {
                            listGoodattr = (ArrayList<LinkedHashTreeMap<String, Object>>) task1.mapLIST.get("goodattr");
                        }

                        // With attributes present the flow pauses for the user's choice. Without
                        // attributes it proceeds immediately with the caller's pid.
                        if (listGoodattr != null && listGoodattr.size() != 0
                                && !listGoodattr.equals("")) {
                            String type="2";
                            // from "2" opens the popup with type "3", and any other from value
                            // uses type "2".
                            if(from.equals("2")){
                                type="3";
                            }else{
                                type="2";
                            }
                            // The context is cast to Activity here, so this path requires an
                            // Activity context.
                            SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(
                                    (Activity) context, handler, "1",
                                    listGoodattr, maid, type);

                            // The popup is anchored to the bottom centre of the window that
                            // contains view.
                            menuWindow.showAtLocation(view, Gravity.BOTTOM
                                    | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                        } else {
                            startIntent(context, gid, count, pid, parentView, from, kidStr);

                        }


                    } else {
                        startIntent(context, gid, count, pid, parentView, from,"");
                    }
                } else {
                    startIntent(context, gid, count, pid, parentView, from,"");
                }
            }

            @Override
            public void onFailed() {
                startIntent(context, gid, count, pid, parentView, from,"");
            }
        });

    };

    /**
     * The type parameter receives the callers' from value. "2" leads to checkout, and every other
     * value leads to adding to the cart.
     */
    public static void startIntent(Context context, final String gid,
                                   final int count, final String pid, ViewGroup parentView, String type, String kid) {

        // A user counts as logged in only when USER_MAP exists and holds a non-null, non-empty
        // token. Anyone else is sent to LoginActivity and nothing is bought or added.
        if (Database.USER_MAP != null
                && !Database.USER_MAP.equals("")
                && Database.USER_MAP.get(
                "token") != null
                && !Database.USER_MAP.get("token")
                .equals("")) {

            if(type.equals("2")){
                // Checkout receives gid, pid and kid but not count.
                Intent intent = new Intent(context, MyCheckOrderActivity.class);
                intent.putExtra("from", "1");
                intent.putExtra("gid", gid);
                intent.putExtra("pid", pid);
                intent.putExtra("kid", kid);
                context.startActivity(intent);
            }else{
                // count is used only on this add-to-cart path, and no callback runs after success.
                JoinSCart(context, parentView, gid, count, pid, null);
            }
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }
}
