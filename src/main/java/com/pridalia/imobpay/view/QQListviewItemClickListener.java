/*
 * Callback that receives the int position of a clicked item.
 */
package com.pridalia.imobpay.view;

public interface QQListviewItemClickListener {
	
	public  void clickHappend(int position);

}
