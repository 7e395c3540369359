/*
 * Default camera supplier: opens the first rear-facing camera through Camera.open().
 */
package com.pridalia.imobpay.barcode.camera;

import android.hardware.Camera;

/**
 * @category OpenCameraInterface接口默认实现，调用本地api打开摄像头
 *
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface{
	/**
	 * 打开摄像头
	 */
	@Override
	public Camera open() {
		return Camera.open();
	}
}
