/*
 * Shows one video block from a remote map, either as an inline player or as a row of one or two
 * tappable thumbnails. initView inflates the layout and hides both containers. setPosition then
 * reads nextMap's "next" map, chooses the mode from its "mid", computes the player height from
 * width and ratio, and fills the views. addGoods fills one thumbnail cell and wires a click that
 * opens the video detail screen with the first link. The style fields keep the data parsed by the
 * last setPosition call.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * @Description:系统栏目视频播放 (生成UI)
 */
@SuppressLint({"NewApi","InflateParams"})
public class ColumnViewVideoPlay extends LinearLayout {
	
	private RelativeLayout videoitem_lay;
	private KSYunMediaPlayer jcVideoPlayer;// 视屏控制

	// These fields are reset at the start of each setPosition call, so a nextMap lacking "next"
	// or "videoList" shows nothing.
	private LinkedHashTreeMap<String, Object> styleMap = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;

	private Context context;

	private LinearLayout videoitem_lay2;
	private RelativeLayout video_item_layout;
	private ImageView thumb_image;
	private TextView the_title;
	private TextView the_content;
	private RelativeLayout video_item_layout_2;
	private ImageView thumb_image_2;
	private TextView the_title_2;
	private TextView the_content_2;

	/**
	 * @param context
	 *            控件的上下文
	 */
	public ColumnViewVideoPlay(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * @param context
	 *            控件的上下文
	 * @param attrs
	 *            控件的属性
	 */
	public ColumnViewVideoPlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	/**
	 * @param context
	 *            控件的上下文
	 * @param attrs
	 *            控件的属性
	 * @param defStyle
	 *            样式
	 */
	public ColumnViewVideoPlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.column_item_lay_video_play_3, this);
		videoitem_lay = (RelativeLayout) findViewById(R.id.videoitem_lay);
		jcVideoPlayer = (KSYunMediaPlayer) findViewById(R.id.videoplayer);

		// Both containers start hidden, so the view shows nothing until setPosition finds usable
		// data.
		videoitem_lay.setVisibility(View.GONE);

		videoitem_lay2 = (LinearLayout) findViewById(R.id.videoitem_lay2);
		video_item_layout = (RelativeLayout) findViewById(R.id.video_item_layout);
		thumb_image = (ImageView) findViewById(R.id.thumb_image);
		the_title = (TextView) findViewById(R.id.the_title);
		the_content = (TextView) findViewById(R.id.the_content);

		video_item_layout_2 = (RelativeLayout) findViewById(R.id.video_item_layout_2);
		thumb_image_2 = (ImageView) findViewById(R.id.thumb_image_2);
		the_title_2 = (TextView) findViewById(R.id.the_title_2);
		the_content_2 = (TextView) findViewById(R.id.the_content_2);

