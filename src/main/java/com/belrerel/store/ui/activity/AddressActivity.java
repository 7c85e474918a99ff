/*
 * Shows the signed-in user's saved addresses from the server and lets the user pick one, edit one,
 * delete one or set one as the default. onCreate reads the "from" and "aid" extras and wires the
 * header buttons. onStart builds the area lookup and reloads the list each time the screen starts,
 * so changes made in AddressEditActivity appear here on return. Each successful list load rebuilds
 * the shared Database.isCheckedAddress map of row index to default flag, which the adapter reads
 * to set each checkbox. With from equal to "0", rows act as a picker that writes
 * Database.ADDRESS_MAP and closes the screen; otherwise rows offer the default checkbox, edit and
 * a confirmed delete, and each successful server change is followed by a fresh list load.
 */
package com.belrerel.store.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.TextViewUtil;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store.ui.dialog.cityselect.CityUtils;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout left_return_btn;
	private TextView title_name;
	private RelativeLayout no_data_layout;
	private Button new_address;
	private ListViewForScrollView listview;
	/**
	 * Replaced by a new instance on every successful list load. The modify callbacks call
	 * notifyDataSetChanged on it, so they need a list to have loaded first.
	 */
	private AddressAdapter adapter;
	private View layout;
	/**
	 * Area-name lookup built in onStart. getView leaves the region names out while it is null.
	 */
	private CityUtils util;
	private String from = ""; // 为 "0" 时选择地址后返回
	/**
	 * Address id taken from the intent. In picker mode, the row with the same aid shows its marker
	 * image; the field stays empty when the extra is missing or empty.
	 */
	private String aid = "";

	private void initview() {
		layout = findViewById(R.id.public_list_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.address_management));
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		new_address = (Button) findViewById(R.id.new_address);
		listview = (ListViewForScrollView) findViewById(R.id.listview);

		// Shows the add button in the shared list layout. Both header buttons are routed to this
		// activity's onClick.
		new_address.setVisibility(View.VISIBLE);
		left_return_btn.setOnClickListener(this);
		new_address.setOnClickListener(this);
	}

	// 获取地址列表
	public void getAddressList(ViewGroup v) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The token is put before the common parameters and the interface key after them. A
		// same-named common parameter would therefore replace the token, but never the interface
		// key.
		map.put("token", Database.USER_MAP.get("token"));
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface13);
		String urlParams = JsonHelper.toJson(map);
		final PublicGetListTask task = new PublicGetListTask("", this, v, urlParams);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// 1000 is the only code treated as success. Any other code is handled like a
				// failed request and shows the empty layout.
				if (task.code == 1000) {
					no_data_layout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// 获取list成功后，重新更新为当前的状态，记住清空
					if (Database.isCheckedAddress != null) {
						Database.isCheckedAddress.clear();
					}
					// Keys are row positions as strings, matching the i that getView receives. For
					// three rows where only the second has isdefault "1", the map becomes {"0":
					// false, "1": true, "2": false}.
					if (task.PUBLIC_LIST != null) {
						for (int i = 0; i < task.PUBLIC_LIST.size(); i++) {
							if (task.PUBLIC_LIST.get(i).get("isdefault") != null && task.PUBLIC_LIST.get(i).get("isdefault").equals("1")) {
								Database.isCheckedAddress.put(String.valueOf(i), true);
							} else {
								Database.isCheckedAddress.put(String.valueOf(i), false);
							}
						}
					}
					// A new adapter over the fresh list replaces the old one, rather than the old
					// one being updated in place.
					adapter = new AddressAdapter(AddressActivity.this, task.PUBLIC_LIST);
					listview.setAdapter(adapter);
				} else {
					no_data_layout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailed() {
				// A failed request also shows the empty layout and leaves
				// Database.isCheckedAddress as the last good load left it.
				no_data_layout.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		});
	}

	// 删除地址
	public void getDeleteAddress(String aid, ViewGroup v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("aid", aid);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface14);
		String urlParams = JsonHelper.toJson(map);
		final PublicGetTask task = new PublicGetTask("", this, v, urlParams);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					// The reload also rebuilds the default flags by row index, which matters
					// because deleting a row shifts every later row up one position.
					getAddressList(null);
					// 提示删除成功
					Toast toast = Toast.makeText(AddressActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
					// Toast.makeText returns a Toast, so this test is false and the toast is shown
					// through VdsAgent.showToast.
					if (!(toast instanceof Toast))
						toast.show();
					else
						VdsAgent.showToast(toast);

				} else {
					// 提示删除失败
					Toast toast = Toast.makeText(AddressActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast))
						toast.show();
					else
						VdsAgent.showToast(toast);
				}
			}
			@Override
			public void onFailed() {
				// 提示删除失败
				Toast toast = Toast.makeText(AddressActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast))
					toast.show();
				else
					VdsAgent.showToast(toast);
			}
		});
	}

	// 修改地址
	public void getModifyAddress(String isdefault, String aid, String uname, String phone, String address, int province, int city, int district) {
		// Sends every field of the address back with the new isdefault value, together with the
		// stored longitude and latitude. The region codes are sent as ints.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("aid", aid);
		map.put("uname", uname);
		map.put("phone", phone);
		map.put("address", address);
		map.put("isdefault", isdefault);
		map.put("lon", Database.LONGITUDE);
		map.put("lat", Database.LATITUDE);
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface15);
		String urlParams = JsonHelper.toJson(map);
		// No view group is passed here, unlike the list and delete requests.
		final PublicGetTask task = new PublicGetTask("", this, null, urlParams);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (task.code == 1000) {
					// Reloading takes every row's default flag from the server response rather
					// than from the tapped box.
					getAddressList(null);
					// 提示修改成功
					Toast toast = Toast.makeText(AddressActivity.this, getResources().getString(R.string.modify_success), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast))
						toast.show();
					else
						VdsAgent.showToast(toast);

				} else {
					// The box goes back to the state the last list load gave it.
					adapter.notifyDataSetChanged();
					// 提示修改失败
					Toast toast = Toast.makeText(AddressActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast))
						toast.show();
					else
						VdsAgent.showToast(toast);
				}
			}
			@Override
			public void onFailed() {
				// This is the same revert as the non-1000 branch: the redraw sets the box from
				// Database.isCheckedAddress, which the click did not change.
				adapter.notifyDataSetChanged();
				// 提示修改失败
				Toast toast = Toast.makeText(AddressActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast))
					toast.show();
				else
					VdsAgent.showToast(toast);
			}
		});
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the GrowingIO agent before handling it.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			AddressActivity.this.finish();
			break;
		case R.id.new_address:
			ServiceUtils.ButtonClickZoomInAnimation(new_address, 0.95f);
			// A new address opens the editor with from "0" and no address fields. The list reloads
			// in onStart when this screen comes back.
			Intent i3 = new Intent(this, AddressEditActivity.class);
			i3.putExtra("from", "0");
			startActivity(i3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(AddressActivity.this, Database.colorvalue_white);

		// An empty extra is ignored, so the field keeps "", which getView treats as display mode.
		if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("")) {
			from = getIntent().getStringExtra("from");
		}

		if (getIntent().getStringExtra("aid") != null && !getIntent().getStringExtra("aid").equals("")) {
			aid = getIntent().getStringExtra("aid");
		}
		initview();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on every start, before the list request, so util is set by the time the rows are
		// drawn.
		util = new CityUtils(this, null);
		// Runs on every onStart, so returning from AddressEditActivity shows the current data.
		getAddressList((ViewGroup) layout);
	}

	/**
	 * Binds address maps to rows and chooses each row's layout and behaviour from the activity's
	 * from value. Region names come from util, and default flags come from
	 * Database.isCheckedAddress.
	 */
	class AddressAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<LinkedHashTreeMap<String, Object>> addressList;

		private LayoutInflater inflater = null;

		public AddressAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> addressList) {
			this.context = context;
			this.addressList = addressList;
			inflater = (LayoutInflater) context.getSystemService(AddressActivity.this.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list from the task counts as zero rows.
			return addressList != null ? addressList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			AddressViewHolder viewholder;
			// The layout is chosen only when a row is first inflated. Because from is set in
			// onCreate and not changed afterwards, a recycled view always has the holder fields
			// that the current mode needs.
			if (view == null) {
				viewholder = new AddressViewHolder();
				if (from != null && from.equals("0")) {
					view = inflater.inflate(R.layout.adress_listview_item2, null);
					viewholder.defaultImage = (ImageView) view.findViewById(R.id.image);
					viewholder.editImage = (ImageView) view.findViewById(R.id.the_edit);
					viewholder.contentLayout = (RelativeLayout) view.findViewById(R.id.content_lay);
				} else {
					view = inflater.inflate(R.layout.adress_listview_item, null);
					viewholder.deleteText = (TextView) view.findViewById(R.id.the_delete);
					viewholder.editText = (TextView) view.findViewById(R.id.the_edit);
					viewholder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
					viewholder.selectAllText = (TextView) view.findViewById(R.id.select_all_text);
				}
				viewholder.nameText = (TextView) view.findViewById(R.id.name);
				viewholder.phoneText = (TextView) view.findViewById(R.id.phone);
				viewholder.addressText = (TextView) view.findViewById(R.id.address);
				view.setTag(viewholder);
			} else {
				viewholder = (AddressViewHolder) view.getTag();
			}
			if (addressList != null && addressList.size() != 0) {
				String uname = "";
				String phone = "";
				String address = "";
				String isdefault = "0";
				int province = 0;
				int city = 0;
				int district = 0;
				// Region codes may arrive as decimal text; parsing as a float and casting drops
				// the fraction, so "310000.0" becomes 310000. A missing or empty value stays 0,
				// which skips the name lookup below.
				if (addressList.get(i).get("province") != null && !addressList.get(i).get("province").equals("")) {
					province = (int) Float.parseFloat(addressList.get(i).get("province").toString());
				}
				if (addressList.get(i).get("city") != null && !addressList.get(i).get("city").equals("")) {
					city = (int) Float.parseFloat(addressList.get(i).get("city").toString());
				}
				if (addressList.get(i).get("district") != null && !addressList.get(i).get("district").equals("")) {
					district = (int) Float.parseFloat(addressList.get(i).get("district").toString());
				}
				if (addressList.get(i).get("uname") != null && !addressList.get(i).get("uname").equals("")) {
					uname = addressList.get(i).get("uname").toString();
					viewholder.nameText.setText(TextViewUtil.StringFilter(uname));
				} else {
					// Cleared explicitly because a recycled row would otherwise keep the previous
					// address's name.
					viewholder.nameText.setText("");
				}
				if (addressList.get(i).get("phone") != null && !addressList.get(i).get("phone").equals("")) {
					phone = addressList.get(i).get("phone").toString();
					viewholder.phoneText.setText(TextViewUtil.StringFilter(phone));
				} else {
					viewholder.phoneText.setText("");
				}
				if (addressList.get(i).get("address") != null && !addressList.get(i).get("address").equals("")) {
					address = addressList.get(i).get("address").toString();
				}
				// The names are joined with no separator and followed by the street text. With
				// province, city and district names A, B and C and an address "D", the row shows
				// "ABCD".
				String provinceName = (province != 0 && util != null) ? util.getArea(province) : "";
				String cityName = (city != 0 && util != null) ? util.getArea(city) : "";
				String districtName = (district != 0 && util != null) ? util.getArea(district) : "";
				viewholder.addressText.setText(provinceName + cityName + districtName + address);
				// This local shadows the field of the same name, which is why the field is reached
				// through AddressActivity.this.aid below.
				String aid = "";
				if (addressList.get(i).get("aid") != null && !addressList.get(i).get("aid").equals("")) {
					aid = addressList.get(i).get("aid").toString();
				}
				if (from != null && from.equals("0")) {
					// Hidden first so that a recycled row does not keep the marker of another
					// address.
					viewholder.defaultImage.setVisibility(View.GONE);
					if (AddressActivity.this.aid != null && AddressActivity.this.aid.equals(aid)) {
						viewholder.defaultImage.setVisibility(View.VISIBLE);
					}

					if (addressList.get(i).get("isdefault") != null && addressList.get(i).get("isdefault").equals("1")) {
						isdefault = "1";
					} else {
						isdefault = "0";
					}

					// Anonymous listeners can capture only final locals, so each value is copied.
					// The listener is set again on every bind, so it always carries this row's
					// data.
					final String f_aid = aid;
					final String f_uname = uname;
					final String f_phone = phone;
					final String f_address = address;
					final int f_province = province;
					final int f_city = city;
					final int f_district = district;
					final String f_isdefault = isdefault;
					viewholder.editImage.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
							Intent i1 = new Intent(context, AddressEditActivity.class);
							i1.putExtra("from", "1");
							i1.putExtra("aid", f_aid);
							i1.putExtra("uname", f_uname);
							i1.putExtra("phone", f_phone);
							i1.putExtra("address", f_address);
							i1.putExtra("province", f_province);
							i1.putExtra("city", f_city);
							i1.putExtra("district", f_district);
							i1.putExtra("isdefault", f_isdefault);
							context.startActivity(i1);
						}
					});

					final String f_aid1 = aid;
					final String f_uname1 = uname;
					final String f_phone1 = phone;
					final String f_address1 = address;
					final int f_province1 = province;
					final int f_city1 = city;
					final int f_district1 = district;
					viewholder.contentLayout.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
							// Publishes the picked row in the shared Database.ADDRESS_MAP and then
							// closes the activity; the region values are stored as ints.
							Database.ADDRESS_MAP = new LinkedHashTreeMap<String, Object>();
							Database.ADDRESS_MAP.put("aid", f_aid1);
							Database.ADDRESS_MAP.put("uname", f_uname1);
							Database.ADDRESS_MAP.put("phone", f_phone1);
							Database.ADDRESS_MAP.put("address", f_address1);
							Database.ADDRESS_MAP.put("province", f_province1);
							Database.ADDRESS_MAP.put("city", f_city1);
							Database.ADDRESS_MAP.put("district", f_district1);
							finish();
						}
					});
				} else {// 展示状态
					// Only rows present in the map have their box and label set. A row missing
					// from the map keeps whatever its recycled view last showed.
					if (Database.isCheckedAddress != null && Database.isCheckedAddress.size() != 0 && Database.isCheckedAddress.containsKey(String.valueOf(i))) {
						viewholder.checkBox.setChecked(Database.isCheckedAddress.get(String.valueOf(i)).booleanValue());
						if (Database.isCheckedAddress.get(String.valueOf(i)).booleanValue()) {
							viewholder.selectAllText.setText(getResources().getString(R.string.default_address));
						} else {
							viewholder.selectAllText.setText(getResources().getString(R.string.set_default_address));
						}
					}

					// Drawing a default row also stores it in Database.ADDRESS_MAP, so the last
					// default row drawn is the address published to the rest of the app.
					if (addressList.get(i).get("isdefault") != null && addressList.get(i).get("isdefault").equals("1")) {
						isdefault = "1";
						Database.ADDRESS_MAP = new LinkedHashTreeMap<String, Object>();
						Database.ADDRESS_MAP.put("aid", aid);
						Database.ADDRESS_MAP.put("uname", uname);
						Database.ADDRESS_MAP.put("phone", phone);
						Database.ADDRESS_MAP.put("address", address);
						Database.ADDRESS_MAP.put("province", province);
						Database.ADDRESS_MAP.put("city", city);
						Database.ADDRESS_MAP.put("district", district);
					}
					final String f_aid = aid;
					final String f_uname = uname;
					final String f_phone = phone;
					final String f_address = address;
					final int f_province = province;
					final int f_city = city;
					final int f_district = district;
					viewholder.checkBox.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.75f);
							// The box has already toggled when the click arrives, so isChecked is
							// the new state. Checking sends isdefault "1", and unchecking sends
							// "0".
							if (((CheckBox) v).isChecked()) {
								getModifyAddress("1", f_aid, f_uname, f_phone, f_address, f_province, f_city, f_district);
							} else {
								getModifyAddress("0", f_aid, f_uname, f_phone, f_address, f_province, f_city, f_district);
							}
						}
					});
					// isdefault is settled only by the block above, so the edit intent carries "1"
					// only for a row the server marked as default.
					final String f_isdefault = isdefault;
					viewholder.editText.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
							Intent i1 = new Intent(context, AddressEditActivity.class);
							i1.putExtra("from", "1");
							i1.putExtra("aid", f_aid);
							i1.putExtra("uname", f_uname);
							i1.putExtra("phone", f_phone);
							i1.putExtra("address", f_address);
							i1.putExtra("province", f_province);
							i1.putExtra("city", f_city);
							i1.putExtra("district", f_district);
							i1.putExtra("isdefault", f_isdefault);
							context.startActivity(i1);
						}
					});

					viewholder.deleteText.setOnClickListener(new OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							ServiceUtils.ButtonClickZoomInAnimation(v, 0.8f);
							// Reads the row from addressList by position at click time rather than
							// using a captured value. It does nothing if the row has no aid.
							if (addressList.get(i).get("aid") != null && !addressList.get(i).get("aid").equals("")) {
								// The list layout, not the tapped view, is passed as the view
								// group for the delete request.
								showAlertDialog(addressList.get(i).get("aid").toString(), (ViewGroup) layout);
							}
						}
					});
				}
			}
			return view;
		}
		
		/**
		 * Holds every view that either row layout uses. Fields belonging to the layout that was
		 * not inflated stay null.
		 */
		class AddressViewHolder {
			public TextView nameText;
			public TextView phoneText;
			public TextView addressText;

			public ImageView defaultImage;
			public ImageView editImage;
			public RelativeLayout contentLayout;
			public TextView editText;
			public TextView deleteText;
			public CheckBox checkBox;
			public TextView selectAllText;
		}
	}
	
	/**
	 * Asks for confirmation before deleting; only the determine button sends the delete request.
	 */
	public void showAlertDialog(final String aid, final ViewGroup v) {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.sure_delete_address));

		// The positive slot carries the cancel label and only dismisses the dialog.
		builder.setPositiveButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});

		// The negative slot carries the confirm action: it dismisses the dialog, then deletes the
		// address by aid.
		builder.setNegativeButton(getResources().getString(R.string.determine), new android.content.DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				getDeleteAddress(aid, v);
			}
		});
		builder.create().show();
	}

}
