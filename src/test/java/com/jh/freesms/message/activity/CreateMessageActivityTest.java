package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;
import com.jh.freesms.contact.Phone;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.message.framework.Session;

import backend.AppCentre;
import backend.BackEnd;
import backend.MessageCentre;

/**
 * The mass-send wizard from the drawer: recipients, 称谓/署名 per recipient, text with placeholders,
 * preview, send.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMessageActivityTest {

	private BackEnd backEnd;
	private Application app;
	private String me;

	@Before
	public void setUp() throws Exception {
		backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		me = Screens.logIn(backEnd);
	}

	/**
	 * Numbers picked on the mass-send screen (its pad's add: setSelectContactEntity; picking contacts is the contact
	 * screens' job), then its next step: the recipients screen.
	 */
	private SelectedContactActivity recipients(String... numbers) throws Exception {
		Activity contacts = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
		contacts.findViewById(R.id.personalMass).performClick();
		SelectContactActivity select = Screens.next(contacts, SelectContactActivity.class);
		for (String number : numbers) {
			((SelectContactView) select.findViewById(R.id.select_contact_page)).setSelectContactEntity(number);
		}
		select.findViewById(R.id.rightNavigationBarBtn).performClick();
		assertTrue(StandIns.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null));
		return Screens.next(select, SelectedContactActivity.class);
	}

	/** The adjust screen of a recipients screen's button (称谓 or 署名). */
	private ListView adjust(Activity selected, int button) {
		selected.findViewById(button).performClick();
		return (ListView) Screens.next(selected, AdjustContactActivity.class).findViewById(R.id.contentLV);
	}

	/** Long-presses a recipient's 称谓/署名 and types it. */
	private void name(ListView adjust, int row, String name) {
		Screens.row(adjust, row).findViewById(R.id.centerTV).performLongClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contact_manager_modify_group_name)).setText(name);
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_manager_modify_group_confirm).performClick();
	}

	/** The message screen after the recipients screen, with 称谓 + text + 署名 written in it. */
	private ActivityController<CreateMessageActivity> write(Activity selected, String text) throws Exception {
		selected.findViewById(R.id.rightNavigationBarBtn).performClick();
		Intent intent = shadowOf(selected).getNextStartedActivity();
		ActivityController<CreateMessageActivity> controller = Robolectric.buildActivity(CreateMessageActivity.class, intent).setup();
		CreateMessageActivity create = controller.get();
		EditText edit = (EditText) create.findViewById(R.id.msc_content_edit);
		create.findViewById(R.id.msaf_call).performClick();
		edit.append(text);
		edit.setSelection(edit.length());
		create.findViewById(R.id.msaf_sign).performClick();
		return controller;
	}

	private List<String> preview(PreviewActivity preview) throws Exception {
		ListView list = (ListView) preview.findViewById(R.id.listView_preview_sms);
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() > 0));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(list.getAdapter().getItem(i).toString());
		}
		return texts;
	}

	@Test
	public void massSendFillsEachRecipientsTitleAndSignatureAndOpensTheGroupChatOnce() throws Exception {
		String wang = Screens.number(), li = Screens.number();
		backEnd.userCentre().addAccount(wang, "secret1");
		backEnd.userCentre().addAccount(li, "secret1");
		SelectedContactActivity selected = recipients(wang, li);
		ListView titles = adjust(selected, R.id.adjustTitle);
		name(titles, 0, "老王");
		Screens.row(titles, 1).findViewById(R.id.rightTV).performClick();
		name(adjust(selected, R.id.adjustSign), 0, "小张");
		ActivityController<CreateMessageActivity> create = write(selected, "，周末聚餐。");
		create.get().findViewById(R.id.leftToolBarButton).performClick();
		ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(create.get()).getNextStartedActivity()).setup();
		create.pause().stop();
		assertEquals("[老王，周末聚餐。小张, ，周末聚餐。]", preview(preview.get()).toString());
		preview.get().findViewById(R.id.leftToolBarButton).performClick();
		MessageCentre messages = MessageCentre.of(backEnd);
		assertTrue(StandIns.waitFor(() -> !messages.inbox(li).isEmpty()));
		assertEquals("[老王，周末聚餐。小张]", messages.inbox(wang).toString());
		assertEquals("[，周末聚餐。]", messages.inbox(li).toString());
		int chats = 0;
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(MultiSessionActivity.class.getName())) {
				chats++;
			}
		}
		assertEquals(1, chats);
	}

	@Test
	public void aLocalSmsFromTheChatTheSendOpenedStaysInItsOneGroup() throws Exception {
		// the names sort one way, the numbers the other
		String chen = Screens.number(), bruno = Screens.number(), anna = Screens.number();
		Phone.addContact("Anna", anna);
		Phone.addContact("Bruno", bruno);
		Phone.addContact("Chen", chen);
		assertTrue(Phone.waitFor(() -> ContactBook.getInstance().getAllContactList().size() == 3));
		backEnd.userCentre().addAccount(anna, "secret1");
		backEnd.userCentre().addAccount(bruno, "secret1");
		AppCentre.of(backEnd).setBalance(backEnd.userCentre().userIdOf(me), 5);
		SelectedContactActivity selected = recipients(anna, bruno, chen);
		name(adjust(selected, R.id.adjustTitle), 0, "安娜");
		ActivityController<CreateMessageActivity> create = write(selected, "，今晚露营。");
		create.get().findViewById(R.id.leftToolBarButton).performClick();
		PreviewActivity preview = Screens.next(create.get(), PreviewActivity.class);
		create.pause().stop();
		preview.findViewById(R.id.leftToolBarButton).performClick();
		assertTrue(StandIns.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null));
		MultiSessionActivity chat = Screens.next(preview, MultiSessionActivity.class);
		Screens.sendBy(chat, R.id.messge_function_local, "Bring a blanket");
		assertTrue(StandIns.waitFor(() -> Screens.smsMatching("body = 'Bring a blanket'") == 6));
		ListView sessions = (ListView) Screens.sessionList(4).findViewById(R.id.talklist);
		List<String> groups = new ArrayList<String>();
		for (int i = 1; i < sessions.getAdapter().getCount(); i++) {
			Session session = (Session) sessions.getAdapter().getItem(i);
			if (session.getNumberList().size() == 3) {
				groups.add(session.getMessageSum() + " " + session.getSessionBody());
			}
		}
		assertEquals("[安娜，今晚露营。]", MessageCentre.of(backEnd).inbox(anna).toString());
		assertEquals("[，今晚露营。]", MessageCentre.of(backEnd).inbox(bruno).toString());
		assertEquals("[4 Bring a blanket]", groups.toString());
	}

	@Test
	public void removingARecipientKeepsTheOthersChoices() throws Exception {
		String a = Screens.number(), b = Screens.number(), c = Screens.number();
		SelectedContactActivity selected = recipients(a, b, c);
		ListView titles = adjust(selected, R.id.adjustTitle);
		Screens.row(titles, 1).findViewById(R.id.rightTV).performClick();
		name(titles, 2, "老李");
		ListView list = (ListView) selected.findViewById(R.id.contactLV);
		Screens.row(list, 0).findViewById(R.id.deleteIB).performClick();
		ActivityController<CreateMessageActivity> create = write(selected, "好");
		create.get().findViewById(R.id.leftToolBarButton).performClick();
		PreviewActivity preview = Screens.next(create.get(), PreviewActivity.class);
		assertEquals("[好, 老李好]", preview(preview).toString());
	}
}
