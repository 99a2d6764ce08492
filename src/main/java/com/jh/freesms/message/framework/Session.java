/*
 * Models one conversation for the message screens. Summary fields such as recipients, title,
 * counts, date and read state are filled by setNewestMessage and the setters. The other methods
 * read and change the conversation's messages through SysMsgDbHelper and SmsDBMonator.
 * getSessionID is the hub: it resolves a thread id from numberList on demand, and getMessageList,
 * getDraft and the message loading all rely on it. getMessageList loads the thread, hands the SMS
 * part and selected message ids to SmsDBMonator, and appends messages still being sent from
 * MessageListCache.
 */
package com.jh.freesms.message.framework;

import android.content.Context;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.MessageListCache;
import com.jh.freesms.message.listener.OnSmsDBListener;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private String phoneString;// 收信人的号码，多个之间以逗号分隔
    private String recipientIds;
    private String sessionName = null; // 会话标题
    private String sessionBody = null; // 会话具体消息
    private int messageSum = 0; // 会话中消息的总数
    private CharSequence contentSpan = null;// 输入框的富文本
    private int read = 0; // 是否已读; 0 表示未读， 1 表示已读 2草稿
    private int callType = 0;// 1 表示通话记录
    private int unreadCount = 0; // 未读数量
    private long date = System.currentTimeMillis(); // 会话发生的时间
    private String sessionID = null; // 会话id
    private String titleName; // 会话头部名字
    public static final int MAX_PEOPLE_NAME_COUNT = 3;
    private boolean isSmsSession = true; // 是否短信会话
    private boolean isDraft = false;// 草稿标志
    private boolean isReaded = true;// 已读标志
    private List<String> numberList = new ArrayList<String>();// 会话里包含的所有号码
    private List<String> contactId = new ArrayList<String>();// 会话里包含的所有联系人id
    private List<String> titles = new ArrayList<String>();// 好友名称所带的称谓
    private List<String> signs = new ArrayList<String>();// 好友个性签名
    /**
     * Thread id copied from the newest message in setNewestMessage; it is kept apart from
     * sessionID, which getSessionID can compute on its own from numberList.
     */
    private long threadId;
    
	public long getThreadId() {
		return threadId;
	}

	public String getPhoneString() {
		return phoneString;
	}

	public String getRecipientIds() {
		return recipientIds;
	}

	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	public CharSequence getContentSpan() {
        return contentSpan;
    }

    public void setContentSpan(CharSequence contentSpan) {
        this.contentSpan = contentSpan;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<String> getSigns() {
        return signs;
    }

    public void setSigns(List<String> signs) {
        this.signs = signs;
    }

    public List<String> getContactId() {
        return contactId;
    }

    public void setContactId(List<String> contactId) {
        this.contactId = contactId;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean isSmsSession() {
        return isSmsSession;
    }

    public void setSmsSession(boolean isSmsSession) {
        this.isSmsSession = isSmsSession;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public int getMessageSum() {
        return messageSum;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getSessionID() {
        // 会话id无效时按号码获取或创建会话id
        if (sessionID == null || Long.parseLong(sessionID) < 1) {
            // A null id, or a numeric one below 1 such as "0", is replaced by the thread id looked
            // up or created for numberList and cached in sessionID, so later calls skip the
            // lookup; an id that is not a number makes Long.parseLong throw NumberFormatException.
            sessionID = "" + SmsMessageSender.getOrCreateThreadId(FreeSMSApplication.getInstance(), getNumberList());
        }

        return sessionID;
    }

    /**
     * titleName keeps only the last character of the name, e.g. "Alice" gives "e", and a null or
     * empty name gives an empty titleName; the two fields stay in step only through this setter.
     */
    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
        if (TextUtils.isEmpty(sessionName)) {
            titleName = "";
        } else {
            titleName = sessionName.substring(sessionName.length() - 1);
        }
    }

    /* 从message 设置session 的信息 */
    public void setNewestMessage(Message newestMessage) {
        // The summary is rebuilt from the newest message; phoneString takes the raw address, which
        // may hold several comma-separated numbers as hasReceiver, moreReceivers and getFirstPhone
        // expect.
        this.date = newestMessage.getDate();
        this.sessionBody = newestMessage.getBody();
        this.isSmsSession = newestMessage.isSmsMessage();
        this.phoneString = newestMessage.getAddress();
        this.threadId = newestMessage.getThreadId();
    }

    public boolean hasReceiver() {
        // A null, empty or whitespace-only recipient string counts as having no receiver.
        return !(this.phoneString == null || this.phoneString.trim().length() <= 0);
    }

    public boolean moreReceivers() {
        // A comma marks more than one receiver, e.g. "10086,10010" gives true while "10086" or a
        // blank string gives false.
        if (this.phoneString != null && this.phoneString.trim().length() > 0
                && this.phoneString.contains(",")) {
            return true;
        } else {
            return false;
        }
    }

    public String getFirstPhone() {
        if (TextUtils.isEmpty(phoneString)) {
            return "";
        }

        // Only a comma after the first character splits the string: "10086,10010" yields "10086",
        // but a string starting with a comma has index 0 and is returned whole.
        int text = this.phoneString.indexOf(",");
        if (text > 0) {
            return this.phoneString.substring(0, text);
        } else {
            return this.phoneString;
        }

    }

    public void setMessageSum(int messageSum) {
        this.messageSum = messageSum;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public List<String> getNumberList() {
        return numberList;
    }

    public void setNumberList(List<String> numberList) {
        this.numberList = numberList;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * 获取Session的聊天记录，并把本会话的短信列表和语音消息id列表设置到数据库监听器中，
     * 同时追加缓存中正在发送的消息。号码列表为空时返回null。
     * 
     * @param context
     * @return
     */
    public List<Message> getMessageList(Context context) {
        List<Message> messageList = null;
        // Runs only with a non-empty number list, otherwise null is returned; getSessionID may
        // create the thread at this point.
        if (getSessionID() != null && getNumberList() != null && getNumberList().size() != 0) {
            messageList = SysMsgDbHelper.getInstance(context).getMessageByThreadId(getSessionID(), getNumberList());
            List<Message> monitorMessageList = new ArrayList<Message>();
            List<String> soundMessageListIds = new ArrayList<String>();
            // Parsed once so each message's thread id can be compared as a long.
            long threadId = Long.parseLong(getSessionID());
            for (Message msg : messageList) {
                // Only SMS messages of this exact thread go to SmsDBMonator, so other rows
                // returned by the query are not monitored.
                if (msg.isSmsMessage() && msg.getThreadId() == threadId) {
                    monitorMessageList.add(msg);
                }
                // Ids of messages with protocol 24 or 34 are collected unless their type is 2 or
                // 5, the two types SessionManager writes after a send result of 1 or -1.
                if (msg.getType()!=2L && msg.getType()!=5L && (msg.getProtocol()==24||msg.getProtocol()==34) ) {
                    soundMessageListIds.add(""+msg.getId());
                }
            }
            initDataToDBMonator(context, monitorMessageList);
            initsoundDataToDBMonator(context, soundMessageListIds);
            // Messages still being sent are looked up in MessageListCache by the thread id string
            // and appended after the database rows, so they come last in the returned list.
            List<Message> sendingMessage = MessageListCache.getInstance().getMessageList(""+threadId, null);
            if (sendingMessage!=null) {
                messageList.addAll(sendingMessage);
            }
            
        }

        return messageList;
    }

    private void initDataToDBMonator(Context context, List<Message> messageList) {
        SmsDBMonator.getInstance(context).setCurrentMessageList(messageList);

    }
    
    private void initsoundDataToDBMonator(Context context, List<String> soundMessageListids) {
        SmsDBMonator.getInstance(context).setCurrentSoundMessageList(soundMessageListids);

    }

    public void catchMessages() {

    }

    public void discardMessages() {

    }

    /**
     * The session id is resolved first, so asking for the draft of a new conversation may create
     * its thread.
     */
    public Message getDraft(Context context) {
        return SysMsgDbHelper.getInstance(context).getDraftByThreadId(getSessionID());
    }

    @Deprecated
    public void deleteMessages(Context context, String[] ids) {

        List<Message> listMes = SmsDBMonator.getInstance(context).getCurrentMessageList();
        for (Message msg : listMes) {
            for (String i : ids) {
                if (i.equals(msg.getId())) {
                    listMes.remove(msg);
                }
            }

        }

        List<String> megs = new ArrayList<String>();
        for (int i = 0; i < ids.length; i++) {
            megs.add(ids[i]);
        }
        // All given ids are deleted in one call, whether or not they were found in the monitored
        // list.
        SysMsgDbHelper.getInstance(context).deleteMessageById(megs);
    }

    public void deleteMessages(Context context, List<Message> msgs) {
        AppLog.d("Session", "message list size="+msgs.size());
        // The monitored list from SmsDBMonator is edited in place, so deleted SMS rows are no
        // longer matched as current messages.
        List<Message> listMes = SmsDBMonator.getInstance(context).getCurrentMessageList();

        List<String> megs = new ArrayList<String>();
        List<String> calls = new ArrayList<String>();
        // Messages are split by kind: SMS ids go to deleteMessageById, and every other message is
        // treated as a call-log entry and deleted through deleteCallLogByIds.
        for (Message msg : msgs) {
            if (msg.isSmsMessage()) {
                for (int i = 0; i < listMes.size(); i++) {
                    if(listMes.get(i).getId() == msg.getId()){
                        listMes.remove(msg);
                    }
                }
                megs.add(msg.getId()+"");
            } else {
                calls.add(msg.getId()+"");
            }
        }

        // Each delete runs only when its list is non-empty, so a selection of only call logs never
        // touches the SMS table.
        if (megs.size() > 0) {
            SysMsgDbHelper.getInstance(context).deleteMessageById(megs);
        }
        if (calls.size() > 0) {
            SysMsgDbHelper.getInstance(context).deleteCallLogByIds(calls);
        }

    }

    @Deprecated
    public void saveMessageToDb(Context context, List<Message> msgList) {
        SysMsgDbHelper.getInstance(context).insertMessagesToDb(msgList);
    }

    public void saveOrInsertMessageToDB(Context context, Message msg) {
        // A positive id means the row exists: a null or whitespace-only body deletes it and any
        // other body updates it, while an id of 0 or less inserts a new row; e.g. id 12 with body
        // "  " is deleted.
        if (msg.getId() > 0) {
            String body = msg.getBody();
            if (body == null || TextUtils.isEmpty(body.trim())) {

                SysMsgDbHelper.getInstance(context).deleteMessageById(new String[] { msg.getId() + "" });
            } else {
                SysMsgDbHelper.getInstance(context).updateMessageToDb(msg);
            }

        } else {
            SysMsgDbHelper.getInstance(context).insertMessageToDb(msg);
        }
    }
    
    public void updateSmsDBsetSmsReadedByThreadId(Context context,String threadid) {
        SysMsgDbHelper.getInstance(context).updateSmsDBsetSmsReadedByThreadId(threadid);
    }

    public void registerMessagesDBListener(Context context, OnSmsDBListener listener) {
        SmsDBMonator.getInstance(context).registerMessagesDBListener(listener);
    }

    public void unregisterMessagesDBListener(Context context) {
        SmsDBMonator.getInstance(context).unregisterMessagesDBListener();
    }

    public Message getMessageById(Context context, String id) {
        return SysMsgDbHelper.getInstance(context).getMessageById(id);
    }

    public void resetSessionName() {

    }

    public void refreshSessionName() {

    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public String getSessionBody() {
        return sessionBody;
    }

    public void setSessionBody(String sessionBody) {
        this.sessionBody = sessionBody;
    }

}
