/*
 * Shows the license agreement screen and closes it when either back control is tapped. onCreate
 * shows either the text or the image back button, hands the use_exp view id to the inherited
 * initView, and registers this activity as the click listener for both controls.
 */
package com.jh.common.about.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jh.common.test.R;

public class UserLicenseAgreementActivity extends ProtectPrivacyAcitivity
		implements View.OnClickListener {
	private Button back;
	private TextView use_exp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_license_agreement);
		
		back = (Button) this.findViewById(R.id.user_experence_return_button);
		ImageButton back1 = (ImageButton) this
				.findViewById(R.id.user_experence_return_button_imagebutton);
		back1.setOnClickListener(this);
		// Only when the text back button starts visible: label text keeps it and hides the image
		// button, and an empty label swaps them.
		if(back.getVisibility() == View.VISIBLE){
			if(back.getText().length() > 0){
				back.setVisibility(View.VISIBLE);
				back1.setVisibility(View.GONE);
			}else{
				back1.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
			}
		}
		
		use_exp = (TextView) findViewById(R.id.use_exp);
		initView(R.id.use_exp);
		findViewById(R.id.user_experence_return_button_imagebutton).setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Any tap on either back control ends the activity; other views are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.user_experence_return_button_imagebutton
				|| v.getId() == R.id.user_experence_return_button) {
			this.finish();
		}
	}
}
