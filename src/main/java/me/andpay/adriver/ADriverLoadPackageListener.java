/*
 * Callbacks reporting progress, completion or an error code while an app package loads.
 */
package me.andpay.adriver;

public interface ADriverLoadPackageListener {
	
	public void onLoading(int progress);
	
	public void onLoadComplete();
	
	public void onLoadError(String errorCode);

}
