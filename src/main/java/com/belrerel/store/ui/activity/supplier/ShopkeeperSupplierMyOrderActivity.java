/*
 * Shows the signed-in user's orders in four status tabs, loaded from the server ten at a time, and
 * lets an order be accepted from the list. onCreate reads the starting status and resolves mid and
 * platform from Database.USER_MAP, but fetches nothing. The first fetch comes from onResume, which
 * goes through setTextViewChanged, TextViewChanged and getData to getOrderList. Scrolling to the
 * footer appends a page and pulling down reloads from offset zero. The fields start, has_goods,
 * orderList, adapter and requestSeq are shared by these paths and decide which requests are sent
 * and which replies are used.
 */
package com.belrerel.store.ui.activity.supplier;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperSupplierMyOrderAdapter;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ShopkeeperSupplierMyOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * handler takes accept requests from the adapter, which receives it in getOrderList;
	 * handler_window takes a position into boundList and reloads the current tab for that entry.
	 */
	private Handler handler_window, handler;

	private View layout;
	private RelativeLayout no_data_layout, spinner_layout;

	private ListView listview;
	private ShopkeeperSupplierMyOrderAdapter adapter;
	private NewPullToRefreshView list_PullToRefreshView;
	private View view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods;

	/**
	 * start is true while a list request is in flight, so scroll and pull-down can't send a second
	 * one; has_goods goes false after a non-1000 or failed reply and stops scroll paging until
	 * getData resets it.
	 */
	private boolean start = false, has_goods = true;
	/**
	 * Stays null until the first non-empty page arrives; after that the adapter shares this same
	 * list object, so later pages are added to it in place.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> orderList = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> boundList = new ArrayList<LinkedHashTreeMap<String, Object>>();

	private RelativeLayout left_return_btn;
	private TextView title_name;

	private RelativeLayout the_new_orders_lay, the_received_order_lay, the_in_delivery_lay, the_finished_lay;
	private TextView the_new_orders_line, the_received_order_line, the_in_delivery_line, the_finished_line;

	/**
	 * Only read by setTextViewChanged, which reloads only while this is true.
	 */
	private boolean loadingData = true;

	/**
	 * Bumped by getData; replies to list requests sent before the latest bump are ignored.
	 */
	private int requestSeq = 0;

	/**
	 * Becomes "2" in onCreate when the user's status is "1", or takes a bound shop's platform in
	 * handler_window.
	 */
	private String platform = "3";
	private String mid = "";
	/**
	 * Status codes used by TextViewChanged: "4" new, "5" received, "6" in delivery, "3" finished.
	 */
	private String status = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list_layout_supplier);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

		orderList = null;
		status = getIntent().getStringExtra("status");
		// A missing or empty extra opens the new-orders tab; AcceptOrder relaunches this screen
		// with "5".
		if (status == null || status.equals("")) {
			status = "4";
		}
		InitView();

		// If no uid is stored, mid stays empty and list requests send an empty mid.
		if (Database.USER_MAP != null && Database.USER_MAP.get("uid") != null) {
			mid = Database.USER_MAP.get("uid").toString();
		}

		if (Database.USER_MAP != null && Database.USER_MAP.get("status") != null) {
			// Only a stored status equal to the string "1" switches platform; any other value
			// keeps "3".
			if (Database.USER_MAP.get("status").equals("1")) {
				platform = "2";
			}

		}

	}

	/**
	 * On reply code 1000 the screen is replaced by a fresh instance on the received tab, so the
	 * accepted order is reloaded there; any other code or a failed request only shows a toast and
	 * keeps the current list.
	 */
	private void AcceptOrder(String oid, String order_code) {
		final HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("oid", oid);

		if (Database.USER_MAP != null && Database.USER_MAP.get("status") != null) {
			param.put("status", Database.USER_MAP.get("status"));
		}
		param.put("order_code", order_code);
		// The shared request parameters go in after oid, status and order_code, so a shared key
		// with the same name would replace them; interface is put last and always keeps its value.
		param.putAll(HttpRequest.getRequestParameters());
		param.put("interface", HttpURL.Interface_accept_order);
		String json = JsonHelper.toJson(param);
		final PublicGetTask task = new PublicGetTask("", ShopkeeperSupplierMyOrderActivity.this, (ViewGroup) layout, json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) { // 操作数据成功
					Toast.makeText(ShopkeeperSupplierMyOrderActivity.this, getResources().getString(R.string.order_success), Toast.LENGTH_SHORT).show();
					finish();
					startActivity(new Intent(ShopkeeperSupplierMyOrderActivity.this, ShopkeeperSupplierMyOrderActivity.class).putExtra("status", "5"));
				} else {
					Toast.makeText(ShopkeeperSupplierMyOrderActivity.this, getResources().getString(R.string.fail_to_order), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {

				Toast.makeText(ShopkeeperSupplierMyOrderActivity.this, getResources().getString(R.string.fail_to_order), Toast.LENGTH_SHORT).show();

			}
		});
	}

	@SuppressLint({ "InflateParams", "HandlerLeak" })
	private void InitView() { // 绑定控件

		// Footer row with the paging spinner and the no-more-orders text; inflated with no parent
		// because addFooterView attaches it.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		layout = findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		spinner_layout = (RelativeLayout) findViewById(R.id.spinner_layout);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(this.getResources().getString(R.string.the_order));
		spinner_layout.setVisibility(View.GONE);

		/************************************************ 绑定标题控件 ***************************************************************************/
		the_new_orders_lay = (RelativeLayout) this.findViewById(R.id.the_new_orders_lay);
		the_received_order_lay = (RelativeLayout) this.findViewById(R.id.the_received_order_lay);
		the_in_delivery_lay = (RelativeLayout) this.findViewById(R.id.the_in_delivery_lay);
		the_finished_lay = (RelativeLayout) this.findViewById(R.id.the_finished_lay);
		the_new_orders_line = (TextView) this.findViewById(R.id.the_new_orders_line);
		the_received_order_line = (TextView) this.findViewById(R.id.the_received_order_line);
		the_in_delivery_line = (TextView) this.findViewById(R.id.the_in_delivery_line);
		the_finished_line = (TextView) this.findViewById(R.id.the_finished_line);

		/************************************************ 绑定数据列表控件 *************************************************************************/
		list_PullToRefreshView = (NewPullToRefreshView) this.findViewById(R.id.refresh_view);
		listview = (ListView) this.findViewById(R.id.list_view);

		// set Color
		list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);
		the_new_orders_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_received_order_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_in_delivery_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_finished_line.setBackgroundColor(Database.colorvalue_default_maintone);

		// The footer counts in getCount, so the last visible position equals getCount minus one
		// only once the footer is on screen.
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: 10 orders plus the footer give 11 rows, so paging starts when scrolling
				// stops with position 10 visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (orderList != null && orderList.size() != 0) {
						if (has_goods) {
							if (!start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// The loaded row count is the offset: with 10 orders loaded this
								// asks for count 10, num 10; re false and data_type true make the
								// reply append.
								getOrderList(mid, platform, status, orderList.size(), null, false, true);
							}
						}
					}
				}
			}
		});

		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					// Offset 0 with re and data_type true makes the reply clear the list and
					// refill it; requestSeq is not bumped, so an older reply can still land.
					getOrderList(mid, platform, status, 0, (ViewGroup) layout, true, true);
				}
			}
		});

		// Accepts an order posted by the list adapter
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					Bundle bun = msg.getData();
					// Missing keys give null ids; any exception in handling is caught and printed.
					String _oid = bun.getString("oid");
					String order_code = bun.getString("order_code");
					switch (msg.what) {
					case 1:
						AcceptOrder(_oid, order_code);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Switches the order list to the selected bound shop
		handler_window = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// The position arrives as a string; a non-number or an index outside boundList
					// throws, is caught below, and nothing changes.
					int position = Integer.valueOf(msg.getData().getString("position"));
					switch (msg.what) {
					case 1:
						String plat = "";
						if (boundList.get(position).get("platform") != null && !boundList.get(position).get("platform").equals("")) {
							plat = boundList.get(position).get("platform").toString();
						}
						// Platform "1" maps to the shops label, "2" to the market label, anything
						// else to the chain store label.
						if (plat.equals("1")) {
							plat = getResources().getString(R.string.the_shops);
						} else if (plat.equals("2")) { // 商圈
							plat = getResources().getString(R.string.the_market);
						} else { // 连锁门店
							plat = getResources().getString(R.string.the_chain_store);
						}
						String name = "";
						if (boundList.get(position).get("name") != null && !boundList.get(position).get("name").equals("")) {
							name = boundList.get(position).get("name").toString();
						}
						// mid and platform change only when the entry has non-empty values;
						// setTextViewChanged then reloads the current tab with them.
						if (boundList.get(position).get("uid") != null && !boundList.get(position).get("uid").equals("")) {
							mid = boundList.get(position).get("uid").toString();
						}
						if (boundList.get(position).get("platform") != null && !boundList.get(position).get("platform").equals("")) {
							platform = boundList.get(position).get("platform").toString();
						}
						setTextViewChanged(status);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/********************************** 添加click事件 ******************************************************************************************/
		left_return_btn.setOnClickListener(this);
		the_new_orders_lay.setOnClickListener(this);
		the_received_order_lay.setOnClickListener(this);
		the_in_delivery_lay.setOnClickListener(this);
		the_finished_lay.setOnClickListener(this);

	}

	@SuppressLint("ResourceAsColor")
	private void TextViewChanged(int N) {
		// All underlines are hidden first so exactly one shows for N from 1 to 4; any other N
		// leaves all hidden and status unchanged, with no reload.
		the_new_orders_line.setVisibility(View.INVISIBLE);
		the_received_order_line.setVisibility(View.INVISIBLE);
		the_in_delivery_line.setVisibility(View.INVISIBLE);
		the_finished_line.setVisibility(View.INVISIBLE);
		switch (N) {
		case 1: // 新订单
			the_new_orders_line.setVisibility(View.VISIBLE);
			status = "4";
			getData(status);
			break;
		case 2: // 已接单
			the_received_order_line.setVisibility(View.VISIBLE);
			status = "5";
			getData(status);
			break;
		case 3: // 配送中
			the_in_delivery_line.setVisibility(View.VISIBLE);
			status = "6";
			getData(status);
			break;
		case 4: // 已完成
			the_finished_line.setVisibility(View.VISIBLE);
			status = "3";
			getData(status);
			break;
		default:
			break;
		}

	}

	/**
	 * Starts a clean load: scrolls to the top, clears the paging flags, drops the list and adapter
	 * so the next success builds a new adapter, and bumps requestSeq so replies for the previous
	 * tab or shop are ignored.
	 */
	private void getData(String status) {

		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);

		start = false;
		has_goods = true;
		orderList = null;
		adapter = null;
		requestSeq++;
		// With orderList null, re and data_type false make the reply's list become orderList
		// directly.
		getOrderList(mid, platform, status, 0, (ViewGroup) layout, false, false);

	}

	/**
	 * Maps a status code back to its tab; unknown codes do nothing.
	 */
	private void setTextViewChanged(String type) {
		if (loadingData) {
			if (type.equals("4")) {
				TextViewChanged(1);
			} else if (type.equals("5")) {
				TextViewChanged(2);
			} else if (type.equals("6")) {
				TextViewChanged(3);
			} else if (type.equals("3")) {
				TextViewChanged(4);
			}
		}
	}

	/**
	 * count is the offset and num the page size; re asks the reply to replace the loaded rows and
	 * data_type allows merging into an existing list; layout goes to the task and may be null.
	 */
	public void getOrderList(final String shops_id, final String platform, final String status, final int count, final ViewGroup layout, final boolean re, final boolean data_type) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("num", 10);
		param.put("count", count);
		param.put("mid", shops_id);
		param.put("status", status);
		param.put("platform", platform);
		param.putAll(HttpRequest.getRequestParameters());
		param.put("interface", HttpURL.Interface85);

		String json = JsonHelper.toJson(param);
		final PublicGetListTask task = new PublicGetListTask("", ShopkeeperSupplierMyOrderActivity.this, layout, json);
		// The sequence number at send time is compared in both callbacks against the current one.
		final int seq = requestSeq;
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (seq != requestSeq) {
					return;
				}
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (task.code == 1000) {
					if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
						// A page is merged only when rows already exist and data_type is true;
						// otherwise it becomes the list. Example: a refresh with 20 rows loaded
						// clears them and adds 10, leaving 10.
						if (orderList != null && orderList.size() != 0) {
							if (data_type) {
								if (re && orderList != null) {
									// Clearing in place keeps the adapter's reference to the same
									// list valid.
									orderList.removeAll(orderList);
								}
								int ad = 0;
								while (ad < task.PUBLIC_LIST.size()) {
									orderList.add(task.PUBLIC_LIST.get(ad));
									ad++;
								}
							}
						} else {
							orderList = task.PUBLIC_LIST;
						}
					}
					// The full-screen empty view shows whenever no rows remain after a successful
					// reply.
					if (orderList == null || orderList.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					// A 1000 reply with an empty page still leaves paging enabled.
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					// One adapter per getData cycle; later pages change the shared list, so a
					// notify is enough.
					if (adapter == null) {
						adapter = new ShopkeeperSupplierMyOrderAdapter(ShopkeeperSupplierMyOrderActivity.this, orderList, platform, handler);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} else {
					// Any code other than 1000 is treated as the end of data; on the first page
					// (count 0) the full-screen empty view replaces the footer text.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					if (count == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				if (seq != requestSeq) {
					return;
				}
				Toast.makeText(ShopkeeperSupplierMyOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Rows already loaded stay visible after a failure; only an empty list switches to
				// the empty view.
				if (orderList == null || orderList.size() == 0) {
					no_data_layout.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// Scroll paging stops until getData runs, but pull-down still works since it
				// checks only start.
				has_goods = false;
				start = false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the foreground, reloading the current tab
		// from offset 0; this is where the first fetch happens.
		setTextViewChanged(status);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* Title start */
		case R.id.the_new_orders_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_new_orders_lay, 0.95f);
			// Clicking a tab reloads it through TextViewChanged even when it is already selected.
			TextViewChanged(1);
			break;
		case R.id.the_received_order_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_received_order_lay, 0.95f);
			TextViewChanged(2);
			break;
		case R.id.the_in_delivery_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_in_delivery_lay, 0.95f);
			TextViewChanged(3);
			break;
		case R.id.the_finished_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_finished_lay, 0.95f);
			TextViewChanged(4);
			break;
		/* Title end */
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		default:
			break;
		}
	}

}
