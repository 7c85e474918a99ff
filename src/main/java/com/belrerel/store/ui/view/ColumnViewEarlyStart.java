/*
 * Shows a home-page column of goods as a titled single list. Each row has a price, points,
 * promotion tags, detail navigation and a quick add-to-cart button. setPosition hides the column's
 * views and sets the title from "mname" or a default string. It then reads "goodsList" under
 * "next" and shows the list with a fresh EarlyStartAdapter only when "next" holds a "mid" value.
 * Each row's getView resets its visibilities and then fills name, image, price, points and tags
 * from the row map. A row tap opens the goods detail through AdverJumpUtils, while the quick-buy
 * button needs a stored token and otherwise opens LoginActivity.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.JoinShoppingCartUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/*****
 * 
 * @Description: 首页分类教程栏目数据之早班特惠
 *
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class ColumnViewEarlyStart extends LinearLayout {
	private Context context;
	// Found under R.id.column_layout and handed to the add-to-cart helper by every row's quick-buy
	// button.
	private View view_layout; // 内容整体布局
	private LinearLayout column_title_lay2; // 多品类的标题整体
	private View column_title_layout; // 栏目标题的整体背景
	private TextView column_title; // 栏目标题
	private EarlyStartAdapter adapter; // 列表适配器
	private int column = 1; // 分类栏目的列数默认为1列
	private ListViewForScrollView listview; // 单品列表
	// Only listview is ever made visible by setPosition; this grid and mylinegrid are hidden on
	// each call and otherwise untouched here.
	private GridViewForScrollView mygrid; // 分类栏目gridview列表
	private LineGridViewForScrollView mylinegrid; // gridview列表

	private LinkedHashTreeMap<String, Object> styleMap = null; // 栏目所需数据对象
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null; // 栏目所需数据列表

	public ColumnViewEarlyStart(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public ColumnViewEarlyStart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ColumnViewEarlyStart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	// Inflates column_layout into this view and caches the list, grids and title views. Every
	// constructor calls it, so the fields are set before setPosition can run.
	private void initView(Context mcontext) {
		LayoutInflater mInflater = LayoutInflater.from(mcontext);
		mInflater.inflate(R.layout.column_layout, this);

		view_layout = findViewById(R.id.column_layout);
		listview = (ListViewForScrollView) this.findViewById(R.id.listview);
		mygrid = (GridViewForScrollView) this.findViewById(R.id.mygrid);
		mylinegrid = (LineGridViewForScrollView) this.findViewById(R.id.mylinegrid);

		column_title_layout = findViewById(R.id.column_title_layout);
		column_title = (TextView) this.findViewById(R.id.column_title);
		column_title_lay2 = (LinearLayout) this.findViewById(R.id.column_title_lay2);
	}

	/**
	 * @param map 商城类型分页的栏目整体数据
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> map) {
		// 初始化GONE此栏目
		mylinegrid.setVisibility(View.GONE);
		// Each call first hides every part of the column, so a null or empty map leaves the column
		// hidden. column_title_lay2 is never made visible again in this class.
		mygrid.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		column_title_layout.setVisibility(View.GONE);
		column_title_lay2.setVisibility(View.GONE);

		if (map != null && map.size() != 0) {
			// 栏目主标题
			if (map.get("mname") != null && !map.get("mname").equals("")) {
				// The title text is set even when no list follows, but it shows only if
				// column_title_layout is later made visible.
				column_title.setText(map.get("mname").toString());
			} else {
				column_title.setText(context.getResources().getString(R.string.the_earlystart));
			}

			styleMap = null;
			styleLIST = null;
			if (map.get("next") != null && !map.get("next").equals("")) {
				// styleMap and styleLIST are fields, cleared first and set only when their keys are
				// present and non-empty.
				styleMap = (LinkedHashTreeMap<String, Object>) map.get("next"); // 栏目数据
			}

			if (styleMap != null && styleMap.size() != 0) {
				if (styleMap.get("goodsList") != null && !styleMap.get("goodsList").equals("")) {
					styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("goodsList"); // 栏目列表数据
				}

				// The title bar appears only for a non-empty goods list, while the list itself
				// depends on mid alone. A mid with an empty list gives a visible list of zero rows
				// and no title.
				if (styleLIST != null && styleLIST.size() != 0) {
					// 初始化VISIBLE此栏目的标题布局和主标题
					column_title_layout.setVisibility(View.VISIBLE);
				}

				if (styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
					// 栏目样式编号
					int mid = (int) Float.parseFloat(styleMap.get("mid").toString());
					if (mid == 14) {
						column = 1;
					}

					// 初始化VISIBLE此栏目
					listview.setVisibility(View.VISIBLE);
					// 设置此listview无分割线
					listview.setDividerHeight(0);

					// 执行适配器
					if (adapter != null) {
						// A new adapter is built on every call so the list shows the styleLIST
						// just read.
						adapter = null;
					}
					adapter = new EarlyStartAdapter(styleLIST);
					listview.setAdapter(adapter);
					// Runs after setAdapter so the helper works on the list with its new adapter.
					ServiceUtils.setListViewHeightBasedOnChildren(listview); // 解决ScrollView里嵌套listview只显示一行的问题

					// 重绘此VIew
					invalidate();
				}
			}
		}
	}

	// Adapter over the goodsList rows, where each row map is read by gname, gimg, dprice, price,
	// balance, cutmarketing and gid. A null list gives zero rows.
	class EarlyStartAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> items;

		public EarlyStartAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items) {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (items != null) ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			EarlyStartViewHolder holder;
			if (convertView == null) {
				holder = new EarlyStartViewHolder();
				convertView = inflater.inflate(R.layout.column_item_lay_earlystart, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.earlystart_column_item_lay2);
				holder.image = (ImageView) convertView.findViewById(R.id.goods_image);

				holder.content = (TextView) convertView.findViewById(R.id.goods_content);

				holder.price = (TextView) convertView.findViewById(R.id.price); // 商品价格整数
				holder.priceDecimal = (TextView) convertView.findViewById(R.id.price_decimal_part); // 商品价格的小数点部分
				holder.quickBuyButton = (TextView) convertView.findViewById(R.id.quick_buying_btn); // 快速购买的按钮
				holder.marketingLayout = (FlowLayout) convertView.findViewById(R.id.the_cutmarketing_flowlayout); // 促销标签的布局
				holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout); // 价格布局
				holder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout); // 积分 的整体绑定布局
				holder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign); // 加号
				holder.balance = (TextView) convertView.findViewById(R.id.the_balance); // 积分数

				convertView.setTag(holder);
			} else {
				holder = (EarlyStartViewHolder) convertView.getTag();
			}

			// Rows are recycled, so these four visibilities are reset before binding. Without the
			// reset, points, a plus sign or tags from an earlier item would stay on screen.
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.marketingLayout.setVisibility(View.GONE);
			holder.balanceLayout.setVisibility(View.GONE);
			holder.addSign.setVisibility(View.GONE);

			if (items != null && items.size() != 0) {
				if (items.get(position).get("gname") != null && !items.get(position).get("gname").equals("")) {
					holder.content.setText(items.get(position).get("gname").toString()); // 商品名称
				} else {
					// The name is cleared when absent, so a recycled row does not show the
					// previous goods name.
					holder.content.setText("");
				}

				String gimg = "";
				if (items.get(position).get("gimg") != null && !items.get(position).get("gimg").equals("")) {
					gimg = items.get(position).get("gimg").toString(); // 商品图片
				}
				// 图片加载绑定监听
				ImageLoader.setPicture(gimg, holder.image, ImageView.ScaleType.CENTER_CROP);
				
				float dprice = 0.00f; // 商品促销价或优惠价格
				if (items.get(position).get("dprice") != null && !items.get(position).get("dprice").equals("")) {
					// A zero value is skipped and leaves dprice at 0, while non-numeric text
					// throws NumberFormatException.
					if (Float.parseFloat(items.get(position).get("dprice").toString()) != 0) {
						dprice = Float.parseFloat(items.get(position).get("dprice").toString());
					}
				}

				float price = 0.00f; // 商品的平台价或市场价
				if (items.get(position).get("price") != null && !items.get(position).get("price").equals("")) {
					if (Float.parseFloat(items.get(position).get("price").toString()) != 0) {
						price = Float.parseFloat(items.get(position).get("price").toString());
					}
				}

				// 有优惠价格时显示优惠价格
				if (dprice > 0) {
					price = dprice;
				}
				// The floor of price gives the whole part. When neither price is set, the whole
				// part is 0.
				int integer = (int) Math.floor(price); // 整数部分
				holder.price.setText(integer + ""); // 商品价格整数
				holder.priceDecimal.setText("." + ServiceUtils.floatTakeDecimal(price, integer)); // 商品价格的小数点部分

				int balance = 0; // 折扣积分
				if (items.get(position).get("balance") != null && !items.get(position).get("balance").equals("")) {
					if (Float.parseFloat(items.get(position).get("balance").toString()) != 0) {
						// The points value is parsed as a float and truncated, so "3.7" becomes 3.
						balance = (int) Float.parseFloat(items.get(position).get("balance").toString());
					}
				}
				// When points are shown, the price and a plus sign also appear if price is above
				// zero; with price 0 only the points remain. For example, balance 200 with price 0
				// shows just 200, and balance 200 with price 5 shows the price, a plus sign and
				// 200.
				if (balance > 0) {
					holder.balanceLayout.setVisibility(View.VISIBLE);
					if (price > 0) {
						holder.priceLayout.setVisibility(View.VISIBLE);
						holder.addSign.setVisibility(View.VISIBLE);
					} else {
						holder.priceLayout.setVisibility(View.GONE);
						holder.addSign.setVisibility(View.GONE);
					}
					holder.balance.setText(balance + "");
				} else {
					holder.balanceLayout.setVisibility(View.GONE);
				}

				// If cutmarketing is absent or empty, the tag layout stays hidden from the reset
				// above, so tags left in a recycled row are not visible. When tags are present,
				// the old ones are removed before new ones are added.
				if (items.get(position).get("cutmarketing") != null && !items.get(position).get("cutmarketing").equals("")) { // 单品列表的栏目所需促销标签数据
					ArrayList<LinkedHashTreeMap<String, Object>> cumarketingStyleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) items.get(position).get("cutmarketing"); // 促销标签数据列表
					if (cumarketingStyleLIST != null && cumarketingStyleLIST.size() != 0) {
						holder.marketingLayout.setVisibility(View.VISIBLE);
						holder.marketingLayout.removeAllViews();
						for (int i = 0; i < cumarketingStyleLIST.size(); i++) {
							// Entries without a marketing_name add no tag.
							if (cumarketingStyleLIST.get(i).get("marketing_name") != null && !cumarketingStyleLIST.get(i).get("marketing_name").equals("")) {
								String marketing_name = cumarketingStyleLIST.get(i).get("marketing_name").toString(); // 促销名称
								// 加载促销标签子布局
								View promotionTagView = inflater.inflate(R.layout.goods_sales_promotion_item_textview2, holder.marketingLayout, false);
								TextView the_type = (TextView) promotionTagView.findViewById(R.id.the_type); // 促销标示文字
								String marketing_type = ""; // 促销类型
								if (cumarketingStyleLIST.get(i).get("marketing_type") != null && !cumarketingStyleLIST.get(i).get("marketing_type").equals("")) {
									marketing_type = cumarketingStyleLIST.get(i).get("marketing_type").toString();
								}
								// marketing_type "3" picks the pink background and "2" the yellow
								// one. Any other value, including a missing one, gets the
								// main-tone background.
								if (marketing_type.equals("3")) {
									the_type.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg); // 粉色渐变背景
								} else if (marketing_type.equals("2")) {
									the_type.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg); // 黄色渐变背景
								} else { // 默认主题颜色渐变背景
									the_type.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
								}
								the_type.setText(marketing_name);
								holder.marketingLayout.addView(promotionTagView);
							}
						}
					}
				}

				// The listener reads items at click time, so a row without gid ignores taps. The
				// detail jump receives the gid and two empty strings.
				holder.layout.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// 添加按钮的点击缩小动画
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.98F);

						// 进行界面跳转
						if (items.get(position).get("gid") != null && !items.get(position).get("gid").equals("")) {
							String gid = items.get(position).get("gid").toString(); // 商品ID

							AdverJumpUtils.getGoodsDetalsJumpUtils(context, gid, "", "");
						}
					}
				});

				holder.quickBuyButton.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// 添加按钮的点击缩小动画
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.85F);

						if (items.get(position).get("gid") != null && !items.get(position).get("gid").equals("")) {
							// Same logged-in test as in startIntent: a non-empty "token" in
							// Database.USER_MAP. Logged-in users add one unit of the goods through
							// JoinShoppingCartUtils with view_layout and the fixed argument "2";
							// others are sent to LoginActivity.
							if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
								// 加入购物车
								JoinShoppingCartUtils.getGoodsDetailJoinSCart(context, view_layout, items.get(position).get("gid").toString(), 1, "", null, "2");
							} else {
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}
					}
				});
			}

			return convertView;
		}

		/**
		 * Holds a row's views so a recycled row skips the findViewById lookups; it is stored as
		 * the row's tag.
		 */
		class EarlyStartViewHolder {
			public LinearLayout layout; // 栏目列表项背景
			public ImageView image; // 栏目列表项商品图片
			public TextView content; // 栏目列表项商品描述
			public TextView price; // 栏目列表项商品价格整数
			public TextView priceDecimal; // 栏目列表项商品价格的小数点部分
			public TextView quickBuyButton; // 快速购买的按钮
			public LinearLayout priceLayout; // 价格布局
			public LinearLayout balanceLayout; // 折扣积分绑定布局
			public TextView addSign; // 加号
			public TextView balance; // 折扣积分
			public FlowLayout marketingLayout; // 促销标签的布局
		}
	}
}
