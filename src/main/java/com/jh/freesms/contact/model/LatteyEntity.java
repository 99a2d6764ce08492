/*
 * Groups recent contacts under one DateUtil date interval, holding that interval and a list of the
 * contacts; the list starts empty and its setter swaps in a new list rather than copying.
 */
package com.jh.freesms.contact.model;

import com.jh.freesms.contact.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 功能描述：最近联系人
 */
public class LatteyEntity extends ContactSelectEntity {
    private List<ContactShowEntity> showContactEntity = new ArrayList<ContactShowEntity>();

    /**
     * Interval bucket these contacts belong to; it can be changed after construction.
     */
    private DateUtil.DateIntervalEnum intervalDate;

    public LatteyEntity(DateUtil.DateIntervalEnum intervalDate) {
        this.intervalDate = intervalDate;
    }

    public DateUtil.DateIntervalEnum getIntervalDate() {
        return intervalDate;
    }

    public void setIntervalDate(DateUtil.DateIntervalEnum intervalDate) {
        this.intervalDate = intervalDate;
    }

    public List<ContactShowEntity> getShowContactEntity() {
        return showContactEntity;
    }

    public void setShowContactEntity(List<ContactShowEntity> showContactEntity) {
        this.showContactEntity = showContactEntity;
    }

}
