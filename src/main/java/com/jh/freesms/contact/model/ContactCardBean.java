/*
 * Holds one contact's card data for display or transfer: scalar profile fields plus per-type lists
 * of ContactFieldEntity, with getHometown reducing the homes list to a single value. The object is
 * Serializable, but the decoded avatar Bitmap is transient, so after deserialization only
 * headthumbByteArray and headThumbUrl still carry the picture.
 */
package com.jh.freesms.contact.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人卡片实体类
 *
 */
public class ContactCardBean implements Serializable {
    private static final long serialVersionUID = 4866207108224390522L;
    /**
     * Transient because Bitmap cannot be serialized; it comes back null after deserialization and
     * has to be rebuilt, for example from headthumbByteArray.
     */
    private transient Bitmap headthumb;        //头像
    private String company;      //公司
    private String contactId;        //联系人id
    private String duty;            //职位
    private String headThumbUrl;
    /**
     * The list fields start null and are only filled through their setters, so callers must
     * null-check them; getHometown is the only member here that does so itself.
     */
    private List<ContactFieldEntity> phones;    //联系人电话号集合          
    private List<ContactFieldEntity> ims;        //即时通讯集合                    
    private List<ContactFieldEntity> mails;        //email集合                
    private List<ContactFieldEntity> address;    //地址集合                    
    private List<ContactFieldEntity> homes;    //家乡
    private byte[] headthumbByteArray;
    private String name;            //联系人名称

    /**
     * Returns the value of the first homes entry, or null when homes is null or empty; later
     * entries are ignored, so two homes "A" and "B" yield "A".
     */
    public String getHometown() {
        String hometown = null;
        if (homes != null && homes.size() > 0) {
            hometown = homes.get(0).getFieldValue();
        }

        return hometown;
    }

    public Bitmap getHeadthumb() {
        return headthumb;
    }

    public void setHeadthumb(Bitmap headthumb) {
        this.headthumb = headthumb;
    }

    public String getHeadThumbUrl() {
        return headThumbUrl;
    }

    public void setHeadThumbUrl(String headThumbUrl) {
        this.headThumbUrl = headThumbUrl;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public byte[] getHeadthumbByteArray() {
        return headthumbByteArray;
    }

    public void setHeadthumbByteArray(byte[] headthumbByteArray) {
        this.headthumbByteArray = headthumbByteArray;
    }

    public List<ContactFieldEntity> getPhones() {
        return phones;
    }

    public void setPhones(List<ContactFieldEntity> phones) {
        this.phones = phones;
    }

    public List<ContactFieldEntity> getIms() {
        return ims;
    }

    public void setIms(List<ContactFieldEntity> ims) {
        this.ims = ims;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public List<ContactFieldEntity> getMails() {
        return mails;
    }

    public void setMails(List<ContactFieldEntity> mails) {
        this.mails = mails;
    }

    public List<ContactFieldEntity> getAddress() {
        return address;
    }

    public void setAddress(List<ContactFieldEntity> address) {
        this.address = address;
    }

    public List<ContactFieldEntity> getHomes() {
        return homes;
    }

    public void setHomes(List<ContactFieldEntity> homes) {
        this.homes = homes;
    }


}
