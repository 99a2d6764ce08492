/*
 * Test screen built on SearchEditTextActivity that shows the common search layout and opens
 * LoginActivity when the about button is tapped.
 */
package com.jh.common.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jh.common.login.LoginActivity;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.util.LogUtil;

public class MainTextActivity extends SearchEditTextActivity {

	private Button button;
	private LogUtil log;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_search_main);
		// Looked up after setContentView, because before that call there is no view hierarchy to
		// search.
		button = (Button) findViewById(R.id.common_about_bt);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainTextActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

	}


	/**
	 * Its handleMessage ignores every packet it receives.
	 */
	class MIMessageHandler implements IMessageHandler {

		@Override
		public void handleMessage(MessagePacket message) {
		}

	}

}
