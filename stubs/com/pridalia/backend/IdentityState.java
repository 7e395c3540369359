package com.pridalia.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.pridalia.backend.BackendState.User;

/**
 * 实名/商户认证区的状态：各客户上传的证件照片（按类型）、是否已签署认证协议（签名）、
 * 信用卡高级认证的卡片、担保申请；以及审核员、担保人在应用之外的处理（审核认证资料、审核信用卡、答复担保申请）。
 * 用 state.part(IdentityState.class) 取得；方法都是 synchronized。审核、答复这几项会读写用户与账户，
 * 从处理器之外调用时请先 synchronized(state)（与处理器相同的加锁次序）。
 */
public class IdentityState {

	/** 认证协议签名的订单号（UserSignatureUpload.Req 的 orderId） */
	public static final String ID_SIGN_ORDER = "IDSIGN";
	/** 会员费订单的商户号与产品号：开通、续费 */
	public static final String MEMBER_FEE_MERCHANT = "0002000028";
	public static final String BIND_PRODUCT = "0000000000";
	public static final String RENEW_PRODUCT = "0000000001";

	/** 证件照片的类型：身份证正面、反面、手持身份证照、营业执照 */
	public static final String PIC_FRONT = "01", PIC_BACK = "02", PIC_PORTRAIT = "03", PIC_LICENCE = "04";

	/** 信用卡高级认证的状态 */
	public static final String CARD_UNPAID = "-1", CARD_REVIEW = "0", CARD_ACTIVE = "1", CARD_REFUSED = "2",
			CARD_EXPIRED = "3";

	/** 担保申请的状态：待处理、已同意、已拒绝 */
	public static final String GUARANTEE_PENDING = "0", GUARANTEE_AGREED = "1", GUARANTEE_REFUSED = "2";

	/** 开通、续费一张卡的会员费（分） */
	public long bindFee = 9900;
	public long renewFee = 9900;
	/** 一个客户最多认证几张信用卡 */
	public int maxSeniorCards = 5;
	/** 会员有效期（月） */
	public int validMonths = 12;
	/** 到期前多少天起可以续费 */
	public int renewDays = 30;

	/** 信用卡高级认证的一张卡 */
	public static class SeniorCard {
		public String id;
		public String customerId;
		public String accountNo;
		/** 信用卡有效期（MM/YY），旧流程不填 */
		public String expiry = "";
		/** 卡片正面照片（PNG/JPEG） */
		public byte[] picture;
		public String status = CARD_UNPAID;
		public String rejectReason = "";
		/** 会员有效期截止（毫秒），认证通过后才有 */
		public long validUntil;
		/** 支付会员费的订单号 */
		public String feeOrderId = "";
		public long feePaid;
		/** 重新提交过（addFlag 1） */
		public boolean resubmitted;
		public long created;
	}

	/** 担保申请 */
	public static class Guarantee {
		public String id;
		/** 申请人、担保人的客户号 */
		public String applicantId;
		public String guarantorId;
		/** 申请人填的担保人姓名、手机号 */
		public String guarantorName;
		public String guarantorPhone;
		public String status = GUARANTEE_PENDING;
		/** 担保人拒绝的原因 */
		public String reason = "";
		/** 申请时间，格式 BackendState.TIME_FORMAT */
		public String time;
	}

	/** customerId -> 照片类型 -> 照片（JPEG） */
	private final Map<String, Map<String, byte[]>> pictures = new HashMap<>();
	/** 已签署认证协议的客户 */
	private final Set<String> signed = new HashSet<>();
	private final List<SeniorCard> cards = new ArrayList<>();
	private final List<Guarantee> guarantees = new ArrayList<>();
	private long nextCardId = 1;
	private long nextGuaranteeId = 1;

	// ---------------------------------------------------------------- 认证资料

	/** 认证状态的说明文字 */
	public static String tagDesc(int authenFlag) {
		switch (authenFlag) {
		case 1:
			return "待上传证件";
		case 2:
			return "资料审核中";
		case 3:
			return "已认证";
		case 4:
			return "审核失败";
		case 5:
			return "审核未通过";
		default:
			return "未认证";
		}
	}

