/*
 * Checks or unchecks every contact whose last contact falls in a chosen time interval. The
 * checkbox tag holds a LatteyEntity whose getIntervalDate is the key into ContactBook's
 * getLastContactTimes map. The entity's own collect flag and each contact's checkbox flag get the
 * new state, and then the AlertOnclickInterface callback is told to refresh.
 */
package com.jh.freesms.contact.ui.listener;

import android.widget.CompoundButton;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.LatteyEntity;

import java.util.List;

/**
 * 按最近联系时间勾选或取消该时间段内的全部联系人
 */
public class LatteyCheckedOnclikListener implements CompoundButton.OnCheckedChangeListener {
    private AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclick;

    public LatteyCheckedOnclikListener(AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclick) {
        this.onclick = onclick;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must be a LatteyEntity, or the cast throws.
        LatteyEntity latteyEntity = (LatteyEntity) buttonView.getTag();
        latteyEntity.setCollect(isChecked);
        // Sets the button to the state it already reports.
        buttonView.setChecked(isChecked);
        List<ContactShowEntity> contactShows = ContactBook.getInstance().
                getLastContactTimes().get(latteyEntity.getIntervalDate());
        // With no contacts stored for the interval, the entity flag still changes but the callback
        // is not notified.
        if (contactShows != null) {
            for (int i = 0; i < contactShows.size(); i++) {
                ContactShowEntity contactShowEntity = contactShows.get(i);
                contactShowEntity.setCollectCheckBox(isChecked);
            }
            onclick.notifyDataChange();
        }
    }

}
