/*
 * An Android background Service that keeps one native socket connection to a push server, tracks
 * which apps (by app id and user id) receive pushes, and polls that socket for packets. onCreate
 * starts a 3-second repeating alarm whose "receiver.action.msg" broadcast makes mMsgReceiver hand
 * queryMessage to a single-thread executor. queryMessage calls getMsg until no packet is pending
 * and sends new business messages out as local broadcasts, while system and update packets become
 * notifications and are acknowledged here. Start commands from changeUser, loginOutUser,
 * sendReceivePacket or update requests run through processMessageHandler on a background task,
 * which edits the static appLists and saves it with CommonUtils.fileSave. A second alarm, every
 * three minutes, makes sendAppReceiver broadcast the registered app ids.
 */
package com.jh.common.messagecenter;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.UnicodeUtil;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.MsgNote;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.messagecenter.util.CommonUtils;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.persistence.file.ExternalStorageState;
import com.jh.persistence.file.FileUtil;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageCenter extends Service {
	/**
	 * Host and port given to jni_socket_api.InitSocketEnv in initSocket, together with the first
	 * registered user id and app id.
	 */
	private final String messageCenterIp = "notify.messagecenter.example";
	private final int messageCenterPort = 4888;

	public static final String ACTION = "com.jh.contact.messagecenter.ACTION_MESSAGECENTER";
	public static final String EXT_CHANGE_USER_ID = "com.contact.jh.messageservice.CHANGE_USER_ID";
	public static final String LOGOUT_USER_ID = "com.contact.jh.messageservice.LOGOUT_USER_ID";
	public static final String USERID = "MessageCenter_USERID";

	public static final String APPID = "MessageCenter_APPID";

	public static final String UNREGISTERAPP = "com.contact.jh.unregisterApp";

	public static final String UPDATEAPP = "com.contact.jh.updateApp";
	public static final String LAUNCHSERVICE = "com.contact.jh.launchMessageService";
	public static final String RECEIVEBACKPACKET = "com.contact.jh.receiveconfirm";
	public static final String PACKET_ID = "packet_id";
	public static final String RECEIVERMESSAGE = "com.contact.jh.receiveMessage";
	public static final String Message = "Message";
	public static final String CONFIRM_ACTION = "com.jh.contact.action.service.confirm";
	public static final String APPINFO = "APPINFO";
	/**
	 * app list
	 */
	public static ArrayList<RegeditMessageInfo> appLists = new ArrayList<RegeditMessageInfo>();
	private static final String TIME_ACTION = "com.jh.contact.action.sendApp";

	public static final String URL = "URL";
	public RegeditMessageInfo mRegeditMessageInfo;
	public ArrayList<RegeditMessageInfo> tempRegeditMessageList;
	public static final String MSG_OBJ = "msg_obj";
	public static final String MSG_TYPE = "msg_type";
	/**
	 * whether the message center is running or not
	 */
	private static Boolean isMessageCenterRunning = false;

	private Context baseContext;

	/**
	 * Request-code counter for update notifications, starting at 10001; each app id seen for the
	 * first time in an update packet takes the current value and moves it on by one, so the first
	 * app gets 10001 and the counter becomes 10002.
	 */
	private int UPDATE_REQCODE = 10001;
	/**
	 * Keyed by app id; holds the highest update version already announced for that app and its
	 * fixed request code, so a repeated or older update for the same app raises no new
	 * notification.
	 */
	private HashMap<String, UpdateCache> updateCaches = new HashMap<String, UpdateCache>();

	/**
	 * whether the socket has been initialized or not
	 */
	private Boolean isSocketInited = false;

	/**
	 * Ids of business messages already delivered, checked by isContain to drop duplicates;
	 * removeExpireMessage cuts it back once it grows past maxMsgNum.
	 */
	private List<String> busmsgIds = new LinkedList<String>();
	/**
	 * The same duplicate filter for system and update messages; it is emptied outright when it
	 * grows past maxMsgNum.
	 */
	private List<String> updateAndsysmsgIds = new LinkedList<String>();
	/**
	 * Buffer reused by sendAppReceiver for each broadcast.
	 */
	private StringBuffer appInfos = new StringBuffer();

	/**
	 * Runs on each TIME_ACTION alarm and broadcasts CONFIRM_ACTION carrying every registered app
	 * id joined with commas, each followed by one, e.g. apps "a" and "b" give "a,b,".
	 */
	private BroadcastReceiver sendAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent it = new Intent(CONFIRM_ACTION);

			// The buffer is a field kept between broadcasts, so without this reset each broadcast
			// would repeat the ids of all earlier ones.
			appInfos.delete(0, appInfos.length());
			for (RegeditMessageInfo info : appLists) {
				appInfos.append(info.getAppId()).append(",");
			}
			it.putExtra(APPINFO, appInfos.toString());
			context.sendBroadcast(it);
		}
	};
	private Handler handler = new Handler();

	/**
	 * listen Message Runnable
	 */

	private Runnable queryMessage = new Runnable() {

		@Override
		public void run() {
			try {
				finish = false;

				Log.i("Message", "Timer");
				while (packId != 0) {
					MessagePacket messages = getMsg();
					// getMsg returns null for packets it already handled itself (system, update,
					// duplicate business, non-push), so only packets with new business messages
					// reach clients.
					if (messages != null) {

						Log.i("Notify", "Notify===" + messages.getMessages().size());
						Intent intent = new Intent();
						intent.putExtra("MESSAGE", messages);
						intent.setAction("receiver.action.msg.busi");
						// The packet id becomes the data URI and the MIME type is "vnd/app_" plus
						// the app id, which lets each client filter for its own app; a null app id
						// gives "vnd/app_null".
						intent.setDataAndType(
								Uri.parse("" + messages.getPacketId()),
								"vnd/app_"
										+ (messages.getAppId() == null ? null
												: messages.getAppId()));
						// A local broadcast, delivered only to receivers registered in this
						// process.
						LocalBroadcastManager.getInstance(MessageCenter.this).sendBroadcast(intent);
					}
				}

			} catch (Exception e) {
			} finally {
				// Always puts the service back to idle, even when getMsg throws, so the next alarm
				// can start a new drain.
				packId = -1;
				finish = true;
			}

		}
	};

	/**
	 * True while no drain is running; volatile because the main thread reads it and the executor
	 * thread writes it.
	 */
	private volatile boolean finish = true;
	/**
	 * A single worker thread, so two drains never run getMsg at the same time.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Test and set both happen on the main thread where broadcasts arrive, so alarms that
			// fire every 3 s while a drain is still running are simply dropped.
			if (finish) {
				finish = false;
				service.execute(queryMessage);
			}
		}
	};

	/**
	 * Number of business ids to keep once trimming starts; maxMsgNum is the size that starts it.
	 */
	private static final int minMsgNum = 200;
	private static final int maxMsgNum = 400;

	/**
	 * Checks the running-service list for this class's full name via CommonUtils.
	 */
	public static Boolean isMessageCenterRunning(Context context) {
		return CommonUtils.isServiceRunning(context,
				"com.jh.common.messagecenter.MessageCenter");
	}

	/**
	 * launch the service
	 * 
	 * @param context
	 */
	public static void changeUser(Context context) {
		if (ContextDTO.contextInit()) {
			Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
			RegeditMessageInfo info = new RegeditMessageInfo();
			info.setAppId(AppSystem.getInstance().getAppId());
			info.setUserId(ILoginService.getIntance().getLoginUserId());
			info.setPacketName(context.getPackageName());
			intent.putExtra(MSG_OBJ, info);
			intent.putExtra(EXT_CHANGE_USER_ID, true);
			context.startService(intent);
		}
	}

	/**
	 * Same payload as changeUser but flagged LOGOUT_USER_ID, which processMessageHandler turns
	 * into removeUser for this app id.
	 */
	public static void loginOutUser(Context context) {
		if (ContextDTO.contextInit()) {
			Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
			RegeditMessageInfo info = new RegeditMessageInfo();
			info.setAppId(AppSystem.getInstance().getAppId());
			info.setUserId(ILoginService.getIntance().getLoginUserId());
			info.setPacketName(context.getPackageName());
			intent.putExtra(MSG_OBJ, info);
			intent.putExtra(LOGOUT_USER_ID, true);
			context.startService(intent);
		}
	}

	/**
	 * Lets a client confirm a business packet it got by broadcast; the service then acks and
	 * destroys that native packet. A packetId of 0 is ignored.
	 */
	public static void sendReceivePacket(Context context, long packetId) {
		Intent i = new Intent(ACTION).setPackage(context.getPackageName());
		i.putExtra(RECEIVEBACKPACKET, true);
		i.putExtra(PACKET_ID, packetId);
		context.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Rebuilds appLists from the saved list, keeping only entries whose package name matches a
	 * running process name, ignoring case. The appIds set stops one app id from being added twice,
	 * and this app's own entry is added only when ContextDTO.contextInit() returns true. Used when
	 * the service gets a null start intent.
	 */
	private void checkRunningApps() {
		HashSet<String> appIds = new HashSet<String>();
		// Emptied first so that addUser rebuilds the list only from apps found running now.
		appLists.clear();
		ArrayList<RegeditMessageInfo> tempRegeditMessageList = CommonUtils.readMsg(getApplicationContext());
		RegeditMessageInfo tempRegeditMessage = null;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningList = am
				.getRunningAppProcesses();
		if (tempRegeditMessageList != null) {

			for (ActivityManager.RunningAppProcessInfo ai : runningList) {
				for (int i = 0; i < tempRegeditMessageList.size(); i++) {
					tempRegeditMessage = tempRegeditMessageList.get(i);
					if (ai.processName.equalsIgnoreCase(tempRegeditMessage
							.getPacketName())
							&& !appIds.contains(tempRegeditMessage.getAppId())) {
						// 判断是否为自己的应用
						if (ai.processName
								.equalsIgnoreCase(getPackageName())) {
							if (ContextDTO.contextInit()) {
								appIds.add(tempRegeditMessage.getAppId());
								addUser(tempRegeditMessage);
							}
						} else {
							appIds.add(tempRegeditMessage.getAppId());
							addUser(tempRegeditMessage);
						}

					}

				}
			}
		}
	}

	// 升级
	private void downloadApk(final String packageName, String packageCode,
			String versionCode, final String url) {
		if (NetStatus.hasNet(getApplicationContext())) {

			if (url != null) {
				BaseToast.getInstance(MessageCenter.this, packageName + "正在下载中...").show();
				File sdcardFile = FileUtil.createSdcardFile(Environment
						.getExternalStorageDirectory() + "//JHDownLoad//" + packageName + "v"
						+ versionCode + "-1.apk");
				DownloadListener listener = new DownloadListener() {

					@Override
					public void success(String srcUrl, String saveLocation) {
						Log.i("saveLocation", saveLocation);
						installApp(saveLocation);
					}

					@Override
					public void setDownloadedSize(float downloadedSize) {

					}

					@Override
					public void failed(String srcUrl, Exception e) {
						showRedownLoadDialog(packageName, packageCode,
								versionCode, url);
					}

					@Override
					public void setDownAllSize(float downLoadAllSize) {

					}
				};
				DownloadService.getInstance().executeAdvanceDownloadTask(url,
						sdcardFile.getAbsolutePath(), listener);
			} else {
				BaseToast
						.getInstance(MessageCenter.this, R.string.nonet)
						.show();
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the installer activity is started from a Service
	 * context, not from an Activity.
	 */
	private void installApp(String localPath) {
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(localPath)),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Runs on the main thread through ShowRunnable. The title falls back to a fixed text when
	 * packageName is empty, and the message is decoded with UnicodeUtil.fromUnicode first. The
	 * positive button downloads only when ExternalStorageState.canWrite() is true; otherwise it
	 * shows a toast.
	 */
	public void showUpdateDialog(final String packageName,
			final String packageCode, final String versionCode,
			final String url, final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!TextUtils.isEmpty(packageName)) {
			builder.setTitle(packageName);
		} else {
			builder.setTitle("升级提示：");
		}

		builder.setCancelable(true);
		builder.setMessage(UnicodeUtil.fromUnicode(message));
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (ExternalStorageState.canWrite()) {
					downloadApk(packageName, packageCode, versionCode, url);
				} else {
					BaseToast.getInstance(baseContext, "请先插入sd卡")
							.show();
				}
			}
		});
		AlertDialog dialog = builder.create();
		// The system-alert window type lets a Service, which has no Activity window, show this
		// dialog; it must be set before show().
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Shown from the download failure callback. "Yes" calls downloadApk again with the same
	 * arguments, so a user can retry as often as downloads keep failing.
	 */
	public void showRedownLoadDialog(final String packageName,
			final String packageCode, final String versionCode,
			final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle("下载失败:");
		builder.setCancelable(true);
		builder.setMessage("由于网络原因导致下载" + packageName + "失败，是否要重新下载？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(packageName, packageCode, versionCode, url);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Sets AppSystem's context only when none is set yet. Both alarms start with trigger time 0, a
	 * past RTC time, so each fires at once and then repeats.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		BaseToast.getInstance(this, "");
		if (AppSystem.getInstance().getContext() == null) {
			AppSystem.getInstance().setContext(getApplicationContext());
		}
		baseContext = this;
		startAlarmMsgTime(baseContext, 0);// start current alarm task
		registerMessageReceivers();
		startConfirmTimer();
		regeditSendAppTimer();
	}

	private void regeditSendAppTimer() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(TIME_ACTION);
		registerReceiver(sendAppReceiver, filter);
	}

	private void unregeditSendAppTimer() {
		unregisterReceiver(sendAppReceiver);
	}

	/**
	 * The RTC alarm type does not wake the device, so confirmations pause while it sleeps.
	 * FLAG_CANCEL_CURRENT replaces any pending intent from an earlier start.
	 */
	private void startConfirmTimer() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 设置闹钟定时发的广播
		Intent intent = new Intent(TIME_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// 启动闹钟

		am.setRepeating(AlarmManager.RTC, 0, CONFIRM_INTERVAL, sender);
	}

	/**
	 * 1000 * 60 * 3 = 180000 ms, three minutes between app-id broadcasts.
	 */
	public static final int CONFIRM_INTERVAL = 1000 * 60 * 3;

	/**
	 * Builds a PendingIntent with the same action and request code 0 as startConfirmTimer, so the
	 * alarm manager treats them as equal and cancels that alarm.
	 */
	private void stopConfirmTimer() {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 设置闹钟定时发的广播
		Intent intent = new Intent(TIME_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}

	/**
	 * The poll receiver is unregistered first so that no new drain starts while the socket is
	 * being closed; the list is saved before the native connection goes away.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(mMsgReceiver);
		saveApps();
		jni_socket_api.CloseSocket();
		isMessageCenterRunning = false;
		stopConfirmTimer();
		stopAlarmMsgTime();
		unregeditSendAppTimer();
		super.onDestroy();
	}

	/**
	 * Writes appLists on a BaseExcutor task so onDestroy does not block on file I/O.
	 */
	private void saveApps() {
		BaseTask update = new BaseTask() {
			@Override
			public void doTask() throws JHException {
				CommonUtils.fileSave(appLists,
						MessageCenter.this.getApplicationContext());
			}
		};
		new BaseExcutor(update).execute(null);
	}

	/**
	 * Each start command, including a null intent when the system restarts the service, goes to
	 * processMessageHandler.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.getInstance(this).error("message", "onStartCommand");
		processMessageHandler(intent);
		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * Returns null when the intent carries no MSG_OBJ extra.
	 */
	private RegeditMessageInfo getRegeditInfo(Intent intent) {
		if (intent.hasExtra(MSG_OBJ)) {
			return (RegeditMessageInfo) intent.getSerializableExtra(MSG_OBJ);
		}
		return null;
	}

	/**
	 * Sorts one start intent on a background task. A null intent rebuilds and saves appLists. An
	 * UpdateMessage extra leads to a version check. Otherwise the flags are read in order: logout,
	 * packet acknowledgement, then registration, which needs a non-blank user id and app id. Any
	 * exception is turned into a JHException after freeing the packet.
	 */
	private void processMessageHandler(final Intent intent) {
		BaseTask update = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				long packetId = 0;
				try {
					if (intent == null) {
						checkRunningApps();
						CommonUtils.fileSave(appLists,
								MessageCenter.this.getApplicationContext());
					} else {
						UpdateMessage updateMes = (UpdateMessage) intent
								.getExtras().getSerializable(Message);
						if (updateMes == null) {
							boolean isLogout = intent.getBooleanExtra(
									LOGOUT_USER_ID, false);
							if (isLogout) {
								RegeditMessageInfo mRegeditMessageInfo = getRegeditInfo(intent);
								removeUser(mRegeditMessageInfo);
							} else {
								boolean isReceiverBackPacket = intent
										.getBooleanExtra(RECEIVEBACKPACKET,
												false);
								if (isReceiverBackPacket) {
									// 发送应答包
									packetId = intent.getLongExtra(
											PACKET_ID, 0);
									// 0 is the default when no packet id came with the intent;
									// such an intent is ignored.
									if (packetId != 0) {
										jni_socket_api
												.SendAckPacket(packetId);
										jni_socket_api
												.DestroyPacket(packetId);
									}
								} else {
									// 检查消息来源
									RegeditMessageInfo mRegeditMessageInfo = getRegeditInfo(intent);
									if (mRegeditMessageInfo != null) {
										String userId = mRegeditMessageInfo
												.getUserId();
										String appId = mRegeditMessageInfo
												.getAppId();
										// Registrations with a missing or blank user id or app id
										// are dropped without any action.
										if (userId == null
												|| appId == null
												|| userId.trim().length() <= 0
												|| appId.trim().length() <= 0) {
										} else {
											boolean isChangeUserId = intent
													.getBooleanExtra(
															EXT_CHANGE_USER_ID,
															false);
											if (isChangeUserId) {
												addUser(mRegeditMessageInfo);
											} else {
												String messageType = intent
														.getStringExtra(MSG_TYPE);
												if (!TextUtils
														.isEmpty(messageType)) {
													// The type "receiver.action.msg.reg" registers the
													// app; any other non-empty type unregisters it, and
													// an empty type does nothing.
													if (messageType
															.equalsIgnoreCase("receiver.action.msg.reg")) {
														addUser(mRegeditMessageInfo);
													} else {
														removeUser(mRegeditMessageInfo);
													}
													// Only a MSG_TYPE registration or unregistration
													// sets this flag.
													isMessageCenterRunning = true;
												}
											}
										}
									}
								}
							}
						} else {
							boolean isNewest;
							// Integer.parseInt throws on a non-numeric version, which ends in the
							// catch below.
							isNewest = PacketManagerImp.getInstance(
									MessageCenter.this).isNewest(
									updateMes.getPackageCode(),
									Integer.parseInt(updateMes
											.getVersionCode()));

							if (isNewest) {
								BaseToast
										.getInstance(MessageCenter.this,
												"您当前的文件已经是最高版本")
										.show();
							} else {
								// Dialogs must be created on the main thread; handler was built
								// there, together with the service, so the dialog is posted to it.
								handler.post(new ShowRunnable(updateMes));
							}
						}
					}
				} catch (Exception e) {
					// packetId is non-zero only when the ack branch was reached, so the native
					// packet is freed even if acking it failed.
					if (packetId != 0) {
						jni_socket_api.DestroyPacket(packetId);
					}
					throw new JHException();
				}
			}
		};
		new BaseExcutor(update).execute(null);
	}

	/**
	 * One per app id: the highest update version already announced and the request code given when
	 * that app first sent an update.
	 */
	private class UpdateCache {
		private int versionCode;
		private int reqCode;

		public int getReqCode() {
			return reqCode;
		}

		public void setReqCode(int reqCode) {
			this.reqCode = reqCode;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}
	}

	/**
	 * 
	 * @param mRegeditMessageInfo
	 * @return the regedit position, or -1 if it is not registered
	 * 
	 */
	public static int getContainMsgId(RegeditMessageInfo mRegeditMessageInfo) {
		if (mRegeditMessageInfo != null) {
			int size = appLists.size();
			for (int i = 0; i < size; i++) {
				if (mRegeditMessageInfo.getAppId().equalsIgnoreCase(
						appLists.get(i).getAppId())) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	// DEBUG
	private synchronized void Log() {
		for (int i = 0; i < appLists.size(); i++) {
			Log.i("appId", appLists.get(i).getAppId());
			Log.i("userId", appLists.get(i).getUserId());
		}
	}

	/**
	 * Carries an UpdateMessage from the background task to the main-thread handler, which opens
	 * showUpdateDialog.
	 */
	private class ShowRunnable implements Runnable {
		private UpdateMessage updateMes;

		public ShowRunnable(UpdateMessage updateMes) {
			this.updateMes = updateMes;
		}

		@Override
		public void run() {
			showUpdateDialog(updateMes.getPackageName(),
					updateMes.getPackageCode(), updateMes.getVersionCode(),
					updateMes.getUrl(), updateMes.getMessage());
		}

	}

	/**
	 * dispatch message to client usually;task
	 */
	private void dispatchMessage(JHMessage message) {
		if (message != null) {
			for (RegeditMessageInfo info : appLists) {
				if (info.getAppId().equals(message.getAppId())) {
					MsgNote mMsgNote = new MsgNote();
					mMsgNote.content = message.getContent();
					MessageNotification.getInstance().notifyMessage(
							baseContext, mMsgNote);
				}
			}
		}
	};

	/**
	 * Setting isSocketInited moves later addUser calls onto the AddApp and RemoveApp path.
	 */
	private void initSocket(String userId, String appId) {
		jni_socket_api.InitSocketEnv(messageCenterIp, messageCenterPort,
				userId, appId);
		isSocketInited = true;
	}

	/**
	 * Unknown app ids do nothing. The native side is told the user id stored in the list, not the
	 * caller's, then the list is saved.
	 */
	private synchronized void removeUser(RegeditMessageInfo mRegeditMessageInfo) {
		RegeditMessageInfo temp = getAppMessage(mRegeditMessageInfo.getAppId());
		if (temp != null) {
			appLists.remove(temp);
			jni_socket_api.RemoveApp(temp.getUserId(),
					mRegeditMessageInfo.getAppId());
			CommonUtils.fileSave(appLists, getApplicationContext());
		}
	}

	/**
	 * Three cases. Before the socket exists, the first caller's ids start it and the list is reset
	 * to that one entry. For a known app id the user id is overwritten in place, and only when it
	 * differs ignoring case is the native registration swapped and the list saved; e.g. stored
	 * "u1" and new "U1" change the entry in memory only. For a new app id it is added natively,
	 * appended and saved.
	 */
	private synchronized void addUser(RegeditMessageInfo mRegeditMessageInfo) {
		if (isSocketInited) {
			RegeditMessageInfo temp = getAppMessage(mRegeditMessageInfo
					.getAppId());
			if (temp != null) {
				String tempUserId = temp.getUserId();
				temp.setUserId(mRegeditMessageInfo.getUserId());
				if (!tempUserId.equalsIgnoreCase(mRegeditMessageInfo
						.getUserId())) {
					jni_socket_api.RemoveApp(tempUserId,
							mRegeditMessageInfo.getAppId());
					jni_socket_api.AddApp(mRegeditMessageInfo.getUserId(),
							mRegeditMessageInfo.getAppId());
					CommonUtils.fileSave(appLists, getApplicationContext());
				}
			} else {
				jni_socket_api.AddApp(mRegeditMessageInfo.getUserId(),
						mRegeditMessageInfo.getAppId());
				appLists.add(mRegeditMessageInfo);
				CommonUtils.fileSave(appLists, getApplicationContext());
			}
		} else {
			initSocket(mRegeditMessageInfo.getUserId(),
					mRegeditMessageInfo.getAppId());
			appLists.clear();
			appLists.add(mRegeditMessageInfo);
			CommonUtils.fileSave(appLists, getApplicationContext());
		}
	}

	/**
	 * 寻找更新的USERID和APPID 服务在启动的时候检查正在执行的可用的程序然后加入到Applist中
	 * 在往OBJECT协议中加入对象的时候就先搜索这个列表，如果存在更换其中的USERID数值，然后保存列表
	 * 在Applist删除任务时，仅仅删除Userid 和 AppId
	 * 同时告知CORE列表中会移除对应APPID对象的记录
	 */

	private RegeditMessageInfo getAppMessage(String packageInfo) {
		RegeditMessageInfo temp = null;
		for (RegeditMessageInfo mRegeditMessageInfo : appLists) {
			if (mRegeditMessageInfo.getAppId().equalsIgnoreCase(packageInfo)) {
				temp = mRegeditMessageInfo;
				break;
			}

		}
		return temp;
	}

	/**
	 * Repeats every 3 * 1000 = 3000 ms from updateTime; onCreate passes 0, so the first poll fires
	 * at once.
	 */
	private void startAlarmMsgTime(Context context, long updateTime) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("receiver.action.msg");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC, updateTime, 3 * 1000, sender);
	}

	/**
	 * Matches the PendingIntent of startAlarmMsgTime by action and request code 0, so cancel stops
	 * the poll alarm.
	 */
	private void stopAlarmMsgTime() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("receiver.action.msg");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}

	private void registerMessageReceivers() {
		IntentFilter filter = new IntentFilter("receiver.action.msg");
		registerReceiver(mMsgReceiver, filter);
	}

	/**
	 * check whether the activity of the app with the given app id is running
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isReceiverActivityAlive(String packageName) {
		boolean isReceiverActivityAlive = false;
		if (appLists != null) {
			for (RegeditMessageInfo info : appLists) {
				if (info.getAppId() != null
						&& info.getAppId().equalsIgnoreCase(packageName)) {
					isReceiverActivityAlive = CommonUtils.isActivityRunning(
							info.getPacketName(), baseContext);
					break;
				}
			}
		}
		return isReceiverActivityAlive;
	}

	/**
	 * Past maxMsgNum the business list keeps only ids from the tail: subList's end index is
	 * exclusive, so with 401 ids the kept slice is indices 201 to 399, 199 ids.
	 */
	private void removeExpireMessage() {
		List<String> tempMsg = null;

		if (busmsgIds.size() > maxMsgNum) {
			// copy the ids to keep before the backing list is cleared
			tempMsg = new ArrayList<String>(busmsgIds.subList(busmsgIds.size() - minMsgNum,
					busmsgIds.size() - 1));
			busmsgIds.clear();
		} 
		
		if(tempMsg !=null){
			busmsgIds.addAll(tempMsg);
		}
		// System and update ids are not kept at all; the whole list is dropped.
		if (updateAndsysmsgIds.size() > maxMsgNum) {
			updateAndsysmsgIds.clear();
		}
	}

	/**
	 * Native handle of the packet being handled: -1 when idle, 0 when GetPacket had nothing.
	 * getMsg writes it and the queryMessage loop reads it.
	 */
	volatile long packId = -1;

	/**
	 * App id to the update that should be announced during one update packet; cleared at the start
	 * of each one.
	 */
	private Map<String, UpdateMessage> needNotified = new HashMap<String, UpdateMessage>();

	// 处理一下普通应用消息的接收
	private synchronized MessagePacket getMsg() {
		 boolean  isBusiMsg = false;
		 boolean  hasNewMessage = false;
		 packId = jni_socket_api.GetPacket();
		 Log.d("message", "listening-----------------packid is : " + packId);
		 Log();
		MessagePacket message = null;
		try {
			if (packId != 0) {
				Log.d("messageCenter", packId + "");
				String sXns = jni_socket_api.GetCommand(packId, "xns");
				String sCmd = jni_socket_api.GetCommand(packId, "cmd");
				String sRet = jni_socket_api.GetCommand(packId, "ret");
				String reback = jni_socket_api.GetCommand(packId, "reback");
				if ("XNS_ROUTER".equalsIgnoreCase(sXns)
						&& "REGISTER_CLIENT".equalsIgnoreCase(sCmd)
						&& sRet.equalsIgnoreCase("2")) {
					appLists.clear();
					jni_socket_api.CloseSocket();
					stopSelf();
					return null;
				} else if ("XNS_CLIENT_MSG".equalsIgnoreCase(sXns)
						&& "PUSH_MSG".equalsIgnoreCase(sCmd)) {
					String msgtype = jni_socket_api.GetCommand(packId, "msgtype");
					String appid = jni_socket_api.GetCommand(packId, "appid");
					String msgid = jni_socket_api.GetCommand(packId, "msgid");
					if (msgid != null) {
						Log.i("msgid", msgid);
						// The message body is read as raw bytes and decoded as GBK; the
						// UnsupportedEncodingException this can throw is caught at the end.
						String sData = new String(jni_socket_api.GetCommand_GBK(
								packId, "msg"), "gbk");
						Log.d("messageCenter", "sData is :" + sData);
						List<String> msgids = GsonUtil.parseList(msgid,
								String.class);
						List<List> msgs = GsonUtil.parseList(sData, List.class);
						String mid = "";
						if (msgs != null) {
							message = new MessagePacket();
							message.setPacketId(packId);
							for (int ii = 0; ii < msgs.size(); ii++) {

								// With fewer ids than messages, later messages reuse the last id
								// seen; e.g. ids ["a"] and two business messages give the second
								// one "a" as well, which by then is in busmsgIds, so it is
								// skipped.
								if (msgids != null && msgids.size() > ii) {
									mid = msgids.get(ii);
								}
								// 判断系统消息和业务消息
								// 判断mid是否重复
								if (isBusiness(msgtype)&& !isContain(busmsgIds,mid)) {
									parseMessages(message, msgtype, appid,
											msgs.get(ii), mid, busmsgIds);
									hasNewMessage = true;
								} else if (isSys(msgtype) || isUpdate(msgtype)) {
									if (!isContain(updateAndsysmsgIds, mid)) {
										parseMessages(message, msgtype, appid,
												msgs.get(ii), mid,
												updateAndsysmsgIds);
									}

								}

							}
						}

						// The type is tested with equals on msgtype, so a null msgtype throws
						// NullPointerException, which this method's catch does not handle; it ends
						// the drain through queryMessage's catch.
						if (isBusiness(msgtype)) {
							isBusiMsg = true;
						} else if (isSys(msgtype)) {

							// A system notification shows the first parsed message's content, if
							// there is one, and passes 1003 and 1000 to notifyMessage.
							MsgNote mMsgNote = new MsgNote();
							mMsgNote.appid = appid;
							mMsgNote.msgid = msgid;
							if (message.getMessages().size() > 0
									&& (message.getMessages().get(0)
											.getContent() != null)) {
								mMsgNote.content = message.getMessages().get(0)
										.getContent();
							}
							MessageNotification.getInstance().notifyMessage(
									baseContext, mMsgNote, 1003, 1000);
						} else if (isUpdate(msgtype)) {
							// Each message's content is parsed as an UpdateMessage. An update is
							// queued only when the package is installed and not already newest,
							// and only if its version beats the cached one; e.g. cached 5, new 7
							// stores 7 and notifies, and a later 6 is ignored. All messages share
							// the packet's appid, so at most one entry remains, the last one that
							// qualifies.
							needNotified.clear();
							MsgNote mMsgNote = new MsgNote();
							mMsgNote.appid = appid;
							mMsgNote.msgid = msgid;
							if (message != null
									&& message.getMessages() != null
									&& message.getMessages().size() > 0) {
								for (JHMessage jhMessage : message
										.getMessages()) {
									if (jhMessage.getContent() != null) {
										mMsgNote.content = jhMessage
												.getContent();
									}
									// Parse or number errors are caught per message, so one bad
									// message does not stop the rest.
									try {
										UpdateMessage mUpdateMessage = GsonUtil
												.parseMessage(mMsgNote.content,
														UpdateMessage.class);

										if (mUpdateMessage != null) {
											PacketManagerImp.AppStatus appStatus = PacketManagerImp
													.getInstance(baseContext)
													.getAppStatus(
															mUpdateMessage
																	.getPackageCode(),
															Integer.parseInt(mUpdateMessage
																	.getVersionCode()));
											if (appStatus != null
													&& appStatus.isExist()
													&& !appStatus.isNewest()) {
												int versionCode = Integer
														.parseInt(mUpdateMessage
																.getVersionCode());

												if (updateCaches
														.containsKey(appid)) {
													UpdateCache updateCache = updateCaches
															.get(appid);
													if (updateCache.getVersionCode() < versionCode) {
														updateCache
																.setVersionCode(versionCode);
														needNotified.put(appid,
																mUpdateMessage);
													}
												} else {
													UpdateCache updateCache = new UpdateCache();
													updateCache
															.setReqCode(UPDATE_REQCODE++);
													updateCache
															.setVersionCode(versionCode);
													updateCaches.put(appid, updateCache);

													needNotified.put(appid,
															mUpdateMessage);
												}

											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
								// notifyUpdate gets both the current counter value and the request
								// code stored for that app.
								Iterator<Map.Entry<String, UpdateMessage>> itor = needNotified
										.entrySet().iterator();
								while (itor.hasNext()) {
									Map.Entry<String, UpdateMessage> entryed = itor
											.next();
									Log.e("updateInfo", entryed.getValue()
											.getVersionCode());
									MessageNotification
											.getInstance()
											.notifyUpdate(
													baseContext,
													entryed.getValue(),
													UPDATE_REQCODE,
													updateCaches.get(entryed
															.getKey()).reqCode);
								}

							}
						}
						// 此处需要发送系统消息和更新信息
						if (!isBusiMsg) {
							// 对系统信息和更新信息进行包的释放(如果包的返回需要的话，就返回)
							if(reback.equalsIgnoreCase("1")){
								jni_socket_api.SendAckPacket(packId);
							}
							jni_socket_api.DestroyPacket(packId);
							message = null;
						} else {
							// 判断是否为新消息
							if (!hasNewMessage) {
								// Every message was a duplicate, so nothing is broadcast and no
								// client will confirm it; the packet is acked and freed here.
								jni_socket_api.SendAckPacket(packId);
								jni_socket_api.DestroyPacket(packId);
								message = null;
							} 
						}
						// Non-null only for a business packet with new messages; its native packet
						// stays alive until sendReceivePacket acks and destroys it.
						return message;
					}
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Case-insensitive linear scan; a null mid never matches, because equalsIgnoreCase(null) is
	 * false.
	 */
	private boolean isContain(List<String> msgIds, String mid) {
		boolean iscomtain = false;
		for (String temp : msgIds) {
			if (temp.equalsIgnoreCase(mid)) {
				iscomtain = true;
				break;
			}
		}
		return iscomtain;
	}

	/**
	 * Exact, case-sensitive match against "UP_MSG"; isSys and isBusiness below work the same way
	 * for their own type strings.
	 */
	private boolean isUpdate(String msgtype) {
		boolean isUpdate = false;
		if (msgtype.equals("UP_MSG")) {
			isUpdate = true;
		}
		return isUpdate;
	}

	private boolean isSys(String msgtype) {
		boolean isSys = false;
		if (msgtype.equals("SYS_MSG")) {
			isSys = true;
		}
		return isSys;
	}

	private boolean isBusiness(String msgtype) {
		boolean isBusiness = false;
		if (msgtype.equals("BUSI_MSG")) {
			isBusiness = true;
		}
		return isBusiness;
	}

	/**
	 * Builds one JHMessage whose content is the first element of its inner list, or "" when that
	 * list is empty. The busmsgIds parameter hides the field and receives whichever id list the
	 * caller passes, business or system/update. Only a non-blank id is recorded, and then the id
	 * lists are trimmed.
	 */
	private void parseMessages( MessagePacket mMessagePacket,
			String msgtype, String appid, List<String> msgs, String mid,
			List<String> busmsgIds) {
		JHMessage msgObj = new JHMessage();
		msgObj.setType(msgtype);
		msgObj.setAppId(appid);
		msgObj.setId(mid);
		msgObj.setContent(msgs.size() > 0 ? msgs.get(0) : "");
		mMessagePacket.addMsg(msgObj);
		if (mid!=null&&mid.trim().length() > 0) {
			busmsgIds.add(mid);
		}
		removeExpireMessage();
	}

}
