/*
 * Android service that starts location tracking when it is created and feeds each result into
 * shared state and, optionally, a local collection store. onCreate registers this service with the
 * LocationService singleton as both the context and the listener. The singleton calls back
 * onLocationChanged, which copies the coordinates into the singleton. When user data collection is
 * enabled, it also saves a BehaviourLocationDTO through DBCollectOperation. Bound clients reach
 * the service through LocationBinder.
 */
package com.jh.common.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourLocationDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;

public class JHLocationService extends Service implements JHLocationListener {
	
    /**
     * Returned from every onBind so that clients can cast it and call getService.
     */
    private final IBinder mBinder = new LocationBinder();
    private LocationService locationService;
    
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
    public void onCreate() {
		super.onCreate();
		locationService = LocationService.getInstance();
    	// The singleton holds one listener, so a later registerListener call made elsewhere would
    	// replace this service as the receiver.
    	locationService.registerListener(this, ProviderEnum.NETWROK, 0, 0, this);
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Stops and releases the singleton's map manager that registerListener created.
		locationService.unregisterListener(this);
        stopSelf();
    }
	
	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
	
	@Override
    public void onLocationChanged(LocationInfo loc) {
		// Overwrites the singleton's coordinates with degree values narrowed to float; for
		// example, 39.915 becomes 39.915f.
		locationService.setLatitude((float)Double.valueOf(loc.getLatitude()).doubleValue());
		locationService.setLongitude((float)Double.valueOf(loc.getLongitude()).doubleValue());
		//如果需要采集位置信息，则根据采集开关采集信息
		if(CollectConfig.isUserDataCollectionEnabled()){
			BehaviourLocationDTO locationInfo = new BehaviourLocationDTO();
			locationInfo.setLatitude(String.valueOf(loc.getLatitude()));
			locationInfo.setLongitude(String.valueOf(loc.getLongitude()));
			locationInfo.setLocalTime(loc.getTime());
			locationInfo.setProvider(String.valueOf(loc.getProvider()));
			locationInfo.setRange(loc.getRange());
			locationInfo.setSessionId(ContextDTO.getCurrentSessionId());
			locationInfo.setUserId(ILoginService.getIntance().getLastUserId());
			locationInfo.setVelocity(loc.getVelocity());
			DBCollectOperation.getInstance(this).saveLocationInfo(locationInfo);
		}
    }
	
	/**
	 * @return 返回LocationService实例
	 */
	public LocationService getLocationService(){
		return this.locationService;
	}
	
	
	public class LocationBinder extends Binder{
		public JHLocationService getService(){
			return JHLocationService.this;
		}
	}
}
