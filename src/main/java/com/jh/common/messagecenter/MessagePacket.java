/*
 * Serializable batch of messages with a packet id, passed between components as an intent extra.
 */
package com.jh.common.messagecenter;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MessagePacket implements Serializable{

	private static final long serialVersionUID = -1770736132290002583L;
	private List<JHMessage> messages;

	private long packetId;

	public MessagePacket() {
		super();
		messages = new LinkedList<JHMessage>();

	}

	public List<JHMessage> getMessages() {
		return messages;
	}

	public void addMsg(JHMessage msg) {
		messages.add(msg);
	}
	
	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public String getAppId() {
		// Takes the app id from the first message only, lower-cased; an empty list or a null id
		// gives "", e.g. a first id "ABC" gives "abc".
		if (messages == null || messages.size() == 0) {
			return "";
		}
		else 
		{
			return messages.get(0).getAppId()==null?"":messages.get(0).getAppId().toLowerCase();
		}
	}
	
}
