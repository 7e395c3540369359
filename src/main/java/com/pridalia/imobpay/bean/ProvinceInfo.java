/*
 * Holds one province as a code, a display name and the list of its cities, with a no-argument
 * constructor for filling it in step by step through setters.
 */
package com.pridalia.imobpay.bean;

import java.util.ArrayList;

public class ProvinceInfo {
	String provinceCode;
	String provinceName;
	ArrayList<CityInfo> cityslist;

	public ProvinceInfo() {
	}

	public ProvinceInfo(String provinceCode, String provinceName,
			ArrayList<CityInfo> cityslist) {
		super();
		this.provinceCode = provinceCode;
		this.provinceName = provinceName;
		this.cityslist = cityslist;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds or removes cities changes
	 * this province too.
	 */
	public ArrayList<CityInfo> getCityslist() {
		return cityslist;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityslist(ArrayList<CityInfo> cityslist) {
		this.cityslist = cityslist;
	}

}
