/*
 * Declares the single callback for incoming message packets, together with the intent actions and
 * extra keys that the message client and service exchange.
 */
package com.jh.common.messagecenter;

public interface IMessageHandler {
	
	public final static String MSG_REG_RECEIVER = "receiver.action.msg.reg";
	/**
	 * MessageClient registers each handler's receiver for this action, filtered by the MIME type
	 * vnd/app_ followed by the app id.
	 */
	public final static String MSG_BUSI_RECEIVER = "receiver.action.msg.busi";
	public final static String MSG_CANCEL_RECEIVER = "receiver.action.msg.cancel";
	public final static String MSG_CENTER_RECEIVER = "receiver.action.msg";
	public final static String MESSAGE_SERVICE = "message_service";
	public final static int MSG_CENTER_RECEIVER_INTERVAL = 3000;
	public static final String PACKETNAME = "PACKETNAME";//软件包名
	public static final String APPID = "APPID";//应用id
	public static final String JHID = "JHID";//用户id
	public static final String RECEIVEMESSAGE = "com.jh.receivemessage";
	public static final String REGISTERACTION = "com.jh.registermessage";//注册
	public static final String UNREGISTERACTION = "com.jh.unregistermessage";//取消注册
	public static final String MESSAGE = "MESSAGE";//消息对象
	void handleMessage(MessagePacket message);

}
