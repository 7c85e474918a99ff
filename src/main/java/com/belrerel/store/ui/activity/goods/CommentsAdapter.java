/*
 * Renders one goods review per row from a list of maps: the avatar, name, star mark, the first
 * review with its images, and an optional follow-up review with the day gap between the two.
 * getView resets the recycled row and then reads the row's fields. It walks the row's evaluate
 * list, where entry 0 fills the main review and entry 1 fills the follow-up section. Image strings
 * are split on ";" and shown in grids through ImagePagerItemAdapter.
 */
package com.belrerel.store.ui.activity.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.RoundImageView;
import com.belrerel.store.ui.view.StarBar;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows to render, held by reference; getCount reports 0 while it is null.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;

	private LayoutInflater mInflater = null;

	public CommentsAdapter(Context key,
			ArrayList<LinkedHashTreeMap<String, Object>> alist) {
		this.context = key;
		this.list = alist;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.goods_details_comments_listview_item, null);

			holder.head_image = (RoundImageView) convertView
					.findViewById(R.id.head_image);
			holder.the_time = (TextView) convertView
					.findViewById(R.id.the_time);
			holder.the_name = (TextView) convertView
					.findViewById(R.id.the_name);

			holder.starbar = (StarBar) convertView.findViewById(R.id.starbar);

			holder.the_content = (TextView) convertView
					.findViewById(R.id.the_content);
			holder.the_additional_comments_titme = (TextView) convertView
					.findViewById(R.id.the_additional_comments_titme);
			holder.the_additional_comments = (TextView) convertView
					.findViewById(R.id.the_additional_comments);

			holder.mygrid = (GridViewForScrollView) convertView
					.findViewById(R.id.mygrid);
			holder.mygrid2 = (GridViewForScrollView) convertView
					.findViewById(R.id.mygrid2);

			holder.the_additional_comments_layout = (LinearLayout) convertView
					.findViewById(R.id.the_additional_comments_layout);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind starts by hiding the optional sections and clearing the time and content, so a
		// recycled row does not keep the previous review's follow-up or images.
		holder.the_additional_comments_layout.setVisibility(View.GONE);

		holder.mygrid.setVisibility(View.GONE);
		holder.mygrid2.setVisibility(View.GONE);
		holder.the_time.setText("");
		holder.the_content.setText("");

		holder.starbar.setIntegerMark(true);
		holder.starbar.setisIndicator(false);

		if (list != null && list.size() != 0) {

			String anonymous = "";
			if (list.get(position).get("anonymous") != null
					&& !list.get(position).get("anonymous").equals("")) {
				anonymous = list.get(position).get("anonymous").toString();
			}

			String clogo = "";
			if (list.get(position).get("clogo") != null
					&& !list.get(position).get("clogo").equals("")) {
				clogo = list.get(position).get("clogo").toString();
			}

			// Only an anonymous value of "2" loads clogo; any other value, including a missing
			// one, shows the grzx_tx drawable.
			if (anonymous != null && anonymous.equals("2")) {
				ImageLoader.setPicture(clogo, holder.head_image,
						ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.head_image.setImageResource(R.drawable.grzx_tx);
			}

			String phone = "";// 用户名称
			if (list.get(position).get("phone") != null
					&& !list.get(position).get("phone").equals("")) {
				phone = list.get(position).get("phone").toString();
			}
			// The phone value is passed through ServiceUtils.hiddenCharacters before it is shown
			// as the name.
			holder.the_name.setText(ServiceUtils.hiddenCharacters(phone));

			String score = "";// 总评分(分数之间用;隔开)
			if (list.get(position).get("score") != null
					&& !list.get(position).get("score").equals("")) {
				score = list.get(position).get("score").toString();
			}
			// Each part is truncated to an int before summing, and the total is divided by 3 with
			// integer division. For example, "5;4;3.5" gives 5+4+3=12 and a mark of 4.
			String[] score_array = ServiceUtils.stringSplit(score, ";");
			int score_num = 0;
			if (score_array != null && score_array.length != 0) {
				for (int i = 0; i < score_array.length; i++) {
					String item = score_array[i];
					score_num = score_num + (int) (Float.parseFloat(item));
				}
			}
			holder.starbar.setStarMark(score_num / 3);

			String comtent = "";// 评论内容
			String addtime = "";// 评论时间
			// Defaults to an empty list; a non-empty evaluate value must be a list of maps for the
			// cast to succeed.
			ArrayList<LinkedHashTreeMap<String, Object>> itme = new ArrayList<LinkedHashTreeMap<String, Object>>();
			if (list.get(position).get("evaluate") != null
					&& !list.get(position).get("evaluate").equals("")) {
				itme = (ArrayList<LinkedHashTreeMap<String, Object>>) list
						.get(position).get("evaluate");
			}
			String evaimg = "";// 评论图片
			if (itme != null && itme.size() != 0) {
				for (int j = 0; j < itme.size(); j++) {

					// Each field is reset per entry so that a missing key does not carry over the
					// previous entry's value.
					comtent = "";
					if (itme.get(j).get("comtent") != null
							&& !itme.get(j).get("comtent").equals("")) {
						comtent = itme.get(j).get("comtent").toString();
					}
					addtime = "";
					if (itme.get(j).get("addtime") != null
							&& !itme.get(j).get("addtime").equals("")) {
						addtime = itme.get(j).get("addtime").toString();
					}

					evaimg = "";
					if (itme.get(j).get("evaimg") != null
							&& !itme.get(j).get("evaimg").equals("")) {
						evaimg = itme.get(j).get("evaimg").toString();
					}
					String[] img = ServiceUtils.stringSplit(evaimg, ";");

					// Only entries 0 and 1 are displayed; later entries are read but not shown.
					if (j == 0) {

						holder.the_time.setText(DateUtil.timesStr(addtime));

						holder.the_content.setText(comtent);

						if (img != null && img.length != 0) {
							holder.mygrid.setVisibility(View.VISIBLE);
							ImagePagerItemAdapter adapter = new ImagePagerItemAdapter(
									context, img);
							holder.mygrid.setAdapter(adapter);
							ServiceUtils.setGridViewHeightBasedOnChildren(
									holder.mygrid, 3);
						}

					} else if (j == 1) {

						// The follow-up section appears only when entry 1 has content.
						if (comtent != null && !comtent.equals("")) {

							holder.the_additional_comments_layout
									.setVisibility(View.VISIBLE);

							String addtime_my = "";
							if (itme.get(j - 1).get("addtime") != null
									&& !itme.get(j - 1).get("addtime")
											.equals("")) {
								addtime_my = itme.get(j - 1).get("addtime")
										.toString();
							}

							// 计算天数（评价时间与 the_time 一样是秒，换成毫秒再算）
							int days = DateUtil.differentDaysByMillisecond(
									addtime_my + "000", addtime + "000");

							// days is the gap from the first entry's addtime to this entry's. A
							// gap under one day shows the fixed the_additional_comments2 text;
							// otherwise the count is formatted into the_additional_comments, so a
							// gap of 3 days inserts 3.
							if (days < 1) {
								holder.the_additional_comments_titme.setText(""
										+ context
												.getResources()
												.getString(
														R.string.the_additional_comments2));
							} else {
								holder.the_additional_comments_titme
										.setText(String
												.format(context
														.getResources()
														.getString(
																R.string.the_additional_comments),
														days));
							}
							holder.the_additional_comments.setText(comtent);

							if (img != null && img.length != 0) {
								holder.mygrid2.setVisibility(View.VISIBLE);
								ImagePagerItemAdapter adapter = new ImagePagerItemAdapter(
										context, img);
								holder.mygrid2.setAdapter(adapter);
								ServiceUtils.setGridViewHeightBasedOnChildren(
										holder.mygrid2, 3);
							}
						}
					}
				}
			}

		}
		return convertView;
	}

	/**
	 * Caches a row's views; it is stored in the row's tag when the row is inflated.
	 */
	public class ViewHolder {
		public RoundImageView head_image;
		public TextView the_time;
		public TextView the_name;

		public StarBar starbar;

		public TextView the_content;
		public TextView the_additional_comments_titme;
		public TextView the_additional_comments;

		public GridViewForScrollView mygrid;
		public GridViewForScrollView mygrid2;

		public LinearLayout the_additional_comments_layout;
	}
}
