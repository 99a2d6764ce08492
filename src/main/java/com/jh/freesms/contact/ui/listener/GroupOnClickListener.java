/*
 * Toggles one group of an expandable list open or closed when its header is clicked. onClick reads
 * the group position from the clicked view's tag into the protected groupPosition field, and
 * setGroupExp then acts on that field, so a subclass must set it before calling setGroupExp.
 */
package com.jh.freesms.contact.ui.listener;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 点击组标题时展开或折叠二级下拉列表
 */
public class GroupOnClickListener implements View.OnClickListener {
    /**
     * 二级下拉列表
     */
    protected ExpandableListView listActivity;
    /**
     * Position of the group to toggle, set on each click from the view tag.
     */
    protected int groupPosition;

    /**
     * @param listActivity
     */
    public GroupOnClickListener(ExpandableListView listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void onClick(View v) {
        groupPosition = (Integer) v.getTag();
        setGroupExp();
    }

    /**
     * 设置折叠与展开的列表
     */
    public void setGroupExp() {
        // Collapses an expanded group and expands a collapsed one, so each call flips the current
        // state.
        if (listActivity.isGroupExpanded(groupPosition)) {
            listActivity.collapseGroup(groupPosition);
        } else {
            listActivity.expandGroup(groupPosition);
        }
    }

}
