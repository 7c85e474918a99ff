/*
 * A wrap-content popup that shows an image and a ListView of rows, each row backed by a map of
 * string keys to values, and reports the tapped row to a Handler supplied by the caller. The
 * constructor hides both views; setData shows them and attaches a ShopListAdapter only for a
 * non-null, non-empty list. The adapter derives each row's label from the "platform" and "name"
 * keys. A row tap sends message what=1 with the row index as a String under "position", then
 * dismisses. A transparent background and the pop_layout touch check let a tap outside the box
 * close the window.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class MyPicPopupWindow extends PopupWindow implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private View mMenuView;
	private ImageView goods_image;
	private ListView listview;
	private ShopListAdapter adapter;
	/**
	 * Shared with the adapter's row listeners, which post the selection through it.
	 */
	private Handler handler;

	@SuppressWarnings("deprecation")
	public MyPicPopupWindow(Context context, final Handler handler, ArrayList<LinkedHashTreeMap<String, Object>> list) {
		super(context);
		this.context = context;
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.my_popupwindow, null);
		goods_image = (ImageView) mMenuView.findViewById(R.id.goods_image);
		listview = (ListView) mMenuView.findViewById(R.id.listview);
		goods_image.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		// Runs before setContentView; it only toggles visibility and sets the adapter on views
		// that are already inflated.
		setData(list);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// Dismisses on ACTION_UP at or beyond pop_layout's top or bottom edge, in mMenuView
			// coordinates; touches inside the band are consumed without effect.
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				int pop_layout_top = mMenuView.findViewById(R.id.pop_layout).getTop();// 获取弹出框位置的top值
				int pop_layout_bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();  
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {// 判断是否是单击屏幕
					if (y >= pop_layout_bottom || y <= pop_layout_top) {// top之上,bottom之下的区域才能销毁弹出框,消除一些误差
						dismiss();
					}
				}
				return true;
			}
		});

	}

	private void setData(ArrayList<LinkedHashTreeMap<String, Object>> list) {
		// A null or empty list leaves the image and list hidden and no adapter set.
		if (list == null || list.size() == 0) {
			return;
		}
		goods_image.setVisibility(View.VISIBLE);
		listview.setVisibility(View.VISIBLE);
		adapter = new ShopListAdapter(context, list);
		listview.setAdapter(adapter);
	}

	/**
	 * No view in this class registers this listener; it only forwards the click to VdsAgent.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
	}

	/**
	 * Adapter over the caller's list of maps; it keeps the list reference given to it, and item
	 * ids are simply the positions.
	 */
	class ShopListAdapter extends BaseAdapter {
		private ArrayList<LinkedHashTreeMap<String, Object>> list = null;
		private LayoutInflater inflater = null;

		public ShopListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.list = list;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// A null list counts as zero rows.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			// An index outside 0..getCount()-1 throws from the list lookup.
			return this.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ShopViewHolder stored as the view's tag;
		 * shopkeeper_popupwindow_list_item is inflated only when no convertView is supplied.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ShopViewHolder holder;
			if (convertView == null) {
				holder = new ShopViewHolder();
				// Inflated with a null parent, so the row root's XML layout params are not
				// applied.
				convertView = inflater.inflate(R.layout.shopkeeper_popupwindow_list_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ShopViewHolder) convertView.getTag();
			}
			if (list == null || list.size() == 0) {
				return convertView;
			}
			// Label rule: a non-empty "platform" of "1" picks the_shops, "2" picks the_market, and
			// anything else, including a missing value, picks the_chain_store; a non-empty "name"
			// then overrides it. For example, platform "2" with name "A" shows "A", and platform
			// "2" with no name shows the the_market text.
			String s_platform = "";
			if (list.get(position).get("platform")!=null && !list.get(position).get("platform").equals("")) {
				s_platform = list.get(position).get("platform").toString();
			}
			String s_name = "";
			if (s_platform.equals("1")) {
				s_name = context.getResources().getString(R.string.the_shops);
			} else if (s_platform.equals("2")) {
				s_name = context.getResources().getString(R.string.the_market);
			} else {
				s_name = context.getResources().getString(R.string.the_chain_store);
			}
			if (list.get(position).get("name")!=null && !list.get(position).get("name").equals("")) {
				s_name = list.get(position).get("name").toString();
			}
			holder.text.setText(s_name);
			// A fresh listener is set on every bind, so a recycled row always reports the position
			// it currently shows.
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// The index goes out as a decimal String, e.g. the fourth row as "3".
					bundle.putString("position", String.valueOf(position));
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
					dismiss();
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of one row, kept as the row view's tag.
		 */
		class ShopViewHolder {
			public LinearLayout layout;
			public TextView text;
		}
	}

}
