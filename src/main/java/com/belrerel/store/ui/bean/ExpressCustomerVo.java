package com.belrerel.store.ui.bean;

/**
* 订单买家实体类
*/

public class ExpressCustomerVo {
	
	/**
	 * There are no setters. Filled by gson from the order's "buyer" object.
	 */
	private String receiver;		// 收货人名字
	
	private String phone;			// 收货人电话
	
	private String address;			// 收货人地址
	
	public String getReceiver() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

}
