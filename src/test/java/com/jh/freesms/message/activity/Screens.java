package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jh.common.login.LoginActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;

import backend.BackEnd;

/**
 * The message screens reached as the user reaches them, and what the tests do on them.
 */
public class Screens {

	private static int numbers;

	/** A phone number no test used yet in this run (accounts live as long as the back end). */
	public static String number() {
		return String.format("1370000%04d", ++numbers);
	}

	/** Logs in with a new account, as the login screen does, once the message center has the user; its number. */
	public static String logIn(BackEnd backEnd) throws Exception {
		String account = number();
		String userId = backEnd.userCentre().addAccount(account, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.load_account)).setText(account);
		((EditText) login.findViewById(R.id.load_password)).setText("secret1");
		login.findViewById(R.id.load_buttong).performClick();
		assertTrue(StandIns.waitFor(() -> login.isFinishing() && backEnd.messageCenter().hasClient(userId, "freesms")));
		return account;
	}

	/** The conversation list, from the drawer of the contacts screen, once it shows rows conversations. */
	public static SessionListActivity sessionList(int rows) throws Exception {
		Activity contacts = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		contacts.findViewById(R.id.dialogueModel).performClick();
		SessionListActivity sessions = next(contacts, SessionListActivity.class);
		ListView list = (ListView) sessions.findViewById(R.id.talklist);
		assertTrue(StandIns.waitForPush(() -> list.getAdapter().getCount() == rows + 1));
		return sessions;
	}

	/** The screen the activity started last, of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** An SMS the phone received. */
	public static void sms(String from, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", body);
		values.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/** How many SMS on the phone match the selection. */
	public static int smsMatching(String selection) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Sends the text from a group chat by the method picked in its title bar's menu. */
	public static void sendBy(MultiSessionActivity chat, int method, String text) {
		chat.findViewById(R.id.rightNavigationBarBtn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(method).performClick();
		StandIns.idle();
		((EditText) chat.findViewById(R.id.msm_content_edit)).setText(text);
		chat.findViewById(R.id.msm_text_send).performClick();
	}

	/** Picks an item of the choice dialog on top. */
	public static void choose(int item) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.functionlist);
		items.performItemClick(null, item, item);
		StandIns.idle();
	}

	/** The row of a list at position (0: the header of a refresh list). */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
