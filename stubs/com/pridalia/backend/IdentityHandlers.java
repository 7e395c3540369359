package com.pridalia.backend;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.IdentityState.Guarantee;
import com.pridalia.backend.IdentityState.SeniorCard;
import com.pridalia.backend.Ledger.Order;

/**
 * 实名认证与商户认证（资料、证件照片）、信用卡高级认证（核卡、卡片照片、会员费、卡列表、删除）、担保人的请求。
 * 认证签名（UserSignatureUpload.Req，订单号 IDSIGN）由签名上传的处理器收下，并记到 IdentityState.identitySigned。
 */
class IdentityHandlers {

	/** 卡列表、担保列表每页条数 */
	static final int PAGE = 10;

	/** 实名认证与商户资料、银行卡区的请求处理器在这里登记 */
	static void register(BackendServer s) {
		s.register("UserUpdateInfo.Req", IdentityHandlers::userUpdateInfo);
		s.register("UserIdentityPicUpload2.Req", IdentityHandlers::picUpload);
		s.register("UserIdentityPicUpload3.Req", IdentityHandlers::picUpload);
		s.register("GetPowerMessage.Req", IdentityHandlers::getPowerMessage);
		s.register("CheckAdvancedVip.Req", IdentityHandlers::checkAdvancedVip);
		s.register("UploadAdvancedVip.Req", IdentityHandlers::uploadAdvancedVip);
		s.register("GetAdvancedVipList.Req", IdentityHandlers::getAdvancedVipList);
		s.register("GetMemberShipFee.Req", IdentityHandlers::getMemberShipFee);
		s.register("DeleteCreditCard.Req", IdentityHandlers::deleteCreditCard);
		s.register("SaveGuarantor.Req", IdentityHandlers::saveGuarantor);
		s.register("GetGuarantorList.Req", IdentityHandlers::getGuarantorList);
		BackendState st = s.state();
		st.part(Ledger.class).onPaid(IdentityState.MEMBER_FEE_MERCHANT, o -> memberFeePaid(st, o));
	}

	// ---------------------------------------------------------------- 校验

