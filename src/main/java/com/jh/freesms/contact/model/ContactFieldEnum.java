/*
 * Defines the kinds of contact fields together with their display rules: whether a field must
 * always show, whether it shows by default, whether it may be added more than once, its UI label
 * and, for phone, mail, IM and address, preset item names. getNotMustDisplayFields filters the
 * constants by the must-display flag, and getByFieldtype turns a stored constant name back into a
 * constant. Each setter changes the single shared constant, so an edit is seen by every user of
 * that constant in the process.
 */
package com.jh.freesms.contact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人字段定义
 *
 */
public enum ContactFieldEnum {

    /**
     * 头像字段
     */
    HEAD_PHOTO_FIELD(true, true, false, "头像"),
    /**
     * 姓名
     */
    NAME_FIELD(true, true, false, "姓名"),
    /**
     * 昵称
     */
    NICK_NAME_FIELD(false, true, false, "称谓"),
    /**
     * 签名
     */
    SIGN_NAME_FIELD(false, true, false, "署名"),
    /**
     * 关系
     */
    RELATION_FIELD(false, false, false, "关系"),
    /**
     * 生日
     */
    BIRTHDAY_FIELD(false, false, false, "生日"),
    /**
     * 家乡
     */
    HOMETOWN_FIELD(false, false, false, "家乡"),
    /**
     * 多条电话
     */
    PHONE_FIELD(
            true,
            true,
            true,
            "电话",
            "手机",
            "家庭电话",
            "工作电话",
            "工作传真",
            "自定义电话"),
    /**
     * 多条邮箱
     */
    MAIL_FIELD(
            false,
            true,
            true,
            "邮箱",
            "工作邮箱",
            "个人邮箱",
            "自定义邮箱"),
    /**
     * 多条IM(即时通信地址)
     */
    IM_FIELD(
            false,
            false,
            true,
            "IM",
            "QQ",
            "Windows Live",
            "自定义"),
    /**
     * 多条地址
     */
    ADDRESS_FIELD(
            false,
            false,
            true,
            "地址",
            "家庭地址",
            "公司地址",
            "其它地址",
            "自定义"),
    /**
     * 多条分组,内容里包含GroupId
     */
    GROUP_FIELD(true, true, true, "分组"),
    /**
     * 备注
     */
    NOTE_FIELD(false, true, true, "备注"),
    /**
     * 所在公司
     */
    COMPANY_FIELD(false, true, false, "公司");


    /**
     * 默认必须显示
     */
    private boolean mustDisplay;
    /**
     * 默认显示
     */
    private boolean defaultDisplay;

    /**
     * 控制是不是可以添加多个
     */
    private boolean addMultiple = true;

    /**
     * UI显示的文本
     */
    private String uiDisplayText;

    /**
     * 缺省的名称内容。
     */
    private String[] defaultItemNames;

    /**
     * Scans the constants in declaration order and keeps those whose current mustDisplay flag is
     * false; with the declared values NICK_NAME_FIELD is kept while PHONE_FIELD and GROUP_FIELD
     * are not.
     */
    public static List<ContactFieldEnum> getNotMustDisplayFields() {
        List<ContactFieldEnum> result = new ArrayList<ContactFieldEnum>();
        for (ContactFieldEnum field : ContactFieldEnum.values()) {
            if (!field.isMustDisplay())
                result.add(field);
        }
        return result;
    }

    /**
     * Field initializers run first, so the addMultiple default of true is always overwritten here
     * by the argument.
     */
    ContactFieldEnum(boolean mustDisplay, boolean defaultDisplay, boolean addMultiple) {
        this.mustDisplay = mustDisplay;
        this.addMultiple = addMultiple;
        this.defaultDisplay = defaultDisplay;
    }
    
    /**
     * @param mustDisplay 是否必须显示
     * @param defaultDisplay 默认显示
     * @param addMultiple 是否可以添加多个
     * @param uiDisplayText UI显示文本
     */
    ContactFieldEnum(boolean mustDisplay, boolean defaultDisplay, boolean addMultiple, String uiDisplayText){
        // Constants given exactly four arguments bind to this constructor rather than the varargs
        // one, so their defaultItemNames stays null.
        this(mustDisplay, defaultDisplay, addMultiple);
        this.uiDisplayText = uiDisplayText;
    }
    /**
     * @param mustDisplay 是否必须显示
     * @param defaultDisplay 默认显示
     * @param addMultiple 是否可以添加多个
     * @param uiDisplayText UI显示文本
     * @param defaultItemNames 默认示的名称
     */
    ContactFieldEnum(boolean mustDisplay, boolean defaultDisplay, boolean addMultiple, String uiDisplayText,
                     String... defaultItemNames) {
        // Used by PHONE_FIELD, MAIL_FIELD, IM_FIELD and ADDRESS_FIELD, whose item names are kept
        // in declaration order.
        this(mustDisplay, defaultDisplay, addMultiple);
        this.uiDisplayText = uiDisplayText;
        this.defaultItemNames = defaultItemNames;
      
    }

    public boolean isMustDisplay() {
        return mustDisplay;
    }

    public void setMustDisplay(boolean mustDisplay) {
        this.mustDisplay = mustDisplay;
    }

    public boolean isDefaultDisplay() {
        return defaultDisplay;
    }

    public void setDefaultDisplay(boolean defaultDisplay) {
        this.defaultDisplay = defaultDisplay;
    }

    public boolean isAddMultiple() {
        return addMultiple;
    }

    public void setAddMultiple(boolean addMultiple) {
        this.addMultiple = addMultiple;
    }

    public String getUiDisplayText() {
        return uiDisplayText;
    }

    public void setUiDisplayText(String uiDisplayText) {
        this.uiDisplayText = uiDisplayText;
    }

    public static ContactFieldEnum getByFieldtype(String fieldType) {
        // Expects the constant's name, not its UI text: "MAIL_FIELD" works, while "邮箱" throws
        // IllegalArgumentException and null throws NullPointerException.
        return ContactFieldEnum.valueOf(fieldType);
    }

    public String[] getDefaultItemNames() {
        return defaultItemNames;
    }

    public String getFirstItemName() {
        // Only valid for constants that have item names. PHONE_FIELD gives "手机", while NAME_FIELD
        // has a null array and this call throws NullPointerException.
        return defaultItemNames[0];
    }
}
