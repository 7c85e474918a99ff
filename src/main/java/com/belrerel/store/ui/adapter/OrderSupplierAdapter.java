/*
 * Binds supplier order items into the my_order_detail_item_column layout, reading name, value,
 * price, dprice, balance, count and picture from each row's map. getView resets the optional price
 * views of a recycled row, then decides from the data whether to show a struck-through original
 * price, a balance amount after a plus sign, or both. The layout's money_price view is not touched
 * here. Numeric fields go through Float.parseFloat, so each one that is present and non-empty must
 * be a numeric string.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * Silences the lint warning raised by inflating rows with a null parent in getView.
 */
@SuppressLint("InflateParams")
public class OrderSupplierAdapter extends BaseAdapter {

	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class OrderSupplierAdapterViewHolder {

		public ImageView goodsImage; // 商品主图
		public TextView goodsContent; // 商品名
		public TextView shopAttributes; // 商品属性
		public TextView num; // 数量
		public LinearLayout priceLayout; // 价格
		public LinearLayout balanceLayout; // 余额
		public TextView price; // 商城价
		public TextView originalPrice; // 价格
		public TextView addSign; // +
		public TextView balance; // 余额
	}

	public OrderSupplierAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		OrderSupplierAdapterViewHolder holder = null;

		if (view == null) {

			holder = new OrderSupplierAdapterViewHolder();

			view = mInflater.inflate(R.layout.my_order_detail_item_column, null);

			holder.goodsImage = (ImageView) view.findViewById(R.id.goods_image);
			holder.goodsContent = (TextView) view.findViewById(R.id.goods_content);
			holder.shopAttributes = (TextView) view.findViewById(R.id.shop_attributes);
			holder.num = (TextView) view.findViewById(R.id.num);
			holder.priceLayout = (LinearLayout) view.findViewById(R.id.price_layout);
			holder.balanceLayout = (LinearLayout) view.findViewById(R.id.balance_layout);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.originalPrice = (TextView) view.findViewById(R.id.dpirce);
			holder.addSign = (TextView) view.findViewById(R.id.the_add_sign);
			holder.balance = (TextView) view.findViewById(R.id.the_balance);

			view.setTag(holder);
		} else {
			holder = (OrderSupplierAdapterViewHolder) view.getTag();
		}

		// A recycled row may still show the previous item's balance, plus sign or original price,
		// so these are hidden again before the data decides.
		holder.priceLayout.setVisibility(android.view.View.VISIBLE);
		holder.balanceLayout.setVisibility(android.view.View.GONE);
		holder.addSign.setVisibility(android.view.View.GONE);
		holder.originalPrice.setVisibility(android.view.View.GONE);

		// The guard checks only that the list is non-empty; position is assumed to be valid for
		// it.
		if (list != null && list.size() != 0) {

			if (list.get(position).get("name") != null && !list.get(position).get("name").equals("")) {
				holder.goodsContent.setText(list.get(position).get("name").toString());
			} else {
				holder.goodsContent.setText("");
			}

			if (list.get(position).get("value") != null && !list.get(position).get("value").equals("")) {
				String values = list.get(position).get("value").toString();
				// Attribute values joined by "|" are shown joined by a full-width comma, so
				// "Red|XL" becomes "Red，XL".
				holder.shopAttributes.setText("" + values.replace("|", "，"));
			} else {
				holder.shopAttributes.setText("");
			}

			// A missing, empty or zero value leaves the default of 0. The parse runs only after
			// the null and empty checks pass.
			float oprice = 0;
			if (list.get(position).get("price") != null && !list.get(position).get("price").equals("")
					&& Float.parseFloat(list.get(position).get("price").toString()) != 0) {
				oprice = Float.parseFloat(list.get(position).get("price").toString());
			}

			float dprice = 0;
			if (list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals("")
					&& Float.parseFloat(list.get(position).get("dprice").toString()) != 0) {
				dprice = Float.parseFloat(list.get(position).get("dprice").toString());
			}

			// When both values are non-zero, the price is shown struck through and dprice is
			// displayed as the price. For example, price 99 with dprice 79 shows 99 crossed out
			// and 79. Otherwise the price value is shown alone.
			if (dprice != 0 && oprice != 0) {

				holder.originalPrice.setVisibility(android.view.View.VISIBLE);
				holder.originalPrice
						.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(oprice));
				holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				oprice = dprice;
			}

			holder.price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(oprice));

			// The balance is truncated to an int, so "12.8" displays as 12.
			int balance = 0;
			if (list.get(position).get("balance") != null && !list.get(position).get("balance").equals("")
					&& Float.parseFloat(list.get(position).get("balance").toString()) != 0) {
				balance = (int) Float.parseFloat(list.get(position).get("balance").toString());
			}

			if (balance > 0) {

				holder.balanceLayout.setVisibility(android.view.View.VISIBLE);

				// A balance-only item (oprice 0) hides the cash price and the plus sign, so only
				// the balance remains.
				if (oprice > 0) {
					holder.priceLayout.setVisibility(android.view.View.VISIBLE);
					holder.addSign.setVisibility(android.view.View.VISIBLE);
				} else {
					holder.priceLayout.setVisibility(android.view.View.GONE);
					holder.addSign.setVisibility(android.view.View.GONE);
				}

				holder.balance.setText("" + balance);

			} else {
				holder.balanceLayout.setVisibility(android.view.View.GONE);
			}

			// Quantity defaults to 1, so a missing or zero count shows 1.
			int countNum = 1;
			if (list.get(position).get("count") != null && !list.get(position).get("count").equals("")
					&& Float.parseFloat(list.get(position).get("count").toString()) != 0) {
				countNum = (int) Float.parseFloat(list.get(position).get("count").toString());
			}
			holder.num.setText(String.format(context.getResources().getString(R.string.the_number), countNum));

			String mgimage = "";
			// A missing picture passes an empty URL to ImageLoader.
			if (list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")) {
				mgimage = list.get(position).get("picture").toString();
			}
			ImageLoader.setPicture(mgimage, holder.goodsImage, ImageView.ScaleType.FIT_CENTER);
		}

		return view;
	}

}
