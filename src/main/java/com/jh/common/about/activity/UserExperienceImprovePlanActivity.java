/*
 * Shows a screen where the user turns user data collection on or off with a checkbox that mirrors
 * CollectConfig. onCreate inflates the layout and picks which back control to show. It then loads
 * the checkbox from CollectConfig and, after that, writes every checkbox change back to it. A
 * separate text button toggles the same checkbox, so both routes reach CollectConfig through the
 * one change listener. The content scroll view is moved to offset (1, 1) on create, on each toggle
 * and after every resume.
 */
package com.jh.common.about.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.jh.common.collect.CollectConfig;
import com.jh.common.test.R;

public class UserExperienceImprovePlanActivity extends PersonalExperienceAcitvity {
	private CheckBox checkBox;
	private ScrollView contentScroll;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_experience_improve_plan);
		initView(R.id.use_pronals);
		Button back = (Button) this
				.findViewById(R.id.user_pro_return_button_default);
		back.setOnClickListener(onClickListener);
		ImageButton imageBackBtn = (ImageButton) this
				.findViewById(R.id.user_pro_return_button_default_imagebutton);
		imageBackBtn.setOnClickListener(onClickListener);
		// A choice is made only when the text back button starts visible. If its label has text,
		// it stays and the image button is hidden; if the label is empty, the image button
		// replaces it. If the text button starts hidden, both keep their layout visibility.
		if(back.getVisibility() == View.VISIBLE){
			if(back.getText().length() > 0){
				back.setVisibility(View.VISIBLE);
				imageBackBtn.setVisibility(View.GONE);
			}else{
				imageBackBtn.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
			}
		}
		contentScroll = (ScrollView)findViewById(R.id.content_scrollview);
		Button ueButton = (Button)findViewById(R.id.user_experience_button_default);
		ueButton.setOnClickListener(onClickListener);
		contentScroll.scrollTo(1, 1);
		checkBox = (CheckBox) findViewById(R.id.uep_checkbox);
		// The checked state is set before the listener is attached, so loading the stored value
		// does not call enableUserDataCollection.
		if (CollectConfig.isUserDataCollectionEnabled()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		/** 设置选择状态监听器 */
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					CollectConfig.enableUserDataCollection(true);
				}else{
					CollectConfig.enableUserDataCollection(false);
				}
			}
		});
	}
	
	/**
	 * One listener serves both back controls and the toggle button and tells them apart by view
	 * id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.user_pro_return_button_default
					|| v.getId() == R.id.user_pro_return_button_default_imagebutton) {
				UserExperienceImprovePlanActivity.this.finish();
			}
			if(R.id.user_experience_button_default == v.getId()){
				// Flipping the checkbox fires its change listener, which is what stores the new
				// value in CollectConfig.
				checkBox.setChecked(!checkBox.isChecked());
				contentScroll.scrollTo(1, 1);
			}
		}
	};
	
	Handler hander = new Handler(){
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the scroll to a later turn of the thread's message loop instead of
		// running it inside onResume itself.
		hander.post(new Runnable() {
			public void run() {
				contentScroll.scrollTo(1, 1);				
			}
		});
	}
}
