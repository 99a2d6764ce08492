/*
 * Holds no state; its constructor and its sendMessage method have empty bodies.
 */
package com.jh.freesms.message.framework;

public class MessageDispatcherTCP {

	public MessageDispatcherTCP() {
	}

	public void sendMessage(){
	}
}
