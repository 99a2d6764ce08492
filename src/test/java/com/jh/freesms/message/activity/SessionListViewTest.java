package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.jh.common.bean.ContextDTO;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

import backend.AppCentre;
import backend.BackEnd;
import backend.MessageExtras;

/**
 * The older message screen, opened from the new-SMS popup: chat, send, draft, list, search; favourites of
 * messages and templates; forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListViewTest {

	private static final String FRIEND = "13800138000";
	private BackEnd backEnd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// on the phone before the app reads its contacts
		Phone.addContact("王小明", FRIEND);
		backEnd = StandIns.started();
		StandIns.logIn("13900000001");
		// gold for the SMS the server sends to numbers without an account
		AppCentre.of(backEnd).setBalance(ContextDTO.getUserId(), 10);
	}

	/** A new SMS arrives and its popup is tapped: the app opens the older screen on that chat. */
	public static SessionListView openFromNewSms(String from, String text) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns.receiveSms(from, text);
		assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notification_sms_content).performClick();
		Intent[] started = new Intent[1];
		assertTrue(StandIns.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(SessionListView.class.getName(), started[0].getComponent().getClassName());
		SessionListView screen = Robolectric.buildActivity(SessionListView.class, started[0]).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 3 && list.getChildCount() > 1));
		return screen;
	}

	/** The position of the list row whose view (id) shows the text, once the list shows it. */
	static int row(ListView list, int id, String text) throws Exception {
		int[] position = { -1 };
		StandIns.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView view = (TextView) list.getChildAt(i).findViewById(id);
				if (view != null && text.equals(view.getText().toString())) {
					position[0] = list.getFirstVisiblePosition() + i;
				}
			}
			return position[0] >= 0;
		});
		if (position[0] < 0) {
			throw new AssertionError("no row " + text);
		}
		return position[0];
	}

	/** The chat bubble that shows the text. */
	public static View bubble(SessionListView chat, String text) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.talklist);
		int position = row(list, R.id.message_item_content_text_body, text);
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.message_item_content_text);
	}

	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()),
				position, 0);
	}

	/** Chooses an item of the dialog shown last. */
	public static void choose(String item) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.functionlist);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Back from a chat to the list of conversations, once it is loaded. */
	private static void back(SessionListView screen) throws Exception {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 0 && list.getAdapter() != null && rows(list) == 1));
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Title menu → 我的收藏. */
	private void openFavourites(SessionListView screen) throws Exception {
		screen.findViewById(R.id.titleOfNavigation).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messge_function_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The template button of the list → the template screen, opened on the first type's templates. */
	private MessageModelActivity openTemplates(SessionListView screen) throws Exception {
		screen.findViewById(R.id.rightNavigationBarBtn).performClick();
		MessageModelActivity model = Robolectric.buildActivity(MessageModelActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView types = (ListView) model.findViewById(R.id.modellist);
		assertTrue(StandIns.waitFor(() -> types.getAdapter().getCount() == 2));
		shadowOf(types).performItemClick(0);
		assertTrue(StandIns.waitFor(() -> types.getAdapter().getCount() >= 3));
		return model;
	}

	@Test
	public void chatFromTheNewSmsPopupSendsKeepsADraftAndIsFoundAgain() throws Exception {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, FRIEND);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
		call.put(CallLog.Calls.DURATION, 35);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		SessionListView screen = openFromNewSms(FRIEND, "今晚一起吃饭吗");
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		assertEquals(2, rows(list));
		EditText input = (EditText) screen.findViewById(R.id.messageSendInput);

		// 个信 (the way for a number that is not a FreeSMS friend) goes through the server
		input.setText("好的，七点见");
		screen.findViewById(R.id.messageSendbarSendbt).performClick();
		assertTrue(StandIns.waitFor(() -> MessageExtras.of(backEnd).sent("好的，七点见").size() == 1));
		assertEquals(FRIEND, MessageExtras.of(backEnd).sent("好的，七点见").get(0).to());
		assertTrue(StandIns.waitFor(() -> sms("type = 2 AND protocol = 31 AND body = '好的，七点见'") == 1));
		// a send that is refused (airplane mode) keeps what was typed
		Settings.System.putString(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, "1");
		input.setText("到了吗");
		screen.findViewById(R.id.messageSendbarSendbt).performClick();
		assertEquals("到了吗", input.getText().toString());
		Settings.System.putString(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, "0");

		screen.findViewById(R.id.rightNavigationBarBtn).performClick();
		assertTrue(StandIns.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
		Button local = (Button) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messge_function_top);
		assertEquals("本地短信", local.getText().toString());
		local.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		input.setText("路上堵车");
		screen.findViewById(R.id.messageSendbarSendbt).performClick();
		assertTrue(StandIns.waitFor(() -> sms("type = 2 AND protocol = 11 AND body = '路上堵车'") == 1));
		assertEquals("路上堵车", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(MessageExtras.of(backEnd).sent("路上堵车").isEmpty());

		input.setText("明天再说");
		back(screen);
		assertEquals(1, sms("type = 3 AND body = '明天再说'"));
		SearchEditTextView search = (SearchEditTextView) screen.findViewById(R.id.commonSearchLayout);
		search.setText("吃饭");
		search.preformSearchClick();
		assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 9 && rows(list) == 1));
		shadowOf(list).performItemClick(1);
		assertTrue(StandIns.waitFor(() -> "明天再说".equals(input.getText().toString())));
		assertEquals(4, rows(list));
	}

	/** Search results come a page at a time as the list is scrolled to its end, and a new search starts again at its first page. */
	@Test
	public void searchResultsArePagedFromTheFirstPageOfEachSearch() throws Exception {
		for (int i = 1; i <= 25; i++) {
			ContentValues received = new ContentValues();
			received.put("address", FRIEND);
			received.put("body", "吃饭了吗" + i);
			received.put("date", System.currentTimeMillis() - 3600000 + i * 1000);
			app.getContentResolver().insert(Uri.parse("content://sms/inbox"), received);
		}
		SessionListView screen = openFromNewSms(FRIEND, "在吗");
		back(screen);
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		SearchEditTextView search = (SearchEditTextView) screen.findViewById(R.id.commonSearchLayout);
		for (String tag : new String[] { "吃饭", "吃饭了" }) {
			search.setText(tag);
			search.preformSearchClick();
			assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 9 && rows(list) == 10));
			AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
			scroll.onScroll(list, 0, rows(list), list.getAdapter().getCount());
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(StandIns.waitFor(() -> rows(list) == 20));
			assertEquals("吃饭了吗6", ((Session) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getSessionBody());
		}
	}

	/** A free message to a group that lets each receiver see the others carries an attach bundle, which opens. */
	@Test
	public void groupMessageThatShowsItsReceiversOpensItsAttachBundle() throws Exception {
		String other = "13800138001";
		Uri thread = Uri.parse("content://mms-sms/threadID").buildUpon().appendQueryParameter("recipient", FRIEND)
				.appendQueryParameter("recipient", other).build();
		long threadId;
		try (Cursor cursor = app.getContentResolver().query(thread, null, null, null, null)) {
			cursor.moveToFirst();
			threadId = cursor.getLong(0);
		}
		for (String to : new String[] { FRIEND, other }) {
			ContentValues sent = new ContentValues();
			sent.put("address", to);
			sent.put("body", "周末聚餐");
			sent.put("thread_id", threadId);
			sent.put("date", System.currentTimeMillis() - 60000);
			app.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
		}
		// the phone has an SD card, and the message settings let the receivers see each other
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new SettingConfigDao(app).setSendCanSeeReceiver(true);
		SessionListView screen = openFromNewSms(FRIEND, "去哪吃");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 0 && list.getAdapter() != null && rows(list) == 2));
		shadowOf(list).performItemClick(row(list, R.id.textName, "王小明," + other));
		assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 3 && rows(list) == 2));
		screen.findViewById(R.id.rightNavigationBarBtn).performClick();
		Button free = (Button) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messge_function_bottom);
		assertEquals("免费消息", free.getText().toString());
		free.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.messageSendInput)).setText("周末去爬山");
		screen.findViewById(R.id.messageSendbarSendbt).performClick();
		assertTrue(StandIns.waitFor(() -> sms("type = 2 AND protocol = 27") == 2));
		for (String to : new String[] { FRIEND, other }) {
			assertTrue(MessageExtras.of(backEnd).sent().stream().anyMatch(m -> m.to().equals(to) && m.messageType() == 0
					&& m.content().startsWith("周末去爬山http://") && m.content().endsWith(".attach")));
		}
		bubble(screen, "周末去爬山").performClick();
		Intent bundle = shadowOf(screen).getNextStartedActivity();
		assertEquals(AttachMessageActivity.class.getName(), bundle.getComponent().getClassName());
		AttachMessageActivity receivers = Robolectric.buildActivity(AttachMessageActivity.class, bundle).setup().get();
		TextView numbers = (TextView) receivers.findViewById(R.id.message_attach_contact_content);
		assertTrue(StandIns.waitFor(() -> ("王小明," + other).equals(numbers.getText().toString())));
	}

	@Test
	public void favouritesOfAMessageAndATemplateAreListedAndOpened() throws Exception {
		SessionListView screen = openFromNewSms(FRIEND, "明早八点机场见");
		bubble(screen, "明早八点机场见").performLongClick();
		choose("收藏");
		back(screen);
		MessageModelActivity model = openTemplates(screen);
		ListView templates = (ListView) model.findViewById(R.id.modellist);
		longPress(templates, row(templates, R.id.templateInformation, "新年快乐，万事如意！"));
		choose("收藏");

		openFavourites(screen);
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		shadowOf(list).performItemClick(row(list, R.id.collectcontent, "新年快乐，万事如意！"));
		Intent template = shadowOf(screen).getNextStartedActivity();
		assertEquals("1", template.getStringExtra("joketype"));
		assertEquals("节日祝福", template.getStringExtra("jokename"));
		int favourite = row(list, R.id.collectcontent, "明早八点机场见");
		assertEquals("王小明", ((TextView) list.getChildAt(favourite - list.getFirstVisiblePosition())
				.findViewById(R.id.collectfrom)).getText().toString());
		shadowOf(list).performItemClick(favourite);
		assertTrue(StandIns.waitFor(() -> screen.getSessionViewState() == 3 && rows(list) == 1));
		bubble(screen, "明早八点机场见");
		((EditText) screen.findViewById(R.id.messageSendInput)).setText("收到，准时到");
		screen.findViewById(R.id.messageSendbarSendbt).performClick();
		assertTrue(StandIns.waitFor(() -> MessageExtras.of(backEnd).sent("收到，准时到").size() == 1));
		assertEquals(FRIEND, MessageExtras.of(backEnd).sent("收到，准时到").get(0).to());
	}

	@Test
	public void aMessageAFavouriteAndATemplateAreForwardedToChosenContacts() throws Exception {
		SessionListView screen = openFromNewSms(FRIEND, "会议改到三点");
		bubble(screen, "会议改到三点").performLongClick();
		choose("转发");
		screen.findViewById(R.id.leftToolBarButton).performClick();
		assertForwarded(screen, "会议改到三点");

		screen.onRightToolBarButtonOnClick(null);
		bubble(screen, "会议改到三点").performLongClick();
		choose("收藏");
		back(screen);
		openFavourites(screen);
		ListView list = (ListView) screen.findViewById(R.id.talklist);
		longPress(list, row(list, R.id.collectcontent, "会议改到三点"));
		choose("转发");
		assertForwarded(screen, "会议改到三点");

		MessageModelActivity model = openTemplates(screen);
		ListView templates = (ListView) model.findViewById(R.id.modellist);
		longPress(templates, row(templates, R.id.templateInformation, "中秋月圆，阖家团圆。"));
		choose("转发");
		assertForwarded(model, "中秋月圆，阖家团圆。");
	}

	/** The contact chooser is opened for forwarding, and the text it hands to the editor is the forwarded one. */
	private void assertForwarded(android.app.Activity from, String text) {
		Intent choose = shadowOf(from).getNextStartedActivity();
		assertEquals(SelectContactActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(1, choose.getIntExtra("forwardMessageActivity", -1));
		assertEquals(text, FreeSMSApplication.getNeedForwaredContent());
		FreeSMSApplication.setNeedForwardContent(null);
	}

	private int sms(String where) {
		try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, where, null, null)) {
			return cursor.getCount();
		}
	}
}
