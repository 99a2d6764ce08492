/*
 * Nickname variant of AudioListener, naming the contact database field so an existing nickname
 * recording is found and overwritten.
 */
package com.jh.freesms.contactmgn.ui.listener;

import com.jh.app.util.BaseActivity;

public class NickAudioListener extends AudioListener{
	
	private static final String NICKNAME_AUDIO_FIELD = "NickNameAudioUrl";
	
	public NickAudioListener(BaseActivity context,int recordTime,String contactId) {
		super(context,recordTime,contactId);
	}

	@Override
	protected String getOldAudioFileField() {
		return NICKNAME_AUDIO_FIELD;
	}


}
