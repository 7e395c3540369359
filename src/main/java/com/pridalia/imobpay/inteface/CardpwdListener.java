/*
 * Callback taking one string; TransferSecondConfirmDialog passes "ok" or "cancel" through it.
 */
package com.pridalia.imobpay.inteface;

public interface CardpwdListener {
	public void getcardpwd(String cardPwd);
}
