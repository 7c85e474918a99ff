/*
 * Renders a news module inside a scrollable page. setPosition first hides the three list widgets,
 * the title bar and the secondary title, then reads the module map. The title comes from "mname",
 * or from one of two string resources chosen by type. The news items come from "newsList" and the
 * module id from "mid", both inside the nested "next" map. Only the vertical list is ever shown:
 * it gets 5dp side padding and dividers, a new NewsAdapter, and a height fitted to its rows.
 * Because every call starts from everything hidden, the same view can be rebound to another map.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.NewsAdapter;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

/**
 * 风格 新闻动态
 */
@SuppressLint("NewApi")
public class ColumnViewNewestDynamic extends LinearLayout {
	private ListViewForScrollView listview;//纵向列表
	private GridViewForScrollView mygrid;//多格列表
	private LineGridViewForScrollView mylinegrid;//横向列表
	private View column_title_layout;//标题栏布局
	private TextView column_title;//view 标题
	private LinearLayout column_title_lay2;
	private Context context;
	private int column=1;
	/**
	 * Both are cleared at the start of every setPosition call, so data from an earlier map never
	 * carries over.
	 */
	private LinkedHashTreeMap<String, Object> styleMap = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;//新闻列表
	private NewsAdapter adapter;
	
	public ColumnViewNewestDynamic(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}
	public ColumnViewNewestDynamic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	public ColumnViewNewestDynamic(Context context, AttributeSet attrs,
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
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		mygrid = (GridViewForScrollView) findViewById(R.id.mygrid);
		mylinegrid = (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
		column_title_layout = findViewById(R.id.column_title_layout);
		column_title = (TextView) findViewById(R.id.column_title);
		column_title_lay2 = (LinearLayout) findViewById(R.id.column_title_lay2);
	}
	/**
	 * position Activity Fragment集合
	 */
	@SuppressWarnings("unchecked")
	public void setPosition(LinkedHashTreeMap<String, Object> map, int position, int type){
		//不显示所有列表
		mylinegrid.setVisibility(View.GONE);
		mygrid.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		//View title_layout setVisibility
		column_title_layout.setVisibility(View.GONE);
		//不显示广告的标题勾边文字
		column_title_lay2.setVisibility(View.GONE);
		// Returning here leaves the whole module collapsed, since every part was hidden just
		// above.
		if (map == null || map.size() == 0) return;
		//给模块标题赋值
		if (map.get("mname") == null || map.get("mname").equals("")){
			if(type == 2){
				column_title.setText(this.context.getResources().getString(R.string.the_affairs_network));
			}else{
				column_title.setText(this.context.getResources().getString(R.string.the_news_dynamic));
			}
		}else{
			column_title.setText(map.get("mname").toString());
		}
		styleMap = null;
		styleLIST = null;
		if (map.get("next") != null && !map.get("next").equals("")) {
			// styleMap is only set when next is present; otherwise it stays null.
			styleMap = (LinkedHashTreeMap<String, Object>) map.get("next");
		}
		// With no usable "next" map, the title text is set but nothing is visible, because the
		// title bar is still GONE.
		if (styleMap == null || styleMap.size()==0) return;
		//新闻列表集合
		if (styleMap.get("newsList") != null && !styleMap.get("newsList").equals("")) {
			// styleLIST likewise stays null when newsList is missing or empty.
			styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("newsList");
		}
		// The title bar depends only on the list having at least one item, not on "mid".
		if (styleLIST != null && styleLIST.size() != 0) {
			column_title_layout.setVisibility(View.VISIBLE);
		}
		// Without "mid" the list stays hidden even when news items exist, while the title bar may
		// already be showing.
		if (styleMap.get("mid") == null || styleMap.get("mid").equals("")) return;
		// Parsing through Float accepts numeric text such as "61.0", giving 61, which
		// Integer.parseInt would reject.
		int mid = (int) Float.parseFloat(styleMap.get("mid").toString());
		if(mid == 61){column=1;}
		listview.setVisibility(View.VISIBLE);
		//设置listview的内边距
		listview.setPaddingRelative(
				ServiceUtils.dip2px(context, 5), 
				0, 
				ServiceUtils.dip2px(context, 5),
				0
				);
		//设置listview项目间的间距高度
		listview.setDividerHeight(ServiceUtils.dip2px(context, 5));
		//设置adapter
		if(adapter!=null){adapter=null;}
		// A new adapter is built on every call, so the list reflects the latest map; position is
		// passed straight through to the adapter.
		adapter = new NewsAdapter(
				context, 
				styleLIST, 
				position
				);
		listview.setAdapter(adapter);
		//动态设置listview的高度
		ServiceUtils.setListViewHeightBasedOnChildren(listview);
		invalidate();
	}
}
