package com.belrerel.store.ui.bean;

/**
* 订单商家实体类
*/

public class ExpressSellerVo {
	
	/**
	 * There are no setters. Filled by gson from the order's "business" object.
	 */
	private String app_name;		// 店铺名称
	
	private String phone;			// 商家电话
	
	private String address;			// 取货地址
	
	public String getApp_name() {
		return app_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

}
