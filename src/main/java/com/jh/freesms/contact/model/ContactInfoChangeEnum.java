package com.jh.freesms.contact.model;

/**
 * 联系人信息在系统模式中的变化
 *
 */

public enum ContactInfoChangeEnum {
    /**
     * 新增联系人
     */
    softwareAdd,

    /**
     * 修改联系人
     */
    softwareChange,
    /**
     * 删除联系人
     */
    softwareDelete,
    /**
     * 添加到本软件的联系人
     */
    softwareMyberadd,
	/** 本软件的正常添加*/
	softwarenormal,
    /** 在分组界面进行添加加入分组*/
    softwareGroup,
    /** 批量保存 */
    softwarebatch,
    /**
     * 本地保存，仅在本地保每个联系人保存一次为一个事务。
     */
    localNormal,
    /** 批量联系人保存*/
    batchSave,
}
