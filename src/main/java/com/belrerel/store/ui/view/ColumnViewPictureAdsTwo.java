/*
 * Renders an advertisement column as a vertical list whose rows hold two, three or five images
 * each, chosen by the numeric "mid" inside the column's "next" map. setPosition resets the
 * visibility of the inflated parts, fills the title, takes the "advList" entries and builds a
 * fresh AdsAdapter over them. The adapter packs consecutive entries into rows, and bindImage loads
 * each picture and wires its tap to AdverJumpUtils.ADJump with that entry's "adjump", "link",
 * "aid" and "sid" values. The adapter reads the outer context and view_layout, which initView
 * fills during construction.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * @说明：广告位
 */
@SuppressLint("NewApi")
public class ColumnViewPictureAdsTwo extends LinearLayout {

	/**
	 * Root of the inflated column layout, handed to AdverJumpUtils.ADJump on every image tap.
	 */
	private View view_layout;

	private Context context;

	private ListViewForScrollView listview;
	private TextView column_title;
	private View column_title_layout;
	private AdsAdapter adapter;

	private GridViewForScrollView mygrid;
	private LineGridViewForScrollView mylinegrid;
	private LinearLayout column_title_lay2;

	/**
	 * Both are cleared at the start of each setPosition call, so a column reused for different
	 * data does not keep the previous ads.
	 */
	private LinkedHashTreeMap<String, Object> styleMap = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> styleLIST = null;

	public ColumnViewPictureAdsTwo(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public ColumnViewPictureAdsTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public ColumnViewPictureAdsTwo(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * Inflates column_layout into this view and caches its children. Every constructor calls it,
	 * so the fields used by setPosition are set before any data arrives.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.column_layout, this);
		view_layout = findViewById(R.id.column_layout);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		mygrid = (GridViewForScrollView) findViewById(R.id.mygrid);
		mylinegrid = (LineGridViewForScrollView) findViewById(R.id.mylinegrid);
		column_title_layout = findViewById(R.id.column_title_layout);
		column_title = (TextView) findViewById(R.id.column_title);// 栏目标题
		column_title_lay2 = (LinearLayout) findViewById(R.id.column_title_lay2);
	}

	/**
	 * Puts the view in a base state first (grids and both title bars hidden, list shown), so each
	 * early return below leaves a consistent, empty-looking column.
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> adv_info,
			int position) {
		mylinegrid.setVisibility(View.GONE);
		mygrid.setVisibility(View.GONE);
		column_title_layout.setVisibility(View.GONE);
		column_title_lay2.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		if (adv_info == null || adv_info.size() == 0) {
			return;
		}
		// The title is set before the "next" check, so a column with a name but no ads still
		// carries its text, though its title bar stays hidden.
		if (adv_info.get("mname") != null && !adv_info.get("mname").equals("")) {
			column_title.setText(adv_info.get("mname").toString());
		} else {
			column_title.setText(context.getResources().getString(R.string.the_earlystart));
		}

		styleMap = null;
		styleLIST = null;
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
		// The title bar is shown only when at least one ad exists.
		if (styleLIST != null && styleLIST.size() != 0) {
			column_title_layout.setVisibility(View.VISIBLE);
		}

		// Only the first column on the page sits flush; later ones get an 8dp top margin to
		// separate them from the column above.
		if (position == 0) {
			ServiceUtils.setMargins(listview, 0, 0, 0, 0);
		} else {
			ServiceUtils.setMargins(listview,
					0, ServiceUtils.dip2px(context, 8), 0, 0);
		}

		int mid = 0;
		// Without "mid" no layout can be chosen, so the list keeps no new adapter. Parsing through
		// Float accepts a decimal form such as "102.0" as well as "102".
		if (styleMap.get("mid") == null || styleMap.get("mid").equals("")) {
			return;
		} else {
			mid = (int) Float.parseFloat(styleMap.get("mid").toString());
		}
		listview.setVisibility(View.VISIBLE);
		if (adapter != null) {
			adapter = null;
		}
		// A new adapter is built on every call rather than updated, so it always matches the
		// current styleLIST and mid.
		adapter = new AdsAdapter(styleLIST, mid);
		listview.setAdapter(adapter);
		// Runs after setAdapter so the height helper sees the new rows.
		ServiceUtils.setListViewHeightBasedOnChildren(listview);
		this.invalidate();
	}

	/**
	 * Groups the flat ad list into rows: viewType is the "mid" value, and 99 means three images
	 * per row, 102 two and 103 five.
	 */
	class AdsAdapter extends BaseAdapter {

		private ArrayList<LinkedHashTreeMap<String, Object>> items;
		private LayoutInflater inflater = null;
		private int viewType;

