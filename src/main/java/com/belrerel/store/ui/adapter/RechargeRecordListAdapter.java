/*
 * Binds recharge or transaction records, each a string-keyed map, to rows of a ListView. Each row
 * is inflated once and its child views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. getView reads each field from the map at the given position,
 * falling back to an empty string or zero when the key is missing or empty, and then fills the
 * date, year header, icon, state and amount. A year header shows on the first row and wherever a
 * row's year differs from the previous row's, so headers group consecutive rows that share a year.
 * The adapter keeps the caller's list object itself, so later edits to it appear after
 * notifyDataSetChanged.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.constant.Constant;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

public class RechargeRecordListAdapter extends BaseAdapter {
	/**
	 * context
	 */
	private Context context;
	/**
	 * 交易记录集合
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Obtained once in the constructor and reused for every row that has to be inflated.
	 */
	private LayoutInflater mInflater = null;
	/**
	 * Holds the child views of one inflated row; it is attached with setTag and read back with
	 * getTag when the ListView hands back a recycled row.
	 */
	public class ViewHolder {
		/**
		 * 年
		 */
		public LinearLayout the_year_layout;
		/**
		 * Lives inside the_year_layout, whose visibility getView switches per row.
		 */
		public TextView the_year;
		/**
		 * 时间
		 */
		public TextView time;
		/**
		 * 金额
		 */
		public TextView the_price;
		/**
		 * 交易状态
		 */
		public TextView the_state;
		/**
		 * 交易内容
		 */
		public TextView the_content;
		/**
		 * 图标
		 */
		public ImageView image;

	}
	public RechargeRecordListAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list=list;
		// The context must be non-null here, because it is dereferenced immediately.
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * 
	 * 描述：获取条数</br>
	 * 
	 * @return</br>
	 */
	@Override
	public int getCount() {
		if(list != null){
			return list.size();
		}
		// A null list yields zero rows, so the ListView never asks getView for a position.
		return 0;
	}
	/**
	 * 
	 * 描述：获取数据</br>
	 * 
	 * @param position
	 * @return</br>
	 */
	@Override
	public Object getItem(int position) {
		// Returns the record map itself; position must be below getCount.
		return list.get(position);
	}
	/**
	 * 
	 * 描述：获取Id</br>
	 * 
	 * @param position
	 * @return</br>
	 */
	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay with a record if the list is
		// reordered.
		return position;
	}
	/**
	 * 
	 * 描述：获取视图</br>
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return</br>
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new one is inflated without a
		// parent and its views are looked up.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_rechargerecord_item, null);
			holder.the_year_layout = (LinearLayout) convertView.findViewById(R.id.the_year_layout);
			holder.the_year = (TextView) convertView.findViewById(R.id.the_year);
			holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.the_price = (TextView) convertView.findViewById(R.id.the_price);
			holder.the_state = (TextView) convertView.findViewById(R.id.the_state);
			holder.the_content = (TextView) convertView.findViewById(R.id.the_content);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else{
			// A recycled row still shows an earlier record, so every view below is set again on
			// every call.
			holder = (ViewHolder) convertView.getTag();
			}
		if(list != null && list.size() != 0){
			/**交易时间*/
			String addtime = "";
			// A missing or empty addtime leaves an empty string, which is still passed to the
			// three DateUtil calls.
			if(list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")){
				addtime =list.get(position).get("addtime").toString();
			}
			String the_year = DateUtil.timeYear(addtime);
			String the_month = DateUtil.timeMonth(addtime);
			String the_time = DateUtil.timeMinute(addtime);
			// Month and minute go into the same TextView on two lines.
			holder.time.setText(the_month+"\n"+the_time);
			holder.the_year.setText(the_year);

			String addtime2 = "";
			// For position 0 there is no previous row, so addtime2 stays empty.
			if(position>0){
				if(list.get(position-1).get("addtime") != null && !list.get(position-1).get("addtime").equals("")){
					addtime2 =list.get(position-1).get("addtime").toString();
				}
			}
			String  the_year2 = DateUtil.timeYear(addtime2);
			// With years A, A, B on rows 0, 1 and 2, the header is visible on rows 0 and 2 and
			// gone on row 1.
			if(position==0){
				holder.the_year_layout.setVisibility(View.VISIBLE);
			}else {
				// TextUtils.equals also accepts null on either side, so a null result from
				// DateUtil does not throw.
				if (!TextUtils.equals(the_year, the_year2)) {
					holder.the_year_layout.setVisibility(View.VISIBLE);
				} else {
					// Setting GONE explicitly matters: a recycled row may still carry VISIBLE from
					// a row it showed earlier.
					holder.the_year_layout.setVisibility(View.GONE);
				}
			}

			/**类型*/
			String class_type = "";
			if(list.get(position).get("class_type") != null && !list.get(position).get("class_type").equals("")){
				class_type =list.get(position).get("class_type").toString();
			}
			// class_type is never null here, because it starts as an empty string, so the switch
			// cannot throw; unknown or empty values fall to the default icon.
			switch (class_type){
				case "1":
				    /**水电费*/
					holder.image.setImageResource(R.drawable.wd_bmfw_sdf);
					break;
				case "4":
					holder.image.setImageResource(R.drawable.wd_bmfw_sjcz);
					break;
				case "5":
					holder.image.setImageResource(R.drawable.wd_bmfw_llcz);
					break;
				case "7":
					holder.image.setImageResource(R.drawable.wd_bmfw_qb);
					break;
				default:
					holder.image.setImageResource(R.drawable.sygl_zhye2x);
					break;
			}

			/**交易状态*/
			String app_pay_state = "";
			if(list.get(position).get("app_pay_state") != null && !list.get(position).get("app_pay_state").equals("")){
				app_pay_state =list.get(position).get("app_pay_state").toString();
			}
			/**实际消耗的款项*/
			float sale_amount = 0.00f;
			if(list.get(position).get("sale_amount") != null && !list.get(position).get("sale_amount").equals("")){
				// A non-positive amount leaves 0, and a non-numeric string makes parseFloat throw
				// NumberFormatException.
				if (Float.parseFloat(list.get(position).get("sale_amount").toString()) > 0) {
					sale_amount = Float.parseFloat(list.get(position).get("sale_amount").toString());
				}
			}

			// Only app_pay_state "1" hides the state label and prefixes the amount with a minus
			// sign; any other value, including empty, shows the recharge_failure text and no sign.
			if(app_pay_state.equals("1")){
				holder.the_state.setVisibility(View.GONE);
				// The label is cleared as well as hidden, so a recycled row keeps no stale failure
				// text.
				holder.the_state.setText("");
				holder.the_price.setText("-"+Constant.decimalFormat.format(sale_amount));
			}else {
				holder.the_state.setVisibility(View.VISIBLE);
				holder.the_state.setText(context.getResources().getString(R.string.recharge_failure));
				holder.the_price.setText(""+Constant.decimalFormat.format(sale_amount));
			}

			/**交易内容和帐号*/
			String item_name = "";
			if(list.get(position).get("item_name") != null && !list.get(position).get("item_name").equals("")){
				item_name =list.get(position).get("item_name").toString();
			}
			String recharge_account = "";
			if(list.get(position).get("recharge_account") != null && !list.get(position).get("recharge_account").equals("")){
				recharge_account =list.get(position).get("recharge_account").toString();
			}
			// When both fields are missing, the row shows " - " with empty sides.
			holder.the_content.setText(item_name+" - "+recharge_account);
		}

		return convertView;
	}
}
