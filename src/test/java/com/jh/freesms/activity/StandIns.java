package com.jh.freesms.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.jh.common.login.SharedPreferencesUtil;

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
	private static int startId;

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
	 * Runs the main looper, then hands each service intent the app started to its service, created once.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (app != servicesOf) {
			services.clear();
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
}
