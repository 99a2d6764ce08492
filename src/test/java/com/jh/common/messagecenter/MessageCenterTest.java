package com.jh.common.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.util.CommonUtils;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * The push client registers with the message center and gets what is pushed to its user and app.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	private static int users;
	private BackEnd backEnd;
	private Application app;
	private String userId;
	private final List<MessagePacket> received = new CopyOnWriteArrayList<MessagePacket>();

	@Before
	public void logInAndRegister() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		String account = "1390000000" + (++users);
		userId = backEnd.userCentre().addAccount(account, "secret1");
		ILoginService.getIntance().login(app, account, "secret1");
		MessageClient.getInstance().regeditHandler(app, new DefaultMessageHandler() {
			@Override
			public void handleMessage(MessagePacket message) {
				received.add(message);
				super.handleMessage(message);
			}
		});
		assertTrue(StandIns.waitFor(() -> backEnd.messageCenter().hasClient(userId, "freesms")));
	}

	/** What the message center's alarm does every few seconds: drain the packets received. */
	private boolean poll(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		return StandIns.waitFor(() -> {
			app.sendBroadcast(new Intent(IMessageHandler.MSG_CENTER_RECEIVER));
			return condition.call();
		});
	}

	@Test
	public void businessMessageReachesTheHandlerAndIsAcked() throws Exception {
		String msgid = backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "你好，免费短信");
		assertTrue(poll(() -> !received.isEmpty()));
		JHMessage message = received.get(0).getMessages().get(0);
		assertEquals("你好，免费短信", message.getContent());
		assertEquals(msgid, message.getId());
		assertTrue(poll(() -> backEnd.messageCenter().isAcked(msgid)));
	}

	@Test
	public void systemMessageBecomesANotification() throws Exception {
		backEnd.messageCenter().push(userId, "freesms", "SYS_MSG", "系统维护通知");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(poll(() -> shadowOf(manager).getNotification(1003) != null));
		Notification notification = shadowOf(manager).getNotification(1003);
		assertEquals("系统维护通知", notification.tickerText.toString());
		assertTrue(received.isEmpty());
	}

	@Test
	public void updateMessageOfANewerVersionBecomesANotificationAndIsAcked() throws Exception {
		String msgid = backEnd.messageCenter().push(userId, "freesms", "UP_MSG", "{\"PackageCode\":\"" + app.getPackageName()
				+ "\",\"PackageName\":\"免费短信\",\"VersionCode\":\"2\",\"Url\":\"http://update.example/freesms.apk\"}");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(poll(() -> backEnd.messageCenter().isAcked(msgid)));
		Notification notification = shadowOf(manager).getNotification(10001);
		TextView text = (TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.des);
		assertEquals("发现免费短信新版本，请点击升级", text.getText().toString());
	}

	@Test
	public void messageForAnotherAppIsNotDelivered() throws Exception {
		String other = backEnd.messageCenter().push(userId, "otherapp", "BUSI_MSG", "不是给你的");
		String mine = backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "是给你的");
		assertTrue(poll(() -> backEnd.messageCenter().isAcked(mine) && !received.isEmpty()));
		assertEquals(1, received.size());
		assertEquals("是给你的", received.get(0).getMessages().get(0).getContent());
		assertFalse(backEnd.messageCenter().isAcked(other));
	}

	/** The alarms of the keep-alive broadcast that wakes the push client. */
	private long keepAliveAlarms() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarms).getScheduledAlarms().stream()
				.filter(alarm -> "com.jh.startmessage".equals(shadowOf(alarm.operation).getSavedIntent().getAction())).count();
	}

	@Test
	public void registeringAgainAfterStopSetsTheKeepAliveAlarmAgain() throws Exception {
		assertEquals(1, keepAliveAlarms());
		MessageClient.getInstance().stopMessage(app);
		assertEquals(0, keepAliveAlarms());
		MessageClient.getInstance().regeditHandler(app, new DefaultMessageHandler() {
		});
		assertEquals(1, keepAliveAlarms());
	}

	@Test
	public void anotherLoginIsKeptAsTheAppsUser() throws Exception {
		String other = backEnd.userCentre().addAccount("13900000099", "secret1");
		ILoginService.getIntance().login(app, "13900000099", "secret1");
		assertTrue(StandIns.waitFor(() -> backEnd.messageCenter().hasClient(other, "freesms")));
		assertTrue(StandIns.waitFor(() -> other.equals(CommonUtils.readMsg(app).get(0).getUserId())));
	}
}
