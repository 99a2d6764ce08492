package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.message.framework.Message;

import backend.BackEnd;
import backend.MessageCentre;

/**
 * M6 and the group send of M7: a group conversation, opened from the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSessionActivityTest {

	private BackEnd backEnd;
	private Application app;
	private MultiSessionActivity chat;
	private ListView list;
	private String a, b;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		Screens.logIn(backEnd);
		a = Screens.number();
		b = Screens.number();
	}

	/** A group SMS the phone sent before: one row per member in the group's thread. */
	private void groupSms(String body, long date) {
		Cursor thread = app.getContentResolver().query(Uri.parse("content://mms-sms/threadID?recipient=" + a + "&recipient=" + b), null, null, null, null);
		thread.moveToFirst();
		for (String member : new String[] { a, b }) {
			ContentValues values = new ContentValues();
			values.put("address", member);
			values.put("body", body);
			values.put("date", date++);
			values.put("thread_id", thread.getLong(0));
			app.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
		}
		thread.close();
	}

	private void open(int rows) throws Exception {
		SessionListActivity sessions = Screens.sessionList(1);
		((ListView) sessions.findViewById(R.id.talklist)).performItemClick(null, 1, 1);
		chat = Screens.next(sessions, MultiSessionActivity.class);
		list = (ListView) chat.findViewById(R.id.msm_talklist);
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == rows + 1));
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.msm_content_edit)).setText(text);
		chat.findViewById(R.id.msm_text_send).performClick();
	}

	private int sms(String selection) {
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void groupConversationShowsItsMessagesAndSendsLocalSmsToEachMember() throws Exception {
		groupSms("大家好", 1000);
		open(2);
		assertEquals("大家好", ((Message) list.getAdapter().getItem(1)).getBody());
		chat.findViewById(R.id.rightNavigationBarBtn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messge_function_local).performClick();
		StandIns.idle();
		send("今晚开会");
		assertTrue(StandIns.waitFor(() -> sms("body = '今晚开会' and address = '" + a + "'") > 0
				&& sms("body = '今晚开会' and address = '" + b + "'") > 0));
	}

	@Test
	public void freeMessageToTheGroupReachesEachMember() throws Exception {
		backEnd.userCentre().addAccount(a, "secret1");
		backEnd.userCentre().addAccount(b, "secret1");
		groupSms("大家好", 1000);
		open(2);
		send("免费群发");
		MessageCentre messages = MessageCentre.of(backEnd);
		assertTrue(StandIns.waitFor(() -> messages.inbox(a).contains("免费群发") && messages.inbox(b).contains("免费群发")));
		// shown once per member, each marked sent
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 5
				&& ((Message) list.getAdapter().getItem(3)).getType() == 2 && ((Message) list.getAdapter().getItem(4)).getType() == 2));
	}
}
