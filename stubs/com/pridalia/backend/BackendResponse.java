package com.pridalia.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 后台替身的一个应答：respCode、respDesc、其它字段与 data，都作为 PridaLia 根元素的子元素输出。
 */
public class BackendResponse {

	private final Map<String, String> fields = new LinkedHashMap<>();

	public BackendResponse() {
		fields.put("respCode", null);
		fields.put("respDesc", null);
	}

	/** 成功：0000 */
	public BackendResponse ok() {
		return ok("交易成功");
	}

	public BackendResponse ok(String desc) {
		fields.put("respCode", "0000");
		fields.put("respDesc", desc);
		return this;
	}

	/** 失败：应答码与说明（0001/0002 为登录失效） */
	public BackendResponse fail(String code, String desc) {
		fields.put("respCode", code);
		fields.put("respDesc", desc);
		return this;
	}

	public boolean isOk() {
		return "0000".equals(fields.get("respCode"));
	}

	public String respCode() {
		return fields.get("respCode");
	}

	public String respDesc() {
		return fields.get("respDesc");
	}

	/** 设一个应答字段（PridaLiaResult 同名字段） */
	public BackendResponse set(String name, Object value) {
		fields.put(name, value == null ? "" : String.valueOf(value));
		return this;
	}

	public String get(String name) {
		return fields.get(name);
	}

	/** data 字段（多为 JSON 文本；JSONObject/JSONArray 按 toString 输出） */
	public BackendResponse data(Object json) {
		return set("data", json);
	}

	public Map<String, String> fields() {
		return fields;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PridaLia>");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			sb.append('<').append(e.getKey()).append('>').append(escapeText(e.getValue())).append("</")
					.append(e.getKey()).append('>');
		}
		return sb.append("</PridaLia>").toString();
	}

	/** 元素正文的转义（& < >） */
	public static String escapeText(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** XML/HTML 转义（含引号，可用于属性） */
	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
