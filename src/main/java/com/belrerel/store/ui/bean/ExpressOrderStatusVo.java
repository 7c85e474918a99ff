/*
 * Exposes only getters for one order status entry's time and status, both strings.
 */
package com.belrerel.store.ui.bean;

/**
* 订单状态数据实体类
*/

public class ExpressOrderStatusVo {
	
	private String addtime;			// 时间
	
	private String status;			// 状态
	
	public String getAddtime() {
		return addtime;
	}

	public String getStatus() {
		return status;
	}

}
