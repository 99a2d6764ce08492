/*
 * Base handler whose default handling only acknowledges a received packet by its id, leaving
 * subclasses to add processing and to free native packets by handle.
 */
package com.jh.common.messagecenter;

import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.socketc.jni_socket_api;

public abstract class DefaultMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(MessagePacket message) 
	{
		setReceive(message);
	}
	
	/**
	 * 回馈消息接收
	 * 
	 * @param message
	 */
	public void setReceive(MessagePacket message) {
		// A RuntimeException from the acknowledgement is printed and swallowed, so it never
		// reaches the calling thread.
		try {
			Log.i("message id", "send receive  " + message.getPacketId());
			MessageCenter.sendReceivePacket(AppSystem.getInstance()
					.getContext(), message.getPacketId());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 释放报文
	 * 
	 * @param packId
	 */
	public void destoryPacket(long packId) 
	{
		jni_socket_api.DestroyPacket(packId);
	}


}
