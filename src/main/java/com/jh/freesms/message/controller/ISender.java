/*
 * Declares the send operations for text, image, audio and contact cards, plus resends, each in a
 * single-recipient and a list form.
 */
package com.jh.freesms.message.controller;

import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.framework.Message;

import java.util.List;

public interface ISender {
	
	public void sendText(String phone, String content);

	/**
	 * Entities pair by position with the addresses and supply each recipient's greeting and
	 * signature.
	 */
	public void sendText(List<String> addresss, CharSequence body, long date,
			List<Long> ids,List<SignAndNickEntity> entitys);
	
    public void sendImage(String filePath,String receiver);
	
	public void sendImage(String filePath,List<String> receivers);
	
	public void sendAudio(String filePath,String receiver);
	
	public void sendAudio(String filePath,List<String> receivers);
	
	public void sendCard(ContactCardBean card,String receiver);
	/**
	 * 可能耗时
	 */
	public void sendCard(ContactCardBean card,List<String> receivers);
	
	public void resendMessage(Message message,String receiver);
	
	public void resendMessage(Message message,List<String> receiver,List<SignAndNickEntity> entitys);
}