	/** 设置认证状态及其说明 */
	public static void setFlag(User u, int flag) {
		u.authenFlag = flag;
		u.tagDesc = tagDesc(flag);
	}

	/** 该用户类型要上传的照片类型：个人三张，商户四张 */
	public static List<String> requiredPictures(String userType) {
		List<String> l = new ArrayList<>(List.of(PIC_FRONT, PIC_BACK, PIC_PORTRAIT));
		if ("01".equals(userType)) {
			l.add(PIC_LICENCE);
		}
		return l;
	}

	/** 记下客户签署了认证协议（认证签名已上传） */
	public synchronized void identitySigned(String customerId) {
		signed.add(customerId);
	}

	public synchronized boolean hasIdentitySignature(String customerId) {
		return signed.contains(customerId);
	}

	public synchronized void putPicture(String customerId, String type, byte[] jpeg) {
		pictures.computeIfAbsent(customerId, k -> new LinkedHashMap<>()).put(type, jpeg);
	}

	/** 客户某类型的照片，没有时为 null */
	public synchronized byte[] picture(String customerId, String type) {
		Map<String, byte[]> m = pictures.get(customerId);
		return m == null ? null : m.get(type);
	}

	public synchronized void clearPictures(String customerId) {
		pictures.remove(customerId);
	}

	/**
	 * 资料、照片、签名齐了的待补充用户转为待审核（2）
	 */
	public synchronized void refresh(User u) {
		if (u.authenFlag != 1) {
			return;
		}
		for (String type : requiredPictures(u.userType)) {
			if (picture(u.customerId, type) == null) {
				return;
			}
		}
		if (hasIdentitySignature(u.customerId)) {
			setFlag(u, 2);
		}
	}

	/**
	 * 审核员审核待审核（2）的认证资料：通过为已认证（3）；不通过为审核失败（4），记下原因，照片须重新上传
	 */
	public synchronized void review(User u, boolean pass, String reason) {
		if (u.authenFlag != 2) {
			throw new IllegalStateException("资料不在审核中：" + u.phone);
		}
		if (pass) {
			setFlag(u, 3);
			u.remark = "";
		} else {
			setFlag(u, 4);
			u.remark = reason;
			clearPictures(u.customerId);
		}
	}

	// ---------------------------------------------------------------- 信用卡高级认证

