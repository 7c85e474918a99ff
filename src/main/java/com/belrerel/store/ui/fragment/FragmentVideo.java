/*
 * Builds a video column page from a JSON column description passed in the arguments. onCreateView
 * parses that text into dataLIST and hands it to setUpdataUI, which draws a title bar (unless
 * platform mode hides it) and passes the "next" entries to setUpdataUI2. That method finds the
 * style entry with mid 74, inflates a list and, through showToolsView, binds its "videoList" items
 * to a VideoListAdapter. getList1 requests a page of items and refreshes that adapter, so it
 * relies on the list, footer views and inflater that showToolsView sets up first.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.GetProductListBranchTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.VideoListAdapter;
import com.belrerel.store.ui.view.ColumnViewNoData;
import com.belrerel.store.ui.view.ColumnViewTitleBar;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频
 */
@SuppressLint("InflateParams")
public class FragmentVideo extends BaseFragment {
	/**
	 * Activity taken in onAttach; view constructors and the Activity casts use it.
	 */
	private Context context;

	private boolean start=false,has_goods=true;
	private String resultString="";
	private LinkedHashTreeMap<String, Object> dataLIST=null;

	private LinearLayout home_page_title;
	private RelativeLayout view_style_layout;
	private LayoutInflater inflater;
	private View view_home_page;
	private ListView list_view;
	private VideoListAdapter adapter;
	private View view_loading,view_style_lay;
	private ArrayList<LinkedHashTreeMap<String, Object>> nextLIST=null;
	private ArrayList<LinkedHashTreeMap<String, Object>> newsDataLIST=null;
	/**
	 * Style code from the style entry's nested "mid". 75 is kept when that value is absent, and 78
	 * switches the list to a white look with no dividers.
	 */
	private int stylePosition=75;
	private LinearLayout loading_lay;
	private TextView noGoods;

	private int screenWidth;
	private boolean homeShop = false,platform=false;
	private String groupid="";

