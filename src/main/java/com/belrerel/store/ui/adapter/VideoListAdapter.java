/*
 * Adapts a list of video entries, each a map read by the keys vid, title, link, src and des, to
 * rows in one of two layouts fixed at construction. With style 78 each row shows two entries side
 * by side as tappable tiles, so getCount halves the list rounding up and getView maps row r to
 * entries 2r and 2r+1. Any other style gives one row per entry with an embedded KSYunMediaPlayer.
 * Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.videoplayer.VideoDetailActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 视频播放界面的视频列表适配器
 */
@SuppressLint("InflateParams")
public class VideoListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, not copied; a null list makes getCount return 0.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> list;
    private LayoutInflater mInflater = null;
	/**
	 * Width in pixels from which the single-mode player height is computed.
	 */
	private int screenWidth;
	/**
	 * 78 selects the paired-tile layout, any other value the single-player layout; it is set only
	 * in the constructor, so a recycled view always matches the current style.
	 */
	private int stylePosition;
	
	public VideoListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, int width, int stylePosition) {  
    	this.context = context;
		this.list = list;
		this.screenWidth = width;
		this.stylePosition = stylePosition;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
    } 
	
	/**
	 * In style 78 only the paired layout, image and text fields are filled; otherwise only player
	 * is, and the rest stay null.
	 */
	class ViewHolder {
		public KSYunMediaPlayer player;
		public RelativeLayout itemLayout, itemLayout2;
		public ImageView thumbImage, thumbImage2;
		public TextView title, title2, content, content2;
	}
	
	@Override
	public int getCount() {
		// Rows needed in style 78 are half the entries rounded up, e.g. 5 entries give 5 / 2 + 1 =
		// 3 rows and 4 entries give 2.
		if (list != null) {//style 78：双双显示
			return stylePosition == 78 ?
					(list.size() % 2 == 0 ? 
							list.size() / 2 : (list.size() / 2 + 1)) : list.size();
		} else {
			return 0;
		}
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if(view == null) {
			holder = new ViewHolder();
			if (stylePosition == 78) {
				view = mInflater.inflate(R.layout.column_item_lay_video_play_22, null);
				holder.itemLayout = (RelativeLayout)view.findViewById(R.id.video_item_layout);
				holder.thumbImage = (ImageView)view.findViewById(R.id.thumb_image);
				holder.title = (TextView)view.findViewById(R.id.the_title);
				holder.content = (TextView)view.findViewById(R.id.the_content);
				
				holder.itemLayout2 = (RelativeLayout)view.findViewById(R.id.video_item_layout_2);
				holder.thumbImage2 = (ImageView)view.findViewById(R.id.thumb_image_2);
				holder.title2 = (TextView)view.findViewById(R.id.the_title_2);
				holder.content2 = (TextView)view.findViewById(R.id.the_content_2);
			} else {
				view = mInflater.inflate(R.layout.column_item_lay_video_play_2, null);
				holder.player = (KSYunMediaPlayer)view.findViewById(R.id.videoplayer);
				// The player's layout params are cast to RelativeLayout's, so its parent in this
				// layout must be a RelativeLayout.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.player.getLayoutParams();
				// Keeps a 16:9 frame using integer division, e.g. a width of 1080 gives 1080 * 9 /
				// 16 = 607 pixels.
				layoutParams.height = screenWidth * 9 / 16;
				holder.player.setLayoutParams(layoutParams);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		if (stylePosition == 78) {//style 78：双双显示
			// i = 0 fills the left tile and i = 1 the right one, so row 2 uses entries 4 and 5.
			for (int i = 0; i < 2; i++) {
				int addPosition = position * 2 + i;
				// Hiding the tile first stops a recycled row from showing the previous entry when
				// this one is missing.
				if (i == 0) {
					holder.itemLayout.setVisibility(View.INVISIBLE);
				} else {
					holder.itemLayout2.setVisibility(View.INVISIBLE);
				}
				// Past the last entry, e.g. entry 5 of a 5-entry list, the right tile stays hidden
				// and the loop stops; getCount keeps the left index in range.
				if (addPosition > list.size() - 1) {
					holder.itemLayout2.setVisibility(View.INVISIBLE);
					break;
				} else {
					if (i == 0) {
						holder.itemLayout.setVisibility(View.VISIBLE);
						addGoods(addPosition, holder.itemLayout, holder.thumbImage, holder.title, holder.content);
					} else {
						holder.itemLayout2.setVisibility(View.VISIBLE);
						addGoods(addPosition, holder.itemLayout2, holder.thumbImage2, holder.title2, holder.content2);
					}
				}
			}
		} else {
			// In single mode, a missing or empty value becomes the empty string.
			if (list != null && list.size() != 0) {
				String vid = (list.get(position).get("vid") != null && !list.get(position).get("vid").equals("")) ? list.get(position).get("vid").toString() : "";
				String title = (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) ? list.get(position).get("title").toString() : "";
				// The link value is split on semicolons, and only the first part is played.
				String[] links = ServiceUtils.stringSplit((list.get(position).get("link") != null && !list.get(position).get("link").equals("")) ? list.get(position).get("link").toString() : "", ";");
				String src = list.get(position).get("src") != null && !list.get(position).get("src").equals("") ? list.get(position).get("src").toString() : "";
				// The player and its thumbnail from src are set only when at least one link part
				// exists.
				if (links != null && links.length != 0) {
					holder.player.setUp(links[0], title, true, vid);
					ImageLoader.setPicture(src, holder.player.thumb, ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Fills one tile from the entry at index position, an entry index rather than a row: a
	 * thumbnail from src, the title, and des text or an empty string. It also sets a click
	 * listener that replaces any earlier one on the recycled tile.
	 */
	public void addGoods(int position, RelativeLayout itemLayout, ImageView thumbImage, TextView title, TextView content) {
		
		if (list != null && list.size() != 0) {
			
			String src = list.get(position).get("src") != null && !list.get(position).get("src").equals("") ?
					list.get(position).get("src").toString() : "";
			
			ImageLoader.setPicture(src, thumbImage, ImageView.ScaleType.CENTER_CROP);
			
			String titleStr = (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) ?
					list.get(position).get("title").toString() : "";
			title.setText(titleStr);
			
			if (list.get(position).get("des") != null && !list.get(position).get("des").equals("")) {
				content.setText(list.get(position).get("des").toString());
			} else {
				content.setText("");
			}
			
			// Final copies let the anonymous listener below capture this entry's values.
			final String vid = (list.get(position).get("vid") != null && !list.get(position).get("vid").equals("")) ? list.get(position).get("vid").toString() : "";
			final String[] links = ServiceUtils.stringSplit((list.get(position).get("link") != null && !list.get(position).get("link").equals("")) ? list.get(position).get("link").toString() : "", ";");
			final String videoTitle = titleStr;
			
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Taps on a tile whose entry has no link parts do nothing.
					if (null != links && links.length != 0) {
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
						VideoDetailActivity.toActivityVideo(context, links[0], videoTitle, vid);
					}
				}
			});
		}
	}
}
