/*
 * Callback contract through which a swiper adapter reports plug state, detection, swipe, decode,
 * IC and card-number events to the app. CElvotroSwiper calls it both from device callbacks and
 * from its own worker threads, so implementations can be invoked off the calling thread.
 */
package com.pridalia.iacquier.sdk.cswiper;

public interface CSwiperStateListener
{
	public void onDevicePlugged();

	public void onDeviceUnplugged();

	/**
	 * CElvotroSwiper forwards a timeout here only after detection has succeeded; earlier timeouts
	 * drive its retries instead.
	 */
	public void onTimeout();

	public void onWaitingForDevice();

	public void onWaitingForCardSwipe();

	public void EmvOperationWaitiing();

	public void onCardSwipeDetected();

	public void onWaitingForICCardSwipe();
	
	/**
	 * CElvotroSwiper uses the longer overload below, which also carries the MAC, card type, serial
	 * number and IC 55 data.
	 */
	public void onDecodeCompleted(String formatID, String ksn, String encTracks,int track1Length, int track2Length, int track3Length, String randomNumber,
			String maskedPAN, String pan, String expiryDate, String cardHolderName);

	public void onDecodingStart();

	public void onError(int errorCode,String errorMessage);

	public void onDecodeError(String errInfo);

	public void onInterrupted();
	
	public void onICResponse(int mode, byte[] requestCdus, byte[] responseCdus);

	public void onNoDeviceDetected();

	/**
	 * Sent after both command types have failed to yield a KSN.
	 */
	public void onDetecteError();

	public void onDetected();

	public void onDecodeCompleted(String formatID, String ksn, String encTracks,
		int track1Length, int track2Length, int track3Length,
		String randomNumber, String maskedPAN, String pan,
		String expiryDate, String cardHolderName, String mac,
		int CardType, byte[] SerialNo, byte[] IC55Data);
		
    /**
     * Sent when a detection attempt starts from the idle state, before any KSN read.
     */
    public void onDetectStart();
    public void onGetCardNoCompleted(String cardno);
    
    /**
     * Sent when the FSK card-number read returns nothing.
     */
    public void onCancelTimeout();
    public void onGetKsnCompleted(String ksn);
}
