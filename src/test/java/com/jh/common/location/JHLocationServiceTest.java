package com.jh.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.collect.BehaviourLocationDTO;
import com.jh.common.collect.CollectDataOrmUtil;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * The location service takes the device's location as the current position and reports it (50 at a time).
 */
@RunWith(RobolectricTestRunner.class)
public class JHLocationServiceTest {

	@Test
	public void locationIsKeptAndReported() throws Exception {
		BackEnd backEnd = StandIns.started();
		Application app = RuntimeEnvironment.getApplication();
		backEnd.userCentre().addAccount("13850000001", "secret1");
		ILoginService.getIntance().login(app, "13850000001", "secret1");
		DBCollectOperation db = DBCollectOperation.getInstance(app);
		// the locations kept before: one short of a report
		List<BehaviourLocationDTO> before = new ArrayList<BehaviourLocationDTO>();
		for (int i = db.getLocationList().size(); i < 49; i++) {
			before.add(new BehaviourLocationDTO());
		}
		CollectDataOrmUtil.getInstance(app).getDao4class(BehaviourLocationDTO.class).create(before);
		int kept = db.getLocationList().size() + 1;
		int reported = backEnd.userCentre().records("RecordUserLocation");

		// as FreeSMSApplication.settingLocationService starts it
		app.startService(new Intent(app, JHLocationService.class));
		StandIns.runServices();
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(39.915);
		location.setLongitude(116.404);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		assertTrue(StandIns.waitFor(() -> db.getLocationList().isEmpty()));
		assertEquals(39.915f, LocationService.getInstance().getLatitude(), 1e-4);
		assertEquals(116.404f, LocationService.getInstance().getLongitude(), 1e-4);
		assertEquals(reported + kept, backEnd.userCentre().records("RecordUserLocation"));
	}
}
