/*
 * Shows a searchable, paged list of supplier shops. onCreate reads ad_id and sid from the intent,
 * inflates a search header and a loading footer, wires the views in initView, then loads the first
 * page. It loads at once when Database holds coordinates, otherwise after a background GPS lookup
 * posts message 1 to the handler. Every load goes through getGoodsSupplierList, which posts a JSON
 * request and either replaces the list (refresh) or appends a page (scroll paging).
 * Pull-to-refresh, scroll paging and search check and set the start flag before loading, and both
 * task callbacks clear it, so these triggers do not overlap a pending load.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.GPSUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.adapter.GoodsSupplierListAdapter;
import com.belrerel.store.ui.dialog.CustomToast;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 供货商列表
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class GoodsSupplierListActivity extends BaseActivity implements View.OnClickListener {

	private View view_layout;
	private LinearLayout loading_lay;
	private TextView noGoods;

	// True while a load started by refresh, scrolling or search is pending; both callbacks in
	// getGoodsSupplierList reset it to false.
	private boolean start = false;
	// Becomes false after a response with a code other than 1000 or after a failure, which stops
	// scroll paging until a later successful response sets it back.
	private boolean has_goods = true;

	// Stays null until the first successful response. After that it is never reassigned, only
	// cleared and refilled, because the adapter is built around this same instance and
	// notifyDataSetChanged only redraws it.
	protected ArrayList<LinkedHashTreeMap<String, Object>> goodsSupplierList = null;
	private GoodsSupplierListAdapter goodsSupplierListAdapter;

	private View search_title_bar;
	private RelativeLayout search_title;
	private TextView search_text;
	private RelativeLayout search_return_btn;
	private RelativeLayout left_return_btn;
	private TextView search_btn;
	private RelativeLayout my_title;
	private ImageView search_clean_word;
	private TextView the_title;
	private RelativeLayout search_title_lay;
	// Read from search_title's current height on each click and used as the slide distance of the
	// title and list animations.
	private float height_search;

	// 键盘管理器
	private InputMethodManager imm;
	private View view_loading_more;

	private EditText search_edit;
	private TextView title_name;
	private ListView listView;
	private NewPullToRefreshView refresh_view;
	private RelativeLayout no_data_layout;

	// Created while the activity is built, so its messages run on the UI thread; this lets the GPS
	// callbacks in onCreate start a load from a background thread. Message 1 reloads the first
	// page with the current search text, as a refresh.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String searchGoodsWord = search_edit.getText().toString().trim();
					if(searchGoodsWord == null || searchGoodsWord.equals("")){
						getGoodsSupplierList(0, "", (ViewGroup)view_layout, true);
					}else{
						getGoodsSupplierList(0, searchGoodsWord, (ViewGroup)view_layout, true);
					}
					break;
			}
		};
	};

	// Both stay empty unless the intent supplies non-empty extras; they are sent as aid and sid in
	// every request, and sid is also handed to the adapter.
	private String ad_id = "";
	private String sid = "";

	@SuppressLint("NewApi")
	private void initView() {
		// These views live inside the footer, so view_loading_more must be inflated before
		// initView runs.
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		title_name = (TextView) findViewById(R.id.title_name);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		refresh_view = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.list_view);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// search_title belongs to the inflated header view, not the activity layout, so it is
		// looked up there.
		search_title = (RelativeLayout) search_title_bar.findViewById(R.id.search_title);
		search_text = (TextView) search_title_bar.findViewById(R.id.search_text);
		my_title = (RelativeLayout) findViewById(R.id.title_layout);
		search_title_lay =  (RelativeLayout)findViewById(R.id.search_title_lay);
		// The search input bar stays hidden and its field unfocusable until the search_title
		// header is tapped.
		search_title_lay.setVisibility(View.GONE);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.setFocusable(false);
		search_edit.setFocusableInTouchMode(false);
		// 关闭软键盘
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
		search_clean_word = (ImageView) findViewById(R.id.search_clean_word);
		search_return_btn = (RelativeLayout) findViewById(R.id.search_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.string.supplier_shop));

		// 关闭软键盘
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);

		left_return_btn.setOnClickListener(this);
		search_return_btn.setOnClickListener(this);
		search_clean_word.setOnClickListener(this);
		search_title.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		search_edit.setOnClickListener(this);
		
		// Header and footer are attached here, before the adapter is first set in onSucceed; older
		// Android versions require header views to be added before setAdapter.
		listView.addHeaderView(search_title_bar);
		listView.addFooterView(view_loading_more);
		
		// 刷新监听事件
		refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			// 刷新数据
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Ignores the pull while another load is running; the header spinner is stopped
				// later by onHeaderRefreshComplete in the task callbacks.
				if (!start) {
					start = true;
					handler.sendEmptyMessage(1);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// Pages only after at least one row has loaded, while more data is
						// expected and no other load is pending.
						if (goodsSupplierList != null && has_goods && !start) {
							if (goodsSupplierList.size() != 0) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);

								String searchGoodsWord = search_edit.getText().toString().trim();
								if(searchGoodsWord == null || searchGoodsWord.equals("")){
									// The current list size is sent as the count. After two pages
									// of 10 rows the next request carries count 20, and its rows
									// are appended because refresh is false.
									getGoodsSupplierList(
											goodsSupplierList
													.size(), "", null, false);
								}else{
									getGoodsSupplierList(
											goodsSupplierList
													.size(), searchGoodsWord, null, false);
								}

							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				return false;
			}
		});

	}

	// count is how many rows are already shown, group is passed to the task, and refresh chooses
	// between replacing the list and appending to it. Callers that set start rely on both
	// callbacks clearing it.
	public void getGoodsSupplierList(int count, final String searchGoodsWord, final ViewGroup group, final boolean refresh) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// Fixed page size of 10, matching the 10-row steps of count in scroll paging.
		requestMap.put("num", 10);
		requestMap.put("name", searchGoodsWord); // 关键字
		requestMap.put("count", count);
		requestMap.put("aid", ad_id);
		requestMap.put("sid", sid);
		// Coordinates are sent only when both are non-empty; otherwise both go out as empty
		// strings.
		if(Database.LONGITUDE != null && !Database.LONGITUDE.equals("") && Database.LATITUDE != null && !Database.LATITUDE.equals("")){
			requestMap.put("lon", Database.LONGITUDE);
			requestMap.put("lat", Database.LATITUDE);
		}else{
			requestMap.put("lon", "");
			requestMap.put("lat", "");
		}

		requestMap.putAll(HttpRequest.getRequestParameters());
		// Put after putAll, so this interface value wins over any same key in the common request
		// parameters.
		requestMap.put("interface", HttpURL.Interface_getShopList);
		String newRequestJson = JsonHelper.toJson(requestMap);
		final PublicGetListTask task = new PublicGetListTask("", this, group, newRequestJson);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				refresh_view.onHeaderRefreshComplete();
				// 1000 is the only code treated as data; any other code is handled as the end of
				// the list or an empty result.
				if (task.code == 1000) {
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					view_loading_more.setVisibility(View.VISIBLE);
					// A refresh clears the list and refills it with the new page; paging keeps the
					// existing rows and appends to them.
					if (refresh) {
						if (goodsSupplierList != null) {
							goodsSupplierList.clear();
							goodsSupplierList.addAll(task.PUBLIC_LIST);
						} else {
							goodsSupplierList = new ArrayList<LinkedHashTreeMap<String, Object>>();
							goodsSupplierList.addAll(task.PUBLIC_LIST);
						}
					} else {
						if (goodsSupplierList != null) {
							goodsSupplierList.addAll(task.PUBLIC_LIST);
						} else {
							goodsSupplierList = new ArrayList<LinkedHashTreeMap<String, Object>>();
							goodsSupplierList.addAll(task.PUBLIC_LIST);
						}
					}
					// The adapter is created on the first successful response and is only notified
					// afterwards, because it shares goodsSupplierList.
					if (goodsSupplierListAdapter == null) {
						goodsSupplierListAdapter = new GoodsSupplierListAdapter(GoodsSupplierListActivity.this, view_layout, goodsSupplierList, sid);
						listView.setAdapter(goodsSupplierListAdapter);
					} else {
						goodsSupplierListAdapter.notifyDataSetChanged();
					}
					no_data_layout.setVisibility(View.GONE);
					refresh_view.setVisibility(View.VISIBLE);
				} else {
					// On a refresh the empty-state layout replaces the whole list. When paging,
					// the loaded rows stay and noGoods appears in the footer to mark the end.
					has_goods = false;
					if (refresh) {
						no_data_layout.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
						noGoods.setVisibility(View.GONE);
						view_loading_more.setVisibility(View.GONE);
					} else {
						no_data_layout.setVisibility(View.GONE);
						refresh_view.setVisibility(View.VISIBLE);
						view_loading_more.setVisibility(View.VISIBLE);
						noGoods.setVisibility(View.VISIBLE);
					}
				}
				// Cleared on every response so the next refresh, scroll or search can start a
				// load.
				start = false;
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				VdsAgent.showToast(Toast.makeText(GoodsSupplierListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT));
				refresh_view.onHeaderRefreshComplete();
				// A failure also sets has_goods to false, so scrolling to the bottom will not
				// retry until a refresh or search succeeds.
				has_goods = false;
				start = false;
				if (refresh) {
					refresh_view.setVisibility(View.GONE);
					no_data_layout.setVisibility(View.VISIBLE);
				} else {
					no_data_layout.setVisibility(View.GONE);
					refresh_view.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.GONE);
				view_loading_more.setVisibility(View.GONE);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.95f);
			finish();
			break;
		case R.id.search_clean_word:
			ServiceUtils.ButtonClickZoomInAnimation(search_clean_word, 0.95f);
			search_edit.setText("");
			break;
		case R.id.search_btn:
			ServiceUtils.ButtonClickZoomInAnimation(search_btn, 0.9f);
			final String searchText = search_edit.getText().toString().trim();
			// A blank query shows a prompt and sends no request.
			if(searchText.length() == 0){
				CustomToast.showCommonShortToast(GoodsSupplierListActivity.this, getResources().getString(R.string.please_enter));
			}else {
				// Starts the title and list one search bar height up and slides them down to rest.
				// For a height of 120 px they move from -120 to 0 over 150 ms, and fillAfter keeps
				// the end position.
				height_search = search_title.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, -height_search, 0);
				animation.setDuration(150);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						search_title_lay.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						search_edit.setFocusable(false);
						search_edit.setFocusableInTouchMode(false);
						// 关闭软键盘
						imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);

						// The search loads page 0 directly with the typed text as a refresh and a
						// null group, but only when no other load is pending.
						if (!start) {
							start = true;
							getGoodsSupplierList(0, searchText, null, true);
						}
					}
				});
				// The same animation object drives both views, so its listener fires for the
				// shared run and the search starts after the slide ends.
				my_title.startAnimation(animation);
				refresh_view.startAnimation(animation);
			}
			break;
		case R.id.search_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(search_return_btn, 0.95f);
			// Closing search runs the same slide, then reloads through the handler, which reads
			// whatever text is still in the field.
			height_search = search_title.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0, 0, -height_search,0);
			animation.setDuration(150);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					search_title_lay.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					search_edit.setFocusable(false);
					search_edit.setFocusableInTouchMode(false);
					// 关闭软键盘
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);

					if (!start) {
						start = true;
						handler.sendEmptyMessage(1);
					}
				}
			});
			my_title.startAnimation(animation);
			refresh_view.startAnimation(animation);
			break;
		case R.id.search_title:
			height_search = search_title.getHeight();
			// Slides the title and list up by the bar height, the reverse of the closing slide.
			// When it ends, the search bar is shown, the field becomes focusable and takes focus,
			// and the keyboard is forced open.
			TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, -height_search);
			animation1.setDuration(150);
			animation1.setFillAfter(true);
			animation1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					search_title_lay.setVisibility(View.VISIBLE);
					search_edit.setFocusable(true);
					search_edit.setFocusableInTouchMode(true);
					search_edit.requestFocus();
					search_edit.findFocus();
					imm.showSoftInputFromInputMethod(search_edit.getWindowToken(), 0);
					imm.toggleSoftInputFromWindow(search_edit.getWindowToken(), 0,InputMethodManager.SHOW_FORCED);
				}
			});
			my_title.startAnimation(animation1);
			refresh_view.startAnimation(animation1);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_supplier_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);
		// The stored value is replaced only when the extra is present and non-empty, so a missing
		// extra keeps the empty-string default.
		if (this.getIntent().getStringExtra("ad_id") != null && !this.getIntent().getStringExtra("ad_id").equals("")) {
			ad_id = this.getIntent().getStringExtra("ad_id");
		}
		if (this.getIntent().getStringExtra("sid") != null && !this.getIntent().getStringExtra("sid").equals("")) {
			sid = this.getIntent().getStringExtra("sid");
		}
		view_layout = findViewById(R.id.goods_spullier_list);
		// Resets the list and adapter so the first successful response builds a fresh adapter.
		goodsSupplierList = null;
		goodsSupplierListAdapter = null;

		LayoutInflater inflater = LayoutInflater.from(this);
		// Both views are inflated without a parent before initView, which looks up child views
		// inside them and attaches them to the list.
		search_title_bar = inflater.inflate(R.layout.search_title_bar, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		initView();

		// With stored coordinates the first page loads at once. Otherwise GPS lookup runs on a new
		// thread, and success or failure both post message 1, so the list loads with or without a
		// location.
		if (Database.LONGITUDE != null && !Database.LONGITUDE.equals("") && Database.LATITUDE != null && !Database.LATITUDE.equals("")) {
			getGoodsSupplierList(0, "", (ViewGroup) view_layout, true);
		} else {
			new Thread() {
				public void run() {
					GPSUtil gps = new GPSUtil();
					gps.initLocation(GoodsSupplierListActivity.this, new TaskCallback() {

						@Override
						public void onSucceed() {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onFailed() {
							handler.sendEmptyMessage(1);
						}
					});

				}
			}.start();
		}
	}

}
