/*
 * Provides the camera-opening implementation through PlatformSupportManager, whose build() here
 * returns the DefaultOpenCameraInterface passed in.
 */
package com.pridalia.imobpay.barcode.camera;

import com.pridalia.imobpay.barcode.executor.PlatformSupportManager;

/**
 * 取得打开摄像头的实现（默认调用本地 api）
 */
public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

	public OpenCameraManager() {
		super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
	}
}
