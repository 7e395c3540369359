/*
 * Immutable pair of city code and name; both are fixed by the constructor, since there are no
 * setters.
 */
package com.pridalia.imobpay.bean;

/**
 * 城市：城市代码和城市名称
 */
public class CityInfo {
	String cityCode;
	String cityName;

	public CityInfo(String cityCode, String cityName) {
		this.cityCode = cityCode;
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}

}
