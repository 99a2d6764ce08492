package com.jh.common.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * A page opened and closed is stored, and once 500 pages are stored CollectService uploads and drops them;
 * with no one logged in nothing is sent and nothing is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Test
	public void pagesAreStoredThenUploaded() throws Exception {
		BackEnd backEnd = StandIns.started();
		Application app = RuntimeEnvironment.getApplication();
		DBCollectOperation db = DBCollectOperation.getInstance(app);
		// the pages seen before: one short of an upload
		List<BehaviourOperateDTO> before = new ArrayList<BehaviourOperateDTO>();
		for (int i = db.getOperationList().size(); i < 499; i++) {
			BehaviourOperateDTO page = new BehaviourOperateDTO();
			page.setInterfaceName("page" + i);
			before.add(page);
		}
		CollectDataOrmUtil.getInstance(app).getDao4class(BehaviourOperateDTO.class).create(before);
		int uploaded = backEnd.userCentre().records("RecordUserBehaviour");
		// with no one logged in there is no client to send with: the 500 pages stay stored
		ContextDTO.setContext("{}");
		Robolectric.buildActivity(LoginActivity.class).setup().destroy();
		StandIns.runServices();
		Thread.sleep(1000);
		assertEquals(500, db.getOperationList().size());
		assertEquals(uploaded, backEnd.userCentre().records("RecordUserBehaviour"));

		backEnd.userCentre().addAccount("13840000001", "secret1");
		ILoginService.getIntance().login(app, "13840000001", "secret1");
		Robolectric.buildActivity(LoginActivity.class).setup().destroy();
		List<BehaviourOperateDTO> stored = db.getOperationList();
		BehaviourOperateDTO page = stored.get(stored.size() - 1);
		assertEquals(LoginActivity.class.getName(), page.getInterfaceName());
		assertEquals(ContextDTO.getCurrentSessionId(), page.getSessionID());
		assertNotNull(page.getInterfaceOutTime());
		assertTrue(StandIns.waitFor(() -> db.getOperationList().isEmpty()));
		assertEquals(uploaded + stored.size(), backEnd.userCentre().records("RecordUserBehaviour"));
	}
}
