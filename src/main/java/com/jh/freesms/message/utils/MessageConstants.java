/*
 * Holds integer and string codes shared by the messaging screens: send methods, message direction,
 * list and edit states, callback identifiers, bottom-bar and popup item types, search modes and
 * view-holder tags. Several codes reuse one value across groups. For example, 3 is used by
 * ALL_DIALOG_SELECTS, CHAT_UNEDIT_MESSAGE, SESSION_BOTTOM_BAR, INPUTING_STATE and NAV_BAR_TEMP. A
 * value therefore only has meaning when compared with constants of its own group.
 */
package com.jh.freesms.message.utils;

public class MessageConstants {

	/** 发送短信的标志 */
	public static final int MESSAGE_SENDMETHOD_SMS = 1;
	public static final int MESSAGE_SENDMETHOD_MSG = 2;
	/**
	 * The three send-method codes are 0, 1 and 2, so they are distinct among themselves.
	 */
	public static final int MESSAGE_SENDMETHOD_LOCAL = 0;
	/** 来自对方的消息 */
	public static final int MESSAGE_FROM_OTHER = 0;
	/** 自己的消息 */
	public static final int MESSAGE_FROM_MYSELF = 1;
	/** 未编辑状态 */
	public static final int ALL_MESSAGE = 0;
	/** 未读消息 */
	public static final int ALL_UNREAD_MESSAGE = 1;
	/** 编辑消息 */
	public static final int ALL_EDIT_MESSAGE = 2;
	/** 编辑会话列表状态的选择 */
	public static final int ALL_DIALOG_SELECTS = 3;
	/** 聊天未编辑状态 */
	public static final int CHAT_UNEDIT_MESSAGE = 3;
	/** 聊天编辑消息 */
	public static final int CHAT_EDIT_MESSAGE = 4;
	/** 会话底部栏 */
	public static final int SESSION_BOTTOM_BAR = 3;
	/** 走了选中所有 */
	public static final int ALL_SELECT_DIALODS = 5;
	/** 聊天的选择数据的回调 */
	public static final int MESSAFE_CHAT_SELECTS = 5;
	/** 删除界面选择数据 */
	public static final int MESSAGE_DELETE_SELECTS = 6;
	/** 收藏列表选择 */
	public static final int MESSAFE_COLLECT_SELECTS = 4;
	/** 原来选中消息 */
	public static final int ALL_SELECT_MESSAGE = 6;
	/**
	 * RCAPTION_MODEL_CLICK and RCARTION_DIALOG_SELECTALL_CLICK take 1 and 2, and the session
	 * select-all and edit buttons below take 3 and 4, so the four caption click codes do not
	 * overlap.
	 */
	public static final int RCAPTION_MODEL_CLICK = 1;
	public static final int RCARTION_DIALOG_SELECTALL_CLICK = 2;
	/** 会话界面右上角提供的选中所有按钮 */
	public static final int RCAPTION_SESSION_SELECTALL_CLICK = 3;
	/** 会话界面右上角提供的编辑按钮 */
	public static final int RCAPTION_SESSION_EDIT_CLICK = 4;
	/** 底部栏的关注和取消关注的回调 */
	public static final int DIALOG_BOTTOM_BAR = 1;
	/** 会话列表编辑状态 */
	public static final int DIALOGS_EDIT_BOTTOM_BAR = 2;

	/** 设置输入状态 */
	public static final int INPUTING_STATE = 3;

	/** 设置不输入状态 */
	public static final int NOT_INPUTING_STATE = 4;

	/** 隐藏基础页面 */
	public static final int NAV_BAR_TEMP = 3;

	/** 隐藏基础页面 */
	public static final int NAV_BAR_BACK = 2;

	/** 在线状态码 */
	public static final int FRIEND_ONLINE = 5;
	/** 下线状态码 */
	public static final int FRIEND_OFFLINE = 6;
	/** 联系人会话 */
	public static final int POP_ITEM_CARD = 6;
	/** 时间分割线 */
	public static final int POP_ITEM_TIMER = 5;
	/** 图片选择 */
	public static final int POP_ITEM_IMG_SEL = 7;
	/** 话费卡密充值 */
	public static final int POP_ADD_CARD = 9;
	/** 代客下单 */
	public static final int POP_TELEPHONE_CALLING = 10;
	/** 更新个人信息 */
	public static final int POP_UPDATE_CONTACT = 11;