	/**
	 * Only the JSON column text goes in the arguments, so platform stays false and groupid stays
	 * empty.
	 */
	public static FragmentVideo newInstance(String result) {
		FragmentVideo fragment = new FragmentVideo();
		Bundle bundle=new Bundle();
		bundle.putString("index", result);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Platform mode hides the title bar and leaves the status-bar colour alone.
	 */
	public static FragmentVideo newInstancePlatform(String result,boolean platform,String groupid) {
		FragmentVideo fragment = new FragmentVideo();
		Bundle bundle=new Bundle();
		bundle.putString("index", result);
		bundle.putString("groupid", groupid);
		bundle.putBoolean("platform", platform);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Draws the header and content area for the parsed column map; a null or empty map leaves the
	 * layout untouched.
	 */
	private void setUpdataUI(LinkedHashTreeMap<String, Object> list){
		if (list!=null&&!list.equals("")&&!list.equals("")&&list.size()!=0) {
			// Cleared first so a second call does not stack another title bar.
			home_page_title.removeAllViews();

			LinkedHashTreeMap<String, Object> title=null;
			if (list.get("title")!=null&&!list.get("title").equals("")) {
				title=(LinkedHashTreeMap<String, Object>) list.get("title");
			}

			String mname="";
			if (list.get("mname")!=null&&!list.get("mname").equals("")) {
				mname=list.get("mname")+"";
			}

			String mid="";
			if ((list.get("mid")!=null)&&(!list.get("mid").equals(""))) {
				mid=list.get("mid")+"";
			}

			if (platform) {
				home_page_title.setVisibility(View.GONE);
			}else {
				// A number in an untyped JSON map can arrive as decimal text such as "12.0", so it
				// is parsed as a float and truncated; an empty mid gives position 0.
				int position=0;
				if (!mid.equals("")) {
					position=(int) Float.parseFloat(mid);
				}
				ColumnViewTitleBar titleBar=new ColumnViewTitleBar(context, null);
				titleBar.setPosition(title, mname, position, homeShop,false);
				home_page_title.addView(titleBar);
			}

			// Emptied before either the style list or the no-data view is added, so only one of
			// them shows.
			view_style_layout.removeAllViews();
			if (list.get("next")!=null&&!list.get("next").equals("")) {
				nextLIST=(ArrayList<LinkedHashTreeMap<String, Object>>) list.get("next");
				//类型
				setUpdataUI2(nextLIST);
			}else {
				ColumnViewNoData no_data=new ColumnViewNoData(context, null);
				no_data.setPosition(null);
				view_style_layout.addView(no_data);
			}

		}
	}

	/**
	 * Looks through the "next" entries for the first one whose mid is 74 and builds the list from
	 * its nested "next" map. Entries with no mid or another value are skipped, and a null or empty
	 * list shows the no-data view instead.
	 */
	private void setUpdataUI2(ArrayList<LinkedHashTreeMap<String, Object>> list){
		if (list!=null&&!list.equals("")&&!list.equals("")&&list.size()!=0) {
			for (int i = 0; i < list.size(); i++) {
				if ((list.get(i)!=null)&&(list.get(i).get("mid") != null)&&(!list.get(i).get("mid").equals(""))) {
					int mid=(int) Float.parseFloat(list.get(i).get("mid")+"");
					if (mid==74) {//样式
						LinkedHashTreeMap<String, Object> next=null;
						if (list.get(i).get("next")!=null&&!list.get(i).get("next").equals("")) {
							next=(LinkedHashTreeMap<String, Object>) list.get(i).get("next");
						}else {

							// A style entry with no nested map ends the search with nothing added,
							// so the content area stays empty.
							return;
						}

						if (next!=null&&!next.equals("")&&!next.equals("")&&next.size()!=0) {
							// Kept in the field because showToolsView inflates its footer with the
							// same inflater.
							inflater = ((Activity) context).getLayoutInflater();
							if (next.get("mid")!=null&&!next.get("mid").equals("")) {
								stylePosition = (int) Float.parseFloat(next.get("mid")+"");
							}
							view_style_lay = inflater.inflate(R.layout.fragment_pro_type, null);
							list_view=(ListView) view_style_lay.findViewById(R.id.pro_type_listview);

							// With a style mid of 78 the items sit flush on white; any other value
							// spaces them 8 dp apart over a transparent background.
							if (stylePosition==78) {
								list_view.setDividerHeight(0);
								list_view.setBackgroundColor(Color.WHITE);
							}else {
								list_view.setDividerHeight(ServiceUtils.dip2px(context,8));
								list_view.setBackgroundColor(Color.TRANSPARENT);
							}

							view_style_layout.addView(view_style_lay);

							if (next.get("videoList")!=null&&!next.get("videoList").equals("")) {
								newsDataLIST = (ArrayList<LinkedHashTreeMap<String, Object>>)next.get("videoList");
							}

							showToolsView(stylePosition);
						}

						// Only the first mid 74 entry is used.
						break;
					}
				}
			}

		}else {
			ColumnViewNoData no_data=new ColumnViewNoData(context, null);
			no_data.setPosition(null);
			view_style_layout.addView(no_data);
		}
	}

	/**
	 * Adds the loading footer and binds the adapter. It reads inflater, list_view and
	 * newsDataLIST, so it must run after setUpdataUI2 has set them. The footer is added before
	 * setAdapter because older ListView releases reject a footer added after an adapter.
	 */
	private void showToolsView(int position){
		view_loading=inflater.inflate(R.layout.loading_lay,null);
		loading_lay=(LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods=(TextView) view_loading.findViewById(R.id.noGoods);
		list_view.addFooterView(view_loading);
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops on the last row (the footer), the end-of-list text is shown
				// and the spinner hidden; no further page is requested here.
				if((scrollState==SCROLL_STATE_IDLE) && (view.getLastVisiblePosition()==view.getCount()-1)){
					noGoods.setVisibility(View.VISIBLE);
					loading_lay.setVisibility(View.GONE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		loading_lay.setVisibility(View.GONE);
		// newsDataLIST stays null if the style map had no "videoList".
		adapter = new VideoListAdapter(context, newsDataLIST, screenWidth,position);
		list_view.setAdapter(adapter);
	}

	/**
	 * Requests a page of 20 items starting at offset count, using the signed-in user's token. A
	 * 1000 code hides the end text and creates or refreshes the adapter over newsDataLIST. Any
	 * other code sets has_goods false and shows the end text, except on a first page (count 0),
	 * where it stays hidden. Failure shows a toast, hides both footer views and resets start.
	 */
	public void getList1(final int count,ViewGroup group,boolean isMore){
		HashMap<String, Object> requestHttpURL=new HashMap<String, Object>();
		requestHttpURL.put("token", Database.USER_MAP.get("token"));
		requestHttpURL.put("num", 20);
		requestHttpURL.put("count", count);
		// Shared request parameters are merged before "interface" is set, so the interface value
		// wins over a key of the same name.
		requestHttpURL.putAll(HttpRequest.getRequestParameters());
		requestHttpURL.put("interface", HttpURL.Interface37);
		String jsonReq= JsonHelper.toJson(requestHttpURL);
		final GetProductListBranchTask task=new GetProductListBranchTask("",context,group,jsonReq,isMore);
		task.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onSucceed() {
				start=false;
				if(task.code==1000 ){
					has_goods=true;
					noGoods.setVisibility(View.GONE);
					if (adapter==null) {
						adapter=new VideoListAdapter(context, newsDataLIST, screenWidth, stylePosition);
						list_view.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else{
					has_goods=false;
					noGoods.setVisibility(View.VISIBLE);
					if (count==0) {
						noGoods.setVisibility(View.GONE);
					}
				}
				loading_lay.setVisibility(View.GONE);
			}
			@Override
			public void onFailed() {
				Toast toast=Toast.makeText(context,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				has_goods=false;
				start=false;
			}
		}});
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The attached Activity is stored rather than the passed context, since onCreateView and
		// setUpdataUI2 cast it to Activity.
		this.context=getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle=getArguments();
		if (bundle!=null) {
			resultString=bundle.getString("index");
			// groupid keeps its empty default when the argument is missing or empty.
			if ((bundle.getString("groupid")!=null)&&(!bundle.getString("groupid").equals(""))) {
				groupid=bundle.getString("groupid");
			}
			platform=bundle.getBoolean("platform", false);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Screen width in pixels is handed to the adapter for sizing its rows.
		DisplayMetrics outMetrics1 = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics1);
		screenWidth = outMetrics1.widthPixels;

		if (!platform) {
			ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_default_maintone);
		}

		if ((resultString!=null)&&(!resultString.equals(""))) {
			LinkedHashTreeMap<String, Object> dataLIST2 = (LinkedHashTreeMap<String, Object>) JsonHelper.fromJson(resultString, new TypeToken<LinkedHashTreeMap<String, Object>>(){});
			// dataLIST is replaced only when the JSON parses to a non-empty map; otherwise the map
			// already held, if any, is drawn again.
			if ((dataLIST2!=null)&&(!dataLIST2.equals(""))&&!dataLIST2.equals("")&&(dataLIST2.size()!=0)) {
				if (dataLIST!=null) {
					dataLIST.clear();
				}
				dataLIST=dataLIST2;
			}
		}

		// homeShop is read from stored settings on each view creation and passed to the title bar.
		homeShop=PreferenceHelper.getMyPreference().getSetting().getBoolean("HomeShopActivity",false);
		view_home_page=inflater.inflate(R.layout.home_page_category_lay, null);
		home_page_title=(LinearLayout)view_home_page.findViewById(R.id.home_page_title);
		view_style_layout=(RelativeLayout) view_home_page.findViewById(R.id.view_style_layout);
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
		// Reapplied on every resume so the colour is restored after returning from another screen.
		if (!platform) {
			ActivityUtils.setStatusBarBackgroundColor(context, Database.colorvalue_default_maintone);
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

}
