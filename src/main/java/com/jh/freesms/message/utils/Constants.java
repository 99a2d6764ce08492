/*
 * Holds the shared constants of the messaging code: column names and type codes of the platform
 * SMS content provider, the app's two-digit protocol codes, UI notification ids, placeholder
 * tokens with their regex forms, attachment file extensions and call-log types. Most fields are
 * compile-time constants; JH_GEXIN_APP_FILES_PATH is computed once at class initialization, and
 * dTO, currentTimerTimeStatm and LOGIN_FLAG are mutable statics shared by all code in the process.
 */
package com.jh.freesms.message.utils;

import com.jh.common.app.application.AppSystem;
import com.jh.freesms.message.dto.AttachMessageDTO;

import java.io.File;

public class Constants {

	// 发送短信协议时，当事人数量
	public static final long SEND_SMS_MSG_MAX_THREAD = 10;
	// 群发短信时，发送协议，短信状态标志
	public static final String SEND_SMS_STATUS = "SEND_SMS_STATUS";
	/**
	 * Values of the SEND_SMS_STATUS flag: 0 sending, 1 success, 2 error.
	 */
	public static final long SEND_SMS_STATUS_FLAG_SENDING = 0;
	public static final long SEND_SMS_STATUS_FLAG_SUCCESS = 1;
	public static final long SEND_SMS_STATUS_FLAG_EEROR = 2;

	public static final int TIMING_MSG_ACTION_DELETE = 2;
	public static final int TIMING_MSG_ACTION_UPDATE = 3;
	public static final int TIMING_MSG_ACTION_IMMEDIATELY = 4;
	// 通知消息：UI通知
	public static final String MSG_ID_NEW_MSGS = "1001";
	public static final String MSG_ID_ONLINE = "1002";
	public static final String MSG_ID_OFFLINE = "1003";
	public static final String MSG_ID_IS_EDITTING = "1004";
	public static final String MSG_ID_STOP_EDIT = "1005";
	/**
	 * Separator CardUtil puts between a field name and its value when rendering card text, so a
	 * field named Mobile is written as Mobile: followed by the value.
	 */
	public static final String MSG_ID_COLON = ":";
	// 我的应用添加短信的的包名
	public static final String FREE_SMS_APP_PACKAGE_NAME = "com.jh.freesms.activity";
	// 系统短信的的包名
	public static final String SYS_SMS_APP_PACKAGE_NAME = "com.android.mms";
	public static final String JH_GEXIN_APP_FILES_URL = "http://fileserver.example/FileServer/FileManage/GetFile?fileURL=";
	/**
	 * Same prefix as JH_GEXIN_APP_FILES_URL with the question mark escaped for use as a regular
	 * expression, where an unescaped ? would make the preceding character optional.
	 */
	public static final String JH_GEXIN_APP_FILES_URL_REGULAR = "http://fileserver.example/FileServer/FileManage/GetFile\\?fileURL=";
	// 通话记录中，打电话,到短信列表，传的value
	public static final String FROM_CONTACT = "fromcontact";
	public static final String SMS_DB_LIST_MESSAGE = "list_Message";
	public static final String GEXIN_QUNFA_DTO = "MessageDTO";
	public static final String FREESMS_SEND_SMS_ACTION = "com.jh.freesms.SEND_SMS_ACTION";
	public static final String SMS_DB_REPLYPATHPRESENT = "reply_path_present";
	/**
	 * Column names of the platform SMS provider table; SMS_DB_ID is its row id column.
	 */
	public static final String SMS_DB_TYPE = "type";
	public static final String SMS_DB_SERVICE_CENTER = "service_center";
	public static final String SMS_DB_BODY = "body";
	public static final String SMS_DB_LOCKED = "locked";
	public static final String SMS_DB_DATE = "date";
	public static final String SMS_DB_STATUS = "status";
	public static final String SMS_DB_READ = "read";
	public static final String SMS_DB_THREAD_ID = "thread_id";
	public static final String SMS_DB_PROTOCOL = "protocol";
	public static final String SMS_DB_PERSON = "person";
	public static final String SMS_DB_ADDRESS = "address";
	public static final String SMS_DB_SUBJECT = "subject";
	public static final String SMS_DB_ID = "_id";

