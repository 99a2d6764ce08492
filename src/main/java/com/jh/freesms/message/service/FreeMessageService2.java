/*
 * Sends outgoing messages to an HTTP service on a background thread and reports the results back
 * to the main thread. onStartCommand hands each intent to a HandlerThread, whose ServiceHandler
 * either gathers the queued rows for one thread and date from the system SMS store or unpacks a
 * MessageDTO, then calls sendMessage. sendMessage maps the protocol number to message and content
 * types, serializes the request to JSON and posts it up to three times. It then moves the rows to
 * folder 2 on success or folder 5 on failure. Each outcome goes to mProgressHandler, which
 * forwards it to the OnSendSmsListener held by SessionManager.
 */
package com.jh.freesms.message.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.dto.MessageContentTypeEnumSerializer;
import com.jh.freesms.message.dto.MessageInfoDTO;
import com.jh.freesms.message.dto.MessageInfoDTOSerializer;
import com.jh.freesms.message.dto.MessageTypeEnum;
import com.jh.freesms.message.dto.MessageTypeEnumSerializer;
import com.jh.freesms.message.framework.MessageDTO;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnSendSmsListener;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.receiver.SmsReceiver;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FreeMessageService2 extends Service {
	public static final String ACTION_SEND_MESSAGE = "com.android.freesms.SEND_MESSAGE";
	public static final String ACTION_SEND_QUNFAGEXIN = "com.android.freesms.QUNFA_GEXIN";
	private static final String TAG = "FreeMessageService";
	public static final Uri ALL_SMS_URI = Uri.parse("content://sms");
	public static final Uri QUEUED_SMS_URI = Uri.parse("content://sms/queued");
	/**
	 * Used for two things: the default when the thread_id or date extra is missing, and the arg1
	 * failure flag sent to listeners.
	 */
	private static final int DEFULT_INTENT_VALUE = -1;
	/**
	 * Server replies compared in sendMessage: "100" means accepted, and "102" on the last attempt
	 * sets the result flag to 2.
	 */
	private static final String SEND_MSG_SUCCESS_FLAG = "100";
	private static final String SEND_MSG_NO_GOLD_FLAG = "102";
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	private final int kilo = 1024;
	private final String utf8 = "utf-8";
    private InetSocketAddress isa = null;
    private String message = "";

	/**
	 * LocalBinder lets a client in the same process get this service instance directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public FreeMessageService2 getService() {
			return FreeMessageService2.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("----- onBind---------");
		return mBinder;
	}

	public FreeMessageService2() {
	}

	@Override
	public void onCreate() {
		System.out.println("----- onCreate---------");
		super.onCreate();

		// Background-priority thread. Intents are handled one after another on its looper, which
		// keeps sending work off the main thread.
		HandlerThread thread = new HandlerThread(TAG,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	private void handleSendMessage(long threadId, long date) {
		sendFirstQueuedMessage(threadId, date);
	}
	
	/**
	 * Ignores intents whose extra is missing or is not a MessageDTO. The DTO's ids are passed
	 * through unchanged, so when they are null, operateSendSuccessData matches rows by address and
	 * protocol instead.
	 */
	private void handleSendGexinMessage(Intent intent){
		Serializable object = intent.getSerializableExtra("MessageDTO");
		if (object != null && object instanceof MessageDTO) {
			MessageDTO msgDto = (MessageDTO) object;
			DictionaryMap<String, List<KeyValuePair<String, String>>> mlist = msgDto.getPlaceholderList();
			sendMessage(this, Arrays.asList(msgDto.getAddress()), msgDto.getBody(), msgDto.getDate(), msgDto.getThreadId(), msgDto.getIds(), msgDto.getProtocol(), mlist);
		}
	}

	/**
	 * Merges every queued row for one thread and send time into a single multi-recipient send.
	 * Each row adds its normalized address and its id, while body, date and protocol are
	 * overwritten, so the values of the last row are the ones sent. The cursor is closed in
	 * finally, including on the early return for zero rows.
	 */
	private synchronized void sendFirstQueuedMessage(long theThreadId, long theDate) {
		String denghao = " = '";
		String where = new StringBuilder().append(" thread_id").append(denghao).append(theThreadId).append("' AND ").append("date").append(denghao).append(theDate).append("' ").toString();

		AppLog.d(TAG, "where=" + where);
		Cursor c = getContentResolver().query(QUEUED_SMS_URI, null, where, null, " date ASC"); 
		List<String> addresss = new ArrayList<String>();
		List<Long> ids = new ArrayList<Long>();

		if (c != null) {
			try {
				String msgText = null;
				int protocal = 21;
				long date = System.currentTimeMillis();

				if (c.getCount() < 1) {
					return;
				}

				while (c.moveToNext()) {

					msgText = c.getString(c.getColumnIndex("body"));
					String address = c.getString(c.getColumnIndex("address"));
					date = c.getLong(c.getColumnIndex("date"));
					protocal = Integer.parseInt(c.getString(c.getColumnIndex("protocol")));
					int msgId = c.getInt(c.getColumnIndex("_id"));

					addresss.add(NumberUtil.getRealNumber(address));
					ids.add((long) msgId);

					AppLog.d(TAG, "address=" + address);
				}

				// With no network, each row is moved to folder 5 and a failure (arg1 -1) is
				// posted. arg2 stays 0, so the listener gets the non-timing callbacks.
				if (NetWorkUtils.checkNetworkAvailable()) {
					if (ids != null) {
						SysMsgDbHelper.getInstance(getApplicationContext()).addMessageToOutBoxUri(ids);
					}

					// A RuntimeException that escapes here is only logged, and no result is posted
					// for this send.
					try {
						AppLog.d(TAG, "protocal=" + protocal + " date=" + date + " address=" + addresss.get(0));
						sendMessage(getApplicationContext(), addresss, msgText, date, theThreadId, ids, protocal, null);
					} catch (RuntimeException e) {
						AppLog.e(TAG, "sendFirstQueuedMessage: failed to send message , caught ");
					}
				}else{
					AppLog.e(TAG, "the net is bad /");
					Message message = mProgressHandler.obtainMessage();
					message.arg1 =DEFULT_INTENT_VALUE;		
					if (ids != null) {
						for (long id : ids) {
							SysMsgDbHelper.getInstance(getApplicationContext()).moveMessageToFolder(this, ContentUris.withAppendedId(ALL_SMS_URI, id), 5);
						}
					}				
					
					Bundle b = new Bundle();
					b.putString("body", msgText);
					message.setData(b);
					message.obj = addresss;
					
					mProgressHandler.sendMessage(message);
				}

			} finally {
				c.close();
			}
		}
	}
	
	/**
	 * Synchronized like sendFirstQueuedMessage, so on one service instance only one of the two
	 * runs at a time.
	 */
	private synchronized void sendMessage(Context context, List<String> addresss, final String body, long date, long theThreadId, List<Long> ids, int protocal, DictionaryMap<String, List<KeyValuePair<String, String>>> list) {
		MessageInfoDTOSerializer req = new MessageInfoDTOSerializer();
		final MessageInfoDTO infoDTO = new MessageInfoDTO();	
		infoDTO.setContent(body);
		infoDTO.setToUsers(addresss);
		
		// Protocols 21 to 29 go as app messages. 21, 26 and 27 are text, 22 is a business card, 23
		// a picture and 24 audio; 25, 28 and 29 leave the content type unset.
		if(protocal > 20 && protocal < 30){
			infoDTO.setMessageType(MessageTypeEnum.Message);
			if(protocal == 21 || protocal == 27 || protocal == 26){
				infoDTO.setContentType(MessageContentTypeEnum.Text);
			}else if(protocal == 23){
				infoDTO.setContentType(MessageContentTypeEnum.Picture);
			}else if(protocal == 24){
				infoDTO.setContentType(MessageContentTypeEnum.Audio);
			}else if(protocal == 22){
				infoDTO.setContentType(MessageContentTypeEnum.BusinessCard);
			}			
			AppLog.d(TAG, "底层以消息方式发送 protocal=" + protocal);
		}else{
			infoDTO.setMessageType(MessageTypeEnum.SMS);	
			
			if(protocal == 32){
				infoDTO.setContentType(MessageContentTypeEnum.Text);
				List<String> lists=new ArrayList<String>();
		        for(long idid:ids){
		        	com.jh.freesms.message.framework.Message msg = new com.jh.freesms.message.framework.Message();
		        	msg.setId(idid);
		        	lists.add(NumberUtil.getMessageCode(msg));
		        }
				infoDTO.setTimingCode(lists);
			}else if(protocal == 33){
				infoDTO.setContentType(MessageContentTypeEnum.Picture);
			}else if(protocal == 34){
				infoDTO.setContentType(MessageContentTypeEnum.Audio);
			}else if(protocal == 35){
				infoDTO.setContentType(MessageContentTypeEnum.BusinessCard);
			}else{
				infoDTO.setContentType(MessageContentTypeEnum.Text);
			}
			
			AppLog.d(TAG, "底层以个信方式发送 protocal:" + protocal);
		}		
		// Placeholder data comes only from the MessageDTO path; the queued path passes null.
		if(list!=null){
			infoDTO.setPlaceholderList(list);
		}
		
		// The send time goes into the request as its timing value.
		Date date2 = new Date();
		date2.setTime(date);
		infoDTO.setTiming(date2);
		List<MessageInfoDTO> sendList = new ArrayList<MessageInfoDTO>();
		sendList.add(infoDTO);
		
		// The enum serializers are handed to GsonUtil so both enum fields are written in the form
		// the server expects.
		HashMap<Type, Object> map = new HashMap<Type, Object>();
		map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
		map.put(MessageContentTypeEnum.class, new MessageContentTypeEnumSerializer());
		
		try {
			req.setUserId(MsgLoginPresenter.getUserId());
			req.setMs(sendList);
			String allJson = GsonUtil.format(req, map);
			AppLog.d("HttpClientHelper", "allJson="+allJson);
			if(ids!=null){
				SysMsgDbHelper.getInstance(getApplicationContext()).addMessageToOutBoxUri(ids);
			}else{
				AppLog.e(TAG, "uris is null");
			}
			String returnMes1 = HttpClientHelper.request("http://contact.messaging.example/ContactService.svc/SendMessages", allJson,null);
			AppLog.d(TAG, "returnMes1 =  "+returnMes1);
			AppLog.e("sendtestok", "returnMes1="+returnMes1+"   body="+body);
			
			// Success requires the reply to equal "100". Any other reply, including an empty one,
			// triggers another identical request, up to three in total.
			if(!TextUtils.isEmpty(returnMes1) && returnMes1.equals(SEND_MSG_SUCCESS_FLAG)){
				//返回成功标志
				operateSendSuccessData(addresss, ids, body, date, theThreadId, protocal);			
			}else{
				//第一次发送失败，尝试重新发送
				String returnMes2 = HttpClientHelper.request("http://contact.messaging.example/ContactService.svc/SendMessages", allJson,null);
				if(!TextUtils.isEmpty(returnMes2)&&returnMes2.equals(SEND_MSG_SUCCESS_FLAG)){
					//重新发送返回成功标志
					operateSendSuccessData(addresss, ids, body, date, theThreadId, protocal);
				}else{
					String returnMes3 = HttpClientHelper.request("http://contact.messaging.example/ContactService.svc/SendMessages", allJson,null);
					if(!TextUtils.isEmpty(returnMes3)&&returnMes3.equals(SEND_MSG_SUCCESS_FLAG)){
						//补发送返回成功标志
						operateSendSuccessData(addresss, ids, body, date, theThreadId, protocal);
					}else{
						
						// Only the third reply is checked for "102". Replies "500", "500", "102"
						// give flag 2, while "102", "500", "500" give -1.
						Message message = mProgressHandler.obtainMessage();
						//3次尝试发送后 失败不可恢复
						if(!TextUtils.isEmpty(returnMes3)&&returnMes3.equals(SEND_MSG_NO_GOLD_FLAG)){
							message.arg1 =2;
						}else{
							message.arg1 =DEFULT_INTENT_VALUE;
						}
									
						// Failed rows are moved to folder 5 before the listener is told.
						if (ids != null) {
							for (long id : ids) {
								SysMsgDbHelper.getInstance(getApplicationContext()).moveMessageToFolder(this, ContentUris.withAppendedId(ALL_SMS_URI, id), 5);
							}
						}
						Bundle b = new Bundle();
						b.putString("body", body);
						message.setData(b);
						message.obj = addresss;
						
						mProgressHandler.sendMessage(message);
					}
				}
				
			}
			

		} catch (Exception e) {
			// Any exception, including one from an HTTP request, ends the send here with a stack
			// trace, and no result is posted to the listener.
			e.printStackTrace();
		}

	}
	
	/**
	 * With ids, each row is moved to folder 2 unless the protocol is 32, whose rows are left where
	 * they are. Without ids, rows are matched by each address together with the protocol.
	 */
	public void operateSendSuccessData(List<String> addresss, List<Long> ids, String body, long date, long theThreadId,int protocal ){
		if (ids != null) {
			if(protocal==32){
			}else{
				for (long id : ids) {
					SysMsgDbHelper.getInstance(getApplicationContext()).moveMessageToFolder(this, ContentUris.withAppendedId(ALL_SMS_URI, id),2);
				}
			}
		}else {
		
			for(String address : addresss){
				String wherePhoth = "address = '" + address + "' AND protocol = '" + protocal + "'";
				SysMsgDbHelper.getInstance(getApplicationContext()).moveMessageToFolder(this, wherePhoth,2);
			}
		
		}
		
		// The success message carries no bundle, so the handler reads a null body. arg2 carries
		// the protocol so that timing sends get the timing callback.
		Message message = mProgressHandler.obtainMessage();
		message.arg1 =1;
		message.arg2 = protocal;
		message.obj = addresss;
		mProgressHandler.sendMessage(message);
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that created the
	 * service, Android's main thread. Results from the worker thread therefore reach the listeners
	 * there.
	 */
	private Handler mProgressHandler = new Handler() {
		@SuppressWarnings({  "deprecation" })
		public void handleMessage(Message msg) {

			List<String> numbers = (List<String>) msg.obj;
			int flag = msg.arg1;
			int protocol = msg.arg2;
			
			int wt = msg.what;
			final String body = msg.getData().getString("body");
			// The senders here never set what, so it stays 0 from obtainMessage and every result
			// is forwarded.
			if (wt == 0) {
			
				OnSendSmsListener listener = SessionManager.getInstance().getOnSendSmsListener();
				if (listener != null){
					// Protocol 32 reports through the timing callback with the body. Other
					// protocols call both onSendSmsResult overloads, one without the body and one
					// with it.
					if(protocol == 32){
						listener.onSendTimingSmsResult(numbers.toArray(new String[numbers.size()]), body, flag);
					}else{
						listener.onSendSmsResult(numbers.toArray(new String[numbers.size()]), flag);
						listener.onSendSmsResult(numbers.toArray(new String[numbers.size()]), body, flag);
					}
					AppLog.d(TAG, "listener.onSendSmsResult() is ok");
				} else {
					AppLog.e(TAG, "OnSendSmsListener is null: numbers=" + numbers);
				}
			}
		}

		

	};

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("----- onStart---------");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is queued to the background handler together with its start id, so the start
		// can be released once the intent is handled.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		// START_NOT_STICKY: after the process is killed, the system does not restart the service
		// to redeliver an interrupted send.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Posts under notification id 0, with tab shown after "Message:".
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(String tab) {
		System.out.println("shownotification=====" + tab);
		NotificationManager barmanager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		Notification msg = new Notification(
				android.R.drawable.stat_notify_chat, "A Message Coming!",
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(
				FreeMessageService2.this, 0, new Intent(
						FreeMessageService2.this, FreeMessageService2.class),
				PendingIntent.FLAG_ONE_SHOT);
		msg.setLatestEventInfo(FreeMessageService2.this, "Message", "Message:"
				+ tab, contentIntent);
		barmanager.notify(0, msg);
	}

	/**
	 * Broadcasts msg under the "msg" extra.
	 */
	private void sendMsg(String msg) {
		Intent intent = new Intent("com.archfree.demo.msg");
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// finishStartingService is called for every message with its start id, even when the
			// intent is null.
			int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;
			if (intent != null) {
				String action = intent.getAction();
				long threadId = intent.getLongExtra("thread_id", DEFULT_INTENT_VALUE);
				long date = intent.getLongExtra("date", DEFULT_INTENT_VALUE);
				AppLog.d(TAG, "action=" + action);
				intent.getIntExtra("errorCode", 0);
				if (ACTION_SEND_MESSAGE.endsWith(action)) {
					handleSendMessage(threadId, date);
				}else if(ACTION_SEND_QUNFAGEXIN.equals(action)){
					handleSendGexinMessage(intent);
				}
			}
			SmsReceiver.finishStartingService(FreeMessageService2.this,
					serviceId);
		}
	}
}
