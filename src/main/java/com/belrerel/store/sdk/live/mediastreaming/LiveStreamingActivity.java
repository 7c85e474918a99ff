/*
 * Shows a list of live rooms or recorded streams, opens the chosen one in the player for a
 * signed-in user, and lets users with broadcast rights start their own stream. onCreate asks for
 * broadcast rights with getBroadcastRights, which stores pushurl, tid, name, cid and a status code
 * in fields that the start button reads later. onStart and the two tab buttons call getData, which
 * resets paging state and loads page 0 through getList (type "1") or getRecordingList (type "2").
 * Both list callbacks read the shared Database.LiveStreaming_LIST, which LiveRoomAdapter also
 * holds. The adapter is rebuilt only after a reset and is otherwise notified. A live row calls
 * getPushurl to fetch its play URL before opening the player, while a recorded row opens the
 * player directly.
 */
package com.belrerel.store.sdk.live.mediastreaming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetLiveStreamingListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.live.mediastreaming.playback.PLVideoTextureActivity;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyOrderActivity;
import com.belrerel.store.ui.view.ColumnViewHScrollGoods;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveStreamingActivity extends BaseActivity implements View.OnClickListener{

	private static  final String TAG = "LiveStreamingActivity";
	
	/**
	 * Root view of the screen. It gets the background colour and is passed as the ViewGroup to the
	 * list tasks for first-page and refresh loads.
	 */
	private View layout;
	
	//返回
	private RelativeLayout left_return_btn;
	
	// 顶部标题
	private TextView title_name;
	
	// 右部标题
	private TextView right_text_btn;
	
    //无商品显示布局
    private TextView noGoods;	
    
    // 开播按钮
    private RelativeLayout streaming_btn;
	
    // 直播间按钮
    private TextView the_live_lay;	
    
    // 录播按钮
    private TextView the_recording_lay;
    
    /**
     * Rows come from LiveRoomAdapter. The loading footer is added in initview, so getCount() here
     * is the row count plus one.
     */
    private ListView listView;
	
	private NewPullToRefreshView list_PullToRefreshView;	
	
	//是否在加载
	private boolean start = false;
	
	//是否还有数据
	private boolean has_goods = true;
	
	/**
	 * Footer spinner. It is shown only while a scroll-triggered page of recordings is loading and
	 * is hidden in every list callback.
	 */
	private LinearLayout loading_lay; //加载数据控件
    
	private View view_loading_more; //加载数据View
	
    /**
     * Shown instead of the pull-to-refresh list when the first page is empty, the server returns a
     * code other than 1000, or the request fails.
     */
    private RelativeLayout no_data; //无网络、无数据等原因
    
    /**
     * Set to null by getData and by pull-to-refresh, so the next successful response builds a new
     * adapter with the current type instead of notifying the old one.
     */
    private LiveRoomAdapter adapter;
    
    // 判断是直播还是录播  1:直播  2:录播
    private String type = "1";
    
    // 直播地址
    private String pushurl = "";
    
    /**
     * Filled only from a 1000 rights response. Together with pushurl and cid it must be non-empty
     * before the start button opens the streaming screen.
     */
    private String tid = "";
    
    /**
     * Broadcaster name from the rights response. If it is still empty when streaming starts, it is
     * replaced by the stored "phone_account" preference, or by tid when that preference is absent.
     */
    private String name = "";
    
    private String cid = "";
    
    /**
     * Status of the last rights response that was 1000 or 1002. It starts at 1000, so a tap before
     * any response goes on to the pushurl/tid/cid check and shows the push failure toast, because
     * those are still empty.
     */
    private int code = 1000;
    
    /**
     * Start-broadcast button. Its container streaming_btn is shown or hidden by
     * getBroadcastRights.
     */
    private ImageView mSwCodecCameraStreamingBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiniu_activity_main);
		
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		
		// Cleared before the views are wired, so the scroll listener sees a null list and cannot
		// page until a load succeeds.
		Database.LiveStreaming_LIST = null;
		initview();
		
		// The rights check runs once per creation and again on each pull-to-refresh. It does not
		// run on tab switches or onStart.
		getBroadcastRights();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs every time the activity becomes visible again, for example after returning from the
		// player. Any pages already loaded are discarded and page 0 of the current tab is
		// reloaded.
		getData(type);
	}

	private void initview(){
		
		// Inflated without a parent. The footer holds both the loading spinner and the noGoods "no
		// more data" text.
		view_loading_more = this.getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading_more.findViewById(R.id.noGoods);
		layout = findViewById(R.id.qiniu_broadcast);
		no_data = (RelativeLayout)findViewById(R.id.no_data);
		
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		right_text_btn = (TextView)findViewById(R.id.right_text_btn);
		
		the_live_lay = (TextView)findViewById(R.id.the_live_lay);
		the_recording_lay = (TextView)findViewById(R.id.the_recording_lay);
		
		streaming_btn = (RelativeLayout)findViewById(R.id.streaming_btn);
		mSwCodecCameraStreamingBtn = (ImageView) findViewById(R.id.sw_codec_camera_streaming_btn);
		
		right_text_btn.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.string.live_room));
		right_text_btn.setText(getResources().getString(R.string.live_order));
		
		left_return_btn.setOnClickListener(this);
		right_text_btn.setOnClickListener(this);
		mSwCodecCameraStreamingBtn.setOnClickListener(this);
		the_live_lay.setOnClickListener(this);
		the_recording_lay.setOnClickListener(this);
		
		layout.setBackgroundColor(Database.colorvalue_background_main);
		
		// Highlights the live tab at start to match the initial type "1". The tab handlers in
		// onClick swap these two colours.
		the_live_lay.setTextColor(Database.colorvalue_default_maintone);
		the_recording_lay.setTextColor(Database.colorvalue_font_main);
	
		
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView)findViewById(R.id.list_view);
		
		// Added before any adapter is set, which older ListView versions require for footers.
		listView.addFooterView(view_loading_more);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {        
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // Paging starts only when scrolling has stopped on the footer row. With 10 rows
	            // the count is 11, so it needs last visible position 10, a non-empty list, more
	            // data expected and no load pending.
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	            		&& view.getLastVisiblePosition() == view.getCount() -1 &&
	            		Database.LiveStreaming_LIST != null && Database.LiveStreaming_LIST.size() != 0 && has_goods && !start ) 
	            {
					// The live list is never paged, so only the spinner is hidden.
					if(type.equals("1")){
						loading_lay.setVisibility(View.GONE);
					}else{
						// The recorded list asks for the next page with the current list size as
						// offset. After 10 rows it sends count=10, and start blocks repeats until
						// the callback clears it.
						start = true;
						loading_lay.setVisibility(View.VISIBLE);
						getRecordingList(Database.LiveStreaming_LIST.size(), null,false);
					}
	            }
	        }   
	 
	        @Override   
	        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { }
	    }); 
		
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Ignored while another load is pending. Otherwise it rechecks rights and reloads
				// page 0 with the refresh flag set, and the null adapter makes the success path
				// build a new one.
				if (!start) {
					start = true;
					adapter = null;
					getBroadcastRights();
					if(type.equals("1")){
						getList(0, (ViewGroup) layout,true);
					}else{
						getRecordingList(0, (ViewGroup) layout,true);
					}
				}
			}
		});
	}
	
	/**
	 * Resets the scroll position, paging flags, the shared list and the adapter before loading
	 * page 0 without the refresh flag. Tab switches and onStart rely on this so the old tab's rows
	 * and adapter type are not reused.
	 */
	private void getData(String types){
		
		noGoods.setVisibility(View.GONE);
		
		listView.setSelection(0);
		start = false;
		has_goods = true;
		Database.LiveStreaming_LIST = null;
		adapter = null;
		
		if(types.equals("1")){
			getList(0, (ViewGroup) layout,false);
		}else{
			getRecordingList(0, (ViewGroup) layout,false);
		}
		
	}
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:   // 返回
			
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		case R.id.right_text_btn:  //  直播订单
			
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn,0.75f);
			
			// Orders open only when USER_MAP holds a non-empty token. Otherwise the login screen
			// opens. The start button and row taps use the same test.
			if (Database.USER_MAP!=null&&!Database.USER_MAP.equals("")&&Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {						
				Intent intent = new Intent(LiveStreamingActivity.this,MyOrderActivity.class);
				intent.putExtra("status", "100");
				intent.putExtra("from", "LIVE");
				startActivity(intent);
			} else {
				Intent intent = new Intent(LiveStreamingActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.the_live_lay:    // 直播按钮
			
			ServiceUtils.ButtonClickZoomInAnimation(the_live_lay,0.75f);
			
			the_live_lay.setTextColor(Database.colorvalue_default_maintone);
			the_recording_lay.setTextColor(Database.colorvalue_font_main);
			
			// type is set before getData so the new adapter and the scroll branch both use the
			// live mode.
			type = "1";
			getData(type);
			
			break;
		case R.id.the_recording_lay:    // 录播按钮
			
			ServiceUtils.ButtonClickZoomInAnimation(the_recording_lay,0.75f);
			
			the_live_lay.setTextColor(Database.colorvalue_font_main);
			the_recording_lay.setTextColor(Database.colorvalue_default_maintone);
			
			// Switching to recordings enables scroll paging, because the scroll listener only
			// pages when type is not "1".
			type = "2";
			
			getData(type);
			
			break;
		case R.id.sw_codec_camera_streaming_btn:
			
			ServiceUtils.ButtonClickZoomInAnimation(mSwCodecCameraStreamingBtn,0.85f);
			
			if (Database.USER_MAP!=null&&!Database.USER_MAP.equals("")&&Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
				
				// 1002 comes from getBroadcastRights and stops the tap with the "already
				// broadcasting" message.
				if (code == 1002) {
					Toast toast = Toast.makeText(LiveStreamingActivity.this,
							getResources().getString(R.string.being_broadcast_live), Toast.LENGTH_LONG);																
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
					
					return;
				}
				
				// Needs the SDK check plus all three values from a 1000 rights response that
				// carried a pushurl. Before that response arrives, or if it had no pushurl, the
				// failure toast is shown instead.
				if (isSupportHWEncode()&&!pushurl.equals("")&&!tid.equals("")&&!cid.equals("")) {// 判断是否支持硬编
					Intent intent = new Intent(LiveStreamingActivity.this, SWCodecCameraStreamingActivity.class);
					startStreamingActivity(intent,pushurl,tid,cid);
				}else{
					Toast toast = Toast.makeText(LiveStreamingActivity.this,
							getResources().getString(R.string.push_flow_failure), Toast.LENGTH_LONG);																
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
				
			}else{
				Intent intent = new Intent(LiveStreamingActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			
			
			break;
		default:
			break;
		}
	}
	
    // 根据系统版本判断是否支持硬编
    private static boolean isSupportHWEncode() {
        // True from API level 15 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }	
    
    
    /**
     * Builds the extras for the streaming screen on a new thread and starts it from there. The
     * only caller passes a non-empty pushUrl, so url is set on that path.
     */
    private void startStreamingActivity(final Intent intent,final String pushUrl,final String tid,final String cid) {
        Thread t = new  Thread(new  Runnable(){
             @Override
             public  void run() {
            	 
                 Log.i(TAG, "inputUrl:" + pushUrl);
                 String url = null;
                 
                 if (!"".equalsIgnoreCase(pushUrl)) {
                     // The push URL is passed with a "URL:" prefix, so a pushUrl of "abc" is sent
                     // as pub_url "URL:abc".
                     url = "URL:" + pushUrl;
                 }
                 
                 if (url == null) {
                     Toast toast = Toast.makeText(LiveStreamingActivity.this,
             				getResources().getString(R.string.no_live_rights), Toast.LENGTH_LONG);																
             		if (!(toast instanceof Toast)) {
             			toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
                     
                 } else {	
                	 
    				if (name.equals("")) {
    					// A name from the rights response wins. The fallback is written back to
    					// the field, so later starts reuse it.
    					name = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", tid);
    				}
    				
    				// Default avatar, replaced by the user's clogo when USER_MAP holds a non-empty
    				// one.
    				String logo = "http://assets.example/headpic.png";
    				
    				if (Database.USER_MAP.get("clogo") != null
    						&& !Database.USER_MAP.get("clogo").equals("")
    						&& Database.USER_MAP.get("clogo").length() != 0) {
    					logo = Database.USER_MAP.get("clogo");
    				}

                 	// Extras read by SWCodecCameraStreamingActivity: the prefixed push URL, the
                 	// ids, the display name and the avatar.
                 	intent.putExtra("pub_url", url);
                 	intent.putExtra("tid", tid);
                 	intent.putExtra("cid", cid);
                 	intent.putExtra("user", name);
                 	intent.putExtra("logo", logo);
                 	
    				LiveStreamingActivity.this.startActivity(intent);
                     
                 }
             }
         });
         
         t.start();
    }	

	/**
	 * Posts the token, location, common request parameters and Interface51 through a
	 * PublicGetMapTask. The callback reads code and mapLIST from the task, and the result drives
	 * the start button's visibility and the streaming fields.
	 */
	public void getBroadcastRights() {
		String url = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("token", Database.USER_MAP.get("token"));	
		map.put("lng", Database.LONGITUDE);
		map.put("lat", Database.LATITUDE);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface51);
		
		String json = JsonHelper.toJson(map);
		final PublicGetMapTask getListTask = new PublicGetMapTask(url, LiveStreamingActivity.this,null, json);
		getListTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				
				// On 1000 the fields are copied only when pushurl is present. tid, name and cid
				// are each copied only when non-empty, so a missing one keeps its earlier value.
				if (getListTask.code == 1000) {

					streaming_btn.setVisibility(View.VISIBLE);
					
					code = 1000;
					
					if (getListTask.mapLIST != null && getListTask.mapLIST.size() != 0 && !getListTask.mapLIST.equals("")  && 
							getListTask.mapLIST.get("pushurl") != null && !getListTask.mapLIST.get("pushurl").equals("")){
						
						pushurl = getListTask.mapLIST.get("pushurl").toString();
						
						if (getListTask.mapLIST.get("tid") != null && !getListTask.mapLIST.get("tid").equals("")) {
							tid = getListTask.mapLIST.get("tid").toString();
						}
						
						if (getListTask.mapLIST.get("name") != null && !getListTask.mapLIST.get("name").equals("")) {
							name = getListTask.mapLIST.get("name").toString();
						}
						
						if (getListTask.mapLIST.get("cid") != null && !getListTask.mapLIST.get("cid").equals("")) {
							cid = getListTask.mapLIST.get("cid").toString();
						}
					}	
				}else if (getListTask.code == 1002) {
					
					streaming_btn.setVisibility(View.VISIBLE);
					
					// A later 1000 response sets code back to 1000. Until then, the start button
					// keeps showing the "already live" toast.
					code = 1002;
					
					Toast toast = Toast.makeText(LiveStreamingActivity.this,
		     				getResources().getString(R.string.being_broadcast_live), Toast.LENGTH_LONG);																
		     		if (!(toast instanceof Toast)) {
		     			toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}else{
					// Any other code hides the start button but leaves code and the stored push
					// fields unchanged.
					streaming_btn.setVisibility(View.GONE);
				}				
			}
			@Override
			public void onFailed() {
				
				// A failed request also only hides the button.
				streaming_btn.setVisibility(View.GONE);
			}
		} });
	}	
	
	//获取直播间信息
	public void getList(final int num,ViewGroup view,boolean mDropDownRefresh) {
		String url = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("num", 10);
		map.put("count", num);	
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface52);
		
		String json = JsonHelper.toJson(map);
		final GetLiveStreamingListTask getListTask = new GetLiveStreamingListTask(url, LiveStreamingActivity.this,view, json, mDropDownRefresh);
		getListTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				
				// The header spinner is stopped first so it ends on every outcome, whether or not
				// a refresh started it.
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				if (getListTask.code == 1000) {

					// Only the total list size decides between the list and the no_data view,
					// whatever page was requested.
					if (Database.LiveStreaming_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					// The first success after a reset creates the adapter over the shared list
					// with the current type. Later pages only notify it.
					if (adapter == null) {
						adapter = new LiveRoomAdapter(LiveStreamingActivity.this, Database.LiveStreaming_LIST, type);

						listView.setAdapter(adapter);

					} else {
						adapter.notifyDataSetChanged();
					}
				}else{
					
					// A non-1000 response on page 0 swaps the list for no_data. On later pages the
					// rows stay and only the footer's noGoods text appears, while has_goods false
					// stops scroll paging.
					if (num == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}				
				// Cleared on every success outcome so refresh and paging can run again.
				start = false;
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				Toast toast = Toast.makeText(LiveStreamingActivity.this,
	    				getResources().getString(R.string.failure), Toast.LENGTH_SHORT);																
	    		if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}

				// A failure hides the list and shows no_data even when earlier pages were
				// displayed, and it stops paging until getData or a success resets has_goods.
				has_goods = false;
				
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				no_data.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
			}
		} });
	}	
	
	// 录播房间
	public void getRecordingList(final int num,ViewGroup view,boolean mDropDownRefresh) {
		String url = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("num", 10);
		map.put("count", num);	
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface53);
		
		String json = JsonHelper.toJson(map);
		final GetLiveStreamingListTask getListTask = new GetLiveStreamingListTask(url, LiveStreamingActivity.this,view, json, mDropDownRefresh);
		getListTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				if (getListTask.code == 1000) {

					if (Database.LiveStreaming_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					if (adapter == null) {
						adapter = new LiveRoomAdapter(LiveStreamingActivity.this, Database.LiveStreaming_LIST, type);

						listView.setAdapter(adapter);

					} else {
						adapter.notifyDataSetChanged();
					}
				}else{
					
					if (num == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}				
				start = false;
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				Toast toast = Toast.makeText(LiveStreamingActivity.this,
	    				getResources().getString(R.string.failure), Toast.LENGTH_SHORT);																
	    		if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}

				has_goods = false;
				
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				no_data.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
			}
		} });
	}
	
	/**
	 * Binds rows from the list it was given, which is the shared Database.LiveStreaming_LIST at
	 * creation time. type is fixed when the adapter is built, which is why callers discard the
	 * adapter when the tab changes.
	 */
	class LiveRoomAdapter extends BaseAdapter {

		private ArrayList<LinkedHashTreeMap<String, Object>> items;
		private LayoutInflater inflater = null;
		private Context context;
		private String type;

		public LiveRoomAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> data, String type) {
			super();
			this.context = context;
			this.items = data;
			this.type = type;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so a list set before data arrives shows nothing.
			return (items != null) ? (items.size()) : (0);
		}

		@Override
		public Object getItem(int position) {
			return (items.get(position));
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused through the ViewHolder stored in the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.qiniu_live_room_item, null);

				viewHolder.clickArea = (RelativeLayout) view.findViewById(R.id.onclick);
				viewHolder.nameText = (TextView) view.findViewById(R.id.name);
				viewHolder.getIntoText = (TextView) view.findViewById(R.id.get_into);
				viewHolder.headImage = (RoundImageView) view.findViewById(R.id.my_head_image);
				viewHolder.coverImage = (ImageView) view.findViewById(R.id.image);
				viewHolder.restText = (TextView) view.findViewById(R.id.have_rest);
				viewHolder.timeText = (TextView) view.findViewById(R.id.time);
				viewHolder.arrowImage = (ImageView) view.findViewById(R.id.arrowimage);
				viewHolder.goodsView = (ColumnViewHScrollGoods) view.findViewById(R.id.myhsrollgoodsview);
				
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Visibilities are reset on every bind because a reused row keeps the state of the row
			// it last showed. The goods strip and arrow are turned back on only for live rows that
			// have goods.
			viewHolder.arrowImage.setVisibility(View.GONE);
			viewHolder.goodsView.setVisibility(View.GONE);
			viewHolder.restText.setVisibility(View.GONE);
			viewHolder.getIntoText.setVisibility(View.VISIBLE);
			
			// 直播不显示录制时间
			if (type.equals("1")) {
				viewHolder.timeText.setVisibility(View.GONE);			
			}else{
				viewHolder.timeText.setVisibility(View.VISIBLE);
			}			
			

			if (items != null && items.size() != 0) {
				
				if(type.equals("1")){  // 直播
					
					/*user*/
					if (items.get(position).get("user") != null && !items.get(position).get("user").equals("")) {
						viewHolder.nameText.setText(items.get(position).get("user").toString());
					}
					
					String clogo = "";
					if (items.get(position).get("clogo")!= null && !items.get(position).get("clogo").equals("")) {
						clogo = items.get(position).get("clogo").toString();
					}					
				    
				    /*clogo*/
					ImageLoader.setPicture(clogo, viewHolder.headImage, ImageView.ScaleType.CENTER_CROP);  

					String img = "";
					if (items.get(position).get("img")!= null && !items.get(position).get("img").equals("")) {
						img = items.get(position).get("img").toString();
					}	
					
					/*img*/
					ImageLoader.setPicture(img, viewHolder.coverImage, ImageView.ScaleType.CENTER_CROP);  
					
					if (items.get(position).get("goods") != null && !items.get(position).get("goods").equals("")) {
						
						// goods is expected to be a list, which is handed to the horizontal goods
						// view. An empty list leaves the strip hidden.
						ArrayList list = (ArrayList) items.get(position).get("goods");
						
						if (list != null && list.size() > 0) {
							
							viewHolder.arrowImage.setVisibility(View.VISIBLE);
							viewHolder.goodsView.setVisibility(View.VISIBLE);

							viewHolder.goodsView.setList(list);
						}
					}					
				}else{  // 录播
					/*name*/
					if (items.get(position).get("name") != null && !items.get(position).get("name").equals("")) {
						viewHolder.nameText.setText(items.get(position).get("name").toString());
					}
					
					/*addtime*/
					if (items.get(position).get("addtime") != null && !items.get(position).get("addtime").equals("")) {
						String time = items.get(position).get("addtime").toString();
						// Shows the recording-time label followed by addtime formatted by
						// DateUtil.timesOne.
						viewHolder.timeText.setText(getResources().getString(R.string.the_recording_time) + DateUtil.timesOne(time));
					}
					
					String clogo = "";
					if (items.get(position).get("clogo")!= null && !items.get(position).get("clogo").equals("")) {
						clogo = items.get(position).get("clogo").toString();
					}

				    
				    /*clogo*/
					ImageLoader.setPicture(clogo, viewHolder.headImage, ImageView.ScaleType.CENTER_CROP);  

					String img = "";
					if (items.get(position).get("img")!= null && !items.get(position).get("img").equals("")) {
						img = items.get(position).get("img").toString();
					}	
					
					/*img*/
					ImageLoader.setPicture(img, viewHolder.coverImage, ImageView.ScaleType.CENTER_CROP);  
				}
				
			}
			
			// The listener is replaced on each bind so it captures the row's current position.
			viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
					
					if (Database.USER_MAP!=null&&!Database.USER_MAP.equals("")&&Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {						
						if(type.equals("1")){   //直播
							
							// A live row needs a cid. Its play URL is not in the row and is
							// fetched by getPushurl, which opens the player only if the room is
							// live.
							if (items == null || items.size() == 0 || items.get(position).get("cid") == null || items.get(position).get("cid").equals("")) {
								return;
							}
							
							/*user*/
							String user = "";
							if (items.get(position).get("user") != null && !items.get(position).get("user").equals("")){
								user = items.get(position).get("user").toString();
							}
							
							String clogo = "";
							if (items.get(position).get("clogo")!= null && !items.get(position).get("clogo").equals("")) {
								clogo = items.get(position).get("clogo").toString();
							}
							
							getPushurl(context,items.get(position).get("cid").toString(),user,clogo,type);
							
						}else{
							// A recorded row must carry liveurl, tid and cid. It opens the player
							// directly, using empty strings for a missing name or logo.
							if (items == null || items.size() == 0 || items.get(position).get("liveurl") == null || items.get(position).get("liveurl").equals("") || 
									items.get(position).get("tid") == null || items.get(position).get("tid").equals("") ||
									items.get(position).get("cid") == null || items.get(position).get("cid").equals("")) {
								return;
							}
							
							Intent intent = new Intent();
							intent.setClass(context, PLVideoTextureActivity.class);
							
							intent.putExtra("liveurl", items.get(position).get("liveurl").toString());
							intent.putExtra("cid", items.get(position).get("cid").toString());
							intent.putExtra("tid", items.get(position).get("tid").toString());
							
							if (items.get(position).get("name") != null && !items.get(position).get("name").equals("")) {
								intent.putExtra("user", items.get(position).get("name").toString());
							}else{
								intent.putExtra("user", "");
							}
							
							if (items.get(position).get("clogo") != null && !items.get(position).get("clogo").equals("")) {
								intent.putExtra("logo", items.get(position).get("clogo").toString());
							}else{
								intent.putExtra("logo", "");
							}
							
					    	// The player receives the adapter's type, here "2", while getPushurl
					    	// passes "1" for live rooms.
					    	intent.putExtra("type", type);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			
			return view;
		}

		/**
		 * Caches the row's child views so reused rows skip findViewById.
		 */
		class ViewHolder {
			
			RelativeLayout clickArea;
			TextView nameText;
			TextView getIntoText;        //进入
			RoundImageView headImage;
			ImageView coverImage;
			TextView restText;
			TextView timeText;            // 录制时间
			
			ImageView arrowImage;    //三角形
			ColumnViewHScrollGoods goodsView;
		}
	}
	
	/**
	 * Posts the room cid with Interface54 to get its current play URL. The player opens only when
	 * the code is 1000, the map is non-empty, status is 1, and pushurl and tid are present. Every
	 * other outcome, including a failed request, shows the the_have_rest message.
	 */
	public void getPushurl(final Context context,final String cid,final String user ,final String logo ,final String type) {
		String url = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("cid", cid);	
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface54);
		
		String json = JsonHelper.toJson(map);
		final PublicGetMapTask getListTask = new PublicGetMapTask(url, LiveStreamingActivity.this,null, json);
		getListTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				
				if (getListTask.code == 1000 && getListTask.mapLIST != null && getListTask.mapLIST.size() != 0 && !getListTask.mapLIST.equals("")) {

					// status is parsed through Double, so both "1" and "1.0" count as 1. Other
					// values such as 0 fall to the else branch.
					if (getListTask.mapLIST.get("status") != null && !getListTask.mapLIST.get("status").equals("")
							&& Double.valueOf(getListTask.mapLIST.get("status").toString()).intValue() == 1 ) {
						
	    				if (getListTask.mapLIST.get("pushurl") != null && !getListTask.mapLIST.get("pushurl").equals("") && getListTask.mapLIST.get("tid") != null && !getListTask.mapLIST.get("tid").equals("")) {
	    					
	    					String url = getListTask.mapLIST.get("pushurl").toString();
	    					
	    					String tid = getListTask.mapLIST.get("tid").toString();
	    					
	    					Intent intent = new Intent();
	    					intent.setClass(context, PLVideoTextureActivity.class);
	    					
	    					// The fetched pushurl is passed as the player's liveurl. cid, user,
	    					// logo and type come from the tapped row.
	    					intent.putExtra("liveurl", url);
	    					intent.putExtra("cid", cid);
	    					intent.putExtra("tid", tid);
	    					intent.putExtra("user", user);
	    					intent.putExtra("logo", logo);
	    			    	intent.putExtra("type", type);
	    					startActivity(intent);				
	    				} else {
	    					Toast toast = Toast.makeText(LiveStreamingActivity.this,
			        				getResources().getString(R.string.the_have_rest), Toast.LENGTH_LONG);																
			        		if (!(toast instanceof Toast)) {
								toast.show();
							} else {
								VdsAgent.showToast(toast);
							}
	    				}
					}else{
						Toast toast = Toast.makeText(LiveStreamingActivity.this,
		        				getResources().getString(R.string.the_have_rest), Toast.LENGTH_LONG);																
		        		if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				}else{
					Toast toast = Toast.makeText(LiveStreamingActivity.this,
	        				getResources().getString(R.string.the_have_rest), Toast.LENGTH_LONG);																
	        		if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}
			@Override
			public void onFailed() {
				
				Toast toast = Toast.makeText(LiveStreamingActivity.this,
        				getResources().getString(R.string.the_have_rest), Toast.LENGTH_LONG);																
        		if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}				
			}
		} });
	}
}
