/*
 * Shows a popup for picking a province, then a city, then a district, and fills a City object step
 * by step. Lists for each level arrive as messages on regionHandler, which is handed to CityUtils;
 * the handler swaps each list into both the regions field and the adapter. The current field (0,
 * 1, 2) tells the item listener, the tab listener and the adapter which level is showing. Choosing
 * a district sends what=1 to the caller's handler, with the City under the "city" key, and
 * dismisses the popup. The close button or a release above the panel sends what=2 instead.
 */
package com.belrerel.store.ui.dialog.cityselect;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 省市区弹出框
 */
public class AddressSelectionPopupWindow extends PopupWindow {
	/**
	 * Level codes compared with current; they match the values that TextViewChanged switches on.
	 */
	private static int PROVINCE = 0;// 省份
	private static int CITY = 1;// 城市
	private static int DISTRICT = 2;// 地区
	/**
	 * Level currently listed. It decides what a tapped row means and which row the adapter marks
	 * as checked.
	 */
	private int current = 0;
	private Context context;
	private View mMenuView;
	/**
	 * Mirrors the adapter's contents so that an item click can map a position to a region;
	 * regionHandler replaces both together.
	 */
	private ArrayList<MyRegion> regions;
	private CityUtils util;
	/**
	 * Collects the selection and is the object sent back to the caller; when the caller passed one
	 * in, that same object is modified in place.
	 */
	private City city;

	private ImageView close_btn;
	private RelativeLayout the_province_lay, the_city_lay, the_district_lay;
	private TextView the_province, the_city, the_district;
	private TextView the_province_line, the_city_line, the_district_line;
	private ListView list_view;
	/**
	 * The caller's handler: what=1 with a City on completion, what=2 on close.
	 */
	private Handler handler;
	private RegionAdapter adapter;

