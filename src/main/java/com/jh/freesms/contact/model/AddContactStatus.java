package com.jh.freesms.contact.model;

/**
 * 添加一个联系人到通讯录，需要处理的4种情况：
 * 
 * 
 */
public enum AddContactStatus {
	/**
	 * 完全新增联系人
	 */
	ADDCONTACT, // 完全新加的不会覆盖。
	/**
	 * 获取到原有的信息，进行覆盖处理
	 */
	NORMALSAVECONTACT, // 正常的保存处理
	/**
	 * 需要连续的查询条件查询出联系人，并且已经在本地有联系人信息了。
	 */
	SUMSINGSAVECONTACT,// 多条查询并保存
	/**
	 * 批量恢复联系人。
	 */
	RESTROEINFO
}
