/*
 * Shows an order confirmation screen. It builds a list of goods parameters from the intent, the
 * shared cart or the shared selected list, sends that list to the server, and draws the returned
 * address, item rows and price breakdown. onCreate fills goodslist and then calls initview, and
 * every onStart sends the confirmation request again, so the views must exist before the first
 * request. Quantity changes in CheckOrderAdapter, the full-reduction and balance switches and the
 * coupon choice each update the shared fields type, uqid and expend_balance and then call
 * checkOrderTask again. The submit button checks the address, purchase limits and the minimum
 * delivery price before calling submitOrdersTask, whose response opens the payment or result
 * screen.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.ToastUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ReceiveCouponUtil;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.dialog.cityselect.CityUtils;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store.ui.view.textwatcher.TextWatcher;
import com.belrerel.store1318.R;
import com.belrerel.store1318.wxapi.PayResultsEntryActivity;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint is silenced for inflating the header, footer and rows with a null parent, and for the
 * anonymous Handler subclasses created in initview.
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class MyCheckOrderActivity extends BaseActivity implements View.OnClickListener
{
	// Goods subtotal rebuilt from the last confirmation response: deductions are added back and
	// freight and box fee are taken out. onClick compares it with send_fee when from is "4". It
	// stays 0 until the first successful response arrives.
	private float goods_money_float = 0;

	/** 整体布局以及滑动listview **/
	private View check_order_lay;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	// The address header and the price-breakdown footer are attached to this list in initview, so
	// the whole page scrolls as one list.
	private ListViewForScrollView listview;
	private RelativeLayout bottom_layout;
	private TextView submit_order,total_sum_check;
	// Both are inflated on their own and added as list header and footer. Their child views are
	// looked up from these roots, not from the activity layout.
	private View head_column, bottom_column;

	/** 头部地址栏 **/
	private LinearLayout no_address_layout;
	private TextView name, phone, address;
	private RelativeLayout edit_btn;

	/** 底部订单信息 **/
	private TextView goods_money, the_freight, the_numtotal;
	// Shows the server's cut_money next to the full-reduction switch, or the the_no_use text when
	// the amount is 0.
	private TextView full_reduction_money;
	// Full-reduction switch. Its listener sets type to 1 or -1 and requests the confirmation
	// again.
	private ToggleButton mTogBtn_full_reduction;
	// Member balance switch. When checked, expend_balance takes all of big_balance.
	private ToggleButton mTogBtn;
	private RelativeLayout the_boxfee_layout,the_members_layout;
	private RelativeLayout immediately_minus_layout,coupon_layout;
	private RelativeLayout the_coupon_layout,the_deduction_layout;
	private TextView the_selected_zhang;//未使用，已使用要张优惠券
	private TextView the_coupon_nouse;//优惠券
	// Coupons from the last response's couponarr. It is null when the key is missing, and then the
	// coupon row ignores taps and shows the_no_use.
	private ArrayList<LinkedHashTreeMap<String, Object>>couponarr_list=null;
	// Box fee, full-reduction and coupon amounts shown in the breakdown rows. Each row is hidden
	// while its amount is 0.
	private TextView the_boxfee,immediately_minus_money,coupon_money;
	private TextView the_deduction_money;
	private RelativeLayout balance_consumption_layout,balance_giving_layout;
	private TextView balance_consumption,balance_giving;
	private RelativeLayout the_balance_deduction_layout;
	// balance_deduction shows big_balance through the tne_balance_deduction format, followed by
	// the deducted amount. members_deduction shows the level name and discount through
	// tne_members_deduction.
	private TextView balance_deduction,members_deduction;
	private TextView the_members_money,the_members_money_tv;
	private RelativeLayout the_members_money_layout;
	// Order remark, capped at 50 characters in initview and sent as remarks on submit.
	private EditText leave_message;//订单备注

	/**
	 * 
	 * 适配器
	 */
	private CheckOrderAdapter adapter;
	/** 收货地址 **/
	private LinkedHashTreeMap<String, Object> hashTreeMap;
	/**
	 * hanlder
	 */
	private Handler handler,handler_coupons;
	// Whole units parsed from big_balance in each response. It keeps the previous value when the
	// key is missing, and the balance switch uses it as the amount to spend.
	private int big_balance=0;//会员卡可用余额
	// Sent as expend_balance in both requests. The balance switch only ever sets it to 0 or to the
	// full big_balance, never to a part of it.
	private int expend_balance=0; //会员卡余额
	// Sent in both requests. The success callback shows the full-reduction row only when the type
	// passed in was 1.
	private int type=1;//类型  1立即满减  3优惠券  -1不使用
	// Set from message 1 on handler_coupons. It is cleared when the full-reduction switch is
	// turned on and when an item quantity changes.
	private String uqid="";//优惠券id
	// Goods id that the chosen coupon applies to. It is sent only with the submit request, under
	// the key gid.
	private String uqid_gid="";//优惠券使用 商品id
	/**
	 * 限购是否满足，不满足时禁止提交订单
	 */
	private boolean limit_bool = true;
	/**
	 * 全局City工具类
	 */
	private CityUtils util;
	/**
	 * from:2购物车进入  from:4已选商品列表进入（有起送价）  其他为单个商品进入
	 */
	private String from = "";

	/**
	 * 商品参数
	 */
	private String gid = "";// 商品ID
	// Single-item entry parameters read from the intent in onCreate. Each keeps its default when
	// its extra is missing or empty.
	private String pid = "";// 配送id
	// Channel id. It is not part of goodslist and is sent on its own with the submit request.
	private String cid = "";// 渠道id
	// Default quantity for the single-item entry when no count extra is given.
	private String count = "1";// 商品数量
	private String mid = "";
	private String suid = "";
	private String kid = "";
	/**
	 * 确认订单商品参数列表
	 */
	private List<HashMap<String, String>> goodslist;
	/**
	 * 确认订单数据列表
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> chech_order_list = null;
	/**
	 * 订单总金额
	 */
	private float sumPrice = 0.0f;
	/**
	 * 运费金额
	 */
	private float yf = 0.0f;
	/**
	 * 满减金额
	 */
	private float cut_money = 0.0f;
	/**
	 * 收货地址ID
	 */
	private String aid = "";
	/**
	 * 是否使用接口返回的收货地址
	 */
	private boolean address_bol = true;
	/**
	 * 第三方起送价格
	 */
	private float send_fee = 0.0f;

	// Binds the main layout, header and footer views, hides every optional price row until a
	// response fills it, and wires the click, switch and Handler callbacks. It must run before
	// onStart, because the callbacks of checkOrderTask write to these views and pass the handler
	// field to the adapter.
	@SuppressWarnings("unchecked")
	private void initview()
	{
		// Root view passed as the loading-animation ViewGroup for both network tasks.
		check_order_lay = findViewById(R.id.check_order_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);// 返回按钮响应事件
		title_name = (TextView) findViewById(R.id.title_name);// 标题
		title_name.setText(getResources().getString(R.string.check_the_order));
		listview = (ListViewForScrollView) findViewById(R.id.listview);// listview列表
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);// 底部信息布局
		submit_order = (TextView) findViewById(R.id.submit_order);// 提交订单按钮
		total_sum_check = (TextView) findViewById(R.id.total_sum_check);// 总金额

		bottom_layout.setVisibility(View.VISIBLE);

		/** 头部地址栏 **/
		LayoutInflater inflater_head = getLayoutInflater();
		// Inflated with a null parent because addHeaderView attaches it to the list below.
		head_column = inflater_head.inflate(R.layout.my_order_check_head_column, null);
		no_address_layout = (LinearLayout) head_column.findViewById(R.id.no_address_layout);
		name = (TextView) head_column.findViewById(R.id.name);
		phone = (TextView) head_column.findViewById(R.id.phone);
		address = (TextView) head_column.findViewById(R.id.address);
		edit_btn = (RelativeLayout) head_column.findViewById(R.id.edit_btn);

		/** 底部订单信息 **/
		LayoutInflater inflater_bottom = getLayoutInflater();
		bottom_column = inflater_bottom.inflate(R.layout.my_order_check_bottom_column, null);
		goods_money = (TextView) bottom_column.findViewById(R.id.goods_money);
		the_freight = (TextView) bottom_column.findViewById(R.id.the_freight);
		leave_message=(EditText) bottom_column.findViewById(R.id.leave_message);
		the_numtotal= (TextView) bottom_column.findViewById(R.id.the_numtotal);
		
		//立即满减信息信息
		full_reduction_money=(TextView) bottom_column.findViewById(R.id.full_reduction_money);
		mTogBtn_full_reduction=(ToggleButton) bottom_column.findViewById(R.id.mTogBtn_full_reduction);
		//立即满减信息信息结束
		
		//会员卡减抵消 余额抵用
		the_balance_deduction_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_balance_deduction_layout);
		balance_deduction = (TextView) bottom_column.findViewById(R.id.balance_deduction);
		mTogBtn=(ToggleButton) bottom_column.findViewById(R.id.mTogBtn);
		// Optional rows start hidden. checkOrderTask shows each one only when its amount in the
		// response is above 0.
		the_balance_deduction_layout.setVisibility(View.GONE);
		//会员卡减抵消
		the_members_layout=(RelativeLayout) bottom_column.findViewById(R.id.the_members_layout);
		members_deduction = (TextView) bottom_column.findViewById(R.id.members_deduction);
		the_members_money = (TextView) bottom_column.findViewById(R.id.the_members_money);
		the_members_layout.setVisibility(View.GONE);
		
		//优惠券
		the_coupon_layout=(RelativeLayout) bottom_column.findViewById(R.id.the_coupon_layout);
		the_selected_zhang=(TextView) bottom_column.findViewById(R.id.the_selected_zhang);
		the_coupon_nouse=(TextView) bottom_column.findViewById(R.id.the_coupon_nouse);
		
		the_selected_zhang.setVisibility(View.GONE);
		//优惠券结束
		
		//立即立即减
		immediately_minus_layout=(RelativeLayout) bottom_column.findViewById(R.id.immediately_minus_layout);
		immediately_minus_money=(TextView) bottom_column.findViewById(R.id.immediately_minus_money);
		immediately_minus_layout.setVisibility(View.GONE);
		//立即满减结束
		
		
		//减抵消
		the_deduction_layout=(RelativeLayout) bottom_column.findViewById(R.id.the_deduction_layout);
		the_deduction_money = (TextView) bottom_column.findViewById(R.id.the_deduction_money);
		the_deduction_layout.setVisibility(View.GONE);
		//减抵消
		//会员减抵消
		the_members_money_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_members_money_layout);
		the_members_money_tv = (TextView) bottom_column.findViewById(R.id.the_members_money_tv);
		the_members_money_layout.setVisibility(View.GONE);
		//立即减
		coupon_layout=(RelativeLayout) bottom_column.findViewById(R.id.coupon_layout);
		coupon_money=(TextView) bottom_column.findViewById(R.id.coupon_money);
		coupon_layout.setVisibility(View.GONE);
		//立即减结束
		
		//打包费
		the_boxfee_layout = (RelativeLayout) bottom_column.findViewById(R.id.the_boxfee_layout);
		the_boxfee = (TextView) bottom_column.findViewById(R.id.the_boxfee);
		the_boxfee_layout.setVisibility(View.GONE);// 打包费布局隐藏
		//打包费结束
		//余额消费
		balance_consumption_layout=(RelativeLayout) bottom_column.findViewById(R.id.balance_consumption_layout);
		balance_consumption=(TextView) bottom_column.findViewById(R.id.balance_consumption);
		balance_consumption_layout.setVisibility(View.GONE);
		
		balance_giving_layout=(RelativeLayout) bottom_column.findViewById(R.id.balance_giving_layout);
		balance_giving=(TextView) bottom_column.findViewById(R.id.balance_giving);
		balance_giving_layout.setVisibility(View.GONE);
		//余额消费结束
		// 适配器 ，设置底部和头部布局
		listview.addHeaderView(head_column);
		// Header and footer are added here, before the first setAdapter call, which happens only
		// in the success or failure callback of checkOrderTask.
		listview.addFooterView(bottom_column);

		/** 返回按钮点击事件 **/
		left_return_btn.setOnClickListener(this);
		/** 提交订单按钮点击事件 **/
		submit_order.setOnClickListener(this);
		/** 编辑收货地址 **/
		edit_btn.setOnClickListener(this);
		/** 无收货地址点击 **/
		no_address_layout.setOnClickListener(this);

		/**
		 * handler消息队列
		 */
		handler = new Handler()
		{
			@SuppressWarnings("unchecked")
            @Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					// Only what 1 is handled. The adapter sends it after any quantity change, with
					// the new count, gid and row position in the bundle.
					switch (msg.what)
					{
						case 1:// 处理修改后数据
							Bundle bundle = msg.getData();
							// The adapter builds these values with String.valueOf(int), so
							// Integer.valueOf parses them. A value that fails to parse lands in
							// the catch below, and the change is not sent.
							int mount = Integer.valueOf(bundle.getString("count"));
							int position = Integer.valueOf(bundle.getString("position"));
							if (chech_order_list != null && chech_order_list.size() != 0)
							{
								// Stores the count as an Integer, while the adapter writes Strings
								// into the same key. Every reader goes through toString and
								// Float.parseFloat, so both forms work.
								chech_order_list.get(position).put("count", mount);
								if (goodslist != null)
								{
									// goodslist is rebuilt from the server's rows instead of being
									// patched, so every row's current count is sent together.
									goodslist.clear();
								}
								// Each row maps to gid, count, pid and kid. The row's aid value is
								// sent as pid, and the mid and suid values from the entry in
								// onCreate are not copied into the rebuilt maps.
								for (int i = 0; i < chech_order_list.size(); i++)
								{
									// 商品参数
									HashMap<String, String> goods_map = new HashMap<String, String>();
									// 商品ID
									if (chech_order_list.get(i).get("gid") != null && !chech_order_list.get(i).get("gid").equals(""))
									{
										goods_map.put("gid", chech_order_list.get(i).get("gid").toString());
									} else
									{
										goods_map.put("gid", "");
									}
									// 商品数量
									if (chech_order_list.get(i).get("count") != null && !chech_order_list.get(i).get("count").equals(""))
									{
										goods_map.put("count", chech_order_list.get(i).get("count").toString());
									} else
									{
										goods_map.put("count", "");
									}
									// 配送id
									if (chech_order_list.get(i).get("aid") != null && !chech_order_list.get(i).get("aid").equals(""))
									{
										goods_map.put("pid", chech_order_list.get(i).get("aid").toString());
									} else
									{
										goods_map.put("pid", "");
									}
									if (chech_order_list.get(i).get("kid") != null && !chech_order_list.get(i).get("kid").equals(""))
									{
										goods_map.put("kid", chech_order_list.get(i).get("kid").toString());
									} else
									{
										goods_map.put("kid", "");
									}
									goodslist.add(goods_map);
								}
								// Any chosen coupon is dropped because the amounts change. type
								// keeps its current value.
								uqid="";//改变 优惠券恢复
								checkOrderTask(goodslist, (ViewGroup) check_order_lay,expend_balance,type,uqid);
							}
							break;
						default:
							break;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		};
		
		//立即满减
		mTogBtn_full_reduction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
		    @Override
		    @Instrumented
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        // Reports the toggle to VdsAgent before the app logic runs. Every listener in this
		        // class starts with a matching VdsAgent call.
		        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
		        // The switch only has an effect when the last response gave a positive cut_money.
		        // Otherwise any tap is undone.
		        if(cut_money>0) {//有满减
                if (isChecked)
                { 
                    // Turning full reduction on clears the coupon choice, so this switch never
                    // requests both discounts at once.
                    type=1;
                    uqid="";
                    uqid_gid="";
                    
                } else
                {
                    type=-1;
                }
                // Requests again so the server recomputes the totals with the new type. The
                // success callback then redraws the breakdown.
                checkOrderTask(goodslist, (ViewGroup) check_order_lay,expend_balance,type,uqid);
                
            }else{
                type=-1;
                // Unchecking fires this listener again with isChecked false. cut_money is still
                // not above 0, so the listener sets type to -1 and calls setChecked(false) on a
                // switch that is already off, which raises no further event.
                MyCheckOrderActivity.this.mTogBtn_full_reduction.setChecked(false); //恢复开关
            }
		    }
		});
		//立即满减 结束
		/**
		 * 优惠券
		 */
		handler_coupons = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					// Message 1 carries the chosen uqid and uqid_gid in its bundle. A null or
					// empty uqid still overwrites both fields but sends no request.
					switch (msg.what)
					{
						case 1:
							Bundle bundle = msg.getData();
							uqid=bundle.getString("uqid");
							uqid_gid=bundle.getString("uqid_gid");
							//更新优惠券
							if(uqid!=null && !uqid.equals("")){
								// uqid is already set at this point. If the switch was on, turning
								// it off fires the listener above, which sets type to -1 and sends
								// a request. type then becomes 3 and a second request follows.
								MyCheckOrderActivity.this.mTogBtn_full_reduction.setChecked(false); //恢复开关
								// Type 3 asks the server to price the order with the coupon in
								// uqid.
								type=3;
								checkOrderTask(goodslist, (ViewGroup) check_order_lay,expend_balance,type,uqid);
							}
						
						
							break;
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			
			}
		};
		
		
		//弹出优惠券选择窗口
		the_coupon_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Taps do nothing until a response has supplied at least one coupon.
                if(couponarr_list!=null && couponarr_list.size()>0){
                    ServiceUtils.ButtonClickZoomInAnimation(view, 0.95f);
                // handler_coupons is handed to the popup together with the current coupon list.
                // The handler's message 1 is what applies a choice here.
                ReceiveCouponUtil
                .showReceiveCouponPopWindow(MyCheckOrderActivity.this,
                        check_order_lay, "1", "",
                        handler_coupons, couponarr_list);
                }
            }
        });
		//弹出优惠券选择窗口结束
		
		
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override  
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {  
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Without a positive big_balance from the last response, the switch is forced off
                // and nothing is spent.
                if(big_balance>0) {//有会员卡
                if (isChecked)
                { 
                    // The whole available balance is requested. For example, big_balance 30 sends
                    // expend_balance 30 with the next request, and unchecking sends 0.
                    expend_balance=big_balance;
                    
                } else
                {
                    expend_balance=0;
                }
                // type and uqid are sent unchanged, so the balance combines with whichever
                // discount is currently selected.
                checkOrderTask(goodslist, (ViewGroup) check_order_lay,expend_balance,type,uqid);
                
            }else{
                expend_balance=0;
                MyCheckOrderActivity.this.mTogBtn.setChecked(false); //恢复开关
            }
            }         
        });  
		/** 订单备注EditText设置输入字数限制 **/
		leave_message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) }); // 设置最多可以输入的字数
		// The custom TextWatcher gets the counter view and the same 50 used by the LengthFilter
		// above, so the two limits must be changed together.
		leave_message.addTextChangedListener(new TextWatcher(the_numtotal, 50));// 计算输入框现在字数长度
	}

	/**
	 * 确认订单 参数 @param goods 确认订单的所有商品ID，数量等信息 @param layout 加载动画
	 * 所依附的ViewGroup @param expend_balance_f 会员卡使用余额 @param type_f 优惠类型 @param uqid_f 优惠券id
	 */
	@SuppressWarnings("unchecked")
	public void checkOrderTask(List<HashMap<String, String>> goods, final ViewGroup layout,int expend_balance_f,int type_f,String uqid_f)
	{
		// Builds one JSON request. goods is itself a JSON string nested inside the outer JSON. The
		// shared parameters and the Interface8 name are added last, and putAll overwrites any
		// earlier key with the same name.
		HashMap<String,Object> hashmap=new HashMap<String,Object>();
		hashmap.put("goods",JsonHelper.toJson(goods));
		// Database.USER_MAP must already hold the logged-in user's map, because its token is read
		// with no check.
		hashmap.put("token", Database.USER_MAP.get("token"));
		hashmap.put("expend_balance",expend_balance_f);
		hashmap.put("type",type_f);
		hashmap.put("uqid",uqid_f);
		hashmap.putAll(HttpRequest.getRequestParameters());
		hashmap.put("interface", HttpURL.Interface8);
		String jsonString = JsonHelper.toJson(hashmap);
		// The request string and the loading layout go to PublicGetMapTask. Its result is read
		// from task.code and task.mapLIST in the callback.
		PublicGetMapTask task = new PublicGetMapTask("", MyCheckOrderActivity.this, layout, jsonString);
		task.execute(new TaskCallback()
		{
			@Override
			public void onSucceed()
			{
				// Only code 1000 with a non-empty result map counts as a valid confirmation.
				// Anything else resets the list and shows the failure toast.
				if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0)
				{
					/** 收货地址 **/
					if(address_bol){
						// Address fields are taken from the response only while address_bol is
						// true. Once the user has opened AddressActivity, onStart reads
						// Database.ADDRESS_MAP instead.
						if (task.mapLIST.get("address") != null && !task.mapLIST.get("address").equals(""))
						{
							// When the response has no address, the previously held hashTreeMap is
							// used again.
							hashTreeMap = (LinkedHashTreeMap<String, Object>) task.mapLIST.get("address");
						}
						if (hashTreeMap != null && !hashTreeMap.equals(""))
						{
							// Publishes the address to the shared Database.ADDRESS_MAP, which
							// onStart reads the next time this screen starts.
							Database.ADDRESS_MAP = hashTreeMap;
							// The address is shown only when uname, phone and aid are all present.
							// Otherwise the no-address prompt stays and aid keeps its previous
							// value. An empty aid blocks submit.
							if (hashTreeMap.get("uname") != null && !hashTreeMap.get("uname").equals("") && hashTreeMap.get("phone") != null
									&& !hashTreeMap.get("phone").equals("") && hashTreeMap.get("aid") != null && !hashTreeMap.get("aid").equals(""))
							{
								no_address_layout.setVisibility(View.GONE);
								name.setText(hashTreeMap.get("uname").toString());
								phone.setText(hashTreeMap.get("phone").toString());
								aid = hashTreeMap.get("aid").toString();
								String detail_address = "";
								if (hashTreeMap.get("address") != null && !hashTreeMap.get("address").equals(""))
								{
									detail_address = hashTreeMap.get("address").toString();
								}
								int sheng = 0;
								if (hashTreeMap.get("province") != null && !hashTreeMap.get("province").equals(""))
								{
									// Region codes are parsed through Float because Gson maps JSON
									// numbers to Double, whose text has a decimal part: for
									// example "3.0" becomes 3. A code of 0 means none and skips
									// the name lookup.
									sheng = (int) Float.parseFloat(hashTreeMap.get("province").toString());
								}
								int shi = 0;
								if (hashTreeMap.get("city") != null && !hashTreeMap.get("city").equals(""))
								{
									shi = (int) Float.parseFloat(hashTreeMap.get("city").toString());
								}
								int qu = 0;
								if (hashTreeMap.get("district") != null && !hashTreeMap.get("district").equals(""))
								{
									qu = (int) Float.parseFloat(hashTreeMap.get("district").toString());
								}

								String province_name = "";
								if (sheng != 0 && util != null)
								{
									// CityUtils turns each code into a name. Missing parts stay
									// empty strings, so the line reads province, city, district
									// and street with no separators.
									province_name = util.getArea(sheng);
								}
								String city_name = "";
								if (shi != 0 && util != null)
								{
									city_name = util.getArea(shi);
								}
								String district_name = "";
								if (qu != 0 && util != null)
								{
									district_name = util.getArea(qu);
								}

								address.setText(province_name + city_name + district_name + detail_address);
								/** 显示地址信息布局 **/
							} else
							{
								/** 显示无收货地址布局 **/
								no_address_layout.setVisibility(View.VISIBLE);
							}
						} else
						{
							/** 显示无收货地址布局 **/
							no_address_layout.setVisibility(View.VISIBLE);
						}
					}
					
					// When goods is missing, chech_order_list keeps the rows from the previous
					// response.
					if (task.mapLIST.get("goods") != null && !task.mapLIST.get("goods").equals(""))
					{
						chech_order_list = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST.get("goods");
					}
					/**
					 * 适配商品列表
					 */
					if (adapter == null)
					{
						// The first success creates the adapter with the quantity Handler. Later
						// successes swap its data and redraw. After onFailed replaces the adapter,
						// the next success takes the swap path.
						adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, chech_order_list, handler);
						listview.setAdapter(adapter);
					} else
					{
						// data is the adapter's private field. The activity can reach it because
						// CheckOrderAdapter is an inner class.
						adapter.data = chech_order_list;
						adapter.notifyDataSetChanged();
					}

					/**
					 * 处理运费提示金额
					 */
					if (task.mapLIST.get("express") != null && !task.mapLIST.get("express").equals(""))
					{
						// yf keeps its previous value when express is missing. It is shown here
						// and also taken out of the goods subtotal below.
						yf = Float.parseFloat(task.mapLIST.get("express").toString());
					}
					the_freight.setText("+ " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(yf));

					/**
					 * 商品总价
					 */
					if (task.mapLIST.get("sum") != null && !task.mapLIST.get("sum").equals(""))
					{
						// sum is shown as the payable total and is sent unchanged as sum on
						// submit.
						sumPrice = Float.parseFloat(task.mapLIST.get("sum").toString());
					}
					total_sum_check.setText(getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(sumPrice));
					
					//余额消费
					int balance_consumption_int = 0;
					// Balance spent on goods is cut to whole units: for example, 12.8 shows "-
					// 12". Zero or negative values hide the row.
					if (task.mapLIST.get("goods_balance") != null && !task.mapLIST.get("goods_balance").equals("") && Float.parseFloat(task.mapLIST.get("goods_balance").toString())>0)
					{
						balance_consumption_int = (int) Float.parseFloat(task.mapLIST.get("goods_balance").toString());
					}
					balance_consumption.setText("- "+balance_consumption_int);// 赋值余额消费
					if (balance_consumption_int > 0)
					{
					    balance_consumption_layout.setVisibility(View.VISIBLE);
					} else
					{
					    balance_consumption_layout.setVisibility(View.GONE);
					}
					
					//会员卡返回的余额赠送
					int give_balance= 0;
					// Balance given back is cut to whole units the same way. For example, 3.5
					// shows "+ 3", and the row shows only for a positive amount.
					if (task.mapLIST.get("give_balance") != null && !task.mapLIST.get("give_balance").equals("") && Float.parseFloat(task.mapLIST.get("give_balance").toString())>0)
					{
					    give_balance = (int) Float.parseFloat(task.mapLIST.get("give_balance").toString());
					}
					balance_giving.setText("+ "+give_balance);// 赋值余额赠送
					if (give_balance > 0)
					{
					    balance_giving_layout.setVisibility(View.VISIBLE);
					} else
					{
					    balance_giving_layout.setVisibility(View.GONE);
					}
				
					/**
					 * 打包费 box_fee
					 */
					float box_fee = 0;
					// box_fee is local and resets to 0 on each response, unlike yf and cut_money,
					// which keep their values in fields.
					if (task.mapLIST.get("box_fee") != null && !task.mapLIST.get("box_fee").equals("") && Float.parseFloat(task.mapLIST.get("box_fee").toString())>0)
					{
						box_fee = Float.parseFloat(task.mapLIST.get("box_fee").toString());
					}
					if (box_fee > 0)
					{
						the_boxfee_layout.setVisibility(View.VISIBLE);
						the_boxfee.setText("+ " + getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(box_fee));// 赋值打包费
					} else
					{
						/** 隐藏打包费布局 **/
						the_boxfee_layout.setVisibility(View.GONE);
					}
					
					//立即满减
					if (task.mapLIST.get("cut_money") != null && !task.mapLIST.get("cut_money").equals("")){
						// cut_money keeps its previous value if the key is missing, and the switch
						// listener's check reads that same value.
						cut_money = Float.parseFloat(task.mapLIST.get("cut_money").toString());
					}
					
					if(cut_money>0){
					    full_reduction_money.setText("- "+getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(cut_money));
					}else{
					    full_reduction_money.setText(getResources().getString(R.string.the_no_use));
					}
					// The full-reduction row appears only when the request was sent with type 1.
					// setChecked(true) on a switch that is already on raises no event. If the
					// switch is off, the change fires its listener, which clears the coupon and
					// sends one more request with type 1.
					if (cut_money>0 && type_f==1)
					{
					    mTogBtn_full_reduction.setChecked(true);
					    immediately_minus_layout.setVisibility(View.VISIBLE);
					    
					    
					    immediately_minus_money.setText("- "+getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(cut_money));
					    
					} else
					{
						//隐藏满减
					    immediately_minus_layout.setVisibility(View.GONE);
					}
					
					
					
					//优惠券信息
					//将优惠券加入可选列表
                    if (task.mapLIST.get("couponarr") != null
                            && !task.mapLIST.get("couponarr").equals(""))
                    {
                        // The coupon list is replaced on every success, and set to null when the
                        // key is missing.
                        couponarr_list = (ArrayList<LinkedHashTreeMap<String, Object>>) task.mapLIST
                                .get("couponarr");
                        
                    }else{
                        couponarr_list=null;
                    }
                    float coupon_float=0;
                    //优惠券已使用金额
                    if (couponarr_list != null
                            && couponarr_list.size()>0)
                    {
                        
                        the_coupon_nouse.setText(getResources().getString(
                                R.string.coupons_are_available));
                        the_coupon_nouse.setTextColor(Database.colorvalue_font_main);
                        // couponmoney is read only when coupons are listed. Its row and the
                        // coupon_yuan label appear only for a positive amount. Otherwise the label
                        // keeps the coupons_are_available text.
                        if (task.mapLIST.get("couponmoney") != null && !task.mapLIST.get("couponmoney").equals("") && Float.parseFloat(task.mapLIST.get("couponmoney").toString())>0){
                            coupon_float = Float.parseFloat(task.mapLIST.get("couponmoney").toString());
                            
                        }
                        String coupon_string="";
                        if (coupon_float>0){
                            
                            coupon_string="- "+getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(coupon_float);
                            
                            coupon_layout.setVisibility(View.VISIBLE);
                            coupon_money.setText(coupon_string);
                            
                            the_coupon_nouse.setText(String.format(getResources().getString(
                                R.string.coupon_yuan),
                                Constant.decimalFormat.format(coupon_float)));
                            the_coupon_nouse.setTextColor(Database.colorvalue_default_maintone);
                        } else
                        {
                            coupon_layout.setVisibility(View.GONE);
                        }
                       
                    }else{
                        coupon_layout.setVisibility(View.GONE);
                        the_coupon_nouse.setText(getResources()
                                .getString(R.string.the_no_use));
                        coupon_float=0;
                        the_coupon_nouse.setTextColor(Database.colorvalue_font_main);
                    }
					
					
					
					//会员卡余额是否有，有显示  //有显示余额抵消，否则隐藏
					if (task.mapLIST.get("big_balance") != null
                            && !task.mapLIST.get("big_balance").equals(""))
                    {
                        // big_balance is cut to whole units: for example, 25.9 gives 25.
                        big_balance = (int) Float.parseFloat(task.mapLIST.get("big_balance")
                                .toString());
                        
                    }
					if(big_balance>0){
					   the_balance_deduction_layout.setVisibility(View.VISIBLE);
						
					}else{
					   the_balance_deduction_layout.setVisibility(View.GONE);
					}
					//余额抵消信息, expend_balance_money
					float balance_expend_float = 0;
					String balance_expend_string="";
					// Only a positive expend_balance_money shows the deduction row. The same
					// amount also feeds the balance_deduction label and the goods subtotal.
					if (task.mapLIST.get("expend_balance_money") != null && !task.mapLIST.get("expend_balance_money").equals("") && Float.parseFloat(task.mapLIST.get("expend_balance_money").toString())>0){
						balance_expend_float = Float.parseFloat(task.mapLIST.get("expend_balance_money").toString());
					}
					
					if (balance_expend_float > 0)
					{
						the_deduction_layout.setVisibility(View.VISIBLE);
						balance_expend_string=getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(balance_expend_float);
						the_deduction_money.setText("- "+balance_expend_string);
					} else
					{
						/** 隐藏余额布局 **/
						the_deduction_layout.setVisibility(View.GONE);
						
					}
					// Example: big_balance 25 with a deduction of 5 gives the
					// tne_balance_deduction text for 25, followed by the currency symbol and 5
					// formatted. With no deduction, only the first part shows.
					balance_deduction.setText(String.format(
			                getResources().getString(R.string.tne_balance_deduction),big_balance)+balance_expend_string);
					//余额抵消信息结束
					
					//会员打折信息 discount
                float discount = 0;
                // discount is used only inside the members_deduction text with levelname, which
                // defaults to "VIP" when absent.
                if (task.mapLIST.get("discount") != null && !task.mapLIST.get("discount").equals("") &&Float.parseFloat(task.mapLIST.get("discount").toString())>0  )
                {
                    discount = Float.parseFloat(task.mapLIST.get("discount").toString());
                }
                String levelname="VIP";
                if (task.mapLIST.get("levelname") != null && !task.mapLIST.get("levelname").equals(""))
                {
                    levelname = task.mapLIST.get("levelname").toString();
                }
                float discountmoney = 0;
                if (task.mapLIST.get("discountmoney") != null && !task.mapLIST.get("discountmoney").equals("") &&Float.parseFloat(task.mapLIST.get("discountmoney").toString())>0 )
                {
                    discountmoney = Float.parseFloat(task.mapLIST.get("discountmoney").toString());
                }
                // Both member rows depend only on discountmoney. A discount rate that comes
                // without a money amount shows nothing.
                if (discountmoney > 0)
                {
                    the_members_layout.setVisibility(View.VISIBLE);
                  
                    the_members_money_layout.setVisibility(View.VISIBLE);
                    the_members_money.setText("- "+getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(discountmoney));//会员卡抵消
                    the_members_money_tv.setText("- "+getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(discountmoney));//会员卡打折
                    members_deduction.setText(String.format(
                            getResources().getString(R.string.tne_members_deduction),levelname,discount));
                } else
                {
                    the_members_layout.setVisibility(View.GONE);
                    the_members_money_layout.setVisibility(View.GONE);
                }
                //会员打折信息结束
                
                
                

					/** 合计金额 **/
					   if(type_f==1){//满减
						// Example with type 1: sum 95, freight 10, cut 5, coupon 0, balance 0, box
						// fee 2 and member discount 0 give 95 - 10 + 5 + 0 + 0 - 2 + 0 = 88. For
						// any other type, cut_money is left out of the sum.
						goods_money.setText(getResources().getString(R.string.currency_symbol)
							+ Constant.decimalFormat.format(sumPrice - yf+cut_money +coupon_float+balance_expend_float-box_fee+discountmoney));
						goods_money_float =sumPrice - yf +cut_money +coupon_float+balance_expend_float-box_fee+discountmoney;
						
					   }else{
					     goods_money.setText(getResources().getString(R.string.currency_symbol)
                                + Constant.decimalFormat.format(sumPrice - yf +coupon_float+balance_expend_float-box_fee+discountmoney));
                        goods_money_float =sumPrice - yf +coupon_float+balance_expend_float-box_fee+discountmoney;
                        
					   }

				} else
				{
					/**
					 * 适配商品列表
					 */
					adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, null, handler);
					// A new adapter with null data shows no rows, because getCount returns 0 for
					// it.
					listview.setAdapter(adapter);
					Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT);
					// Toast.makeText returns a Toast, so this test sends the display through
					// VdsAgent.showToast. Every toast in this class uses the same pattern.
					if(!(toast instanceof Toast)){
						 toast.show();
						   }else{
						     VdsAgent.showToast(toast);
						   }

				}

			}

			@Override
			public void onFailed()
			{
				/**
				 * 适配商品列表
				 */
				adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, null, handler);
				// A network failure clears the list and shows the same toast as a rejected
				// response.
				listview.setAdapter(adapter);
				Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					 toast.show();
					   }else{
					     VdsAgent.showToast(toast);
					   }

			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	@Instrumented
	public void onClick(View view)
	{
		VdsAgent.onClick(this, view);
		// Each button plays ButtonClickZoomInAnimation on itself before acting.
		switch (view.getId())
		{
			case R.id.left_return_btn: // 返回按钮
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
				// Back does not finish directly; showAlertDialog asks first.
				showAlertDialog();
				break;
			case R.id.edit_btn: // 编辑收货地址按钮
				ServiceUtils.ButtonClickZoomInAnimation(edit_btn, 0.85f);
				// Stops later confirmation responses from overwriting the address the user is
				// about to pick. From then on, onStart draws the address from
				// Database.ADDRESS_MAP.
				address_bol = false;
				Intent intent_address = new Intent(MyCheckOrderActivity.this, AddressActivity.class);
				// Passes from "0" and the current aid. The no-address tap below opens
				// AddressActivity with the same extras.
				intent_address.putExtra("from", "0");
				intent_address.putExtra("aid", aid);
				startActivity(intent_address);
				break;
			case R.id.no_address_layout: // 无收货地址点击事件
				ServiceUtils.ButtonClickZoomInAnimation(no_address_layout, 0.85f);
				address_bol = false;
				Intent intent_address_a = new Intent(MyCheckOrderActivity.this, AddressActivity.class);
				intent_address_a.putExtra("from", "0");
				intent_address_a.putExtra("aid", aid);
				startActivity(intent_address_a);
				break;
			case R.id.submit_order: // 提交订单按钮
				ServiceUtils.ButtonClickZoomInAnimation(submit_order, 0.95f);
				// Submitting needs an aid taken from a shown address.
				if (aid == null || aid.equals(""))
				{
					Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.address_cant_be_empty),
							Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						 toast.show();
						   }else{
						     VdsAgent.showToast(toast);
						   }
				} else
				{
					// The adapter clears limit_bool when a limited item has no remaining quota, or
					// has less quota than its minimum.
					if (limit_bool)
					{
						String remark = leave_message.getText().toString();// 订单备注信息
						// Applies only to entry from the selected list. For example, send_fee 20
						// with a goods subtotal of 18 blocks submit with send_fee_limit. A
						// send_fee of 0 never blocks.
						if(from.equals("4")&&send_fee>0&&send_fee>goods_money_float){
							ToastUtil.showShortToast(MyCheckOrderActivity.this, getResources().getString(R.string.send_fee_limit));
						}else{
							// sumPrice and the discount state come from the last confirmation, and
							// goodslist reflects the latest quantity change.
							submitOrdersTask(sumPrice, remark, goodslist, (ViewGroup) check_order_lay,expend_balance,type,uqid,uqid_gid);
						}
					}else{
					    Toast t = Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.more_than_buying_quantity),Toast.LENGTH_LONG);
					    if(!(t instanceof Toast)){
                            t.show();
                          }else{
                              VdsAgent.showToast(t);
                          }
					    
					}
				}
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_check);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// Clears any address left from an earlier visit, so onStart shows the no-address prompt
		// until a response or AddressActivity supplies one.
		Database.ADDRESS_MAP = null;
		/**
		 * 参数初始化
		 */
		if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals(""))
		{
			// Each intent extra replaces its field's default only when present and non-empty.
			from = getIntent().getStringExtra("from");
		}
		if (getIntent().getStringExtra("gid") != null && !getIntent().getStringExtra("gid").equals(""))
		{
			gid = getIntent().getStringExtra("gid");
		}
		if (getIntent().getStringExtra("pid") != null && !getIntent().getStringExtra("pid").equals(""))
		{
			pid = getIntent().getStringExtra("pid");
		}
		if (getIntent().getStringExtra("mid") != null && !getIntent().getStringExtra("mid").equals(""))
		{
			mid = getIntent().getStringExtra("mid");
		}
		if (getIntent().getStringExtra("suid") != null && !getIntent().getStringExtra("suid").equals(""))
		{
			suid = getIntent().getStringExtra("suid");
		}

		if (getIntent().getStringExtra("kid") != null && !getIntent().getStringExtra("kid").equals(""))
		{
			kid = getIntent().getStringExtra("kid");
		}
		if (getIntent().getStringExtra("cid") != null && !getIntent().getStringExtra("cid").equals(""))
		{
			cid = getIntent().getStringExtra("cid");
		}
		if (getIntent().getStringExtra("count") != null && !getIntent().getStringExtra("count").equals(""))
		{
			count = getIntent().getStringExtra("count");
		}

		/**
		 * 全局City工具类初始化
		 */
		util = new CityUtils(MyCheckOrderActivity.this, null);
		// goodslist is built once here for the entry mode. After that, only the adapter's quantity
		// Handler rebuilds it.
		goodslist = new ArrayList<HashMap<String, String>>();
		if (from.equals("2"))// 购物车进入
		{
			// Cart rows are picked by index: row i is included when SHOPCAR_CheckedID holds the
			// string of i among its values. For example, the value "2" picks the third row.
			if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.size() != 0 && Database.SHOPCAR_CheckedID != null)
			{
				for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++)
				{
					// 判断是否选中，排除没选中的商品数据
					if (Database.SHOPCAR_CheckedID.containsValue(String.valueOf(i)))
					{
						// 商品参数
						HashMap<String, String> goods_map = new HashMap<String, String>();
						// 商品ID
						if (Database.SHOPCAR_LIST.get(i).get("gid") != null && !Database.SHOPCAR_LIST.get(i).get("gid").equals(""))
						{
							goods_map.put("gid", Database.SHOPCAR_LIST.get(i).get("gid").toString());
						} else
						{
							goods_map.put("gid", "");
						}
						// 商品数量
						if (Database.SHOPCAR_LIST.get(i).get("count") != null && !Database.SHOPCAR_LIST.get(i).get("count").equals(""))
						{
							goods_map.put("count", Database.SHOPCAR_LIST.get(i).get("count").toString());
						} else
						{
							// Cart rows without a count are sent as "1".
							goods_map.put("count", "1");
						}
						// 配送id
						if (Database.SHOPCAR_LIST.get(i).get("aid") != null && !Database.SHOPCAR_LIST.get(i).get("aid").equals(""))
						{
							goods_map.put("pid", Database.SHOPCAR_LIST.get(i).get("aid").toString());
						} else
						{
							goods_map.put("pid", "");
						}

						if (Database.SHOPCAR_LIST.get(i).get("mid") != null && !Database.SHOPCAR_LIST.get(i).get("mid").equals(""))
						{
							goods_map.put("mid", Database.SHOPCAR_LIST.get(i).get("mid").toString());
						} else
						{
							goods_map.put("mid", "");
						}

						if (Database.SHOPCAR_LIST.get(i).get("suid") != null && !Database.SHOPCAR_LIST.get(i).get("suid").equals(""))
						{
							goods_map.put("suid", Database.SHOPCAR_LIST.get(i).get("suid").toString());
						} else
						{
							goods_map.put("suid", "");
						}

						// Errors while reading cutmarketing are swallowed. The row is still added,
						// just without a kid key.
						try
						{

							if (Database.SHOPCAR_LIST.get(i).get("cutmarketing") != null
									&& !Database.SHOPCAR_LIST.get(i).get("cutmarketing").equals(""))
							{
								ArrayList<LinkedHashTreeMap<String, Object>> cutmarketing = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.SHOPCAR_LIST
										.get(i).get("cutmarketing");
								/**
								 * kid
								 */
								if (cutmarketing != null && cutmarketing.size() != 0)
								{
									// Joins the kid of every cutmarketing entry with ";" between
									// positions: for example, kids 7, 8 and 9 give "7;8;9". An
									// entry without a kid adds nothing, including its separator.
									StringBuilder kid_format = new StringBuilder();
									for (int k = 0; k < cutmarketing.size(); k++)
									{
										String format;
										if (cutmarketing.size() > 1 && k < cutmarketing.size() - 1)
										{
											format = ";";
										} else
										{
											format = "";
										}
										if (cutmarketing.get(k).get("kid") != null && !cutmarketing.get(k).get("kid").equals(""))
										{
											kid_format.append(cutmarketing.get(k).get("kid").toString() + format);
										}
									}
									goods_map.put("kid", kid_format.toString());
								}
							}
						} catch (Exception e)
						{

						}
						goodslist.add(goods_map);
					}
				}
			}
		} else if (from.equals("4"))// 已选商品列表进入
		{
			// send_fee is read only in this mode and compared with goods_money_float on submit.
			send_fee = getIntent().getFloatExtra("send_fee", 0);
			if (Database.selectedList != null && Database.selectedList.size() > 0)
			{
				// selectedList is walked by index with valueAt, so its order decides the order of
				// goodslist.
				for (int i = 0; i < Database.selectedList.size(); i++)
				{
					// 商品参数
					HashMap<String, String> goods_map = new HashMap<String, String>();
					if (Database.selectedList.valueAt(i).getGoodsbean() != null && !Database.selectedList.valueAt(i).getGoodsbean().equals("")
							&& Database.selectedList.valueAt(i).getGoodsbean().getGid() != null
							&& !Database.selectedList.valueAt(i).getGoodsbean().getGid().equals(""))
					{
						goods_map.put("gid", Database.selectedList.valueAt(i).getGoodsbean().getGid());
					} else
					{
						goods_map.put("gid", "");
					}
					// Quantities of 0 or less are sent as "1".
					if (Database.selectedList.valueAt(i).getNum() > 0)
					{
						goods_map.put("count", String.valueOf(Database.selectedList.valueAt(i).getNum()));
					} else
					{
						goods_map.put("count", "1");
					}
					if (Database.selectedList.valueAt(i).getPid() != null && !Database.selectedList.valueAt(i).getPid().equals(""))
					{
						goods_map.put("pid", Database.selectedList.valueAt(i).getPid());
					} else
					{
						goods_map.put("pid", "");
					}
					try
					{
						if (Database.selectedList.valueAt(i).getGoodsbean() != null && !Database.selectedList.valueAt(i).getGoodsbean().equals("")
								&& Database.selectedList.valueAt(i).getGoodsbean().getCutmarketing() != null
								&& !Database.selectedList.valueAt(i).getGoodsbean().getCutmarketing().equals(""))
						{

							// Builds the kid string the same way as for cart rows. Read errors
							// leave the entry without a kid.
							ArrayList<LinkedHashTreeMap<String, Object>> cutmarketing = (ArrayList<LinkedHashTreeMap<String, Object>>) (Database.selectedList
									.valueAt(i).getGoodsbean().getCutmarketing());
							/**
							 * kid
							 */
							if (cutmarketing != null && cutmarketing.size() != 0)
							{
								StringBuilder kid_format = new StringBuilder();
								for (int k = 0; k < cutmarketing.size(); k++)
								{
									String format;
									if (cutmarketing.size() > 1 && k < cutmarketing.size() - 1)
									{
										format = ";";
									} else
									{
										format = "";
									}
									if (cutmarketing.get(k).get("kid") != null && !cutmarketing.get(k).get("kid").equals(""))
									{
										kid_format.append(cutmarketing.get(k).get("kid").toString() + format);
									}
								}
								goods_map.put("kid", kid_format.toString());
							}
						}
					} catch (Exception e)
					{

					}
					goodslist.add(goods_map);
				}
			}
		} else
		// 单个商品进入
		{
			// 商品参数
			HashMap<String, String> goods_map = new HashMap<String, String>();
			// 商品ID
			goods_map.put("gid", gid);
			// 商品数量
			goods_map.put("count", count);
			// 配送id
			goods_map.put("pid", pid);
			// The single-item entry sends exactly one map built from the intent fields. mid, suid
			// and kid are included even when empty.
			goods_map.put("mid", mid);
			goods_map.put("suid", suid);
			goods_map.put("kid", kid);
			goodslist.add(goods_map);
		}
		// initview runs after goodslist is built. onStart, which follows onCreate, sends the first
		// request.
		initview();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, including the return from AddressActivity. An address in
		// Database.ADDRESS_MAP is redrawn with the same rules as in the checkOrderTask callback.
		if (Database.ADDRESS_MAP != null && !Database.ADDRESS_MAP.equals("") && Database.ADDRESS_MAP.size() != 0)
		{
			hashTreeMap = Database.ADDRESS_MAP;
			if (hashTreeMap.get("uname") != null && !hashTreeMap.get("uname").equals("") && hashTreeMap.get("phone") != null
					&& !hashTreeMap.get("phone").equals("") && hashTreeMap.get("aid") != null && !hashTreeMap.get("aid").equals(""))
			{
				no_address_layout.setVisibility(View.GONE);
				name.setText(hashTreeMap.get("uname").toString());
				phone.setText(hashTreeMap.get("phone").toString());
				aid = hashTreeMap.get("aid").toString();
				String detail_address = "";
				if (hashTreeMap.get("address") != null && !hashTreeMap.get("address").equals(""))
				{
					detail_address = hashTreeMap.get("address").toString();
				}
				int sheng = 0;
				if (hashTreeMap.get("province") != null && !hashTreeMap.get("province").equals(""))
				{
					sheng = (int) Float.parseFloat(hashTreeMap.get("province").toString());
				}
				int shi = 0;
				if (hashTreeMap.get("city") != null && !hashTreeMap.get("city").equals(""))
				{
					shi = (int) Float.parseFloat(hashTreeMap.get("city").toString());
				}
				int qu = 0;
				if (hashTreeMap.get("district") != null && !hashTreeMap.get("district").equals(""))
				{
					qu = (int) Float.parseFloat(hashTreeMap.get("district").toString());
				}

				String province_name = "";
				if (sheng != 0 && util != null)
				{
					province_name = util.getArea(sheng);
				}
				String city_name = "";
				if (shi != 0 && util != null)
				{
					city_name = util.getArea(shi);
				}
				String district_name = "";
				if (qu != 0 && util != null)
				{
					district_name = util.getArea(qu);
				}

				address.setText(province_name + city_name + district_name + detail_address);
				/** 显示地址信息布局 **/
			} else
			{
				/** 显示无收货地址布局 **/
				no_address_layout.setVisibility(View.VISIBLE);
			}
		} else
		{
			/** 显示无收货地址布局 **/
			no_address_layout.setVisibility(View.VISIBLE);
		}
		// The confirmation is requested again on every start with the current discount state, so
		// the totals refresh after returning from another screen.
		checkOrderTask(goodslist, (ViewGroup) check_order_lay,expend_balance,type,uqid);

	}

	// Renders one confirmed item per row and enforces per-row limits. It clamps the count to the
	// remaining quota and the minimum, greys out submit through limit_bool, and posts every
	// quantity change to the activity's handler as message 1 with count, gid and position.
	class CheckOrderAdapter extends BaseAdapter
	{

		// 定义Context
		private Context context;
		// 定义整体数据源
		private ArrayList<LinkedHashTreeMap<String, Object>> data = null;
		// 调用渲染器
		private LayoutInflater inflater = null;
		/**
		 * hanlder
		 */
		private Handler handler;

		// 构造函数
		@SuppressWarnings("static-access")
		public CheckOrderAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> data, Handler handler)
		{
			this.context = context;
			this.data = data;
			this.handler = handler;
			inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount()
		{
			// Null data, as set after a failed request, gives an empty list.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Row views are reused, so every optional part is reset to its default below before
			// the row's data is applied.
			if (convertView == null)
			{
				holder = new ViewHolder();
				// 获得容器
				convertView = this.inflater.inflate(R.layout.my_order_check_item_column, null);
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goodsContent = (TextView) convertView.findViewById(R.id.goods_content);
				holder.shopAttributes = (TextView) convertView.findViewById(R.id.shop_attributes);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.addNum = (ImageView) convertView.findViewById(R.id.add_num);// 加号
				holder.reduceNum = (ImageView) convertView.findViewById(R.id.reduce_num);// 减号
				holder.numInt = (TextView) convertView.findViewById(R.id.num_int);// 只可触摸的数量，显示当前选定值
				holder.minAmountText = (TextView) convertView.findViewById(R.id.the_minmount_tv);// 下限

				holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_layout);// 现金部分显示金额
				holder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.balance_layout);// 积分部分显示金额
				holder.price = (TextView) convertView.findViewById(R.id.price);// 现金部分显示金额
				holder.priceDecimalPart = (TextView) convertView.findViewById(R.id.price_decimal_part);// 现金部分显示金额的小数部分
				holder.originalPrice = (TextView) convertView.findViewById(R.id.dpirce);// 原价
				holder.addSign = (TextView) convertView.findViewById(R.id.the_add_sign);// 积分部分显示金额“+”符
				holder.balance = (TextView) convertView.findViewById(R.id.the_balance);// 积分部分显示金额
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();// 将组件填充入Holder中
			}
			holder.priceLayout.setVisibility(View.VISIBLE);
			holder.balanceLayout.setVisibility(View.GONE);
			holder.originalPrice.setVisibility(View.GONE);
			holder.addSign.setVisibility(View.GONE);
			holder.shopAttributes.setVisibility(View.GONE);// 属性集合,可能为空
			holder.minAmountText.setVisibility(View.GONE);// 隐藏下限提示框
			if (data != null && data.size() != 0)
			{
				/**
				 * 商品内容
				 */
				if (data.get(position).get("gname") != null && !data.get(position).get("gname").equals(""))
				{
					holder.goodsContent.setText(data.get(position).get("gname").toString());
				}

				/**
				 * 属性集合
				 */
				if (data.get(position).get("val") != null && !data.get(position).get("val").equals(""))
				{
					holder.shopAttributes.setVisibility(View.VISIBLE);
					String val_string = data.get(position).get("val").toString();
					// Attribute values separated by "|" are shown joined by a full-width comma.
					holder.shopAttributes.setText("" + val_string.replace("|", "，"));
				} else
				{
					holder.shopAttributes.setVisibility(View.GONE);
				}

				/**
				 * 金额
				 */
				float dprice = 0;
				// Zero values are treated the same as missing ones.
				if (data.get(position).get("dprice") != null && !data.get(position).get("dprice").equals("")
						&& Float.parseFloat(data.get(position).get("dprice").toString()) != 0)
				{
					dprice = Float.parseFloat(data.get(position).get("dprice").toString());
				}
				float price = 0;
				if (data.get(position).get("price") != null && !data.get(position).get("price").equals("")
						&& Float.parseFloat(data.get(position).get("price").toString()) != 0)
				{
					price = Float.parseFloat(data.get(position).get("price").toString());
				}
				float price_result = 0;
				// The discount price replaces the price only when both are non-zero. For example,
				// price 12.5 and dprice 9.9 strike through 12.5 and show 9.9, split into the
				// integer 9 and a decimal part from floatTakeDecimal.
				if (dprice != 0 && price != 0)
				{
					holder.originalPrice.setVisibility(View.VISIBLE);// 原价
					holder.originalPrice.setText(context.getResources().getString(R.string.currency_symbol) + Constant.decimalFormat.format(price));
					holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					price_result = dprice;
				} else
				{
					price_result = price;
				}

				int price_int = (int) Math.floor(price_result);
				// 现价
				holder.price.setText("" + price_int);
				// 现价
				holder.priceDecimalPart.setText("." + ServiceUtils.floatTakeDecimal(price_result, price_int));

				/**
				 * 积分
				 */
				int balance = 0;
				if (data.get(position).get("balance") != null && !data.get(position).get("balance").equals("")
						&& Float.parseFloat(data.get(position).get("balance").toString()) != 0)
				{
					balance = (int) Float.parseFloat(data.get(position).get("balance").toString());

				}
				// Points show next to the cash price with a "+" only when there is also a cash
				// price. A points-only item hides the cash part.
				if (balance > 0)
				{
					holder.balanceLayout.setVisibility(View.VISIBLE);
					if (price_result > 0)
					{
						holder.priceLayout.setVisibility(View.VISIBLE);
						holder.addSign.setVisibility(View.VISIBLE);
					} else
					{
						holder.priceLayout.setVisibility(View.GONE);
						holder.addSign.setVisibility(View.GONE);
					}

					// 积分
					holder.balance.setText("" + balance);
				} else
				{
					holder.balanceLayout.setVisibility(View.GONE);
				}

				/**
				 * 数量
				 */
				int count = 1;
				// count defaults to 1 when missing or not positive.
				if (data.get(position).get("count") != null && !data.get(position).get("count").equals("")
						&& Float.parseFloat(data.get(position).get("count").toString()) > 0)
				{
					count = (int) Float.parseFloat(data.get(position).get("count").toString());
				}

				holder.num.setText("x" + count);
				holder.numInt.setText("" + count);


				// 0 means the item has no purchase limit.
				int limit_num = 0;//0不限购
				if (data.get(position).get("limit_num") != null && !data.get(position).get("limit_num").equals("") && Float.parseFloat(data.get(position).get("limit_num").toString())>0)
				{
					limit_num = (int) Float.parseFloat(data.get(position).get("limit_num").toString());
				}
				//限购商品
				int residue =-1;// -1 不限购
				// Inside a limit, residue is the remaining quota capped at limit_num. When residue
				// is missing it stays -1, and the row is treated as unlimited below.
				if(limit_num>0){
					if (data.get(position).get("residue") != null && !data.get(position).get("residue").equals("") ){
						residue = (int) Float.parseFloat(data.get(position).get("residue").toString());

					}
					// For example, limit_num 5 and residue 8 give residue 5.
					if(residue > limit_num){//取剩余数量与限购数量的较小值

						residue = limit_num;
					}
					if(residue>0){//限购剩余数量大于0
						// limit_bool is only ever turned false. Every branch that sets it true
						// requires it to be true already, so once any row disables submit, it
						// stays disabled while this activity lives.
						if(limit_bool){
							limit_bool = true;
							MyCheckOrderActivity.this.submit_order.setBackgroundResource(R.color.main_tone);
						}
						// For example, count 7 with residue 5 resets the row to 5 and posts
						// message 1. The activity then rebuilds goodslist and requests again.
						if(count >residue ){
							count = residue;
							data.get(position).put("count",String.valueOf(count));
							String gid=String.valueOf(data.get(position).get("gid"));
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("count", String.valueOf(count));
							bundle.putString("gid", gid);
							bundle.putString("position", String.valueOf(position));
							msg.setData(bundle);
							msg.what = 1;
							notifyDataSetChanged();
							handler.sendMessage(msg);
						}

					}else if(residue == 0){//限购剩余数量等于0

						// No remaining quota disables submit and greys the button.
						if(limit_bool){//按钮解除无法点击
							limit_bool = false;
							MyCheckOrderActivity.this.submit_order.setBackgroundResource(R.color.font_color3);
						}
					}else{//无剩余数量信息
						if(limit_bool){
							limit_bool = true;
							MyCheckOrderActivity.this.submit_order.setBackgroundResource(R.color.main_tone);
						}
					}


				}else{

					if(limit_bool){
						limit_bool = true;
						MyCheckOrderActivity.this.submit_order.setBackgroundResource(R.color.main_tone);
					}
				}


				/**
				 * 下限
				 */
				int minmount = 1;
				if (data.get(position).get("minmount") != null && !data.get(position).get("minmount").equals("")
						&& Float.parseFloat(data.get(position).get("minmount").toString()) > 0)
				{
					minmount = (int) Float.parseFloat(data.get(position).get("minmount").toString());
				}

				// A minmount above 1 shows the the_minmount hint with that minimum.
				if (minmount > 1)
				{
					holder.minAmountText.setVisibility(View.VISIBLE);
					
					holder.minAmountText.setText(String.format(getResources().getString(R.string.the_minmount),minmount));
				} else
				{
					holder.minAmountText.setVisibility(View.GONE);
					
				}
				//限购时剩余数量不足下限则禁止提交，否则数量不足下限时自动补到下限
				if(limit_num>0 && residue>=0){
					// With a known quota, a quota below the minimum disables submit instead of
					// raising the count. For example, residue 2 with minmount 3 greys the button.
					if(residue < minmount){//限购数量小于下限
						if(limit_bool){
							limit_bool = false;
							MyCheckOrderActivity.this.submit_order.setBackgroundResource(R.color.font_color3);
						}

					}
				}else{
					// Without a quota, the count is raised to the minimum. For example, minmount 3
					// and count 1 set the row to 3 and post message 1.
					if(count <minmount){
						count = minmount;
						data.get(position).put("count",String.valueOf(count));
						String gid=String.valueOf(data.get(position).get("gid"));
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("count", String.valueOf(count));
						bundle.putString("gid", gid);
						bundle.putString("position", String.valueOf(position));
						msg.setData(bundle);
						msg.what = 1;
						notifyDataSetChanged();
						handler.sendMessage(msg);
					}
				}
				/**
				 * 图片
				 */
				String gimg = "";
				if (data.get(position).get("gimg") != null && !data.get(position).get("gimg").equals(""))
				{
					gimg = data.get(position).get("gimg").toString();
				}
				// An empty gimg is passed on unchanged.
				ImageLoader.setPicture(gimg, holder.goodsImage, ImageView.ScaleType.FIT_CENTER);

				// min and numMax fix this row's bounds for the click listeners. A numMax of -1
				// means no upper bound.
				final int min = minmount;
				final int numMax = residue;
				/** 商品 + - 事件 **/
				/** 减法添加点击事件 **/
				holder.reduceNum.setOnClickListener(new View.OnClickListener()
				{
					@Override
					@Instrumented
					public void onClick(View view)
					{
						VdsAgent.onClick(this, view);
						ServiceUtils.ButtonClickZoomInAnimation(view, 0.7f);
						// The count is read again from data on each tap, because earlier taps and
						// server responses may have changed it.
						int mount = 1;
						if (data.get(position).get("count") != null && !data.get(position).get("count").equals("")
								&& Float.parseFloat(data.get(position).get("count").toString()) != 0)
						{
							mount = (int) Float.parseFloat(data.get(position).get("count").toString());
						}

						/** 如果数量大于等于2则数量可以执行减法操作 **/
						if (mount >= 2)
						{
							/** 商品数量减法 **/
								if(min>0){//大于0 有下限
									// The earlier mount >= 2 guard keeps the count from going
									// below 1. At or below the minimum, the minmount toast shows
									// instead: for example, min 3 and count 3 stay at 3.
									if(mount <=min){
										Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.minmount), Toast.LENGTH_SHORT);
										if(!(toast instanceof Toast)){
											 toast.show();
											   }else{
											     VdsAgent.showToast(toast);
											   }
									}else{
										// The row is updated locally and redrawn at once, then
										// message 1 makes the activity request new totals.
										--mount;
										data.get(position).put("count",String.valueOf(mount));
										String gid=String.valueOf(data.get(position).get("gid"));
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("count", String.valueOf(mount));
										bundle.putString("gid", gid);
										bundle.putString("position", String.valueOf(position));
										msg.setData(bundle);
										msg.what = 1;
										CheckOrderAdapter.this.notifyDataSetChanged();
										handler.sendMessage(msg);
									}
								}else{//无下限
									--mount;
									data.get(position).put("count",String.valueOf(mount));
									String gid=String.valueOf(data.get(position).get("gid"));
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("count", String.valueOf(mount));
									bundle.putString("gid", gid);
									bundle.putString("position", String.valueOf(position));
									msg.setData(bundle);
									msg.what = 1;
									CheckOrderAdapter.this.notifyDataSetChanged();
									handler.sendMessage(msg);
								}

						}
					}

				});

				holder.addNum.setOnClickListener(new View.OnClickListener()
				{
					@Override
					@Instrumented
					public void onClick(View view)
					{
						VdsAgent.onClick(this, view);
						ServiceUtils.ButtonClickZoomInAnimation(view, 0.7f);
						int mount = 1;
						if (data.get(position).get("count") != null && !data.get(position).get("count").equals("")
								&& Float.parseFloat(data.get(position).get("count").toString()) != 0)
						{
							mount = (int) Float.parseFloat(data.get(position).get("count").toString());
						}
						/** 商品数量加法 **/
							if(numMax>=0){//大于等于0有限购
								// With a quota, a count at the bound stays put: for example,
								// numMax 5 and count 5 show commodity_purchase, while count 4
								// becomes 5.
								if(mount>=numMax){
									Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.commodity_purchase), Toast.LENGTH_SHORT);
									if(!(toast instanceof Toast)){
										 toast.show();
										   }else{
										     VdsAgent.showToast(toast);
										   }
								}else{
									++mount;
									data.get(position).put("count",String.valueOf(mount));
									String gid=String.valueOf(data.get(position).get("gid"));
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("count", String.valueOf(mount));
									bundle.putString("gid", gid);
									bundle.putString("position", String.valueOf(position));
									msg.setData(bundle);
									msg.what = 1;
									CheckOrderAdapter.this.notifyDataSetChanged();
									handler.sendMessage(msg);
								}

							}else{//无最大限购
								// Without a quota, this side puts no upper bound on the count.
								++mount;
								data.get(position).put("count",String.valueOf(mount));
								String gid=String.valueOf(data.get(position).get("gid"));
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("count", String.valueOf(mount));
								bundle.putString("gid", gid);
								bundle.putString("position", String.valueOf(position));
								msg.setData(bundle);
								msg.what = 1;
								CheckOrderAdapter.this.notifyDataSetChanged();
								handler.sendMessage(msg);
							}

					}
				});



			}
			return convertView;
		}

		// 容器
		class ViewHolder
		{
			/**
			 * Cached child views of one row, stored as the row view's tag so findViewById runs
			 * only when a row is first inflated.
			 */
			public ImageView goodsImage; // 图片
			public TextView goodsContent; // 内容
			public TextView shopAttributes; // 属性集合
			public TextView num; // 商品数量
			public ImageView addNum, reduceNum; // 增加减少数量按键
			public TextView numInt; // 数量只可点击框
			public TextView minAmountText; // 下限
			
			public LinearLayout priceLayout; // 现金部分显示金额
			public LinearLayout balanceLayout; // 积分部分显示金额
			public TextView price; // 现价
			public TextView priceDecimalPart; // 现金部分显示金额的小数点部分
			public TextView originalPrice; // 原价
			public TextView addSign; // 积分部分显示金额“+”符
			public TextView balance; // 积分部分显示金额
		}

	}

	// Asks before leaving. The positive button only closes the dialog and keeps the order screen;
	// the negative one closes it and finishes the activity.
	public void showAlertDialog()
	{
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(MyCheckOrderActivity.this);
		builder.setMessage(getResources().getString(R.string.order_dialog_message));
		builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which)
			{
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn2), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which)
			{
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				finish();
			}
		});

		builder.create().show();
	}

	/**
	 * 提交订单 参数 @param price 总价 @param richtext 订单备注 @param goods 商品信息 @param layout
	 * 加载动画所依附的ViewGroup @param expendbalance_f 会员卡使用余额 @param type_f 优惠类型 @param uqid_f 优惠券id
	 * @param gid_f 优惠券使用商品id
	 */
	public void submitOrdersTask(float price, String richtext, List<HashMap<String, String>> goods, final ViewGroup layout,int expendbalance_f,int type_f,String uqid_f,String gid_f)
	{
		// Builds the submit request from the held address map, goodslist, remark, shown total,
		// location, channel id and discount state, then adds the shared parameters and the
		// Interface12 name.
		HashMap<String,Object> hashmap=new HashMap<String,Object>();
		hashmap.put("token", Database.USER_MAP.get("token"));
		// 收货地址
		hashmap.put("address", JsonHelper.toJson(hashTreeMap));
		// 商品
		hashmap.put("goods", JsonHelper.toJson(goods));
		// 订单备注
		hashmap.put("remarks", richtext);
		// 总价
		hashmap.put("sum", price);
		// 经度
		hashmap.put("lon", Database.LONGITUDE);
		// 纬度
		hashmap.put("lat", Database.LATITUDE);
		// 渠道id
		hashmap.put("cid", cid);
		//会员卡使用金额
		hashmap.put("expend_balance", expendbalance_f);
		//优惠类型 1立即满减 3优惠券
		hashmap.put("type", type_f);
		//优惠券id
		hashmap.put("uqid", uqid_f);
		// gid here is the coupon's goods id, not a goods list entry.
		hashmap.put("gid", gid_f);
		hashmap.putAll(HttpRequest.getRequestParameters());
		hashmap.put("interface",	HttpURL.Interface12);
		
		String jsonString = JsonHelper.toJson(hashmap);
		PublicGetMapTask task = new PublicGetMapTask("", MyCheckOrderActivity.this, layout, jsonString);
		task.execute(new TaskCallback()
		{
			@Override
			public void onSucceed()
			{
				// Success needs code 1000, a non-empty map, and both oid and sum. Otherwise the
				// orders_submitted_fail toast shows and the screen stays open.
				if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("") && task.mapLIST.size() != 0)
				{
					if (task.mapLIST.get("oid") != null && !task.mapLIST.get("oid").equals("") && task.mapLIST.get("sum") != null
							&& !task.mapLIST.get("sum").equals(""))
					{
						String oid = task.mapLIST.get("oid").toString();
						String jine = task.mapLIST.get("sum").toString();
						String kmoney = "";
						if (task.mapLIST.get("kmoney") != null && !task.mapLIST.get("kmoney").equals(""))
						{
							kmoney = task.mapLIST.get("kmoney").toString();
						}
						String money_price = "";
						if (task.mapLIST.get("money_price") != null && !task.mapLIST.get("money_price").equals(""))
						{
							money_price = task.mapLIST.get("money_price").toString();
						}
						//下单成功清空已经选择的商品
						if(from.equals("4")&& Database.selectedList!=null && Database.selectedList.size()>0){
							// Entry from the selected list empties the shared selection once the
							// order exists, and sets the SugooCar preference flag to true.
							Database.selectedList.clear();
							PreferenceHelper.getMyPreference().getEditor()
									.putBoolean("SugooCar",
											true).commit();
						}
						// 金额是否为0
						if (jine != null && !jine.equals("") && Float.parseFloat(jine) > 0)
						{
							// A positive returned sum opens PayWayActivity with oid, sum, kmoney
							// and money_price. A zero sum skips payment, stores oid under
							// Callback_Order_ID and opens PayResultsEntryActivity with type "1"
							// and from "1".
							Intent intent_pay = new Intent(MyCheckOrderActivity.this, PayWayActivity.class);
							intent_pay.putExtra("oid", oid);// id
							intent_pay.putExtra("sum", jine);// 金额
							intent_pay.putExtra("kmoney", kmoney);
							intent_pay.putExtra("money_price", money_price);
							startActivity(intent_pay);
						} else
						{
							PreferenceHelper.getMyPreference().getEditor().putString("Callback_Order_ID", oid).commit();
							Intent intentStatus = new Intent(MyCheckOrderActivity.this, PayResultsEntryActivity.class);
							intentStatus.putExtra("type", "1");
							intentStatus.putExtra("from", "1");
							startActivity(intentStatus);
						}
						// Both paths finish this screen, so back does not return to the submitted
						// order.
						finish();
					} else
					{
						Toast toast=Toast.makeText(MyCheckOrderActivity.this,getResources().getString(R.string.orders_submitted_fail),
								Toast.LENGTH_SHORT);
						if(!(toast instanceof Toast)){
							 toast.show();
							   }else{
							     VdsAgent.showToast(toast);
							   }
					}
				} else if (task.code == 1005)
				{
					// Code 1005 puts the returned gname, or an empty string if absent, in front of
					// the inventory text.
					String gname = "";
					if (task.mapLIST.get("gname") != null && !task.mapLIST.get("gname").equals(""))
					{
						gname = task.mapLIST.get("gname").toString();
					}
					Toast t = Toast.makeText(MyCheckOrderActivity.this, gname + MyCheckOrderActivity.this.getResources().getString(R.string.inventory), Toast.LENGTH_LONG);
					if(!(t instanceof Toast)){
                        t.show();
                      }else{
                          VdsAgent.showToast(t);
                      }
				} else if (task.code == 1007)
				{
                    Toast t = Toast.makeText(MyCheckOrderActivity.this, MyCheckOrderActivity.this.getResources().getString(R.string.price_zero_submitted_invalid2), Toast.LENGTH_LONG);
                    if(!(t instanceof Toast)){
                        t.show();
                      }else{
                          VdsAgent.showToast(t);
                      }
				} else if (task.code == 1008)
				{
                    Toast t = Toast.makeText(MyCheckOrderActivity.this, MyCheckOrderActivity.this.getResources().getString(R.string.balance_price_zero_submitted_invalid2), Toast.LENGTH_LONG);
                    if(!(t instanceof Toast)){
                        t.show();
                      }else{
                          VdsAgent.showToast(t);
                      }
					
				} else if (task.code == 1010)
				{
                    Toast t = Toast.makeText(MyCheckOrderActivity.this, MyCheckOrderActivity.this.getResources().getString(R.string.balance_price_zero_submitted_invalid), Toast.LENGTH_LONG);
                    if(!(t instanceof Toast)){
                        t.show();
                      }else{
                          VdsAgent.showToast(t);
                      }
					
					
				}else if(task.code==1011)
				{
					// Code 1011 shows the same more_than_buying_quantity text that the submit
					// button uses when limit_bool is false.
					Toast t = Toast.makeText(MyCheckOrderActivity.this, MyCheckOrderActivity.this.getResources().getString(R.string.more_than_buying_quantity), Toast.LENGTH_LONG);
					if(!(t instanceof Toast)){
						t.show();
					}else{
						VdsAgent.showToast(t);
					}
				}
				else if(task.code==1012){
					Toast t = Toast.makeText(MyCheckOrderActivity.this, MyCheckOrderActivity.this.getResources().getString(R.string.goods_the_closing_time), Toast.LENGTH_LONG);
					if(!(t instanceof Toast)){
						t.show();
					}else{
						VdsAgent.showToast(t);
					}
				}else
				{
					// Any other code falls back to the generic failure toast.
					Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail),
							Toast.LENGTH_SHORT);
					if(!(toast instanceof Toast)){
						 toast.show();
						   }else{
						     VdsAgent.showToast(toast);
						   }
				}
			}

			@Override
			public void onFailed()
			{
				// A failed request leaves every field unchanged, so tapping submit again sends the
				// same order.
				Toast toast=Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail),
						Toast.LENGTH_SHORT);
				if(!(toast instanceof Toast)){
					 toast.show();
					   }else{
					     VdsAgent.showToast(toast);
					   }
			}
		});
	}
	
}
