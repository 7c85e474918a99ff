/*
 * A LinearLayout that shows an "everyone buys" goods column as a grid of product cards, built from
 * a server map on each setPosition call. setPosition resets every container and cached value, then
 * sets the title from "mname" or a string resource. It reads the "goodsList" inside "next", and
 * when "next" has a "mid" it shows the grid with one or two columns and sizes the grid to its
 * children. EveryoneBuysAdapter fills each card with the name, image, split price, balance, money
 * price label and marketing tags. On a card, the add-cart button either adds the goods, sends the
 * user to login, or shows a toast, and tapping the card body opens the goods detail.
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
import android.widget.Toast;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.JoinShoppingCartUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.view.textwatcher.RotateTextView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 商城的动态栏目-大家都在买
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class ColumnViewEveryoneBuys extends LinearLayout{
	public ColumnViewEveryoneBuys(Context context) {
		super(context);
		// The stored context is used later for resources, dip conversion, the adapter's inflater
		// and activity launches.
		this.context=context;
		initView(context);
	}
	public ColumnViewEveryoneBuys(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	public ColumnViewEveryoneBuys(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	private Context context;
	private View view_layout;//总的布局容器
	private ImageView everbuys;
	private TextView column_title;//栏目标题
	private View column_title_layout;//栏目标题
	private LinearLayout column_title_lay2;//栏目标题大图
	private EveryoneBuysAdapter adapter;
	// Holds the grid column count for the current bind. setPosition passes it to both
	// setNumColumns and the height calculation so the two agree.
	private int column=1;
	private ListViewForScrollView listview;
	private LineGridViewForScrollView mylinegrid;
	private GridViewForScrollView mygrid;
	private LinkedHashTreeMap<String, Object> styleMap = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
	// Inflates the shared column_layout into this view. Only the grid, the title row and the
	// everbuys image are driven here.
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		view_layout = findViewById(R.id.column_layout);
		listview =  (ListViewForScrollView) findViewById(R.id.listview);
		mygrid =  (GridViewForScrollView) findViewById(R.id.mygrid);
		mylinegrid =  (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
		column_title_layout=findViewById(R.id.column_title_layout);
		
		column_title=(TextView) findViewById(R.id.column_title);
		everbuys=(ImageView)findViewById(R.id.everbuys);
		column_title_lay2=(LinearLayout)findViewById(R.id.column_title_lay2);
	}

	// Resets visibility, the column count and the cached maps first, so a reused view does not
	// keep the layout of its previous bind.
	public void setPosition(LinkedHashTreeMap<String, Object> styleItemMap) {
		mylinegrid.setVisibility(View.GONE);
		mygrid.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		column_title_layout.setVisibility(View.GONE);
		column_title_lay2.setVisibility(View.GONE);
		everbuys.setVisibility(View.GONE);
		column=1;
		styleMap=null;
		styleLIST=null;
		
		if(styleItemMap!=null&&styleItemMap.size()!=0){
			// Falls back to the the_everyone_buying string when "mname" is missing or blank.
			if (styleItemMap.get("mname")!=null&&!styleItemMap.get("mname").equals("")) {
				column_title.setText(styleItemMap.get("mname").toString());
			}else{
				column_title.setText(context.getResources().getString(R.string.the_everyone_buying));
			}
			
			if (styleItemMap.get("next")!=null&&!styleItemMap.get("next").equals("")) {
				styleMap=(LinkedHashTreeMap<String, Object>) styleItemMap.get("next");
			} 
			if(styleMap!=null&&styleMap.size()!=0){
				if (styleMap.get("goodsList")!=null&&!styleMap.get("goodsList").equals("")) {
					styleLIST=(ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("goodsList");
				}
				// The title row appears only for a non-empty goods list, even when no "mid"
				// follows and the grid stays hidden.
				if(styleLIST!=null&&styleLIST.size()!=0){
					column_title_layout.setVisibility(View.VISIBLE);
				}
				if (styleMap.get("mid")!=null&&!styleMap.get("mid").equals("")) {
					// A mid such as "16.0" parses through Float and truncates to 16.
					int id=(int)Float.parseFloat(styleMap.get("mid").toString());
					// A mid of 16 switches the grid to two columns and shows the everbuys image.
					// Any other mid keeps one column.
					if(id==16){
						column=2;
						everbuys.setVisibility(View.VISIBLE);
					}
					mygrid.setVisibility(View.VISIBLE);
					mygrid.setNumColumns(column);
					// Both grid gaps are 5dp converted to pixels.
					mygrid.setHorizontalSpacing(ServiceUtils.dip2px(context,5));
					mygrid.setVerticalSpacing(ServiceUtils.dip2px(context,5));
					if(adapter!=null){
						adapter=null;
					}
					adapter=new EveryoneBuysAdapter(styleLIST);
					mygrid.setAdapter(adapter);
					// Runs after setAdapter and uses the same column count that was set on the
					// grid.
					ServiceUtils.setGridViewHeightBasedOnChildren(mygrid, column);
					this.invalidate();
				}
			}
		}
	}
	// Binds each goods map to a product card. Every visibility is set on each bind because holders
	// are recycled.
	class EveryoneBuysAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> items;
		public EveryoneBuysAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items) {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}
		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			EveryoneBuysViewHolder holder = null;
			if (convertView == null) {
				holder = new EveryoneBuysViewHolder();
				convertView = inflater.inflate(R.layout.column_item_lay_everyonebuys, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.recommended_column_item_lay);
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.priceDecimal=(TextView) convertView.findViewById(R.id.price_decimal_part);//价格的小数部分
				holder.addCartButton = (ImageView) convertView.findViewById(R.id.add_car);
				holder.cutMarketingLayout=(FlowLayout)convertView.findViewById(R.id.the_cutmarketing_flowlayout);
				holder.priceLayout=(LinearLayout)convertView.findViewById(R.id.price_layout);
				holder.balanceLayout=(LinearLayout)convertView.findViewById(R.id.balance_layout);
				holder.addSign=(TextView)convertView.findViewById(R.id.the_add_sign);
				holder.balance=(TextView)convertView.findViewById(R.id.the_balance);
				holder.moneyPrice=(RotateTextView)convertView.findViewById(R.id.money_price);
				convertView.setTag(holder);
			} else {
				holder = (EveryoneBuysViewHolder) convertView.getTag();
			}
			
			// These are the defaults for each bind. INVISIBLE keeps the tag row's space even when
			// the item has no marketing tags.
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.cutMarketingLayout.setVisibility(View.INVISIBLE);
			holder.balanceLayout.setVisibility(View.GONE);
			holder.addSign.setVisibility(View.GONE);
			holder.moneyPrice.setVisibility(View.GONE);
			if(items!=null&&items.size()!=0){
				if (items.get(position).get("gname")!=null&&!items.get(position).get("gname").equals("")) {
					holder.goodsContent.setText(items.get(position).get("gname").toString());
				}else{
					holder.goodsContent.setText("");
				}
				String imgurl="";
				if (items.get(position).get("gimg")!=null&&!items.get(position).get("gimg").equals("")) {
					imgurl=items.get(position).get("gimg").toString();
				}
				ImageLoader.setPicture(imgurl, holder.goodsImage, ImageView.ScaleType.CENTER_CROP);
				float dprice=0;
				// Stays 0 unless "dprice" is non-blank and parses to a nonzero number.
				if (items.get(position).get("dprice")!=null&&!items.get(position).get("dprice").equals("")&&Float.parseFloat(items.get(position).get("dprice").toString())!=0) {
					dprice=Float.parseFloat(items.get(position).get("dprice").toString());
				}
			
				float price=0;
				if (items.get(position).get("price")!=null&&!items.get(position).get("price").equals("")&&Float.parseFloat(items.get(position).get("price").toString())!=0) {
					price=Float.parseFloat(items.get(position).get("price").toString());
				}
				// When either price is 0, dprice takes price. For example, dprice 0 and price 59.9
				// shows 59.9, while dprice 45 and price 0 shows 0.
				if(dprice==0||price==0){
					dprice=price;
				}
				// The price is split into an integer part and a decimal part. For 59.9 the integer
				// text is "59", and the decimal text is "." followed by floatTakeDecimal(59.9,
				// 59).
				int integerPart=(int) Math.floor(dprice);
				holder.price.setText(integerPart+"");
				holder.priceDecimal.setText("."+ServiceUtils.floatTakeDecimal(dprice,integerPart));
				
				int balance=0;
				if (items.get(position).get("balance")!=null&&!items.get(position).get("balance").equals("")&&Float.parseFloat(items.get(position).get("balance").toString())!=0) {
					// The balance is truncated to an int, so "12.7" becomes 12.
					balance=(int)Float.parseFloat(items.get(position).get("balance").toString());
				}
				// With a balance, the price row and plus sign show only when dprice > 0. So dprice
				// 0 with balance 200 shows just "200".
				if(balance>0){
					holder.balanceLayout.setVisibility(View.VISIBLE);
					if(dprice>0){
						holder.priceLayout.setVisibility(View.VISIBLE);
						holder.addSign.setVisibility(View.VISIBLE);
					}else{
						holder.priceLayout.setVisibility(View.GONE);
						holder.addSign.setVisibility(View.GONE);
					}
					holder.balance.setText(balance+"");
				}else{
					holder.balanceLayout.setVisibility(View.GONE);
				}
				
				//money_price
				float money_price=0;
				if (items.get(position).get("money_price")!=null&&!items.get(position).get("money_price").equals("")&&Float.parseFloat(items.get(position).get("money_price").toString())!=0) {
					money_price=Float.parseFloat(items.get(position).get("money_price").toString());
				}
				if(money_price>0){
					holder.moneyPrice.setVisibility(View.VISIBLE);
					// The label is the_money_price, a line break, then the currency symbol and the
					// amount formatted with Constant.decimalFormat.
					holder.moneyPrice.setText(context.getResources().getString(R.string.the_money_price)+"\n"+ context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(money_price));
				}else{
					holder.moneyPrice.setVisibility(View.GONE);
				}
				
				//这里是秒杀，砍价营销
				if (items.get(position).get("cutmarketing")!=null&&!items.get(position).get("cutmarketing").equals("")) {
					ArrayList<LinkedHashTreeMap<String, Object>> list=(ArrayList<LinkedHashTreeMap<String, Object>>)items.get(position).get("cutmarketing");
					if(list!=null&&list.size()!=0){
						holder.cutMarketingLayout.setVisibility(View.VISIBLE);
						holder.cutMarketingLayout.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							String marketing_name="";
							if (list.get(i).get("marketing_name")!=null&&!list.get(i).get("marketing_name").equals("")) {
								marketing_name=list.get(i).get("marketing_name").toString();
								View gsp_tv= inflater.inflate(R.layout.goods_sales_promotion_item_textview2,holder.cutMarketingLayout,false);
								TextView content_text= (TextView) gsp_tv.findViewById(R.id.the_type);
								String marketing_type="";
								if (list.get(i).get("marketing_type")!=null&&!list.get(i).get("marketing_type").equals("")) {
									marketing_type=list.get(i).get("marketing_type").toString();
								}
								if(marketing_type.equals("3")){//渐变椭圆粉色背景
									content_text.setBackgroundResource(R.drawable.gradient_ellipse_pink_background_bg);
								}else if(marketing_type.equals("2")){
									content_text.setBackgroundResource(R.drawable.gradient_ellipse_yellow_background_bg);
								}else {
									content_text.setBackgroundResource(R.drawable.gradient_ellipse_maintone_background_bg);
								}
								content_text.setText(marketing_name);
								holder.cutMarketingLayout.addView(gsp_tv);
							}
						}
					}
				}
				// Captures dprice after the fallback to price, so an item whose shown price is 0
				// gets the toast instead of a cart add.
				final float dpricefinal=dprice;
				holder.addCartButton.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.75F);
						// Nothing happens without a gid. With a positive price, a non-blank token
						// in Database.USER_MAP triggers the cart add, which gets this column's
						// whole layout as its view; otherwise LoginActivity opens.
						if (items.get(position).get("gid") != null && !items.get(position).get("gid").equals("")) {
							if(dpricefinal>0){
								if (Database.USER_MAP!=null&&!Database.USER_MAP.equals("")&&Database.USER_MAP.get("token")!=null&&!Database.USER_MAP.get("token").equals("")) {
									JoinShoppingCartUtils.getGoodsDetailJoinSCart(context, view_layout, items.get(position).get("gid")+"", 1, "", null,"1");
								}else{
									Intent intent = new Intent(context, LoginActivity.class);
									context.startActivity(intent);
								}
							}else{ 
								// makeText returns a Toast, so the instanceof test holds and the
								// toast is shown through VdsAgent.showToast.
								Toast tastyToast =Toast.makeText(context,context.getResources().getString(R.string.canot_add_to_cart), Toast.LENGTH_LONG);
								if(!(tastyToast instanceof Toast)){
									tastyToast.show();
								}else{
									VdsAgent.showToast(tastyToast);
								}
							}
						}
					}
				});
				// Tapping the card body opens the goods detail through AdverJumpUtils with the gid
				// and two empty strings, only when a gid exists.
				holder.itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.95F);
						// 这里是进入商品详情的页面
						if (items.get(position).get("gid") != null && !items.get(position).get("gid").equals("")) {
							AdverJumpUtils.getGoodsDetalsJumpUtils(context,items.get(position).get("gid")+"","","");
						}
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Caches the card's child views in the row's tag so recycled rows skip findViewById.
		 */
		class EveryoneBuysViewHolder {
			public LinearLayout itemLayout;
			public ImageView goodsImage;
			public TextView goodsContent;
			public TextView price;
			public TextView priceDecimal;//我需要的价格的小数点部分
			public ImageView addCartButton;
			public FlowLayout cutMarketingLayout;//秒杀，砍的营销的容器
			public LinearLayout priceLayout;
			public LinearLayout balanceLayout;
			public TextView addSign;
			public TextView balance;
			public RotateTextView moneyPrice;
		}
	}
}
