/*
 * Picks a sender: localSMS returns the SMSSender singleton, and any other type, null included,
 * returns MessageSender's singleton.
 */
package com.jh.freesms.message.controller;

import android.content.Context;

import com.jh.freesms.message.view.MessageSend;

public class SenderFactory {

	
	public static ISender getSender(MessageSend.SendType type,Context context){
		if(type == MessageSend.SendType.localSMS){
			return SMSSender.getInstance(context);
		}else{
			return MessageSender.getInstance(context);
		}
	}
}
