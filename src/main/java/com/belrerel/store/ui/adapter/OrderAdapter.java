/*
 * Binds order line items from a list of maps into my_order_detail_item_column rows showing name,
 * attributes, quantity, image and a price block. The price block combines a cash price, an
 * optional struck-through original price, an optional balance amount joined by a plus sign, and an
 * optional rotated money-price badge. getView first resets every optional view to a default
 * visibility, then derives each one again from the row's map, because a recycled row would
 * otherwise keep the previous item's state. Numeric fields go through Float.parseFloat, so each
 * one that is present and non-empty must be a numeric string.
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
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * Silences the lint warning raised by inflating rows with a null parent in getView.
 */
@SuppressLint("InflateParams")
public class OrderAdapter extends BaseAdapter {

	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class OrderAdapterViewHolder {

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
		public RotateTextView moneyPrice;
	}

	public OrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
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

		OrderAdapterViewHolder holder = null;

		if (view == null) {

			holder = new OrderAdapterViewHolder();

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
			holder.moneyPrice = (RotateTextView) view.findViewById(R.id.money_price);

			view.setTag(holder);
		} else {
			holder = (OrderAdapterViewHolder) view.getTag();
		}

		// Defaults for a recycled row: the price is shown, while the balance, plus sign, original
		// price and badge are hidden. Each one below is turned back on only when its data calls
		// for it.
		holder.priceLayout.setVisibility(android.view.View.VISIBLE);
		holder.balanceLayout.setVisibility(android.view.View.GONE);
		holder.addSign.setVisibility(android.view.View.GONE);
		holder.originalPrice.setVisibility(android.view.View.GONE);
		holder.moneyPrice.setVisibility(android.view.View.GONE);

		// The guard checks only that the list is non-empty; position is assumed to be valid for
		// it.
		if (list != null && list.size() != 0) {

			if (list.get(position).get("gname") != null && !list.get(position).get("gname").equals("")) {
				holder.goodsContent.setText(list.get(position).get("gname").toString());
			} else {
				holder.goodsContent.setText("");
			}

			if (list.get(position).get("val") != null && !list.get(position).get("val").equals("")) {
				String values = list.get(position).get("val").toString();
				// Attribute values arrive joined by "|" and are shown joined by a full-width
				// comma, so "Red|XL" becomes "Red，XL".
				holder.shopAttributes.setText("" + values.replace("|", "，"));
			} else {
				holder.shopAttributes.setText("");
			}

			// A missing, empty or zero price leaves oprice at 0. The parse inside the condition
			// runs only after the null and empty checks pass.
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

			// When both values are non-zero, price is shown struck through and dprice becomes the
			// displayed price. For example, price 99 with dprice 79 shows 99 crossed out and 79 as
			// the price. If either is zero, the price value is shown alone.
			if (dprice != 0 && oprice != 0) {

				holder.originalPrice.setVisibility(android.view.View.VISIBLE);
				holder.originalPrice
						.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(oprice));
				// Strike-through is added to the paint's other flags, so anti-aliasing stays.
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

				// A balance-only item (oprice 0) hides the cash price and the plus sign, leaving
				// just the balance. When both are present, the row reads price + balance.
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

			// A money_price above 0 shows the badge, with its label on one line and the currency
			// amount on the next.
			float oyuan = 0;
			if (list.get(position).get("money_price") != null && !list.get(position).get("money_price").equals("")
					&& Float.parseFloat(list.get(position).get("money_price").toString()) != 0) {
				oyuan = Float.parseFloat(list.get(position).get("money_price").toString());
			}

			if (oyuan > 0) {

				holder.moneyPrice.setVisibility(android.view.View.VISIBLE);
				holder.moneyPrice
						.setText(context.getResources().getString(R.string.the_money_price) + "\n"
								+ context.getResources().getString(R.string.currency_symbol)
								+ Constant.decimalFormat.format(oyuan));
			} else {
				holder.moneyPrice.setVisibility(android.view.View.GONE);
			}

			// Quantity defaults to 1, so a missing or zero count also shows 1. The value is
			// formatted into the the_number string resource.
			int countNum = 1;
			if (list.get(position).get("count") != null && !list.get(position).get("count").equals("")
					&& Float.parseFloat(list.get(position).get("count").toString()) != 0) {
				countNum = (int) Float.parseFloat(list.get(position).get("count").toString());
			}
			holder.num.setText(String.format(context.getResources().getString(R.string.the_number), countNum));

			// A missing gimg passes an empty URL to ImageLoader.
			String mgimage = "";
			if (list.get(position).get("gimg") != null && !list.get(position).get("gimg").equals("")) {
				mgimage = list.get(position).get("gimg").toString();
			}
			ImageLoader.setPicture(mgimage, holder.goodsImage, ImageView.ScaleType.FIT_CENTER);
		}

		return view;
	}

}
