/*
 * Holds one chosen address as names and codes for province, city and district, plus a region id
 * and three Next strings, and lets it travel between Android components as a Parcelable.
 * writeToParcel and CREATOR.createCity handle the same ten strings in the same fixed order:
 * regionId, the three names, the three codes, then the three Next values.
 */
package com.belrerel.store.ui.dialog.cityselect;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

	private String	provinceCode;// 省 代码
	private String	province;// 省份 名字
	private String	cityCode;// 城市 代码
	private String	city;// 城市 名字
	private String	districtCode;// 地区 代码
	private String	district;// 地区 名字
	/**
	 * Carried through the parcel like the other strings; nothing in this class derives or checks
	 * it.
	 */
	private String	regionId;

	/**
	 * The three Next strings are only stored and parcelled here; this class never reads or fills
	 * them itself.
	 */
	private String	provinceNext;
	private String	cityNext;
	private String	districtNext;

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and no file descriptors.
		return 0;
	}

	/**
	 * Android finds a Parcelable's creator through this public static field named CREATOR, so the
	 * name and modifiers must stay as they are.
	 */
	public static final Creator<City> CREATOR = new Creator<City>() {
		@Override
		public City createFromParcel(Parcel parcel) {
			return createCity(parcel);
		}

		@Override
		public City[] newArray(int size) {
			return createCityArray(size);
		}

		// Parcel strings are read by position, so this order must match writeToParcel exactly;
		// swapping two reads would put each value into the other field.
		public City createCity(Parcel parcel) {
			City city = new City();
			city.regionId = parcel.readString();
			city.province = parcel.readString();
			city.city = parcel.readString();
			city.district = parcel.readString();

			city.provinceCode = parcel.readString();
			city.cityCode = parcel.readString();
			city.districtCode = parcel.readString();

			city.provinceNext = parcel.readString();
			city.cityNext = parcel.readString();
			city.districtNext = parcel.readString();
			return city;
		}

		// Returns an array of nulls of the requested size, which the framework fills when it
		// unparcels City arrays.
		public City[] createCityArray(int size) {
			return new City[size];
		}
	};

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCityNext() {
		return cityNext;
	}

	public String getDistrict() {
		return district;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrictNext() {
		return districtNext;
	}

	public String getProvince() {
		return province;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getProvinceNext() {
		return provinceNext;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityNext(String cityNext) {
		this.cityNext = cityNext;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public void setDistrictNext(String districtNext) {
		this.districtNext = districtNext;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setProvinceNext(String provinceNext) {
		this.provinceNext = provinceNext;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Order here defines the parcel layout read back by createCity; a field added here must be
		// read at the same spot there.
		parcel.writeString(regionId);
		parcel.writeString(province);
		parcel.writeString(city);
		parcel.writeString(district);
		parcel.writeString(provinceCode);
		parcel.writeString(cityCode);
		parcel.writeString(districtCode);
		parcel.writeString(provinceNext);
		parcel.writeString(cityNext);
		parcel.writeString(districtNext);
	}
}
