/*
 * Holds one goods category: its id, title, a count and its list of GoodsData. The count is a
 * separate field and is not derived from the list's size.
 */
package com.belrerel.store.ui.bean;

import java.util.List;

/**
 * 物品类别列表实体类
 */
public class Catogray {
	private int count;
	private String id;
	private List<GoodsData> list;
	private String title;
	public int getCount() {
		return count;
	}
	public String getId() {
		return id;
	}
	public List<GoodsData> getList() {
		return list;
	}
	public String getTitle() {
		return title;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setList(List<GoodsData> list) {
		this.list = list;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
