package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.upload.UpLoadService;
import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;
import com.jh.freesms.message.controller.ContactCardController;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.setting.ui.activity.BuyGoldActivity;

import backend.AppCentre;
import backend.BackEnd;
import backend.MessageCentre;

/**
 * The 1:1 chat, opened from its conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSessionActivityTest {

	private BackEnd backEnd;
	private MessageCentre messages;
	private Application app;
	private String me;
	private SingleSessionActivity chat;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		messages = MessageCentre.of(backEnd);
		app = RuntimeEnvironment.getApplication();
		me = Screens.logIn(backEnd);
	}

	/** The chat of the only conversation, once it shows rows messages. */
	private void open(int rows) throws Exception {
		SessionListActivity sessions = Screens.sessionList(1);
		((ListView) sessions.findViewById(R.id.talklist)).performItemClick(null, 1, 1);
		chat = Screens.next(sessions, SingleSessionActivity.class);
		list = (ListView) chat.findViewById(R.id.mss_talklist);
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == rows + 1));
	}

	private Message message(int position) {
		return (Message) list.getAdapter().getItem(position);
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.mss_content_edit)).setText(text);
		chat.findViewById(R.id.mss_text_send).performClick();
	}

	private boolean lastIs(long type) throws Exception {
		return StandIns.waitFor(() -> message(list.getAdapter().getCount() - 1).getType() == type);
	}

	private int count(Uri uri, String selection) {
		Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void chatShowsSmsCallsAndFreeMessagesInOrderAndMarksThemRead() throws Exception {
		String other = Screens.number();
		long now = System.currentTimeMillis();
		Screens.sms(other, "在吗", now - 60000);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, other);
		call.put(CallLog.Calls.DATE, now - 30000);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		messages.send(other, me, "免费消息来了");
		open(3);
		assertEquals("在吗", message(1).getBody());
		assertEquals(CallLog.Calls.MISSED_TYPE, message(2).getCallType());
		assertEquals("免费消息来了", Screens.text(Screens.row(list, 3), R.id.message_item_content_text_body));
		chat.onBackPressed();
		assertTrue(StandIns.waitFor(() -> count(Uri.parse("content://sms"), "read = 0") == 0));
	}

	@Test
	public void freeMessageToAUserIsSentAndReachesIt() throws Exception {
		String other = Screens.number();
		backEnd.userCentre().addAccount(other, "secret1");
		Screens.sms(other, "你好", 1000);
		open(1);
		send("免费短信");
		assertTrue(lastIs(2));
		assertEquals("免费短信", message(2).getBody());
		assertEquals("[免费短信]", messages.inbox(other).toString());
	}

	@Test
	public void platformSmsWithoutGoldFailsOffersGoldAndIsResentOnceThereIsGold() throws Exception {
		String other = Screens.number();
		Screens.sms(other, "你好", 1000);
		open(1);
		send("个信");
		assertTrue(lastIs(5));
		ShadowDialog.getLatestDialog().findViewById(R.id.select_confirm).performClick();
		assertEquals(BuyGoldActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AppCentre.of(backEnd).setBalance(ContextDTO.getUserId(), 1);
		Screens.row(list, 2).findViewById(R.id.message_item_view_resend).performClick();
		assertTrue(lastIs(2));
		assertTrue(messages.smsSent().contains(other + ":个信"));
	}

	@Test
	public void aSendThatFailsIsResent() throws Exception {
		String other = Screens.number();
		backEnd.userCentre().addAccount(other, "secret1");
		Screens.sms(other, "你好", 1000);
		open(1);
		messages.setDown(true);
		try {
			send("第一次发不出去");
			assertTrue(lastIs(5));
		} finally {
			messages.setDown(false);
		}
		Screens.row(list, 2).findViewById(R.id.message_item_view_resend).performClick();
		assertTrue(lastIs(2));
		assertEquals("[第一次发不出去]", messages.inbox(other).toString());
	}

	@Test
	public void localSmsGoesThroughTheSimAndIntoTheSmsProvider() throws Exception {
		Screens.sms(Screens.number(), "你好", 1000);
		open(1);
		chat.findViewById(R.id.rightNavigationBarBtn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.messge_function_local).performClick();
		StandIns.idle();
		send("本地短信");
		assertEquals("本地短信", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(1, count(Uri.parse("content://sms/sent"), "body = '本地短信'"));
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 3));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		Screens.sms(Screens.number(), "你好", 1000);
		open(1);
		send("  ");
		StandIns.idle();
		assertEquals(chat.getString(R.string.warning_send_content_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void copyAMessageThenDeleteIt() throws Exception {
		String other = Screens.number();
		Screens.sms(other, "第一条", 1000);
		Screens.sms(other, "第二条", 2000);
		open(2);
		assertTrue(Screens.row(list, 2).findViewById(R.id.message_item_content_text).performLongClick());
		Screens.choose(0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第二条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Screens.row(list, 1).findViewById(R.id.message_item_content_text).performLongClick();
		Screens.choose(1);
		chat.findViewById(R.id.leftToolBarButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("第二条", message(1).getBody());
		assertEquals(1, count(Uri.parse("content://sms"), null));
	}

	@Test
	public void aFreeMessageFromThisNumberArrivesInTheChatOneFromAnotherDoesNot() throws Exception {
		String other = Screens.number();
		Screens.sms(other, "你好", 1000);
		open(1);
		messages.send(Screens.number(), me, "别人的");
		messages.send(other, me, "刚收到");
		assertTrue(StandIns.waitForPush(() -> list.getAdapter().getCount() == 3));
		assertEquals("刚收到", message(2).getBody());
	}

	/** A chat with a new user who has an account, so that what is sent is free. */
	private String chatWithAUser() throws Exception {
		String other = Screens.number();
		backEnd.userCentre().addAccount(other, "secret1");
		Screens.sms(other, "你好", 1000);
		open(1);
		return other;
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndSentAsItsAddress() throws Exception {
		String other = chatWithAUser();
		File picture = new File(app.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		chat.findViewById(R.id.msaf_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_item_2).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(StandIns.waitFor(() -> !messages.inbox(other).isEmpty()));
		assertTrue(messages.inbox(other).get(0).startsWith(UpLoadService.PREFIX));
		assertTrue(lastIs(2));
		assertEquals(MessageContentTypeEnum.Picture.getIndex(), message(2).getProtocol());
	}

	@Test
	public void aVoiceMessageIsRecordedUploadedAndSent() throws Exception {
		String other = chatWithAUser();
		chat.findViewById(R.id.mss_changeto_sound).performClick();
		View talk = chat.findViewById(R.id.mss_start_sound);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long end = System.currentTimeMillis() + 1500;
		StandIns.waitFor(() -> System.currentTimeMillis() > end);
		// what the device's recorder writes
		for (File recording : new File(CacheManager.getInstance().getFileCache().getDir(FileCache.FileEnum.SMS_AUDIO)).listFiles()) {
			try (FileOutputStream out = new FileOutputStream(recording)) {
				out.write("#!AMR\n".getBytes());
			}
		}
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(StandIns.waitFor(() -> !messages.inbox(other).isEmpty()));
		assertTrue(messages.inbox(other).get(0).startsWith(UpLoadService.PREFIX));
		assertTrue(lastIs(2));
		assertEquals(MessageContentTypeEnum.Audio.getIndex(), message(2).getProtocol());
		View voice = Screens.row(list, 2);
		voice.findViewById(R.id.snd_item_len_ind).performClick();
		assertTrue(StandIns.waitFor(() -> ((ImageView) voice.findViewById(R.id.runsound)).getDrawable() instanceof AnimationDrawable));
	}

	@Test
	public void aContactCardIsSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String other = chatWithAUser();
		chat.findViewById(R.id.msaf_businesscard).performClick();
		assertEquals(SelectContactCardActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// what the card picker hands back (picking it is the contact screens' job)
		ContactCardBean card = new ContactCardBean();
		card.setName("王五");
		ContactCardController.getInstance().setContent(card);
		assertTrue(StandIns.waitFor(() -> !messages.inbox(other).isEmpty()));
		assertTrue(messages.inbox(other).get(0).startsWith(UpLoadService.PREFIX));
		assertEquals(MessageContentTypeEnum.BusinessCard.getIndex(), message(2).getProtocol());
	}

	@Test
	public void anEmoticonIsSentAsItsNameAndShownAsAPicture() throws Exception {
		String other = chatWithAUser();
		chat.findViewById(R.id.msaf_expression).performClick();
		StandIns.idle();
		ViewPager pages = (ViewPager) chat.findViewById(R.id.mse_viewpager);
		((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
		chat.findViewById(R.id.mss_text_send).performClick();
		assertTrue(StandIns.waitFor(() -> !messages.inbox(other).isEmpty()));
		assertEquals("[HI]", messages.inbox(other).get(0));
		CharSequence shown = ((TextView) Screens.row(list, 2).findViewById(R.id.message_item_content_text_body)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}
}
