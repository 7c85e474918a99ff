/*
 * Renders one home-page column as a titled grid of service tiles and routes tile taps to
 * activities. setPosition hides the whole column, reads the column map, and shows the column again
 * only when the nested "next" map carries a "mid" value. It then builds a
 * ConvenienceServiceAdapter over the "serviceList" entries. Each tile's getView picks its icon
 * through startImage, and a tap calls startIntent. startIntent sends users without a stored token
 * to LoginActivity and otherwise opens the activity chosen by the tile's id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.HtmlGraphicDetailsActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.recharge.RechargeFlowActivity;
import com.belrerel.store.ui.activity.recharge.RechargeHydropowerActivity;
import com.belrerel.store.ui.activity.recharge.RechargeMobilePhoneActivity;
import com.belrerel.store.ui.activity.recharge.RechargeQQCurrencyActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperGoodsListActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMessageBoxActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMyOrderActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/*****
 * 
 * @Description: 首页分类教程栏目数据之便民服务、商户后台
 *
 */
@SuppressLint("NewApi")
public class ColumnViewConvenienceService extends LinearLayout {
	/**
	 * Kept from the constructor so the adapter, the dp conversions and startIntent can inflate
	 * views, convert sizes and start activities.
	 */
	private Context context;
	private RelativeLayout columnview_title; // 分类栏目标题整体背景
	private LinearLayout columnview_layout; // 栏目数据整体背景
	private TextView title;
	private GridViewForScrollView mygrid; // 分类栏目gridview列表
	private ConvenienceServiceAdapter adapter;
	/**
	 * Used both for setNumColumns and for the grid height helper, so the two always work with the
	 * same column count.
	 */
	private int column = 4; // 分类栏目的列数默认为4列

	/**
	 * Both this and styleLIST are reset to null at the start of every setPosition call, so a
	 * column rebound with less data never reuses the previous list.
	 */
	private LinkedHashTreeMap<String, Object> styleMap = null; // 栏目所需数据对象
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null; // 栏目所需数据列表

