/*
 * 后台替身：应用真正的后台服务拿不到，这里是它的一个替身（stand-in）。
 * 只监听本机 127.0.0.1，接收应用 POST 过来的 PridaLia 请求 XML，按 application 属性分发给
 * 各业务区的处理器，处理器按内存中的状态（BackendState）计算出应答，再以 PridaLia XML 应答。
 * 另外在 GET /pages/<name> 提供网页界面要加载的简单页面，GET /images/<name> 提供上传的图片；POST /admin/notice（表单 title、content）发布一条公告。
 */
package com.pridalia.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	/** 默认端口，与应用的默认地址 http://127.0.0.1:8808/ 一致 */
	public static final int DEFAULT_PORT = 8808;

	/** 一个请求（application 名）的处理器 */
	public interface Handler {
		/**
		 * @param req 请求（属性与参数）
		 * @param resp 应答，处理器填写 respCode/respDesc/其它字段/data
		 * @param state 内存中的状态，调用时已对它加锁
		 */
		void handle(BackendRequest req, BackendResponse resp, BackendState state) throws Exception;
	}

	/** GET /pages/<name> 的页面 */
	public interface Page {
		/**
		 * @param query 地址里 ? 后的参数
		 * @return 页面的 HTML：完整文档，或 body 里的片段（后者以页面名为标题包成文档）
		 */
		String html(Map<String, String> query, BackendState state);
	}

	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final Map<String, Page> pages = new ConcurrentHashMap<>();
	private final BackendState state = new BackendState();
	private HttpServer http;
	private ExecutorService executor;

	private BackendServer() {
	}

	/**
	 * 在 127.0.0.1 上启动后台替身，并登记各业务区的处理器
	 * 
	 * @param port 端口，0 表示任选一个空闲端口
	 */
	public static BackendServer start(int port) {
		BackendServer s = new BackendServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("后台替身无法监听端口 " + port, e);
		}
		s.http.createContext("/", s::exchange);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		AccountHandlers.register(s);
		OrderHandlers.register(s);
		PaymentHandlers.register(s);
		MoneyOutHandlers.register(s);
		ConvenienceHandlers.register(s);
		ShopHandlers.register(s);
		IdentityHandlers.register(s);
		FunHandlers.register(s);
		StartHandlers.register(s);
		s.http.start();
		return s;
	}

	/** 实际监听的端口 */
	public int port() {
		return http.getAddress().getPort();
	}

	/** 应用的 pridalia.host 要设成的地址，如 http://127.0.0.1:8808/ */
	public String address() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** GET /pages/<name> 的完整地址 */
	public String pageUrl(String name) {
		return address() + "pages/" + name;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** 内存中的状态，测试可直接读写 */
	public BackendState state() {
		return state;
	}

	/** 登记一个请求的处理器，application 如 "UserLogin.Req" */
	public void register(String application, Handler handler) {
		handlers.put(application, handler);
	}

	/** 登记 GET /pages/<name> 的页面 */
	public void page(String name, Page page) {
		pages.put(name, page);
	}

	/** 登记一个固定内容的页面（标题与 HTML 正文片段） */
	public void page(String name, String title, String bodyHtml) {
		pages.put(name, (q, st) -> html(title, "<h1>" + BackendResponse.escape(title) + "</h1>\n" + bodyHtml));
	}

	/** 登记 GET /images/<name> 的图片（PNG 或 JPEG 字节） */
	public void image(String name, byte[] bytes) {
		state.putImage(name, bytes);
	}

	/** GET /images/<name> 的完整地址 */
	public String imageUrl(String name) {
		return address() + "images/" + name;
	}

	public boolean hasHandler(String application) {
		return handlers.containsKey(application);
	}

	/**
	 * 处理一个请求 XML，得到应答 XML（不经 HTTP，测试也可直接调用）
	 */
	public String answer(String requestXml) {
		BackendResponse resp = new BackendResponse();
		BackendRequest req;
		try {
			req = BackendRequest.parse(requestXml);
		} catch (Exception e) {
			resp.fail("9998", "请求报文格式错误：" + e.getMessage());
			return resp.toXml();
		}
		Handler h = handlers.get(req.application());
		if (h == null) {
			resp.fail("9999", "后台不支持该交易：" + req.application());
			return resp.toXml();
		}
		try {
			synchronized (state) {
				h.handle(req, resp, state);
			}
			if (resp.respCode() == null) {
				resp.ok();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = new BackendResponse();
			resp.fail("9997", "系统错误：" + e);
		}
		return resp.toXml();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equalsIgnoreCase(method) && "/admin/notice".equals(path)) {
				// 运营发布公告：表单参数 title、content
				Map<String, String> form = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				BackendState.Notice n = state.addNotice(form.getOrDefault("title", ""), form.getOrDefault("content", ""));
				send(ex, 200, "text/plain; charset=UTF-8", "notice " + n.noticeCode + "\n");
			} else if ("POST".equalsIgnoreCase(method)) {
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				send(ex, 200, "text/xml; charset=UTF-8", answer(body));
			} else if (path.startsWith("/images/")) {
				byte[] img = state.image(path.substring("/images/".length()));
				if (img == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "no such image\n");
				} else {
					send(ex, 200, "image/jpeg", img);
				}
			} else if (path.startsWith("/pages/")) {
				String name = path.substring("/pages/".length());
				Page p = pages.get(name);
				if (p == null) {
					send(ex, 404, "text/html; charset=UTF-8", html("页面不存在", "<p>没有页面 " + BackendResponse.escape(name) + "</p>"));
				} else {
					String body;
					synchronized (state) {
						body = p.html(query(ex.getRequestURI().getRawQuery()), state);
					}
					send(ex, 200, "text/html; charset=UTF-8", html(name, body));
				}
			} else {
				send(ex, 200, "text/plain; charset=UTF-8", "backend stand-in: POST the PridaLia request XML here\n");
			}
		} finally {
			ex.close();
		}
	}

	private static String html(String title, String body) {
		if (body.regionMatches(true, 0, "<!DOCTYPE", 0, 9) || body.regionMatches(true, 0, "<html", 0, 5)) {
			return body;
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + BackendResponse.escape(title)
				+ "</title></head><body>\n" + body + "\n</body></html>\n";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** 启动后台替身：参数为端口，缺省 8808 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		BackendServer s = start(port);
		System.out.println("backend stand-in listening on " + s.address());
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}
}
