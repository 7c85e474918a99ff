/*
 * Shows the user's shopping-cart rows in a list and sends count, selection and delete changes for
 * them to the server. setPosition must run first: it keeps the Handler, takes the rows from the
 * style map's "next" and then "centerList" entries, and hands them to setSignOnDisplay, which
 * rebuilds the static selection maps in Database and binds ShoppingCartAdapter. Row clicks call
 * addOrReduceShoppingCarList, changeCartChoice or deleteShoppingCarList; on a 1000 code their
 * callbacks edit Database.SHOPCAR_LIST and the maps, refresh the adapter and message the handler.
 * The maps are keyed by row index as a string, so removing a row means rebuilding them.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.HomeToHomeActivity;
import com.belrerel.store.ui.adapter.CutmarketingItemAdapter;
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 购物车列表
 */
@SuppressLint({"NewApi", "InflateParams"})
public class ColumnViewShoppingCartList extends LinearLayout {
    // column_layout is the inflated root; the adapter hands it to CutmarketingItemAdapter and
    // casts it to ViewGroup when row clicks call the cart methods. column_title_layout is hidden
    // in setPosition and not shown again here.
    private View column_layout,column_title_layout;// 组件整体布局、组件标题布局
    private ListViewForScrollView listview;// 购物车列表
    // Assigned only in setPosition. The success callbacks and setSignOnDisplay send messages on it
    // without a null check, so setPosition must run before any list is shown or any cart request
    // answers. Message 0 follows a shown list or a count or choice change, 1 an empty or
    // logged-out cart, 2 a delete.
    private Handler handler;
    // Null until setSignOnDisplay shows rows, then replaced by a new adapter on each such call;
    // this is why every callback checks it before notifyDataSetChanged.
    private ShoppingCartAdapter adapter;
    private Context context;
    // Empty-cart panel: visible from initView until setSignOnDisplay finds a logged-in user with
    // rows, and shown again whenever it does not.
    private RelativeLayout shopcar_noshoping;

    // Only ever set here, to 1, when the "mid" value is 43.
    private int column = 1;// 列数
    // Holds the "next" sub-map of the map given to setPosition; if a later call has no "next", the
    // value from the earlier call stays.
    private LinkedHashTreeMap<String, Object> styleMap = null;
    // Cart rows from the "centerList" entry; setSignOnDisplay makes this the same list object as
    // Database.SHOPCAR_LIST and the adapter's data.
    private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
    // Read from preferences in setPosition. The values "1" and "4" switch the list to no top
    // margin and no dividers, and make rows show the separator line and per-merchant header rows.
    private String userGroup = "";

    // Hidden in initView and not touched anywhere else in this class.
    private TextView go_shopping;

    // All three constructors keep the context and inflate the same layout, so the view behaves the
    // same whether created from code or from XML.
    public ColumnViewShoppingCartList(Context ctxt) {
        super(ctxt);
        context = ctxt;
        initView(ctxt);
    }

    public ColumnViewShoppingCartList(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        context = ctxt;
        initView(ctxt);
    }

    public ColumnViewShoppingCartList(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        context = ctxt;
        initView(ctxt);
    }

