package com.jh.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.login.ILoginService;
import com.jh.freesms.activity.StandIns;
import com.jh.net.JHHttpClient;

import backend.BackEnd;

/**
 * A file uploaded in pieces through UploadAndroidService is served back by its GetFile URL and downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UpLoadServiceTest {

	private static int users;
	private Application app;
	private final List<Float> uploaded = new CopyOnWriteArrayList<Float>();
	private final String[] result = new String[2]; // upload URL, failure

	private final UploadListener listener = new UploadListener() {
		public void success(String filePath, String uploadPath) {
			result[0] = uploadPath;
		}

		public void failed(String filePath, Exception e) {
			result[1] = String.valueOf(e);
		}

		public void setUploadedSize(float uploadedSize) {
			uploaded.add(uploadedSize);
		}

		public void setUpAllSize(float allFileSize) {
		}
	};

	@Before
	public void logIn() throws Exception {
		BackEnd backEnd = StandIns.started();
		app = RuntimeEnvironment.getApplication();
		String account = "1383000000" + (++users);
		backEnd.userCentre().addAccount(account, "secret1");
		ILoginService.getIntance().login(app, account, "secret1");
	}

	private byte[] upload(int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		File file = new File(app.getCacheDir(), "photo" + size + ".jpg");
		Files.write(file.toPath(), bytes);
		UpLoadService.getInstance().executeUploadTask(file.getPath(), file.getName(), listener);
		assertTrue(StandIns.waitFor(() -> result[0] != null || result[1] != null));
		assertNull(result[1]);
		assertTrue(result[0].startsWith(UpLoadService.PREFIX));
		return bytes;
	}

	@Test
	public void uploadedFileIsDownloadedFromItsUrl() throws Exception {
		byte[] bytes = upload(5000);
		final String[] local = new String[1];
		String path = FileCache.getInstance().getFileFromUrl(result[0], FileCache.FileEnum.IMAGE, new DownloadListener() {
			public void success(String url, String localPath) {
				local[0] = localPath;
			}

			public void failed(String url, Exception e) {
				local[0] = "failed: " + e;
			}

			public void setDownloadedSize(float downloadedSize) {
			}

			public void setDownAllSize(float downAllSize) {
			}
		});
		assertTrue(StandIns.waitFor(() -> local[0] != null));
		assertEquals(path, local[0]);
		assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void largeFileGoesInPiecesEachContinuingTheLast() throws Exception {
		byte[] bytes = upload(250 * 1024);
		assertEquals(List.of(102400f, 204800f), uploaded);
		try (InputStream in = new JHHttpClient().getContent(result[0]).getStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
