package com.jh.common.about.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.jh.common.about.view.FeedBackView;
import com.jh.common.login.LoginActivity;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.AppCentre;
import backend.BackEnd;

/**
 * Feedback opened from its about row is sent once the user has logged in; empty feedback is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Test
	public void feedbackIsSubmittedAfterLoginAndEmptyFeedbackIsRefused() throws Exception {
		BackEnd backEnd = StandIns.started();
		AppCentre centre = AppCentre.of(backEnd);
		backEnd.userCentre().addAccount("13900001111", "secret1");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FeedBackView row = new FeedBackView(host);
		row.setStartClass(FeedBackActivity.class);
		row.setOnClickListener(row.onClickListener);
		row.performClick();
		FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		EditText text = (EditText) page.findViewById(R.id.common_feedback_show_edit);
		text.setText("希望能群发彩信");
		page.findViewById(R.id.common_feedback_send).performClick();

		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) loginPage.findViewById(R.id.load_account)).setText("13900001111");
		((EditText) loginPage.findViewById(R.id.load_password)).setText("secret1");
		loginPage.findViewById(R.id.load_buttong).performClick();
		assertTrue(StandIns.waitFor(() -> loginPage.isFinishing()));
		shadowOf(page).receiveResult(login, shadowOf(loginPage).getResultCode(), null);

		assertTrue(StandIns.waitFor(() -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast())));
		JsonObject sent = centre.feedbacks().get(centre.feedbacks().size() - 1);
		assertEquals("希望能群发彩信", sent.get("Description").getAsString());
		assertEquals("13900001111", sent.get("UserName").getAsString());
		assertEquals("freesms", sent.get("AppId").getAsString());
		assertEquals("", text.getText().toString());

		int count = centre.feedbacks().size();
		assertFalse(page.findViewById(R.id.common_feedback_send).isEnabled());
		page.findViewById(R.id.common_feedback_send).performClick();
		assertEquals("不能为空 !", ShadowToast.getTextOfLatestToast());
		assertEquals(count, centre.feedbacks().size());
	}
}
