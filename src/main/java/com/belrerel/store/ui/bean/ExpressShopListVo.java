package com.belrerel.store.ui.bean;

/**
* 快递员可配送的商家实体类
*/

public class ExpressShopListVo {
	
	/**
	 * There are no setters. follow is "1" when the courier delivers for the shop, "2" when not.
	 */
	private String uid;				// 商家id
	
	private String type;			// 类型
	
	private String app_name;		// 店铺名称
	
	private String pic;				// 店铺图标
	
	private String follow;			// 是否已选
	
	public String getUid() {
		return uid;
	}

	public String getType() {
		return type;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getPic() {
		return pic;
	}

	public String getFollow() {
		return follow;
	}

}
