/*
 * Holds one payment item under a merchant category as Strings, linked to a merchant number and
 * product number. Every value is null until its setter runs.
 */
package com.pridalia.imobpay.bean;

/**
 * 商户类别下的收款项目
 */
public class MerchantTypeInfo {
	private String merchantId;// 商户号
	private String merchantName;// 项目名称
	private String id;// 项目编号
	private String status;// 状态
	private String productId;// 产品编号

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
