/*
 * Fragment base that starts a CollectUtil record in onCreate, before the superclass call, and ends
 * it in onDestroy.
 */
package com.jh.common.collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 基类
 */
public class BaseCollectFragment extends Fragment {
	
	private BehaviourOperateDTO behavior;
	private CollectUtil collectUtil;
	private String interfaceId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		collectUtil = CollectUtil.newInstanceFromFragment(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		// Guards endRecord in case onCreate never set collectUtil.
		if(collectUtil != null){
			collectUtil.endRecord();
		}
		super.onDestroy();
	}
	
}
