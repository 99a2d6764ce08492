/*
 * Extends the contact model with a signature, user code and user id, and converts between it and
 * the UserInfomation server bean. readFrom maps each UserInfoField by its numeric type: 0, 1, 3
 * and 4 become phone, IM, mail and address field entries, and 5, 2 and 6 fill hometown, company or
 * duty, and birthday. toUserInfomation writes the same type numbers back, so the two methods must
 * agree on them to round-trip a card.
 */
package com.jh.freesms.contactmgn.ui.card;

import android.text.TextUtils;

import com.jh.freesms.bean.UserInfoField;
import com.jh.freesms.bean.UserInfomation;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;

import java.util.ArrayList;
import java.util.List;

public class CardEntity extends ContactEntity {

    /**
     * Fixed serial id, so serialized cards stay compatible as long as the field layout matches.
     */
    private static final long serialVersionUID = -7380490654278514632L;
    private String signature;
    private String userCode;
    private String userId;

    /**
     * Returns null for a null user. Field types outside 0 to 6 are ignored, and userCode and
     * userId are not filled here; only the id, icon URL, name, signature and fields are copied.
     */
    public static CardEntity readFrom(UserInfomation user) {
        if (user == null) {
            return null;
        }
        CardEntity cardEntity = new CardEntity();
        cardEntity.setId(user.getId());
        cardEntity.setHeadthumb(user.getIcoUrl());
        cardEntity.setName(user.getUserName());
        cardEntity.setSignature(user.getSignature());
        for (UserInfoField field : user.getFields()) {
            if (field.getFieldType() == 0) {
                ContactFieldEntity fieldEntity = new ContactFieldEntity(user.getId(),
                        ContactFieldEnum.PHONE_FIELD, field.getFieldValue(),
                        field.getDisplayName());
                cardEntity.addContactFieldEntity(fieldEntity);
            } else if (field.getFieldType() == 3) {
                ContactFieldEntity fieldEntity = new ContactFieldEntity(user.getId(), ContactFieldEnum.MAIL_FIELD
                        , field.getFieldValue(), field.getDisplayName());
                cardEntity.addContactFieldEntity(fieldEntity);
            } else if (field.getFieldType() == 4) {
                ContactFieldEntity fieldEntity = new ContactFieldEntity(user.getId(),
                        ContactFieldEnum.ADDRESS_FIELD, field.getFieldValue(),
                        field.getDisplayName());
                cardEntity.addContactFieldEntity(fieldEntity);
            } else if (field.getFieldType() == 1) {
                ContactFieldEntity fieldEntity = new ContactFieldEntity(user.getId(),
                        ContactFieldEnum.IM_FIELD, field.getFieldValue(), field.getDisplayName());
                cardEntity.addContactFieldEntity(fieldEntity);
            } else if (field.getFieldType() == 5) {
                cardEntity.setHomeTown(field.getFieldValue());
            } else if (field.getFieldType() == 2) {
                // Type 2 carries both company and duty: only a display name exactly equal to "单位"
                // sets company, and any other name sets duty. For example, toUserInfomation writes
                // company as ("单位", 2) and duty as ("职务", 2), so reading them back puts each in
                // its own property. If several fields of one scalar type appear, the last one wins
                // because each setter overwrites.
                if (field.getDisplayName().equals("单位")) {
                    cardEntity.setCompany(field.getFieldValue());
                } else {
                    cardEntity.setDuty(field.getFieldValue());
                }
            } else if (field.getFieldType() == 6) {
                cardEntity.setBirthday(field.getFieldValue());
            }
        }
        return cardEntity;
    }

    /**
     * Builds a new bean in a fixed order: birthday, company, duty and hometown first, then the
     * phone, IM, address and mail entries.
     */
    public UserInfomation toUserInfomation() {
        UserInfomation result = new UserInfomation();
        result.setId(getId());
        result.setIcoUrl(getHeadthumb());
        result.setSignature(getSignature());
        result.setUserName(getName());
        List<UserInfoField> fields = new ArrayList<UserInfoField>();
        // TextUtils.isEmpty is true for both null and "", so unset properties produce no field at
        // all rather than an empty one.
        if (!TextUtils.isEmpty(getBirthday())) {
            UserInfoField userInfoField = new UserInfoField();
            userInfoField.setFieldType(6);
            userInfoField.setDisplayName("生日");
            userInfoField.setFieldValue(getBirthday());
            fields.add(userInfoField);
        }
        if (!TextUtils.isEmpty(getCompany())) {
            UserInfoField userInfoField = new UserInfoField();
            userInfoField.setFieldType(2);
            userInfoField.setDisplayName("单位");
            userInfoField.setFieldValue(getCompany());
            fields.add(userInfoField);
        }
        if (!TextUtils.isEmpty(getDuty())) {
            UserInfoField userInfoField = new UserInfoField();
            userInfoField.setFieldType(2);
            userInfoField.setDisplayName("职务");
            userInfoField.setFieldValue(getDuty());
            fields.add(userInfoField);
        }
        if (!TextUtils.isEmpty(getHomeTown())) {
            UserInfoField userInfoField = new UserInfoField();
            userInfoField.setFieldType(5);
            userInfoField.setDisplayName("家乡");
            userInfoField.setFieldValue(getHomeTown());
            fields.add(userInfoField);
        }
        // The numbers passed here must match the types readFrom switches on, for example phone 0
        // and mail 3.
        change(ContactFieldEnum.PHONE_FIELD, fields, 0);
        change(ContactFieldEnum.IM_FIELD, fields, 1);
        change(ContactFieldEnum.ADDRESS_FIELD, fields, 4);
        change(ContactFieldEnum.MAIL_FIELD, fields, 3);
        result.setFields(fields);
        return result;
    }

    /**
     * Appends one field of the given type for each entry of that kind in getOtherFieldmap() that
     * has a non-empty value, using the entry's field name as the display name. It adds nothing
     * when the map has no list for the kind or the list is empty.
     */
    private void change(ContactFieldEnum contactFieldEnum, List<UserInfoField> fields, int type) {

        List<ContactFieldEntity> list = getOtherFieldmap().get(contactFieldEnum);
        if (list == null || list.size() == 0) {
            return;
        }
        UserInfoField userInfoField;
        for (ContactFieldEntity field : list) {
            if (!TextUtils.isEmpty(field.getFieldValue())) {
                userInfoField = new UserInfoField();
                userInfoField.setFieldType(type);
                userInfoField.setDisplayName(field.getFieldName());
                userInfoField.setFieldValue(field.getFieldValue());
                fields.add(userInfoField);
            }
        }
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
