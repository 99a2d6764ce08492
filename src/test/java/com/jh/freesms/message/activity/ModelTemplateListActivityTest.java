package com.jh.freesms.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.freesms.activity.R;
import com.jh.freesms.activity.StandIns;

/**
 * Message templates downloaded by type and page, browsed from the conversation list, copied, and inserted
 * into a chat from its "+" panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTemplateListActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.started();
		app = RuntimeEnvironment.getApplication();
	}

	/** The items of the first template type, opened from a types screen. */
	private ModelDetailActivity firstType(ModelTemplateListActivity types) throws Exception {
		ListView list = (ListView) types.findViewById(R.id.modellist);
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("节日祝福", Screens.text(Screens.row(list, 0), R.id.messageTemplateType));
		list.performItemClick(null, 0, 0);
		ModelDetailActivity items = Screens.next(types, ModelDetailActivity.class);
		ListView itemList = (ListView) items.findViewById(R.id.modellist);
		assertTrue(StandIns.waitFor(() -> itemList.getAdapter().getCount() == 3));
		return items;
	}

	@Test
	public void templatesAreDownloadedBrowsedAndCopied() throws Exception {
		Screens.sms(Screens.number(), "你好", 1000);
		SessionListActivity sessions = Screens.sessionList(1);
		sessions.findViewById(R.id.rightNavigationBarBtn).performClick();
		ModelDetailActivity items = firstType(Screens.next(sessions, ModelTemplateListActivity.class));
		ListView list = (ListView) items.findViewById(R.id.modellist);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Screens.choose(0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("中秋月圆，阖家团圆。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// kept: the types come from the database the next time
		ModelTemplateListActivity again = Robolectric.buildActivity(ModelTemplateListActivity.class).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.modellist)).getAdapter().getCount());
	}

	@Test
	public void aTemplatePickedInAChatIsInsertedInItsText() throws Exception {
		Screens.sms(Screens.number(), "你好", 1000);
		SessionListActivity sessions = Screens.sessionList(1);
		((ListView) sessions.findViewById(R.id.talklist)).performItemClick(null, 1, 1);
		SingleSessionActivity chat = Screens.next(sessions, SingleSessionActivity.class);
		chat.findViewById(R.id.msaf_template).performClick();
		ModelTemplateListActivity types = Screens.next(chat, ModelTemplateListActivity.class);
		ModelDetailActivity items = firstType(types);
		((ListView) items.findViewById(R.id.modellist)).performItemClick(null, 0, 0);
		assertTrue(items.isFinishing());
		shadowOf(types).receiveResult(shadowOf(types).getNextStartedActivityForResult().intent, ModelDetailActivity.SELECT_SUCCESS, null);
		assertTrue(types.isFinishing());
		assertEquals("新年快乐，万事如意！", ((EditText) chat.findViewById(R.id.mss_content_edit)).getText().toString());
	}
}
