/*
 * Serializable record of one transaction whose fields are all strings, passed between screens as
 * an Intent extra. SignRequisitions reads it from the "detailInfo" extra, so the class must stay
 * Serializable. Nothing here parses or checks the values: amounts, dates and coordinates are shown
 * or sent exactly as they arrive.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 交易明细（收支明细、签购单共用），各字段由服务器以“名称|值”的形式给出
 */
public class TradeDetailInfo implements Serializable {

	/**
	 * Fixed at 1 so that a copy written into an Intent reads back into this class; change it only
	 * when the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * SignRequisitions sends this as the upload's order ID when the slip info gives none.
	 */
	private String orderId;// 订单号
	private String merchantId;// 商户号
	private String transName;// 交易名称
	/**
	 * SignRequisitions shows this only when it is non-empty, and masks it through
	 * StringUnit.cardJiaMi first.
	 */
	private String account;// 卡号
	private String account2;// 收款账户
	/**
	 * The slip view shows this as is, with no money formatting.
	 */
	private String amount;// 交易金额
	private String bizAmount;// 业务金额
	private String fee;// 手续费
	private String localDate;// 交易日期
	private String localTime;// 交易时间
	private String localLogNo;// 交易流水号
	private String termId;// 终端编号
	/**
	 * Used as the upload's merchant ID when the slip info gives none; a null or empty value is
	 * then sent as "0".
	 */
	private String branchId;// 商户编号
	private String branchName;// 商户名称
	private String payType;// 支付方式
	private String status;// 交易状态
	/**
	 * When non-empty, SignRequisitions loads the signature image from this value; otherwise it
	 * shows the no-signature text.
	 */
	private String signPic;// 签名图片地址
	private String mobileno;// 手机号
	private String deawstatus;// 提款状态
	private String paytag;// 支付标识
	/**
	 * Longitude and latitude are sent with the signature upload, and null or empty values go out
	 * as "0".
	 */
	private String longitude;// 签名时的经度
	private String latitude;// 签名时的纬度

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getTransName() {
		return transName;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount2() {
		return account2;
	}

	public void setAccount2(String account2) {
		this.account2 = account2;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBizAmount() {
		return bizAmount;
	}

	public void setBizAmount(String bizAmount) {
		this.bizAmount = bizAmount;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getLocalDate() {
		return localDate;
	}

	public void setLocalDate(String localDate) {
		this.localDate = localDate;
	}

	public String getLocalTime() {
		return localTime;
	}

	public void setLocalTime(String localTime) {
		this.localTime = localTime;
	}

	public String getLocalLogNo() {
		return localLogNo;
	}

	public void setLocalLogNo(String localLogNo) {
		this.localLogNo = localLogNo;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSignPic() {
		return signPic;
	}

	public void setSignPic(String signPic) {
		this.signPic = signPic;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getDeawstatus() {
		return deawstatus;
	}

	public void setDeawstatus(String deawstatus) {
		this.deawstatus = deawstatus;
	}

	public String getPaytag() {
		return paytag;
	}

	public void setPaytag(String paytag) {
		this.paytag = paytag;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
