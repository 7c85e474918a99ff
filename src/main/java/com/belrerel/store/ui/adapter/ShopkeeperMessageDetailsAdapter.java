/*
 * Fills a conversation list in which each row holds up to two messages. The other party's
 * "content", with its "addtime" and "logo", goes on the left. The reply "an_content", with its
 * "an_time", goes on the right, and its avatar comes from "clogo" in the shared Database.USER_MAP.
 * Each bind first hides both halves and both time labels, then shows a half only if its text is
 * present. Time labels are then thinned by comparing DateUtil.timesStr keys, both within the row
 * and against the previous row's latest message, preferring that row's reply time. Child views are
 * cached in a ViewHolder stored as the view's tag.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

public class ShopkeeperMessageDetailsAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, and getView also reads the entry before the current position,
	 * so the time labels depend on the order of the rows.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	private Context context;

	public ShopkeeperMessageDetailsAdapter(
			Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (this.list != null)
			return list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the left and right halves of one row; each bind decides which halves and time labels
	 * are visible.
	 */
	public static class ViewHolder {
		public TextView right_sendtime;
		public RelativeLayout the_right_layout;
		public ImageView right_userhead;
		public TextView right_chatcontent;
		public TextView left_sendtime;
		public RelativeLayout the_left_layout;
		public ImageView left_userhead;
		public TextView left_chatcontent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.shopkeeper_message_details_listview_item, null);

			viewHolder.right_sendtime = (TextView) convertView
					.findViewById(R.id.right_sendtime);
			viewHolder.the_right_layout = (RelativeLayout) convertView
					.findViewById(R.id.the_right_layout);
			viewHolder.right_userhead = (ImageView) convertView
					.findViewById(R.id.right_userhead);
			viewHolder.right_chatcontent = (TextView) convertView
					.findViewById(R.id.right_chatcontent);
			viewHolder.left_sendtime = (TextView) convertView
					.findViewById(R.id.left_sendtime);
			viewHolder.the_left_layout = (RelativeLayout) convertView
					.findViewById(R.id.the_left_layout);
			viewHolder.left_userhead = (ImageView) convertView
					.findViewById(R.id.left_userhead);
			viewHolder.left_chatcontent = (TextView) convertView
					.findViewById(R.id.left_chatcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All four start hidden on every bind because a recycled view may still show the previous
		// row's halves and times.
		viewHolder.right_sendtime.setVisibility(View.GONE);
		viewHolder.the_right_layout.setVisibility(View.GONE);
		viewHolder.left_sendtime.setVisibility(View.GONE);
		viewHolder.the_left_layout.setVisibility(View.GONE);

		if (list != null) {
			if (list.size() != 0) {

				String lefttime = "";
				// An empty or "0" addtime counts as no time. The label text is set here, but its
				// visibility is decided again once the content is checked.
				if (list.get(position).get("addtime") != null
						&& !list.get(position).get("addtime").equals("") && !list.get(position).get("addtime").equals("0")) {
					lefttime = list.get(position).get("addtime").toString();
					viewHolder.left_sendtime.setText(DateUtil
							.timesOne(lefttime));
					viewHolder.left_sendtime.setVisibility(View.VISIBLE);
				}else {
					viewHolder.left_sendtime.setVisibility(View.GONE);
				}

				if (list.get(position).get("logo") != null
						&& !list.get(position).get("logo").equals("")) {
					String chatter_logo = list.get(position).get("logo")
							.toString();
					ImageLoader
							.setPicture(chatter_logo, viewHolder.left_userhead,ImageView.ScaleType.CENTER_CROP);
				}else {
					viewHolder.left_userhead.setImageResource(R.drawable.grzx_tx);
				}

				String left_con = "";
				if (list.get(position).get("content") != null
						&& !list.get(position).get("content").equals("")) {
					// The left half is shown only when it has text, and its time label follows
					// only if lefttime was usable, so a time without text stays hidden.
					left_con = list.get(position).get("content").toString();
					viewHolder.left_chatcontent.setText(left_con);
					viewHolder.the_left_layout.setVisibility(View.VISIBLE);
					if (lefttime != null && !lefttime.equals("")) {
						viewHolder.left_sendtime.setVisibility(View.VISIBLE);
					}else {
						viewHolder.left_sendtime.setVisibility(View.GONE);
					}
				}else {
					viewHolder.the_left_layout.setVisibility(View.GONE);
					viewHolder.left_sendtime.setVisibility(View.GONE);
				}
				
				
				String righttime = "";
				if (list.get(position).get("an_time") != null
						&& !list.get(position).get("an_time").equals("")&& !list.get(position).get("an_time").equals("0")) {
					righttime = list.get(position).get("an_time").toString();
					viewHolder.right_sendtime.setText(DateUtil
							.timesOne(righttime));
					viewHolder.right_sendtime.setVisibility(View.VISIBLE);
				}else {
					viewHolder.right_sendtime.setVisibility(View.GONE);
				}

				// The right avatar is the same for every row and comes from the shared user map.
				// Without a usable "clogo" the default avatar is set, so recycled rows do not keep
				// an old image.
				if (Database.USER_MAP != null && Database.USER_MAP.size() != 0
						&& !Database.USER_MAP.equals("")
						&& Database.USER_MAP.get("clogo") != null
						&& !Database.USER_MAP.get("clogo").equals("")) {
					ImageLoader.setPicture(Database.USER_MAP.get("clogo"),
							viewHolder.right_userhead,ImageView.ScaleType.CENTER_CROP);
				}else {
					viewHolder.right_userhead.setImageResource(R.drawable.grzx_tx);
				}

				String right_con = "";
				if (list.get(position).get("an_content") != null
						&& !list.get(position).get("an_content").equals("")) {
					right_con = list.get(position).get("an_content").toString();
					viewHolder.right_chatcontent.setText(right_con);
					viewHolder.the_right_layout.setVisibility(View.VISIBLE);
					if (righttime != null && !righttime.equals("")) {
						viewHolder.right_sendtime.setVisibility(View.VISIBLE);
					}else {
						viewHolder.right_sendtime.setVisibility(View.GONE);
					}
				}else {
					viewHolder.the_right_layout.setVisibility(View.GONE);
					viewHolder.right_sendtime.setVisibility(View.GONE);
				}

				// Each date key exists only when its half has both text and a time; an empty key
				// turns off every comparison below that uses it.
				String left_date="";
				if(left_con != null && !left_con.equals("") && lefttime != null && !lefttime.equals(""))
					left_date=DateUtil.timesStr(lefttime);
				String right_date="";
				if(right_con != null && !right_con.equals("") && righttime != null && !righttime.equals(""))
					right_date=DateUtil.timesStr(righttime);
				// When both halves are timed, the right time is kept only if its date key differs
				// from the left one: keys "A" and "A" hide it, while "A" and "B" show it.
				if(!left_date.equals("") && !right_date.equals("")) {
					if(!TextUtils.equals(left_date,right_date)){
						viewHolder.right_sendtime.setVisibility(View.VISIBLE);
					}else{
						viewHolder.right_sendtime.setVisibility(View.GONE);
					}
				}

				// Hide the time label when it matches the previous row's latest time
				if(position > 0){
					// These are the previous row's date keys, each set only when that message has
					// text and a usable time; after timesStr they hold keys, not raw times.
					String chatcontent="";
					String content_2="";
					String chattime="";
					String content_2time="";
					if (list.get(position-1).get("content") != null
							&& !list.get(position-1).get("content").equals("")) {
						chatcontent=list.get(position-1).get("content").toString();
					}
					if (list.get(position-1).get("an_content") != null
							&& !list.get(position-1).get("an_content").equals("")) {
						content_2=list.get(position-1).get("an_content").toString();
					}
					if (chatcontent != null && !chatcontent.equals("")) {
						if (list.get(position-1).get("addtime") != null
								&& !list.get(position-1).get("addtime").equals("") && !list.get(position-1).get("addtime").equals("0")) {
							chattime=list.get(position-1).get("addtime").toString();
							chattime=DateUtil.timesStr(chattime);
						}
					}
					if (content_2 != null && !content_2.equals("")) {
						if (list.get(position-1).get("an_time") != null
								&& !list.get(position-1).get("an_time").equals("") && !list.get(position-1).get("an_time").equals("0")) {
							content_2time=list.get(position-1).get("an_time").toString();
							content_2time=DateUtil.timesStr(content_2time);
						}
					}
					// The previous reply's key is preferred over its original message's key. The
					// current left key is compared first, and the right key only when the left one
					// is empty, so when both current halves are timed only the left label is
					// adjusted here.
					if (!content_2time.equals("")) {
						if(!left_date.equals("")){
							// For example, with a previous reply key "A" and a current left key
							// "A", the left time is hidden even though this row's right time may
							// have been shown above.
							if(!TextUtils.equals(left_date,content_2time)){
								viewHolder.left_sendtime.setVisibility(View.VISIBLE);
							}else{
								viewHolder.left_sendtime.setVisibility(View.GONE);
							}
						}else if(!right_date.equals("")){
							if(!TextUtils.equals(right_date,content_2time)){
								viewHolder.right_sendtime.setVisibility(View.VISIBLE);
							}else{
								viewHolder.right_sendtime.setVisibility(View.GONE);
							}
						}
					}else if (!chattime.equals("")){
						if(!left_date.equals("")){
							if(!TextUtils.equals(left_date,chattime)){
								viewHolder.left_sendtime.setVisibility(View.VISIBLE);
							}else{
								viewHolder.left_sendtime.setVisibility(View.GONE);
							}
						}else if(!right_date.equals("")){
							if(!TextUtils.equals(right_date,chattime)){
								viewHolder.right_sendtime.setVisibility(View.VISIBLE);
							}else{
								viewHolder.right_sendtime.setVisibility(View.GONE);
							}
						}
					}
				}
				
			}

		}

		return convertView;
	}

}
