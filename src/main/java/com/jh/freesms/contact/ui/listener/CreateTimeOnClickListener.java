/*
 * Checks or unchecks every contact created at one time when that time's check box changes, and
 * then asks the owner to refresh.
 */
package com.jh.freesms.contact.ui.listener;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.CreateTimeEntity;
import com.jh.freesms.contact.ui.listener.AlreadySelectContactOnItemClikListener.AlertOnclickInterface;

import java.util.List;

/**
 * 选择时间
 * 
 */
public class CreateTimeOnClickListener implements OnCheckedChangeListener {

	private AlertOnclickInterface onclick;

	public CreateTimeOnClickListener(AlertOnclickInterface onclick) {
		this.onclick = onclick;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's tag holds the time entity whose flag mirrors the check box.
		final CreateTimeEntity createEntity = (CreateTimeEntity) buttonView
				.getTag();
		createEntity.setCollect(isChecked);
		buttonView.setChecked(isChecked);

		// 本地联系人
		List<ContactShowEntity> contactShows = (List<ContactShowEntity>) ContactBook
				.getInstance().getCreatContactMpas()
				.get(createEntity.getCreateTiem());
		// If ContactBook has no list for this time, the contacts are left alone and no refresh is
		// sent.
		if (contactShows != null) {
			for (int i = 0; i < contactShows.size(); i++) {
				ContactShowEntity contactShowEntity = contactShows.get(i);
				// Null entries in the list are skipped.
				if(contactShowEntity!=null)
				contactShowEntity.setCollectCheckBox(isChecked);
			}
			onclick.notifyDataChange();
		}

	}
}
