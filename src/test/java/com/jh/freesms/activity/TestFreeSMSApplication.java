package com.jh.freesms.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.util.ReflectionHelpers;

import com.jh.freesms.contact.ui.view.ExecutorTask;
import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.contactmgn.dao.local.ContactDBManager;
import com.jh.freesms.message.utils.MsgSmsThreadPool;

import device.Devices;

/**
 * The host's part before the app starts: the stand-ins of the back end and of the device's providers are there
 * when FreeSMSApplication.onCreate does its start work. Robolectric runs the app under this class (Test + name).
 */
public class TestFreeSMSApplication extends FreeSMSApplication {

	/** The thread pools of the app before; a new process has none, and their work (for the old providers) ends. */
	private static final Object[][] POOLS = { { ContactsPoolUtils.class, "mNotifitycationExecutorService" },
			{ MsgSmsThreadPool.class, "mSendSmsExecutorService" }, { MsgSmsThreadPool.class, "mSendMsgExecutorService" },
			{ MsgSmsThreadPool.class, "mGetMsgExecutorService" }, { MsgSmsThreadPool.class, "mSendInputStatueExecutorService" },
			{ MsgSmsThreadPool.class, "mOperaterTimingMsgExecutorService" } };

	@Override
	public void onCreate() {
		try {
			StandIns.start();
			for (Object[] pool : POOLS) {
				stop(ReflectionHelpers.getStaticField((Class<?>) pool[0], (String) pool[1]));
				ReflectionHelpers.setStaticField((Class<?>) pool[0], (String) pool[1], null);
			}
			ExecutorTask contactTasks = ReflectionHelpers.getStaticField(ExecutorTask.class, "instance");
			if (contactTasks != null) {
				stop(ReflectionHelpers.getField(contactTasks, "executor"));
			}
			ContactDBManager.exit();
			// a new process: the push client, the contact cache and database start empty, as they do on the device
			StandIns.newProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Devices.register();
		super.onCreate();
	}

	private static void stop(ExecutorService threads) throws InterruptedException {
		if (threads != null) {
			threads.shutdown();
			threads.awaitTermination(5, TimeUnit.SECONDS);
			threads.shutdownNow();
		}
	}
}
