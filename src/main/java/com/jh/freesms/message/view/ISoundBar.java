/*
 * Handlers for a voice bar: sound button press and release, plus add-more and settings presses.
 */
package com.jh.freesms.message.view;

public interface ISoundBar
{
	public void onSenderBarButtonPressedSound();
	
	public void onSenderBarButtonReleasedSound();
	
	public void onSenderBarButtonPressedAddmore();
	
	public void onSenderBarButtonPressedSetting();
}
