package com.jh.common.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jh.common.bean.AppsBean;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.test.R;
import com.jh.freesms.activity.StandIns;

import backend.AppCentre;
import backend.BackEnd;

/**
 * The app list, paged and searched by text; download → install → open from a row, and a download already
 * running is not started again without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationListActivityTest {

	private static int users;
	private AppCentre centre;
	private ApplicationListActivity page;
	private ListView list;

	@Before
	public void openTheList() throws Exception {
		BackEnd backEnd = StandIns.started();
		centre = AppCentre.of(backEnd);
		String account = "applist" + (++users);
		backEnd.userCentre().addAccount(account, "secret1");
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account, "secret1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page = Robolectric.buildActivity(ApplicationListActivity.class).setup().get();
		list = (ListView) page.findViewById(R.id.common_app_apps_list);
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 10 + list.getHeaderViewsCount() + list.getFooterViewsCount()));
		assertTrue(StandIns.waitFor(() -> !DownloadService.getInstance().isTaskFull())); // the icons
	}

	@After
	public void endHeldDownload() {
		DownloadService.getInstance().stopDownload(centre.downloadUrl("com.example.alarm"));
		centre.releaseDownloads();
	}

	@Test
	public void listIsPagedAndSearchedByText() throws Exception {
		assertEquals("免费短信", name(0));
		layout();
		list.setSelection(9);
		layout();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 12));
		assertEquals("扫码助手", name(11));

		search("计算");
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("计算器", name(0));
		search("不存在的应用");
		assertTrue(StandIns.waitFor(() -> "没有找到合适的应用".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("计算器", name(0));
	}

	@Test
	public void downloadedAppIsInstalledThenOpened() throws Exception {
		int counted = centre.downloads("com.example.weather");
		Button button = button("天气预报");
		assertEquals("下载", button.getText().toString());
		button.performClick();
		assertEquals("取消", button("天气预报").getText().toString());

		assertTrue(StandIns.waitFor(() -> shadowOf(page.getApplication()).peekNextStartedActivity() != null));
		Intent install = shadowOf(page.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(centre.apk("com.example.weather"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("安装", button("天气预报").getText().toString());
		assertTrue(StandIns.waitFor(() -> centre.downloads("com.example.weather") == counted + 1));

		ComponentName main = new ComponentName("com.example.weather", "com.example.weather.Main");
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(main, launcher);
		page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
		shadowOf(Looper.getMainLooper()).idle();
		button = button("天气预报");
		assertEquals("打开", button.getText().toString());
		button.performClick();
		assertEquals(main, shadowOf(page.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void downloadAlreadyRunningAsksFirst() throws Exception {
		centre.holdDownloads();
		button("闹钟").performClick();
		assertEquals("取消", button("闹钟").getText().toString());
		search("闹钟");
		assertTrue(StandIns.waitFor(() -> list.getAdapter().getCount() == 1));
		button("闹钟").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("任务已经存在，是否重复下载？", shadowOf(ask).getMessage().toString());
	}

	private void search(String text) {
		((TextView) page.findViewById(R.id.common_search_auto_text_content)).setText(text);
		page.findViewById(R.id.common_search_result).performClick();
	}

	private String name(int position) {
		return ((AppsBean) list.getItemAtPosition(position)).getmAppName();
	}

	/** The download button of the row showing an app, scrolled into view. */
	private Button button(String appName) {
		for (int p = 0; p < list.getCount(); p++) {
			if (appName.equals(name(p))) {
				list.setSelection(p);
				layout();
				return (Button) list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.common_app_center_download);
			}
		}
		throw new AssertionError("no row for " + appName);
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
	}
}
