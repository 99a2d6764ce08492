package com.jh.freesms.contact.model;

/**
 * 服务器返回的一个号码的在线状态
 *
 */
public class OnlineStatus {
    private String phoneNumber;

    private boolean online;

    public OnlineStatus() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

}