	/** 18 位居民身份证号：出生日期有效，末位校验码符合 GB 11643 */
	static boolean validCertPid(String pid) {
		if (!pid.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			if (f.parse(pid.substring(6, 14)).getTime() > System.currentTimeMillis()) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (pid.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(pid.charAt(17));
	}

	/** 13-19 位数字，末位校验码符合 Luhn 算法 */
	static boolean validCardNo(String no) {
		if (!no.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < no.length(); i++) {
			int d = no.charAt(no.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** 十六进制文字转字节，不是合法的十六进制时为 null */
	static byte[] hex(String s) {
		if (s.isEmpty() || s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]+")) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** 字节的 MD5（十六进制，大写），与客户端的 EncodeDigest 相同 */
	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	static boolean isJpeg(byte[] b) {
		return b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF;
	}

	static boolean isPng(byte[] b) {
		return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	/**
	 * 取出上传的图片：十六进制的图片数据与它的 MD5 须一致，且是 JPEG（或允许时的 PNG）。不合格时在应答里填错误并返回 null
	 */
	static byte[] picture(String hexData, String sign, boolean pngToo, BackendResponse resp) throws Exception {
		byte[] b = hex(hexData);
		if (b == null) {
			resp.fail("8001", "照片数据不正确，请重新拍摄");
			return null;
		}
		if (!md5(b).equalsIgnoreCase(sign.trim())) {
			resp.fail("8002", "照片校验失败，请重新上传");
			return null;
		}
		if (!isJpeg(b) && !(pngToo && isPng(b))) {
			resp.fail("8003", "照片格式不正确，请重新拍摄");
			return null;
		}
		return b;
	}

	// ---------------------------------------------------------------- 实名、商户认证

	/** 认证资料：姓名、身份证号；商户另有商户名称、营业执照号、营业地址。提交后待上传证件（1） */
	static void userUpdateInfo(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		if (u.authenFlag == 2 || u.authenFlag == 3) {
			resp.fail("8010", u.authenFlag == 2 ? "认证资料审核中，不能修改" : "您已通过实名认证，不能修改资料");
			return;
		}
		String realName = req.param("realName").trim();
		String certPid = req.param("certPid").trim().toUpperCase();
		String userType = req.param("userType");
		if (realName.length() < 2) {
			resp.fail("8011", "请输入正确的姓名");
			return;
		}
		if (!"01".equals(req.param("certType")) || !validCertPid(certPid)) {
			resp.fail("8012", "身份证号码不正确");
			return;
		}
		if (!"00".equals(userType) && !"01".equals(userType)) {
			resp.fail("8013", "用户类型不正确");
			return;
		}
		String merchantName = req.param("merchantName").trim();
		String licence = req.param("businessLicence").trim();
		String addr = req.param("merchantAddres").trim();
		if ("01".equals(userType)) {
			if (merchantName.length() < 3) {
				resp.fail("8014", "请输入商户名称");
				return;
			}
			if (licence.length() < 6) {
				resp.fail("8015", "营业执照号码不正确");
				return;
			}
			if (addr.length() < 6) {
				resp.fail("8016", "营业地址不正确");
				return;
			}
		}
		IdentityState id = st.part(IdentityState.class);
		if (u.authenFlag == 4 || u.authenFlag == 5 || !userType.equals(u.userType)) {
			// 重新认证或改了用户类型：证件照片重新上传
			id.clearPictures(u.customerId);
		}
		u.realName = realName;
		u.certPid = certPid;
		u.certType = "01";
		u.userType = userType;
		u.customerName = "01".equals(userType) ? merchantName : "";
		u.businessLicence = "01".equals(userType) ? licence : "";
		u.customerAddr = "01".equals(userType) ? addr : "";
		IdentityState.setFlag(u, 1);
		id.refresh(u);
		resp.ok("资料提交成功");
		resp.set("realName", u.realName);
		resp.set("merchantName", u.customerName);
		resp.set("authenFlag", u.authenFlag);
		resp.set("userType", u.userType);
	}

	/**
	 * 证件照片：img 为 JPEG 的十六进制，imgSign 为它的 MD5，imgApplyType 为类型。
	 * 个人（UserIdentityPicUpload2）01-03，商户（UserIdentityPicUpload3）01-04；照片、资料、签名齐了即待审核
	 */
	static void picUpload(BackendRequest req, BackendResponse resp, BackendState st) throws Exception {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		if (u.authenFlag != 1) {
			resp.fail("8020", u.authenFlag == 0 || u.authenFlag >= 4 ? "请先填写认证资料"
					: u.authenFlag == 2 ? "认证资料审核中，不能修改" : "您已通过实名认证");
			return;
		}
		boolean merchantReq = "UserIdentityPicUpload3.Req".equals(req.application());
		if (merchantReq != "01".equals(u.userType)) {
			resp.fail("8021", merchantReq ? "您不是商户用户，请上传个人证件" : "商户用户请上传商户证件");
			return;
		}
		String type = req.param("imgApplyType");
		if (!IdentityState.requiredPictures(u.userType).contains(type)) {
			resp.fail("8022", "证件类型不正确");
			return;
		}
		byte[] jpeg = picture(req.param("img"), req.param("imgSign"), false, resp);
		if (jpeg == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		id.putPicture(u.customerId, type, jpeg);
		id.refresh(u);
		resp.ok("照片上传成功");
	}

	// ---------------------------------------------------------------- 信用卡高级认证

	/** 能否认证信用卡：FLAG 0 可以（已实名认证且未达张数上限），否则 RMS 为原因 */
	static void getPowerMessage(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		String rms = "";
		if (u.authenFlag != 3) {
			rms = "通过实名认证后才能进行信用卡高级认证";
		} else if (id.liveCards(u.customerId) >= id.maxSeniorCards) {
			rms = "您已认证" + id.maxSeniorCards + "张信用卡，已达上限";
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("FLAG", rms.isEmpty() ? "0" : "1", "RMS", rms)));
	}

	/** 认证信用卡的共同检查：已实名认证，卡号有效，不是别人认证的卡。不通过时填错误并返回 false */
	static boolean cardAllowed(User u, String accountNo, IdentityState id, BackendResponse resp) {
		if (u.authenFlag != 3) {
			resp.fail("8030", "请先通过实名认证");
			return false;
		}
		if (!validCardNo(accountNo)) {
			resp.fail("8031", "信用卡卡号不正确");
			return false;
		}
		SeniorCard c = id.cardByNumber(accountNo);
		if (c != null && !c.customerId.equals(u.customerId)) {
			resp.fail("8032", "该信用卡已被其他用户认证");
			return false;
		}
		return true;
	}

	/** 已付会员费（审核中、已认证）的卡不必再认证：说明文字，否则为 null */
	static String alreadyPaid(SeniorCard c, IdentityState id) {
		if (c == null) {
			return null;
		}
		String s = id.status(c);
		if (IdentityState.CARD_REVIEW.equals(s)) {
			return "该信用卡的会员费已支付，正在审核中";
		}
		if (IdentityState.CARD_ACTIVE.equals(s)) {
			return "该信用卡已通过高级认证，有效期至" + IdentityState.day(c.validUntil);
		}
		return null;
	}

	/** 核对卡号：payStatus 0 可以认证（待付会员费），1 已付过（oldText 为说明） */
	static void checkAdvancedVip(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		String accountNo = req.param("accountNo").replaceAll("\\s", "");
		if (!cardAllowed(u, accountNo, id, resp)) {
			return;
		}
		SeniorCard c = id.cardByNumber(accountNo);
		String paid = alreadyPaid(c, id);
		if (c == null && id.liveCards(u.customerId) >= id.maxSeniorCards) {
			resp.fail("8033", "最多可认证" + id.maxSeniorCards + "张信用卡");
			return;
		}
		resp.ok("验证通过");
		resp.set("payStatus", paid == null ? "0" : "1");
		resp.set("oldText", paid == null ? "" : paid);
	}

	/**
	 * 上传卡片照片（signPicAscii 为 PNG/JPEG 的十六进制，picSign 为 MD5）：新卡或重新提交的卡记为待付会员费。
	 * addFlag 1 时 id 为重新提交的卡；CreditCardDate 为卡的有效期 MM/YY（新流程）
	 */
	static void uploadAdvancedVip(BackendRequest req, BackendResponse resp, BackendState st) throws Exception {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		String accountNo = req.param("accountNo").replaceAll("\\s", "");
		if (!cardAllowed(u, accountNo, id, resp)) {
			return;
		}
		String expiry = req.param("CreditCardDate").trim();
		if (!expiry.isEmpty() && !validExpiry(expiry)) {
			resp.fail("8034", "信用卡有效期不正确或已过期");
			return;
		}
		SeniorCard c;
		if ("1".equals(req.param("addFlag"))) {
			c = id.card(u.customerId, req.param("id"));
			if (c == null) {
				resp.fail("8035", "原信用卡不存在");
				return;
			}
			if (!c.accountNo.equals(accountNo)) {
				resp.fail("8036", "卡号与原信用卡不一致");
				return;
			}
		} else {
			c = id.cardByNumber(accountNo);
		}
		String paid = alreadyPaid(c, id);
		if (paid != null) {
			resp.fail("8037", paid);
			return;
		}
		if (c == null && id.liveCards(u.customerId) >= id.maxSeniorCards) {
			resp.fail("8033", "最多可认证" + id.maxSeniorCards + "张信用卡");
			return;
		}
		byte[] pic = picture(req.param("signPicAscii"), req.param("picSign"), true, resp);
		if (pic == null) {
			return;
		}
		if (c == null) {
			c = id.addCard(u.customerId, accountNo);
		} else {
			c.resubmitted = true;
		}
		c.picture = pic;
		c.expiry = expiry;
		c.status = IdentityState.CARD_UNPAID;
		c.rejectReason = "";
		c.validUntil = 0;
		resp.ok("信用卡资料已提交，请支付会员费");
	}

	/** 有效期 MM/YY（或 MMYY），当月及以后 */
	static boolean validExpiry(String expiry) {
		String digits = expiry.replace("/", "");
		if (!digits.matches("(0[1-9]|1[0-2])\\d\\d")) {
			return false;
		}
		int month = Integer.parseInt(digits.substring(0, 2));
		int year = 2000 + Integer.parseInt(digits.substring(2));
		Calendar now = Calendar.getInstance();
		return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
	}

	/** 卡的状态说明 */
	static String statusDesc(String status) {
		switch (status) {
		case IdentityState.CARD_UNPAID:
			return "待支付会员费";
		case IdentityState.CARD_REVIEW:
			return "审核中";
		case IdentityState.CARD_ACTIVE:
			return "已认证";
		case IdentityState.CARD_REFUSED:
			return "审核未通过";
		default:
			return "已失效";
		}
	}

	/** 高级认证的卡列表：allcount 为已认证的张数，resultBean 从 offset（1 起）起一页 */
	static void getAdvancedVipList(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		List<SeniorCard> all = id.cards(u.customerId);
		int from = Math.max(offset(req.param("offset")) - 1, 0);
		List<Object> beans = new ArrayList<>();
		for (int i = from; i < all.size() && i < from + PAGE; i++) {
			SeniorCard c = all.get(i);
			String status = id.status(c);
			boolean renew = id.renewable(c);
			String feeDesc;
			if (IdentityState.CARD_UNPAID.equals(status)) {
				feeDesc = "会员费" + yuan(id.bindFee) + "元";
			} else if (IdentityState.CARD_REVIEW.equals(status)) {
				feeDesc = "会员费已支付，请等待审核";
			} else if (IdentityState.CARD_ACTIVE.equals(status)) {
				feeDesc = (renew ? "即将到期：" : "有效期至") + IdentityState.day(c.validUntil);
			} else if (IdentityState.CARD_EXPIRED.equals(status)) {
				feeDesc = IdentityState.day(c.validUntil) + "已到期";
			} else {
				feeDesc = "";
			}
			beans.add(Json.map("id", c.id, "account", c.accountNo, "status", status,
					"statusDesc", statusDesc(status), "rejectReason", c.rejectReason, "renewFee", renew ? "1" : "0",
					"feeDate", c.validUntil == 0 ? "" : BackendState.format(c.validUntil).substring(0, 8),
					"feeDesc", feeDesc, "creditCardTime", c.expiry, "addFlag", c.resubmitted ? "1" : "0"));
		}
		resp.ok("查询成功");
		Map<String, Object> data = Json.map("allcount", String.valueOf(id.activeCards(u.customerId)), "resultBean",
				beans);
		resp.data(Json.of(data));
	}

	/** 会员费（分）：BINGFEE 开通，GOTOFEE 续费 */
	static void getMemberShipFee(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("BINGFEE", String.valueOf(id.bindFee), "GOTOFEE", String.valueOf(id.renewFee))));
	}

	/** 删除一张卡（审核中的不能删） */
	static void deleteCreditCard(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		SeniorCard c = id.card(u.customerId, req.param("id"));
		if (c == null) {
			resp.fail("8040", "信用卡不存在");
			return;
		}
		if (IdentityState.CARD_REVIEW.equals(c.status)) {
			resp.fail("8041", "审核中的信用卡不能删除");
			return;
		}
		id.removeCard(c);
		resp.ok("删除成功");
	}

	/**
	 * 会员费订单付款后：开通费使待付费的卡进入审核，续费使可续费的卡顺延有效期；
	 * 订单对不上（卡已删、状态已变、金额不符）时把钱退回账户余额
	 */
	static void memberFeePaid(BackendState st, Order o) {
		IdentityState id = st.part(IdentityState.class);
		Ledger ledger = st.part(Ledger.class);
		ledger.record("OUT", o, "会员费");
		SeniorCard c = id.cardByNumber(o.orderDesc == null ? "" : o.orderDesc.trim());
		boolean mine = c != null && c.customerId.equals(o.customerId);
		if (mine && IdentityState.BIND_PRODUCT.equals(o.productId) && IdentityState.CARD_UNPAID.equals(c.status)
				&& o.orderAmt == id.bindFee) {
			c.status = IdentityState.CARD_REVIEW;
			c.feeOrderId = o.orderId;
			c.feePaid = o.orderAmt;
		} else if (mine && IdentityState.RENEW_PRODUCT.equals(o.productId) && id.renewable(c)
				&& o.orderAmt == id.renewFee) {
			c.feeOrderId = o.orderId;
			id.extend(c);
		} else {
			ledger.credit(o.customerId, o.realAmt);
			Ledger.Trade t = ledger.record("IN", o, "会员费退款");
			t.remark = "会员费订单与信用卡不符，已退回账户余额";
		}
	}

	// ---------------------------------------------------------------- 担保

	/** 申请担保：担保人须已注册、通过实名认证，姓名与实名一致 */
	static void saveGuarantor(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String name = req.param("GuarantorName").trim();
		String phone = req.param("GuarantorPhone").replaceAll("\\s", "");
		if (u.realName.isEmpty()) {
			resp.fail("8050", "请先填写实名认证资料");
			return;
		}
		if (name.length() < 2) {
			resp.fail("8051", "请输入担保人的真实姓名");
			return;
		}
		if (!AccountHandlers.validPhone(phone)) {
			resp.fail("8052", "担保人手机号码格式不正确");
			return;
		}
		User g = st.user(phone);
		if (g == null) {
			resp.fail("8053", "担保人尚未注册");
			return;
		}
		if (g == u) {
			resp.fail("8054", "不能为自己担保");
			return;
		}
		if (g.authenFlag != 3) {
			resp.fail("8055", "担保人尚未通过实名认证");
			return;
		}
		if (!g.realName.equals(name)) {
			resp.fail("8056", "担保人姓名与其实名信息不符");
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		for (Guarantee x : id.guaranteesFrom(u.customerId)) {
			if (x.guarantorId.equals(g.customerId) && !IdentityState.GUARANTEE_REFUSED.equals(x.status)) {
				resp.fail("8057", "已向该担保人提交过申请");
				return;
			}
		}
		id.addGuarantee(u.customerId, g.customerId, name, phone);
		resp.ok("担保申请已提交");
	}

	/**
	 * 向我提出的担保申请：flag 1 待处理，2 已担保，3 已拒绝；offset 从 1 起每页 PAGE 条。
	 * allcount 为向我提出的申请总数，summary.isLast 为 1 时已是最后一页
	 */
	static void getGuarantorList(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String status;
		switch (req.param("flag")) {
		case "1":
			status = IdentityState.GUARANTEE_PENDING;
			break;
		case "2":
			status = IdentityState.GUARANTEE_AGREED;
			break;
		case "3":
			status = IdentityState.GUARANTEE_REFUSED;
			break;
		default:
			resp.fail("8058", "查询类型不正确");
			return;
		}
		IdentityState id = st.part(IdentityState.class);
		List<Guarantee> list = id.guaranteesTo(u.customerId, status);
		int from = Math.max(offset(req.param("offset")) - 1, 0);
		List<Object> beans = new ArrayList<>();
		for (int i = from; i < list.size() && i < from + PAGE; i++) {
			Guarantee g = list.get(i);
			User a = st.userById(g.applicantId);
			String pid = a.certPid.length() > 10
					? a.certPid.substring(0, 6) + "********" + a.certPid.substring(a.certPid.length() - 4)
					: a.certPid;
			beans.add(Json.map("guarantorStatus", g.status, "userCustomerid", a.customerId,
					"guarantorCustomerid", g.guarantorId, "userMobileno", a.phone, "userName", a.realName,
					"userPid", pid, "localDate", g.time.substring(0, 8), "localTime", g.time.substring(8),
					"branchName", a.customerName));
		}
		resp.ok("查询成功");
		Map<String, Object> data = Json.map("summary", Json.map("isLast", from + PAGE >= list.size() ? "1" : "0"),
				"allcount", String.valueOf(id.guaranteesTo(u.customerId, null).size()), "resultBean", beans);
		resp.data(Json.of(data));
	}

	static int offset(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
