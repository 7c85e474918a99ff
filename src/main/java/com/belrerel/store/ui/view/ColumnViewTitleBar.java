/*
 * Builds a title bar by inflating one of two layouts into itself and filling its left, middle and
 * right slot containers with button views. setPosition must be called first. It picks the layout,
 * looks up the slots, and then adds either a fixed default set of buttons chosen by moduleType or
 * the buttons listed under "left", "right" and "center" in a remote map. Each button comes from
 * the icon, search or text builders, which pick colours and icons and attach a TabClickListener
 * carrying an action number. On click, setTabSelection plays a press animation and then opens a
 * screen or finishes the hosting Activity. userGroup_bool is stored on each setPosition call and
 * switches navigation-bar type 1 from white to gray styling.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaiduMapsActivity;
import com.belrerel.store.ui.activity.BarCodeTestActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.SearchActivity;
import com.belrerel.store.ui.activity.SetUpActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * @Description:系统头图 title (生成UI)
 */
@SuppressLint({"NewApi","InflateParams"})
public class ColumnViewTitleBar extends LinearLayout {
	// The slot and title views stay null until setPosition inflates a layout and looks them up by
	// id, so nothing may touch them before that call.
	private TextView title_name_layout;
	//标题名称
	private TextView line_title;
	//线条

	private LinearLayout left_btn;
	//左边view
	private LinearLayout right_btn;
	//右边view
	private LinearLayout middle_btn;
	//中间view
	
	private Context context;
	// The builders use this inflater to create each button with a null parent, and the caller
	// attaches the result afterwards with addView.
	private LayoutInflater inflater;
	// Written by setPosition and read later by setUIView, so remote-configured buttons use the
	// same gray-or-white choice as the defaults.
	private boolean userGroup_bool = false;
	
