package com.jh.freesms.contactmgn.ui.contactmgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;

/**
 * Groups: add one, move a contact into it by dragging, rename one and delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsManagerActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.started();
	}

	private static List<String> groupsOfTheDevice() {
		List<String> titles = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				new String[] { ContactsContract.Groups.TITLE }, "deleted=0", null, "title");
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	@Test
	public void groupsAreAddedFilledRenamedAndDeleted() throws Exception {
		Phone.addGroup("同事");
		Phone.addContact("Amy", "13800000001");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 1
				&& ContactBook.getInstance().getGroupLists().size() == 2));
		Activity main = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		main.findViewById(R.id.menu_config_back).performClick();
		Activity manager = Robolectric.buildActivity(ContactsManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup groups = (ViewGroup) manager.findViewById(R.id.items_group);
		assertTrue(Phone.waitFor(() -> groups.getChildCount() == 2));
		manager.findViewById(R.id.isFrist_use_contactManager_study).performClick();

		manager.findViewById(R.id.add_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.contact_manager_modify_group_name)).setText("朋友");
		add.findViewById(R.id.contact_manager_modify_group_confirm).performClick();
		assertTrue(Phone.waitFor(() -> Phone.texts(groups).containsAll(Arrays.asList("朋友", "同事", "未分组"))));

		// drag Amy onto 朋友
		ListView list = (ListView) manager.findViewById(R.id.drag_list);
		View amy = list.getChildAt(0);
		View friends = Phone.row(groups, "朋友");
		int[] listAt = new int[2];
		int[] groupAt = new int[2];
		list.getLocationInWindow(listAt);
		friends.getLocationInWindow(groupAt);
		Phone.drag(list, amy.getWidth() / 2, amy.getTop() + amy.getHeight() / 2,
				groupAt[0] - listAt[0] + 5, groupAt[1] - listAt[1] + 30);
		assertTrue(Phone.waitFor(() -> Phone.texts(Phone.row(groups, "朋友")).contains("1")));
		long amyId = Phone.idOf("Amy");
		assertEquals(1, Phone.data(amyId, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE).size());

		// long press: edit the groups, rename 朋友, delete 同事, save
		View friendsRow = Phone.row(groups, "朋友");
		friendsRow.performLongClick();
		friendsRow.performClick();
		friendsRow.performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.contact_manager_modify_group_name)).setText("好友");
		rename.findViewById(R.id.contact_manager_modify_group_confirm).performClick();
		Phone.row(groups, "同事").findViewById(R.id.group_item_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		manager.findViewById(R.id.manager_edit).performClick();
		assertTrue(Phone.waitFor(() -> groupsOfTheDevice().equals(Arrays.asList("好友"))));
		assertEquals(1, Phone.data(amyId, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE).size());
	}
}