	public ColumnViewConvenienceService(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public ColumnViewConvenienceService(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ColumnViewConvenienceService(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * Inflates column_layout directly into this view and caches the column background, title bar,
	 * title text and grid. Every constructor calls it, so setPosition can rely on these fields
	 * being set.
	 */
	private void initView(Context mcontext) {
		LayoutInflater mInflater = LayoutInflater.from(mcontext);
		mInflater.inflate(R.layout.column_layout, this);

		columnview_layout = (LinearLayout) this.findViewById(R.id.columnview_layout);
		columnview_title = (RelativeLayout) this.findViewById(R.id.columnview_title);
		title = (TextView) this.findViewById(R.id.title);
		mygrid = (GridViewForScrollView) this.findViewById(R.id.mygrid2);
	}

	/**
	 * @param map 商城类型分页的栏目整体数据
	 * @param mposition 当前分类所在的集合的position
	 * @param category_id 当前分类item的分类ID
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> map, int mposition, int category_id) {
		// 初始化GONE此栏目
		columnview_layout.setVisibility(View.GONE);
		// Every call starts from a hidden column, and it stays hidden unless the data passes all
		// the checks below. A null or empty map therefore leaves nothing on screen.
		columnview_title.setVisibility(View.GONE);
		mygrid.setVisibility(View.GONE);
		styleMap = null;
		styleLIST = null;

		if (map != null && map.size() != 0) {
			// An empty-string "next" is treated like a missing one. A value that is not a
			// LinkedHashTreeMap fails the cast with a ClassCastException.
			if (map.get("next") != null && !map.get("next").equals("")) {
				styleMap = (LinkedHashTreeMap<String, Object>) map.get("next"); // 栏目数据
			}
			String mname = ""; // 栏目主标题
			if (map.get("mname") != null && !map.get("mname").equals("")) {
				mname = map.get("mname").toString();
			}

			if (styleMap != null && styleMap.size() != 0) {
				if (styleMap.get("serviceList") != null && !styleMap.get("serviceList").equals("")) {
					// A null list gives an empty grid.
					styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("serviceList"); // 栏目列表数据
				}

				if (styleMap.get("mid") != null && !styleMap.get("mid").equals("")) {
					// Parsed through Float so numeric text such as "3.0" is accepted, while
					// non-numeric text throws NumberFormatException. Only the presence of mid
					// decides whether the column is shown.
					int mid = (int) Float.parseFloat(styleMap.get("mid").toString()); // 栏目样式编号

					if (mname != null && !mname.equals("")) {
						title.setText(mname);// 栏目标题
					} else {
						// With no mname, the category id picks a string resource: 82 gives
						// convenience_service and 93 gives store_management. Any other id leaves
						// the title text unchanged.
						if (category_id == 82) {
							title.setText(getResources().getString(R.string.convenience_service)); // 便民服务栏目
						} else if (category_id == 93) {
							title.setText(getResources().getString(R.string.store_management)); // 商户后台栏目
						}
					}

					// 初始化VISIBLE此栏目
					columnview_layout.setVisibility(View.VISIBLE);
					columnview_title.setVisibility(View.VISIBLE);
					mygrid.setVisibility(View.VISIBLE);

					// 设置栏目列表的布局方式
					mygrid.setNumColumns(column);

					// 栏目背景色
					columnview_title.setBackgroundColor(Database.colorvalue_white);
					mygrid.setBackgroundColor(Database.colorvalue_white); 

					// The first column on the page gets no top margin, and every later one gets
					// 8dp converted to pixels.
					if (mposition == 0) {
						ServiceUtils.setMargins(columnview_layout, 0, 0, 0, 0);
					} else if (mposition != 0) {
						ServiceUtils.setMargins(columnview_layout, 0, ServiceUtils.dip2px(context, 8), 0, 0);
					}
					mygrid.setPaddingRelative(ServiceUtils.dip2px(context, 5),
							ServiceUtils.dip2px(context, 8),
							ServiceUtils.dip2px(context, 5),
							ServiceUtils.dip2px(context, 8));
					mygrid.setHorizontalSpacing(ServiceUtils.dip2px(context, 0));
					mygrid.setVerticalSpacing(ServiceUtils.dip2px(context, 0));

					// 执行适配器
					if (adapter != null) {
						// A new adapter is built on each call so the grid always reflects the
						// styleLIST just read.
						adapter = null;
					}
					adapter = new ConvenienceServiceAdapter(styleLIST);
					mygrid.setAdapter(adapter);

					// Runs after setAdapter, with the same column count passed to setNumColumns,
					// so the grid it sizes already holds the new items.
					ServiceUtils.setGridViewHeightBasedOnChildren(mygrid, column); // 解决ScrollView里嵌套GridView只显示一行的问题

					// 重绘此VIew
					invalidate();
				}
			}
		}
	}

	/**
	 * Adapter over the serviceList entries, where each row map is read by the keys cname, icon, id
	 * and link. A null list yields zero rows through getCount.
	 */
	class ConvenienceServiceAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> items;

		public ConvenienceServiceAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items) {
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
			ConvenienceViewHolder holder;
			// View-holder reuse: a fresh row is inflated and tagged with its holder only when the
			// grid offers no recycled view.
			if (convertView == null) {
				holder = new ConvenienceViewHolder();
				convertView = inflater.inflate(R.layout.column_item_lay_gridview, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.recommended_column_item_lay);
				
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ConvenienceViewHolder) convertView.getTag();
			}

			if (items != null && items.size() != 0) {
				// 栏目列表标题名称
				String title_name = "";
				// The title is written only for a non-empty cname; a recycled row whose item has
				// no cname keeps the text it had.
				if (items.get(position).get("cname") != null && !items.get(position).get("cname").equals("")) {
					title_name = items.get(position).get("cname").toString(); // 标题名称
					holder.title.setText(title_name);
				}

				String categoryNextColumns_icon = "";
				if (items.get(position).get("icon") != null && !items.get(position).get("icon").equals("")) {
					categoryNextColumns_icon = items.get(position).get("icon").toString(); // 图标地址
				}

				// Missing fields become empty strings, so startImage always receives non-null id
				// and icon values and falls to its default branch for an empty id.
				String categoryNextcolumnsID = "";
				if (items.get(position).get("id") != null && !items.get(position).get("id").equals("")) { 
					categoryNextcolumnsID = items.get(position).get("id").toString(); // 子栏目ID
				}

				// 图片加载绑定监听
				startImage(holder.image, categoryNextcolumnsID, categoryNextColumns_icon);

				// Captured as a final copy so the click listener can pass the tile's title on to
				// the target screen.
				final String rand_name_id = title_name;
				holder.layout.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// 添加按钮的点击缩小动画
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.92F);

						// The id is read again from items at click time, so a tile without an id
						// does nothing when tapped. A missing link is passed on as an empty
						// string.
						if (items.get(position).get("id") != null && !items.get(position).get("id").equals("")) {
							String link = "";
							if (items.get(position).get("link") != null && !items.get(position).get("link").equals("")) {
								link = items.get(position).get("link").toString();
							}

							startIntent(items.get(position).get("id").toString(), link, rand_name_id);
						}
					}
				});
			}

			return convertView;
		}

		class ConvenienceViewHolder {
			public RelativeLayout layout; // 栏目列表项背景
			public ImageView image; // 栏目列表项图片
			public TextView title; // 栏目列表项标题
		}
	}

	/******************* 对照ID加载对应图片 ***********************/
	public void startImage(ImageView image, String id, String icon) {
		// Ids 3 to 15 use bundled drawables. Any other id, including an empty one, loads the icon
		// string through ImageLoader with FIT_CENTER scaling; for example, id "20" takes the
		// default branch.
		switch (id) {
		case "3":
			image.setImageResource(R.drawable.wd_bmfw_sjcz);
			break;
		case "4":
			image.setImageResource(R.drawable.wd_bmfw_llcz);
			break;
		case "5":
			image.setImageResource(R.drawable.wd_bmfw_sdf);
			break;
		case "6":
			image.setImageResource(R.drawable.group);
			break;
		case "7":
			image.setImageResource(R.drawable.wd_bmfw_qb);
			break;
		case "8":
			image.setImageResource(R.drawable.wd_bmfw_tqyb);
			break;
		case "9":
			image.setImageResource(R.drawable.wd_bmfw_jdyd);
			break;
		case "10":
			image.setImageResource(R.drawable.wd_bmfw_fjp);
			break;
		case "11":
			image.setImageResource(R.drawable.wd_bmfw_hcp);
			break;
		case "12":
			image.setImageResource(R.drawable.wd_bmfw_qcp);
			break;
		case "13":
			image.setImageResource(R.drawable.wd_dpgl_ddgl);
			break;
		case "14":
			image.setImageResource(R.drawable.wd_dpgl_spgl);
			break;
		case "15":
			image.setImageResource(R.drawable.wd_dpgl_xxhz);
			break;
		default:
			ImageLoader.setPicture(icon, image, ImageView.ScaleType.FIT_CENTER);
			break;
		}
	}

	/******************* 对照ID加载对应页面 ***********************/
	public void startIntent(String id, String link, String rand_name_id) {
		// A user counts as logged in only when Database.USER_MAP exists and holds a non-empty
		// "token". Otherwise LoginActivity opens and both id and link are ignored.
		if (Database.USER_MAP != null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token") != null && !Database.USER_MAP.get("token").equals("")) {
			// 栏目跳转的跳转目标页面
			Class<?> cls = null;

			switch (id) {
			case "3":
				cls = RechargeMobilePhoneActivity.class;
				break;
			case "4":
				cls = RechargeFlowActivity.class;
				break;
			case "5":
				cls = RechargeHydropowerActivity.class;
				break;
			case "6":
				// Ids 6, 8, 9, 10, 11 and 12 open the HTML detail screen only when a link is
				// present. With an empty link, cls stays null and the tap starts nothing.
				if (link != null && !link.equals("")) {
					cls = HtmlGraphicDetailsActivity.class;
				}
				break;
			case "7":
				cls = RechargeQQCurrencyActivity.class;
				break;
			case "8":
				if (link != null && !link.equals("")) {
					cls = HtmlGraphicDetailsActivity.class;
				}
				break;
			case "9":
				if (link != null && !link.equals("")) {
					cls = HtmlGraphicDetailsActivity.class;
				}
				break;
			case "10":
				// For ids 10, 11 and 12 the title extra is cleared. For example, id "11" with link
				// "x" starts HtmlGraphicDetailsActivity with title "" and strUrl "x".
				rand_name_id = "";
				if (link != null && !link.equals("")) {
					cls = HtmlGraphicDetailsActivity.class;
				}
				break;
			case "11":
				rand_name_id = "";
				if (link != null && !link.equals("")) {
					cls = HtmlGraphicDetailsActivity.class;
				}
				break;
			case "12":
				rand_name_id = "";
				if (link != null && !link.equals("")) {
					cls = HtmlGraphicDetailsActivity.class;
				}
				break;
			case "13":
				cls = ShopkeeperMyOrderActivity.class;
				break;
			case "14":
				cls = ShopkeeperGoodsListActivity.class;
				break;
			case "15":
				cls = ShopkeeperMessageBoxActivity.class;
				break;
			default:
				break;
			}

			// Unknown ids leave cls null and start nothing. Both extras are always attached, so
			// the recharge and shopkeeper screens also receive title and strUrl, and strUrl may be
			// empty.
			if (cls != null) {
				Intent intent = new Intent(context, cls);
				intent.putExtra("title", rand_name_id);
				intent.putExtra("strUrl", link);
				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
}
