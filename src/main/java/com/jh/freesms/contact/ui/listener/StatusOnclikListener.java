/*
 * Checks or unchecks every contact in a status group when its checkbox changes. The tag's
 * StatuEntity gives the status that keys ContactBook's getContactStatusMaps. Its collect flag and
 * each listed contact's checkbox flag take the new state, then the AlertOnclickInterface callback
 * refreshes the display.
 */
package com.jh.freesms.contact.ui.listener;

import android.widget.CompoundButton;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.StatuEntity;

import java.util.List;

/**
 * 按联系人状态勾选或取消该状态下的全部联系人
 */
public class StatusOnclikListener implements CompoundButton.OnCheckedChangeListener {
	private AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclick;
	public StatusOnclikListener(AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclick){
		this.onclick = onclick;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag must be a StatuEntity, or the cast throws.
		StatuEntity statusEntity = (StatuEntity) buttonView.getTag();
		statusEntity.setCollect(isChecked);
		buttonView.setChecked(isChecked);
		List<ContactShowEntity> contactShows = ContactBook.getInstance().
				getContactStatusMaps().get(statusEntity.getStatus());
		// A status with no stored list changes only the entity flag; the callback is not notified.
		if(contactShows != null){
			for(int i = 0;i < contactShows.size();i++){
				ContactShowEntity contactShowEntity = contactShows.get(i);
				contactShowEntity.setCollectCheckBox(isChecked);
			}
			onclick.notifyDataChange();
		}
	}

}
