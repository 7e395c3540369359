/*
 * Holds a list of strings for a wheel, counting a null list as empty and returning null for any
 * index out of range.
 */
package com.pridalia.imobpay.view.wheel;

import java.util.List;

/**
 * 滚轮的数据：一组文字
 */
public class TextWheelAdapter {
	private List<String> items;

	public TextWheelAdapter(List<String> items) {
		this.items = items;
	}

	/** 项数 */
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/** 第 index 项的文字，越界时返回 null */
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return items.get(index);
		}
		return null;
	}
}
