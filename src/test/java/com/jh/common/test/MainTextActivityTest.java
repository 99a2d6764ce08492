package com.jh.common.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jh.common.login.LoginActivity;

/**
 * The library's test screen opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTextActivityTest {

	@Test
	public void buttonOpensLogin() {
		MainTextActivity page = Robolectric.buildActivity(MainTextActivity.class).setup().get();
		page.findViewById(R.id.common_about_bt).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
