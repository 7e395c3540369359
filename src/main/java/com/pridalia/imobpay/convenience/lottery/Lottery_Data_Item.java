/*
 * Serializable model for one lottery ticket. It holds a single bet's type, count, info, decimal
 * form and amount, plus parallel lists for tickets with several number groups.
 */
package com.pridalia.imobpay.convenience.lottery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单张彩票数据模型
 */
public class Lottery_Data_Item implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 购买方式 
	 */
	public String type;
	/**
	 * 注数
	 */
	public String betCount;
	/**
	 * 投注信息 
	 */
	public String betInfo;
	/**
	 * 10进制的投注信息
	 */
	public String formatInfo;
	/**
	 * 投注金额
	 */
	public String amount;
	/**
	 * 投注数组信息 （多组选号 存储于数组中）
	 */
	public ArrayList<String> betArray ;
	/**
	 * 多组选号时 此数组存储 每一项所对应的“购买方式”
	 */
	public ArrayList<String> typeArray;
	/**
	 * 投注注数组 （多组选号 存储于数组中）
	 */
	public ArrayList<String> betcountArray;
	/**
	 * 10进制的投注信息数组 
	 */
	public ArrayList<String> formatArray;
	/**
	 * 投注金额数组 （多组选号 存储于数组中）
	 */
	public ArrayList<String> amountArray;
	/**
	 * 在列表中的位置
	 */
	public int index; 

	/**
	 * All five lists start empty, so callers can add to them without null checks. The single-bet
	 * strings stay null until they are set.
	 */
	public Lottery_Data_Item() {
		super();
		betArray= new ArrayList<String>();
		typeArray= new ArrayList<String>();
		betcountArray = new ArrayList<String>();
		formatArray  = new ArrayList<String>();
		amountArray = new ArrayList<String>();
	}
}
