/*
 * Builds a bottom navigation bar of tabs from a list of menu entries and switches the visible
 * fragment in a shared container when a tab is picked. setPosition must be called first: it stores
 * the fragment manager and data, inflates one tab view per entry with a recognised id, records
 * each tab in viewList and selects the first recorded tab. Each click runs setTabSelection, which
 * resets every icon through resetBtn, hides all created fragments, then either creates the tab's
 * fragment through initialiseFragments or shows the existing one through showFragments, all in one
 * transaction. The fragment and mHomeBool fields hold shared state that records which tab ids
 * already have a fragment, so each id gets at most one fragment.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.fragment.BaseFragment;
import com.belrerel.store.ui.fragment.FragmentCategory;
import com.belrerel.store.ui.fragment.FragmentExpress;
import com.belrerel.store.ui.fragment.FragmentHome;
import com.belrerel.store.ui.fragment.FragmentHomePlatform;
import com.belrerel.store.ui.fragment.FragmentNews;
import com.belrerel.store.ui.fragment.FragmentSugoo;
import com.belrerel.store.ui.fragment.FragmentVideo;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义View
 *

 */
@SuppressLint("NewApi")
public class ColumnViewHomeTablayout extends LinearLayout {
 
	/**
	 * Container that receives one inflated tab view per recognised menu entry; hidden when there
	 * is at most one entry or a tab with id 86.
	 */
	private LinearLayout bottom_lay;

	/**
	 * Supplied by setPosition; setTabSelection opens a transaction on it, so selecting a tab
	 * before setPosition has run fails on a null manager.
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * Menu entries read by key "mid" (tab id) and "mname" (label); an entry's index here is the
	 * position handed to initialiseFragments to pick the data for that tab's fragment.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> homeData_LIST;
	
	/**
	 * One map per created fragment, keyed "mid" (tab id string) and "fragment" (the instance);
	 * hideFragments and showFragments walk this list.
	 */
	private List<HashMap<String, Object>> fragment=new ArrayList<>();
	
	/**
	 * Tab id to true once a fragment has been added for that id; setTabSelection checks it to
	 * choose between creating and showing.
	 */
	private HashMap<String, Object> mHomeBool=new HashMap<String, Object>();
	
	/**
	 * The caller's list, appended to by setPosition; each entry holds "mid", "position",
	 * "imageview" and "textView" for one tab and is used by resetBtn to restore the unselected
	 * look.
	 */
	private List<HashMap<String, Object>> viewList;
	
	/**
	 * When true, every tab other than 2, 55, 65, 73 and 86 gets a FragmentHome, and the status bar
	 * is set to white for tabs 1, 4 and 55.
	 */
	private boolean homeShop=false;
	
	/**
	 * Compared with "1" to choose FragmentHomePlatform for tab 1 and to skip UpdateSCart and use a
	 * white status bar for that tab.
	 */
	private String userGroup="";
	
	private Context context;
	
	/**
	 * Divider shown and hidden together with bottom_lay.
	 */
	private TextView line_title;
	
