/*
 * Exposes the four text fields of one statement row through getters only; no code in this class
 * assigns them.
 */
package com.pridalia.imobpay.bean;

/**
 * 收支明细列表中的一行
 */
public class TransactionDetailsInfo {
	private String shouming;// 说明
	private String money;// 金额
	private String time;// 时间
	private String state;// 状态

	public String getShouming() {
		return shouming;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	public String getState() {
		return state;
	}
}
