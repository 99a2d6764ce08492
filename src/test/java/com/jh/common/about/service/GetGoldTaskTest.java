package com.jh.common.about.service;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.login.ILoginService;
import com.jh.freesms.activity.StandIns;

import backend.AppCentre;
import backend.BackEnd;

/**
 * The gold balance of the logged-in user (billing unpaid: 0 until the account has gold).
 */
@RunWith(RobolectricTestRunner.class)
public class GetGoldTaskTest {

	@Test
	public void balanceOfTheLoggedInUser() throws Exception {
		BackEnd backEnd = StandIns.started();
		String userId = backEnd.userCentre().addAccount("13900002222", "secret1");
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), "13900002222", "secret1");
		List<String> gold = new CopyOnWriteArrayList<String>();
		GetGoldTask task = new GetGoldTask() {
			@Override
			public void success(String goldNum) {
				gold.add(goldNum);
			}
		};
		task.execute();
		assertTrue(StandIns.waitFor(() -> gold.contains("0")));
		AppCentre.of(backEnd).setBalance(userId, 25);
		task.execute();
		assertTrue(StandIns.waitFor(() -> gold.contains("25")));
	}
}
