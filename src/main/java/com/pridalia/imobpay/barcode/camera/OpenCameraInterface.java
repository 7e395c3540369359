/*
 * Single-method contract for obtaining a Camera, implemented by DefaultOpenCameraInterface.
 */
package com.pridalia.imobpay.barcode.camera;

import android.hardware.Camera;

/**
 * @category 打开摄像头接口
 *
 */
public interface OpenCameraInterface {
	Camera open();
}
