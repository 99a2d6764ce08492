/*
 * Signature variant of AudioListener, naming the contact database field so an existing signature
 * recording is found and overwritten.
 */
package com.jh.freesms.contactmgn.ui.listener;

import com.jh.app.util.BaseActivity;

public class SignAudioListener extends AudioListener{
	
	private static final String SIGNNAME_AUDIO_FIELD = "SignNameAudioUrl";
	
	public SignAudioListener(BaseActivity context,int recordTime,String contactId) {
		super(context,recordTime,contactId);
	}

	@Override
	protected String getOldAudioFileField() {
		return SIGNNAME_AUDIO_FIELD;
	}

}
