/*
 * Shows a two-level category list for one top-level entry of Database.ClassData_LIST, under a
 * banner header. onCreate reads index and stylePosition from the arguments. onCreateView measures
 * the screen width, adds the banner and calls GetProTypeList, which turns the entry's "next"
 * children into rows of a title and a list of Type built by GetTypeList. ProTypeAdapter draws each
 * row with its title and one of two grids chosen by stylePosition. Each grid is filled by
 * TypeGridAdapter, whose cells open ClassifyGoodsListActivity for the tapped category.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.constant.Type;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.ClassifyGoodsListActivity;
import com.belrerel.store.ui.view.ColumnViewPictures;
import com.belrerel.store.ui.view.GridViewForScrollView;
import com.belrerel.store.ui.view.LineGridViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 商品分类
 *
 */
@SuppressLint("InflateParams")
@Instrumented
public class ProTypeFragment extends Fragment {

	private Context context;
	/**
	 * Position in Database.ClassData_LIST whose children are listed.
	 */
	private int index = 0;
	/**
	 * The value 47 selects the line grid, laid out with 4; any other value selects the plain grid,
	 * laid out with 3.
	 */
	private int stylePosition = 0;
	/**
	 * Screen width in pixels, measured in onCreateView and passed to the banner.
	 */
	private int screenWidth = 0;
	/**
	 * Rows built by GetProTypeList; each map holds "title" (a String) and "icon" (an ArrayList of
	 * Type, or null).
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> proTypeList = null;
	private ProTypeFragment.ProTypeAdapter proAdapter = null;
	/**
	 * Set in onCreateView before GetProTypeList runs; the row adapter also invalidates it on every
	 * bind.
	 */
	private ListView pro_type_listview;

	public static ProTypeFragment newInstance(int index, int stylePosition) {
		ProTypeFragment typeFragment = new ProTypeFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("stylePosition", stylePosition);
		typeFragment.setArguments(args);
		return typeFragment;
	}

	// 获取商品分类
	private void GetProTypeList() {
		// A new list on each call keeps rows from an earlier build from piling up; if the guard
		// below fails, the adapter still gets this empty list and only the header shows.
		proTypeList = new ArrayList<LinkedHashTreeMap<String, Object>>();
		// The guard needs a non-empty list and a non-empty "next" at index, and index must be
		// below the list's size.
		if (Database.ClassData_LIST != null
				&& !Database.ClassData_LIST.equals("")
				&& Database.ClassData_LIST.size() != 0
				&& Database.ClassData_LIST.get(index).get("next") != null
				&& !Database.ClassData_LIST.get(index).get("next").equals("")) {
			// The "next" value is cast to a list of maps, so the shared data must store it in that
			// form.
			ArrayList<LinkedHashTreeMap<String, Object>> proSuperList = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.ClassData_LIST
					.get(index).get("next");
			if (proSuperList != null && proSuperList.size() != 0) {
				for (int i = 0; i < proSuperList.size(); i++) {
					LinkedHashTreeMap<String, Object> row = new LinkedHashTreeMap<String, Object>();
					if (proSuperList.get(i).get("classify") != null
							&& !proSuperList.get(i).get("classify").equals("")) {
						// A missing or empty "classify" gives an empty title.
						row.put("title", proSuperList.get(i).get("classify"));
					} else {
						row.put("title", "");
					}
					ArrayList<LinkedHashTreeMap<String, Object>> proSubList = null;
					if (proSuperList.get(i).get("next") != null
							&& !proSuperList.get(i).get("next").equals("")) {
						proSubList = (ArrayList<LinkedHashTreeMap<String, Object>>) proSuperList
								.get(i).get("next");
					}
					// Worked case: a child with classify "A" and two sub-entries becomes
					// {title:"A", icon:[Type, Type]}; with no sub-entries "icon" is null and the
					// adapter hides both grids.
					if (proSubList != null && proSubList.size() != 0) {
						row.put("icon", GetTypeList(proSubList));
					} else {
						row.put("icon", null);
					}

					proTypeList.add(row);
				}
			}
		}
		// Runs on the UI thread inside onCreateView, after every row is built, so the list gets
		// its complete data at once.
		proAdapter = new ProTypeFragment.ProTypeAdapter(context, proTypeList);
		pro_type_listview.setAdapter(proAdapter);
	}

	/**
	 * Copies each entry's "classify", "cpic" and "id" into the name, icon and id of a Type,
	 * turning null or empty values into ""; null or empty input gives an empty list.
	 */
	private ArrayList<Type> GetTypeList(
			ArrayList<LinkedHashTreeMap<String, Object>> proSubList) {
		ArrayList<Type> typelist = new ArrayList<Type>();
		if (proSubList != null && proSubList.size() != 0) {
			for (int i = 0; i < proSubList.size(); i++) {
				Type type = new Type();
				String Typename = proSubList.get(i).get("classify") != null
						&& !proSubList.get(i).get("classify").equals("") ? proSubList
						.get(i).get("classify").toString() : "";
				String Typeicon = proSubList.get(i).get("cpic") != null
						&& !proSubList.get(i).get("cpic").equals("") ? proSubList
						.get(i).get("cpic").toString() : "";
				String Typeid = proSubList.get(i).get("id") != null
						&& !proSubList.get(i).get("id").equals("") ? proSubList
						.get(i).get("id").toString() : "";
				type.setTypename(Typename);
				type.setIcon(Typeicon);
				type.setId(Typeid);
				typelist.add(type);
			}
		}
		return typelist;
	}

	/**
	 * 顶级
	 */
	class ProTypeAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context context;
		private class RowViewHolder {
			public TextView title;
			public GridViewForScrollView gridView;
			public LineGridViewForScrollView lineGridView;

		}

