package com.jh.freesms.contactmgn.ui.editcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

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
import com.jh.freesms.contactmgn.ui.contactmgn.ContactsManagerActivity;

/**
 * Batch-edit the contacts chosen in the manager: company and title typed, salutation and signature set for all.
 */
@RunWith(RobolectricTestRunner.class)
public class EditContactActivityTest {

	@Test
	public void chosenContactsGetCompanyTitleSalutationAndSignature() throws Exception {
		StandIns.started();
		long zhang3 = Phone.addContact("张三", "13800000001");
		ContentValues nickname = new ContentValues();
		nickname.put(ContactsContract.Data.RAW_CONTACT_ID, zhang3);
		nickname.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
		nickname.put(CommonDataKinds.Nickname.NAME, "三哥");
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, nickname);
		Phone.addContact("李四", "13800000002");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 2));
		Activity manager = Robolectric.buildActivity(ContactsManagerActivity.class).setup().get();
		ListView contacts = (ListView) manager.findViewById(R.id.drag_list);
		assertTrue(Phone.waitFor(() -> contacts.getChildCount() == 2));
		manager.findViewById(R.id.isFrist_use_contactManager_study).performClick();
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		contacts.performItemClick(contacts.getChildAt(1), 1, 1);
		manager.findViewById(R.id.manager_edit).performClick();
		Activity edit = Robolectric.buildActivity(EditContactActivity.class,
				shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();

		ListView duties = (ListView) edit.findViewById(R.id.pos_lv_edit_pos);
		assertTrue(Phone.waitFor(() -> duties.getChildCount() == 2 && duties.getChildAt(0).getWidth() > 0));
		View li = Phone.row(duties, "李四");
		for (int field : new int[] { R.id.modify_duty_contact_company, R.id.modify_duty_contact_duty }) {
			Phone.tap(li.findViewById(field));
			((TextView) li.findViewById(field)).setText(field == R.id.modify_duty_contact_company ? "金和" : "经理");
		}
		((ViewPager) edit.findViewById(R.id.vp_edit)).setCurrentItem(1);
		assertTrue(Phone.waitFor(() -> ((ListView) edit.findViewById(R.id.app_lv_edit_app)).getChildCount() == 2));
		edit.findViewById(R.id.modify_nick_auto_set).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		rules.findViewById(R.id.popup_item_1).performClick(); // by title
		rules.findViewById(R.id.duty_rule_ok_button).performClick();
		((ViewPager) edit.findViewById(R.id.vp_edit)).setCurrentItem(2);
		assertTrue(Phone.waitFor(() -> ((ListView) edit.findViewById(R.id.sign_lv_edit_sign)).getChildCount() == 2));
		edit.findViewById(R.id.modify_sign_auto_set).performClick();
		popup().findViewById(R.id.pop_single_Select_view_autodefined).performClick();
		View own = popup();
		((TextView) own.findViewById(R.id.pop_autodefined_edittext)).setText("小王");
		own.findViewById(R.id.pop_autodefined_edittext_sure).performClick();
		edit.findViewById(R.id.edit_contact_book_save).performClick();
		assertTrue(Phone.waitFor(edit::isFinishing));

		long li4 = Phone.idOf("李四");
		assertEquals(Arrays.asList("金和/经理"), Phone.data(li4, CommonDataKinds.Organization.CONTENT_ITEM_TYPE));
		assertEquals(Arrays.asList("李经理"), Phone.data(li4, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE));
		// 张三 has no title, so setting nicknames by title leaves his own
		assertEquals(Arrays.asList("三哥"), Phone.data(zhang3, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE));
		assertEquals("小王", ContactBook.getInstance().getContactByPhone("13800000001").getSignName());
		assertEquals("小王", ContactBook.getInstance().getContactByPhone("13800000002").getSignName());
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
