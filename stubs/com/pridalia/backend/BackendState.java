package com.pridalia.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 后台替身的全部内存状态：用户（按手机号）、登录会话（token）、短信验证码、公告、收货地址、
 * 设备申请 ...；各业务区自己的状态用 part(Class) 挂在这里。
 * 方法都是 synchronized；BackendServer 调用处理器时已对本对象加锁，测试直接遍历集合时请先 synchronized(state)。
 */
public class BackendState {

	/** 时间格式：公告生效时间等 */
	public static final String TIME_FORMAT = "yyyyMMddHHmmss";

	/** 用户 */
	public static class User {
		public String phone;
		public String customerId;
		/** 客户端 PridaLiaEncode.encryptUserPwd 之后的登录密码，原样保存、原样比较 */
		public String password;
		public String userName;
		public String realName = "";
		/** 认证状态：0 未认证，1 待补充资料，2 待审核，3 审核通过，4 审核失败，5 审核未通过 */
		public int authenFlag = 0;
		/** 用户类型：00 个人，01 商户 */
		public String userType = "00";
		public String certPid = "";
		public String certType = "01";
		public String email = "";
		/** 认证状态的说明文字 */
		public String tagDesc = "未认证";
		/** 认证失败原因 */
		public String remark = "";
		public String vipLevel = "1";
		public String guarantorId = "";
		public String auditFlag = "";
		/** 商户名称、营业执照号、商户地址 */
		public String customerName = "";
		public String businessLicence = "";
		public String customerAddr = "";
		/** 当日可快速结算的额度（分） */
		public long accountDay = 0;
		/** 推荐人手机号 */
		public String referrerMobileNo = "";
		/** 该用户请求里见过的最大流水号 */
		public String lastTransLogNo = "";
		public long registerTime;
	}

	/** 登录会话 */
	public static class Session {
		public String token;
		public String customerId;
		public String phone;
		public long created;
		public long lastUsed;
	}

	/** 短信验证码 */
	public static class Code {
		public String phone;
		/** 用途：UserRegister、RetrievePassword、UserUpdatePwd、CreditPayment、JFPalCash、JFPalAcctPay ... */
		public String appType;
		public String code;
		public String orderId;
		public long issued;
		/** 输错的次数 */
		public int failures;
	}

	/** 公告 */
	public static class Notice {
		public String noticeCode;
		public String title;
		public String content;
		/** 生效时间，格式 TIME_FORMAT */
		public String effectTime;
	}

	/** 收货地址 */
	public static class Address {
		public String id;
		public String customerId;
		public String contactName;
		public String contactPhone;
		/** 省|市|区|详细地址 */
		public String address;
		public String postalCode;
		/** 1 默认地址，0 其它 */
		public String status;
	}

	/** 设备（收货）申请 */
	public static class Consignee {
		public String id;
		/** 未登录申请时为空 */
		public String customerId;
		public String proposer;
		public String contactMobileno;
		public String address;
		public String remark;
		public String time;
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	/** customerId -> 该客户最近一次登录的 token */
	private final Map<String, String> latestToken = new HashMap<>();
	/** 手机号|用途 -> 验证码 */
	private final Map<String, Code> codes = new HashMap<>();
	private final List<Notice> notices = new ArrayList<>();
	private final List<Address> addresses = new ArrayList<>();
	private final List<Consignee> consignees = new ArrayList<>();
	/** 合作平台的客户（GetRbCustomerPer 的 flag 为 0），按手机号 */
	private final Set<String> partnerCustomers = new HashSet<>();
	private final Map<Class<?>, Object> parts = new HashMap<>();
	/** 上传的图片（商品图片等），按名称；GET /images/<名称> 取回 */
	private final Map<String, byte[]> images = new HashMap<>();

	private long nextCustomerId = 100001;
	private long nextNoticeCode = 1;
	private long nextAddressId = 1;
	private long nextConsigneeId = 1;

	/** 会话闲置多久失效（毫秒） */
	public long sessionTimeoutMillis = 30 * 60 * 1000L;
	/** 验证码有效期（毫秒） */
	public long codeLifetimeMillis = 10 * 60 * 1000L;
	/** 一个验证码最多可输错几次，超过即作废 */
	public int codeMaxFailures = 5;
	/** 验证码位数（应用的输入框只收 4 位） */
	public int codeLength = 4;

	// ---------------------------------------------------------------- 通用

	public synchronized SecureRandom random() {
		return random;
	}

	/** n 位随机数字 */
	public synchronized String randomDigits(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	/** 随机十六进制串 */
	public synchronized String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public static String format(long millis) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
	}

	public static String now() {
		return format(System.currentTimeMillis());
	}

