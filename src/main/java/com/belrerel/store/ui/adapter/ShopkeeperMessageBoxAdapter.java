/*
 * Fills a list of message rows, each a string-keyed map, with the sender's phone, an avatar, the
 * message text and a time. When a row has a reply under "an_content", that reply and its "an_time"
 * replace the original text and "addtime". Rows without a reply show the remind label instead.
 * Child views are looked up once per inflated row and kept in a ViewHolder stored as the view's
 * tag. Tapping the reply label opens ShopkeeperMessageDetailsActivity with the row's "cid", the
 * display name, and the uid and platform given to the constructor.
 */
package com.belrerel.store.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMessageDetailsActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class ShopkeeperMessageBoxAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, not copied, so rows the caller adds or removes are seen on
	 * the next getCount or getView.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
	private LayoutInflater mInflater = null;
	private Context context;
	/**
	 * uid and platform are never shown; they are only passed as extras when the reply label opens
	 * the details screen.
	 */
	private String uid;
	private String platform;

	public ShopkeeperMessageBoxAdapter(
			Context context,
			ArrayList<LinkedHashTreeMap<String, Object>> list,String uid,String platform) {
		this.context = context;
		this.list = list;
		this.uid = uid;
		this.platform = platform;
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
	 * Caches the row's child views so findViewById runs only when a row is first inflated, not on
	 * every rebind.
	 */
	public static class ViewHolder {
		public LinearLayout layout;
		public ImageView head_image;
		public TextView the_name;
		public TextView the_time;
		public TextView the_content;
		public TextView the_reply;
		public TextView the_remind;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.shopkeeper_messagebox_listview_item, null);

			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.the_layout);
			viewHolder.head_image = (ImageView) convertView
					.findViewById(R.id.head_image);
			viewHolder.the_time = (TextView) convertView
					.findViewById(R.id.the_time);
			viewHolder.the_name = (TextView) convertView
					.findViewById(R.id.the_name);
			viewHolder.the_content = (TextView) convertView
					.findViewById(R.id.the_content);
			viewHolder.the_reply = (TextView) convertView
					.findViewById(R.id.the_reply);
			viewHolder.the_remind = (TextView) convertView
					.findViewById(R.id.the_remind);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep the previous row's state, so the remind label is reset here and set
		// again once the reply is checked.
		viewHolder.the_remind.setVisibility(View.GONE);
		if (list != null) {
			if (list.size() != 0) {
				String the_name = "";
				// Cleared first so that a recycled row with no phone does not keep the previous
				// sender's name.
				viewHolder.the_name.setText("");
				// Map values are Objects, and equals("") matches only an empty String, so any
				// non-String value passes and is converted with toString.
				if (list.get(position).get("phone") != null
						&& !list.get(position).get("phone").equals("")) {
					the_name = list.get(position).get("phone").toString();
					viewHolder.the_name.setText(ServiceUtils.dosubtext(the_name));
				}

				if (list.get(position).get("logo") != null
						&& !list.get(position).get("logo").equals("")) {
					String logo = list.get(position).get("logo").toString();
					ImageLoader.setPicture(logo, viewHolder.head_image,ImageView.ScaleType.FIT_CENTER);
				}else {
					// The default avatar is set here because otherwise a recycled row would keep
					// the last row's loaded image.
					viewHolder.head_image.setImageResource(R.drawable.grzx_tx);
				}

				String content = "";
				if (list.get(position).get("content") != null
						&& !list.get(position).get("content").equals("")) {
					content = list.get(position).get("content").toString();
				}
				String an_content = "";
				if (list.get(position).get("an_content") != null
						&& !list.get(position).get("an_content").equals("")) {
					an_content = list.get(position).get("an_content").toString();
					viewHolder.the_remind.setVisibility(View.GONE);
				}else {
					viewHolder.the_remind.setVisibility(View.VISIBLE);
				}

				// A reply, when present, is shown instead of the original message
				if (an_content != null && !an_content.equals("")) {
					content = an_content;
				}
				viewHolder.the_content.setText(content);
				String addtime = "";
				// A value of "0" counts as no time, like a missing key, so addtime stays empty and
				// DateUtil.timesOne receives "".
				if (list.get(position).get("addtime") != null
						&& !list.get(position).get("addtime").equals("")&& !list.get(position).get("addtime").equals("0")) {
					addtime = list.get(position).get("addtime").toString();
				}
				String anTime = "";
				// The reply time wins only when both reply text and a usable an_time exist, so a
				// reply with an_time "0" keeps the original addtime.
				if (an_content != null
						&& !an_content.equals("")) {
					if (list.get(position).get("an_time") != null
							&& !list.get(position).get("an_time").equals("")&& !list.get(position).get("an_time").equals("0")) {
						anTime = list.get(position).get("an_time").toString();
						addtime = anTime;
					}
						
				}
				
				viewHolder.the_time.setText(DateUtil.timesOne(addtime));
				// Copied to a final local so the click listener can capture it; it is empty when
				// the row has no phone.
				final String name=the_name;
				viewHolder.layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View arg0) {
						VdsAgent.onClick(this, arg0);
					}
				});
				viewHolder.the_reply.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
						// The list is read at click time, so the row used is whatever sits at this
						// position then, and a row without a cid ignores the tap.
						if (list.get(position).get("cid") != null
								&& !list.get(position).get("cid").equals("")) {
							String cid = list.get(position).get("cid").toString();
							Intent intent = new Intent(context,ShopkeeperMessageDetailsActivity.class);
							intent.putExtra("cid", cid);
							intent.putExtra("name", name);
							intent.putExtra("uid", uid);
							intent.putExtra("platform", platform);
							context.startActivity(intent);
						}
						
					}
				});
			}

		}

		return convertView;
	}

}
