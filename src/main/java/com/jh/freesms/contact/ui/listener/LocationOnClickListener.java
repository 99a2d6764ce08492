/*
 * Checks or unchecks contacts when a location checkbox changes. The tag's LocationEntity gets the
 * new collect flag. The whole list from getLocationShowEntitys is then set to the same state,
 * without filtering by the entity, and the AlertOnclickInterface callback refreshes the display.
 */
package com.jh.freesms.contact.ui.listener;

import android.widget.CompoundButton;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.LocationEntity;

import java.util.List;

/**
 * 按归属地勾选或取消对应的联系人
 */
public class LocationOnClickListener implements CompoundButton.OnCheckedChangeListener {
    private AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclick;

    public LocationOnClickListener(AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclick) {
        this.onclick = onclick;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must be a LocationEntity, or the cast throws.
        LocationEntity locationEntity = (LocationEntity) buttonView.getTag();
        locationEntity.setCollect(isChecked);
        buttonView.setChecked(isChecked);
        List<ContactShowEntity> contactShows = ContactBook.getInstance().getLocationShowEntitys();
        // A null list skips both the loop and the refresh callback, though the entity flag has
        // already changed.
        if (contactShows != null) {
            for (int i = 0; i < contactShows.size(); i++) {
                ContactShowEntity contactShowEntity = contactShows.get(i);
                contactShowEntity.setCollectCheckBox(isChecked);
            }
            onclick.notifyDataChange();
        }
    }
}
