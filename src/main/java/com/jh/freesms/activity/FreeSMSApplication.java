/*
 * Application singleton that starts up the messaging app. onCreate stores itself in a static
 * field, starts the message-center and contact-loading services, and logs in anonymously again
 * when the network is up and no user is logged in. It also registers a local login receiver and a
 * call-state listener, and sets up UI handlers for the message senders and notifier. Reminder
 * settings come from the private "config" preferences, which onCreate opens, so the setting
 * getters must not run before it. Much state is static and shared with other classes: unread
 * count, phone numbers, call flags, forwarded content and an SMS success listener. exit runs
 * logout steps on a task, then stops this package's services and the message center and exits
 * through ActivityManagerTool.
 */
package com.jh.freesms.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.util.ActivityManagerTool;
import com.jh.common.application.PublicApplication;
import com.jh.common.location.JHLocationService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.common.messagecenter.MessageClient;
import com.jh.exception.JHException;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.SmsSucessListener;
import com.jh.freesms.contact.model.provider.OnLineBroadcastReceiver;
import com.jh.freesms.contact.model.service.ContactLocalQueryService;
import com.jh.freesms.contact.utils.MyAsyncTask;
import com.jh.freesms.message.activity.SessionListActivity;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.listener.OnSmsDBListener;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.presenter.MsgMessageSender;
import com.jh.freesms.message.presenter.NewMsgSmsNotifer;
import com.jh.freesms.message.presenter.SelectedContactPresenter;
import com.jh.freesms.message.presenter.SendContentPresenter;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.presenter.TimingMsgController;
import com.jh.freesms.message.utils.UserNotifer;
import com.jh.freesms.setting.model.notification.NotificationManager;
import com.jh.net.NetStatus;

import java.util.List;

import org.json.JSONObject;

public class FreeSMSApplication extends PublicApplication {
	/**
	 * Set in onCreate, so getInstance returns null before then; the static handler, exit and
	 * exitSystemActivity all reach the application through this field.
	 */
	private static FreeSMSApplication context;   
	private ContactBook book;
	/**
	 * 页面跳转过程中转带的信息
	 */
	private static String needForwardContent;   
	
	/**
	 * Created lazily by getContentPresenter and may be replaced through setSendContentPresenter.
	 */
	private SendContentPresenter sendContentPresenter;
	private SelectedContactPresenter selectedContactPresenter;     
	private SessionNewPresenter sessionPresenter; 
	
	/**
	 * Registered in startBroadCast and unregistered in exit's task; it is static so the static
	 * exit can reach it.
	 */
	private static OnLineBroadcastReceiver loginBroadCast;     
	/**
	 * Null until onCreate opens the "config" file; every setting getter below reads it.
	 */
	private static SharedPreferences  preferences;
	
	/**
	 * Kept so exit can stop the same contact query service that startContactLoadService started.
	 */
	public static Intent queryContactInfoIntent;
	public static volatile boolean hasMessage = false; 
	private static int isMainOpen;
	private static boolean phoneStatus = false; 
	/**未读消息个数**/    
	public static volatile int newMessageCount = 0; 
	/**当前号码**/       
	public static volatile String currentPhoneNum = ""; 
	/**前一个号码**/       
	public static volatile String prePhoneNum= ""; 
	/**是否通话中**/      
	private static boolean isOffhook = false; 
	/**是否播放忙音标志**/  
	private static boolean isOffRing = false;
	private static int iediCount = 0;     
	private static SmsSucessListener smsSuccessListener;  
	
	public static FreeSMSApplication getInstance() {
		return context;
	}	
	
	public static boolean isOffRing() {
		return isOffRing;
	}

	public static void setOffRing(boolean isOffRing) {
		FreeSMSApplication.isOffRing = isOffRing;
	}

	public static int getIediCount() {
		return iediCount;
	}

	public static void setIediCount(int iediCount) {
		FreeSMSApplication.iediCount = iediCount;
	}
	
	public SelectedContactPresenter getSelectedContactPresenter() {
		return selectedContactPresenter;
	}

	public void setSelectedContactPresenter( SelectedContactPresenter selectedContactPresenter) {
		this.selectedContactPresenter = selectedContactPresenter;
	}

	public SessionNewPresenter getSessionPresenter() {
		return sessionPresenter;
	}

