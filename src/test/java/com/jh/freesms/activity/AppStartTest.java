package com.jh.freesms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.LoginActivity;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.activity.SessionListActivity;
import com.jh.freesms.setting.ui.activity.MoreActivity;

import backend.BackEnd;

/**
 * First run and later runs, the start work of FreeSMSApplication, the bottom drawer of the main screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private BackEnd backEnd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
	}

	private Activity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsGoStraightToContacts() throws Exception {
		Activity guide = launch();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guid_load_viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		pages.findViewById(R.id.guide_main_start_bt).performClick();
		assertEquals(ContactMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		Activity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(ContactMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWorkLogsInAndRegistersWithTheMessageCenter() throws Exception {
		String userId = ContextDTO.getUserId();
		assertNotNull(userId);
		assertTrue(backEnd.userCentre().isSignedIn(userId));
		assertTrue(StandIns.waitFor(() -> backEnd.messageCenter().hasClient(userId, "freesms")));
	}

	@Test
	public void drawerOpensTheMainScreens() throws Exception {
		Class<?>[][] rows = { { MoreActivity.class }, { SelectContactActivity.class }, { SessionListActivity.class } };
		int[] ids = { R.id.mainMore, R.id.personalMass, R.id.dialogueModel };
		for (int i = 0; i < ids.length; i++) {
			Activity contacts = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
			contacts.findViewById(ids[i]).performClick();
			assertEquals(rows[i][0].getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
		}
		Activity sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
		sessions.findViewById(R.id.contactsCard).performClick();
		assertEquals(ContactMainActivity.class.getName(), shadowOf(sessions).getNextStartedActivity().getComponent().getClassName());
		sessions = Robolectric.buildActivity(SessionListActivity.class).setup().get();
		sessions.findViewById(R.id.loginstatusLL).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(sessions).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
