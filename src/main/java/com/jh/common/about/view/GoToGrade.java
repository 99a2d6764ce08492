/*
 * getMarketAppFromLocal returns a new empty list on every call, and the other two methods have
 * empty bodies.
 */
package com.jh.common.about.view;

import java.util.ArrayList;
import java.util.List;

public class GoToGrade {
	
	public List<MarketAppInfo> getMarketAppFromLocal(){
		List<MarketAppInfo> appInfos = new ArrayList<MarketAppInfo>();
		return appInfos;
	}

	public void showSelectView(){
		
	}
	
	public void startMarketApp(MarketAppInfo marketAppInfo){
	}
}
