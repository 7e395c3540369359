/*
 * Callbacks a card-reader driver delivers during a user operation: waiting for a swipe, IC card
 * reading and its result, PIN entry, and the end states of completion, cancellation, user error or
 * timeout.
 */
package me.andpay.adriver;

import me.andpay.adriver.model.ADriverOperateResult;

public interface ADriverListener {
	
	public void onWaitingSwipe(String msg);
	
	public void onICSwipeRefuse();
	
	public void onICReading();
	
	public void onICFinished(boolean dataCorrect, String msg);
	
	public void onWaitInputPassword(String msg, String performance);
	
	public void onInputPasswordTimeout();
	
	public void onOperateComplete(ADriverOperateResult operateResult);
	
	public void onUserOperateError(String errorCode);
	
	public void onOperateCancel();
	
	public void onSwiperTimeout();
	
}
