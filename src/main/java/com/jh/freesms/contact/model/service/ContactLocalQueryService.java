/*
 * Loads the phone's contacts, groups and related data into the ContactBook singleton, then watches
 * the contacts and call-log providers. Each start runs a load on an AsyncTask only when no load is
 * in progress and the cache status is localNormal or batchSave. Only after that load does it
 * register both observers. A contact change posts message 0 to a private looper thread, delayed
 * two seconds, so a burst becomes one moveContactChangeInfo run. A call-log change cancels that
 * message and sets callStatus, so the next run skips its query.
 */
package com.jh.freesms.contact.model.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactInfoChangeEnum;
import com.jh.freesms.contact.model.provider.ContactChangeStatusReceiver;
import com.jh.freesms.contact.utils.MyAsyncTask;
import com.jh.net.NetStatus;

/**
 * 本地联系人通讯录获取Service
 * 
 */
public class ContactLocalQueryService extends Service {

	private Context context;
	private ContactBook contactBook;
	private Handler mHandler;
	private ContactCallObserver callObserver;
	private ContentObserver contentObserver;
	/**
	 * Snapshot of the ContactBook cache status, taken at load and on each contact change; changes
	 * are handled one by one only while it is localNormal.
	 */
	private ContactInfoChangeEnum isCacheStatus;
	/**
	 * True while a change task runs, so another message cannot start a second task.
	 */
	private boolean changeStatus;
	/**
	 * Set by the call-log observer; the next change task clears it instead of querying.
	 */
	private boolean callStatus;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// The looper runs on its own thread so message 0 is handled off the main thread; mHandler
		// is assigned from that thread and stays null until it has started.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							moveContactChangeInfo();
							break;
						default:
							break;
						}
					}
				};

				Looper.loop();
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		contactBook = ContactBook.getInstance();

		// isLoading is a flag on the shared ContactBook that stops overlapping starts from loading
		// twice; the end of doInBackground clears it.
		if (!ContactBook.getInstance().isLoading) {
			ContactBook.getInstance().isLoading = true;
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// On a repeat load, the previous observers are unregistered before new ones
					// replace them, so each provider keeps a single observer from this service.
					if (contentObserver != null) {
						getContentResolver().unregisterContentObserver(contentObserver);
						getContentResolver().unregisterContentObserver(callObserver);
					}
					// These handlers bind to the thread that calls execute, here the one running
					// onStart, so observer callbacks arrive there.
					contentObserver = new ContactContentObserver(new Handler());
					callObserver = new ContactCallObserver(new Handler());
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Any other status skips both the load and the observer registration, and only
					// isLoading is reset.
					if (contactBook.isCacheChangeStatus() == ContactInfoChangeEnum.localNormal
							|| contactBook.isCacheChangeStatus() == ContactInfoChangeEnum.batchSave) {
						// batchSave asks for a full reload, so the cached contacts are dropped
						// first.
						if (contactBook.isCacheChangeStatus() == ContactInfoChangeEnum.batchSave) {
							contactBook.clearContactInfo();
						}
						// With either starting status, isCacheStatus ends this block as
						// localNormal, because a batchSave snapshot is turned into localNormal
						// after the load.
						isCacheStatus = contactBook.isCacheChangeStatus();
						contactBook
								.setContactInfoChangeCacheStatus(ContactInfoChangeEnum.localNormal);
						contactBook.getAllContactInfos(context);
						Log.i("contactBook", "getAllContactInfos");
						contactBook.getAllGroupList(context);
						Log.i("contactBook", "getAllGroupList");
						contactBook.getAllContactOtherInfos(context);
						Log.i("contactBook", "getAllContactOtherInfos");
						contactBook.getCreateContactTimes(context);
						Log.i("contactBook", "getCreateContactTimes");

						if (isCacheStatus == ContactInfoChangeEnum.batchSave) {
							isCacheStatus = ContactInfoChangeEnum.localNormal;
						}
						// Contact data is pushed only when there is a network connection and a
						// user is logged in.
						if (NetStatus.hasNet(ContactLocalQueryService.this)
								&& ILoginService.getIntance().isUserLogin()) {
							ContactBook.getInstance()
									.updateAllContactNeedingData();
						}
						// Observers are registered after the load, so changes made while it runs
						// trigger no handling.
						getContentResolver().registerContentObserver(
								CallLog.Calls.CONTENT_URI, true, callObserver);
						getContentResolver().registerContentObserver(
								ContactsContract.Data.CONTENT_URI, true,
								contentObserver);
					}

					ContactBook.getInstance().isLoading = false;

					return null;
				}

			}.execute();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contentObserver);
		getContentResolver().unregisterContentObserver(callObserver);
		// Quitting the looper ends the handler thread, which would otherwise outlive the service.
		if (mHandler != null) {
			mHandler.getLooper().quit();
		}
	}

	/**
	 * 变化联系人详细信息
	 */
	private void moveContactChangeInfo() {
		// Runs on the looper thread two seconds after the last contact change. With a localNormal
		// snapshot it looks for one new raw contact. Otherwise it sets an alarm to broadcast to
		// the status receiver three seconds later.
		if (isCacheStatus == ContactInfoChangeEnum.localNormal) {
			if (!changeStatus) {
				// Checked again under the lock that the observer and the receiver also use.
				synchronized (ContactChangeStatusReceiver.class) {
					if (isCacheStatus == ContactInfoChangeEnum.localNormal
							&& !changeStatus) {
						changeStatus = true;
						new MyAsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								if (!callStatus) {
									// FinalContactId defaults to Integer.MAX_VALUE, so when no
									// value is stored, no id can exceed it and the full-rebuild
									// branch runs.
									int contactFinalId = context
											.getSharedPreferences("Common", 0)
											.getInt("FinalContactId",
													Integer.MAX_VALUE);
									// Sorted by _id ascending, so moveToLast lands on the highest
									// raw contact id.
									Cursor contactQuery = getContentResolver()
											.query(ContactsContract.RawContacts.CONTENT_URI,
													new String[] { "_id",
															"display_name" },
													null,
													null,
													"_id");

									if (contactQuery.moveToLast()) {
										int curContactId = contactQuery
												.getInt(0);
										// Example: with a stored 120 and a highest id of 121,
										// contact 121 is inserted directly; a highest id of 120 or
										// less rebuilds everything.
										if (curContactId > contactFinalId) {
											String contactName = contactQuery
													.getString(1);
											contactBook
													.insertContactInfoByLocalContentProvier(
															context,
															String.valueOf(curContactId),
															contactName);
										} else {
											// Full rebuild: clear the cache, stop this service,
											// start the query intent again, and broadcast result
											// code 2 on the contactCollect action.
											contactBook.clearContactInfo();
											stopSelf();
											startService(FreeSMSApplication.queryContactInfoIntent);
											Intent intent = new Intent();
											intent.setAction("com.jh.freesms.activity.contactCollect");
											intent.putExtra(
													"collect_contact_result_code",
													2);
											AppSystem
													.getInstance()
													.getContext()
													.sendBroadcast(
															intent);
										}
									} else {
										// An empty provider takes the same full-rebuild path.
										contactBook.clearContactInfo();
										stopSelf();
										startService(FreeSMSApplication.queryContactInfoIntent);
										Intent intent = new Intent();
										intent.setAction("com.jh.freesms.activity.contactCollect");
										intent.putExtra(
												"collect_contact_result_code",
												2);
										AppSystem.getInstance().getContext()
												.sendBroadcast(intent);
									}
									contactQuery.close();
								} else {
									// A call-log change came first, so this run skips the query
									// and consumes the flag.
									callStatus = false;
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// Clearing both flags lets the next change be handled and lets the
								// receiver reset the cache status again.
								ContactChangeStatusReceiver.isChange = false;
								changeStatus = false;

							}

						}.execute();
					}
				}
			}
		} else {
			synchronized (ContactChangeStatusReceiver.class) {
				// Resetting the snapshot now means the next change is handled one by one.
				// FLAG_CANCEL_CURRENT and cancel drop any pending alarm, so repeated calls keep a
				// single alarm set three seconds after the latest call.
				isCacheStatus = ContactInfoChangeEnum.localNormal;
				AlarmManager am = (AlarmManager) context.getSystemService(
						Context.ALARM_SERVICE);
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
						ContactChangeStatusReceiver.ACTION),
						PendingIntent.FLAG_CANCEL_CURRENT);
				am.cancel(pi);
				am.set(AlarmManager.RTC,
						System.currentTimeMillis() + 3000, pi);
				ContactChangeStatusReceiver.isChange = false;
				changeStatus = false;
				callStatus = false;
			}
		}
	}

	/**
	 * 观察联系人联系表
	 * 
	 */
	private class ContactContentObserver extends ContentObserver {

		public ContactContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Set before taking the lock so the receiver's unlocked check sees the pending change
			// early.
			ContactChangeStatusReceiver.isChange = true;
			synchronized (ContactChangeStatusReceiver.class) {
				isCacheStatus = contactBook.isCacheChangeStatus();
				// Removing and then re-posting debounces: five changes 500 ms apart give one run
				// about 2 s after the last.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}

	}

	/**
	 * 观察联系人通话记录
	 * 
	 */
	private class ContactCallObserver extends ContentObserver {

		public ContactCallObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Cancels the pending run without re-posting; if a contact change then re-posts, that
			// run sees callStatus and skips its query.
			callStatus = true;
			mHandler.removeMessages(0);
		}

	}

}
