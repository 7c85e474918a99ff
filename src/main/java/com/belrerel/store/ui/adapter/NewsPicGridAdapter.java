/*
 * Feeds a grid of news cells, each an image with a title, from a list of maps read by the keys
 * img, title, ntype and nid. getView binds a recycled cell through ViewHolder and puts a click
 * listener on the image that picks a destination from the row's ntype. Type 10 goes through
 * HomeToHomeActivity, and any other type except 6 opens NewsDetailsActivity with the nid. Type 6
 * first calls getNewsDetalsData, which fetches the item over the network and then opens either the
 * full-screen video player or the details screen.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.HomeToHomeActivity;
import com.belrerel.store.ui.activity.NewsDetailsActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片图文列表
 */
public class NewsPicGridAdapter extends BaseAdapter {

	private ArrayList<LinkedHashTreeMap<String, Object>> tuijian;
	private Context context;
	private LayoutInflater mInflater = null;

	public NewsPicGridAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> tuijian) {
		this.context = context;
		this.tuijian = tuijian;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches the two child views of one cell so a recycled cell skips the findViewById lookups.
	 */
	public static class ViewHolder {

		public ImageView item_grid_news_img;
		public TextView item_grid_news_text;

	}

	// 获取图文数据
	private void getNewsDetalsData(final Context context, final String nid) {

		// The order of puts matters. The shared request parameters go in after nid and token and
		// can overwrite them if the keys match, while interface is put last so it always wins.
		final HashMap<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("nid", nid);
		parameterMap.put("token", "");
		parameterMap.putAll(HttpRequest.getRequestParameters());
		parameterMap.put("interface", HttpURL.Interface71);

		String parameterJson = JsonHelper.toJson(parameterMap);
		// The task reports back through the callback, which reads the task's code and mapLIST
		// fields only after it finishes.
		final PublicGetMapTask task = new PublicGetMapTask("", context, null, parameterJson);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

				// Nothing opens unless the response code is 1000 and the returned map is
				// non-empty, and onFailed does nothing.
				if (task.code == 1000) {

					if (task.mapLIST != null && task.mapLIST.size() != 0) {

						if (task.mapLIST.get("ntype") != null && !task.mapLIST.get("ntype").equals("")) {
							// ntype may arrive as a decimal string, so it is parsed as a float and
							// truncated; for example "6.0" becomes 6.
							int ntype = (int) Float.parseFloat(task.mapLIST.get("ntype").toString());

							if (ntype == 6) {

								String purl = "";
								// A type-6 item with non-empty content plays in the full-screen
								// player, with content as the URL and title as the caption (empty
								// if missing). Without content it falls back to the details
								// screen.
								if (task.mapLIST.get("content") != null && !task.mapLIST.get("content").equals("")) {

									purl = task.mapLIST.get("content").toString();

									String ptitle = "";
									if (task.mapLIST.get("title") != null && !task.mapLIST.get("title").equals("")) {
										ptitle = task.mapLIST.get("title").toString();
									}
									// The static flag is set before the player activity starts, so
									// it is already in place when that screen opens.
									KSYunMediaPlayer.isClickFullscreen = true;
									KSYVideoPlayerFullScreenActivity.toActivity(context, purl, ptitle);

								} else {

									Intent intent = new Intent(context, NewsDetailsActivity.class);
									intent.putExtra("nid", nid);
									context.startActivity(intent);

								}

							} else {

								// Any other type opens the details screen with the same nid, and
								// so does a missing or empty ntype below.
								Intent intent = new Intent(context, NewsDetailsActivity.class);
								intent.putExtra("nid", nid);
								context.startActivity(intent);

							}

						} else {

							Intent intent = new Intent(context, NewsDetailsActivity.class);
							intent.putExtra("nid", nid);
							context.startActivity(intent);

						}

					}

				}

			}

			@Override
			public void onFailed() {

			}

		});

	}

	@Override
	public int getCount() {

		return null != tuijian ? tuijian.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return tuijian.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new view is inflated only when no recycled view is given, and the holder is stored in
		// its tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_news_grid_pic, null);

			viewHolder.item_grid_news_img = (ImageView) convertView.findViewById(R.id.item_grid_news_img);
			viewHolder.item_grid_news_text = (TextView) convertView.findViewById(R.id.item_grid_news_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (tuijian != null && tuijian.get(position) != null) {

			String img = "";
			if (tuijian.get(position).get("img") != null) {
				img = tuijian.get(position).get("img").toString();
			}
			// A missing img passes an empty URL to the loader.
			ImageLoader.setPicture(img, viewHolder.item_grid_news_img, ImageView.ScaleType.FIT_CENTER);

			// The title falls back to empty text so a recycled cell does not keep the previous
			// row's title.
			if (tuijian.get(position).get("title") != null) {
				viewHolder.item_grid_news_text.setText(tuijian.get(position).get("title").toString());
			} else {
				viewHolder.item_grid_news_text.setText("");
			}

			/**
			 * 点击图片
			 */
			viewHolder.item_grid_news_img.setOnClickListener(new View.OnClickListener() {
				// A new listener is set on every bind and captures this position, so a recycled
				// cell acts for the row it currently shows.
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);

					// ntype defaults to 0 when absent, which takes the news branch. It is parsed
					// through Double, so "10.0" gives 10.
					int ntype = 0;
					if (tuijian.get(position).get("ntype") != null) {
						ntype = Double.valueOf(tuijian.get(position).get("ntype").toString()).intValue();
					}

					// Rows whose nid is missing or empty do nothing when clicked.
					if (tuijian.get(position).get("nid") != null && !tuijian.get(position).get("nid").equals("")) {

						if (ntype == 6) { // 视频
							getNewsDetalsData(context, tuijian.get(position).get("nid").toString());

						} else if (ntype == 10) {
							HomeToHomeActivity.toNewsActivity(context, tuijian.get(position).get("nid").toString());

						} else { // 新闻

							Intent intent = new Intent(context, NewsDetailsActivity.class);
							intent.putExtra("nid", tuijian.get(position).get("nid").toString());
							context.startActivity(intent);
						}
					}

				}
			});

		}

		return convertView;
	}

}
