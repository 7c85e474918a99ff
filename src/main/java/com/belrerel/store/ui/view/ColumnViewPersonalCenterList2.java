/*
 * Builds a personal-center list from a style map. initView inflates column_layout and finds a
 * list, two grids and a title view. setPosition hides all four, reads the "next" style map and its
 * "centerList" rows, then shows only the list, backed by a new PersonalCenterListAdapter. For each
 * row the adapter parses the "id" value into a number that setIconAndName turns into an icon and
 * title, and it attaches a PersonalCenterTabClickListener that passes the same number to
 * setTabSelection for a press animation. styleMap and styleLIST are fields, so values stored by an
 * earlier setPosition call stay in use when a later map leaves them out.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 自定义适配器列表
 */
@SuppressLint("NewApi")
public class ColumnViewPersonalCenterList2 extends LinearLayout {
	
	/**
	 * Kept so the adapter can get the LayoutInflater service and setPosition can convert dp to
	 * pixels.
	 */
	private Context context;
	private ListViewForScrollView listview;
	private GridViewForScrollView mygrid;
	private LineGridViewForScrollView mylinegrid;
	/**
	 * Column count; setPosition sets it to 1 when the style id is 43.
	 */
	private int column=1;// 列数
	
	private LinkedHashTreeMap<String, Object> styleMap=null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST =null;
	private PersonalCenterListAdapter adapter;
	private View column_title_layout;
	
	/**
	 * 构造函数，载入布局文件
	 * @param context
	 */
	public ColumnViewPersonalCenterList2(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}

