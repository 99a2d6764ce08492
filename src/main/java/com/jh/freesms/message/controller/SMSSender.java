/*
 * Sends plain SMS through the platform SmsManager, records each sent message in the system SMS
 * content provider, and then reports the saved row id to SendController listeners through
 * insertSuccess. One shared instance is created on the first getInstance call. Multi-recipient
 * text goes to SysSendMessageTempOperater with an InsertText callback, which forwards the inserted
 * id to SendController. Single-recipient text has its placeholders filled by ContentProcessor and
 * is then sent and saved directly through sendAndSaveSms.
 */
package com.jh.freesms.message.controller;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.db.InsertCallBack;
import com.jh.freesms.message.db.SysSendMessageTempOperater;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SMSSender implements ISender {

	/**
	 * Lazily created by getInstance; it keeps the Context from the first call, and contexts passed
	 * on later calls are ignored.
	 */
	private static SMSSender instance;
	private Context context;
	private SMSSender(Context context) {
		this.context = context;
	}
	
	public static SMSSender getInstance(Context context) {
		if (instance == null) {
			synchronized (SMSSender.class) {
				if (instance == null) {
					instance = new SMSSender(context);
				}
			}
		}
		return instance;
	}
	
	@Override
	public void resendMessage(Message message, String receiver) {

	}

	@Override
	public void sendImage(String filePath, final String receiver) {

	}

	@Override
	public void sendAudio(String filePath, final String receiver) {

	}

	@Override
	public void sendCard(ContactCardBean cardBean, final String receiver) {

	}

	@Override
	public void sendImage(String filePath, final List<String> receivers) {

	}

	@Override
	public void sendAudio(String filePath, final List<String> receivers) {

	}

	@Override
	public void sendCard(ContactCardBean cardBean, final List<String> receivers) {

	}

	/**
	 * A null or empty address list sends nothing. More than one address goes to the temp-table
	 * path, and exactly one address is sent at once.
	 */
	@Override
	public void sendText(final List<String> addresss, final CharSequence body, long id,
			final List<Long> thread_id, final List<SignAndNickEntity> entitys) {
		body.toString();
		if(addresss != null){
			if(addresss.size()>1){
				// The InsertText gets a null chained callback, so SendController is the only party
				// told about the insert.
				SysSendMessageTempOperater.getInstance(context).saveMessage(addresss, body, entitys, new InsertText(body.toString(), addresss, null,entitys)); 
			}else if(addresss.size() == 1){
				String bodyStr ="";
				// Only the first entity's nickname and signature are used; with no entities, both
				// placeholders are replaced by empty strings.
				if(entitys!=null&&entitys.size()>0){
				   bodyStr =ContentProcessor.getInstance().replaceContent(body.toString(), entitys.get(0).getNickName(), entitys.get(0).getSignName());
				}else{
					bodyStr =ContentProcessor.getInstance().replaceContent(body.toString(),"","");
				}
				sendText(addresss.get(0), bodyStr);
			}
		}
		
	}

	@Override
	public void sendText(String address, String body) {
       sendAndSaveSms(context, address, body);
	}

	@Override
	public void resendMessage(Message message, List<String> receivers, List<SignAndNickEntity> entitys) {

	}
	
	/**
	 * Sends first, then writes the sent row, then notifies listeners with that row id. The body
	 * travels in insertSuccess's third argument.
	 */
	public static void sendAndSaveSms(Context context,String phonenumber, String msgBody) {
		SMSSender.sendSMS(context, phonenumber, msgBody);
		long msgId =saveIntoLocalDatabase(context, phonenumber, msgBody);
		List<String> receivers = new ArrayList<String>();
		receivers.add(phonenumber);
		SendController.getInstance().insertSuccess(receivers, msgId, msgBody); //保存本地后直接回调
	}
	/**
	 * Bodies over 70 characters are split by divideMessage, and each part goes out in its own
	 * sendTextMessage call, for example a 71-character body. Every part shares one PendingIntent
	 * wrapping an empty Intent as the sent intent, and no delivery intent is given.
	 */
	public static void sendSMS(Context context,String phonenumber, String msgBody){
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);  
		SmsManager msg=SmsManager.getDefault();
		if(msgBody.length()>70){ //分段发送
			List<String> msgs = msg.divideMessage(msgBody);
			for (String string : msgs) {
				msg.sendTextMessage(phonenumber, null, string, pendingIntent, null);
			}
		}else{
			msg.sendTextMessage(phonenumber, null, msgBody, pendingIntent, null);
		}
		
	}
	
	/**
	 * @param context
	 * @param phonenumber
	 * @param msgBody
	 * @return id of the inserted row
	 */
	public static long saveIntoLocalDatabase(Context context,String phonenumber, String msgBody) {
		ContentValues values=new ContentValues();
		//保存到手机本地短信数据库
		values.put("address",phonenumber);  //收件人电话号码
		List<String> phones = new ArrayList<String>();
		phones.add(phonenumber);
		// The thread id is looked up, or created, for a conversation containing just this one
		// number, so the row joins that number's thread.
		values.put("thread_id", SmsMessageSender.getOrCreateThreadId(context, phones));
		values.put("body",msgBody); //短信息内容
		values.put("date",System.currentTimeMillis());//发送时间
		values.put("read", Constants.SMS_DB_READ_READED);//是否阅读
		values.put("protocol",11);
		values.put("type", 2);//MESSAGE_TYPE_SENT
		Uri uri = context.getContentResolver().insert(
				Uri.parse("content://sms"), values);
		// The new row's id is the last path segment of the Uri returned by the insert.
		return ContentUris.parseId(uri);
	}
	
	/**
	 * Carries the text and receivers of a mass send until the temp table reports the inserted id.
	 */
	private class InsertText implements InsertCallBack{
		private String content;
		private List<String> receivers;
		private InsertCallBack insertCallBack;
		private List<SignAndNickEntity> entitys;
		
		public InsertText(String content,List<String> receivers,InsertCallBack insertCallBack,List<SignAndNickEntity> entitys){
			this.content = content;
			this.receivers= receivers;
			this.insertCallBack = insertCallBack;
			this.entitys = entitys;
		}

		@Override
		public void insertId(long id) {
			if(insertCallBack!=null){
				insertCallBack.insertId(id);
			}
			SendController.getInstance().insertSuccess(receivers, id, content); //保存本地后直接回调
		}
		
	}
	
}
