/*
 * Shows one news article, whose id arrives as the "nid" intent extra. A title/time header and a
 * WebView rendering the article's HTML are added as header views of a ListView that has no items
 * and stays hidden until the page finishes loading. Each onStart reloads the details with the
 * current token; the reply also fills the share fields and sets the like icon from the "zan" flag
 * (0 liked, 1 not). Tapping an unliked icon sends the like request when logged in and opens login
 * otherwise. The share button hands the stored title, picture and link to ShareUtil.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

/**
 * 新闻详情
 */

public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {

	/* 内容区网络视图 */
	private WebView wbContent;
	/* 布局对象 */
	private View layout;

	/* 返回键 */
	private RelativeLayout left_return_btn;
	/* 分享 */
	private ImageView the_share;
	/* 点赞 */
	private ImageView iv_likes;
	/* 列表控件 */
	private ListView listview_recommend;
	/* 传递的值 */
	private String nid;
	/* 网络数据 - 新闻详情 */
	private LinkedHashTreeMap<String, Object> newsDetalsList = null;

	/* 点赞状态 0:已点赞 1:未点赞 */
	private int zan = 1;
	/* 分享 */
	private String shareLink = "";
	/**
	 * The share fields stay empty until the details load, so sharing before that passes empty
	 * strings.
	 */
	private String sharePicture = "";
	private String shareTitle = "";

	// listview添加headerView
	private View shareTitle_lay;
	/**
	 * These two labels live in the inflated header view, not in the activity layout.
	 */
	private TextView the_news_title; // 新闻标题
	private TextView the_news_time; // 发表新闻时间
	/* 用户token */
	private String token = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details_layout);
		/* 设置状态栏颜色 */
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		// nid stays null when the extra is missing or empty, and that null is what later requests
		// send.
		if (getIntent().getStringExtra("nid") != null && !getIntent().getStringExtra("nid").equals("")) {
			nid = getIntent().getStringExtra("nid");
		}
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The token is refreshed on each start so a login finished in LoginActivity is sent with
		// the reload; otherwise the previous value (initially "") is kept.
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
			token = Database.USER_MAP.get("token");
		}
		// The old map is dropped before the reload, so a failed or empty reply leaves no stale
		// details behind.
		newsDetalsList = null;
		getNewsDetalsData(nid);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Both headers are inflated without a parent, which is why the inflate lint warning is
		// suppressed.
		shareTitle_lay = getLayoutInflater().inflate(R.layout.news_detail_layout_title, null);
		wbContent = (WebView) getLayoutInflater().inflate(R.layout.news_detail_layout_webview, null);
		layout = findViewById(R.id.news_details_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		listview_recommend = (ListView) findViewById(R.id.listview_recommend);
		/* 分享 */
		the_share = (ImageView) findViewById(R.id.the_share);
		/* 点赞 */
		iv_likes = (ImageView) findViewById(R.id.iv_likes);

		/* 新闻标题 */
		the_news_title = (TextView) shareTitle_lay.findViewById(R.id.the_news_title);
		/* 新增时间 */
		the_news_time = (TextView) shareTitle_lay.findViewById(R.id.the_news_time);

		// The list stays hidden until onPageFinished, so the title header is not shown before the
		// article body.
		listview_recommend.setVisibility(View.GONE);
		// 添加头部布局
		listview_recommend.addHeaderView(shareTitle_lay);
		// Header order is the order added: title block first, then the article WebView.
		listview_recommend.addHeaderView(wbContent);

		left_return_btn.setOnClickListener(this);
		the_share.setOnClickListener(this);
		iv_likes.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webViewLoad(String loatUrl) {
		// 设置WebView并加载HTML内容
		wbContent.getSettings().setJavaScriptEnabled(true);
		wbContent.getSettings().setSupportZoom(false);
		wbContent.getSettings().setBuiltInZoomControls(false);
		wbContent.getSettings().setUseWideViewPort(false);
		wbContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wbContent.getSettings().setLoadWithOverviewMode(true);
		// The argument is the article HTML itself, not a URL; it loads with a null base URL as
		// UTF-8 text/html.
		wbContent.loadDataWithBaseURL(null, loatUrl, "text/html", "utf-8", null);
		wbContent.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Measuring with UNSPECIFIED and size 0 lets the WebView take its full content
				// height, so the list header grows to fit the whole article.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				// 重新测量
				view.measure(w, h);
				listview_recommend.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 在当前WebView中打开链接
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView and returning true stops any other handling; the
				// back key then steps back through these pages.
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 新闻详情接口 71
	 */
	private void getNewsDetalsData(String nid) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("nid", nid);
		hashMap.put("token", token);
		hashMap.putAll(HttpRequest.getRequestParameters());
		hashMap.put("interface", HttpURL.Interface71);
		String json = JsonHelper.toJson(hashMap);
		final PublicGetMapTask task = new PublicGetMapTask("", this, (ViewGroup) layout, json);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				/* 1000:请求成功 */
				if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
					newsDetalsList = task.mapLIST;
					if (newsDetalsList != null && newsDetalsList.get("content") != null && !newsDetalsList.get("content").equals("")) {
						webViewLoad(newsDetalsList.get("content").toString());
						wbContent.setFocusable(false);
						wbContent.setClickable(false);
						// The empty adapter is needed because a ListView shows its header views
						// only once an adapter is set; with zero items only the headers appear.
						String[] values = new String[] {};
						listview_recommend.setAdapter(new ArrayAdapter<>(NewsDetailsActivity.this, android.R.layout.simple_list_item_1, values));
						/* 新增时间 */
						if (newsDetalsList.get("addtime") != null && !newsDetalsList.get("addtime").equals("")) {
							the_news_time.setText(newsDetalsList.get("addtime").toString());
						}
						/* 新闻标题 */
						if (newsDetalsList.get("title") != null && !newsDetalsList.get("title").equals("")) {
							shareTitle = newsDetalsList.get("title").toString();
							the_news_title.setText(shareTitle);
						}
						/* 分享信息 */
						if (newsDetalsList.get("sharelink") != null && !newsDetalsList.get("sharelink").equals("")) {
							shareLink = newsDetalsList.get("sharelink").toString();
						}
						if (newsDetalsList.get("sharepicture") != null && !newsDetalsList.get("sharepicture").equals("")) {
							sharePicture = newsDetalsList.get("sharepicture").toString();
						}
						/* 点赞状态 0:已点赞 1:未点赞 */
						if (newsDetalsList.get("zan") != null && !newsDetalsList.get("zan").equals("")) {
							// Parsing through float accepts forms like "0.0"; 0 means liked and 1
							// means not liked.
							zan = (int) Float.parseFloat(newsDetalsList.get("zan").toString());
							if (zan == 0) {
								// The liked icon is shown only while logged in; a logged-out user
								// sees the unliked icon even when zan is 0.
								if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
									iv_likes.setImageResource(R.drawable.give_the_thumbs2);
								} else {
									iv_likes.setImageResource(R.drawable.give_the_thumbs);
								}
							} else {
								iv_likes.setImageResource(R.drawable.give_the_thumbs);
							}
						} else {
							iv_likes.setImageResource(R.drawable.give_the_thumbs);
						}
					}
				}
			}

			@Override
			public void onFailed() {
				// On failure only a toast appears; the list stays hidden and the share fields keep
				// their earlier values.
				Toast toast = Toast.makeText(NewsDetailsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
		});
	}

	/**
	 * 点赞功能 72
	 */
	private void getDianZan() {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("nid", nid);
		// onClick only calls this after checking that the token is non-empty.
		hashMap.put("token", Database.USER_MAP.get("token"));
		hashMap.putAll(HttpRequest.getRequestParameters());
		hashMap.put("interface", HttpURL.Interface72);
		String json = JsonHelper.toJson(hashMap);
		final PublicGetTask task = new PublicGetTask("", this, null, json);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				/* 1000:点赞成功 */
				if (task.code == 1000) {
					iv_likes.setImageResource(R.drawable.give_the_thumbs2);
					zan = 0;
				} else {
					iv_likes.setImageResource(R.drawable.give_the_thumbs);
					zan = 1;
				}
			}

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(NewsDetailsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				iv_likes.setImageResource(R.drawable.give_the_thumbs);
				zan = 1;
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		Intent intent;
		switch (v.getId()) {
			case R.id.left_return_btn:
				/* 返回键 */
				ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
				finish();
				break;
			case R.id.the_share:
				/* 分享 */
				ServiceUtils.ButtonClickZoomInAnimation(the_share, 0.85f);
				ShareUtil.initOnekeyShare(this, shareTitle, sharePicture, shareLink);
				break;
			case R.id.iv_likes:
				// zan decides what a tap does: 0 only re-syncs the icon with the login state, 1
				// tries to like.
				switch (zan) {
					// 已点赞，按登录状态刷新图标
					case 0:
						// No request is sent for an already-liked article; after a logout the
						// state drops to 1 so the next tap asks for login.
						if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
							iv_likes.setImageResource(R.drawable.give_the_thumbs2);
							zan = 0;
						} else {
							iv_likes.setImageResource(R.drawable.give_the_thumbs);
							zan = 1;
						}
						break;
					// 未点赞，已登录则调用点赞接口，否则去登录
					case 1:
						ServiceUtils.ButtonClickZoomInAnimation(iv_likes, 0.85f);
						// Without a token the login screen opens, and the token is picked up by
						// the reload in onStart when the user returns.
						if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
							getDianZan();
						} else {
							intent = new Intent();
							intent.setClass(this, LoginActivity.class);
							startActivity(intent);
						}

						break;
					default:
						break;
				}
				break;
		}
	}

	// 这个方法是当按下键盘时候的回调
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through pages opened inside the WebView and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wbContent.canGoBack()) {
			wbContent.goBack(); // goBack()表示返回webView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with no WebView history closes the screen, and the key is then reported as not
			// consumed.
			finish();
		}
		return false;
	}
}
