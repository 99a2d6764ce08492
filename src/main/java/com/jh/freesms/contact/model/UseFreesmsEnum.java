/*
 * Two-value flag for whether a user uses SMS or not.
 */
package com.jh.freesms.contact.model;

public enum UseFreesmsEnum {
    /**
     * 用户使用短信
     */
    USESMS,
    /**
     * 用户不使用短信
     */
    NOTUSESMS
}
