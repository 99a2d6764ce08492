/*
 * Callback through which a screen receives a new list of contact groups to show.
 */
package com.jh.freesms.message.ui.view;

import com.jh.freesms.message.entity.ContactGroup;

import java.util.List;

public interface ContactSelectedOperator {

	void updateListView(List<ContactGroup> list);

}
