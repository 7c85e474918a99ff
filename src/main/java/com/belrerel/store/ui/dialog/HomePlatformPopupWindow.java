/*
 * A full-width popup that lists platform names as tappable labels in a FlowLayout and reports the
 * tapped index to a Handler supplied by the caller. The constructor inflates the layout and hides
 * the title, divider and scroll area. setData shows them again only for a non-null, non-empty
 * list. setSearchAdapter builds one label per entry and colours the one at position as current.
 * Each label's click sends message what=1 carrying the index, then dismisses. Tapping the close
 * icon, or lifting a touch outside the pop_layout band, also dismisses the window.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.FlowLayout;
import com.belrerel.store.ui.view.VScrollView;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 首页平台切换弹出框
 */
@SuppressLint("InflateParams")
public class HomePlatformPopupWindow extends PopupWindow implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private View mMenuView;
	private RelativeLayout the_title_layout;//标题部分
	private ImageView icon_category;//关闭按钮
	private View line;
	private VScrollView scrollview;
	private FlowLayout platform_flowlayout;
	/**
	 * Receives the selection message; the label click listeners created in setSearchAdapter read
	 * it.
	 */
	private Handler handler;

	/**
	 * position is the index drawn as currently selected; a value outside 0..size-1 leaves every
	 * label in the normal colour.
	 */
	@SuppressWarnings("deprecation")
	public HomePlatformPopupWindow(Context context,final Handler handler,List<String> list,int position) {
		super(context);
		this.context = context;
		this.handler=handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.flowlayout_popupwindow, null);
		the_title_layout= (RelativeLayout) mMenuView.findViewById(R.id.the_title_layout);
		icon_category= (ImageView) mMenuView.findViewById(R.id.icon_category);
		line=mMenuView.findViewById(R.id.line);
		scrollview = (VScrollView) mMenuView.findViewById(R.id.scrollview);
		platform_flowlayout = (FlowLayout) mMenuView.findViewById(R.id.platform_flowlayout);//流式布局
		the_title_layout.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		scrollview.setVisibility(View.GONE);
		icon_category.setOnClickListener(this);
		// Must run after the views above are looked up and hidden, since it makes them visible
		// again when there is data.
		setData(list,position);//设置数据
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// Dismisses only on ACTION_UP whose y, in mMenuView coordinates, is on or beyond
			// pop_layout's top or bottom edge; for a box spanning 200..800, lifting at 850 or
			// exactly 200 closes the window, lifting at 500 does not. Returning true consumes
			// every touch that reaches mMenuView itself.
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				int pop_layout_top = mMenuView.findViewById(R.id.pop_layout).getTop();// 获取弹出框位置的top值
				int pop_layout_bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();  
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {//判断是否是单击屏幕
					if (y >= pop_layout_bottom || y <= pop_layout_top) {// top之上,bottom之下的区域才能销毁弹出框,消除一些误差
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	//平台列表赋值
	private void setData(List<String> list,int position) {
		// A null or empty list returns early, so the title, line and scroll view stay hidden.
		if (list == null||list.size()==0) {
			return;
		}
		the_title_layout.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		scrollview.setVisibility(View.VISIBLE);
		list.toArray(new String[list.size()]);
		setSearchAdapter(list, platform_flowlayout,position);
	}
	
	//流式布局
	private void setSearchAdapter(List<String> list, FlowLayout layout,final int position) {
		for (int i = 0; i < list.size(); i++) {
			// The FlowLayout is passed as parent with attachToRoot false, so the item gets layout
			// params matching that parent; it is attached explicitly by addView at the end of the
			// loop.
			View flow_layout = inflater.inflate(R.layout.search_item_layout, layout, false);
			final   TextView text = (TextView)flow_layout.findViewById(R.id.select_text);
			// Right and bottom padding of 20 and 15 dp, converted to pixels, space the labels
			// apart.
			flow_layout.setPadding(0,0,ServiceUtils.dip2px(context, 20),ServiceUtils.dip2px(context, 15));
			text.setBackgroundResource(R.drawable.shape_corner_white_background2);
			if(position==i){//当前选中项
				text.setTextColor(Database.colorvalue_default_maintone);
			}else {
				text.setTextColor(Database.colorvalue_font_main2);
			}
			text.setText(list.get(i));
			// Copied into a final local so each anonymous listener captures its own iteration's
			// index.
			final int intex=i;
			
			//平台点击监听
			text.setOnClickListener(new OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Only the tapped label is recoloured; the previously highlighted one keeps
					// its colour until the window closes right after.
					text.setTextColor(Database.colorvalue_default_maintone);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);
					// The index is stored as an int under "position". MyPicPopupWindow in this
					// package stores a String under the same key, so a receiver has to read each
					// popup's message differently.
					Message msg=new Message();
					Bundle bundle=new Bundle();
					bundle.putInt("position", intex);
					msg.setData(bundle);
					msg.what=1;
					handler.sendMessage(msg);
					dismiss();
				}
			});

			layout.addView(flow_layout);
		}
	}

	
	/**
	 * Only the close icon registers this listener; it plays the shrink animation and dismisses.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.icon_category:
			ServiceUtils.ButtonClickZoomInAnimation(icon_category, 0.85f);
			dismiss();
			break;
		default:
			break;
		}
	}
}
