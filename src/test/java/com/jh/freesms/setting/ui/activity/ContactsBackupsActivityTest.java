package com.jh.freesms.setting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.model.ContactBook;

import backend.BackEnd;
import backend.SettingsCentre;

/**
 * Back up the contacts to the server and recover them, the backup config; and recover with nothing backed up.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupsActivityTest {

	private BackEnd backEnd;
	private Application app;
	private String userId;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		userId = MoreActivityTest.logIn(backEnd);
	}

	private List<String> phones() {
		List<String> phones = new ArrayList<String>();
		try (Cursor cursor = app.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.NUMBER)) {
			while (cursor.moveToNext()) {
				phones.add(cursor.getString(0) + ":" + cursor.getString(1));
			}
		}
		return phones;
	}

	private static boolean shows(ContactsBackupsActivity backups, int id, String text) throws Exception {
		return StandIns.waitFor(() -> text.equals(((TextView) backups.findViewById(id)).getText().toString()));
	}

	@Test
	public void backedUpContactsAreRecoveredAfterTheyWereDeleted() throws Exception {
		com.jh.freesms.contact.Phone.addContact("王五", "13700000011");
		com.jh.freesms.contact.Phone.addContact("赵六", "13700000012");
		List<String> before = phones();
		ContactsBackupsActivity backups = MoreActivityTest.open(R.id.contacts_backups, ContactsBackupsActivity.class);
		assertTrue(shows(backups, R.id.backupContactNum, "2"));
		assertTrue(shows(backups, R.id.recoverContactNum, "0"));

		backups.findViewById(R.id.backupContact).performClick();
		assertTrue(StandIns.waitFor(() -> "通讯录备份成功，共备份2个联系人".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("2", SettingsCentre.of(backEnd).backupOf(userId).contactNum());
		assertTrue(shows(backups, R.id.recoverContactNum, "2"));

		ContactBook book = ContactBook.getInstance();
		for (String phone : new String[] { "13700000011", "13700000012" }) { // deleted in the app, as a long press does
			assertTrue(StandIns.waitFor(() -> book.getContactByPhone(phone) != null)); // the cache has loaded it
			assertTrue(book.deleteContact(app, book.getContactByPhone(phone)));
		}
		assertTrue(phones().isEmpty());
		backups.findViewById(R.id.recoverContact).performClick();
		assertTrue(StandIns.waitFor(() -> "通讯录恢复成功，共恢复2个联系人".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before, phones());
		assertTrue(shows(backups, R.id.backupContactNum, "2"));
	}

	@Test
	public void nothingToBackUpOrToRecover() throws Exception {
		ContactsBackupsActivity backups = MoreActivityTest.open(R.id.contacts_backups, ContactsBackupsActivity.class);
		assertTrue(shows(backups, R.id.recoverContactNum, "0"));
		backups.findViewById(R.id.recoverContact).performClick();
		assertEquals(app.getString(R.string.contact_server_not_fail), ShadowToast.getTextOfLatestToast());
		backups.findViewById(R.id.backupContact).performClick();
		assertEquals("当前通讯录没有联系人，无法备份", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(SettingsCentre.of(backEnd).backupOf(userId));
	}

	@Test
	public void backupConfigIsStored() throws Exception {
		ContactsBackupsActivity backups = MoreActivityTest.open(R.id.contacts_backups, ContactsBackupsActivity.class);
		backups.findViewById(R.id.contactsConfig).performClick();
		BackupConfigActivity config = Robolectric.buildActivity(BackupConfigActivity.class,
				shadowOf(backups).getNextStartedActivity()).setup().get();
		config.findViewById(R.id.wifiAutoBackup).performClick();
		config.findViewById(R.id.remindMonths).performClick();
		SharedPreferences prefs = app.getSharedPreferences("config", 0);
		assertTrue(prefs.getBoolean("isWifiAutoBackup", false));
		assertFalse(prefs.getBoolean("isHandBackup", true));
		assertFalse(prefs.getBoolean("isAutoBackup", true));
		assertTrue(prefs.getBoolean("remindMonths", false));
		assertFalse(prefs.getBoolean("remindWeeks", true));
	}
}
