/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 读到的卡片信息
 */
public class MposCardInfo {

	private String icAccount;
	private byte[] encrypPin;
	private byte[] track2Data;
	private byte[] track3Data;
	private String icCardSeqNumber;
	private boolean icCard;
	private String icCardExpDate;
	private byte[] icAID;
	private byte[] icATC;
	private byte[] icTVR;
	private byte[] icTC;
	private String icAPPLAB;
	private String icAPPNM;
	private byte[] icTSI;
	private byte[] icTag55Data;

	public String getIcAccount() {
		return icAccount;
	}

	public void setIcAccount(String icAccount) {
		this.icAccount = icAccount;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public void setEncrypPin(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}

	public byte[] getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(byte[] track2Data) {
		this.track2Data = track2Data;
	}

	public byte[] getTrack3Data() {
		return track3Data;
	}

	public void setTrack3Data(byte[] track3Data) {
		this.track3Data = track3Data;
	}

	public String getIcCardSeqNumber() {
		return icCardSeqNumber;
	}

	public void setIcCardSeqNumber(String icCardSeqNumber) {
		this.icCardSeqNumber = icCardSeqNumber;
	}

	public boolean isICCard() {
		return icCard;
	}

	public void setICCard(boolean icCard) {
		this.icCard = icCard;
	}

	public String getIcCardExpDate() {
		return icCardExpDate;
	}

	public void setIcCardExpDate(String icCardExpDate) {
		this.icCardExpDate = icCardExpDate;
	}

	public byte[] getIcAID() {
		return icAID;
	}

	public void setIcAID(byte[] icAID) {
		this.icAID = icAID;
	}

	public byte[] getIcATC() {
		return icATC;
	}

	public void setIcATC(byte[] icATC) {
		this.icATC = icATC;
	}

	public byte[] getIcTVR() {
		return icTVR;
	}

	public void setIcTVR(byte[] icTVR) {
		this.icTVR = icTVR;
	}

	public byte[] getIcTC() {
		return icTC;
	}

	public void setIcTC(byte[] icTC) {
		this.icTC = icTC;
	}

	public String getIcAPPLAB() {
		return icAPPLAB;
	}

	public void setIcAPPLAB(String icAPPLAB) {
		this.icAPPLAB = icAPPLAB;
	}

	public String getIcAPPNM() {
		return icAPPNM;
	}

	public void setIcAPPNM(String icAPPNM) {
		this.icAPPNM = icAPPNM;
	}

	public byte[] getIcTSI() {
		return icTSI;
	}

	public void setIcTSI(byte[] icTSI) {
		this.icTSI = icTSI;
	}

	public byte[] getIcTag55Data() {
		return icTag55Data;
	}

	public void setIcTag55Data(byte[] icTag55Data) {
		this.icTag55Data = icTag55Data;
	}
}
