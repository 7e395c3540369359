/*
 * Serializable record of one bank card. Every value is kept as a String, ids, dates, flags and
 * fees included, so nothing is parsed or range-checked here. Any field not set stays null. Bank,
 * province, city and branch are each held as a separate id and name.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 银行卡信息（提款卡、转账卡、信用卡、高级认证卡共用）
 */
public class BankCardInfo implements Serializable {

	/**
	 * The fixed UID lets serialized cards read back while the field layout stays compatible;
	 * adding or removing fields incompatibly calls for a new value.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 卡记录编号
	private String name;// 持卡人姓名
	/**
	 * Kept as text, so leading zeros and numbers longer than a long can hold are kept exactly as
	 * given.
	 */
	private String accountNo;// 卡号
	private String bankId;// 银行编号
	private String bankName;// 银行名称
	/**
	 * Each id has a matching name field, but the setters do not keep them in step. A caller that
	 * changes one must also set the other, or the pair disagrees.
	 */
	private String bankProvinceId;// 开户省编号
	private String bankProvince;// 开户省
	private String bankCityId;// 开户市编号
	private String bankCity;// 开户市
	/**
	 * The branch is also an id and name pair, set independently like the province and city.
	 */
	private String branchBankId;// 支行编号
	private String branchBankName;// 支行名称
	private String cardIdx;// 卡索引
	private String flagInfo;// 卡标识
	private String remark;// 备注
	private String cardHolder;// 持卡人
	/**
	 * Stored as given. Nothing here checks its format or that it matches name or cardHolder.
	 */
	private String customerPid;// 持卡人身份证号
	/**
	 * Repayment day, expiry and fee date are all plain text, so any date handling happens in
	 * callers.
	 */
	private String repaydate;// 还款日
	private String type;// 卡类型
	private String creditCardTime;// 信用卡有效期
	private String addFlag;// 添加标识
	/**
	 * status holds the code and statusDesc its text. The class does not tie them together, so both
	 * are set separately.
	 */
	private String status;// 审核状态
	private String statusDesc;// 状态说明
	private String rejectReason;// 驳回原因
	/**
	 * A String rather than a boolean, so its meaning depends on the exact text set, and null when
	 * never set.
	 */
	private String renewFee;// 是否需续费
	private String feeDate;// 缴费日期
	private String feeDesc;// 费用说明

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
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

	public String getBankProvinceId() {
		return bankProvinceId;
	}

	public void setBankProvinceId(String bankProvinceId) {
		this.bankProvinceId = bankProvinceId;
	}

	public void setBankProvince(String bankProvince) {
		this.bankProvince = bankProvince;
	}

	public String getBankCityId() {
		return bankCityId;
	}

	public void setBankCityId(String bankCityId) {
		this.bankCityId = bankCityId;
	}

	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}

	public String getBranchBankId() {
		return branchBankId;
	}

	public void setBranchBankId(String branchBankId) {
		this.branchBankId = branchBankId;
	}

	public String getBranchBankName() {
		return branchBankName;
	}

	public void setBranchBankName(String branchBankName) {
		this.branchBankName = branchBankName;
	}

	public String getCardIdx() {
		return cardIdx;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public String getFlagInfo() {
		return flagInfo;
	}

	public void setFlagInfo(String flagInfo) {
		this.flagInfo = flagInfo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getCustomerPid() {
		return customerPid;
	}

	public void setCustomerPid(String customerPid) {
		this.customerPid = customerPid;
	}

	public String getRepaydate() {
		return repaydate;
	}

	public void setRepaydate(String repaydate) {
		this.repaydate = repaydate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreditCardTime(String creditCardTime) {
		this.creditCardTime = creditCardTime;
	}

	public void setAddFlag(String addFlag) {
		this.addFlag = addFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public String getRenewFee() {
		return renewFee;
	}

	public void setRenewFee(String renewFee) {
		this.renewFee = renewFee;
	}

	public void setFeeDate(String feeDate) {
		this.feeDate = feeDate;
	}

	public String getFeeDesc() {
		return feeDesc;
	}

	public void setFeeDesc(String feeDesc) {
		this.feeDesc = feeDesc;
	}
}
