/*
 * Samsung variant of the group lister, with the same cursor lifecycle and indexes as
 * DefaultPhoneContactOperator, but it filters only on deleted = 0, so groups with a system id are
 * included.
 */
package com.jh.freesms.contact.dao.local;

import android.database.Cursor;
import android.provider.ContactsContract.Groups;

/**
 *
 * <br>
 * 类描述: 三星手机 对group的处理<br>
 *
 */
class SumsingPhoneContactOperator extends PhoneContactOperator{
	private Cursor defaultGroupCursor = null;

	public SumsingPhoneContactOperator() {
		super();
	}

	@Override
	public String getGroupName() {
		return defaultGroupCursor.getString(1);
	}

	@Override
	public String getGroupId() {

		return defaultGroupCursor.getString(0);
	}

	@Override
	public boolean moveToNextGroup() {
		return defaultGroupCursor.moveToNext();
	}

	@Override
	protected void setGroupCursor() {
		// Must run before moveToNextGroup, getGroupId or getGroupName, which use the cursor
		// without a null check.
		defaultGroupCursor = context.getContentResolver().query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID,
						Groups.DELETED }, "deleted = 0", null, null);

	}

	@Override
	public void cloneCursor() {
		if (defaultGroupCursor != null) {
			defaultGroupCursor.close();
			defaultGroupCursor = null;
		}

	}

}
