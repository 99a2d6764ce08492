/*
 * Holds one creation time as display text and as a long, plus a mutable list of contacts grouped
 * under that time; the list starts empty and its setter replaces it rather than copying.
 */
package com.jh.freesms.contact.model;

import java.util.ArrayList;
import java.util.List;

/** 
 * 功能描述：创建会话时的时间
 */
public class CreateTimeEntity extends ContactSelectEntity {

    private List<ContactShowEntity> showContactEntity = new ArrayList<ContactShowEntity>();

    private String createTiem;//创建的时间

    /**
     * Numeric form of the same creation time, set by the constructor or setter; nothing here keeps
     * it in step with the text form.
     */
    private long longTimeCreate;
    public CreateTimeEntity(String createTiem,long longTimeCreate) {
        this.createTiem = createTiem;
        this.longTimeCreate = longTimeCreate;
    }

    public String getCreateTiem() {
        return createTiem;
    }

    public void setCreateTiem(String createTiem) {
        this.createTiem = createTiem;
    }

    public List<ContactShowEntity> getShowContactEntity() {
        return showContactEntity;
    }

    public void setShowContactEntity(List<ContactShowEntity> showContactEntity) {
        this.showContactEntity = showContactEntity;
    }

    public long getLongTimeCreate() {
        return longTimeCreate;
    }

    public void setLongTimeCreate(long longTimeCreate) {
        this.longTimeCreate = longTimeCreate;
    }
}
