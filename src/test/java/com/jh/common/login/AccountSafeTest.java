package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
 * Change password, log out, change the bound phone number, from the account-safety screen of a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {

	private static int users;
	private BackEnd backEnd;
	private Application app;
	private String account;
	private String userId;
	private AccountSafeActivity safe;
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();

	@Before
	public void logIn() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		account = "1382000000" + (++users);
		userId = backEnd.userCentre().addAccount(account, "secret1");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("com.jh.login.broadcast"));
		// what LoginActivity does on success
		ILoginService.getIntance().login(app, account, "secret1");
		SharedPreferencesUtil.getInstance().saveLoginTag(true);
		safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
	}

	/** Clicks a row of the screen and returns the view of the pop-up it opens. */
	private View open(int row) {
		safe.findViewById(row).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private static void type(View pop, int id, String text) {
		((EditText) pop.findViewById(id)).setText(text);
	}

	private void changePassword(View pop, String old, String password, String confirm) {
		type(pop, R.id.et_password_old, old);
		type(pop, R.id.et_password_new, password);
		type(pop, R.id.et_password_sure, confirm);
		pop.findViewById(R.id.sure).performClick();
	}

	@Test
	public void changePasswordThenLoggedInAgain() throws Exception {
		String session = ContextDTO.getCurrentSessionId();
		changePassword(open(R.id.changePassword), "secret1", "newsecret2", "newsecret2");
		assertTrue(StandIns.waitFor(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertNotEquals(session, ContextDTO.getCurrentSessionId());
		assertEquals(userId, ContextDTO.getUserId());
		assertEquals("newsecret2", SharedPreferencesUtil.getInstance().getPassword());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void passwordRules() throws Exception {
		View pop = open(R.id.changePassword);
		changePassword(pop, "secret9", "newsecret2", "newsecret2");
		assertEquals("当前密码输入不正确！", ShadowToast.getTextOfLatestToast());
		changePassword(pop, "secret1", "short", "short");
		assertEquals("请输入6-16位字符密码！", ShadowToast.getTextOfLatestToast());
		changePassword(pop, "secret1", "newsecret23456789", "newsecret23456789");
		assertEquals("请输入6-16位字符密码！", ShadowToast.getTextOfLatestToast());
		changePassword(pop, "secret1", "newsecret2", "newsecret3");
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		StandIns.runServices();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals("secret1", ILoginService.getIntance().getPassword());
	}

	@Test
	public void logOutBackToAnonymous() throws Exception {
		safe.findViewById(R.id.logout).performClick();
		assertTrue(StandIns.waitFor(() -> !broadcasts.isEmpty()));
		Intent loggedOut = broadcasts.get(0);
		assertEquals(2, loggedOut.getIntExtra("login_content", -1));
		assertEquals(userId, loggedOut.getStringExtra(ILoginService.TEMPUSERID));
		assertFalse(ILoginService.getIntance().isUserLogin());
		String anonymous = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
		assertEquals(backEnd.userCentre().userIdOf(anonymous), ContextDTO.getUserId());
		assertEquals("未登录", ((TextView) safe.findViewById(R.id.account_safe_phone)).getText().toString());
	}

	@Test
	public void changePhoneNumberWithAuthCode() throws Exception {
		String number = "1398888000" + users;
		View pop = open(R.id.changePhoneNumber);
		type(pop, R.id.et_number_new, number);
		pop.findViewById(R.id.getactivecode).performClick();
		assertTrue(StandIns.waitFor(() -> backEnd.userCentre().authCode(number) != null));
		// a wrong code is refused, and the account stays as it was
		type(pop, R.id.et_number_active_code, backEnd.userCentre().authCode(number) + "0");
		pop.findViewById(R.id.sure).performClick();
		assertTrue(StandIns.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(userId, ContextDTO.getUserId());
		assertEquals(account, backEnd.userCentre().accountOf(userId));
		type(pop, R.id.et_number_active_code, backEnd.userCentre().authCode(number));
		pop.findViewById(R.id.sure).performClick();
		assertTrue(StandIns.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(number, backEnd.userCentre().accountOf(userId));
		assertEquals("", SharedPreferencesUtil.getInstance().getAccount());
		Intent opened = shadowOf(safe).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
		type(login.findViewById(android.R.id.content), R.id.load_account, number);
		type(login.findViewById(android.R.id.content), R.id.load_password, "secret1");
		login.findViewById(R.id.load_buttong).performClick();
		assertTrue(StandIns.waitFor(login::isFinishing));
		assertEquals(userId, ContextDTO.getUserId());
		assertEquals(number, SharedPreferencesUtil.getInstance().getAccount());
	}
}
