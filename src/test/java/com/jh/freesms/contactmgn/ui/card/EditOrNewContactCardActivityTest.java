package com.jh.freesms.contactmgn.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;

/**
 * A received card is saved as a new contact, or merged into the contact of the same name and number.
 */
@RunWith(RobolectricTestRunner.class)
public class EditOrNewContactCardActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.started();
	}

	/** The card screen as a message's card opens it. */
	private Activity open(String name, String... numbers) {
		ContactCardBean card = new ContactCardBean();
		card.setName(name);
		card.setCompany("金和");
		card.setPhones(new java.util.ArrayList<ContactFieldEntity>());
		for (String number : numbers) {
			card.getPhones().add(new ContactFieldEntity(ContactFieldEnum.PHONE_FIELD, number, "手机"));
		}
		card.setAddress(Arrays.asList(new ContactFieldEntity(ContactFieldEnum.ADDRESS_FIELD, "北京", "家庭")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditOrNewContactCardActivity.class)
				.putExtra("detailes", card).putExtra("selectAddContact", 2);
		return Robolectric.buildActivity(EditOrNewContactCardActivity.class, intent).setup().get();
	}

	@Test
	public void aCardOfSomeoneUnknownIsSavedAsANewContact() throws Exception {
		Activity card = open("Zoe", "13800000002");
		assertTrue(Phone.texts(card.getWindow().getDecorView()).containsAll(Arrays.asList("手机：13800000002", "家庭：北京")));
		card.findViewById(R.id.card_save_new).performClick();
		assertTrue(Phone.waitFor(card::isFinishing));
		long id = Phone.idOf("Zoe");
		assertEquals(Arrays.asList("13800000002"), Phone.data(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
		assertEquals(Arrays.asList("金和"), Phone.data(id, CommonDataKinds.Organization.CONTENT_ITEM_TYPE));
	}

	@Test
	public void aCardOfAKnownContactIsMergedWithoutDoublingItsFields() throws Exception {
		long amy = Phone.addContact("Amy", "13800000001");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 1));
		for (int twice = 0; twice < 2; twice++) {
			Activity card = open("Amy", "13800000001", "13900000001");
			assertTrue(Phone.waitFor(() -> Phone.texts(card.findViewById(R.id.card_merge_contact)).contains("合并到：Amy")));
			card.findViewById(R.id.card_merge).performClick();
			assertTrue(Phone.waitFor(card::isFinishing));
		}
		assertEquals(Arrays.asList("13800000001", "13900000001"), Phone.data(amy, CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
		assertEquals(Arrays.asList("北京"), Phone.data(amy, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE));
	}
}
