package com.jh.freesms.contact.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contactmgn.dao.server.RequestService;
import com.jh.freesms.framework.com.DataTransmissionUtils;
import com.jh.freesms.message.activity.SelectedContactActivity;
import com.jh.freesms.setting.ui.activity.MoreActivity;

import backend.BackEnd;
import backend.ContactCentre;

/**
 * Choose contacts for a mass send, invitations sent to the chosen contacts are recorded on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {

	private static int users;
	private BackEnd backEnd;
	private String userId;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		String account = "1390200000" + (++users);
		userId = backEnd.userCentre().addAccount(account, "secret1");
		Phone.addContact("Amy", "13800000001");
		Phone.addContact("Zoe", "1380200000" + users);
		// Zoe's phone is signed in to the app
		RequestService.getInstance().execRequestLoginRequest(backEnd.userCentre().addAccount("1380200000" + users, "secret1"));
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 2));
		Phone.logIn(account, "secret1");
		assertTrue(Phone.waitFor(() -> Phone.statusOf("1380200000" + users) == ContactStatusEnum.ONLINE));
	}

	/** Ticks every contact on the chooser and goes on; returns the screen it opens. */
	private Intent chooseAll(Activity chooser) throws Exception {
		ListView list = (ListView) chooser.findViewById(R.id.contact_listView);
		assertTrue(Phone.waitFor(() -> list.getChildCount() == 2));
		for (String name : new String[] { "Amy", "Zoe" }) {
			Phone.row(list, name).findViewById(R.id.common_contact_select_layout_item).performClick();
		}
		chooser.findViewById(R.id.rightNavigationBarBtn).performClick();
		assertTrue(Phone.waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null));
		return shadowOf(chooser).getNextStartedActivity();
	}

	@Test
	public void chosenContactsGoToTheMassSendOnlineFirst() throws Exception {
		Activity main = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		main.findViewById(R.id.personalMass).performClick();
		Activity chooser = Robolectric.buildActivity(SelectContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(SelectedContactActivity.class.getName(), chooseAll(chooser).getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<ContactShowEntity> chosen = (List<ContactShowEntity>) DataTransmissionUtils.getTransmissionData("select_contact_data");
		List<String> names = new ArrayList<String>();
		for (ContactShowEntity contact : chosen) {
			names.add(contact.getName());
		}
		assertEquals(Arrays.asList("Zoe", "Amy"), names);
	}

	@Test
	public void invitationsSentFromMoreAreRecorded() throws Exception {
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.invite_friend).performClick();
		Intent opened = shadowOf(more).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("mygold", false));
		chooseAll(Robolectric.buildActivity(SelectContactActivity.class, opened).setup().get());
		assertEquals(more.getString(R.string.record_contact_info), FreeSMSApplication.getNeedForwaredContent());
		// the invitation SMS went out: what CreateMessageActivity.success reports
		FreeSMSApplication.getSmsSuccessListener().smsSendSuccess(Arrays.asList("13800000001"));
		assertTrue(Phone.waitFor(() -> ContactCentre.of(backEnd).invitedBy(userId).equals(Arrays.asList("13800000001"))));
	}
}
