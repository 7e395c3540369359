package com.pridalia.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.pridalia.backend.BackendState.Address;
import com.pridalia.backend.BackendState.Notice;
import com.pridalia.backend.BackendState.Session;
import com.pridalia.backend.BackendState.User;

/**
 * 账户区的请求：验证码、注册、登录、退出、找回/修改密码、用户信息、公告、收货地址、设备申请。
 * 密码都是客户端 PridaLiaEncode.encryptUserPwd 的结果，原样保存、原样比较。
 */
class AccountHandlers {

	static void register(BackendServer s) {
		s.register("GetMobileMac.Req", AccountHandlers::getMobileMac);
		s.register("CheckVerificationCode.Req", AccountHandlers::checkVerificationCode);
		s.register("UserRegister.Req", AccountHandlers::userRegister);
		s.register("UserLogin.Req", AccountHandlers::userLogin);
		s.register("UserInfoQuery.Req", AccountHandlers::userInfoQuery);
		s.register("GetPublicNotice.Req", AccountHandlers::getPublicNotice);
		s.register("GetRbCustomerPer.Req", AccountHandlers::getRbCustomerPer);
		s.register("UserLoginExit.Req", AccountHandlers::userLoginExit);
		s.register("RetrievePassword.Req", AccountHandlers::retrievePassword);
		s.register("UserUpdatePwd.Req", AccountHandlers::userUpdatePwd);
		s.register("GetReceivAddress.Req", AccountHandlers::getReceivAddress);
		s.register("SaveReceivAddress.Req", AccountHandlers::saveReceivAddress);
		s.register("UpdateReceivAddress.Req", AccountHandlers::updateReceivAddress);
		s.register("DeleteReceivAddress.Req", AccountHandlers::deleteReceivAddress);
		s.register("SaveConsignee.Req", AccountHandlers::saveConsignee);
	}

	/** 请求里的手机号：参数 mobileNo（界面自己加的在前），没有时取属性 phone；去掉空白 */
	static String phoneOf(BackendRequest req) {
		String p = req.param("mobileNo");
		if (p.isEmpty()) {
			p = req.attr("phone");
		}
		return p.replaceAll("\\s", "");
	}

	static boolean validPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** 会员等级的说明 */
	static String vipLevelDescription(String level) {
		switch (level == null ? "" : level) {
		case "1":
			return "普通会员";
		case "2":
			return "银牌会员";
		case "3":
			return "金牌会员";
		case "4":
			return "钻石会员";
		default:
			return "";
		}
	}

	/** 发短信验证码：appType 为用途，注册时手机号须未注册，其它用途须已注册 */
	static void getMobileMac(BackendRequest req, BackendResponse resp, BackendState st) {
		String phone = phoneOf(req);
		String appType = req.param("appType");
		if (!validPhone(phone)) {
			resp.fail("1002", "手机号码格式不正确");
			return;
		}
		User u = st.user(phone);
		if ("UserRegister".equals(appType)) {
			if (u != null) {
				resp.fail("1003", "该手机号已注册，请直接登录");
				return;
			}
		} else if (u == null) {
			resp.fail("1004", "该手机号尚未注册");
			return;
		}
		st.newCode(phone, appType, req.param("orderId"));
		resp.ok("短信验证码已发送");
	}

	/** 核对信用卡还款前发的验证码 */
	static void checkVerificationCode(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String phone = phoneOf(req);
		if (!st.takeCode(phone, "CreditPayment", req.param("checkCode"))) {
			resp.fail("1005", "验证码错误或已失效");
			return;
		}
		resp.ok("验证通过");
		resp.data(Json.result("0000", "验证通过", null));
	}

	/** 注册：手机号、验证码、密码（客户端已编码） */
	static void userRegister(BackendRequest req, BackendResponse resp, BackendState st) {
		String phone = phoneOf(req);
		String password = req.param("password");
		if (!validPhone(phone)) {
			resp.fail("1002", "手机号码格式不正确");
			return;
		}
		if (password.isEmpty()) {
			resp.fail("1008", "请设置登录密码");
			return;
		}
		if (st.user(phone) != null) {
			resp.fail("1003", "该手机号已注册，请直接登录");
			return;
		}
		if (!st.takeCode(phone, "UserRegister", req.param("mobileMac"))) {
			resp.fail("1005", "验证码错误或已失效");
			return;
		}
		User u = st.addUser(phone, password);
		if (!req.param("userName").isEmpty()) {
			u.userName = req.param("userName");
		}
		u.referrerMobileNo = req.param("referrerMobileNo");
		st.noteTransLogNo(u, req.param("transLogNo"));
		resp.ok("注册成功");
	}

