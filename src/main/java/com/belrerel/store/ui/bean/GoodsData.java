/*
 * Mutable record for one goods item, nested in CarGoodsData and listed in Catogray. Prices, sales
 * and isattr are strings, num is an int that reads 0 until set, and cutmarketing is typed as
 * Object, so its shape depends on what the setter is given.
 */
package com.belrerel.store.ui.bean;

/**
 * 物品类
 */
public class GoodsData {
	/**
	 * Typed as Object, so reading it needs a cast or instanceof check matched to whatever was
	 * stored.
	 */
	private Object cutmarketing;
	private String dprice;
	private String gid;
	private String gimg;
	private String id;
	private String isattr;
	private String name;
	private int num;
	private String price;
	private String sales;
	private String title;

	public Object getCutmarketing() {
		return cutmarketing;
	}

	public String getDprice() {
		return dprice;
	}

	public String getGid() {
		return gid;
	}

	public String getGimg() {
		return gimg;
	}

	public String getId() {
		return id;
	}

	public String getIsattr() {
		return isattr;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}

	public String getSales() {
		return sales;
	}

	public String getTitle() {
		return title;
	}

	public void setCutmarketing(Object cutmarketing) {
		this.cutmarketing = cutmarketing;
	}

	public void setDprice(String dprice) {
		this.dprice = dprice;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setGimg(String gimg) {
		this.gimg = gimg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsattr(String isattr) {
		this.isattr = isattr;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
