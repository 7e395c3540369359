package com.pridalia.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.pridalia.backend.BackendState.User;

/**
 * 启动、更新与首页区的请求：版本更新、说明（各网页界面的地址与文字）、广告图、公共图片、能否提现、头像。
 */
public class StartHandlers {

	/** 一个发布的版本 */
	static class Release {
		String version;
		String updateContent;
		/** y 必须更新，n 可以取消 */
		String must;
	}

	/** 一张公共图片：flag 1 为首页轮播，空为商城；商城只显示 goodstatus 为 3 的 */
	static class PublicPic {
		String flag;
		String goodstatus;
		String image;
	}

	/** 本区的状态 */
	public static class StartState {
		final List<Release> releases = new ArrayList<>();
		/** 说明编号 -> 内容（网页地址或文字） */
		final Map<String, String> instructions = new LinkedHashMap<>();
		String instrVersion = "1.0.0";
		String appPhone = "4000000000";
		/** 启动广告图（图片名），没有时直接进入首页 */
		public final List<String> activePictures = new ArrayList<>();
		final List<PublicPic> publicPics = new ArrayList<>();

		public void addRelease(String version, String updateContent, boolean must) {
			Release r = new Release();
			r.version = version;
			r.updateContent = updateContent;
			r.must = must ? "y" : "n";
			releases.add(r);
		}

		public void addPublicPic(String flag, String goodstatus, String image) {
			PublicPic p = new PublicPic();
			p.flag = flag;
			p.goodstatus = goodstatus;
			p.image = image;
			publicPics.add(p);
		}
	}

	/** 以网页给出的说明：说明编号与页面标题（便民充值与缴费的说明页面在 ConvenienceState.pages） */
	static final String[][] PAGES = {
			{ "posloan.info", "POS贷说明" }, { "vipapply.info", "会员申请说明" },
			{ "senioragreement.info", "信用卡认证规则" },
			{ "AuthTips.info", "拍照说明" }, { "signPerson.info", "个人认证协议" },
			{ "signmerchant.info", "商户认证协议" }, { "guarantee.info", "担保说明" },
			{ "senior.info", "高级认证说明" }, { "doublecolorball.info", "双色球玩法规则" },
			{ "lotteryagreement.info", "投注委托协议" }, { "gift.info", "红包规则" },
			{ "qagift.info", "红包常见问题" }, { "TreasureTips.info", "理财说明" },
			{ "TreasureAgreement.info", "理财服务协议" }, { "shouKuan.info", "收款说明" },
			{ "ImPay.info", "即时付说明" }, { "ImWithdraw.info", "即时取说明" },
			{ "MobileAccPay.info", "手机账户付款说明" } };

	/** 以文字给出的说明 */
	static final String[][] TEXTS = {
			{ "signPersonText.info", "本人确认所填个人信息真实有效，并同意个人认证协议。" },
			{ "signmerchantText.info", "本商户确认所填商户信息真实有效，并同意商户认证协议。" },
			{ "MobileRecharging.RechargeInfo", "充值成功后一般10分钟内到账，高峰期可能延迟。" } };

	static void register(BackendServer s) {
		StartState st = s.state().part(StartState.class);
		for (String[] p : PAGES) {
			String name = p[0].substring(0, p[0].lastIndexOf('.'));
			s.page(name, p[1], "<p>" + BackendResponse.escape(p[1]) + "</p>");
			st.instructions.put(p[0], s.pageUrl(name));
		}
		for (Map.Entry<String, ConvenienceState.Page> e : s.state().part(ConvenienceState.class).pages.entrySet()) {
			st.instructions.put(e.getKey(), s.pageUrl(e.getValue().name));
		}
		for (String[] t : TEXTS) {
			st.instructions.put(t[0], t[1]);
		}
		s.register("ClientUpdate2.Req", (req, resp, state) -> clientUpdate(s, req, resp, state));
		s.register("GetUserInstruction.Req", StartHandlers::getUserInstruction);
		s.register("GetActivePictures.Req", (req, resp, state) -> getActivePictures(s, resp, state));
		s.register("SelectPublicPic.Req", (req, resp, state) -> selectPublicPic(s, req, resp, state));
		s.register("QueryUserCash.Req", StartHandlers::queryUserCash);
		s.register("GetUserMugshot.Req", StartHandlers::getUserMugshot);
	}

