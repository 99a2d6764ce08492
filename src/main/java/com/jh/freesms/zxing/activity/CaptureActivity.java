package com.jh.freesms.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jh.app.util.BaseToast;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;

import java.io.IOException;

/**
 * 二维码扫描界面：从摄像头预览帧中识别二维码，识别后跳转到EmptyActivity显示结果
 * @see com.jh.freesms.zxing.activity.EmptyActivity
 */
public class CaptureActivity extends BaseCollectActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private int previewWidth;
	private int previewHeight;

	/** 识别在后台线程中进行，识别中的帧之后到达的帧被丢弃 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private volatile boolean decoding;
	private volatile boolean finished;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		Button backButton = (Button) findViewById(R.id.capture_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// 2.x 设备上预览需要 push buffers 类型
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		finished = false;
		decodeThread = new HandlerThread("qrcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		decodeThread.quit();
		decodeThread = null;
		decodeHandler = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 预览尺寸取自相机参数，与界面尺寸无关，这里不用处理
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.setDisplayOrientation(90);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			BaseToast.getInstance(this, getString(R.string.capture_camera_fail)).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || finished || decodeHandler == null || data == null) {
			return;
		}
		decoding = true;
		final int width = previewWidth;
		final int height = previewHeight;
		decodeHandler.post(new Runnable() {

			public void run() {
				final String text = decode(data, width, height);
				decoding = false;
				if (text != null) {
					runOnUiThread(new Runnable() {

						public void run() {
							onDecoded(text);
						}
					});
				}
			}
		});
	}

	/**
	 * 识别一帧 NV21 预览数据，只用亮度部分
	 * @return 二维码内容，没有识别出时返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void onDecoded(String text) {
		// 已暂停或已识别过的不再处理
		if (finished || decodeHandler == null) {
			return;
		}
		finished = true;
		closeCamera();
		Intent intent = new Intent(this, EmptyActivity.class);
		intent.putExtra("QRCodeStr", text);
		startActivity(intent);
		finish();
	}
}