		public AdsAdapter(ArrayList<LinkedHashTreeMap<String, Object>> items,
				int mid) {
			this.items = items;
			this.viewType = mid;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Row count is the item count divided by the row width, rounded up. For example, 7 items
		 * with mid 99 give 7/3 = 2 with remainder 1, so 3 rows. 5 items with mid 102 give 3 rows,
		 * and 12 with mid 103 give 3. Any other mid yields 0 rows, so the list shows nothing.
		 */
		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			int mcount = 0;
			if (viewType == 99) {
				if (items.size() % 3 == 0) {
					mcount = (items.size() / 3);
				} else {
					mcount = (items.size() / 3) + 1;
				}
			} else if (viewType == 102) {
				if (items.size() % 2 == 0) {
					mcount = (items.size() / 2);
				} else {
					mcount = (items.size() / 2) + 1;
				}
			} else if (viewType == 103) {
				if (items.size() % 5 == 0) {
					mcount = (items.size() / 5);
				} else {
					mcount = (items.size() / 5) + 1;
				}
			}
			return mcount;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or reuses a row view and fills its slots with items position*N through
		 * position*N+N-1, where N is the row width. Because one adapter has only one viewType, a
		 * recycled convertView always has the layout and holder fields that branch expects.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				// Only the holder fields for the chosen layout are filled, and the rest stay null.
				// The binding code below touches only the fields of its own branch.
				if (viewType == 102) {
					convertView = inflater.inflate(
							R.layout.column_item_lay_picture_ads_two, null);
					holder.twoLayout = (LinearLayout) convertView
							.findViewById(R.id.layout_picture_ads_two);
					holder.twoFirstRelative = (RelativeLayout) convertView.findViewById(R.id.lay2_1);
					holder.twoSecondRelative = (RelativeLayout) convertView.findViewById(R.id.lay2_2);
					holder.twoFirstImage = (ImageView) convertView
							.findViewById(R.id.ads_image2_1);
					holder.twoSecondImage = (ImageView) convertView
							.findViewById(R.id.ads_image2_2);
				} else if (viewType == 99) {
					convertView = inflater.inflate(
							R.layout.column_item_lay_picture_ads_three, null);
					holder.rootLayout = (LinearLayout) convertView
							.findViewById(R.id.layout_picture_ads_three);
					holder.firstRelative = (RelativeLayout) convertView.findViewById(R.id.lay3_1);
					holder.firstImage = (ImageView) convertView
							.findViewById(R.id.ads_image3_1);
					holder.secondImage = (ImageView) convertView
							.findViewById(R.id.ads_image3_2);
					holder.thirdImage = (ImageView) convertView
							.findViewById(R.id.ads_image3_3);
				} else if (viewType == 103) {
					convertView = inflater.inflate(
							R.layout.column_item_lay_picture_ads_five, null);
					holder.rootLayout = (LinearLayout) convertView
							.findViewById(R.id.layout_picture_ads_five);
					holder.fiveFirstRelative =  (RelativeLayout) convertView.findViewById(R.id.lay5_1);
					holder.fiveFirstImage = (ImageView) convertView
							.findViewById(R.id.ads_image5_1);
					holder.fiveSecondImage = (ImageView) convertView
							.findViewById(R.id.ads_image5_2);
					holder.fiveThirdImage = (ImageView) convertView
							.findViewById(R.id.ads_image5_3);
					holder.fiveFourthImage = (ImageView) convertView
							.findViewById(R.id.ads_image5_4);
					holder.fiveFifthImage = (ImageView) convertView
							.findViewById(R.id.ads_image5_5);
				}
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// With no items the inflated row is returned without binding.
			if (items == null || items.size() == 0) {
				return convertView;
			}
			// Each slot is first made INVISIBLE and then shown only if its item exists, so a
			// recycled row does not show an image from an earlier row. For example, with 5 items
			// the last row (position 2) gets index 4 for slot 0 and index 5 for slot 1; 5 exceeds
			// the last index 4, so slot 1 stays hidden and the loop stops.
			if (viewType == 102) {
				for (int i = 0; i < 2; i++) {
					int index = position * 2 + i;
					if(i==0){
						holder.twoFirstRelative.setVisibility(View.INVISIBLE);
					}else{
						holder.twoSecondRelative.setVisibility(View.INVISIBLE);
					}
					// Past the end of the list, the second image is also hidden and the remaining
					// slots are skipped.
					if (index > items.size() - 1) {
						holder.twoSecondImage.setVisibility(View.INVISIBLE);
						break;
					}
					final int twoIndex = index;  
					if (i == 0) {
						holder.twoFirstRelative.setVisibility(View.VISIBLE);
						bindImage(twoIndex, holder.twoFirstImage);
					} else {
						holder.twoSecondRelative.setVisibility(View.VISIBLE);
						holder.twoSecondImage.setVisibility(View.VISIBLE);
						bindImage(twoIndex, holder.twoSecondImage);
					}
				}
				return convertView;
			}

			// Same scheme with three slots. With 7 items, row 2 covers indices 6, 7 and 8; only
			// index 6 is bound, and the second and third images end up hidden.
			if (viewType == 99) {
				for (int i = 0; i < 3; i++) {
					int index = position * 3 + i;
					if(i==0){
						holder.firstRelative.setVisibility(View.INVISIBLE);
					}else if(i==1){
						holder.secondImage.setVisibility(View.INVISIBLE);
					}else{
						holder.thirdImage.setVisibility(View.INVISIBLE);
					}
					if (index > items.size() - 1) {
						holder.thirdImage.setVisibility(View.INVISIBLE);
						break;
					}
					final int threeIndex = index;  
					if (i == 0) {
						holder.firstRelative.setVisibility(View.VISIBLE);
						bindImage(threeIndex, holder.firstImage);
					} else if (i == 1) {
						holder.secondImage.setVisibility(View.VISIBLE);
						bindImage(threeIndex, holder.secondImage);
					} else {
						holder.thirdImage.setVisibility(View.VISIBLE);
						bindImage(threeIndex, holder.thirdImage);
					}
				}
				return convertView;
			}

			// Same scheme with five slots: index = position*5 + i, and the first slot missing its
			// item hides itself and the fifth image before stopping.
			if (viewType == 103) { 
				for (int i = 0; i < 5; i++) {
					int index = position * 5 + i;
					if(i==0){
						holder.fiveFirstRelative.setVisibility(View.INVISIBLE);
					}else if(i==1){
						holder.fiveSecondImage.setVisibility(View.INVISIBLE);
					}else if(i==2){
						holder.fiveThirdImage.setVisibility(View.INVISIBLE);
					}else if(i==3){
						holder.fiveFourthImage.setVisibility(View.INVISIBLE);
					}else{
						holder.fiveFifthImage.setVisibility(View.INVISIBLE);
					}
					if (index > items.size() - 1) {
						holder.fiveFifthImage.setVisibility(View.INVISIBLE);
						break;
					}
					final int fiveIndex = index;  
					if (i == 0) {
						holder.fiveFirstRelative.setVisibility(View.VISIBLE);
						bindImage(fiveIndex, holder.fiveFirstImage);
					} else if (i == 1) {
						holder.fiveSecondImage.setVisibility(View.VISIBLE);
						bindImage(fiveIndex, holder.fiveSecondImage);
					} else if (i == 2) {
						holder.fiveThirdImage.setVisibility(View.VISIBLE);
						bindImage(fiveIndex, holder.fiveThirdImage);
					} else if (i == 3) {
						holder.fiveFourthImage.setVisibility(View.VISIBLE);
						bindImage(fiveIndex, holder.fiveFourthImage);
					} else {
						holder.fiveFifthImage.setVisibility(View.VISIBLE);
						bindImage(fiveIndex, holder.fiveFifthImage);
					}
				}
				return convertView;
			}

			return convertView;
		}