	/** 登录：手机号与编码后的密码 */
	static void userLogin(BackendRequest req, BackendResponse resp, BackendState st) {
		String phone = phoneOf(req);
		User u = st.user(phone);
		if (u == null || !u.password.equals(req.param("password"))) {
			resp.fail("1001", "用户名或密码错误");
			return;
		}
		Session s = st.login(u);
		st.noteTransLogNo(u, req.param("transLogNo"));
		resp.ok("登录成功");
		resp.set("token", s.token);
		resp.set("customerId", u.customerId);
		resp.set("mobileNo", u.phone);
		resp.set("userName", u.userName);
		resp.set("realName", u.realName);
		resp.set("authenFlag", u.authenFlag);
		resp.set("userType", u.userType);
		resp.set("certPid", u.certPid);
		resp.set("certType", u.certType);
		resp.set("email", u.email);
		resp.set("transLogNo", u.lastTransLogNo);
		resp.set("tagDesc", u.tagDesc);
	}

	/** 用户信息：transType 00 查自己，01 按手机号查收款人 */
	static void userInfoQuery(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		resp.ok("查询成功");
		if ("01".equals(req.param("transType"))) {
			User other = st.user(phoneOf(req));
			if (other == null) {
				resp.data(Json.result("1004", "用户未注册", null));
			} else {
				resp.data(Json.result("0000", "查询成功", Json.map("realName", other.realName, "mobileNo", other.phone)));
			}
			return;
		}
		Map<String, Object> bean = Json.map(
				"mobileNo", u.phone,
				"realName", u.realName,
				"certType", u.certType,
				"certPid", u.certPid,
				"authenFlag", u.authenFlag,
				"tagDesc", u.tagDesc,
				"remark", u.remark,
				"userType", u.userType,
				"vipLevel", u.vipLevel,
				"vipLevelDescription", vipLevelDescription(u.vipLevel),
				"guarantorId", u.guarantorId,
				"auditFlag", u.auditFlag,
				"customerName", u.customerName,
				"businessLicence", u.businessLicence,
				"customerAddr", u.customerAddr,
				"accountday", String.valueOf(u.accountDay));
		resp.data(Json.result("0000", "查询成功", bean));
	}

	/** 公告：编号大于请求 noticeCode 的已生效公告，编号从小到大 */
	static void getPublicNotice(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Notice n : st.noticesAfter(req.param("noticeCode"))) {
			beans.add(Json.map("noticeCode", n.noticeCode, "title", n.title, "noticeContent", n.content,
					"effectTime", n.effectTime));
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", beans.isEmpty() ? "暂无新公告" : "有" + beans.size() + "条新公告", beans));
	}

	/** 是否合作平台的客户：flag 0 是，1 否 */
	static void getRbCustomerPer(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", Json.map("flag", st.isPartnerCustomer(u.phone) ? "0" : "1")));
	}

	static void userLoginExit(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		st.logout(req.token());
		resp.ok("已退出登录");
	}

	/** 找回密码：手机号、验证码、姓名与身份证号（已实名的用户须与实名信息一致）、新密码 */
	static void retrievePassword(BackendRequest req, BackendResponse resp, BackendState st) {
		String phone = phoneOf(req);
		User u = st.user(phone);
		if (u == null) {
			resp.fail("1004", "该手机号尚未注册");
			return;
		}
		if (!u.realName.isEmpty() && (!u.realName.equals(req.param("realName").trim())
				|| !u.certPid.equalsIgnoreCase(req.param("certPid").trim()))) {
			resp.fail("1006", "姓名或身份证号与实名信息不符");
			return;
		}
		if (req.param("newPassword").isEmpty()) {
			resp.fail("1008", "请设置新密码");
			return;
		}
		if (!st.takeCode(phone, "RetrievePassword", req.param("mobileMac"))) {
			resp.fail("1005", "验证码错误或已失效");
			return;
		}
		u.password = req.param("newPassword");
		st.logoutAll(u.customerId);
		resp.ok("密码设置成功");
	}

