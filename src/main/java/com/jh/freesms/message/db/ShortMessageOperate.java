/*
 * Gives callers one singleton for reading, saving, marking and deleting short messages, whether
 * they live in the app's own database or in the system SMS store and call log. Reads query both
 * sources, join the lists and sort them by date; the session list is also merged per number
 * string. Writes are mostly handed to AppShortMessageDBOperate, SysMsgDbHelper, SMSManager or
 * CallManager. Multi-step deletes and read-marking run as transaction tasks on the app database's
 * DBExcutor, which receives any FinishDBTask. Every method uses the static context set by the
 * first getInstance call, so that call must come first.
 */
package com.jh.freesms.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.activity.MultiSessionActivity;
import com.jh.freesms.message.entity.ContactTouchTimeWithPhoe;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.local.LocalMessageDateDESC;
import com.jh.freesms.message.local.UnreadMessageDto;
import com.jh.freesms.message.local.call.CallManager;
import com.jh.freesms.message.local.sms.SMSManager;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.persistence.db.DBExcutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShortMessageOperate {

	/**
	 * Created once and then reused; there is no reset path.
	 */
	private static ShortMessageOperate shortMessageOperate = null;
	/**
	 * Holds the application context, not the caller's, and every method in this class reads it.
	 */
	private static Context context = null;

	private ShortMessageOperate(Context context) {
		super();
		ShortMessageOperate.context = context;
	}

	/**
	 * Only the first call's context is used. Later calls return the cached instance and ignore
	 * their argument.
	 */
	public static ShortMessageOperate getInstance(Context context) {
		if (shortMessageOperate == null) {
			synchronized (context) {
				if (shortMessageOperate == null)
					shortMessageOperate = new ShortMessageOperate(context.getApplicationContext());
			}
		}
		return shortMessageOperate;
	}

	/**
	 * Adds the app database's unread summary to the system SMS summary. If the app summary is
	 * null, the system one is returned as is, and that may also be null.
	 */
	public UnreadMessageDto getUnreadMessage() {
		UnreadMessageDto unMessage = AppShortMessageDBOperate.getInstance(context).getUnreadMessage();
		UnreadMessageDto sysMessage = SMSManager.getInstance(context).getUnreadMessage();
		if (unMessage == null) {
			unMessage = sysMessage;
		} else if (sysMessage != null) {
			// The merged result stays "single" only when both sides are single and have the same
			// non-null phone, compared without case. Any other combination clears the flag.
			if (unMessage.isSingle() && sysMessage.isSingle()) {
				if (unMessage.getPhone() != null && sysMessage.getPhone() != null) {
					if (unMessage.getPhone().equalsIgnoreCase(sysMessage.getPhone())) {
					} else {
						unMessage.setSingle(false);
					}
				} else {
					unMessage.setSingle(false);
				}
			} else {
				unMessage.setSingle(false);
			}
			// Example: app reports 2 unread from phone A and the system reports 3 from phone A,
			// giving single with count 5. If the system side were phone B, the count would still
			// be 5 but single would be false.
			unMessage.setCount(unMessage.getCount() + sysMessage.getCount());
		}
		return unMessage;
	}

	// 信息持久化到系统短信数据库里
	public void insertMessageToSys(Message message) {
		SysMsgDbHelper.getInstance(context).insertMessageToDb(message);
	}

	// 信息持久化到应用短信数据库里
	public void insertMessageToApp(Message message, InsertCallBack insertCallBack) {
		AppShortMessageDBOperate.getInstance(context).insertMessage(message, insertCallBack);
	}

	/**
	 * 多条数据存入数据库
	 */
	public void insertMessagesToApp(final List<Message> messages, final DBExcutor.FinishDBTask finishDBTask) {
		AppShortMessageDBOperate.getInstance(context).insertMessages(messages, finishDBTask, null);
	}

	// 更新Message的时间
	public void updateAppMessageDate(String messageId, long newDate) {
		// A null or empty id makes this a silent no-op instead of an update.
		if (messageId != null && messageId.length() != 0)
			AppShortMessageDBOperate.getInstance(context).updateMessageDate(messageId, newDate);
	}

	public void resetAppMessageAttribute(String messageId, long dateTime, int sendState) {
		// Unlike the two update methods around it, this one forwards messageId with no empty
		// check.
		AppShortMessageDBOperate.getInstance(context).resetMessageAttribute(messageId, dateTime, sendState);
	}

	// 更新Message的内容
	public void updateAppMessageContent(String content, String messageId) {
		if (messageId != null && messageId.length() != 0)
			AppShortMessageDBOperate.getInstance(context).updateMessageContent(content, messageId);
	}

	public void saveAttachMessageToApp(String content, int type, List<String> phones,
			InsertCallBack insertCallBack) {

		AppShortMessageDBOperate.getInstance(context).saveAttachMessage(content, type, phones, insertCallBack);
	}

	/**
	 * 根据消息id获取文字
	 */
	public MultiSessionActivity.MultiMessage getContentById(long id) {
		return AppShortMessageDBOperate.getInstance(context).getContentById(id);
	}

	/**
	 * 批量删除消息列表
	 */
	public void deleteMessageByIds(final List<Message> sids, final DBExcutor.FinishDBTask finishDBTask) {
		// Null or empty lists are skipped without scheduling a task, so finishDBTask is not handed
		// to the executor in that case.
		if (!ListUtil.isEmptyForList(sids)) {
			DBExcutor excutor = AppShortMessageDBHelper.getExcutor(context);
			excutor.excute(excutor.new TranctionTask(finishDBTask) {
				@Override
				public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
					for(Message message:sids){  
						// 协议号小于20的为系统短信或通话记录
						if (message.getProtocol() < 20) {
					       if(message.isSmsMessage()){
					    	    SMSManager.getInstance(context).deleteSMS(""+message.getId());
					       }else{
					    	   CallManager.getInstance(context).deleteCall(""+message.getId());
					       }
						} else {
							dbwriter.delete("appshortmessagetable", 
								"_id = ?", new String[]{""+message.getId()});
						}
					}
				}
			});
		}
	}

	/**
	 * 根据号码删除会话
	 */
	public void deleteSession(final String  phone){
		// No FinishDBTask is attached here, so callers cannot tell when the delete has run.
		DBExcutor excutor = AppShortMessageDBHelper.getExcutor(context);
		excutor.excute(excutor.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				// phone may hold several comma-separated numbers; it is split to find the system
				// thread. The app rows must match the whole string exactly in Cellphone.
				LocalMessageDateDESC.getInstance(context).deleteLocalMessage(phone,
						SmsMessageSender.getOrCreateThreadId(context, ListUtil.strToList(phone, ",")) + "");
				
				dbwriter.delete("appshortmessagetable", 
						"Cellphone = ?", new String[]{phone});
				
			}
		});
	}
	
	/**
	 * Handles each session on its own: one system delete by thread and one app-table delete per
	 * session. The batched overload below does not work this way.
	 */
	public void deleteSessionOld(final List<Session> sessions, final DBExcutor.FinishDBTask finishDBTask) {
		if (!ListUtil.isEmptyForList(sessions)) {
			DBExcutor excutor = AppShortMessageDBHelper.getExcutor(context);
			excutor.excute(excutor.new TranctionTask(finishDBTask) {

				@Override
				public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
					for (Session session: sessions) {
						String phone = ListUtil.list2String(session.getNumberList());
						LocalMessageDateDESC.getInstance(context).deleteLocalMessage(phone,
								SmsMessageSender.getOrCreateThreadId(context, ListUtil.strToList(phone, ",")) + "");
						
						dbwriter.delete("appshortmessagetable", 
								"Cellphone = ?", new String[]{phone});
					}
				}
			});
		}
	}
	
	
	public void deleteSession(final List<Session> sessions, final DBExcutor.FinishDBTask finishDBTask) {
		if (!ListUtil.isEmptyForList(sessions)) {
			DBExcutor excutor = AppShortMessageDBHelper.getExcutor(context);
			excutor.excute(excutor.new TranctionTask(finishDBTask) {

				@Override
				public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
					// Both lists grow together, one phone string and one thread id per kept
					// session, so they stay the same length.
					List<String> phones = new ArrayList<String>();
					List<String> threadIds = new ArrayList<String>();
					for (Session session : sessions) {
						List<String> nums = session.getNumberList();
						String PhoneStr = ListUtil.list2String(session.getNumberList());
						// Sessions whose joined number string is null or empty are skipped, and no
						// thread id is looked up for them.
						if (PhoneStr != null && PhoneStr.length() > 0) {
							phones.add(PhoneStr);
							threadIds.add(SmsMessageSender.getOrCreateThreadId(context, nums) + "");
						}
					}
					if (phones.size() > 0) {
						// Removes call-log entries for the collected numbers. The app rows are
						// then deleted in batches of up to 200 through deleteDBMessages.
						CallManager.getInstance(context).deleteCallsByPhone(phones, false);
						deleteDBMessages(phones,dbwriter);
					}

					if (threadIds.size() > 0) {
						// System SMS is deleted one thread at a time, after the call-log and
						// app-table deletes.
						for (String threadId : threadIds) {
							 SMSManager.getInstance(context).deleteSMSByThreadId(threadId);
						}
					}
					
	
				}
			});
		}
	}
	
	// 按每批200个号码分批删除
	private void deleteDBMessages(final List<String> phones ,SQLiteDatabase dbwriter ){
		// Builds OR'd Cellphone predicates so each DELETE binds at most 200 arguments. A failed
		// batch is printed and skipped, and the batches after it still run.
		if(phones!=null&&phones.size()>0){
			// Ceiling division. Example: 450 phones gives (450+199)/200 = 3 batches.
			int lentht = (phones.size()+199)/200;
			for(int i=0;i<lentht;i++){
				int size = 200;
				if(i==lentht-1){
					// The last batch takes whatever is left. For 450 phones that is 450 - 2*200 =
					// 50, so the batches are 200, 200 and 50.
					size = phones.size()-(lentht-1)*200;
				}
				StringBuffer buffer = new StringBuffer();
				String[] args = new String[size];
				for(int j=0;j<size;j++){
					buffer.append("Cellphone = ? ");
					// Batch i covers phones i*200 up to i*200+size-1; for 450 phones the third
					// batch reads indices 400 to 449.
					args[j] = phones.get(i*200+j);
					if(j!=size-1){
						buffer.append(" or ");
					}
					
				}
				try{
					dbwriter.delete("appshortmessagetable", buffer.toString(),args);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 保存发送的消息到数据库
	 */
	public void saveTextMessageToApp(final String content, final List<String> phones, List<SignAndNickEntity> nickEntities,
			final int messageType, final DBExcutor.FinishDBTask finishDBTask, final InsertCallBack insertCallBack) {
		AppShortMessageDBOperate.getInstance(context).saveTextMessage(content, phones, nickEntities, messageType,
				finishDBTask, insertCallBack);
	}


	/**
	 * 标记消息发送成功
	 */
	public void updateAppMessageState_success(String messageId) {
		AppShortMessageDBOperate.getInstance(context).updateMessageState_success(messageId);
	}
	
	
	public void updateAppMessageState_fail(String messageId) {
		AppShortMessageDBOperate.getInstance(context).updateMessageState_fail(messageId);
	}


	private void  updateAppMessagesIsRead_Read(String  phone,final DBExcutor.FinishDBTask finishDBTask ) {
		AppShortMessageDBOperate.getInstance(context).updateMessagesIsRead_Read(phone,finishDBTask);
	}
	
	private void  updateSysMessagesIsRead_Read(String  phone) {
		SysMsgDbHelper.getInstance(context).updateSmsDBsetSmsReadedByThreadId(SmsMessageSender.getOrCreateThreadId(context,ListUtil.strToList(phone, ","))+"");
	}

	/**
	 * 将会话标记为已读
	 */
	public void updateSessionIsRead_Read(final String phone, final DBExcutor.FinishDBTask finishDBTask) {

		DBExcutor excutor = AppShortMessageDBHelper.getExcutor(context);
		excutor.excute(excutor.new TranctionTask(finishDBTask) {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				ContentValues values = new ContentValues();
				System.out.println("更新已阅的号码："+phone);
				// Marks every app row whose Cellphone equals this exact string as read. The
				// matching system SMS thread is then marked inside the same task.
				values.put("IsRead", Constants.SMS_DB_READ_READED);
				dbwriter.update("appshortmessagetable", values,
						"Cellphone = ?", new String[] { phone });
				updateSysMessagesIsRead_Read( phone);
			}
		});

	}


	/**
	 * Returns sessions newest first. Each number string appears once, because app and system
	 * sessions for the same numbers are merged.
	 */
	public List<Session> getSessionList() {
		System.out.println("getSessionList 开始");
		List<Session> messages = new ArrayList<Session>();
		List<Session> sysMessageList = LocalMessageDateDESC.getInstance(context).getLocalMessage();
		System.out.println("getSessionList sysMessageList 系统记录："+sysMessageList.size());
		List<Session> appMyssageList = AppShortMessageDBOperate.getInstance(context).getLastSesssionList();
		System.out.println("getSessionList appMyssageList外边库："+appMyssageList.size());
		messages.addAll(appMyssageList);
		messages.addAll(sysMessageList);
		Session[] session = messages.toArray(new Session[0]);
		// Sorting comes before merging, so the entry kept for each key is always the newest one.
		Arrays.sort(session, new SessionDateComparators());
		messages.clear();
		messages.addAll(Arrays.asList(session));

		HashMap<String, Session> temp_hashMap = new HashMap<String, Session>();

		// 合并相同号码的会话，保留最新的一条
		for (Iterator<Session> iterator = messages.iterator(); iterator.hasNext();) {
			Session session_iter = (Session) iterator.next();
			String key = ListUtil.list2String(session_iter.getNumberList());
			// The key is the session's joined number list, so the same numbers in another order
			// give a separate key.
			if (!temp_hashMap.containsKey(key)) {
				temp_hashMap.put(key, session_iter);
			} else {
				iterator.remove();
				int read = session_iter.getRead();
				// The kept session becomes unread if any dropped duplicate is unread. It is never
				// switched back to read.
				if (Constants.SMS_DB_READ_UNREAD == read) {
					temp_hashMap.get(key).setRead(Constants.SMS_DB_READ_UNREAD);
				}
				int sum = session_iter.getMessageSum();
				// Message counts add up. Example: an app session with 3 and a system session with
				// 5 for the same key give 8.
				temp_hashMap.get(key).setMessageSum(sum + temp_hashMap.get(key).getMessageSum());
			}

		}
		System.out.println("getSessionList return messages"+messages.size());
		return messages;
	}

	/**
	 * Builds a map from phone to latest contact time across app messages, system SMS and calls. If
	 * anything throws, the trace is printed and null is returned instead of a map.
	 */
	public HashMap<String, Long> getAllContactsLatestTouchTime() {
		

		try{
		List<ContactTouchTimeWithPhoe> contactTimes = new ArrayList<ContactTouchTimeWithPhoe>();
		  HashMap<String, Long> maps= new HashMap<String, Long>();
		List<ContactTouchTimeWithPhoe> smsLatestTime = SMSManager.getInstance(context).getLatestSmsTime();
		List<ContactTouchTimeWithPhoe> callLatestTime = CallManager.getInstance(context).getLatestCallTime();
		// New entries are appended to the list returned by the app database, so that list is
		// changed in place.
		List<ContactTouchTimeWithPhoe> InteractionLatestTime = AppShortMessageDBOperate.getInstance(context)
					.getAppSysLatestTime();
		InteractionLatestTime.addAll(smsLatestTime);
		InteractionLatestTime.addAll(callLatestTime);

		Collections.sort(InteractionLatestTime, new Comparator<ContactTouchTimeWithPhoe>() {
			public int compare(final ContactTouchTimeWithPhoe o1, final ContactTouchTimeWithPhoe o2) {
				// Negating compareTo puts the newest dates first, so the first entry seen for a
				// phone holds its latest time.
				return -o1.getDate().compareTo(o2.getDate());
			}
		});

		for(int k=0;k<InteractionLatestTime.size();k++){
			System.out.println("号码："+InteractionLatestTime.get(k).getPhone()+",时间："+InteractionLatestTime.get(k).getDate());
		}
		
		for (Iterator<ContactTouchTimeWithPhoe> iterator = InteractionLatestTime.iterator(); iterator
					.hasNext();) {
				ContactTouchTimeWithPhoe contact = (ContactTouchTimeWithPhoe) iterator.next();
				Long timestamp = (Long) contact.getDate();
				String PhoneNum = (String) contact.getPhone();
				// Later, older entries for a phone already in the map are dropped, and only the
				// map is returned.
				if (!maps.containsKey(PhoneNum)) {
					maps.put(PhoneNum, timestamp);
				} else {
					iterator.remove();
				} 	

			}

		return maps;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns the conversation oldest first, joining app and system messages. cancelFlag must not
	 * be null.
	 */
	public List<Message> getMessageByPhone(String phone,  MultiSessionActivity.CancelFlag cancelFlag)
	{
		System.out.println("开始 getMessageByPhone ");
		List<Message> allMessageList = new ArrayList<Message>();
		List<Message> appMessageList = AppShortMessageDBOperate.getInstance(context).getMessageByphone(phone,cancelFlag );
		
		if(appMessageList!=null){
			System.out.println("appmessage"+appMessageList.size());
		}else{
			System.out.println("appmessage null");
		}
		int size = appMessageList!=null ? appMessageList.size():0;
		
		// Checked between the two queries. Once cancelled, an empty list comes back and the system
		// store is not read.
		if(cancelFlag.cancel){
			return allMessageList;
		}
				
		List<Message> sysMessages = LocalMessageDateDESC.getInstance(context).getLocalMessage(phone);
		if(sysMessages!=null){
		    System.out.println("sysMessages"+sysMessages.size());
		}else{
			System.out.println("sysMessages null");
		}
		
		if (appMessageList != null)
			allMessageList.addAll(appMessageList);
		if (sysMessages != null)
			allMessageList.addAll(sysMessages);
		Message[] message = allMessageList.toArray(new Message[0]);
		// MessageDateComparators sorts by ascending date, the reverse of the session order.
		Arrays.sort(message, new MessageDateComparators());
		List<Message> resultMessageList = new ArrayList<Message>();
		resultMessageList.addAll(Arrays.asList(message));
		return resultMessageList;
	}

	/**
	 * Same join and ascending sort as getMessageByPhone, over all messages and with no cancel
	 * check.
	 */
	public List<Message> getAllMessages()
	{
		System.out.println("开始 getAllMessages ");
		List<Message> allMessageList = new ArrayList<Message>();
		List<Message> appMessageList = AppShortMessageDBOperate.getInstance(context).getAllMessages();
		if(appMessageList!=null){
			System.out.println("appAllMessages"+appMessageList.size());
		}else{
			System.out.println("appAllMessages null");
		}
		
		int size = appMessageList!=null ? appMessageList.size():0;
		
		List<Message> sysMessages = LocalMessageDateDESC.getInstance(context).getAllSysMessageShort();
		if(sysMessages!=null){
		    System.out.println("sysallMessages"+sysMessages.size());
		}else{
			System.out.println("sysallMessages null");
		}
		
		if (appMessageList != null)
			allMessageList.addAll(appMessageList);
		if (sysMessages != null)
			allMessageList.addAll(sysMessages);
		Message[] message = allMessageList.toArray(new Message[0]);
		Arrays.sort(message, new MessageDateComparators());
		List<Message> resultMessageList = new ArrayList<Message>();
		resultMessageList.addAll(Arrays.asList(message));
		return resultMessageList;
	}
	

	/**
	 * Descending by date: a larger date returns -1, so newer sessions come first.
	 */
	class SessionDateComparators implements Comparator<Session> {
		public int compare(final Session o1, final Session o2) {
			return (o1.getDate() > o2.getDate() ? -1 : (o1.getDate() < o2.getDate() ? 1 : 0));
		}
	}

	/**
	 * Ascending by date: a smaller date returns -1, so older messages come first.
	 */
	class MessageDateComparators implements Comparator<Message> {
		public int compare(final Message o1, final Message o2) {
			return (o1.getDate() > o2.getDate() ? 1 : (o1.getDate() < o2.getDate() ? -1 : 0));
		}
	}
	
}
