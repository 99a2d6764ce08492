/*
 * Click handlers for the left and right buttons of a tool bar.
 */
package com.jh.freesms.message.view;

import android.view.View;

public interface IToolBar
{
	public void onLeftToolBarButtonOnClick(View view);
	
	public void onRightToolBarButtonOnClick(View view);
}
