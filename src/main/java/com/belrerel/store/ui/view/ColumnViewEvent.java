/*
 * A LinearLayout that shows one mall activity column as a list of clickable images, built from a
 * server map on each setPosition call. setPosition hides every container, then reads the "next"
 * map and its "activity" list. It sets the list's top margin from the position, and when "next"
 * has a "mid" it gives the list a fresh EventImageAdapter and resizes the list to its rows. The
 * adapter loads each item's "pic" and opens MallEventActivity with the item's "aid" on tap. The
 * adapter borrows the enclosing view's context field, so each constructor stores that field before
 * anything else can use it.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.MallEventActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 商城的动态栏目-活动
 */
@SuppressLint("NewApi")
public class ColumnViewEvent extends LinearLayout{
	public ColumnViewEvent(Context context) {
		super(context);
		// The field is read later by setPosition for dip conversion and by the adapter for its
		// inflater and activity launches.
		this.context=context;
		initView(context);
	}
	public ColumnViewEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}
	public ColumnViewEvent(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	private Context context;
	private View view_layout;//总的布局容器
	private View column_title_layout;//栏目标题的容器
	private TextView column_title;//栏目标题
	private LinearLayout column_title_lay2;//栏目标题大图
	private EventImageAdapter adapter;
	private ListViewForScrollView listview;
	private LineGridViewForScrollView mylinegrid;
	private GridViewForScrollView mygrid;
	private LinkedHashTreeMap<String, Object> styleMap = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;
	/**
	 * Inflates column_layout with this view as the parent, so the findViewById calls below search
	 * the new children. Only the list view is filled by this class; the grids and titles are just
	 * kept hidden.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		view_layout = findViewById(R.id.column_layout);
		listview =  (ListViewForScrollView) findViewById(R.id.listview);
		mygrid =  (GridViewForScrollView) findViewById(R.id.mygrid);
		mylinegrid =  (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
		column_title_layout=findViewById(R.id.column_title_layout);
		column_title=(TextView) findViewById(R.id.column_title);
		column_title_lay2=(LinearLayout)findViewById(R.id.column_title_lay2);
	}

	/**
	 * Binds one activity column from the server map. All containers are hidden first, whatever an
	 * earlier bind left visible; the list view shows again only for a style map with a mid.
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> styleItemMap,int position) {
		mylinegrid.setVisibility(View.GONE);
		mygrid.setVisibility(View.GONE);
		column_title_layout.setVisibility(View.GONE);
		column_title_lay2.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		
		if(styleItemMap!=null&&styleItemMap.size()!=0){
			// Reset on every call so a map without "next" does not reuse the map from an earlier
			// bind.
			styleMap=null;
			// A blank string counts as absent; when present, "next" is expected to hold a nested
			// map.
			if (styleItemMap.get("next")!=null&&!styleItemMap.get("next").equals("")) {
				styleMap=(LinkedHashTreeMap<String, Object>) styleItemMap.get("next");
			} 
			if(styleMap!=null&&styleMap.size()!=0){
				// When "activity" is missing, the adapter gets null and getCount reports 0 rows.
				styleLIST=null;
				if (styleMap.get("activity")!=null&&!styleMap.get("activity").equals("")) {
					styleLIST=(ArrayList<LinkedHashTreeMap<String, Object>>) styleMap.get("activity");
				}
				// The first column sits flush at the top, and later columns get an 8dp top gap
				// converted to pixels.
				if(position==0){
					ServiceUtils.setMargins(listview, 0, 0, 0, 0);
				}else{
					ServiceUtils.setMargins(listview, 0, ServiceUtils.dip2px(context, 8), 0, 0);
				}
				if (styleMap.get("mid")!=null&&!styleMap.get("mid").equals("")) {
					// Parsed through Float and truncated, so a mid of "3.0" becomes 3.
					int id=(int)Float.parseFloat(styleMap.get("mid").toString());
					//栏目的是动态栏目
					listview.setVisibility(View.VISIBLE);
					if(adapter!=null){
						adapter=null;
					}
					adapter=new EventImageAdapter(styleLIST,id);
					listview.setAdapter(adapter);
					listview.setDividerHeight(0);
					// Runs after setAdapter so the height is measured from the new rows.
					ServiceUtils.setListViewHeightBasedOnChildren(listview);
					this.invalidate();
				}
			}
		}
	}
	/**
	 * Turns the activity list into one image row per entry.
	 */
	class EventImageAdapter extends BaseAdapter {
		class EventImageViewHolder {
			public ImageView image;
		}
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> items;
		private int style;
		public EventImageAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items,int style) {
			this.items = items;
			this.style=style;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}
		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			EventImageViewHolder holder = null;
			// Recycles rows through a holder kept in the view tag, so each row is inflated only
			// once.
			if (convertView == null) {
				holder = new EventImageViewHolder();
				convertView = inflater.inflate(R.layout.column_item_lay_event, null);
				holder.image=(ImageView)convertView.findViewById(R.id.event_image);
				convertView.setTag(holder);
			} else {
				holder = (EventImageViewHolder) convertView.getTag();
			}
			if(items!=null&&items.size()!=0){
				holder.image.setVisibility(View.VISIBLE);
				bindImage(position,holder.image);
			}
			return convertView;
		}
		/**
		 * A missing or blank "pic" passes an empty URL to ImageLoader. The click listener is
		 * replaced on each bind, so a recycled row opens the activity for its current position.
		 */
		private void bindImage(final int position, ImageView image) {
			String img="";
			if (items.get(position).get("pic")!=null&&!items.get(position).get("pic").equals("")) {
				img=items.get(position).get("pic").toString();
			}
			ImageLoader.setPicture(img, image, ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.98F);
					if(items!=null&&items.size()!=0){
						String aid="";
						// When "aid" is missing, the activity still starts, with an empty "aid"
						// extra.
						if (items.get(position).get("aid")!=null&&!items.get(position).get("aid").equals("")) {
							aid=items.get(position).get("aid").toString();
						}
						//商城活动
						Intent intent_event = new Intent(context,MallEventActivity.class);
						intent_event.putExtra("aid", aid);
						context.startActivity(intent_event);
					}
				}
			});
			
		}
	}
}
