/*
 * Shows an attachment message: the url passed in the launching Intent is parsed into an
 * AttachMessageDTO on a background thread, and its contact numbers and messages are then filled
 * into the layout. When parsing yields nothing, a DownloadListener is registered with the
 * DownAndUpServerFile singleton and a download is requested. The listener's success callback
 * parses again and either fills the views or closes the screen. The dto field is shared by the
 * background task, the download callback and getDtoNotEmpty, so the views are filled only after
 * dto is set.
 */
package com.jh.freesms.message.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.adapter.AttachMessageAdapter;
import com.jh.freesms.message.dto.AttachMessageContact;
import com.jh.freesms.message.dto.AttachMessageDTO;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：附件消息展示页面
 * 
 */
public class AttachMessageActivity extends BaseCollectActivity implements
		View.OnClickListener {

	/**
	 * 标记
	 */
	private final static String TAG = "AttachMessageActivity";

	/**
	 * The left button always closes the screen; the right button is visible only when the screen
	 * was not the first start, and it also returns a result code.
	 */
	private Button btLeft;
	private Button btRight;

	/** 附件url的Intent键 */
	public static final String ATTACH_URL_KEY = "ATTACH_URL_KEY";

	/** 请求用 */
	private static final int START_ACTIVITY_FOR_REQUEST = 100;

	/** 返回用 */
	private static final int START_ACTIVITY_FOR_RESULT = 200;

	/** 下载监听类 */
	private DownloadListener downLoadListener;
	// 目标列表
	private TextView tvContactNum;
	private TextView tvContactContent;

	// 消息内容
	private ListView listView;
	private List<Message> listMessages;

	// 列表项Adapter
	private AttachMessageAdapter adapter;

	/** 是否是第一次启动 */
	private boolean isFirstStart;

	/** 附件dto */
	private AttachMessageDTO dto;

	/** 附件url */
	private String attachUrl;

	/** 联系人列表 */
	private List<AttachMessageContact> listContacts;

	private ScrollView sv;
	private TextView tv;

	/** pb的布局 */
	private LinearLayout progressBar;
	/** 内容的布局 */
	private LinearLayout llContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_attach);

		// The url must be present in the extras; isFirstStart defaults to true when the caller
		// leaves it out.
		attachUrl = getIntent().getExtras().getString(ATTACH_URL_KEY);
		isFirstStart = getIntent().getBooleanExtra("isFirstStart", true);

		AppLog.e(TAG, "传递过来的url是:" + attachUrl);
		AppLog.e(TAG, "是否是第一次启动:" + isFirstStart);

		// 初始化控件
		findView();
		// 设置点击
		setOnClick();

		// An empty or missing url leaves nothing to show, so the screen closes at once.
		if (!TextUtils.isEmpty(attachUrl)) {

			// Parsing runs in doInBackground to keep file work off the UI thread; onPostExecute
			// then updates the views on the UI thread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					dto = AttachMessageUtil.getDTOByUrlOrPath(attachUrl);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dto != null) {
						getDtoNotEmpty();
					} else {
						// A null dto means the attachment could not be parsed yet, so a listener
						// waits for a download and then parses again.
						downLoadListener = new DownloadListener() {

							@Override
							public void setDownloadedSize(
									float downloadedSize) {

							}

							@Override
							public void success(String srcUrl,
									String saveLocation) {

								// The listener is registered on a shared singleton, so callbacks
								// for any other url are ignored.
								if (!attachUrl.equals(srcUrl)) {
									return;
								}
								dto = AttachMessageUtil
										.getDTOByUrlOrPath(attachUrl);
								if (dto != null) {
									getDtoNotEmpty();
								} else {
									// If the file still cannot be parsed after a successful
									// download, a toast is shown and the screen closes.
									Toast.makeText(getApplicationContext(),
											"下载失败", 0).show();
									// 退出
									finish();
								}
							}

							@Override
							public void setDownAllSize(float downLoadAllSize) {
							}

							@Override
							public void failed(String srcUrl, Exception e) {
								// On failure only a toast is shown; the screen stays open with the
								// progress layout still visible.
								Toast.makeText(getApplicationContext(),
										"下载失败", 0).show();
							}
						};
						// The listener is registered before the download is requested so that an
						// early completion is not missed; onDestroy unregisters it.
						DownAndUpServerFile.getInstance().registerDownListener(
								downLoadListener);
						// 先验证一下是不是远程路径
						if (!TextUtils.isEmpty(attachUrl)
								&& !AsyncLoadFileUtil.isJHPath(attachUrl)) {
							AsyncLoadFileUtil.getInstance()
									.getAndDownLocalHashFile(attachUrl);
						}
					}
					super.onPostExecute(result);
				}
			}.execute();

		} else {
			finish();
		}

	}

	/**
	 * 获取附件的dto
	 */
	private void getAttachMessageDTO() {

		// 得到dto的任务
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				// 分析
				if (!TextUtils.isEmpty(attachUrl)) {
					dto = AttachMessageUtil.getDTOByUrlOrPath(attachUrl);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Unlike the onCreate path, a null dto here hides the progress layout and shows a
				// toast instead of starting a download.
				if (dto == null) {
					getDtoEmpty();
				} else {
					getDtoNotEmpty();
				}
			}

		}.execute();

	}

	/**
	 * 设置点击
	 */
	private void setOnClick() {
		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void findView() {

		btLeft = (Button) findViewById(R.id.leftNavigationBarBtn);
		btRight = (Button) findViewById(R.id.rightNavigationBarBtn);

		if (isFirstStart) {
			btRight.setVisibility(View.GONE);
		} else {
			btRight.setVisibility(View.VISIBLE);
		}

		// 收件人
		tvContactNum = (TextView) findViewById(R.id.message_attach_contact_num);
		tvContactContent = (TextView) findViewById(R.id.message_attach_contact_content);

		sv = (ScrollView) findViewById(R.id.sv);

		// 内容
		progressBar = (LinearLayout) findViewById(R.id.message_attach_pb);
		llContent = (LinearLayout) findViewById(R.id.message_attach_content);
		
		listView = (ListView) findViewById(R.id.message_attach_listview);

		tv = (TextView) findViewById(R.id.tvText);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftNavigationBarBtn:
			finish();
			break;
		case R.id.rightNavigationBarBtn:
			// Returns result code 200 to the caller before closing.
			setResult(START_ACTIVITY_FOR_RESULT);
			finish();
			break;
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);

		// Each launch with request code 100 also closes this screen, unless it is the first start.
		if (requestCode == START_ACTIVITY_FOR_REQUEST) {
			if (!isFirstStart) {
				finish();
			}

		}

	}

	/**
	 * Dto为空的时候调用
	 */
	private void getDtoEmpty() {
		progressBar.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(),
				getString(R.string.getAttachMsgDtoIsEmpty), 0).show();
	}

	/**
	 * Dto不为空的时候调用
	 */
	private void getDtoNotEmpty() {
		StringBuilder sb = new StringBuilder();

		listContacts = dto.getListContact();
		listMessages = dto.getListMessage();

		// Null lists from the dto are replaced with empty ones, so the size checks below never see
		// null.
		if (listContacts == null) {
			AppLog.i(TAG, getString(R.string.listContactsIsEmpty));

			listContacts = new ArrayList<AttachMessageContact>();
		}
		if (listMessages == null) {
			AppLog.i(TAG, getString(R.string.listMessagesIsEmpty));

			listMessages = new ArrayList<Message>();
		}

		// 显示联系人
		if (listContacts != null && listContacts.size() > 0) {
			// Numbers are joined with commas and no trailing comma: three contacts 111, 222 and
			// 333 give "111,222,333" and the header count 3.
			for (int i = 0; i < listContacts.size(); i++) {
				if (i == listContacts.size() - 1) {
					sb.append(listContacts.get(i).getNumber());

				} else {
					sb.append(listContacts.get(i).getNumber() + ",");
				}
			}

			tvContactNum.setText("相关接收人(" + listContacts.size() + ")");
			String contactText = sb.toString();
			tvContactContent.setText(contactText);
			AppLog.i(TAG, "相关消息联系人：" + contactText);
		}

		// 设置数据
		if (listMessages != null && listMessages.size() > 0) {
			// The adapter is created only for a non-empty list; when there are no messages, the
			// tvText view is hidden instead.
			adapter = new AttachMessageAdapter(this, listMessages);
			listView.setAdapter(adapter);
		} else {
			tv.setVisibility(View.GONE);
		}

		progressBar.setVisibility(View.GONE);
		llContent.setVisibility(View.VISIBLE);
		
		// The contact section is shown only if its text is non-empty after commas are removed and
		// it is trimmed. For example, two contacts with empty numbers give ",", which becomes
		// empty and hides the section. With no contacts, the text is never set here.
		if (!TextUtils.isEmpty(tvContactContent.getText().toString()
				.replaceAll(",", "").trim())) {
			tvContactContent.setVisibility(View.VISIBLE);
			tvContactNum.setVisibility(View.VISIBLE);
			sv.setVisibility(View.VISIBLE);
		} else {
			tvContactContent.setVisibility(View.GONE);
			tvContactNum.setVisibility(View.GONE);
			sv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback through MediaPlayerRecordUtil and removes the listener from the singleton
		// so that it no longer calls back into this finished screen.
		MediaPlayerRecordUtil.getInstance().stopPlay();
		DownAndUpServerFile.getInstance().unregisterDownListener(downLoadListener);

		if (dto != null) {
			dto = null;
		}

	}

}
