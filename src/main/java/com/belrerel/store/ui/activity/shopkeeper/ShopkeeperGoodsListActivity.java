/*
 * Shows a shopkeeper's goods in a paged, pull-to-refresh list split into two status tabs, and lets
 * each item be moved between the two statuses after a confirmation dialog. onCreate either loads
 * the first tab directly or calls getBound, which fills boundList and the store popup, takes the
 * first store's uid and platform into mid and platform, and then loads the list. getGoodsList
 * requests 10 items from an offset and merges the reply into goodsList and the adapter. requestSeq
 * tags each request so that replies from an earlier tab or store are dropped. Rows post to
 * handler, which opens showAlertDialog; setTask sends the change and removes the row on success.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperGoodsListAdapter;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.dialog.MyPicPopupWindow;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ShopkeeperGoodsListActivity extends BaseActivity implements View.OnClickListener
{
	// Root list container, passed to the network tasks as their view group for first loads, header
	// refreshes, store lookups and status changes; footer paging passes null instead.
	private View layout;
	private RelativeLayout no_data_layout,left_return_btn;
	private RelativeLayout spinner_layout,
		the_all_orders_lay,the_pending_payment_lay,the_tobe_shipped_lay,
		the_already_shipped_lay,the_return_goods_lay;
	private TextView the_all_orders,the_pending_payment,the_tobe_shipped,
		the_already_shipped,the_return_goods,title_name,spinner_text,
		the_all_orders_line,the_pending_payment_line,
		the_tobe_shipped_line,the_already_shipped_line,
		the_return_goods_line,noGoods;
	
	// Footer inflated once and added to listview: loading_lay is shown while a further page loads,
	// and noGoods is shown when a page reply reports no more data or fails.
	private View view_loading;
	private LinearLayout loading_lay;
	
	private Handler handler;
	private Handler handler_window;
	
	// Set true when a scroll or pull request is issued and cleared when its reply arrives; both
	// listeners skip new requests while it is true, and getData clears it before starting a fresh
	// load.
	private boolean start = false;
	// Cleared when a page reply is not code 1000 or fails, which stops the scroll listener from
	// asking for more pages until getData or a later successful reply sets it again.
	private boolean has_goods = true;
	
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private ShopkeeperGoodsListAdapter adapter = null;//**代购商品列表adapter**//
	private ArrayList<LinkedHashTreeMap<String, Object>> goodsList = null;//**获取代购商品列表**//
	
	// Stores returned by getBound, in "shop" then "yk" order, each tagged with platform 1 or 3;
	// popup positions index into this list.
	private ArrayList<LinkedHashTreeMap<String, Object>> boundList = new ArrayList<LinkedHashTreeMap<String, Object>>();
	private MyPicPopupWindow myPicPopupWindow;//中间弹窗
	// Set true only after getBound found at least one store; until then setTextViewChanged ignores
	// tab reloads, including the one from onResume.
	private boolean loadingData = false;
	// Store selection sent with every list and status request; filled from boundList or, in the
	// UID branch of onCreate, platform comes from the user map.
	private String platform = "",mid = "";
	private String status = "1";//**商品状态(0默认1在售2不在售)**//
	private int requestSeq = 0;//**列表请求批次，getData时递增**//
	
	// Binds the views, sets the first two tab labels and hides the other three tabs, then attaches
	// the footer, listeners and both handlers; it must run after setContentView and before any
	// request, because every callback touches these fields.
	private void InitView()
	{
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		
		layout = findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		spinner_layout = (RelativeLayout) findViewById(R.id.spinner_layout);
		spinner_text = (TextView) findViewById(R.id.spinner_text);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.product_management));
		spinner_layout.setVisibility(View.GONE);
		the_all_orders_lay = (RelativeLayout) findViewById(R.id.the_all_orders_lay);
		the_pending_payment_lay = (RelativeLayout) findViewById(R.id.the_pending_payment_lay);
		the_tobe_shipped_lay = (RelativeLayout) findViewById(R.id.the_tobe_shipped_lay);
		the_already_shipped_lay = (RelativeLayout) findViewById(R.id.the_already_shipped_lay);
		the_return_goods_lay = (RelativeLayout) findViewById(R.id.the_return_goods_lay);
		the_all_orders = (TextView) findViewById(R.id.the_all_orders);
		the_pending_payment = (TextView) findViewById(R.id.the_pending_payment);
		the_tobe_shipped = (TextView) findViewById(R.id.the_tobe_shipped);
		the_already_shipped = (TextView) findViewById(R.id.the_already_shipped);
		the_return_goods = (TextView) findViewById(R.id.the_return_goods);
		the_all_orders_line = (TextView) findViewById(R.id.the_all_orders_line);
		the_pending_payment_line = (TextView) findViewById(R.id.the_pending_payment_line);
		the_tobe_shipped_line = (TextView) findViewById(R.id.the_tobe_shipped_line);
		the_already_shipped_line = (TextView) findViewById(R.id.the_already_shipped_line);
		the_return_goods_line = (TextView) findViewById(R.id.the_return_goods_line);
		
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);
		
		the_all_orders.setText(getResources().getString(R.string.goods_shelves));
		the_pending_payment.setText(getResources().getString(R.string.goods_off));
		the_tobe_shipped.setText(getResources().getString(R.string.the_other));
		the_already_shipped.setText(getResources().getString(R.string.the_other));
		the_return_goods.setText(getResources().getString(R.string.the_other));
		
		the_tobe_shipped_lay.setVisibility(View.GONE);
		the_already_shipped_lay.setVisibility(View.GONE);
		the_return_goods_lay.setVisibility(View.GONE);
		
		list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);
		the_all_orders_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_pending_payment_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_tobe_shipped_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_already_shipped_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_return_goods_line.setBackgroundColor(Database.colorvalue_default_maintone);
		
		// The footer counts as a list item, so getCount is one more than goodsList.size(), which
		// the scroll check relies on.
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case SCROLL_STATE_IDLE:
					
					// True when the footer is the last visible row. Example: 10 goods plus the
					// footer give a count of 11, so last position 10 triggers a request with
					// offset goodsList.size() = 10 for the next page.
					if (view.getLastVisiblePosition() == (view.getCount()
							- 1) && goodsList != null && goodsList.size() != 0 && has_goods)
					{
						if (!start)
						{
							start = true;
							
							loading_lay.setVisibility(View.VISIBLE);
							
							// Null view group, clearData false and addData true, so the reply is
							// appended to the current list.
							getGoodsList(mid, platform, status, goodsList.size(),null,false,true);
						}
					}
					
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				case SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

			}
		});

		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener()
				{

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view)
					{
						if (!start)
						{
							start = true;
							// Offset 0 with clearData and addData both true empties goodsList and
							// refills it with the first page; requestSeq is not bumped, so a
							// pending page reply from the same tab still applies.
							getGoodsList(mid, platform, status, 0, (ViewGroup) layout,true,true);
						}
					}
				});
		
		handler = new Handler(){

			// Receives row messages from the adapter whose bundle holds gid, status and position
			// as strings; a missing key or a non-numeric position ends in the catch block and is
			// only logged.
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					Bundle bundle = msg.getData();
					String gid = bundle.getString("gid");
					String goods_status = bundle.getString("status");
					int position = Integer.valueOf(bundle.getString("position"));
					
					switch (msg.what)
					{
					case 1://**庫存**//
						// Platform "3" stores use status values 1 and 2, others 1 and 0, and the
						// dialog always targets the opposite value. Example: platform "3" with
						// status "1" sends 2; a status outside these pairs opens no dialog.
						if(platform.equals("3"))
						{
							if(goods_status.equals("1"))//**上架**//
							{
								showAlertDialog(getResources().getString(R.string.confirm_off_the_shelf), gid, position, 2);//**1表示上架,2表示下架**//
							}
							else if(goods_status.equals("2"))//**下架**//
							{
								showAlertDialog(getResources().getString(R.string.confirm_shelves), gid, position, 1);//**1表示上架,2表示下架**//
							}
						}
						else
						{
							if(goods_status.equals("1"))//**上架**//
							{
								showAlertDialog(getResources().getString(R.string.confirm_off_the_shelf), gid, position, 0);//**1表示上架,0表示下架**//
							}
							else if(goods_status.equals("0"))//**下架**//
							{
								showAlertDialog(getResources().getString(R.string.confirm_shelves), gid, position, 1);//**1表示上架,0表示下架**//
							}
						}
						
						break;
					default:
						break;
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		
		//**為 popupwindow看的箭頭所記錄相關所設的 handler**//
		handler_window = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					Bundle bundle = msg.getData();
					int position = Integer.valueOf(bundle.getString("position"));
					
					switch (msg.what)
					{
					case 1:
						String str = "";
						
						str = boundList.get(position).get("platform") != null
								&& !boundList.get(position).get("platform").equals("")
										? boundList.get(position).get("platform").toString() : "";
					
						// A platform of "1" picks the shop label and any other value the
						// chain-store label; that label is shown only when the entry has no name.
						String platform_str = str.equals("1") ? getResources().getString(R.string.the_shops) : getResources().getString(R.string.the_chain_store);
						
						String store_name = boundList.get(position).get("name") != null
								&& !boundList.get(position).get("name").equals("")
										? boundList.get(position).get("name").toString() : platform_str;
						
						spinner_text.setText(store_name);
						
						if(boundList.get(position).get("uid") != null
								&& !boundList.get(position).get("uid").equals(""))
						{
							mid = boundList.get(position).get("uid").toString();
						}
						
						if(boundList.get(position).get("platform") != null
								&& !boundList.get(position).get("platform").equals(""))
						{
							platform = boundList.get(position).get("platform").toString();
						}
						
						// Goes through setTextViewChanged, so the reload only happens once
						// loadingData is true.
						setTextViewChanged("1");
						
						break;
					default:
						break;
					}
					
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		
		left_return_btn.setOnClickListener(this);
		spinner_text.setOnClickListener(this);
		the_all_orders_lay.setOnClickListener(this);
		the_pending_payment_lay.setOnClickListener(this);
	}
	
	// Hides all five underlines, then shows the chosen one, stores the matching status and
	// reloads; any value other than 1 or 2 leaves every underline hidden and loads nothing.
	private void TextViewChanged(int c)
	{
		the_all_orders_line.setVisibility(View.INVISIBLE);
		the_pending_payment_line.setVisibility(View.INVISIBLE);
		the_tobe_shipped_line.setVisibility(View.INVISIBLE);
		the_already_shipped_line.setVisibility(View.INVISIBLE);
		the_return_goods_line.setVisibility(View.INVISIBLE);
		
		switch (c)
		{
		case 1:
			the_all_orders_line.setVisibility(View.VISIBLE);
			
			status = "1";
			getData(status);
			
			break;
		case 2:
			the_pending_payment_line.setVisibility(View.VISIBLE);
			
			status = "2";
			getData(status);
			
			break;
		default:
			break;
		}
	}
	
	// Resets all paging state so the next successful reply replaces the list and builds a new
	// adapter instead of merging.
	private void getData(String status)
	{
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = false;
		has_goods = true;
		goodsList = null;
		adapter = null;
		// Bumping the sequence makes any reply still in flight from the previous tab, store or
		// refresh return early in getGoodsList.
		requestSeq++;
		
		// With goodsList null, clearData and addData are not consulted; the reply is assigned
		// directly as the new list.
		getGoodsList(mid, platform, status, 0, (ViewGroup) layout,false,false);
	}
		
	// Maps "1" or "2" to a tab reload, but only after getBound succeeded; other strings do
	// nothing.
	private void setTextViewChanged(String str)
	{
		if(loadingData)
		{
			if(str.equals("1"))
			{
				TextViewChanged(1);
			}
			else if(str.equals("2"))
			{
				TextViewChanged(2);
			}
		}
	}
	/**	
	* <b>描述:</b><p> 
	* 要為活動下了第二個按鈕.因此您需要實現View.OnClickListener接口，
	* 並在您的活動中實現onClick（）回調方法。
	* <p>
	* @param v
	* <b>用法:</b><p>onClick(View v)
	* <p>
	 */
	@Override
	@Instrumented
	public void onClick(View v)
	{
		/**
		* 此方法將在您註冊此OnClickListener的每個View上調用
		* ，這就是為什麼您必須首先定義Button的ID
		* 然後應用switch語句以在點擊該視圖時執行操作
		* 當有兩個或更多可以點擊的視圖使用統一的onClick()，此功能功能特別有用。
		 */
		VdsAgent.onClick(this, v);

		switch (v.getId())
		{
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
			
			finish();
			break;
		case R.id.the_all_orders_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_all_orders_lay,0.95f);
			
			TextViewChanged(1);
			break;
			
		case R.id.the_pending_payment_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_pending_payment_lay,0.95f);
			
			TextViewChanged(2);
			break;
		case R.id.spinner_text:
			ServiceUtils.ButtonClickZoomInAnimation(spinner_text,0.95f);
			
			// The popup exists only after getBound found at least one store, so before that a tap
			// on the spinner text does nothing.
			if (null != myPicPopupWindow)
			{
				VdsAgent.showAsDropDown(myPicPopupWindow, spinner_layout, -10, -15);
			}
			
			break;
		}
	}
	
	/**
	* <b>描述</b><p>在创建时调用,在这里您将创建活动
	* 将创建，调用setContentView等
	* <p>
	* @param savedInstanceState
	* <b>用法:</b><p>onCreate(Bundle savedInstanceState)
	* <p>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_order_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

		// Starts from an empty list so the first successful reply builds the adapter.
		goodsList = null;

		InitView();
		
		// In this branch no store list is fetched. platform comes from the user's "status" and
		// getGoodsList sends the user's own uid as mid.
		if(Constant.UID == 418)
		{
			if(Database.USER_MAP != null && Database.USER_MAP.get("status") != null)
				platform = Database.USER_MAP.get("status");
			TextViewChanged(1);
		}
		else
		{
			getBound();
		}
	}

	/**
	* <b>描述</b><p>开始启动时调用该方法,只有在call之后才调用该方法onCreate()，
	* 如果已停止，则在调用onStop()后也会调用它。
	* <p>
	* <b>用法:</b><p>onStart()
	* <p>
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	* <b>描述</b><p>此方法在该活动开始与用户互动时调用
	* <p>
	* <b>用法:</b><p>onResume()
	* <p>
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reloads the current tab from offset 0 each time the activity resumes, as long as
		// loadingData is true.
		setTextViewChanged(status);
	}
	
	// Sends the new status for gid under the current platform. On code 1000 the row at position is
	// removed, since the item now belongs to the other tab; position is the index the row had when
	// its message was sent.
	public void setTask(final String gid,final int position,int its_status)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("gid", gid);
		map.put("platform", platform);
		map.put("status", its_status);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface89);
		
		String url_params = JsonHelper.toJson(map);
		final PublicGetTask task = new PublicGetTask("", this, (ViewGroup) layout, url_params);
		task.execute(new TaskCallback()
		{
			
			public void onSucceed()
			{
				if(task.code == 1000)
				{
					goodsList.remove(position);
					
					adapter.notifyDataSetChanged();
					VdsAgent.showToast(Toast.makeText(ShopkeeperGoodsListActivity.this, getResources().getString(R.string.the_success), Toast.LENGTH_SHORT));
				}
				else if(task.code == 1007)//**未授权店铺**//
				{
					VdsAgent.showToast(Toast.makeText(ShopkeeperGoodsListActivity.this, getResources().getString(R.string.unauthorized_shops), Toast.LENGTH_SHORT));
				}
				else
				{VdsAgent.showToast(Toast.makeText(ShopkeeperGoodsListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT));}
			}
			
			public void onFailed()
			{
				VdsAgent.showToast(Toast.makeText(ShopkeeperGoodsListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
			}
		});
	}
	
	// Fetches the user's bound stores. On success, every entry found goes into boundList, the
	// first entry becomes the current store, the popup is built, and the current tab loads. With
	// no stores, or on failure, the empty layout stays visible and loadingData stays false.
	public void getBound()
	{
		HashMap<String, Object> mapp = new HashMap<String, Object>();
		mapp.put("token", Database.USER_MAP.get("token"));
		mapp.putAll(HttpRequest.getRequestParameters());
		mapp.put("interface", HttpURL.Interface84);//**網絡接口**//
		String url_param = JsonHelper.toJson(mapp);
		
		final PublicGetMapTask task = new PublicGetMapTask("",this,(ViewGroup) layout,url_param);
		task.execute(new TaskCallback()
		{
			
			@Override
			public void onSucceed()
			{
				loadingData = false;
				
				// The empty layout is shown first and is hidden only when at least one store is
				// parsed below.
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
				
				if(boundList != null && boundList.size() != 0)
					boundList.removeAll(boundList);

				if(task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0)
				{
					try
					{
						// "shop" is checked before "yk", so when both exist the shop entry is
						// index 0 and becomes the default store. A failed cast is swallowed, and
						// any entries already added are kept.
						if(task.mapLIST.get("shop") != null && !task.mapLIST.get("shop").equals(""))
						{
							@SuppressWarnings("unchecked")
							LinkedHashTreeMap<String, Object> map = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("shop");
							map.put("platform", 1);
							
							boundList.add(map);
						}
						
						if(task.mapLIST.get("yk") != null && !task.mapLIST.get("yk").equals(""))
						{
							@SuppressWarnings("unchecked")
							LinkedHashTreeMap<String, Object> map = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("yk");
							map.put("platform", 3);
							
							boundList.add(map);
						}
					}catch (Exception e)
					{
					}
					if(boundList != null && boundList.size() != 0)
					{
						loadingData = true;
						
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
						
						spinner_layout.setVisibility(View.VISIBLE);
						
						String str = "";
						
						str = boundList.get(0).get("platform") != null
								&& !boundList.get(0).get("platform").equals("")
										? boundList.get(0).get("platform").toString() : "";
					
						String platform_str = str.equals("1") ? getResources().getString(R.string.the_shops) : getResources().getString(R.string.the_chain_store);
						
						String store_name = boundList.get(0).get("name") != null
								&& !boundList.get(0).get("name").equals("")
										? boundList.get(0).get("name").toString() : platform_str;
						
						spinner_text.setText(store_name);
						
						// The popup posts the chosen index to handler_window, which reads the same
						// boundList.
						myPicPopupWindow = new MyPicPopupWindow(ShopkeeperGoodsListActivity.this,handler_window,boundList);
						
						if(boundList.get(0).get("uid") != null
								&& !boundList.get(0).get("uid").equals(""))
						{
							mid = boundList.get(0).get("uid").toString();
						}
						
						if(boundList.get(0).get("platform") != null
								&& !boundList.get(0).get("platform").equals(""))
						{
							platform = boundList.get(0).get("platform").toString();
						}
						
						// status is still "1" on the first load, so the first tab is loaded.
						setTextViewChanged(status);
					}
				}
			}

			@Override
			public void onFailed()
			{
				loadingData = false;
				
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
			}
		});
	}
	
	// Requests one page: num is the page size of 10 and count is the offset. The reply is applied
	// only if requestSeq has not changed since the call; clearData empties the list before
	// appending, and addData decides whether a reply is merged into an existing non-empty list at
	// all.
	public void getGoodsList(String mid,String platform,String status,final int count,ViewGroup view_group,final boolean clearData,final boolean addData)
	{
		HashMap<String , Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("num", 10);
		map.put("count", count);
		map.put("status", status);
		map.put("interface", HttpURL.Interface88);
		map.put("platform", platform);
		// In this branch the mid argument is ignored and the user's own uid is sent; if the user
		// map has no uid, no mid is sent.
		if(Constant.UID == 418)
		{
			if(Database.USER_MAP != null && Database.USER_MAP.get("uid") != null)
				map.put("mid", Database.USER_MAP.get("uid").toString());
		}
		else
		{
			map.put("mid", mid);
		}
		map.putAll(HttpRequest.getRequestParameters());
		
		String url_params = JsonHelper.toJson(map);
		final PublicGetListTask task = new PublicGetListTask("",ShopkeeperGoodsListActivity.this,view_group,url_params);
		// Captured at send time and compared in both callbacks against the current field, which
		// getData increments.
		final int seq = requestSeq;
		task.execute(new TaskCallback()
		{
			
			@Override
			public void onSucceed()
			{
				if(seq != requestSeq)
					return;
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				start = false;
				
				if(task.code == 1000)
				{
					if(task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0)
					{
						// With a non-empty list, the reply is appended only when addData is true,
						// and clearData first empties it. Example: a refresh on 25 rows clears
						// them and adds the new 10. With no current list, the reply becomes the
						// list and the adapter is dropped so it is rebuilt around it. An empty
						// page leaves goodsList unchanged.
						if(goodsList != null && goodsList.size() != 0)
						{
							if(addData)
							{
								if(clearData)
								{
									if(goodsList != null)
										goodsList.removeAll(goodsList);
								}
								
								for(int i = 0; i < task.PUBLIC_LIST.size(); i++)
								{
									goodsList.add(task.PUBLIC_LIST.get(i));
								}
							}
						}
						else
						{
							goodsList = task.PUBLIC_LIST;
							adapter = null;
						}
					}
					if(goodsList != null && goodsList.size() != 0)
					{						
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					else
					{
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					
					// Any code-1000 reply, even an empty page, keeps paging enabled.
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					if(adapter == null)
					{
						// The adapter is built over goodsList itself, so later appends and
						// removals only need notifyDataSetChanged.
						adapter = new ShopkeeperGoodsListAdapter(ShopkeeperGoodsListActivity.this,goodsList,handler,platform);
						listview.setAdapter(adapter);
					}
					else
						adapter.notifyDataSetChanged();
				}
				else
				{
					// Any code other than 1000 is treated as the end of the list. At offset 0 the
					// empty layout is shown instead, and the footer message is hidden.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					
					if(count == 0)
					{
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
						
						noGoods.setVisibility(View.GONE);
					}
				}
				
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed()
			{
				// A stale failure is ignored, like a stale success, so it cannot clear flags set
				// by a newer load.
				if(seq != requestSeq)
					return;
				VdsAgent.showToast(Toast.makeText(ShopkeeperGoodsListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
				
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				// Rows already shown stay visible after a failed page; the empty layout appears
				// only when nothing is loaded.
				if(goodsList == null || goodsList.size() == 0)
				{
					no_data_layout.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				
				has_goods = false;
				start = false;
			}
		});
	}
	
	// The button placed with setPositiveButton carries the cancel label and only dismisses; the
	// one placed with setNegativeButton carries the determine label, dismisses, and then calls
	// setTask with the values captured here.
	public void showAlertDialog(String message,final String gid,final int position,final int its_status)
	{
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog,int which)
			{
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.determine),new DialogInterface.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog,int which)
			{
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
	
				setTask(gid,position,its_status);
			}
		});
		
		builder.create().show();
	}
}
