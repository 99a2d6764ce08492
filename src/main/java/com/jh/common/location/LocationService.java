/*
 * Singleton that gets device locations through the Baidu map SDK, reverse-geocodes them and hands
 * the combined result to one registered JHLocationListener. registerListener creates and starts a
 * BMapManager with MyLocationListener. Each raw fix puts its time, accuracy and speed into the
 * shared LocationInfo and starts an MKSearch reverse geocode. The MyMKSearchListener callback then
 * adds the coordinates and address and notifies the listener. registerListener must run before any
 * callback because it creates info and mapManager; unregisterListener stops the manager.
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationService {
	private static final String baiduMapkey = "YOUR_BAIDU_MAP_KEY";
	private BMapManager mapManager;
	private static LocationService locationService = new LocationService();
	private float latitude;
	private float longitude;
	/**
	 * Created in registerListener and changed in place by each fix, so listeners get the same
	 * instance until the next registration.
	 */
	private LocationInfo info = null;
	private ProviderEnum provider;
	private Context context;
	private JHLocationListener listener;
	private List<String> address;
	
	private LocationService() {
		super();
	}
	
	/**
	 * 初始化实例,返回locationService
	 */
	public static LocationService getInstance() {
		return locationService;
	}
	
	/**
	 * 
	 * @param context
	 * @param provider 位置提供者
	 * @param milisecond 最小更新时间
	 * @param distance 最小更新距离
	 * @param listener 注册的监听器
	 */
	public void registerListener(Context context, ProviderEnum provider, int milisecond, int distance, JHLocationListener listener) {
		info = new LocationInfo();
		this.context = context;
		this.provider = provider;
		this.listener = listener;
		address = new ArrayList<String>();       
		mapManager = new BMapManager(context);
		mapManager.init(baiduMapkey, new MyMKGeneralListener()); 
		mapManager.getLocationManager().setNotifyInternal(120, 60);
		mapManager.getLocationManager().requestLocationUpdates(new MyLocationListener());
		mapManager.start();
	}
	
    /**
     * 反注册listener
     */
	public void unregisterListener(JHLocationListener listener) {
        // The null check makes a repeated unregister call, or one made before registration, a
        // no-op.
        if (mapManager != null) {
            mapManager.stop();
            mapManager = null;
        }
	}

	public int getProviderType(ProviderEnum provider) {
		// Maps the provider to an int code: GPS gives 0, BATTER 1, NETWROK 2 and AGPS 3; ACCURATE
		// falls to the default of 0.
		int result = 0;
		switch (provider) {
		case AGPS:
			result = 3;
			break;
		case BATTER:
			result = 1;
			break;
		case NETWROK:
			result = 2;
			break;
		case GPS:
			result = 0;
			break;
		default:
			result = 0;
		}
		return result;
	}

	class MyMKGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Converts degrees to integer microdegrees for GeoPoint; for example, 39.915
				// becomes 39915000.
				int jindu = (int) (location.getLatitude() * 1E6);
				int weidu = (int) (location.getLongitude() * 1E6);
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E ");
				String str_date = format.format(date);
				info.setTime(str_date);
				info.setRange("" + location.getAccuracy());
				// Latitude and longitude are not set here but come from the geocode result, so
				// until then info holds the new time with the previous coordinates.
				info.setVelocity("" + location.getSpeed());

				MKSearch search = new MKSearch();
				// Each fix creates its own MKSearch, bound to the current mapManager and a new
				// search listener.
				search.init(mapManager, new MyMKSearchListener());
				search.reverseGeocode(new GeoPoint(jindu, weidu));
			}
		}
	}

	class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (result != null) {
				GeoPoint gPoint = result.geoPt;
				double jindu = gPoint.getLatitudeE6();
				double weidu = gPoint.getLongitudeE6();
				// Dividing by 1E6 turns microdegrees back into degrees; for example, 39915000
				// gives 39.915.
				info.setLatitude(jindu / 1E6);
				info.setLongitude(weidu / 1E6);
				// These store the microdegree value itself, for example 39915000f; when
				// JHLocationService is the listener, it then overwrites them with degrees.
				setLatitude((float)jindu);
				setLongitude((float)weidu);
				// A new list replaces address, so a list returned earlier by getAddress keeps the
				// previous entry.
				address = new ArrayList<String>();
				address.add(result.strAddr);
				info.setAddresses(address);
				info.setProvider(0);
				if (listener != null)
					listener.onLocationChanged(info);
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0,
				int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
				int arg1) {
		}
	}
	
	/**
	 * @return 返回当前的地址的列表信息
	 */
	public List<String> getAddress(){
		return this.address;
	}

	/**
	 * @return 当前的纬度
	 */
	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return 当前的经度
	 */
	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
