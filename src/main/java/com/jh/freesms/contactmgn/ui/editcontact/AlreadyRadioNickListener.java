/*
 * Singleton click listener that makes a set of CheckBoxes act like radio buttons. Each clicked
 * view carries its CheckBox as a tag, and that CheckBox carries its Integer position as its own
 * tag. The last checked box is kept so it can be unchecked when another is picked.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.view.View;
import android.widget.CheckBox;

public class AlreadyRadioNickListener implements View.OnClickListener{
	
	private static AlreadyRadioNickListener alreadyOnClickListener = new AlreadyRadioNickListener();
	
	private  CheckBox perCheckBox;
	
	private int position;
	
	private AlreadyRadioNickListener(){
		
	}
	
	public static AlreadyRadioNickListener getInstance(){
		return alreadyOnClickListener;
	}

	@Override
	public void onClick(View v) {
		CheckBox radioCheckBox = (CheckBox) v.getTag();
		position = (Integer)radioCheckBox.getTag();
		// Clicking the remembered box again keeps it checked, so a selection cannot be cleared by
		// a second click.
		if (radioCheckBox.isChecked()){
			if (radioCheckBox == perCheckBox) {
				radioCheckBox.setChecked(true);
			} else {
				radioCheckBox.setChecked(false);
			}
		} else {
			radioCheckBox.setChecked(true);
			// 清空其它对象的选中状态 
			if (perCheckBox != null)
				perCheckBox.setChecked(false);
		}
		perCheckBox = radioCheckBox;
	}

	
	public int getCurPosition(){
		return position;
	}
}