    // Inflates the cart layout into this LinearLayout and caches its children. The view starts in
    // the empty-cart state; setSignOnDisplay later picks between the empty panel and the list.
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.column_layout_swipe_menu, this);
        column_layout = (RelativeLayout) findViewById(R.id.column_layout);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        column_title_layout = findViewById(R.id.column_title_layout);
        shopcar_noshoping = (RelativeLayout) findViewById(R.id.shopcar_noshoping);
        go_shopping = (TextView) findViewById(R.id.go_shopping);

        shopcar_noshoping.setVisibility(VISIBLE);
        go_shopping.setVisibility(GONE);
    }

    /**
     * 购物车-线上加减商品
     *
     * @param view
     * @param id
     * @param position
     * @param num
     */
    public void addOrReduceShoppingCarList(final View view, String id, final int position, final int num, ViewGroup column_layout) {

        //网络请求参数
        Map<String, Object> activityParam = new HashMap<String, Object>();
        // The request is a map turned into JSON: cart row id, user token, signed change in count,
        // the common parameters from HttpRequest and the interface selector. num is +1 from the
        // add button and -1 from the reduce button; view is the tapped button, which the caller
        // made unclickable so no second request leaves before this one answers.
        activityParam.put("id", id);
        activityParam.put("token", Database.USER_MAP.get("token"));
        activityParam.put("count", num);//num=1:加入购物车,num=-1:从购物车移除
        activityParam.putAll(HttpRequest.getRequestParameters());
        // Put after putAll, so this value replaces any "interface" key the common parameters might
        // carry.
        activityParam.put("interface", HttpURL.Interface11);
        String urlGoodsBaskets = JsonHelper.toJson(activityParam);

        final PublicGetTask task = new PublicGetTask("", context, null, urlGoodsBaskets);
        task.execute(new TaskCallback() {
            public void onSucceed() {
                // Re-enabled in both callbacks, pairing with setClickable(false) in the add and
                // reduce listeners; without it the button would stay dead after one tap.
                view.setClickable(true);
                if (task.code == 1000) {
                    // The server change is mirrored locally instead of reloading the cart: the
                    // row's count text is parsed as a float, truncated, shifted by num and written
                    // back as a string. Example: count "3.0" and num -1 give 3 - 1 = 2, stored as
                    // "2". A missing or empty count leaves the row untouched and sends no message.
                    if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(position).get("count") != null &&
                            !Database.SHOPCAR_LIST.get(position).get("count").equals("")) {
                        int current_num = (int) Float.parseFloat(Database.SHOPCAR_LIST.get(position).get("count").toString());
                        current_num = current_num + num;
                        Database.SHOPCAR_LIST.get(position).put("count", String.valueOf(current_num));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // A rejected code picks the toast by the sign of num: add_failure for a
                    // positive change, reduce_failure otherwise.
                    if (num > 0) {
                        Toast toast = Toast.makeText(context,
                                context.getResources().getString(R.string.add_failure),
                                Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        Toast toast = Toast.makeText(context,
                                context.getResources().getString(R.string.reduce_failure),
                                Toast.LENGTH_SHORT);
                        if (!(toast instanceof Toast)) {
                            toast.show();
                        } else {
                            VdsAgent.showToast(toast);
                        }
                    }
                }
            }

            // A failed request gets the same treatment as a rejected code: the button is
            // re-enabled and the add or reduce failure toast is chosen by the sign of num.
            public void onFailed() {
                view.setClickable(true);
                if (num > 0) {
                    Toast toast = Toast.makeText(context,
                            context.getResources().getString(R.string.add_failure),
                            Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getResources().getString(R.string.reduce_failure),
                            Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }
        });
    }

    /**
     * 购物车-是否选中商品
     *
     * @param view
     * @param id
     */
    public void changeCartChoice(final ImageView view, String id, final int position, ViewGroup column_layout, final String choice, final boolean isShop) {
        //网络请求参数
        Map<String, Object> activityParam = new HashMap<>();
        // id is a comma-ended list of cart row ids built by the click listeners: "id," for one
        // row, several ids for a merchant. choice is the state asked for, "1" selected and "2"
        // not. position is the row index for a single row, or the index of the merchant group's
        // first row when isShop is true.
        activityParam.put("id", id);
        activityParam.put("token", Database.USER_MAP.get("token"));
        activityParam.put("choice", choice); //1是选中，2是取消
        activityParam.putAll(HttpRequest.getRequestParameters());
        activityParam.put("interface", HttpURL.Interface112);
        String urlGoodsBaskets = JsonHelper.toJson(activityParam);

        final PublicGetTask task = new PublicGetTask("", context, null, urlGoodsBaskets);
        task.execute(new TaskCallback() {
            public void onSucceed() {
                // Only code 1000 changes local state, and only when CAR_CheckedMap already holds
                // entries, that is after setSignOnDisplay has filled it for a non-empty cart.
                if (task.code == 1000) {
                    //必须是非空判断哦
                    if (Database.CAR_CheckedMap != null && Database.CAR_CheckedMap.size() != 0) {
                        // For a single row the icon, SHOPCAR_CheckedID and CAR_CheckedMap are set
                        // for position, then each merchant group containing that index gets the
                        // same choice, so the merchant checkbox is recomputed correctly on the
                        // next bind.
                        if (!isShop) {//单个选中
                            if (choice != null && choice.equals("1")) {
                                view.setImageResource(R.drawable.gwc_xz2x);
                                // SHOPCAR_CheckedID holds an entry only for selected rows, with
                                // the index as both key and value.
                                Database.SHOPCAR_CheckedID.put(String.valueOf(position), String.valueOf(position));
                            } else {
                                view.setImageResource(R.drawable.gwc_wxz2x);
                                if (Database.SHOPCAR_CheckedID.containsKey(String.valueOf(position))) {
                                    Database.SHOPCAR_CheckedID.remove(String.valueOf(position));
                                }
                            }
                            Database.CAR_CheckedMap.put(String.valueOf(position), choice);

                            // Example: groups {"0": {"0","1"}, "2": {"2"}} and position 1 rewrite
                            // only entry "1" inside group "0".
                            if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0) {
                                Iterator iter = Database.MALL_isCheckedMap.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    String uidName = String.valueOf(entry.getKey());
                                    Map<String, String> mapList = (Map<String, String>) entry.getValue();
                                    if (mapList != null && mapList.size() != 0 && mapList.containsKey(String.valueOf(position))) {
                                        Database.MALL_isCheckedMap.get(String.valueOf(uidName)).put(String.valueOf(position), choice);
                                    }
                                }
                            }
                        } else {//商家选中
                            // For a merchant, position is the key of a MALL_isCheckedMap group;
                            // every row in that group gets choice in CAR_CheckedMap and in the
                            // group map, and is added to or removed from SHOPCAR_CheckedID. view
                            // here is the merchant checkbox; the row checkboxes are redrawn from
                            // CAR_CheckedMap by notifyDataSetChanged below.
                            if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.containsKey(String.valueOf(position))) {
                                Map<String, String> dd = Database.MALL_isCheckedMap.get(String.valueOf(position));
                                boolean containsValue = false;
                                if (dd != null && dd.size() != 0) {
                                    if (choice != null && choice.equals("1")) {
                                        view.setImageResource(R.drawable.gwc_xz2x);
                                        containsValue = true;
                                    } else {
                                        view.setImageResource(R.drawable.gwc_wxz2x);
                                    }

                                    for (Map.Entry entry : dd.entrySet()) {
                                        Database.CAR_CheckedMap.put(String.valueOf(entry.getKey()), choice);
                                        if (containsValue) {
                                            Database.SHOPCAR_CheckedID.put(String.valueOf(entry.getKey()), String.valueOf(entry.getKey()));
                                        } else {
                                            if (Database.SHOPCAR_CheckedID.containsKey(String.valueOf(entry.getKey()))) {
                                                Database.SHOPCAR_CheckedID.remove(String.valueOf(entry.getKey()));
                                            }
                                        }
                                        Database.MALL_isCheckedMap.get(String.valueOf(position)).put(String.valueOf(entry.getKey()), choice);
                                    }
                                }
                            }
                        }
                        // One refresh covers both branches, so row and merchant icons are rebuilt
                        // from the updated maps.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // A rejected code only shows modify_failed; no map or icon changes.
                    Toast toast = Toast.makeText(context,
                            context.getResources().getString(R.string.modify_failed),
                            Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }

            public void onFailed() {
                Toast toast = Toast.makeText(context,
                        context.getResources().getString(R.string.modify_failed),
                        Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    /**
     * 购物车-从购物车删除商品
     *
     * @param id
     * @param position
     */
    public void deleteShoppingCarList(String id, final int position, ViewGroup column_layout) {

        //网络请求参数
        Map<String, Object> activityParam = new HashMap<String, Object>();
        // The request carries only the cart row id, the token and the common parameters; position
        // is the row dropped locally on success.
        activityParam.put("id", id);
        activityParam.put("token", Database.USER_MAP.get("token"));
        activityParam.putAll(HttpRequest.getRequestParameters());
        activityParam.put("interface", HttpURL.Interface10);
        String urlGoodsBaskets = JsonHelper.toJson(activityParam);

        final PublicGetTask task = new PublicGetTask("", context, null, urlGoodsBaskets);
        task.execute(new TaskCallback() {
            public void onSucceed() {
                if (task.code == 1000) {
                    //必须是非空判断哦
                    if (Database.CAR_CheckedMap != null && Database.CAR_CheckedMap.size() != 0) {
                        // The row must be removed before reindexCartMaps, which reads the
                        // shortened list by new index and the old maps by old index. The adapter
                        // holds this same list object, so notifyDataSetChanged shows one row
                        // fewer.
                        Database.SHOPCAR_LIST.remove(position);
                        // The selection and merchant maps are rebuilt without the removed row, so
                        // their keys match the shifted rows.
                        reindexCartMaps(position);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Message 2 marks a delete, apart from the 0 sent after count and choice
                        // changes.
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getResources().getString(R.string.delete_failed),
                            Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                }
            }

            public void onFailed() {
                Toast toast = Toast.makeText(context,
                        context.getResources().getString(R.string.delete_failed),
                        Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    // Rebuilds the selection and merchant maps after the row at removed was taken out of
    // SHOPCAR_LIST, keeping each remaining row's current selection state.
    private void reindexCartMaps(int removed) {
        // SHOPCAR_LIST is already one row shorter, so the old indices run from 0 to its current
        // size inclusive. The loop walks them, skips removed and keeps each remaining row's old
        // choice in order, "2" when there is no entry. Example: old choices 0:"1", 1:"2", 2:"1",
        // 3:"2" with removed 1 give ["1","1","2"] for new rows 0, 1 and 2.
        ArrayList<String> choices = new ArrayList<>();
        for (int i = 0; i <= Database.SHOPCAR_LIST.size(); i++) {
            if (i != removed) {
                String choice = Database.CAR_CheckedMap.get(String.valueOf(i));
                choices.add(choice != null ? choice : "2");
            }
        }
        // The maps are cleared only after every old choice has been read, because that read uses
        // the old keys.
        Database.CAR_CheckedMap.clear();
        Database.SHOPCAR_CheckedID.clear();
        if (Database.MALL_isCheckedMap != null)
            Database.MALL_isCheckedMap.clear();
        // The second pass rebuilds under new indices: CAR_CheckedMap for every row,
        // SHOPCAR_CheckedID for "1" rows, and merchant groups as runs of consecutive rows with
        // equal suid, keyed by the run's first index, the same shape setSignOnDisplay builds.
        // Example: suids A, A, B after removal give groups "0" with rows 0 and 1, and "2" with row
        // 2.
        Map<String, String> mapList = null;
        String lastUid = null;
        for (int i = 0; i < choices.size(); i++) {
            String choice = choices.get(i);
            Database.CAR_CheckedMap.put(String.valueOf(i), choice);
            if (choice.equals("1")) {
                Database.SHOPCAR_CheckedID.put(String.valueOf(i), String.valueOf(i));
            }
            Object suid = Database.SHOPCAR_LIST.get(i).get("suid");
            String uid = suid != null ? suid.toString() : "";
            // A new run's map is stored in MALL_isCheckedMap as soon as it is created and filled
            // afterwards, so the last run needs no separate store step.
            if (mapList == null || !TextUtils.equals(uid, lastUid)) {
                mapList = new HashMap<>();
                if (Database.MALL_isCheckedMap != null)
                    Database.MALL_isCheckedMap.put(String.valueOf(i), mapList);
            }
            mapList.put(String.valueOf(i), choice);
            lastUid = uid;
        }
    }

    /**
     * 更新状态
     */
    public void setNotify() {
        // Rebinds the rows from the current Database list and maps; it does nothing before
        // setSignOnDisplay has created an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置组件信息
     *
     * @param styleMap
     */
    public void setPosition(LinkedHashTreeMap<String, Object> styleMap, Handler handler) {
        // The handler and userGroup are set before the early returns, so they are in place even
        // when the style map is empty. The title layout and list are hidden first; an empty or
        // missing map returns with both hidden and without calling setSignOnDisplay.
        this.handler = handler;
        userGroup = PreferenceHelper.getMyPreference().getSetting().getString("userGroup", "");

        //组件标题、商家列表初始化隐藏
        column_title_layout.setVisibility(GONE);
        listview.setVisibility(GONE);
        if (styleMap == null || styleMap.size() == 0) {
            return;
        }

        // The "next" value is cast to LinkedHashTreeMap, so it must be that type or the cast
        // throws ClassCastException.
        if (styleMap.get("next") != null && !styleMap.get("next").equals("")) {
            this.styleMap = (LinkedHashTreeMap<String, Object>) styleMap.get("next");//获取下级的属性值
        }
        if (this.styleMap == null || this.styleMap.size() == 0) {
            return;
        }
        // When "centerList" is absent or empty, styleLIST keeps whatever an earlier call put
        // there.
        if (this.styleMap.get("centerList") != null && !this.styleMap.get("centerList").equals("")) {
            this.styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) this.styleMap.get("centerList");//获取集合值
        }

        //列数
        if (this.styleMap.get("mid") != null && !this.styleMap.get("mid").equals("")) {
            //购物车:43
            int column_type = (int) Float.parseFloat(this.styleMap.get("mid").toString());
            // mid is parsed as a float and truncated, so "43" and "43.0" both match.
            if (column_type == 43) {
                column = 1;
            }
        }

        //列表上边距
        if (userGroup != null && (userGroup.equals("1") || userGroup.equals("4"))) {
            // Groups "1" and "4" get no top margin; the others get 10dp converted to pixels.
            ServiceUtils.setMargins(listview, 0, 0, 0, 0);
        } else {
            ServiceUtils.setMargins(listview, 0, ServiceUtils.dip2px(context, 10f), 0, 0);
        }

        // The field is passed, so it may still hold rows from an earlier call when this map had no
        // "centerList".
        setSignOnDisplay(styleLIST);

        //组件刷新
        invalidate();
    }

    /**
     * 组件内容
     */
    public void setSignOnDisplay(ArrayList<LinkedHashTreeMap<String, Object>> styleLIST) {
        // All selection state is wiped and SHOPCAR_LIST dropped before rebuilding, so nothing from
        // a previous list survives, even when the new list is empty or the user is not logged in.
        if (Database.MALL_isCheckedMap != null)
            Database.MALL_isCheckedMap.clear();
        if (Database.CAR_CheckedMap != null)
            Database.CAR_CheckedMap.clear();
        if (Database.SHOPCAR_CheckedID != null)
            Database.SHOPCAR_CheckedID.clear();
        if (Database.SHOPCAR_LIST != null)
            Database.SHOPCAR_LIST = null;

        this.styleLIST = styleLIST;
        // 判断是否已经登录，空值
        if (Database.USER_MAP != null
                && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null
                && !Database.USER_MAP.get("token").equals("")) {
            //判断是否有内容，有就展示
            if (this.styleLIST != null && this.styleLIST.size() != 0) {
                // The static list becomes this very list object, shared with the adapter created
                // below, so a removal in deleteShoppingCarList shows up in the adapter too.
                Database.SHOPCAR_LIST = this.styleLIST;
                //根据是否选中状态，添加到标示集合里面
                Map<String, String> mapList = null;//定义每种商家的子商品集合
                int mapKey = 0;//每种商家的子商品集合的key
                // Each row's "choice" ("2" when missing) goes to CAR_CheckedMap and, when "1", to
                // SHOPCAR_CheckedID. Rows are grouped into runs of consecutive equal suid; each
                // run's index-to-choice map is stored in MALL_isCheckedMap under its first index
                // when the next run starts or the last row is reached. Example: suids A, A, B with
                // choices 1, 2, 1 give {"0": {"0":"1","1":"2"}, "2": {"2":"1"}}.
                for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
                    String choice = "2";
                    if (Database.SHOPCAR_LIST.get(i).get("choice") != null &&
                            !Database.SHOPCAR_LIST.get(i).get("choice").equals("")) {
                        choice = Database.SHOPCAR_LIST.get(i).get("choice").toString();//1选中,2未选中
                    }
                    if (choice.equals("1")) {//选中
                        Database.SHOPCAR_CheckedID.put(String.valueOf(i), String.valueOf(i));
                    }
                    Database.CAR_CheckedMap.put(String.valueOf(i), choice);

                    String mall_uid = "";
                    if (styleLIST.get(i).get("suid") != null && !styleLIST.get(i).get("suid").equals("")) {
                        mall_uid = styleLIST.get(i).get("suid").toString();//商家uid
                    }
                    String mall_uid_k = "";
                    // Only neighbouring rows are compared, so one suid appearing in two separate
                    // runs forms two groups.
                    if (i > 0){
                        if (styleLIST.get(i - 1).get("suid") != null && !styleLIST.get(i - 1).get("suid").equals("")) {
                            mall_uid_k = styleLIST.get(i - 1).get("suid").toString();//商家uid
                        }
                    }
                    if (i==0){//第一个子商品，肯定是次商家第一个商品
                        mapList = new HashMap<>();
                        mapKey = i;
                    } else if (!TextUtils.equals(mall_uid, mall_uid_k)) {//第二个子商品，若果商家id不同，肯定是第二个商家的第一个商品
                        if (mapList != null) {
                            Database.MALL_isCheckedMap.put(String.valueOf(mapKey), mapList);
                        }
                        mapList = new HashMap<>();
                        mapKey = i;
                    }
                    if (mapList != null) {
                        mapList.put(String.valueOf(i),choice);
                        // The last row closes the open run; a one-row list stores {"0": {"0":
                        // choice}}.
                        if (i == Database.SHOPCAR_LIST.size() - 1) {
                            Database.MALL_isCheckedMap.put(String.valueOf(mapKey), mapList);
                        }
                    }
                }

                shopcar_noshoping.setVisibility(GONE);
                listview.setVisibility(VISIBLE);
                if (adapter != null)
                    adapter = null;
                // Same split as the margin in setPosition: groups "1" and "4" get no divider, the
                // others 10dp.
                if (userGroup != null && (userGroup.equals("1") || userGroup.equals("4"))) {
                    listview.setDividerHeight(ServiceUtils.dip2px(context, 0f));
                } else {
                    listview.setDividerHeight(ServiceUtils.dip2px(context, 10f));
                }
                // A fresh adapter is bound each time, then ServiceUtils sets the list height from
                // its children and message 0 is sent.
                adapter = new ShoppingCartAdapter(Database.SHOPCAR_LIST);
                listview.setAdapter(adapter);
                ServiceUtils.setListViewHeightBasedOnChildren(listview);
                handler.sendEmptyMessage(0);
            } else {
                // Logged in but no rows: the empty panel shows and message 1 is sent, as in the
                // logged-out branch below.
                shopcar_noshoping.setVisibility(VISIBLE);
                listview.setVisibility(GONE);
                handler.sendEmptyMessage(1);
            }
        } else {
            shopcar_noshoping.setVisibility(VISIBLE);
            listview.setVisibility(GONE);
            handler.sendEmptyMessage(1);
        }
    }

    // ---------------- 商品信息适配器 ----------------

    class ShoppingCartAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * The same list object as Database.SHOPCAR_LIST, so changes made to the static list are
         * seen here on the next refresh.
         */
        private ArrayList<LinkedHashTreeMap<String, Object>> data;

        public ShoppingCartAdapter(ArrayList<LinkedHashTreeMap<String, Object>> data) {
            super();
            this.data = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so all report type 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once when a row is first inflated and kept in its tag; recycled
            // rows reuse the holder instead of searching again.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.column_item_lay_shoppingcar_list, null);
                //列表视图
                holder.itemLay = (LinearLayout) convertView.findViewById(R.id.item_lay);    //商品列表整体布局
                holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);    //商品详情部分布局
                holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);    //商品图(缩略图)
                holder.deleteBtn = (ImageView) convertView.findViewById(R.id.delete_btn);    //删除按钮
                holder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);    //商品名
                holder.shopAttributes = (TextView) convertView.findViewById(R.id.shop_attributes);    //商品属性
                holder.addNum = (ImageView) convertView.findViewById(R.id.add_num);    //商品数量添加按钮
                holder.reduceNum = (ImageView) convertView.findViewById(R.id.reduce_num);    //商品数量减少按钮
                holder.numInt = (TextView) convertView.findViewById(R.id.num_int);    //商品数量
                holder.price = (TextView) convertView.findViewById(R.id.price);    //商品价格
                holder.priceDecimalPart = (TextView) convertView.findViewById(R.id.price_decimal_part);    //商品价格小数部分
                holder.choose = (ImageView) convertView.findViewById(R.id.choose);    //商品选择按钮
                holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);    //价格布局
                holder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout);    //余额布局
                holder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign);    //加号
                holder.theBalance = (TextView) convertView.findViewById(R.id.the_balance);    //余额
                holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);    //原价
                holder.moneyPrice = (RotateTextView) convertView.findViewById(R.id.money_price);    //美钱价
                holder.shopLay = (LinearLayout) convertView.findViewById(R.id.the_shop_lay);    //商家名布局
                holder.line = (TextView) convertView.findViewById(R.id.the_line);    //商家名分割线
                holder.shopLay2 = (RelativeLayout) convertView.findViewById(R.id.the_shop_lay2);    //商家名整体布局
                holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);    //商家名
                holder.shopImg = (ImageView) convertView.findViewById(R.id.shop_img);    //商家logo
                holder.shopChoose = (ImageView) convertView.findViewById(R.id.shop_choose);    //商家选择按钮
                holder.theShop = (ImageView) convertView.findViewById(R.id.the_shop);    //个人店铺
                holder.salesPromotionLayout = (RelativeLayout) convertView.findViewById(R.id.the_sales_promotion_layout);    //促销布局
                holder.salesPromotionListview = (ListViewForScrollView) convertView.findViewById(R.id.sales_promotion_listview);    //促销列表

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so every optional part is reset to its default before binding;
            // without this a row could keep the promotion list, balance or old price of the row it
            // showed before.
            holder.salesPromotionLayout.setVisibility(View.GONE);//促销活动默认隐藏
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.balanceLayout.setVisibility(View.GONE);
            holder.addSign.setVisibility(View.GONE);
            holder.oldPrice.setVisibility(View.GONE);
            holder.moneyPrice.setVisibility(View.GONE);

            // The row checkbox reads CAR_CheckedMap by position and shows unselected when there is
            // no entry.
            holder.choose.setTag(position);//对应的position
            if (Database.CAR_CheckedMap != null && Database.CAR_CheckedMap.size() != 0
                    && Database.CAR_CheckedMap.containsKey(String.valueOf(holder.choose.getTag()))) {
                String choice = Database.CAR_CheckedMap.get(String.valueOf(holder.choose.getTag()));
                if (choice != null && choice.equals("1")) {
                    holder.choose.setImageResource(R.drawable.gwc_xz2x);
                } else {
                    holder.choose.setImageResource(R.drawable.gwc_wxz2x);
                }
            } else {
                holder.choose.setImageResource(R.drawable.gwc_wxz2x);
            }
            // Only a group's first row has a key in MALL_isCheckedMap. Its merchant checkbox shows
            // selected only when the group has no "2"; no "1", or any "2", shows unselected.
            // Example: {"0":"1","1":"2"} shows unselected.
            if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0 && Database.MALL_isCheckedMap.containsKey(String.valueOf(position))) {
                Map<String, String> dd = Database.MALL_isCheckedMap.get(String.valueOf(position));
                if (!dd.containsValue("1")) {//还未选中
                    holder.shopChoose.setImageResource(R.drawable.gwc_wxz2x);
                } else if (!dd.containsValue("2")) {//已选中
                    holder.shopChoose.setImageResource(R.drawable.gwc_xz2x);
                } else if (dd.containsValue("2")) {//未全选中
                    holder.shopChoose.setImageResource(R.drawable.gwc_wxz2x);
                }
            } else {
                holder.shopChoose.setImageResource(R.drawable.gwc_wxz2x);
            }

            // The merchant header starts hidden and can only be shown for groups "1" and "4"
            // further down; the separator line follows the same split.
            holder.shopLay.setVisibility(View.GONE);//商家信息布局，默认隐藏
            holder.theShop.setVisibility(View.GONE);//个人店铺标签
            if (userGroup != null && (userGroup.equals("1") || userGroup.equals("4"))) {//显示商家名前的分割线
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }

            if (data != null && data.size() != 0) {

                //商家uid
                String mall_uid = "";
                if (data.get(position).get("suid") != null && !data.get(position).get("suid").equals("")) {
                    mall_uid = data.get(position).get("suid").toString();
                }
                // The shop tag shows for rows whose suid is non-empty and differs from
                // Constant.UID.
                if (mall_uid == null || mall_uid.equals("") || String.valueOf(Constant.UID).equals(mall_uid)) {
                    holder.theShop.setVisibility(View.GONE);
                } else {
                    holder.theShop.setVisibility(View.VISIBLE);
                }

                //上一个的商家uid
                String mall_uid_k = "";
                if (position > 0) {
                    if (data.get(position - 1).get("suid") != null && !data.get(position - 1).get("suid").equals("")) {
                        mall_uid_k = data.get(position - 1).get("suid").toString();
                    }
                }

                // The header appears on the first row of each run of equal suid, matching the
                // group keys in MALL_isCheckedMap, so its checkbox reads the right group.
                if (userGroup != null && (userGroup.equals("1") || userGroup.equals("4"))) {
                    if (position == 0){//第一个子商品，肯定是次商家第一个商品
                        holder.shopLay.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.equals(mall_uid, mall_uid_k)) {//第二个子商品，若果商家id不同，肯定是第二个商家的第一个商品
                        holder.shopLay.setVisibility(View.VISIBLE);
                    } else {
                        holder.shopLay.setVisibility(View.GONE);
                    }
                }

                String logo = "";//商家logo
                if (data.get(position).get("logo") != null && !data.get(position).get("logo").equals("")) {
                    logo = data.get(position).get("logo").toString();
                }
                ImageLoader.setPicture(logo, holder.shopImg, ImageView.ScaleType.FIT_CENTER);

                String shop_name = "";//商家名
                if (data.get(position).get("appname") != null && !data.get(position).get("appname").equals("")) {
                    shop_name = data.get(position).get("appname").toString();//商家名
                }
                // A suid equal to Constant.UID gets the self_support text appended to the merchant
                // name.
                if (String.valueOf(Constant.UID).equals(mall_uid)) {//自营
                    shop_name = shop_name + getResources().getString(R.string.self_support);
                }
                holder.shopName.setText(shop_name);//商家名

                String name = "";//商品名
                if (data.get(position).get("gname") != null && !data.get(position).get("gname").equals("")) {
                    name = data.get(position).get("gname").toString();//商品名
                }
                holder.goodsContent.setText(name);

                if (data.get(position).get("val") != null && !data.get(position).get("val").equals("")) {
                    String uid_name = data.get(position).get("val").toString();
                    // Attribute values separated by "|" are shown joined with a full-width comma,
                    // e.g. "red|XL" becomes "red，XL".
                    uid_name = uid_name.replace("|", "，");
                    holder.shopAttributes.setText(context.getResources().getString(R.string.the_selected_attributes) + "：" + uid_name);//商品属性
                } else {
                    holder.shopAttributes.setText("");//商品属性
                }

                // A value that is missing, empty or parses to 0 keeps the default 0; a non-numeric
                // string makes Float.parseFloat throw NumberFormatException.
                float dprice = 0.00f;//折后价
                if ((data.get(position).get("dprice")) != null && !(data.get(position).get("dprice")).equals("")
                        && (Float.parseFloat(data.get(position).get("dprice").toString()) != 0)) {
                    dprice = Float.parseFloat(data.get(position).get("dprice").toString());//折后价
                }

                float price = 0.00f;//价格
                if ((data.get(position).get("price")) != null && !(data.get(position).get("price")).equals("")
                        && (Float.parseFloat(data.get(position).get("price").toString()) != 0)) {
                    price = Float.parseFloat(data.get(position).get("price").toString());//原价
                }
                // A positive discounted price is displayed with the original price shown struck
                // through beside it; otherwise the original price is displayed. Example: price 20
                // and dprice 15.5 show 20 struck through and 15.5 as the main price.
                if (dprice > 0) {
                    holder.oldPrice.setVisibility(View.VISIBLE);
                    holder.oldPrice.setText(context.getResources().getString(R.string.currency_symbol)
                            + Constant.decimalFormat.format(price));//原价
                    holder.oldPrice.getPaint().setFlags(holder.oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    dprice = price;
                }

                // The integer part comes from floor, e.g. 15.5 shows "15", and
                // ServiceUtils.floatTakeDecimal gets 15.5 and 15 to produce the text after the
                // dot.
                int the_price_1 = (int) Math.floor(dprice);//整数部分
                holder.price.setText(the_price_1 + "");//价格
                holder.priceDecimalPart.setText("." + ServiceUtils.floatTakeDecimal(dprice, the_price_1));//价格小数部分

                // The balance is truncated to an int, e.g. "30.9" shows 30.
                int balance = 0;//余额
                if ((data.get(position).get("balance")) != null && !(data.get(position).get("balance")).equals("")
                        && (Float.parseFloat(data.get(position).get("balance").toString()) != 0)) {
                    balance = (int) Float.parseFloat(data.get(position).get("balance").toString());//余额
                }
                // With a balance the price block stays only when dprice is above 0, with the plus
                // sign joining the two; price 0 and balance 30 show just the balance.
                if (balance > 0) {
                    holder.balanceLayout.setVisibility(View.VISIBLE);
                    if (dprice > 0) {
                        holder.priceLayout.setVisibility(View.VISIBLE);
                        holder.addSign.setVisibility(View.VISIBLE);
                    } else {
                        holder.priceLayout.setVisibility(View.GONE);
                        holder.addSign.setVisibility(View.GONE);
                    }
                    holder.theBalance.setText(balance + "");//余额
                } else {
                    holder.balanceLayout.setVisibility(View.GONE);
                }

                // A positive value shows on the rotated label as the label text, a line break,
                // then the currency symbol and the formatted amount.
                float money_price = 0.00f;//美钱价
                if ((data.get(position).get("money_price")) != null && !(data.get(position).get("money_price")).equals("")
                        && (Float.parseFloat(data.get(position).get("money_price").toString()) != 0)) {
                    money_price = Float.parseFloat(data.get(position).get("money_price").toString());//美钱价
                }
                if (money_price > 0) {
                    holder.moneyPrice.setVisibility(View.VISIBLE);
                    holder.moneyPrice.setText(context.getResources().getString(R.string.the_money_price) + "\n" +
                            context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(money_price));
                } else {
                    holder.moneyPrice.setVisibility(View.GONE);
                }

                // The count is parsed as a float and truncated; a missing count shows 0.
                int num = 0;//数量
                if (data.get(position).get("count") != null && !data.get(position).get("count").equals("")) {
                    num = (int) Float.parseFloat(data.get(position).get("count").toString());
                }
                holder.numInt.setText(num + "");

                String iconPath = "";//商品图片
                if (data.get(position).get("gimg") != null && !data.get(position).get("gimg").equals("")) {
                    iconPath = data.get(position).get("gimg").toString();
                }
                ImageLoader.setPicture(iconPath, holder.goodsImage, ImageView.ScaleType.CENTER_CROP);//商品图

                // gid identifies the goods for promotions and the detail page, while the cart
                // actions below send the row's "id".
                String id = "";//商品id
                if (data.get(position).get("gid") != null && !data.get(position).get("gid").equals("")) {
                    id = data.get(position).get("gid").toString();
                }

                // Defaults to 1; only a positive minmount replaces it, e.g. "3" gives 3.
                int minCount = 1;//最小输入量
                if (data.get(position).get("minmount") != null && !data.get(position).get("minmount").equals("")
                        && Float.parseFloat(data.get(position).get("minmount").toString()) > 0) {
                    minCount = (int) Float.parseFloat(data.get(position).get("minmount").toString());
                }

                // The promotion entry is cast to a list of maps; a new CutmarketingItemAdapter is
                // created on each bind that has one.
                if (data.get(position).get("cutmarketing") != null && !(data.get(position).get("cutmarketing")).equals("")) {
                    ArrayList<LinkedHashTreeMap<String, Object>> cutmarketingLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) data.get(position).get("cutmarketing");
                    if (cutmarketingLIST != null && cutmarketingLIST.size() != 0) {
                        holder.salesPromotionLayout.setVisibility(View.VISIBLE);
                        CutmarketingItemAdapter adapter = new CutmarketingItemAdapter(context, column_layout, cutmarketingLIST
                                , id, name, iconPath, "1");
                        holder.salesPromotionListview.setAdapter(adapter);
                        ServiceUtils.setListViewHeightBasedOnChildren(holder.salesPromotionListview);
                    }
                }
                // minCount is assigned twice, so it is not effectively final; this copy lets the
                // reduce listener capture it.
                final int finalMinCount = minCount;

                // Listeners are set on every bind so a recycled view acts on the position it now
                // shows.
                holder.shopChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The target state follows the group: none selected or mixed asks for "1",
                        // all selected asks for "2".
                        StringBuilder buf = new StringBuilder();
                        String choiceshop = "2";//店铺选中状态
                        if (Database.MALL_isCheckedMap != null && Database.MALL_isCheckedMap.size() != 0
                                && Database.MALL_isCheckedMap.containsKey(String.valueOf(position))) {
                            Map<String, String> dd = Database.MALL_isCheckedMap.get(String.valueOf(position));
                            if (dd != null && dd.size() != 0) {//数据不为空且有值
                                if (!dd.containsValue("1")) {//还未选中
                                    choiceshop = "1";
                                } else if (!dd.containsValue("2")) {//已选中
                                    choiceshop = "2";
                                } else if (dd.containsValue("2")) {//未全选中
                                    choiceshop = "1";
                                }
                                // Only rows whose state differs from the target have their "id"
                                // appended, each followed by a comma; rows without an id are
                                // skipped. Example: {"0":"1","1":"2"} is mixed, so the target is
                                // "1" and only row 1's id is sent.
                                for (Map.Entry entry : dd.entrySet()) {
                                    int the_position = Integer.parseInt(String.valueOf(entry.getKey()));
                                    String choice = String.valueOf(entry.getValue());
                                    String sp_id = "";// 商品id
                                    if (data.get(the_position).get("id") != null
                                            && !data.get(the_position).get("id").equals("")) {
                                        sp_id = data.get(the_position).get("id").toString();// ID
                                        if (!choiceshop.equals("1")) {//取消全选
                                            if (choice.equals("1")) {
                                                buf.append(sp_id + ",");
                                            }
                                        } else {//全选
                                            if (!choice.equals("1")) {
                                                buf.append(sp_id + ",");
                                            }
                                        }
                                    }
                                }
                                //修改指定商品选择状态
                                changeCartChoice((ImageView) v, buf.toString(), position, (ViewGroup) column_layout, choiceshop, true);//商品选择按钮
                            }
                        }
                    }
                });

                holder.choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The row click flips its state: "1" asks for "2", anything else,
                        // including no entry, asks for "1".
                        if (Database.CAR_CheckedMap != null && Database.CAR_CheckedMap.size() != 0) {
                            String the_id = "";//商品id
                            if ((data.get(position).get("id")) != null
                                    && !(data.get(position).get("id")).equals("")) {
                                the_id = data.get(position).get("id").toString();//商品id
                            }

                            String choiceshop = "2";//选中状态
                            String choice = Database.CAR_CheckedMap.get(String.valueOf(position));//选中状态
                            // choice is null if the map has no entry for this index; that counts
                            // as not selected.
                            if ("1".equals(choice)) {//全选
                                choiceshop = "2";
                            } else {//取消全选
                                choiceshop = "1";
                            }
                            //修改指定商品的选中状态
                            changeCartChoice((ImageView) v, the_id + ",", position, (ViewGroup) column_layout, choiceshop, false);//商品选择按钮
                        }
                    }
                });

                // Tapping the goods area opens its detail page with gid and the optional aid;
                // without gid nothing happens.
                holder.lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
                        if ((data.get(position).get("gid")) != null && !(data.get(position).get("gid")).equals("")) {
                            String aid = "";//活动id
                            if (data.get(position).get("aid") != null && !data.get(position).get("aid").equals("")) {
                                aid = data.get(position).get("aid").toString();//活动id
                            }
                            AdverJumpUtils.getGoodsDetalsJumpUtils(context, data.get(position).get("gid").toString(), "",aid);
                        }
                    }
                });

                // The button is disabled until the request's callback re-enables it; rows without
                // an "id" send nothing and stay clickable.
                holder.addNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.7f);

                        if (data.get(position).get("id") != null && !data.get(position).get("id").equals("")) {
                            v.setClickable(false);
                            addOrReduceShoppingCarList(v, data.get(position).get("id").toString(), position, 1, (ViewGroup) column_layout);//商品数量添加按钮
                        }
                    }
                });
                holder.reduceNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.7f);

                        // A count below 2 returns silently, so the count never drops under 1; a
                        // count at or below minCount shows the minmount toast instead. Example:
                        // minmount 3 with count 3 toasts, count 4 sends -1. A missing count skips
                        // both checks.
                        if (data.get(position).get("count") != null && !data.get(position).get("count").equals("")) {
                            int num = (int) Float.parseFloat(data.get(position).get("count").toString());
                            if (num < 2) {
                                return;
                            }
                            if (finalMinCount > 0 && num <= finalMinCount) {
                                Toast toast = Toast.makeText(context,
                                        getResources().getString(R.string.minmount),
                                        Toast.LENGTH_SHORT);
                                if (!(toast instanceof Toast)) {
                                    toast.show();
                                } else {
                                    VdsAgent.showToast(toast);
                                }
                                return;
                            }
                        }
                        if (data.get(position).get("id") != null && !data.get(position).get("id").equals("")) {
                            v.setClickable(false);
                            addOrReduceShoppingCarList(v, data.get(position).get("id").toString(), position, -1, (ViewGroup) column_layout);//商品数量减少按钮
                        }
                    }
                });

                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.7f);
                        // The row's "id" is sent, or an empty string when it is missing; the
                        // server's code decides whether the row is removed locally.
                        String the_id = "";//商品id
                        if ((data.get(position).get("id")) != null
                                && !(data.get(position).get("id")).equals("")) {
                            the_id = data.get(position).get("id").toString();//商品id
                        }
                        //删除商品
                        deleteShoppingCarList(the_id, position, (ViewGroup) column_layout);
                    }
                });

                holder.shopLay2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The merchant header opens the merchant page only for a non-empty suid
                        // that differs from Constant.UID.
                        if ((data.get(position).get("suid")) != null
                                && !(data.get(position).get("suid")).equals("")) {
                            String the_uid = data.get(position).get("suid").toString();//商家id
                            if (!String.valueOf(Constant.UID).equals(the_uid)) {//不是自营
                                ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
                                HomeToHomeActivity.toActivity(context, the_uid);//商家详情
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        // 项视图一
        class ViewHolder {
            /**
             * Filled once when getView inflates a row and reused through the view's tag on later
             * binds.
             */
            public LinearLayout itemLay;
            public ImageView choose;
            public RelativeLayout lay;
            public ImageView goodsImage, deleteBtn, addNum, reduceNum;
            public TextView goodsContent, shopAttributes, numInt, price, priceDecimalPart;
            public LinearLayout priceLayout, balanceLayout;
            public TextView addSign, theBalance, oldPrice;
            public RotateTextView moneyPrice;
            public LinearLayout shopLay;
            public TextView line;
            public TextView shopName;
            public RelativeLayout shopLay2;
            public ImageView shopImg, shopChoose, theShop;
            public RelativeLayout salesPromotionLayout;
            public ListViewForScrollView salesPromotionListview;
        }
    }
}
