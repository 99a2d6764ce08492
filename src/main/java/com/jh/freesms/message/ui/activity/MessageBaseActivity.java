/*
 * Abstract base for screens with a shared title bar of left, centre and right text views. Each
 * setContentView overload sets the layout, then looks up those views by id, then calls the
 * subclass hook setupView, so the hook runs with content and title bar in place. Until then, or in
 * a layout lacking those ids, the fields stay null and the title setters do nothing.
 */
package com.jh.freesms.message.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jh.freesms.activity.R;

public abstract class MessageBaseActivity extends Activity {
	private TextView leftNavigationTV;
	private TextView rightNavigationTV;
	private TextView titleTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void setupTitle(){
		leftNavigationTV= (TextView)this.findViewById(R.id.leftNavigationTV);
		rightNavigationTV= (TextView)this.findViewById(R.id.rightNavigationTV);
		titleTV = (TextView)this.findViewById(R.id.titleTV);
		
	}
	
	public void setLeftNavigationTitle(String left){
		if(leftNavigationTV!=null){
			leftNavigationTV.setText(left);
		}
	}
	public void setRightNavigationTitle(String left){
		if(rightNavigationTV!=null){
			rightNavigationTV.setText(left);
		}
	}
	
	public void onLeftNavigatiOnClick(View v){
		
	}
	
	public void onRightNavigationOnClick(View v){
		
	}
		
	
	/**
	 * Overload taking String, so a String argument binds here rather than to Activity's
	 * setTitle(CharSequence).
	 */
	public void setTitle(String title){
		if(titleTV!=null){
			titleTV.setText(title);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		setupTitle();
		setupView();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setupTitle();
		setupView();
	}
		
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected abstract void setupView();
	
	protected abstract void initView();
	
	 
}
