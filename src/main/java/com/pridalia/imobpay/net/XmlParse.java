/*
 * Builds request XML from key/value lists and turns response XML into objects by reflection. Both
 * request methods delegate to buildRequest. It collapses each list with lastValues and passes
 * every value through escape before writing the root's attributes and its child elements.
 * getXmlList parses a response with a DOM parser and creates one instance of the given class per
 * matching element. It fills each instance through setProperty, which looks for a String setter
 * and then a String field along the class hierarchy. All methods are static and share no state.
 */
package com.pridalia.imobpay.net;

import com.pridalia.imobpay.bean.Param;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 请求报文的组装与应答报文的解析。
 *
 * 请求：&lt;PridaLia 属性...&gt;&lt;参数名&gt;值&lt;/参数名&gt;...&lt;/PridaLia&gt;，
 * 属性列表中的每一项为根节点的一个属性，参数列表中的每一项为一个子节点；
 * 同一个键出现多次时取最后的值（位置按第一次出现）。
 * 应答：按节点名取出节点，每个节点生成一个对象，对象的字段取同名的子节点或属性。
 */
public class XmlParse {

	private static final String ROOT = "PridaLia";

	/**
	 * 组装请求报文
	 */
	public static String creatRequest(List<Param> attributes, List<Param> parameters) {
		return buildRequest(attributes, parameters);
	}

	/**
	 * 组装带图片数据的请求报文，图片以十六进制文字放在参数中，格式与 creatRequest 相同
	 */
	public static String creatRequestWithPic(List<Param> attributes, List<Param> parameters) {
		return buildRequest(attributes, parameters);
	}

	private static String buildRequest(List<Param> attributes, List<Param> parameters) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append('<').append(ROOT);
		// Attributes come out in first-seen key order with the last value for each key; keys are
		// written as given, and only values go through escape.
		for (Map.Entry<String, String> entry : lastValues(attributes).entrySet()) {
			xml.append(' ').append(entry.getKey()).append("=\"")
					.append(escape(entry.getValue())).append('"');
		}
		xml.append('>');
		for (Map.Entry<String, String> entry : lastValues(parameters).entrySet()) {
			xml.append('<').append(entry.getKey()).append('>')
					.append(escape(entry.getValue()))
					.append("</").append(entry.getKey()).append('>');
		}
		xml.append("</").append(ROOT).append('>');
		return xml.toString();
	}

	/**
	 * Collapses duplicate keys: LinkedHashMap.put replaces the value but keeps the first insertion
	 * position, so [a=1, b=2, a=3] gives a=3, b=2. A null list gives an empty map, null entries
	 * and null or empty keys are skipped, and a null value becomes "", so escape never receives
	 * null.
	 */
	private static Map<String, String> lastValues(List<Param> params) {
		Map<String, String> values = new LinkedHashMap<>();
		if (params != null) {
			for (Param param : params) {
				if (param == null || param.getKey() == null || param.getKey().length() == 0) {
					continue;
				}
				values.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
			}
		}
		return values;
	}

	/**
	 * Replaces the five XML special characters with entities so a value fits in an attribute or in
	 * element text; for example a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 解析应答报文：每个名为 tag 的节点生成一个 clazz 对象，
	 * 对象的每个字段取该节点下同名子节点的文字（没有时取同名属性）
	 */
	public static ArrayList<Object> getXmlList(String xml, Class<?> clazz, String tag)
			throws Exception {
		ArrayList<Object> list = new ArrayList<>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references are not expanded; where the parser supports the DOCTYPE feature below,
		// a response carrying a DOCTYPE makes parse throw.
		factory.setExpandEntityReferences(false);
		try {
			// 应答中不应有 DOCTYPE，拒绝外部实体
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// 该解析器不支持此特性
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(xml)));
		// getElementsByTagName matches at any depth in document order, so nested elements with the
		// tag also yield objects; no match gives an empty list.
		NodeList nodes = document.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			Object bean = clazz.getDeclaredConstructor().newInstance();
			NamedNodeMap attributes = element.getAttributes();
			// Attributes are applied before child elements, so a child with the same name
			// overwrites the attribute: <item code="1"><code>2</code></item> yields code "2".
			for (int a = 0; a < attributes.getLength(); a++) {
				Node attribute = attributes.item(a);
				setProperty(bean, attribute.getNodeName(), attribute.getNodeValue());
			}
			NodeList children = element.getChildNodes();
			for (int c = 0; c < children.getLength(); c++) {
				Node child = children.item(c);
				// Only element children count; text and whitespace between them are skipped, and
				// getTextContent joins all text beneath the child, including nested elements.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					setProperty(bean, child.getNodeName(), child.getTextContent());
				}
			}
			list.add(bean);
		}
		return list;
	}

	/**
	 * 通过 setXxx(String) 或同名的 String 字段设置属性，没有对应属性时忽略
	 */
	private static void setProperty(Object bean, String name, String value) throws Exception {
		if (name == null || name.length() == 0) {
			return;
		}
		// For example, name orderId gives setOrderId; the field lookup below uses the name
		// unchanged.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// Walks from the runtime class up to but excluding Object; at each level a String setter
		// wins over a field, and the first match ends the search.
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(setter, String.class);
				method.setAccessible(true);
				method.invoke(bean, value);
				return;
			} catch (NoSuchMethodException e) {
				// 再找字段
			}
			try {
				Field field = c.getDeclaredField(name);
				// A non-String or static field with this name is passed over and the superclass is
				// tried; when nothing matches, the value is dropped silently.
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(bean, value);
					return;
				}
			} catch (NoSuchFieldException e) {
				// 再找父类
			}
		}
	}
}
