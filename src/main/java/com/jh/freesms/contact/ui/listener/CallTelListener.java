package com.jh.freesms.contact.ui.listener;

import android.content.Intent;
import android.net.Uri;

import com.jh.freesms.contact.model.ContactShowEntity;

/**
 * 给联系人打电话
 */
public class CallTelListener extends CallOrSmsListener {
	public CallTelListener(){
		titleName = "请选择要拨打的号码:";
	}

	@Override
	protected void callOrSmsPhoneNumber(String phoneNumber,
			ContactShowEntity contactEntity) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	
}
