/*
 * Shows a full-width popup that lists coupons in one of two modes, chosen by the from string. When
 * from is "1", the caller's list is shown directly, and each row's button posts that coupon's uqid
 * and gid to the caller's handler as message what=1, then closes the window. With any other value,
 * getCouponList fetches the coupons for gid from the server, and each row's button goes through
 * operateCoupon. That either claims the coupon with receiveCoupon or closes the window, depending
 * on the row's isget value. A successful claim fetches the list again, so the rows are redrawn
 * from fresh server data, and the inner adapter reads the popup's context, from and handler fields
 * for every row.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Layouts are inflated with a null root, and the touch listener handles raw events without calling
 * performClick, which these two lint ids flag.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class ReceiveCouponPopupWindow extends PopupWindow {

	// Starts as null; the constructor creates it in use mode, and each successful fetch in receive
	// mode replaces it with a new adapter over the new list.
	protected ReceiveCouponAdapter receiveCouponAdapter;
	private Context context;
	private View mMenuView;
	private RelativeLayout column_layout;
	private TextView titel;// 标题
	private ListViewForScrollView listview;// 礼券列表
	// "1" selects use mode and any other value selects receive mode; both the constructor and
	// every row binding call equals on it, so it must not be null.
	private String from = "";
	// Sent as the gid parameter when the coupon list is fetched in receive mode.
	private String gid = "";
	// Receives the what=1 message in use mode; if it is null, tapping a row's button only plays
	// the animation and leaves the window open.
	private Handler handler = null;

	public ReceiveCouponPopupWindow(Context context, String from, String gid, Handler handler, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		super(context);
		this.context = context;
		this.from = from;
		this.gid = gid;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_receive_coupon_layout, null);
		column_layout = (RelativeLayout) mMenuView.findViewById(R.id.column_layout);
		titel = (TextView) mMenuView.findViewById(R.id.titel);
		listview = (ListViewForScrollView) mMenuView.findViewById(R.id.listview);

		if (from.equals("1")) {
			titel.setText(context.getResources().getString(R.string.available_coupons));

			// A null or empty list shows the no-coupons toast and calls dismiss before any rows
			// are bound.
			if (list == null || list.size() == 0 || list.equals("")) {
				VdsAgent.showToast(Toast.makeText(context, context.getResources().getString(R.string.no_coupons_yet), Toast.LENGTH_SHORT));
				dismiss();
			} else {
				if (receiveCouponAdapter == null) {
					receiveCouponAdapter = new ReceiveCouponAdapter(list);
					listview.setAdapter(receiveCouponAdapter);
					ServiceUtils.setListViewHeightBasedOnChildren(listview);
				} else {
					receiveCouponAdapter.notifyDataSetChanged();
				}
			}
		} else {
			titel.setText(context.getResources().getString(R.string.receive_coupon));
			// The request runs asynchronously, so the list stays empty until the success callback
			// installs an adapter.
			getCouponList();
		}

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key and touch input while it is open.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimationWindow);
		// The ARGB value gives a translucent black backdrop behind the popup content.
		ColorDrawable dw = new ColorDrawable(0x30000000);
		this.setBackgroundDrawable(dw);
		// Dismisses when a finger is lifted above the pop_layout panel; for example, a release at
		// y=100 with the panel top at 300 closes the window, while a release at y=400 does not.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for every action consumes all touches on the root view, including
				// those that do not dismiss.
				return true;
			}
		});
	}

	// 获取所有礼券
	private void getCouponList() {
		// The token comes from the shared user map, the common request parameters are merged in
		// next, and interface is put last, so it overrides any same key from the common set.
		HashMap<String, Object> pram = new HashMap<>();
		pram.put("token", Database.USER_MAP.get("token"));
		pram.put("gid", gid);
		pram.putAll(HttpRequest.getRequestParameters());
		pram.put("interface", HttpURL.Interface_getAllCouponList);
		final String requestJson = JsonHelper.toJson(pram);
		final PublicGetListTask task = new PublicGetListTask("", context, null, requestJson);// 初始化任务对象
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Rows are shown only when the code is 1000 and the returned list is non-empty;
				// any other code, or an empty list, shows the no-coupons toast and closes the
				// window.
				if (task.code == 1000 && task.PUBLIC_LIST != null && !task.PUBLIC_LIST.equals("") && task.PUBLIC_LIST.size() != 0) {
					ArrayList<LinkedHashTreeMap<String, Object>> list = task.PUBLIC_LIST;
					if (list == null || list.size() == 0 || list.equals("")) {
						VdsAgent.showToast(Toast.makeText(context, context.getResources().getString(R.string.no_coupons_yet), Toast.LENGTH_SHORT));
						dismiss();
					} else {
						// A new adapter is built on every successful fetch, so the list shown
						// after a claim is the server's fresh copy.
						receiveCouponAdapter = new ReceiveCouponAdapter(list);
						listview.setAdapter(receiveCouponAdapter);
						ServiceUtils.setListViewHeightBasedOnChildren(listview);
					}
				} else {
					VdsAgent.showToast(Toast.makeText(context, context.getResources().getString(R.string.no_coupons_yet), Toast.LENGTH_SHORT));
					dismiss();
				}
			}

			@Override
			public void onFailed() {
				// A failed request is reported to the user as "no coupons" and also closes the
				// popup.
				VdsAgent.showToast(Toast.makeText(context, context.getResources().getString(R.string.no_coupons_yet), Toast.LENGTH_SHORT));
				dismiss();
			}
		});
	}

	/**
	 * 1 领取礼券（未登录时跳转登录），其它值关闭窗口
	 */
	private void operateCoupon(int operateTag, String qid) {
		if (operateTag == 1) {
			// A claim needs a non-empty user map holding a non-empty token; otherwise the login
			// screen opens and the popup stays as it is.
			if (Database.USER_MAP != null && Database.USER_MAP.size() != 0
					&& !Database.USER_MAP.equals("")
					&& Database.USER_MAP.get("token") != null
					&& !Database.USER_MAP.get("token").equals("")) {
				receiveCoupon(qid);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		} else {
			dismiss();
		}
	}

	// 领取优惠券
	private void receiveCoupon(String qid) {
		// Same request pattern as the list fetch, keyed by the coupon's qid instead of gid.
		HashMap<String, Object> pram = new HashMap<>();
		pram.put("qid", qid);
		pram.put("token", Database.USER_MAP.get("token"));
		pram.putAll(HttpRequest.getRequestParameters());
		pram.put("interface", HttpURL.Interface_receive_Coupon);
		final String requestJson = JsonHelper.toJson(pram);
		final PublicGetTask task = new PublicGetTask("", context, column_layout, requestJson);// 初始化任务对象
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Code 1000 re-fetches the list so the claimed row shows its new isget state, and
				// codes 1001 to 1004 each map to their own message; any other code shows nothing.
				if (task.code == 1000) {
					getCouponList();
					CustomToast.showToast(context);
				} else if (task.code == 1001) {// 已经领取过该优惠券
					CustomToast.showCommonShortToast(context,context.getResources().getString(R.string.received_coupon));
				} else if (task.code == 1002) {// 失败
					CustomToast.showCommonShortToast(context,context.getResources().getString(R.string.received_fail));
				} else if (task.code == 1003) {// 该券已经过期，不可领取
					CustomToast.showCommonShortToast(context,context.getResources().getString(R.string.coupon_over_time));
				} else if (task.code == 1004) {// 领券失败：礼券库存不足
					CustomToast.showCommonShortToast(context,context.getResources().getString(R.string.coupon_not_enough));
				}
			}

			@Override
			public void onFailed() {
				// A request failure is reported with the same text as code 1002.
				CustomToast.showCommonShortToast(context,context.getResources().getString(R.string.received_fail));
			}
		});
	}

	/**
	 * 礼券 适配器
	 * 
	 */
	public class ReceiveCouponAdapter extends BaseAdapter {
		/**
		 * Holds the list it was given, not a copy, and every row reads its values from it by
		 * position.
		 */
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private LayoutInflater mInflater;

		public ReceiveCouponAdapter(ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			if (this.list == null) {
				return 0;
			}
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0, because rows are bound straight from the list
			// by position rather than through these methods.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is no recycled one; the holder caches its
			// four text views in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.column_item_lay_receive_coupon, null);
				holder.mony_tv = (TextView) convertView.findViewById(R.id.mony_tv);
				holder.coupon_dec_tv = (TextView) convertView.findViewById(R.id.coupon_dec_tv);
				holder.coupon_time_tv = (TextView) convertView.findViewById(R.id.coupon_time_tv);
				holder.coupon_operate_tv = (TextView) convertView.findViewById(R.id.coupon_operate_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An empty or null entry returns the view without binding, so a recycled view keeps
			// the values it last showed.
			if (list == null || list.size() == 0||list.get(position) == null || list.get(position).size() == 0) {
				return convertView;
			}

			//礼券面值
			float money = 0;
			// The value is read as text and parsed as a float, and only positive values are kept;
			// for example, "20" shows as 20 in Constant.decimalFormat, while "0" or "-5" shows as
			// 0. Text that is not a number throws NumberFormatException.
			if (list.get(position).get("coupon_money") != null && !list.get(position).get("coupon_money").equals("") && Float.parseFloat(String.valueOf(list.get(position).get("coupon_money"))) > 0) {
				money = Float.parseFloat(String.valueOf(list.get(position).get("coupon_money")));
			}
			holder.mony_tv.setText(Constant.decimalFormat.format(money));
			
			//使用该优惠券需要的最低消费
			float useMoney = 0;
			// The minimum spend follows the same rule as the face value and is placed between the
			// two request strings.
			if (list.get(position).get("coupon_use_money") != null && !list.get(position).get("coupon_use_money").equals("") && Float.parseFloat(String.valueOf(list.get(position).get("coupon_use_money"))) > 0) {
				useMoney = Float.parseFloat(String.valueOf(list.get(position).get("coupon_use_money")));
			}
			holder.coupon_dec_tv.setText(context.getResources().getString(R.string.receive_coupon_request1) + Constant.decimalFormat.format(useMoney) + context.getResources().getString(R.string.receive_coupon_request2));

			//获取优惠券的开始时间和结束时间
			String beginTime = "";
			String endTime = "";
			if (list.get(position).get("coupon_begintime") != null && !list.get(position).get("coupon_begintime").equals("")) {
				beginTime = String.valueOf(list.get(position).get("coupon_begintime"));
			}
			if (list.get(position).get("coupon_endtime") != null && !list.get(position).get("coupon_endtime").equals("")) {
				endTime = String.valueOf(list.get(position).get("coupon_endtime"));
			}
			// Both values are formatted even when empty, but the formatted text is used only if
			// both raw times are present.
			String beginTime2 = DateUtil.timesStr(beginTime);
			String endTime2 = DateUtil.timesStr(endTime);
			
			// A missing start or end time shows the expired text instead of a date range.
			if (beginTime.equals("") || endTime.equals("")) {
				holder.coupon_time_tv.setText(context.getResources().getString(R.string.coupon_over_time));
			} else {
				// Every hyphen in each formatted date becomes a dot, so the single hyphen added
				// between the two dates marks the range.
				holder.coupon_time_tv.setText(context.getResources().getString(R.string.available_time) + beginTime2.replace("-", ".") + "-" + endTime2.replace("-", "."));
			}

			if (from.equals("1")) {
				holder.coupon_operate_tv.setText(context.getResources().getString(R.string.use_coupon));
				holder.coupon_operate_tv.setBackgroundResource(R.drawable.shape_corner_white2);
				holder.coupon_operate_tv.setTextColor(context.getResources().getColor(R.color.white));
				holder.coupon_operate_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
						String uqid = "";
						String uqid_gid = "";
						// Missing or empty uqid and gid are sent to the handler as empty strings.
						if (list.get(position).get("uqid") != null && !list.get(position).get("uqid").equals("")) {
							uqid = String.valueOf(list.get(position).get("uqid"));
						}
						if (list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")) {
							uqid_gid = String.valueOf(list.get(position).get("gid"));
						}
						if (handler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("uqid", uqid);
							bundle.putString("uqid_gid", uqid_gid);
							msg.setData(bundle);
							msg.what = 1;
							handler.sendMessage(msg);
							dismiss();
						}
					}
				});
			} else {
				// A value such as "2.0" parses through float to 2; a missing or empty value stays
				// 3 and gets the third label.
				int isget = 3;// 没有 isget 时按 3 处理
				if (list.get(position).get("isget") != null && !list.get(position).get("isget").equals("")) {
					isget = (int) Float.parseFloat(String.valueOf(list.get(position).get("isget")));
				}
				// Only isget 1 gets the claim label and style; 2 and every other value share a
				// white style with their own text.
				if (isget == 1) {
					holder.coupon_operate_tv.setText(context.getResources().getString(R.string.receive_now));
					holder.coupon_operate_tv.setBackgroundResource(R.drawable.ellipse_white_background_bg2);
					holder.coupon_operate_tv.setTextColor(context.getResources().getColor(R.color.main_tone));
				} else if (isget == 2) {
					holder.coupon_operate_tv.setText(context.getResources().getString(R.string.have_to_receive));
					holder.coupon_operate_tv.setBackgroundResource(R.drawable.shape_corner_white2);
					holder.coupon_operate_tv.setTextColor(context.getResources().getColor(R.color.white));
				} else {// 其它值
					holder.coupon_operate_tv.setText(context.getResources().getString(R.string.have_to_receive2));
					holder.coupon_operate_tv.setBackgroundResource(R.drawable.shape_corner_white2);
					holder.coupon_operate_tv.setTextColor(context.getResources().getColor(R.color.white));
				}
				// Copied into a final variable so the click listener can use it; in operateCoupon
				// only 1 triggers a claim and every other value closes the popup.
				final int flag = isget;
				holder.coupon_operate_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
						String qid = "";
						// A missing qid is sent to operateCoupon as an empty string.
						if (list.get(position).get("qid") != null && !list.get(position).get("qid").equals("")) {
							qid = String.valueOf(list.get(position).get("qid"));
						}
						operateCoupon(flag, qid);
					}
				});
			}
			return convertView;
		}

		/**
		 * Caches one row's face value, description, validity period and action button views, so a
		 * recycled row does not look them up again.
		 */
		public class ViewHolder {
			public TextView mony_tv;// 面值
			public TextView coupon_dec_tv;// 优惠券描述
			public TextView coupon_time_tv;// 优惠券有效时间
			public TextView coupon_operate_tv;// 是否可领取，已领取 还是过期
		}
	}

}