	/**
	 * 各业务区自己的状态对象（类须有无参构造器），第一次取时创建，之后一直是同一个
	 */
	public synchronized <T> T part(Class<T> type) {
		Object o = parts.get(type);
		if (o == null) {
			try {
				o = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("无法创建状态 " + type, e);
			}
			parts.put(type, o);
		}
		return type.cast(o);
	}

	/** 存一张图片，data 为 null 时删掉它 */
	public synchronized void putImage(String name, byte[] data) {
		if (data == null) {
			images.remove(name);
		} else {
			images.put(name, data);
		}
	}

	public synchronized byte[] image(String name) {
		return images.get(name);
	}

	// ---------------------------------------------------------------- 用户

	public synchronized User user(String phone) {
		return phone == null ? null : users.get(phone.trim());
	}

	public synchronized User userById(String customerId) {
		for (User u : users.values()) {
			if (u.customerId.equals(customerId)) {
				return u;
			}
		}
		return null;
	}

	/** 全部用户（按手机号），遍历时请先 synchronized(state) */
	public Map<String, User> users() {
		return users;
	}

	/** 新建用户，手机号已注册时抛 IllegalStateException */
	public synchronized User addUser(String phone, String encodedPassword) {
		if (users.containsKey(phone)) {
			throw new IllegalStateException("手机号已注册：" + phone);
		}
		User u = new User();
		u.phone = phone;
		u.userName = phone;
		u.customerId = String.valueOf(nextCustomerId++);
		u.password = encodedPassword;
		u.registerTime = System.currentTimeMillis();
		users.put(phone, u);
		return u;
	}

	public synchronized void addPartnerCustomer(String phone) {
		partnerCustomers.add(phone);
	}

	public synchronized boolean isPartnerCustomer(String phone) {
		return partnerCustomers.contains(phone);
	}

	// ---------------------------------------------------------------- 会话

	/** 为用户登录，开一个新会话；此前该用户的会话作废（在别处登录） */
	public synchronized Session login(User u) {
		String old = latestToken.get(u.customerId);
		Session s = new Session();
		s.token = randomHex(16);
		s.customerId = u.customerId;
		s.phone = u.phone;
		s.created = s.lastUsed = System.currentTimeMillis();
		sessions.put(s.token, s);
		latestToken.put(u.customerId, s.token);
		Session oldSession = old == null ? null : sessions.get(old);
		if (oldSession != null) {
			oldSession.lastUsed = -1; // 被新的登录顶替
		}
		return s;
	}

	public synchronized Session session(String token) {
		return sessions.get(token);
	}

	/** 结束会话 */
	public synchronized void logout(String token) {
		Session s = sessions.remove(token);
		if (s != null && token.equals(latestToken.get(s.customerId))) {
			latestToken.remove(s.customerId);
		}
	}

	/** 让该客户的所有会话失效（如改了密码） */
	public synchronized void logoutAll(String customerId) {
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
			if (it.next().customerId.equals(customerId)) {
				it.remove();
			}
		}
		latestToken.remove(customerId);
	}

	/**
	 * 按请求的 token、customerId 属性找出登录的用户。登录失效时在应答里填 0001（失效/未登录）
	 * 或 0002（已在别处登录）并返回 null。
	 */
	public synchronized User loggedIn(BackendRequest req, BackendResponse resp) {
		Session s = sessions.get(req.token());
		long now = System.currentTimeMillis();
		if (s == null || !s.customerId.equals(req.customerId())) {
			resp.fail("0001", "登录已失效，请重新登录");
			return null;
		}
		if (s.lastUsed < 0) {
			sessions.remove(s.token);
			resp.fail("0002", "您的账号已在其他设备登录，请重新登录");
			return null;
		}
		if (now - s.lastUsed > sessionTimeoutMillis) {
			sessions.remove(s.token);
			if (s.token.equals(latestToken.get(s.customerId))) {
				latestToken.remove(s.customerId);
			}
			resp.fail("0001", "登录超时，请重新登录");
			return null;
		}
		User u = userById(s.customerId);
		if (u == null) {
			resp.fail("0001", "用户不存在，请重新登录");
			return null;
		}
		s.lastUsed = now;
		noteTransLogNo(u, req.param("transLogNo"));
		return u;
	}

	/** 记下用户请求中的流水号（取较大者） */
	public synchronized void noteTransLogNo(User u, String transLogNo) {
		if (transLogNo == null || !transLogNo.matches("\\d+")) {
			return;
		}
		String last = u.lastTransLogNo;
		if (last == null || !last.matches("\\d+") || transLogNo.length() > last.length()
				|| (transLogNo.length() == last.length() && transLogNo.compareTo(last) > 0)) {
			u.lastTransLogNo = transLogNo;
		}
	}

	// ---------------------------------------------------------------- 验证码

