/*
 * Shows one order's detail screen and lets the user act on that order. onCreate reads the order id
 * and an optional "from" flag from the Intent, builds the views through initview, and onStart then
 * requests the order each time the screen becomes visible. The success callback fills the list
 * header (number, status, buyer, address) and the footer (payment method, fees, discounts,
 * totals). It then picks which bottom buttons to show from the paytype, pstatus and ostatus
 * values. Button clicks open other screens. Delete and cancel go through a confirmation dialog
 * into setTask, which closes the screen when the server reports success.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.order.OrderTrackingActivity;
import com.belrerel.store.ui.adapter.OrderAdapter;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.dialog.cityselect.CityUtils;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Header and footer layouts are inflated with a null parent because ListView.addHeaderView and
 * addFooterView attach them later, which is why the inflate-parameters lint warning is suppressed.
 */
@SuppressLint("InflateParams")
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener
{
	// 总的View
	private View order_details_lay;
	// 返回键
	private RelativeLayout left_return_btn;
	// 标题
	private TextView title_name;
	// ListView
	private ListViewForScrollView listview;
	// 订单商品适配器
	private OrderAdapter adapter;
	// 地址选择的实体
    private CityUtils util;
	// 点击删除订单
	private TextView delete_order;
	// 点击去付款
	private TextView to_pay;
	// 点击再次购买
	private TextView buy_again;
	// 点击取消订单
	private TextView cancel_order;
	// 点击点击查看物流
	private TextView view_Logistics;
	// 底部按钮的RelativeLayout
	private RelativeLayout bottom_layout;
	// 请求第一个接口获得的传递过来的HashMap
	private LinkedHashTreeMap<String, Object> mapLIST = null;
	// 商品列表的实体
	private ArrayList<LinkedHashTreeMap<String, Object>> order_list = null;
	// 地址的HashTreeMap
	private LinkedHashTreeMap<String, String> hashTreeMap = null;
	// =========================================底部=======================================================================
	private View bottom_column;
	// 联系卖家
	private LinearLayout contact_seller_lay;
	// 支付方式
	private TextView payway_text;
	// 商品金额
	private TextView goods_money;
	// 发货（店名）
	private TextView deliver_goods;
	// 运费
	private TextView the_freight;
	// 合计（价格）
	private TextView price;
	//总价的小数
	private TextView price_decimal_part;
	// 合计（标题）
	private TextView price_title_lay;
	// 下单时间
	private TextView order_time;
	// 立即减免的RelativeLayout
	private RelativeLayout immediately_minus_layout;
	// 立即减免的Money
	private TextView immediately_minus_money;
	// 过期账户余额消费的RelativeLayout
	private RelativeLayout the_deduction_layout;
	// 过期账户余额消费的Money
	private TextView the_deduction_money;
	//会员折扣的RelativeLayout
	private RelativeLayout the_members_money_layout;
	//会员折扣的TextView
	private TextView the_members_money_tv;
	// 优惠券的RelativeLayout
	private RelativeLayout coupon_layout;
	// 优惠券的Money
	private TextView coupon_money;
	// 小额零钱的RelativeLayout
	private RelativeLayout the_small_change_layout;
	// 小额零钱的Money
	private TextView the_small_change_money;
	// 小额支付抹零的RelativeLayout
	private RelativeLayout the_small_payway_layout;
	// 小额支付抹零的Money
	private TextView the_small_payway_money;
	// 包装费的RelativeLayout
	private RelativeLayout the_boxfee_layout;
	// 包装费
	private TextView the_boxfee;
	// 余额扣减的RelativeLayout
	private RelativeLayout balance_consumption_layout;
	// 余额扣减
	private TextView balance_consumption;
	// 余额赠送的RelativeLayout
	private RelativeLayout balance_giving_layout;
	// 余额赠送
	private TextView balance_giving;


	// 商品总价
	private float sumPrice = 0;
	// 运费
	private float yf = 0;
	// 立即减免金额
	private float cut_money = 0;
	// 余额消费
	private String kmoney = "0";
	// 消费余额返利
	private String moneyPrice = "";
	/**
	 * Taken from the Intent in onCreate. The value "FM" makes initview hide the bottom action bar;
	 * any other value, including the default empty string, keeps it visible.
	 */
	private String from = "";
	//Listview 头部和脚部
	// 头部
	private View head_column;
	// 订单编号
	private TextView order_number;
	// 订单状态
	private TextView order_status;
	// 姓名
	private TextView name;
	// 电话
	private TextView phone;
	// 地址
	private TextView address;
	// 店名
	private TextView shop_name;
	// ⚠️留言的RelativeLayout
	private RelativeLayout leave_message_layout;
	// 留言
	private TextView leave_message;
	// 传过来的订单ID，唯一标识
	private String oid = "";
	// 总金额转换格式之后的String
	private String oamount_str = "0.00";
	
	/**
	 * Must run after setContentView and after from is read in onCreate, since it both looks up
	 * views in the content layout and branches on from. It wires every clickable view to this
	 * activity's onClick.
	 */
	private void initview()
	{	
		// Passed as the ViewGroup argument to both network tasks, so it has to be resolved before
		// any request starts.
		order_details_lay = findViewById(R.id.my_order_details_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		title_name.setText(MyOrderDetailActivity.this.getResources().getString(R.string.order_details));
		delete_order = (TextView) findViewById(R.id.delete_order);
		to_pay = (TextView) findViewById(R.id.to_pay);
		buy_again = (TextView) findViewById(R.id.buy_again);
		cancel_order = (TextView) findViewById(R.id.cancel_order);
		view_Logistics = (TextView) findViewById(R.id.view_Logistics);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		
		// Header and footer are inflated separately and later attached to the list, so their child
		// views are looked up on the inflated roots rather than on the activity.
		LayoutInflater inflater  = getLayoutInflater();
		//Listview 头部
		head_column = inflater.inflate(R.layout.my_order_detail_head_column, null);
		// 订单编号
		order_number = (TextView) head_column.findViewById(R.id.order_number);
		// 订单状态
		order_status = (TextView) head_column.findViewById(R.id.order_status);
		// 姓名
		name = (TextView) head_column.findViewById(R.id.name);
		// 电话
		phone = (TextView) head_column.findViewById(R.id.phone);
		// 地址
		address = (TextView) head_column.findViewById(R.id.address);
		// 店名
		shop_name = (TextView) head_column.findViewById(R.id.shop_name);
		// ⚠️留言的RelativeLayout
		leave_message_layout = (RelativeLayout) head_column.findViewById(R.id.leave_message_layout);
		// 留言
		leave_message = (TextView) head_column.findViewById(R.id.leave_message);
		// Each optional row starts hidden and is only made visible by the request callback when
		// the server sends a usable value, so the screen never shows empty rows before data
		// arrives.
		leave_message_layout.setVisibility(View.GONE);
		//Listview 底部
		bottom_column = inflater.inflate(R.layout.my_order_detail_bottom_column, null);

		// 联系卖家
		contact_seller_lay = (LinearLayout) bottom_column.findViewById(R.id.contact_seller_lay);
		// 支付方式
		payway_text = (TextView) bottom_column.findViewById(R.id.payway_text);
		// 商品金额
		goods_money = (TextView) bottom_column.findViewById(R.id.goods_money);
		// 发货（店名）
		deliver_goods = (TextView) bottom_column.findViewById(R.id.deliver_goods);
		// 运费
		the_freight = (TextView) bottom_column.findViewById(R.id.the_freight);
		// 合计（价格）
		price = (TextView) bottom_column.findViewById(R.id.price);
		//总价的小数
		price_decimal_part = (TextView) bottom_column.findViewById(R.id.price_decimal_part);
		// 合计（标题）
		price_title_lay = (TextView) bottom_column.findViewById(R.id.price_title_lay);
		// 下单时间
		order_time = (TextView) bottom_column.findViewById(R.id.order_time);
		// 立即减免的RelativeLayout
		immediately_minus_layout = (RelativeLayout) bottom_column.findViewById(R.id.immediately_minus_layout);
		// 立即减免的Money
		immediately_minus_money = (TextView) bottom_column.findViewById(R.id.immediately_minus_money);
		// Same rule as the message row. Immediate reduction, expired-balance spending, member
		// discount, coupon, small change, small-payment rounding, box fee, balance deduction and
		// balance gift all start GONE.
		immediately_minus_layout.setVisibility(View.GONE);
		// 过期账户余额消费的RelativeLayout
		the_deduction_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_deduction_layout);
		// 过期账户余额消费的Money
		the_deduction_money = (TextView) bottom_column.findViewById(R.id.the_deduction_money);
		the_deduction_layout.setVisibility(View.GONE);
		// 会员折扣的RelativeLayout
		the_members_money_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_members_money_layout);
		// 会员折扣的TextView
		the_members_money_tv = (TextView) bottom_column.findViewById(R.id.the_members_money_tv);
		the_members_money_layout.setVisibility(View.GONE);
		// 优惠券的RelativeLayout
		coupon_layout = (RelativeLayout) bottom_column.findViewById(R.id.coupon_layout);
		// 优惠券的Money
		coupon_money = (TextView) bottom_column.findViewById(R.id.coupon_money);
		coupon_layout.setVisibility(View.GONE);
		// 小额零钱的RelativeLayout
		the_small_change_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_small_change_layout);
		// 小额零钱的Money
		the_small_change_money = (TextView) bottom_column.findViewById(R.id.the_small_change_money);
		the_small_change_layout.setVisibility(View.GONE);
		// 小额支付抹零的RelativeLayout
		the_small_payway_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_small_payway_layout);
		// 小额支付抹零的Money
		the_small_payway_money = (TextView) bottom_column.findViewById(R.id.the_small_payway_money);
		the_small_payway_layout.setVisibility(View.GONE);
		// 包装费的RelativeLayout
		the_boxfee_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_boxfee_layout);
		// 包装费
		the_boxfee = (TextView) bottom_column.findViewById(R.id.the_boxfee);
		the_boxfee_layout.setVisibility(View.GONE);
		// 余额扣减的RelativeLayout
		balance_consumption_layout = (RelativeLayout) bottom_column.findViewById(R.id.balance_consumption_layout);
		// 余额扣减
		balance_consumption = (TextView) bottom_column.findViewById(R.id.balance_consumption);
		balance_consumption_layout.setVisibility(View.GONE);
		// 余额赠送的RelativeLayout
		balance_giving_layout = (RelativeLayout) bottom_column.findViewById(R.id.balance_giving_layout);
		// 余额赠送
		balance_giving = (TextView) bottom_column.findViewById(R.id.balance_giving);
		balance_giving_layout.setVisibility(View.GONE);
		
		// The header and footer are added here, before any adapter exists, because older ListView
		// versions require headers and footers to be added before setAdapter. The adapter is only
		// set later inside the request callback.
		listview.addHeaderView(head_column);
		listview.addFooterView(bottom_column);
		
		// INVISIBLE rather than GONE keeps the bar's space in the layout while hiding its buttons.
		if(from!=null && !from.equals("") && from.equals("FM"))
		{
			bottom_layout.setVisibility(View.INVISIBLE);
		}
		else
		{
			bottom_layout.setVisibility(View.VISIBLE);
		}
		
		left_return_btn.setOnClickListener(this);
		shop_name.setOnClickListener(this);
		contact_seller_lay.setOnClickListener(this);
		delete_order.setOnClickListener(this);
		to_pay.setOnClickListener(this);
		buy_again.setOnClickListener(this);
		cancel_order.setOnClickListener(this);
		view_Logistics.setOnClickListener(this);
	}
	
	/**
	 * The order is reloaded on every start, not only on creation, so returning from payment,
	 * tracking or the shop screen shows the current server state.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		getordermessagetask();
	}
	
	/**
	 * 获取订单信息Task
	 */
	public void getordermessagetask()
	{
			// The request body is built as a flat string map and serialised to JSON. It carries
			// the logged-in user's token and the order id taken from the Intent.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", Database.USER_MAP.get("token"));
			map.put("oid", oid);
			// The shared parameters are merged after token and oid, so a shared key with the same
			// name would replace them. "interface" is put last so it always wins.
			map.putAll(HttpRequest.getRequestParameters());
			map.put("interface", HttpURL.Interface23);
			String json = JsonHelper.toJson(map);
			final PublicGetMapTask task = new PublicGetMapTask("", MyOrderDetailActivity.this, (ViewGroup)order_details_lay, json);
			task.execute(new TaskCallback()
			{
				@Override
				public void onSucceed()
				{
					// The callback only treats the reply as an order when the code is 1000 and the
					// map is non-empty. Every other reply falls through to the failure toast at
					// the end.
					if(task.code==1000 && task.mapLIST!=null  && !task.mapLIST.equals("") && task.mapLIST.size()!=0)
					{
						mapLIST = task.mapLIST;
						if(mapLIST.get("goods")!= null && !mapLIST.get("goods").equals(""))
						{
							// The "goods" entry is cast unchecked to a list of maps. If the key is
							// missing or empty, order_list keeps its earlier value, which is null
							// on the first load, and the adapter receives that.
							order_list = (ArrayList<LinkedHashTreeMap<String, Object>>) mapLIST.get("goods");
						}
						adapter = new OrderAdapter(MyOrderDetailActivity.this,order_list);
						listview.setAdapter(adapter);
						if(mapLIST.get("ocode")!= null && !mapLIST.get("ocode").equals(""))
						{
							order_number.setText(mapLIST.get("ocode").toString());
						}
						if(mapLIST.get("appname")!= null && !mapLIST.get("appname").equals(""))
						{
							shop_name.setText(mapLIST.get("appname").toString());
							deliver_goods.setText(mapLIST.get("appname").toString()+MyOrderDetailActivity.this.getResources().getString(R.string.send_out_goods));
						}
						// paytype codes 1, 2, 3, 4 and 6 each map to a payment-method string. A
						// null or any other code shows the not-selected text.
						if(mapLIST.get("paytype")!= null && mapLIST.get("paytype").equals("1"))
						{
							payway_text.setText(MyOrderDetailActivity.this.getResources().getString(R.string.cash_on_delivery));
						}
						else if(mapLIST.get("paytype")!= null && mapLIST.get("paytype").equals("2"))
						{
							payway_text.setText(MyOrderDetailActivity.this.getResources().getString(R.string.small_change_payment));
						}
						else if(mapLIST.get("paytype")!= null && mapLIST.get("paytype").equals("3"))
						{
							payway_text.setText(MyOrderDetailActivity.this.getResources().getString(R.string.alipay_payment));
						}
						else if(mapLIST.get("paytype")!= null && mapLIST.get("paytype").equals("4"))
						{
							payway_text.setText(MyOrderDetailActivity.this.getResources().getString(R.string.wechat_payment));
						}
						else if(mapLIST.get("paytype")!= null && mapLIST.get("paytype").equals("6"))
						{
							payway_text.setText(MyOrderDetailActivity.this.getResources().getString(R.string.bestpay_payment));
						}
						else
						{
							payway_text.setText(MyOrderDetailActivity.this.getResources().getString(R.string.not_selected_payment_method));
						}
						
						if(mapLIST.get("express")!= null && !mapLIST.get("express").equals(""))
						{
							// A non-numeric express value makes Float.parseFloat throw
							// NumberFormatException out of the callback. The same holds for every
							// parsed money field below.
							yf = Float.parseFloat(mapLIST.get("express").toString());
							
						}
						
						// The freight line is always shown, even at zero, prefixed with "+" and
						// formatted by Constant.decimalFormat.
						the_freight.setText("+ "+ MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(yf) + "");
						
						if(mapLIST.get("oamount")!= null && !mapLIST.get("oamount").equals(""))
						{
							// The raw oamount text is kept as well as the parsed float, because
							// the text is what to_pay sends on to PayWayActivity as "sum".
							oamount_str = mapLIST.get("oamount").toString();
							sumPrice = Float.parseFloat(oamount_str);
						}
						
						// The total is split so the integer part and the decimals can be shown in
						// separate views. For 56.8, the floor gives 56 for price, and the decimal
						// view gets "." plus whatever ServiceUtils.floatTakeDecimal returns for
						// 56.8 and 56.
						int sumPrice_integerPart = (int) Math.floor(sumPrice);

			    		price.setText(sumPrice_integerPart+"");
			    		price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(sumPrice,sumPrice_integerPart));

			    		float box_fee;
			    		// Values that are missing, empty, zero or negative all collapse to 0, so
			    		// the row is hidden and the value adds nothing to the goods amount below.
			    		if(task.mapLIST.get("box_fee")!=null && !task.mapLIST.get("box_fee").equals("") && Float.parseFloat(task.mapLIST.get("box_fee").toString())>0)
			    		{
			    			box_fee = Float.parseFloat(task.mapLIST.get("box_fee").toString());
			    		}
			    		else
			    		{
			    			box_fee = 0;
			    		}
			    		if(box_fee>0)
			    		{
			    			the_boxfee_layout.setVisibility(View.VISIBLE);
			    			the_boxfee.setText("+ " + MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(box_fee));
			    		}
			    		else
			    		{
			    			the_boxfee_layout.setVisibility(View.GONE);
			    		}
			    		
			    		if(task.mapLIST.get("cut_money")!=null && !task.mapLIST.get("cut_money").equals(""))
			    		{
			    			// Unlike the other amounts, cut_money has no >0 guard. Whatever the
			    			// server sends is stored in the field and enters the goods sum, but
			    			// the row is only shown when it is above 0.
			    			cut_money= Float.parseFloat(task.mapLIST.get("cut_money").toString());
			    		}
			    		
			    		immediately_minus_money.setText("- " + MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(cut_money));
			    		
			    		if(cut_money>0)
			    		{
			    			immediately_minus_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			immediately_minus_layout.setVisibility(View.GONE);
			    		}
			    		
			    		float  coupon;
			    		// Coupon, expend_balance_money, expend_money, discountmoney and money_diff
			    		// all follow the same pattern: parse only a positive value, otherwise use
			    		// 0, then show the row only when it is above 0.
			    		if(task.mapLIST.get("coupon_money")!=null && !task.mapLIST.get("coupon_money").equals("") && Float.parseFloat(task.mapLIST.get("coupon_money").toString())>0)
			    		{
			    			coupon = Float.parseFloat(task.mapLIST.get("coupon_money").toString());
			    		}
			    		else
			    		{
			    			coupon = 0;
			    		}
			    		
			    		coupon_money.setText("- " + MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol) +Constant.decimalFormat.format(coupon));
			    		
			    		if(coupon>0)
			    		{
			    			coupon_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			coupon_layout.setVisibility(View.GONE);
			    		}
			    		
			    		float expend_balance_money;
			    		if(task.mapLIST.get("expend_balance_money")!=null && !task.mapLIST.get("expend_balance_money").equals("") && Float.parseFloat(task.mapLIST.get("expend_balance_money").toString())>0)
			    		{
			    			expend_balance_money = Float.parseFloat(task.mapLIST.get("expend_balance_money").toString());
			    		}
			    		else
			    		{
			    			expend_balance_money = 0;
			    		}
			    		
			    		the_deduction_money.setText("- "+ MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(expend_balance_money));
			    		
			    		if(expend_balance_money>0)
			    		{
			    			the_deduction_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			the_deduction_layout.setVisibility(View.GONE);
			    		}
			    		
			    		float small_balance_money;
			    		if(task.mapLIST.get("expend_money")!=null && !task.mapLIST.get("expend_money").equals("") && Float.parseFloat(task.mapLIST.get("expend_money").toString())>0)
			    		{
			    			small_balance_money = Float.parseFloat(task.mapLIST.get("expend_money").toString());
			    		}
			    		else
			    		{
			    			small_balance_money = 0;
			    		}
			    		
			    		the_small_change_money.setText("- "+ MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(small_balance_money));
			    		
			    		if(small_balance_money>0)
			    		{
			    			the_small_change_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			the_small_change_layout.setVisibility(View.GONE);
			    		}
			    		
			    		float discountmoney;
			    		if(task.mapLIST.get("discountmoney")!=null && !task.mapLIST.get("discountmoney").equals("") && Float.parseFloat(task.mapLIST.get("discountmoney").toString())>0)
			    		{
			    			discountmoney = Float.parseFloat(task.mapLIST.get("discountmoney").toString());
			    		}
			    		else
			    		{
			    			discountmoney = 0;
			    		}
			    		
			    		// The member-discount text is only set in the visible branch, while the
			    		// other rows set their text before deciding visibility.
			    		if(discountmoney>0)
			    		{
			    			the_members_money_layout.setVisibility(View.VISIBLE);
			    			the_members_money_tv.setText("- "+ MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(discountmoney));
			    		}
			    		else
			    		{
			    			the_members_money_layout.setVisibility(View.GONE);
			    		}
			    		
			    		float small_payway_money;
			    		if(task.mapLIST.get("money_diff")!=null && !task.mapLIST.get("money_diff").equals("") && Float.parseFloat(task.mapLIST.get("money_diff").toString())>0)
			    		{
			    			small_payway_money = Float.parseFloat(task.mapLIST.get("money_diff").toString());
			    		}
			    		else
			    		{
			    			small_payway_money = 0;
			    		}
			    		
			    		the_small_payway_money.setText("- " + MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(small_payway_money));
			    		
			    		if(small_payway_money>0)
			    		{
			    			the_small_payway_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			the_small_payway_layout.setVisibility(View.GONE);
			    		}
			    		
			    		// The goods amount is rebuilt from the order total by adding back every
			    		// deduction and removing the express and box fees. Example: oamount 50,
			    		// express 5, cut_money 3, coupon 10, box_fee 2, everything else 0 gives 10
			    		// + (50 − 5 + 3) − 2 = 56.
			    		float all_money = (coupon + (sumPrice- yf +cut_money)+expend_balance_money+small_balance_money+small_payway_money-box_fee+discountmoney);
			    		
			    		goods_money.setText(MyOrderDetailActivity.this.getResources().getString(R.string.currency_symbol)+Constant.decimalFormat.format(all_money));
			    		
			    		int balance;
			    		// The balance deduction and balance gift are truncated to int, so "12.7"
			    		// shows as "12". They are shown without the currency symbol, with a "-" or
			    		// "+" prefix.
			    		if(task.mapLIST.get("expend_balance")!=null && !task.mapLIST.get("expend_balance").equals("") && Float.parseFloat(task.mapLIST.get("expend_balance").toString())>0)
			    		{
			    			balance = (int) Float.parseFloat(task.mapLIST.get("expend_balance").toString());
			    		}
			    		else
			    		{
			    			balance = 0;
			    		}
			    		
			    		balance_consumption.setText("- "+balance);
			    		
			    		if(balance>0)
			    		{
			    			balance_consumption_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			balance_consumption_layout.setVisibility(View.GONE);
			    		}
			    		
			    		int give_balance;
			    		if(task.mapLIST.get("give_balance")!=null && !task.mapLIST.get("give_balance").equals("") && Float.parseFloat(task.mapLIST.get("give_balance").toString())>0)
			    		{
			    			give_balance = (int) Float.parseFloat(task.mapLIST.get("give_balance").toString());
			    		}
			    		else
			    		{
			    			give_balance = 0;
			    		}
			    		
			    		balance_giving.setText("+ "+give_balance);
			    		
			    		if(give_balance>0)
			    		{
			    			balance_giving_layout.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			balance_giving_layout.setVisibility(View.GONE);
			    		}
						// kmoney is only replaced by a positive value. Otherwise it keeps its
						// previous value, which starts as "0", before being passed to the payment
						// screen.
						if(task.mapLIST.get("kmoney")!=null && !task.mapLIST.get("kmoney").equals("") && Float.parseFloat(task.mapLIST.get("kmoney").toString())>0)
						{
							kmoney = task.mapLIST.get("kmoney").toString();
						}
						// money_price is copied as raw text with no numeric check. It is only
						// forwarded to PayWayActivity.
						if(task.mapLIST.get("money_price")!=null && !task.mapLIST.get("money_price").equals(""))
						{
							moneyPrice = task.mapLIST.get("money_price").toString();
						}
						
						if(mapLIST.get("addtime")!= null && !mapLIST.get("addtime").equals(""))
						{
							order_time.setText(mapLIST.get("addtime").toString());
						}
						
						// The message row is hidden again on each load when there are no remarks,
						// so a refreshed order cannot keep an old message.
						if(mapLIST.get("remarks")!= null && !mapLIST.get("remarks").equals(""))
						{
							leave_message_layout.setVisibility(View.VISIBLE);
							String remarks_message = mapLIST.get("remarks").toString();
							leave_message.setText(MyOrderDetailActivity.this.getResources().getString(R.string.leave_message_buyers) + remarks_message);
						}
						else
						{
							leave_message_layout.setVisibility(View.GONE);
						}
						
						// saddress arrives as a JSON string and is parsed into its own string map.
						// If it is absent, hashTreeMap keeps whatever an earlier load put there.
						if(mapLIST.get("saddress")!= null && !mapLIST.get("saddress").equals(""))
						{
							String saddress = mapLIST.get("saddress").toString();
							if(saddress!=null && !saddress.equals(""))
							{
								hashTreeMap = JsonHelper.fromJson(saddress, new TypeToken<LinkedHashTreeMap<String, String>>(){});
							}
						}
						
						if(hashTreeMap!=null && hashTreeMap.size()!=0)
						{
							if(hashTreeMap.get("uname")!=null && !hashTreeMap.get("uname").equals(""))
							{
								name.setText(hashTreeMap.get("uname"));
							}
							if(hashTreeMap.get("phone")!=null && !hashTreeMap.get("phone").equals(""))
							{
								phone.setText(hashTreeMap.get("phone"));
							}
							
							String addressetailed = "";
							// The region ids default to 0, which the checks below treat as "no
							// region", so an empty id leaves that name empty.
							int province_id= 0, city_id = 0, district_id= 0;
							String province_name = "", city_name = "", district_name = "";
							
							if(hashTreeMap.get("address")!=null && !hashTreeMap.get("address").equals(""))
							{
								addressetailed = hashTreeMap.get("address");
							}
							
							if(hashTreeMap.get("province")!=null && !hashTreeMap.get("province").equals(""))
							{
								String province = hashTreeMap.get("province");
								// Each id is parsed as float and then truncated, so both "11" and
								// "11.0" give 11.
								province_id = (int) Float.parseFloat(province);
							}
							
							if(hashTreeMap.get("city")!=null && !hashTreeMap.get("city").equals(""))
							{
								String city = hashTreeMap.get("city");
								city_id = (int) Float.parseFloat(city);
							}
							
							if(hashTreeMap.get("district")!=null && !hashTreeMap.get("district").equals(""))
							{
								String district = hashTreeMap.get("district");
								district_id = (int) Float.parseFloat(district);
							}
							// Each non-zero id is resolved to a name through CityUtils.getArea.
							// The resolution is skipped if util was never built.
							if(province_id!=0 && util!=null)
							{
								province_name = util.getArea(province_id);
							}
							if(city_id!=0 && util!=null)
							{
								city_name = util.getArea(city_id);
							}
							if(district_id!=0 && util!=null)
							{
								district_name = util.getArea(district_id);
							}
							// The parts are joined with no separator, in the order province, city,
							// district, then the street address.
							address.setText(province_name + city_name + district_name + addressetailed);
						}
						
						// This default title is replaced only in the awaiting-payment case below.
						price_title_lay.setText(MyOrderDetailActivity.this.getResources().getString(R.string.the_total_amount));
						// All five action buttons are hidden first, so a reload after a status
						// change never leaves buttons from the previous state visible.
						cancel_order.setVisibility(View.GONE);
						to_pay.setVisibility(View.GONE);
						buy_again.setVisibility(View.GONE);
						delete_order.setVisibility(View.GONE);
						view_Logistics.setVisibility(View.GONE);
						// A non-null paytype other than "1" (the cash-on-delivery code above)
						// takes the prepaid branch. A null paytype or "1" goes to the else branch.
						if(mapLIST.get("paytype")!= null && !mapLIST.get("paytype").equals("1"))
						{
							// pstatus "0" means the order is unpaid. Within that, ostatus "1"
							// means it is awaiting payment, and any other ostatus is shown as
							// cancelled with buy-again and delete.
							if(mapLIST.get("pstatus")!= null && mapLIST.get("pstatus").equals("0"))
							{
								if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("1"))
								{
									order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.wait_for_payment));
									price_title_lay.setText(MyOrderDetailActivity.this.getResources().getString(R.string.need_to_pay));
									cancel_order.setVisibility(View.VISIBLE);
									// The pay button needs a positive total. For example, paytype
									// "4", pstatus "0", ostatus "1" and oamount "0.00" show the
									// awaiting-payment status with a cancel button but no pay
									// button.
									if(sumPrice>0)
									{
										to_pay.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.the_canc));
									buy_again.setVisibility(View.VISIBLE);
									delete_order.setVisibility(View.VISIBLE);
								}
							}
							else if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("1"))
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.in_delivery));
								buy_again.setVisibility(View.VISIBLE);
							}
							else if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("2"))
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.already_shipped));
								view_Logistics.setVisibility(View.VISIBLE);
								buy_again.setVisibility(View.VISIBLE);
							}
							else if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("3"))
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.the_complete));
								buy_again.setVisibility(View.VISIBLE);
								delete_order.setVisibility(View.VISIBLE);
							}
							else
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.the_canc));
								buy_again.setVisibility(View.VISIBLE);
								delete_order.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// For cash on delivery there is no payment step, so ostatus "1" lets
							// the user cancel directly while the order is in delivery.
							if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("1"))
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.in_delivery));
								cancel_order.setVisibility(View.VISIBLE);
								buy_again.setVisibility(View.VISIBLE);
							}
							else if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("2"))
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.already_shipped));
								view_Logistics.setVisibility(View.VISIBLE);
								buy_again.setVisibility(View.VISIBLE);
							}
							else if(mapLIST.get("ostatus")!= null && mapLIST.get("ostatus").equals("3"))
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.the_complete));
								buy_again.setVisibility(View.VISIBLE);
								delete_order.setVisibility(View.VISIBLE);
							}
							else
							{
								order_status.setText(MyOrderDetailActivity.this.getResources().getString(R.string.the_canc));
								buy_again.setVisibility(View.VISIBLE);
								delete_order.setVisibility(View.VISIBLE);
							}
						}
						
					}
					else
					{
						// On an error reply the list gets an adapter with null data, so any
						// earlier goods rows are cleared before the failure toast is shown.
						adapter = new OrderAdapter(MyOrderDetailActivity.this,null);
						listview.setAdapter(adapter);
						Toast toast = Toast.makeText(MyOrderDetailActivity.this, MyOrderDetailActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				}
				
				// Network-level failure is handled the same way as an error reply: empty list plus
				// failure toast.
				@Override
				public void onFailed()
				{
					adapter = new OrderAdapter(MyOrderDetailActivity.this,null);
					listview.setAdapter(adapter);
					Toast toast = Toast.makeText(MyOrderDetailActivity.this, MyOrderDetailActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			});
	}

	/**
	 * Every branch first plays the click scale animation with its own factor, then acts. Clicks on
	 * ids not listed do nothing.
	 */
	@Override
	@Instrumented
	public void onClick(View v)
	{
		// VdsAgent.onClick is called first, before the switch, so it sees every click, including
		// ones that finish the activity.
		VdsAgent.onClick(this, v);
		switch (v.getId())
		{
			case R.id.left_return_btn:
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				finish();
				break;
			case R.id.shop_name:
				ServiceUtils.ButtonClickZoomInAnimation(shop_name, 0.90f);
				// The shop is opened using the sid from the last loaded order, so the click does
				// nothing until a load has succeeded.
				if(mapLIST!=null && mapLIST.size()!=0)
				{
					if(mapLIST.get("sid")!=null && !mapLIST.get("sid").equals(""))
					{
						String sid = mapLIST.get("sid").toString();
						Intent intent = new Intent(MyOrderDetailActivity.this, ClassifyGoodsListActivity.class);
						intent.putExtra("cid", sid);
						// The shop's sid is passed under the key "cid", together with from "2", to
						// ClassifyGoodsListActivity.
						intent.putExtra("from", "2");
						startActivity(intent);
					}
				}
				break;
			case R.id.contact_seller_lay:
				ServiceUtils.ButtonClickZoomInAnimation(contact_seller_lay, 0.97f);
				break;
			case R.id.delete_order:
				ServiceUtils.ButtonClickZoomInAnimation(delete_order, 0.95F);
				// Delete and cancel share one dialog. The status argument 1 or 2 is carried
				// through to setTask, which uses it to pick the endpoint.
				showAlertDialog(MyOrderDetailActivity.this.getResources().getString(R.string.sure_delete_order),oid,1);
				break;
			case R.id.cancel_order:
				ServiceUtils.ButtonClickZoomInAnimation(cancel_order, 0.95F);
				showAlertDialog(MyOrderDetailActivity.this.getResources().getString(R.string.sure_cancel_order),oid,2);
				break;
			case R.id.buy_again:
				ServiceUtils.ButtonClickZoomInAnimation(buy_again, 0.95F);
				// Buy again only opens the product page of the first goods entry, using its gid.
				// Orders with more items still jump to that one product.
				if(order_list!=null && order_list.size()!=0)
        		{
        			if(order_list.get(0).get("gid")!=null && !order_list.get(0).get("gid").equals(""))
        			{
						AdverJumpUtils.getGoodsDetalsJumpUtils(MyOrderDetailActivity.this, order_list.get(0).get("gid").toString(), "", "");
        			}
        		}
				break;
			case R.id.to_pay:
				ServiceUtils.ButtonClickZoomInAnimation(to_pay, 0.95F);
				// Payment needs both an order id and a positive total. The raw oamount text,
				// kmoney and money_price from the last load are forwarded to PayWayActivity.
				if(oid!=null && !oid.equals(""))
				{
					if(sumPrice>0)
					{
						Intent intent = new Intent(MyOrderDetailActivity.this, PayWayActivity.class);
						intent.putExtra("oid", oid);
						intent.putExtra("sum", oamount_str);
						intent.putExtra("kmoney", kmoney);
						intent.putExtra("money_price", moneyPrice);
						startActivity(intent);
					}
				}
				break;
			case R.id.view_Logistics:
				ServiceUtils.ButtonClickZoomInAnimation(view_Logistics, 0.95F);
				// Tracking only needs the order id. It is reachable only when the shipped status
				// made this button visible.
				if(oid!=null && !oid.equals(""))
				{
					Intent intent = new Intent(MyOrderDetailActivity.this, OrderTrackingActivity.class);
					intent.putExtra("oid", oid);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The Intent extras are read before initview, because initview decides the bottom bar from
	 * from and the request uses oid. Empty extras keep the "" defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_details);
		ActivityUtils.setStatusBarBackgroundColor(MyOrderDetailActivity.this, Database.colorvalue_white);
		if(getIntent().getStringExtra("from")!=null && !getIntent().getStringExtra("from").equals(""))
		{
			from = getIntent().getStringExtra("from");
		}
		if(getIntent().getStringExtra("oid")!=null && !getIntent().getStringExtra("oid").equals(""))
		{
			oid = getIntent().getStringExtra("oid");
		}
		// CityUtils is created before any request starts, so the address lookup in the callback
		// normally finds util set.
		util = new CityUtils(this, null);
		initview();
	}
	
	/**
	 *删除订单或取消订单
	 *
	 *@param oid
	 *@param status 1、删除订单 2、取消订单
	 */
	public void setTask(String oid,int status)
	{
			// The body has the same shape as the detail request: token, oid, then the shared
			// parameters, with the interface chosen by status.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", Database.USER_MAP.get("token"));
			map.put("oid", oid);
			map.putAll(HttpRequest.getRequestParameters());
			// A status other than 1 or 2 adds no interface key and sends whatever the shared
			// parameters hold.
			if(status==1)
			{
				map.put("interface", HttpURL.Interface21);
			}
			else if(status==2)
			{
				map.put("interface", HttpURL.Interface_cancelOrder);
			}
			
			String json = JsonHelper.toJson(map);
			// PublicGetTask is used here instead of the map variant, because only the result code
			// is read.
			final PublicGetTask task = new PublicGetTask("", MyOrderDetailActivity.this, (ViewGroup)order_details_lay, json);
			task.execute(new TaskCallback()
			{
				@Override
				public void onSucceed()
				{
					// Code 1000 is the only success value. On success the screen closes, since the
					// order was deleted or its state changed.
					if(task.code==1000)
					{
						Toast toast = Toast.makeText(MyOrderDetailActivity.this, MyOrderDetailActivity.this.getResources().getString(R.string.the_success), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
						finish();
					}
					else
					{
						Toast toast = Toast.makeText(MyOrderDetailActivity.this, MyOrderDetailActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
						if (!(toast instanceof Toast)) {
							toast.show();
						} else {
							VdsAgent.showToast(toast);
						}
					}
				}
				
				@Override
				public void onFailed()
				{
					Toast toast = Toast.makeText(MyOrderDetailActivity.this, MyOrderDetailActivity.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			});
		
	}

	/**
	 *删除订单或取消订单的提示界面
	 *
	 *@param str
	 *@param oid
	 *@param status 1、删除订单 2、取消订单
	 */
	public void showAlertDialog(String str,final String oid ,final int status)
	{
		// The builder comes from the project's CustomDialogNoTitle. The oid and status parameters
		// are final so the listener can pass them to setTask.
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(str);
		// The button set through setPositiveButton carries the cancel text and only dismisses the
		// dialog. The confirm text sits on the negative button.
		builder.setPositiveButton(MyOrderDetailActivity.this.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which)
			{
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(MyOrderDetailActivity.this.getResources().getString(R.string.determine), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which)
			{
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				// The request is sent only with a non-empty token in Database.USER_MAP. Without
				// one the user is sent to LoginActivity, and the order is left unchanged.
				if(Database.USER_MAP!=null && Database.USER_MAP.size()!=0 && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals(""))
				{
					setTask(oid, status);
				}
				else
				{
					Intent intent = new Intent(MyOrderDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// create() is called on every invocation, so each click builds a new dialog.
		builder.create().show();
	}
}
