/*
 * Passes objects between screens through one process-wide static map keyed by string; entries stay
 * until they are cleared, and missing keys read as null.
 */
package com.jh.freesms.framework.com;

import java.util.HashMap;
import java.util.Map;

public class DataTransmissionUtils {
	private static Map<String,Object> dataMaps = new HashMap<String, Object>();
	
	public static void setNeedTransmissionData(String key ,Object o){
		dataMaps.put(key, o);
	}
	
	public static Object getTransmissionData(String key){
		return dataMaps.get(key);
	}
	
	public static void clearTrensmissionData(String key){
		dataMaps.remove(key);
	}
	
	public static void clearAllTrensmissionData(){
		dataMaps.clear();
	}
}
