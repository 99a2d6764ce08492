/*
 * Builds the rows of the company-and-duty edit page, page index 0. Each row shows the contact's
 * name, nick and avatar, plus two auto-complete fields for company and duty. Each field gets tags
 * for position, which of the pair it is, page, EditStatus, contact, activity, adapter, watcher and
 * touch listener. Watchers are taken off before the fields are refilled and put back last, so
 * binding a row does not mark its contact as changed.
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

public class DutyAdapter extends BaseEditAdapter {
	
	public DutyAdapter(Context context,
			List<ContactShowEntity> companyShowLists, List<List<String>> arrayAdapters) {
		super(context, companyShowLists, arrayAdapters);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// A new row is inflated, and its holder, with a 50-character watcher per field, is stored
		// as the tag. Recycled rows reuse that holder and its watchers.
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.edit_duty_item, null);
			holder.headView = (HeadImageView) convertView.findViewById(R.id.contactmanager_modify_duty_contact_icon);
			holder.headView.setTextViewSize(24f);
			holder.contackName = (TextView)convertView.findViewById(R.id.contactmanager_modify_duty_contact_name);
			holder.contactNick = (TextView)convertView.findViewById(R.id.modify_duty_contact_nick);
			holder.contactCompanyEditText = (AutoCompleteTextView) convertView.findViewById(R.id.modify_duty_contact_company);
			holder.contactDutyEditText = (AutoCompleteTextView) convertView.findViewById(R.id.modify_duty_contact_duty);
			holder.dutyTextWatcher = new OwnTextWatcher(50,editContext,holder.contactDutyEditText);
			holder.companyTextWatcher =new OwnTextWatcher(50,editContext,holder.contactCompanyEditText);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		ContactShowEntity data = editContactShowLists.get(position);
		
		// Detach first: the setText calls below would otherwise fire the watchers, which call
		// addChangedContact for this row's contact.
		holder.contactCompanyEditText.removeTextChangedListener(holder.companyTextWatcher);
		holder.contactDutyEditText.removeTextChangedListener(holder.dutyTextWatcher);
		// While isLoadHeadImage is true, the focus state and suggestion adapters of the fields are
		// left as they were.
		if (!isLoadHeadImage){
			// Focus is restored only when the touch listener's page is 0, and only on its focused
			// row. isStartOrEnd true picks the company field and false the duty field, the same
			// true/false split as the per_por tags set below.
			if (onTouchListenr.getPageIndex() == 0){
				int curFoucsPosition = onTouchListenr.getCurFoucsPosition();
				if (curFoucsPosition == position){
					if (onTouchListenr.isStartOrEnd()){
						holder.contactCompanyEditText.requestFocus();
					} else {
						holder.contactDutyEditText.requestFocus();
					}
				} else {
					holder.contactDutyEditText.clearFocus();
					holder.contactCompanyEditText.clearFocus();
				}
			}
			// Index 0 of arrayAdapters feeds company suggestions and index 1 duty suggestions, for
			// every row. A new EditArrayAdapter is built on each bind.
			EditArrayAdapter company = new EditArrayAdapter(
					editContext,
					arrayAdapters.get(0),
					holder.contactCompanyEditText);
			holder.contactCompanyEditText.setAdapter(company);
			EditArrayAdapter duty = new EditArrayAdapter(
					editContext,
					arrayAdapters.get(1),
					holder.contactDutyEditText);
			holder.contactDutyEditText.setAdapter(duty);
		}
		
		holder.contackName.setText(data.getName());
		holder.contactNick.setText(data.getNickName());
		holder.contactCompanyEditText.setText(data.getCompany());
		// OwnTextWatcher reads the editText_view_position_data tag to know which contact to report
		// as changed. The position tag is rewritten on every bind, so a recycled field always
		// points at its current row.
		holder.contactCompanyEditText.setTag(R.id.cur_foucs_position, position);
		holder.contactCompanyEditText.setTag(R.id.cur_foucs_position_per_por, true);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_page, 0);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_type, EditStatus.company);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_data, data);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_editactivity, editContext);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_editadapter, this);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_textwatcher, holder.companyTextWatcher);
		holder.contactCompanyEditText.setTag(R.id.editText_view_position_ontouch, onTouchListenr);
		holder.contactCompanyEditText.setOnTouchListener(onTouchListenr);
		holder.contactCompanyEditText.setOnFocusChangeListener(onfocusChangeListener);
		// Attached only after setText, so the text just loaded is not counted as a user edit.
		holder.contactCompanyEditText.addTextChangedListener(holder.companyTextWatcher);
		holder.contactDutyEditText.setText(data.getDuty());
		holder.contactDutyEditText.setTag(R.id.cur_foucs_position, position);
		// false marks the duty field as the second of the pair; the company field above gets true.
		holder.contactDutyEditText.setTag(R.id.cur_foucs_position_per_por, false);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_page, 0);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_type, EditStatus.duty);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_data, data);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_editactivity, editContext);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_editadapter, this);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_textwatcher, holder.dutyTextWatcher);
		holder.contactDutyEditText.setTag(R.id.editText_view_position_ontouch, onTouchListenr);
		holder.contactDutyEditText.setOnTouchListener(onTouchListenr);
		holder.contactDutyEditText.setOnFocusChangeListener(onfocusChangeListener);
		holder.contactDutyEditText.addTextChangedListener(holder.dutyTextWatcher);
		
		// Runs last, after all text and tags are set; it may start a photo load unless
		// isLoadHeadImage is set.
		super.setHeadImageContent(editContext, holder.headView, data);
		return convertView;
	}

}
