package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.bean.ContextDTO;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * Log in from a "login required" entry, anonymous register + login, and the refusals of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static int users;
	private BackEnd backEnd;
	private Application app;
	private String account;
	private String userId;
	private final List<Integer> broadcasts = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		account = "1381000000" + (++users);
		userId = backEnd.userCentre().addAccount(account, "secret1");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getIntExtra("login_content", -1));
			}
		}, new IntentFilter("com.jh.login.broadcast"));
	}

	private LoginActivity fill(Intent intent, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.load_account)).setText(name);
		((EditText) login.findViewById(R.id.load_password)).setText(password);
		login.findViewById(R.id.load_buttong).performClick();
		return login;
	}

	@Test
	public void logInFromAccountSafe() throws Exception {
		AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
		safe.findViewById(R.id.changePassword).performClick();
		Intent opened = shadowOf(safe).getNextStartedActivityForResult().intent;
		LoginActivity login = fill(opened, account, "secret1");
		assertTrue(StandIns.waitFor(login::isFinishing));
		assertEquals(2000, shadowOf(login).getResultCode());
		assertTrue(ILoginService.getIntance().isUserLogin());
		assertEquals(userId, ContextDTO.getUserId());
		assertTrue(broadcasts.contains(1));
		assertTrue(backEnd.userCentre().isSignedIn(userId));
		shadowOf(safe).receiveResult(opened, 2000, null);
		assertEquals(account, ((TextView) safe.findViewById(R.id.account_safe_phone)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		LoginActivity login = fill(new Intent(app, LoginActivity.class), account, "wrong1");
		assertTrue(StandIns.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertFalse(backEnd.userCentre().isSignedIn(userId));
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = fill(new Intent(app, LoginActivity.class), account, " ");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		login = fill(new Intent(app, LoginActivity.class), "", "secret1");
		assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
		StandIns.runServices();
		assertFalse(login.isFinishing());
		assertFalse(backEnd.userCentre().isSignedIn(userId));
	}

	@Test
	public void anonymousRegisterThenLogin() throws Exception {
		ILoginService.getIntance().reAnonymousLogin(app);
		assertTrue(StandIns.waitFor(() -> !SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout().isEmpty()
				&& !SharedPreferencesUtil.getInstance().getSession().isEmpty()));
		String anonymous = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
		String anonymousId = backEnd.userCentre().userIdOf(anonymous);
		assertNotNull(anonymousId);
		assertEquals(anonymousId, ContextDTO.getUserId());
		assertTrue(backEnd.userCentre().isSignedIn(anonymousId));
		assertFalse(ILoginService.getIntance().isUserLogin());
	}
}
