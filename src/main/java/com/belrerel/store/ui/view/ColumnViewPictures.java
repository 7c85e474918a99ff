/*
 * Shows an advertisement column as a horizontally paged image carousel with a row of dot
 * indicators, and auto-advances every three seconds when there is more than one ad. setPosition
 * sizes the pager from the height, width and "ratio" inputs, then calls initViewPager. That call
 * rebuilds the page images, the dots and the adapter through getViewPagerData, and starts a Timer
 * whose ticks post the next index to viewHandler on the main thread. atomicInteger holds the
 * current page and is shared by the timer thread and the page-change listener. The timer is
 * cancelled on detach and on each new setPosition, and recreated on attach when ads are present.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @说明：图片栏目（整个）
 */
@SuppressLint("NewApi")
public class ColumnViewPictures extends LinearLayout {
	/**
	 * One ImageView per ad, in advList order. It is rebuilt by initPageAdapter and shared with
	 * PictureAdapter, so positions index both this list and styleLIST alike.
	 */
	private List<View> pageViews = null; // 海报图片
	private ViewPager viewpager_imag; // 图片VIEWPAGER
	private ImageView imageView2; // 轮播图标
	private ViewGroup group; // 轮播图标
	private Timer timer = null;
	/**
	 * Index of the current page. The timer thread increments it in atomicOption, and the UI thread
	 * overwrites it in onPageSelected when the user swipes.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private boolean isContinue = false; // 是否继续轮播
	private View column_layout; // 整个view
	private PictureAdapter adapter; // 适配器
	private ImageView[] imageViews; // 图片数组
	private Context context;

	private LinkedHashTreeMap<String, Object> styleMap = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;

	public ColumnViewPictures(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public ColumnViewPictures(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ColumnViewPictures(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * Advances the page index and wraps past the end. With 3 images, 2 becomes 3, which exceeds
	 * the last index 2, so 3 is subtracted and the index returns to 0.
	 */
	private void atomicOption() {
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) { // 如果施加原子操作后大于图片数组长度则将原子类中的值设置为0
			atomicInteger.getAndAdd(-imageViews.length);
		}
	}

	/**
	 * Creates one dot per page, 10x10 px with 5 px side margins, and marks the first dot as
	 * focused. It sizes the dots from pageViews, so it must run after initPageAdapter.
	 */
	private void initCirclePoint() {
		if (group != null) {
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		imageViews = new ImageView[pageViews.size()]; // 图片小圆点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView2 = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10); // width height
			params.setMargins(5, 0, 5, 0); // 设置间隔
			imageView2.setLayoutParams(params);
			imageViews[i] = imageView2;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * Builds a center-cropped ImageView for every entry and loads its "src" (empty if missing). It
	 * then wraps the list in a new PictureAdapter, which getViewPagerData attaches to the pager.
	 */
	private void initPageAdapter(
			ArrayList<LinkedHashTreeMap<String, Object>> linkedHash_LIST) {
		if (pageViews != null) {
			pageViews = null;
		}
		pageViews = new ArrayList<View>();
		for (int i = 0; i < linkedHash_LIST.size(); i++) {
			ImageView image_ = new ImageView(context);
			image_.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String src = "";
			if (linkedHash_LIST.get(i).get("src") == null
					|| linkedHash_LIST.get(i).get("src").equals("")) {
			} else {
				src = linkedHash_LIST.get(i).get("src").toString();
			}
			ImageLoader.setPicture(src, image_, ImageView.ScaleType.CENTER_CROP);
			pageViews.add(image_);
		}
		adapter = new PictureAdapter(pageViews);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.column_item_lay_pictures,
				this);
		column_layout = findViewById(R.id.pictures_column_item_lay);
		viewpager_imag = (ViewPager) findViewById(R.id.pictures_column_page);// 图片组件
		group = (ViewGroup) findViewById(R.id.viewGroup_imag);// 图片轮播图标
	}

	/**
	 * Cancels any previous timer before scheduling a new one, so repeated calls do not stack
	 * timers. The daemon Timer starts only for more than one ad, with a 3000 ms initial delay and
	 * a 3000 ms period.
	 */
	private synchronized void initViewPager(
			ArrayList<LinkedHashTreeMap<String, Object>> adv_info) {
		getViewPagerData(adv_info);
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if (adv_info.size() > 1) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!isContinue) { // 不继续轮播时不切换
						return;
					} else {
						atomicOption();
						viewHandler.sendEmptyMessage(atomicInteger.get()); // 通知切换到当前页
					}
				}
			}, 3000, 3000);
		}
	}

	/**
	 * Order matters: pages and adapter first, dots sized from the pages next, then the index reset
	 * to 0 to match the first dot shown as focused.
	 */
	public void getViewPagerData(
			ArrayList<LinkedHashTreeMap<String, Object>> adv_info) { // 获取VIEWPAGER图片
		initPageAdapter(adv_info);
		initCirclePoint(); // 初始化图片小圆点
		viewpager_imag.setAdapter(adapter); // 绑定适配器
		atomicInteger.set(0);
		viewpager_imag.setOnPageChangeListener(new PageChangeListener()); // 设置监听
		isContinue = true;
	}

	/**
	 * Restarts auto-advance when the view returns to a window after onDetachedFromWindow cancelled
	 * the timer. The conditions mirror the ones setPosition needs to start it.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null && styleLIST != null && styleLIST.size() > 1
				&& viewpager_imag.getVisibility() == View.VISIBLE) {
			initViewPager(styleLIST);
		}
	}

	/**
	 * Stops the ticks while the view is off-screen, so no page changes are posted to a detached
	 * pager.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs this
	 * view. msg.what carries the page index to select.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewpager_imag.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * @param adv_info
	 * @param height
	 *            :计算栏目高度的基数
	 * @param width
	 *            :高度的除数，默认 3
	 * @param position
	 *            :栏目位置，非首位时加上边距
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> adv_info,
			int height, int width, int position) {
		viewpager_imag.setVisibility(View.GONE);
		group.setVisibility(View.GONE);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		styleMap = null;
		styleLIST = null;
		int column_heigh = 1 * height / 3;
		if (width > 0) {
			column_heigh = 1 * height / width;
		}
		if (adv_info == null || adv_info.size() == 0) {
			return;
		}
		if (adv_info.get("next") != null && !adv_info.get("next").equals("")) {
			styleMap = (LinkedHashTreeMap<String, Object>) adv_info.get("next");
		}
		if (styleMap == null || styleMap.size() == 0) {
			return;
		}
		if (styleMap.get("advList") != null
				&& !styleMap.get("advList").equals("")) {
			styleLIST = (ArrayList<LinkedHashTreeMap<String, Object>>) styleMap
					.get("advList");
		}
		// A "ratio" value replaces the computed height only when ServiceUtils.interceptCharacter
		// returns a positive number.
		if (styleMap.get("ratio") == null
				|| styleMap.get("ratio").equals("")) {
		} else {
			int mwidth = ServiceUtils.interceptCharacter(height,
					styleMap.get("ratio").toString());
			if (mwidth > 0) {
				column_heigh = ServiceUtils.interceptCharacter(height, styleMap
						.get("ratio").toString());
			}
		}
		int mid = 0;
		// Nothing is shown unless there is at least one ad and a "mid" value.
		if (styleLIST == null || styleLIST.size() <= 0) {
			return;
		} else {
			if (styleMap.get("mid") == null || styleMap.get("mid").equals("")) {
				return;
			} else {
				mid = (int) Float.parseFloat(styleMap.get("mid").toString());
			}
		}
		if (mid == 24) {
		}
		viewpager_imag.setVisibility(View.VISIBLE);
		// The cast requires the pager's parent in column_item_lay_pictures to be a RelativeLayout.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewpager_imag
				.getLayoutParams(); // 取控件viewPager当前的布局参数
		linearParams.height = column_heigh;// 控件的高设为栏目高度
		viewpager_imag.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件上

		if (position == 0) {
			ServiceUtils.setMargins(viewpager_imag, 0, 0, 0, 0);
		} else {
			ServiceUtils.setMargins(viewpager_imag,
					0, ServiceUtils.dip2px(context, 8), 0, 0);
		}
		// Dots appear only for multiple ads, the same threshold at which initViewPager starts the
		// timer.
		if (styleLIST.size() > 1) {
			group.setVisibility(View.VISIBLE);
		}
		initViewPager(styleLIST);
		this.invalidate();
	}

	/**
	 * lastScrollState records the latest drag state reported by the ViewPager.
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener { // 注册监听器
		int lastScrollState;

		@Override
		public void onPageScrollStateChanged(int scrollState) { // 在滑动状态改变的时候调用
			lastScrollState = scrollState;
		}

		// 在页面滑动的时候调用
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			if (position == imageViews.length - 1
					&& position != 0) {
				if (lastScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
				}
			}
		}

		/**
		 * Syncs the shared index with the page the user chose, so the next timer tick continues
		 * from there, and focuses only that page's dot.
		 */
		@Override
		public void onPageSelected(int position) {
			atomicInteger.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.point_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
				}
			}
		}

	}

	/**
	 * Pages are the prebuilt views from pageViews, added and removed as-is, so each position
	 * always maps to the same ImageView.
	 */
	private final class PictureAdapter extends PagerAdapter { // 继承pagerAdapter
		private List<View> pageViews = null;

		public PictureAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView(pageViews.get(position));

		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * The click listener is attached on each instantiation and reads styleLIST at the same
		 * position, which lines up with pageViews because both follow advList order.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			pageViews.get(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View arg0) {
							VdsAgent.onClick(this, arg0);
							ServiceUtils.ButtonClickZoomInAnimation(
									pageViews.get(position), 0.98f);
							if (styleLIST == null || styleLIST.size() == 0) {
								return;
							} else {
								// Absent fields fall back to 0 or an empty string before ADJump.
								// The jump type goes through Float so that decimal text such as
								// "2.0" parses.
								int adjump = 0;
								if (styleLIST.get(position).get("adjump") == null
										|| styleLIST.get(position).get("adjump")
												.equals("")) {
								} else {
									adjump = (int) Float.parseFloat(styleLIST
											.get(position).get("adjump")
											.toString());
								}

								String param1 = "";
								if (styleLIST.get(position).get("link") == null
										|| styleLIST.get(position).get("link")
												.equals("")) {
								} else {
									param1 = styleLIST.get(position).get("link")
											.toString();
								}

								String aid = "";
								if (styleLIST.get(position).get("aid") == null
										|| styleLIST.get(position).get("aid")
												.equals("")) {
								} else {
									aid = styleLIST.get(position).get("aid")
											.toString();
								}

								String sid = "";
								if (styleLIST.get(position).get("sid") == null
										|| styleLIST.get(position).get("sid").equals("")) {
								} else {
									sid = styleLIST.get(position).get("sid").toString();
								}

								AdverJumpUtils.ADJump(context, adjump, param1,
										column_layout, aid, sid);
							}
						}
					});
			return pageViews.get(position);
		}

		/**
		 * Identity comparison works because instantiateItem returns the page view itself as the
		 * key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
