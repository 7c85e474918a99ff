/*
 * Shows one delivery order. It loads the order by id, draws a three-step progress header, a
 * contact block and a goods list from the order's status code, and lets the user confirm the order
 * by scanning a code or cancel it with a chosen reason. onCreate reads the order id and
 * intent_type, initview binds the views and calls getOrderInfo, and a successful reply hands the
 * response body to setData. Confirm and cancel use the same PublicGetTask pattern; on code 1000
 * confirm reloads the order and cancel greys out the view. For statuses 2/6 and 3/7, setData may
 * call initBaiDuGuideView, which embeds a bike navigation view and starts a trace client held by
 * MyApplication, with a monitor service and a broadcast receiver that onDestroy tears down.
 * Several trace fields are static, so the listeners, the registration flag and the power manager
 * are shared by every instance in the process.
 */
package com.belrerel.store.ui.activity.express;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.baidu.trace.TraceLocation;
import com.belrerel.store.common.MyApplication;
import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.JsonUtils;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.baidutrace.traceshow.MonitorService;
import com.belrerel.store.sdk.baidutrace.traceshow.MyTrace;
import com.belrerel.store.sdk.baidutrace.traceshow.TrackReceiver;
import com.belrerel.store.sdk.baidutrace.traceutils.DateUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.qrcode.activity.CaptureActivity;
import com.belrerel.store.ui.bean.ExpressCustomerVo;
import com.belrerel.store.ui.bean.ExpressOrderGoodsVo;
import com.belrerel.store.ui.bean.ExpressOrderStatusVo;
import com.belrerel.store.ui.bean.ExpressSellerVo;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.dialog.CustomNormalChoseCancelDialogNoTitle;
import com.belrerel.store.ui.dialog.CustomNormalDialogNoTitle;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the back button; every other click handler is an
 * anonymous listener attached while setData renders the order.
 */
