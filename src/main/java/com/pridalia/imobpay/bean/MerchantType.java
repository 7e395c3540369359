/*
 * Serializable holder for one merchant category, all as Strings: merchant number, category number
 * and name, status and product number. Each value is null until set and is not checked.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 收款商户类别
 */
public class MerchantType implements Serializable {

	/**
	 * The fixed UID lets serialized instances read back across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String merchantId;// 商户号
	private String merchantType;// 商户类别编号
	private String merchantValue;// 商户类别名称
	private String status;// 状态
	private String productId;// 产品编号

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(String merchantType) {
		this.merchantType = merchantType;
	}

	public String getMerchantValue() {
		return merchantValue;
	}

	public void setMerchantValue(String merchantValue) {
		this.merchantValue = merchantValue;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
