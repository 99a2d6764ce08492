/*
 * Buckets contacts by a ContactStatusEnum value, pairing that status with an initially empty,
 * replaceable list of the contacts sharing it.
 */
package com.jh.freesms.contact.model;

import java.util.ArrayList;
import java.util.List;

/** 
 * 功能描述：状态
 */
public class StatuEntity extends ContactSelectEntity {
    /**
     * 根据 状态 分排
     */
    private List<ContactShowEntity> showContactEntity = new ArrayList<ContactShowEntity>();

    /**
     * Status of this bucket; it can be reassigned after construction.
     */
    private ContactStatusEnum status;


    public StatuEntity(ContactStatusEnum status) {
        this.status = status;
    }
    public ContactStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ContactStatusEnum status) {
        this.status = status;
    }

    public List<ContactShowEntity> getShowContactEntity() {
        return showContactEntity;
    }

    public void setShowContactEntity(List<ContactShowEntity> showContactEntity) {
        this.showContactEntity = showContactEntity;
    }

}
