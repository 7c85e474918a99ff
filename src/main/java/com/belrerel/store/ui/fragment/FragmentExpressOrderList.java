/*
 * Shows one tab of a courier's delivery orders, with the tab chosen by the "index" argument. It
 * fetches orders from the server in pages of ten and fills a ListView through the inner adapter.
 * Pull-down refresh and the retry area replace the list from offset 0, while scrolling to the
 * bottom appends the next page at the current list size; getDataType tells setExpressOrderListData
 * which of the two to do. Static per-tab flags in Constant mark a tab as already loaded, so
 * lazyLoad skips it, and order actions clear the flag of the tab an order moves into. Tapping a
 * pickup or delivery order plans a bike route from the position stored in Database, then opens the
 * detail screen with intent type 2 on success or 1 otherwise.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLauchParam;
import com.baidu.mapapi.model.LatLng;
import com.belrerel.store.common.util.GPSUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.JsonUtils;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.express.ExpressOrderDetailActivity;
import com.belrerel.store.ui.bean.ExpressOrderVo;
import com.belrerel.store.ui.bean.ExpressShopListVo;
import com.belrerel.store.ui.dialog.CustomImageDialogNoTitle;
import com.belrerel.store.ui.dialog.CustomNormalDialogNoTitle;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑腿订单列表
 *
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class FragmentExpressOrderList extends BaseFragment implements View.OnClickListener {

    // Root view inflated in onCreateView; every PublicGetTask also receives it as its ViewGroup.
    private View view_home_page;
    private Context context;
    private NewPullToRefreshView refresh_view;
    private ListView list_view;

    // Shown while the navigation engine starts and the route is planned. Each callback dismisses
    // it and sets it to null, so a later callback finds null and does not dismiss it again.
    private ProgressDialog progressDialog;
    // Shown in place of the list when a refresh returns nothing or fails; tapping it runs a fresh
    // refresh through onClick.
    private RelativeLayout noDataRelativeLayout;
    private TextView noDataTextView;

    // 地图相关
    private LocationClient mLocClient = null;
    // Obtained in startBikeNavi and reused by routePlanWithParam, so route planning only runs
    // after engine init has reported success.
    private BikeNavigateHelper mNaviHelper;

    // Raw "index" argument, falling back to "0" when it is missing or empty.
    private String mArgument = "0";
    // Tab position parsed from mArgument; onCreate maps it to orderType.
    private int index = 0;

    // Also sent as "status" in the list request, and it selects which Constant refresh flag is
    // read and written.
    private int orderType = 1;//1:可抢订单 2:待取货订单 3:待配送订单 4:已完成订单

    // 加载更多
    private LinearLayout loading_lay;
    // Footer text shown when a load-more page comes back empty or fails.
    private TextView noGoods;
    protected ArrayList<ExpressShopListVo> expressShopList = null;// 商家列表

    protected ArrayList<Boolean> shopSelectedList = null;// 商铺的选择情况
    protected ArrayList<Boolean> originalShopSelectedList = null;// 原始商铺选择情况

    // setExpressOrderListData reads this after the response arrives. For that reason
    // getExpressOrderList restores it from the value captured when the request was sent.
    protected int getDataType = 1;//1:下拉刷新 2:加载更多
    // Blocks a second load-more while one is pending. Only callbacks of load-more requests clear
    // it.
    private boolean isLoadingMore = false;

    // Backing list shared with the adapter. A refresh clears and refills it in place, load-more
    // appends to it, and its size is the offset of the next page.
    private ArrayList<ExpressOrderVo> allExpressOrderVoList = new ArrayList<ExpressOrderVo>();
    // Replaced with a new instance on every refresh.
    private ExpressBookingListAdapter adapter;

    // 权限请求
    private boolean isPermissionRequested = false;

    // Set once onCreateView has bound the views, so lazyLoad never touches views before they
    // exist.
    private boolean isPrepare = false;

    // The type must be decimal integer text, because onCreate parses it with Integer.valueOf; for
    // example "2" becomes index 2 and orderType 3.
    public static FragmentExpressOrderList newInstance(String type) {

        FragmentExpressOrderList fragment = new FragmentExpressOrderList();
        Bundle bundle = new Bundle();
        bundle.putString("index", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Reloads from offset 0 only when the views are ready, a user map is set, and this tab's
    // refresh flag is false. A successful non-empty refresh sets the flag to true, so returning to
    // an already loaded tab keeps its current list.
    @Override
    protected void lazyLoad() {
        if (isPrepare && Database.USER_MAP != null && !Database.USER_MAP.equals("")) {
            if ((orderType == 1 && !Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH)
                    || (orderType == 2 && !Constant.EXPRESS_IS_GET_ORDER_REFRESH)
                    || (orderType == 3 && !Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH)
                    || (orderType == 4 && !Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH)) {
                getDataType = 1;
                getExpressOrderList(0, orderType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The no-data area is the only view wired to this listener; tapping it retries a full
        // refresh.
        switch (v.getId()) {
            case R.id.noDataRelativeLayout:
                getDataType = 1;
                getExpressOrderList(0, orderType);
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Stores the hosting activity rather than the Context parameter.
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mArgument = bundle.getString("index");
            if (mArgument == null || mArgument.equals("")) {
                mArgument = "0";
            }
            // Integer.valueOf throws on non-numeric text, so the argument must be digits.
            index = Integer.valueOf(mArgument);
        }
        else {
            index = 0;
        }

        // Index n becomes orderType n+1 for 0 to 3. Any other index leaves orderType at its
        // default of 1.
        switch (index) {
            case 0://可抢订单
                orderType = 1;
                break;
            case 1://待取货订单
                orderType = 2;
                break;
            case 2://待配送订单
                orderType = 3;
                break;
            case 3://已完成订单
                orderType = 4;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is the fragment's root.
        view_home_page = inflater.inflate(R.layout.express_order_listview_item, null);

        initView();

        /**
         * 初始化完成
         */
        isPrepare = true;

        return view_home_page;
    }

    @Override
    public void onDestroyView() {
        // Stops location updates so the listener stops writing to Database after the view is gone.
        super.onDestroyView();
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Retries lazyLoad when the inherited isVisible flag is set. A visible tab that returns to
        // the foreground therefore reloads if its flag was cleared in the meantime.
        if (isVisible) {
            lazyLoad();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Binds the views, adds the loading footer and wires the pull-down and bottom-of-list
    // listeners. It must run before isPrepare is set.
    private void initView() {
        refresh_view = (NewPullToRefreshView) view_home_page.findViewById(R.id.refresh_view);// 下拉刷新
        list_view = (ListView) view_home_page.findViewById(R.id.list_view);// 列表
        noDataRelativeLayout = (RelativeLayout) view_home_page.findViewById(R.id.noDataRelativeLayout);
        noDataTextView = (TextView) view_home_page.findViewById(R.id.noDataTextView);

        noDataRelativeLayout.setOnClickListener(this);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The footer is added before any adapter is set, so the ListView counts it in getCount.
        // That makes it the last position, which the scroll check below depends on.
        View footer = inflater.inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) footer.findViewById(R.id.loading_lay);
        noGoods = (TextView) footer.findViewById(R.id.noGoods);
        loading_lay.setVisibility(View.GONE);
        list_view.addFooterView(footer);

        // 下拉刷新
        refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                getDataType = 1;
                getExpressOrderList(0, orderType);
            }
        });

        // 滑动到底部
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom check runs only when scrolling stops, not on every scroll frame.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && !isLoadingMore) {
                        //加载更多
                        getDataType = 2;
                        isLoadingMore = true;

                        noGoods.setVisibility(View.GONE);
                        loading_lay.setVisibility(View.VISIBLE);
                        // The offset is the number of orders already held. After a first page of
                        // 10, count is 10, asking the server for results from the eleventh onward.
                        int count = 0;
                        if (allExpressOrderVoList != null) {
                            count = allExpressOrderVoList.size();
                        }
                        else {
                            count = 0;
                        }

                        getExpressOrderList(count, orderType);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 通过列表跳转到路径规划页面
     *
     * @param lat     纬度
     * @param lon     经度
     */
    private void goToDistination(String lat, String lon, String orderId, String orderStatus) {
        // A zero latitude or longitude means no position is known yet. In that case initLocation
        // starts locating and this tap does not navigate.
        if (Database.CURRENT_LATITUDE != 0.0 && Database.CURRENT_LONGITUDE != 0.0) {
            LatLng sNode = new LatLng(Database.CURRENT_LATITUDE, Database.CURRENT_LONGITUDE);

            // Placeholder end point, replaced when both strings are present.
            LatLng eNode = new LatLng(0.0, 0.0);
            if (lat != null && !lat.equals("") && lon != null && !lon.equals("")) {
                // Both strings must be numeric text, because Double.valueOf throws otherwise.
                eNode = new LatLng(Double.valueOf(lat).doubleValue(), Double.valueOf(lon).doubleValue());
                // A destination with a zero coordinate counts as invalid. The code shows a toast
                // and opens the detail screen with type 1 instead of planning a route.
                if (!(eNode.latitude != 0.0 && eNode.longitude != 0.0)) {
                    ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.error_distination_info));
                    startIntentToDetail(orderId, orderStatus, 1);
                    return;
                }
            }
            else {
                // A missing destination also falls back to the detail screen with type 1.
                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.no_distination_info));
                startIntentToDetail(orderId, orderStatus, 1);
                return;
            }
            // Plans a route from the stored current position to the order's end point.
            startBikeNavi(new BikeNaviLauchParam().stPt(sNode).endPt(eNode), orderId, orderStatus);
        }
        else {
            initLocation(lat, lon);
        }
    }

    /**
     * 初始化定位监听与定位参数
     */
    private void initLocation(String lat, String lon) {
        // Any earlier client is stopped first, so only one client at a time delivers locations.
        MyLocationListener myListener = new MyLocationListener(lat, lon);
        if (mLocClient != null) {
            // The previous client is stopped before a new client and listener are created.
            mLocClient.stop();
            mLocClient = null;
        }
        // 定位初始化
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener); // 注册定位监听

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 是否打开GPS
        // Requests coordinates in the "bd09ll" type, with an address attached to each result.
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        mLocClient.setLocOption(option); // 设置定位参数
        // Results arrive in MyLocationListener.onReceiveLocation about every 1000 ms until the
        // client is stopped in onDestroyView or replaced by a later initLocation call.
        mLocClient.start(); // 启动定位
    }

    /**
     * 初始化百度地图引擎
     */
    private void startBikeNavi(final BikeNaviLauchParam param, final String orderId, final String orderStatus) {

        // The dialog can be cancelled, but the engine and route callbacks still run and still open
        // the detail screen.
        progressDialog = null;
        progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.get_route_hint), true);
        progressDialog.setCancelable(true);
        mNaviHelper = BikeNavigateHelper.getInstance();
        // Engine start is asynchronous. On success it goes on to route planning; on failure it
        // dismisses the dialog and opens the detail screen with type 1.
        mNaviHelper.initNaviEngine(getActivity(), new IBEngineInitListener() {
            @Override
            public void engineInitSuccess() {
                routePlanWithParam(param, orderId, orderStatus);
            }

            @Override
            public void engineInitFail() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_route_fail));
                startIntentToDetail(orderId, orderStatus, 1);
            }
        });
    }

    /**
     * 路线规划算路
     */
    private void routePlanWithParam(BikeNaviLauchParam param, final String orderId, final String orderStatus) {
        // A successful plan opens the detail screen with intent type 2, and a failed plan opens it
        // with type 1. Both paths dismiss the progress dialog first.
        mNaviHelper.routePlanWithParams(param, new IBRoutePlanListener() {

            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSuccess() {
                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_route_success));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                startIntentToDetail(orderId, orderStatus, 2);
            }

            @Override
            public void onRoutePlanFail(BikeRoutePlanError error) {
                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_route_fail));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                startIntentToDetail(orderId, orderStatus, 1);
            }
        });
    }

    /**
     * 获取跑腿订单列表
     */
    private void getExpressOrderList(int start, int type) {
        // Builds the list request: the user's openid, the tab's status, a page size of 10 and the
        // start offset.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("openid", Database.USER_MAP.get("openid"));
        map.put("status", type);
        map.put("num", 10);
        map.put("count", start);//从第几条数据开始进行检索
        // Common parameters are merged after the request keys, so any same-named key among them
        // would replace the value set above. The interface key is put afterwards, so that one
        // always wins.
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_getOrderList);
        String jsonParams;
        jsonParams = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", getActivity(),
                (ViewGroup) view_home_page, jsonParams);
        // Captured so the response is written with the tab type it was requested for.
        final int status = type;
        final int requestType = getDataType;
        // The request kind is captured here too and restored into getDataType when the response
        // arrives, so a response replaces the list or is appended to it according to its own
        // request.
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                getDataType = requestType;
                // Only a load-more response clears the flag, so a refresh that finishes does not
                // unblock a load-more that is still pending.
                if (requestType == 2) {
                    isLoadingMore = false;
                }
                // 业务处理
                if (task.code == 1000) {
                    String resultString = task.resultString;

                    if (resultString != null && !resultString.equals("")) {
                        try {
                            JSONObject job = new JSONObject(resultString);
                            String result = job.optString("result");
                            setExpressOrderListData(result, status, 1);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is shown as a load failure, reason 2.
                            setExpressOrderListData("", status, 2);
                        }
                    }
                }
                else if (task.code == 1001) {
                    // Code 1001 is shown with the same "no data" text as an empty result, reason
                    // 3.
                    setExpressOrderListData("", status, 3);
                }
                else {
                    setExpressOrderListData("", status, 2);
                }
                // The pull-down indicator is only ended after refresh requests here, while
                // onFailed always ends it.
                if (getDataType == 1) {
                    if (refresh_view != null) {
                        refresh_view.onHeaderRefreshComplete();// 刷新完毕
                    }
                }
            }

            @Override
            public void onFailed() {
                getDataType = requestType;
                if (requestType == 2) {
                    isLoadingMore = false;
                }
                // 网络异常或其它错误
                setExpressOrderListData("", status, 2);
                if (refresh_view != null) {
                    refresh_view.onHeaderRefreshComplete();// 刷新完毕
                }
            }
        });
    }

    /**
     * 跑腿订单列表的数据
     *
     * @param stringData
     */
    protected void setExpressOrderListData(String stringData, int orderType, int failReason) {
        // A non-empty string is treated as order data. failReason only matters when the string is
        // empty and the request was a refresh.
        if (stringData != null && !stringData.equals("")) {
            noDataRelativeLayout.setVisibility(View.GONE);
            refresh_view.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.VISIBLE);

            // The string must be a JSON array whose items match ExpressOrderVo.
            ArrayList<ExpressOrderVo> expressOrderVoList = JsonUtils.getGson().fromJson(stringData, new TypeToken<ArrayList<ExpressOrderVo>>() {}.getType());
            if (getDataType == 1) {
                // Marks this tab as loaded, so lazyLoad will not fetch it again until an action or
                // a failed load clears the flag.
                if (orderType == 1) {
                    Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH = true;
                }
                else if (orderType == 2) {
                    Constant.EXPRESS_IS_GET_ORDER_REFRESH = true;
                }
                else if (orderType == 3) {
                    Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH = true;
                }
                else if (orderType == 4) {
                    Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH = true;
                }

                // The list is refilled in place so it stays the same object the adapter was built
                // on.
                if (allExpressOrderVoList != null) {
                    allExpressOrderVoList.clear();
                    if (expressOrderVoList != null) {
                        allExpressOrderVoList.addAll(expressOrderVoList);
                    }
                }
                else {
                    // 必须要初始化
                    allExpressOrderVoList = new ArrayList<ExpressOrderVo>();
                }

                adapter = null;
                // A new adapter is set on every refresh, built on the shared list.
                adapter = new ExpressBookingListAdapter(getActivity(), allExpressOrderVoList);
                list_view.setAdapter(adapter);
            }
            else {
                // 加载更多
                if (expressOrderVoList != null && expressOrderVoList.size() > 0) {
                    loading_lay.setVisibility(View.GONE);
                    noGoods.setVisibility(View.GONE);
                    allExpressOrderVoList.addAll(expressOrderVoList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    loading_lay.setVisibility(View.GONE);
                    noGoods.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            // On a refresh, the list is hidden and the retry area shown. Reasons 1 and 3 both show
            // "temporarily no data", and reason 2 shows the load-failure text.
            if (getDataType == 1) {
                refresh_view.setVisibility(View.GONE);
                list_view.setVisibility(View.GONE);
                noDataRelativeLayout.setVisibility(View.VISIBLE);

                if (failReason == 1) {
                    noDataTextView.setText(getResources().getString(R.string.temporarily_no_data));
                }
                else if (failReason == 2) {// 系统异常
                    noDataTextView.setText(getResources().getString(R.string.get_data_fail));
                }
                else if (failReason == 3) {// 加载完毕,没有更多数据
                    noDataTextView.setText(getResources().getString(R.string.temporarily_no_data));
                }
            }
            else {
                // A failed or empty load-more keeps the rows already shown and only swaps the
                // spinner for the end-of-list text.
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
            }

            // Any empty or failed result clears this tab's flag, so the next lazyLoad for the tab
            // fetches again.
            if (orderType == 1) {
                Constant.EXPRESS_IS_AVAILABLE_ORDER_REFRESH = false;
            }
            else if (orderType == 2) {
                Constant.EXPRESS_IS_GET_ORDER_REFRESH = false;
            }
            else if (orderType == 3) {
                Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH = false;
            }
            else if (orderType == 4) {
                Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH = false;
            }
        }
    }

    /**
     * 跑腿订单列表适配器
     */
    public class ExpressBookingListAdapter extends BaseAdapter {

        /**
         * Set in getView from the fragment's activity each time a new row is inflated.
         */
        private LayoutInflater mInflater = null;
        /**
         * Holds the fragment's list itself, so in-place changes show after notifyDataSetChanged.
         */
        private ArrayList<ExpressOrderVo> expressOrderVoList = null;

        public ExpressBookingListAdapter(Context context, ArrayList<ExpressOrderVo> arrayList) {
            this.expressOrderVoList = arrayList;
        }

        @Override
        public int getCount() {
            return expressOrderVoList != null ? expressOrderVoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return expressOrderVoList == null ? null : expressOrderVoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
            // reused row reads them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = LayoutInflater.from(FragmentExpressOrderList.this.getActivity());
                convertView = mInflater.inflate(R.layout.express_booking_list_item, null);
                holder.orderItemLayout = (LinearLayout) convertView.findViewById(R.id.expressOrderItemLinearLayout);
                holder.goodsNameText = (TextView) convertView.findViewById(R.id.expressGoodsNameTextView);
                holder.distanceText = (TextView) convertView.findViewById(R.id.expressDistanceTextView);
                holder.addressText = (TextView) convertView.findViewById(R.id.expressGoodsGetAddressTextView);
                holder.timeText = (TextView) convertView.findViewById(R.id.expressGoodsTimeTextView);
                holder.deliverImage = (ImageView) convertView.findViewById(R.id.expressDeliverGoodsImageView);
                holder.destinationText = (TextView) convertView.findViewById(R.id.expressGoodsDistinationTextView);
                holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.expressBookingOperateLinearLayout);
                holder.priceText = (TextView) convertView.findViewById(R.id.expressBookingPriceTextView);
                holder.statusText = (TextView) convertView.findViewById(R.id.expressBookingStatusTextView);
                holder.goToDestinationLayout = (LinearLayout) convertView.findViewById(R.id.goToDistinationLinearLout);
                holder.contactPhoneImage = (ImageView) convertView.findViewById(R.id.contectPhoneImageView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ExpressOrderVo orderVo = expressOrderVoList.get(position);

            // Null or empty fields are set to "" explicitly, so a recycled row never keeps the
            // previous order's text.
            String goodsName = orderVo.getApp_name();
            if (goodsName != null && !goodsName.equals("")) {
                holder.goodsNameText.setText(goodsName);
            }
            else {
                holder.goodsNameText.setText("");
            }
            String distance = orderVo.getLength();
            if (distance != null && !distance.equals("")) {
                holder.distanceText.setText(distance);
            }
            else {
                holder.distanceText.setText("");
            }
            String address = orderVo.getApp_address();
            if (address != null && !address.equals("")) {
                holder.addressText.setText(address);
            }
            else {
                holder.addressText.setText("");
            }
            String destination = orderVo.getAddress();
            if (destination != null && !destination.equals("")) {
                holder.destinationText.setText(destination);
            }
            else {
                holder.destinationText.setText("");
            }

            String price = orderVo.getMoney();
            if (price != null && !price.equals("")) {
                holder.priceText.setText(getResources().getString(R.string.currency_symbol) + price);
            }
            else {
                // A missing price is shown as the currency symbol followed by "0.00".
                holder.priceText.setText(getResources().getString(R.string.currency_symbol) + "0.00");
            }

            // The status must be non-null, because every branch below calls equals on it.
            final String status = orderVo.getStatus();
            // The phone icon is hidden on every row.
            holder.contactPhoneImage.setVisibility(View.INVISIBLE);

            // In each status branch the route button is invisible. The price is shown only for
            // status 1, and each branch sets its own label and background colour.
            if (status.equals("1")) {//抢单
                holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.statusText.setText(getResources().getString(R.string.take_orders));
                holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.main_tone));
            }
            else if (status.equals("2") || status.equals("6")) {//待取货
                holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.GONE);
                holder.statusText.setText(getResources().getString(R.string.get_express_order));
                holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.orange_background));
            }
            else if (status.equals("10")) {//待取货（商品）
                holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.GONE);
                holder.statusText.setText(getResources().getString(R.string.send_order));
                holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.orange_background));
            }
            else if (status.equals("3") || status.equals("7")) {//待配送
                holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.GONE);
                holder.statusText.setText(getResources().getString(R.string.deliver_express_order1));
                holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.orange_background));
            }
            else if (status.equals("4") || status.equals("8")) {//已完成
                holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.GONE);
                holder.statusText.setText(getResources().getString(R.string.complete_express_order));
                holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.font_color3));
            }
            else if (status.equals("5")) {//异常
                holder.goToDestinationLayout.setVisibility(View.INVISIBLE);
                holder.priceText.setVisibility(View.GONE);
                holder.statusText.setText(getResources().getString(R.string.error_order));
                holder.operateLayout.setBackgroundColor(getResources().getColor(R.color.font_color3));
            }

            // The action area opens the confirmation dialog only for statuses 1, 2, 3, 6, 7 and
            // 10. Taps on any other status do nothing.
            holder.operateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (status.equals("1") || status.equals("3") || status.equals("7") || status.equals("10") || status.equals("2") || status.equals("6")) {
                        showOperateOrderDialog(orderVo.getId(), orderVo.getStatus());
                    }
                }
            });

            holder.orderItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);

                    // 进入详情页
                    if (status.equals("3") || status.equals("7") || status.equals("2") || status.equals("6")) {
                        if (GPSUtil.isOPen(getActivity())) {
                            String lat = "0";
                            String lon = "0";
                            if (status.equals("3") || status.equals("7")) {
                                lat = orderVo.getLat();
                                lon = orderVo.getLon();
                            }
                            else if (status.equals("2") || status.equals("6")) {
                                lat = orderVo.getApp_lat();
                                lon = orderVo.getApp_lon();
                            }
                            goToDistination(lat, lon, orderVo.getId(), status);
                        }
                        else {
                            // With GPS off, the user is offered location settings instead of
                            // routing.
                            showOpenGPSDialog(orderVo.getId(), status);
                        }
                    }
                    else {
                        startIntentToDetail(orderVo.getId(), status, 1);
                    }
                }
            });

            holder.goToDestinationLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the same coordinate choice as a row tap, without the tap animation.
                    if (GPSUtil.isOPen(getActivity())) {
                        String lat = "0";
                        String lon = "0";
                        if (status.equals("3") || status.equals("7")) {
                            lat = orderVo.getLat();
                            lon = orderVo.getLon();
                        }
                        else if (status.equals("2") || status.equals("6")) {
                            lat = orderVo.getApp_lat();
                            lon = orderVo.getApp_lon();
                        }
                        goToDistination(lat, lon, orderVo.getId(), status);
                    }
                    else {
                        showOpenGPSDialog(orderVo.getId(), status);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches one row's child views so getView avoids findViewById on recycled rows.
         */
        class ViewHolder {
            public TextView goodsNameText;
            public TextView distanceText;
            public TextView addressText;
            public TextView destinationText;
            public TextView priceText;
            public TextView statusText;
            public TextView timeText;
            public ImageView deliverImage;
            public ImageView contactPhoneImage;
            public LinearLayout orderItemLayout;
            public LinearLayout operateLayout;
            public LinearLayout goToDestinationLayout;
        }
    }

    /**
     * 显示拨打电话对话框
     *
     * @param phoneNumber
     */
    public void showCallPhoneDialog(final String phoneNumber) {
        // Confirming starts a CALL intent for the tel: number, which places the call directly and
        // needs the CALL_PHONE permission.
        CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.call_phone_hint));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
                FragmentExpressOrderList.this.startActivity(phoneIntent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 显示是否要打开GPS定位
     */
    public void showOpenGPSDialog(final String orderId, final String orderStatus) {
        CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.open_gps_hint));
        builder.setPositiveButton(getResources().getString(R.string.setting_hint), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-source settings with request code 0.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                FragmentExpressOrderList.this.startActivityForResult(intent, 0);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling still opens the order's detail screen with type 1, so the user
                // reaches the order without navigation.
                startIntentToDetail(orderId, orderStatus, 1);
            }
        });

        builder.create().show();
    }

    /**
     * 接单操作
     *
     * @param id
     */
    private void operateExpressOrder(String id, final String status) {
        // Sends the order id, its current status and the courier's stored position to the order
        // action interface.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("openid", Database.USER_MAP.get("openid"));
        map.put("id", id);
        map.put("status", status);
        map.put("lon", Database.CURRENT_LONGITUDE);
        map.put("lat", Database.CURRENT_LATITUDE);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_addOrder);
        String jsonParams;
        jsonParams = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", getActivity(),
                (ViewGroup) view_home_page, jsonParams);
        task.execute(new TaskCallback() {

            @Override
            public void onFailed() {
                Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    // A successful action marks the tab the order moves into as stale: grabbing
                    // (1) affects the pickup tab, delivering (3, 7) affects the completed tab, and
                    // picking up (2, 6, 10) affects the delivery tab. Only the current tab is
                    // reloaded right away.
                    if (status.equals("1")) {
                        Constant.EXPRESS_IS_GET_ORDER_REFRESH = false;
                    }
                    else if (status.equals("3") || status.equals("7")) {
                        Constant.EXPRESS_IS_COMPLETE_ORDER_REFRESH = false;
                    }
                    else if (status.equals("2") || status.equals("6") || status.equals("10")) {
                        Constant.EXPRESS_IS_DELIVER_ORDER_REFRESH = false;
                    }

                    // After the flags above are cleared, only the tab on screen is reloaded from
                    // offset 0.
                    Toast.makeText(getActivity(), getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
                    getDataType = 1;
                    getExpressOrderList(0, orderType);
                }
                else if (task.code == 1001) {
                    // A 1001 reply and any other unhandled code produce the same failure toast.
                    Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
                }
                else if (task.code == 1003) {
                    // 异常状态更新
                    showOperateOrderDialog("", "5");
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提交订单（商家操作）
     */
    private void operateSellerExpressOrder(String id) {
        // Used for status 10 orders. It sends no status, and on success it reloads the current tab
        // without clearing any refresh flag.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("openid", Database.USER_MAP.get("openid"));
        map.put("id", id);
        map.put("lon", Database.CURRENT_LONGITUDE);
        map.put("lat", Database.CURRENT_LATITUDE);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_sureAcceptOrder);
        String jsonParams;
        jsonParams = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", getActivity(),
                (ViewGroup) view_home_page, jsonParams);
        task.execute(new TaskCallback() {

            @Override
            public void onFailed() {
                Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT).show();
                    getDataType = 1;
                    getExpressOrderList(0, orderType);
                }
                else if (task.code == 1001) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示操作跑腿订单对话框
     */
    public void showOperateOrderDialog(final String id, final String status) {

        // The builder is given the status along with the dialog's buttons.
        CustomImageDialogNoTitle.Builder builder = new CustomImageDialogNoTitle.Builder(getActivity(), status);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Status 10 goes to the seller action, status 5 only dismisses the dialog, and
                // every other status goes to operateExpressOrder.
                if (status.equals("10")) {// 商品订单送达
                    operateSellerExpressOrder(id);
                }
                else if (!status.equals("5") && !status.equals("10")) {// 其它状态
                    operateExpressOrder(id, status);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // Passes id, order_status and intent_type to the detail screen. In this code, type 2 is passed
    // only after a route plan succeeds, and type 1 on every other path.
    private void startIntentToDetail(String id, String status, int type) {
        Intent intent = new Intent(getActivity(), ExpressOrderDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("order_status", status);
        intent.putExtra("intent_type", type);
        startActivity(intent);
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Destination strings handed over by initLocation.
         */
        private String endLatString = "";
        private String endLonString = "";

        public MyLocationListener(String endLatString, String endLonString) {
            this.endLatString = endLatString;
            this.endLonString = endLonString;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location == null) {
                // A null result only shows a toast, and the stored position stays unchanged.
                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.get_position_info_fail));
            }
            else {
                LatLng endNode = new LatLng(location.getLatitude(), location.getLongitude());
                String city = "";
                String area = "";
                String road = "";
                String near = "";
                if (location.getCity() != null && !location.getCity().equals("")) {
                    city = location.getCity();
                }
                if (location.getDistrict() != null && !location.getDistrict().equals("")) {
                    area = location.getDistrict();
                }
                if (location.getStreet() != null && !location.getStreet().equals("")) {
                    road = location.getStreet();
                }
                if (location.getStreetNumber() != null && !location.getStreetNumber().equals("")) {
                    near = location.getStreetNumber();
                }

                // The position is stored globally. goToDistination reads it, so a later tap can
                // plan a route, and order actions send it to the server.
                Database.CURRENT_LONGITUDE = location.getLongitude();// 经度
                Database.CURRENT_LATITUDE = location.getLatitude();// 纬度

                // The city is "" when the fix carries none, replacing any previous value.
                Database.CURRENT_CITY = city;// 当前所在城市
            }
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {}

        public void onReceivePoi(BDLocation poiLocation) {}
    }

}
