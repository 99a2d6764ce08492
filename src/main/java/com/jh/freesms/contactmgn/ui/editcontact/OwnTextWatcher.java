/*
 * Caps an auto-complete field's length and reports edits to EditContactActivity. beforeTextChanged
 * counts calls and records the cursor and the inserted length. afterTextChanged shows a toast and
 * deletes that inserted span once the text reaches maxnum. It then calls addChangedContact with
 * the contact held in the field's data tag.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import com.jh.app.util.BaseToast;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;

public class OwnTextWatcher implements TextWatcher {
	private int maxnum = 0;
	private AutoCompleteTextView edit;
	/**
	 * Counts beforeTextChanged calls; it is never reset, so only the very first change reads as 1.
	 */
	private int before;
	/**
	 * -1 until the first change, then holds that change's inserted length for later comparison.
	 */
	private int bufferEnd  = -1;
	private int start;
	private int end;
	private EditContactActivity editActivity;
	 
	public OwnTextWatcher(int maxnum, EditContactActivity context) {
		this.maxnum = maxnum;
		this.editActivity = context;
	}
	
	public OwnTextWatcher(int maxnum, EditContactActivity context,
			AutoCompleteTextView edit) {
		this.maxnum = maxnum;
		this.edit = edit;
		this.editActivity = context;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		boolean isOverMaxLength =false;
		// Uses >=, so with maxnum 20 the trim already happens when the text reaches exactly 20
		// characters.
		if(s.length()>=maxnum){
			isOverMaxLength = true;
		}
		if(isOverMaxLength){
			BaseToast.getInstance(editActivity, new StringBuilder().append("最大输入").append(Integer.toString(maxnum)).toString()).show();
			// Removes the span just inserted. With the cursor at 19 and one character typed, this
			// is delete(19, min(20, 20)), leaving 19 characters.
			s.delete(this.start, Math.min(this.start+this.end,s.length()));
		}
		// The first change always reports the contact. Later ones report only when their inserted
		// length differs from the first one kept in bufferEnd.
		if (before == 1){
			editActivity.addChangedContact((ContactShowEntity)edit.getTag(R.id.editText_view_position_data));
		} else {
			if (bufferEnd != end){
				editActivity.addChangedContact((ContactShowEntity)edit.getTag(R.id.editText_view_position_data));
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		before++;
		// Clamped to 0 because getSelectionStart returns -1 when the text has no selection.
		this.start = Math.max(Selection.getSelectionStart(s), 0);
		end = after;
		if (bufferEnd == -1){
			bufferEnd = after;
		} else {
			if (bufferEnd != end){
				editActivity.addChangedContact((ContactShowEntity)edit.getTag(R.id.editText_view_position_data));
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public int getMaxnum() {
		return maxnum;
	}

	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}

}
