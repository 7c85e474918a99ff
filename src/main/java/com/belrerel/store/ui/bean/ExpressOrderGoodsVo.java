/*
 * Exposes only getters for an ordered item's name and quantity, both strings.
 */
package com.belrerel.store.ui.bean;

/**
* 订单商品实体类
*/

public class ExpressOrderGoodsVo {
	
	private String gname;		// 物品名称
	
	private String quantity;	// 物品数量
	
	public String getGname() {
		return gname;
	}

	public String getQuantity() {
		return quantity;
	}

}