		videoitem_lay2.setVisibility(View.GONE);
	}

	// i must be a valid index into styleLIST. Missing fields become "".
	public void addGoods(final ArrayList<LinkedHashTreeMap<String, Object>> styleLIST,
						 final int i,
						 RelativeLayout video_item_layout, 
						 ImageView thumb_image,
						 TextView the_title, 
						 TextView the_content) {
		if(styleLIST ==null || styleLIST.size() == 0)return;
		
		String src = "";
		if(styleLIST.get(i).get("src") !=null && !styleLIST.get(i).get("src").equals("")){
			src = styleLIST.get(i).get("src").toString();
		}
		// A missing "src" passes "" to the image loader rather than skipping the call.
		ImageLoader.setPicture(src, thumb_image, ImageView.ScaleType.CENTER_CROP);
		
		String title = "";
		if(styleLIST.get(i).get("title") !=null && !styleLIST.get(i).get("title").equals("")){
			title = styleLIST.get(i).get("title").toString();
		}
		
		the_title.setText(title);
		
		if(styleLIST.get(i).get("des") !=null && !styleLIST.get(i).get("des").equals("")){
			the_content.setText(styleLIST.get(i).get("des").toString());
		} else {
			the_content.setText("");
		}
		
		String vid = "";
		if(styleLIST.get(i).get("vid") !=null && !styleLIST.get(i).get("vid").equals("")){
			vid = styleLIST.get(i).get("vid").toString();
		}
		
		String link = "";
		if(styleLIST.get(i).get("link") !=null && !styleLIST.get(i).get("link").equals("")){
			link = styleLIST.get(i).get("link").toString();
		}
		
		// The click handler uses only the first element of the split link.
		final String[] links = ServiceUtils.stringSplit(link, ";");
		
		final String videoTitle = title;
		final String videoId = vid;
		video_item_layout.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// A null or empty split result makes the click do nothing, not even the animation.
				if(links == null || links.length == 0 ) return;
				
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.95f);
				// 跳转
				VideoDetailActivity.toActivityVideo(context, links[0],videoTitle,videoId); 
			}
		});
	}

	/**
	 * 设置UI
	 * @param nextMap 远程数据
	 * @param width 宽度
	 * @param ratio 固定比例(大于0)
	 */
	@SuppressWarnings("unchecked")
	public void setPosition(LinkedHashTreeMap<String, Object> nextMap,final int width,int ratio,int i) {
		// Visibility and style data are reset first, so a reused view stays hidden unless this
		// call's data qualifies.
		videoitem_lay.setVisibility(View.GONE);
		videoitem_lay2.setVisibility(View.GONE);
		styleMap = null;
		styleLIST = null;
		int right_lay = 0;
		// The height defaults to 16:9 using integer division: a width of 720 gives 405. A positive
		// ratio replaces it with width/ratio, so 720 with ratio 2 gives 360.
		right_lay = (width * 9) / 16;
		if(ratio > 0){
			right_lay = (width * 1) / ratio;
		}

		if (nextMap != null && nextMap.size() != 0) {

			if (nextMap.get("next") != null
					&& !nextMap.get("next").equals("")) {
				styleMap = (LinkedHashTreeMap<String, Object>) nextMap
						.get("next");
			}

			if (styleMap != null && styleMap.size() != 0) {
				
				if (styleMap.get("videoList") != null && !styleMap.get("videoList").equals("")) {
					styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>)styleMap.get("videoList");
				}

				if (styleMap.get("ratio") != null && !styleMap.get("ratio").equals("")){
					String ratios = styleMap.get("ratio").toString();
					// A "ratio" string from the style map overrides both earlier heights, but only
					// when interceptCharacter returns a positive value.
					if(ServiceUtils.interceptCharacter(width, ratios) > 0){
						right_lay = ServiceUtils.interceptCharacter(width, ratios);
					}
				}
				
				// Nothing is shown unless there is at least one video entry and a non-empty "mid".
				if (styleLIST != null && styleLIST.size() > 0
						&& styleMap.get("mid")!=null && !styleMap.get("mid").equals("")) {
					
					int mid = (int) Float.parseFloat(styleMap.get("mid").toString());
					
					// 79: 两个视频并排展示
					if(mid == 79){
						videoitem_lay2.setVisibility(View.VISIBLE);
						if(i==0){
							ServiceUtils.setMargins(videoitem_lay2, 0, 0, 0, 0);
						}else{
							ServiceUtils.setMargins(videoitem_lay2, 0, ServiceUtils.dip2px(context, 8), 0, 0);
						}

						// With only one entry, the second cell is hidden; with more than two, only
						// the first two appear.
						if (styleLIST.size() >= 2) {
							video_item_layout.setVisibility(View.VISIBLE);
							addGoods(styleLIST, 0, video_item_layout,
									thumb_image, the_title, the_content);
							video_item_layout_2.setVisibility(View.VISIBLE);
							addGoods(styleLIST, 1, video_item_layout_2,
									thumb_image_2, the_title_2, the_content_2);
						} else {
							video_item_layout.setVisibility(View.VISIBLE);
							video_item_layout_2.setVisibility(View.GONE);
							addGoods(styleLIST, 0, video_item_layout,
									thumb_image, the_title, the_content);
						}
					}else{
						// Any mid other than 79 builds a single inline player from the first list
						// entry only.
						String vid = "";
						if(styleLIST.get(0).get("vid") !=null && !styleLIST.get(0).get("vid").equals("")){
							vid = styleLIST.get(0).get("vid").toString();
						}
						
						String link = "";
						if(styleLIST.get(0).get("link") !=null && !styleLIST.get(0).get("link").equals("")){
							link = styleLIST.get(0).get("link").toString();
						}
						
						String imgUrl = "";
						if(styleLIST.get(0).get("src") !=null && !styleLIST.get(0).get("src").equals("")){
							imgUrl = styleLIST.get(0).get("src").toString();
						}

						String title = "";
						if(styleLIST.get(0).get("title") !=null && !styleLIST.get(0).get("title").equals("")){
							title = styleLIST.get(0).get("title").toString();
						}
						
						final String[] links = ServiceUtils.stringSplit(link, ";");
						
						// The player container appears only when the split link is non-empty;
						// otherwise the block stays hidden.
						if(links != null && links.length != 0 ) {

							videoitem_lay.setVisibility(View.VISIBLE);
							// The cast requires the player's parent in the layout to be a
							// RelativeLayout.
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) jcVideoPlayer
									.getLayoutParams();
							params.height = right_lay;
							jcVideoPlayer.setLayoutParams(params);

							if(i==0){
								ServiceUtils.setMargins(videoitem_lay, 0, 0, 0, 0);
							}else{
								ServiceUtils.setMargins(videoitem_lay, 0, ServiceUtils.dip2px(context, 8), 0, 0);
							}
							
							// The player is set up with the first link, and its thumbnail is
							// loaded afterwards into the player's thumb view.
							jcVideoPlayer.setUp(links[0],title, true,vid);
							
							ImageLoader.setPicture(imgUrl,
									jcVideoPlayer.thumb, ImageView.ScaleType.CENTER_CROP);
						}

					}
				}
			}
		}
		invalidate();
	}

}
