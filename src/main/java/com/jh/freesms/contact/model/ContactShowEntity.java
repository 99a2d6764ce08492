/*
 * Holds a contact prepared for list display and search. Identity and text attributes live in the
 * seven-slot contactStr array, and the getters turn null slots into "", except for company and
 * duty. Phones, e-mails, IM numbers, addresses, notes and group ids are append-only lists.
 * isCollect(String) searches those texts and the phones for a substring. getSortKey and
 * getFirstPinyinChar use the pinyin slot for ordering and indexing, and setName also derives
 * titleName.
 */
package com.jh.freesms.contact.model;

import android.text.TextUtils;

import com.jh.freesms.contact.utils.DateUtil;
import com.jh.freesms.contact.utils.SortUtil;
import com.jh.util.PinYin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示的联系人信息
 *
 */
public class ContactShowEntity implements Serializable, SortUtil.Sortable {
    private static final long serialVersionUID = 1L;

    private String titleName;

    /**
     * 联系人的最后联系时间
     */
    private long lastDateTime;

    /**
     * The lists start empty and grow only through the add and set-item methods; setPhoneNumbers is
     * the one setter that can replace a list, including with null.
     */
    private List<String> phoneNumbers = new ArrayList<String>();
    private List<String> emials = new ArrayList<String>();
    private List<String> imNumbers = new ArrayList<String>();
    private List<String> addresss = new ArrayList<String>();
    private List<String> noteContents = new ArrayList<String>();

    /**
     * Stays OTHER until setLastDateEnum is called; setting lastDateTime does not update it.
     */
    private DateUtil.DateIntervalEnum lastDateEnum = DateUtil.DateIntervalEnum.OTHER;
    private List<String> groups = new ArrayList<String>();
    /**
     * 联系人自己创建的时间
     */
    private String contactCreateTime;

    /**
     * 联系人的收集状态
     */
    private boolean isCollect;
    /**
     * 联系人的状态，是否存在，是否丢失，是否删除
     */
    private ContactStatusEnum status;
    /**
     * 收藏状态时候的点击状态
     */
    private boolean collectCheckBox;

    /**
     * 联系人的归属地区划
     */
    private String contactLocationArea;

    /**
     * 联系人的归属地离你的距离
     */
    private String contactLocationDistion;

    /**
     * <br/>0.id 1.name 2.compay 3.title 4.nickName 5.signName 6.pinYinName
     */
    private String[] contactStr = new String[7];

    public ContactShowEntity() {
    }

    /**
     * Starts the phone list with the given number; all name slots stay null, so their getters
     * return "".
     */
    public ContactShowEntity(String phoneNumber) {
        this.phoneNumbers.add(phoneNumber);
    }

    public long getLastDateTime() {
        return lastDateTime;
    }

    public void setLastDateTime(long lastDateTime) {
        this.lastDateTime = lastDateTime;
    }

    public void setContactLocationDistion(String contactLocationDistion) {
        // Parses the distance, rounds it to the nearest whole number and appends "米", so "123.6"
        // becomes "124米". A non-numeric string throws NumberFormatException and null throws
        // NullPointerException.
        double disition = Double.valueOf(contactLocationDistion);
        this.contactLocationDistion = String.valueOf(Math.round(disition)) + "米";
    }

    /**
     * Returns the backing array itself, so writes into it change this entity's fields.
     */
    public String[] getContactStr() {
        return contactStr;
    }

    public String getContactLocationDistion() {
        return this.contactLocationDistion;
    }

    public String getNickName() {
        return contactStr[4] == null ? "" : contactStr[4];
    }

    public void setNickName(String nickName) {
        this.contactStr[4] = nickName;
    }

    public String getSignName() {
        return contactStr[5] == null ? "" : contactStr[5];
    }

    public void setSignName(String signName) {
        this.contactStr[5] = signName;
    }

    public String getPinYinName() {
        return contactStr[6] == null ? "" : contactStr[6];
    }

    public void setPinYinName(String pinYinName) {
        this.contactStr[6] = pinYinName;
    }

    public String getContactId() {
        return contactStr[0] == null ? "" : contactStr[0];
    }

    public void setContactId(String contactId) {
        this.contactStr[0] = contactId;
    }

    /**
     * 获取姓名标题
     *
     * @return
     */
    public String getTitleName() {
        return titleName;
    }

    /**
     * 获取姓名
     *
     * @return
     */
    public String getName() {
        return contactStr[1] == null ? "" : contactStr[1];
    }

    public void setName(String name) {
        // titleName is reset first, so an empty name clears it. Otherwise spaces are removed and
        // titleName is the last character left: "张 三" stores "张三" with titleName "三". Null or ""
        // stores "".
        this.titleName = "";
        if (TextUtils.isEmpty(name)) {
            this.contactStr[1] = "";
        } else {
            this.contactStr[1] = name.replaceAll(" ", "");
            if (this.contactStr[1].length() > 0) {
                this.titleName = this.contactStr[1].substring(this.contactStr[1].length() - 1);
            }
        }
    }

    /**
     * Appends to the list rather than replacing it; after setPhoneNumbers(null) it throws
     * NullPointerException.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumbers.add(phoneNumber);
    }

    public void setGroupItems(String groupId) {
        this.groups.add(groupId);
    }

    /**
     * Removes only the first matching id; if setGroupItems added an id twice, one copy stays.
     */
    public void removeGroupItems(String groupId) {
        Iterator<String> ither = groups.iterator();
        while (ither.hasNext()) {
            String id = ither.next();
            if (id.equals(groupId)) {
                ither.remove();
                break;
            }
        }
    }

