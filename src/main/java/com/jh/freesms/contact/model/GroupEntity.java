/*
 * Represents a contact group by id and name with a mutable list of its member contacts; it sorts
 * by group name through SortUtil.Sortable and recognises an ungrouped bucket by its id.
 */
package com.jh.freesms.contact.model;

import com.jh.freesms.contact.utils.SortUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 功能描述：按组名显示的组
 */
public class GroupEntity extends ContactSelectEntity implements SortUtil.Sortable{

    private List<ContactShowEntity> showContactEntity = new ArrayList<ContactShowEntity>();

    private String groupId;
    private String groupName;

    public GroupEntity() {
        super();
    }

    public GroupEntity(String groupId, String groupName) {
        super();
        this.groupId = groupId;
        this.groupName = groupName;
    }
    /**
     * Sort order follows the group name, so a group with no name yields a null key.
     */
    @Override
    public String getSortKey() {
        return getGroupName();
    }

    /**
     * Only the exact id "un" marks the ungrouped bucket; a null id gives false because the literal
     * is the receiver.
     */
    public boolean isUnGroup() {
        return "un".equals(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<ContactShowEntity> getShowContactEntity() {
        return showContactEntity;
    }

    public void setShowContactEntity(List<ContactShowEntity> showContactEntity) {
        this.showContactEntity = showContactEntity;
    }



}
