/*
 * Buckets contacts by a location area string, keeping the area label and an initially empty,
 * replaceable list of the contacts in that area.
 */
package com.jh.freesms.contact.model;

import java.util.ArrayList;
import java.util.List;

/** 
 * 功能描述：位置
 */
public class LocationEntity extends ContactSelectEntity {

    /**
     * 根据 区域 分排
     */
    private List<ContactShowEntity> showContactEntity = new ArrayList<ContactShowEntity>();

    /**
     * Area label for this bucket, set in the constructor and changeable later; null is not
     * rejected.
     */
    private String locationArea;

    public LocationEntity(String locationArea) {
        this.locationArea = locationArea;
    }

    public String getLocationArea() {
        return locationArea;
    }

    public void setLocationArea(String locationArea) {
        this.locationArea = locationArea;
    }

    public List<ContactShowEntity> getShowContactEntity() {
        return showContactEntity;
    }

    public void setShowContactEntity(List<ContactShowEntity> showContactEntity) {
        this.showContactEntity = showContactEntity;
    }

}
