/*
 * Scans codes with the camera: once the preview surface exists and the activity is resumed, the
 * camera opens and one-shot preview callbacks deliver single frames. Each frame is decoded in a
 * background AsyncTask by one shared MultiFormatReader. A picture picked from the gallery or given
 * as the launch Intent's data follows the same path through an RGBLuminanceSource. The decoding
 * and hasResult flags gate requestFrame, so one decode runs at a time and grabbing stops after a
 * hit. handleDecode shows the text and sets the activity result, and tapping the result clears
 * hasResult and scanning resumes.
 */
package com.pridalia.imobpay.barcode.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.barcode.camera.OpenCameraManager;
import com.pridalia.imobpay.barcode.executor.AsyncTaskExecInterface;
import com.pridalia.imobpay.barcode.executor.AsyncTaskExecManager;
import com.pridalia.imobpay.barcode.executor.ResultHandler;
import com.pridalia.imobpay.tools.LOG;

import java.io.InputStream;

/**
 * 扫一扫：摄像头预览，取景框里的二维码/条码逐帧识别；也可以从相册选一张图片识别，
 * 或由启动的 Intent 带来图片地址（data）直接识别。
 * 识别结果显示在下方，并作为返回结果（SCAN_RESULT 内容、SCAN_RESULT_TYPE 类型）交给调用者；点结果重新扫描
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	/** 相册选图的请求码 */
	private static final int PICK_IMAGE = 1;
	/** 识别图片时的最大边长，过大的图片先缩小 */
	private static final int MAX_PICTURE_SIZE = 1024;

	SurfaceView preview_view;
	TextView tv_result;
	Camera camera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. The camera can only take a preview
	 * display once the surface exists, so until then onResume just waits for the callback.
	 */
	boolean hasSurface = false;
	/** 正在识别一帧（或一张图片），期间不取新的帧 */
	boolean decoding = false;
	/** 已经识别出结果，停止取帧 */
	boolean hasResult = false;
	/**
	 * decodeWithState reuses the reader's set-up state, so each task locks the reader and resets
	 * it afterwards.
	 */
	final MultiFormatReader reader = new MultiFormatReader();
	AsyncTaskExecInterface taskExec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_capture);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.shop_scan));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(getResources().getString(R.string.shop_album));
		tv_right.setOnClickListener(this);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_result.setOnClickListener(this);
		taskExec = new AsyncTaskExecManager().build();
		// A launch Intent that carries a data Uri is decoded as a picture at once, before any
		// camera frame arrives.
		Uri picture = getIntent().getData();
		if (picture != null) {
			decodePicture(picture);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		// If the surface survived the pause, surfaceCreated will not fire again, so the camera
		// must be started here.
		if (hasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		stopCamera();
		// If a surface exists, the callback stays so surfaceDestroyed can still clear hasSurface.
		// If not, it is removed so the next onResume's addCallback does not register it twice.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开摄像头开始预览，并取一帧识别
	 */
	private void startCamera(SurfaceHolder holder) {
		// When the camera is already open this returns at once, so a second call never opens a
		// second camera.
		if (camera != null) {
			return;
		}
		try {
			camera = new OpenCameraManager().build().open();
			// A null camera is treated like a failure: a toast is shown and no preview starts.
			if (camera == null) {
				LOG.showToast(this, getResources().getString(R.string.shop_camera_failed));
				return;
			}
			camera.setPreviewDisplay(holder);
			// This rotates only what is shown; the frame bytes passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that was opened before the failure, so it is not left held.
			stopCamera();
			LOG.showToast(this, getResources().getString(R.string.shop_camera_failed));
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The pending one-shot callback is cleared before release, so no frame is delivered
			// for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 取下一帧预览画面 */
	private void requestFrame() {
		// A one-shot callback delivers exactly one frame. The next frame is asked for only after a
		// decode fails or the user taps to rescan, so frames never queue behind a running decode.
		if (camera != null && !decoding && !hasResult) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera each time, so the luminance source matches the buffer's
		// dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * 识别一帧预览画面（YUV 格式，只用亮度部分）
	 */
	public void decodeFrame(byte[] data, int width, int height) {
		// The crop is the whole frame from the origin and is not mirrored. Only the first
		// width*height bytes, the Y plane, are read: a 640x480 frame uses 307200 bytes.
		decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
	}

	/**
	 * 识别一张图片
	 */
	public void decodePicture(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1024x768 bitmap needs 786432 ints. The Uri path keeps the longer
		// side within MAX_PICTURE_SIZE to bound this.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		decode(new RGBLuminanceSource(width, height, pixels));
	}

	/**
	 * 识别图片地址指向的图片
	 */
	public void decodePicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size until the longer side divided by it is at most 1024. For
			// 3000x2000: 3000/1 and 3000/2 are too large, 3000/4 is 750, so the sample size is 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A null bitmap, like any exception above, falls through to the not-found toast.
			if (bitmap != null) {
				decodePicture(bitmap);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOG.showToast(this, getResources().getString(R.string.shop_scan_not_found));
	}

	private void decode(LuminanceSource source) {
		// Set before the task starts, so requestFrame refuses new frames until onPostExecute
		// clears it.
		decoding = true;
		taskExec.execute(new DecodeTask(), source);
	}

	/** 在后台识别，识别不出返回 null */
	private class DecodeTask extends AsyncTask<LuminanceSource, Void, Result> {
		/** 识别的是图片（而不是预览帧） */
		private boolean isPicture;

		@Override
		protected Result doInBackground(LuminanceSource... sources) {
			// Pictures arrive as RGBLuminanceSource and frames as PlanarYUVLuminanceSource. The
			// flag decides whether a miss shows a toast.
			isPicture = sources[0] instanceof RGBLuminanceSource;
			synchronized (reader) {
				try {
					return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(sources[0])));
				} catch (ReaderException e) {
					// Not finding a code is not an error here; null tells onPostExecute to try
					// another frame.
					return null;
				} finally {
					reader.reset();
				}
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			// This runs on the UI thread. decoding must be cleared before requestFrame, or it
			// would refuse the next frame.
			decoding = false;
			if (result != null) {
				handleDecode(result);
			} else {
				if (isPicture) {
					LOG.showToast(CaptureActivity.this, getResources().getString(R.string.shop_scan_not_found));
				}
				// After a miss, whether from a frame or a picture, a new frame is requested if the
				// camera is open.
				requestFrame();
			}
		}
	}

	/**
	 * 显示识别结果，并作为返回结果
	 */
	private void handleDecode(Result rawResult) {
		// Stops requestFrame from fetching frames until the user taps the result to rescan.
		hasResult = true;
		ResultHandler resultHandler = new ResultHandler(ResultParser.parseResult(rawResult));
		tv_result.setText(resultHandler.getDisplayContents());
		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", rawResult.getText());
		data.putExtra("SCAN_RESULT_TYPE", resultHandler.getType().toString());
		// The activity stays open. The caller gets this result when the activity finishes, and a
		// later decode replaces it.
		setResult(RESULT_OK, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			Intent getImage = new Intent(Intent.ACTION_PICK);
			getImage.setType("image/*");
			startActivityForResult(getImage, PICK_IMAGE);
			break;
		case R.id.tv_result:
			// 重新扫描
			if (hasResult) {
				hasResult = false;
				tv_result.setText(getResources().getString(R.string.shop_scan_hint));
				requestFrame();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick is ignored.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decodePicture(data.getData());
		}
	}
}
