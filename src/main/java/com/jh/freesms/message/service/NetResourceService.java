/*
 * Service with no behavior of its own; onBind returns null, so it cannot be bound.
 */
package com.jh.freesms.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NetResourceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
