package com.jh.freesms.contact.model;

/**
 * 个性化群发时一个接收人的称谓和署名
 *
 */
public class SignAndNickEntity {
    private String contactId;

    /**
     * 署名
     */
    private String signName;

    /**
     * 称谓
     */
    private String nickName;

    public SignAndNickEntity() {
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
