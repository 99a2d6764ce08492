package com.jh.freesms.contact.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.message.controller.ContactCardController;
import com.jh.freesms.message.presenter.SessionNewPresenter;

/**
 * Pick a contact as a card for a message, or pick the contact a number is added to.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectContactCardActivityTest {

	private Activity opener;

	@Before
	public void setUp() throws Exception {
		StandIns.started();
		Phone.addContact("Amy", "13800000001");
		Phone.addContact("Zoe", "13800000002");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 2));
		opener = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
	}

	/** Picks Zoe on the picker the opener started and confirms. */
	private Activity pickZoe() throws Exception {
		Activity picker = Robolectric.buildActivity(SelectContactCardActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.contact_listView);
		assertTrue(Phone.waitFor(() -> list.getChildCount() == 2));
		Phone.row(list, "Zoe").findViewById(R.id.common_contact_select_layout_item).performClick();
		picker.findViewById(R.id.rightNavigationBarBtn).performClick();
		return picker;
	}

	@Test
	public void thePickedContactIsHandedOverAsACard() throws Exception {
		ContactCardBean[] card = new ContactCardBean[1];
		ContactCardController.selectModel(opener, picked -> card[0] = picked);
		assertTrue(pickZoe().isFinishing());
		assertEquals("Zoe", card[0].getName());
		assertEquals("13800000002", card[0].getPhones().get(0).getFieldValue());
	}

	@Test
	public void aNumberFromAConversationIsAddedToThePickedContact() throws Exception {
		// the conversation list's long-press menu: "add to an existing contact"
		SessionNewPresenter menu = new SessionNewPresenter();
		menu.setTelePhoneNumber("13900000077");
		menu.performCommand(opener, 11);
		Activity picker = pickZoe();
		Activity edit = Robolectric.buildActivity(ContactDetailAndEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.collect).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing));
		assertEquals(Arrays.asList("13800000002", "13900000077"), Phone.data(Phone.idOf("Zoe"), CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
	}
}
