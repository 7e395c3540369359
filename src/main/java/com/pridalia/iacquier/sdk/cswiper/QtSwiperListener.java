package com.pridalia.iacquier.sdk.cswiper;

/**
 * 刷卡器结果回调，由界面实现
 */
public interface QtSwiperListener {

	/**
	 * 刷卡器状态和读卡结果
	 * 
	 * @param respcode
	 *            结果码（如 131075 刷卡成功待输密码，131089 刷卡成功，131088 检测到设备）
	 * @param msg
	 *            提示信息
	 * @param devicetype
	 *            检测到的设备类型，没有时为 0
	 * @param data
	 *            卡信息、IC 数据等，没有时为空串
	 */
	public void onswiperResult(int respcode, String msg, int devicetype, String data);

	/**
	 * IC 卡回写结果
	 */
	public void onWriteResult(int respcode, String msg, int result, byte[] resuiltScript, byte[] data);

	/**
	 * IC 参数（公钥、AID）下载结果
	 */
	public void ondownloadResult(int respcode, String msg, int index, boolean result);
}
