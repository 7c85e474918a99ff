/*
 * Shows a category page built from a JSON string passed in the arguments: a title bar, a strip of
 * category tabs and a ViewPager with one ProTypeFragment per category. onCreate reads the
 * arguments and onCreateView parses the JSON into dataLIST and calls setUpdataUI. That method
 * builds the title and passes the "next" list to setUpdataUI2, which picks the entry whose mid is
 * 38. From it, setUpdataUI2 reads stylePosition and the category list, then showToolsView makes
 * one tab per category and initPager attaches the pager. Tabs and pager stay in step: a tab click
 * selects its page, and a page change recolours and scrolls the tabs.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.ui.view.ColumnViewNoData;
import com.belrerel.store.ui.view.ColumnViewTitleBar;
import com.belrerel.store.ui.view.HScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/** 大类 **/
@SuppressLint("InflateParams")
public class FragmentCategory extends BaseFragment {
	/**
	 * Raw JSON from the "index" argument; parsed once in onCreateView.
	 */
	private String			  resultString	  = "";
	/**
	 * Parsed top-level page map; only replaced when a later parse gives a non-empty map.
	 */
	private LinkedHashTreeMap<String, Object>  dataLIST		  = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> nextLIST		  = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> classifyDataLIST = null;

	private int	   screenHeight;
	private int	   screenWidth;

	private Context				context;
	private View				view_home_page, view_style_lay;
	private ViewPager			viewpager;
	private ClassifyPagerAdapter shopAdapter;
	private LinearLayout		toolsLayout, home_page_title;
	private RelativeLayout		view_style_layout;
	private LayoutInflater		inflater;

	private ImageView[]	   imageList;
	private TextView[]	   tvList;
	private View[]		   views;
	/**
	 * Index of the highlighted tab; onPageSelected restyles only when the new page differs from
	 * it.
	 */
	private int			   currentItem	  = 0;
	private ScrollView	   scrollView;
	/**
	 * Stays 39 until setUpdataUI2 reads a mid from the data; 47 selects the horizontal tab layout
	 * and image underlines, and any other value the vertical layout.
	 */
	private int			   stylePosition  = 39;
	private boolean		   homeShop		  = false;
	/**
	 * When true the title bar is hidden and the status bar colour is left alone.
	 */
	private boolean		   platform		  = false;
	private String		   groupid		  = "";
	private HScrollView	   hscrollView;

	// 下标的移动
	private void changeTextColor(int position) {
		// Resets every other tab to a white background and grey text, then highlights the chosen
		// one. In style 47 the underline image and text take the main tone; otherwise the tab's
		// text background changes. position must be a valid index into tvList.
		if (stylePosition == 47) {
			for (int i = 0; i < tvList.length; i++) {
				if (i != position) {
					imageList[i].setBackgroundColor(Color.WHITE);
					tvList[i].setTextColor(0xff333333);
				}
			}
			imageList[position].setBackgroundColor(Database.colorvalue_default_maintone);
			tvList[position].setTextColor(Database.colorvalue_default_maintone);
		} else {
			for (int i = 0; i < tvList.length; i++) {
				if (i != position) {
					tvList[i].setBackgroundColor(Color.WHITE);
					tvList[i].setTextColor(0xff333333);
				}
			}
			tvList[position].setBackgroundColor(Database.colorvalue_background_main);
			tvList[position].setTextColor(Database.colorvalue_default_maintone);
		}
	}

	// 类别的移动
	private void changeTextLocation(int position) {
		// Scrolls the vertical strip so the tab sits near a third of the screen down. With
		// screenHeight 1920 and a tab top of 1000, index = 1000 - 640 - 25 = 335; a top of 500
		// gives -165, clamped to 0; a top of 0 takes the else branch, giving -(640 - 25 - 0) =
		// -615.
		int y = views[position].getTop();

		int index = 0;
		if (y > 0) {
			index = y - screenHeight / 3 - 25;
			if (index <= 0) {
				index = 0;
			}
		} else {
			int index2 = screenHeight / 3 - 25 - y;
			if (index2 > 0) {
				index = 0 - index2;
			}
		}

		scrollView.smoothScrollTo(0, index);

	}

	// 类别的移动2
	private void changeTextLocation2(int position) {
		// Horizontal version of the same idea, using left edge and tab width. With screenWidth
		// 1080, left 900 and width 200, index = 900 - 540 - 200 = 160; a left of 600 gives -140,
		// clamped to 0.
		int y = views[position].getLeft();
		int w = views[position].getWidth();

		int index = 0;
		if (y > 0) {
			index = y - screenWidth / 2 - w;
			if (index <= 0) {
				index = 0;
			}
		} else {
			int index2 = screenWidth / 2 - w - y;
			if (index2 > 0) {
				index = 0 - index2;
			}
		}

		hscrollView.smoothScrollTo(index, 0);

	}