	public ColumnViewTitleBar(Context context) {
		super(context);
		this.context = context;
		// No constructor inflates anything; the title bar stays empty until setPosition runs.
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public ColumnViewTitleBar(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ColumnViewTitleBar(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	/**
	 * 图标UI(灰色图标)
	 * @param mid 按钮类型
	 * @param nextMap 按钮配置
	 * @param moduleType 栏目类型
	 * @return
	 */
	private View getGrayIconUIView(int mid, LinkedHashTreeMap<String, Object> nextMap, int moduleType){
		// Inflating without a parent means the root's XML layout attributes are not applied, and
		// the view gets default LinearLayout params when it is added to a slot.
		View view = inflater.inflate(R.layout.column_item_titlebar_lay1, null);

		RelativeLayout layout_btn = (RelativeLayout) view.findViewById(R.id.layout_btn);
		TextView btn_text = (TextView) view.findViewById(R.id.btn_text);
		ImageView btn_pic = (ImageView) view.findViewById(R.id.btn_pic);
		
		// The colour is set before the switch, and moduleType 4 then hides the label, so icons in
		// that tab show without text.
		btn_text.setTextColor(Database.colorvalue_font_main);
		/**
		 * 我的tab
		 */
		if(moduleType==4){
			btn_text.setVisibility(View.GONE);
		}

		// The mid codes map to click actions: 28 scan to action 2, 30 settings to 4, 31 messages
		// to 5, and 10000 back to 6. Code 29 only clears padding and gets no icon or listener. Any
		// other mid returns the bare inflated layout with no listener.
		switch (mid) {
		case 28:
			/**
			 * 扫一扫
			 */
			if (nextMap != null && nextMap.size() != 0) {
				if (nextMap.get("mname") != null && !nextMap.get("mname").equals("")) {
					btn_text.setText(nextMap.get("mname").toString());// 文字
				} else {
					btn_text.setText(getResources().getString(R.string.scan_code));// 文字
				}
			} else {
				btn_text.setText(getResources().getString(R.string.scan_code));// 文字
			}
			btn_pic.setImageResource(R.drawable.fl_sm_gray2x);// 图标

			// 扫描二维码
			layout_btn.setOnClickListener(new TabClickListener(2, layout_btn));
			break;
		case 29:
			/**
			 * 购物车
			 */
			layout_btn.setPadding(0, 0, 0, 0);
			break;
		case 30:
			/**
			 * 设置
			 */
			if (nextMap != null && nextMap.size() != 0) {
				if (nextMap.get("mname") != null && !nextMap.get("mname").equals("")) {
					btn_text.setText(nextMap.get("mname").toString());// 文字
				} else {
					btn_text.setText(getResources().getString(R.string.set_up));// 文字
				}
			} else {
				btn_text.setText(getResources().getString(R.string.set_up));// 文字
			}
			btn_pic.setImageResource(R.drawable.fl_wd_sz2x);// 图标

			// 设置事件
			layout_btn.setOnClickListener(new TabClickListener(4, layout_btn));
			break;
		case 31:
			/**
			 * 消息中心
			 */
			if (nextMap != null && nextMap.size() != 0) {
				if (nextMap.get("mname") != null && !nextMap.get("mname").equals("")) {
					btn_text.setText(nextMap.get("mname").toString());// 文字
				} else {
					btn_text.setText(getResources().getString(R.string.the_news));// 文字
				}
			} else {
				btn_text.setText(getResources().getString(R.string.the_news));// 文字
			}
			btn_pic.setImageResource(R.drawable.wd_xxhz_12x);// 图标

			// 消息中心事件
			layout_btn.setOnClickListener(new TabClickListener(5, layout_btn));
			break;
		case 10000:
			/**
			 * 返回
			 */
			btn_text.setVisibility(View.GONE);
			btn_pic.setScaleType(ImageView.ScaleType.CENTER);
			ServiceUtils.setMargins(btn_pic,0,ServiceUtils.dip2px(context, 8),0,ServiceUtils.dip2px(context, 8));
			btn_pic.setImageResource(R.drawable.gg_fh2x);

			// 返回事件
			layout_btn.setOnClickListener(new TabClickListener(6, layout_btn));
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * 图标UI(白色图标)
	 * @param mid 按钮类型
	 * @param nextMap 按钮配置
	 * @param moduleType 栏目类型
	 * @return
	 */
	private View getWhiteIconUIView(int mid, LinkedHashTreeMap<String, Object> nextMap, int moduleType){
		// This builder mirrors getGrayIconUIView case by case, differing only in text colour and
		// drawables. A new mid code must be added to both builders, because setUIView and
		// setPosition call either one depending on styling.
		View view = inflater.inflate(R.layout.column_item_titlebar_lay1, null);

		RelativeLayout layout_btn = (RelativeLayout) view.findViewById(R.id.layout_btn);
		TextView btn_text = (TextView) view.findViewById(R.id.btn_text);
		ImageView btn_pic = (ImageView) view.findViewById(R.id.btn_pic);
		
		btn_text.setTextColor(Database.colorvalue_white);
		/**
		 * 我的tab
		 */
		if(moduleType==4){
			btn_text.setVisibility(View.GONE);
		}
		
		switch (mid) {
		case 28:
			/**
			 * 扫一扫
			 */
			if (nextMap != null && nextMap.size() != 0) {
				if (nextMap.get("mname") != null && !nextMap.get("mname").equals("")) {
					btn_text.setText(nextMap.get("mname").toString());// 文字
				} else {
					btn_text.setText(getResources().getString(R.string.scan_code));// 文字
				}
			} else {
				btn_text.setText(getResources().getString(R.string.scan_code));// 文字
			}
			btn_pic.setImageResource(R.drawable.sy_sm2x);// 图标

			// 扫描二维码
			layout_btn.setOnClickListener(new TabClickListener(2, layout_btn));
			break;
		case 29:
			/**
			 * 购物车
			 */
			layout_btn.setPadding(0, 0, 0, 0);
			break;
		case 30:
			/**
			 * 设置
			 */
			if (nextMap != null && nextMap.size() != 0) {
				if (nextMap.get("mname") != null && !nextMap.get("mname").equals("")) {
					btn_text.setText(nextMap.get("mname").toString());// 文字
				} else {
					btn_text.setText(getResources().getString(R.string.set_up));// 文字
				}
			} else {
				btn_text.setText(getResources().getString(R.string.set_up));// 文字
			}
			btn_pic.setImageResource(R.drawable.wd_sz2x);// 图标

			// 设置事件
			layout_btn.setOnClickListener(new TabClickListener(4, layout_btn));
			break;
		case 31:
			/**
			 * 消息中心
			 */
			if (nextMap != null && nextMap.size() != 0) {
				if (nextMap.get("mname") != null && !nextMap.get("mname").equals("")) {
					btn_text.setText(nextMap.get("mname").toString());// 文字
				} else {
					btn_text.setText(getResources().getString(R.string.the_news));// 文字
				}
			} else {
				btn_text.setText(getResources().getString(R.string.the_news));// 文字
			}
			btn_pic.setImageResource(R.drawable.wd_xxhz2x);// 图标

			// 消息中心事件
			layout_btn.setOnClickListener(new TabClickListener(5, layout_btn));
			break;
		case 10000:
			/**
			 * 返回
			 */
			btn_text.setVisibility(View.GONE);
			btn_pic.setScaleType(ImageView.ScaleType.CENTER);
			ServiceUtils.setMargins(btn_pic,0,ServiceUtils.dip2px(context, 8),0,ServiceUtils.dip2px(context, 8));
			btn_pic.setImageResource(R.drawable.smewm_fh);
			
			// 返回事件
			layout_btn.setOnClickListener(new TabClickListener(6, layout_btn));
			break;
		default:
			break;
		}
		return view;
	}
	
	/**
	 * 搜索UI
	 * @param isWhite true 白色 false 灰色
	 * @return
	 */
	private View getSearchUIView(boolean isWhite) {
		// isWhite picks white text on a white-transparent ellipse or main-font text on a
		// gray-transparent ellipse. Both variants open SearchActivity through action 1.
		View view = inflater.inflate(R.layout.column_item_titlebar_lay2, null);

		RelativeLayout layout_btn = (RelativeLayout) view.findViewById(R.id.layout_btn);
		TextView btn_text = (TextView) view.findViewById(R.id.btn_text);
		ImageView btn_pic = (ImageView) view.findViewById(R.id.btn_pic);
		if(isWhite){
			btn_text.setTextColor(Database.colorvalue_white);
			btn_text.setBackgroundResource(R.drawable.ellipse_whitetransparent_background_bg);
			btn_pic.setImageResource(R.drawable.sy_ss2x);
		}else{
			btn_text.setTextColor(Database.colorvalue_font_main);
			btn_text.setBackgroundResource(R.drawable.ellipse_graytransparent_background_bg);
			btn_pic.setImageResource(R.drawable.fl_ss2x);
		}
		// 跳转
		layout_btn.setOnClickListener(new TabClickListener(1,layout_btn));
		return view;
	}
	
	/**
	 * 文字UI
	 * @return
	 */
	private View getTextUIView(String titleName, boolean isWhite) {
		View view = inflater.inflate(R.layout.column_item_titlebar_lay3, null);

		TextView title_name = (TextView) view.findViewById(R.id.title_name);
		
		// A null or empty title leaves whatever text the layout defines.
		if(titleName !=null && !titleName.equals("")){
			title_name.setText(titleName);// 文字
		}
		if(isWhite){
			title_name.setTextColor(Database.colorvalue_white);
		}else{
			title_name.setTextColor(Database.colorvalue_font_main2);
		}
		return view;
	}
	
	/**
	 * 选择tab 
	 * @param index
	 */
	private void setTabSelection(int index,View v) {

		// The index is the number given to TabClickListener by the builders. Case 3 opens the map
		// screen with extra "from"="1", but no builder in this class assigns 3.
		switch (index) {
			case 1:
				// 搜索事件
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
				Intent intent = new Intent(context, SearchActivity.class);
				context.startActivity(intent);
				break;
			case 2:
				// 扫描二维码
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
				Intent intent_2 = new Intent(context, BarCodeTestActivity.class);
				context.startActivity(intent_2);
				break;
			case 3:
				// 地图
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
				Intent intent_3 = new Intent(context, BaiduMapsActivity.class);
				intent_3.putExtra("from", "1");
				context.startActivity(intent_3);
				break;
			case 4:
				// 设置
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
				Intent intent_4 = new Intent(context, SetUpActivity.class);
				context.startActivity(intent_4);
				break;
			case 5:
				// 消息中心
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.9f);
				break;
			// Back casts the context to Activity, so the view must have been created with an
			// Activity context, or the cast throws ClassCastException.
			case 6:
				// 返回
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);
				((Activity) context).finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 点击
	 * 
	 */
	class TabClickListener implements OnClickListener {
		/**
		 * The default of 10000 is always overwritten by the constructor; an unknown index reaches
		 * the default branch and does nothing.
		 */
		private int index = 10000;
		/**
		 * onClick ignores its parameter and animates this stored view, which the builders set to
		 * the same layout_btn the listener is attached to.
		 */
		private View v;
		public TabClickListener(int i, View v) {
			index = i;
			this.v = v;
		}
		
		@Override
		@Instrumented
		public void onClick(View v) {
			// The analytics hook records the click before the action runs.
			VdsAgent.onClick(this, v);
			setTabSelection(index, this.v);

		}
	}
	
	/**
	 * 给view的LinearLayout 布局加载UI
	 * @param layout view的LinearLayout 布局
	 * @param nextList UI list
	 * @param moduleType
	 */
	private void setUIView(LinearLayout layout, ArrayList<LinkedHashTreeMap<String, Object>> nextList, int moduleType){
		// Entries whose "mid" is missing or "" are skipped. The mid is parsed through Float so
		// that "28" and "28.0" both give 28, and "17.0" gives 17, the search view.
		for (int i = 0; i < nextList.size(); i++) {
			if(nextList.get(i).get("mid") !=null && !nextList.get(i).get("mid").equals("")){
				int mid = (int) Float.parseFloat(nextList.get(i).get("mid").toString());
				// Types 1, 4 and 55 get white styling, except type 1 with userGroup_bool set,
				// which gets gray. All other types get gray. Mid 17 always becomes a search box;
				// any other mid goes to an icon builder.
				if(moduleType==1||moduleType==4||moduleType==55){
					/**
					 * 我的tab、导航栏、固定banner头图
					 */
					
					if (userGroup_bool&&moduleType == 1) {
						/**
						 * 游客灰色
						 */
						if (mid == 17) {
							// 搜搜
							layout.addView(getSearchUIView(false));
						} else {
							layout.addView(getGrayIconUIView(mid, nextList.get(i), moduleType));
						}
					} else {
						if (mid == 17) {
							// 搜搜
							layout.addView(getSearchUIView(true));
						} else {
							layout.addView(getWhiteIconUIView(mid, nextList.get(i), moduleType));
						}
					}
					
				}else{
					/**
					 * 系统栏目
					 */
					if (mid == 17) {
						// 搜搜
						layout.addView(getSearchUIView(false));
					} else {
						layout.addView(getGrayIconUIView(mid, nextList.get(i), moduleType));
					}
				}
			}
		}
	}

	/**
	 * 设置UI
	 * @param nextMap
	 * @param title_text
	 * @param moduleType
	 * @param bool
	 * bool:true 单栏目系统头图
	 * bool:false 系统栏目、固定banner头图、导航栏、我的tab
	 */
	@SuppressWarnings({ "unchecked","rawtypes" })
	public void setPosition(LinkedHashTreeMap<String, Object> nextMap, String title_text, final int moduleType, boolean bool, boolean userGroup_bool){
		// Stored before any building, because setUIView reads the field rather than a parameter.
		this.userGroup_bool = userGroup_bool;

		// bool true always uses column_item_titlebar. bool false uses column_item_titlebar2 for
		// type 4 and column_item_titlebar otherwise. Each call inflates another copy into this
		// view.
		if(bool){
			// 单栏目系统头图
			LayoutInflater.from(context).inflate(R.layout.column_item_titlebar, this);
		}else{
			// 系统栏目、固定banner头图、导航栏、我的tab
			if(moduleType==4){
				/**
				 * 我的tab
				 */
				LayoutInflater.from(context).inflate(R.layout.column_item_titlebar2, this);
			}else{
				LayoutInflater.from(context).inflate(R.layout.column_item_titlebar, this);
			}
		}
		// The ids are looked up after inflation; both layouts must define all five ids, or these
		// fields are null and the calls below throw.
		left_btn = (LinearLayout) findViewById(R.id.left_btn);
		right_btn = (LinearLayout) findViewById(R.id.right_btn);
		middle_btn = (LinearLayout) findViewById(R.id.middle_btn);
		title_name_layout = (TextView) findViewById(R.id.title_name_layout);
		line_title = (TextView) findViewById(R.id.line_title);
		
		if(bool){
			// 单栏目系统头图
			line_title.setVisibility(View.VISIBLE);
			title_name_layout.setVisibility(View.VISIBLE);

			// In single-column mode, type 2 gets a back button plus a gray search box. Every other
			// type gets a back button plus a title in main-font colour.
			if(moduleType==2){
				/**
				 * 分类
				 */
				// 返回
				left_btn.addView(getGrayIconUIView(10000,null, moduleType));
				// 搜索
				middle_btn.addView(getSearchUIView(false));
			}else{
				/**
				 * 内容、活动页
				 */
				// 返回
				left_btn.addView(getGrayIconUIView(10000,null, moduleType));
				// 标题
				if(title_text !=null && !title_text.equals("")){
					title_name_layout.setText(title_text);// 文字
				}
				title_name_layout.setTextColor(Database.colorvalue_font_main2);
			}
		}else{
			// 系统栏目、固定banner头图
			title_name_layout.setVisibility(View.GONE);
			// The divider shows for every type except 1, 4 and 55; type 1 still shows it when
			// userGroup_bool is set.
			if(moduleType==4||moduleType==1||moduleType==55){
				/**
				 * 我的tab、导航栏、固定banner头图
				 */
				if (userGroup_bool&&moduleType == 1) {
					/**
					 * 游客灰色
					 */
					line_title.setVisibility(View.VISIBLE);
				} else {
					line_title.setVisibility(View.GONE);
				}
			}else{
				line_title.setVisibility(View.VISIBLE);
			}
			

			// With no remote config, the defaults follow moduleType. Type 4 gets white settings
			// and messages on the right. Type 1 gets scan, search and cart, gray or white per
			// userGroup_bool. Types 2 and 65 get gray scan, search and cart. Type 73 gets only a
			// gray search box. Type 55 gets a white title, and any other type gets a main-font
			// title.
			if(nextMap == null||nextMap.equals("")||nextMap.size()==0){

				if(moduleType==4){
					/**
					 * 我的tab
					 */
					// 右边自己添加
					right_btn.addView(getWhiteIconUIView(30,null, moduleType));
					right_btn.addView(getWhiteIconUIView(31,null, moduleType));
				}else{
					if (moduleType == 1) {
						/**
						 * 导航栏
						 */
						if (userGroup_bool) {
							/**
							 * 游客灰色
							 */
							left_btn.addView(getGrayIconUIView(28, null, moduleType));
							// 搜搜
							middle_btn.addView(getSearchUIView(false));
							right_btn.addView(getGrayIconUIView(29, null, moduleType));
						} else {
							left_btn.addView(getWhiteIconUIView(28, null, moduleType));
							// 搜搜
							middle_btn.addView(getSearchUIView(true));
							right_btn.addView(getWhiteIconUIView(29, null, moduleType));
						}
					}else{

						if(moduleType==2||moduleType==65){
							/**
							 * 分类
							 */
							// 左边
							left_btn.addView(getGrayIconUIView(28,null, moduleType));
							// 中间
							middle_btn.addView(getSearchUIView(false));
							// 右边
							right_btn.addView(getGrayIconUIView(29,null, moduleType));
						}else{
							if(moduleType==73){
								// 中间
								middle_btn.addView(getSearchUIView(false));

							}else{

								if(moduleType==55){
									// 中间
									middle_btn.addView(getTextUIView(title_text,true));
								}else{
									// 中间
									middle_btn.addView(getTextUIView(title_text,false));
								}
							}
						}

					}
				}
			}else{
				/**
				 * 远程配置的左边、右边、中间按钮
				 */
				if(nextMap.get("left") !=null && !nextMap.get("left").equals("")){
					// The value must be an ArrayList of maps. Another list type fails this cast,
					// and non-map elements fail when setUIView reads them.
					ArrayList<LinkedHashTreeMap<String, Object>> nextList = (ArrayList<LinkedHashTreeMap<String, Object>>) nextMap.get("left");
					if(nextList !=null && !nextList.equals("") && nextList.size() != 0){
						setUIView(left_btn, nextList, moduleType);
					}
				}
				if(nextMap.get("right") !=null && !nextMap.get("right").equals("")){
					ArrayList<LinkedHashTreeMap<String, Object>> nextList = (ArrayList<LinkedHashTreeMap<String, Object>>) nextMap.get("right");
					if(nextList !=null && !nextList.equals("") && nextList.size() != 0){
						setUIView(right_btn, nextList, moduleType);
					}
				}
				if(nextMap.get("center") !=null && !nextMap.get("center").equals("")){
					ArrayList<LinkedHashTreeMap<String, Object>> nextList = (ArrayList<LinkedHashTreeMap<String, Object>>) nextMap.get("center");
					if(nextList !=null && !nextList.equals("") && nextList.size() != 0){
						setUIView(middle_btn, nextList, moduleType);
					}
				}
			}
		}
		// Requests a redraw after the slots have changed.
		invalidate();
	}
	
	// Opens cls only when Database.USER_MAP exists and holds a non-empty "token"; otherwise it
	// opens LoginActivity instead.
	public void startIntent(Class cls) { 
		if (Database.USER_MAP !=null && !Database.USER_MAP.equals("") &&
				Database.USER_MAP.get("token") !=null && !Database.USER_MAP.get("token").equals("")) { 
			Intent intent = new Intent(context, cls);
			context.startActivity(intent);
		} else { 
			Intent intent_login = new Intent(context, LoginActivity.class); 
			context.startActivity(intent_login);
		}
	}
}
