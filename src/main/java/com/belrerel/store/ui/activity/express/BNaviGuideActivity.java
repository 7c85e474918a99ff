/*
 * Runs Baidu bike turn-by-turn navigation in a screen whose view comes from BikeNavigateHelper,
 * and alongside it starts Baidu trace collection for the entity named in Database.EntityName.
 * onCreate builds the navigation view and creates the MyTrace. Then init starts the trace, the
 * monitor service and a screen and GPS broadcast receiver, after which the trace listeners, upload
 * intervals and protocol type are set on the shared client from MyApplication. The listeners, wake
 * lock and receiver-registered flag are static, so they are built once and shared by every
 * instance of the activity. onDestroy reverses this by quitting navigation, stopping the trace and
 * service, unregistering the receiver and destroying the client.
 */
package com.belrerel.store.ui.activity.express;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.bikenavi.BikeNavigateHelper;
import com.baidu.mapapi.bikenavi.adapter.IBRouteGuidanceListener;
import com.baidu.mapapi.bikenavi.adapter.IBTTSPlayer;
import com.baidu.mapapi.bikenavi.model.BikeRouteDetailInfo;
import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.bikenavi.params.BikeNaviLauchParam;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.baidu.trace.TraceLocation;
import com.belrerel.store.common.MyApplication;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.baidutrace.traceshow.Geofence;
import com.belrerel.store.sdk.baidutrace.traceshow.MonitorService;
import com.belrerel.store.sdk.baidutrace.traceshow.MyTrace;
import com.belrerel.store.sdk.baidutrace.traceshow.TrackReceiver;
import com.belrerel.store.sdk.baidutrace.traceutils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BNaviGuideActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Static, so a listener built by one activity instance is reused by later ones; initListener
	 * only builds those that are still null.
	 */
	protected static OnStartTraceListener startTraceListener = null;
	protected static OnStopTraceListener stopTraceListener = null;
	private static OnEntityListener entityListener = null;
	private static Overlay overlay = null; 
	protected static OverlayOptions overlayOptions; 
	private static BitmapDescriptor realtimeBitmap; 
	private static List<LatLng> pointList = new ArrayList<LatLng>();  
	protected static MapStatusUpdate msUpdate = null; 
	public static boolean isInUploadFragment= true; 
	/**
	 * Shared across instances, so trackReceiver is registered with the application only once until
	 * stopTraceSerivce unregisters it.
	 */
	private static boolean isRegister = false; 
	protected static PowerManager pm = null; 
	protected static PowerManager.WakeLock wakeLock = null; 
	private BikeNavigateHelper mNaviHelper;
	BikeNaviLauchParam naviLaunchParam;

	private MyApplication trackApp = null; 
	private MyTrace myTrace;
	private Geofence geoFence = null;
	/**
	 * Seconds between location samples; it also sets the RefreshThread sleep, so 5 gives 5000 ms.
	 */
	private int gatherInterval = 5;
	/**
	 * Seconds between uploads of packed samples; queryEntityList also uses it as the activity
	 * window.
	 */
	private int packInterval = 15;
	private Intent serviceIntent = null;
	protected RefreshThread refreshThread = null;
	private View view = null;
	private LayoutInflater mInflater = null;
	private TrackReceiver trackReceiver = new TrackReceiver();
	private boolean isTraceStarted = false; 
	private static PolylineOptions polyline = null;
	/**
	 * Reads the device id from TelephonyManager; any exception, such as a SecurityException
	 * without the phone permission, yields the literal string "NULL" instead.
	 */
	protected static String getImei(Context context) {
		String imei = "NULL";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			System.out.println("获取IMEI码失败");
			imei = "NULL";
		}

		return imei;
	}

	/**
	 * Starts the trace, then registers the receiver once per process while it is unregistered.
	 * Before registering, it lazily gets the PowerManager and creates a partial wake lock tagged
	 * "track upload"; the wake lock is only created here, not acquired.
	 */
	private void init() {
		Toast.makeText(this, "正在开启轨迹服务，请稍候", Toast.LENGTH_LONG).show();
		startTrace();
		if (!isRegister) {
			if (pm == null) {
				pm = (PowerManager) trackApp
						.getSystemService(Context.POWER_SERVICE);
			}
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"track upload");
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction("com.baidu.trace.action.GPS_STATUS");
			// Registered on the application context rather than on the activity, so it outlives
			// this instance until stopTraceSerivce unregisters it.
			trackApp.registerReceiver(trackReceiver, filter);
			isRegister = true;
		}
	}

	/**
	 * Must run before init, because startTrace does nothing while myTrace is null.
	 */
	private void initComponent() {
		myTrace = new MyTrace(this, trackApp.getServiceId(),
				Database.EntityName, trackApp.getTraceType());

	}

	private void initListener() {
		if (startTraceListener == null) {
			initOnStartTraceListener();
		}
		if (stopTraceListener == null) {
			initOnStopTraceListener();
		}
		if (entityListener == null) {
			initOnEntityListener();
		}
	}

	private void initOnEntityListener() {
		entityListener = new OnEntityListener() {

			@Override
			public void onAddEntityCallback(String arg0) {

			}

			@Override
			public void onQueryEntityListCallback(String eventInfo) {
				TraceLocation entityLocation = new TraceLocation();
				try {
					JSONObject dataJson = new JSONObject(eventInfo);
					// Only a reply with status 0 and at least one entity is read. The first
					// entity's realtime_point.location array holds longitude at index 0 and
					// latitude at index 1; a malformed reply or missing key throws JSONException,
					// which is caught and ignored.
					if (dataJson != null && dataJson.has("status")
							&& dataJson.getInt("status") == 0
							&& dataJson.has("size")
							&& dataJson.getInt("size") > 0) {
						JSONObject entityJson = dataJson
								.getJSONArray("entities").getJSONObject(0);
						JSONObject locationJson = entityJson
								.getJSONObject("realtime_point");
						JSONArray locationArray = locationJson
								.getJSONArray("location");

						entityLocation.setLongitude(locationArray.getDouble(0));
						entityLocation.setLatitude(locationArray.getDouble(1));

											}
				} catch (JSONException ex) {


				}
			}

			@Override
			public void onReceiveLocation(TraceLocation arg0) {

			}

			@Override
			public void onRequestFailedCallback(String arg0) {
			}
		};
	}

	private void initOnStartTraceListener() {
		startTraceListener = new OnStartTraceListener() {

			@Override
			public void onTracePushCallback(byte messageType,
					String messageContent) {

				// Only push messages of type 0x03 or 0x04 are parsed as JSON; every other type is
				// ignored.
				if (0x03 == messageType || 0x04 == messageType) {
					try {
						JSONObject jsonObject = new JSONObject(messageContent);
						if (jsonObject != null) {
							final String monitoredPerson = jsonObject
									.getString("monitored_person");

							int action = jsonObject.getInt("action");
							if (action == 1) {

							} else {

							}

							// The time field is in seconds and is formatted through
							// DateUtils.getDate; a missing field throws JSONException, which is
							// caught below.
							final String time = DateUtils.getDate(jsonObject
									.getInt("time"));

							long fenceId=jsonObject.getLong("fence_id");

						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onTraceCallback(int arg0, String arg1) {
			}
		};
	}

	private void initOnStopTraceListener() {
		stopTraceListener = new OnStopTraceListener() {

			// Both stop outcomes halt the refresh thread; only success also destroys the client.
			@Override
			public void onStopTraceFailed(int arg0, String arg1) {
				startRefreshThread(false);
			}

			@Override
			public void onStopTraceSuccess() {
				startRefreshThread(false);
				trackApp.getClient().onDestroy();
			}
		};
	}

	private void queryEntityList() {
		String entityName = Database.EntityName;
		String columnKey = "";
		int returnType = 0;
		// Entities count as active if they were seen within the last packInterval seconds; at
		// 1,000,000 s now and packInterval 15, the cutoff is 999,985.
		int activeTime = (int) (System.currentTimeMillis() / 1000 - packInterval);
		int pageSize = 10;
		// Only the first page of up to 10 entities is requested, and the results go to
		// entityListener.
		int pageIndex = 1;
		trackApp.getClient().queryEntityList(trackApp.getServiceId(),
				entityName, columnKey, returnType, activeTime, pageSize,
				pageIndex, entityListener);
	}

	private void setInterval() {
		trackApp.getClient().setInterval(gatherInterval, packInterval);
	}

	/**
	 * The MonitorService flags are set before the service is started, so a second startTrace while
	 * it runs does not start it again.
	 */
	private void startTrace() {
		if (null != myTrace) {
			trackApp.getClient().startTrace(myTrace, startTraceListener);
			if (!MonitorService.isRunning) {
				MonitorService.isCheck = true;
				MonitorService.isRunning = true;
				startMonitorService();
			}
		}
	}

	private void stopTrace() {
		if (null != myTrace) {
			MonitorService.isCheck = false;
			MonitorService.isRunning = false;
			trackApp.getClient().stopTrace(myTrace, stopTraceListener);
			// serviceIntent is only set by startMonitorService, so the service is stopped only if
			// this instance started it.
			if (serviceIntent != null) {
				trackApp.stopService(serviceIntent);
			}
		}
	}



	private void stopTraceSerivce() {
		stopTrace();
		// A failure to unregister is swallowed and leaves isRegister true.
		if (isRegister) {
			try {
				trackApp.unregisterReceiver(trackReceiver);
				isRegister = false;
			} catch (Exception ex) {

			}
		}
	}

	public Geofence getGeoFence() {
		return geoFence;
	}

	public Trace getTrace() {
		return myTrace;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNaviHelper = BikeNavigateHelper.getInstance();
		// The helper supplies the navigation view; the content view is only set when it returns
		// one.
		View view = mNaviHelper.onCreate(this);
		if (view != null) {
			setContentView(view);
		}

		trackApp = (MyApplication) getApplicationContext();
		initComponent();


		mNaviHelper.startBikeNavi(this);
		// Voice prompts arrive here and are dropped; 0 is returned for every request.
		mNaviHelper.setTTsPlayer(new IBTTSPlayer() {
			@Override
			public int playTTSText(String speech, boolean isQueue) {
				return 0;
			}
		});
		// Every route guidance event gets an empty handler, so this activity reacts to none of
		// them.
		mNaviHelper.setRouteGuidanceListener(this,
				new IBRouteGuidanceListener(){

					@Override
					public void onArriveDest() {

					}

					@Override
					public void onGetRouteDetailInfo(BikeRouteDetailInfo bikeRouteDetailInfo) {

					}

					@Override
					public void onGpsStatusChange(CharSequence charSequence, Drawable drawable) {

					}

					@Override
					public void onReRouteComplete() {

					}

					@Override
					public void onRemainDistanceUpdate(CharSequence charSequence) {

					}

					@Override
					public void onRemainTimeUpdate(CharSequence charSequence) {

					}

					@Override
					public void onRoadGuideTextUpdate(CharSequence charSequence, CharSequence charSequence1) {

					}

					@Override
					public void onRouteFarAway(CharSequence charSequence, Drawable drawable) {

					}

					@Override
					public void onRouteGuideIconUpdate(Drawable drawable) {

					}

					@Override
					public void onRouteGuideKind(RouteGuideKind routeGuideKind) {

					}

					@Override
					public void onRoutePlanYawing(CharSequence charSequence, Drawable drawable) {

					}

					@Override
					public void onVibrate() {

					}
				});

		init();
		initListener();
		// Sets a 5 s gather and 15 s pack interval on the shared client; setRequestType then
		// passes protocol type 0.
		setInterval(); 
		setRequestType(); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNaviHelper.quit();

		stopTraceSerivce();
		// Runs after stopTraceSerivce; if the stop succeeds, onStopTraceSuccess also destroys the
		// client.
		trackApp.getClient().onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Navigation resumes with the activity; onPause only calls the superclass.
		mNaviHelper.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	protected void setRequestType() { trackApp.getClient().setProtocolType(0); }
	public void startMonitorService() {
		serviceIntent = new Intent(trackApp, MonitorService.class);
		trackApp.startService(serviceIntent);
	}
	/**
	 * With true, it creates the thread if absent and starts it unless it is alive. With false, it
	 * clears refresh on the current thread (creating a throwaway one if there is none) and drops
	 * the reference, so the old thread leaves its loop after the current sleep.
	 */
	public void startRefreshThread(boolean isStart) {
		if (null == refreshThread) {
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
	 * Polls queryEntityList every gatherInterval seconds while refresh is true, but only when
	 * isTraceStarted is set; an interrupted sleep is printed and polling continues.
	 */
	protected class RefreshThread extends Thread {
		protected boolean refresh = true;
		@Override
		public void run() {
			// Gives this thread a Looper so that SDK calls needing one can run on it.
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
}
