/*
 * Binds products for a distribution list, showing name, image, a selling price, a commission
 * amount and a share button. The price and dprice fields are combined so that dprice is shown
 * whenever both are non-zero, and price is shown otherwise. The share listener captures the name
 * and image URL at bind time, reads sharelink from the row only when tapped, and passes all three
 * to ShareUtil.initOnekeyShare. Numeric fields go through Float.parseFloat, so each one that is
 * present and non-empty must be a numeric string.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ProductsListDistributionAdapter extends BaseAdapter {

	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ProductsListDistributionViewHolder {

		public ImageView goodsImage; // 商品主图
		public TextView goodsContent; // 商品名
		public TextView shareBtn; // 去分享
		public TextView price; // 价格
		public TextView percentagePrice; // 提成金额
	}

	public ProductsListDistributionAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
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

		ProductsListDistributionViewHolder holder = null;

		if (view == null) {

			holder = new ProductsListDistributionViewHolder();

			view = mInflater.inflate(R.layout.distribution_products_item_lay, null);

			holder.goodsImage = (ImageView) view.findViewById(R.id.goods_image);
			holder.goodsContent = (TextView) view.findViewById(R.id.goods_content);
			holder.shareBtn = (TextView) view.findViewById(R.id.share_btn);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.percentagePrice = (TextView) view.findViewById(R.id.the_percentage_price);

			view.setTag(holder);
		} else {
			holder = (ProductsListDistributionViewHolder) view.getTag();
		}

		// The guard checks only that the list is non-empty; position is assumed to be valid for
		// it.
		if (list != null && list.size() != 0) {

			String strGName = "";
			if (list.get(position).get("gname") != null && !list.get(position).get("gname").equals("")) {
				strGName = list.get(position).get("gname").toString();
			}
			holder.goodsContent.setText(strGName);

			float originalPrice = 0;
			float fprice = 0;
			if (list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals("")
					&& Float.parseFloat(list.get(position).get("dprice").toString()) != 0) {
				originalPrice = Float.parseFloat(list.get(position).get("dprice").toString());
			}

			if (list.get(position).get("price") != null && !list.get(position).get("price").equals("")
					&& Float.parseFloat(list.get(position).get("price").toString()) != 0) {
				fprice = Float.parseFloat(list.get(position).get("price").toString());
			}

			// dprice replaces price only when both are non-zero, so price 120 with dprice 99 shows
			// 99.
			if (originalPrice != 0 && fprice != 0) {
				fprice = originalPrice;
			}

			holder.price.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(fprice));

			// A missing or zero commission shows as the currency symbol followed by 0 in
			// Constant.decimalFormat.
			float percentagePrice = 0;
			if (list.get(position).get("commission") != null && !list.get(position).get("commission").equals("")
					&& Float.parseFloat(list.get(position).get("commission").toString()) != 0) {
				percentagePrice = Float.parseFloat(list.get(position).get("commission").toString());
			}

			holder.percentagePrice
					.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(percentagePrice));

			String mgimage = "";
			if (list.get(position).get("gimg") != null && !list.get(position).get("gimg").equals("")) {
				mgimage = list.get(position).get("gimg").toString();
			}
			// This list uses CENTER_CROP, so the image fills its cell and may be cropped.
			ImageLoader.setPicture(mgimage, holder.goodsImage, ImageView.ScaleType.CENTER_CROP);

			// Final copies taken at bind time so the anonymous listener below can capture them.
			final String shareTitle = strGName;
			final String shareImage = mgimage;
			// The listener is replaced on every bind, so a recycled row shares the product it
			// currently shows.
			holder.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);

					// sharelink is read from the list at tap time rather than at bind time; if it
					// is missing or empty, an empty link is passed on.
					String shareLink = "";
					if (list.get(position).get("sharelink") != null && !list.get(position).get("sharelink").equals("")) {
						shareLink = list.get(position).get("sharelink").toString();
					}

					ShareUtil.initOnekeyShare(context, shareTitle, shareImage, shareLink);

				}
			});

		}

		return view;
	}

}
