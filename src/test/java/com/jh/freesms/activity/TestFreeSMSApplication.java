package com.jh.freesms.activity;

import org.robolectric.util.ReflectionHelpers;

import com.jh.common.messagecenter.MessageClient;
import com.jh.freesms.contact.model.ContactBook;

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
			StandIns.newProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Devices.register();
		// a new process: the push client and the contact cache start empty, as they do on the device
		ReflectionHelpers.setStaticField(MessageClient.class, "instance", null);
		super.onCreate();
	}
}
