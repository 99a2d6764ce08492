package com.jh.common.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jh.common.bean.AppComment;
import com.jh.common.bean.AppsBean;
import com.jh.common.login.ILoginService;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.BackEnd;

/**
 * The details of an app opened from the list, its screenshots (full screen too) and comments paged; a comment posted is listed,
 * an empty one refused; praise once; download from the details.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDetailsActivityTest {

	private static int users;
	private Intent opened;
	private ApplicationDetailsActivity page;
	private ListView list;

	@Before
	public void openNotepadFromTheList() throws Exception {
		BackEnd backEnd = StandIns.started();
		String account = "appdetails" + (++users);
		backEnd.userCentre().addAccount(account, "secret1");
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account, "secret1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApplicationListActivity apps = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		ListView appList = (ListView) apps.findViewById(R.id.common_app_apps_list);
		assertTrue(StandIns.waitFor(() -> appList.getCount() == 10));
		int notepad = 0;
		while (!"记事本".equals(((AppsBean) appList.getItemAtPosition(notepad)).getmAppName())) {
			notepad++;
		}
		appList.performItemClick(null, notepad, notepad);
		opened = shadowOf(apps).getNextStartedActivity();
		page = open();
	}

	@Test
	public void detailsScreenshotsAndCommentsPaged() throws Exception {
		assertEquals("记事本", text(R.id.common_app_appdetails_name));
		assertEquals("来自 ：示例工作室", text(R.id.app_detail_come_from));
		assertEquals("1.2", text(R.id.common_app_appdetails_version));
		assertTrue(text(R.id.common_app_appdetails_describe).startsWith("随手记下要做的事"));
		int total = Integer.parseInt(text(R.id.app_details_comment_count));
		assertTrue(total >= 12);
		assertEquals(10, comments());

		page.findViewById(R.id.foottextview).performClick();
		assertTrue(StandIns.waitFor(() -> comments() == Math.min(total, 20)));
		assertEquals("第1条评论：很好用", comment(comments() - 1).getDescription()); // newest first
		page.findViewById(R.id.foottextview).performClick();
		assertTrue(StandIns.waitFor(() -> "没有更多评论".equals(ShadowToast.getTextOfLatestToast())));

		Gallery gallery = (Gallery) page.findViewById(R.id.gallery_preview);
		assertTrue(StandIns.waitFor(() -> gallery.getAdapter().getCount() == 2));
		gallery.performItemClick(null, 1, 1);
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(ApplicationDetailsPreviewActivity.class.getName(), preview.getComponent().getClassName());
		ApplicationDetailsPreviewActivity big = Robolectric.buildActivity(ApplicationDetailsPreviewActivity.class, preview).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.app_detail_gallery_preview_big);
		assertTrue(StandIns.waitFor(() -> pager.getAdapter() != null));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void commentIsPostedAndEmptyCommentRefused() throws Exception {
		page.findViewById(R.id.app_detail_upload_comment_button).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		String mine = "评论" + System.nanoTime();
		((EditText) page.findViewById(R.id.app_detail_upload_comment_edit)).setText(mine);
		page.findViewById(R.id.app_detail_upload_comment_button).performClick();
		assertTrue(StandIns.waitFor(() -> "成功提交评论".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(mine, comment(0).getDescription());

		page = open();
		assertEquals(mine, comment(0).getDescription());
	}

	@Test
	public void praiseCountsOnce() throws Exception {
		int before = Integer.parseInt(text(R.id.app_detail_praise_text));
		page.findViewById(R.id.common_app_detail_praise).performClick();
		assertTrue(StandIns.waitFor(() -> "成功赞一次".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(String.valueOf(before + 1), text(R.id.app_detail_praise_text));
		page.findViewById(R.id.common_app_detail_praise).performClick();
		assertEquals("您已经赞过一次了", ShadowToast.getTextOfLatestToast());

		page = open();
		assertEquals(String.valueOf(before + 1), text(R.id.app_detail_praise_text));
	}

	@Test
	public void downloadEndsInAnInstallNotification() throws Exception {
		page.findViewById(R.id.common_app_appdetails_download).performClick();
		NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(StandIns.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
		assertEquals("下载完毕", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
	}

	/** Opens the details as the list did and waits for them and the first page of comments. */
	private ApplicationDetailsActivity open() throws Exception {
		ApplicationDetailsActivity details = Robolectric.buildActivity(ApplicationDetailsActivity.class, opened).setup().get();
		list = (ListView) details.findViewById(R.id.common_app_apps_details_listview);
		assertTrue(StandIns.waitFor(() -> comments() > 0));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		TextView name = (TextView) details.findViewById(R.id.common_app_appdetails_name);
		assertTrue(StandIns.waitFor(() -> name.getText().length() > 0));
		return details;
	}

	private int comments() {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private AppComment comment(int i) {
		return (AppComment) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
