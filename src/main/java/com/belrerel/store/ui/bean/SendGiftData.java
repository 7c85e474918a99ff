/*
 * Plain get/set record for a gift: goods id and image, jname and pname, an order id and a price.
 * Every field is a String, starts as null and is stored without validation.
 */
package com.belrerel.store.ui.bean;

/**
 * 赠送礼物实体类
 */
public class SendGiftData {
	private String gid;
	private String gimg;
	private String jname;
	private String oid;
	private String pname;
	private String price;

	public String getGid() {
		return gid;
	}

	public String getGimg() {
		return gimg;
	}

	public String getJname() {
		return jname;
	}

	public String getOid() {
		return oid;
	}

	public String getPname() {
		return pname;
	}

	public String getPrice() {
		return price;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setGimg(String gimg) {
		this.gimg = gimg;
	}

	public void setJname(String jname) {
		this.jname = jname;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
