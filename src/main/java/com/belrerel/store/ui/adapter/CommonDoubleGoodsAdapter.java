/*
 * Turns a list of goods maps into list rows, with one goods per row, or two side by side when
 * column is 2. getCount converts the item count into a row count. getView inflates or recycles a
 * row, caches its child views in GoodsItemViewHolder, resets their visibility, then calls addGoods
 * once per filled slot with the item's index in the list. addGoods reads the keys gname, gimg,
 * dprice, price, balance, money_price, cutmarketing and gid from that item's map and fills the
 * slot's views. It also sets click handlers: the cart icon either adds the goods to the cart or
 * opens login, and the item body opens the goods detail. In two-column mode, a one-shot pre-draw
 * listener sets the height of both image areas from the measured width.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.JoinShoppingCartUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 说明：  通用的商品适配器
 */
@SuppressLint("InflateParams")
public class CommonDoubleGoodsAdapter extends BaseAdapter {
	/**
	 * Used to read string resources, start LoginActivity, show toasts and pass on to the cart and
	 * detail helpers.
	 */
	private Context context;
	/**
	 * Outer view from the constructor, handed unchanged to JoinShoppingCartUtils when goods are
	 * added to the cart.
	 */
	private View view_layout;
	// 装上部分的ArrayList
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	/**
	 * Inflater for the row layouts and the promotion tag views, obtained once in the constructor.
	 */
	private LayoutInflater mInflater = null;
	/**
	 * Only the value 2 selects the paired-row layout and row counting; any other value gives one
	 * goods per row.
	 */
	private int column = 1;// 值为1和2

	/**
	 * Pixel width of the first image area, written by the pre-draw listener in getView each time a
	 * two-column row is first measured.
	 */
	private int sum_width,width;
	
