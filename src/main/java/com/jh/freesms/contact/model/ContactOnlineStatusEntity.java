/*
 * Collects online-status items for a batch of contacts in insertion order; getOnlines returns the
 * live list.
 */
package com.jh.freesms.contact.model;

import java.util.LinkedList;
import java.util.List;

/**
 * 一批联系人的在线状态集合
 *
 */
public class ContactOnlineStatusEntity {
    private List<OnlineStatus> onlines = new LinkedList<OnlineStatus>();

    public List<OnlineStatus> getOnlines() {
        return onlines;
    }

    public void addOnlineItem(OnlineStatus online) {
        onlines.add(online);
    }

}
