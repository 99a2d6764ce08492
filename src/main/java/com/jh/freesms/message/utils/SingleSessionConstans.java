/*
 * Constant key strings and entry-mode values used when starting the chat screen. FORM* ints tell
 * which input the screen was opened from.
 */
package com.jh.freesms.message.utils;

/**
 * 聊天界面启动的常量
 */

public class SingleSessionConstans {

    public static final String COMEFROM = "comeFrom";

    // 标记
    public static final String TOTALMESSAGE = "TotalMessage";

    public static final String OTHER_PAGE = "other_page";

    // 进入聊天界面方式
    public static final int FORMNONE = 0;
    public static final int FORMSESSIONID = 1;
    public static final int FORMCONTACTINFO = 2;
    public static final int FORMPHONENUMBER = 3;
    // 是否统一多发没有发短信的电话号码
    public static final String selectTag = "selectTag";
    /**
     * Key strings identifying the session and the contact's nick, sign, name and number.
     */
    public static final String SESSION_ID = "session_id";
    public static final String CONTACT_NICK = "nickName";
    public static final String CONTACT_SIGN = "signName";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_NUMBER = "contact_number";
}
