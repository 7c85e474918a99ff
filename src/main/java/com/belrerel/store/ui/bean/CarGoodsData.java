/*
 * Holds one shopping-cart entry as plain get/set properties: an id and prices kept as strings, an
 * int count and the GoodsData it refers to. Setters store values without conversion or checks.
 */
package com.belrerel.store.ui.bean;

/**
 * 购物车物品类
 */
public class CarGoodsData {
	private String pid;
	private String dprice;
	private String val;
	private String price;
	private int num;
	private GoodsData goodsbean;
	public String getDprice() {
		return dprice;
	}
	public GoodsData getGoodsbean() {
		return goodsbean;
	}
	public int getNum() {
		return num;
	}
	public String getPid() {
		return pid;
	}
	public String getPrice() {
		return price;
	}
	public String getVal() {
		return val;
	}
	public void setDprice(String dprice) {
		this.dprice = dprice;
	}
	public void setGoodsbean(GoodsData goodsbean) {
		this.goodsbean = goodsbean;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setVal(String val) {
		this.val = val;
	}
}
