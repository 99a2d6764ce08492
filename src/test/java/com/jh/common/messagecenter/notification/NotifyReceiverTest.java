package com.jh.common.messagecenter.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.MsgNote;
import com.jh.common.constans.Constants;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.freesms.activity.GuideActivity;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * Tapping a system message's notification opens the app; a note of another app's message opens nothing here.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {

	@Test
	public void tappingASystemMessageOpensTheApp() throws Exception {
		BackEnd backEnd = StandIns.started();
		Application app = RuntimeEnvironment.getApplication();
		String userId = ContextDTO.getUserId();
		assertTrue(StandIns.waitFor(() -> backEnd.messageCenter().hasClient(userId, "freesms")));
		backEnd.messageCenter().push(userId, "freesms", "SYS_MSG", "系统维护通知");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(StandIns.waitFor(() -> {
			app.sendBroadcast(new Intent(IMessageHandler.MSG_CENTER_RECEIVER));
			return shadowOf(manager).getNotification(1003) != null;
		}));
		shadowOf(app).clearNextStartedActivities();
		shadowOf(manager).getNotification(1003).contentIntent.send();
		StandIns.runServices();
		assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		MsgNote other = new MsgNote();
		other.appid = "otherapp";
		app.sendBroadcast(new Intent(Constants.NOTIFYRECEIVER).putExtra("MsgNote", other));
		StandIns.runServices();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
