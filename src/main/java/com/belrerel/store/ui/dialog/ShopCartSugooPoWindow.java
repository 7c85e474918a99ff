/*
 * A bottom popup that lists the cart's products above a summary bar with the item count, total
 * price, delivery-fee note and a checkout button. The constructor stores the fees and the mode
 * string, builds the views and their listeners, applies the popup settings and measures the
 * content, then attaches the caller's adapter to the list. Callers pass the cart to setView, which
 * recomputes the total and switches the bar between its empty and filled states, or dismisses the
 * popup when the cart is null or empty. The checkout listener reads the total that setView last
 * computed, so setView should run before the popup is shown. Clearing the cart is handed to the
 * owner's Handler, and showUp, showUp2 and showUp3 place the window on screen.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.MyCheckOrderActivity;
import com.belrerel.store.ui.adapter.SugooProductAdapter;
import com.belrerel.store.ui.bean.CarGoodsData;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 *
 * 类描述:购物车弹窗
 */
public class ShopCartSugooPoWindow extends PopupWindow {

	/**
	 * Measured once in setPopConfig; showUp and showUp2 subtract these from the anchor position.
	 */
	private int popupWidth, popupHeight;
	private View mMenuView;
	private Context context;
	private LinearLayout pop_layout;
	private RelativeLayout the_clear;//清空按钮
	private ListView lv_product;	
	private RelativeLayout rl_bottom;
	
	private TextView the_total;//合计：
	private TextView tv_totle_money;//合计金额
	private TextView the_buy;//去结算(特殊状态)：对应的提示，未选择、不为0
	private TextView bv_unm;//购物车数量
	private TextView the_shipping_fee_tv;//配送费：对应的提示
	private ImageView tv_car;//购物车图标
	/**
	 * Receives a message with what = 1 when the clear button is tapped; the popup itself neither
	 * empties the adapter nor refreshes its views.
	 */
	private Handler handler;
	/**
	 * Sum of quantity times unit price over the list last passed to setView; reset to 0 on each
	 * non-empty call and read by the checkout listener.
	 */
	private 	Double totleMoney=0.0;
	/**
	 * Shown as a note only in mode "2" when greater than 0; send_fee is the minimum order that the
	 * total is compared against in that mode.
	 */
	private float deli_fee=0;//配送费用
	private float send_fee=0;//配送门槛
	/**
	 * Mode "2" turns on the minimum-order check and the fee note; any other value skips both.
	 */
	private String from="1";


	/**
	 * Fields are assigned before initView because it reads deli_fee. initView runs before
	 * setPopConfig because setPopConfig measures mMenuView and its touch listener reads
	 * pop_layout, and the adapter is set last, once lv_product exists.
	 */
	public ShopCartSugooPoWindow(Context ctx, int topY, Handler h, SugooProductAdapter adapter, float deli_fee, float send_fee, String from) {
		super(ctx);
		context = ctx;
		handler = h;
		this.deli_fee=deli_fee;
		this.send_fee=send_fee;
		this.from=from;
		initView(ctx);
		setPopConfig(topY);
		lv_product.setAdapter(adapter);
	}

