/*
 * Queues outgoing messages in the local table sys_send_temp and hands them to
 * WaitToSentMsgService. saveMessage writes one row per recipient inside a DBExcutor transaction
 * task, and it fills each recipient's nickname and signature into the body through
 * ContentProcessor, matched to recipients by position. When the task finishes, finishTask starts
 * the service. get100Messages reads rows back as Message objects and deleteMessageById removes one
 * row by id. A singleton keeps the application context in a static field.
 */
package com.jh.freesms.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.controller.ContentProcessor;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.service.WaitToSentMsgService;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.persistence.db.DBExcutor;

import java.util.ArrayList;
import java.util.List;

public class SysSendMessageTempOperater {

	private static SysSendMessageTempOperater sysSendMessageTempOperater;
	private static Context context;

	/**
	 * Passed to every save transaction; when the transaction completes it starts
	 * WaitToSentMsgService, and the insertId callback is ignored here.
	 */
	private DBExcutor.FinishDBTask finishTask = new DBExcutor.FinishDBTask() {
		@Override
		public void finish() {
			Intent service = new Intent();
			service.setClass(context, WaitToSentMsgService.class);
			context.startService(service);

		}

		@Override
		public void insertId(long lastInsertId) {

		}
	};

	private SysSendMessageTempOperater(Context context) {
		SysSendMessageTempOperater.context = context;
	}

	public static SysSendMessageTempOperater getInstance(Context context) {

		if (sysSendMessageTempOperater == null) {

			// Double-checked creation that stores the application context, so the singleton never
			// holds an Activity.
			synchronized (context) {

				if (sysSendMessageTempOperater == null)
					sysSendMessageTempOperater = new SysSendMessageTempOperater(context.getApplicationContext());

			}

		}


		return sysSendMessageTempOperater;
	}


	public List<Message> get100Messages(){
		DBExcutor database = AppShortMessageDBHelper.getExcutor(context);
		// Ordered by phone number rather than insertion time, at most 100 rows; rows stay until
		// deleteMessageById removes them, so repeated calls can return the same rows.
		String sql = "select  * from sys_send_temp order by Cellphone limit  100   ";
		Cursor cursor = database.rawQuery(sql, null);
		List<Message> list_message = new ArrayList<Message>();

		if (cursor != null && cursor.getCount() > 0) {

			int mobile_index = cursor.getColumnIndex("Cellphone");
			int content_index = cursor.getColumnIndex("MessageContent");
			int sendtime_index = cursor.getColumnIndex("DateTime");
			int isread_index = cursor.getColumnIndex("IsRead");
			int SMS_STATE_index = cursor.getColumnIndex("SmsState");
			int sendtype_index = cursor.getColumnIndex("SendType");

			int threadId_index = cursor.getColumnIndex("ThreadId");
			int id_index = cursor.getColumnIndex("_id");

			while (cursor.moveToNext()) {
				Message newMessage = new Message();
				newMessage.setAddress(cursor.getString(mobile_index));
				newMessage.setBody(cursor.getString(content_index));
				System.out.println("取出的trheadId："+cursor.getString(threadId_index));
				// The ThreadId column holds the joined recipient list that saveMessage writes, so
				// it goes into receiver_mass rather than the thread id.
				newMessage.setReceiver_mass(cursor.getString(threadId_index));
				newMessage.setDate(cursor.getLong(sendtime_index));
				newMessage.setRead(cursor.getLong(isread_index));
				newMessage.setStatus(cursor.getInt(SMS_STATE_index));
				newMessage.setType(cursor.getLong(sendtype_index));
				newMessage.setId(cursor.getLong(id_index));
				list_message.add(newMessage);


			}
		}
		// Closed whether or not any rows were read.
		if (cursor != null){
			cursor.close();
		}

		return list_message;

	}

	/**
	 * 保存联系人列表、每个人发送的内容、昵称和签名
	 *
	 *
	 * @param phones
	 * @param body
	 * @param entitys
	 * @param insertCallBack
	 */
	public void saveMessage(List<String> phones, CharSequence body, List<SignAndNickEntity> entitys, InsertCallBack insertCallBack ) {

		// If ListUtil reports phones empty, nothing is written and finishTask never runs, so the
		// service is not started.
		if(!ListUtil.isEmptyForList(phones)){

			//联系人列表
			List<String> list = new ArrayList<String>();
			list.addAll(phones);

			//存储联系人列表成一个String，用于存储进数据库
			String receiversStr = ListUtil.list2String(list);

			DBExcutor database = AppShortMessageDBHelper.getExcutor(context);

			List<String> nickNameList = new ArrayList<String>();
			List<String> signList = new ArrayList<String>();

			database.excute(database.new TranctionTask(finishTask) {

				@Override
				public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {

					int dispatchCount = 0;

					// One ContentValues is reused and cleared on each pass, so no column carries
					// over between rows.
					ContentValues values = new ContentValues();

					for(String phone : list){

						values.clear();
						values.put("Cellphone", phone);
						values.put("DateTime", System.currentTimeMillis());

						System.out.println("body:" + body.toString());
						String messageContent = "";

						/** 如果没有传过来实体类，则内容不能不解析 */
						if (entitys != null) {
							String nickName = "";
							String signName = "";
							// Entities match phones by index; example: with 3 phones and 2
							// entities, the third recipient's placeholders become empty strings.
							if (dispatchCount < entitys.size()) {
								nickName = entitys.get(dispatchCount).getNickName();
								signName = entitys.get(dispatchCount).getSignName();
							}

							boolean isExistNickName = true;
							boolean isExistSignName = true;

							if (nickName == null || nickName.equals("")) {

								isExistNickName = false;

							}
							if (signName == null || signName.equals("")) {

								isExistSignName = false;

							}
							messageContent = ContentProcessor.getInstance().replaceContent(body.toString(),
									(isExistNickName ? nickName : ""), (isExistSignName ? signName : ""));
						} else {

							// 没有称谓、署名时占位替换为空
							messageContent = ContentProcessor.getInstance().replaceContent(body.toString(), "", "");

						}
						values.put("MessageContent",messageContent);
						values.put("ThreadId", receiversStr);
						System.out.println("群发本地存入的接收人："+receiversStr);
						// Every queued row gets SendType 2 and SmsState 4, which get100Messages
						// reads back as type and status.
						values.put("SendType", 2);
						values.put("SmsState", 4);

						long id = dbwriter.insert("sys_send_temp",null,values);
						System.out.println("插入的内容："+messageContent+"插入ID："+id);
						dispatchCount++;

					}
					// Called once after all inserts with -1 rather than a row id, so
					// insertCallBack must not be null.
					insertCallBack.insertId(-1);
				}
			});

		}
	}

	public void deleteMessageById(String messageId) {
		DBExcutor database = AppShortMessageDBHelper.getExcutor(context);
		// Deletes the row whose _id equals messageId, the same value get100Messages places in each
		// Message's id.
		database.delete("sys_send_temp", "_id = ?",new String[] {messageId});
	}

}
