/*
 * Binds a list of order records, each a string-keyed map, to rows of a shopkeeper's supplier order
 * list. Each bound row shows the order code and time, a price rebuilt from the paid sum plus every
 * discount, a payment-type label and at most one status button chosen by accept_order, followed by
 * goods pictures laid out four to a row. Tapping the row, or the shipped or completed button,
 * opens ShopkeeperMyOrderSupplierDetailActivity with oid, order_code and platform. The confirm
 * button posts a message to the caller's handler, and the delivery button opens a QR-code dialog.
 * The list, platform and handler come from the constructor and are read on every bind and every
 * click.
 */
package com.belrerel.store.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.belrerel.store.ui.activity.supplier.ShopkeeperMyOrderSupplierDetailActivity;
import com.belrerel.store.ui.dialog.CustomDialogVoucherShowQRcode;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ShopkeeperSupplierMyOrderAdapter extends BaseAdapter {

	/**
	 * Used to read resources and start activities, and cast to Activity to inflate goods rows, so
	 * it must be an Activity.
	 */
	private Context context;
	
	/**
	 * Receives the what == 1 message posted by the confirm button; this adapter only sends, and
	 * the handling is up to the owner.
	 */
	private Handler handler;
	
	// 数据
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	private LayoutInflater mInflater = null;
	
	/**
	 * Compared with "3" to pick the label for pay types 2 and 5, and passed on to the detail
	 * screen, so it must be non-null for those orders.
	 */
	private String platform;
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout layout;
		
		public TextView order_number;
		public TextView order_status;
		public LinearLayout commodity_lay;
		public TextView total_commodity;
		public TextView price;
		public TextView price_decimal_part;
		public TextView the_pay_stype;
		public TextView order_time;
		
		public TextView tv_confirmation_of_order;
		public TextView tv_confirm_delivery;
		public TextView tv_in_delivery2;
		public TextView tv_the_complete;
	}

	/**
	 * Keeps references to the caller's list, platform and handler as given; later changes to the
	 * list show after the owner calls notifyDataSetChanged.
	 */
	public ShopkeeperSupplierMyOrderAdapter(Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list, String platform, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.platform = platform;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard a null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every visibility, text and listener set below must be reset or set
		// again on each bind.
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.shopkeeper_my_order_listview_item_supplier2, null);

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.order_listview);
			
			holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			holder.commodity_lay = (LinearLayout) convertView.findViewById(R.id.commodity_lay);
			holder.total_commodity = (TextView) convertView.findViewById(R.id.total_commodity);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.price_decimal_part = (TextView) convertView.findViewById(R.id.price_decimal_part);
			holder.the_pay_stype = (TextView) convertView.findViewById(R.id.the_pay_stype);
			holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
			
			holder.tv_confirmation_of_order = (TextView) convertView.findViewById(R.id.tv_confirmation_of_order);
			holder.tv_confirm_delivery = (TextView) convertView.findViewById(R.id.tv_confirm_delivery);
			holder.tv_in_delivery2 = (TextView) convertView.findViewById(R.id.tv_in_delivery2);
			holder.tv_the_complete = (TextView) convertView.findViewById(R.id.tv_the_complete);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Resets the status text to its default colour and hides it, because a recycled row may
		// carry an earlier state.
		holder.order_status.setTextColor(Database.colorvalue_default_maintone);
		holder.order_status.setVisibility(View.GONE);
		
		// All four status buttons start hidden, so at most one is shown by the accept_order checks
		// below.
		holder.tv_confirmation_of_order.setVisibility(View.GONE);
		holder.tv_confirm_delivery.setVisibility(View.GONE);
		holder.tv_in_delivery2.setVisibility(View.GONE);
		holder.tv_the_complete.setVisibility(View.GONE);
		
		holder.the_pay_stype.setVisibility(View.VISIBLE);
		
		holder.order_number.setText("");
		holder.order_time.setText("");
		
		if(list != null && list.size() != 0){
			
			if(list.get(position).get("order_code") != null && !list.get(position).get("order_code").equals("")){
				holder.order_number.setText(list.get(position).get("order_code").toString());
			}
			
			if(list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")){
				holder.order_time.setText(list.get(position).get("addtime").toString());
			}
			
			float delivery_cost = 0f;
			// Each amount stays 0 when its key is missing or empty; a non-numeric value makes
			// Float.parseFloat throw.
			if(list.get(position).get("kd") != null && !list.get(position).get("kd").equals("")){
				delivery_cost = Float.parseFloat(list.get(position).get("kd").toString());
			}
			
			// 打包费
			float packing_cost = 0f;
			// Fee, coupon, balance, score and direct-discount values count only when positive; a
			// zero or negative value leaves the amount at 0.
			if(list.get(position).get("box_fee") != null && !list.get(position).get("box_fee").equals("") && Float.parseFloat(list.get(position).get("box_fee").toString()) >0){
				packing_cost = Float.parseFloat(list.get(position).get("box_fee").toString());
			}
			
			float promotion = 0f;
			if(list.get(position).get("cut_money") != null && !list.get(position).get("cut_money").equals("")){
				promotion = Float.parseFloat(list.get(position).get("cut_money").toString());
			}
			
			float coupon = 0f;
			if(list.get(position).get("coupon_money") != null && !list.get(position).get("coupon_money").equals("") && Float.parseFloat(list.get(position).get("coupon_money").toString()) >0){
				coupon = Float.parseFloat(list.get(position).get("coupon_money").toString());
			}
			
			float balance = 0f;
			if(list.get(position).get("expend_balance_money") != null && !list.get(position).get("expend_balance_money").equals("") && Float.parseFloat(list.get(position).get("expend_balance_money").toString()) >0){
				balance = Float.parseFloat(list.get(position).get("expend_balance_money").toString());
			}
			
			float score = 0f;
			if(list.get(position).get("expend_money") != null && !list.get(position).get("expend_money").equals("") && Float.parseFloat(list.get(position).get("expend_money").toString()) >0){
				score = Float.parseFloat(list.get(position).get("expend_money").toString());
			}
			
			// 直降金额
			float zjmoney = 0f;
			if(list.get(position).get("discountmoney") != null && !list.get(position).get("discountmoney").equals("") && Float.parseFloat(list.get(position).get("discountmoney").toString()) > 0){
				zjmoney = Float.parseFloat(list.get(position).get("discountmoney").toString());
			}
			
			float merchandise_cost = 0f;
			if(list.get(position).get("sum") != null && !list.get(position).get("sum").equals("") && Float.parseFloat(list.get(position).get("sum").toString())>0){
				// Example: sum 95.5, kd 8, cut_money 5, coupon 10, expend_money 2 and
				// discountmoney 3 give 95.5 - 8 + 5 + 10 + 2 + 3 = 107.5. When sum is missing or
				// not positive the result stays 0, even if discounts exist.
				merchandise_cost = Float.parseFloat(list.get(position).get("sum").toString())-delivery_cost+promotion+coupon+balance+score+zjmoney;
			}
			
			// 商品总价 = 商品金额-运费+各项优惠金额，即未优惠之前的金额
			int temp_cost = (int)Math.floor(merchandise_cost);
			// The whole part is floored, so 107.5 shows "107" here, and floatTakeDecimal(107.5,
			// 107) supplies the digits after the dot.
			holder.price.setText(temp_cost+"");
			holder.price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(merchandise_cost,temp_cost));
			
			String type = "";
			if(list.get(position).get("paytype") != null && !list.get(position).get("paytype").equals("") ){
				type = list.get(position).get("paytype").toString();
			}
			if(type.equals("1")){
				// 货到付款
				holder.the_pay_stype.setText(context.getResources().getString(R.string.cash_on_delivery));
			}else if(type.equals("2")){
				// Type 2 reads as small-change payment on platform "3" and as Alipay everywhere
				// else.
				if(platform.equals("3")){
					holder.the_pay_stype.setText(context.getResources().getString(R.string.small_change_payment));
				}else{
					holder.the_pay_stype.setText(context.getResources().getString(R.string.alipay_payment));
				}
			}else if(type.equals("3")){
				// 支付宝支付
				holder.the_pay_stype.setText(context.getResources().getString(R.string.alipay_payment));
			}else if(type.equals("4")){
				// 微信支付
				holder.the_pay_stype.setText(context.getResources().getString(R.string.wechat_payment));
			}else if(type.equals("6")){
				// 翼支付
				holder.the_pay_stype.setText(context.getResources().getString(R.string.bestpay_payment));
			}else if(type.equals("5")){
				// 平台3为分期付款，其余为零钱支付
				if(platform.equals("3")){
					holder.the_pay_stype.setText(context.getResources().getString(R.string.by_stages));
				}else{
					holder.the_pay_stype.setText(context.getResources().getString(R.string.small_change_payment));
				}
			}else{
				holder.the_pay_stype.setVisibility(View.GONE);
			}
			
			String accept_order = "";
			if(list.get(position).get("accept_order") != null && !list.get(position).get("accept_order").equals("")){
				accept_order = list.get(position).get("accept_order").toString();
			}
			// Values other than 1 to 4, or an empty value, leave all four buttons hidden.
			if(accept_order.equals("1")){
				// 等待确认
				holder.tv_confirmation_of_order.setVisibility(View.VISIBLE);
			}
			if(accept_order.equals("2")){
				// 准备发货
				holder.tv_confirm_delivery.setVisibility(View.VISIBLE);
			}
			if(accept_order.equals("3")){
				// 已发货
				holder.tv_in_delivery2.setVisibility(View.VISIBLE);
			}
			if(accept_order.equals("4")){
				// 交易完成
				holder.tv_the_complete.setVisibility(View.VISIBLE);
			}
			
			// Each bind creates new listeners that capture this position, so they replace those
			// left from the row's earlier item.
			holder.layout.setOnClickListener(new View.OnClickListener(){
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Scales the tapped row slightly as tap feedback; status buttons below use a
					// stronger 0.8 factor.
					ServiceUtils.ButtonClickZoomInAnimation(v,0.98f);
					
					// Without a non-empty oid the tap does nothing; order_code is added only when
					// present.
					if(list.get(position).get("oid") != null && !list.get(position)
							.get("oid").equals("")){
						String oid = list.get(position).get("oid").toString();
						Intent intent = new Intent(context,
								ShopkeeperMyOrderSupplierDetailActivity.class);
						intent.putExtra("oid", oid);
						
						if(list.get(position).get("order_code") != null){
							intent.putExtra("order_code", list.get(position).get("order_code").toString());
						}
						
						intent.putExtra("platform", platform);
						context.startActivity(intent);
					}
				}
			});
			
			holder.tv_confirmation_of_order.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);
					
					String oid = "";
					String order_code = "";
					// Missing oid or order_code go out as empty strings rather than stopping the
					// message.
					if(list != null && list.get(position) != null){
						if(list.get(position).get("oid") != null){
							oid = list.get(position).get("oid").toString();
						}
						
						if(list.get(position).get("order_code") != null){
							order_code = list.get(position).get("order_code").toString();
						}
					}
					
					Bundle data = new Bundle();
					data.putString("oid", oid);
					data.putString("order_code", order_code);
					// The handler tells this request apart by what == 1; the Bundle carries the
					// order's identifiers.
					Message message = new Message();
					message.what = 1;
					message.setData(data);
					handler.sendMessage(message);
				}
			});
			
			holder.tv_confirm_delivery.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);
					
					String oid = "";
					// An order without an oid still opens the dialog, with an empty string.
					if(list.get(position).get("oid") != null && !list.get(position)
							.get("oid").equals("")){
						oid = list.get(position).get("oid").toString();
					}
					
					// The oid is handed over as the dialog's pic value.
					showQRCodeSaveDialog(context, oid);
				}
			});
			
			holder.tv_in_delivery2.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);
					
					// Same navigation as a row tap, for orders in the shipped state.
					if(list.get(position).get("oid") != null && !list.get(position)
							.get("oid").equals("")){
						String oid = list.get(position).get("oid").toString();
						Intent intent = new Intent(context,
								ShopkeeperMyOrderSupplierDetailActivity.class);
						intent.putExtra("oid", oid);
						
						if(list.get(position).get("order_code") != null){
							intent.putExtra("order_code", list.get(position).get("order_code").toString());
						}
						
						intent.putExtra("platform", platform);
						context.startActivity(intent);
					}
				}
			});
			
			holder.tv_the_complete.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v,0.8f);
					
					// Same navigation as a row tap, for completed orders.
					if(list.get(position).get("oid") != null && !list.get(position)
							.get("oid").equals("")){
						String oid = list.get(position).get("oid").toString();
						Intent intent = new Intent(context,
								ShopkeeperMyOrderSupplierDetailActivity.class);
						intent.putExtra("oid", oid);
						
						if(list.get(position).get("order_code") != null){
							intent.putExtra("order_code", list.get(position).get("order_code").toString());
						}
						
						intent.putExtra("platform", platform);
						context.startActivity(intent);
					}
				}
			});
			
			// Defaults to an empty list so an order without goods renders zero picture rows and a
			// count of 0.
			ArrayList<LinkedHashTreeMap<String, String>> goods_list = new ArrayList<>();
			if(list.get(position).get("goods") != null && !list.get(position)
					.get("goods").equals("")){
				// Unchecked cast: the goods value must be a list of string maps, or a
				// ClassCastException follows.
				goods_list = (ArrayList<LinkedHashTreeMap<String, String>>)list.get(position).get("goods");
			}
			
			// 每行最多显示4张商品图片
			int line = 0;
			if(goods_list != null){
				// Rows needed is the ceiling of count / 4. Example: 9 goods give 9 / 4 = 2 with
				// remainder 1, so 3 rows.
				line = goods_list.size()/4;
				if(goods_list.size()%4 != 0){
					line = line+1;
				}
			}
			
			if(goods_list != null && goods_list.size() > 0){
				holder.total_commodity.setText(String.format(context.getResources().getString(R.string.total_commodity), goods_list.size()));
			}else{
				holder.total_commodity.setText(String.format(context.getResources().getString(R.string.total_commodity), 0));
			}
			
			// Needs context to be an Activity, or the cast throws.
			final LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        
			// Clears rows added on an earlier bind before new ones are inflated.
			holder.commodity_lay.removeAllViews();
			for(int i=0;i<line;i++){
				// A new row is inflated on every bind, so image slots past the last item keep the
				// layout's defaults.
				final View view = inflater.inflate(R.layout.my_order_listview_item_child, null);
				
				ImageView goods_image = (ImageView) view.findViewById(R.id.goods_image);
				ImageView goods_image2 = (ImageView) view.findViewById(R.id.goods_image2);
				ImageView goods_image3 = (ImageView) view.findViewById(R.id.goods_image3);
				ImageView goods_image4 = (ImageView) view.findViewById(R.id.goods_image4);
				TextView describe = (TextView) view.findViewById(R.id.describe);
				LinearLayout pic2 = (LinearLayout) view.findViewById(R.id.pic2);
				
				describe.setVisibility(View.GONE);
				pic2.setVisibility(View.GONE);
				// A single item shows its name in place of the extra picture area; two or more
				// items show the picture area without a name.
				if(goods_list != null && goods_list.size()==1){
					describe.setVisibility(View.VISIBLE);
					pic2.setVisibility(View.GONE);
					
					if(goods_list.get(0).get("name") != null && !goods_list.get(0)
							.get("name").equals("")){
						describe.setText(goods_list.get(0).get("name"));
					}
				}else{
					describe.setVisibility(View.GONE);
					pic2.setVisibility(View.VISIBLE);
				}
				
				for(int j=0;j<4;j++){
					// Maps row i and column j to a goods index. Example: row 2, column 0 gives 8,
					// the ninth item, and column 1 gives 9, which breaks on a 9-item list.
					int num = 4*i+j;
					if(num > goods_list.size()-1){
						break;
					}
					
					// A missing or empty picture passes an empty string to the loader.
					String picture = "";
					if(goods_list != null  && goods_list.size()!=0 && goods_list.get(num).get("picture") != null 
							&& !goods_list.get(num).get("picture").equals("")){
						picture = goods_list.get(num).get("picture");
					}
					
					if(j==0){
						 ImageLoader.setPicture(picture, goods_image, ImageView.ScaleType.FIT_CENTER);
					}
					if(j==1){
						ImageLoader.setPicture(picture, goods_image2, ImageView.ScaleType.FIT_CENTER);
					}
					if(j==2){
						ImageLoader.setPicture(picture, goods_image3, ImageView.ScaleType.FIT_CENTER);
					}
					if(j==3){
						ImageLoader.setPicture(picture, goods_image4, ImageView.ScaleType.FIT_CENTER);
					}
				}
				
				holder.commodity_lay.addView(view);
			}
		}
		return convertView;
	}
	
	/**
	 * Builds a QR-code dialog from pic and a fixed message; both buttons only dismiss it, so the
	 * dialog's content is all that matters.
	 */
	public void showQRCodeSaveDialog(Context context, String pic){
		CustomDialogVoucherShowQRcode.Builder builder = new CustomDialogVoucherShowQRcode.Builder(context);
		builder.setPic(pic);
		builder.setText(context.getString(R.string.psyqsmqd));
		builder.setPositiveButton(context.getResources().getString(R.string.order_dialog_btn), 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(context.getResources().getString(R.string.order_dialog_btn2), 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		// Shown with the context passed in, which must be able to host a dialog.
		builder.create().show();
	}
	
}
