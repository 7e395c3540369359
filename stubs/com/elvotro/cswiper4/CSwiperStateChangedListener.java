/*
 * 读卡器SDK的替身（stand-in）：F2F 刷卡头（CSwiper）的状态回调。
 */
package com.elvotro.cswiper4;

public interface CSwiperStateChangedListener {

	void onCardSwipeDetected();

	void onDecodeCompleted(String formatID, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length,
			String randomNumber, String maskedPAN, String pan,
			String expiryDate, String cardHolderName, String mac,
			int CardType, byte[] SerialNo, byte[] IC55Data);

	void onDecodeError(DecodeResult decodeResult);

	void onDecodingStart();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int errorCode, String errorMessage);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	void EmvOperationWaitiing();

	void onICResponse(int resultCode, byte[] scriptResult, byte[] resultData);
}