	/** 为手机号和用途发一个新验证码（替换旧的），并打印到标准输出，便于人工查看 */
	public synchronized Code newCode(String phone, String appType, String orderId) {
		Code c = new Code();
		c.phone = phone;
		c.appType = appType == null ? "" : appType;
		c.code = randomDigits(codeLength);
		c.orderId = orderId == null ? "" : orderId;
		c.issued = System.currentTimeMillis();
		codes.put(phone + "|" + c.appType, c);
		System.out.println("[backend] 短信验证码 phone=" + phone + " appType=" + c.appType
				+ (c.orderId.isEmpty() ? "" : " orderId=" + c.orderId) + " code=" + c.code);
		System.out.flush();
		return c;
	}

	/** 当前有效的验证码（过期的视为没有） */
	public synchronized Code code(String phone, String appType) {
		Code c = codes.get(phone + "|" + (appType == null ? "" : appType));
		if (c != null && System.currentTimeMillis() - c.issued > codeLifetimeMillis) {
			codes.remove(phone + "|" + c.appType);
			return null;
		}
		return c;
	}

	/** 核对验证码，正确则作废它（一次有效）并返回 true */
	public synchronized boolean takeCode(String phone, String appType, String code) {
		Code c = code(phone, appType);
		if (c == null) {
			return false;
		}
		if (code == null || !c.code.equals(code.trim())) {
			if (++c.failures >= codeMaxFailures) {
				codes.remove(phone + "|" + c.appType);
			}
			return false;
		}
		codes.remove(phone + "|" + c.appType);
		return true;
	}

	// ---------------------------------------------------------------- 公告

	/** 发布一条立即生效的公告 */
	public synchronized Notice addNotice(String title, String content) {
		return addNotice(title, content, System.currentTimeMillis());
	}

	/** 发布一条公告，effectMillis 起生效；公告编号递增（0001、0002 ...） */
	public synchronized Notice addNotice(String title, String content, long effectMillis) {
		Notice n = new Notice();
		n.noticeCode = String.format("%04d", nextNoticeCode++);
		n.title = title;
		n.content = content;
		n.effectTime = format(effectMillis);
		notices.add(n);
		return n;
	}

	/** 编号大于 noticeCode 且已生效的公告，按编号从小到大 */
	public synchronized List<Notice> noticesAfter(String noticeCode) {
		long after = number(noticeCode);
		String now = now();
		List<Notice> l = new ArrayList<>();
		for (Notice n : notices) {
			if (number(n.noticeCode) > after && n.effectTime.compareTo(now) <= 0) {
				l.add(n);
			}
		}
		return l;
	}

	public List<Notice> notices() {
		return notices;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- 收货地址

	public synchronized List<Address> addresses(String customerId) {
		List<Address> l = new ArrayList<>();
		for (Address a : addresses) {
			if (a.customerId.equals(customerId)) {
				l.add(a);
			}
		}
		return l;
	}

	public synchronized Address address(String customerId, String id) {
		for (Address a : addresses) {
			if (a.customerId.equals(customerId) && a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** 新增地址；设为默认（status 1）时其它地址不再默认，客户的第一个地址即为默认 */
	public synchronized Address addAddress(String customerId, String contactName, String contactPhone,
			String address, String postalCode, String status) {
		Address a = new Address();
		a.id = String.valueOf(nextAddressId++);
		a.customerId = customerId;
		a.contactName = contactName;
		a.contactPhone = contactPhone;
		a.address = address;
		a.postalCode = postalCode;
		a.status = addresses(customerId).isEmpty() ? "1" : "1".equals(status) ? "1" : "0";
		addresses.add(a);
		if ("1".equals(a.status)) {
			makeDefault(a);
		}
		return a;
	}

	/** 让 a 成为它的客户唯一的默认地址 */
	public synchronized void makeDefault(Address a) {
		for (Address o : addresses) {
			if (o.customerId.equals(a.customerId)) {
				o.status = o == a ? "1" : "0";
			}
		}
	}

	/** 删除地址；删掉的是默认地址时，剩下的第一个成为默认 */
	public synchronized boolean removeAddress(String customerId, String id) {
		Address a = address(customerId, id);
		if (a == null) {
			return false;
		}
		addresses.remove(a);
		if ("1".equals(a.status)) {
			List<Address> rest = addresses(customerId);
			if (!rest.isEmpty()) {
				makeDefault(rest.get(0));
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- 设备申请

	public synchronized Consignee addConsignee(String customerId, String proposer, String contactMobileno,
			String address, String remark) {
		Consignee c = new Consignee();
		c.id = String.valueOf(nextConsigneeId++);
		c.customerId = customerId;
		c.proposer = proposer;
		c.contactMobileno = contactMobileno;
		c.address = address;
		c.remark = remark;
		c.time = now();
		consignees.add(c);
		return c;
	}

	public List<Consignee> consignees() {
		return consignees;
	}
}
