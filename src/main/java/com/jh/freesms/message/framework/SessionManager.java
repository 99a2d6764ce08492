/*
 * Coordinates sending and querying for the message module through one instance that getInstance
 * creates on first use. The sendMessage overloads store the caller's listener and normalise each
 * address in place with NumberUtil.getRealNumber. They then forward to MessageDispatcher.
 * mSmsListener, exposed by getOnSendSmsListener, relays send results to up to two stored listeners
 * and an invite-success listener, and updates the stored message type. Listener slots are static
 * fields, so each registration replaces the previous holder of that slot. Session lists, drafts
 * and tag queries are delegated to SessionDBHelper, SysMsgDbHelper and SmsDBMonator.
 */
package com.jh.freesms.message.framework;

import android.content.Context;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.SmsSucessListener;
import com.jh.freesms.message.db.SessionDBHelper;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.listener.OnLineOffLineListener;
import com.jh.freesms.message.listener.OnOperaterTimingMsgListener;
import com.jh.freesms.message.listener.OnOperatorSessionsListener;
import com.jh.freesms.message.listener.OnSendSmsListener;
import com.jh.freesms.message.listener.OnSmsDBListener;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.presenter.TimingMsgController;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final String TAG = "SessionManager";
    private static SessionManager mSessionManager = null;
    public static final int SEND_METHOD_SMS = 1;
    public static final int SEND_METHOD_MESSAGE_MSG = 2;
    public static final int SEND_METHOD_MESSAGE_SMS = 3;
    private static final int SEND_METHOD_NONE = 0;
    private static MessageDispatcher dispatcher = null;
    private static OnSendSmsListener sendSmsList = null;
    private static OnSendSmsListener sendSmsList2 = null;
    private static OnLineOffLineListener listner = null;
    private static OnInsertMessageListener insertListener = null;
    /**
     * Single relay for send results: each callback forwards to sendSmsList and sendSmsList2 when
     * set, so two screens can follow the same send while empty slots are skipped.
     */
    private OnSendSmsListener mSmsListener = new OnSendSmsListener() {

    	@Override
		public void onSendSmsResult(String[] adresss, int reultFlag) {
    		AppLog.d(TAG, "发送结果，回调成功1");
			if(sendSmsList != null){
				sendSmsList.onSendSmsResult(adresss, reultFlag);
			}
			if(sendSmsList2 != null){
				sendSmsList2.onSendSmsResult(adresss, reultFlag);
			}
		}
		@Override
        public void onSendSmsResult(String[] adresss, String body, int reultFlag) {
            
            if(sendSmsList != null){
            	AppLog.d(TAG, "发送结果，回调成功2");
                sendSmsList.onSendSmsResult(adresss, body, reultFlag);
            }else{
            	AppLog.d(TAG, "发送结果，回调失败3");
            }
            if(sendSmsList2 != null){
                AppLog.d(TAG, "发送结果，回调成功4");
                sendSmsList2.onSendSmsResult(adresss, body, reultFlag);
            }else{
                AppLog.d(TAG, "发送结果，回调失败5");
            }
            // A result flag of 1 also notifies the listener stored by setListener, passing null.
            if (reultFlag == 1&&listenerlw!=null) {
                	listenerlw.smsSendSuccess(null);
                	AppLog.d(TAG, "王强个俢1，邀请成功");
          }
            // For bodies accepted by isHttpUrl or isJHPath, the stored message matched by body
            // gets type 2 on a flag of 1 and type 5 on a flag of -1; any other flag leaves its
            // type unchanged.
            if(AsyncLoadFileUtil.isHttpUrl(body)||AsyncLoadFileUtil.isJHPath(body)){
              if(reultFlag == 1){
                  SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).updateMessageType(2,body);
              }else if(reultFlag == -1){
                  SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).updateMessageType(5,body);
              }
            }
        }
		@Override
        public void onSendTimingSmsResult(String[] adresss, String body, int reultFlag) {
			if(sendSmsList != null){
				sendSmsList.onSendTimingSmsResult(adresss, body, reultFlag);
			}
			if(sendSmsList2 != null){
				sendSmsList2.onSendTimingSmsResult(adresss, body, reultFlag);
			}
        }
    };

    /**
     * Static like the other listener slots, so a setListener call from any caller replaces it for
     * all later send results.
     */
    private static SmsSucessListener listenerlw;
    public void registerInsertMessagesListener(OnInsertMessageListener listener){
         // insertListener is static, so assigning through this changes the one shared slot.
         this.insertListener = listener;
         AppLog.e(TAG, "注册插入监听器。");
    }
    
    public void unregisterInsertMessagesListener(OnInsertMessageListener listener){
         // The argument is not compared; the slot is cleared whichever listener was passed.
         this.insertListener = null;
    }
    
    public void setListener(SmsSucessListener listener) {
       listenerlw = listener;
        AppLog.d(TAG, "王强个俢1，邀请注册");
    }
    
    public OnInsertMessageListener getOnInsertMessageListener(){
        return  insertListener;
    }

    private MessageReceiver receiver = null;
    private SysMsgDbHelper dbOperator = null;
    private Session currentSession = null;
    private int messageSentMethod = SEND_METHOD_NONE;
    private List<Session> sessionList = null;
    private List<Session> activatedSessionQueue = null;
    private final int maxQueueCount = 5; // 队列限定长度

    private SessionManager() {
        receiver = new MessageReceiver();
    }

    /**
     * Created on the first call and reused afterwards; the constructor also creates the
     * MessageReceiver.
     */
    public static SessionManager getInstance() {
        if (mSessionManager == null) {
            mSessionManager = new SessionManager();
        }
        return mSessionManager;
    }

    public List<ContactEntity> getContactList() {
        return null;
    }

    public void setSelectedContactList() {

    }

    public int getAllSessionCount() {
        return 0;
    }

    /**
     * 获取当前用户的签名
     */
    public int getUserSign() {

        return 0;
    }

    /**
     * 获取当前用户的头衔
     */
    public int getContactTitle() {
        return 0;
    }

    public List<Session> getSessionList() {

        return sessionList;
    }

    /**
     * Creates an empty list with room for 25 sessions only when none exists and loads nothing;
     * getSessionList() returns null until this has run.
     */
    public void refreshSessionList() {
        if (sessionList == null) {
            sessionList = new ArrayList<Session>(25);
        }
    }

    /**
     * @param listener
     *            回调函数中提供对sessionlist的引用
     */
    public void getSessionList(Context context, OnOperatorSessionsListener listener) {
        AppLog.e(TAG, "getSessionList");
        // The query runs asynchronously, and results reach the caller through the listener rather
        // than a return value.
        SessionDBHelper.getInstance(context).startAsyncQuerySessions(listener);
    }

    /**
     * 通过sessionid删除session
     */
    public void deleteSessionById(Context context, String[] sessionIds,
            OnOperatorSessionsListener listener) {
        // Deletion is asynchronous too and reports through the same listener type.
        SessionDBHelper.getInstance(context).deleteAsyncSession(sessionIds, listener);
    }

    /**
     * 短彩混发的号码处理
     */
    @Deprecated
    public boolean sendMessage(Context context, Message msg, OnSendSmsListener listener) {

        // The listener is stored before dispatch so that a result arriving for this send finds it.
        setOnSendSmsListener(listener);
        msg.setAddress(NumberUtil.getRealNumber(msg.getAddress()));
        AppLog.d(TAG, "number="+msg.getAddress() + "date=" +msg.getDate());
        return MessageDispatcher.getInstance(context).sendMessage(msg);
    }

    /**
     * 设置发送结果回调
     * 
     * @param listener
     */
    public void setOnSendSmsListener(OnSendSmsListener listener) {
        AppLog.d(TAG, "注册OnSendSmsListener 1");
        // A null listener is ignored, so the previously stored listener keeps receiving results.
        if (listener != null)
        {AppLog.d(TAG, "注册OnSendSmsListener 2");
            registerSendListener(listener);
        }
    }

    /**
     * 设置第二个发送结果回调
     * 
     * @param listener
     */
    public void setOnSendSmsListener2(OnSendSmsListener listener) {
        AppLog.d(TAG, "注册OnSendSmsListener 1");
        if (listener != null)
        {AppLog.d(TAG, "注册OnSendSmsListener 2");
            registerSendListener2(listener);
        }
    }

    private void registerSendListener(OnSendSmsListener listener) {
        sendSmsList = listener;
    }
    private void registerSendListener2(OnSendSmsListener listener) {
        sendSmsList2 = listener;
    }

    public OnSendSmsListener getOnSendSmsListener() {
        return this.mSmsListener;
    }
    public void oPerateTmingMessage(Message msg,int method,OnOperaterTimingMsgListener listener){
        TimingMsgController.getInstance().oPerateTmingMessage(msg, method, listener);
    }
    
    public boolean sendMessage(Context context, String[] address, String body, long date, int protocol,
            OnSendSmsListener listener) {
        setOnSendSmsListener(listener);

        // Addresses are rewritten in the caller's array, so after the call it holds the normalised
        // numbers.
        for(int i=0;i<address.length;i++){
            address[i] = NumberUtil.getRealNumber(address[i]);
            AppLog.v(TAG, "要发送的电话："+address[i]);
        }
        
        AppLog.d(TAG, "body="+body+" date="+date+" protocol="+protocol);
        return MessageDispatcher.getInstance(context).sendMessage(address, body, date, protocol);
    }

    public boolean sendMessage(Context context, String[] address, String[] body, long date, int protocol,
            OnSendSmsListener listener) {
        setOnSendSmsListener(listener);
        for(int i=0;i<address.length;i++){
            address[i] = NumberUtil.getRealNumber(address[i]);
        }
        AppLog.v(TAG,"发送电话"+address[0]);

        return MessageDispatcher.getInstance(context).sendMessage(address, body, date, protocol);
    }

    public boolean sendMessage(Context context, String[] address,
            DictionaryMap<String, List<KeyValuePair<String, String>>> PlaceholderList, String body, long date, int protocol,
            OnSendSmsListener listener) {
        setOnSendSmsListener(listener);

        for(int i=0;i<address.length;i++){
            address[i] = NumberUtil.getRealNumber(address[i]);
        }
        AppLog.v(TAG, "发送称谓署名电话："+address[0]+"   protocol="+protocol);

        // PlaceholderList travels to MessageDispatcher together with the body, after the same
        // in-place normalisation of addresses.
        return MessageDispatcher.getInstance(context).sendMessage(address, body, date, protocol,PlaceholderList);
    }

    // 获取短信发送系统设置

    public void getSystemSetting() {

    }

    // 数据库监听器注册
    public void registerSessionsDB(Context context, OnSmsDBListener listener) {
        SmsDBMonator.getInstance(context).registerSessionsDBListener(listener);
    }

    public void unregisterSessionsDB(Context context) {
        SmsDBMonator.getInstance(context).unregisterSessionsDBListener();
    }

    // 好友上下线监听接口
    public void registerFriendOnLineOffLine(OnLineOffLineListener listner) {
        // listner is static, so only the last registered online/offline listener is notified.
        this.listner = listner;
    }

    public void unregisterFriendOnLineOffLine() {
        this.listner = null;
    }

    // 通知好友上下线
    public void notiferOnlineListner(String number, boolean isLine) {
        // Without a registered listener the notification is dropped.
        if (listner != null) {
            listner.onLineOffLineResult(number, isLine);
        }
    }

    public void addSessionToQueue(Session session) {
        // The queue is created on first use.
        if (activatedSessionQueue == null) {
            activatedSessionQueue = new ArrayList<Session>(5);
        }

        // Only when the list holds exactly maxQueueCount entries is an earlier copy of this same
        // session removed before appending; with five queued sessions, re-adding the third moves
        // it to the end.
        if (activatedSessionQueue.size() == maxQueueCount) {
            activatedSessionQueue.remove(session);
        }
        activatedSessionQueue.add(session);
    }

    /**
     * 设置当前的发送方式.
     * 
     * @param sendMethod
     *            1：表示短信；2：表示短彩结合；3：表示彩信
     */
    public void setSendMethod(Context context, int sendMethod) {
        MessageDispatcher.getInstance(context).setSendMethod(sendMethod);
    }

    @Deprecated
    public List<Message> getMessageByTags(Context context, String[] tags) {
        return null;
    }

    public List<Message> getMessageByTags(Context context, String[] tags, int limit,
            int offset) {
        // limit and offset page the tag query inside SysMsgDbHelper; getMessageCountByTags gives
        // the total for the same tags.
        List<Message> messageList = SysMsgDbHelper.getInstance(context).getMessageByTags(tags,limit,offset);
        return messageList;
    }

	public int getMessageCountByTags(Context context, String[] tags) {
		return SysMsgDbHelper.getInstance(context).getMessageCountByTags(tags);
	}

    @Deprecated
    public void saveDraftMessage(String body, long date, List<String> numbers, int protocol) {
        Message msg = new Message();
        // The thread id is resolved from the numbers, creating the thread if none exists, and the
        // message is stored with type 3.
        msg.setThreadId(SmsMessageSender.getOrCreateThreadId(FreeSMSApplication.getInstance(), numbers));
        msg.setBody(body);
        msg.setDate(date);
        msg.setType(3L);
        msg.setProtocol(protocol);
        SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).insertMessageToDb(msg);
    }

    public Message getDraftMessageByNumbers(List<String> numbers) {
        // A null or empty number list returns null before any thread is looked up.
        if (numbers == null || numbers.size() == 0) {
            AppLog.e(TAG, "获取message草稿 的号码不能为空");
            return null;
        }
        // Looking up the thread may create one for numbers that had no conversation yet.
        long threadId = SmsMessageSender.getOrCreateThreadId(FreeSMSApplication.getInstance(), numbers);
        return SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).getDraftByThreadId(""+threadId);

    }

    public void deleteDraftMessageById(long messageId) {
        // Only positive ids are deleted; an id of 0 or below is logged and ignored.
        if (messageId > 0) {
            List<String> ids = new ArrayList<String>();
            ids.add("" + messageId);
            SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).deleteMessageById(ids);
        } else {
            AppLog.e(TAG, "删除草稿messageId不对 ");
        }
    }

    public void updateMessageByMessageId(Message msg) {
        SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance()).updateMessageToDb(msg);
    }
}
