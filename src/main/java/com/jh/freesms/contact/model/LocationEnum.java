/*
 * States of location retrieval: not started, started, information available, not logged in, or no
 * network.
 */
package com.jh.freesms.contact.model;

public enum LocationEnum {
    /**
     * 是否广播开始定位信息
     */
    UNSTARTLOCATION,
    /**
     * 开始定位信息
     */
    STARTLOCATION,
    /**
     * 有定位信息
     */
    HAVELOCATIONINFO,
    /**
     * 未登录
     */
    NOTHAVELOGIN,
    /**
     * 未联网
     */
    NOTNETSTATUS
}
