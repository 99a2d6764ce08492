/*
 * Handlers a send bar calls when its add-more, settings or send button is pressed.
 */
package com.jh.freesms.message.view;

public interface ISendbar
{
	public void onSenderBarButtonPressedAddmore();
	
	public void onSenderBarButtonPressedSetting();
	
	public void onSenderBarButtonPressedSend();
}