public class ExpressOrderDetailActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    protected String myMoneyDecimal = "0.00";
    protected String ratiomoney = "0";
    protected String ratio = "0";

    private View expressPersonalCenterRelativeLayout;
    private TextView orderNumTextView;
    private TextView orderRemarksTextView;
    private ScrollView order_info_scrollview;
    private ListViewForScrollView orderListListview;

    private TextView contact_name_tv;
    private LinearLayout contact_phone_ll;
    private TextView contact_phone_tv;
    private TextView contact_address_tag_tv;
    private TextView contact_address_tv;

    private ImageView main_bg_iv;
    private LinearLayout order_status_ll1, order_status_ll2, order_status_ll3;
    private ImageView order_status_iv1, order_status_iv2, order_status_iv3;
    private TextView order_status_tv, order_status_tv1, order_status_tv2, order_status_tv3;
    private TextView order_time_tv1, order_time_tv2, order_time_tv3;
    private View order_status_line_view1, order_status_line_view2;

    private LinearLayout position_info_linearLayout;
    private LinearLayout position_linearlayout;
    private RelativeLayout opreate_order_rl;
    private TextView confirm_order_TextView;
    private TextView cancel_order_TextView;

    private String order_id = "";

    /**
     * The field is initialised while the activity is constructed on the main thread, so its
     * messages are dispatched there. It is passed to the cancel-reason dialog. A message with what
     * 1 turns its obj into the reason string for cancelOrderTask, and other what values are
     * ignored. super.dispatchMessage runs first, so a callback attached to the message still runs
     * before the switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // String.valueOf turns a null obj into the text null, and that text would then
                    // be sent as the reason.
                    String resaon = String.valueOf(msg.obj);
                    cancelOrderTask(resaon);
                    break;
            }
        }

    };

    /**
     * Sends the cancel request for the current order_id with the user's openid from
     * Database.USER_MAP, the given reason and the stored current coordinates. The keys put before
     * putAll can be replaced by common parameters of the same name, while interface is put
     * afterwards so it always keeps this endpoint. Code 1000 switches the screen to the cancelled
     * look; any other code, or a failed request, only shows the cancel_failed toast.
     */
    private void cancelOrderTask(String reason) {
        HashMap map = new HashMap();
        map.put("id", order_id);
        map.put("openid", Database.USER_MAP.get("openid"));
        map.put("reason", reason);
        map.put("lon", Database.CURRENT_LONGITUDE);
        map.put("lat", Database.CURRENT_LATITUDE);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_cancelOrder);
        String ourJsonString = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", ExpressOrderDetailActivity.this, (ViewGroup) expressPersonalCenterRelativeLayout, ourJsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Redraws the cancelled look locally instead of reloading the order. The same
                // icons, grey colours, header text and hidden action bar are used as in setData's
                // status 11 branch, but the navigation panel's visibility is not changed here.
                if (task.code == 1000) {
                    ToastUtil.showShortToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.the_canc));
                    main_bg_iv.setImageResource(R.drawable.qd_qdxq_qx);
                    order_status_iv1.setImageResource(R.drawable.qd_qdxq_2);
                    order_status_iv2.setImageResource(R.drawable.qd_qdxq_2);
                    order_status_iv3.setImageResource(R.drawable.qd_qdxq_2);
                    order_status_tv1.setTextColor(getResources().getColor(R.color.font_color3));
                    order_status_tv2.setTextColor(getResources().getColor(R.color.font_color3));
                    order_status_tv3.setTextColor(getResources().getColor(R.color.font_color3));
                    order_status_line_view1.setBackgroundColor(getResources().getColor(R.color.font_color3));
                    order_status_line_view2.setBackgroundColor(getResources().getColor(R.color.font_color3));
                    order_status_tv.setText(getResources().getString(R.string.order_cancel));
                    opreate_order_rl.setVisibility(View.GONE);
                } else {
                    ToastUtil.showShortToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.cancel_failed));
                }
            }

            @Override
            public void onFailed() {
                ToastUtil.showShortToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.cancel_failed));
            }
        });
    }

    /**
     * Receives the scanned text from onActivityResult and sends it as the id field, so the server
     * sees the scanned value rather than order_id. Like the cancel request, interface is put after
     * the common parameters so it cannot be overridden.
     */
    private void confirmOrderTask(String stringExtra) {
        HashMap map = new HashMap();
        map.put("id", stringExtra);
        map.put("openid", Database.USER_MAP.get("openid"));
        map.put("lon", Database.CURRENT_LONGITUDE);
        map.put("lat", Database.CURRENT_LATITUDE);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_twocodeOrder);
        String ourJsonString = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", ExpressOrderDetailActivity.this, (ViewGroup) expressPersonalCenterRelativeLayout, ourJsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    // A successful confirm reloads the order, so setData redraws the screen from
                    // the server's new status instead of patching views by hand.
                    getOrderInfo();
                    ToastUtil.showShortToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.accepted_goods));
                } else {
                    ToastUtil.showShortToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.accepted_goods_fail));
                }
            }

            @Override
            public void onFailed() {
                ToastUtil.showShortToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.accepted_goods_fail));
            }
        });
    }

    private RelativeLayout buyer_address_relativeLayout;
    private TextView buyer_address_textview;

    private RelativeLayout buyer_name_relativeLayout;
    private TextView buyer_name_textview;

    private RelativeLayout buyer_phone_relativeLayout;
    private TextView buyer_phone_textview;

    private TextView buyer_name_line;
    private TextView buyer_phone_line;
    private TextView buyer_address_line;

    /**
     * Fetches the order by order_id with only the common parameters and the interface key.
     * initview calls it on start, and confirmOrderTask calls it again after a successful confirm.
     * Only code 1000 passes resultString to setData; any other code, or a failed request, shows
     * get_data_fail and leaves the current screen as it was.
     */
    private void getOrderInfo() {
        HashMap map = new HashMap();
        map.put("id", order_id);
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface_Logistics_getOrderInfo);
        String ourJsonString = JsonHelper.toJson(map);
        final PublicGetTask task = new PublicGetTask("", ExpressOrderDetailActivity.this, (ViewGroup) expressPersonalCenterRelativeLayout, ourJsonString);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (task.code == 1000) {
                    String resultString = task.resultString;
                    setData(resultString);
                } else {
                    Toast.makeText(ExpressOrderDetailActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(ExpressOrderDetailActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static BitmapDescriptor realtimeBitmap;

    private BikeNavigateHelper mNaviHelper;

    /**
     * Request code used when the permission is requested directly. The request started from the
     * settings prompt's cancel button passes 0 instead.
     */
    private int REQUEST_CALL_PHONE_PERMISSION = 11;

    /**
     * If the permission is already granted, the call dialog opens directly. If it is missing, the
     * settings prompt appears only when the stored flag is set and the system would not show a
     * rationale. Otherwise the permission is requested.
     */
    private void callPhoneRequestPermission(final String phone) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (PreferenceHelper.getInstance().getFlag() && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(ExpressOrderDetailActivity.this);
                builder.setMessage(getResources().getString(R.string.call_phone_permission_hint));
                builder.setPositiveButton(getResources().getString(R.string.setting_hint), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSetting();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing cancel on the settings prompt still asks for the permission,
                        // with request code 0, before the dialog is dismissed.
                        ActivityCompat.requestPermissions(ExpressOrderDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION);
            }
        } else {
            showCallPhoneDialog(phone);
        }
    }

    /**
     * Confirm starts ACTION_CALL on a tel: URI built by plain concatenation, so the phone text is
     * used exactly as given. If startActivity throws a SecurityException, the catch does nothing
     * and dismiss is skipped, so the dialog stays open. Cancel only dismisses.
     */
    public void showCallPhoneDialog(final String phone) {
        final CustomNormalDialogNoTitle.Builder builder = new CustomNormalDialogNoTitle.Builder(ExpressOrderDetailActivity.this);
        builder.setMessage(getResources().getString(R.string.call_phone_hint));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                    dialog.dismiss();
                } catch (SecurityException e) {

                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the system details page for this package, addressed by a package: URI built from
     * getPackageName. It is used by the positive button of the call permission prompt.
     */
    public void startAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Builds the bike navigation view and starts tracing once when intent_type is not 1. A later
     * call only shows the panel again. The order of
     * steps matters. trackApp must be assigned before initComponent, because MyTrace reads
     * trackApp.getServiceId(). setInterval and setRequestType also go through trackApp. If the
     * helper returns no view, the panel is hidden and no tracing starts.
     */
    private void initBaiDuGuideView() {
        // intent_type 为 1 时不显示骑行导航
        if (intent_type == 1) {
            // This check comes first, so with intent_type 1, which is also the default when the
            // extra is missing, the panel stays hidden even if a trace already exists.
            position_info_linearLayout.setVisibility(View.GONE);
        } else if (myTrace != null) {
            // myTrace is set only in the build branch below, so a later render of status 2/6 or
            // 3/7 shows the existing panel instead of creating a second navigation and trace.
            position_info_linearLayout.setVisibility(View.VISIBLE);
        } else {
            // Clears any earlier child so the container never holds two navigation views.
            position_linearlayout.removeAllViews();
            mNaviHelper = BikeNavigateHelper.getInstance();
            // The helper's onCreate returns the view to embed. A null view leads to the else
            // branch, which hides the panel. In that case trackApp and myTrace stay null, so the
            // next call tries to build again and onDestroy skips the trace cleanup.
            View view = mNaviHelper.onCreate(this);
            if (view != null) {
                position_linearlayout.addView(view);
                position_info_linearLayout.setVisibility(View.VISIBLE);
                trackApp = (MyApplication) getApplicationContext();
                initComponent();
                mNaviHelper.startBikeNavi(ExpressOrderDetailActivity.this);
                // Nothing is spoken: the player accepts each text and returns 0.
                mNaviHelper.setTTsPlayer(new IBTTSPlayer() {
                    @Override
                    public int playTTSText(String speech, boolean arg1) {
                        return 0;
                    }
                });
                // Every guidance callback is empty, so route, distance, GPS, yaw and arrival
                // events do not change this screen.
                mNaviHelper.setRouteGuidanceListener(this, new IBRouteGuidanceListener() {

                    @Override
                    public void onRouteGuideIconUpdate(Drawable icon) {
                    }

                    @Override
                    public void onRouteGuideKind(RouteGuideKind routeGuideKind) {
                    }

                    @Override
                    public void onRoadGuideTextUpdate(CharSequence roadGuideText,
                                                      CharSequence totalRemainDist) {
                    }

                    @Override
                    public void onRemainDistanceUpdate(CharSequence remountDistance) {
                    }

                    @Override
                    public void onRemainTimeUpdate(CharSequence remainTime) {
                    }

                    @Override
                    public void onGpsStatusChange(CharSequence offlineLocation,
                                                  Drawable offlineLocationIcon) {
                    }

                    @Override
                    public void onRouteFarAway(CharSequence distance, Drawable routeMarkerIcon) {
                    }

                    @Override
                    public void onRoutePlanYawing(CharSequence currentDistance,
                                                  Drawable yawingIcon) {
                    }

                    @Override
                    public void onReRouteComplete() {
                    }

                    @Override
                    public void onArriveDest() {
                    }

                    @Override
                    public void onVibrate() {
                    }

                    @Override
                    public void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo) {
                    }

                });
                // init starts the trace and registers the receiver. initListener creates only the
                // static listeners that are still missing. The two setters then configure the
                // shared client through trackApp, which was assigned above.
                init();
                initListener();
                setInterval();
                setRequestType();
            } else {
                position_info_linearLayout.setVisibility(View.GONE);
            }


        }

    }

    /***
     * 设置上报和采集周期
     *
     */
    private void setInterval() {
        // Passes gatherInterval 5 and packInterval 15 to the client. This class treats both as
        // seconds: RefreshThread sleeps gatherInterval * 1000 ms, and queryEntityList subtracts
        // packInterval from a count of seconds.
        trackApp.getClient().setInterval(gatherInterval, packInterval);
    }

    /***
     * 设置协议
     *
     */
    protected void setRequestType() {
        // Sets the client's protocol type to the value 0, going through trackApp like setInterval.
        trackApp.getClient().setProtocolType(0);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // The three listener fields are static, so once the first instance creates them, later
        // instances reuse the same objects. Each object keeps a reference to the activity that
        // created it, because anonymous classes capture their enclosing instance.
        if (null == startTraceListener) {
            initOnStartTraceListener();
        }
        if (null == stopTraceListener) {
            initOnStopTraceListener();
        }
        if (null == entityListener) {
            initOnEntityListener();
        }
    }

    /**
     * 初始化查询实体监听器
     */
    private void initOnEntityListener() {

        entityListener = new OnEntityListener() {

            // 查询实体列表回调
            @Override
            public void onQueryEntityListCallback(String message) {
                // The reply is parsed only when status is 0 and size is above 0; otherwise the
                // method returns early. It then reads the first entity's realtime_point location
                // array, taking index 0 as longitude and index 1 as latitude. A missing key or a
                // wrong type throws JSONException, which ends the method.
                TraceLocation location = new TraceLocation();
                try {
                    JSONObject dataJson = new JSONObject(message);
                    if (null != dataJson && dataJson.has("status")
                            && dataJson.getInt("status") == 0) {

                        if (!dataJson.has("size")) {
                            return;
                        }

                        int total = dataJson.getInt("size");
                        if (total <= 0) {
                            return;
                        }

                        JSONArray total_entities = dataJson.getJSONArray("entities");
                        JSONObject entity = total_entities.getJSONObject(0);
                        JSONObject realtime_point = entity.getJSONObject("realtime_point");
                        JSONArray locations = realtime_point.getJSONArray("location");
                        location.setLongitude(locations.getDouble(0));
                        location.setLatitude(locations.getDouble(1));
                    }
                } catch (JSONException e) {
                    return;
                }
            }

            // 请求失败回调接口
            @Override
            public void onRequestFailedCallback(String arg0) {

            }

            @Override
            public void onAddEntityCallback(String arg0) {

            }

            @Override
            public void onReceiveLocation(TraceLocation location) {
            }

        };

    }

    // 查询实体
    private void queryEntityList() {
        // Queries the entity named Database.EntityName under the application's service id through
        // the static entityListener. The other arguments are passed exactly as written.
        String entityName = Database.EntityName;

        // Current Unix time in seconds minus packInterval. For example, currentTimeMillis 100,000
        // gives 100 seconds, and 100 - 15 = 85, which is passed as the start time argument.
        int startTime = (int) (System.currentTimeMillis() / 1000 - packInterval);

        trackApp.getClient().queryEntityList(trackApp.getServiceId(), entityName, "", 0, startTime, 10, 1,
                entityListener);
    }

    /**
     * 初始化开启Track监听器
     */
    private void initOnStartTraceListener() {
        startTraceListener = new OnStartTraceListener() {
            public void onTraceCallback(int status, String message) {

            }

            // Only push messages numbered 3 or 4 are parsed. The monitored_person, action, time
            // and fence_id fields are read, and a missing field ends in the caught JSONException.
            public void onTracePushCallback(byte messageNo, String message) {
                try {
                    if (messageNo == 3 || messageNo == 4) {
                        JSONObject dataJson = new JSONObject(message);
                        if (null != dataJson) {
                            dataJson.getString("monitored_person");
                            int action = dataJson.getInt("action");
                            if (action == 1) {
                            }
                            DateUtils.getDate(dataJson.getInt("time"));
                            dataJson.getLong("fence_id");
                        }
                    }
                } catch (JSONException e) {
                }
            }

        };
    }

    /**
     * 初始化追踪停止监听器
     */
    private void initOnStopTraceListener() {
        // Both outcomes stop the refresh thread through startRefreshThread(false). Only success
        // also destroys the client, and onDestroy calls the client's onDestroy once more after
        // stopTraceSerivce.
        stopTraceListener = new OnStopTraceListener() {
            public void onStopTraceSuccess() {
                startRefreshThread(false);
                trackApp.getClient().onDestroy();
            }

            // 停止服务失败
            public void onStopTraceFailed(int error, String message) {
                startRefreshThread(false);
            }
        };
    }

    /**
     * Called from initBaiDuGuideView after initComponent, because startTrace does nothing while
     * myTrace is null. The registration block runs only while the static isRegister is false, so
     * the process holds at most one registration until stopTraceSerivce clears the flag.
     */
    private void init() {
        Toast toast = Toast.makeText(ExpressOrderDetailActivity.this, "正在开启轨迹服务，请稍候", Toast.LENGTH_LONG);
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }
        startTrace();
        if (!isRegister) {
            // pm and wakeLock are static and created lazily. The power manager comes from the
            // application context, so one partial wake lock object tagged track upload is shared
            // by all instances.
            if (pm == null) {
                pm = (PowerManager) trackApp.getSystemService(Context.POWER_SERVICE);
            }

            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
            }

            // The receiver listens for screen off, screen on and the trace SDK's GPS status
            // action. It is registered on the application context rather than the activity, so it
            // must be unregistered through trackApp as well, which stopTraceSerivce does.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.baidu.trace.action.GPS_STATUS");
            trackApp.registerReceiver(trackReceiver, filter);
            isRegister = true;
        }
    }

    /***
     * 开启轨迹服务
     *
     */
    private void startTrace() {

        // Starts tracing on the client held by the application, using myTrace and the static start
        // listener. The monitor service is started only when MonitorService.isRunning is false.
        // Both static flags are set before startService, so a second caller already sees the
        // service as running.
        if (null != myTrace) {

            trackApp.getClient().startTrace(myTrace, startTraceListener);
            if (!MonitorService.isRunning) {
                MonitorService.isCheck = true;
                MonitorService.isRunning = true;
                startMonitorService();
            }
        }
    }

    /***
     * 停止轨迹服务
     *
     */
    private void stopTrace() {

        // Clears both MonitorService flags before the stop request, so a later startTrace starts
        // the service again. The service is stopped only through serviceIntent, which only
        // startMonitorService sets, so an instance that never started the service does not stop
        // it.
        if (null != myTrace) {
            MonitorService.isCheck = false;
            MonitorService.isRunning = false;
            trackApp.getClient().stopTrace(myTrace, stopTraceListener);
            if (null != serviceIntent) {
                trackApp.stopService(serviceIntent);
            }
        }

    }

    /**
     * 打开监控后台服务
     */
    public void startMonitorService() {

        // The intent is kept in a field so stopTrace can stop the same service later.
        serviceIntent = new Intent(trackApp, MonitorService.class);
        trackApp.startService(serviceIntent);

    }

    /**
     * stopTrace runs before the receiver is unregistered. If unregistering throws, the catch does
     * nothing and isRegister stays true, so init will not register again in this process.
     */
    private void stopTraceSerivce() {
        stopTrace();
        if (isRegister) {
            try {
                trackApp.unregisterReceiver(trackReceiver);
                isRegister = false;
            } catch (Exception e) {

            }

        }
    }

    /**
     * With type 1 the contact block shows the seller, and the address tag keeps its current text.
     * Any other type labels the contact as the buyer and sets the tag to send_address. A null or
     * empty value blanks the address or phone; for the name, only the label prefix remains, so a
     * null seller name shows just the seller_s text. Each call replaces the phone row's click
     * listener with one that uses this call's phone and does nothing when that phone is empty.
     */
    private void setContactInfo(final String contact_address, String name, final String phone, int type) {
        if (type == 1) {
            if (contact_address != null && !contact_address.equals("")) {
                contact_address_tv.setText("" + contact_address);
            } else {
                contact_address_tv.setText("");
            }
            if (name != null && !name.equals("")) {
                contact_name_tv.setText(getResources().getString(R.string.seller_s) + name);
            } else {
                contact_name_tv.setText(getResources().getString(R.string.seller_s));
            }
            if (phone != null && !phone.equals("")) {
                contact_phone_tv.setText("" + phone);
            } else {
                contact_phone_tv.setText("");
            }


        } else {
            contact_address_tag_tv.setText(getResources().getString(R.string.send_address));
            if (contact_address != null && !contact_address.equals("")) {
                contact_address_tv.setText("" + contact_address);
            } else {
                contact_address_tv.setText("");
            }
            if (name != null && !name.equals("")) {
                contact_name_tv.setText(getResources().getString(R.string.buyer) + name);
            } else {
                contact_name_tv.setText(getResources().getString(R.string.buyer));
            }
            if (phone != null && !phone.equals("")) {
                contact_phone_tv.setText("" + phone);
            } else {
                contact_phone_tv.setText("");
            }
        }
        contact_phone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone != null && !phone.equals("")) {
                    callPhoneRequestPermission(phone);
                }
            }
        });
    }

    /**
     * Binds one order's goods to rows showing name and quantity. setData builds a new adapter for
     * each response and always passes a non-null list, possibly empty.
     */
    public class ExpressOrderGoodsAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private ArrayList<ExpressOrderGoodsVo> ordergoodslist = null;

        public ExpressOrderGoodsAdapter(ArrayList<ExpressOrderGoodsVo> values) {
            ordergoodslist = values;
        }

        /**
         * A null list counts as zero rows, so the list view asks for no rows at all.
         */
        public int getCount() {
            return ordergoodslist == null || ordergoodslist.equals("") ? 0 : ordergoodslist.size();
        }

        /**
         * getItem returns null for every position; getView reads the rows straight from
         * ordergoodslist instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder kept in its tag, and inflates
         * express_order_goods_item without a parent only when no view is recycled. Every branch
         * sets both texts, so a recycled row never keeps the previous item's values. A quantity of
         * 3 is shown as x3, and an empty quantity as blank text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = LayoutInflater.from(ExpressOrderDetailActivity.this);
                convertView = mInflater.inflate(R.layout.express_order_goods_item, null);
                holder.goodsNameTextView = (TextView) convertView.findViewById(R.id.goodsNameTextView);
                holder.goodsNumTextView = (TextView) convertView.findViewById(R.id.goodsNumTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (ordergoodslist != null && !ordergoodslist.equals("")) {
                ExpressOrderGoodsVo vo = ordergoodslist.get(position);
                String gname = vo.getGname();
                if (gname != null && !gname.equals("")) {
                    holder.goodsNameTextView.setText(gname);
                } else {
                    holder.goodsNameTextView.setText("");
                }
                String quantity = vo.getQuantity();
                if (quantity != null && !quantity.equals("")) {
                    holder.goodsNumTextView.setText("x" + quantity);
                } else {
                    holder.goodsNumTextView.setText("");
                }

            }
            return convertView;
        }

        public class ViewHolder {
            public TextView goodsNameTextView;
            public TextView goodsNumTextView;
        }
    }

    /**
     * Expects a body whose result field holds the order object as JSON text. optString returns an
     * empty string for a missing key, so a missing result goes to the failure toast and a missing
     * status matches no branch, instead of throwing. A JSONException from either parse, an empty
     * body and an empty result all end in the get_data_fail toast.
     */
    private void setData(String resultdata) {
        if (resultdata != null && !resultdata.equals("")) {
            try {
                String result = new JSONObject(resultdata).optString("result");
                if (result != null && !result.equals("")) {
                    JSONObject object = new JSONObject(result);
                    String order_code = object.optString("order_code");
                    if (order_code != null && !order_code.equals("")) {
                        orderNumTextView.setText(order_code);
                    } else {
                        orderNumTextView.setText("");
                    }
                    String remarks = object.optString("remarks");
                    if (remarks != null && !remarks.equals("")) {
                        orderRemarksTextView.setText(remarks);
                    } else {
                        orderRemarksTextView.setText("");
                    }
                    String time = object.optString("time");
                    ArrayList<ExpressOrderStatusVo> orderstatuslist = null;
                    // time holds a JSON array of status entries, parsed with Gson into
                    // ExpressOrderStatusVo objects. A missing field becomes an empty list, so no
                    // time label is touched.
                    if (time != null && !time.equals("")) {
                        orderstatuslist = (ArrayList<ExpressOrderStatusVo>) JsonUtils.getGson().fromJson(time, new TypeToken<ArrayList<ExpressOrderStatusVo>>() {
                        }.getType());
                    } else {
                        orderstatuslist = new ArrayList<ExpressOrderStatusVo>();
                    }
                    if (orderstatuslist != null && orderstatuslist.size() > 0) {
                        int size = orderstatuslist.size();
                        // Only the first three entries fill order_time_tv1 to order_time_tv3 in
                        // order. A list of four leaves the fourth unused, and a list of one fills
                        // only order_time_tv1 and leaves the other labels as they were.
                        for (int i = 0; i < size; i++) {
                            String status = orderstatuslist.get(i).getStatus();
                            if (i == 0) {
                                String addtime = orderstatuslist.get(0).getAddtime();
                                order_time_tv1.setText(DateUtil.formatTimesDate_hour(addtime));
                            } else if (i == 1) {
                                String addtime = orderstatuslist.get(1).getAddtime();
                                order_time_tv2.setText(DateUtil.formatTimesDate_hour(addtime));
                            } else if (i == 2) {
                                String addtime = orderstatuslist.get(2).getAddtime();
                                order_time_tv3.setText(DateUtil.formatTimesDate_hour(addtime));
                            }
                        }
                    }
                    String status = object.optString("status");
                    // Status 11 paints the cancelled look and hides the navigation panel and the
                    // action bar. Every other value first restores the active colours and then
                    // chooses which steps to show. A value outside the listed pairs keeps the
                    // visibility and texts from the previous render.
                    if (status.equals("11")) {
                        main_bg_iv.setImageResource(R.drawable.qd_qdxq_qx);
                        order_status_iv1.setImageResource(R.drawable.qd_qdxq_2);
                        order_status_iv2.setImageResource(R.drawable.qd_qdxq_2);
                        order_status_iv3.setImageResource(R.drawable.qd_qdxq_2);
                        order_status_tv1.setTextColor(getResources().getColor(R.color.font_color3));
                        order_status_tv2.setTextColor(getResources().getColor(R.color.font_color3));
                        order_status_tv3.setTextColor(getResources().getColor(R.color.font_color3));
                        order_status_line_view1.setBackgroundColor(getResources().getColor(R.color.font_color3));
                        order_status_line_view2.setBackgroundColor(getResources().getColor(R.color.font_color3));
                        position_info_linearLayout.setVisibility(View.GONE);
                        opreate_order_rl.setVisibility(View.GONE);
                        order_status_tv.setText(getResources().getString(R.string.order_cancel));
                    } else {
                        main_bg_iv.setImageResource(R.drawable.qd_qdxq_qh);
                        order_status_iv1.setImageResource(R.drawable.qd_qdxq_1);
                        order_status_iv2.setImageResource(R.drawable.qd_qdxq_1);
                        order_status_iv3.setImageResource(R.drawable.qd_qdxq_1);
                        order_status_tv1.setTextColor(getResources().getColor(R.color.main_tone));
                        order_status_tv2.setTextColor(getResources().getColor(R.color.main_tone));
                        order_status_tv3.setTextColor(getResources().getColor(R.color.main_tone));
                        order_status_line_view1.setBackgroundColor(getResources().getColor(R.color.main_tone));
                        order_status_line_view2.setBackgroundColor(getResources().getColor(R.color.main_tone));
                        // Statuses 1 and 10 hide all three steps, both lines, the navigation panel
                        // and the action bar, and set only the header text.
                        if (status.equals("1") || status.equals("10")) {
                            order_status_ll2.setVisibility(View.INVISIBLE);
                            order_status_ll3.setVisibility(View.INVISIBLE);
                            order_status_line_view1.setVisibility(View.INVISIBLE);
                            order_status_line_view2.setVisibility(View.INVISIBLE);
                            position_info_linearLayout.setVisibility(View.GONE);
                            opreate_order_rl.setVisibility(View.GONE);
                            order_status_ll1.setVisibility(View.GONE);
                            order_status_tv.setText(getResources().getString(R.string.avaiable_express_order));
                        } else if (status.equals("2") || status.equals("6")) {
                            order_status_ll2.setVisibility(View.INVISIBLE);
                            order_status_ll3.setVisibility(View.INVISIBLE);
                            order_status_line_view1.setVisibility(View.INVISIBLE);
                            order_status_line_view2.setVisibility(View.INVISIBLE);
                            position_info_linearLayout.setVisibility(View.GONE);
                            order_status_tv.setText(getResources().getString(R.string.getting_express_order));
                            opreate_order_rl.setVisibility(View.VISIBLE);
                            order_status_ll1.setVisibility(View.VISIBLE);
                            confirm_order_TextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ExpressOrderDetailActivity.this, CaptureActivity.class);
                                    startActivityForResult(intent, GET_QRCODE_REQUEST_CODE);
                                }
                            });
                            cancel_order_TextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showChoseDialog(getResources().getString(R.string.cancel_reason_weather), getResources().getString(R.string.cancel_reason_transport), getResources().getString(R.string.cancel_reason_not_ready), getResources().getString(R.string.cancel_reason_other), 1, mHandler);
                                }
                            });
                            //买家信息
                            String buyer = object.optString("buyer");
                            // Here buyer is parsed without the empty check used in the later
                            // branches. The buyer is shown in the separate buyer rows, and tapping
                            // the phone calls ServiceUtils.CallPhone directly instead of going
                            // through callPhoneRequestPermission.
                            ExpressCustomerVo expressCustomerVo = new Gson().fromJson(buyer, ExpressCustomerVo.class);
                            if (expressCustomerVo != null && !expressCustomerVo.equals("")) {
                                String buyer_address = expressCustomerVo.getAddress();
                                String buyer_name = expressCustomerVo.getReceiver();
                                final String buyer_phone = expressCustomerVo.getPhone();
                                if (buyer_name != null && !buyer_name.equals("")) {
                                    buyer_name_textview.setText("" + buyer_name);
                                } else {
                                    buyer_name_textview.setText("");
                                }
                                if (buyer_phone != null && !buyer_phone.equals("")) {
                                    buyer_phone_textview.setText("" + buyer_phone);
                                    buyer_phone_textview.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ServiceUtils.CallPhone(ExpressOrderDetailActivity.this, buyer_phone);
                                        }
                                    });
                                } else {
                                    buyer_phone_textview.setText("");
                                }
                                if (buyer_address != null && !buyer_address.equals("")) {
                                    buyer_address_textview.setText("" + buyer_address);
                                } else {
                                    buyer_address_textview.setText("");
                                }
                                buyer_name_line.setVisibility(View.VISIBLE);
                                buyer_name_relativeLayout.setVisibility(View.VISIBLE);
                                buyer_name_textview.setVisibility(View.VISIBLE);
                                buyer_phone_line.setVisibility(View.VISIBLE);
                                buyer_phone_relativeLayout.setVisibility(View.VISIBLE);
                                buyer_phone_textview.setVisibility(View.VISIBLE);
                                buyer_address_line.setVisibility(View.VISIBLE);
                                buyer_address_relativeLayout.setVisibility(View.VISIBLE);
                                buyer_address_textview.setVisibility(View.VISIBLE);
                            }
                            // Only statuses 2/6 and 3/7 set up the navigation panel; 4/8 and 11
                            // hide it, and 1/10 keep it hidden.
                            initBaiDuGuideView();
                        } else if (status.equals("3") || status.equals("7")) {
                            order_status_ll3.setVisibility(View.INVISIBLE);
                            order_status_line_view2.setVisibility(View.INVISIBLE);
                            position_info_linearLayout.setVisibility(View.GONE);
                            opreate_order_rl.setVisibility(View.GONE);
                            order_status_ll1.setVisibility(View.VISIBLE);
                            order_status_ll2.setVisibility(View.VISIBLE);
                            order_status_line_view1.setVisibility(View.VISIBLE);
                            order_status_tv.setText(getResources().getString(R.string.deliver_express_order));
                            //买家信息
                            String buyer = object.optString("buyer");
                            if (buyer != null && !buyer.equals("")) {
                                ExpressCustomerVo expressCustomerVo = new Gson().fromJson(buyer, ExpressCustomerVo.class);
                                if (expressCustomerVo != null && !expressCustomerVo.equals("")) {
                                    String buyer_address = expressCustomerVo.getAddress();
                                    String buyer_name = expressCustomerVo.getReceiver();
                                    String buyer_phone = expressCustomerVo.getPhone();
                                    // setContactInfo with type 2 also sets the address tag to
                                    // send_address and replaces the phone row's click listener.
                                    setContactInfo(buyer_address, buyer_name, buyer_phone, 2);
                                }
                            } else {
                                contact_name_tv.setText(getResources().getString(R.string.buyer));
                                contact_phone_tv.setText(getResources().getString(R.string.the_contacts));
                                contact_address_tag_tv.setText(getResources().getString(R.string.send_address));
                                contact_address_tv.setText("");
                            }
                            initBaiDuGuideView();
                        } else if (status.equals("4") || status.equals("8")) {
                            order_status_ll1.setVisibility(View.VISIBLE);
                            order_status_ll2.setVisibility(View.VISIBLE);
                            order_status_ll3.setVisibility(View.VISIBLE);
                            order_status_line_view1.setVisibility(View.VISIBLE);
                            order_status_line_view2.setVisibility(View.VISIBLE);
                            position_info_linearLayout.setVisibility(View.GONE);
                            opreate_order_rl.setVisibility(View.GONE);
                            order_status_tv.setText(getResources().getString(R.string.arrived_express_order));
                            //买家信息
                            String buyer = object.optString("buyer");
                            if (buyer != null && !buyer.equals("")) {
                                ExpressCustomerVo expressCustomerVo = new Gson().fromJson(buyer, ExpressCustomerVo.class);
                                if (expressCustomerVo != null && !expressCustomerVo.equals("")) {
                                    String buyer_address = expressCustomerVo.getAddress();
                                    String buyer_name = expressCustomerVo.getReceiver();
                                    String buyer_phone = expressCustomerVo.getPhone();
                                    setContactInfo(buyer_address, buyer_name, buyer_phone, 2);
                                }
                            } else {
                                contact_name_tv.setText(getResources().getString(R.string.buyer));
                                contact_phone_tv.setText(getResources().getString(R.string.the_contacts));
                                contact_address_tag_tv.setText(getResources().getString(R.string.send_address));
                                contact_address_tv.setText("");
                            }
                        }
                        // 待接单和待取货时显示商家信息
                        if (status.equals("1") || status.equals("10") || status.equals("2") || status.equals("6")) {
                            String business = object.optString("business");
                            ExpressSellerVo expressSellerVo = null;
                            if (business != null && !business.equals("")) {
                                expressSellerVo = new Gson().fromJson(business, ExpressSellerVo.class);
                                if (expressSellerVo != null && !expressSellerVo.equals("")) {
                                    String get_address = expressSellerVo.getAddress();
                                    String seller_name = expressSellerVo.getApp_name();
                                    String seller_phone = expressSellerVo.getPhone();
                                    setContactInfo(get_address, seller_name, seller_phone, 1);
                                }
                            } else {
                                contact_name_tv.setText(getResources().getString(R.string.seller_s));
                                contact_phone_tv.setText(getResources().getString(R.string.the_contacts));
                                contact_address_tag_tv.setText(getResources().getString(R.string.get_goods_addr));
                                contact_address_tv.setText("");
                            }
                        }
                    }
                    // A missing goods field and a null Gson result both become an empty list, so
                    // the adapter always gets a list and an order without goods shows no rows.
                    String goodslist = object.optString("goods");
                    ArrayList<ExpressOrderGoodsVo> goodslists = null;
                    if (goodslist != null && !goodslist.equals("")) {
                        goodslists = (ArrayList<ExpressOrderGoodsVo>) JsonUtils.getGson().fromJson(goodslist, new TypeToken<ArrayList<ExpressOrderGoodsVo>>() {
                        }.getType());
                    } else {
                        goodslists = new ArrayList<ExpressOrderGoodsVo>();
                    }
                    if (goodslists == null) {
                        goodslists = new ArrayList<ExpressOrderGoodsVo>();
                    }
                    ExpressOrderGoodsAdapter orderAdapter = new ExpressOrderGoodsAdapter(goodslists);
                    orderListListview.setAdapter(orderAdapter);
                    // Called after setAdapter so the new adapter's rows are the ones measured.
                    ServiceUtils.setListViewHeightBasedOnChildren(orderListListview);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view before any request is made, because the getOrderInfo callbacks write into
     * these fields. Without an order id no request is sent, and only the failure toast appears.
     */
    private void initview() {
        expressPersonalCenterRelativeLayout = findViewById(R.id.expressPersonalCenterRelativeLayout);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        orderNumTextView = (TextView) findViewById(R.id.orderNumTextView);
        orderRemarksTextView = (TextView) findViewById(R.id.orderRemarksTextView);
        order_info_scrollview = (ScrollView) findViewById(R.id.order_info_scrollview);
        orderListListview = (ListViewForScrollView) findViewById(R.id.orderListListview);
        contact_name_tv = (TextView) findViewById(R.id.contact_name_tv);
        contact_phone_ll = (LinearLayout) findViewById(R.id.contact_phone_ll);
        contact_phone_tv = (TextView) findViewById(R.id.contact_phone_tv);
        contact_address_tag_tv = (TextView) findViewById(R.id.contact_address_tag_tv);
        contact_address_tv = (TextView) findViewById(R.id.contact_address_tv);

        main_bg_iv = (ImageView) findViewById(R.id.main_bg_iv);
        order_status_ll1 = (LinearLayout) findViewById(R.id.order_status_ll1);
        order_status_ll2 = (LinearLayout) findViewById(R.id.order_status_ll2);
        order_status_ll3 = (LinearLayout) findViewById(R.id.order_status_ll3);
        order_status_iv1 = (ImageView) findViewById(R.id.order_status_iv1);
        order_status_iv2 = (ImageView) findViewById(R.id.order_status_iv2);
        order_status_iv3 = (ImageView) findViewById(R.id.order_status_iv3);
        order_status_tv = (TextView) findViewById(R.id.order_status_tv);
        order_status_tv1 = (TextView) findViewById(R.id.order_status_tv1);
        order_status_tv2 = (TextView) findViewById(R.id.order_status_tv2);
        order_status_tv3 = (TextView) findViewById(R.id.order_status_tv3);
        order_time_tv1 = (TextView) findViewById(R.id.order_time_tv1);
        order_time_tv2 = (TextView) findViewById(R.id.order_time_tv2);
        order_time_tv3 = (TextView) findViewById(R.id.order_time_tv3);
        order_status_line_view1 = findViewById(R.id.order_status_line_view1);
        order_status_line_view2 = findViewById(R.id.order_status_line_view2);

        position_info_linearLayout = (LinearLayout) findViewById(R.id.position_info_linearLayout);
        position_linearlayout = (LinearLayout) findViewById(R.id.position_linearlayout);

        opreate_order_rl = (RelativeLayout) findViewById(R.id.opreate_order_rl);
        confirm_order_TextView = (TextView) findViewById(R.id.confirm_order_TextView);
        cancel_order_TextView = (TextView) findViewById(R.id.cancel_order_TextView);

        buyer_name_line = (TextView) findViewById(R.id.buyer_name_line);
        buyer_name_relativeLayout = (RelativeLayout) findViewById(R.id.buyer_name_relativeLayout);
        buyer_name_textview = (TextView) findViewById(R.id.buyer_name_textview);

        buyer_phone_line = (TextView) findViewById(R.id.buyer_phone_line);
        buyer_phone_relativeLayout = (RelativeLayout) findViewById(R.id.buyer_phone_relativeLayout);
        buyer_phone_textview = (TextView) findViewById(R.id.buyer_phone_textview);

        buyer_address_line = (TextView) findViewById(R.id.buyer_address_line);
        buyer_address_relativeLayout = (RelativeLayout) findViewById(R.id.buyer_address_relativeLayout);
        buyer_address_textview = (TextView) findViewById(R.id.buyer_address_textview);

        left_return_btn.setOnClickListener(this);

        if (order_id != null && !order_id.equals("")) {
            getOrderInfo();
        } else {
            ToastUtil.showShortToast(this, getResources().getString(R.string.get_data_fail));
        }
    }

    /**
     * Has the same value as the literal case 12 in onActivityResult, so changing one requires
     * changing the other.
     */
    private final int GET_QRCODE_REQUEST_CODE = 12;
    /**
     * The default 1 hides the navigation panel. onCreate overwrites it from the intent_type extra,
     * using the same default.
     */
    private int intent_type = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (data != null) {
                    Bundle bundle = new Bundle();
                    bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if (result != null && !result.equals("")) {
                        confirmOrderTask(result);
                    } else {
                        ToastUtil.showLongToast(ExpressOrderDetailActivity.this, getResources().getString(R.string.useless_qrcode));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.express_order_detail);
        ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
        // Both extras are read before initview, because initview may call getOrderInfo, which
        // needs order_id, and its result can reach initBaiDuGuideView, which reads intent_type.
        order_id = getIntent().getStringExtra("id");
        intent_type = getIntent().getIntExtra("intent_type", 1);
        initview();
    }


    /**
     * Set only by initComponent. A non-null value tells initBaiDuGuideView that navigation and
     * tracing were already built.
     */
    private MyTrace myTrace;
    /**
     * Assigned only when a navigation view was built, and used for every client, service and
     * receiver call.
     */
    private MyApplication trackApp = null;
    private int gatherInterval = 5;
    private int packInterval = 15;
    /**
     * Static, so the receiver's registration state is shared by every instance of this activity in
     * the process.
     */
    private static boolean isRegister = false;
    protected static OnStartTraceListener startTraceListener = null;
    private static OnEntityListener entityListener = null;
    protected static OnStopTraceListener stopTraceListener = null;
    private Intent serviceIntent = null;
    protected static PowerManager pm = null;
    protected static PowerManager.WakeLock wakeLock = null;
    /**
     * Each instance owns its own receiver, but the static isRegister flag lets only the first
     * instance register its receiver.
     */
    private TrackReceiver trackReceiver = new TrackReceiver();
    private boolean isTraceStarted = false;
    /**
     * Created and started only through startRefreshThread, and set back to null when it is
     * stopped.
     */
    protected RefreshThread refreshThread = null;

    /**
     * Returns null until initBaiDuGuideView has built the trace.
     */
    public Trace getTrace() {
        return myTrace;
    }

    /**
     * Builds the trace from the application's service id and trace type and from
     * Database.EntityName, so trackApp must be assigned before this is called.
     */
    private void initComponent() {
        myTrace = new MyTrace(this, trackApp.getServiceId(), Database.EntityName, trackApp.getTraceType());
    }

    /**
     * Loops while refresh is true. Each round queries the entity list only when isTraceStarted is
     * true, then sleeps gatherInterval seconds, 5000 ms with the default. Setting refresh to false
     * ends the loop after the current sleep. An interrupt only prints a message, and the loop
     * continues.
     */
    protected class RefreshThread extends Thread {
        protected boolean refresh = true;

        public void run() {


            // Prepares a looper for this thread before the loop; Looper.loop is reached only after
            // refresh becomes false.
            Looper.prepare();
            while (refresh) {
                if (isTraceStarted) {
                    queryEntityList();
                }
                try {
                    Thread.sleep(gatherInterval * 1000);
                } catch (InterruptedException e) {
                    System.out.println("线程休眠失败");
                }
            }
            Looper.loop();
        }

    }

    /**
     * Cleanup runs only when both mNaviHelper and trackApp are set, which happens only after a
     * navigation view was built. Navigation quits first, then tracing stops and the receiver is
     * unregistered, and finally the client is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNaviHelper != null) {
            if (trackApp != null) {
                mNaviHelper.quit();
                stopTraceSerivce();
                trackApp.getClient().onDestroy();
            }
        }
    }

    /**
     * true creates the thread if needed and starts it when it is not alive. false tells the
     * current thread to stop and drops the reference, so the next true builds a new thread,
     * because a finished Thread cannot be started again. When no thread exists yet, false creates
     * one only to discard it.
     */
    public void startRefreshThread(boolean isStart) {
        if (refreshThread == null) {
            refreshThread = new RefreshThread();
        }
        refreshThread.refresh = isStart;
        if (isStart) {
            if (!refreshThread.isAlive()) {
                refreshThread.start();
            }
        } else {
            refreshThread = null;
        }
    }

    /**
     * Passes the four reason texts, the state value and the handler straight to the dialog
     * builder, and shows the dialog at once.
     */
    private void showChoseDialog(String text1, String text2, String text3, String text4, int state, Handler mHandler) {
        CustomNormalChoseCancelDialogNoTitle.Builder builder = new CustomNormalChoseCancelDialogNoTitle.Builder(ExpressOrderDetailActivity.this, text1, text2, text3, text4, state, mHandler);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                // The button's zoom animation starts just before the activity finishes.
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.9F);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes navigation only when initBaiDuGuideView has created the helper.
        if (mNaviHelper != null) {
            mNaviHelper.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the activity on a back key down; the event is still passed to super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
