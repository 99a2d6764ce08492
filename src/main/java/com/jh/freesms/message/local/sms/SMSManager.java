package com.jh.freesms.message.local.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.entity.ContactTouchTimeWithPhoe;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.local.SessionMessage;
import com.jh.freesms.message.local.UnreadMessageDto;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SMSManager {
    /**
     * The single shared instance, created lazily by getInstance and kept for the life of the
     * process.
     */
    private static SMSManager manager;
    /**
     * Source of the ContentResolver for every query, insert and delete below.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    /**
     * Because the instance is shared, a context set here is used by every later caller, not only
     * the one that set it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private SMSManager(Context context) {
        this.context = context;
    };

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each making an instance.
     */
    public static SMSManager getInstance(Context context) {
        if (manager == null) {
            synchronized (SMSManager.class) {
                if (manager == null) {
                    // Stores the application context rather than the caller's, so the shared
                    // instance does not keep an Activity or Service alive.
                    manager = new SMSManager(context.getApplicationContext());
                }

            }

        }
        return manager;

    }

    // 获取短信列表
    public Map<String, SessionMessage> getLastSMSInfoOld() {
        // Returns a map with one entry keyed by the address of the newest SMS in the whole box;
        // its count is the number of all SMS rows, not of that address's rows.
        Map<String, SessionMessage> map = new HashMap<String, SessionMessage>();
        SessionMessage session = new SessionMessage();
        // The sort string carries "limit 0,1", so at most the single newest row comes back.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null,
                "date desc  limit 0,1");
        Message msg = null;
        String number = null;
        int SMSCount = 0;
        if ((cursor != null) && (cursor.moveToFirst())) {
            boolean isSystemMsg;
            msg = new Message();
            number = cursor.getString(cursor.getColumnIndex("address"));
            msg.setAddress(number);

            isSystemMsg = false;
            if ("System".equals(number)) {
                isSystemMsg = true;
            }
            msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
            long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
            msg.setDate(smsDate);
            msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
            msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
            int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
            // Example: a row with address "System" and protocol 5 still gets 11; a row from
            // another address with protocol 0 also gets 11; one with protocol 5 keeps 5.
            if (isSystemMsg) {
                msg.setProtocol(11);
            } else {
                if (protocol > 0) {
                    msg.setProtocol(protocol);
                } else {
                    msg.setProtocol(11);
                }
            }
            msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
            msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
            msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
            msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
            msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
            msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
            msg.setSmsMessage(true);
        }
        // 如果有 短信
        if ((msg != null) && (number != null)) {
            // The first cursor only held one row, so it is closed and a second, unlimited query is
            // made just to read the total row count.
            cursor.close();
            cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
            if (cursor != null) {
                // 统计查询总共数量
                SMSCount = cursor.getCount();
            }
        }
        cursor.close();
        session.setCount(SMSCount);
        session.setLastMessage(msg);
        // With no rows, number stays null, so the map holds a single entry under a null key with
        // count 0 and a null last message.
        map.put(number, session);
        return map;
    }

    // 获取短信列表 根据会话ID
    public SessionMessage getLastSMSInfo(String ThreadId) {
        // Returns the newest message of one thread plus the number of rows in that thread; when
        // the thread has no rows, the SessionMessage is returned untouched as newly constructed.
        SessionMessage session = new SessionMessage();

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, "thread_id=?",
                new String[] { ThreadId }, "date desc");

        if ((cursor != null) && (cursor.moveToFirst())) {
            boolean isSystemMsg;

            Message msg = new Message();
            String number = cursor.getString(cursor.getColumnIndex("address"));
            // A null address becomes an empty string so the "System" comparison below and the
            // stored address are never null.
            if (number == null) {
                number = "";
            }

            isSystemMsg = false;
            if (number.equals("System")) {
                isSystemMsg = true;
            }
            long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
            int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
            msg.setAddress(number);
            msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
            msg.setDate(smsDate);
            msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
            msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
            if (isSystemMsg) {
                msg.setProtocol(11);
            } else {
                if (protocol > 0) {
                    msg.setProtocol(protocol);
                } else {
                    msg.setProtocol(11);
                }
            }
            msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
            msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
            msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
            msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
            msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
            msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
            msg.setSmsMessage(true);

            // getCount covers every row matched by thread_id, so this is the thread's total, not
            // just the one row read.
            session.setCount(cursor.getCount());
            session.setLastMessage(msg);
        }
        if (cursor != null)
            cursor.close();
        return session;
    }

    // 获取短信列表
    public HashMap<String, SessionMessage> getLastSMSInfo() {
        // Builds one SessionMessage per thread, keyed by the thread id as a string, each holding
        // that thread's newest message and its row count.
        HashMap<String, SessionMessage> hashMap = new HashMap<String, SessionMessage>();

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null,
                "date desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                boolean isSystemMsg;

                String number = cursor.getString(cursor.getColumnIndex("address"));
                isSystemMsg = false;
                if (number != null) {
                    if (number.equals("System")) {
                        isSystemMsg = true;
                    }
                }
                long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                long threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
                // Rows arrive newest first, so the first row seen for a thread id becomes its last
                // message; example: rows for thread 7 at times 300, 200, 100 give last message 300
                // and count 3.
                if (!hashMap.containsKey("" + threadId)) {
                    Message msg = new Message();
                    msg.setAddress(number);
                    msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    msg.setDate(smsDate);
                    msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                    msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));

                    if (isSystemMsg) {
                        msg.setProtocol(11);
                    } else {
                        if (protocol > 0) {
                            msg.setProtocol(protocol);
                        } else {
                            msg.setProtocol(11);
                        }
                    }
                    msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                    msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
                    msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                    msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                    msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    msg.setSmsMessage(true);

                    SessionMessage sessionMessage = new SessionMessage();
                    sessionMessage.setCount(1);
                    sessionMessage.setLastMessage(msg);
                    hashMap.put("" + threadId, sessionMessage);
                } else {

                    // A later, older row of a thread already in the map only adds one to that
                    // thread's count.
                    hashMap.get("" + threadId).setCount((hashMap.get("" + threadId).getCount() + 1));
                }
            }
            cursor.close();
        }
        return hashMap;
    }

    /*************** 返回短信后期测试去重SQL 先去掉 +86 ***********************/

    public List<Message> getLastSMSMessage() {
        // Returns one Message per distinct address, with addresses that begin with +86 stripped of
        // their first three characters so both forms of a number fall into the same group.
        List<Message> msgs = new ArrayList<Message>();
        // The single projection entry holds the whole selected column list plus a FROM clause with
        // a UNION subquery, a GROUP BY on address and an ORDER BY; the trailing -- turns whatever
        // the provider appends after the projection into an SQL comment.
        String select[] = new String[] {
                "thread_id,date,address,locked,person,protocol,reply_path_present,service_center,subject,read,status,type,body,count(address) as totleCount,_id "
                        + "from (select thread_id,_id,substr(address,4) as address,locked,person,protocol,reply_path_present,service_center,subject,date,read,status,type,body from sms where  address like \"+86%\" and length(thread_id)>0 union "
                        + "select thread_id,_id,address,locked,person,protocol,reply_path_present,service_center,subject,date,read,status,type,body from sms where  length(thread_id)>0 and address not like \"+86%\") r group by r.address order by r.date desc --" };
        // Example of the grouping: rows from "+8613800000000" and "13800000000" both become
        // address "13800000000" in the subquery and so come out as one row.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), select, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                boolean isSystemMsg;
                Message msg = new Message();
                String number = cursor.getString(cursor.getColumnIndex("address"));
                msg.setAddress(number);

                isSystemMsg = false;
                if (number.equals("System")) {
                    isSystemMsg = true;
                }
                msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
                long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                msg.setDate(smsDate);
                msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
                int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                if (isSystemMsg) {
                    msg.setProtocol(11);
                } else {
                    if (protocol > 0) {
                        msg.setProtocol(protocol);
                    } else {
                        msg.setProtocol(11);
                    }
                }
                msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
                msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
                msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                msg.setSmsMessage(true);
                msgs.add(msg);
            }
            cursor.close();
        }
        return msgs;
    }

    public List<Session> getLastSMSSessionOld() {
        // Builds one Session per thread from every SMS row, naming each by contact name or number;
        // only the first, newest session of each thread remains in the returned list.
        List<Session> msgs = new ArrayList<Session>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "date desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                boolean isSystemMsg;
                Message msg = new Message();
                Session session = new Session();
                String number = cursor.getString(cursor.getColumnIndex("address"));
                msg.setAddress(number);
                // Rows with a null or empty address are skipped entirely and produce no session.
                if (!TextUtils.isEmpty(number)) {
                    isSystemMsg = false;
                    if (number.equals("System")) {
                        isSystemMsg = true;
                    }

                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    msg.setBody(body);
                    long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                    msg.setDate(smsDate);
                    msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                    msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
                    int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                    if (isSystemMsg) {
                        msg.setProtocol(11);
                    } else {
                        if (protocol > 0) {
                            msg.setProtocol(protocol);
                        } else {
                            msg.setProtocol(11);
                        }
                    }
                    msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                    msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
                    msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
                    msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                    msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                    msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    msg.setSmsMessage(true);
                    // Type=1是接受短信 =2是已发短信
                    session.setNewestMessage(msg);
                    session.setDate(smsDate);

                    session.setSessionBody(NumberUtil.checkUrlAmdGetType(body));
                    session.setNewestMessage(msg);
                    msgs.add(session);
                }
            }

            // Second pass over the collected sessions: the first one seen for a thread id is kept,
            // and each later one is folded into it and then removed from the list.
            HashMap<Long, Session> temp_hashMap = new HashMap<Long, Session>();
            Iterator<Session> iterator = msgs.iterator();
            // 把liststring 转换成map
            while (iterator.hasNext()) {
                Session session = iterator.next();
                long threadId = session.getThreadId();
                if (!temp_hashMap.containsKey(threadId)) {
                    // The newest session of a thread starts with a message sum of 1, a number list
                    // holding its own number, and a name taken from the contact matching that
                    // number, or the number itself when no contact matches.
                    temp_hashMap.put(threadId, session);

                    temp_hashMap.get(threadId).setMessageSum(1);
                    List<String> list = new ArrayList<String>();
                    list.add(session.getPhoneString());

                    ContactBook contactBook = ContactBook.getInstance();

                    ContactShowEntity contactShowEntity = contactBook.getContactByPhone(list.get(0));

                    temp_hashMap.get(threadId).setNumberList(list);

                    List<String> list1 = new ArrayList<String>();
                    // 设置显示名称 和 ID
                    if (contactShowEntity != null) {
                        temp_hashMap.get(threadId).setSessionName(contactShowEntity.getName());
                        list1.add(contactShowEntity.getContactId());
                    } else {
                        temp_hashMap.get(threadId).setSessionName(session.getPhoneString());
                        // An empty string keeps the contact id list the same length as the number
                        // list when the number has no contact.
                        list1.add("");
                    }
                    temp_hashMap.get(threadId).setContactId(list1);
                } else {
                    // A later session of the same thread raises the kept session's sum and adds
                    // its number if not yet present, then the kept session's name is rebuilt from
                    // the number list.
                    temp_hashMap.get(threadId).setMessageSum((temp_hashMap.get(threadId).getMessageSum() + 1));
                    List<String> list = temp_hashMap.get(threadId).getNumberList();
                    if (!list.contains(session.getPhoneString())) {
                        list.add(session.getPhoneString());
                    }
                    temp_hashMap.get(threadId).setNumberList(list);

                    int dealCount;
                    // At most the first 11 numbers are looked up and joined into the name;
                    // example: a list of 14 numbers gives dealCount 11, a list of 3 gives 3.
                    if (ListUtil.isEmptyForList(list)) {
                        dealCount = 0;
                    } else {
                        if (list.size() > 11) {
                            dealCount = 11;
                        } else {
                            dealCount = list.size();
                        }
                    }
                    StringBuffer buffer = new StringBuffer();
                    List<String> contactIdList = new ArrayList<String>();
                    ContactBook contactBookTemp = ContactBook.getInstance();
                    String number;
                    // 最多显示前11个号码
                    for (int i = 0; i < dealCount; i++) {
                        ContactShowEntity contactShowEntity = contactBookTemp.getContactByPhone(list.get(i));
                        if (contactShowEntity != null) {
                            buffer.append(contactShowEntity.getName());
                            if (i != temp_hashMap.get(threadId).getNumberList().size() - 1) {
                                buffer.append(",");
                            }
                            contactIdList.add(contactShowEntity.getContactId());
                        } else {
                            number = list.get(i);
                            buffer.append(number);
                            if (i != temp_hashMap.get(threadId).getNumberList().size() - 1) {
                                buffer.append(",");
                            }
                            contactIdList.add("");
                        }
                    }
                    System.out.println(buffer.toString());
                    temp_hashMap.get(threadId).setSessionName(buffer.toString());
                    temp_hashMap.get(threadId).setContactId(contactIdList);
                    // 循环后删除当前
                    iterator.remove();
                }
            }

            cursor.close();
        }
        return msgs;
    }
    
 
    /*************** 新 得到 sessions***********************/
    
    public List<Session> getLastSMSSession() {
        // Builds one Session per thread from all SMS rows in one pass, then names every session
        // with a single batched contact lookup; returns sessions in order of their newest message,
        // newest first.
        List<Session> msgs = new ArrayList<Session>();
        HashMap<Long, Session> temp_hashMap = new HashMap<Long, Session>();
        List<String> accetpTelNumers = new ArrayList<String>();
        // Used as a set of numbers already queued for lookup, so each number enters
        // accetpTelNumers only once.
        HashMap<String, String> receiverMap = new HashMap<String, String>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null, "date desc");

        if (cursor != null) {
        	
        	System.out.println("Tiem:"+new Date().getTime());
        	
            while (cursor.moveToNext()) {
                boolean isSystemMsg;
                Message msg = new Message();
                Session session = new Session();
                String number = cursor.getString(cursor.getColumnIndex("address"));
                // 手机号码不能为空
                if (!TextUtils.isEmpty(number)) {
                	// 去掉号码格式：sms短信箱中有部分号码为 +86开头格式，或者0086格式，统一去掉
                	number = CommonUtils.getContactPhoneNumber(number);
                	// Numbers are normalized by CommonUtils.getContactPhoneNumber before use, so
                	// the number list, the lookup list and the session name all hold the same
                	// form.
                	long threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
                	long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                	//去掉某些短信箱中用于存储文件夹的json格式数据
                	if (smsDate < 1000) {
						continue;
					}
                	isSystemMsg = false;
                    if (number.equals("System")) {
                        isSystemMsg = true;
                    }
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                    
                    // The first row met for a thread is its newest, so it alone fills the Message,
                    // the session date, body and read state, and the session is added to msgs
                    // here, which keeps msgs ordered by newest message.
                    if (!temp_hashMap.containsKey(threadId)) {
                    	msg.setAddress(number);
                    	msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    	msg.setBody(body);
                    	msg.setDate(smsDate);
                    	msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                    	msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
                    	if (isSystemMsg) {
                    		msg.setProtocol(11);
                    	} else {
                    		if (protocol > 0) {
                    			msg.setProtocol(protocol);
                    		} else {
                    			msg.setProtocol(11);
                    		}
                    	}
                    	msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                    	msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
                    	msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
                    	msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    	msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                    	msg.setThreadId(threadId);
                    	msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    	msg.setSmsMessage(true);
                    	// Type=1是接受短信 =2是已发短信
                    	if (Constants.SMS_DB_READ_UNREAD == msg.getRead()) {
                    		session.setRead(Constants.SMS_DB_READ_UNREAD);
						} else {
							session.setRead(Constants.SMS_DB_READ_READED);
						}
                    	session.setNewestMessage(msg);
                    	session.setDate(smsDate);
                    	
                    	session.setSessionBody(NumberUtil.checkUrlAmdGetType(body));
                    	session.setMessageSum(1);
                    	List<String> list = new ArrayList<String>();
                    	list.add(number);
                    	session.setNumberList(list);
                    	temp_hashMap.put(threadId, session);
                    	msgs.add(session);
                    	
                    	if (!receiverMap.containsKey(number)) {
                    		//短信箱中部分号码是带+86和不带+86并存的，因此需要将两个号码都添加到
                        	accetpTelNumers.add(number);
                        	accetpTelNumers.add(CommonUtils.getContactAddNSPhoneNumber(number));
                        	receiverMap.put(number, number);
						}
                    	
					} else {
						//获取这个threadid短信数量
						temp_hashMap.get(threadId).setMessageSum((temp_hashMap.get(threadId).getMessageSum() + 1));
						
						//获取电话列表
						List<String> list = temp_hashMap.get(threadId).getNumberList();
						// Guards a session whose number list was never set; the new list is only
						// stored back on the session inside the size check below.
						if (list == null) {
							list = new ArrayList<String>();
						} 
						if (!list.contains(number)) {
							list.add(number);
							// The added number is queued for lookup and the list stored back only
							// while the list holds fewer than 4 numbers after adding it.
							if (list.size() < 4) {
								if (!receiverMap.containsKey(number)) {
									accetpTelNumers.add(number);
									accetpTelNumers.add(CommonUtils.getContactAddNSPhoneNumber(number));
									receiverMap.put(number, number);
								}
								temp_hashMap.get(threadId).setNumberList(list);
							}
						}
					}
            	}
            }
            cursor.close();

            	System.out.println("accetpTelNumers:"+accetpTelNumers.size());
            	System.out.println("Tiem:"+new Date().getTime());
            	// All queued numbers go to ContactBook in one call, which returns a map from
            	// number to contact used for every session below.
            	if (accetpTelNumers != null && accetpTelNumers.size() > 0) {
            		HashMap<String, ContactShowEntity> showEntities = ContactBook.getInstance().getContactByPhones(accetpTelNumers);
            		System.out.println("showEntities:"+showEntities.size());
            		for(Session session : msgs) {
            			List<String> phoneNums = session.getNumberList();
            			if (phoneNums != null && phoneNums.size() > 0){
            				// 群组会话的号码按固定顺序排列，不随最新一条短信的号码变化，与应用消息按号码保存的会话一致
            				Collections.sort(phoneNums);
            				int size ;
            				// 只显示前3名 其他的使用>>掠过
            				if (phoneNums.size() > 3) {
            					size = 3;
            				} else {
            					size = phoneNums.size();
            				}
            				StringBuffer strBuffer = new StringBuffer();
            				// Kept parallel to the named numbers, with an empty string where a
            				// number has no contact, so position i of the ids matches position i
            				// of the name.
            				List<String> contactIdList = new ArrayList<String>();
            				for (int i = 0; i < size; i++) {
            					ContactShowEntity contactShowEntity = showEntities.get(phoneNums.get(i));
            					if (contactShowEntity != null) {
            						strBuffer.append(contactShowEntity.getName());
            						if (i != size -1) {
            							strBuffer.append(",");
            						}
            						contactIdList.add(contactShowEntity.getContactId());
            					} else {
            						String number = phoneNums.get(i);
            						strBuffer.append(number);
            						if (i != size - 1) {
            							strBuffer.append(",");
            						}
            						contactIdList.add("");
            					}
            				}
            				session.setSessionName(strBuffer.toString());
            				session.setContactId(contactIdList);
            			}
            		}
            	}
            	System.out.println("Tiem:"+new Date().getTime());
        }
        return msgs;
    }

    /**
     * 查询每个号码最近一次短信的时间
     */
    public List<ContactTouchTimeWithPhoe> getLatestSmsTime() {
    	
        // Returns, for each distinct normalized number, the time of its newest SMS, skipping empty
        // addresses and rows dated below 1000.
        List<ContactTouchTimeWithPhoe> phone2time = new ArrayList<ContactTouchTimeWithPhoe>();
        HashMap<String, Long> hashMap = new HashMap<String, Long>();

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null,
                "date desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {

                String number = cursor.getString(cursor.getColumnIndex("address"));
                // 手机号码不能为空
                if (!TextUtils.isEmpty(number)) {
                    // 去掉号码格式：sms短信箱中有部分号码为 +86开头格式，或者0086格式，统一去掉
                    number = CommonUtils.getContactPhoneNumber(number);

                    long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                    // 去掉某些短信箱中用于存储文件夹的json格式数据
                    if (smsDate < 1000) {
                        continue;
                    }
                    ContactTouchTimeWithPhoe contactTouchTimeWithPhoe = new ContactTouchTimeWithPhoe();
                    contactTouchTimeWithPhoe.setDate(smsDate);
                    contactTouchTimeWithPhoe.setPhone(number);

                    // Rows come newest first, so the first date stored for a number is its latest;
                    // later, older rows for that number are dropped.
                    if (!hashMap.containsKey(number)) {
                        hashMap.put(number, smsDate);
                        phone2time.add(contactTouchTimeWithPhoe);
                    }
                }
            }
        }
        if (cursor != null)
            cursor.close();
        System.out.println("返回的短信时间数目：" + phone2time.size());
        return phone2time;
    }

    // 获取短信列表
    public List<Message> getSMSs(String phone) {
        // Returns every SMS whose address equals the given phone exactly, newest first, so a
        // number stored as "+86..." is not matched by the bare form.
        List<Message> smss = new ArrayList<Message>();
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, " address =?",
                new String[] { phone }, "date desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                boolean isSystemMsg;

                isSystemMsg = false;
                if (phone.equals("System")) {
                    isSystemMsg = true;
                }

                Message msg = new Message();
                msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                // The address stored in each Message is the argument, not the row's column; the
                // two are equal because of the exact match in the query.
                msg.setAddress(phone);
                msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
                long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                msg.setDate(smsDate);
                msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
                int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                if (isSystemMsg) {
                    msg.setProtocol(11);
                } else {
                    if (protocol > 0) {
                        msg.setProtocol(protocol);
                    } else {
                        msg.setProtocol(11);
                    }
                }
                msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
                msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
                msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                msg.setSmsMessage(true);

                smss.add(msg);
            }
            cursor.close();
        }
        return smss;
    }

    // 插入一条短信
    public void insertSMS(Message message) {
        // Writes one message to the inbox when its type is 1 or to the sent box when its type is
        // 2; a null message does nothing.
        if (message != null) {
            Uri mSmsUri = null;
            if (message.getType() == 1L) {
                mSmsUri = Uri.parse("content://sms/inbox");
            } else if (message.getType() == 2L) {
                mSmsUri = Uri.parse("content://sms/sent");
            }
            // Any other type leaves mSmsUri null, so it fails here together with a missing address
            // or body, before anything is written.
            if (message.getAddress() == null || message.getBody() == null || mSmsUri == null) {
                throw new RuntimeException("Null message body or dest.");
            }

            ContentValues values = new ContentValues();
            values.put("address", message.getAddress());// 手机号码
            values.put("date", message.getDate());// 日期
            // Any read value other than 1 is stored as 0, unread.
            values.put("read", message.getRead() == 1L ? 1 : 0);// 是否阅读
                                                                // 0未读，1已读
            values.put("subject", message.getSubject());// 短信主题
            values.put("body", message.getBody());// 短信内容
            values.put("status", 64);// 短信状态
            // A thread id of -1 means none is given, so thread_id is left out of the inserted
            // values.
            if (message.getThreadId() != -1) {
                values.put("thread_id", message.getThreadId());
            }
            // protocol is only written when positive; otherwise the column is left out.
            if (message.getProtocol() > 0) {
                values.put("protocol", message.getProtocol());
            }
            context.getContentResolver().insert(mSmsUri, values);
        }

    }

    // 删除短信
    public void deleteSMS(String smsId) {
        // Wraps the single id in a list so deleting one message takes the same path as deleting
        // many.
        List<String> smsIds = new ArrayList<String>();
        smsIds.add(smsId);
        deleteSMSs(smsIds);
    }

    public void deleteSMSs(List<String> smsIds) {
        // A null list deletes nothing.
        if (smsIds != null) {
            if (smsIds.size() == 1) {
                // One id is deleted by appending it to the content URI rather than by a selection.
                Uri uri = Uri.withAppendedPath(Uri.parse("content://sms"), smsIds.get(0));
                context.getContentResolver().delete(uri, null, null);
            } else {
                // Several ids build one selection with a placeholder each; example: three ids give
                // " _id = ? OR  _id = ? OR  _id = ?", with the ids passed as its arguments in list
                // order.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < smsIds.size(); i++) {
                    sb.append(" _id = ?");
                    if (i + 1 < smsIds.size()) {
                        sb.append(" OR ");
                    }
                }
                context.getContentResolver().delete(Uri.parse("content://sms"), sb.toString(),
                        smsIds.toArray(new String[smsIds.size()]));
            }
        }
    }

    // 根据电话删除短信
    public void deleteSMSByPhone(String phone) {
        Uri url = Uri.parse("content://sms");
        // Deletes by exact address match, so other stored forms of the same number are kept.
        context.getContentResolver().delete(url, "address =?", new String[] { phone });
    }

    // 根据会话ID删除
    public void deleteSMSByThreadId(String threadId) {
        try {
            // Deletes a whole thread through the conversations URI; any exception is printed and
            // swallowed, so callers get no sign of failure.
            Uri url = Uri.parse("content://sms/conversations/" + threadId);
            context.getContentResolver().delete(url, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 获取各个发件人的未读短信数量
    public UnreadMessageDto getUnreadMessage() {
        // Counts unread received messages per sender; returns null when there are none.
        UnreadMessageDto dto = null;
        // The selection text also carries a GROUP BY on address, so each result row is one sender
        // with its unread count in the column named count.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"),
                new String[] { "COUNT(*) AS count, address" }, "read = 0 and type = 1) GROUP BY (address ", null,
                "date desc ");

        // More than one sender gives the summed count with no phone and single set false; exactly
        // one sender gives its count and address with single true; example: rows (2, A) and (3, B)
        // give count 5, not single.
        if (cursor.getCount() > 0) {
            dto = new UnreadMessageDto();
            if (cursor.getCount() > 1) {
                int count = 0;
                while (cursor.moveToNext()) {
                    count += cursor.getInt(cursor.getColumnIndex("count"));
                }
                dto.setCount(count);
                dto.setSingle(false);
            } else {
                cursor.moveToNext();
                dto.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                dto.setPhone(cursor.getString(cursor.getColumnIndex("address")));
                dto.setSingle(true);
            }
        }
        cursor.close();
        return dto;
    }

    // 获取所有短信
    public List<Message> getAllSysMessage() {
        // Returns every SMS row as a Message, newest first, with no filtering on address, date or
        // thread.
        List<Message> smss = new ArrayList<Message>();

        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"), null, null, null,
                "date desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(cursor.getColumnIndex("address"));
                boolean isSystemMsg;

                isSystemMsg = false;
                // The constant-first comparison keeps a null address from throwing; such a row is
                // kept with a null address.
                if ("System".equals(phone)) {
                    isSystemMsg = true;
                }

                Message msg = new Message();
                msg.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                msg.setAddress(phone);
                msg.setBody(cursor.getString(cursor.getColumnIndex("body")));
                long smsDate = cursor.getLong(cursor.getColumnIndex("date"));
                msg.setDate(smsDate);
                msg.setLocked(cursor.getInt(cursor.getColumnIndex("locked")));
                msg.setPerson(cursor.getString(cursor.getColumnIndex("person")));
                int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
                if (isSystemMsg) {
                    msg.setProtocol(11);
                } else {
                    if (protocol > 0) {
                        msg.setProtocol(protocol);
                    } else {
                        msg.setProtocol(11);
                    }
                }
                msg.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                msg.setReplyPathPresent(cursor.getString(cursor.getColumnIndex("reply_path_present")));
                msg.setServiceCenter(cursor.getString(cursor.getColumnIndex("service_center")));
                msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                msg.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
                msg.setThreadId(cursor.getInt(cursor.getColumnIndex("thread_id")));
                msg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                msg.setSmsMessage(true);

                smss.add(msg);
            }
            cursor.close();
        }
        return smss;
    }

}
