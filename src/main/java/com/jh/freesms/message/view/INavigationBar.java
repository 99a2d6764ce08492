/*
 * Callbacks a screen implements to set up its navigation bar and to react to taps on its left,
 * middle and right buttons.
 */
package com.jh.freesms.message.view;

import android.view.View;

public interface INavigationBar
{
	public void initNavigationBar();
	
	public void onLeftNavigationBarButtonOnClick(View v);
	
	public void onMiddleNavigationBarButtonOnClick(View v);
	
	public void onRightNavigationBarButtonOnClick(View v);
}
