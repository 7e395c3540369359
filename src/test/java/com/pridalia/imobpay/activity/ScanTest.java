/*
 * Opens the scanner from the main screen's QR icon and feeds it a synthetic camera frame carrying
 * a QR code. The decoded text must be shown on screen and returned as the activity's OK result,
 * with type TEXT. Tapping the result restores the hint for a rescan. A codeless image picked from
 * the album then yields only the not-found toast, and the hint stays.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.barcode.core.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestCase {

	@Test
	public void aCodeInTheCameraPreviewIsReadAndAPictureWithoutOneIsRefused() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onClick(main.findViewById(R.id.iv_2wm));
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		TextView result = (TextView) capture.findViewById(R.id.tv_result);

		// 预览出现后摄像头开始取帧；一帧（YUV，亮度在前）里有二维码
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		Camera camera = Camera.open();
		// The camera's preview size decides both the QR matrix size and the frame length, so every
		// module pixel lands on one frame byte.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("店铺:13800138060", BarcodeFormat.QR_CODE, size.width, size.height,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// A luma plane of width×height bytes is followed by half as many chroma bytes; at 640×480
		// that is 307200 + 153600 = 460800. Only the luma plane is written and the chroma bytes
		// stay zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luma 0 and light ones 255, giving the decoder full contrast.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		capture.onPreviewFrame(frame, camera);
		// Decoding finishes off the test thread, so the test waits for the text rather than
		// asserting at once.
		waitFor(() -> "店铺:13800138060".equals(result.getText().toString()));
		ShadowActivity shadow = shadowOf(capture);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("店铺:13800138060", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
		assertEquals("TEXT", shadow.getResultIntent().getStringExtra("SCAN_RESULT_TYPE"));

		// 点结果重新扫；从相册选一张没有码的图片，只提示
		result.performClick();
		assertEquals(capture.getString(R.string.shop_scan_hint), result.getText().toString());
		capture.findViewById(R.id.tv_right).performClick();
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File blank = new File(capture.getCacheDir(), "blank.png");
		// A new TYPE_INT_RGB image has all pixels zero, so the 60×60 picture is solid black and
		// holds no code.
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", blank);
		// The album pick is answered by hand with a file URI to the blank image.
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
		waitFor(() -> capture.getString(R.string.shop_scan_not_found).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(capture.getString(R.string.shop_scan_hint), result.getText().toString());
	}
}
