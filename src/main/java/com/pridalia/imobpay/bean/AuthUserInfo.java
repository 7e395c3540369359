/*
 * Serializable holder for five real-name verification fields: personal name, ID card number,
 * merchant name, business address and licence number. Each is a String with a plain getter and
 * setter, no validation, and null until set.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 实名认证资料：查看页解析后交给填写页（"AUTHINFO"）做预填
 */
public class AuthUserInfo implements Serializable {
	/**
	 * The fixed UID lets serialized copies deserialize while the fields stay compatible; raise it
	 * if they change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String name;// 真实姓名
	private String idcard;// 身份证号
	private String merchantname;// 商户名称
	private String merchantaddress;// 营业场所地址
	private String bussinessnumber;// 营业执照号码

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getMerchantname() {
		return merchantname;
	}

	public void setMerchantname(String merchantname) {
		this.merchantname = merchantname;
	}

	public String getMerchantaddress() {
		return merchantaddress;
	}

	public void setMerchantaddress(String merchantaddress) {
		this.merchantaddress = merchantaddress;
	}

	public String getBussinessnumber() {
		return bussinessnumber;
	}

	public void setBussinessnumber(String bussinessnumber) {
		this.bussinessnumber = bussinessnumber;
	}
}
