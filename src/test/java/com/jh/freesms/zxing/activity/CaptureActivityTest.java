package com.jh.freesms.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.setting.ui.activity.MoreActivityTest;

/**
 * Scan from More: the camera delivers preview frames, CaptureActivity decodes the QR code in one and EmptyActivity
 * shows its text; a frame without a code is passed over.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** An NV21 preview frame of the camera's size: white, with the QR code of text (if any) at its left. */
	private static byte[] frame(int width, int height, String text) throws Exception {
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 128); // grey chroma
		Arrays.fill(nv21, 0, width * height, (byte) 235);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < height; x++) {
					if (code.get(x, y)) {
						nv21[y * width + x] = 16;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void aFrameHoldingACodeShowsItsText() throws Exception {
		StandIns.started();
		CaptureActivity capture = MoreActivityTest.open(R.id.sweep_to_sweep, CaptureActivity.class);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
		assertTrue(StandIns.waitFor(() -> !ReflectionHelpers.<Boolean>getField(capture, "decoding")));
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());

		String text = "http://freesms.example/card/13800000000";
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, text));
		assertTrue(StandIns.waitFor(capture::isFinishing));
		assertTrue(shadowOf(camera).isReleased());
		EmptyActivity result = Robolectric.buildActivity(EmptyActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
		assertEquals(text, ((TextView) result.findViewById(R.id.qrcode_result)).getText().toString());
		result.findViewById(R.id.two_code_back).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}
}
