package com.jh.freesms.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.login.LoginActivity;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;

/**
 * What the contacts tests do on the phone around the app: contacts and groups put in by another app, the user's
 * log-in, a finger on the screen, time passing.
 */
public class Phone {

	/** Adds a contact as another app would; returns its raw-contact id. */
	public static long addContact(String name, String... numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		for (String number : numbers) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, number).withValue(CommonDataKinds.Phone.TYPE, 2).build());
		}
		return ContentUris.parseId(app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
	}

	/** Adds a group with these members as another app would; returns its id. */
	public static long addGroup(String title, long... members) {
		ContentValues group = new ContentValues();
		group.put(ContactsContract.Groups.TITLE, title);
		long id = ContentUris.parseId(app().getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group));
		for (long member : members) {
			ContentValues row = new ContentValues();
			row.put(ContactsContract.Data.RAW_CONTACT_ID, member);
			row.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			row.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
			app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
		}
		return id;
	}

	/** The data rows of a raw contact of a kind, as "data1" or "data1/data4". */
	public static List<String> data(long rawId, String mimetype) {
		List<String> rows = new ArrayList<String>();
		android.database.Cursor c = app().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "data1", "data4" }, "raw_contact_id=? AND mimetype=?",
				new String[] { String.valueOf(rawId), mimetype }, "_id");
		while (c.moveToNext()) {
			rows.add(c.getString(1) == null ? c.getString(0) : c.getString(0) + "/" + c.getString(1));
		}
		c.close();
		return rows;
	}

	/** The raw-contact id of the contact with this name, or -1. */
	public static long idOf(String name) {
		android.database.Cursor c = app().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { "_id" }, "display_name=?", new String[] { name }, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	/** The online status the app's contact cache has for a number, or null when it has no such contact. */
	public static ContactStatusEnum statusOf(String number) {
		ContactShowEntity contact = ContactBook.getInstance().getContactByPhone(number);
		return contact == null ? null : contact.getStatus();
	}

	/** Logs in on the login screen. */
	public static void logIn(String account, String password) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.load_account)).setText(account);
		((EditText) login.findViewById(R.id.load_password)).setText(password);
		login.findViewById(R.id.load_buttong).performClick();
		if (!StandIns.waitFor(login::isFinishing)) {
			throw new IllegalStateException("login failed");
		}
	}

	/** Waits for the condition while time passes (the app's delayed work and screen updates run), ten seconds at most. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return StandIns.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.call();
		});
	}

	/** Presses at a point of the view, holds it long, moves to another point of the view and lets go. */
	public static void drag(View view, int fromX, int fromY, int toX, int toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Taps the middle of the view. */
	public static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2);
	}

	private static void touch(View view, int action, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The texts of every row of a list, shown or scrolled away. */
	public static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** The shown row of a list (or child of a layout) that shows this text. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/** The view group that holds the text view showing this text. */
	public static ViewGroup holderOf(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (ViewGroup) root.getParent();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ViewGroup found = holderOf(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the visible views under this one show, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
