/*
 * Shows one news item as a swipeable gallery of pictures with a caption panel, a page counter and
 * like and share buttons. onStart loads the item through getNewsDetalsData only while nothing is
 * loaded yet. The success callback turns the "content" JSON into an image list and a caption list,
 * installs PicPagerAdapter, and fills the title, share fields and like icon. When the item's ntype
 * is 10 and it has "tuijian" entries, the pager gets one extra last page of recommendations.
 * Caption scrolling and page changes post delayed messages to messageHandler, which resizes the
 * caption panel through sethight. Tapping a picture switches between the caption panel and a small
 * counter.
 */
package com.belrerel.store.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.interfaces.VScrollViewListener;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.photoselector.zoom.PhotoView;
import com.belrerel.store.sdk.photoselector.zoom.PhotoViewAttacher;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.sdk.share.ShareUtil;
import com.belrerel.store.ui.adapter.NewsPicGridAdapter;
import com.belrerel.store.ui.view.HackyViewPager;
import com.belrerel.store.ui.view.VScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailsPicListActivity extends BaseActivity implements View.OnClickListener{
	
	//获取页面信息
	private LinkedHashTreeMap<String, Object> newsDetalsList = null;
	private HackyViewPager viewpager_news_pics;
	//返回键
	private RelativeLayout news_pic_back;	
	//图文显示
	private LinearLayout lay_news_content;
	//图片集合
	private ArrayList<LinkedHashTreeMap<String, Object>> piclist=null;
	//图片标题描述集合
	private List<String> desList;
	//图片地址集合
	private List<String> imgList;
	//图文页标数目
	private TextView tv_pics_now_num;
	private TextView tv_pics_total_num;
	/**
	 * A second counter that is shown instead of the caption panel while text is hidden. The two
	 * fields below show the same numbers as the main counter.
	 */
	private RelativeLayout rl_pics_num2;
	private TextView tv_pics_now_num2;
	private TextView tv_pics_total_num2;
	//新闻标题
	private TextView tv_pic_news_title;
	//图文描述
	private TextView tv_news_desc;
	//图文区域
	private RelativeLayout rl_pics_like_share;
	private RelativeLayout rl_pics_like;
	private RelativeLayout rl_pics_share;
	//点赞
	private ImageView iv_pics_like;
	//滚动条
	private VScrollView scrollview_news_text;
	
	//新闻ID
	private String nid;
	//用户Token
	private String token = "";
	//点赞状态（0已赞，其他未赞）
	private int zan = 1;
	/**
	 * These stay empty until the response gives non-empty values. The share button passes them to
	 * ShareUtil as they are.
	 */
	private String shareLink = "";
	private String sharePicture = "";
	private String shareTitle = "";
	private View layout;
	//是否隐藏文字只显示图片
	private boolean isNotext=false;
	/**
	 * Set only for ntype 10 items. When it is non-empty, getCount adds the recommendation page.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> tuijian;
	private NewsPicGridAdapter gridAdapter;
	
	@SuppressLint("InflateParams")
	private void initView() {
		// Passed to PublicGetMapTask as the ViewGroup of the details request.
		layout= findViewById(R.id.lay_news_pic_list);
		news_pic_back=(RelativeLayout)findViewById(R.id.news_pic_back);
		viewpager_news_pics=(HackyViewPager)findViewById(R.id.viewpager_news_pics);
		lay_news_content=(LinearLayout)findViewById(R.id.lay_news_content);
		
		tv_pics_now_num=(TextView)findViewById(R.id.tv_pics_now_num);
		tv_pics_total_num=(TextView)findViewById(R.id.tv_pics_total_num);
		tv_pic_news_title=(TextView)findViewById(R.id.tv_pic_news_title);
		tv_news_desc=(TextView)findViewById(R.id.tv_news_desc);
		scrollview_news_text=(VScrollView)findViewById(R.id.scrollview_news_text);
		
		rl_pics_num2=(RelativeLayout)findViewById(R.id.rl_pics_num2);
		tv_pics_now_num2=(TextView)findViewById(R.id.tv_pics_now_num2);
		tv_pics_total_num2=(TextView)findViewById(R.id.tv_pics_total_num2);
		
		rl_pics_like_share=(RelativeLayout)findViewById(R.id.rl_pics_like_share);
		rl_pics_like=(RelativeLayout)findViewById(R.id.rl_pics_like);
		rl_pics_share=(RelativeLayout)findViewById(R.id.rl_pics_share);
		iv_pics_like=(ImageView)findViewById(R.id.iv_pics_like);

		news_pic_back.setOnClickListener(this);
		rl_pics_share.setOnClickListener(this);
		rl_pics_like.setOnClickListener(this);

		viewpager_news_pics.setOnPageChangeListener(new PageChangeListener());
		
		// Scroll events that come 10 ms or less after the last resize request are dropped.
		// Scrolling down enlarges the panel by y. Scrolling up shrinks it back once the text is at
		// the top.
		scrollview_news_text.setScrollViewListener(new VScrollViewListener() {
			@Override
			public void onScrollChanged(VScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				twoTime=System.currentTimeMillis();
				if(oneTime==0||twoTime-oneTime>10){
					if (y > oldy) {  
			        	//向下滑动
			        	if(!scrollview_news_text.isAtBottom()&&y<300){
			        		setSendHight(true,y);
			        	}
			        } else if (oldy > y){  
			        	//向上滑动
			        	if(isUpScroll){
			            	// isUpScroll is true after a grow request. Before shrinking, at least
			            	// 300 ms must pass since that request, so an upward move right after
			            	// growing does not undo it at once.
			            	if(twoTime-oneTime>=300){
			                	if(scrollview_news_text.isAtTop()){
				        			scrollview_news_text.fullScroll(View.FOCUS_UP);
				        			setSendHight(false,y);
				        		}
			            	}
			            }else{
			        		if(scrollview_news_text.isAtTop()){
			        			scrollview_news_text.fullScroll(View.FOCUS_UP);
			        			setSendHight(false,y);
			        		}
			            }
			        }
				}
			}
		});
	}
	
	/**
	 * The counter is 1-based against imgList's size, so position 0 of 5 pictures shows "1" and
	 * "/5". On the recommendation page the position equals the size, which gives "6" and "/5".
	 */
	private void setNewsText(int position){
		tv_pics_now_num.setText(""+(position+1));
		tv_pics_total_num.setText("/"+imgList.size());
		tv_pics_now_num2.setText(""+(position+1));
		tv_pics_total_num2.setText("/"+imgList.size());
		// With no caption at this index, the previous caption stays on screen.
		if(desList!=null&&desList.size()>position&&desList.get(position)!=null){
			tv_news_desc.setText(desList.get(position));
		}
	}
	
	/**
	 * 获取新闻详情列表
	 * @param nid
	 */
	private void getNewsDetalsData(String nid){
			// nid, the token (empty when logged out), the common parameters and Interface71 go out
			// as one JSON string.
			HashMap<String, String> parameters=new HashMap<String, String>();
			parameters.put("nid", nid);
			parameters.put("token", token);
			parameters.putAll(HttpRequest.getRequestParameters());
			parameters.put("interface", HttpURL.Interface71);
			final String PARAMETERS=JsonHelper.toJson(parameters);
			final PublicGetMapTask task=new PublicGetMapTask("", this, (ViewGroup) layout, PARAMETERS);
			task.execute(new TaskCallback() {
				@Override
				public void onSucceed() {
					// Only code 1000 with a non-empty map is handled. Any other result leaves the
					// screen empty without a message.
					if (task.code==1000&&task.mapLIST!=null&&task.mapLIST.size()!=0){
						newsDetalsList=task.mapLIST;
						if(newsDetalsList!=null&&newsDetalsList.get("content")!=null){
							
							//获取推荐阅读信息
							if(newsDetalsList.get("ntype")!=null&&
				    				Double.valueOf(newsDetalsList.get("ntype").toString()).intValue()==10){
				    			if(newsDetalsList.get("tuijian")!=null){
				    				tuijian=(ArrayList<LinkedHashTreeMap<String,Object>>)newsDetalsList.get("tuijian");
				    			}
				    		}
							//获取图片集合
							String string=newsDetalsList.get("content").toString();
							// "content" holds a JSON string of entries, each read for a "pic" URL
							// and a "word" caption.
							piclist=JsonHelper.fromJson(string, new TypeToken<ArrayList<LinkedHashTreeMap<String,Object>>>(){});
							imgList=new ArrayList<String>();
							desList=new ArrayList<String>();
							for(int i=0;i<piclist.size();i++){
								if(piclist.get(i)!=null&&piclist.get(i).get("pic")!=null){
									imgList.add(piclist.get(i).get("pic").toString());
								}
								if(piclist.get(i)!=null&&piclist.get(i).get("word")!=null){
									desList.add(piclist.get(i).get("word").toString());
								}
							}
							// tuijian is assigned above, before setAdapter, because getCount reads
							// it to decide whether the extra page exists.
							PicPagerAdapter adapter=new PicPagerAdapter(imgList, NewsDetailsPicListActivity.this);
							viewpager_news_pics.setAdapter(adapter);
							// This also runs when only captions exist. The counter then shows "1"
							// and "/0".
							if(imgList.size()>0||desList.size()>0){
								setNewsText(0);
							}
							if(newsDetalsList.get("title")!=null&&!newsDetalsList.get("title").equals("")){
								shareTitle=newsDetalsList.get("title").toString();
								tv_pic_news_title.setText(shareTitle);
							}
							if(newsDetalsList.get("sharelink")!=null&&!newsDetalsList.get("sharelink").equals("")){
								shareLink=newsDetalsList.get("sharelink").toString();
							}
							if(newsDetalsList.get("sharepicture")!=null&&!newsDetalsList.get("sharepicture").equals("")){
								sharePicture=newsDetalsList.get("sharepicture").toString();
							}
							// "zan" arrives as a number such as 1.0, so it goes through Float. A
							// non-zero value shows the unliked icon. Zero shows the liked icon
							// only while a user token exists. Without "zan", the field keeps its
							// earlier value, 1 at start.
							if(newsDetalsList.get("zan")!=null&&!newsDetalsList.get("zan").equals("")){
								zan=(int)Float.parseFloat(newsDetalsList.get("zan").toString());
								if(zan!=0){
									setZan(false);
								}else{
									if(Database.USER_MAP==null||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").length()==0){
										setZan(false);
									}else{
										setZan(true);
									}
								}
							}else{
								setZan(false);
							}
						}
					}
				}
				@Override
				public void onFailed() {
					Toast toast=Toast.makeText(NewsDetailsPicListActivity.this,
							NewsDetailsPicListActivity.this.getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			});
	}
	
	/**
	 * 获取新闻详情并打开对应页面
	 * @param context
	 * @param newsId
	 */
	private void getNewsDetalsData(final Context context,final String newsId){
		// Called from the single recommendation tile for ntype 6 items. It sends an empty token
		// and no view to the task. An ntype of 6 with non-empty content opens the full-screen
		// player, using content as the URL. Every other success opens NewsDetailsActivity with the
		// nid. A failure opens nothing.
		HashMap<String, String> parameters=new HashMap<String, String>();
		parameters.put("nid", newsId);
		parameters.put("token", "");
		parameters.putAll(HttpRequest.getRequestParameters());
		parameters.put("interface", HttpURL.Interface71);
		final String PARAMETERS=JsonHelper.toJson(parameters);
		final PublicGetMapTask task=new PublicGetMapTask("", context, null, PARAMETERS);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code==1000&&task.mapLIST!=null&&task.mapLIST.size()!=0){
					if(task.mapLIST.get("ntype")!=null&&!task.mapLIST.get("ntype").equals("")){
						int ntype=(int)Float.parseFloat(task.mapLIST.get("ntype").toString());
						if(ntype==6){
							if(task.mapLIST.get("content")!=null&&!task.mapLIST.get("content").equals("")){
								String url=task.mapLIST.get("content").toString();
								String titleName="";
								if(task.mapLIST.get("title")!=null&&!task.mapLIST.get("title").equals("")){
									titleName=task.mapLIST.get("title").toString();
								}
								// Sets KSYunMediaPlayer's static isClickFullscreen flag before the
								// full-screen activity starts.
								KSYunMediaPlayer.isClickFullscreen=true;
								KSYVideoPlayerFullScreenActivity.toActivity(context, url,titleName);
							}else{
								Intent intent =new Intent(context,NewsDetailsActivity.class);
								intent.putExtra("nid", newsId);
								context.startActivity(intent);
							}
						}else{
							Intent intent =new Intent(context,NewsDetailsActivity.class);
							intent.putExtra("nid",newsId);
							context.startActivity(intent);
						}
					}else{
						Intent intent =new Intent(context,NewsDetailsActivity.class);
						intent.putExtra("nid", newsId);
						context.startActivity(intent);
					}
				}
			}
			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * 设置点赞状态
	 */
	private void setZan(Boolean isLiked){
		// Only changes the icon. Callers keep zan in step themselves.
		if (isLiked) {
			iv_pics_like.setImageResource(R.drawable.give_the_thumbs2);
		} else {
			iv_pics_like.setImageResource(R.drawable.give_the_thumbs3);
		}
	}
	
	/**
	 * 点赞
	 */
	private void getDianZan(){
		// Needs a logged-in user, because the token is read from Database.USER_MAP directly.
		// onClick calls this only after checking that a token exists.
		HashMap<String, String> parameters=new HashMap<String, String>();
		parameters.put("nid", nid);
		parameters.put("token", Database.USER_MAP.get("token"));
		parameters.putAll(HttpRequest.getRequestParameters());
		parameters.put("interface", HttpURL.Interface72);
		final String PARAMETERS=JsonHelper.toJson(parameters);
		final PublicGetTask task=new PublicGetTask("",this, null, PARAMETERS);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Code 1000 marks the item as liked (zan 0). Any other code, or a failure, resets
				// zan to 1, so a later tap sends the request again.
				if (task.code==1000) {
					setZan(true);
					zan=0;
				} else {
					setZan(false);
					zan=1;
				}
			}
			@Override
			public void onFailed() {
				Toast toast=Toast.makeText(NewsDetailsPicListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				setZan(false);
				zan=1;
			}
		});
	}
	
	/**
	 * 处理滑动点击事件
	 */
	private boolean isUpScroll = true;
	/**
	 * Static, so every instance of this activity shares them. oneTime is when the last resize was
	 * requested, and twoTime is when the latest scroll event came.
	 */
	private static long oneTime = 0;
	private static long twoTime = 0;
	/**
	 * Stores the direction flag and stamps oneTime. It then posts a what-0 message carrying the
	 * height offset, which messageHandler passes to sethight after 200 ms.
	 */
	private void setSendHight(boolean isUpScroll,int arg1){
		this.isUpScroll = isUpScroll;
		oneTime = System.currentTimeMillis();
		Message message = new Message();
		message.what = 0;
		message.arg1 = arg1;
		messageHandler.sendMessageDelayed(message, 200);
	}
	
	/**
	 * Sets the text panel height to a base for the screen width plus h. For 1080, 720 and 1440 px
	 * the base is one third of the width; for example, width 1080 and h 120 give 360 + 120 = 480.
	 * For any other width the height found on the first call is the base and h is added to it.
	 */
	private Integer baseHight = null;
	private void sethight(int h){
		FrameLayout.LayoutParams layoutparams=(FrameLayout.LayoutParams) lay_news_content.getLayoutParams();  
		int width = this.getResources().getDisplayMetrics().widthPixels;
		if (width == 1080) {
			layoutparams.height=360;
		}else if (width == 720) {
			layoutparams.height=240;
		}else if (width == 1440) {
			layoutparams.height=480;
		}else{
			if(baseHight==null){
				baseHight=layoutparams.height;
			}
			layoutparams.height=baseHight;
		}
		// The base is set again before h is added, so each call gives an absolute height rather
		// than adding to the last one.
		layoutparams.height+=h;
		lay_news_content.setLayoutParams(layoutparams);
	}
	
	/**
	 * Built while the activity is created, so it handles messages on that thread's looper. Only
	 * what 0 is used, and its arg1 becomes sethight's offset.
	 */
	Handler messageHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 0:
	        	sethight(msg.arg1);
	            break;
	        default:
	            break;
	        }
	    }
	};
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Each button plays the zoom animation from ServiceUtils before acting.
		switch(v.getId()){
		//返回
		case R.id.news_pic_back:
			ServiceUtils.ButtonClickZoomInAnimation(news_pic_back, 0.85f);
			this.finish();
			break;
		//分享
		case R.id.rl_pics_share:
			ServiceUtils.ButtonClickZoomInAnimation(rl_pics_share, 0.85f);
			ShareUtil.initOnekeyShare(this,shareTitle, sharePicture, shareLink);
			break;
		//点赞
		case R.id.rl_pics_like:
			// When zan is 0, a tap sends no request. It only matches the icon to the login state:
			// logged out returns it to unliked with zan 1. No branch sends an unlike request.
			switch (zan) {
			case 0:
				if(Database.USER_MAP==null||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").length()==0){
					setZan(false);
					zan=1;
				}else{
					setZan(true);
					zan=0;
				}
			break;
			case 1:
				ServiceUtils.ButtonClickZoomInAnimation(rl_pics_like, 0.85f);
				// Without a token the tap opens LoginActivity. Any other case sends the like
				// request.
				if(Database.USER_MAP==null||Database.USER_MAP.get("token")==null||Database.USER_MAP.get("token").length()==0){
					Intent intent = new Intent();
					intent.setClass(this,LoginActivity.class);
					startActivity(intent);
				}else{
					getDianZan();
				}
				break;
			}
			break;
		}
	}

	
	//--------------------------------------------------------------------------------------------------------|
	//                                               监听器区域                                                 |
	//--------------------------------------------------------------------------------------------------------|
	
	/**
	 * 图片页监听
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// A position equal to imgList's size is the recommendation page, so the caption panel,
			// the small counter and like and share are all hidden there.
			if(arg0==imgList.size()){
				lay_news_content.setVisibility(View.GONE);
				rl_pics_num2.setVisibility(View.GONE);
				rl_pics_like_share.setVisibility(View.GONE);
			}else{
				if(isNotext){
					lay_news_content.setVisibility(View.GONE);
					rl_pics_num2.setVisibility(View.VISIBLE);
					rl_pics_like_share.setVisibility(View.GONE);
				}else{
					lay_news_content.setVisibility(View.VISIBLE);
					rl_pics_like_share.setVisibility(View.VISIBLE);
					rl_pics_num2.setVisibility(View.GONE);
				}
			}
			// After updating the counter, a what-0 message with offset 0 is posted for 200 ms
			// later. It returns the panel to its base height and clears any growth from scrolling.
			setNewsText(arg0);
			Message message = new Message();
			message.what = 0;
			message.arg1 = 0;
			messageHandler.sendMessageDelayed(message, 200);
		}
	}
	
	/**
	 * 图片适配器
	 */
	private class PicPagerAdapter extends PagerAdapter {
		List<String> imageUrls;
		LayoutInflater inflater;
		Context context;
		public PicPagerAdapter(List<String> imageUrls, Context context) {
			this.imageUrls = imageUrls;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			if(tuijian!=null&&tuijian.size()>0){
				// Example: 5 pictures plus recommendations give 6 pages, and the recommendation
				// page is at position 5.
				return imageUrls.size()+1;
			}else{
				return imageUrls.size();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = null;
			// imgList is the same list the adapter holds, so this checks for the last, extra page.
			// Two or more recommendations fill the grid. Exactly one hides the grid and shows a
			// single tile.
			if(position==imgList.size()&&tuijian!=null&&tuijian.size()>0){
				imageLayout = LayoutInflater.from(NewsDetailsPicListActivity.this).inflate(R.layout.lay_gridview_pics, null);
				GridView gridView=(GridView)imageLayout.findViewById(R.id.gridview_recommend_news);
				RelativeLayout lay_one_pic=(RelativeLayout)imageLayout.findViewById(R.id.lay_one_pic);
				ImageView item_grid_news_img;
                TextView item_grid_news_text;
				if(tuijian.size()>1){
					gridAdapter=new NewsPicGridAdapter(NewsDetailsPicListActivity.this, tuijian);
					gridView.setAdapter(gridAdapter);
				}else{
					item_grid_news_img=(ImageView)imageLayout.findViewById(R.id.item_grid_news_img);
					item_grid_news_text=(TextView)imageLayout.findViewById(R.id.item_grid_news_text);
					gridView.setVisibility(View.GONE);
					lay_one_pic.setVisibility(View.VISIBLE);
					if(tuijian.get(0).get("img")!=null){
						ImageLoader.setPicture(tuijian.get(0).get("img").toString(), item_grid_news_img, ImageView.ScaleType.CENTER_CROP);
					}
					if(tuijian.get(0).get("title")!=null){
						item_grid_news_text.setText(tuijian.get(0).get("title").toString());
					}
					item_grid_news_img.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
							// A missing ntype counts as 0. ntype 6 loads the details before
							// picking the video player or the details screen. ntype 10 goes to
							// HomeToHomeActivity. Any other value opens NewsDetailsActivity. An
							// empty nid does nothing.
							int ntype=0;
							if(tuijian.get(0).get("ntype")!=null){
								ntype=Double.valueOf(tuijian.get(0).get("ntype").toString()).intValue();
							}
							if (tuijian.get(0).get("nid")!=null&&!tuijian.get(0).get("nid").equals("")) {
								if(ntype==6){//视频
									getNewsDetalsData(context,tuijian.get(0).get("nid").toString());
								}else if(ntype==10){
									HomeToHomeActivity.toNewsActivity(context,tuijian.get(0).get("nid").toString());
								}else{
									Intent intent=new Intent(context, NewsDetailsActivity.class);
									intent.putExtra("nid", tuijian.get(0).get("nid").toString());
									context.startActivity(intent);
								}
							}
						}
					});
				}
				view.addView(imageLayout);
			}else if (!imageUrls.isEmpty()) {
				// Picture pages use PhotoView, so each image can be zoomed. It is fitted to the
				// centre of the view.
				imageLayout = inflater.inflate(R.layout.itempager, null);
				PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.imageview_news_pic);
				ImageLoader.setPicture(imageUrls.get(position), imageView, ImageView.ScaleType.FIT_CENTER);
				view.addView(imageLayout);
				imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View arg0, float arg1, float arg2) {
						Animation anim_out=AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
						Animation anim_in=AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
						// Visibility changes first, and then the out animation goes to the views
						// being hidden and the in animation to the views being shown.
						if (textShown) {
							textShown=false;
							isNotext=true;
							lay_news_content.setVisibility(View.GONE);
				        	rl_pics_like_share.setVisibility(View.GONE);
				        	rl_pics_num2.setVisibility(View.VISIBLE);
							lay_news_content.setAnimation(anim_out);
							rl_pics_like_share.setAnimation(anim_out);
							rl_pics_num2.setAnimation(anim_in);
						} else {
							textShown=true;
							isNotext=false;
							rl_pics_num2.setVisibility(View.GONE);
							lay_news_content.setVisibility(View.VISIBLE);
							rl_pics_like_share.setVisibility(View.VISIBLE);
							rl_pics_num2.setAnimation(anim_out);
							lay_news_content.setAnimation(anim_in);
							rl_pics_like_share.setAnimation(anim_in);
						}
					}
				});
			}
			return imageLayout;
		}
		
		/**
		 * One flag on the adapter is shared by all pages and starts true. It stays the opposite of
		 * isNotext, which onPageSelected also reads.
		 */
		boolean textShown = true;

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's root view as its key, so the view is compared
			// with the key directly.
			return view == object;
		}
	}
	
	//--------------------------------------------------------------------------------------------------------|
	//                                               生命周期区域                                              |
	//--------------------------------------------------------------------------------------------------------|

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is used only when it is non-empty. Otherwise nid stays null for the details
		// and like requests.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_pic_list);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_black);
		if (getIntent().getStringExtra("nid") != null&&!getIntent().getStringExtra("nid").equals("")) {
			nid = getIntent().getStringExtra("nid");
		}
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The token is read again on each start. Returning from LoginActivity therefore gives
		// later requests the new token.
		if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
			token=Database.USER_MAP.get("token");
		}
		// Once the details and image list are loaded, later starts do not request them again.
		if (newsDetalsList ==null||imgList==null) {
			getNewsDetalsData(nid);
		}
	}

}
