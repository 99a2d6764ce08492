package com.jh.freesms.contact.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contactmgn.dao.local.ContactDBManager;
import com.jh.freesms.contactmgn.dao.server.RequestService;

import backend.BackEnd;
import backend.ContactCentre;

/**
 * The contact cache in the background: contacts added or deleted by another app are picked up, their numbers go
 * to the server, and whether they are online comes back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactLocalQueryServiceTest {

	@Test
	public void contactsChangedOutsideTheAppReachTheCacheAndTheServer() throws Exception {
		BackEnd backEnd = StandIns.started();
		ContactCentre centre = ContactCentre.of(backEnd);
		Application app = RuntimeEnvironment.getApplication();
		String me = backEnd.userCentre().addAccount("13904000001", "secret1");
		String friend = backEnd.userCentre().addAccount("13804000002", "secret1");
		Phone.addContact("Amy", "13804000001");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 1));
		Phone.logIn("13904000001", "secret1");
		assertTrue(Phone.waitFor(() -> centre.isOnline(me) && centre.contactsOf(me).contains("13804000001")));

		// the friend's phone is signed in; another app adds the friend
		RequestService.getInstance().execRequestLoginRequest(friend);
		long zoe = Phone.addContact("Zoe", "13804000002");
		assertTrue(Phone.waitFor(() -> centre.contactsOf(me).contains("13804000002")
				&& Phone.statusOf("13804000002") == ContactStatusEnum.ONLINE));
		assertEquals(2, ContactBook.getInstance().getAllContactList().size());

		// another app deletes the friend
		app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, zoe), null, null);
		assertTrue(Phone.waitFor(() -> !centre.contactsOf(me).contains("13804000002")
				&& ContactBook.getInstance().getAllContactList().size() == 1));
		assertNull(ContactBook.getInstance().getContactByPhone("13804000002"));
		// and forgets what it kept of it
		assertTrue(Phone.waitFor(() -> {
			Cursor kept = ContactDBManager.getExcutor(app).query("Contacts", new String[] { "LocalContactId" },
					"LocalContactId=?", new String[] { String.valueOf(zoe) }, null, null, null);
			boolean gone = kept.getCount() == 0;
			kept.close();
			return gone;
		}));
	}
}