	/**
	 *	构造函数
	 * @param context
	 * @param attrs
	 */
	public ColumnViewPersonalCenterList2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ColumnViewPersonalCenterList2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	
	/**
	 * 初始化布局文件
	 * @param context
	 */
	private void initView(Context context){
		// Inflating with this as the root attaches column_layout's children directly, so the
		// findViewById calls below must run after it or they return null.
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		listview = (ListViewForScrollView)findViewById(R.id.listview);
		mygrid= (GridViewForScrollView) findViewById(R.id.mygrid);
		mylinegrid= (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
		column_title_layout=findViewById(R.id.column_title_layout);
	}
	
	/**
	 * 根据条目ID为图标和标题赋值
	 * @param mid 条目ID
	 * @param thepersonalcenterlaygeneralizeIcon 图标
	 * @param thepersonalcenterlaygeneralize 标题
	 */
	private void setIconAndName(int mid, ImageView thepersonalcenterlaygeneralizeIcon,TextView thepersonalcenterlaygeneralize){
		// Only ids 1 and 2 set content; any other id leaves the row's icon and text as they were.
		switch (mid) {
		case 1:
			thepersonalcenterlaygeneralizeIcon.setImageResource(R.drawable.wd_grfx2x);
			thepersonalcenterlaygeneralize.setText(getResources().getString(R.string.personal_distribution));
			break;
		case 2:
			thepersonalcenterlaygeneralizeIcon.setImageResource(R.drawable.wd_dpjm2x);
			thepersonalcenterlaygeneralize.setText(getResources().getString(R.string.store_franchise));
			break;
		}
	}
	
	/**
	 * Both known ids play the same 0.95 press-scale animation on the clicked row; other ids do
	 * nothing.
	 */
	private void setTabSelection(int mid,View v) {
		switch (mid) {
		case 1:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.95f);
			break;
		case 2:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.95f);
			break;
		}
	}
	
	/**
	 * 把数据填充进行布局
	 * @param dbMap
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> dbMap){
		// A 15dp top margin, converted to pixels for this context's density, is applied to the
		// list when it is shown.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ServiceUtils.dip2px(context, 15), 0, 0);
		// 显示对应布局
		column_title_layout.setVisibility(View.GONE);
		mylinegrid.setVisibility(View.GONE);
		mygrid.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		if (dbMap==null||dbMap.size()==0) {
			return ;
		}
			// Without a usable "next" entry, styleMap keeps whatever an earlier call stored.
			if (dbMap.get("next")==null||dbMap.get("next").equals("")) {
			}else{
				styleMap=(LinkedHashTreeMap<String, Object>) dbMap.get("next");
			}
			if (styleMap==null||styleMap.size()==0) {
			}else{
				// 列表数据
				if (styleMap.get("centerList")==null||styleMap.get("centerList").equals("")) {
				}else{
					// Rows also carry over from an earlier call when "centerList" is missing; the
					// adapter accepts null and then reports zero rows.
					styleLIST=	(ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("centerList");
				}
				// 样式ID
				if (styleMap.get("mid")==null||styleMap.get("mid").equals("")) {
					return;
				}else{
					// The id may arrive as a numeric string such as "43.0"; parsing it as a float
					// and truncating yields 43, while a non-numeric value throws
					// NumberFormatException.
					int mid=(int) Float.parseFloat(styleMap.get("mid").toString());
						if (mid==43) {
							column=1;
						}
					listview.setLayoutParams(params);
					listview.setVisibility(View.VISIBLE);
					// Each call builds a fresh adapter over the current rows rather than updating
					// the old one.
					if (adapter!=null) {
						adapter=null;
					}
					adapter=new PersonalCenterListAdapter(styleLIST);
					listview.setAdapter(adapter);
					// Called after setAdapter so it works from the new rows.
					ServiceUtils.setListViewHeightBasedOnChildren(listview);
					this.invalidate();
				}
			}
	}
	
	/**
	 * 列表每个条目的点击事件
	 * 
	 */
	class PersonalCenterTabClickListener implements OnClickListener{
		/**
		 * The constructor always overwrites this, so onClick never sees 10000.
		 */
		private int tabIndex = 10000;
		private View tabView;
		public PersonalCenterTabClickListener(int tabIndex,View tabView) {
			this.tabIndex = tabIndex;
			this.tabView = tabView;
		}
		@Override
		@Instrumented
		public void onClick(View v) {
			// The click is passed to VdsAgent before the row's own handling.
			VdsAgent.onClick(this, v);
			setTabSelection(tabIndex,tabView);
		}
		
	}
	
	/**
	 * 自定义适配器
	 *
	 */
	class PersonalCenterListAdapter extends BaseAdapter{  
		private ArrayList<LinkedHashTreeMap<String, Object>> items;  
		private LayoutInflater inflater = null;  
		
		public PersonalCenterListAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items ) {  
			this.items = items;  
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		}  
		
		/** 
		 * 返回条目数量，通常为List的长度 
		 */  
		public int getCount() {  
			// Null rows give a count of zero, so the list requests no row views.
			return items!=null? items.size():0;
		}  
		 
		/** 
		 * 返回此条目数据项 
		 */  
		public Object getItem(int position) {  
			return items.get(position);  
		}  
		 
		/** 
		 * 返回此条目的ID 
		 */  
		public long getItemId(int position) {  
			return position;  
		}  
		 
		/** 
		 * 返回对应此条目布局的view，可以为一个单一的view，也可以是复杂的容器view， 
		 * 比如本实例中返回一个包含了ImageView和TextView两个view的LinearLayout 
		 */  
		public View getView(int position, View convertView, ViewGroup parent) {  		    
			// View-holder reuse: a new row inflates the item layout and caches its four views in
			// the tag, while a recycled convertView reuses the cached holder.
			ViewHolder holder = null;  
			if (convertView == null) {  
				holder = new ViewHolder();    
				convertView = inflater.inflate(R.layout.column_item_lay_personal_center_list, null);  
				holder.layout = (LinearLayout) convertView.findViewById(R.id.personal_distribution_lay);  
				holder.icon = (ImageView) convertView.findViewById(R.id.the_personal_distribution);  
				holder.name = (TextView) convertView.findViewById(R.id.personal_distribution);  
				holder.divider = (TextView) convertView.findViewById(R.id.line);
				convertView.setTag(holder);  
			} else {  
				holder = (ViewHolder) convertView.getTag();  
			}  
			// The last row hides its divider but keeps its space (INVISIBLE, not GONE). With 3
			// rows, position 2 hides it and positions 0 and 1 show it. Visibility is set both ways
			// because rows are recycled.
			if (position == items.size() - 1) {  
				holder.divider.setVisibility(View.INVISIBLE);  
			} else {  
				holder.divider.setVisibility(View.VISIBLE);
			}  
			if (items!=null&&items.size()!=0) {
				if (items.get(position).get("id")==null||items.get(position).get("id").equals("")) {
				}else{
					// "id" is parsed the same way as "mid": "2.0" becomes 2, which selects the
					// store_franchise title and its icon.
					int mid=(int) Float.parseFloat(items.get(position).get("id").toString());
					setIconAndName(mid,holder.icon, holder.name);
					// A new listener is attached on every bind, so a recycled row always reports
					// its current item's id.
					holder.layout.setOnClickListener(new PersonalCenterTabClickListener(mid,holder.layout));
				}
			}
			return convertView;  
		}  

		/** 
		 *  存放控件
		 */  
		class ViewHolder {  
			public LinearLayout layout;  
			public ImageView icon;  
			public TextView name;  
			public TextView divider;
		}  
	}
}
