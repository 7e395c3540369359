/*
 * Models three nested levels, province, city and county, each holding its children in a sub list.
 * Field names mirror the JSON keys shown above and there are no setters, so renaming a field
 * breaks the mapping.
 */
package com.pridalia.imobpay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市县列表，由 raw/citylist 的 json 转换而来：
 * {"getCityList":[{"name":省,"type":0|1,"sub":[{"name":市,"sub":[{"name":县}]}]}]}
 * type 为 1 的省份下的市还有县一级，type 为 0（直辖市）只有两级
 */
public class CityListBean {
	/**
	 * Starts as an empty list, so a new instance returns an empty list, not null.
	 */
	private List<ProvinceBean> getCityList = new ArrayList<ProvinceBean>();

	public List<ProvinceBean> getGetCityList() {
		return getCityList;
	}

	public static class ProvinceBean {
		private String name;
		/**
		 * An int, so it reads 0 unless a value is assigned.
		 */
		private int type;
		private List<CityBean> sub = new ArrayList<CityBean>();

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public List<CityBean> getSub() {
			return sub;
		}

		public static class CityBean {
			private String name;
			private List<ConutryBean> sub = new ArrayList<ConutryBean>();

			public String getName() {
				return name;
			}

			public List<ConutryBean> getSub() {
				return sub;
			}

			public static class ConutryBean {
				private String name;

				public String getName() {
					return name;
				}
			}
		}
	}
}
