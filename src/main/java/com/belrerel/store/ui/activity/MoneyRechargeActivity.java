/*
 * Lists recharge amounts fetched by one request and shows the bonuses tied to the chosen amount.
 * onStart calls getData while no list is loaded; getData fetches through PublicGetListTask. On
 * success the grid gets a commentsAdapter, item 0 is preselected, and setczsjf(0) fills the bonus
 * rows. Tapping a grid item stores its position in select, redraws the grid and posts a message to
 * rechargeHandler, which then calls setczsjf. The recharge button reads the same select index and
 * opens PayWayStyleActivity, or LoginActivity when no token is stored.
 */
package com.belrerel.store.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.dialog.CustomToast;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值页面
 */
public class MoneyRechargeActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout left_return_btn;
	private ImageView iv_cz_slp;
	private TextView title_name,right_text_btn,tv_instant_recharge,tv_no_money_recharge,tv_cz_sjf,tv_cz_slq,tv_cz_slp;

	private RelativeLayout lay_cz_slp;
	private LinearLayout lay_czs,lay_cz_sjf,lay_cz_slq;
	private GridViewForScrollView money_gridview;

	private View money_recharge_layout;
	private ArrayList<LinkedHashTreeMap<String, Object>> recharge_List = null;
	private commentsAdapter adapter;
	/**
	 * Index of the highlighted amount, shared by the adapter, setczsjf's callers and the recharge
	 * button; it is -1 until the first successful load sets it to 0.
	 */
	public int select = -1;
	private Context context;
	/**
	 * gid and pid are written by setczsjf for the chosen entry and read when the gift image is
	 * tapped; each is an empty string when the entry lacks it.
	 */
	private String gid = "";
	private String pid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_recharge);
		context=this;
		initview();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Fetches only while the list is null, so coming back after a successful load does not
		// reload; after an empty or failed reply the list stays null, and every onStart fetches
		// again.
		if (recharge_List == null) {
			getData();
		}
	}
	private void getData() {
		// Clearing the adapter as well makes the next success build a new one, reset select to 0
		// and refill the bonus rows.
		recharge_List = null;
		adapter = null;
		getRechargeList(money_recharge_layout);
	}
	private void initview() {
		money_recharge_layout = findViewById(R.id.money_recharge_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		tv_instant_recharge = (TextView) findViewById(R.id.tv_instant_recharge);
		tv_no_money_recharge = (TextView) findViewById(R.id.tv_no_money_recharge);
		money_gridview = (GridViewForScrollView) findViewById(R.id.money_gridview);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.goto_recharge2));

		right_text_btn = (TextView) findViewById(R.id.right_text_btn);
		right_text_btn.setText(getResources().getString(R.string.prepaid_records));
		right_text_btn.setOnClickListener(this);
		right_text_btn.setVisibility(View.VISIBLE);

		lay_czs = (LinearLayout) findViewById(R.id.lay_czs);
		lay_cz_sjf = (LinearLayout) findViewById(R.id.lay_cz_sjf);
		lay_cz_slq = (LinearLayout) findViewById(R.id.lay_cz_slq);
		lay_cz_slp = (RelativeLayout) findViewById(R.id.lay_cz_slp);
		tv_cz_sjf = (TextView) findViewById(R.id.tv_cz_sjf);
		tv_cz_slq = (TextView) findViewById(R.id.tv_cz_slq);
		tv_cz_slp = (TextView) findViewById(R.id.tv_cz_slp);
		iv_cz_slp = (ImageView) findViewById(R.id.iv_cz_slp);

		left_return_btn.setOnClickListener(this);
		tv_instant_recharge.setOnClickListener(this);
		iv_cz_slp.setOnClickListener(this);

	}
	/**
	 * 设置充值送积分数据
	 */
	private void setczsjf(int postition){
		// postition must lie within recharge_List, because ArrayList.get throws
		// IndexOutOfBoundsException for any index outside it.
		if(recharge_List != null && recharge_List.get(postition) != null){
			// The numbers default to 0, so a missing or empty value hides the matching bonus row
			// further down.
			int recharge = 0;
			float free = 0;
			int balance = 0;
			String gname = "";
			String gimg = "";
			if(recharge_List.get(postition).get("recharge") != null && !recharge_List.get(postition).get("recharge").equals("")){
				// Parses the value as a double and truncates it, so "100.50" becomes 100; a
				// non-numeric string throws NumberFormatException.
				recharge = Double.valueOf(recharge_List.get(postition).get("recharge").toString()).intValue();
			}
			if(recharge_List.get(postition).get("free") != null && !recharge_List.get(postition).get("free").equals("")){
				free = Float.parseFloat(recharge_List.get(postition).get("free").toString());
			}
			if(recharge_List.get(postition).get("balance") != null && !recharge_List.get(postition).get("balance").equals("")){
				balance = Double.valueOf(recharge_List.get(postition).get("balance").toString()).intValue();
			}
			// Resets gid and pid to empty when absent, so ids from an earlier selection never
			// carry over.
			if(recharge_List.get(postition).get("gid") != null && !recharge_List.get(postition).get("gid").equals("")){
				gid = recharge_List.get(postition).get("gid").toString();
			}else{
				gid = "";
			}
			if(recharge_List.get(postition).get("pid") != null && !recharge_List.get(postition).get("pid").equals("")){
				pid = recharge_List.get(postition).get("pid").toString();
			}else{
				pid = "";
			}
			if(recharge_List.get(postition).get("gname") != null && !recharge_List.get(postition).get("gname").equals("")){
				gname = recharge_List.get(postition).get("gname").toString();
			}
			if(recharge_List.get(postition).get("gimg") != null && !recharge_List.get(postition).get("gimg").equals("")){
				gimg = recharge_List.get(postition).get("gimg").toString();
			}
			ImageLoader.setPicture(gimg, iv_cz_slp, ImageView.ScaleType.CENTER_CROP);

			// Shows the gift block only when the entry has both a goods id and a goods name.
			if(gid.equals("") || gname.equals("")){
				lay_cz_slp.setVisibility(View.GONE);
			}else{
				lay_cz_slp.setVisibility(View.VISIBLE);
			}

			/* *****************充值金额送积分*******************/
			if(recharge > 0 && balance > 0){
				// The points row needs a positive amount and a positive balance; for example,
				// recharge 100 and balance 50 put 100 into recharge_yuan and 50 into send_jifen.
				StringBuilder buffer = new StringBuilder();
				buffer.append(String.format(context.getResources().getString(R.string.recharge_yuan), recharge)).append(String.format(context.getResources().getString(R.string.send_jifen), balance));
				tv_cz_sjf.setText(buffer.toString());
				lay_cz_sjf.setVisibility(View.VISIBLE);
			}else{
				lay_cz_sjf.setVisibility(View.GONE);
			}

			/* *****************充值金额送优惠券*******************/
			if(recharge > 0 && free > 0){
				StringBuilder buffer = new StringBuilder();
				// A free value above 1 is truncated to whole yuan through send_yuan, so 20.5 shows
				// as 20; values up to and including 1 are appended as the raw float, so 0.5 stays
				// "0.5" and 1 shows as "1.0".
				if(free > 1){
					buffer.append(String.format(context.getResources().getString(R.string.recharge_yuan), recharge)).append(String.format(context.getResources().getString(R.string.send_yuan), (int)free));
				}else{
					buffer.append(String.format(context.getResources().getString(R.string.recharge_yuan), recharge)).append(getString(R.string.send)).append(free).append(getString(R.string.the_yuan));
				}
				tv_cz_slq.setText(buffer.toString());
				lay_cz_slq.setVisibility(View.VISIBLE);
			}else{
				lay_cz_slq.setVisibility(View.GONE);
			}

			// The gift text needs only a positive amount and a name; whether the block is visible
			// was already decided from gid and gname above.
			if(recharge > 0 && !gname.equals("")){
				StringBuilder buffer = new StringBuilder();
				buffer.append(String.format(context.getResources().getString(R.string.recharge_yuan), recharge)).append(context.getResources().getString(R.string.send)).append(gname);
				tv_cz_slp.setText(buffer.toString());
			}else{
				tv_cz_slp.setText("");
			}

		}
	}

	/**
	 * 获取充值列表
	 */
	public void getRechargeList(View view) {
		Map<String, String> paramap = new HashMap<String, String>();
		// The request carries only the shared parameters plus the interface name.
		paramap.putAll(HttpRequest.getRequestParameters());
		paramap.put("interface", HttpURL.Interface_getUserWalletDis);
		String body = JsonHelper.toJson(paramap);

		final PublicGetListTask task = new PublicGetListTask("", context,
				(ViewGroup) view, body);
		task.execute(new TaskCallback() {


			@Override
			public void onSucceed() {
				Log.i("resultString", "----" + task.resultString);
				// 取出结果集
				if (task.code == 1000) {


					// Treats a 1000 reply with a null or empty list like an error code: the grid
					// and the recharge button are hidden, and the no-amount text and lay_czs are
					// shown.
					if (task.PUBLIC_LIST != null && task.PUBLIC_LIST.size() != 0) {
						recharge_List = task.PUBLIC_LIST;

						// The adapter is null on every load that went through getData, so the
						// first amount gets preselected and its bonuses appear without a tap.
						if (adapter == null) {
							select = 0;
							adapter = new commentsAdapter(context, recharge_List);
							money_gridview.setAdapter(adapter);
							setczsjf(0);
						} else {

							// Reached only when getRechargeList runs again without the adapter
							// having been cleared; the adapter keeps the list it was built with,
							// and select is left unchanged.
							adapter.notifyDataSetChanged();
						}
					}else{
						money_gridview.setVisibility(View.GONE);
						tv_instant_recharge.setVisibility(View.GONE);
		    			tv_no_money_recharge.setVisibility(View.VISIBLE);
		    			lay_czs.setVisibility(View.VISIBLE);
					}
				} else {
					money_gridview.setVisibility(View.GONE);
					tv_instant_recharge.setVisibility(View.GONE);
	    			tv_no_money_recharge.setVisibility(View.VISIBLE);
					lay_czs.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				// Unlike the error-code path, a failed request also hides lay_czs.
				money_gridview.setVisibility(View.GONE);
				tv_instant_recharge.setVisibility(View.GONE);
    			tv_no_money_recharge.setVisibility(View.VISIBLE);
				lay_czs.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Message 0 carries the tapped position in arg1; setczsjf then runs when the handler processes
	 * the message, not inside the click listener.
	 */
	Handler rechargeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setczsjf(msg.arg1);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Grid adapter over the recharge entries; it reads the outer select to style the chosen item
	 * and writes select when an item is tapped.
	 */
	class commentsAdapter extends BaseAdapter {
		class ViewHolder {
			public RelativeLayout lay_item_money;
			public TextView tv_recharge_money;
		}

		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> rechargeList;
		public commentsAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> List_list) {
			rechargeList = List_list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// A null list gives an empty grid instead of throwing.
			return rechargeList != null ? rechargeList.size() : 0;
		}

		public Object getItem(int position) {
			return rechargeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.view_item_money_recharge, null);
				holder.lay_item_money = (RelativeLayout) view.findViewById(R.id.lay_item_money);
				holder.tv_recharge_money = (TextView) view.findViewById(R.id.tv_recharge_money);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (rechargeList != null && rechargeList.size() != 0 ) {
				String recharge = "";
				if(rechargeList.get(position).get("recharge") != null && !rechargeList.get(position).get("recharge").equals("")){
					recharge = rechargeList.get(position).get("recharge").toString();
				}
				// Shows the amount truncated to a whole number followed by the_yuan text; for
				// example, "50.00" shows as 50 plus that text.
				holder.tv_recharge_money.setText(Double.valueOf(recharge).intValue() + context.getResources().getString(R.string.the_yuan));
				// Styles exactly one position as selected, so after notifyDataSetChanged only the
				// tapped item keeps the filled background and white text.
				if(select == position){
					holder.lay_item_money.setBackgroundResource(R.drawable.ellipse_maintone_background_bg3);
					holder.tv_recharge_money.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					holder.lay_item_money.setBackgroundResource(R.drawable.shape_main_tone_line3);
					holder.tv_recharge_money.setTextColor(context.getResources().getColor(R.color.main_tone));
				}
				final RelativeLayout itemLayout = holder.lay_item_money;
				// Sets a new listener on every getView call, so a recycled item view always
				// reports its current position.
				holder.lay_item_money.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(itemLayout, 0.9f);
						// Updates select and redraws the grid first so the highlight moves at
						// once; only then posts the message that refreshes the bonus rows.
						select = position;
						notifyDataSetChanged();

						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = position;
						rechargeHandler.sendMessage(msg);

					}
				});
			}
			return view;
		}

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn://点击返回
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
			finish();
			break;
		case R.id.tv_instant_recharge://立即充值
			ServiceUtils.ButtonClickZoomInAnimation(tv_instant_recharge,0.95f);
			// Requires a loaded, non-empty list and a select index inside it; otherwise shows the
			// please_select_amount toast.
			if (recharge_List != null && recharge_List.size() > 0 && select != -1 && select < recharge_List.size()) {
				String rechargeIds = "";
				String money = "";
				// An entry missing its id or its recharge value makes the click return silently,
				// with no toast and no navigation.
				if(recharge_List.get(select).get("id") != null && !recharge_List.get(select).get("id").equals("")){
					rechargeIds = recharge_List.get(select).get("id").toString();
				}else{
					return;
				}
				if(recharge_List.get(select).get("recharge") != null && !recharge_List.get(select).get("recharge").equals("")){
					money = recharge_List.get(select).get("recharge").toString();
				}else{
					return;
				}
				// Counts the user as logged in only when USER_MAP exists and holds a non-empty
				// token; the amount and id are passed as strings, with "from" set to "15".
				if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null
						&& !Database.USER_MAP.get("token").equals("")) {
					Intent intent = new Intent(MoneyRechargeActivity.this,PayWayStyleActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("itemId", rechargeIds);
					intent.putExtra("from", "15");
					startActivity(intent);
				}else{
					startActivity(new Intent(this, LoginActivity.class));
				}
			} else {
				CustomToast.showCommonShortToast(context, getResources().getString(R.string.please_select_amount));
			}
			break;
		case R.id.right_text_btn://点击充值记录
			ServiceUtils.ButtonClickZoomInAnimation(right_text_btn,0.95f);
			startActivity(new Intent(context, RechargeRecordActivity2.class));
			break;
		case R.id.iv_cz_slp:
			ServiceUtils.ButtonClickZoomInAnimation(iv_cz_slp,0.85f);
			/* *****************跳转到指定的商品详情*******************/
			Intent GoodsDetailsIntent = new Intent(context, GoodsDetailsActivity.class);
			// Sends whatever gid and pid setczsjf last stored, which are empty strings if the
			// chosen entry had none.
			GoodsDetailsIntent.putExtra("gid",gid);//商品id
			GoodsDetailsIntent.putExtra("pid",pid);//经销商id
			context.startActivity(GoodsDetailsIntent);
			break;
		default:
			break;
		}
		
	}
	
	
}
