/*
 * Shows a paged, pull-to-refresh list of messages for one bound account, fetched ten rows at a
 * time. onCreate either loads the list directly for the current user when Constant.UID is 418, or
 * first calls getBound to fetch the shop, mall and yk accounts into boundList and selects the
 * first one. Choosing another account in the popup reaches handler_window, which updates mid and
 * platform and calls getData. getData resets paging state and increments requestSeq before calling
 * getMessageList, so responses from an earlier batch are dropped. The start flag keeps scroll
 * loading and pull-down refresh from starting overlapping requests.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperMessageBoxAdapter;
import com.belrerel.store.ui.dialog.MyPicPopupWindow;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息盒子
 */

@SuppressLint("HandlerLeak")
public class ShopkeeperMessageBoxActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout no_data_layout;  //暂无数据 
	private RelativeLayout left_return_btn; //返回
	private TextView title_name; //标题
	private LinearLayout loading_lay; //加载
	private TextView noGoods;
	private RelativeLayout spinner_layout; //信息管理正常栏服务站布局
	private TextView spinner_text;

	private NewPullToRefreshView list_PullToRefreshView; // 下拉刷新控件
	private ShopkeeperMessageBoxAdapter adapter;
	private ListView listview ;
	private View view_loading;
	private View layout;

	/**
	 * True while a scroll or pull-down request is running; both listeners check it before calling
	 * getMessageList, and getData or the current batch's callbacks reset it.
	 */
	private boolean start = false ;
	/**
	 * Goes false after a failed request or a non-1000 code, which stops scroll loading until a
	 * success or getData sets it true again.
	 */
	private boolean has_goods = true ;

	private ArrayList<LinkedHashTreeMap<String,Object>> messageList = null ;

	/**
	 * Holds the accounts from getBound, each tagged with platform 1, 2 or 3, and is handed to
	 * MyPicPopupWindow; the handler indexes it by the position the popup sends.
	 */
	private ArrayList<LinkedHashTreeMap<String,Object>> boundList = new ArrayList<LinkedHashTreeMap<String,Object>>() ;
	private MyPicPopupWindow myPicPopupWindow ;

	//uid平台用户id
	//platform账号类型（1：门店2：微商城3：易快）
	private String mid = "" , platform = "" ;

	//接收弹出框中选中的绑定账号
	private Handler handler_window ;

	/**
	 * Gates getData: it becomes true only after getBound found at least one account, or in the UID
	 * 418 branch, so onResume loads nothing before then.
	 */
	private boolean loadingData = false ;

	//列表请求批次，切换账号或重新加载时递增
	private int requestSeq = 0 ;

	/**
	 * 初始化界面
	 */
	private void InitView(){

		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading.findViewById(R.id.noGoods);

		layout = findViewById(R.id.public_list);
		no_data_layout = (RelativeLayout)findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		spinner_layout = (RelativeLayout)findViewById(R.id.spinner_layout);
		spinner_text = (TextView)findViewById(R.id.spinner_text);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.message_center));
		spinner_layout.setVisibility(View.GONE);

		list_PullToRefreshView = (NewPullToRefreshView)findViewById(R.id.refresh_view);
		listview = (ListView)findViewById(R.id.list_view);

		list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);

		// The footer holds the loading row and the no-more text and is counted by getCount, so the
		// last visible position equals getCount()-1 only when the footer is on screen.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
					// The next page's offset is the number of rows already held: with 10 rows,
					// count=10 asks for the rows after the first ten. It needs a non-empty list,
					// more data expected and no request in flight.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& messageList!=null && messageList.size() !=0 && has_goods && !start) {
						start = true; //正在请求服务器 ，处于加载状态
						loading_lay.setVisibility(View.VISIBLE);
						getMessageList(mid,platform,messageList.size(),false,true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start){
					start=true;
					// Pull-down asks for the first page with clearList and append both true, so
					// existing rows are replaced only when the new page is non-empty.
					getMessageList(mid,platform,0,true,true);
				}
			}
		});

		handler_window = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					// The popup sends the chosen row index as a string under "position"; a missing
					// or non-numeric value throws and is swallowed by the catch below.
					int position = Integer.valueOf(msg.getData().getString("position")).intValue();
					switch (msg.what) {
						case 1:

							//门店绑定信息 
							String platform_per = "" ;
							if(boundList.get(position).get("platform")!=null && !boundList.get(position).get("platform").equals("")){
								platform_per = boundList.get(position).get("platform").toString();
							}
							// Fallback label by platform: "1" gives the_shops, "2" gives
							// the_market, and anything else, including an empty value, gives
							// the_chain_store; a non-empty name overrides it.
							String name = platform_per.equals("1")? getResources().getString(R.string.the_shops):
								(platform_per.equals("2")? getResources().getString(R.string.the_market): 
									getResources().getString(R.string.the_chain_store));

							if(boundList.get(position).get("name")!=null && !boundList.get(position).get("name").equals("")){
								name = boundList.get(position).get("name").toString();
							} 

							//更改名称
							spinner_text.setText(name);

							//再次请求数据
							if(boundList.get(position).get("uid")!=null && !boundList.get(position).get("uid").equals("")){
								mid = boundList.get(position).get("uid").toString();
							}
							if(boundList.get(position).get("platform")!=null && !boundList.get(position).get("platform").equals("")){
								platform = boundList.get(position).get("platform").toString();
							}
							// Restarts paging for the chosen account and invalidates any responses
							// still pending for the previous one.
							getData(mid,platform);

							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		left_return_btn.setOnClickListener(this);
		spinner_text.setOnClickListener(this);

	}

	//可以加载数据时，重置列表状态并重新请求第一页
	private void getData(String uuid,String platform){

		if(loadingData){

			noGoods.setVisibility(View.GONE);
			listview.setSelection(0);
			start = false ;
			has_goods = true ;
			// Dropping messageList and adapter makes the next success build a new adapter for the
			// given uuid and platform. The adapter keeps the values it was created with.
			messageList = null ;
			adapter = null ;
			// Callbacks captured the previous requestSeq, so a response still arriving for an
			// earlier call is ignored. For example, in the UID 418 path onCreate and then onResume
			// both call getData; only the second request's result is shown.
			requestSeq++ ;
			getMessageList(uuid, platform, 0, false,false);

		}
	}

	//绑定关系 门店绑定信息	
	public void getBound(){

		HashMap map = new HashMap();
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface84);
		String parameters = JsonHelper.toJson(map);

		final PublicGetMapTask task = new PublicGetMapTask("", this, (ViewGroup) layout, parameters);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Starts from the empty state; only finding at least one account below turns the
				// list back on.
				loadingData = false ;
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);

				if(boundList!=null && boundList.size()!=0){
					// Removing the list from itself empties it, so a repeated getBound does not
					// duplicate accounts.
					boundList.removeAll(boundList);
				}

				// 1000 is the success code; otherwise, or with an empty map, the empty-state
				// layout stays.
				if (task.code==1000 && task.mapLIST != null && task.mapLIST.size()!=0) {

					try {
						if(task.mapLIST.get("shop")!=null && !task.mapLIST.get("shop").equals("")){
							LinkedHashTreeMap<String, Object> shop = (LinkedHashTreeMap<String, Object>)task.mapLIST.get("shop");
							// Each account is tagged with its platform number (shop 1, mall 2, yk
							// 3), later turned into the platform parameter by toString. A cast
							// failure jumps to the empty catch, keeping whatever accounts were
							// added before it.
							shop.put("platform",1);
							boundList.add(shop);
						}

						if(task.mapLIST.get("mall")!=null && !task.mapLIST.get("mall").equals("")){
							LinkedHashTreeMap<String, Object> mall = (LinkedHashTreeMap<String, Object>)task.mapLIST.get("mall");
							mall.put("platform",2);
							boundList.add(mall);
						}

						if(task.mapLIST.get("yk")!=null && !task.mapLIST.get("yk").equals("")){
							LinkedHashTreeMap<String, Object> yk = (LinkedHashTreeMap<String, Object>)task.mapLIST.get("yk");
							yk.put("platform",3);
							boundList.add(yk);
						}
					} catch (Exception e) {
					}

					//默认加载信息请求数据
					if(boundList!=null && boundList.size()!=0){
						loadingData = true ;
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
						spinner_layout.setVisibility(View.VISIBLE);

						//门店绑定信息 
						String platform_per = "" ;
						if(boundList.get(0).get("platform")!=null && !boundList.get(0).get("platform").equals("")){
							platform_per = boundList.get(0).get("platform").toString();
						}

						String name = platform_per.equals("1")? getResources().getString(R.string.the_shops):
							(platform_per.equals("2")? getResources().getString(R.string.the_market): 
								getResources().getString(R.string.the_chain_store));
						if(boundList.get(0).get("name")!=null && !boundList.get(0).get("name").equals("")){
							name = boundList.get(0).get("name").toString();
						} 
						spinner_text.setText(name);

						//服务站弹出框 ，并默认选中第一个
						myPicPopupWindow = new MyPicPopupWindow(ShopkeeperMessageBoxActivity.this,handler_window,boundList);
						// The first account is selected by default: its uid and platform become
						// mid and platform, and a missing value leaves the earlier one in place.
						if(boundList.get(0).get("uid")!=null && !boundList.get(0).get("uid").equals("")){
							mid = boundList.get(0).get("uid").toString();
						}
						if(boundList.get(0).get("platform")!=null && !boundList.get(0).get("platform").equals("")){
							platform = boundList.get(0).get("platform").toString();
						}

						getData(mid,platform);
					}
				}
			}

			@Override
			public void onFailed() {
				loadingData = false ;
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
			}
		});

	}

	//分页请求列表数据 接口102
	public void getMessageList(final String uuid,final String platform,final int count,final boolean clearList,final boolean append){

		HashMap map = new HashMap();
		// num is the page size and count is the offset of the first row wanted.
		map.put("num", 10);
		map.put("count", count);
		map.put("uuid", uuid);
		map.put("platform",platform);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface102);

		// When Constant.UID is 418 the token field carries the user's uid instead of the login
		// token, and is omitted if no uid is stored.
		if(Constant.UID==418){
			//当前登录账户id
			if(Database.USER_MAP != null && Database.USER_MAP.get("uid") !=null){
				map.put("token", Database.USER_MAP.get("uid"));
			}
		}else{
			map.put("token", Database.USER_MAP.get("token"));
		}

		String parameters = JsonHelper.toJson(map);

		// Records the batch this request belongs to; scroll and pull-down requests reuse the
		// current value, since only getData increments it.
		final int seq = requestSeq ;
		final PublicGetListTask task = new PublicGetListTask("", this, (ViewGroup) layout, parameters);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if(seq != requestSeq){
					return ;
				}
				Log.i("resultString", "----"+task.resultString);

				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false ;

				if(task.code==1000){

					// An empty page leaves messageList unchanged, so an empty pull-down result
					// keeps the old rows.
					if(task.PUBLIC_LIST!=null && task.PUBLIC_LIST.size()!=0 ){
						// A page is added to existing rows only when append is true. getData nulls
						// messageList first, so its first page is taken as the whole list instead.
						if(messageList!=null && messageList.size()!=0 ){
							if(append){
								// clearList is set only by pull-down, which empties the list here
								// just before the fresh first page is added.
								if(clearList && messageList!=null){
									messageList.removeAll(messageList);
								}
								for(int i = 0 ; i < task.PUBLIC_LIST.size(); i++){
									messageList.add(task.PUBLIC_LIST.get(i));
								}
							}
						}else{
							messageList=task.PUBLIC_LIST;
						}
					}

					if(messageList!=null && messageList.size()!=0 ){
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}

					has_goods=true;
					noGoods.setVisibility(View.GONE);
					// The adapter is built once per getData batch with that batch's uuid and
					// platform; later pages only notify it, because they add to the same list
					// object.
					if(adapter == null){
						adapter = new ShopkeeperMessageBoxAdapter(ShopkeeperMessageBoxActivity.this,messageList,uuid,platform);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);

					// For a first page (count 0) with a non-1000 code the empty-state layout is
					// shown instead, and the no-more text is hidden.
					if(count==0){
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				if(seq != requestSeq){
					return ;
				}
				Toast.makeText(ShopkeeperMessageBoxActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// A failure keeps rows already shown and switches to the empty state only when
				// there are none.
				if(messageList==null || messageList.size()==0){
					no_data_layout.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}

				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods=false;
				start = false ;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_return_btn: //返回按钮	
			/**按钮点击缩放动画**/
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
			finish();
			break;
		case R.id.spinner_text://服务站弹到框

			ServiceUtils.ButtonClickZoomInAnimation(spinner_text,0.95f);
			if (myPicPopupWindow != null) {
				// The popup is created only after getBound finds accounts, so in the UID 418 path
				// this tap does nothing; the spinner layout stays hidden there.
				myPicPopupWindow.showAsDropDown(spinner_layout, -10, -15);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout_refresh_view);

		//状态栏背景颜色
		ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);

		messageList = null ;
		InitView();

		if(Database.USER_MAP != null && Database.USER_MAP.get("status") != null){
			// status is the account type kept in USER_MAP; the UID 418 branch replaces it with
			// "3", and getBound's first account may replace it otherwise.
			platform = Database.USER_MAP.get("status"); //账号类型（1：门店2：微商城3：易快）
		}

		if(Constant.UID == 418){

			loadingData = true ;
			platform="3";
			//当前登录账户id
			if(Database.USER_MAP != null && Database.USER_MAP.get("uid") !=null){	
				mid = Database.USER_MAP.get("uid"); //uid	
			}
			getData(mid,platform);
		}else{

			getBound();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the first page each time the screen resumes, once loadingData is true.
		getData(mid,platform);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

}