		/**
		 * One holder type serves all three layouts. The two-, three- and five-prefixed groups of
		 * fields are each filled only for their own viewType.
		 */
		class ItemHolder {
			public LinearLayout rootLayout;

			public RelativeLayout twoFirstRelative;
			public RelativeLayout twoSecondRelative;
			public ImageView twoFirstImage;
			public ImageView twoSecondImage;
			public ImageView firstImage;
			public ImageView secondImage;
			public ImageView thirdImage;
			
			public RelativeLayout firstRelative;
			
			public ImageView fiveFirstImage;
			public ImageView fiveSecondImage;
			public ImageView fiveThirdImage;
			public ImageView fiveFourthImage;
			public ImageView fiveFifthImage;
			public RelativeLayout fiveFirstRelative;
			
			public LinearLayout twoLayout;
		}

		/**
		 * Here position is the item index in items, not the row number. A missing or empty "src"
		 * becomes an empty string passed to ImageLoader.
		 */
		private void bindImage(final int position, ImageView view) {
			String src = "";
			if (items.get(position).get("src") == null
					|| items.get(position).get("src").equals("")) {
			} else {
				src = items.get(position).get("src").toString();
			}
			ImageLoader.setPicture(src, view, ImageView.ScaleType.CENTER_CROP);
			// Each bind replaces the view's previous listener, so a recycled image always jumps to
			// the item it currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					ServiceUtils.ButtonClickZoomInAnimation(v, 0.98F);
					if (items == null || items.size() == 0) {
						return;
					} else {
						// Absent values fall back to 0 or an empty string, so ADJump is always
						// called with non-null arguments. The jump type goes through Float so that
						// a value like "1.0" parses.
						int adjump = 0;
						if (items.get(position).get("adjump") == null || items.get(position).get("adjump").equals("")) {

						} else {
							adjump = (int) Float.parseFloat(items.get(position).get("adjump").toString());
						}

						String param1 = "";
						if (items.get(position).get("link") == null || items.get(position).get("link").equals("")) {

						} else {
							param1 = items.get(position).get("link").toString();
						}

						String aid = "";
						if (items.get(position).get("aid") == null || items.get(position).get("aid").equals("")) {
						} else {
							aid = items.get(position).get("aid").toString();
						}

						String sid = "";
						if (items.get(position).get("sid") == null || items.get(position).get("sid").equals("")) {
						} else {
							sid = items.get(position).get("sid").toString();
						}

						AdverJumpUtils.ADJump(context, adjump, param1, view_layout, aid, sid);
					}
				}
			});

		}
	}

}
