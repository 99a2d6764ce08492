package com.jh.freesms.contact.model;

/**
 * 联系人的公共属性定义
 * 
 */
public enum ContactCommonAttrEnum {
	/**
	 * 昵称
	 */
	NickName,
	/**
	 * 签名
	 */
	SignName,
}
