/*
 * Does nothing on click; a view can be given this listener so that a click on it has no effect.
 */
package com.jh.freesms.contact.ui.listener;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 
 * 空点击事件监听器
 * 
 *
 */
public class ContactDeleteNullOnClickListener implements OnClickListener {

	@Override
	public void onClick(View v) {

	}

}
