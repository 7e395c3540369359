/*
 * 读卡器SDK的替身（stand-in）：读卡器一条指令的应答。
 * 各字段由 SimulatedReader 按指令填写，没有的数据为 null。
 */
package com.elvotro.protol.android;

public class CommandReturn {

	/** 指令结果：0 成功，1 失败，10 用户取消密码输入，14 被退出指令中断 */
	public byte Return_Result;

	/** 设备应答的原始数据包 */
	public byte[] Return_RecvData;

	/** 卡号（ASCII） */
	public byte[] Return_CardNo;

	/** 卡号（BCD，奇数位末尾补 F） */
	public byte[] Return_ENCCardNo;

	/** 主账号（BCD） */
	public byte[] Return_PAN;

	/** 加密的二磁道数据块（24 字节），有三磁道时接在后面 */
	public byte[] Return_PSAMTrack;

	/** 加密的二磁道数据块 */
	public byte[] Return_Track2;

	/** 加密的三磁道数据块 */
	public byte[] Return_Track3;

	/** 加密的密码块（8 字节），未输密码时全为 FF */
	public byte[] Return_PSAMPIN;

	/** PSAM 卡号 */
	public byte[] Return_PSAMNo;

	/** 终端序列号 */
	public byte[] Return_TerSerialNo;

	/** MAC（8 字节） */
	public byte[] Return_PSAMMAC;

	/** 读卡时用的随机数 */
	public byte[] Return_PSAMRandom;

	/** 一、二、三磁道的长度 */
	public int[] trackLengths;

	/** 卡有效期 YYMM（ASCII） */
	public byte[] cardexpiryDate;

	/** 卡类型：0 磁条卡，1 IC 卡 */
	public int CardType;

	/** 卡片序列号（5F34） */
	public byte[] CardSerial;

	/** 持卡人验证结果（9F34） */
	public byte[] CVM;

	/** 55 域数据 */
	public byte[] emvDataInfo;

	/** IC 卡回写结果：0 卡片接受（TC），1 卡片拒绝（AAC） */
	public int resultIC;

	/** 发卡行脚本执行结果 */
	public byte[] resuiltScriptIC;

	/** 回写后卡片返回的数据 */
	public byte[] resuiltDataIC;

	/** 设备 KSN */
	public byte[] ksn;

	/** 终端参数（类型、ID、2 字节长度、值） */
	public byte[] terminalParameters;

	/** 终端时间（BCD yyyyMMddHHmmss） */
	public byte[] terminalTime;

	/** 存储区取出的数据 */
	public byte[] yeepayValue;
}
