package com.jh.freesms.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.IMessageHandler;

import backend.BackEnd;

/**
 * Starts the stand-ins and does the host's part for the tests and Start: the back end (stubs/server) in-process,
 * reached through the proxy properties and JNI_SOCKET_PORT; the services the app starts are run as the device
 * would run them.
 */
public class StandIns {

	private static BackEnd backEnd;
	private static Application servicesOf;
	private static Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
	private static int startId;

	/**
	 * Static state the app keeps for its process: singletons holding the Application, its databases, observers and
	 * listeners. Robolectric keeps the app's classes from test to test; a new process starts without this state.
	 * "=new": an eager singleton, made again.
	 */
	private static final String[] PER_PROCESS = { "com.jh.common.messagecenter.MessageClient#instance",
			"com.jh.freesms.message.presenter.MsgMessageReceiver#mMsgMessageReceiver",
			"com.jh.freesms.message.presenter.MsgMessageReceiver#hasMessage",
			"com.jh.freesms.message.db.ShortMessageOperate#shortMessageOperate",
			"com.jh.freesms.message.db.AppShortMessageDBOperate#appShortMessageDBOperate",
			"com.jh.freesms.message.db.AppShortMessageDBHelper#excutor",
			"com.jh.freesms.message.db.SysMsgDbHelper#mMsgDbHelper",
			"com.jh.freesms.message.db.SysSendMessageTempOperater#sysSendMessageTempOperater",
			"com.jh.freesms.message.db.LocalMsgDBService#mLocalMsgService", "com.jh.freesms.message.db.LocalMsgDBService#mOpenHelper",
			"com.jh.freesms.message.ui.view.MsgSmsNotifactionDialogOperator#dialog",
			"com.jh.freesms.message.ui.view.MsgSmsNotifactionDialogOperator#operator",
			"com.jh.freesms.message.db.SmsDBMonator#mSmsDBMonator",
			"com.jh.freesms.message.local.LocalMessageDateDESC#locateMessage",
			"com.jh.freesms.message.local.sms.SMSManager#manager", "com.jh.freesms.message.local.call.CallManager#manager",
			"com.jh.freesms.message.local.sms.SMSSessionObserver#instance",
			"com.jh.freesms.message.controller.SendController#controller",
			"com.jh.freesms.message.controller.MessageSender#instance",
			"com.jh.freesms.message.controller.SMSSender#instance",
			"com.jh.freesms.message.message.listener.NotifyManager#manager=new",
			"com.jh.freesms.message.view.MessageSend#messageSend",
			"com.jh.freesms.message.call.listener.SoundAudioPopuwindow#instance",
			"com.jh.freesms.setting.model.notification.NotificationManager#instance",
			"com.jh.freesms.activity.FreeSMSApplication#newMessageCount", "com.jh.freesms.activity.FreeSMSApplication#prePhoneNum",
			"com.jh.freesms.activity.FreeSMSApplication#currentPhoneNum", "com.jh.freesms.activity.FreeSMSApplication#needForwardContent",
			"com.jh.freesms.activity.FreeSMSApplication#smsSuccessListener",
			"com.jh.freesms.message.utils.UserNotifer#mUserNotifer", "com.jh.freesms.contact.model.ContactBook#instance",
			"com.jh.freesms.contactmgn.dao.local.DBContacts#instance", "com.jh.freesms.contact.ui.view.ExecutorTask#instance",
			"com.jh.freesms.message.utils.AudiaPlayer#instance=new", "com.jh.freesms.contactmgn.ui.listener.AudiaPlayer#instance=new",
			"com.jh.freesms.message.utils.MediaPlayerRecordUtil#mMediaPlayerRecordUtil" };

	/**
	 * Clears the per-process state of PER_PROCESS, as a new process of the app has it. The device's media player
	 * plays what it is given (two seconds long).
	 */
	public static void newProcess() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		for (String entry : PER_PROCESS) {
			String[] parts = entry.split("[#=]");
			Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
			field.setAccessible(true);
			Object value = null;
			if (parts.length > 2) {
				Constructor<?> constructor = field.getType().getDeclaredConstructor();
				constructor.setAccessible(true);
				value = constructor.newInstance();
			} else if (field.getType() == boolean.class) {
				value = false;
			} else if (field.getType() == int.class) {
				value = 0;
			} else if (field.getType() == String.class) {
				value = "";
			}
			field.set(null, value);
		}
	}

	public static synchronized BackEnd start() throws Exception {
		if (backEnd == null) {
			backEnd = new BackEnd();
			backEnd.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backEnd.httpPort()));
			System.setProperty("JNI_SOCKET_HOST", "127.0.0.1");
			System.setProperty("JNI_SOCKET_PORT", String.valueOf(backEnd.messagePort()));
		}
		return backEnd;
	}

	/**
	 * The stand-ins, once the app's own start work (FreeSMSApplication.onCreate) has logged in anonymously.
	 */
	public static BackEnd started() throws Exception {
		start();
		if (!waitFor(() -> !SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout().isEmpty()
				&& !SharedPreferencesUtil.getInstance().getSession().isEmpty())) {
			throw new IllegalStateException("the app's anonymous login did not finish");
		}
		return backEnd;
	}

	/**
	 * Logs in on the login screen with an account of the user centre (made if missing), until the push client is
	 * registered for it.
	 * @return the user id
	 */
	public static String logIn(String account) throws Exception {
		if (backEnd.userCentre().userIdOf(account) == null) {
			backEnd.userCentre().addAccount(account, "secret1");
		}
		String userId = backEnd.userCentre().userIdOf(account);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.load_account)).setText(account);
		((EditText) login.findViewById(R.id.load_password)).setText("secret1");
		login.findViewById(R.id.load_buttong).performClick();
		if (!waitFor(() -> login.isFinishing() && backEnd.messageCenter().hasClient(userId, "freesms"))) {
			throw new IllegalStateException("could not log in " + account);
		}
		return userId;
	}

	/**
	 * Runs the main looper, then hands each service intent the app started to its service, created once.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (app != servicesOf) {
			services.clear();
			running.clear();
			servicesOf = app;
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name;
			if (intent.getComponent() != null) {
				name = intent.getComponent().getClassName();
			} else {
				ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
				name = info.serviceInfo.name;
			}
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
				// the device lists it among the running services
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, name);
				running.add(info);
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the main looper and the services until the condition holds, for at most ten seconds.
	 */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			runServices();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * What the phone does when an SMS arrives: stores it in the inbox and broadcasts SMS_RECEIVED with its PDU.
	 */
	public static void receiveSms(String from, String text) {
		Application app = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		values.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		received.putExtra("pdus", new Object[] { deliverPdu(from, text) });
		app.sendBroadcast(received);
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text). */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		semiOctets(pdu, from.length() % 2 == 0 ? from : from + "F");
		pdu.write(0);
		pdu.write(0x08);
		Calendar now = Calendar.getInstance();
		semiOctets(pdu, String.format("%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100,
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	private static void semiOctets(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
	}

	/** Runs what the main looper has. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * waitFor, with what the message center's alarm does every few seconds: drain the packets pushed.
	 */
	public static boolean waitForPush(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		return waitFor(() -> {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IMessageHandler.MSG_CENTER_RECEIVER));
			return condition.call();
		});
	}
}
