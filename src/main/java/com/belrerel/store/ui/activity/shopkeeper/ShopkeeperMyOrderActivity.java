/*
 * Shows a shopkeeper the orders of each bound shop, filtered by status tab, with pull-to-refresh
 * and scroll-to-end paging. onCreate builds the views, then getBound loads the bound shops into
 * boundList and takes the first shop's uid and platform as mid and platform. If at least one shop
 * exists, it loads the current status tab through setTextViewChanged, TextViewChanged, getData and
 * getOrderList, which fetches ten orders at a time into orderList behind one adapter. Row actions
 * come back from the adapter through handler, open a confirm dialog, and setTask posts the new
 * status. The flags start, has_goods and loadingData and the counter listSerial are shared across
 * the callbacks to gate requests and to drop stale replies.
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
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperMyOrderAdapter;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.dialog.MyPicPopupWindow;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ShopkeeperMyOrderActivity extends BaseActivity implements
		View.OnClickListener {
	
	private NewPullToRefreshView list_PullToRefreshView;
	private TextView title_name, noGoods; // 頭部
	private RelativeLayout spinner_layout, left_return_btn;
	private RelativeLayout no_data_layout;
	private ListView listview;
	private View view_loading;
	/**
	 * Set true before a scroll or refresh request and cleared by both getOrderList callbacks and
	 * by getData, so a second paging request cannot start while one is in flight.
	 */
	private boolean start = false; // 是否啟動加載功能
	/**
	 * Cleared when the server answers with a code other than 1000 or the request fails, which
	 * stops scroll-to-end paging until a 1000 reply or getData sets it back to true.
	 */
	private boolean has_goods = true; // 是否還有更多數据
	/**
	 * True only after getBound has parsed at least one bound shop; setTextViewChanged does nothing
	 * while it is false.
	 */
	private boolean loadingData = false;
	/**
	 * Null means nothing is loaded for the current tab. getData nulls it, the first page replaces
	 * it with the task's list, and later pages are appended in place.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> orderList = null; /* 數據流 */
	private ShopkeeperMyOrderAdapter adapter; /* 列表適配器 */
	private RelativeLayout the_all_orders_lay, the_pending_payment_lay,
			the_tobe_shipped_lay, the_already_shipped_lay,
			the_return_goods_lay;
	private TextView the_all_orders, the_pending_payment, the_tobe_shipped,
			the_already_shipped, the_return_goods, spinner_text;
	private TextView the_all_orders_line, the_pending_payment_line,
			the_tobe_shipped_line, the_already_shipped_line,
			the_return_goods_line;
	private Handler handler, handler_window;
	/* 店鋪列表 */
	private ArrayList<LinkedHashTreeMap<String, Object>> boundList = new ArrayList<LinkedHashTreeMap<String, Object>>();
	/**
	 * Created only after bound shops arrive, so until then a tap on the spinner text opens
	 * nothing.
	 */
	private MyPicPopupWindow myPicPopupWindow; /* 顯示自定義窗口小部件 */
	private View layout;
	private LinearLayout loading_lay;
	/**
	 * Both platform and mid come from the selected bound shop. Every order request sends them, and
	 * status changes also send platform.
	 */
	private String platform = ""; /* 平台 */
	private  String mid = ""; /* 商家ID */
	/**
	 * Status code of the current tab, "0" to "3"; the first tab, "1", is the default.
	 */
	private String status = "1"; /* 訂單狀態 */
	/**
	 * Incremented by getData. Each getOrderList call captures it, and its callbacks return early
	 * when it has changed, so a reply for an earlier tab or shop cannot overwrite the new list.
	 */
	private int listSerial = 0; /* 當前列表請求序號 */

	/* 初始化頁面控件 */
	private void InitView() {
		// Footer row of the list; loading_lay and noGoods live inside it and are toggled by the
		// paging callbacks.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		// Handed to every network task as its view group.
		layout=findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		/* 标题部分 */
		spinner_layout = (RelativeLayout) findViewById(R.id.spinner_layout);
		spinner_text = (TextView) findViewById(R.id.spinner_text);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.order_management));
		// Hidden until getBound finds at least one shop.
		spinner_layout.setVisibility(View.GONE);
		the_all_orders_lay = (RelativeLayout) findViewById(R.id.the_all_orders_lay); // 待發貨
		the_pending_payment_lay = (RelativeLayout) findViewById(R.id.the_pending_payment_lay); // 配送中
		the_tobe_shipped_lay = (RelativeLayout) findViewById(R.id.the_tobe_shipped_lay); // 完成
		the_already_shipped_lay = (RelativeLayout) findViewById(R.id.the_already_shipped_lay);
		the_return_goods_lay = (RelativeLayout) findViewById(R.id.the_return_goods_lay);
		the_all_orders = (TextView) findViewById(R.id.the_all_orders); //待發貨
		the_pending_payment = (TextView) findViewById(R.id.the_pending_payment); //配送中
		the_tobe_shipped = (TextView) findViewById(R.id.the_tobe_shipped); //完成
		the_already_shipped = (TextView) findViewById(R.id.the_already_shipped);
		the_return_goods = (TextView) findViewById(R.id.the_return_goods);
		the_all_orders_line = (TextView) findViewById(R.id.the_all_orders_line);
		the_pending_payment_line = (TextView) findViewById(R.id.the_pending_payment_line);
		the_tobe_shipped_line = (TextView) findViewById(R.id.the_tobe_shipped_line);
		the_already_shipped_line = (TextView) findViewById(R.id.the_already_shipped_line);
		the_return_goods_line = (TextView) findViewById(R.id.the_return_goods_line);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);
		// Tab labels in order map to these status codes in TextViewChanged: first tab 1, second 2,
		// third 3, fourth 0. The fifth tab is hidden and gets no click listener.
		the_all_orders.setText(getResources().getString(R.string.the_tobe_shipped));
		the_pending_payment.setText(getResources().getString(R.string.in_delivery));
		the_tobe_shipped.setText(getResources().getString(R.string.the_complete));
		the_already_shipped.setText(getResources().getString(R.string.the_other));
		the_return_goods.setText(getResources().getString(R.string.the_other));
		the_return_goods_lay.setVisibility(View.GONE);
		list_PullToRefreshView
				.setBackgroundColor(Database.colorvalue_background_main);
		/* 設置分隔長條顏色 */
		the_all_orders_line
				.setBackgroundColor(Database.colorvalue_default_maintone);
		the_pending_payment_line
				.setBackgroundColor(Database.colorvalue_default_maintone);
		the_tobe_shipped_line
				.setBackgroundColor(Database.colorvalue_default_maintone);
		the_already_shipped_line
				.setBackgroundColor(Database.colorvalue_default_maintone);
		the_return_goods_line
				.setBackgroundColor(Database.colorvalue_default_maintone);
		/* 添加footerView */
		listview.addFooterView(view_loading);
		/* 滑動部份事件監聽 */
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑動結束
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// Paging only starts once a first page exists and the server has not signalled
					// the end; start blocks a duplicate request.
					if (orderList != null && orderList.size() != 0
							&& has_goods) {
						if (!start) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							// The offset is the number of rows already held, so with 20 rows it
							// asks from row 20 for ten more. item_flag true appends the reply and
							// get_All false keeps the existing rows.
							getOrderList(mid, platform, status, orderList.size(), null, false, true); /* 獲取訂單列表 */
						}
					}

				}
			}
		});
		/* 刷新部分事件監聽 */
		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						/* 下来刷新获取第0到10条内容 */
						if (!start) {
							start = true;
							// Offset 0 with get_All true, so on success the rows already shown are
							// cleared and replaced by the first page, in the same list object the
							// adapter already uses.
							getOrderList(mid, platform, status, 0, (ViewGroup) layout, true, true); /* 獲取訂單列表 */
						}
					}
				});

		/* 獲取子列表傳入的數據 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Messages come from ShopkeeperMyOrderAdapter, which receives this handler.
					// The bundle carries oid and the row position as a string. what 1 asks to
					// confirm shipment and what 2 asks to confirm receipt. A missing or
					// non-numeric position throws and is only printed.
					Bundle bundle = msg.getData();
					String oid = bundle.getString("oid");
					int position = Integer.valueOf(bundle.getString("position")); /* 列表位置 */
					switch (msg.what) {
						case 1:
							showAlertDialog(getResources().getString(R.string.confirm_shipment2), oid,position,1);
							break;
						case 2:
							showAlertDialog(getResources().getString(R.string.confirm_receipt2), oid,position,2);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Given to MyPicPopupWindow. Message what 1 carries an index into boundList and switches
		// to that shop.
		handler_window = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					Bundle bundle = msg.getData();
					int position = Integer.valueOf(bundle.getString("position")); /* 列表位置 */
					switch (msg.what) {
						case 1:
							/*店鋪平台*/
							String pt = ""; /* 來源平台 */
							if (boundList.get(position).get("platform") != null
									&& !boundList.get(position).get("platform")
									.equals("")) {
								pt = boundList.get(position).get("platform")
										.toString();
							}
							// Platform "1" shows the shops label, "2" the market label, and
							// anything else, including an empty value, the chain store label. This
							// name is used only when the shop has no name.
							String platform_name = pt.equals("1") ? getResources()
									.getString(R.string.the_shops) : pt
									.equals("2") ? getResources().getString(
									R.string.the_market) : getResources()
									.getString(R.string.the_chain_store);
							String name = boundList.get(position).get("name") != null
									&& !boundList.get(position).get("name")
									.equals("") ? boundList.get(position)
									.get("name").toString() : platform_name;
							spinner_text.setText(name);
							// mid and platform keep their previous values when the chosen entry
							// lacks uid or platform.
							if (boundList.get(position).get("uid") != null
									&& !boundList.get(position).get("uid")
									.equals("")) {
								mid = boundList.get(position).get("uid")
										.toString();
							}
							if (boundList.get(position).get("platform") != null
									&& !boundList.get(position).get("platform")
									.equals("")) {
								platform = boundList.get(position)
										.get("platform").toString();
							}
							// Switching shop always returns to the first tab, status 1, through
							// the loadingData gate.
							setTextViewChanged("1");
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The hidden fifth tab gets no listener.
		left_return_btn.setOnClickListener(this);
		spinner_text.setOnClickListener(this);
		the_all_orders_lay.setOnClickListener(this);
		the_pending_payment_lay.setOnClickListener(this);
		the_tobe_shipped_lay.setOnClickListener(this);
		the_already_shipped_lay.setOnClickListener(this);
	}

	/* textview修改 */
	private void TextViewChanged(int type) {
		/* 导航栏项恢复初始化 */
		the_all_orders_line.setVisibility(View.INVISIBLE);
		// Every underline is hidden first, so at most one stays visible after the switch.
		the_pending_payment_line.setVisibility(View.INVISIBLE);
		the_tobe_shipped_line.setVisibility(View.INVISIBLE);
		the_already_shipped_line.setVisibility(View.INVISIBLE);
		the_return_goods_line.setVisibility(View.INVISIBLE);
		// type maps to the status code. Any other value leaves all underlines hidden and loads
		// nothing.
		switch (type) {
		case 0:
			// Status 0 belongs to the fourth tab.
			the_already_shipped_line.setVisibility(View.VISIBLE);
			status = "0";
			getData(status);
			break;
		case 1:
			the_all_orders_line.setVisibility(View.VISIBLE); /* 待發貨下線 */
			status = "1";
			getData(status);
			break;
		case 2:
			the_pending_payment_line.setVisibility(View.VISIBLE); /* 配送中下線 */
			status = "2";
			getData(status);
			break;
		case 3:
			the_tobe_shipped_line.setVisibility(View.VISIBLE); /* 完成下線 */
			status = "3";
			getData(status);
			break;
		default:
			break;
		}
	}

	/* 獲取商戶訂單 */
	private void getData(String status) {
		/* 隱藏其他信息 */
		noGoods.setVisibility(View.GONE);
		/* 顯示到ListView開頭 */
		listview.setSelection(0);
		// Resets paging for a fresh list. Nulling adapter makes the next successful reply build
		// and bind a new adapter.
		start = false;
		has_goods = true;
		orderList = null;
		adapter = null;
		// Makes replies of requests still in flight stale.
		listSerial++;

		// Offset 0 with both flags false. Because orderList is now null, the first page is
		// assigned directly rather than merged.
		getOrderList(mid, platform, status, 0, (ViewGroup) layout, false, false); /* 獲取訂單列表 */

	}

	/**
	 * Loads a tab only once bound shops exist. Strings other than "0" to "3" do nothing.
	 */
	private void setTextViewChanged(String status) {
		if (loadingData) {
			if (status.equals("1")) {
				TextViewChanged(1);
			} else if (status.equals("2")) {
				TextViewChanged(2);
			} else if (status.equals("3")) {
				TextViewChanged(3);
			} else if (status.equals("0")) {
				TextViewChanged(0);
			}
		}
	}

	/* 獲取商戶所綁定的所有平台店鋪 */
	public void getBound() {
		// Asks for the shops bound to the logged-in user, identified by token, via Interface84.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("token", Database.USER_MAP.get("token"));
		hashMap.putAll(HttpRequest.getRequestParameters());
		hashMap.put("interface", HttpURL.Interface84);
		String json = JsonHelper.toJson(hashMap);
		final PublicGetMapTask task = new PublicGetMapTask("", this, (ViewGroup) layout, json);

		task.execute(new TaskCallback() {
			public void onSucceed() {

				// Starts from the empty state and switches back only once at least one shop has
				// been parsed.
				loadingData = false;
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);

				if (boundList != null && boundList.size() != 0) {
					// Empties the previous entries so a repeated call does not duplicate shops.
					boundList.removeAll(boundList);
				}

				if (task.code == 1000) {
					if (task.mapLIST != null && task.mapLIST.size() != 0) {
						try {
							// Each present "shop", "mall" and "yk" entry is tagged with platform
							// 1, 2 or 3 and appended in that order, so index 0 is the first one
							// present. A failed cast is swallowed, and entries added before it are
							// kept.
							if (task.mapLIST.get("shop") != null
									&& !task.mapLIST.get("shop").equals("")) {
								LinkedHashTreeMap<String, Object> sp = (LinkedHashTreeMap<String, Object>) task.mapLIST
										.get("shop");
								sp.put("platform", 1); /* 商鋪 */
								boundList.add(sp);
							}
							if (task.mapLIST.get("mall") != null
									&& !task.mapLIST.get("mall").equals("")) {
								LinkedHashTreeMap<String, Object> sm = (LinkedHashTreeMap<String, Object>) task.mapLIST
										.get("mall");
								sm.put("platform", 2); /* 商城 */
								boundList.add(sm);
							}
							if (task.mapLIST.get("yk") != null
									&& !task.mapLIST.get("yk").equals("")) {
								LinkedHashTreeMap<String, Object> yk = (LinkedHashTreeMap<String, Object>) task.mapLIST
										.get("yk");
								yk.put("platform", 3);
								boundList.add(yk);
							}

						} catch (Exception e) {
						}

						if (boundList != null && boundList.size() != 0) {

							// Opens the gate that setTextViewChanged checks.
							loadingData = true;
							no_data_layout.setVisibility(View.GONE);
							list_PullToRefreshView
									.setVisibility(View.VISIBLE);
							/* 第一次打開默認第一個 */
							spinner_layout.setVisibility(View.VISIBLE);

							String pt = ""; /* 來源平台 */
							if (boundList.get(0).get("platform") != null
									&& !boundList.get(0).get("platform")
											.equals("")) {
								pt = boundList.get(0).get("platform")
										.toString();
							}
							String platform_name = pt.equals("1") ? getResources()
									.getString(R.string.the_shops) : pt
									.equals("2") ? getResources().getString(
									R.string.the_market) : getResources()
									.getString(R.string.the_chain_store);
							String name = boundList.get(0).get("name") != null
									&& !boundList.get(0).get("name").equals("") ? boundList
									.get(0).get("name").toString()
									: platform_name;
							spinner_text.setText(name);
							myPicPopupWindow = new MyPicPopupWindow(
									ShopkeeperMyOrderActivity.this, handler_window,
									boundList);
							// The first shop's uid and platform become the defaults for order
							// requests.
							if (boundList.get(0).get("uid") != null
									&& !boundList.get(0).get("uid")
											.equals("")) {
								mid = boundList.get(0).get("uid").toString();
							}
							if (boundList.get(0).get("platform") != null
									&& !boundList.get(0).get("platform")
											.equals("")) {
								platform = boundList.get(0).get("platform")
										.toString();
							}
							// Loads the current tab, "1" on first launch.
							setTextViewChanged(status);

						} 
					}
				}
			}

			// With no shop list, the empty layout stays and no order load is attempted.
			public void onFailed() {
				loadingData = false;
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
			}
		});
	}

	/* 獲取商戶商家訂單列表 */
	public void getOrderList(String mid, String platform, String status, int count, ViewGroup viewGroup, boolean get_All, boolean item_flag) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("token", Database.USER_MAP.get("token"));
		// num is the page size and count is the offset of the first row.
		hashMap.put("num", 10); /* 每頁顯示數 */
		hashMap.put("count", count); /* 起始條數 */
		hashMap.put("mid", mid); /* 商家ID */
		hashMap.put("status", status); /* 訂單狀態 */
		hashMap.put("platform", platform); /* 1,商鋪,2,商城 */
		hashMap.putAll(HttpRequest.getRequestParameters());
		hashMap.put("interface", HttpURL.Interface85);
		String json = JsonHelper.toJson(hashMap);
		final PublicGetListTask task = new PublicGetListTask("",this, viewGroup, json);
		// Captured now so the callbacks can compare against listSerial when they run.
		final int serial = listSerial;
		task.execute(new TaskCallback() {
			public void onSucceed() {
				if (serial != listSerial) {
					return;
				}
				// Ends the pull-to-refresh header for every current reply, whether or not it was a
				// refresh.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (task.code == 1000) {
					if (task.PUBLIC_LIST != null
							&& task.PUBLIC_LIST.size() != 0) {
						if (orderList != null && orderList.size() != 0) {
							if (item_flag) {
								if (get_All) {
									if(orderList!=null){
										orderList.removeAll(orderList);
									}
								}
								for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
									orderList.add(task.PUBLIC_LIST.get(i));
								}
							}
						} else {
							// Takes the task's list itself. adapter is nulled so a new adapter is
							// bound to this list below.
							orderList = task.PUBLIC_LIST;
							adapter = null;
						}
					}

					// Visibility follows what is held after the merge, not whether this page was
					// empty.
					if (orderList != null && orderList.size() != 0) {
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// A 1000 reply re-enables paging even when the page was empty, so the next
					// scroll to the end asks again.
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// One adapter per list. Appended or cleared rows only need
					// notifyDataSetChanged because the adapter holds this same list.
					if (adapter == null) {
						adapter = new ShopkeeperMyOrderAdapter(
								ShopkeeperMyOrderActivity.this, orderList, handler, platform);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any other code ends paging and shows the end-of-list footer. At offset 0 the
					// empty layout is shown instead and the footer is hidden.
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

			public void onFailed() {
				if (serial != listSerial) {
					return;
				}
				Toast.makeText(ShopkeeperMyOrderActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Rows already shown stay visible after a failed page.
				if (orderList == null || orderList.size() == 0) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn: /* 返回按钮 */
			// Shrinks the button to 85% as tap feedback; the tabs below use 95%.
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,
					0.85F);
			finish();
			break;
		case R.id.the_all_orders_lay: /* 待發貨 */
			ServiceUtils.ButtonClickZoomInAnimation(the_all_orders_lay,
					0.95F);
			// Tab taps call TextViewChanged directly, so they load even before loadingData is set.
			TextViewChanged(1);
			break;
		case R.id.the_pending_payment_lay: /* 配送中 */
			ServiceUtils.ButtonClickZoomInAnimation(the_pending_payment_lay,
					0.95F);
			TextViewChanged(2);
			break;
		case R.id.the_already_shipped_lay:
			ServiceUtils.ButtonClickZoomInAnimation(the_already_shipped_lay,
					0.95F);
			TextViewChanged(0);
			break;
		case R.id.the_tobe_shipped_lay: /* 完成 */
			ServiceUtils.ButtonClickZoomInAnimation(the_tobe_shipped_lay,
					0.95F);
			TextViewChanged(3);
			break;
		case R.id.spinner_text: /* 店铺列表 */
			ServiceUtils.ButtonClickZoomInAnimation(spinner_text,
					0.95F);
			// Null until getBound has found shops.
			if (myPicPopupWindow != null) {
				myPicPopupWindow.showAsDropDown(spinner_layout, -10, -15);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Starts every launch with no loaded orders.
		orderList = null;
		InitView();
		// The first order load is started from getBound's success callback.
		getBound(); /* 获取管理员所拥有店铺列表 */
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing until loadingData is true. Once shops are loaded, each later resume reloads
		// the current tab from offset 0.
		setTextViewChanged(status);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * Action 1 sends status 2 and action 2 sends status 3. Any other action value sends no status.
	 */
	public void setTask(String oid, int position ,int status_){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("token", Database.USER_MAP.get("token"));
		hashMap.put("oid", oid); /* 訂單ID */
		hashMap.put("platform", platform); /* 平台 */
		if(status_ == 1){
			hashMap.put("status", 2);
		}else if(status_ == 2){
			hashMap.put("status", 3);
		}

		hashMap.putAll(HttpRequest.getRequestParameters());
		hashMap.put("interface", HttpURL.Interface86);
		String json = JsonHelper.toJson(hashMap);
		final PublicGetTask task = new PublicGetTask("", this, (ViewGroup) layout, json);
		task.execute(new TaskCallback() {
			public void onSucceed() {
				if(task.code == 1000){
					// The order has moved to another status, so its row at position leaves this
					// tab.
					orderList.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(ShopkeeperMyOrderActivity.this, getResources().getString(R.string.the_success), Toast.LENGTH_SHORT).show();
				}else if(task.code == 1007){
					Toast.makeText(ShopkeeperMyOrderActivity.this, getResources().getString(R.string.unauthorized_shops), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ShopkeeperMyOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailed() {
				Toast.makeText(ShopkeeperMyOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*弹出确定收货提示*/
	public void showAlertDialog(String title, final String oid, final int position, final int status){
		// The positive button is labelled cancel and only dismisses. The negative button is
		// labelled determine and submits the change through setTask.
		final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(title);
		builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setTask(oid,position,status); /*提交确认是信息*/
			}
		});

		builder.create().show();
	}
}