	public void setSessionPresenter(SessionNewPresenter sessionPresenter) {
		this.sessionPresenter = sessionPresenter;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		book = ContactBook.getInstance();
		// Assigned before the calls below because the message-center start, the anonymous re-login
		// and startBroadCast (through getInstance) all use this static.
		context = this; 
		
		// The message-center service is started only when it is not already running.
		if (!MsgLoginPresenter.isMessageCenterRunning()) {
			MsgLoginPresenter.startMsgCenterService(context);
		}
		
		// Anonymous re-login is attempted only when there is a network and no user is logged in.
		if (NetStatus.hasNet(this) && !ILoginService.getIntance().isUserLogin()) {
			ILoginService.getIntance().reAnonymousLogin(context);
		}
		
		startBroadCast();
		
		NewMsgSmsNotifer.createUIHandler();
		TimingMsgController.getInstance().createUIHandler();
		MsgMessageSender.getInstance(this).createUImHandler();
		SmsMessageSender.getInstance(this).createUImHandler();  
		
		// settingLocationService, called just after, reads getStartLocation from this file, so
		// this assignment must stay ahead of it.
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);                                        
		
		startContactLoadService();
		
		settingLocationService();   
		MsgLoginPresenter.startApkInitMessageData();        
		
		
		/**注册电话监听事件**/
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only call-state changes are requested, so OnePhoneStateListener receives nothing else.
		tm.listen(new OnePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);    
		Intent intent = new Intent();
		// Sent as a normal system broadcast, not through LocalBroadcastManager like the login
		// receiver.
		intent.setAction("com.jh.freesms.setting.model.notification.start.ACTION_PICK");
		sendBroadcast(intent);
		
