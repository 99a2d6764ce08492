package com.jh.freesms.contactmgn.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contactmgn.ui.activity.LookContactActivity;

/**
 * Create and edit a contact with its fields and groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailAndEditActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.started();
	}

	private static void type(View field, String text) {
		((TextView) field).setText(text);
	}

	/** The number box of the first phone row. */
	private static View phone(Activity edit) {
		return ((ViewGroup) edit.findViewById(R.id.myeditsecond)).getChildAt(0).findViewById(R.id.edtname);
	}

	/** Opens the group picker, ticks a group and confirms. */
	private static void pickGroup(Activity edit, String group) throws Exception {
		edit.findViewById(R.id.imggroup).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView groups = (ListView) picker.findViewById(R.id.group_listView);
		assertTrue(Phone.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2));
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.txtgroup).performClick();
		picker.findViewById(R.id.txtgroupsure).performClick();
		assertEquals(group, ((TextView) edit.findViewById(R.id.txtgroupname)).getText().toString());
	}

	@Test
	public void aNewContactIsSavedWithItsFieldsAndGroupThenItsNumberIsChanged() throws Exception {
		Phone.addGroup("同事");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getGroupLists().size() == 2));
		Activity main = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		main.findViewById(R.id.newContact).performClick();
		Activity edit = Robolectric.buildActivity(ContactDetailAndEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(edit.findViewById(R.id.edtname), "王五");
		type(phone(edit), "13800000005");
		type(edit.findViewById(R.id.edtcomname), "金和");
		type(edit.findViewById(R.id.edtzhuwuname), "经理");
		type(edit.findViewById(R.id.edtchengwei), "王经理");
		type(edit.findViewById(R.id.edtshuming), "小张");
		pickGroup(edit, "同事");
		edit.findViewById(R.id.collect).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing));
		assertEquals("联系人保存成功", ShadowToast.getTextOfLatestToast());

		long id = Phone.idOf("王五");
		assertEquals(Arrays.asList("13800000005"), Phone.data(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
		assertEquals(Arrays.asList("金和/经理"), Phone.data(id, CommonDataKinds.Organization.CONTENT_ITEM_TYPE));
		assertEquals(Arrays.asList("王经理"), Phone.data(id, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE));
		assertEquals(1, Phone.data(id, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE).size());
		assertEquals("小张", ContactBook.getInstance().getContactByPhone("13800000005").getSignName());

		// back on the contacts screen it opens, edit it from its details: another number
		Activity back = Robolectric.buildActivity(ContactMainActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		ListView list = (ListView) back.findViewById(R.id.contact_listView);
		assertTrue(Phone.waitFor(() -> Phone.texts(list).contains("王五")));
		Phone.row(list, "王五").findViewById(R.id.common_contact_select_layout_item).performClick();
		Activity look = Robolectric.buildActivity(LookContactActivity.class, shadowOf(back).getNextStartedActivity()).setup().get();
		assertTrue(Phone.waitFor(() -> Phone.texts(look.getWindow().getDecorView()).contains("13800000005")));
		look.findViewById(R.id.btnedit).performClick();
		Activity again = Robolectric.buildActivity(ContactDetailAndEditActivity.class,
				shadowOf(look).getNextStartedActivityForResult().intent).setup().get();
		type(phone(again), "13900000005");
		again.findViewById(R.id.collect).performClick();
		assertTrue(Phone.waitFor(again::isFinishing));
		assertEquals(Arrays.asList("13900000005"), Phone.data(Phone.idOf("王五"), CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
		assertEquals("王五", ContactBook.getInstance().getContactByPhone("13900000005").getName());
	}

	@Test
	public void aContactWithoutNameIsNotSaved() throws Exception {
		Activity edit = Robolectric.buildActivity(ContactDetailAndEditActivity.class).setup().get();
		type(phone(edit), "13800000005");
		edit.findViewById(R.id.collect).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aContactWithoutGroupsCanBeGivenOne() throws Exception {
		Phone.addGroup("同事");
		long id = Phone.addContact("张三", "13800000001");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 1));
		Activity edit = Robolectric.buildActivity(ContactDetailAndEditActivity.class,
				new android.content.Intent().putExtra("lookcontact", ContactBook.getInstance().getContactByContactID(String.valueOf(id)))
						.putExtra("startActivity", 3)).setup().get();
		assertEquals(View.GONE, edit.findViewById(R.id.lygroup).getVisibility());
		edit.findViewById(R.id.btnmore).performClick();
		ListView more = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		int group = -1;
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			group = "分组".equals(more.getAdapter().getItem(i)) ? i : group;
		}
		more.performItemClick(null, group, group);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lygroup).getVisibility());
		pickGroup(edit, "同事");
		edit.findViewById(R.id.collect).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing));
		assertEquals(1, Phone.data(Phone.idOf("张三"), CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE).size());
	}
}
