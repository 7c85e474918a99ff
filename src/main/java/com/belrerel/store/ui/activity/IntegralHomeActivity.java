/*
 * Shows the user's points balance, a daily sign-in that awards points, and a paged list of
 * points-exchange goods. onCreate wires the views through initview and then initlist. onStart runs
 * on every return to the screen: it checks the login token, refreshes the balance and reloads the
 * first goods page. Goods load 10 at a time by offset: scrolling to the bottom asks for the next
 * page from the current list size, and pull-to-refresh reloads from offset 0. The flags start and
 * has_goods, and the list shared with the adapter, tie these callbacks together.
 */
package com.belrerel.store.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.DoubleGoodsAdapter;
import com.belrerel.store.ui.dialog.CustomDialogSignJifen;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *积分兑换
 * 
 */
public class IntegralHomeActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private View integral_layout;
	private RoundImageView jfhome_head_image;
	private TextView tv_myjf_num;
	private TextView tv_sign_get_jf;
	private LinearLayout lay_jfgoods_list;
	/**
	 * True while a scroll or pull-to-refresh page load is pending, so those triggers do not
	 * overlap; both callbacks of getIntegralGoodsList clear it.
	 */
	private boolean start = false;
	/**
	 * Cleared when a page request fails or returns a non-1000 code, which stops scroll-triggered
	 * loading; a successful response or getData sets it back to true.
	 */
	private boolean has_goods = true;
	/**
	 * Holds the loaded goods and is passed to the adapter when the adapter is created; later pages
	 * are appended to it in place, and only notifyDataSetChanged is called.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> jf_goods_List = null;
	private ListView list_view;
	private DoubleGoodsAdapter adapter;
	// 顶部
	private View title_layout;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private TextView right_text_btn;
	private View view_layout;// 刷新view
	private NewPullToRefreshView refresh_view;
	/**
	 * List footer holding the loading spinner (loading_lay) and the end-of-list text (noGoods).
	 */
	private View view_loading;
	private LinearLayout loading_lay;
	private RelativeLayout no_data_layout;
	private TextView no_data_titel;// 没有数据项时显示的文字
	private TextView noGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_home);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		context = this;
		initview();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null) {
			getUserJifen();
		} else {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
		}
		getData();
	}
	
	/*
	 * 
	 * 获取数据
	 */
	private void getData() {
		noGoods.setVisibility(View.GONE);
		list_view.setSelection(0);
		start = false;
		has_goods = true;
		jf_goods_List = null;
		adapter = null;
		getIntegralGoodsList(0, integral_layout, false, false);
	}

	/**
	 * Requires Database.USER_MAP with a token, which the check in onStart provides before the
	 * button is usable. Code 1000 reads "sign" as the points awarded; 1002 and 1003 each show
	 * their own message, and anything else shows the sign-failed toast.
	 */
	private void getSignGetJifen() {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("token",
				Database.USER_MAP.get("token"));
		hashmap.putAll(HttpRequest.getRequestParameters());
		hashmap.put("interface", HttpURL.Interface_signaddbalance);
		String content2 = JsonHelper.toJson(hashmap);
		PublicGetMapTask task = new PublicGetMapTask("", context,
				null, content2);
		task.execute(new TaskCallback() {// 执行异步任务
					@Override
					public void onSucceed() {
						if (task.code == 1000) {// 请求成功
							if (task.mapLIST != null && task.mapLIST.size() != 0) {// 返回数据正常
								if (task.mapLIST
										.get("sign") != null
										&& !task.mapLIST
										.get("sign")
										.equals("")) {	
									// Parses through Double and then truncates, so "5.0" gives 5
									// and "12.7" gives 12.
									int Sign_Jf_Num = (int) Double.valueOf(task.mapLIST
											.get("sign").toString()).doubleValue();
									// A positive award opens a dialog showing the amount. Zero or
									// less skips the dialog, refreshes the balance and marks the
									// button as already signed in.
									if(Sign_Jf_Num > 0){
										CustomDialogSignJifen.Builder builder = new CustomDialogSignJifen.Builder(
												context);
										builder.setJifen_num(""+Sign_Jf_Num);
										builder.setPositiveButton(
												getResources().getString(R.string.order_dialog_btn),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// Only the positive button changes the label to
														// already signed in; the negative button only
														// refreshes the balance.
														getUserJifen();
														tv_sign_get_jf.setText(context.getResources().getString(R.string.already_signed_in));
													}
												});
										builder.setNegativeButton(
												getResources().getString(R.string.order_dialog_btn2),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														getUserJifen();
													}
												});
										builder.create().show();
									} else {
										getUserJifen();
										tv_sign_get_jf.setText(context.getResources().getString(R.string.already_signed_in));
									}
								}
							} else {
								Toast.makeText(
										context,
										getResources().getString(R.string.sign_failed),
										Toast.LENGTH_SHORT).show();
							}
						} else if (task.code == 1002) {
							Toast.makeText(
									context,
									getResources().getString(R.string.sjwszqdsjf),
									Toast.LENGTH_SHORT).show();
						} else if (task.code == 1003) {
							Toast.makeText(
									context,
									getResources().getString(R.string.jtyjqdl),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									getResources().getString(R.string.sign_failed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(
								context,
								getResources().getString(R.string.sign_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 
	 *获取用户的余额
	 */
	private void getUserJifen() {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("token",
				Database.USER_MAP.get("token"));
		hashmap.putAll(HttpRequest.getRequestParameters());
		hashmap.put("interface", HttpURL.Interface_get_BalanceAndMoney);
		String content2 = JsonHelper.toJson(hashmap);
		PublicGetMapTask task = new PublicGetMapTask("", context,
				null, content2);
		task.execute(new TaskCallback() {// 执行异步任务
					@Override
					public void onSucceed() {
						if (task.code == 1000) {// 请求成功
							if (task.mapLIST != null && task.mapLIST.size() != 0) {// 返回数据正常
								float myjfnum = 0;
								if (task.mapLIST
										.get("balance") != null
										&& !task.mapLIST
										.get("balance")
										.equals("")) {	
									if (Float.parseFloat(task.mapLIST
											.get("balance").toString()) != 0) {
										myjfnum = Float.parseFloat(task.mapLIST
												.get("balance").toString());
									}
								}
								// The float is truncated, not rounded: a balance of "123.9" shows
								// as "123".
								tv_myjf_num.setText(""+(int)myjfnum);
							} else {
								tv_myjf_num.setText("0");
							}
						} else {
							tv_myjf_num.setText("0");
						}
					}

					@Override
					public void onFailed() {
						tv_myjf_num.setText("0");
					}
				});
	}
	
	/**
	 * Builds the pull-to-refresh list from a separate layout and adds it into lay_jfgoods_list. It
	 * must run after initview, because lay_jfgoods_list is looked up there.
	 */
	private void initlist() {
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		view_layout = mInflater.inflate(
				R.layout.public_list_layout_refresh_view, null);
		view_loading = mInflater.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		title_layout = view_layout.findViewById(R.id.title_layout);
		refresh_view = (NewPullToRefreshView) view_layout
				.findViewById(R.id.refresh_view);
		list_view = (ListView) view_layout.findViewById(R.id.list_view);
		no_data_layout = (RelativeLayout) view_layout
				.findViewById(R.id.no_data_layout);
		no_data_titel = (TextView) view_layout.findViewById(R.id.no_data_titel);

		title_layout.setVisibility(View.GONE);
		no_data_layout.setVisibility(View.GONE);
		no_data_titel.setText(getResources().getString(R.string.no_jifengoods_yet));
		list_view.setBackgroundResource(R.color.white);
		// The footer is added before any adapter is set, because on older Android versions
		// ListView only accepts footers before setAdapter.
		list_view.addFooterView(view_loading);// 添加页脚
		lay_jfgoods_list.addView(view_layout);
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this holds once the footer row is visible.
					// Loading then needs a non-empty list, has_goods still true and no load in
					// flight.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {// 已经虚拟到底部
						if (jf_goods_List != null
								&& jf_goods_List.size() != 0 && has_goods) {
							if (!start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								// The next page starts at the current size: with 20 goods loaded,
								// it asks for items from offset 20.
								getIntegralGoodsList(
										jf_goods_List.size(),
										integral_layout, false, true);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		// Reloads from offset 0 with refresh and isList set, so a successful response clears the
		// list and fills it with the fresh first page.
		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					getIntegralGoodsList(0, integral_layout, true, true);
				}
			}
		});
	}

	/**
	 * 
	 *初始化数据
	 */
	private void initview() {
		// Looks up the header views and registers this activity as the click listener. The avatar
		// is loaded only when both the token and "clogo" are present and non-empty.
		integral_layout = findViewById(R.id.integral_home_layout);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		title_name = (TextView)findViewById(R.id.title_name);
		right_text_btn = (TextView)findViewById(R.id.right_text_btn);
		jfhome_head_image = (RoundImageView)findViewById(R.id.jfhome_head_image);
		tv_myjf_num = (TextView)findViewById(R.id.tv_myjf_num);
		tv_sign_get_jf = (TextView)findViewById(R.id.tv_sign_get_jf);
		lay_jfgoods_list = (LinearLayout)findViewById(R.id.lay_jfgoods_list);
		

		title_name.setText(getResources().getString(R.string.integral_home));
		right_text_btn.setText(getResources().getString(R.string.integral_record));
		right_text_btn.setVisibility(View.VISIBLE);
		left_return_btn.setOnClickListener(this);
		right_text_btn.setOnClickListener(this);
		tv_sign_get_jf.setOnClickListener(this);
		if (Database.USER_MAP != null
				&& Database.USER_MAP.size() != 0
				&& !Database.USER_MAP.equals("")
				&& Database.USER_MAP.get("token") != null
				&& !Database.USER_MAP.get("token")
						.equals("")
				&& Database.USER_MAP
						.get("token").length() != 0) {
			if (Database.USER_MAP.get("clogo") != null
					&& !Database.USER_MAP.get("clogo").equals("")
					&& Database.USER_MAP.get("clogo").length() != 0) {
				ImageLoader.setPicture(Database.USER_MAP
						.get("clogo"), jfhome_head_image, ImageView.ScaleType.CENTER_CROP);
			}
		}
		initlist();
	}
	
	/**
	 * 
	 *获取积分商城的商品列表
	 */
	public void getIntegralGoodsList(final int count,
									 final View rootview, final boolean refresh,
									 final boolean isList) {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// Page size; the scroll listener relies on the offset growing by the number of items
		// actually added.
		hashmap.put("num", 10);// 显示几条
		hashmap.put("count", count);// 从第几条开始
		hashmap.put("gtype", 3);
		hashmap.putAll(HttpRequest.getRequestParameters());
		hashmap.put("interface", HttpURL.Interface_getAllGoodsList);
		String content2 = JsonHelper.toJson(hashmap);

		PublicGetListTask task = new PublicGetListTask("",
				context, (ViewGroup) rootview, content2);
		task.execute(new TaskCallback() {// 执行异步任务
					@Override
					public void onSucceed() {
						refresh_view.onHeaderRefreshComplete();
						start = false;
						if (task.code == 1000) {// 请求成功
							if (task.PUBLIC_LIST != null
									&& task.PUBLIC_LIST.size() != 0) {
								// With nothing loaded yet, the response list itself becomes
								// jf_goods_List instead of being copied into it.
								if (jf_goods_List == null
										|| jf_goods_List.size() == 0) {// 第一次加载
									jf_goods_List = task.PUBLIC_LIST;
								} else {
									if (isList) {
										if (refresh == true
												&& jf_goods_List != null) {
											// Removing the list from itself empties it, so the
											// refreshed page replaces the old items instead of
											// following them.
											jf_goods_List.removeAll(jf_goods_List);
										}
										for (int i = 0; i < task.PUBLIC_LIST
												.size(); i++) {
											jf_goods_List
													.add(task.PUBLIC_LIST.get(i));
										}
									}
								}
							}
							// Even after a success, an empty list swaps the refresh view for the
							// no-data layout.
							if (jf_goods_List == null
									|| jf_goods_List.size() == 0) {
								no_data_layout.setVisibility(View.VISIBLE);
								refresh_view.setVisibility(View.GONE);
							} else {
								no_data_layout.setVisibility(View.GONE);
								refresh_view.setVisibility(View.VISIBLE);
							}
							// A successful response re-enables scroll loading, even if the page
							// was shorter than 10 items.
							has_goods = true;
							noGoods.setVisibility(View.GONE);

							// The adapter is created once per getData cycle; after that, appends
							// only need a notify.
							if (adapter == null) {
								adapter = new DoubleGoodsAdapter(
										context, jf_goods_List, 1, "1");
								list_view.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {

							// A non-1000 code is treated as the end of the data: the footer shows
							// noGoods. On the first page (count 0), the whole list is replaced by
							// the no-data layout instead.
							has_goods = false;
							noGoods.setVisibility(View.VISIBLE);
							if (count == 0) {
								no_data_layout.setVisibility(View.VISIBLE);
								refresh_view.setVisibility(View.GONE);
								noGoods.setVisibility(View.GONE);
							}
						}
						// Hides the footer spinner that the scroll listener showed, whichever
						// branch ran.
						loading_lay.setVisibility(View.GONE);
					}

					@Override
					public void onFailed() {
						refresh_view.onHeaderRefreshComplete();
						// A failure with no loaded goods swaps the list for the empty layout.
						if (jf_goods_List == null || jf_goods_List.size() == 0) {
							no_data_layout.setVisibility(View.VISIBLE);
							refresh_view.setVisibility(View.GONE);
						}
						loading_lay.setVisibility(View.GONE);
						noGoods.setVisibility(View.VISIBLE);
						// Stops further scroll loads; pull-to-refresh still works because it
						// checks only start.
						has_goods = false;
						start = false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
			case R.id.left_return_btn:// 返回
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
				finish();
				break;
			case R.id.right_text_btn:// 积分记录
				ServiceUtils.ButtonClickZoomInAnimation(right_text_btn, 0.95f);
				in = new Intent(context, IntegralListActivity.class);
				// The points record screen receives "from" = "balance" as an extra.
				in.putExtra("from", "balance");
				startActivity(in);
				break;
			case R.id.tv_sign_get_jf:// 签到获取积分
				ServiceUtils.ButtonClickZoomInAnimation(tv_sign_get_jf, 0.95f);
				getSignGetJifen();
				break;
			default:
				break;
		}
	}
}
