/*
 * Holds the fields of one server reply as plain strings, each private field with its own getter
 * and setter, so a parser can fill them by name and screens can read them back. No field is
 * initialised or checked, so any value the reply did not carry stays null. Amounts, flags and
 * codes also stay as text until a caller converts them. The object links to no other class and
 * does nothing beyond storing the values.
 */
package com.pridalia.imobpay.qtpayparams;

/**
 * 服务端应答报文（PridaLia 节点）的内容，由 XmlParse.getXmlList 按同名子节点填充。
 */
public class PridaLiaResult {

	/** 应答码，0000 成功 */
	private String respCode;
	/** 应答描述 */
	private String respDesc;
	/** 业务数据（JSON 文字） */
	private String data;
	/** 登录令牌 */
	private String token;
	/** 用户编号 */
	private String customerId;
	/** 手机号 */
	private String mobileNo;
	/** 用户名 */
	private String userName;
	/** 真实姓名 */
	private String realName;
	/** 商户名称 */
	private String merchantName;
	/** 邮箱 */
	private String email;
	/** 证件号码 */
	private String certPid;
	/** 证件类型 */
	private String certType;
	/** 用户类型 */
	private String userType;
	/** 认证状态 */
	private String authenFlag;
	/** 用户标签说明 */
	private String tagDesc;
	/** 交易流水号 */
	private String transLogNo;
	/** 订单号 */
	private String orderId;
	/** 订单金额（分） */
	private String orderAmt;
	/** 实付金额（分） */
	private String realAmt;
	/** 支付状态 */
	private String payStatus;
	/** 交易说明 */
	private String tradeDesc;
	/** IC 卡回写数据 */
	private String icData;
	/** 余额（分） */
	private String balance;
	/** 可用余额（分） */
	private String availableAmt;
	/** 可提现余额（分） */
	private String cashAvailableAmt;
	/** 银行编号 */
	private String bankId;
	/** 银行名称 */
	private String bankName;
	/** 原有文字 */
	private String oldText;

	/**
	 * Returns null when the reply held no response code, so compare by calling equals on the
	 * expected code text rather than on this value.
	 */
	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	/**
	 * The business payload stays unparsed text; turning it into JSON, and handling null or
	 * malformed text, is left to the caller.
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCertPid() {
		return certPid;
	}

	public void setCertPid(String certPid) {
		this.certPid = certPid;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getAuthenFlag() {
		return authenFlag;
	}

	public void setAuthenFlag(String authenFlag) {
		this.authenFlag = authenFlag;
	}

	public String getTagDesc() {
		return tagDesc;
	}

	public void setTagDesc(String tagDesc) {
		this.tagDesc = tagDesc;
	}

	public String getTransLogNo() {
		return transLogNo;
	}

	public void setTransLogNo(String transLogNo) {
		this.transLogNo = transLogNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * The amount text is returned as received, in fen; a caller showing yuan divides by 100, so
	 * "1250" becomes 12.50.
	 */
	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getTradeDesc() {
		return tradeDesc;
	}

	public void setTradeDesc(String tradeDesc) {
		this.tradeDesc = tradeDesc;
	}

	/**
	 * Returned as stored, so any card-side processing gets the same text the parser set.
	 */
	public String getIcData() {
		return icData;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	/**
	 * As with the other amount getters, nothing is parsed here, and a missing balance is null, not
	 * zero.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAvailableAmt() {
		return availableAmt;
	}

	public void setAvailableAmt(String availableAmt) {
		this.availableAmt = availableAmt;
	}

	public String getCashAvailableAmt() {
		return cashAvailableAmt;
	}

	public void setCashAvailableAmt(String cashAvailableAmt) {
		this.cashAvailableAmt = cashAvailableAmt;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getOldText() {
		return oldText;
	}

	public void setOldText(String oldText) {
		this.oldText = oldText;
	}
}
