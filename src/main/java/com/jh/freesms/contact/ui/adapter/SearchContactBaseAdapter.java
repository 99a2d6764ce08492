/*
 * Flat list adapter for contact search results built on BaseSignListAdapter: the caller's results
 * are copied into the inherited contactLists and rendered by the base class's getView. Long-press
 * uses a search-specific delete listener, and notifyDataSetChangedForLocal removes a deleted
 * contact by id before refreshing.
 */
package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.SearchDeleteContactLongClikListener;
import com.jh.freesms.contact.ui.view.SelectContactView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchContactBaseAdapter extends BaseSignListAdapter {

	
	public SearchContactBaseAdapter(Context context, List<ContactShowEntity> contacts, SelectContactView.SelectContactType type,ContactLongClickListener.DeleteFlushListener deleteListener) {
		// The base gets null and the data is given afterwards through setListData as a copy, so
		// later changes to the caller's list do not reach the adapter.
		super(context, null,type);
		List<ContactShowEntity> tmpContacts = new ArrayList<ContactShowEntity>();
		if(contacts != null){
			tmpContacts.addAll(contacts);
		}
		setListData(tmpContacts);
		// Replaces the long-click listener set up by the base class.
		onLongClickListener = new SearchDeleteContactLongClikListener(context, this, deleteListener);
	}
	
	@Override
	public int getCount() {
		return contactLists.size();
	}
	
	/**
	 * Copies contents into the existing list and does nothing while contactLists is null.
	 */
	public void resetData(List<ContactShowEntity> contacts) {
		if(contactLists != null){
			contactLists.clear();
			contactLists.addAll(contacts);
		}
	}
	
	@Override
	public Object getItem(int position) {
		return contactLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	public void notifyDataSetChangedForLocal(String contactId) {
		Iterator<ContactShowEntity> ither = contactLists.iterator();
		while (ither.hasNext()) {
			ContactShowEntity contact = ither.next();
			// Only the first contact with a matching id is removed; the break stops iteration
			// right after the removal, before the iterator would detect the change.
			if(contact.getContactId().equals(contactId)){
				contactLists.remove(contact);
				break;
			}
		}
		super.notifyDataSetChanged();
	}
	
}
