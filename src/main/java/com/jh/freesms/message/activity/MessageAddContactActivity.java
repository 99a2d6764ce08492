/*
 * Shows the namecard_detail_infor_view layout under a navigation bar and a toolbar, both titled
 * with the message_add_contact string. Of the bar callbacks, only the left navigation button does
 * anything, and it acts like the back key.
 */
package com.jh.freesms.message.activity;

import android.os.Bundle;
import android.view.View;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.IToolBar;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.ToolBar;

public class MessageAddContactActivity extends BaseCollectActivity implements INavigationBar,
		IToolBar {
	private ToolBar toolbar;
	private NavigationBar navigationbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.namecard_detail_infor_view);

		// The toolbar has to exist before setToolBar is called below, and the navigation bar is
		// set up by initNavigationBar in between.
		toolbar = new ToolBar(this);
		initNavigationBar();
		/* 设置按钮标题 */
		toolbar.setToolBar(getString(R.string.message_add_contact));
	}

	@Override
	public void onLeftToolBarButtonOnClick(View obj) {
	}

	@Override
	public void onRightToolBarButtonOnClick(View obj) {
	}

	/*
	 * 标题左按钮事件
	 */
	@Override
	public void onLeftNavigationBarButtonOnClick(View obj) {
		// Goes through onBackPressed, so it behaves exactly like the system back key.
		onBackPressed();
	}

	/*
	 * 标题中间按钮事件
	 */
	@Override
	public void onMiddleNavigationBarButtonOnClick(View obj) {
	}

	/*
	 * 标题右按钮事件
	 */
	@Override
	public void onRightNavigationBarButtonOnClick(View obj) {
	}

	/*
	 * 标题初始化方法
	 */ 
	@Override
	public void initNavigationBar() {
		navigationbar = new NavigationBar(this);
		String title = getString(R.string.message_add_contact);
		// The title string is the same one used for the toolbar, so both bars show the same text.
		navigationbar.setNavigationBar(0, 6, title, false, false,
				false);
	}
}
