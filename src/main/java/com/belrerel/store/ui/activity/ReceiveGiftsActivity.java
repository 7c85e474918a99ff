/*
 * Shows a gift taken from Database.giftinfo and lets the user claim it against a delivery address.
 * onCreate fills the gift card once through setdata. onStart rereads Database.ADDRESS_MAP each
 * time the screen becomes visible, so an address picked in AddressActivity shows up on return; it
 * also sets aid, uname, uphone, uaddress and the three area codes. The confirm button passes those
 * fields and the gift's oid to receive_gift, which posts them to the server and closes the screen
 * on code 1000.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.goods.GoodsDetailsActivity;
import com.belrerel.store.ui.dialog.cityselect.CityUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 领取礼物
 *
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
@SuppressWarnings("unchecked")
public class ReceiveGiftsActivity extends BaseActivity implements View.OnClickListener {

	private View receive_gifts_lay;
	private RelativeLayout left_return_btn;

	private TextView title_name,tv_confirm_receive,name,phone,address;
	
	private RelativeLayout edit_btn;

	// 没有地址时显示的布局
	private LinearLayout no_address_layout;
	
	public ImageView gift_pic;//商品图片
	public TextView gift_name,gift_attribute;//名称，属性
	public TextView price,price_decimal_part;//价格整数部分，小数部分
	
	private LinkedHashTreeMap<String, Object> hashTreeMap;
	
	// An empty aid means no usable address. onClick refuses to send the claim while it is empty,
	// and onStart resets it to empty whenever the address map is incomplete.
	private String aid="";//地址id
	private String uname="";//收货人姓名
	private String uphone="";//收货人电话
	private String uaddress="";//收货地址
	
	//通过省，市，县编号，从util中获取相应的值
	private int province = 0;
	private int city = 0;
	private int district = 0;
	
	// Built in onCreate before onStart runs. It turns an area code into a name that is prefixed to
	// the street address.
	private CityUtils util;
	
	private void initview() {
		receive_gifts_lay = findViewById(R.id.receive_gifts_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.receive_gifts));
		
		tv_confirm_receive = (TextView) findViewById(R.id.tv_confirm_receive);

		no_address_layout = (LinearLayout) findViewById(R.id.no_address_layout);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		edit_btn = (RelativeLayout) findViewById(R.id.edit_btn);

		gift_pic = (ImageView) findViewById(R.id.gift_pic);
		gift_name = (TextView) findViewById(R.id.gift_name);
		gift_attribute = (TextView) findViewById(R.id.gift_attribute);
		price = (TextView) findViewById(R.id.price);
		price_decimal_part = (TextView) findViewById(R.id.price_decimal_part);
		
		left_return_btn.setOnClickListener(this);
		tv_confirm_receive.setOnClickListener(this);
		edit_btn.setOnClickListener(this);
		no_address_layout.setOnClickListener(this);

		gift_pic.setOnClickListener(this);
	}
	
	
	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:// 点击返回按钮
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85F);
			finish();
			break;
		case R.id.tv_confirm_receive:// 点击确认领取按钮
			ServiceUtils.ButtonClickZoomInAnimation(tv_confirm_receive, 0.95F);
			
			// If aid is set but the gift or its oid is missing, the click does nothing and shows
			// no message.
			if (aid != null && !aid.equals("")) {
				
				if (Database.giftinfo != null && Database.giftinfo.getOid() != null) {
					receive_gift(Database.giftinfo.getOid());
				}
				
			}else {
				Toast toast = Toast.makeText(ReceiveGiftsActivity.this, getResources().getString(R.string.address_cant_be_empty), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
			
			break;
		case R.id.edit_btn:// 点击编辑按钮
			ServiceUtils.ButtonClickZoomInAnimation(edit_btn, 0.85F);
			// The edit button and the empty-address panel both open AddressActivity with from "0"
			// and the current aid. The chosen address comes back through Database.ADDRESS_MAP,
			// which onStart reads again.
			Intent Address = new Intent(ReceiveGiftsActivity.this, AddressActivity.class);
			Address.putExtra("from", "0");
			Address.putExtra("aid", aid);
			startActivity(Address);
			
			break;
		case R.id.no_address_layout:// 点击完善收货地址
			ServiceUtils.ButtonClickZoomInAnimation(no_address_layout, 0.85F);
			
			Intent noAddress = new Intent(ReceiveGiftsActivity.this, AddressActivity.class);
			noAddress.putExtra("from", "0");
			noAddress.putExtra("aid", aid);
			startActivity(noAddress);
			
			break;
		case R.id.gift_pic:// 点击图片
			
			ServiceUtils.ButtonClickZoomInAnimation(gift_pic, 0.85F);
			Intent detailsgoods1 = new Intent(ReceiveGiftsActivity.this, GoodsDetailsActivity.class);
			if (Database.giftinfo != null && Database.giftinfo.getGid() != null) {
				detailsgoods1.putExtra("gid", Database.giftinfo.getGid());
			}else {
				detailsgoods1.putExtra("gid", "");
			}
			
			if (Database.giftinfo != null && Database.giftinfo.getPname() != null) {
				// The gift's pname is sent under the "pid" key, the same value that setdata shows
				// as the attribute line.
				detailsgoods1.putExtra("pid", Database.giftinfo.getPname());
			}else {
				detailsgoods1.putExtra("pid", "");
			}
				
			startActivity(detailsgoods1);
			
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_gifts);
		ActivityUtils.setStatusBarBackgroundColor(ReceiveGiftsActivity.this, Database.colorvalue_white);
		
		util = new CityUtils(ReceiveGiftsActivity.this, null);
		
		initview();
		setdata();
	}
	
	/**
	 * 初始化数据
	 */
	private void setdata() {
		if (Database.giftinfo != null) {
			if (Database.giftinfo.getJname() != null && !Database.giftinfo.getJname().equals("")) {
				gift_name.setText(Database.giftinfo.getJname());
			}

			if (Database.giftinfo.getPname() != null && !Database.giftinfo.getPname().equals("")) {
				gift_attribute.setText(Database.giftinfo.getPname());
			}

			// A missing, empty or zero price leaves pri at 0, so "0" is shown as the whole part.
			// For a price of "12.5", int_part is 12 and "12" is shown, followed by "." and the
			// part that floatTakeDecimal(12.5, 12) returns.
			float pri = 0;
			if (Database.giftinfo.getPrice() != null && !Database.giftinfo.getPrice().equals("")
					&& Float.parseFloat(Database.giftinfo.getPrice()) != 0) {
				pri = Float.parseFloat(Database.giftinfo.getPrice());
			}
			
			int int_part = (int) Math.floor(pri);
			
			price.setText(int_part+"");
			price_decimal_part.setText("."+ServiceUtils.floatTakeDecimal(pri, int_part));
			
			if (Database.giftinfo.getGimg() != null && !Database.giftinfo.getGimg().equals("")) {
				ImageLoader.setPicture(Database.giftinfo.getGimg(), gift_pic, ImageView.ScaleType.CENTER_CROP);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (Database.ADDRESS_MAP != null && !Database.ADDRESS_MAP.equals("") && Database.ADDRESS_MAP.size() != 0) {
			hashTreeMap = Database.ADDRESS_MAP;
			// Name, phone and aid must all be non-empty for the address to count. If any is
			// missing, the screen takes the same no-address path as an absent map.
			if (hashTreeMap.get("uname") != null && !hashTreeMap.get("uname").equals("")
					&& hashTreeMap.get("phone") != null && !hashTreeMap.get("phone").equals("")
					&& hashTreeMap.get("aid") != null && !hashTreeMap.get("aid").equals("")) {
				no_address_layout.setVisibility(View.GONE);
				uname = hashTreeMap.get("uname").toString();
				uphone = hashTreeMap.get("phone").toString();
				name.setText(uname);// 姓名
				phone.setText(uphone);// 电话
				aid = hashTreeMap.get("aid").toString();
				String address_str = "";
				if (hashTreeMap.get("address") != null && !hashTreeMap.get("address").equals("")) {
					address_str = hashTreeMap.get("address").toString();
				}
				// The codes are reset first so that a field missing from a new address does not
				// keep the code of the previous one.
				province = 0;
				city = 0;
				district = 0;
				if (hashTreeMap.get("province") != null && !hashTreeMap.get("province").equals("")) {
					province = (int) Float.parseFloat(hashTreeMap.get("province").toString());
				}
				if (hashTreeMap.get("city") != null && !hashTreeMap.get("city").equals("")) {
					city = (int) Float.parseFloat(hashTreeMap.get("city").toString());
				}
				if (hashTreeMap.get("district") != null && !hashTreeMap.get("district").equals("")) {
					district = (int) Float.parseFloat(hashTreeMap.get("district").toString());
				}
				
				String province_str = "";
				String city_str = "";
				String district_str = "";
				
				if (province != 0 && util != null) {
					province_str = util.getArea(province);
				}
				if (city != 0 && util != null) {
					city_str = util.getArea(city);
				}
				if (district != 0 && util != null) {
					district_str = util.getArea(district);
				}
				
				uaddress = address_str;
				// Province, city, district and street are joined with no separator, and any
				// missing part is an empty string.
				address.setText(province_str+city_str+district_str+address_str);// 地址
				edit_btn.setVisibility(View.VISIBLE);
				// got_it_btn marks the confirm button as usable; the grey background in the other
				// branches marks it as waiting for an address.
				tv_confirm_receive.setBackgroundResource(R.drawable.got_it_btn);
			} else {
				aid = "";
				no_address_layout.setVisibility(View.VISIBLE);
				edit_btn.setVisibility(View.GONE);
				tv_confirm_receive.setBackgroundResource(R.drawable.ellipse_darkgrey_transparent_background_bg2);
			}
		} else {
			aid = "";
			no_address_layout.setVisibility(View.VISIBLE);
			edit_btn.setVisibility(View.GONE);
			tv_confirm_receive.setBackgroundResource(R.drawable.ellipse_darkgrey_transparent_background_bg2);
		}

	}
	
	/**
	 * 领取用户之前购买的礼物
	 * @param oid 礼物订单id
	 */
	private void receive_gift(String oid) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The token is added only when a user is logged in. Without one, the request is sent with
		// no token key.
		if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null) {
		}else {
			map.put("token", Database.USER_MAP.get("token"));
		}
		
		map.put("uname", uname);
		map.put("address", uaddress);
		map.put("phone", uphone);
		map.put("oid", oid);
		map.put("aid", aid);
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		map.putAll(HttpRequest.getRequestParameters());
		// The interface name is put after the shared request parameters, so it replaces any
		// "interface" value they contain.
		map.put("interface", HttpURL.Interface_addcusmoneyaddr);
		String jsonString = JsonHelper.toJson(map);
		final PublicGetTask task = new PublicGetTask("", ReceiveGiftsActivity.this, (ViewGroup) receive_gifts_lay,jsonString);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 counts as a successful claim. Any other code returns here without
				// a message, and the screen stays open.
				if (task.code == 1000) {
					finish();
					Toast toast = Toast.makeText(ReceiveGiftsActivity.this, getResources().getString(R.string.receive_successful), Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(ReceiveGiftsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
		});
	}
	
}
