/*
 * Names the app database, its version, and the table and column names used by
 * AppShortMessageDBHelper when it builds its schema. Several column names, such as _id, Cellphone
 * and MessageContent, are shared by appshortmessagetable and sys_send_temp.
 */
package com.jh.freesms.message.db;

/**
 * 用于存储本应用的短信息，例如会议短信等
 * 
 */
public class AppShortMessageDBConstants {

	public static final String DB_NAME = "appshortmessage";
	/**
	 * On an existing database, a higher version reaches onUpgrade, not onCreate, so schema added
	 * only in onCreate does not appear there.
	 */
	public static final int version = 1;
	
	public static final String _id = "_id";
	public static final String cellphone = "Cellphone";
	public static final String dateTime = "DateTime";
	public static final String messageContent = "MessageContent";
	public static final String sendType = "SendType";
	public static final String massUnionTag = "MassUnionTag";
	public static final String threadId = "ThreadId";
	public static final String smsState = "SmsState";
	public static final String messageType = "MessageType";
	public static final String localPath = "LocalPath";
	public static final String serverUrl = "ServerUrl";

	/** 会议短信 */
	public static final String call = "Call";  //会议标识
	public static final String sign = "Sign";  //签名标识
	public static final String contentType = "ContentType";  //短信类型（文本，图片，音频）

	public static final String isRead = "IsRead";
	public static final String appshortmessage_table = "appshortmessagetable";

	/**
	 * Two int codes, 0 for a single send and 1 for a mass send.
	 */
	public static final int isMassSend_single = 0;
	public static final int isMassSend_mass = 1;

	/** 系统短信表 */
	public static final String sys_send_temp = "sys_send_temp";
	
	/** 文件表 */
	public static final String file_server_local_path = "file_server_local_path";
	
	/** 预留字段 */
	public static final String prepare_filed1 = "prepare_filed1";
	/**
	 * The prepare_filed columns are created as VARCHAR(16) in both message tables.
	 */
	public static final String prepare_filed2 = "prepare_filed2";
	public static final String prepare_filed3 = "prepare_filed3";
	public static final String prepare_filed4 = "prepare_filed4";
	public static final String prepare_filed5 = "prepare_filed5";
}