	/** 修改登录密码：原密码、新密码、身份证号（已实名时须一致）、验证码；成功后须重新登录 */
	static void userUpdatePwd(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String newPassword = req.param("newPassword");
		if (!u.password.equals(req.param("password"))) {
			resp.fail("1007", "原密码错误");
			return;
		}
		if (!u.certPid.isEmpty() && !u.certPid.equalsIgnoreCase(req.param("certPid").trim())) {
			resp.fail("1006", "身份证号与实名信息不符");
			return;
		}
		if (newPassword.isEmpty()) {
			resp.fail("1008", "请输入新密码");
			return;
		}
		if (newPassword.equals(u.password)) {
			resp.fail("1010", "新密码不能与原密码相同");
			return;
		}
		if (!st.takeCode(u.phone, "UserUpdatePwd", req.param("mobileMac"))) {
			resp.fail("1005", "验证码错误或已失效");
			return;
		}
		u.password = newPassword;
		st.logoutAll(u.customerId);
		resp.ok("密码修改成功");
	}

	/** 收货地址列表，默认地址在前 */
	static void getReceivAddress(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Address a : st.addresses(u.customerId)) {
			Map<String, Object> m = Json.map("id", a.id, "contactName", a.contactName, "contactPhone", a.contactPhone,
					"address", a.address, "postalCode", a.postalCode, "status", a.status);
			if ("1".equals(a.status)) {
				beans.add(0, m);
			} else {
				beans.add(m);
			}
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", beans.isEmpty() ? "暂无收货地址" : "查询成功", beans));
	}

	/** 地址各项是否齐全；不齐时在应答里填错误 */
	private static boolean addressComplete(BackendRequest req, BackendResponse resp) {
		if (req.param("contactName").trim().isEmpty() || req.param("contactPhone").trim().isEmpty()
				|| req.param("address").trim().isEmpty() || req.param("postalCode").trim().isEmpty()) {
			resp.fail("1008", "收货地址信息不完整");
			return false;
		}
		return true;
	}

	static void saveReceivAddress(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null || !addressComplete(req, resp)) {
			return;
		}
		Address a = st.addAddress(u.customerId, req.param("contactName").trim(), req.param("contactPhone").trim(),
				req.param("address").trim(), req.param("postalCode").trim(), req.param("status"));
		resp.ok("保存成功");
		resp.set("id", a.id);
	}

	/** 修改地址；status 1 设为默认 */
	static void updateReceivAddress(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null || !addressComplete(req, resp)) {
			return;
		}
		Address a = st.address(u.customerId, req.param("id"));
		if (a == null) {
			resp.fail("1009", "收货地址不存在");
			return;
		}
		a.contactName = req.param("contactName").trim();
		a.contactPhone = req.param("contactPhone").trim();
		a.address = req.param("address").trim();
		a.postalCode = req.param("postalCode").trim();
		if ("1".equals(req.param("status"))) {
			st.makeDefault(a);
		}
		resp.ok("修改成功");
	}

	static void deleteReceivAddress(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		if (!st.removeAddress(u.customerId, req.param("id"))) {
			resp.fail("1009", "收货地址不存在");
			return;
		}
		resp.ok("删除成功");
	}

	/** 设备申请（设置页，不必登录；登录着的记下客户号） */
	static void saveConsignee(BackendRequest req, BackendResponse resp, BackendState st) {
		if (req.param("proposer").trim().isEmpty() || req.param("contactMobileno").trim().isEmpty()
				|| req.param("address").trim().isEmpty()) {
			resp.fail("1008", "申请信息不完整");
			return;
		}
		Session s = st.session(req.token());
		String customerId = s != null && s.lastUsed >= 0 && s.customerId.equals(req.customerId()) ? s.customerId : "";
		st.addConsignee(customerId, req.param("proposer").trim(), req.param("contactMobileno").trim(),
				req.param("address").trim(), req.param("remark").trim());
		resp.ok("申请提交成功");
	}
}