	/**
	 * All three constructors keep the context for later inflation and image loading, then inflate
	 * the container layout.
	 */
	@SuppressWarnings("deprecation")
	public ColumnViewHomeTablayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}

	@SuppressWarnings("deprecation")
	public ColumnViewHomeTablayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}

	@SuppressWarnings("deprecation")
	public ColumnViewHomeTablayout(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}
	/**
	 * Hides every created fragment in the given transaction so that only the fragment shown or
	 * added afterwards in the same transaction remains visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if(fragment==null||fragment.equals("")||fragment.size()==0) {
			return;
		}
		for(int i=0;i<fragment.size();i++) {
			// Entries with no fragment instance are skipped.
			if(fragment.get(i).get("fragment")== null){
				continue;
			}
			transaction.hide((Fragment) fragment.get(i).get("fragment"));
		}
	}
	
	/**
	 * Inflates the layout into this view and looks up the tab bar and divider; both start hidden
	 * by setPosition until the entry count is known.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.column_layout_home_tablayout, this);
		bottom_lay = (LinearLayout) findViewById(R.id.bottom_lay);
		line_title = (TextView) findViewById(R.id.line_title);
	}
	
	/**
	 * Creates the fragment for a tab the first time it is selected, adds it to the content
	 * container in the caller's transaction and records it in both fragment and mHomeBool so later
	 * selections only show it.
	 */
	private void initialiseFragments(int position,FragmentTransaction transaction,String tabId) {
		BaseFragment f1 = null;
		
		// The whole entry at this position is serialised to JSON and passed to the new fragment,
		// so position must be a valid index into homeData_LIST.
		String homeData = JsonHelper.toJson(homeData_LIST.get(position));
		
		if(tabId.equals("2")) {
			f1 = FragmentCategory.newInstance(homeData);
		}else if(tabId.equals("55")) {
			f1 =FragmentNews.newInstance(homeData);
		}else if(tabId.equals("65")) {
			f1 =FragmentSugoo.newInstance(homeData);
		}else if(tabId.equals("73")) {
			f1 =FragmentVideo.newInstance(homeData);
		}else if(tabId.equals("86")) {
			// Tab 86 receives its tab id string instead of the entry's JSON.
			f1 =FragmentExpress.newInstance(tabId);
		}else if(homeShop) {
			f1 =FragmentHome.newInstance(homeData);
		}else  if(tabId.equals("1") && userGroup != null && userGroup.equals("1")) {
			f1 =FragmentHomePlatform.newInstance(homeData);
		}else {
			f1 =FragmentHome.newInstance(homeData);	
		}
		transaction.add(R.id.id_content, f1);
		HashMap<String, Object> hfragment=new HashMap<String, Object>();
		hfragment.put("mid", tabId);
		hfragment.put("fragment", f1);
		fragment.add(hfragment);
		// Marking the id here is what makes the next selection of this tab take the show path
		// instead of adding a second fragment.
		mHomeBool.put(tabId, true);
	}
	/**
	 * 重置菜单为默认样式
	 */
	private void resetBtn() {
		
		// Puts every recorded tab back to its unselected icon and label colour before
		// setTabSelection applies the selected look to one tab.
		if(viewList==null||viewList.size()==0) {
			return;
		}
		for(int s=0;s<viewList.size();s++) {
			if(viewList.get(s).get("mid")==null||viewList.get(s).get("mid").equals("")) {
				continue;
			}
			// Parsing through float accepts ids written with a decimal part; for example "55.0"
			// truncates to 55 and takes the 55 branch.
			int currentMenuId=(int) Float.parseFloat(viewList.get(s).get("mid").toString());
			switch (currentMenuId) {
				case 1:
					// Each branch first sets the bundled unselected drawable and label colour,
					// then passes the same ImageView and file name to
					// ServiceUtils.setSDCardBitmap, which runs after the bundled drawable is set;
					// ids without a case, such as 86, keep whatever they showed.
					setDrawableString(s,R.drawable.gg_sy_12x);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_sy_12x.png",ScaleType.FIT_CENTER,context);
					break;
				case 2://分类
					setDrawableString(s,R.drawable.gg_fl_12x);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_fl_12x.png",ScaleType.FIT_CENTER,context);
					break;
				case 3://购物车
					setDrawableString(s,R.drawable.gg_gwc_12x);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_gwc_12x.png",ScaleType.FIT_CENTER,context);
					break;
				case 4://我的
					setDrawableString(s,R.drawable.gg_wd_12x);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_wd_12x.png",ScaleType.FIT_CENTER,context);
					break;
				case 55:
					setDrawableString(s, R.drawable.gg_xw_12x);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_xw_12x.png",ScaleType.FIT_CENTER,context);
					break;
				case 65:// 快速购物
					setDrawableString(s,R.drawable.gg_ksgw_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_ksgw_1.png",ScaleType.FIT_CENTER,context);
					break;
				case 68:// 自定义导航
					setDrawableString(s,R.drawable.gg_zdy_1_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_zdy_1_1.png",ScaleType.FIT_CENTER,context);
					break;
				case 69:
					setDrawableString(s,R.drawable.gg_zdy_2_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_zdy_2_1.png",ScaleType.FIT_CENTER,context);
					break;
				case 70:
					setDrawableString(s,R.drawable.gg_zdy_3_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_zdy_3_1.png",ScaleType.FIT_CENTER,context);
					break;
				case 71:
					setDrawableString(s,R.drawable.gg_zdy_4_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_zdy_4_1.png",ScaleType.FIT_CENTER,context);
					break;
				case 72:
					setDrawableString(s,R.drawable.gg_zdy_5_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_zdy_5_1.png",ScaleType.FIT_CENTER,context);
					break;
				case 73://视频
					setDrawableString(s,R.drawable.gg_sp_1);
					ServiceUtils.setSDCardBitmap((ImageView) viewList.get(s).get("imageview"), "gg_sp_1.png",ScaleType.FIT_CENTER,context);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Unselected styling for the tab at an index in viewList: bundled icon plus the main font
	 * colour.
	 */
	private void setDrawableString(int index, int resId) {
		((ImageView) viewList.get(index).get("imageview")).setImageResource(resId);
		((TextView) viewList.get(index).get("textView")).setTextColor(Database.colorvalue_font_main);
	}
	/**
	 * Selected styling: bundled icon plus the default main tone colour for the label.
	 */
	private void setDrawableString(ImageView imageView, TextView textView, int resId) {
		imageView.setImageResource(resId);
		textView.setTextColor(Database.colorvalue_default_maintone);
	}
	/**
	 * Shows the first fragment recorded under this tab id, then stops; for tab 1 it also refreshes
	 * the cart view through UpdateSCart.
	 */
	private void showFragments(FragmentTransaction transaction,String mid) {
		for(int i=0;i<fragment.size();i++) {
			if(fragment.get(i).get("mid")== null || !fragment.get(i).get("mid").equals(mid)){
				continue;
			}
			
			if(fragment.get(i).get("fragment")==null){
				continue;
			}
			transaction.show((Fragment) fragment.get(i).get("fragment"));
			// The UpdateSCart cast matches initialiseFragments: tab 1 holds a FragmentHome when
			// homeShop is true or userGroup is not "1", and a FragmentHomePlatform otherwise,
			// which is why the userGroup "1" branch does nothing.
			if(mid.equals("1")) {
				if(homeShop) {
					((FragmentHome)fragment.get(i).get("fragment")).UpdateSCart();
				}else if (userGroup != null && userGroup.equals("1")) {

				} else {
					((FragmentHome)fragment.get(i).get("fragment")).UpdateSCart();
				}
			}else if(mid.equals("2")) {
			}else if(mid.equals("55")) {
			}else if(mid.equals("65")) {
			}else if(mid.equals("73")) {
			}
			// Leaves after the first matching fragment, so at most one fragment is shown per call.
			break;
		}
	}
	
	
	/**
	 * Click handler bound to one tab view; it keeps the tab's index in homeData_LIST, its id and
	 * its icon and label views so a click can reselect that tab.
	 */
	private class TabClickListener implements OnClickListener {
		private int position;
		private String tabId = "1";
		private ImageView imageView;
		private TextView textView;

		public TabClickListener(int position, String tabId, ImageView imgView, TextView txtView) {
			this.tabId = tabId;
			this.imageView = imgView;
			this.textView = txtView;
			this.position = position;
		}

		@Override
		@Instrumented
		public void onClick(View arg0) {
			// The GrowingIO agent receives the click before the tab switch runs.
			VdsAgent.onClick(this, arg0);
			setTabSelection(position, tabId, imageView, textView);
		}

	}
	
	
	/**
	 * Stores the fragment manager and data, rebuilds the tab bar from homeData_LIST and selects
	 * the first recorded tab; later clicks rely on the fields set here.
	 */
	public void setPosition(FragmentManager fragmentManager,ArrayList<LinkedHashTreeMap<String, Object>> homeData_LIST,List<HashMap<String, Object>> viewList,boolean homeShop,String userGroup){
		this.fragmentManager = fragmentManager;
		this.homeData_LIST = homeData_LIST;
		this.viewList = viewList;
		this.homeShop = homeShop;
		this.userGroup = userGroup;
		// Bar and divider start hidden; with a null or empty list the method stops here and no tab
		// is selected.
		bottom_lay.setVisibility(View.GONE);
		line_title.setVisibility(GONE);
		if(this.homeData_LIST==null||this.homeData_LIST.size()==0) {
			invalidate();
			return;
		}
		// A single entry still gets a tab and a fragment, but the bar stays hidden because one tab
		// has nothing to switch to.
		if(this.homeData_LIST.size()>1){
			bottom_lay.setVisibility(View.VISIBLE);
			line_title.setVisibility(VISIBLE);
		}
		// Old tab views are removed, but viewList is not cleared here, so repeated calls append
		// further entries to the caller's list.
		bottom_lay.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Each tab view gets weight 1.0, so the bar's spare space is divided evenly among them.
		param.weight = 1.0f;
		for (int i = 0; i < this.homeData_LIST.size(); i++) {
			HashMap<String, Object> tab=new HashMap<String, Object>();
			@SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.column_item_lay_navigation, bottom_lay, false);
			LinearLayout home_page_lay = (LinearLayout) view.findViewById(R.id.home_page_lay);
			ImageView home_page_img = (ImageView) view.findViewById(R.id.home_page_img);
			TextView home_page = (TextView) view.findViewById(R.id.home_page);

			String tabId = "1";
			
			// An entry with no or empty "mid" is treated as tab "1".
			if (this.homeData_LIST.get(i).get("mid") != null && !this.homeData_LIST.get(i).get("mid").equals("")) {
				tabId = this.homeData_LIST.get(i).get("mid").toString();
			}
			
			int currentMenuId=(int) Float.parseFloat(tabId);
			
			switch (currentMenuId) {
				case 1:
					home_page_img.setImageResource(R.drawable.gg_sy_12x);
					break;
				case 2://分类
					home_page_img.setImageResource(R.drawable.gg_fl_12x);
					break;
				case 3://购物车
					home_page_img.setImageResource(R.drawable.gg_gwc_12x);
					break;
				case 4://我的
					home_page_img.setImageResource(R.drawable.gg_wd_12x);
					break;
				case 55:
					home_page_img.setImageResource(R.drawable.gg_xw_12x);
					break;
				case 65:// 快速购物
					home_page_img.setImageResource(R.drawable.gg_ksgw_1);
					break;
				case 68:// 自定义导航
					home_page_img.setImageResource(R.drawable.gg_zdy_1_1);
					break;
				case 69:
					home_page_img.setImageResource(R.drawable.gg_zdy_2_1);
					break;
				case 70:
					home_page_img.setImageResource(R.drawable.gg_zdy_3_1);
					break;
				case 71:
					home_page_img.setImageResource(R.drawable.gg_zdy_4_1);
					break;
				case 72:
					home_page_img.setImageResource(R.drawable.gg_zdy_5_1);
					break;
				case 73://视频
					home_page_img.setImageResource(R.drawable.gg_sp_1);
					break;
				// Tab 86 hides the bar and divider; since they are only made visible before the
				// loop, they stay hidden for the rest of this call whatever tabs follow.
				case 86:
					home_page_img.setImageResource(R.drawable.gg_sp_1);
					bottom_lay.setVisibility(View.GONE);
					line_title.setVisibility(GONE);
					break;
				// An id without a case gets no view, no listener and no viewList entry; later tabs
				// keep their own index i, so their position still points at the right entry in
				// homeData_LIST.
				default:
					continue;
			}
			if (this.homeData_LIST.get(i).get("mname") != null && !this.homeData_LIST.get(i).get("mname").equals("")) {
				home_page.setText(this.homeData_LIST.get(i).get("mname").toString());
			}
			// Only a tab added while viewList is still empty becomes focusable; each tab after it
			// is added to a non-empty list and is set not focusable.
			if(viewList.isEmpty()){
				home_page_lay.setFocusable(true);
			} else {
				home_page_lay.setFocusable(false);
			}
			home_page_lay.setOnClickListener(new TabClickListener(i, tabId, home_page_img, home_page));
			//保存数据
			tab.put("mid",tabId);
			tab.put("position",i);
			tab.put("imageview",home_page_img);
			tab.put("textView",home_page);
			// Recording the tab here lets resetBtn restyle it and lets the selection below find
			// the first tab with its original homeData_LIST index.
			viewList.add(tab);
			bottom_lay.addView(view, param);
		}
		// The first entry in viewList is selected automatically, with the homeData_LIST index
		// that entry was built from.
		if(viewList!=null&&!viewList.equals("")&&viewList.size()!=0){
			if(viewList.get(0).get("mid")!=null&&!viewList.get(0).get("mid").equals("")){
				setTabSelection((Integer)viewList.get(0).get("position"),viewList.get(0).get("mid").toString(), (ImageView)viewList.get(0).get("imageview"), (TextView)viewList.get(0).get("textView"));
			}
		}
		invalidate();
	}
	/**
	 * 选择选项卡
	 * @param position
	 * @param tabId
	 * @param imageView 导航图标
	 * @param textView 导航标签
	 */
	public void setTabSelection(int position,String tabId, ImageView imageView, TextView textView) {
		// Videos are released before the switch so playback does not continue in a fragment that
		// is about to be hidden.
		KSYunMediaPlayer.releaseAllVideos();
		// Reset must run before the selected icon is applied below, otherwise it would overwrite
		// the selected look with the unselected one.
		resetBtn();// 重置全部导航样式
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Every created fragment is hidden in this transaction; the chosen one is then added or
		// shown in the same transaction, so the switch takes effect in the single commit at the
		// end.
		hideFragments(transaction);
		
		// A tab id that does not parse as a number throws here; ids without a case still run the
		// hide step, so the commit leaves every fragment hidden.
		int currentMenuId=(int) Float.parseFloat(tabId);
		switch (currentMenuId) {
		case 1:
			boolean currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_sy_22x.png",ScaleType.FIT_CENTER,context);
			// When setSDCardBitmap returns true, the bundled selected drawable is set and the
			// label gets the main tone colour; when it returns false, neither the icon nor the
			// label colour is changed here.
			if(currentDrawable){
				setDrawableString(imageView, textView, R.drawable.gg_sy_22x);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("1")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				// Same order of checks as initialiseFragments: homeShop first, then userGroup "1",
				// then the main tone for a plain FragmentHome.
				if(homeShop){
					ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
				}else if (userGroup != null && userGroup.equals("1")) {//判断新框加是否为首页
					ActivityUtils.setStatusBarBackgroundColor(context,Database.colorvalue_white);
				} else {
					ActivityUtils.setStatusBarBackgroundColor(context,Database.colorvalue_default_maintone);
				}
			}
			break;
		case 2:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_fl_22x.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView, textView, R.drawable.gg_fl_22x);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("2")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 3:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_gwc_22x.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView, textView, R.drawable.gg_gwc_22x);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("3")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 4:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_wd_22x.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView, textView, R.drawable.gg_wd_22x);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("4")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				if(homeShop){
					ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
				} else {
					ActivityUtils.setStatusBarBackgroundColor(context,Database.colorvalue_default_maintone);
				}
			}
			break;
		case 55:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_xw_22x.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView, textView, R.drawable.gg_xw_22x);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("55")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				if(homeShop){
					ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
				} else {
					ActivityUtils.setStatusBarBackgroundColor(context,Database.colorvalue_default_maintone);
				}
			}
			break;
		case 65:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_ksgw_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_ksgw_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("65")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 68:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_zdy_1_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_zdy_1_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("68")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 69:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_zdy_2_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_zdy_2_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("69")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 70:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_zdy_3_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_zdy_3_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("70")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 71:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_zdy_4_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_zdy_4_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("71")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 72:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_zdy_5_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_zdy_5_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("72")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 73:
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_sp_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_sp_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("73")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		case 86:
			// Tab 86 reuses the video tab's selected icon.
			currentDrawable=ServiceUtils.setSDCardBitmap(imageView, "gg_sp_2.png",ScaleType.FIT_CENTER,context);
			if(currentDrawable){
				setDrawableString(imageView,textView, R.drawable.gg_sp_2);
			}
			// 如果Fragment为空或者fragment不包含这个Map则新建Fragment
			if((fragment==null&&mHomeBool==null)||mHomeBool.get("86")==null){
				initialiseFragments(position,transaction,tabId);
			} else {
				showFragments(transaction,tabId);
				ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
			}
			break;
		}
		// Hide, add and show steps take effect together on this commit.
		transaction.commit();
	}
}
