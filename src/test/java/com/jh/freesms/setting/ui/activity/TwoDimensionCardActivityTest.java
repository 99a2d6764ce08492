package com.jh.freesms.setting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * The QR card from More: CreateQRCode, the code image downloaded, shown, saved and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoDimensionCardActivityTest {

	@Test
	public void cardIsCreatedShownSavedAndShared() throws Exception {
		BackEnd backEnd = StandIns.started();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String account = backEnd.userCentre().accountOf(MoreActivityTest.logIn(backEnd));
		TwoDimensionCardActivity card = MoreActivityTest.open(R.id.two_dimension_card, TwoDimensionCardActivity.class);
		assertTrue(StandIns.waitFor(() -> "二维名片加载成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(account, ((TextView) card.findViewById(R.id.two_code_login_name)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.twoCodeImage)).getDrawable()).getBitmap());

		card.findViewById(R.id.saveToPhone).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved.startsWith("二维码已保存到："));
		File image = new File(saved.substring("二维码已保存到：".length()));
		BufferedImage png = ImageIO.read(image);
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)));
		assertEquals("MECARD:N:" + account + ";TEL:" + account + ";;", new QRCodeReader().decode(bitmap).getText());

		ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		shadowOf(card.getPackageManager()).addActivityIfNotPresent(sms);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(card.getPackageManager()).addIntentFilterForActivity(sms, filter);
		card.findViewById(R.id.shareToOther).performClick();
		GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shareview_grade);
		targets.getAdapter().getView(0, null, targets).findViewById(R.id.shareviewitembtn).performClick();
		Intent shared = shadowOf(card.getApplication()).getNextStartedActivity();
		assertEquals(sms, shared.getComponent());
		assertEquals(Uri.fromFile(image), shared.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
