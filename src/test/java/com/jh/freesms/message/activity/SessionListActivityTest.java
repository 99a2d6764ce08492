package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jh.common.bean.ContextDTO;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;

import backend.BackEnd;
import backend.MessageCentre;

/**
 * The conversation list, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListActivityTest {

	private BackEnd backEnd;
	private Application app;
	private SessionListActivity sessions;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
	}

	private void open(int rows) throws Exception {
		sessions = Screens.sessionList(rows);
		list = (ListView) sessions.findViewById(R.id.talklist);
	}

	/** Name and text of a row (position 0 is the list's header). */
	private String row(int position) {
		View view = Screens.row(list, position);
		return Screens.text(view, R.id.textName) + "|" + Screens.text(view, R.id.textContent);
	}

	private boolean longPress(int position) {
		return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private int smsCount() {
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void listMergesFreeMessagesSmsAndCallsNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		Screens.sms("13800000001", "短信内容", now - 60000);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13800000002");
		call.put(CallLog.Calls.DATE, now - 30000);
		call.put(CallLog.Calls.DURATION, 20);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		MessageCentre.of(backEnd).send("13800000003", ContextDTO.getUserName(), "免费消息");
		open(3);
		assertEquals("13800000003|免费消息", row(1));
		assertEquals("13800000002|13800000002", row(2));
		assertEquals("13800000001|短信内容", row(3));
	}

	@Test
	public void searchKeepsTheConversationsWhoseTextMatches() throws Exception {
		Screens.sms("13800000001", "明天一起吃饭", 1000);
		Screens.sms("13800000002", "会议改到三点", 2000);
		open(2);
		com.jh.common.search.view.SearchEditTextView search = (com.jh.common.search.view.SearchEditTextView) sessions.findViewById(R.id.commonSearchLayout);
		search.setText("吃饭");
		search.preformSearchClick();
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("13800000001|明天一起吃饭", row(1));
	}

	@Test
	public void deleteOneConversationFromItsMenuAndSeveralInBatch() throws Exception {
		Screens.sms("13800000001", "一", 1000);
		Screens.sms("13800000002", "二", 2000);
		Screens.sms("13800000003", "三", 3000);
		open(3);
		assertTrue(longPress(1));
		Screens.choose(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_confirm).performClick();
		assertTrue(StandIns.waitFor(() -> smsCount() == 2));
		assertEquals(3, list.getAdapter().getCount());

		open(2);
		ViewGroup panel = (ViewGroup) sessions.findViewById(R.id.topPanel);
		panel.getChildAt(panel.getChildCount() - 1).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messge_function_bottom).performClick();
		sessions.findViewById(R.id.rightToolBarButton).performClick();
		sessions.findViewById(R.id.leftToolBarButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		assertTrue(StandIns.waitFor(() -> smsCount() == 0 && list.getAdapter().getCount() == 1));
	}

	@Test
	public void callOrSaveTheNumberOfAConversation() throws Exception {
		Screens.sms("13800000001", "你好", 1000);
		open(1);
		longPress(1);
		Screens.choose(1);
		Intent call = shadowOf(sessions).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		longPress(1);
		Screens.choose(0);
		Screens.choose(0);
		Intent edit = shadowOf(sessions).getNextStartedActivity();
		assertEquals(ContactDetailAndEditActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getExtras().toString().contains("13800000001"));
	}

	@Test
	public void anSmsArrivingIsNotifiedAndShowsInTheOpenList() throws Exception {
		Screens.sms("13800000001", "第一条", 1000);
		open(1);
		// the radio's SMS_RECEIVED (a GSM deliver PDU from +31641600986: "How are you?"), then the SMS app's row
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		received.putExtra("pdus", new Object[] { new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray() });
		received.putExtra("format", "3gpp");
		app.sendBroadcast(received);
		Screens.sms("+31641600986", "How are you?", System.currentTimeMillis());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(StandIns.waitFor(() -> shadowOf(notifications).getNotification(1053205) != null && list.getAdapter().getCount() == 3));
		assertEquals("How are you?", shadowOf(notifications).getNotification(1053205).tickerText.toString());
		assertEquals("+31641600986|How are you?", row(1));
	}

	@Test
	public void theListHeaderOpensNothing() throws Exception {
		Screens.sms("13800000001", "你好", 1000);
		open(1);
		list.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(sessions).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		assertEquals(SingleSessionActivity.class.getName(), shadowOf(sessions).getNextStartedActivity().getComponent().getClassName());
		assertFalse(sessions.isFinishing());
	}
}
