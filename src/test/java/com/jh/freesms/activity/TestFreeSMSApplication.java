package com.jh.freesms.activity;

import java.util.concurrent.ExecutorService;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.ui.view.ExecutorTask;
import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.contactmgn.dao.local.ContactDBManager;
import com.jh.freesms.contactmgn.dao.local.DBContacts;

import device.Devices;

/**
 * The host's part before the app starts: the stand-ins of the back end and of the device's providers are there
 * when FreeSMSApplication.onCreate does its start work. Robolectric runs the app under this class (Test + name).
 */
public class TestFreeSMSApplication extends FreeSMSApplication {

	@Override
	public void onCreate() {
		try {
			StandIns.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Devices.register();
		newProcess();
		super.onCreate();
	}

	/**
	 * Robolectric keeps the app's statics from one test to the next; a new process starts without them: the contact
	 * cache, the open contact database and the contact threads of the app before (whose work is for its contacts).
	 */
	private static void newProcess() {
		try {
			for (Class<?> single : new Class<?>[] { ContactBook.class, DBContacts.class, ExecutorTask.class }) {
				forget(single, "instance");
			}
			ExecutorService pool = (ExecutorService) forget(ContactsPoolUtils.class, "mNotifitycationExecutorService");
			if (pool != null) {
				pool.shutdownNow();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ContactDBManager.exit();
	}

	private static Object forget(Class<?> owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, null);
		return old;
	}
}
