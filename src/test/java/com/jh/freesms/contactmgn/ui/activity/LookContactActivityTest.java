package com.jh.freesms.contactmgn.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.contactmgn.ui.listener.AudiaPlayer;
import com.jh.freesms.message.activity.SingleSessionActivity;

/**
 * View a contact: call or text each number, play its voice note, make it a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class LookContactActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.started();
	}

	private Activity look(Activity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.contact_listView);
		assertTrue(Phone.waitFor(() -> list.getChildCount() > 0 && Phone.texts(list).contains(name)));
		Phone.row(list, name).findViewById(R.id.common_contact_select_layout_item).performClick();
		Activity look = Robolectric.buildActivity(LookContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(Phone.waitFor(() -> Phone.texts(look.getWindow().getDecorView()).contains(name)));
		return look;
	}

	@Test
	public void aContactIsShownCalledTextedAndMadeAFavourite() throws Exception {
		Phone.addContact("Amy", "13800000001");
		Phone.addContact("Zoe", "13800000002", "13900000002");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 2));
		Activity main = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		Activity look = look(main, "Zoe");
		assertTrue(Phone.texts(look.getWindow().getDecorView()).containsAll(Arrays.asList("13800000002", "13900000002")));

		Phone.holderOf(look.getWindow().getDecorView(), "13900000002").findViewById(R.id.imgcellphone).performClick();
		Intent call = shadowOf(look).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
		Phone.holderOf(look.getWindow().getDecorView(), "13800000002").findViewById(R.id.imgduanxin).performClick();
		assertEquals(SingleSessionActivity.class.getName(), shadowOf(look).getNextStartedActivity().getComponent().getClassName());

		look.findViewById(R.id.imgstart).performClick();
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getResultCollect() == 1));
		look.finish();
		ListView list = (ListView) main.findViewById(R.id.contact_listView);
		assertTrue(Phone.waitFor(() -> Phone.rows(list).subList(0, 3).equals(Arrays.asList("关注", "e", "Zoe"))));
	}

	@Test
	public void aNickVoiceRecordedWhileEditingPlaysWhenViewing() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity edit = Robolectric.buildActivity(ContactDetailAndEditActivity.class).setup().get();
		TextView name = (TextView) edit.findViewById(R.id.edtname);
		Phone.waitFor(() -> name.getWidth() > 0);
		Phone.tap(name);
		name.setText("Amy");
		shadowOf(edit).setCurrentFocus(name); // Robolectric reports the focus only when told
		edit.findViewById(R.id.imgyuyin).performClick();
		Thread.sleep(2200);
		Phone.waitFor(() -> false);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textsubmit).performClick();
		edit.findViewById(R.id.collect).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing));

		Activity main = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		Activity look = look(main, "Amy");
		String voice = ContactBook.getInstance().getContactByContactID(String.valueOf(Phone.idOf("Amy"))).getNickNameAudioUrl();
		look.findViewById(R.id.imgyuyin).performClick();
		assertTrue(AudiaPlayer.getInstance().isAudiaPlayting(voice));
	}
}