	public AddressSelectionPopupWindow(final Activity context, final Handler handler, City city) {
		super(context);
		this.context = context;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.address_selection_layout, null);
		close_btn = (ImageView) mMenuView.findViewById(R.id.close_btn);
		the_province_lay = (RelativeLayout) mMenuView
				.findViewById(R.id.the_province_lay);
		the_city_lay = (RelativeLayout) mMenuView
				.findViewById(R.id.the_city_lay);
		the_district_lay = (RelativeLayout) mMenuView
				.findViewById(R.id.the_district_lay);
		the_province = (TextView) mMenuView.findViewById(R.id.the_province);
		the_city = (TextView) mMenuView.findViewById(R.id.the_city);
		the_district = (TextView) mMenuView.findViewById(R.id.the_district);
		the_province_line = (TextView) mMenuView
				.findViewById(R.id.the_province_line);
		the_city_line = (TextView) mMenuView.findViewById(R.id.the_city_line);
		the_district_line = (TextView) mMenuView
				.findViewById(R.id.the_district_line);
		list_view = (ListView) mMenuView.findViewById(R.id.list_view);
		this.city = new City();
		this.city = city;
		// 初始化界面
		viewInit();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout within the inflated root. A release above it counts as a
				// tap on the dimmed area and closes the popup with what=2. Example: with a top of
				// 400, a release at y=120 closes the popup and one at y=500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						dismiss();
					}
				}
				// Consumes every touch on the root view.
				return true;
			}
		});

	}

	/**
	 * Initialized with the other fields before the constructor body runs, so it already exists
	 * when viewInit hands it to CityUtils. The no-argument Handler binds to the looper of the
	 * thread that constructs the popup. The three cases differ only in their log text.
	 */
	Handler regionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("省份列表what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;
				// clear and addAll keep the adapter in step with regions, which item clicks index
				// by position.
				adapter.clear();
				adapter.addAll(regions);
				adapter.refresh();
				break;
			case 2:
				System.out.println("城市列表what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;
				adapter.clear();
				adapter.addAll(regions);
				adapter.refresh();
				break;
			case 3:
				System.out.println("区/县列表what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;
				adapter.clear();
				adapter.addAll(regions);
				adapter.refresh();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置导航文字颜色
	 * 
	 * @param value
	 */
	private void TextViewChanged(int value) {
		// Resets all three tabs to the normal color with hidden underlines, then highlights only
		// the one for value. A value outside 0..2 leaves no tab highlighted.
		this.the_province.setTextColor(Database.colorvalue_font_main2);
		this.the_city.setTextColor(Database.colorvalue_font_main2);
		this.the_district.setTextColor(Database.colorvalue_font_main2);

		this.the_province_line.setVisibility(View.INVISIBLE);
		this.the_city_line.setVisibility(View.INVISIBLE);
		this.the_district_line.setVisibility(View.INVISIBLE);
		switch (value) {
		case 0:
			this.the_province.setTextColor(Database.colorvalue_default_maintone);
			this.the_province_line.setVisibility(View.VISIBLE);
			break;
		case 1:
			this.the_city.setTextColor(Database.colorvalue_default_maintone);
			this.the_city_line.setVisibility(View.VISIBLE);
			break;
		case 2:
			this.the_district.setTextColor(Database.colorvalue_default_maintone);
			this.the_district_line.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	private void viewInit() {
		// These codes pick the branch in NavigationClickListener.onClick: 0 close, 1 province tab,
		// 2 city tab, 3 district tab.
		close_btn.setOnClickListener(new NavigationClickListener(0));
		the_province_lay.setOnClickListener(new NavigationClickListener(1));
		the_city_lay.setOnClickListener(new NavigationClickListener(2));
		the_district_lay.setOnClickListener(new NavigationClickListener(3));

		this.the_province_lay.setVisibility(View.VISIBLE);
		// The city and district tabs stay hidden until a pick at the previous level reveals them.
		this.the_city_lay.setVisibility(View.INVISIBLE);
		this.the_district_lay.setVisibility(View.INVISIBLE);
		TextViewChanged(current);
		// An empty City keeps later getters from dereferencing null. Its codes stay unset, and the
		// tab checks treat unset the same as empty.
		if (city == null) {
			city = new City();
			city.setProvince("");
			city.setCity("");
			city.setDistrict("");
		} else {
			// Only non-empty names replace the tab labels; otherwise the layout's text remains.
			if (city.getProvince() != null && !city.getProvince().equals(""))
				the_province.setText(city.getProvince());
			if (city.getCity() != null && !city.getCity().equals(""))
				the_city.setText(city.getCity());
			if (city.getDistrict() != null && !city.getDistrict().equals(""))
				the_district.setText(city.getDistrict());

		}
		regions = new ArrayList<MyRegion>();
		adapter = new RegionAdapter(context);
		util = new CityUtils(context, regionHandler);
		// Requests the first list, which reaches the adapter through regionHandler with what=1.
		util.initProvince();// 初始化省份
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(itemClickListener);
	}

	/**
	 * View点击事件监听
	 */
	private class NavigationClickListener implements View.OnClickListener {
		/**
		 * The initial value is always replaced by the constructor argument.
		 */
		private int step = 100;

		public NavigationClickListener(int value) {
			step = value;
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (step) {
			case 0:
				// Closing reports what=2 just like a release above the panel, so the caller cannot
				// tell the two apart.
				ServiceUtils.ButtonClickZoomInAnimation(v, 0.75f);
				Message msg01 = new Message();
				msg01.what = 2;
				handler.sendMessage(msg01);
				dismiss();
				break;
			case 1:
				current = 0;
				util.initProvince();// 初始化省份
				TextViewChanged(current);
				break;
			case 2:
				// The city tab needs a chosen province. Without one, the level returns to 0 and
				// only a toast is shown.
				if (city.getProvinceCode() == null
						|| city.getProvinceCode().equals("")) {
					current = 0;
					Toast toast = Toast.makeText(context, "您还没有选择省份", Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				} else {
					current = 1;
					// The value saved from the picked province's getNext is the key that CityUtils
					// uses to load its cities.
					util.initCities(city.getProvinceNext());// 初始化城市
					TextViewChanged(current);
				}
				break;
			case 3:
				// Falls back one level at a time: with no province, provinces reload; with no
				// city, the chosen province's cities reload; otherwise districts load.
				if (city.getProvinceCode() == null
						|| city.getProvinceCode().equals("")) {
					Toast toast = Toast.makeText(context, "您还没有选择省份", Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
					current = 0;
					util.initProvince();// 初始化省份
					break;
				}
				if (city.getCityCode() == null || city.getCityCode().equals("")) {
					Toast toast = Toast.makeText(context, "您还没有选择城市", Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
					current = 1;
					util.initCities(city.getProvinceNext());// 初始化城市
					break;
				}
				current = 2;
				util.initDistricts(city.getCityNext());// 初始化区
				TextViewChanged(current);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Initialized as a field, so it is set before viewInit registers it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
        @Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VdsAgent.onItemClick(this,parent, view, position, id);
            ServiceUtils.ButtonClickZoomInAnimation(view, 0.9f);
			// position indexes regions, which holds the same list the adapter shows.
			if (current == PROVINCE) {
				String name1 = regions.get(position).getName();
				city.setProvince(name1);
				// The region id also becomes the level code that the adapter compares to place the
				// check mark.
				city.setRegionId(regions.get(position).getId());
				city.setProvinceCode(regions.get(position).getId());
				city.setProvinceNext(regions.get(position).getNext());
				// Clearing the lower codes removes stale check marks and makes the city and
				// district tabs require a new choice.
				city.setCityCode("");
				city.setDistrictCode("");
				the_province.setText(regions.get(position).getName());
				the_city.setText(context.getResources().getString(
						R.string.please_select));
				the_district.setText(context.getResources().getString(
						R.string.please_select));
				adapter.refresh();
				current = 1;
				the_city_lay.setVisibility(View.VISIBLE);
				the_district_lay.setVisibility(View.INVISIBLE);
				TextViewChanged(current);
				// The city list appears once regionHandler receives it.
				util.initCities(city.getProvinceNext());// 初始化城市
			} else if (current == CITY) {
				String name1 = regions.get(position).getName();
				city.setCity(name1);
				city.setRegionId(regions.get(position).getId());
				city.setCityCode(regions.get(position).getId());
				city.setCityNext(regions.get(position).getNext());
				city.setDistrictCode("");
				the_city.setText(regions.get(position).getName());
				the_district.setText(context.getResources().getString(
						R.string.please_select));
				adapter.refresh();
				current = 2;
				the_district_lay.setVisibility(View.VISIBLE);
				TextViewChanged(current);
				util.initDistricts(city.getCityNext());// 初始化区
			} else if (current == DISTRICT) {
				String name1 = regions.get(position).getName();
				city.setDistrict(name1);
				city.setRegionId(regions.get(position).getId());
				city.setDistrictCode(regions.get(position).getId());
				city.setDistrictNext(regions.get(position).getNext());
				the_district.setText(regions.get(position).getName());
				adapter.refresh();
				current = DISTRICT;
				the_district_lay.setVisibility(View.VISIBLE);
				TextViewChanged(current);
				Message msg01 = new Message();
				Bundle data = new Bundle();
				// City travels as a Parcelable, so the caller reads it back from the "city" key of
				// the message data.
				data.putParcelable("city", city);
				msg01.setData(data);
				msg01.what = 1;
				handler.sendMessage(msg01);
				dismiss();
			}
		}
	};

	/**
	 * Lists the regions of the current level and marks the row whose id matches the code chosen at
	 * that level.
	 */
	class RegionAdapter extends ArrayAdapter<MyRegion> {

		LayoutInflater inflater;

		public RegionAdapter(Context context) {
			// Resource 0 is never inflated, because getView supplies its own layout.
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row is reused together with the holder cached in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.address_selection_city_item, null);
				holder.itemView = convertView.findViewById(R.id.city_item);
				holder.cityName = (TextView) convertView
						.findViewById(R.id.tv_city);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Resets the row before marking it, since a recycled row may still show the previous
			// check.
			holder.checkIcon.setVisibility(View.GONE);
			holder.cityName.setTextColor(Database.colorvalue_font_main2);
			holder.cityName.setText(getItem(position).getName());
			boolean isSelect = false;
			// Example: at the city level, the row whose id equals city.getCityCode() gets the
			// check icon and the main tone color. Ids are compared with equals, so a row's id must
			// not be null.
			if (city != null) {
				if (current == PROVINCE) {
					if (getItem(position).getId()
							.equals(city.getProvinceCode()))
						isSelect = true;
				} else if (current == CITY) {
					if (getItem(position).getId().equals(city.getCityCode()))
						isSelect = true;
				} else if (current == DISTRICT) {
					if (getItem(position).getId().equals(city.getDistrictCode()))
						isSelect = true;
				}
			}
			if (isSelect) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.cityName
						.setTextColor(Database.colorvalue_default_maintone);
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so that findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			public View itemView;
			public TextView cityName;
			public ImageView checkIcon;
		}
	}
}