	private void initView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		mMenuView = inflater.inflate(R.layout.sugoo_bottom_sheet, null);
		pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		the_clear = (RelativeLayout) mMenuView.findViewById(R.id.the_clear);
		lv_product = (ListView) mMenuView.findViewById(R.id.lv_product);
		rl_bottom= (RelativeLayout) mMenuView.findViewById(R.id.rl_bottom);
		the_total = (TextView) mMenuView.findViewById(R.id.the_total);
		tv_totle_money = (TextView) mMenuView.findViewById(R.id.tv_totle_money);
		the_buy = (TextView) mMenuView.findViewById(R.id.the_buy);
		bv_unm = (TextView) mMenuView.findViewById(R.id.bv_unm);
		the_shipping_fee_tv = (TextView) mMenuView.findViewById(R.id.the_shipping_fee_tv);
		tv_car= (ImageView) mMenuView.findViewById(R.id.tv_car);
		// Starts hidden; only setView shows it, in mode "2" with a positive fee.
		the_shipping_fee_tv.setVisibility(View.GONE);
		lv_product.setPadding(0,0,0, ServiceUtils.dip2px(context,50));
		if (deli_fee>0){
			the_shipping_fee_tv.setText(String.format(context.getResources().getString(R.string.the_shipping_fee2), Constant.decimalFormat.format(deli_fee)));
		}
		rl_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				dismiss();
			}
		});
		// 清空按钮
		the_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.7f);
				// The owner's Handler decides what what = 1 does.
				Message msg= new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		});

		// 去结算按钮
		the_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// In mode "2", a total below the minimum only dismisses the popup. For example,
				// send_fee 20 with a total of 15.5 leaves 4.5 > 0, so neither the login check nor
				// checkout is reached.
				if (from.equals("2") && Double.valueOf(send_fee-totleMoney)>0){
					if ((send_fee-totleMoney)>0){//金额未达到起送额度
						dismiss();
					}
				}else{
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
					// 判断用户是否登陆
					if (Database.USER_MAP == null || Database.USER_MAP.equals("")||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").equals("")) {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}else{
						// Nothing happens when no items are selected.
						if (Database.selectedList != null && Database.selectedList.size() > 0) {
							// A total of 0 or less, for example when every item is priced 0, shows
							// the not_provide toast instead of opening checkout.
							if (totleMoney<=0){
								Toast toast = Toast.makeText(context,context.getResources().getString(R.string.not_provide),Toast.LENGTH_LONG);
								if (!(toast instanceof Toast)) {
									toast.show();
								} else {
									VdsAgent.showToast(toast);
								}
							}else{
								Intent intent = new Intent(context, MyCheckOrderActivity.class);
								// Checkout is told it comes from "4" with an empty gid; the
								// popup's own mode value is not passed on.
								intent.putExtra("from", "4");
								intent.putExtra("gid", "");
								context.startActivity(intent);
							}
						}
					}
				}
			}
		});
		setContentView(mMenuView);
	}

	/**
	 * @Title: setPopConfig
	 * @Description:  Sets the pop config.*/
	private void setPopConfig(int topY){
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets touches outside the window dismiss it.
		this.setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		
		// 测量弹出窗体的宽高
		mMenuView.measure(0, 0);
		popupHeight = mMenuView.getMeasuredHeight();
		popupWidth = mMenuView.getMeasuredWidth();
		
		// mMenuView添加OnTouchListener监听判断获取触屏位置,如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// A finger lifted above pop_layout's top edge, in the translucent area, dismisses
				// the popup. Returning true consumes every touch on the root view.
				int height = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				return true;
			}
		});
	}

	public void setView(SparseArray<CarGoodsData> list) {
		if (list!=null&&list.size()!=0){
			int mun = 0;
			totleMoney=0.0;
		  // With more than 4 entries, the list is fixed at 300dp and scrolls; with 4 or fewer it
		  // wraps its content.
		  if (list.size()>4){//大于4个
               ServiceUtils.setHeight(lv_product, ServiceUtils.dip2px(context,300));
			}else{
           ServiceUtils.setHeight(lv_product,ViewGroup.LayoutParams.WRAP_CONTENT);
		   }
			for (int i = 0; i < list.size(); i++) {
				CarGoodsData gd = list.valueAt(i);
				// mun counts quantities, not entries: entries with num 2, 1 and 0 give 3.
				mun += gd.getNum();
				float dprice =0;
				float price =0;
				// Float.parseFloat throws NumberFormatException on non-numeric text, so a
				// malformed price fails the whole call.
				if (gd.getDprice()!=null&&!gd.getDprice().equals("")&&Float.parseFloat(gd.getDprice())!=0){
					dprice=Float.parseFloat(gd.getDprice());
				}
				if (gd.getPrice()!=null&&!gd.getPrice().equals("")&&Float.parseFloat(gd.getPrice())!=0){
					price=Float.parseFloat(gd.getPrice());
				}
				// A positive discounted price replaces the regular one: price "10", dprice "8" and
				// num 3 add 24.
				if (dprice>0){
					price=dprice;
				}
				totleMoney = totleMoney + gd.getNum()*price;
			}
			tv_totle_money.setText(context.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(totleMoney));
			// Entries exist but their quantities add to 0, so the bar shows the empty-cart state.
			if (mun<1){
				bv_unm.setVisibility(View.GONE);
				the_total.setTextColor(Database.colorvalue_font_main);
				the_total.setText(context.getResources().getString(R.string.shoppingcart_isempty));
				tv_totle_money.setVisibility(View.GONE);
				the_shipping_fee_tv.setVisibility(View.GONE);
				tv_car.setImageResource(R.drawable.ksgw_gwc);

				if (from.equals("2")){
					// An empty cart in mode "2" still shows the minimum-order amount on the
					// button, in the auxiliary color.
					if (send_fee>0){
						the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
						the_buy.setVisibility(View.VISIBLE);
						the_buy.setText(String.format(context.getResources().getString(R.string.the_upto_send), Constant.decimalFormat.format(send_fee)));
					} else{
						the_buy.setVisibility(View.GONE);
					}
				}else{
					the_buy.setVisibility(View.GONE);
				}
			}else{
				bv_unm.setVisibility(View.VISIBLE);
				the_total.setTextColor(Database.colorvalue_default_maintone);
				the_total.setText(context.getResources().getString(R.string.the_total));
				tv_totle_money.setVisibility(View.VISIBLE);
				tv_car.setImageResource(R.drawable.ksgw_gwc2);
				if (from.equals("2")){
					if (deli_fee>0){
						the_shipping_fee_tv.setVisibility(View.VISIBLE);
					}else{
						the_shipping_fee_tv.setVisibility(View.GONE);
					}
					// Remaining amount to the minimum: send_fee 30 and a total of 22.5 give 7.5 in
					// the_upto_send2. At 0 or below, the button shows the_selected in the main
					// tone.
					Double totle=send_fee-totleMoney;
					the_buy.setVisibility(View.VISIBLE);
					if (totle>0){
						the_buy.setBackgroundColor(Database.colorvalue_font_auxiliary);
						the_buy.setText(String.format(context.getResources().getString(R.string.the_upto_send2), Constant.decimalFormat.format(totle)));
					}else{
						the_buy.setBackgroundColor(Database.colorvalue_default_maintone);
						the_buy.setText(context.getResources().getString(R.string.the_selected));
					}
				} else{
					the_shipping_fee_tv.setVisibility(View.GONE);
					the_buy.setVisibility(View.VISIBLE);
					the_buy.setBackgroundColor(Database.colorvalue_default_maintone);
					the_buy.setText(context.getResources().getString(R.string.the_selected));
				}

			}
			// Set in both branches, even when the badge is hidden.
			bv_unm.setText(String.valueOf(mun));
		}else{//隐藏弹窗
		  // A null or empty cart closes the popup rather than showing an empty state.
		  this.dismiss();
		}
	}

	/**
	 * @Title: showUp
	 * @Description: drop the view above the anchor, centered on the anchor's left edge.*/
	public void showUp(View parent) {
		int[] loc = new int[2];   
       parent.getLocationOnScreen(loc);  
       // Anchor at (40, 1800) with a measured size of 600×400 gives (−260, 1400), so the popup's
       // bottom edge sits at the anchor's top.
       int x = loc[0] - popupWidth / 2;
       int y = loc[1] - popupHeight;
       if (!(this instanceof PopupWindow)) {
           showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
       } else {
           VdsAgent.showAtLocation(this, parent, Gravity.NO_GRAVITY, x, y);
       }
	}

	/**
	 * @Title: showUp2
	 * @Description: 显示在锚点上方的中间*/
	public void showUp2(View parent) {
		int[] loc = new int[2];
		parent.getLocationOnScreen(loc);
		// Centers horizontally over the anchor and lifts it another 50dp. For example, anchor x
		// 100, width 200 and popup width 600 give 100 + 100 − 300 = −100.
		int x = loc[0] + parent.getWidth() / 2 - popupWidth / 2;
		int y = loc[1] - popupHeight-ServiceUtils.dip2px(context,50);
		if (!(this instanceof PopupWindow)) {
			showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		} else {
			VdsAgent.showAtLocation(this, parent, Gravity.NO_GRAVITY, x, y);
		}
	}
	public void showUp3(View parent) {
		if (!(this instanceof PopupWindow)) {
			// Pins to the bottom of the anchor's window with no offset, so the measured size is
			// not used.
			showAtLocation(parent, Gravity.BOTTOM,0, 0);
		} else {
			VdsAgent.showAtLocation(this, parent, Gravity.BOTTOM, 0, 0);
		}
	}
	

}
