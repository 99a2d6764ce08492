package com.jh.freesms.setting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.setting.utils.ProgressWebView;

import backend.AppCentre;
import backend.BackEnd;

/**
 * My gold from GetConfig (no gold: unpaid), its invitation row, the buy-gold page, opened with the user's context; buy after logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGoldActivityTest {

	private BackEnd backEnd;
	private String userId;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		userId = MoreActivityTest.logIn(backEnd);
	}

	private static boolean shows(MyGoldActivity gold, int id, String text) throws Exception {
		return StandIns.waitFor(() -> text.equals(((TextView) gold.findViewById(id)).getText().toString()));
	}

	@Test
	public void myGoldShowsTheBalanceAndTheRates() throws Exception {
		MyGoldActivity gold = MoreActivityTest.open(R.id.my_gold, MyGoldActivity.class);
		assertTrue(shows(gold, R.id.gold_count, "0"));
		assertTrue(shows(gold, R.id.gold_equal_msg, "1个金币可发送1条短信"));
		assertTrue(shows(gold, R.id.invite_user_gold_count, "+20"));

		AppCentre.of(backEnd).setBalance(userId, 30);
		assertTrue(shows(MoreActivityTest.open(R.id.my_gold, MyGoldActivity.class), R.id.gold_count, "30"));
	}

	@Test
	public void inviteUserPicksContactsForTheInvitation() throws Exception {
		MyGoldActivity gold = MoreActivityTest.open(R.id.my_gold, MyGoldActivity.class);
		gold.findViewById(R.id.inviteUser).performClick();
		Intent intent = shadowOf(gold).getNextStartedActivity();
		assertEquals(SelectContactActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("mygold", false));
		assertEquals(gold.getString(R.string.record_contact_info), FreeSMSApplication.getNeedForwaredContent());
	}

	@Test
	public void buyOpensThePayPageWithTheUsersContext() throws Exception {
		MyGoldActivity gold = MoreActivityTest.open(R.id.my_gold, MyGoldActivity.class);
		gold.findViewById(R.id.buy).performClick();
		Intent intent = shadowOf(gold).getNextStartedActivity();
		BuyGoldActivity buy = Robolectric.buildActivity(BuyGoldActivity.class, intent).setup().get();
		ProgressWebView web = (ProgressWebView) buy.findViewById(R.id.web_buy);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://pay.service.example/Sample.AMP.Pay.UI/Alipay/ChargingOptions?userId=" + userId, page.getLastLoadedUrl());
		assertEquals(userId, BackEnd.userIdOf(page.getLastAdditionalHttpHeaders().get("ApplicationContext")));
		assertTrue(web.getSettings().getJavaScriptEnabled());

		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.service.example/Sample.AMP.Pay.UI/Alipay/Pay?gold=10");
		assertEquals("http://pay.service.example/Sample.AMP.Pay.UI/Alipay/Pay?gold=10", page.getLastLoadedUrl());
		assertEquals(userId, BackEnd.userIdOf(page.getLastAdditionalHttpHeaders().get("ApplicationContext")));
		assertEquals(0, AppCentre.of(backEnd).balanceOf(userId));
	}

	@Test
	public void buyWhenLoggedOutLogsInFirst() throws Exception {
		MyGoldActivity gold = MoreActivityTest.open(R.id.my_gold, MyGoldActivity.class);
		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		gold.findViewById(R.id.buy).performClick();
		Intent login = shadowOf(gold).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(gold).receiveResult(login, 2000, null);
		assertEquals(BuyGoldActivity.class.getName(), shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
	}
}
