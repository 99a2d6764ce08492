package com.jh.freesms.message.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;

/**
 * A new SMS pops up with its sender and text, and the quick reply goes out as an SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgSmsNotifactionDialogOperatorTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.started();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newSmsPopsUpAndTheQuickReplyIsSent() throws Exception {
		StandIns.receiveSms("13800138000", "今晚一起吃饭吗");
		assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800138000", ((TextView) popup.findViewById(R.id.notification_sms_number)).getText().toString());
		assertTrue(((TextView) popup.findViewById(R.id.notification_sms_content)).getText().toString().endsWith("今晚一起吃饭吗"));

		((EditText) popup.findViewById(R.id.reply_sms_content)).setText("好的，七点见");
		popup.findViewById(R.id.reply_sms_button).performClick();
		assertFalse(popup.isShowing());
		assertTrue(StandIns.waitFor(() -> {
			try (Cursor sent = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, "body = ?",
					new String[] { "好的，七点见" }, null)) {
				return sent.getCount() == 1;
			}
		}));
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("好的，七点见", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
