package com.jh.freesms.message.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ListView;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.bean.ContextDTO;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.message.activity.Screens;
import com.jh.freesms.message.activity.SessionListActivity;
import com.jh.freesms.message.dto.InputStatueRequest;
import com.jh.freesms.message.dto.UserInputStateEnum;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.utils.UserNotifer;
import com.jh.freesms.setting.ui.activity.MessageConfigActivity;

import backend.BackEnd;
import backend.MessageCentre;

/**
 * What the message center pushes to the app's handler: "1001" new free messages, fetched, stored, listed and
 * notified as the message settings say; 1002-1007 presence, typing, holiday and old-data notices.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgLoginPresenterTest {

	private BackEnd backEnd;
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private boolean notified(String text) throws Exception {
		return StandIns.waitForPush(() -> {
			for (Notification notification : shadowOf(notifications).getAllNotifications()) {
				if (String.valueOf(notification.tickerText).contains(text)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aFreeMessageIsFetchedStoredListedAndNotifiedAsTheSettingsSay() throws Exception {
		String me = Screens.logIn(backEnd);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		Robolectric.buildActivity(MessageConfigActivity.class).setup().get().findViewById(R.id.shake_remind).performClick();
		String other = Screens.number();
		MessageCentre.of(backEnd).send(other, me, "晚上吃饭吗");
		assertTrue(notified("晚上吃饭吗"));
		Notification notification = shadowOf(notifications).getNotification(1053205);
		assertEquals(SessionListActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(UserNotifer.getInstanse().isPlaying());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		ListView list = (ListView) Screens.sessionList(1).findViewById(R.id.talklist);
		assertEquals(other, Screens.text(Screens.row(list, 1), R.id.textName));
	}

	@Test
	public void aMessageForAnotherUserIsNotFetchedHere() throws Exception {
		String me = Screens.logIn(backEnd);
		String someoneElse = Screens.number();
		backEnd.userCentre().addAccount(someoneElse, "secret1");
		MessageCentre messages = MessageCentre.of(backEnd);
		messages.send(Screens.number(), someoneElse, "给别人的");
		messages.send(Screens.number(), me, "给我的");
		ListView list = (ListView) Screens.sessionList(1).findViewById(R.id.talklist);
		assertEquals("给我的", Screens.text(Screens.row(list, 1), R.id.textContent));
		assertEquals("[给别人的]", messages.inbox(someoneElse).toString());
	}

	@Test
	public void presenceTypingHolidayAndOldDataPushesReachTheirHandlers() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<String>();
		SessionManager.getInstance().registerFriendOnLineOffLine((number, online) -> seen.add(number + (online ? " 上线" : " 离线")));
		UserInputPresenter.getInstance().registerInputStatueChangeObserver((observable, data) -> {
			InputStatueRequest typing = (InputStatueRequest) data;
			seen.add(typing.getFromPhone() + (typing.getState() == UserInputStateEnum.Enter ? " 输入中" : " 停止输入"));
		});
		String userId = ContextDTO.getUserId();
		backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "1002:13800000001");
		backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "1005:13800000002");
		backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "1006:中秋快乐");
		assertTrue(notified("中秋快乐"));
		backEnd.messageCenter().push(userId, "freesms", "BUSI_MSG", "1007:请恢复通讯录");
		assertTrue(notified("请恢复通讯录"));
		// the handlers run on the message center's threads, in any order
		assertEquals("[13800000001 上线, 13800000002 停止输入]", new TreeSet<String>(seen).toString());
	}
}
