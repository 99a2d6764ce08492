/*
 * Builds the rows of the nickname edit page, page index 1. Each row shows name, company, duty and
 * avatar, with one auto-complete nick field capped by a 20-character OwnTextWatcher. Unlike the
 * duty page, suggestions come from arrayAdapters.get(position), so the list needs one entry per
 * contact row.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.adapter.EditArrayAdapter;

import java.util.List;

public class NickAdapter extends BaseEditAdapter {
	
	public NickAdapter(Context context,
			List<ContactShowEntity> signShowLists, List<List<String>> arrayAdapters) {
		super(context, signShowLists, arrayAdapters);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// A new row gets its holder and watcher once; recycled rows take both back from the tag.
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.edit_nick_item, null);
			holder.headView = (HeadImageView) convertView.findViewById(R.id.modify_nick_contact_icon);
			holder.headView.setTextViewSize(24f);
			holder.contackName = (TextView)convertView.findViewById(R.id.modify_nick_contact_name);
			holder.contackCompany = (TextView)convertView.findViewById(R.id.modify_nick_contact_company);
			holder.contackDuty = (TextView)convertView.findViewById(R.id.modify_nick_contact_duty);
			holder.contactNickEditText = (AutoCompleteTextView) convertView.findViewById(R.id.modify_nick_contact_nick);
			holder.nickTextWatcher = new OwnTextWatcher(20,editContext,holder.contactNickEditText);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		ContactShowEntity data = editContactShowLists.get(position);
		
		// Detached before setText, so filling the row does not call addChangedContact. It is
		// attached again at the end of binding.
		holder.contactNickEditText.removeTextChangedListener(holder.nickTextWatcher);
		holder.contactNickEditText.setText(data.getNickName());
		
		if (!isLoadHeadImage){
			// Focus is restored only on page 1, and only on the row the touch listener reports as
			// focused; the other rows lose focus.
			if (onTouchListenr.getPageIndex() == 1){
				int curFoucsPosition = onTouchListenr.getCurFoucsPosition();
				if (curFoucsPosition == position){
					holder.contactNickEditText.requestFocus();
				} else {
					holder.contactNickEditText.clearFocus();
				}
			}
			// Suggestions are per contact: row 3 uses arrayAdapters.get(3), so a list shorter than
			// the contact list throws IndexOutOfBoundsException.
			EditArrayAdapter nickAdapter = new EditArrayAdapter(editContext,arrayAdapters.get(position),holder.contactNickEditText);
			holder.contactNickEditText.setAdapter(nickAdapter);
		}
		
		holder.contackName.setText(data.getName());
		holder.contackCompany.setText(data.getCompany());
		holder.contackDuty.setText(data.getDuty());
		
		holder.contactNickEditText.setTag(R.id.cur_foucs_position, position);
		// Always true here, since the row has only one editable field.
		holder.contactNickEditText.setTag(R.id.cur_foucs_position_per_por, true);
		holder.contactNickEditText.setTag(R.id.editText_view_position_page, 1);
		holder.contactNickEditText.setTag(R.id.editText_view_position_type, EditStatus.nick);
		holder.contactNickEditText.setTag(R.id.editText_view_position_data, data);
		holder.contactNickEditText.setTag(R.id.editText_view_position_editactivity, editContext);
		holder.contactNickEditText.setTag(R.id.editText_view_position_editadapter, this);
		holder.contactNickEditText.setTag(R.id.editText_view_position_textwatcher, holder.nickTextWatcher);
		holder.contactNickEditText.setTag(R.id.editText_view_position_ontouch, onTouchListenr);
		holder.contactNickEditText.setOnTouchListener(onTouchListenr);
		holder.contactNickEditText.setOnFocusChangeListener(onfocusChangeListener);
		holder.contactNickEditText.addTextChangedListener(holder.nickTextWatcher);
		
		super.setHeadImageContent(editContext, holder.headView, data);
		return convertView;
	}
	
}
