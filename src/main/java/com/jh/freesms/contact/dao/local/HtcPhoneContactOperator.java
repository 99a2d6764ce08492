/*
 * HTC variant of the group lister, with the same cursor lifecycle and column indexes as
 * DefaultPhoneContactOperator, but it keeps undeleted groups whose sync2 and sync3 are both null,
 * and has no fallback query.
 */
package com.jh.freesms.contact.dao.local;

import android.database.Cursor;
import android.provider.ContactsContract.Groups;

/**
 * 
 * <br>
 * 类描述: HTC 手机对 group 的处理 <br>
 * 
 */
class HtcPhoneContactOperator extends PhoneContactOperator {
	private Cursor defaultGroupCursor = null;

	public HtcPhoneContactOperator() {
		super();
	}

	@Override
	protected void setGroupCursor() {
		// Any exception from this query reaches the caller; it must run before the getters, which
		// use the cursor without a null check.
		defaultGroupCursor = context.getContentResolver().query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID,
						Groups.DELETED }, "deleted = 0 and sync2 is null and sync3 is null ",
				null, null);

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
	public void cloneCursor() {
		if (defaultGroupCursor != null) {
			defaultGroupCursor.close();
			defaultGroupCursor = null;
		}
	}

}
