/*
 * Refreshes a list adapter whenever the base delete listener reports a result, and then passes the
 * contact id on.
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;

import com.jh.freesms.contact.ui.adapter.BaseSignListAdapter;

/**
 * 
 * 联系人删除监听器
 * 
 */
public class ContactDeleteLongClickListener extends ContactLongClickListener {

	private BaseSignListAdapter adapter;

	public ContactDeleteLongClickListener(Context context,
			BaseSignListAdapter adapter,
			DeleteFlushListener deleteFlushListener) {
		super(context, deleteFlushListener);

		this.adapter = adapter;
	}

	/**
	 * The refresh runs on cancel too (id null) as well as after a successful delete.
	 */
	@Override
	protected void notifyDataChange(String contactId) {
		adapter.notifyDataSetChanged();
		super.notifyDataChange(contactId);
	}

}
