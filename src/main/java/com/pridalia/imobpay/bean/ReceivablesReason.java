/*
 * Groups five string values that describe one reason record: a customer id, a time stamp, a reason
 * id, a status and the reason text. They are set together through the full constructor or one at a
 * time through setters, and they are read back unchanged.
 */
package com.pridalia.imobpay.bean;

public class ReceivablesReason {
	String customerId;
	String timeStamp;
	String reasonId;
	String status;
	String reason;
	/**
	 * Every field stays null until a setter assigns it.
	 */
	public ReceivablesReason() {
	}
	public ReceivablesReason(String customerId, String timeStamp,
			String reasonId, String status, String reason) {
		super();
		this.customerId = customerId;
		this.timeStamp = timeStamp;
		this.reasonId = reasonId;
		this.status = status;
		this.reason = reason;
	}
	public String getCustomerId() {
		return customerId;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public String getReasonId() {
		return reasonId;
	}
	public String getStatus() {
		return status;
	}
	public String getReason() {
		return reason;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setReasonId(String reasonId) {
		this.reasonId = reasonId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	
}
