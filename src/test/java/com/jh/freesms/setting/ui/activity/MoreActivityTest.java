package com.jh.freesms.setting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.login.AccountSafeActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.contactmgn.ui.card.MymemberCardActivity;
import com.jh.freesms.zxing.activity.CaptureActivity;

import backend.BackEnd;

/**
 * The More hub opened from the drawer: every row opens its screen, login first where the code asks for it; clear
 * the cache and exit the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private static int users;
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
	}

	/** The More hub as the user reaches it: the contacts screen, then More in the bottom drawer. */
	public static MoreActivity openMore() {
		Activity contacts = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		contacts.findViewById(R.id.mainMore).performClick();
		return Robolectric.buildActivity(MoreActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
	}

	/** Opens More from the drawer, clicks a row and returns the screen it starts, built as the device would. */
	public static <T extends Activity> T open(int row, Class<T> screen) {
		MoreActivity more = openMore();
		more.findViewById(row).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A new account with the password secret1. */
	private static String newAccount(BackEnd backEnd) {
		String account;
		do {
			account = String.format("1383%07d", ++users);
		} while (backEnd.userCentre().userIdOf(account) != null);
		backEnd.userCentre().addAccount(account, "secret1");
		return account;
	}

	/** Logs a new account in, as LoginActivity does on success; returns its user id. */
	public static String logIn(BackEnd backEnd) throws Exception {
		String account = newAccount(backEnd);
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account, "secret1");
		SharedPreferencesUtil.getInstance().saveLoginTag(true);
		return backEnd.userCentre().userIdOf(account);
	}

	@Test
	public void rowsNeedingLoginAskForItFirstThenOpenTheirScreen() throws Exception {
		int[] rows = { R.id.my_card, R.id.two_dimension_card, R.id.account_safe, R.id.my_gold, R.id.contacts_backups,
				R.id.invite_friend };
		int[] requests = { 4097, 4098, 4099, 4100, 4101, 4102 };
		MoreActivity more = openMore();
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			ShadowActivity.IntentForResult asked = shadowOf(more).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
			assertEquals(requests[i], asked.requestCode);
		}

		String account = newAccount(backEnd);
		more.findViewById(R.id.my_gold).performClick();
		Intent asked = shadowOf(more).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(com.jh.common.test.R.id.load_account)).setText(account);
		((EditText) login.findViewById(com.jh.common.test.R.id.load_password)).setText("secret1");
		login.findViewById(com.jh.common.test.R.id.load_buttong).performClick();
		assertTrue(StandIns.waitFor(login::isFinishing));
		shadowOf(more).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(MyGoldActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyRowOpensItsScreenWhenLoggedIn() throws Exception {
		logIn(backEnd);
		int[] rows = { R.id.my_card, R.id.two_dimension_card, R.id.sweep_to_sweep, R.id.account_safe, R.id.invite_friend,
				R.id.my_gold, R.id.contacts_backups, R.id.application_center, R.id.about_system, R.id.moreConfig };
		Class<?>[] screens = { MymemberCardActivity.class, TwoDimensionCardActivity.class, CaptureActivity.class,
				AccountSafeActivity.class, SelectContactActivity.class, MyGoldActivity.class, ContactsBackupsActivity.class,
				ApplicationListActivity.class, AboutMainActivity.class, SystemConfigActivity.class };
		MoreActivity more = openMore();
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (rows[i] == R.id.invite_friend) { // the invitation text goes to the contacts picked
				assertTrue(intent.getBooleanExtra("mygold", false));
				assertEquals(more.getString(R.string.record_contact_info), FreeSMSApplication.getNeedForwaredContent());
			}
		}
	}

	@Test
	public void clearCacheEmptiesTheFileCacheAndTheInstallPositions() throws Exception {
		File cached = new File(CacheManager.getInstance().getFileCache().getLocalFile("cached.jpg", FileCache.FileEnum.IMAGE));
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		RuntimeEnvironment.getApplication().getSharedPreferences("app_install_position", 0).edit().putInt("com.example.notepad", 3).commit();

		MoreActivity more = openMore();
		more.findViewById(R.id.clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		assertFalse(cached.exists());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_install_position", 0).getAll().isEmpty());
		assertEquals(more.getString(R.string.more_clear_cache_already), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitLogsOutOfTheMessageCenterAndClosesTheScreens() throws Exception {
		String userId = logIn(backEnd);
		assertTrue(StandIns.waitFor(() -> backEnd.messageCenter().hasClient(userId, "freesms")));
		MoreActivity more = openMore();
		more.findViewById(R.id.exitSystem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		assertTrue(StandIns.waitFor(more::isFinishing));
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertTrue(StandIns.waitFor(() -> !backEnd.messageCenter().hasClient(userId, "freesms")));
		assertTrue(SharedPreferencesUtil.getInstance().getSession().isEmpty());
	}
}
