/*
 * Shows the signed-in user's orders in a paged list, filtered by one of five status tabs, and lets
 * rows trigger order actions such as confirming receipt or deleting. onCreate reads the optional
 * "from" and "status" extras. Each onResume and each tab click goes through TextViewChanged, which
 * sets the status code and calls getData to clear the shared Database.ORDER_LIST and the adapter
 * before loading page 0. getOrderList sends a JSON request, and its callback builds or refreshes
 * MyOrderAdapter and switches between the list and the empty layout. The start and has_goods flags
 * gate refresh and paging, and row actions flow from the Handler through showAlertDialog to
 * setTask.
 */
package com.belrerel.store.ui.activity;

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
import com.belrerel.store.network.task.GetOrderListTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.MyOrderAdapter;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Text inside the list footer, shown once paging stops because a request failed or returned a
	 * non-1000 code.
	 */
	private TextView noGoods;
	/** 返回 */
	private RelativeLayout left_return_btn;
	/** 标题 */
	private TextView title_name;

	private ListView listview;
	/**
	 * Footer view added under the list rows; it holds loading_lay (the spinner during a next-page
	 * request) and noGoods.
	 */
	private View view_loading;
	private LinearLayout loading_lay;
	/**
	 * True while an order-list request is in flight; both the scroll listener and pull-to-refresh
	 * skip starting another request while it is set.
	 */
	private boolean start = false;
	/**
	 * Cleared after a failed or non-1000 page, which stops scroll paging until getData or a
	 * successful load sets it back to true.
	 */
	private boolean has_goods = true;
	private NewPullToRefreshView list_PullToRefreshView;
	/**
	 * Container passed to the list and action tasks as a ViewGroup; scroll paging passes null
	 * instead.
	 */
	private View layout;
	/**
	 * Stays null until the first successful page of a tab; getData resets it so the next load
	 * builds a fresh adapter over the new list.
	 */
	private MyOrderAdapter adapter;
	/**
	 * Receives row actions from MyOrderAdapter with the order id and row index in the message
	 * data.
	 */
	private Handler handler;

	/** 全部订单 */
	private RelativeLayout the_all_orders_lay;
	/** 待付款 */
	private RelativeLayout the_pending_payment_lay;
	/** 待发货按钮 */
	private RelativeLayout the_tobe_shipped_lay;
	/** 已发货 */
	private RelativeLayout the_already_shipped_lay;
	/** 退货 */
	private RelativeLayout the_return_goods_lay;

	/** 全部订单 */
	private TextView the_all_orders_line;
	/** 待付款 */
	private TextView the_pending_payment_line;
	/** 待发货按钮 */
	private TextView the_tobe_shipped_line;
	/** 已发货 */
	private TextView the_already_shipped_line;
	/** 退货。 */
	private TextView the_return_goods_line;
	/**
	 * Shown in place of the pull-to-refresh list when page 0 comes back empty, fails, or returns a
	 * non-1000 code.
	 */
	private RelativeLayout no_data_layout;
	/** 订单状态，待付款等 */
	private String status = "100";

	/** 加盟商跳入时 FM */
	private String from = "";

	/**
	 * Must run after setContentView, since every view is looked up in the activity layout; it
	 * wires listeners but loads no data.
	 */
	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		layout = findViewById(R.id.myorder_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);

        // The null and empty checks add nothing beyond equals("FM"); the franchise title is used
        // only for that exact value.
        if(from != null && !from.equals("") && from.equals("FM")) {
            title_name.setText(getResources().getString(R.string.franchise_store_orders));
        } else {
            title_name.setText(getResources().getString(R.string.my_orders));
        }
		the_all_orders_lay = (RelativeLayout) findViewById(R.id.the_all_orders_lay);
		the_pending_payment_lay = (RelativeLayout) findViewById(R.id.the_pending_payment_lay);
		the_tobe_shipped_lay = (RelativeLayout) findViewById(R.id.the_tobe_shipped_lay);
		the_already_shipped_lay = (RelativeLayout) findViewById(R.id.the_already_shipped_lay);
		the_return_goods_lay = (RelativeLayout) findViewById(R.id.the_return_goods_lay);
		the_all_orders_line = (TextView) findViewById(R.id.the_all_orders_line);
		the_pending_payment_line = (TextView) findViewById(R.id.the_pending_payment_line);
		the_tobe_shipped_line = (TextView) findViewById(R.id.the_tobe_shipped_line);
		the_already_shipped_line = (TextView) findViewById(R.id.the_already_shipped_line);
		the_return_goods_line = (TextView) findViewById(R.id.the_return_goods_line);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);

		list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);
		the_all_orders_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_pending_payment_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_tobe_shipped_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_already_shipped_line.setBackgroundColor(Database.colorvalue_default_maintone);
		the_return_goods_line.setBackgroundColor(Database.colorvalue_default_maintone);

		// Added before any adapter is set, so the footer stays at the bottom of every tab's list.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// 滑到底部时加载下一页
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this fires when the footer row is the last
					// one visible; for example, with 20 orders the count is 21 and the last
					// visible position must be 20.
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
						// Paging needs a non-empty loaded list, more pages possibly available, and
						// no request already running.
						if (Database.ORDER_LIST != null && Database.ORDER_LIST.size() != 0 && has_goods && !start) {
							start = true;
							loading_lay.setVisibility(View.VISIBLE);

							// The current list size is the offset of the next page; after 20 rows
							// the request asks for rows from 20 onward, 10 at a time. A null
							// layout and is_refresh false mark it as an append.
							getOrderList(status, Database.ORDER_LIST.size(), null, false);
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
					// Pull-to-refresh reloads from offset 0 for the current tab as a refresh.
					getOrderList(status, 0, (ViewGroup) layout, true);
				}

			}
		});

		left_return_btn.setOnClickListener(this);

		the_all_orders_lay.setOnClickListener(this);
		the_pending_payment_lay.setOnClickListener(this);
		the_tobe_shipped_lay.setOnClickListener(this);
		the_already_shipped_lay.setOnClickListener(this);
		the_return_goods_lay.setOnClickListener(this);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					Bundle bundle = msg.getData();
					String oid = bundle.getString("oid");
					// The position arrives as a string; a missing or non-numeric value throws and
					// lands in the catch below, so the message is ignored.
					int position = Integer.valueOf(bundle.getString("position"));
					switch (msg.what) {
						// what 1 and 3 ask for confirmation first, as operate types 1 and 3; what
						// 2 runs operate type 2 at once without a dialog.
						case 1:
							showAlertDialog(getResources().getString(R.string.confirm_receipt2), oid, position, 1);
							break;
						case 2:
							setTask(oid, position, 2);
							break;
						case 3:
							showAlertDialog(getResources().getString(R.string.sure_delete_order), oid, position, 3);
							break;
						default:
							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);

		// Each extra overrides its default only when present and non-empty; otherwise from stays
		// "" and status stays "100".
		if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")) {
			from = getIntent().getStringExtra("from");
		}

		if (getIntent().getStringExtra("status") != null && !getIntent().getStringExtra("status").equals("")) {
			status = getIntent().getStringExtra("status");
		}

		// No request starts here; the first load happens in onResume via TextViewChanged.
		InitView();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Maps the current status back to its tab, so every resume, including returning from
		// another screen, reloads that tab from page 0. Any unknown code falls to tab 1, which
		// resets status to "100".
		if (status.equals("101")) {
			TextViewChanged(2);
		} else if (status.equals("102")) {
			TextViewChanged(3);
		} else if (status.equals("103")) {
			TextViewChanged(4);
		} else if (status.equals("200")) {
			TextViewChanged(5);
		} else {
			TextViewChanged(1);
		}

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Tab ids map to TextViewChanged codes 1 to 5 in tab order; the shipped and
		// awaiting-shipment cases appear swapped here, but each still passes its own code.
		switch (v.getId()) {
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
				finish();
				break;

			case R.id.the_all_orders_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_all_orders_lay, 0.95f);
				TextViewChanged(1);
				break;
			case R.id.the_pending_payment_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_pending_payment_lay, 0.95f);
				TextViewChanged(2);
				break;
			case R.id.the_already_shipped_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_already_shipped_lay, 0.95f);
				TextViewChanged(4);
				break;
			case R.id.the_tobe_shipped_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_tobe_shipped_lay, 0.95f);
				TextViewChanged(3);
				break;
			case R.id.the_return_goods_lay:
				ServiceUtils.ButtonClickZoomInAnimation(the_return_goods_lay, 0.95f);
				TextViewChanged(5);
				break;

		}

	}

	// 点击切换状态
	private void TextViewChanged(int requestcode) {
		// All five underlines are hidden first, so exactly one is visible after the switch for
		// codes 1 to 5; any other code leaves all of them hidden and loads nothing.
		the_all_orders_line.setVisibility(View.INVISIBLE);
		the_pending_payment_line.setVisibility(View.INVISIBLE);
		the_tobe_shipped_line.setVisibility(View.INVISIBLE);
		the_already_shipped_line.setVisibility(View.INVISIBLE);
		the_return_goods_line.setVisibility(View.INVISIBLE);

		switch (requestcode) {
		// 全部订单
			case 1:
				the_all_orders_line.setVisibility(View.VISIBLE);
				status = "100";
				getData(status);

				break;
			// 待付款
			case 2:
				the_pending_payment_line.setVisibility(View.VISIBLE);
				status = "101";
				getData(status);
				break;

			// 待发货
			case 3:
				the_tobe_shipped_line.setVisibility(View.VISIBLE);
				status = "102";
				getData(status);
				break;
			// 已发货
			case 4:
				the_already_shipped_line.setVisibility(View.VISIBLE);
				status = "103";
				getData(status);
				break;
			// 退货
			case 5:
				the_return_goods_line.setVisibility(View.VISIBLE);
				status = "200";
				getData(status);
				break;
		}

	}

	/**
	 * 重新设置信息
	 * 
	 * @param ordertype
	 */
	private void getData(String ordertype) {
		// Resets the paging state so the new tab starts as if nothing had been loaded.
		noGoods.setVisibility(View.GONE);
		// Scrolls the list back to its top row before the reload.
		listview.setSelection(0);
		start = false;
		has_goods = true;
		// Clears the shared list so the next successful load fills it from scratch rather than
		// appending.
		Database.ORDER_LIST = null;
		adapter = null;

		// Loaded as a refresh: tasks run one at a time, so this page replaces whatever a request
		// still in flight for the previous tab wrote, instead of being appended to it.
		getOrderList(ordertype, 0, (ViewGroup) layout, true);
	}

	/**
	 * count is the row offset and num fixes the page size at 10. The task fills
	 * Database.ORDER_LIST, and the callback only reads it.
	 */
	public void getOrderList(String ostatus, int count, ViewGroup layout, final boolean is_refresh) {
		Map<String, Object> map = new HashMap<>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("num", 10);
		map.put("count", count);
		map.put("ostatus", ostatus);

		map.putAll(HttpRequest.getRequestParameters());
        // The franchise view ("FM") uses a different list interface with the same parameters.
        if(from != null && !from.equals("") && from.equals("FM")) {
            map.put("interface", HttpURL.Interface33);
        } else {
            map.put("interface", HttpURL.Interface19);
        }
		String json = JsonHelper.toJson(map);

		final GetOrderListTask task = new GetOrderListTask("", this, layout, json, is_refresh);
		task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                list_PullToRefreshView.onHeaderRefreshComplete();

                start = false;

                // Only code 1000 counts as data; any other code is treated as end of data, and
                // page 0 then shows the empty layout.
                if (task.code == 1000) {
                    if (Database.ORDER_LIST.size() == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);

                    } else {
                        no_data_layout.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    }

                    has_goods = true;
                    noGoods.setVisibility(View.GONE);

                    // The first page after getData creates the adapter over the shared list; later
                    // pages rely on the task having changed that same list and only notify.
                    if (adapter == null) {
                        adapter = new MyOrderAdapter(MyOrderActivity.this, Database.ORDER_LIST, handler,from);

                        listview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    // On a later page the rows already shown stay visible and only the footer text
                    // appears.
                    if (count == 0) {
                        no_data_layout.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);

                    }
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                // Runs in both branches, so the footer spinner never stays on after a response.
                loading_lay.setVisibility(View.GONE);

            }

            @Override
            public void onFailed() {
                // Any transport failure shows a generic failure toast.
                Toast toast = Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.failure),
                        Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast(toast);
                }

                list_PullToRefreshView.onHeaderRefreshComplete();

                // A failure on the first page hides the list and shows the empty layout. On a
                // later page the loaded rows stay.
                if (count == 0) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    list_PullToRefreshView.setVisibility(View.GONE);
                }

                loading_lay.setVisibility(View.GONE);

                noGoods.setVisibility(View.VISIBLE);

                // Stops scroll paging and clears the in-flight flag, so a later pull-to-refresh
                // can retry.
                has_goods = false;
                start = false;
            }

		});
	}

	/**
	 * 提交订单信息
	 * 
	 * @param operate_type 操作状态
	 */
	public void setTask(String oid, final int position, final int operate_type) {

		Map<String, Object> map = new HashMap<>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("oid", oid);
		map.putAll(HttpRequest.getRequestParameters());
		// Operate type chooses the interface: 1 uses Interface20, 2 uses Interface22, 3 uses
		// Interface21; any other value sends no interface key.
		if (operate_type == 1) {
			map.put("interface", HttpURL.Interface20);
		} else if (operate_type == 2) {
			map.put("interface", HttpURL.Interface22);
		} else if (operate_type == 3) {
			map.put("interface", HttpURL.Interface21);
		}

		String json = JsonHelper.toJson(map);

		final PublicGetTask task = new PublicGetTask("", this, (ViewGroup) layout, json);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					Toast toast = Toast
							.makeText(MyOrderActivity.this, getResources().getString(R.string.the_success),
									Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
					// After type 1 the whole tab reloads, since the order may now belong to
					// another status. Type 3 drops only the row at the given position, and type 2
					// only shows the toast.
					if (operate_type == 1) {
						getData(status);
					} else if (operate_type == 3) {
						Database.ORDER_LIST.remove(position);
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast toast = Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}

				}

			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}

			}

		});

	}

	public void showAlertDialog(String str, final String oid, final int position, final int operate_type) {

		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(MyOrderActivity.this);
		builder.setMessage(str);
		// The positive button, labelled cancel, only closes the dialog.
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});

		// The negative button, labelled determine, performs the action: it closes the dialog, then
		// calls setTask with the same order id, row position and operate type.
		builder.setNegativeButton(getResources().getString(R.string.determine),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
						setTask(oid, position, operate_type);
					}
				});

		builder.create().show();
	}

}