	/** 按点分的数字比较版本号 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 版本更新：比请求的 version 新的版本都列出更新内容，有一个必须更新的就必须更新 */
	static void clientUpdate(BackendServer s, BackendRequest req, BackendResponse resp, BackendState state) {
		StartState st = state.part(StartState.class);
		List<Object> beans = new ArrayList<>();
		Release latest = null;
		boolean must = false;
		for (Release r : st.releases) {
			if (compareVersion(r.version, req.attr("version")) > 0) {
				beans.add(Json.map("updateContent", r.updateContent));
				must |= "y".equals(r.must);
				if (latest == null || compareVersion(r.version, latest.version) > 0) {
					latest = r;
				}
			}
		}
		resp.ok();
		if (latest == null) {
			resp.data(Json.result("0002", "已是最新版本", Json.list()));
			return;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("result", Json.map("resultCode", "0000", "message", "发现新版本"));
		data.put("resultBean", beans);
		data.put("summary", Json.map("version", latest.version, "updateUrl",
				s.address() + "download/imobpay-" + latest.version + ".apk", "must", must ? "y" : "n"));
		resp.data(Json.of(data));
	}

	/** 说明：各网页界面的地址与文字，连同客服电话与说明版本 */
	static void getUserInstruction(BackendRequest req, BackendResponse resp, BackendState state) {
		StartState st = state.part(StartState.class);
		List<Object> beans = new ArrayList<>();
		for (Map.Entry<String, String> e : st.instructions.entrySet()) {
			beans.add(Json.map("instrCode", e.getKey(), "instrContent", e.getValue()));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("result", Json.map("resultCode", "0000", "message", "查询成功"));
		data.put("summary", Json.map("appPhone", st.appPhone, "version", st.instrVersion));
		data.put("resultBean", beans);
		resp.ok();
		resp.data(Json.of(data));
	}

	/** 启动广告图 */
	static void getActivePictures(BackendServer s, BackendResponse resp, BackendState state) {
		List<Object> beans = new ArrayList<>();
		for (String image : state.part(StartState.class).activePictures) {
			beans.add(Json.map("goodpic", s.imageUrl(image)));
		}
		resp.ok();
		resp.data(Json.result("0000", "查询成功", beans));
	}

	/** 公共图片：flag 1 首页轮播，空为商城 */
	static void selectPublicPic(BackendServer s, BackendRequest req, BackendResponse resp, BackendState state) {
		List<Object> goods = new ArrayList<>();
		for (PublicPic p : state.part(StartState.class).publicPics) {
			if (p.flag.equals(req.param("flag"))) {
				goods.add(Json.map("goodstatus", p.goodstatus, "goodpic", s.imageUrl(p.image)));
			}
		}
		resp.ok();
		resp.data(Json.of(Json.map("listGoods", goods)));
	}

	/** 能否提现：余额大于零才能提现，否则 00A0 */
	static void queryUserCash(BackendRequest req, BackendResponse resp, BackendState state) {
		User u = state.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		if (state.part(Ledger.class).balance(u.customerId) > 0) {
			resp.ok("可以提现");
		} else {
			resp.fail("00A0", "暂无可提现金额");
		}
	}

	/** 头像：只需登录有效 */
	static void getUserMugshot(BackendRequest req, BackendResponse resp, BackendState state) {
		if (state.loggedIn(req, resp) != null) {
			resp.ok();
		}
	}
}
