/*
 * Holds a chip card's field 55 data and its card sequence number as hex strings, read from the
 * card and also used when writing back; toString prints both.
 */
package me.andpay.adriver.model;

/**
 * IC 卡读出的数据，也是回写用的数据
 */
public class ADriverICCardDataInfo {

	/** 55 域（十六进制） */
	private String icData;

	/** 卡片序列号（十六进制） */
	private String cardSeqNo;

	public String getIcData() {
		return icData;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	public String getCardSeqNo() {
		return cardSeqNo;
	}

	public void setCardSeqNo(String cardSeqNo) {
		this.cardSeqNo = cardSeqNo;
	}

	@Override
	public String toString() {
		return "icData=" + icData + ", cardSeqNo=" + cardSeqNo;
	}

}
