package com.jh.freesms.contactmgn.ui.listener;

import com.jh.app.util.BaseActivity;

/**
 * Note variant of AudioListener that skips the database lookup for an existing recording.
 */
public class NoteAudioListener extends AudioListener{
	
	public NoteAudioListener(BaseActivity context,int recordTime,String contactId) {
		super(context,recordTime,contactId);
	}

	@Override
	protected String getOldAudioFileField() {
		return null;
	}
	
	/**
	 * Called from initUserNameAudio after playingspeak has cleared localAudioPath, so each
	 * recording gets a new file.
	 */
	@Override
	protected String getExistedAudioFileUrl(){
		return localAudioPath;
	}

}
