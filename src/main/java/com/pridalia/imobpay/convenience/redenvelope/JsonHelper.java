/*
 * Converts org.json trees into plain Java collections. toList walks a top-level array, and toMap
 * turns each object into a HashMap. toValue recurses through nested objects and arrays and turns
 * every other value into its toString text. toMap and toValue call each other, so nesting depth
 * follows the input.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的json转成可序列化的List/Map（用于Intent间传递红包数据）：
 * 对象转为HashMap，数组转为ArrayList，其它值都转为字符串（与getString取到的一样），null值不放入
 */
public class JsonHelper {

	/**
	 * 把json数组中的每个对象转成一个Map
	 * 
	 * @param array
	 *            json数组（元素为json对象）
	 * @return ArrayList，元素为HashMap；不是对象的元素放入null
	 */
	public static List<Map<String, Object>> toList(JSONArray array)
			throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A null array gives an empty list, never null.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			Object obj = array.get(i);
			if (obj instanceof JSONObject) {
				list.add(toMap((JSONObject) obj));
			} else {
				// Keeps the output the same length as the input, so index i still matches element
				// i; for example [{"a":1}, 5] gives [{a="1"}, null].
				list.add(null);
			}
		}
		return list;
	}

	private static HashMap<String, Object> toMap(JSONObject object)
			throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = toValue(object.get(key));
			// A key whose value is JSON null is left out, so containsKey is false for it rather
			// than mapping to null.
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Unlike in toMap, a null inside an array stays as a null entry, so positions are
				// kept.
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Numbers and booleans become text: 12 becomes "12", and true becomes "true".
		return value.toString();
	}
}
