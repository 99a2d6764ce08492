/*
 * Opens a single SMS session for the phone number chosen through CallOrSmsListener, whose chooser
 * title it sets to a prompt to pick the recipient's number.
 */
package com.jh.freesms.contact.ui.listener;

import android.view.View;

import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.activity.SingleSessionActivity;

/**
 * 发送短信给联系人
 */
public class SmsSendListener extends CallOrSmsListener {
	public SmsSendListener(){
		// Inherited field used as the title when the recipient's number is chosen.
		titleName = "请选择接收人的号码:";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}


	@Override
	protected void callOrSmsPhoneNumber(String phoneNumber,
			ContactShowEntity contactEntity) {
		// With a contact, its name, nickname and sign name go to the session along with true;
		// without one, only the bare number is passed.
		if(contactEntity != null){
			SingleSessionActivity.startSingleSessionActivityBycontactInfo(context,phoneNumber, contactEntity.getName(),
					contactEntity.getNickName(),contactEntity.getSignName(),true);
		}else{
			SingleSessionActivity.startSingleActivityByOtherPage(context,phoneNumber);
		}
	}
	
	
}
