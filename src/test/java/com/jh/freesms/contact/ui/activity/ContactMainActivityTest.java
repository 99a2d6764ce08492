package com.jh.freesms.contact.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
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
import com.jh.freesms.bean.UserLocationInfo;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.ui.view.LetterView;
import com.jh.freesms.contactmgn.dao.server.RequestService;
import com.jh.freesms.setting.customdrawer.Panel;

import backend.BackEnd;

/**
 * Browse the tabs and reorder them, search in the current tab, delete by long press; Chinese names under the
 * letter of their pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMainActivityTest {

	private static int users;
	private BackEnd backEnd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
	}

	/** The contacts screen as the launcher opens it, its drawer closed and its first-use guide tapped away. */
	private Activity open() throws Exception {
		Activity main = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		Panel panel = (Panel) main.findViewById(R.id.topPanel);
		View guide = main.findViewById(R.id.rl_guide_img);
		assertTrue(Phone.waitFor(() -> panel.isOpen() || guide.getVisibility() == View.VISIBLE));
		if (panel.isOpen()) {
			panel.getChildAt(panel.getChildCount() - 1).performClick();
			assertTrue(Phone.waitFor(() -> guide.getVisibility() == View.VISIBLE));
		}
		guide.performClick();
		return main;
	}

	private List<String> tab(Activity main, String name, int page) throws Exception {
		GridView tabs = (GridView) main.findViewById(R.id.drag_grid);
		int i = Phone.texts(tabs).indexOf(name);
		tabs.performItemClick(tabs.getChildAt(i), i, i);
		Phone.waitFor(() -> false);
		return Phone.texts(main.findViewById(page));
	}

	@Test
	public void tabsShowTheDeviceContactsByNameGroupRecentAndDateAdded() throws Exception {
		long zoe = Phone.addContact("Zoe", "13800000001");
		Phone.addContact("Li", "13800000002");
		Phone.addContact("Amy", "13800000003");
		Phone.addContact("ben", "13800000004");
		Phone.addGroup("同事", zoe);
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getGroupLists().size() == 2
				&& ContactBook.getInstance().getAllContactList().size() == 4));
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13800000002");
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

		Activity main = open();
		assertEquals(Arrays.asList("联系人", "群组", "状态", "位置", "最近联系", "添加时间"), Phone.texts(main.findViewById(R.id.drag_grid)));
		assertEquals(Arrays.asList("A", "y", "Amy", "13800000003", "B", "n", "ben", "13800000004", "L", "i", "Li", "13800000002",
				"Z", "e", "Zoe", "13800000001"), Phone.rows((ListView) main.findViewById(R.id.contact_listView)));
		assertEquals(1, ((LetterView) main.findViewById(R.id.letterView)).getAlphaPosition("B"));
		List<String> groups = tab(main, "群组", R.id.group_expandableListView);
		assertEquals("同事  (1)", groups.get(0));
		assertTrue(groups.contains("未分组  (3)"));
		assertEquals(Arrays.asList("今天  (1)", "半年以上  (3)"), tab(main, "最近联系", R.id.lastTimeShowExpandableListView));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(Arrays.asList(today + "  (4)"), tab(main, "添加时间", R.id.createShowExpandableListView));
	}

	@Test
	public void statusAndNearbyTabsShowWhatTheServerKnows() throws Exception {
		String account = "1390100000" + (++users);
		backEnd.userCentre().addAccount(account, "secret1");
		String friend = backEnd.userCentre().addAccount("1380100000" + users, "secret1");
		Phone.addContact("李四", "1380100000" + users);
		Phone.addContact("张三", "13800000001");
		// the friend's phone signs in and tells where it is; ten more friends further north, for a second page
		near(friend, 39.916, 116.405);
		for (int i = 0; i < 10; i++) {
			String number = "1380110" + users + "00" + i;
			Phone.addContact("Zed" + i, number);
			near(backEnd.userCentre().addAccount(number, "secret1"), 39.92 + i * 0.001, 116.404);
		}
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 12));
		Phone.logIn(account, "secret1");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		assertTrue(Phone.waitFor(() -> Phone.statusOf("1380100000" + users) == ContactStatusEnum.ONLINE));

		Activity main = open();
		assertEquals(Arrays.asList("在线  (11)", "离线  (0)", "未使用个信  (1)"), tab(main, "状态", R.id.statusShowExpandableListView));
		ViewGroup statusList = (ViewGroup) main.findViewById(R.id.statusShowExpandableListView);
		statusList.getChildAt(0).findViewById(R.id.common_selectc_contact_main_group_items).performClick();
		assertTrue(Phone.waitFor(() -> Phone.texts(statusList).subList(0, 4).equals(
				Arrays.asList("在线  (11)", "四", "李四", "1380100000" + users))));
		List<String> nearby = tab(main, "位置", R.id.localShowExpandableListView);
		assertEquals(Arrays.asList("附近的人  (10)", "四", "李四"), nearby.subList(0, 3));
		assertTrue(nearby.toString(), nearby.containsAll(Arrays.asList("东北", "140米")));
		ListView places = (ListView) main.findViewById(R.id.localShowExpandableListView);
		places.setSelection(10);
		assertTrue(Phone.waitFor(() -> Phone.texts(places).contains("附近的人  (11)") || places.getAdapter().getCount() == 12));
	}

	/** A friend's phone signs in to the app and records where it is. */
	private static void near(String userId, double latitude, double longitude) {
		RequestService.getInstance().execRequestLoginRequest(userId);
		UserLocationInfo at = new UserLocationInfo();
		at.setUserid(userId);
		at.setLatitude(String.valueOf(latitude));
		at.setLongitude(String.valueOf(longitude));
		RequestService.getInstance().execRequestRecordLocation(at);
	}

	@Test
	public void aDraggedTabKeepsItsPlaceAfterARestart() throws Exception {
		Activity main = open();
		GridView tabs = (GridView) main.findViewById(R.id.drag_grid);
		assertTrue(Phone.waitFor(() -> tabs.getChildAt(2) != null && tabs.getChildAt(2).getWidth() > 0));
		View from = tabs.getChildAt(0);
		View to = tabs.getChildAt(2);
		Phone.drag(tabs, from.getLeft() + from.getWidth() / 2, from.getHeight() / 2, to.getLeft() + to.getWidth() / 2, to.getHeight() / 2);
		List<String> order = Arrays.asList("群组", "状态", "联系人", "位置", "最近联系", "添加时间");
		assertTrue(Phone.waitFor(() -> order.equals(Phone.texts(tabs))));
		main.finish();

		Activity again = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		assertTrue(Phone.waitFor(() -> order.equals(Phone.texts(again.findViewById(R.id.drag_grid)))));
	}

	@Test
	public void searchListsTheContactsThatMatchOrNone() throws Exception {
		Phone.addContact("张三", "13800000001");
		Phone.addContact("李四", "13912345678");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 2));
		Activity main = open();
		TextView box = (TextView) main.findViewById(com.jh.common.test.R.id.common_search_auto_text_content);
		View search = main.findViewById(com.jh.common.test.R.id.common_search_result);

		box.setText("12345");
		search.performClick();
		assertTrue(Phone.waitFor(() -> main.findViewById(R.id.search_relative).getVisibility() == View.VISIBLE));
		assertEquals(Arrays.asList("四", "李四", "13912345678"), Phone.texts(main.findViewById(R.id.search_contact_listView)));

		box.setText("王");
		search.performClick();
		Phone.waitFor(() -> false);
		assertEquals(0, ((ListView) main.findViewById(R.id.search_contact_listView)).getAdapter().getCount());

		box.setText("");
		search.performClick();
		assertTrue(Phone.waitFor(() -> main.findViewById(R.id.search_relative).getVisibility() == View.GONE));
	}

	@Test
	public void longPressDeletesAContactOnlyWhenConfirmed() throws Exception {
		long zhang = Phone.addContact("张三", "13800000001");
		Phone.addContact("李四", "13800000002");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 2));
		Activity main = open();
		ListView list = (ListView) main.findViewById(R.id.contact_listView);
		assertTrue(Phone.waitFor(() -> list.getChildCount() == 2));

		Phone.row(list, "张三").findViewById(R.id.common_contact_select_layout_item).performLongClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(ask.getWindow().getDecorView()).contains("删除联系人张三,同时也会删除本地联系人？"));
		ask.findViewById(R.id.select_cancel).performClick();
		assertEquals(zhang, Phone.idOf("张三"));

		Phone.row(list, "张三").findViewById(R.id.common_contact_select_layout_item).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_confirm).performClick();
		assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals(-1, Phone.idOf("张三"));
		assertEquals("李四", ContactBook.getInstance().getAllContactList().get(0).getName());
	}

	@Test
	public void chineseNamesStandUnderTheirPinyinLettersAlsoAfterADelete() throws Exception {
		Phone.addContact("Zoe", "13800000001");
		Phone.addContact("刘备", "13800000002");
		Phone.addContact("Amy", "13800000003");
		Phone.addContact("陈晨", "13800000004");
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 4));
		Activity main = open();
		ListView list = (ListView) main.findViewById(R.id.contact_listView);
		LetterView letters = (LetterView) main.findViewById(R.id.letterView);
		assertEquals(Arrays.asList("A", "y", "Amy", "13800000003", "C", "晨", "陈晨", "13800000004", "L", "备", "刘备", "13800000002",
				"Z", "e", "Zoe", "13800000001"), Phone.rows(list));
		assertEquals(1, letters.getAlphaPosition("C"));

		TextView box = (TextView) main.findViewById(com.jh.common.test.R.id.common_search_auto_text_content);
		box.setText("liu");
		main.findViewById(com.jh.common.test.R.id.common_search_result).performClick();
		assertTrue(Phone.waitFor(() -> main.findViewById(R.id.search_relative).getVisibility() == View.VISIBLE));
		assertEquals(Arrays.asList("备", "刘备", "13800000002"), Phone.texts(main.findViewById(R.id.search_contact_listView)));
		box.setText("");
		main.findViewById(com.jh.common.test.R.id.common_search_result).performClick();

		Phone.row(list, "Amy").findViewById(R.id.common_contact_select_layout_item).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_confirm).performClick();
		assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals(Arrays.asList("C", "晨", "陈晨", "13800000004", "L", "备", "刘备", "13800000002", "Z", "e", "Zoe", "13800000001"),
				Phone.rows(list));
	}
}
