package com.jh.freesms.message.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jh.freesms.message.activity.SessionListViewTest.bubble;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.jh.common.bean.ContextDTO;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.activity.SessionListViewTest;
import com.jh.freesms.message.ui.activity.TimeSelectActivity;
import com.jh.freesms.message.ui.view.WheelView;

import backend.AppCentre;
import backend.BackEnd;
import backend.MessageExtras;

/**
 * A timed message picked on the wheels waits on the server, its alarm marks it sent and opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private static final String FRIEND = "13800138000";
	private BackEnd backEnd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		StandIns.logIn("13900000001");
		// gold for the SMS the server sends to numbers without an account
		AppCentre.of(backEnd).setBalance(ContextDTO.getUserId(), 10);
	}

	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Turns the year wheel a year on and sends the text as a timed message at that time. */
	private void sendTimed(SessionListView chat, String text) throws Exception {
		chat.findViewById(R.id.messageAddMore).performClick();
		button(chat.findViewById(R.id.more), "定时").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(TimeSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		Activity wheels = Robolectric.buildActivity(TimeSelectActivity.class, pick.intent).setup().get();
		WheelView year = (WheelView) wheels.findViewById(R.id.wheel_year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		button(wheels.getWindow().getDecorView(), "确定").performClick();
		assertTrue(wheels.isFinishing());
		shadowOf(chat).receiveResult(pick.intent, shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());
		((EditText) chat.findViewById(R.id.messageSendInput)).setText(text);
		chat.findViewById(R.id.messageSendbarSendbt).performClick();
	}

	/** The alarm manager's part when the times come: fires the timing alarms it still holds. */
	private void fireAlarms() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// an alarm whose PendingIntent was cancelled is dropped
			if (!shadowOf(alarm.operation).isCanceled()
					&& AlarmReceiver.TIMING_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarm.operation.send();
			}
		}
	}

	@Test
	public void twoTimedMessagesBothFireTheEditedOneAtItsNewTime() throws Exception {
		SessionListView chat = SessionListViewTest.openFromNewSms(FRIEND, "明天几点开会");
		sendTimed(chat, "九点开会");
		assertTrue(StandIns.waitFor(() -> sms("type = 4 AND protocol = 32") == 1));
		sendTimed(chat, "带上报告");
		assertTrue(StandIns.waitFor(() -> sms("type = 4 AND protocol = 32") == 2));
		MessageExtras server = MessageExtras.of(backEnd);
		assertNotNull(server.timedCode("九点开会"));
		String code = server.timedCode("带上报告");
		assertEquals(FRIEND, server.timed(code).to());
		long first = server.timed(code).time();

		bubble(chat, "带上报告").performClick();
		SessionListViewTest.choose("修改定时时间");
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		Activity wheels = Robolectric.buildActivity(TimeSelectActivity.class, pick.intent).setup().get();
		WheelView year = (WheelView) wheels.findViewById(R.id.wheel_year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		button(wheels.getWindow().getDecorView(), "确定").performClick();
		shadowOf(chat).receiveResult(pick.intent, shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());
		assertTrue(StandIns.waitFor(() -> server.timed(code).time() > first + 3600000));

		fireAlarms();
		assertTrue(StandIns.waitFor(() -> sms("type = 2 AND protocol = 32") == 2));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification sent = shadowOf(notifications).getNotification(99);
		Intent notified = shadowOf(sent.contentIntent).getSavedIntent();
		ActivityController<SessionListView> screen = Robolectric.buildActivity(SessionListView.class, notified).setup();
		SessionListView opened = screen.get();
		ListView list = (ListView) opened.findViewById(R.id.talklist);
		assertTrue(StandIns.waitFor(() -> opened.getSessionViewState() == 3 && list.getChildCount() > 1));
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		opened.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(StandIns.waitFor(() -> opened.getSessionViewState() == 0
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() == 1));

		// the popup of another SMS reaches the open screen as a new intent, and that chat is shown
		StandIns.receiveSms("13800138009", "到哪了");
		assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notification_sms_content).performClick();
		Intent[] popup = new Intent[1];
		assertTrue(StandIns.waitFor(() -> (popup[0] = shadowOf(app).getNextStartedActivity()) != null
				&& SessionListView.class.getName().equals(popup[0].getComponent().getClassName())));
		screen.newIntent(popup[0]);
		assertTrue(StandIns.waitFor(() -> opened.getSessionViewState() == 3));
		bubble(opened, "到哪了");
		// a chat asked for by its thread alone
		screen.newIntent(new Intent(app, SessionListView.class).putExtra("thread_id", notified.getLongExtra("thread_id", -1)));
		assertTrue(StandIns.waitFor(() -> opened.getSessionViewState() == 3));
		bubble(opened, "带上报告");
	}

	@Test
	public void deletedTimedMessageDoesNotFireAndTheOtherIsSentNow() throws Exception {
		SessionListView chat = SessionListViewTest.openFromNewSms(FRIEND, "面试定在哪天");
		sendTimed(chat, "十点面试");
		assertTrue(StandIns.waitFor(() -> sms("type = 4 AND protocol = 32") == 1));
		StandIns.receiveSms(FRIEND, "好的");
		assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notification_sms_close).performClick();
		sendTimed(chat, "带上简历");
		assertTrue(StandIns.waitFor(() -> sms("type = 4 AND protocol = 32") == 2));
		MessageExtras server = MessageExtras.of(backEnd);

		bubble(chat, "带上简历").performClick();
		SessionListViewTest.choose("删除定时信息");
		ShadowDialog.getLatestDialog().findViewById(R.id.select_confirm).performClick();
		assertTrue(StandIns.waitFor(() -> server.timedCode("带上简历") == null && sms("body = '带上简历'") == 0));
		assertNotNull(server.timedCode("十点面试"));
		bubble(chat, "十点面试").performClick();
		SessionListViewTest.choose("立即发送");
		assertTrue(StandIns.waitFor(() -> server.timedCode("十点面试") == null && server.sent("十点面试").size() == 1));
		assertTrue(StandIns.waitFor(() -> sms("type = 2 AND protocol = 31 AND body = '十点面试'") == 1));

		fireAlarms();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sms("protocol = 32"));
		assertTrue(server.sent("带上简历").isEmpty());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(99));
	}

	private int sms(String where) {
		try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, where, null, null)) {
			return cursor.getCount();
		}
	}
}
