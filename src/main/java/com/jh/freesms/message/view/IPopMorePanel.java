/*
 * Callbacks for a pop-up panel of extra message actions: one handler per button, each receiving
 * the tapped view, plus calls to show or close the panel, with or without animation.
 */
package com.jh.freesms.message.view;

import android.view.View;

public interface IPopMorePanel
{
	public void onPopMoreButtonPressedNamecard(View view);
	
	public void onPopMoreButtonPressedPicture(View view);
	
	public void onPopMoreButtonPressedTemplate(View view);
	
	public void onPopMoreButtonPressedTimer(View view);
	
	public void onPopMoreButtonPressedTitle(View view);
	
	public void onPopMoreButtonPressedSign(View view);

	public void onPopMoreButtonPressedEmotion(View view);

	public void showPopMorePanel(boolean animated);
	
	public void closePopMorePanel(boolean animated);
}
