/*
 * Shows a shopkeeper's withdrawal list and lets the user apply for a withdrawal from one of its
 * rows. onCreate builds the views once, and onResume reloads the list through getData and
 * getWithdrawalsList; a pull-down reloads it as well. The handler given to the adapter takes
 * messages of what 1, and for status "1" it looks up bank cards with getBankCardList. That lookup
 * opens showAlertDialog, which either submits the withdrawal with setWithdrawalsTask and then
 * reloads the list, or opens the add-card screen. The start flag and withdrawalsList are shared by
 * all of these callbacks, and the adapter holds the same list.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.adapter.ShopkeeperWithdrawalsAdapter;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提现申请
 * 
 */
public class ShopkeeperWithdrawalsActivity extends BaseActivity implements View.OnClickListener {
	private View layout;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private ListView listview;
	/**
	 * Guards against overlapping list loads: it is set before a pull-down or post-submit reload
	 * and cleared in both callbacks of getWithdrawalsList.
	 */
	private boolean start = false;
	/**
	 * Set true after a successful load and false after a failed one or a non-1000 code.
	 */
	private boolean has_goods = true;
	/**
	 * Holds the same object the adapter was built with, so rows must be changed in place for the
	 * adapter to see them.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> withdrawalsList = null;// 提现列表
	private RelativeLayout left_return_btn;
	private RelativeLayout no_data_layout;
	private TextView title_name;
	private TextView right_text_btn;
	private NewPullToRefreshView list_PullToRefreshView;
	/**
	 * List footer holding the loading spinner and the noGoods text, which the load callbacks show
	 * or hide.
	 */
	private View view_loading;// 加载更多
	private ShopkeeperWithdrawalsAdapter adapter;
	/**
	 * Created in InitView, which runs from onCreate, so messages are handled on the main thread
	 * and may touch views.
	 */
	private Handler handler;

