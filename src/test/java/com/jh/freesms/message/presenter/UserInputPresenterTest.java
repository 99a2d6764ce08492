package com.jh.freesms.message.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.messagecenter.IMessageHandler;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.activity.SessionListViewTest;

import backend.BackEnd;
import backend.MessageExtras;

/**
 * The older chat tells the server when its user types, and shows when the other user types.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInputPresenterTest {

	private static final String ME = "13900000011";
	private static final String FRIEND = "13900000012";
	private BackEnd backEnd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		StandIns.logIn(ME);
		if (backEnd.userCentre().userIdOf(FRIEND) == null) {
			backEnd.userCentre().addAccount(FRIEND, "secret2");
		}
	}

	/** What the friend's phone sends when its user types in the chat with me (1) or leaves it (2). */
	private static void friendTypes(int state) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(
				"http://sms-api.example/AMP.Contact.BP.UserInputStateBP.svc/UpdateInputState").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("{\"FromPhone\":\"" + FRIEND + "\",\"ToPhone\":\"" + ME + "\",\"State\":" + state + "}")
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
	}

	/** Waits, while the message center's alarm drains what it received, for the condition. */
	private boolean poll(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		return StandIns.waitFor(() -> {
			app.sendBroadcast(new Intent(IMessageHandler.MSG_CENTER_RECEIVER));
			return condition.call();
		});
	}

	@Test
	public void typingIsSentToTheServerAndTheFriendsTypingIsShown() throws Exception {
		SessionListView chat = SessionListViewTest.openFromNewSms(FRIEND, "在吗");
		MessageExtras server = MessageExtras.of(backEnd);
		chat.findViewById(R.id.messageSendInput).requestFocus();
		assertTrue(StandIns.waitFor(() -> "Enter".equals(server.inputState(ME, FRIEND))));

		View texting = chat.findViewById(R.id.textingNavigationIndicate);
		assertEquals(View.GONE, texting.getVisibility());
		friendTypes(1);
		assertTrue(poll(() -> texting.getVisibility() == View.VISIBLE));
		friendTypes(2);
		assertTrue(poll(() -> texting.getVisibility() == View.GONE));

		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(StandIns.waitFor(() -> "Close".equals(server.inputState(ME, FRIEND))));
	}
}
