/*
 * Carries the details printed on one card transaction slip: merchant and terminal ids, issuing and
 * acquiring bank, account, two trade-type labels, validity, batch, serial, authorization and
 * reference numbers, date, order id, operator and amount. Every field is a String, and the paired
 * getters and setters pass values through with no parsing or checks. It implements Serializable so
 * a whole slip can be written out and read back as one object, for example as an Intent extra.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class TradeSignSlipInfo implements Serializable {

	/**
	 * The fixed version id keeps a slip that was written earlier readable after later changes to
	 * this class, as long as the field layout stays compatible and the value is left at 1L.
	 */
	private static final long serialVersionUID = 1L;
	private String hostMerchantName;// 商户名称
	private String acqMerchantId;// 商户编号
	private String acqTermId;// 终端号
	private String bankNo;// 发卡行ID
	private String bankName; // 发卡行名称
	private String account; // 帐号
	private String acqBranchName;// 收单行名称
	private String tradeType;// 交易类型
	/**
	 * A second trade-type label kept apart from tradeType, so that two type texts can be shown or
	 * stored side by side.
	 */
	private String tradeType2; // 交易类型2
	private String valid;// 有效期
	private String batchNo;// 批次号
	private String hostLogNo; // 流水号
	private String hostAuthCode;// 授权号
	private String date;// 日期
	private String orderId;// 订单号
	private String hostRefNo;// 参考号
	private String operatorNum;// 操作员号
	/**
	 * The amount is kept as text like every other field, and no format, unit or range is enforced
	 * on it here.
	 */
	private String amount;

	/**
	 * Every getter returns the field exactly as stored, so it returns null for any value that no
	 * setter has assigned.
	 */
	public String getHostMerchantName() {
		return hostMerchantName;
	}

	public void setHostMerchantName(String hostMerchantName) {
		this.hostMerchantName = hostMerchantName;
	}

	public String getAcqMerchantId() {
		return acqMerchantId;
	}

	public void setAcqMerchantId(String acqMerchantId) {
		this.acqMerchantId = acqMerchantId;
	}

	public String getAcqTermId() {
		return acqTermId;
	}

	public void setAcqTermId(String acqTermId) {
		this.acqTermId = acqTermId;
	}

	public String getOperatorNum() {
		return operatorNum;
	}

	public void setOperatorNum(String operatorNum) {
		this.operatorNum = operatorNum;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAcqBranchName() {
		return acqBranchName;
	}

	public void setAcqBranchName(String acqBranchName) {
		this.acqBranchName = acqBranchName;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getHostLogNo() {
		return hostLogNo;
	}

	public void setHostLogNo(String hostLogNo) {
		this.hostLogNo = hostLogNo;
	}

	public String getHostAuthCode() {
		return hostAuthCode;
	}

	public void setHostAuthCode(String hostAuthCode) {
		this.hostAuthCode = hostAuthCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getHostRefNo() {
		return hostRefNo;
	}

	public void setHostRefNo(String hostRefNo) {
		this.hostRefNo = hostRefNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTradeType2() {
		return tradeType2;
	}

	public void setTradeType2(String tradeType2) {
		this.tradeType2 = tradeType2;
	}

}
