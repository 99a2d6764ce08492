/*
 * Abstract activity base that starts a CollectUtil record in onCreate and ends it in onDestroy,
 * and keeps the activity registered in ActivityManagerTool while it lives.
 */
package com.jh.common.collect;

import android.os.Bundle;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.util.ActivityManagerTool;

/**
 * 基类
 */
public abstract class BaseCollectActivity extends BaseActivity {

	private CollectUtil collectUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		collectUtil = CollectUtil.newInstanceFromActivity(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);

		// 加入Activity管理
		ActivityManagerTool.getInstance().addActivity(this);
	}

	@Override
    protected void onDestroy() {
		// 从Activity管理中移除
		ActivityManagerTool.getInstance().removeActivity(this);
		// Clearing the field after endRecord keeps a second onDestroy from ending the record
		// again.
		if(collectUtil != null){
			collectUtil.endRecord();
			collectUtil = null;
		}
		super.onDestroy();
    }
}
