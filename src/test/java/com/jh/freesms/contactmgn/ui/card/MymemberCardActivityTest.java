package com.jh.freesms.contactmgn.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.jh.common.login.LoginActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.setting.ui.activity.MoreActivity;

import backend.BackEnd;

/**
 * My member card: viewed from More, edited, saved on the server and shown again from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MymemberCardActivityTest {

	@Test
	public void myCardIsEditedAndKeptOnTheServer() throws Exception {
		BackEnd backEnd = StandIns.started();
		backEnd.userCentre().addAccount("13903000001", "secret1");
		Phone.logIn("13903000001", "secret1");
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.my_card).performClick();
		Activity card = Robolectric.buildActivity(MymemberCardActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		assertTrue(Phone.waitFor(() -> Phone.texts(card.getWindow().getDecorView()).contains("13903000001")));

		card.findViewById(R.id.btnedit).performClick();
		Activity edit = Robolectric.buildActivity(EditCardActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		((TextView) edit.findViewById(R.id.myedtname)).setText("王小明");
		((TextView) edit.findViewById(R.id.mymemberedit)).setText("天天向上");
		((TextView) ((ViewGroup) edit.findViewById(R.id.myeditsecond)).getChildAt(0).findViewById(R.id.edtname)).setText("13903000001");
		((TextView) edit.findViewById(R.id.edtcomname)).setText("金和");
		edit.findViewById(R.id.collect).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing));

		Activity again = Robolectric.buildActivity(MymemberCardActivity.class).setup().get();
		assertTrue(Phone.waitFor(() -> Phone.texts(again.getWindow().getDecorView()).contains("王小明")));
		assertTrue(Phone.texts(again.getWindow().getDecorView()).containsAll(Arrays.asList("天天向上", "13903000001", "金和")));
		assertEquals(false, again.isFinishing());
	}

	@Test
	public void cancellingTheLoginItAsksForClosesTheCard() throws Exception {
		StandIns.started();
		ActivityController<MymemberCardActivity> controller = Robolectric.buildActivity(MymemberCardActivity.class).setup();
		Activity card = controller.get();
		assertEquals(LoginActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().restart().start().resume();
		assertTrue(card.isFinishing());
		assertNull(shadowOf(card).getNextStartedActivity());
	}
}
