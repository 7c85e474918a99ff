/*
 * Fetches a product's details from the server and, when the product has attribute options, opens a
 * selection dialog for them. The goods id goes into a JSON request built from the shared request
 * parameters. On a 1000 result code the response map's maid, goodattr and gname entries feed a
 * SelectAttrDialog, which reports back through the caller's Handler.
 */
package com.belrerel.store.sdk.publicmethod;

import android.content.Context;
import android.os.Handler;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.ui.dialog.SelectAttrDialog;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Function:获取商品属性方法
 *
 * @Package com.belrerel.store.sdk.publicmethod
 *
 */
public class GetAttributeUtils {


    //gid为goodsid，handler为页面回调
    public static void getAttribute(final Context context, String gid,
                                    final Handler handler){
        HashMap<String, Object> paramsList = new HashMap<String, Object>();
        paramsList.put("gid", gid);
        // pid is sent empty here, so the request asks for the goods as a whole rather than one
        // spec.
        paramsList.put("pid", "");
        paramsList.putAll(HttpRequest.getRequestParameters());
        // interface is written after putAll, so it overrides any interface key that the shared
        // parameters might carry. gid and pid, written before putAll, can be overridden by it.
        paramsList.put("interface", HttpURL.Interface6);

        String jsonString = JsonHelper.toJson(paramsList);
        final PublicGetMapTask task = new PublicGetMapTask("", context, null, jsonString);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Any code other than 1000, or an empty response map, ends the call silently with
                // no dialog.
                if (task.code == 1000) {
                    if (task.mapLIST != null && !task.mapLIST.equals("")
                            && task.mapLIST.size() != 0) {
                        String maid = "";
                        String goodsName = "";

                        // maid and gname default to empty strings when the response lacks them or
                        // holds an empty value.
                        if (task.mapLIST.get("maid") != null
                                && !task.mapLIST.get("maid").equals("")) {
                            maid = task.mapLIST.get("maid").toString();
                        }

                        ArrayList<LinkedHashTreeMap<String, Object>> listGoodattr = null;
                        if (task.mapLIST.get("goodattr") != null
                                && !task.mapLIST.get("goodattr").equals("")) {
                            listGoodattr = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST
                                    .get("goodattr");
                        }
                        if (task.mapLIST.get("gname") != null
                                && !task.mapLIST.get("gname").equals("")) {
                            goodsName = task.mapLIST.get("gname").toString();
                        }
                        // The dialog opens only when the attribute list exists and has at least
                        // one entry. A product without attributes produces no visible result.
                        if (listGoodattr != null && listGoodattr.size() != 0
                                && !listGoodattr.equals("")) {
                            // The literal "1" is passed through to the dialog unchanged alongside
                            // the name, attribute list and maid.
                            SelectAttrDialog.Builder builder = new SelectAttrDialog.Builder(
                                    context, handler, "1", goodsName,
                                    listGoodattr, maid);
                            builder.create().show();
                        }
                    }
                }
            }

            // Network failure is ignored, so the caller's Handler never hears back in that case.
            @Override
            public void onFailed() {

            }
        });
    }
}
