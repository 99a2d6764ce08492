package com.jh.freesms.contactmgn.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.contact.model.ContactShowEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建联系人时输入姓名，提示已有的同名联系人，每行的tag是联系人ID
 *
 */
public class ContactNameArrayAdapter extends ArrayAdapter<ContactShowEntity> {

	private LayoutInflater inflater;
	private int resource;
	private List<ContactShowEntity> allContacts = new ArrayList<ContactShowEntity>();
	private AutoCompleteTextView autoCompleteTextView;
	private Filter nameFilter;

	public ContactNameArrayAdapter(Context context, int resource, List<ContactShowEntity> contacts,
			AutoCompleteTextView autoCompleteTextView) {
		super(context, resource, new ArrayList<ContactShowEntity>());
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.autoCompleteTextView = autoCompleteTextView;
		if (contacts != null) {
			allContacts.addAll(contacts);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		ContactShowEntity contact = getItem(position);
		((TextView) convertView).setText(contact.getName());
		convertView.setTag(contact.getContactId());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (nameFilter == null) {
			nameFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<ContactShowEntity> matchs = new ArrayList<ContactShowEntity>();
					if (constraint != null && constraint.toString().trim().length() > 0) {
						String text = constraint.toString().trim().toUpperCase();
						for (ContactShowEntity contact : allContacts) {
							if (contact.getName().toUpperCase().contains(text)
									|| contact.getPinYinName().toUpperCase().startsWith(text)) {
								matchs.add(contact);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = matchs;
					results.count = matchs.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					setNotifyOnChange(false);
					clear();
					for (ContactShowEntity contact : (List<ContactShowEntity>) results.values) {
						add(contact);
					}
					if (getCount() > 3) {
						autoCompleteTextView.setDropDownHeight(CommonUtils.dipTopx(120f));
					} else if (getCount() > 0) {
						autoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					}
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((ContactShowEntity) resultValue).getName();
				}
			};
		}
		return nameFilter;
	}

}
