/*
 * Shows a fixed no-data placeholder: each constructor inflates no_data_layout into this
 * LinearLayout. setPosition accepts the module map but changes nothing, so the placeholder looks
 * the same whatever map is passed.
 */
package com.belrerel.store.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

/**
 * 风格无数据
 */
public class ColumnViewNoData extends LinearLayout {
	private Context context;
	public ColumnViewNoData(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}
	public ColumnViewNoData(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	public ColumnViewNoData(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	/**
	 * 视图的初始化 找控件ID
	 * @param context Activity实例
	 */
	private void initView(Context context) {
		// Passing this as root attaches the inflated layout as a child straight away, so no
		// addView follows.
		LayoutInflater.from(context).inflate(R.layout.no_data_layout, this);
	}
	/**
	 * position Activity Fragment集合
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> map){
		//只是显示无数据布局即可
	}
}
