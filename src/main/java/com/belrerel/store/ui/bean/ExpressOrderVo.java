/*
 * Describes a delivery order through getters only: order ids, the shop's name, address and
 * coordinates, the receiver's contact details and coordinates, an amount and a status. Every
 * field, including coordinates and money, is a String, so callers must parse numbers themselves;
 * no field is assigned within the class.
 */
package com.belrerel.store.ui.bean;

/**
* 订单实体类
*/

public class ExpressOrderVo {
	
	private String id;					// id
	
	private String oid;					// 订单号
	
	private String cid;
	
	private String type;				// 类型
	
	private String uid;					// 用户id
	
	private String ouid;
	
	private String app_name;			// 店铺名称
	
	private String app_address;			// 店铺地址
	
	/**
	 * A null or non-numeric coordinate string has to be handled by whoever parses it.
	 */
	private String app_lon;				// 店铺经度
	
	private String app_lat;				// 店铺纬度
	
	private String length;
	
	private String receiver;			// 收货人名字
	
	private String phone;				// 收货人电话
	
	private String address;				// 收货人地址
	
	private String lon;					// 收货经度
	
	private String lat;					// 收货纬度
	
	private String money;				// 金额
	
	private String status; 				// 状态
	
	public String getId() {
		return id;
	}
	
	public String getOid() {
		return oid;
	}

	public String getCid() {
		return cid;
	}

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getOuid() {
		return ouid;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getApp_address() {
		return app_address;
	}

	public String getApp_lon() {
		return app_lon;
	}

	public String getApp_lat() {
		return app_lat;
	}

	public String getLength() {
		return length;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	public String getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}

}
