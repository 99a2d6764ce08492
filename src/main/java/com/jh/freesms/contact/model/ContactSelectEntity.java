package com.jh.freesms.contact.model;

/** 
 * 功能描述：分组标题（群组、最近联系、添加时间、状态、位置）的选择状态
 */
public abstract class ContactSelectEntity {

    /**
     * 标题下的联系人是否全部选中
     */
    private boolean isCollect;

    /**
     * 标题下已选中的联系人个数
     */
    private int collectedContactCount;

    public ContactSelectEntity() {
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public void setCollectedContactCount(int collectedContactCount) {
        this.collectedContactCount = collectedContactCount;
    }
}
