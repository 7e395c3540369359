/*
 * Holds one record of the credit-card delay query. Every value, len and bankNo included, is a
 * String stored exactly as set, with no parsing or validation, and null until its setter runs.
 */
package com.pridalia.imobpay.bean;

/**
 * 信用卡延迟查询（SelectCreditDelay）返回的一条记录
 */
public class CreditDelay {
	String bankNo;
	String cardTag2;
	String bankName;
	String len;
	String cardType;
	String bankId;
	String productId;

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public void setCardTag2(String cardTag2) {
		this.cardTag2 = cardTag2;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

}
