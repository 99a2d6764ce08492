/*
 * Lists contact groups for PhoneContactOperator: setGroupCursor opens a cursor on the Groups
 * table, moveToNextGroup steps it, getGroupId and getGroupName read the current row, and
 * cloneCursor closes it. It skips groups with a system id or marked deleted, and skips read-only
 * ones where that column exists.
 */
package com.jh.freesms.contact.dao.local;

import android.database.Cursor;
import android.provider.ContactsContract.Groups;

/**
 * 
 * <br>
 * 类描述: 默认的 group 处理器 <br>
 * 
 */
public class DefaultPhoneContactOperator extends PhoneContactOperator {
	private Cursor defaultGroupCursor = null;

	@Override 
	public void setGroupCursor() {
		try {
		// Projection order fixes the indexes read below: 0 is _ID and 1 is TITLE.
		defaultGroupCursor=context.getContentResolver().query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID,
						Groups.DELETED },
				"system_id is null and deleted = 0 and group_is_read_only=0", null,
				null);
		} catch (Exception e) {
			e.printStackTrace();
			// 不支持 group_is_read_only 列时不带该条件重新查询
			defaultGroupCursor=context.getContentResolver().query(Groups.CONTENT_URI,
					new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID,
							Groups.DELETED },
					"system_id is null and deleted = 0 ", null, null);
		} 
		
	};

	@Override
	public String getGroupName() {
		return defaultGroupCursor.getString(1);
	};

	@Override
	public boolean moveToNextGroup() {

		return defaultGroupCursor.moveToNext();
	};

	@Override
	public String getGroupId() {

		return defaultGroupCursor.getString(0);
	}

	@Override
	public void cloneCursor() {
		// Nulled after close, so a repeat call does nothing.
		if (defaultGroupCursor != null) {
			defaultGroupCursor.close();
			defaultGroupCursor = null;
		}
	}

}