		setDealBack(true);
	}
	
	/**
	 * The preference check and the service start run inside a BaseTask given to BaseExcutor rather
	 * than inline; JHLocationService starts only when isStartLocation is true, which is the
	 * default.
	 */
	public void settingLocationService(){
		BaseTask task = new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				if(FreeSMSApplication.this.getStartLocation()){
					Intent i = new Intent(FreeSMSApplication .this, JHLocationService.class);
					FreeSMSApplication.this.startService(i);	
				}
			}
		};		
		BaseExcutor excutor = new BaseExcutor(task);
		excutor.execute();
	}
		
	public void startContactLoadService(){
		// Stored in the static field so exit can stop this same service later.
		queryContactInfoIntent = new Intent(this, ContactLocalQueryService.class); 
		startService(queryContactInfoIntent); 
	}
	
	
	
	/**
	 * Uses the app-local LocalBroadcastManager, so only broadcasts on "com.jh.login.broadcast"
	 * sent inside this process reach OnLineBroadcastReceiver.
	 */
	private void startBroadCast() {
		// 注册登录广播
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getInstance());          
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jh.login.broadcast");
		loginBroadCast = new OnLineBroadcastReceiver();
		lbm.registerReceiver(loginBroadCast, intentFilter);
	}
	
	
	/**
	 * Sound, vibration, message reminder, stranger-to-contacts and location settings default to
	 * true when unset; sender-sees-receiver defaults to false.
	 */
	public boolean getSoundRemind() {
		return preferences.getBoolean("isSoundRemind", true);
	}
	
	public boolean getShakeRemind() {
		return preferences.getBoolean("isShakeRemind", true);
	}
	
	public boolean getMsgRemind() {
		return preferences.getBoolean("isMsgRemind", true);
	}
	
	public boolean getSendCanSeeReceiver() {
		return preferences.getBoolean("isSendCanSeeReceiver", false);
	}
	
	public  boolean getStrangerToContacts(){
		return preferences.getBoolean("isStrangerToContacts", true);
	}
	
	public boolean getStartLocation() {
		return preferences.getBoolean("isStartLocation", true);
	}
	
	public static boolean isPhoneStatus() {
		return phoneStatus;
	}

	public static void setPhoneStatus(boolean phoneStatus) {
		FreeSMSApplication.phoneStatus = phoneStatus;          
	}
	public static boolean isOffhook() {
		return isOffhook;
	}

	public static void setOffhook(boolean isOffhook) {
		FreeSMSApplication.isOffhook = isOffhook;
	}
	public static int getIsMainOpen() {
		return isMainOpen;
	}

	public static void setIsMainOpen(int isMainOpen) {
		FreeSMSApplication.isMainOpen = isMainOpen;
	}
	          
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Runs logout on a BaseActivityTask with a progress dialog that cannot be dismissed by
	 * touching outside it.
	 */
	public static void exit(final BaseActivity activity) { 
		BaseActivityTask task = new BaseActivityTask(activity, "正在退出...") { 

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				activity.getProgressDialog().setCanceledOnTouchOutside(false);
			}

			@Override
			public void setCancle(boolean isCancle) {
				super.setCancle(false);
			}

			@Override
			public void doTask() throws JHException {
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getInstance()); 
				lbm.unregisterReceiver(loginBroadCast);           
				context.stopService(queryContactInfoIntent);          
				ContactBook.getInstance().userLogoutService(ILoginService.getIntance().getLoginUserId());      
				MessageClient.getInstance().stopMessage(activity.getApplicationContext());
				MessageCenter.loginOutUser(activity.getApplicationContext());                            
				SharedPreferencesUtil.getInstance().saveLoginTag(false);
				ILoginService.getIntance().clearSession();               
			}

			@Override
			public void success() {
				super.success();
				exitService(activity);
				exitSystemActivity();
			}
			
			@Override
			public void fail(String exception) {
				super.fail(exception);
				exitService(activity);
				exitSystemActivity();
			}

		};               
		activity.excuteTask(task);
	}
	
	/**
	 * Asks for at most 200 running services and stops each one whose package name matches this
	 * app's, compared ignoring case.
	 */
	public static void exitService(Context mContext) {
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		int defaultNum = 200;
		List<ActivityManager.RunningServiceInfo> runServiceList = mActivityManager
				.getRunningServices(defaultNum);
		for (ActivityManager.RunningServiceInfo info : runServiceList) {
			// Entries without a component name are skipped, because they cannot be turned into a
			// stop intent.
			if (info.service != null) {
				if (info.service.getPackageName().equalsIgnoreCase(mContext.getPackageName())) {
					Intent i = new Intent();
					i.setComponent(info.service);
					mContext.stopService(i);
				}
			}

		}
	}
	
	/**
	 * Uses the static context, so it depends on onCreate having run; the message-center service is
	 * stopped only if it is running, then every activity is told to exit.
	 */
	private static void exitSystemActivity(){
		
		if (MsgLoginPresenter.isMessageCenterRunning()) {
			MsgLoginPresenter.stopMsgCenterService(context);
		}
		
		ActivityManagerTool.getInstance().exitSystem();
	}
	 
	 /**
	  * Creates the presenter on the first call and returns that same instance afterwards, until
	  * the setter replaces it.
	  */
	 public SendContentPresenter getContentPresenter() {
		 if(sendContentPresenter  == null){
			 sendContentPresenter = new SendContentPresenter();
		 }
		 return sendContentPresenter;
	}

	public void setSendContentPresenter(SendContentPresenter sendContentPresenter) {
		this.sendContentPresenter = sendContentPresenter;
	}
	  
	 /**
	  * Registers anonymously on a background task and logs in anonymously only when the JSON reply
	  * has IsSuccess set to true. An empty reply skips parsing, and a parse error or a missing
	  * IsSuccess key is caught and printed.
	  */
	 private void regAnonymous(){
		 new MyAsyncTask<Void, Void, Void>(){
             
	    	  @Override         
	    	  protected Void doInBackground(Void... arg0) {
	    		  String results = ILoginService.getIntance().anonymousRegister();
	    		  if(results.length() > 0){
	    		           
	    			  try {
	    				  JSONObject json = new JSONObject(results);
	    				  if(json.getBoolean("IsSuccess")){ 
	    					  ILoginService.getIntance().anonymousLogin(context);
	    					  Log.e("匿名登陆完毕","匿名登陆完毕"); 
	    				  }
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		  }
	    		  return null; 
	    	  }  
	      }.execute();
	 }
	 
	 /**
	  * Created when the class loads; the no-argument constructor binds it to the looper of the
	  * thread that loads the class. It overrides dispatchMessage, so every message is handled here
	  * rather than in handleMessage.
	  */
	 public static   Handler handler = new Handler() {  
			@Override       
			public void dispatchMessage(Message msg) {
				// Sound and vibration fire for every message before what is checked, even for
				// codes other than 1 and 2.
				if (FreeSMSApplication.getInstance().getSoundRemind())   
					UserNotifer.getInstanse().playDefaultRing();
				
				if (FreeSMSApplication.getInstance().getShakeRemind())     
					UserNotifer.getInstanse().shakeOnce();
			     
				Bundle data = msg.getData();
				String contnet = data.getString("NEW_MESSAGE_CONTENT");      
				String senderName = data.getString("SENDER_NAME");                      
				switch (msg.what) {            
				// With MORE_MESSAGE_FLAG set, one unread message shows its content, with audio,
				// picture and card types replaced by a bracketed label. More than one, for example
				// 3, shows "3条未读消息" with the sender. Without the flag, only a count above 1
				// notifies, titled "新消息".
				case 1:              
			        boolean moreFlag = data.getBoolean("MORE_MESSAGE_FLAG", false);
			        // Defaults to -1, so a missing count matches neither branch and shows no
			        // notification.
			        int unCount = data.getInt("UNREAD_COUNT", -1);
			        if (moreFlag) {
			        	if(unCount == 1){
			        		int type = data.getInt("NEW_MESSAGE_TYPE");
			        		if(type == MessageContentTypeEnum.Audio.getIndex()){
			        			contnet = "[语音]";
			        		}else if(type == MessageContentTypeEnum.Picture.getIndex()){
			        			contnet = "[图片]";
			        		}else if(type == MessageContentTypeEnum.BusinessCard.getIndex()){
			        			contnet = "[名片]";
			        		}else if(type == MessageContentTypeEnum.Text.getIndex()){
			        			
			        		}
				            Intent intent = SessionListActivity.getClearIntent(context);
				            NotificationManager.fireMessageNotify(contnet, senderName,intent);
			        	} else if(unCount > 1){
			        		Intent intent = SessionListActivity.getClearIntent(context);
				            NotificationManager.fireMessageNotify(unCount+"条未读消息",senderName, intent);
			        	}
			            
				      } else {
				    	  if(unCount > 1){
					            // Unlike the other branches, this intent is built directly with
					            // the new-task flag instead of from getClearIntent.
					            Intent intent = new Intent();
					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            intent.setClass(context, SessionListActivity.class);
					            NotificationManager.fireMessageNotify(unCount+"条未读消息", "新消息",intent);
							}
			      }          
			      break;        
				 // Uses the static newMessageCount. At 0 it shows the message content; otherwise
				 // it shows the count plus one, so a count of 3 gives "4条未读消息".
				 case 2:       
				 Bundle data2 = msg.getData();     
				 Intent intent = SessionListActivity.getClearIntent(context);
				    if(newMessageCount == 0){
				    	NotificationManager.fireMessageNotify(contnet, senderName,intent);              
				    }else{            
				    	// 点击消息栏后直接进入新消息页面
				    	NotificationManager.fireMessageNotify((newMessageCount+1)+"条未读消息","新消息", intent);
				    }  
				 break;
				}
			}
	 };
	 
	 /**
	  * Only the idle state is handled: the SMS session listener, if one is registered, is told
	  * that sessions changed.
	  */
	 class OnePhoneStateListener extends PhoneStateListener{
		 @Override
		 public void onCallStateChanged(int state, String incomingNumber) {
			   switch (state) {
			    case TelephonyManager.CALL_STATE_IDLE: //空闲状态
			    	OnSmsDBListener temp = SmsDBMonator.getInstance(FreeSMSApplication.this.getApplicationContext()).getSessionListener();
			    	if (null!=temp) {
			    		temp.onSmsSessionChangeListener();
			    	}
			     break;         
			    }
			    super.onCallStateChanged(state, incomingNumber);
		 }
	 }

	/**
	 * Static, so the value outlives any single activity until setNeedForwardContent overwrites it.
	 */
	public static String getNeedForwaredContent() {
		return needForwardContent;
	}

	public static void setNeedForwardContent(String needForwaredContent) {
		FreeSMSApplication.needForwardContent = needForwaredContent;
	}
	
	
	/**
	 * Static holder only; this class stores the listener but never calls it.
	 */
	public static SmsSucessListener getSmsSuccessListener() {
		return smsSuccessListener;
	}

	public static void setSmsSuccessListener(SmsSucessListener successListener) {
		smsSuccessListener = successListener;
	}

}
