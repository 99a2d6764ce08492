/*
 * Refreshes an expandable list adapter whenever the base delete listener reports a result, and
 * then passes the contact id on.
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

public class ExpableContactDeleteLongClickListener extends
		ContactLongClickListener {
	private BaseExpandableListAdapter adapter;

	public ExpableContactDeleteLongClickListener(Context context,
			BaseExpandableListAdapter adapter,
			DeleteFlushListener deleteFlushListener) {
		super(context, deleteFlushListener);

		this.adapter = adapter;
	}

	/**
	 * The refresh runs on cancel too (id null), not just after a delete.
	 */
	@Override
	protected void notifyDataChange(String contactId) {
		adapter.notifyDataSetChanged();
		super.notifyDataChange(contactId);
	}
}
