package com.jh.freesms.setting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jh.freesms.activity.GuideActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.model.service.ContactLocalQueryService;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

/**
 * The boot starts what StartWithSystem starts, as set; after a call from a number that is not a contact, the
 * offer to save it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.started();
		app = RuntimeEnvironment.getApplication();
	}

	private void boot() {
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next service started by class, past the message center's, which the app's start work starts by its action. */
	private String nextService() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null && started.getComponent() == null) {
		}
		return started.getComponent().getClassName();
	}

	@Test
	public void bootOpensTheAppOnlyWhenStartWithSystemIsOn() {
		boot();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(ContactLocalQueryService.class.getName(), nextService());

		new SettingConfigDao(app).setStartWithSystem(false);
		boot();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(ContactLocalQueryService.class.getName(), nextService());
	}

	/** An incoming call from number: ringing, answered, hung up, each state broadcast as the phone does. */
	private void call(String number) {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		int[] states = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE };
		for (int state : states) {
			shadowOf(phone).setCallState(state, number);
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void afterACallFromAStrangerTheAppOffersToSaveTheNumber() {
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues phone = new ContentValues();
		phone.put(Data.RAW_CONTACT_ID, id);
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "13900000001");
		app.getContentResolver().insert(Data.CONTENT_URI, phone);
		call("13900000001");
		assertNull(ShadowDialog.getLatestDialog());

		call("13912345678");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.toast_confirm).performClick();
		Intent save = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactDetailAndEditActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("13912345678", save.getStringExtra("phonenumber"));
	}
}
