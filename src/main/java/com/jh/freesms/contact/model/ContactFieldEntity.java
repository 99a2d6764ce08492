/*
 * Represents one typed value of a contact, such as a phone number or a group membership: the
 * owning contact id, its ContactFieldEnum type, the stored value and a label name. ContactEntity
 * buckets these objects by type.
 */
package com.jh.freesms.contact.model;

import java.io.Serializable;

/**
 * 联系人字段实体定义。
 *
 */
public class ContactFieldEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 联系人的唯一标识
     */
    private String contactId;
    /**
     * 字段类型
     */
    private ContactFieldEnum field;
    /**
     * 字段内容值
     */
    private String fieldValue = "";
    /**
     * 字段内容名称
     */
    private String fieldName = "";

    /**
     * @param fieldType
     * @param fieldValue    字段值
     * @param relationName 内容名称
     */
    public ContactFieldEntity(ContactFieldEnum fieldType, String fieldValue, String relationName) {
        // This constructor leaves contactId null. Like the others, it overwrites the "" defaults
        // with the arguments, so null arguments leave null values.
        super();
        this.field = fieldType;
        this.fieldValue = fieldValue;
        this.fieldName = relationName;
    }

    public ContactFieldEntity(String contactId, ContactFieldEnum field, String fieldValue,
                              String fieldName) {
        super();
        this.contactId = contactId;
        this.field = field;
        this.fieldValue = fieldValue;
        this.fieldName = fieldName;
    }

    public ContactFieldEntity(String contactId, String fieldtype, String fieldValue,
                              String fieldName) {
        super();
        this.contactId = contactId;
        // The type string must exactly match a ContactFieldEnum constant name such as
        // "PHONE_FIELD"; anything else makes valueOf throw.
        this.field = ContactFieldEnum.getByFieldtype(fieldtype);
        this.fieldValue = fieldValue;
        this.fieldName = fieldName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public ContactFieldEnum getField() {
        return field;
    }

    public void setField(ContactFieldEnum field) {
        this.field = field;
    }


    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

}
