package com.pridalia.imobpay.tools;

import java.util.List;

public class ListUtils {

	/**
	 * 列表的大小，列表为 null 时为 0
	 */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
