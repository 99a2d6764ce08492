/*
 * Holds deletion entry points for messages and sessions, singly or in lists; all four bodies are
 * empty, so calls change nothing.
 */
package com.jh.freesms.message.controller;

import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;

import java.util.List;

public class MessageController {

	public MessageController() {
		
	}

	public void deleteMessage(Message messageItem) {
	}
	
	public void deleteMessages(List<Message> messageItems){
		
	}

	public void deleteSession(Session session) {
	}

	public void deleteSessions(List<Session> sessions) {
	}
}
