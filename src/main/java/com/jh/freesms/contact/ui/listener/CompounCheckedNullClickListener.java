/*
 * Ignores every checked-state change, a no-op listener for compound buttons.
 */
package com.jh.freesms.contact.ui.listener;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * 空点击事件监听器
 * 
 */
public class CompounCheckedNullClickListener implements
		OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

}
