package com.jh.freesms.message.controller;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.freesms.activity.StandIns;

/**
 * The local group SMS queue (sys_send_temp, WaitToSentMsgService) when no 称谓/署名 are given.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSSenderTest {

	private int sent(Application app, String address) {
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms/sent"), null,
				"address = ? and body = ?", new String[] { address, "你好，明天见" }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void groupSmsWithoutTitlesOrSignaturesGoesToEachWithThePlaceholdersDropped() throws Exception {
		StandIns.started();
		Application app = RuntimeEnvironment.getApplication();
		SMSSender.getInstance(app).sendText(Arrays.asList("13612340001", "13612340002"), "[chengwei]你好，明天见[shuming]", 0, null, null);
		assertTrue(StandIns.waitFor(() -> sent(app, "13612340001") > 0 && sent(app, "13612340002") > 0));
	}
}
