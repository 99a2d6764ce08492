/*
 * A single shared focus listener for contact edit fields. On every focus change it reads three
 * tags from the view: the field kind, the contact entity and the edit adapter. It moves the cursor
 * to the end of the text. Unless the adapter is in batch-add mode, it copies the trimmed text into
 * the contact property matching the kind.
 */
package com.jh.freesms.contactmgn.ui.listener;

import android.text.Selection;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AutoCompleteTextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contactmgn.ui.editcontact.BaseEditAdapter;
import com.jh.freesms.contactmgn.ui.editcontact.EditStatus;

public class EditOnFocusChangeListener implements OnFocusChangeListener {
	
    private static EditOnFocusChangeListener onFocusListener = new EditOnFocusChangeListener();

    private EditOnFocusChangeListener(){
    }

    public static EditOnFocusChangeListener getInstance(){
    	return onFocusListener;
    }

	public void onFocusChange(View view, boolean hasfocus) {
		// Each view must be an AutoCompleteTextView carrying all three tags.
		AutoCompleteTextView autoView = (AutoCompleteTextView) view;
		EditStatus status = (EditStatus)view.getTag(R.id.editText_view_position_type);
		ContactShowEntity contact = (ContactShowEntity)view.getTag(R.id.editText_view_position_data);
		BaseEditAdapter editAdapter = (BaseEditAdapter)view.getTag(R.id.editText_view_position_editadapter);
		String content = autoView.getText().toString().trim();
		//设置焦点
		Selection.setSelection(autoView.getText(), autoView.getText().length());
		// Runs on both gaining and losing focus; in batch-add mode nothing is stored, and kinds
		// other than the four below are ignored.
		if(!editAdapter.isBatchAdd()){
			if(status == EditStatus.company){
				contact.setCompany(content);
			}else if(status == EditStatus.duty){
				contact.setDuty(content);
			}else if(status == EditStatus.nick){
				contact.setNickName(content);
			}else if(status == EditStatus.sign){
				contact.setSignName(content);
			}
		}
	}
}