	/** 暂时的回调 */
	public static final int NOT_STRANGER_DIALOG_SELECTS = 2;

	/**
	 * Value 4 is shared with MESSAFE_COLLECT_SELECTS, MENU_ITEM_COLLECT and SELECTPOP_BOTTOM_BAR,
	 * so the receiving code must tell them apart by context.
	 */
	public static final int COLLECT_ITEM_LISTENER = 4;

	/** 传入搜索标志位 */
	public static final int COLLECT_SEARCH = 10;
	/** 传入搜索标志位 */
	public static final int MESSAGE_SEARCH = 9;
	/** 传入传递界面标志位 */
	public static final int CHAT_TRANSFER_MESSAGE = 8;
	/** 转发界面底部栏回调 */
	public static final int TANSFER_BOTTOM_BAR = 6;
	/** 全选读数据 */
	public static final int ALL_SELECT_THANSFER_MESSAGE = 10;
	/** 取消所有读数据 */
	public static final int ALL_UNSELECT_THANSFER_MESSAGE = 11;
	/**
	 * Pairs with NOT_STRANGER_DIALOG_SELECTS (2) as the two dialog-selection callback codes.
	 */
	public static final int STRANGER_DIALOG_SELECTS = 1;
	/** 定时发送短信界面 */
	public static final int MESSAGE_TIMING_SELECTS = 8;
	/** 单次发送短信界面 */
	public static final int MESSAGE_CONTACTS_SELECTS = 7;
	/**
	 * Value 5 is also used by ALL_SELECT_DIALODS, MESSAFE_CHAT_SELECTS, POP_ITEM_TIMER and
	 * FRIEND_ONLINE.
	 */
	public static final int SEECH_BOTTOM_BAR = 5;
	/** 复制到记事本提示 */
	public static final int MESSAGE_CHAT_SELECTS_UNALBE_COPY = 9;
	/** 语音消息常量 */
	public static final int SEND_BAR_TEXT = 0;
	/**
	 * Send-bar mode codes: 0 for text input, 1 for voice input.
	 */
	public static final int SEND_BAR_SOUND = 1;
	/** 会话列表 */
	public static final int SESSION_VIEW_DIALOG = 0;
	/**
	 * Session view codes: 0 for the dialog list, 1 for the session view.
	 */
	public static final int SESSION_VIEW_SESSION = 1;
	/** 秒的显示单位 */
	public static final String SECOND_UNIT = "\"";
	/**
	 * 1000 milliseconds per second and 60 seconds per minute, matching the conversions done
	 * elsewhere with the literals 1000 and 60.
	 */
	public static final int MILLSECOND = 1000;
	public static final int SECOND = 60;
	public static final int NUMBER = 10;
	/** 搜索状态 */
	public static final int SEARCH_SESSION_ALL = 0;
	/**
	 * Search filter codes: 0 searches all sessions, 1 only unread ones.
	 */
	public static final int SEARCH_SESSION_UNREAD = 1;

	/**
	 * SESSION_PROGRESS_BAR and TOOL_BAR_SEND take 7 and 8, values also held by several selection
	 * and popup codes.
	 */
	public static final int SESSION_PROGRESS_BAR = 7;
	public static final int TOOL_BAR_SEND = 8;

	/** 收藏视图type */
	public static final int MESSAGE_COLLECT = 7;
	public static final int MENU_ITEM_COLLECT = 4;
	/**
	 * For collect message use.
	 */
	public static final int SELECTPOP_BOTTOM_BAR = 4;
	
	/**
	 * 12 and 13 are the only codes in this class with these values, so they cannot collide with
	 * another constant here.
	 */
	public static final int MESSAGE_SEARCH_SHOWSESSION = 12;

	public static final int UPDATE_MESSAGE_LIST = 13;

	/** 用于判断viewHolder */
	public static final int VIEW_TAG_CHAT_HOLDER = 0xff0011fa;
	/**
	 * The two holder tags differ only in their second-lowest byte (0x11 versus 0x10), so chat and
	 * dialog holders are stored under separate keys.
	 */
	public static final int VIEW_TAG_DIALOG_HOLDER = 0xff0010fa;
	
}
