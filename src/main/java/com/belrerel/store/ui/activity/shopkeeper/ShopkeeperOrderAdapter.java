/*
 * Binds each map in list to one order-item row showing name, attributes, unit price with an
 * optional struck-through original price, balance, a money-price badge, quantity and picture.
 * getView reuses rows through a ViewHolder stored as the row's tag. It resets the optional views
 * before binding, because a recycled row keeps the visibility left over from its previous
 * position. Numeric fields are read from their string form with Float.parseFloat, so a non-numeric
 * value throws NumberFormatException inside getView.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * 订单详情
 */
@SuppressLint("InflateParams")
public class ShopkeeperOrderAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as passed and may be null, in which case getCount reports 0
	 * rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Context context = null;
	private LayoutInflater mInflater = null;
	
	public ShopkeeperOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		public ImageView goodsImage; //商品图标
		public TextView goodsContent; //商品说明
		public TextView shopAttributes; //商品属性
		public TextView count; //购买数量
		public LinearLayout priceLayout;
		public LinearLayout balanceLayout;
		public TextView price; //价格
		public TextView strikePrice;
		public TextView addSign;
		public TextView balanceText;
		public RotateTextView moneyPrice;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return list.get(position);
	}

	@Override
	public  long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public  View getView(int position,  View convertView,  ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied from a parent.
			convertView = mInflater.inflate(R.layout.my_order_detail_item_column,null);
			holder.goodsImage = (ImageView)convertView.findViewById(R.id.goods_image);
			holder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);
			holder.shopAttributes = (TextView) convertView.findViewById(R.id.shop_attributes);
			holder.count = (TextView) convertView.findViewById(R.id.num);
			holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);
			holder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.strikePrice = (TextView) convertView.findViewById(R.id.dpirce);
			holder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign);
			holder.balanceText = (TextView) convertView.findViewById(R.id.the_balance);
			holder.moneyPrice = (RotateTextView) convertView.findViewById(R.id.money_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Resets every optional view to its default so values from a recycled row never show
		// through.
		holder.priceLayout.setVisibility(View.VISIBLE);
		holder.balanceLayout.setVisibility(View.GONE);
		holder.addSign.setVisibility(View.GONE);
		holder.strikePrice.setVisibility(View.GONE);
		holder.moneyPrice.setVisibility(View.GONE);
		
		if(list != null && list.size() != 0){
			//商品名称
			if(list.get(position).get("name") != null && !list.get(position).get("name").equals("")){
				holder.goodsContent.setText(list.get(position).get("name").toString());
			}else{
				holder.goodsContent.setText("");
			}
			
			//商品属性值
			if(list.get(position).get("value") != null && !list.get(position).get("value").equals("")){
				String value = list.get(position).get("value").toString();//商品属性值
				// Each "|" separator becomes a full-width comma, so "Red|XL" is shown as "Red，XL".
				value = "" + value.replace("|", "，");
				holder.shopAttributes.setText(value);
			}else{
				holder.shopAttributes.setText("");
			}
			
			//商品价格
			float price = 0;
			if(list.get(position).get("price") != null && !list.get(position).get("price").equals("")){
				float num = Float.parseFloat(list.get(position).get("price").toString());
				// A parsed zero leaves price at 0, the same as a missing value.
				if(num != 0)
					price = num;
			}
			
			//商品折扣价格
			float disPrice = 0;
			if(list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals("")){
				float num = Float.parseFloat(list.get(position).get("dprice").toString());
				if(num != 0)
					disPrice = num;
			}
			
			//显示折扣价格
			if(disPrice != 0 && price != 0){
				holder.strikePrice.setVisibility(View.VISIBLE);
				holder.strikePrice.setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(price));
				holder.strikePrice.getPaint().setFlags(holder.strikePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中间横线
				price = disPrice;
			}
			holder.price.setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(price));
			
			
			int balance = 0;
			if(list.get(position).get("balance") != null && !list.get(position).get("balance").equals("")){
				// Parsed as a float and cut to int, so "12.7" shows as 12.
				float num = Float.parseFloat(list.get(position).get("balance").toString());
				if(num != 0)
					balance = (int)num;
			}
			
			if(balance > 0){
				holder.balanceLayout.setVisibility(View.VISIBLE);
				// The "+" sign and price are shown only when there is also a price, so a
				// balance-only item shows the balance alone.
				if(price > 0){
					holder.priceLayout.setVisibility(View.VISIBLE);
					holder.addSign.setVisibility(View.VISIBLE);
				}else{
					holder.priceLayout.setVisibility(View.GONE);
					holder.addSign.setVisibility(View.GONE);
				}
				holder.balanceText.setText(""+balance);
			}else{
				holder.balanceLayout.setVisibility(View.GONE);
			}
			
			//商品钱券价格
			float moneyPrice = 0;
			if(list.get(position).get("money_price") != null && !list.get(position).get("money_price").equals("") ){
				float num = Float.parseFloat(list.get(position).get("money_price").toString());
				if(num != 0)
					moneyPrice = num;
			}
					
			// The badge joins the money-price label and the formatted amount with a line break.
			if(moneyPrice > 0){
				holder.moneyPrice.setVisibility(View.VISIBLE);
				holder.moneyPrice.setText(context.getResources().getString(R.string.the_money_price)+"\n"+context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(moneyPrice));
			}else{
				holder.moneyPrice.setVisibility(View.GONE);
			}
			
			
			//购买数量
			int count = 1;
			if(list.get(position).get("count") != null && !list.get(position).get("count").equals("") ){
				float num = Float.parseFloat(list.get(position).get("count").toString());
				if(num != 0)
					count = (int)num;
			}
			holder.count.setText(String.format(context.getResources().getString(R.string.the_number), count));
			
			
			String picture = "";
			if(list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")){
				picture = list.get(position).get("picture").toString();
			}
			// An empty string is passed to ImageLoader when the item has no picture.
			ImageLoader.setPicture(picture, holder.goodsImage, ScaleType.FIT_CENTER);
		}

		return convertView;
	}
}
