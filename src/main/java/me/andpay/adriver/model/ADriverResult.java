/*
 * Base result of a device operation: a success flag, false until set, and an error code, null
 * until set; subclasses add their own data.
 */
package me.andpay.adriver.model;

/**
 * 驱动操作的结果
 */
public class ADriverResult {

	private boolean success;

	private String errorCode;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
