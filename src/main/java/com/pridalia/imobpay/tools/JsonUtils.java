/*
 * Reads one JSON value as text, giving an empty string for a null object or key, a missing key, or
 * a JSON null.
 */
package com.pridalia.imobpay.tools;

import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 取 JSON 对象中 key 对应的值的文字形式；没有该键或值为 null 时返回空串
	 */
	public static String getValueFromJSONObject(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null || !jsonObject.has(key)
				|| jsonObject.isNull(key)) {
			return "";
		}
		return jsonObject.optString(key, "");
	}
}
