package com.pridalia.backend;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 后台替身收到的一个请求：根元素 PridaLia 的属性（application、token、customerId、phone ...）
 * 与子元素参数（mobileNo、password ...）。
 * 同名参数可出现多次（界面自己加的在前，BaseActivity 统一加的 mobileNo 在后），param() 取第一个。
 */
public class BackendRequest {

	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final Map<String, List<String>> params = new LinkedHashMap<>();

	public static BackendRequest parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		Element root = doc.getDocumentElement();
		if (!"PridaLia".equals(root.getTagName())) {
			throw new IllegalArgumentException("根元素不是 PridaLia：" + root.getTagName());
		}
		BackendRequest r = new BackendRequest();
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			r.attributes.put(a.getNodeName(), a.getNodeValue());
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				r.params.computeIfAbsent(c.getNodeName(), k -> new ArrayList<>()).add(c.getTextContent());
			}
		}
		return r;
	}

	/** application 属性，如 "UserLogin.Req" */
	public String application() {
		return attr("application");
	}

	/** 属性值，没有时为 "" */
	public String attr(String name) {
		String v = attributes.get(name);
		return v == null ? "" : v;
	}

	/** 参数（子元素）的值，出现多次时取第一个非空的，没有时为 "" */
	public String param(String name) {
		List<String> l = params.get(name);
		if (l == null) {
			return "";
		}
		for (String v : l) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	/** 同名参数的全部值 */
	public List<String> params(String name) {
		List<String> l = params.get(name);
		return l == null ? Collections.emptyList() : Collections.unmodifiableList(l);
	}

	public boolean hasParam(String name) {
		return params.containsKey(name);
	}

	public Map<String, String> attributes() {
		return Collections.unmodifiableMap(attributes);
	}

	public String token() {
		return attr("token");
	}

	public String customerId() {
		return attr("customerId");
	}

	@Override
	public String toString() {
		return "BackendRequest" + attributes + params;
	}
}
