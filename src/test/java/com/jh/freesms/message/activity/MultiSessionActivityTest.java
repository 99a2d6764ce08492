package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;

import backend.AppCentre;
import backend.BackEnd;
import backend.MessageCentre;

/**
 * A group conversation, opened from the conversation list, stays one conversation
 * whichever member's message is the newest.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSessionActivityTest {

	private BackEnd backEnd;
	private Application app;
	private MultiSessionActivity chat;
	private ListView list;
	private String me, a, b, c;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		me = Screens.logIn(backEnd);
		a = Screens.number();
		b = Screens.number();
		c = Screens.number();
	}

	/** A group SMS the phone sent before: one row per member in the group's thread. */
	private void groupSms(String body, long date, String... members) {
		Cursor thread = app.getContentResolver().query(Uri.parse("content://mms-sms/threadID?recipient=" + String.join("&recipient=", members)), null, null, null, null);
		thread.moveToFirst();
		for (String member : members) {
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

	@Test
	public void groupConversationShowsItsMessagesAndSendsLocalSmsToEachMember() throws Exception {
		groupSms("大家好", 1000, a, b);
		open(2);
		assertEquals("大家好", ((Message) list.getAdapter().getItem(1)).getBody());
		Screens.sendBy(chat, R.id.messge_function_local, "今晚开会");
		assertTrue(StandIns.waitFor(() -> Screens.smsMatching("body = '今晚开会' and address = '" + a + "'") > 0
				&& Screens.smsMatching("body = '今晚开会' and address = '" + b + "'") > 0));
	}

	@Test
	public void freeMessageToTheGroupReachesEachMember() throws Exception {
		backEnd.userCentre().addAccount(a, "secret1");
		backEnd.userCentre().addAccount(b, "secret1");
		groupSms("大家好", 1000, a, b);
		open(2);
		send("免费群发");
		MessageCentre messages = MessageCentre.of(backEnd);
		assertTrue(StandIns.waitFor(() -> messages.inbox(a).contains("免费群发") && messages.inbox(b).contains("免费群发")));
		// shown once per member, each marked sent
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 5
				&& ((Message) list.getAdapter().getItem(3)).getType() == 2 && ((Message) list.getAdapter().getItem(4)).getType() == 2));
	}

	@Test
	public void localSmsThenPlatformSmsToThreeStayInTheirOneConversation() throws Exception {
		AppCentre.of(backEnd).setBalance(backEnd.userCentre().userIdOf(me), 10);
		groupSms("大家好", 1000, c, a, b);
		open(3);
		Screens.sendBy(chat, R.id.messge_function_local, "本地群发");
		// each in the group's thread and in the member's own
		assertTrue(StandIns.waitFor(() -> Screens.smsMatching("body = '本地群发'") == 6));
		Screens.sendBy(chat, R.id.messge_function_message, "个信群发");
		assertTrue(StandIns.waitFor(() -> MessageCentre.of(backEnd).smsSent().contains(c + ":个信群发")));
		ListView sessions = (ListView) Screens.sessionList(4).findViewById(R.id.talklist);
		List<String> groups = new ArrayList<String>();
		for (int i = 1; i <= 4; i++) {
			Session session = (Session) sessions.getAdapter().getItem(i);
			if (session.getNumberList().size() == 3) {
				groups.add(session.getSessionBody());
			}
		}
		assertEquals("[个信群发]", groups.toString());
	}
}