	public synchronized SeniorCard card(String customerId, String id) {
		for (SeniorCard c : cards) {
			if (c.customerId.equals(customerId) && c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** 按卡号找卡（任何客户的） */
	public synchronized SeniorCard cardByNumber(String accountNo) {
		for (SeniorCard c : cards) {
			if (c.accountNo.equals(accountNo)) {
				return c;
			}
		}
		return null;
	}

	/** 客户的卡，先认证的在前 */
	public synchronized List<SeniorCard> cards(String customerId) {
		List<SeniorCard> l = new ArrayList<>();
		for (SeniorCard c : cards) {
			if (c.customerId.equals(customerId)) {
				l.add(c);
			}
		}
		return l;
	}

	public synchronized SeniorCard addCard(String customerId, String accountNo) {
		SeniorCard c = new SeniorCard();
		c.id = String.valueOf(nextCardId++);
		c.customerId = customerId;
		c.accountNo = accountNo;
		c.created = System.currentTimeMillis();
		cards.add(c);
		return c;
	}

	public synchronized boolean removeCard(SeniorCard c) {
		return cards.remove(c);
	}

	/** 卡现在的状态：已认证的过了有效期即为已失效 */
	public synchronized String status(SeniorCard c) {
		if (CARD_ACTIVE.equals(c.status) && System.currentTimeMillis() > c.validUntil) {
			return CARD_EXPIRED;
		}
		return c.status;
	}

	/** 已认证且离到期不到 renewDays 天，可以续费 */
	public synchronized boolean renewable(SeniorCard c) {
		return CARD_ACTIVE.equals(status(c))
				&& c.validUntil - System.currentTimeMillis() <= renewDays * 24L * 3600 * 1000;
	}

	/** 有效期顺延 validMonths 个月（从原截止日或今天，取较晚者） */
	public synchronized void extend(SeniorCard c) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Math.max(c.validUntil, System.currentTimeMillis()));
		cal.add(Calendar.MONTH, validMonths);
		c.validUntil = cal.getTimeInMillis();
	}

	/**
	 * 审核员审核已付会员费（审核中）的卡：通过则开始会员有效期；不通过记下原因，会员费退回账户余额
	 */
	public synchronized void reviewCard(BackendState st, SeniorCard c, boolean pass, String reason) {
		if (!CARD_REVIEW.equals(c.status)) {
			throw new IllegalStateException("卡片不在审核中：" + c.accountNo);
		}
		if (pass) {
			c.status = CARD_ACTIVE;
			c.validUntil = 0;
			extend(c);
			c.rejectReason = "";
		} else {
			c.status = CARD_REFUSED;
			c.rejectReason = reason;
			st.part(Ledger.class).credit(c.customerId, c.feePaid);
			c.feePaid = 0;
		}
	}

	/** 客户还在用的卡（不含审核未通过、已失效的）的张数 */
	public synchronized int liveCards(String customerId) {
		int n = 0;
		for (SeniorCard c : cards(customerId)) {
			String s = status(c);
			if (CARD_UNPAID.equals(s) || CARD_REVIEW.equals(s) || CARD_ACTIVE.equals(s)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int activeCards(String customerId) {
		int n = 0;
		for (SeniorCard c : cards(customerId)) {
			if (CARD_ACTIVE.equals(status(c))) {
				n++;
			}
		}
		return n;
	}

	/** 日期显示 yyyy-MM-dd */
	static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	// ---------------------------------------------------------------- 担保

	public synchronized Guarantee addGuarantee(String applicantId, String guarantorId, String name, String phone) {
		Guarantee g = new Guarantee();
		g.id = String.valueOf(nextGuaranteeId++);
		g.applicantId = applicantId;
		g.guarantorId = guarantorId;
		g.guarantorName = name;
		g.guarantorPhone = phone;
		g.time = BackendState.now();
		guarantees.add(g);
		return g;
	}

	/** 向担保人提出的申请，新的在前；status 为 null 时不分状态 */
	public synchronized List<Guarantee> guaranteesTo(String guarantorId, String status) {
		List<Guarantee> l = new ArrayList<>();
		for (int i = guarantees.size() - 1; i >= 0; i--) {
			Guarantee g = guarantees.get(i);
			if (g.guarantorId.equals(guarantorId) && (status == null || status.equals(g.status))) {
				l.add(g);
			}
		}
		return l;
	}

	/** 申请人提出的申请，新的在前 */
	public synchronized List<Guarantee> guaranteesFrom(String applicantId) {
		List<Guarantee> l = new ArrayList<>();
		for (int i = guarantees.size() - 1; i >= 0; i--) {
			if (guarantees.get(i).applicantId.equals(applicantId)) {
				l.add(guarantees.get(i));
			}
		}
		return l;
	}

	/**
	 * 担保人答复一个待处理的申请。同意：记为申请人的担保方，审核失败（4）的申请人因此通过认证；
	 * 拒绝：记下原因，审核失败的申请人的失败原因改为担保人的拒绝原因
	 */
	public synchronized void answerGuarantee(BackendState st, Guarantee g, boolean agree, String reason) {
		if (!GUARANTEE_PENDING.equals(g.status)) {
			throw new IllegalStateException("担保申请已处理：" + g.id);
		}
		User applicant = st.userById(g.applicantId);
		if (agree) {
			g.status = GUARANTEE_AGREED;
			applicant.guarantorId = g.guarantorId;
			if (applicant.authenFlag == 4) {
				setFlag(applicant, 3);
				applicant.remark = "";
			}
		} else {
			g.status = GUARANTEE_REFUSED;
			g.reason = reason;
			if (applicant.authenFlag == 4) {
				applicant.remark = "担保人" + g.guarantorName + "拒绝担保：" + reason;
			}
		}
	}
}
