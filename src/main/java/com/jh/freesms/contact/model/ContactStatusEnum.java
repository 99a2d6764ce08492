/*
 * Contact states: online, offline, not in the registration list, registered, or an SMS currently
 * being sent.
 */
package com.jh.freesms.contact.model;

public enum ContactStatusEnum {
    /**
     * 联系人在线
     */
    ONLINE,
    /**
     * 联系人不在线
     */
    OFFLINE,
    /**
     * 联系人不在注册列表里
     */
    UNREGISTER,
    /**
     * 短信正在发送中
     */
    SENDING_MSG,
    /**
     * 已注册
     */
    REGISTER
}