	/**
	 * Must run after classifyDataLIST is set, because the adapter's page count reads its size;
	 * showToolsView calls this only once the list is non-empty.
	 */
	private void initPager() {
		shopAdapter = new ClassifyPagerAdapter(getChildFragmentManager());
		viewpager.setAdapter(shopAdapter);
		viewpager.addOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * The JSON travels under the key "index" and onCreate reads it back into resultString.
	 */
	public static FragmentCategory newInstance(String result) {
		FragmentCategory f = new FragmentCategory();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putString("index", result);
		f.setArguments(args);
		return f;
	}

	/**
	 * Also stores platform and groupid; onCreate keeps groupid only when it is non-empty.
	 */
	public static FragmentCategory newInstancePlatform(String result, boolean platform, String groupid) {
		FragmentCategory f = new FragmentCategory();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putString("index", result);
		args.putString("groupid", groupid);
		args.putBoolean("platform", platform);
		f.setArguments(args);
		return f;
	}

	/** 首页 **/
	private void setUpdataUI(LinkedHashTreeMap<String, Object> map) {
		// A null or empty map returns at once, leaving title and content areas empty.
		if (map == null || map.equals("") || map.size() == 0) {
			return;
		} else {
			home_page_title.removeAllViews();
			// 首页 标头
			LinkedHashTreeMap<String, Object> title = map.get("title") == null || map.get("title").equals("")? null : (LinkedHashTreeMap<String, Object>) map.get("title");
			// 首页 标记代表模块
			String mname = map.get("mname") == null || map.get("mname").equals("") ? "" : map.get("mname").toString();
			String mid = map.get("mid") == null || map.get("mid").equals("") ? "" : map.get("mid").toString();

			if(platform){
				home_page_title.setVisibility(View.GONE);
			}else{
				// mid is parsed as a float and truncated because Gson turns numbers in an Object
				// map into Double, so a value printed as "12.0" becomes 12.
				int flag = (int) Float.parseFloat(mid);
				ColumnViewTitleBar columnViewTitleBar = new ColumnViewTitleBar(context, null);
				columnViewTitleBar.setPosition(title, mname, flag, homeShop, false);
				home_page_title.addView(columnViewTitleBar);
			}

			view_style_layout.removeAllViews();// 首页 栏目样式
			// Without a "next" value only the no-data view is shown.
			if (map.get("next") == null || map.get("next").equals(""))
			{
				ColumnViewNoData columnViewNoData = new ColumnViewNoData(context, null);
				columnViewNoData.setPosition(null);
				view_style_layout.addView(columnViewNoData);
			} else
			{
				nextLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("next");
				setUpdataUI2(nextLIST);
			}

		}
	}

	/**
	 * Scans the entries for the first one whose mid truncates to 38 and stops after handling it.
	 * If no entry matches, nothing is added to the content area. An empty or null list adds the
	 * no-data view instead.
	 */
	private void setUpdataUI2(ArrayList<LinkedHashTreeMap<String, Object>> nextLIST) {
		if (nextLIST == null || nextLIST.equals("") || nextLIST.size() == 0) {
			ColumnViewNoData columnViewNoData = new ColumnViewNoData(context, null);
			columnViewNoData.setPosition(null);
			view_style_layout.addView(columnViewNoData);
			return;
		} else {
			for (int i = 0; i < nextLIST.size(); i++) {
				if (nextLIST.get(i) != null && nextLIST.get(i).get("mid") != null && !nextLIST.get(i).get("mid").equals("") && (int) Float.parseFloat(nextLIST.get(i).get("mid").toString()) == 38) {
					if (nextLIST.get(i).get("next") != null && !nextLIST.get(i).get("next").equals("")) {
						LinkedHashTreeMap<String, Object> next = (LinkedHashTreeMap<String, Object>) nextLIST.get(i).get("next");
						if (next == null || next.equals("") || next.size() == 0) {
							return;
						} else {
							// 大类
							inflater = ((Activity) context).getLayoutInflater();
							if (next.get("mid") != null && !next.get("mid").equals("")) {
								stylePosition = (int) Float.parseFloat(next.get("mid").toString());
							}

							// 大类
							if (stylePosition == 47) {
								view_style_lay = inflater.inflate(R.layout.home_page_category_style_lay2, null);
								hscrollView = (HScrollView) view_style_lay.findViewById(R.id.tools_scrlllview);// 横向滚动栏
							} else {
								view_style_lay = inflater.inflate(R.layout.home_page_category_style_lay, null);
								scrollView = (ScrollView) view_style_lay.findViewById(R.id.tools_scrlllview);// 纵向滚动栏
							}

							toolsLayout = (LinearLayout) view_style_lay.findViewById(R.id.tools);// 店铺类别
							viewpager = (ViewPager) view_style_lay.findViewById(R.id.goods_pager);// 对应的大类下的小类下面的商品列表
							view_style_layout.addView(view_style_lay);

							// The category list is also published through the static
							// Database.ClassData_LIST, which onCreateView clears first.
							if (next.get("cateList") != null && !next.get("cateList").equals("")) {
								classifyDataLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) next.get("cateList");
								Database.ClassData_LIST = classifyDataLIST;
							}

							// showToolsView needs toolsLayout and viewpager, which the lines just
							// above take from the inflated layout.
							showToolsView();
							return;
						}

					} else {
						return;
					}
				}
			}

		}

	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Keeps the host activity for inflating views and reading display metrics.
		context = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			resultString = args.getString("index");
			if (args.getString("groupid") != null && !args.getString("groupid").equals("")) {
				groupid = args.getString("groupid");
			}
			platform = args.getBoolean("platform", false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Screen sizes feed the tab-scroll offsets in changeTextLocation and changeTextLocation2.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		if (!platform) {
			// 沉浸代码
			ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
		}

		// Cleared so a category list from an earlier page does not remain when this data has no
		// cateList.
		Database.ClassData_LIST = null;

		if (resultString != null && !resultString.equals("")) {
			LinkedHashTreeMap<String, Object> dataT = JsonHelper.fromJson(resultString, new TypeToken<LinkedHashTreeMap<String, Object>>() {
			});

			// dataLIST changes only on a non-empty parse; otherwise the previous map, if any, is
			// drawn again.
			if (dataT != null && !dataT.equals("") && dataT.size() != 0) {
				// 初试化数据
				if (dataLIST != null) {
					dataLIST.clear();
				}
				dataLIST = dataT;
			}
		}

		// Read from saved settings and handed to the title bar.
		homeShop = PreferenceHelper.getMyPreference().getSetting().getBoolean("HomeShopActivity", false);
		view_home_page = inflater.inflate(R.layout.home_page_category_lay, null);
		/* 首页 */
		home_page_title = (LinearLayout) view_home_page.findViewById(R.id.home_page_title);
		view_style_layout = (RelativeLayout) view_home_page.findViewById(R.id.view_style_layout);

		// 绘制首页界面内容
		setUpdataUI(dataLIST);
		return view_home_page;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!platform) {
			// 沉浸代码
			ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_white);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each tab view's id equals its index, set in showToolsView, so a click selects the matching
	 * page.
	 */
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			viewpager.setCurrentItem(v.getId());
		}
	};

	/**
	 * Gives one ProTypeFragment per category, built with its position and the current
	 * stylePosition.
	 */
	private class ClassifyPagerAdapter extends FragmentPagerAdapter {

		public ClassifyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return classifyDataLIST.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ProTypeFragment.newInstance(position, stylePosition);
		}

		/**
		 * POSITION_NONE makes the ViewPager treat every page as changed when the data set changes,
		 * so pages are recreated.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * FragmentPagerAdapter can return an existing fragment without calling getItem, so its
		 * position and style are refreshed here each time.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ProTypeFragment fragment = (ProTypeFragment) super.instantiateItem(container, position);
			fragment.updateArguments(position, stylePosition);
			return fragment;
		}

	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the pager on the selected page when it is not there already.
			if (viewpager.getCurrentItem() != position) {
				viewpager.setCurrentItem(position);
			}
			// Restyles and scrolls the tabs only when selection actually moves; the scroll helper
			// matches the layout chosen by stylePosition.
			if (currentItem != position) {
				changeTextColor(position);
				if (stylePosition == 47) {
					changeTextLocation2(position);
				} else {
					changeTextLocation(position);
				}
			}

			currentItem = position;
		}
	};

	private void showToolsView() {
		if (classifyDataLIST == null || classifyDataLIST.size() == 0) {
			return;
		} else {
			// The three arrays share indices with the pager, so tab i, its text, its underline and
			// page i all refer to category i.
			tvList = new TextView[classifyDataLIST.size()];
			imageList = new ImageView[classifyDataLIST.size()];
			views = new View[classifyDataLIST.size()];
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < classifyDataLIST.size(); i++) {
				// A missing or empty "classify" value gives a blank tab label.
				String text = (classifyDataLIST.get(i).get("classify") != null && !classifyDataLIST.get(i).get("classify").equals("")) ? classifyDataLIST.get(i).get("classify").toString() : "";

				View view = null;
				if (stylePosition == 47) {
					view = inflater.inflate(R.layout.item_list_lay_category2, null);
				} else {
					view = inflater.inflate(R.layout.item_list_lay_category, null);
				}

				// The index stored as the view id is what toolsItemListener passes to the pager.
				view.setId(i);
				view.setOnClickListener(toolsItemListener);
				TextView tv = (TextView) view.findViewById(R.id.text);
				ImageView iv = (ImageView) view.findViewById(R.id.line);

				tv.setText(text + "");
				tvList[i] = tv;
				imageList[i] = iv;
				views[i] = view;
				toolsLayout.addView(view);
			}

			// Starts with the first tab highlighted, matching the pager's first page.
			currentItem = 0;
			changeTextColor(0);
			initPager();
		}
	}

}
