package com.jh.freesms.message.entity;

/**
 * 筛选称谓署名时选中的联系人（AdjustContactActivity.setSelectedContacts 只用到个数）
 */
public class Contact {
}
