/*
 * User presence states: online, offline, no network, and whether presence information exists.
 */
package com.jh.freesms.contact.model;

public enum StatusEnum {
    /**
     * 用户在线
     */
    ONLINE,
    /**
     * 用户不在线
     */
    OFFLINE,
    /**
     * 用户未联网
     */
    NOTNET,
    /**
     * 有在线信息
     */
    HAVEONLINEINFO,
    /**
     * 没有在线信息
     */
    NOTHAVEOLINEINFO
}
