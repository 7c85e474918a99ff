/*
 * Binds each order map in the list to one row of a shopkeeper order list, showing order code,
 * time, amount, payment label, status and a grid of goods pictures. getView reads each field by
 * string key ("order_code", "addtime", "sum", "paytype", "type", "status", "goods", "oid") and
 * resets recycled rows before filling them. Tapping a row opens ShopkeeperMyOrderDetailActivity
 * with the order's oid and the platform. Tapping the action button posts a Message to the supplied
 * Handler with the oid and row position. getView casts the context to Activity, so the adapter
 * must be built with one.
 */
package com.belrerel.store.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMyOrderDetailActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ShopkeeperMyOrderAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up on the next
	 * bind or click; each map is one order.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	private Context context;
	private Handler handler;
	private String platform;

	/**
	 * platform must be non-null, since getView calls platform.equals while choosing the payment
	 * label.
	 */
	@SuppressWarnings("unused")
	public ShopkeeperMyOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list,Handler handler,String platform) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.platform = platform;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) { 
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across changes to the list.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates its layout and caches its child views in a ViewHolder stored as the
		// tag; a recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopkeeper_my_order_listview_item, null);

			holder.layout = (RelativeLayout) convertView.findViewById(R.id.order_listview);
			holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			holder.order_status = (TextView) convertView.findViewById(R.id.order_status);

			holder.commodity_lay = (LinearLayout) convertView.findViewById(R.id.commodity_lay);

			holder.price =   (TextView) convertView.findViewById(R.id.price);
			holder.price_decimal_part =  (TextView) convertView.findViewById(R.id.price_decimal_part);
			holder.the_pay_stype =   (TextView) convertView.findViewById(R.id.the_pay_stype);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			holder.confirm_shipment = (TextView) convertView.findViewById(R.id.confirm_shipment);
			holder.the_unpaid = (TextView) convertView.findViewById(R.id.the_unpaid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These defaults are restored on every bind because a recycled row still carries the
		// colours and visibility set for the row it showed before.
		holder.order_status.setTextColor(Database.colorvalue_default_maintone);
		holder.the_pay_stype.setVisibility(View.VISIBLE);
		holder.the_unpaid.setVisibility(View.GONE);
		holder.confirm_shipment.setVisibility(View.GONE);
		if(list == null || list.size() == 0){

		}else{
			/**
			 * 订单号
			 */
			if(list.get(position).get("order_code")!=null && !list.get(position).get("order_code").equals("")){
				holder.order_number.setText(list.get(position).get("order_code").toString());
			}else{
				holder.order_number.setText("");
			}
			/**
			 * 时间
			 */
			if(list.get(position).get("addtime")!=null && !list.get(position).get("addtime").equals("")){
				holder.order_time.setText(list.get(position).get("addtime").toString());
			}else{
				holder.order_time.setText("");
			}
			
			// A missing, empty or non-positive "sum" leaves the amount at 0; text that is not a
			// number makes Float.parseFloat throw.
			float sum = 0;
			if(list.get(position).get("sum")!=null&&!list.get(position).get("sum").equals("")&&
					Float.parseFloat(list.get(position).get("sum").toString())>0){
				sum = Float.parseFloat(list.get(position).get("sum").toString());
			}
			// The amount is split for display: for example, 12.5 floors to 12, so price shows "12"
			// and the decimal view shows "." plus what floatTakeDecimal returns for (12.5, 12).
			int integer = (int)Math.floor(sum);
			holder.price.setText(integer+"");
			holder.price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(sum, integer));
			/**
			 * 支付方式
			 */
			String paytype = "";
			if(list.get(position).get("paytype")!=null && !list.get(position).get("paytype").equals("")){
				paytype = list.get(position).get("paytype").toString();
			}
			// Payment codes map to labels: "1" cash on delivery, "3" Alipay, "4" WeChat, "6"
			// Bestpay. "2" and "5" depend on platform "3". Any other value, including a missing
			// one, hides the label.
			if(paytype.equals("1")){
				holder.the_pay_stype.setText(context.getResources().getString(R.string.cash_on_delivery));
			}else if(paytype.equals("2")){
				if(platform.equals("3")){
					holder.the_pay_stype.setText(context.getResources().getString(R.string.small_change_payment));
				}else{
					holder.the_pay_stype.setText(context.getResources().getString(R.string.alipay_payment));
				}
			}else if(paytype.equals("3")){
				holder.the_pay_stype.setText(context.getResources().getString(R.string.alipay_payment));
			}else if(paytype.equals("4")){
				holder.the_pay_stype.setText(context.getResources().getString(R.string.wechat_payment));
			}else if(paytype.equals("6")){
				holder.the_pay_stype.setText(context.getResources().getString(R.string.bestpay_payment));
			}else if(paytype.equals("5")){
				if(platform.equals("3")){
					holder.the_pay_stype.setText(context.getResources().getString(R.string.by_stages));
				}else{
					holder.the_pay_stype.setText(context.getResources().getString(R.string.small_change_payment));
				}
			}else{
				holder.the_pay_stype.setVisibility(View.GONE);
			}

			/**
			 * 订单状态
			 */
			String http_status = "";
			// The "type" value acts as the payment state: "0" marks the order as unpaid.
			if(list.get(position).get("type")!=null && !list.get(position).get("type").equals("")){
				http_status = list.get(position).get("type").toString();
			}
			String status = "";
			if(list.get(position).get("status")!=null && !list.get(position).get("status").equals("")){
				status = list.get(position).get("status").toString();
			}
			// Status "1" is awaiting shipment, and the button reads confirm shipment. Cash on
			// delivery always shows the button; otherwise it is hidden while unpaid. For example,
			// paytype "4" with type "0" shows the unpaid mark and hides the button.
			if(status.equals("1")){
				holder.order_status.setText(context.getResources().getString(R.string.the_tobe_shipped));

				if(http_status.equals("0")){
					holder.the_unpaid.setVisibility(View.VISIBLE);
				}else{
					holder.the_unpaid.setVisibility(View.GONE);
				}
				holder.confirm_shipment.setText(context.getResources().getString(R.string.confirm_shipment));
				if(paytype.equals("1")){//货到付款
					holder.confirm_shipment.setVisibility(View.VISIBLE);
				}else if(http_status.equals("0")){//未付款
					holder.confirm_shipment.setVisibility(View.GONE);
				}else{
					holder.confirm_shipment.setVisibility(View.VISIBLE);
				}

			}else if(status.equals("2")){
				holder.order_status.setText(context.getResources().getString(R.string.in_delivery));

				if(http_status.equals("0")){
					holder.the_unpaid.setVisibility(View.VISIBLE);
				}else{
					holder.the_unpaid.setVisibility(View.GONE);
				}
				holder.confirm_shipment.setText(context.getResources().getString(R.string.confirm_receipt));
				if(paytype.equals("1")){//货到付款
					holder.confirm_shipment.setVisibility(View.VISIBLE);
				}else if(http_status.equals("0")){//未付款
					holder.confirm_shipment.setVisibility(View.GONE);
				}else{
					holder.confirm_shipment.setVisibility(View.VISIBLE);
				}

			}else if(status.equals("3")){
				holder.order_status.setText(context.getResources().getString(R.string.the_complete));
				holder.confirm_shipment.setVisibility(View.GONE);
				holder.the_unpaid.setVisibility(View.GONE);
			}else{
				holder.order_status.setText(context.getResources().getString(R.string.the_canc));
				holder.confirm_shipment.setVisibility(View.GONE);
				holder.the_unpaid.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every bind and reads the list when clicked, so it uses
			// whatever entry sits at this position then. A row without an oid only plays the
			// animation.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v,0.98f);
					/**
					 * 跳转到订单详情页
					 */
					if(list.get(position).get("oid")!=null&&!list.get(position).get("oid").equals("")){
						String oid = list.get(position).get("oid").toString();
						Intent intent = new Intent(context, ShopkeeperMyOrderDetailActivity.class);
						intent.putExtra("oid", oid);
						intent.putExtra("platform", platform);
						context.startActivity(intent);
					}
				}
			});
			
			// The status is captured at bind time, so the message code matches what the row showed
			// when it was drawn.
			final String clickStatus = status;
			holder.confirm_shipment.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);
					if(list.get(position).get("oid")!=null&&!list.get(position).get("oid").equals("")){
						String oid = list.get(position).get("oid").toString();
						// what is 1 for confirm shipment and 2 for confirm receipt. Any other
						// status leaves 0, though the button is only made visible for statuses "1"
						// and "2".
						int i = 0;
						if(clickStatus.equals("1")){
							i = 1;//确认发货
						}else if(clickStatus.equals("2")){
							i = 2;//确认收货
						}
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("oid", oid);
						// The position travels as a string, so the receiver must parse it back to
						// an int.
						bundle.putString("position", String.valueOf(position));
						message.setData(bundle);
						message.what = i;
						notifyDataSetChanged();
						handler.sendMessage(message);
					}
				}
			});


			/**
			 * 产品
			 */
			ArrayList<LinkedHashTreeMap<String, Object>> goodslist = new ArrayList<LinkedHashTreeMap<String,Object>>();
			// The "goods" value must be an ArrayList of maps, or the unchecked cast fails when an
			// element is read.
			if(list.get(position).get("goods")!=null && !list.get(position).get("goods").equals("")){
				goodslist = (ArrayList<LinkedHashTreeMap<String, Object>>) list.get(position).get("goods");
			}

			// Rounds up to one child row per four goods: 5 goods gives 5/4 = 1, plus 1 for the
			// remainder, so 2 rows; 8 goods gives exactly 2.
			int SIZE = 0;
			if(goodslist != null){
				SIZE = goodslist.size()/4;
				if(goodslist.size()%4 != 0){
					SIZE = SIZE+1;
				}
			}
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Child rows from the previous binding of a recycled view are cleared before new ones
			// are added.
			holder.commodity_lay.removeAllViews();
			for(int j=0; j<SIZE; j++){
				//每行4个产品
				View view_size = inflater.inflate(R.layout.my_order_listview_item_child, null);
				ImageView iv = (ImageView) view_size.findViewById(R.id.goods_image);
				ImageView iv2 = (ImageView) view_size.findViewById(R.id.goods_image2);
				ImageView iv3 = (ImageView) view_size.findViewById(R.id.goods_image3);
				ImageView iv4 = (ImageView) view_size.findViewById(R.id.goods_image4);
				TextView describe = (TextView) view_size.findViewById(R.id.describe);
				LinearLayout itemlay1 = (LinearLayout) view_size.findViewById(R.id.pic2);
				describe.setVisibility(View.GONE);
				itemlay1.setVisibility(View.GONE);
				// A single good shows its name in the description and hides the pic2 layout. With
				// more goods, pic2 is shown instead and no name appears.
				if(goodslist!=null && goodslist.size()==1){
					describe.setVisibility(View.VISIBLE);
					itemlay1.setVisibility(View.GONE);
					if(goodslist.get(0).get("name")!=null && !goodslist.get(0).get("name").equals("")){
						describe.setText((CharSequence) goodslist.get(0).get("name"));
					}
				}else{
					describe.setVisibility(View.GONE);
					itemlay1.setVisibility(View.VISIBLE);
				}

				//每次4个图片
				for(int i=0; i<4; i++){
					// Flat index j*4+i stops at the end of the goods list. For example, with 6
					// goods the second row fills slots 0 and 1 (goods 4 and 5), then breaks, so
					// the last two image views keep their inflated state.
					if((j*4)+i <= goodslist.size()-1){
						String path = "";
						if(goodslist!=null&&goodslist.size()!=0){
							// A good without a picture passes an empty path to ImageLoader.
							if(goodslist.get((j*4)+i).get("picture")!=null && !goodslist.get((j*4)+i).get("picture").equals("")){
								path = (String) goodslist.get((j*4)+i).get("picture");
							}
						}
						if(i==0){
							ImageLoader.setPicture(path, iv, ImageView.ScaleType.FIT_CENTER);
						}
						if(i==1){
							ImageLoader.setPicture(path, iv2, ImageView.ScaleType.FIT_CENTER);
						}
						if(i==2){
							ImageLoader.setPicture(path, iv3, ImageView.ScaleType.FIT_CENTER);
						}
						if(i==3){
							ImageLoader.setPicture(path, iv4, ImageView.ScaleType.FIT_CENTER);
						}
					}else{
						break;
					}
				}
				

				holder.commodity_lay.addView(view_size);
			}

		}
		return convertView;
	}



	/**
	 * Caches one row's child views so that findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		public TextView order_number;
		public TextView order_status;
		public  TextView price;
		public TextView price_decimal_part;
		public TextView the_pay_stype;
		public TextView order_time;
		public TextView confirm_shipment;
		public TextView the_unpaid;
		public LinearLayout commodity_lay;
	}

}
