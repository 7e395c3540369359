/*
 * Serializable holder for one shipping address. Every field is a String with a plain getter and
 * setter and no checks, so splitting the address and comparing status is left to callers.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 收货地址，address 为 省|市|区|详细地址，status 为 1 时是默认地址
 */
public class AddressBean implements Serializable {
	/**
	 * The fixed UID lets objects serialized earlier read back while the fields stay compatible;
	 * change it after incompatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	String id;
	String contactName;// 联系人
	String contactPhone;// 联系电话
	String postalCode;// 邮政编码
	String address;// 地址
	String status;// 状态

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
