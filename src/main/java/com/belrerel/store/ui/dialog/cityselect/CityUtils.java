/*
 * Loads region data from asset files and turns it into MyRegion lists for a province, city and
 * district picker. initProvince, initCities and initDistricts each parse JSON on a new thread and
 * post the list to the Handler given to the constructor, tagged what = 1, 2 and 3, so the list
 * reaches the Handler's thread. Province and city entries keep their child areas as the text of
 * their "next" value, which is the input initCities and initDistricts parse. Every non-empty list
 * ends with an "其它" entry whose id is "0".
 */
package com.belrerel.store.ui.dialog.cityselect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrerel.store.common.util.FileUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class CityUtils {
	private Context	 context;
	private Handler	 handler;

	public CityUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Maps an id to a name through the id-to-name map in area2.txt, reading and parsing the asset
	 * on each call on the caller's thread. Id 0 returns "其它" without reading the file; a null or
	 * empty map, a missing key or an empty value also gives "其它".
	 */
	public String getArea(int id) {
		String areaName = "其它";
		if (id != 0) {
			String key = String.valueOf(id);
			String areaJson = FileUtil.readAssets(context, "area2.txt");
			HashMap<String, String> areas = JsonHelper.fromJson(areaJson,
					new TypeToken<HashMap<String, String>>() {
					});
			if (areas == null || areas.size() == 0 || areas.get(key) == null || areas.get(key).equals("")) {
				areaName = "其它";
			} else {
				areaName = areas.get(key);
			}
		}

		return areaName;
	}

	/**
	 * Unlike the other two loaders, when parsing yields null or an empty list this returns before
	 * sending any message, so the handler gets nothing for what = 1.
	 */
	public void initProvince() {
		new Thread() {
			public void run() {
				String cityJson = FileUtil.readAssets(context, "area.txt");
				ArrayList<HashMap<String, Object>> citys = JsonHelper.fromJson(cityJson,
						new TypeToken<ArrayList<HashMap<String, Object>>>() {
						});

				ArrayList<MyRegion> cityDataList = new ArrayList<MyRegion>();
				if (citys == null || citys.size() == 0) {
					return;
				} else {
					// The loop runs one step past the last index so the final step appends the
					// "其它" entry and breaks; with 3 parsed entries, steps 0 to 2 check data and
					// step 3 adds the extra item, giving at most 4.
					for (int i = 0; i < citys.size() + 1; i++) {
						MyRegion myRegion = new MyRegion();
						if (i == citys.size()) {
							myRegion.setId("0");
							myRegion.setName("其它");
							myRegion.setNext("");
							cityDataList.add(myRegion);
							break;
						}

						// An entry is kept only when aid, area and next are present and non-empty
						// and next is not "[]", so a province with no child areas is left out;
						// values are stored as their toString() text.
						if (citys.get(i).get("aid") != null && !citys.get(i).get("aid").equals("")
								&& citys.get(i).get("area") != null && !citys.get(i).get("area").equals("")
								&& citys.get(i).get("next") != null && !citys.get(i).get("next").equals("")
								&& !citys.get(i).get("next").equals("[]")) {
							myRegion.setId(citys.get(i).get("aid").toString());
							myRegion.setName(citys.get(i).get("area").toString());
							myRegion.setNext(citys.get(i).get("next").toString());
							cityDataList.add(myRegion);
						}
					}
				}
				// 更新UI
				Message msg = new Message();
				// The what code tells the handler which level this list fills: 1 here, 2 for
				// cities, 3 for districts.
				msg.what = 1;
				msg.obj = cityDataList;
				handler.sendMessage(msg);
			};
		}.start();
	}

	public void initCities(final String areaJson) {
		new Thread() {
			public void run() {
				ArrayList<MyRegion> cityDataList = new ArrayList<MyRegion>();
				// Null, empty or "[]" input yields a list holding only the "其它" entry, so the city
				// level is never empty.
				if (areaJson == null || areaJson.equals("") || areaJson.equals("[]")) {// 无市
					MyRegion myRegion = new MyRegion();
					myRegion.setId("0");
					myRegion.setName("其它");
					myRegion.setNext("");
					cityDataList.add(myRegion);
				} else {
					ArrayList<HashMap<String, Object>> areas = JsonHelper.fromJson(areaJson,
							new TypeToken<ArrayList<HashMap<String, Object>>>() {
							});
					// When parsing yields null or no entries, the empty list is still posted under
					// what = 2.
					if (areas != null && areas.size() != 0) {
						for (int i = 0; i < areas.size() + 1; i++) {
							MyRegion myRegion = new MyRegion();
							if (i == areas.size()) {
								myRegion.setId("0");
								myRegion.setName("其它");
								myRegion.setNext("");
								cityDataList.add(myRegion);
								break;
							}

							if (areas.get(i).get("aid") != null && !areas.get(i).get("aid").equals("")
									&& areas.get(i).get("area") != null && !areas.get(i).get("area").equals("")
									&& areas.get(i).get("next") != null && !areas.get(i).get("next").equals("")
									&& !areas.get(i).get("next").equals("[]")) {
								myRegion.setId(areas.get(i).get("aid").toString());
								myRegion.setName(areas.get(i).get("area").toString());
								myRegion.setNext(areas.get(i).get("next").toString());
								cityDataList.add(myRegion);
							}
						}

					}
				}

				// 更新UI
				Message msg = new Message();
				msg.what = 2;
				msg.obj = cityDataList;
				handler.sendMessage(msg);
			};
		}.start();
	}

	public void initDistricts(final String areaJson) {
		new Thread() {
			public void run() {
				ArrayList<MyRegion> cityDataList = new ArrayList<MyRegion>();
				// Same empty-input rule as for cities: the list then holds only "其它".
				if (areaJson == null || areaJson.equals("") || areaJson.equals("[]")) {// 无区
					MyRegion myRegion = new MyRegion();
					myRegion.setId("0");
					myRegion.setName("其它");
					myRegion.setNext("");
					cityDataList.add(myRegion);
				} else {
					ArrayList<HashMap<String, Object>> areas = JsonHelper.fromJson(areaJson,
							new TypeToken<ArrayList<HashMap<String, Object>>>() {
							});
					if (areas != null && areas.size() != 0) {
						for (int i = 0; i < areas.size() + 1; i++) {
							MyRegion myRegion = new MyRegion();
							if (i == areas.size()) {
								myRegion.setId("0");
								myRegion.setName("其它");
								myRegion.setNext("");
								cityDataList.add(myRegion);
								break;
							}

							// Districts are the last level, so next is not required and each kept
							// entry gets an empty next.
							if (areas.get(i).get("aid") != null && !areas.get(i).get("aid").equals("")
									&& areas.get(i).get("area") != null && !areas.get(i).get("area").equals("")) {
								myRegion.setId(areas.get(i).get("aid").toString());
								myRegion.setName(areas.get(i).get("area").toString());
								myRegion.setNext("");
								cityDataList.add(myRegion);
							}
						}

					}
				}

				// 更新UI
				Message msg = new Message();
				msg.what = 3;
				msg.obj = cityDataList;
				handler.sendMessage(msg);
			};
		}.start();
	}
}
