/*
 * Shows the signed-in user's goods awaiting review as a pull-to-refresh list, and sends each row
 * either to the goods details screen or to CommentEditActivity. onCreate reads the launch extras
 * and InitView binds the views and the refresh listener. onResume and each header pull call
 * getList, which posts a JSON request through PublicGetListTask. Its callback merges the returned
 * rows into listData and hands them to the inner CommentWaitAdapter. The start flag and the
 * listData field are shared between the refresh listener, the request callbacks and the adapter.
 */
package com.belrerel.store.ui.activity.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.view.NewPullToRefreshView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发表评论列表界面
 * 
 */
@SuppressLint("InflateParams")
public class CommentWaitListActivity extends BaseActivity implements
		View.OnClickListener {
	private View layout;
	private RelativeLayout left_return_btn;
	private TextView title_name;

	/**
	 * Set while a pull-started request is in flight so that a second pull does not start another
	 * one; both request callbacks clear it.
	 */
	private boolean start = false;

	private RelativeLayout no_data_layout;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;

	private CommentWaitAdapter adapter;
	private boolean has_goods = true;// 判断当前页面是否有商品数据

	/** 发布评论返回的请求码 **/
	public final int ADD_COMMENT_CODE = 11;

	// 来源
	private String from = "1";
	/**
	 * Order id sent with the request; it is read from the intent only when from is orderlist and
	 * stays empty otherwise.
	 */
	private String oid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout_refresh_view);
		ActivityUtils.setStatusBarBackgroundColor(this,
				Database.colorvalue_white);
		if (getIntent().getStringExtra("from") != null
				&& !getIntent().getStringExtra("from").equals("")) {
			from = getIntent().getStringExtra("from");
		}
		// Only the value "orderlist" survives here: any other non-empty extra, an empty one or
		// none leaves from as "1". For example, from="cart" ends as "1" with oid still empty.
		if (from != null && !from.equals("")) {
			if (from.equals("orderlist")) {
				if (getIntent().getStringExtra("oid") != null
						&& !getIntent().getStringExtra("oid").equals("")) {
					oid = getIntent().getStringExtra("oid");
				}
			} else {
				from = "1";
			}
		} else {
			from = "1";
		}

		// 初始化界面控件
		InitView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Reloads from offset 0 on every resume, so the rows are fetched again after returning
		// from CommentEditActivity or any other screen.
		getList(0, (ViewGroup) layout, true, true);
	}

	protected void onStart() {
		super.onStart();
	}

	private void InitView() {
		layout = findViewById(R.id.public_list);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name
				.setText(getResources().getString(R.string.comment_wait));

		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);

		listview = (ListView) findViewById(R.id.list_view);

		list_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						if (!start) {
							start = true;
							getList(0, (ViewGroup) layout, true, true);
						}
					}
				});

		left_return_btn.setOnClickListener(this);
	}

	/**
	 * Rows currently shown. It is null until the first successful non-empty response and is shared
	 * by reference with the adapter's items.
	 */
	protected ArrayList<LinkedHashTreeMap<String, Object>> listData = null;

	// 获取做产品列表
	@SuppressWarnings("static-access")
	public void getList(int count, ViewGroup layout, boolean is_clear,
			boolean is_full) {
		// Without a non-empty token in Database.USER_MAP no request is sent and nothing on screen
		// changes.
		if (Database.USER_MAP == null || Database.USER_MAP.equals("")
				|| Database.USER_MAP.get("token") == null
				|| Database.USER_MAP.get("token").equals("")) {
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		// The oid filter is sent only when the screen was opened from the order list.
		if(from.equals("orderlist")){
			map.put("oid", oid);
		}
		// Requests pages of 10 rows starting at count; every call shown passes 0.
		map.put("num", 10);
		map.put("count", count);
		// The shared request parameters are merged after the page fields and before interface. A
		// same-named key among them would overwrite token, oid, num or count, while interface is
		// always the value set here.
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface_comment);
		String params = JsonHelper.toJson(map);

		// The task is final so that the callback can read its code and PUBLIC_LIST after it
		// finishes.
		final PublicGetListTask task = new PublicGetListTask("", this, layout,
				params);
		task.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(
						CommentWaitListActivity.this,
						CommentWaitListActivity.this.getResources().getString(
								R.string.failure), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				list_PullToRefreshView.onHeaderRefreshComplete();

				// A failed request shows the empty-data layout but leaves the refresh view's
				// visibility as it was.
				no_data_layout.setVisibility(View.VISIBLE);

				has_goods = false;
				start = false;
			}

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;

				// Only code 1000 is handled as a data response; any other code leaves listData
				// untouched.
				if (task.code == 1000) {
					if (task.PUBLIC_LIST != null
							&& task.PUBLIC_LIST.size() != 0) {
						// The first non-empty page is adopted as the list object itself. Later
						// pages are used only when is_full is true: they replace the rows in place
						// when is_clear is set and are appended otherwise. An empty page keeps the
						// previous rows.
						if (listData == null || listData.size() == 0) {
							listData = (ArrayList<LinkedHashTreeMap<String, Object>>) task.PUBLIC_LIST;
						} else {
							if (is_full) {
								if (is_clear) {
									if (listData != null) {
										listData.removeAll(listData);
									}
								}
								listData.addAll(task.PUBLIC_LIST);
							}
						}
					}

					// Visibility follows listData after the merge, so an empty response that
					// arrives after earlier rows still shows those rows.
					if (listData == null || listData.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data_layout.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					// The adapter is built once around listData. After that it is pointed at the
					// current listData, which may have been adopted anew, and notified.
					if (adapter == null) {
						adapter = new CommentWaitAdapter(listData);
						listview.setAdapter(adapter);
					} else {
						adapter.items = listData;
						adapter.notifyDataSetChanged();
					}

				} else {
					has_goods = false;
					// For a code other than 1000, the empty-data layout replaces the list only for
					// the first page (count 0).
					if (count == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
				}
			}

		} });
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:// 左上角返回按钮
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each row from one map of listData. getList reassigns items, so the adapter always
	 * reads whatever list the activity last gave it.
	 */
	class CommentWaitAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<LinkedHashTreeMap<String, Object>> items;

		class CommentWaitHolder {
			public LinearLayout columnLayout;
			public ImageView goodsImage;
			public TextView goodsContent;
			public TextView commentButton;
		}

		public CommentWaitAdapter(
				ArrayList<LinkedHashTreeMap<String, Object>> data) {
			items = data;
			inflater = (LayoutInflater) CommentWaitListActivity.this
					.getSystemService(CommentWaitListActivity.this.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CommentWaitHolder holder = null;
			if (convertView == null) {
				holder = new CommentWaitHolder();
				convertView = inflater.inflate(
						R.layout.comment_wait_goods_item, null);

				holder.columnLayout = (LinearLayout) convertView
						.findViewById(R.id.earlystart_column_item_lay2);
				holder.goodsImage = (ImageView) convertView
						.findViewById(R.id.goods_image);
				holder.goodsContent = (TextView) convertView
						.findViewById(R.id.goods_content);
				holder.commentButton = (TextView) convertView
						.findViewById(R.id.quick_comment_btn);

				// The holder is stored in the tag so that a recycled row skips the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (CommentWaitHolder) convertView.getTag();
			}

			// Text, image, button visibility and both listeners are set again on every call,
			// because a recycled row still carries the previous position's values and listeners.
			if (items != null && items.size() != 0) {

				if (items.get(position).get("gname") != null
						&& !items.get(position).get("gname").equals("")) {
					holder.goodsContent.setText(items.get(position).get(
							"gname").toString());
				} else {
					holder.goodsContent.setText("");
				}

				String goods_image = "";
				if (items.get(position).get("img") != null
						&& !items.get(position).get("img").equals("")) {
					goods_image = items.get(position).get("img").toString();
				}
				ImageLoader.setPicture(goods_image, holder.goodsImage,
						ImageView.ScaleType.CENTER_CROP);

				// The listener captures position; when the row has no gid, a tap only plays the
				// animation.
				holder.columnLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);

						if (items.get(position).get("gid") != null
								&& !items.get(position).get("gid").equals(
										"")) {
							AdverJumpUtils.getGoodsDetalsJumpUtils(
									CommentWaitListActivity.this, items
											.get(position).get("gid")
											.toString(), "", "");// 跳转产品详情
						}

					}
				});

				if (items.get(position).get("evaluate") != null
						&& !items.get(position).get("evaluate").equals("")) {
					float evaluate = 0;
					// evaluate must be numeric text. For example, "1.0" parses to 1 and shows
					// comment_again_hint, while "2" hides the button.
					evaluate = Float.parseFloat(items.get(position)
							.get("evaluate").toString()); // 0:未评价 1：评价后
					if (evaluate == 0) {
						holder.commentButton
								.setText(CommentWaitListActivity.this
										.getResources().getString(
												R.string.comment_now));
						holder.commentButton.setVisibility(View.VISIBLE);
					} else if (evaluate == 1) {
						holder.commentButton
								.setText(CommentWaitListActivity.this
										.getResources().getString(
												R.string.comment_again_hint));
						holder.commentButton.setVisibility(View.VISIBLE);
					} else {
						holder.commentButton.setVisibility(View.GONE);
					}
				} else {
					holder.commentButton.setVisibility(View.GONE);
				}

				holder.commentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.85f);

						// Only a row with an id opens CommentEditActivity. Missing fields are
						// passed as empty strings, and img is sent under the key pic.
						if(items.get(position).get("id") != null && !items.get(position).get("id").equals("")){
							Intent intent = new Intent(
									CommentWaitListActivity.this,
									CommentEditActivity.class);
							intent.putExtra("comment_type",
									items.get(position).get("evaluate") != null
											&& !items.get(position).get("evaluate")
													.equals("") ? items.get(position).get("evaluate").toString() : "");// 是否评价
							intent.putExtra("gid",
									items.get(position).get("gid") != null
											&& !items.get(position).get("gid")
													.equals("") ? items.get(position).get("gid").toString() : "");// 商品id
							intent.putExtra("id",
									items.get(position).get("id") != null
											&& !items.get(position).get("id")
													.equals("") ? items.get(position).get("id").toString() : "");
							intent.putExtra("pic",
									items.get(position).get("img") != null
											&& !items.get(position).get("img")
													.equals("") ? items.get(position).get("img").toString() : "");// 商品图片
							intent.putExtra("gname",
									items.get(position).get("gname") != null
											&& !items.get(position).get("gname")
													.equals("") ? items.get(position).get("gname").toString() : "");// 商品名称
							// Started with ADD_COMMENT_CODE (11). onActivityResult has no case for
							// it; the list is refreshed by onResume instead.
							startActivityForResult(intent, ADD_COMMENT_CODE);
						}
					}
				});
			}

			return convertView;
		}
	}
}
