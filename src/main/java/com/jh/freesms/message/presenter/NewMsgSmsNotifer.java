/*
 * Opens the conversation screen for one or more phone numbers, and plays alerts for incoming
 * messages. The startSessionActivity overloads clean up numbers with NumberUtil, get a thread id
 * from SmsMessageSender, and then call one of two toShowSession variants. Both variants look up
 * each number in ContactBook off the main thread. They build a Session whose name joins contact
 * names, or raw numbers for unknown contacts, with commas. They store it on the
 * SessionNewPresenter held by FreeSMSApplication and start SessionListView as a new task. Incoming
 * messages pass through the mMainUI handler, which createUIHandler must have built first, to play
 * the ring and vibration the user turned on.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.UserNotifer;

import java.util.ArrayList;
import java.util.List;

public class NewMsgSmsNotifer {
	private static final String TAG = "NewMsgSmsNotifer";
	/**
	 * Stays null until createUIHandler runs, so newMsgRecive depends on that call having happened
	 * first.
	 */
	private static Handler mMainUI = null;
	/**
	 * Holds the thread id from the most recent lookup in the list overload of
	 * startSessionActivity. The worker thread writes it and hh's handler reads it afterwards.
	 */
	private static long threadId;
	/**
	 * Copy of the application's session presenter, fetched again on every toShowSession call.
	 */
	private static SessionNewPresenter presenter = null;
	/**
	 * A no-argument Handler binds to the looper of whichever thread first loads this class. It
	 * receives what 0 from the worker thread in toShowSession and opens SessionListView.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e(TAG, "跳转到单聊界面");
				String flag = (String) msg.obj;
				Intent intent = new Intent(FreeSMSApplication.getInstance(),
						SessionListView.class);
				// A null or empty flag adds no fromcontact extra.
				if (!TextUtils.isEmpty(flag)) {
					intent.putExtra("fromcontact", flag);
				}
				// The start goes through the application context, not an activity, so the new-task
				// flag is required.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FreeSMSApplication.getInstance().startActivity(intent);
			default:
				break;
			}
		}
	};

	/**
	 * Must be called on a thread with a looper, normally the main thread, before newMsgRecive.
	 * Each call replaces the previous handler.
	 */
	public static void createUIHandler() {
		mMainUI = new 	Handler() {
			public void handleMessage(Message msg1){
				super.handleMessage(msg1);
				int wt = msg1.what;
				com.jh.freesms.message.framework.Message msg = (com.jh.freesms.message.framework.Message) msg1.obj;
				switch(wt){
				case 0:
					// Sound and vibration are each controlled by their own user setting.
					if (FreeSMSApplication.getInstance().getSoundRemind()) {
						UserNotifer.getInstanse().playDefaultRing();
					}
					if (FreeSMSApplication.getInstance().getShakeRemind()) {
						UserNotifer.getInstanse().shakeOnce();
					}
					String url = msg.getBody();
					AppLog.d(TAG, "url1=" + url);
					if(AttachMessageUtil.isAttachMessageContent(url)){
						url = AttachMessageUtil.getAttachMessagePathOrUrl(url);
						if(AsyncLoadFileUtil.isHttpUrl(url)){
						}
					}else{
						if(AsyncLoadFileUtil.isHttpUrl(url)){
						}
					}
					break;
				}
			}
		};
	}

	public static void newMsgRecive(
			com.jh.freesms.message.framework.Message msg) {
		// Hands the message to mMainUI so the ring and vibration run on that handler's thread,
		// whatever thread reports the arrival.
		Message message = mMainUI.obtainMessage();
		message.obj = msg;
		message.what = 0;
		mMainUI.sendMessage(message);
	}

	public static void startSessionActivity(String number, final String flag) {
		// This overload cleans up the number and looks up the thread id on the calling thread.
		number = NumberUtil.getDeletePlus86trim(number);
		final ArrayList<String> numbers = new ArrayList<String>();
		numbers.add(number);
		long threadId = SmsMessageSender.getOrCreateThreadId(
				FreeSMSApplication.getInstance(), numbers);
		AppLog.v(TAG, "startSessionActivity---threadId" + threadId + "number"
				+ number);
		toShowSession(threadId, numbers, flag);
	}

	/**
	 * Cleans up the numbers and looks up the thread id on a new worker thread. It then uses hh to
	 * return to the caller's looper before opening the session, so the caller must be on a looper
	 * thread.
	 */
	public static void startSessionActivity(final ArrayList<String> numbers,
			final String flag) {
		final Handler hh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					AppLog.v(TAG, "startSessionActivity---threadId--flag"
							+ threadId + "numbers" + (String) numbers.get(0));
					toShowSession(threadId, numbers, flag);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < numbers.size(); i++) {
					String number = numbers.get(i);
					// Each entry is replaced in place by its cleaned form unless that form is
					// empty, in which case the original stays. The caller's list is therefore
					// changed.
					number = NumberUtil.getDeletePlus86trim(number);
					if (!TextUtils.isEmpty(number)) {
						numbers.set(i, number);
					}
				}
				// Written to the static field so hh's handler can read it once the empty message
				// arrives.
				threadId = SmsMessageSender.getOrCreateThreadId(
						FreeSMSApplication.getInstance(), numbers);
				hh.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Looks up the thread id on the calling thread, and the given activity starts the screen.
	 */
	public static void startSessionActivity(final Activity context,
			ArrayList<String> numbers) {
		final long threadId = SmsMessageSender.getOrCreateThreadId(
				FreeSMSApplication.getInstance(), numbers);
		toShowSession(context, threadId, numbers);
	}

	public static void startSessionActivity(final ArrayList<String> numbers,
			long threadId) {
		toShowSession(FreeSMSApplication.getInstance(), threadId, numbers);
	}

	/**
	 * The AsyncTask's background step looks up the contacts, and onPostExecute on the main thread
	 * builds the Session and starts the activity. Unlike the other toShowSession, this one reuses
	 * an existing presenter of any type.
	 */
	public static void toShowSession(final Context activity,
			final long threadId, final List<String> numbers) {
		presenter = FreeSMSApplication.getInstance().getSessionPresenter();
		AppLog.v(TAG, "presenter初始化" + presenter);
		AppLog.v(TAG, "presenter初始化Activity" + activity);
		AppLog.v(TAG, "presenter初始化numbers" + numbers.size());
		AppLog.v(TAG, "presenter初始化threadId" + threadId);
		if (presenter == null) {
			presenter = new SessionNewPresenter();
			FreeSMSApplication.getInstance().setSessionPresenter(presenter);
		}
		AppLog.v(TAG, "presenter初始化Activity6666666" + presenter);
		// 通过电话号码获取联系人信息

		AsyncTask<List<String>, Void, List<ContactShowEntity>> at = new AsyncTask<List<String>, Void, List<ContactShowEntity>>() {
			@Override
			protected void onPostExecute(List<ContactShowEntity> result) {
				AppLog.v(TAG, "presenter初始化Activity88888888888888"
						+ String.valueOf(presenter));
				Session session = new Session();
				session.setSessionID(String.valueOf(threadId));
				session.setNumberList(numbers);
				List<String> contactId = new ArrayList<String>();
				// The result holds one entry per number, so it is empty only when numbers is
				// empty. In that case the session gets an empty name and an empty contact id list.
				if (result.size() == 0) {
					AppLog.v(TAG, "设置sessionName为fffffff");
					session.setSessionName("");
					session.setContactId(contactId);
				} else if (result.size() > 0) {
					StringBuffer stringName = new StringBuffer();
					// Example: for numbers [A, B] where only B is a contact named N, contactId
					// becomes ["", B's id] and the name becomes "A,N". Unknown numbers come back
					// as null entries and fall back to the raw number.
					for (int i = 0; i < result.size(); i++) {
						if (result.get(i) == null) {
							contactId.add("");
							stringName.append(numbers.get(i)).append(",");
						} else {
							contactId.add(result.get(i).getContactId());
							stringName.append(result.get(i).getName()).append(
									",");
						}
						session.setContactId(contactId);
					}
					// Drops the trailing comma. The loop ran at least once, so the length is at
					// least 1.
					int length = stringName.toString().length();
					String getSessionName = stringName.toString().substring(0,
							length - 1);
					session.setSessionName(getSessionName);
					AppLog.v(TAG, "设置sessionName为" + getSessionName);
				}
				AppLog.v(TAG, "presenter初始化Activity88888888888888"
						+ String.valueOf(presenter));
				presenter.setCurrentSession(session);
				Intent intent = new Intent(activity, SessionListView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// activity may be the application context, which is why the new-task flag is set.
				activity.startActivity(intent);
				super.onPostExecute(result);
			}

			@Override
			protected List<ContactShowEntity> doInBackground(
					List<String>... params) {
				List<ContactShowEntity> listContacts = new ArrayList<ContactShowEntity>();
				for (String number : numbers) {
					ContactBook contactBookTemp = ContactBook.getInstance();
					ContactShowEntity contactEntity = contactBookTemp
							.getContactByPhone(number);
					listContacts.add(contactEntity);
				}
				return listContacts;
			}

		};
		// The list passed to execute is not read; doInBackground uses the captured numbers
		// instead.
		at.execute(numbers);

	}

	/**
	 * Replaces the application's presenter when it is missing or is not a SessionNewPresenter. The
	 * lookups and session building run on a plain worker thread, and only the screen start is
	 * posted to handler with flag as its payload.
	 */
	public static void toShowSession(final long threadId,
			final List<String> numbers, final String flag) {
		Log.e(TAG, "toShowSession()");
		presenter = FreeSMSApplication.getInstance().getSessionPresenter();
		if (presenter == null || !(presenter instanceof SessionNewPresenter)) {
			presenter = new SessionNewPresenter();
			FreeSMSApplication.getInstance().setSessionPresenter(presenter);
		}
		new Thread() {
			public void run() {
				List<ContactShowEntity> listContacts = new ArrayList<ContactShowEntity>();
				for (String number : numbers) {
					ContactBook contactBookTemp = ContactBook.getInstance();
					ContactShowEntity contactEntity = contactBookTemp.getContactByPhone(number);				
					listContacts.add(contactEntity);
				}
				Session session = new Session();
				session.setSessionID(String.valueOf(threadId));
				session.setNumberList(numbers);
				List<String> contactId = new ArrayList<String>();
				if (listContacts.size() == 0) {
					session.setSessionName("");
					session.setContactId(contactId);
				} else if (listContacts.size() > 0) {
					StringBuffer stringName = new StringBuffer();
					for (int i = 0; i < listContacts.size(); i++) {
						if (listContacts.get(i) == null) {
							contactId.add("");
							stringName.append(numbers.get(i)).append(",");
						} else {
							contactId.add(listContacts.get(i).getContactId());
							stringName.append(listContacts.get(i).getName())
									.append(",");
						}
						session.setContactId(contactId);
					}
					int length = stringName.toString().length();
					String getSessionName = stringName.toString().substring(0,
							length - 1);
					session.setSessionName(getSessionName);
				}
				// The current session is set from the worker thread before the screen launch is
				// posted.
				presenter.setCurrentSession(session);
				Message message = new Message();
				message.obj = flag;
				message.what = 0;
				handler.sendMessage(message);
			};

		}.start();
	}

	/**
	 * 获取最新启动的App的包名
	 */
	public static String getTopActivityPackageName() {
		// Returns the package of the top activity in the most recent task, or an empty string when
		// getRunningTasks returns null.
		String packageName = "";
		ActivityManager am = (ActivityManager) FreeSMSApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);
		if (null != runningTaskInfos) {
			packageName = runningTaskInfos.get(0).topActivity.getPackageName();
		}
		AppLog.d(TAG, "packageName=" + packageName);
		return packageName;
	}
}
