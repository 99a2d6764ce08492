package com.jh.freesms.message.utils;

/**
 * 会话列表常量
 */
public class MessageTypeConstans {

	/** 推送消息的类型 */
	// 1 接收到的消息类型 2 发送的消息类型
	public static final int RECEIVER_MESSAGE_TYPE = 1;
	/**
	 * Sent type is 2. FORWORDCONTENTTYPE shares the received type's value of 1.
	 */
	public static final int SEND_MESSAGE_TYPE = RECEIVER_MESSAGE_TYPE + 1;
	public static final int FORWORDCONTENTTYPE = RECEIVER_MESSAGE_TYPE;

	/**************************** 推送消息的类型 *************************/

	/** 单人推送的参数 ，发送者名字 */
	public static final String SENDER_NAME = "SENDER_NAME";
	/** 单人推送的参数 发送内容 */
	public static final String NEW_MESSAGE_CONTENT = "NEW_MESSAGE_CONTENT";
	/** 多人推送的参数 发送内容 */
	public static final String NEW_MESSAGE_NUMBER = "NEW_MESSAGE_NUMBER";
	/** 判断是否是新消息 单人还是多人标志位 */
	public static final String NEW_MESSAGE_TYPE = "NEW_MESSAGE_TYPE";
	/** 未读消息的个数 */
	public static final String UNREAD_COUNT = "UNREAD_COUNT";
	/** 走了选中所有 */
	public static final int MESSAFE_CHAT_SELECTS = 5;
	/** 复制到记事本提示 */
	public static final int MESSAGE_CHAT_SELECTS_UNALBE_COPY = 9;

	/**
	 * Each key string is identical to its constant name.
	 */
	public static final String MORE_MESSAGE_FLAG = "MORE_MESSAGE_FLAG";//消息是否有变化

	/**
	 * singlePage shows one page; muiltPage splits into several pages by label.
	 */
	public enum PageType {
		/*单页*/singlePage,/*所有会话*/ /*多页 按标签分类*/ muiltPage
	}
}
