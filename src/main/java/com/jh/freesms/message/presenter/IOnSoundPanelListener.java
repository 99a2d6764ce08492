/*
 * Callbacks for a sound-recording panel: start, cancel and end, plus the touch movement events
 * between them.
 */
package com.jh.freesms.message.presenter;

import android.view.MotionEvent;

public interface IOnSoundPanelListener {
	public void startSoundRecord();
	public void cancelSoundRecord();
	public void flipSoundRecord(MotionEvent event);
	public void endSoundRecord();
}