	/**
	 * 构造函数，其中view为外面的view，用于在点击购买后的动画
	 * 
	 * @param context
	 * @param view
	 */
	public CommonDoubleGoodsAdapter(Context context, View view, 
			ArrayList<LinkedHashTreeMap<String, Object>> list,int column) {
		// The list is stored by reference, not copied, so every bind reads whatever the caller's
		// list holds at that moment.
		this.context = context;
		this.view_layout = view;
		this.list = list;
		this.column = column;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches the child views of one row so recycled rows skip findViewById; fields ending in 2
	 * belong to the right-hand slot and are only filled in two-column mode.
	 */
	class GoodsItemViewHolder {
		public LinearLayout goodsItemLayout;
		public RelativeLayout imageLayout;
		public ImageView goodsImage;
		public ImageView addCarImage;
		public TextView goodsContent;
		public TextView price;
		public TextView priceDecimalPart;
		public TextView oldPrice;
		public LinearLayout priceLayout;
		public LinearLayout balanceLayout;
		public TextView addSignText;
		public TextView balanceText;
		public FlowLayout cutmarketingFlowLayout;
		public RotateTextView moneyPriceText;

		public LinearLayout goodsItemLayout2;
		public RelativeLayout imageLayout2;
		public ImageView goodsImage2;
		public ImageView addCarImage2;
		public TextView goodsContent2;
		public TextView price2;
		public TextView priceDecimalPart2;
		public TextView oldPrice2;
		public LinearLayout priceLayout2;
		public LinearLayout balanceLayout2;
		public TextView addSignText2;
		public TextView balanceText2;
		public FlowLayout cutmarketingFlowLayout2;
		public RotateTextView moneyPriceText2;
	}

	/**
	 * 添加商品
	 * 
	 */
	public void addGoods(final int position,
			LinearLayout goodsItemLayout,
			ImageView goodsImage,
			TextView goodsContent,
			TextView price,
			TextView priceDecimalPart,
			TextView oldPrice,
			ImageView addCarImage,
			LinearLayout priceLayout,
			LinearLayout balanceLayout,
			TextView addSignText,
			TextView balanceText,
			FlowLayout cutmarketingFlowLayout,
			RotateTextView moneyPriceText) {
		// Does nothing on a null or empty list; otherwise position must be a valid index, because
		// every lookup below calls list.get(position) without a bounds check.
		if (this.list != null && this.list.size() != 0) {
			// A missing or empty name becomes an empty string, so a recycled slot never keeps the
			// previous goods' name.
			String gname = "";
			if(this.list.get(position)
					.get("gname") != null 
					&& !this.list
							.get(position).get("gname").equals("")){
				gname = this.list
						.get(position).get("gname").toString();
			}
			goodsContent.setText(gname);
			
			
			// A missing image passes an empty path to ImageLoader rather than skipping the call,
			// so the loader always gets a chance to replace the recycled image.
			String gimg = "";
			if(this.list.get(position)
					.get("gimg") != null 
					&& !this.list
							.get(position).get("gimg").equals("")){
				gimg = this.list
						.get(position).get("gimg").toString();
			}
			ImageLoader
					.setPicture(gimg, goodsImage,
							ImageView.ScaleType.CENTER_CROP);

			// dprice stays 0 when missing, empty or zero; a non-numeric string makes
			// Float.parseFloat throw NumberFormatException, which is not caught here.
			float dprice = 0;
			if(this.list.get(position)
					.get("dprice") != null 
					&& !this.list
							.get(position).get("dprice").equals("")
					&& Float.parseFloat(this.list
							.get(position).get("dprice").toString()) != 0){
				dprice = Float
						.parseFloat(this.list
								.get(position).get("dprice").toString());
			}
			
			float oprice =0;
			if(this.list.get(position)
					.get("price") != null 
					&& !this.list
							.get(position).get("price").equals("")
					&& Float.parseFloat(this.list
							.get(position).get("price").toString()) != 0){
				oprice = Float
						.parseFloat(this.list
								.get(position).get("price").toString());
			}
			// Example: dprice 39.9 and price 59.9 shows 39.9 as the selling price and a
			// struck-through old price formatted from 59.9. With dprice 0 and price 59.9, 59.9
			// becomes the selling price and no old price is shown. With dprice 39.9 and price 0,
			// the old price stays as getView left it, which is hidden.
			if (dprice != 0 && oprice != 0) {
				oldPrice.setVisibility(View.VISIBLE);
				oldPrice.setText(context.getResources().getString(
						R.string.currency_symbol)
						+ Constant.decimalFormat.format(oprice));
				// ORs in the strike-through flag so the paint's other flags are kept.
				oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else if (dprice == 0) {
				// Without a discount price the regular price is shown as the selling price.
				dprice = oprice;
			}
			// Captured by the cart click handler, so the price that decides whether adding is
			// allowed is the one displayed at bind time.
			final float clickPrice = dprice;
			float newPrice = dprice;

			// Splits the selling price into a whole part and a decimal part. For example, 39.9
			// floors to 39, so the price view shows "39", and the decimal view shows "." followed
			// by what ServiceUtils.floatTakeDecimal returns for (39.9, 39).
			int intNewPrice = (int) Math.floor(newPrice);

			String priceText = String.valueOf(intNewPrice
					+ "");
			price.setText(priceText);
			priceDecimalPart.setText("."
					+ ServiceUtils
							.floatTakeDecimal(newPrice, intNewPrice));

			// The balance is parsed as a float and truncated toward zero, so "12.8" shows as 12;
			// zero, negative, missing or empty values hide the balance row.
			int gbalance = 0;
			if(this.list.get(position)
					.get("balance") != null 
					&& !this.list
							.get(position).get("balance").equals("")
					&& Float.parseFloat(this.list
							.get(position).get("balance").toString()) != 0){
				gbalance = (int) Float
						.parseFloat(this.list
								.get(position).get("balance").toString());
			}
			// When a balance exists but the selling price is 0, the price row and the plus sign
			// are hidden so that only the balance shows; otherwise the price, the plus sign and
			// the balance are all shown.
			if (gbalance > 0) {
				balanceLayout.setVisibility(View.VISIBLE);
				if (dprice > 0) {
					priceLayout.setVisibility(View.VISIBLE);
					addSignText.setVisibility(View.VISIBLE);
				} else {
					priceLayout.setVisibility(View.GONE);
					addSignText.setVisibility(View.GONE);
				}
				balanceText.setText(gbalance + "");
			} else {
				// 余额为0不显示
				balanceLayout.setVisibility(View.GONE);
			}
			
			// money_price follows the same parse rules as dprice; only a positive value shows the
			// rotated member-price label, which puts a resource text above the currency symbol and
			// the formatted amount.
			float money_price = 0;
			if(this.list.get(position)
					.get("money_price") != null 
					&& !this.list
							.get(position).get("money_price").equals("")
					&& Float.parseFloat(this.list
							.get(position).get("money_price").toString()) != 0){
				money_price = Float
						.parseFloat(this.list
								.get(position).get("money_price").toString());
			}
			if (money_price > 0) {
				// 显示送会员价格
				moneyPriceText.setVisibility(View.VISIBLE);
				String vipPriceText = context
						.getResources().getString(
								R.string.the_money_price)+"\n"+context.getResources().getString(
										R.string.currency_symbol)+Constant.decimalFormat.format(money_price);
				moneyPriceText.setText(vipPriceText);
			} else {
				moneyPriceText.setVisibility(View.GONE);
			}

			// 优惠标签集合
			if(this.list.get(position)
					.get("cutmarketing") != null 
					&& !this.list
							.get(position).get("cutmarketing").equals("")){
				// Unchecked cast: the cutmarketing value must be a list of maps, or a
				// ClassCastException is thrown here.
				ArrayList<LinkedHashTreeMap<String, Object>> listsmallset= (ArrayList<LinkedHashTreeMap<String, Object>>) this.list
								.get(position).get("cutmarketing");
						// An empty tag list leaves the flow layout in the GONE state that getView
						// set before binding.
						if (listsmallset!= null && listsmallset.size() != 0) {
							cutmarketingFlowLayout.setVisibility(View.VISIBLE);
							// Clears tags left over from the goods this recycled slot showed
							// before; without this, tags would pile up each time the slot is bound
							// again.
							cutmarketingFlowLayout.removeAllViews();
							// Entries with a missing or empty marketing_name are skipped, so the
							// number of tags shown can be less than the list size.
							for (int marketIndex = 0; marketIndex < listsmallset.size(); marketIndex++) {
								// 文字背景图
								if (listsmallset.get(marketIndex).get(
										"marketing_name") != null
										&& !listsmallset.get(marketIndex).get(
												"marketing_name").equals("")) {
									// Each tag is inflated against the flow layout without
									// attaching it, which lets the flow layout supply the layout
									// params; addView then attaches it explicitly.
									String textName = listsmallset
											.get(marketIndex)
											.get("marketing_name")
											.toString();
									// 小项
									View goodsSmallItemView = mInflater
											.inflate(
													R.layout.goods_sales_promotion_item_textview2,
													cutmarketingFlowLayout,
													false);
									// 标签文字，背景按类型设置
									TextView theType = (TextView) goodsSmallItemView
											.findViewById(R.id.the_type);
									// A missing or empty marketing_type stays "", which takes the
									// default background below.
									String marketing_type = "";
									if (listsmallset
											.get(marketIndex)
											.get("marketing_type") != null
											&& !listsmallset
													.get(marketIndex)
													.get("marketing_type")
													.equals("")) {
										marketing_type = listsmallset
												.get(marketIndex)
												.get("marketing_type")
												.toString();
									}
									// Type "3" gives the pink background and "2" the yellow one;
									// any other value, including "", gives the main-tone
									// background.
									if (marketing_type.equals("3")) {
										theType.setBackgroundResource(
												R.drawable.gradient_ellipse_pink_background_bg);
									} else if (marketing_type.equals("2")) {
										theType.setBackgroundResource(
												R.drawable.gradient_ellipse_yellow_background_bg);
									} else {
										theType.setBackgroundResource(
												R.drawable.gradient_ellipse_maintone_background_bg);
									}

									// 设置文字
									theType.setText(textName);
									cutmarketingFlowLayout
											.addView(goodsSmallItemView);
								}
							}
						}
			}
			// A new listener replaces the old one on every bind, so a recycled icon always acts on
			// the goods it currently shows.
			addCarImage.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					// Passes the click to the GrowingIO agent before the adapter's own handling.
					VdsAgent.onClick(this, v);
					// 相应的动画, 在点击商品的购物车图标，弹出小动画
					ServiceUtils
							.ButtonClickZoomInAnimation(
									v, 0.75f);
					// Clicks on goods without a gid do nothing beyond the zoom animation.
					if (CommonDoubleGoodsAdapter.this.list
							.get(position).get("gid") != null
							&& !CommonDoubleGoodsAdapter.this.list
									.get(position).get("gid")
									.equals("")) {
						// A selling price of 0 or less blocks adding to the cart and shows the
						// canot_add_to_cart toast instead.
						if (clickPrice > 0) {
							// The login token from Database.USER_MAP serves as the check for a
							// logged-in user; when it is missing or empty, uid stays "" and
							// LoginActivity is started instead of adding to the cart.
							String uid = "";
							if (Database.USER_MAP != null
									&& !Database.USER_MAP
											.equals("")) {
								if (Database.USER_MAP
										.get("token") != null
										&& !Database.USER_MAP
												.get("token")
												.equals("")) {
									uid = Database.USER_MAP.get(
											"token")
											.toString();
								}
							}
							if (uid == null
									|| uid.equals("")) {
								// 跳转到登录页面取登录；
								Intent loginintent = new Intent(
										context,
										LoginActivity.class);
								context.startActivity(loginintent);
							} else {
								// 加入购物车
								JoinShoppingCartUtils
										.getGoodsDetailJoinSCart(
												context,
												view_layout,
												CommonDoubleGoodsAdapter.this.list
														.get(position)
														.get("gid")
														.toString(),
												1,
												"",
												null,
												"1");
							}
						} else {
							// The toast is shown through VdsAgent.showToast so the analytics agent
							// sees it.
							Toast toast = Toast.makeText(
									context,
									context.getResources().getString(
											R.string.canot_add_to_cart),
									Toast.LENGTH_LONG);
							if (!(toast instanceof Toast)) {
								toast.show();
							} else {
								VdsAgent.showToast(toast);
							}
						}
					}

				}
			});
			// Tapping anywhere on the goods body plays a lighter 0.98 zoom and opens the detail
			// page for the gid; an item without a gid only animates.
			goodsItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// 相应的动画
					ServiceUtils
							.ButtonClickZoomInAnimation(v,
									0.98f);
					if (CommonDoubleGoodsAdapter.this.list
							.get(position).get("gid") != null
							&& !CommonDoubleGoodsAdapter.this.list
									.get(position).get("gid")
									.equals("")) {
						AdverJumpUtils
								.getGoodsDetalsJumpUtils(
										context,
										CommonDoubleGoodsAdapter.this.list
												.get(position)
												.get("gid")
												.toString(),
										"", "");
					}
				}
			});
		}

	}

	/**
	 * In two-column mode the row count is the item count divided by 2, rounded up. For example, 5
	 * items give 5 / 2 + 1 = 3 rows and 4 items give 2 rows. A null list gives 0 rows.
	 */
	@Override
	public int getCount() {
		if (list != null) {
			if (column == 2) { // 分两列的情况
				int listSize = 0;
				if (list.size() % 2 == 0) {
					listSize = list.size() / 2;
				} else {
					listSize = list.size() / 2 + 1;
				}
				return listSize;
			} else {
				return list.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds the row once per new view and afterwards reuses the holder stored in the tag; column
	 * is fixed by the constructor, so a recycled view always has the layout the current mode
	 * expects.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsItemViewHolder mGoodsItemViewHolder = null;
		if (convertView == null) {
			mGoodsItemViewHolder = new GoodsItemViewHolder();
			if (column == 2) { // 分两列的情况
				convertView = mInflater.inflate(
						R.layout.common_goods_item_2, null);
				mGoodsItemViewHolder.goodsItemLayout = (LinearLayout) convertView
						.findViewById(R.id.goods_item_layout);
				mGoodsItemViewHolder.imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.image_lay);
				mGoodsItemViewHolder.goodsImage = (ImageView) convertView
						.findViewById(R.id.goods_image);

				mGoodsItemViewHolder.goodsContent = (TextView) convertView
						.findViewById(R.id.goods_content);
				// 价格
				mGoodsItemViewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				mGoodsItemViewHolder.priceDecimalPart = (TextView) convertView
						.findViewById(R.id.price_decimal_part);

				// 原价
				mGoodsItemViewHolder.oldPrice = (TextView) convertView
						.findViewById(R.id.old_price);

				mGoodsItemViewHolder.addCarImage = (ImageView) convertView
						.findViewById(R.id.add_car);

				// 优惠标签
				mGoodsItemViewHolder.cutmarketingFlowLayout = (FlowLayout) convertView
						.findViewById(R.id.the_cutmarketing_flowlayout);
				mGoodsItemViewHolder.priceLayout = (LinearLayout) convertView
						.findViewById(R.id.price_layout);
				// 余额
				mGoodsItemViewHolder.balanceLayout = (LinearLayout) convertView
						.findViewById(R.id.balance_layout);
				// 余额+号
				mGoodsItemViewHolder.addSignText = (TextView) convertView
						.findViewById(R.id.the_add_sign);
				mGoodsItemViewHolder.balanceText = (TextView) convertView
						.findViewById(R.id.the_balance);
				
				// 送拼团/会员价
				mGoodsItemViewHolder.moneyPriceText = (RotateTextView) convertView
						.findViewById(R.id.money_price);
				
				// 第二个商品布局
				mGoodsItemViewHolder.goodsItemLayout2 = (LinearLayout) convertView
						.findViewById(R.id.goods_item_layout_2);
				mGoodsItemViewHolder.imageLayout2 = (RelativeLayout) convertView
						.findViewById(R.id.image_lay_2);
				mGoodsItemViewHolder.goodsImage2 = (ImageView) convertView
						.findViewById(R.id.goods_image_2);

				mGoodsItemViewHolder.goodsContent2 = (TextView) convertView
						.findViewById(R.id.goods_content_2);
				// 价格
				mGoodsItemViewHolder.price2 = (TextView) convertView
						.findViewById(R.id.price_2);
				mGoodsItemViewHolder.priceDecimalPart2 = (TextView) convertView
						.findViewById(R.id.price_decimal_part_2);

				// 原价
				mGoodsItemViewHolder.oldPrice2 = (TextView) convertView
						.findViewById(R.id.old_price_2);

				mGoodsItemViewHolder.addCarImage2 = (ImageView) convertView
						.findViewById(R.id.add_car_2);

				// 优惠标签
				mGoodsItemViewHolder.cutmarketingFlowLayout2 = (FlowLayout) convertView
						.findViewById(R.id.the_cutmarketing_flowlayout_2);
				mGoodsItemViewHolder.priceLayout2 = (LinearLayout) convertView
						.findViewById(R.id.price_layout_2);
				// 余额
				mGoodsItemViewHolder.balanceLayout2 = (LinearLayout) convertView
						.findViewById(R.id.balance_layout_2);
				// 余额+号
				mGoodsItemViewHolder.addSignText2 = (TextView) convertView
						.findViewById(R.id.the_add_sign_2);
				mGoodsItemViewHolder.balanceText2 = (TextView) convertView
						.findViewById(R.id.the_balance_2);
				
				// 送拼团/会员价
				mGoodsItemViewHolder.moneyPriceText2 = (RotateTextView) convertView
						.findViewById(R.id.money_price_2);
				
				// Final copies so the anonymous pre-draw listener can reach both image areas.
				final RelativeLayout imageLay = mGoodsItemViewHolder.imageLayout;
				final RelativeLayout imageLay2 = mGoodsItemViewHolder.imageLayout2;
				// 按图片区域的宽度设置商品图片的高度，最小150dp
				ViewTreeObserver vto=imageLay.getViewTreeObserver(); 
				// Runs once, after the first measure of a new row and before its first draw. It
				// sets both image areas' height to whichever is larger: the measured width or
				// 150dp in pixels. For example, at 3x density 150dp is 450px, so a 420px width
				// gives a height of 450, and a 540px width gives 540.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {            
					@Override            
					public boolean onPreDraw() { 
						// Removed first so it fires only once per inflated row; left in place, it
						// would reset the layout params before every frame.
						imageLay.getViewTreeObserver().removeOnPreDrawListener(this);
						width = imageLay.getMeasuredWidth();
						sum_width = (int) (width  + 0.5f);
						int max_height = Math.round(
								TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										150,context.getResources().getDisplayMetrics()));
						//获取LinearLayout.LayoutParams对象  
						LinearLayout.LayoutParams rlp=(LinearLayout.LayoutParams)imageLay.getLayoutParams(); 
						//修改相关属性  
						if(sum_width < max_height) {
							rlp.height=max_height;
						} else {
							rlp.height=sum_width;
						}
						//重新设置当前RelativeLayout的属性  
						imageLay.setLayoutParams(rlp);
						//获取LinearLayout.LayoutParams对象  
						LinearLayout.LayoutParams rlp2=(LinearLayout.LayoutParams)imageLay2.getLayoutParams(); 
						//修改相关属性  
						if(sum_width < max_height) {
							rlp2.height=max_height;
						} else {
							rlp2.height=sum_width;
						}
						//重新设置当前RelativeLayout的属性  
						imageLay2.setLayoutParams(rlp2);
						// Returning true lets this frame draw; the new layout params apply on the
						// layout pass that setLayoutParams requests.
						return true;            
					}        
				});
			} else {
				// Single-column layout; the holder fields ending in 2 stay null in this mode and
				// are never read.
				convertView = mInflater
						.inflate(R.layout.common_goods_item, null);
				mGoodsItemViewHolder.goodsItemLayout = (LinearLayout) convertView
						.findViewById(R.id.goods_item_layout);
				mGoodsItemViewHolder.imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.image_lay);
				mGoodsItemViewHolder.goodsImage = (ImageView) convertView
						.findViewById(R.id.goods_image);

				mGoodsItemViewHolder.goodsContent = (TextView) convertView
						.findViewById(R.id.goods_content);
				// 价格
				mGoodsItemViewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				mGoodsItemViewHolder.priceDecimalPart = (TextView) convertView
						.findViewById(R.id.price_decimal_part);

				// 原价
				mGoodsItemViewHolder.oldPrice = (TextView) convertView
						.findViewById(R.id.old_price);

				mGoodsItemViewHolder.addCarImage = (ImageView) convertView
						.findViewById(R.id.add_car);

				// 优惠标签
				mGoodsItemViewHolder.cutmarketingFlowLayout = (FlowLayout) convertView
						.findViewById(R.id.the_cutmarketing_flowlayout);
				mGoodsItemViewHolder.priceLayout = (LinearLayout) convertView
						.findViewById(R.id.price_layout);
				// 余额
				mGoodsItemViewHolder.balanceLayout = (LinearLayout) convertView
						.findViewById(R.id.balance_layout);
				// 余额+号
				mGoodsItemViewHolder.addSignText = (TextView) convertView
						.findViewById(R.id.the_add_sign);
				mGoodsItemViewHolder.balanceText = (TextView) convertView
						.findViewById(R.id.the_balance);
				
				// 送拼团/会员价
				mGoodsItemViewHolder.moneyPriceText = (RotateTextView) convertView
						.findViewById(R.id.money_price);
			}
			convertView.setTag(mGoodsItemViewHolder);
		} else {
			mGoodsItemViewHolder = (GoodsItemViewHolder) convertView.getTag();
		}
		// Recycled rows keep the visibility from the goods they showed before, and addGoods only
		// turns some of these views on. So every optional part is reset first: the price row
		// shown, and the tags, balance, plus sign, old price and member price hidden.
		if (column == 2) {
			mGoodsItemViewHolder.priceLayout.setVisibility(View.VISIBLE);
			mGoodsItemViewHolder.cutmarketingFlowLayout.setVisibility(View.GONE);
			mGoodsItemViewHolder.balanceLayout.setVisibility(View.GONE);
			mGoodsItemViewHolder.addSignText.setVisibility(View.GONE);
			mGoodsItemViewHolder.oldPrice.setVisibility(View.GONE);
			mGoodsItemViewHolder.moneyPriceText.setVisibility(View.GONE);
			
			mGoodsItemViewHolder.priceLayout2.setVisibility(View.VISIBLE);
			mGoodsItemViewHolder.cutmarketingFlowLayout2
					.setVisibility(View.GONE);
			mGoodsItemViewHolder.balanceLayout2.setVisibility(View.GONE);
			mGoodsItemViewHolder.addSignText2.setVisibility(View.GONE);
			mGoodsItemViewHolder.oldPrice2.setVisibility(View.GONE);
			mGoodsItemViewHolder.moneyPriceText2.setVisibility(View.GONE);
			// Row position maps to items position*2 and position*2+1; for example, row 2 shows
			// items 4 and 5.
			for (int i = 0; i < 2; i++) {
				final int realPosition = (position * 2) + i;
				// 判断是否还显示，判断条件是当前的位置是否大于列表的长度
				if (i == 0) {
					mGoodsItemViewHolder.goodsItemLayout
							.setVisibility(View.INVISIBLE);
				} else {
					mGoodsItemViewHolder.goodsItemLayout2
							.setVisibility(View.INVISIBLE);
				}
				// Past the end of the list the loop stops. For example, with 5 items, row 2 fills
				// the left slot with item 4, then i=1 gives index 5 > 4, so the right slot stays
				// invisible.
				if ((realPosition) > (this.list.size() - 1)) {
					mGoodsItemViewHolder.goodsItemLayout2
							.setVisibility(View.INVISIBLE);
					break;
				} else {
					if (i == 0) {
						mGoodsItemViewHolder.goodsItemLayout
								.setVisibility(View.VISIBLE);
						addGoods(
								realPosition,
								mGoodsItemViewHolder.goodsItemLayout,
								mGoodsItemViewHolder.goodsImage,
								mGoodsItemViewHolder.goodsContent,
								mGoodsItemViewHolder.price,
								mGoodsItemViewHolder.priceDecimalPart,
								mGoodsItemViewHolder.oldPrice,
								mGoodsItemViewHolder.addCarImage,
								mGoodsItemViewHolder.priceLayout,
								mGoodsItemViewHolder.balanceLayout,
								mGoodsItemViewHolder.addSignText,
								mGoodsItemViewHolder.balanceText,
								mGoodsItemViewHolder.cutmarketingFlowLayout,
								mGoodsItemViewHolder.moneyPriceText);
					} else {
						mGoodsItemViewHolder.goodsItemLayout2
								.setVisibility(View.VISIBLE);
						addGoods(
								realPosition,
								mGoodsItemViewHolder.goodsItemLayout2,
								mGoodsItemViewHolder.goodsImage2,
								mGoodsItemViewHolder.goodsContent2,
								mGoodsItemViewHolder.price2,
								mGoodsItemViewHolder.priceDecimalPart2,
								mGoodsItemViewHolder.oldPrice2,
								mGoodsItemViewHolder.addCarImage2,
								mGoodsItemViewHolder.priceLayout2,
								mGoodsItemViewHolder.balanceLayout2,
								mGoodsItemViewHolder.addSignText2,
								mGoodsItemViewHolder.balanceText2,
								mGoodsItemViewHolder.cutmarketingFlowLayout2,
								mGoodsItemViewHolder.moneyPriceText2);
					}
				}
			}
		} else {
			// Single-column rows get the same reset, then are bound straight to the adapter
			// position, since each row shows exactly one item.
			mGoodsItemViewHolder.priceLayout.setVisibility(View.VISIBLE);
			mGoodsItemViewHolder.cutmarketingFlowLayout.setVisibility(View.GONE);
			mGoodsItemViewHolder.balanceLayout.setVisibility(View.GONE);
			mGoodsItemViewHolder.addSignText.setVisibility(View.GONE);
			mGoodsItemViewHolder.oldPrice.setVisibility(View.GONE);
			mGoodsItemViewHolder.moneyPriceText.setVisibility(View.GONE);
			mGoodsItemViewHolder.goodsItemLayout.setVisibility(View.VISIBLE);
			addGoods(
					position,
					mGoodsItemViewHolder.goodsItemLayout,
					mGoodsItemViewHolder.goodsImage,
					mGoodsItemViewHolder.goodsContent,
					mGoodsItemViewHolder.price,
					mGoodsItemViewHolder.priceDecimalPart,
					mGoodsItemViewHolder.oldPrice,
					mGoodsItemViewHolder.addCarImage,
					mGoodsItemViewHolder.priceLayout,
					mGoodsItemViewHolder.balanceLayout,
					mGoodsItemViewHolder.addSignText,
					mGoodsItemViewHolder.balanceText,
					mGoodsItemViewHolder.cutmarketingFlowLayout,
					mGoodsItemViewHolder.moneyPriceText);
		}
		// The same view comes back, whether new or recycled, with its holder already in the tag.
		return convertView;
	}

}