    /**
     * 判断姓名、拼音、称谓、署名、公司、职位或电话中是否包含搜索内容（不区分大小写）
     *
     * @param textContent
     * @return
     */
    public boolean isCollect(String textContent) {
        boolean result = false;

        // textContent must not be null. Matching is case-insensitive because both sides are
        // uppercased, and the first field that contains the text returns true at once; for example
        // "zh" matches a pinyin name "zhangsan".
        String s = textContent.toUpperCase();

        // getName never returns null, so the name and the pinyin are always checked; company and
        // duty are skipped while their slots are still null.
        if (getName() != null) {
            result = getPinYinName().toUpperCase().startsWith(s)
                    || getName().toUpperCase().startsWith(s)
                    || getPinYinName().toUpperCase().contains(s)
                    || getName().toUpperCase().contains(s);
            if (result)
                return result;
        }

        if (getNickName() != null) {
            result = getNickName().toUpperCase().startsWith(s) || getNickName().toUpperCase().contains(s);
            if (result)
                return result;
        }

        if (getSignName() != null) {
            result = getSignName().toUpperCase().startsWith(s) || getSignName().toUpperCase().contains(s);
            if (result)
                return result;
        }

        if (getCompany() != null) {
            result = getCompany().toUpperCase().startsWith(s) || getCompany().toUpperCase().contains(s);
            if (result)
                return result;
        }

        if (getDuty() != null) {
            result = getDuty().toUpperCase().startsWith(s) || getDuty().toUpperCase().contains(s);
            if (result)
                return result;
        }

        // Null or empty phone entries are skipped, and a null list set through setPhoneNumbers
        // skips the loop.
        if (getPhoneNumber() != null) {
            // 电话可能为多个，或联系人添加的字段是多个
            for (String phone : getPhoneNumber()) {

                if (!TextUtils.isEmpty(phone)) {
                    result = phone.toUpperCase().startsWith(s) || phone.toUpperCase().contains(s);
                    if (result)
                        return result;
                }
            }
        }

        return result;
    }

    /**
     * 获取联系人姓名的首字母
     *
     * @return 首字母的大写
     */
    public String getFirstPinyinChar() {
        // getPinYinName never returns null, so "#" is returned exactly when no pinyin was set or
        // it is empty.
        return (getPinYinName() != null && getPinYinName().length() > 0) ?
                PinYin.getAlphaFromPinYin(getPinYinName()) : "#";
    }

    /**
     * 判断是否存在组信息
     *
     * @return
     */
    public boolean isHaveGroupInfo() {
        return this.groups.size() > 0;
    }

    /**
     * 获取组的ID集合
     *
     * @return
     */
    public List<String> getGroupIds() {
        // Returns the live list, so changes the caller makes affect this entity's groups.
        return this.groups;
    }

    public String getContactCreateTime() {
        return contactCreateTime;
    }

    public void setContactCreateTime(String contactCreateTime) {
        this.contactCreateTime = contactCreateTime;
    }

    public List<String> getImNumbers() {
        return imNumbers;
    }

    public void addImNumberItem(String imNumber) {
        this.imNumbers.add(imNumber);
    }

    public List<String> getAddresss() {
        return addresss;
    }

    public void addAddressItem(String address) {
        this.addresss.add(address);
    }

    public List<String> getNoteContents() {
        return noteContents;
    }

    public void addNoteContentItem(String noteContent) {
        this.noteContents.add(noteContent);
    }

    public List<String> getEmials() {
        return emials;
    }

    public void addEmialNumberItem(String emial) {
        this.emials.add(emial);
    }

    @Override
    public String getSortKey() {
        // Sorting uses the pinyin slot; entities without pinyin sort with an empty key.
        return this.getPinYinName();
    }

    public DateUtil.DateIntervalEnum getLastDateEnum() {
        return lastDateEnum;
    }

    public void setLastDateEnum(DateUtil.DateIntervalEnum lastDateEnum) {
        this.lastDateEnum = lastDateEnum;
    }

    public ContactStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ContactStatusEnum status) {
        this.status = status;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public String getCompany() {
        // Unlike the other slot getters, this returns null until setCompany is called; setCompany
        // stores "" for null.
        return this.contactStr[2];
    }

    public void setCompany(String company) {
        if (company == null) {
            this.contactStr[2] = "";
        } else {
            this.contactStr[2] = company;
        }
    }

    public String getDuty() {
        // Like company, this is null until setDuty is called, and setDuty stores "" for null.
        return this.contactStr[3];
    }

    public void setDuty(String duty) {
        if (duty == null) {
            this.contactStr[3] = "";
        } else {
            this.contactStr[3] = duty;
        }
    }

    public List<String> getPhoneNumber() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public boolean hasPhoneNumber() {
        return phoneNumbers != null && phoneNumbers.size() > 0;
    }

    public String getFirstNumber() {
        // Throws on an empty list; check hasPhoneNumber first.
        return this.phoneNumbers.get(0);
    }

    public String getContactLocationArea() {
        return contactLocationArea;
    }

    public void setContactLocationArea(String contactLocationArea) {
        this.contactLocationArea = contactLocationArea;
    }

    public boolean isCollectCheckBox() {
        return collectCheckBox;
    }

    public void setCollectCheckBox(boolean collectCheckBox) {
        this.collectCheckBox = collectCheckBox;
    }

}