	/**
	 * Under that scheme codes 20 to 28 form category 2 and 30 to 36 category 3, while 11 and 41
	 * are the only codes in categories 1 and 4.
	 */
	public static final int SMS_DB_PROTOCOL_MESSAGE_MSG_ATTACH = 27;// 格式message，普通协议信件，十位表示协议类别，个位表示子类别
	public static final int SMS_DB_PROTOCOL_MESSAGE_MSG = 21;
	public static final int SMS_DB_PROTOCOL_MSG_MINGPIAN = 22;
	public static final int SMS_DB_PROTOCOL_MSG_TUPIAN = 23;
	public static final int SMS_DB_PROTOCOL_MSG_SHENGYIN = 24;
	public static final int SMS_DB_PROTOCOL_MSG_SHUMING = 26;
	public static final int SMS_DB_PROTOCOL_MESSAGE_SMS = 31;
	public static final int SMS_DB_PROTOCOL_MESSAGE_SMS_DINGSHI = 32;
	public static final int SMS_DB_PROTOCOL_MESSAGE_SMS_TUPIAN = 33;
	public static final int SMS_DB_PROTOCOL_MESSAGE_SMS_SHENGYIN = 34;
	public static final int SMS_DB_PROTOCOL_MESSAGE_SMS_MINGPIAN = 35;
	public static final int SMS_DB_PROTOCOL_MESSAGE_SMS_SHUMING = 36;
	public static final int SMS_DB_PROTOCOL_MESSAGE_DINGSHI_SMS_DRAFT = 41;
	public static final int SMS_DB_PROTOCOL_SMS = 11;
	public static final int SMS_DB_PROTOCOL_SMS_QUFENG_MSG = 20;// 短信群发信件
	public static final int SMS_DB_PROTOCOL_XIANGGUAN_MSG_SHUMING = 28;// 附带数名啊的信件
	public static final String MESSAGE_PARSER_YEAR = "年";
	public static final String MESSAGE_PARSER_MONTH = "月";
	public static final String MESSAGE_PARSER_DATE = "日";
	public static final String MESSAGE_DATE_PARE = "/";
	public static final int SMS_DB_PROTOCOL_MSG_GEXIN = 30;// 格式message，格信专用协议
	public static final String MESSAGE_PARSER_DAY = "昨天";
	// Message表的READ字段，0=未读，1=已读
	public static final Integer SMS_DB_READ_UNREAD = 0;
	public static final Integer SMS_DB_READ_READED = 1;
	/** 草稿箱 */
	public static final int SMS_DB_TYPE_DRAFT = 3;
	/** 收信箱 */
	public static final int SMS_DB_TYPE_INBOX = 1;
	/** 所有消息 */
	public static final int SMS_DB_TYPE_ALL = 0;
	/** 已发送信件 */
	public static final int SMS_DB_TYPE_SENT = 2;
	/** 信箱 */
	public static final int SMS_DB_TYPE_OUTBOX = 4;
	/** 发送失败 */
	public static final int SMS_DB_TYPE_FAILED = 5;
	/** 待发送信件 */
	public static final int SMS_DB_TYPE_QUEUED = 6;
	/**
	 * Values 0 to 6 follow the platform SMS box numbering; 14 lies outside that range and is
	 * specific to this app.
	 */
	public static final int SMS_DB_TYPE_FREE = 14;

	/**
	 * Evaluated once during class initialization; the trailing separator lets callers such as
	 * CardUtil append a bare file name.
	 */
	public static final String JH_GEXIN_APP_FILES_PATH = AppSystem.getInstance().getAppDirPath() + File.separator;

	// 短信内容中自动传号码的格式
	public static final String PLACEHOLDER_CHENGWEI = "[chengwei]";
	/**
	 * Regex form of PLACEHOLDER_CHENGWEI: the brackets are escaped because an unescaped [chengwei]
	 * would be a character class matching any single one of those letters.
	 */
	public static final String PLACEHOLDER_CHENGWEI2 = "\\[chengwei\\]";
	public static final String PLACEHOLDER_SHUMING = "[shuming]";
	/**
	 * Regex form of PLACEHOLDER_SHUMING, escaped for the same reason.
	 */
	public static final String PLACEHOLDER_SHUMING2 = "\\[shuming\\]";

	/**
	 * 上传文件需要的参数。附件文件类型.后缀名
	 */
	public static final String FILE_EXTENSION_IMAGE = ".jpg";
	public static final String FILE_EXTENSION_SOUND = ".amr";
	/**
	 * Extension that CardUtil.cardToGson passes to saveJosn, so saved cards are named by the
	 * millisecond time plus .card.
	 */
	public static final String FILE_EXTENSION_CARD = ".card";
	public static final String FILE_EXTENSION_ATTACH = ".attach";
	public static final int FILE_TYPE_JPG = 1;
	public static final int FILE_TYPE_AMR = 2;
	public static final int FILE_TYPE_BC = 3;

	/**
	 * Not final, so any class can set or read this shared attachment message; it starts null.
	 */
	public static AttachMessageDTO dTO;
	
	public static final String FREE_SMS_LOGINNAME = "loginName";

	// 当来电记录ContactsContract.CommonDataKinds.Phone.TYPE =
	// Calls.INCOMING_TYPE时
	public static final int CALL_LOG_INCOMING_TYPE = 1;

	// 当去电记录ContactsContract.CommonDataKinds.Phone.TYPE =
	// Calls.OUTGOING_TYPE时
	public static final int CALL_LOG_OUTGOING_TYPE = 2;

	// 当未接记录ContactsContract.CommonDataKinds.Phone.TYPE =
	// Calls.MISSED_TYPE时
	public static final int CALL_LOG_MISSED_TYPE = 3;

	/**
	 * Mutable timer timestamp shared process-wide, starting at 0.
	 */
	public static long currentTimerTimeStatm = 0;

	/**
	 * Mutable login state shared process-wide, false until some code sets it.
	 */
	public static boolean LOGIN_FLAG = false;
}
