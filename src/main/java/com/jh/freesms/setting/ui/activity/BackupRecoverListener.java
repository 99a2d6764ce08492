/*
 * Callback with a success notice carrying a string and integer progress updates.
 */
package com.jh.freesms.setting.ui.activity;

public interface BackupRecoverListener {

	public void success(String more);
	
	public void setProgress(int progress);

}
