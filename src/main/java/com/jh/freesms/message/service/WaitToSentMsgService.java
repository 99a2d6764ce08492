/*
 * Android service that drains a queue of outgoing messages in batches on one background thread.
 * Each run reads a batch and sends every message that has an address through SMSSender. It stores
 * that message twice, first under the thread of its receiver list and then under the thread of its
 * own number. It deletes the batch from the queue by id and submits itself again. A run that finds
 * an empty batch stops the service. onCreate prepares the stores and executor that onStart and
 * every run depend on.
 */
package com.jh.freesms.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jh.freesms.message.controller.SMSSender;
import com.jh.freesms.message.db.ShortMessageOperate;
import com.jh.freesms.message.db.SysSendMessageTempOperater;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public  class WaitToSentMsgService extends Service {
	
	
	/**
	 * Single-thread executor, so runs never overlap and each resubmission waits until the current
	 * run ends.
	 */
	public ExecutorService threads;
	
	private static final int REPEAT_GET_MESSAGE = 0x1;
	
	/**
	 * Temporary queue of messages waiting to be sent.
	 */
	private SysSendMessageTempOperater tempDb;
	/**
	 * Message store the sent messages are recorded in.
	 */
	private ShortMessageOperate shortDb;
	
	
	/**
	 * Set by getWaittingMessage and read right after it in the same run, both on the executor
	 * thread.
	 */
	private boolean isHasMessageInDatebase = false;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	
	@Override
	public void onCreate() {
		tempDb = SysSendMessageTempOperater.getInstance(this);
		shortDb = ShortMessageOperate.getInstance(this);
		
		// The executor is created once per instance; onDestroy clears it again.
		if (threads == null) {
			threads= Executors.newSingleThreadExecutor();
		}
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Every start request queues one more run; extra runs just find an empty batch and stop.
		threads.execute(sendMessage);
	}
	
	
	/**
	 * Reads the next batch of waiting messages and records whether any were found.
	 */
	private List<Message> getWaittingMessage(SysSendMessageTempOperater db) {
		List<Message> msg = db.get100Messages();
		if ((msg != null)&&(msg.size()>0)) {
			isHasMessageInDatebase = true;
		}else {
			
			isHasMessageInDatebase = false;
		}
		return msg;
	}
	
	
	/**
	 * Removes a sent message from the temporary queue.
	 * @param threadId
	 */
	private void deleteSentMessage(String threadId) {
		tempDb.deleteMessageById(threadId);
	}
	
	
	private void insertIntoLocalDatebase(List<Message> msg) {
		for (Message message : msg) {
			shortDb.insertMessageToSys(message);
		}
	}
	
	
	private void insertIntoLocalDatebaseBySingleThread(List<Message> msg) {
		for (Message message : msg) {
			shortDb.insertMessageToSys(message);
		}
	}
	
	/**
	 * Sends the queued messages, stores each one in both its group thread and
	 * its single-recipient thread, removes them from the queue and reschedules
	 * itself until the queue is empty, then stops the service.
	 */
	private Runnable sendMessage = new Runnable() {
		
		@Override
		public void run() {
			try {
			List<Message> message = getWaittingMessage(tempDb);
			List<Message>	newMessageList = new ArrayList<>();
			newMessageList.addAll(message);
			
			// Caches thread ids by recipient list / number
			HashMap<String, Long> keyvalue1 = new HashMap<String, Long>();
			
			if (isHasMessageInDatebase) {
				
				for (Message messageThings : newMessageList) {
					
					String number = messageThings.getAddress();
					String msgBody = messageThings.getBody();
					
							// Messages without an address are neither sent nor stored, yet the
							// loop below still deletes them from the queue.
							if (number != null) {
								SMSSender.sendSMS(WaitToSentMsgService.this, number, msgBody);
								
								  String receiver_massStr = messageThings.getReceiver_mass();
								  long massThreadId;
								 if (!keyvalue1.containsKey(receiver_massStr)) {
									

									System.out.println("\u670d\u52a1\u4e2d\u7684\u5f97\u5230\u7684\u63a5\u6536\u4eba\uff1a"+ receiver_massStr);
									
									 massThreadId = SmsMessageSender.getOrCreateThreadId(
												WaitToSentMsgService.this,
												ListUtil.strToList(receiver_massStr, ","));
									 
									 
									System.out.println("\u6839\u636e\u63a5\u6536\u4eba \u63d2\u5165\u7fa4\u53d1massThreadId threadId"+massThreadId);
										keyvalue1.put(receiver_massStr, massThreadId);
									
								}else {
									massThreadId = keyvalue1.get(receiver_massStr);
								}
											
										
									// The same object is stored twice, so this insert must happen
									// before the thread id is replaced by the single-recipient
									// one.
									messageThings.setThreadId(massThreadId);
									System.out.println("\u670d\u52a1\u63d2\u5165\u7fa4\u53d1massThreadId\uff1a"+massThreadId);
									
									ShortMessageOperate.getInstance(WaitToSentMsgService.this).insertMessageToSys(messageThings);
								
								 long singleThreadId;
								 if (keyvalue1.containsKey(number)) {
									 singleThreadId  = keyvalue1.get(number);
									
								}else {
									singleThreadId   = SmsMessageSender.getOrCreateThreadId(
										WaitToSentMsgService.this,
										ListUtil.strToList(number, ","));
									keyvalue1.put(number, singleThreadId);
								}
								 messageThings.setThreadId(singleThreadId);
								 System.out.println("\u670d\u52a1\u63d2\u5165\u5355\u53d1singleThreadId\uff1a"+singleThreadId);
								 
								 ShortMessageOperate.getInstance(WaitToSentMsgService.this).insertMessageToSys(messageThings);
								 
								 }
					
								
						}
				
						// Remove the handled messages from the queue
						for (Message messageId : message) {
							// Deletes every message of the batch with a non-null id, whether or
							// not it was sent.
							Long threadIds = messageId.getId();
							if (threadIds != null) {
								deleteSentMessage(threadIds+"");
								System.out.println("\u5220\u9664id\uff1a"+threadIds);
							}
						}
					
					// Loops batch after batch until a fetch comes back empty.
					threads.execute(sendMessage);
					
				}else {
					
					System.err.println("\u505c\u6b62\u670d\u52a1");
					// Stopping leads to onDestroy, which shuts down the executor.
					stopSelf();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	
	@Override
	public void onDestroy() {
		
		if (threads != null) {
			// Queued runs may still finish, but no new runs are accepted.
			threads.shutdown();
			threads = null;
		}
		super.onDestroy();
	}
}
