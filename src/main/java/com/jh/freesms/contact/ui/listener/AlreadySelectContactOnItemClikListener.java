/*
 * Toggles an already-selected contact row on click and then tells the owner, through
 * AlertOnclickInterface, to refresh the list.
 */
package com.jh.freesms.contact.ui.listener;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.jh.freesms.contact.model.ContactShowEntity;

/**
 * 
 * 已选联系人点击事件监听器
 * 
 */
public class AlreadySelectContactOnItemClikListener implements
															OnClickListener {

	private AlertOnclickInterface onclick;

	public AlreadySelectContactOnItemClikListener(AlertOnclickInterface onclick) {
		this.onclick = onclick;
	}

	public static AlreadySelectContactOnItemClikListener getInstance(
			AlertOnclickInterface onclick) {
		return new AlreadySelectContactOnItemClikListener(onclick);
	}

	@Override
	public void onClick(View v) {
		// The new state is the inverse of the check box itself, not of the entity's flag, and it
		// is written to both.
		CheckBox contactCheckBox = (CheckBox) v.getTag();
		boolean isChecked = false;
		if (!contactCheckBox.isChecked())
			isChecked = true;
		ContactShowEntity alrearyContact = (ContactShowEntity) contactCheckBox
				.getTag();
		alrearyContact.setCollectCheckBox(isChecked);
		contactCheckBox.setChecked(isChecked);
		// The owner refreshes after every click, whichever way the state changed.
		onclick.notifyDataChange();
	}

	public interface AlertOnclickInterface {

		public void notifyDataChange();

	}

}