		private ArrayList<LinkedHashTreeMap<String, Object>> rows;

		public ProTypeAdapter(Context context,
				ArrayList<LinkedHashTreeMap<String, Object>> rows) {
			this.context = context;
			this.rows = rows;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null or empty row list reports zero rows.
			return rows != null && rows.size() > 0 ? rows.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			RowViewHolder holder;
			// A new view is inflated and its children looked up only once; a recycled view gets
			// its holder back from the tag.
			if (view == null) {
				holder = new RowViewHolder();
				view = inflater.inflate(R.layout.fragment_pro_type_item, null);
				holder.title = view.findViewById(R.id.toptype);
				holder.gridView = view.findViewById(R.id.gridview);
				holder.lineGridView = view.findViewById(R.id.linegridview);
				view.setTag(holder);
			} else {
				holder = (RowViewHolder) view.getTag();
			}
			// Starts empty so a row without "icon" falls to the else branch below and hides both
			// grids.
			ArrayList<Type> types = new ArrayList<Type>();
			// Visibility is set on every bind because a recycled row may still carry the previous
			// row's state.
			if (stylePosition == 47) {
				holder.lineGridView.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
			} else {
				holder.gridView.setVisibility(View.VISIBLE);
				holder.lineGridView.setVisibility(View.GONE);
			}

			if (rows != null && rows.size() != 0
					&& rows.get(position).get("title") != null
					&& !rows.get(position).get("title").equals("")) {
				holder.title.setText(rows.get(position).get("title").toString());
			} else {
				holder.title.setText("");
			}

			if (rows != null && rows.size() != 0
					&& rows.get(position).get("icon") != null
					&& !rows.get(position).get("icon").equals("")) {
				types = (ArrayList<Type>) rows.get(position).get("icon");
			}
			if (types != null && types.size() != 0) {
				if (stylePosition == 47) {
					// A new grid adapter is made on each bind; setGridViewHeightBasedOnChildren
					// then gets this grid with 4, and the plain grid below gets 3.
					holder.lineGridView.setAdapter(new ProTypeFragment.TypeGridAdapter(context, types));
					ServiceUtils
							.setGridViewHeightBasedOnChildren(holder.lineGridView, 4);

				} else {
					holder.gridView.setAdapter(new ProTypeFragment.TypeGridAdapter(context, types));
					ServiceUtils
							.setGridViewHeightBasedOnChildren(holder.gridView, 3);
				}

			} else {
				holder.gridView.setVisibility(View.GONE);
				holder.lineGridView.setVisibility(View.GONE);
			}

			pro_type_listview.invalidate();
			return view;
		}



	}


	/**
	 * 二级分类
	 */
	class TypeGridAdapter extends BaseAdapter {

		private ArrayList<Type> types = null;
		private Context context = null;
		private LayoutInflater inflater = null;

		public TypeGridAdapter(Context context, ArrayList<Type> types) {
			this.context = context;
			this.types = types;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list reports zero cells.
			return types != null ? types.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProTypeFragment.TypeGridAdapter.TypeViewHolder holder;
			if (convertView == null) {
				holder = new ProTypeFragment.TypeGridAdapter.TypeViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_pro_type_item_gridview, null);
				holder.childLayout = convertView.findViewById(R.id.child_lay);
				holder.typeIcon = convertView.findViewById(R.id.typeicon);
				holder.typeName = convertView.findViewById(R.id.typename);
				convertView.setTag(holder);
			} else {
				holder = (ProTypeFragment.TypeGridAdapter.TypeViewHolder) convertView.getTag();
			}

			if (types != null && types.size() > 0) {
				final Type type = (Type) types.get(position);

				// The icon may be "" when the entry had no "cpic".
				ImageLoader.setPicture(type.getIcon(),holder.typeIcon,ImageView.ScaleType.CENTER_CROP);

				holder.typeName.setText(type.getTypename());

				// The listener is set again on each bind, so a recycled cell opens the category it
				// shows now, captured in the final type.
				holder.childLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						ServiceUtils.ButtonClickZoomInAnimation(v, 0.95F);// 动态从小到大。实现点击缩放动画效果
						Intent intent = new Intent();
						intent.setClass(context, ClassifyGoodsListActivity.class);
						// Sends the category id as "cid" and "from" as "1" to the goods list
						// screen.
						intent.putExtra("cid", type.getId());
						intent.putExtra("from", "1");
						context.startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class TypeViewHolder {
			public RelativeLayout childLayout;
			public ImageView typeIcon;
			public TextView typeName;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onCreateView casts this context to Activity to read the display metrics, so onAttach
		// must run first.
		this.context = this.getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			index = bundle.getInt("index");
			stylePosition = bundle.getInt("stylePosition");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;

		View view = inflater.inflate(R.layout.fragment_pro_type, null);
		pro_type_listview = view.findViewById(R.id.pro_type_listview);
		// 轮播图
		ColumnViewPictures columnBanner = new ColumnViewPictures(context, null);
		// The banner is given no data, the screen width, and the values 4 and 2.
		columnBanner.setPosition(null, screenWidth, 4, 2);
		// The header is added before GetProTypeList sets the adapter; the ListView then counts the
		// header as its first position, ahead of the adapter rows.
		pro_type_listview.addHeaderView(columnBanner);
		// 获取商品分类
		GetProTypeList();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}
	
	/**
	 * Only updates the fields and the bundle; the rows are not rebuilt until onCreateView runs
	 * again, but getView reads stylePosition, so rows drawn after this call use the new style.
	 */
	public void updateArguments(int index,int stylePosition) {
		this.index = index;
		this.stylePosition = stylePosition;
		Bundle args = getArguments();
		if (args != null) {
			args.putInt("index", index);
			args.putInt("stylePosition", stylePosition);
		}
	}


}
