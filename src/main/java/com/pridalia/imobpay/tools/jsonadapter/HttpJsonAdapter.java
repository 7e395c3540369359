package com.pridalia.imobpay.tools.jsonadapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 把 JSON 文字转换成对象：对象的每个字段取 JSON 中同名键的值，
 * 支持文字、数字、布尔、嵌套对象、List（按声明的元素类型）和数组。
 * JSON 中没有的键保留字段原值。
 */
public class HttpJsonAdapter {

	private static HttpJsonAdapter instance;

	private HttpJsonAdapter() {
	}

	public static synchronized HttpJsonAdapter getInstance() {
		if (instance == null) {
			instance = new HttpJsonAdapter();
		}
		return instance;
	}

	/**
	 * 把 json 转换成 clazz 的对象
	 */
	public <T> T get(String json, Class<T> clazz) throws JSONException {
		if (json == null) {
			throw new JSONException("json is null");
		}
		return clazz.cast(convert(new JSONObject(json.trim()), clazz));
	}

	private Object toBean(JSONObject json, Class<?> clazz) throws JSONException {
		Object bean = newInstance(clazz);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
						|| field.isSynthetic() || !json.has(field.getName())) {
					continue;
				}
				Object value = convert(json.get(field.getName()), field.getGenericType());
				if (value == null && field.getType().isPrimitive()) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(bean, value);
				} catch (IllegalAccessException e) {
					throw new JSONException("cannot set " + field + ": " + e);
				}
			}
		}
		return bean;
	}

	private Object newInstance(Class<?> clazz) throws JSONException {
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new JSONException("cannot create " + clazz.getName() + ": " + e);
		}
	}

	/**
	 * 把 JSON 值转换为 type 类型的值
	 */
	private Object convert(Object value, Type type) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		Class<?> raw = rawClass(type);
		if (raw == Object.class || raw.isInstance(value) && !(value instanceof JSONObject)
				&& !(value instanceof JSONArray)) {
			return value;
		}
		if (raw == String.class) {
			return value.toString();
		}
		if (raw == JSONObject.class || raw == JSONArray.class) {
			return raw.isInstance(value) ? value : null;
		}
		if (raw == int.class || raw == Integer.class) {
			return toNumber(value).intValue();
		}
		if (raw == long.class || raw == Long.class) {
			return toNumber(value).longValue();
		}
		if (raw == double.class || raw == Double.class) {
			return toNumber(value).doubleValue();
		}
		if (raw == float.class || raw == Float.class) {
			return toNumber(value).floatValue();
		}
		if (raw == short.class || raw == Short.class) {
			return toNumber(value).shortValue();
		}
		if (raw == byte.class || raw == Byte.class) {
			return toNumber(value).byteValue();
		}
		if (raw == BigDecimal.class) {
			return toNumber(value);
		}
		if (raw == boolean.class || raw == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			String text = value.toString().trim();
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		if (raw == char.class || raw == Character.class) {
			String text = value.toString();
			return text.length() == 0 ? null : text.charAt(0);
		}
		if (raw.isEnum()) {
			for (Object constant : raw.getEnumConstants()) {
				if (((Enum<?>) constant).name().equals(value.toString())) {
					return constant;
				}
			}
			return null;
		}
		if (raw.isArray()) {
			JSONArray array = toArray(value);
			Object result = Array.newInstance(raw.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Object item = convert(array.opt(i), raw.getComponentType());
				if (item != null || !raw.getComponentType().isPrimitive()) {
					Array.set(result, i, item);
				}
			}
			return result;
		}
		if (Collection.class.isAssignableFrom(raw)) {
			Type itemType = typeArgument(type, 0);
			Collection<Object> result = raw.isAssignableFrom(ArrayList.class)
					? new ArrayList<Object>()
					: raw.isAssignableFrom(LinkedList.class) ? new LinkedList<Object>()
							: newCollection(raw);
			JSONArray array = toArray(value);
			for (int i = 0; i < array.length(); i++) {
				result.add(convert(array.opt(i), itemType));
			}
			return result;
		}
		if (Map.class.isAssignableFrom(raw)) {
			if (!(value instanceof JSONObject)) {
				throw new JSONException("not an object: " + value);
			}
			Type valueType = typeArgument(type, 1);
			Map<String, Object> result = new LinkedHashMap<>();
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, convert(object.get(key), valueType));
			}
			return result;
		}
		if (value instanceof JSONObject) {
			return toBean((JSONObject) value, raw);
		}
		throw new JSONException("cannot convert " + value + " to " + raw.getName());
	}

	@SuppressWarnings("unchecked")
	private Collection<Object> newCollection(Class<?> raw) throws JSONException {
		return (Collection<Object>) newInstance(raw);
	}

	private static JSONArray toArray(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("not an array: " + value);
	}

	private static BigDecimal toNumber(Object value) throws JSONException {
		String text = value.toString().trim();
		if (text.length() == 0) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new JSONException("not a number: " + text);
		}
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		}
		return Object.class;
	}

	private static Type typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (index < args.length) {
				return args[index];
			}
		}
		return Object.class;
	}
}