	/**
	 * Builds the views and wires the listeners. The footer, adapter and handler set up here are
	 * used by getWithdrawalsList, so this must run before the first getData call.
	 */
	@SuppressLint("HandlerLeak")
	private void InitView() {
		// Inflated with no parent because ListView adds it as a footer view.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		layout = findViewById(R.id.public_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		right_text_btn = (TextView) findViewById(R.id.right_text_btn);
		title_name.setText(getResources().getString(R.string.withdrawals));
		right_text_btn.setVisibility(View.VISIBLE);
		right_text_btn.setText(getResources().getString(R.string.the_detailed));
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.list_view);
		list_PullToRefreshView.setBackgroundColor(Database.colorvalue_background_main);
		// Added before any adapter is set, which older ListView versions require for footers.
		listview.addFooterView(view_loading);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// start stays true while a list request is in flight, so a second pull-down does
				// nothing. Both callbacks of getWithdrawalsList clear it.
				if (!start) {
					start = true;
					getWithdrawalsList(0, (ViewGroup) layout, true, true);
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// A message without a "status" entry makes status null, and the
				// NullPointerException from equals is caught and printed here.
				try {
					Bundle data = msg.getData();
					String id = data.getString("id");
					String status = data.getString("status");
					switch (msg.what) {
					case 1:
						// Only status "1" starts the bank-card lookup; other statuses and other
						// message codes are ignored.
						if (status.equals("1") == true) {
							getBankCardList(id);
						}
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
		right_text_btn.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Resetting withdrawalsList and adapter to null makes the next response take the first branch
		// in getWithdrawalsList. That branch adopts the returned list and builds a fresh adapter.
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		start = false;
		has_goods = true;
		withdrawalsList = null;
		adapter = null;
		getWithdrawalsList(0, (ViewGroup) layout, false, false);
	}

	/**
	 * 获取提现记录列表 （商家）
	 */
	public void getWithdrawalsList(final int pageIndex, final ViewGroup layout, final boolean isEmpty, final boolean isClear) {
		// The common parameters are merged after the token, and "interface" is put last so it wins
		// over any key of the same name.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface99);
		String jsonString = JsonHelper.toJson(map);
		final PublicGetListTask task = new PublicGetListTask("", ShopkeeperWithdrawalsActivity.this, layout, jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Called on every result, including loads started by getData without a pull-down.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (task.code == 1000) {// 获取成功
					// An empty or missing result clears withdrawalsList on a refresh, so rows already
					// handled are no longer shown.
					if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
						// When withdrawalsList already has rows and isClear is false, the new rows
						// are dropped.
						if (withdrawalsList == null || withdrawalsList.size() == 0) {
							withdrawalsList = task.PUBLIC_LIST;
						} else {
							// 仅在 isClear 时追加，isEmpty 时先清空旧数据
							if (isClear) {
								// removeAll with the list itself empties it, so a refresh replaces
								// rows rather than appending. Example: 3 old rows and 2 returned
								// rows leave 2 rows.
								if (isEmpty && withdrawalsList != null) {
									withdrawalsList.removeAll(withdrawalsList);
								}
								// Copies the new rows into the existing list so the adapter's
								// reference stays valid.
								for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
									withdrawalsList.add(task.PUBLIC_LIST.get(i));
								}
							}
						}
					} else if (isEmpty && isClear && withdrawalsList != null) {
						withdrawalsList.clear();
					}
					// Chooses between the empty-state layout and the list from the final row
					// count, whichever branch ran above.
					if (withdrawalsList == null || withdrawalsList.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter keeps a reference to withdrawalsList, so later in-place changes
					// only need notifyDataSetChanged.
					if (adapter == null) {
						adapter = new ShopkeeperWithdrawalsAdapter(ShopkeeperWithdrawalsActivity.this, withdrawalsList, handler);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {// 未获取到提现列表
					// A code other than 1000 leaves withdrawalsList untouched but hides the list.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
					// Every call in this class passes pageIndex 0, so this branch always shows the
					// empty layout and hides the footer text.
					if (pageIndex == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
					}
				}
				// Hides the footer spinner on both the success and non-1000 paths.
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// A transport failure hides the list even if rows were already loaded.
				VdsAgent.showToast(Toast.makeText(ShopkeeperWithdrawalsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
				list_PullToRefreshView.onHeaderRefreshComplete();
				no_data_layout.setVisibility(View.VISIBLE);
				list_PullToRefreshView.setVisibility(View.GONE);
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
		});
	}

	/**
	 * 获取提现信息
	 * 
	 * @param id
	 */
	public void getBankCardList(final String id) {
		// The request carries no withdrawal id; id is only carried through to the dialog and then
		// to setWithdrawalsTask.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface92);
		String jsonString = JsonHelper.toJson(map);
		final PublicGetListTask task = new PublicGetListTask("", ShopkeeperWithdrawalsActivity.this, (ViewGroup) layout, jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {// 获取成功
					if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
						// Stays empty when the first card has no id or an empty id.
						// setWithdrawalsTask is then called with card_id "".
						String card_id = "";
						// Only the first returned card is used, whatever the list size.
						if (task.PUBLIC_LIST.get(0).get("id") != null && !task.PUBLIC_LIST.get(0).get("id").equals("")) {
							card_id = task.PUBLIC_LIST.get(0).get("id").toString();
						}
						String titleString = getResources().getString(R.string.application_for_withdrawal);
						String msgString = getResources().getString(R.string.the_audit_through);
						String ok_btnString = getResources().getString(R.string.determine);
						// Type 1 makes the dialog's action button submit the withdrawal.
						showAlertDialog(titleString, msgString, ok_btnString, id, card_id, 1);
					} else {
						String titleString = getResources().getString(R.string.bind_bank_card);
						String msgString = getResources().getString(R.string.not_bind_bank_card);
						String ok_btnString = getResources().getString(R.string.tie_card);
						showAlertDialog(titleString, msgString, ok_btnString, id, "", 2);
					}
				} else {// 未获取到
					String titleString = getResources().getString(R.string.bind_bank_card);
					String msgString = getResources().getString(R.string.not_bind_bank_card);
					String ok_btnString = getResources().getString(R.string.tie_card);
					showAlertDialog(titleString, msgString, ok_btnString, id, "", 2);
				}
			}

			@Override
			public void onFailed() {
				// A failed request also ends in the bind-card prompt, so the user is never left
				// without a dialog.
				String titleString = getResources().getString(R.string.bind_bank_card);
				String msgString = getResources().getString(R.string.not_bind_bank_card);
				String ok_btnString = getResources().getString(R.string.tie_card);
				showAlertDialog(titleString, msgString, ok_btnString, id, "", 2);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85F);
			this.finish();
			break;
		case R.id.right_text_btn:// 明细
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.85F);
			// The user is sent to LoginActivity when USER_MAP is null or its token is null or
			// empty. Otherwise the withdrawal record screen opens.
			if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").equals("")) {
				startActivity(new Intent(ShopkeeperWithdrawalsActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(ShopkeeperWithdrawalsActivity.this, ShopkeeperWithdrawalsRecordActivity.class));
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
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Must run before onResume, because getData uses the footer views, list view and handler
		// created here.
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, for example after AddBankCardActivity, so a
		// newly bound card or a changed row is picked up.
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 申请提现（商家）
	 */
	public void setWithdrawalsTask(String id, String card_id) {
		// Sends the row id and the card id chosen in getBankCardList along with the token and
		// common parameters.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("id", id);
		map.put("card_id", card_id);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface100);
		String jsonString = JsonHelper.toJson(map);
		final PublicGetTask task = new PublicGetTask("", ShopkeeperWithdrawalsActivity.this, (ViewGroup) layout, jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000) {// 提交成功
					VdsAgent.showToast(Toast.makeText(ShopkeeperWithdrawalsActivity.this, getResources().getString(R.string.submit_successfully), Toast.LENGTH_SHORT));
					// Set before the reload so a pull-down during it is ignored; the reload's
					// callbacks clear it.
					start = true;
					// isEmpty and isClear are both true, so the current rows are replaced by the
					// server's list.
					getWithdrawalsList(0, (ViewGroup) layout, true, true);
				} else {// 提交失败
					VdsAgent.showToast(Toast.makeText(ShopkeeperWithdrawalsActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT));
				}
			}

			@Override
			public void onFailed() {
				VdsAgent.showToast(Toast.makeText(ShopkeeperWithdrawalsActivity.this, getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT));
			}
		});
	}

	/**
	 * 弹出对话框
	 */
	public void showAlertDialog(String titleString, String msgString, String ok_btnString, final String id, final String card_id, final int type) {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(ShopkeeperWithdrawalsActivity.this);
		builder.setTitle(titleString);
		builder.setMessage(msgString);
		// The positive slot holds the cancel button and only dismisses; the action label goes on
		// the negative button.
		builder.setPositiveButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(ok_btnString, new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				// Type 1 submits the withdrawal; any other type opens AddBankCardActivity, and
				// onResume reloads the list on return.
				if (type == 1) {
					setWithdrawalsTask(id, card_id);// 申请提现
				} else {
					Intent addBankCardIntent = new Intent(ShopkeeperWithdrawalsActivity.this, AddBankCardActivity.class);
					startActivity(addBankCardIntent);
				}
			}
		});
		builder.create().show();
	}
}
