/*
 * Manages the app's user session by logging in with a formal or an anonymous account against a
 * remote user service, installing the returned session in ContextDTO and keeping credentials in
 * shared preferences. One eagerly created instance holds the context, both credential pairs and a
 * cross-app sharing bridge, and getIntance loads the stored credentials into it once. login posts
 * the credentials, installs the session, runs the app check and bind, records a behaviour session,
 * and then persists and shares everything. validateLogin first reuses a stored session, then falls
 * back to a formal login, an anonymous login or a fresh anonymous registration, in that order.
 * reAnonymousLogin runs the anonymous path as a background task and reports the outcome through a
 * local broadcast.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.UnicodeUtil;
import com.jh.common.bean.CheckAppDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.LogOutInfo;
import com.jh.common.bean.ModifyPassword;
import com.jh.common.bean.RecordUserDTO;
import com.jh.common.bean.RedUpdateVersion;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.collect.BehaviourAppInfoDTO;
import com.jh.common.collect.BehaviourEquipmentInfoDTO;
import com.jh.common.collect.BehaviourRecordDTOList;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.BehaviourUserInfoDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.protocal.BindAppDTO;
import com.jh.common.login.protocal.CheckAppLegitimateDTO;
import com.jh.common.login.protocal.CheckAppResultDTO;
import com.jh.common.login.protocal.LoginDTO;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.exception.JHException;
import com.jh.net.JHConnectionException;
import com.jh.net.JHHttpClient;
import com.jh.net.JHIOException;
import com.jh.net.JHPermissionException;
import com.jh.util.Base64Util;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.jh.util.GzipUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ILoginService{
	public static final String TEMPUSERID ="tempUserId"; 
	private Context context;
	/**
	 * Volatile because it can be written by setAnnoLoginCancel while a login runs on another
	 * thread; once true, anonymous logins no longer install or record a session.
	 */
	private volatile boolean annoLoginCancel = false;
	/**
	 * The instance exists from class load, but its fields stay unset until the first getIntance
	 * call sees a null context.
	 */
	private static ILoginService service = new ILoginService();
	/**
	 * The formal and anonymous credential pairs are held in memory here and written to preferences
	 * together by updateLocalStorage.
	 */
	private String account;
	private String anonymous_account;
	private String anonymous_password;
	private String password;
	/**
	 * Set by reAnonymousLogin and carried by the next sendBroadCast, which then resets it to null
	 * so it is sent only once.
	 */
	private String tempUserId;
	/**
	 * When this is null, sharedAppLogin and shareLoginInfo return without contacting any remote
	 * service.
	 */
	private ISharedLoginService sharedLogin;	
	/**
	 * Each service URL is an address, then one of these service paths, then a method name such as
	 * /Login.
	 */
	private static final String packageAddress = "Jinher.AMP.BRC.SV.BehaviourManagerSV.svc";
	private static final String packageAddress1 = "Jinher.AMP.CBC.SV.UserSV.svc";
	private static final String packageAddress2 = "Jinher.AMP.App.BP.AppManagerBP.svc";
	
	private static final String address ="http://user-center.example/";
	
	private static final String address1 ="http://behaviour.example/";
	/**
	 * Holds the most recent task started by reAnonymousLogin so that setAnnoLoginCancel can cancel
	 * it.
	 */
	BaseTask anonymousLoginTask;

	protected static String getPackageAddress() {
		return packageAddress;
	}

	protected static String getPackageAddress1() {
		return packageAddress1;
	}
	
	protected static String getPackageAddress2() {
		return packageAddress2;
	}

	protected static String getAddress() {
		return address;
	}
	
	protected static String getAddress1() {
		return address1;
	}

	/**
	 * Double-checked on context, so the stored credentials are read only while context is null; if
	 * login has already set a context, preferences are not reread here.
	 */
	public static ILoginService getIntance() {
		if (service.context == null) {
			synchronized (service) {
				if (service.context == null) {
					SharedPreferencesUtil su = SharedPreferencesUtil.getInstance();
					
					service.context = AppSystem.getInstance().getContext();
					service.account=su.getAccount();
					service.password=su.getPassword();
					service.anonymous_account=su.getAnonymousRegisterAccout();
					service.anonymous_password=su.getAnonymousRegisterPass();
				}
			}
		}
		return service;
	}
	
	/**
	 * Uses whatever anonymous pair is in memory, either loaded by getIntance or produced by the
	 * last anonymousRegister.
	 */
	public void anonymousLogin(Context context) {  
		login(context, anonymous_account, anonymous_password, true);
	}
	
	/**
	 * Synchronized so that two logins cannot interleave their writes to ContextDTO and
	 * preferences; a server reply with IsSuccess false throws its message and changes nothing.
	 */
	public synchronized String login(Context context, String userName,
			String password, boolean isAn  ) {
		// Kept because getDeviceId and the behaviour database write later read this context.
		this.context = context;
		String address = getAddress() + "/";
		String packageAddress = getPackageAddress1();
		String serviceUrl = address + packageAddress + "/Login";
		LoginDTO data = new LoginDTO();
		data.setUserName(userName);
		data.setPassword(password);	
		JHHttpClient wd = new JHHttpClient();
		wd.setConnectTimeout(20000);
		wd.setReadTimeout(30000);
		String result;
		try {
			// Only an I/O failure is turned into a generic login error; other JHException types
			// thrown by the request pass through unchanged.
			result = wd.request(serviceUrl, GsonUtil.format(data));
		} catch (JHIOException e) {
			throw new JHException("登录失败");
		}
		ContextDTO.ReturnInfo info = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
		if (!info.isIsSuccess())
			throw new JHException(info.getMessage());
		try {
			// A cancelled anonymous login skips installing the response, so no check, bind or
			// behaviour record runs for it.
			if(isAn){//匿名登陆，取消后不再写入
				if(!annoLoginCancel){
					System.out.println("登录 setContext");
					// The session must be in ContextDTO before saveUserLoginInfo, which reads the
					// session id and user id from it.
					ContextDTO.setContext(result);
					CheckAndBind instance = CheckAndBind.getInstance();
					instance.checkAppLegitimacy();
					instance.bindUserToApp();
					saveUserLoginInfo();
				}
			}else{//正常的登陆
				System.out.println("登录 setContext");
				ContextDTO.setContext(result);
				CheckAndBind instance = CheckAndBind.getInstance();
				instance.checkAppLegitimacy();
				instance.bindUserToApp();
				saveUserLoginInfo();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new JHException("登录失败");
		}
		// Credentials replace the in-memory pair and are persisted and shared only when ContextDTO
		// reports no error.
		if (!ContextDTO.hasContextError()) {
			if(isAn){
				anonymous_account = userName;
				anonymous_password = password;
			}else{ 
				account = userName;
				this.password = password;
			}
			updateUserSession(result);
		}
		// Returns ContextDTO's stored original string, not the raw response.
		return ContextDTO.getOriginString();
	}
	
	public String login(Context context, String userName, String password ) {
		return login(context, userName, password , false);
	}
	
	public boolean isUserLogin() {
		return SharedPreferencesUtil.getInstance().isLogin();
	}
	
	public String getLoginUserId(){
		return ContextDTO.getUserId();
	}
	
	public String getLoginUserName(){
		return ContextDTO.getUserName();
	}

	/**
	 * Any exception from persisting or sharing is logged and turned into false, so a failure here
	 * never fails the login.
	 */
	private boolean updateUserSession(String sessionString) {
		try {
			System.out.println("updateUserSession 登陆setcontext");
			updateLocalStorage();
			shareLoginInfo();
			return true;
		} catch (Exception e) {
			Log.d("LoginService", e.getMessage());
			return false;
		}
	}
	
	public boolean isAnnoLoginCancel() {
		return annoLoginCancel;
	}
	
	/**
	 * Setting the flag to true also cancels a pending reAnonymousLogin task; setting it back to
	 * false does not restart anything.
	 */
	public void setAnnoLoginCancel(boolean annoLoginCancel) {
		this.annoLoginCancel = annoLoginCancel;
		if(annoLoginCancel){
			if(anonymousLoginTask!=null){
				anonymousLoginTask.cancel();
			}
		}
	}
	
	/**
	 * Writes nothing unless user data collection is enabled; the record uses session type 0.
	 */
	private void saveUserLoginInfo() {
		if(CollectConfig.isUserDataCollectionEnabled()){
			
			BehaviourAppInfoDTO appinfo = new BehaviourAppInfoDTO();;
			appinfo.setAppId(AppSystem.getInstance().getAppId());
			appinfo.setAppVersion(AppSystem.getInstance().getVersionCode());
			appinfo.setAppSource(AppSystem.getInstance().getAppSource());
				//获取设备信息
			BehaviourEquipmentInfoDTO equipmentInfo =  new BehaviourEquipmentInfoDTO();
			equipmentInfo.setEquipmentModels(android.os.Build.MODEL);
			equipmentInfo.setEquipmentOS("android"); 
			equipmentInfo.setEquipmentOSVersion(android.os.Build.VERSION.RELEASE);
			equipmentInfo.setEquipmentSer(getDeviceId());
				//设置用户信息		
			BehaviourUserInfoDTO userInfo = new BehaviourUserInfoDTO();
			userInfo.setSessionId(ContextDTO.getCurrentSessionId());
			userInfo.setUserId(ContextDTO.getUserId());
			// User type is "2" when the stored login flag is set and "1" otherwise; login does not
			// set this flag, only setIsUserLogin does.
			userInfo.setUserType(isUserLogin() ? "2" : "1");
			// With no formal account, the anonymous account is recorded instead, so an empty
			// formal field falls back to the anonymous one.
			if(TextUtils.isEmpty(account)){
				userInfo.setIUAccount(anonymous_account);  
			}else{
				userInfo.setIUAccount(account);
			}
				//组装BehaviourSessionDTO
			BehaviourSessionDTO session = new BehaviourSessionDTO();
			session.setAppInfo(appinfo);
			session.setEquipmentInfo(equipmentInfo);
			session.setSessionType(0);
			session.setUserInfo(userInfo);
			//将对应的数据信息存入数据库
			DBCollectOperation.getInstance(context).saveLoginInfo(session);	
		}
	}
	
	/**
	 * 更新本地存储信息
	 */
	private void updateLocalStorage()
	{
		// Writes all four credential fields plus the session, so clearing a field in memory before
		// this call also clears it in storage.
		SharedPreferencesUtil su = SharedPreferencesUtil.getInstance();
		su.saveAnonymousRegisterAccount(anonymous_account);
		su.saveAnonymousRegisterPass(anonymous_password);
		su.saveAccount(account);
		su.savePassword(password);
		su.saveSession(ContextDTO.getOriginString());
	}
	
	/**
	 * Any exception, including a NullPointerException from a credential field that was never
	 * loaded, clears the in-memory anonymous pair and is rethrown as UnInitiateException.
	 */
	public synchronized void validateLogin() throws ContextDTO.UnInitiateException {
		System.out.println("校验~~~~~~~");
		try {
			String session = SharedPreferencesUtil.getInstance().getSession();
			if (TextUtils.isEmpty(session)) {
				// A length above 1 is required, so a one-character account or password counts as
				// missing.
				if (account.length() > 1 && password.length() > 1) {
					System.out.println("校验 有正式账号 正式登陆");
					login(context, account, password);
				} else {
					if (anonymous_account.length() > 1 && anonymous_password.length() > 1) {//本地存在匿名账号信息
						if(!annoLoginCancel){
							System.out.println("校验 有匿名账号 匿名登陆 ");
							login(context, anonymous_account, anonymous_password, true);
						}
					} else {//没有匿名账号信息，重新匿名注册
						if(!annoLoginCancel){
							String annoStr = anonymousRegister();
							// Registration counts as successful only if the reply contains "true";
							// a reply such as {"IsSuccess":false} clears the stored anonymous user
							// id, account and password.
							if(annoStr.equalsIgnoreCase("")||!annoStr.contains("true")){
								saveAnnoInfo("", "", "");
							}else{
								if(!annoLoginCancel){
									System.out.println("校验匿名注册成功。。匿名登陆");
									login(context, anonymous_account, anonymous_password, true);
									// Saved after the login so that ContextDTO.getUserId already
									// holds the new user's id; broadcast content 3 marks this
									// registration path.
									saveAnnoInfo(ContextDTO.getUserId(), anonymous_account, anonymous_password);
									getIntance().sendBroadCast(context, 3);
								}
							}
						}
					}
				}
			} else {
				// A stored session is reinstalled directly with no network call.
				ContextDTO.setContext(session);
				updateUserSession(session);
			}
		} catch (Exception e) {
			System.out.println("匿名出问题了。");
			anonymous_account = "";
			anonymous_password = "";
			e.printStackTrace();
			throw new ContextDTO.UnInitiateException();
		}
	}
	
	private void saveAnnoInfo(String userId, String anonymousAccount, String anonymousPassword){
		SharedPreferencesUtil.getInstance().saveAnonymousUserId(userId);
		SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount(anonymousAccount);
		SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass(anonymousPassword);
	}
	
	 /**
     * 匿名注册
     * @return 服务端返回的原始字符串
     */
	public String anonymousRegister() {
		// Example: device id "123" and a GUID starting "abcd" give account "123_abcd…" and
		// password "123_ab", the first six characters; an empty device id makes both start with
		// "_".
		anonymous_account = getDeviceId() +"_"+ GUID.getGUID();
		anonymous_password = anonymous_account.substring(0,6);
		String address = getAddress() + "/";
		String packageAddress = getPackageAddress1();
		String serviceUrl = address + packageAddress + "/AnonymousRegister";
		JHHttpClient wd = new JHHttpClient();
		wd.setConnectTimeout(15000);
		wd.setReadTimeout(45000);
		// The request body is assembled by string concatenation rather than serialised from a DTO.
		String data = "{\"anonymousUserDTO\":{\"Account\":\""+anonymous_account+"\",\"Password\":\""+anonymous_password+"\"}}";
		try {
			String result = wd.request(serviceUrl, data);
			return result;
		} catch (JHException e) {
			// On a request failure the in-memory pair is cleared before rethrowing, so a later
			// anonymousLogin would send empty credentials.
			anonymous_account = "";
			anonymous_password = "";
			e.printStackTrace();
			throw e;
		}
	}

	public void sharedAppLogin(
			SharedLoginListener listener) {
		// When no sharing service is set, the listener is never called.
		if (service.sharedLogin != null) {
			loginOnServiceConnected(listener);
		}
	}

	private void loginOnServiceConnected(
			SharedLoginListener listener) {
		try {
			String session = service.sharedLogin
					.getSharedSession();

			// The formal credentials are taken from the sharing service even when it has no
			// session.
			account = service.sharedLogin.getAccount();
			password = service.sharedLogin.getPassword();

			if (!TextUtils.isEmpty(session)) {
				updateUserSession(session);
				listener.onSharedLoginComplete(true, session);	
			} else {
				listener.onSharedLoginComplete(false, null);
			}
		} catch (Exception e) {
			listener.onSharedLoginComplete(false, null);
			e.printStackTrace();
		}
	}

	private void shareLoginInfo(){
		// The message center is told about the user change before any of the early returns below.
		MessageCenter.changeUser(context);
		// Sharing happens only when broadcasting after login is enabled, the stored login flag is
		// set and a sharing service exists.
		if (!LoginConfig.isBroadcastAfterLogin()) {
			return;
		}
		if (!isUserLogin()) {
			return;
		}
		if (service.sharedLogin == null) {
			return;
		}
		try {
			service.sharedLogin
					.setSharedSession(ContextDTO.getOriginString(), false);
			service.sharedLogin.setAccount(account);
			service.sharedLogin.setPassword(password);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	public ContextDTO.ReturnInfo updatePassword(UpdatePassword update) {
		String address = getAddress() + "/";
		String packageAddress = getPackageAddress1();
		String serviceUrl = address + packageAddress + "/ChangePwd";
		ModifyPassword modifyPassword = new ModifyPassword();
		modifyPassword.setAccount(update.getAccount());
		modifyPassword.setUserId(update.getUserId());
		modifyPassword.setNewPwd(update.getNewPassword());
		modifyPassword.setOldPwd(update.getOldPassword());
		JHHttpClient wd = null;
		try {
			// Requires an installed session; without one the call fails with JHPermissionException
			// before any request.
			wd = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHPermissionException();
		}
		wd.setConnectTimeout(30 * 1000);
		wd.setReadTimeout(90 * 1000);
		String resultMsg = wd.request(serviceUrl, GsonUtil.format(modifyPassword));
		ContextDTO.ReturnInfo info = GsonUtil.parseMessage(resultMsg,
				ContextDTO.ReturnInfo.class);
		// The in-memory credentials change only on a reported success and reach storage at the
		// next updateLocalStorage.
		if (info != null && info.isIsSuccess()) {
			account = update.getAccount();
			this.password = update.getNewPassword();
		}
		return info;
	}

	public void logout(String iuAccount) {
		String address = getAddress() ;
		String packageAddress = getPackageAddress1();
		String serviceUrl = address + packageAddress + "/Logoff";
		LoginDTO data = new LoginDTO();
		data.setUserName(iuAccount);
		try {
			ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e1) {
			e1.printStackTrace();
		}
	}
		
	/**
	 * 检测新版本
	 * @param curAppid
	 * @param curVersion
	 * @return 版本信息，失败时为null
	 */
	public RedUpdateVersion updateVersionService(String curAppid,String curVersion) {
		// Returns null when there is no session or when the request or parsing throws a
		// JHException; HostType is always "1".
		String address = getAddress() + "/";
		String packageAddress = getPackageAddress2();
		String serviceUrl = address + packageAddress + "/CheckUpdateApp";
		CheckAppDTO checkAppDTO  = new CheckAppDTO();
		checkAppDTO.setAppId(curAppid);
		checkAppDTO.setCurrentVersion(curVersion);
		checkAppDTO.setHostType(String.valueOf(1));
		JHHttpClient wd = null;
		try {
			wd = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			return null;
		}
		try {
			wd.setConnectTimeout(30 * 1000);
			wd.setReadTimeout(90 * 1000);
			String result = wd.request(serviceUrl,GsonUtil.format(checkAppDTO));
			RedUpdateVersion info = GsonUtil.parseMessage(result, RedUpdateVersion.class);
			return info;
		} catch (JHConnectionException e) {
			e.printStackTrace();
		} catch (JHException e){
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * 收集用户信息
	 */
	public void collectUserInfoService(){
		// The payload is the record list as JSON, gzip-compressed and then Base64-encoded into one
		// string field; without a session the method returns silently.
		String address = getAddress1()+ "/";
		String packageAddress = getPackageAddress();
		String serviceUrl = address + packageAddress + "/RecordUserLogin";
		BehaviourSessionDTO  session1= new BehaviourSessionDTO();
		BehaviourSessionDTO  session2 = new BehaviourSessionDTO();
		List<BehaviourSessionDTO> sessionList = new ArrayList<BehaviourSessionDTO>();
		sessionList.add(session1);
		sessionList.add(session2);
		BehaviourRecordDTOList behaviourRecordDTOList = new BehaviourRecordDTOList();
		behaviourRecordDTOList.setBehaviourSessionDTO(sessionList);
		String  operation = GsonUtil.format(behaviourRecordDTOList);
		String  operationString4Base64 = null;
		try {
			operationString4Base64 = Base64Util.encode(GzipUtil.compress(operation.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		RecordUserDTO recordUserBehaviourDTO = new RecordUserDTO();
		recordUserBehaviourDTO.setBehaviourSessions(operationString4Base64);
		JHHttpClient wd = null;
		try {
			wd = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			return;
		}
		try {
			wd.setConnectTimeout(30 * 1000);
			wd.setReadTimeout(90 * 1000);
			wd.request(serviceUrl,GsonUtil.format(recordUserBehaviourDTO));
		} catch (JHConnectionException e) {
			e.printStackTrace();
		} catch (JHException e){
			e.printStackTrace();
		}
	}

	/**
	 * 验证APP合法性
	 * @param context
	 * @param appPackageId
	 * @param accessToken
	 * @param refreshToken
	 * @param clientFinger
	 * @return 校验结果，失败时为null
	 */
	public CheckAppResultDTO  checkAppLegitimacy(Context context,String appPackageId,String accessToken,String refreshToken,String clientFinger) {
		// Uses a fresh client with no session, so it can run before login; any exception is logged
		// and yields null.
		CheckAppResultDTO  dto = null;
		try {
			String serviceUrl = "http://user-center.example/Jinher.AMP.App.SV.AppManagerSV.svc/IsAppPackageValidate";
			CheckAppLegitimateDTO lDTO = new CheckAppLegitimateDTO();
			lDTO.setAppPackageId(appPackageId);
			lDTO.setAccessToken(accessToken);
			lDTO.setClientFinger(clientFinger);
			lDTO.setRefreshToken(refreshToken);
			JHHttpClient wd = new JHHttpClient();
			wd.setConnectTimeout(20000);
			wd.setReadTimeout(30000);
			// The serialised DTO passes through UnicodeUtil.fromUnicode before it is sent.
			String result = wd.request(serviceUrl, UnicodeUtil.fromUnicode(GsonUtil.format(lDTO)));
			dto = GsonUtil.parseMessage(result,CheckAppResultDTO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dto;
		
	}
	
	/**
	 * 绑定APP到用户
	 * @param context
	 * @param appId
	 * @param userId
	 */
	public void bindAppToUsers(Context context,String appId,String userId){
		// The reply body is not read; once the request returns, the current user id is stored as
		// the bound user, and any failure is only logged.
		try {
			String serviceUrl = "http://app-center.example/Jinher.AMP.App.BP.UserAppBP.svc/UserBindApp";
			BindAppDTO lDTO = new BindAppDTO();
			lDTO.setAppId(appId);
			lDTO.setUserId(userId);
			JHHttpClient wd = ContextDTO.getWebClient();
			wd.setConnectTimeout(20000);
			wd.setReadTimeout(30000);
			wd.request(serviceUrl, GsonUtil.format(lDTO));
			if(ContextDTO.getUserId()!=null){
				SharedPreferencesUtil.getInstance().setAppUserBind(ContextDTO.getUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Needs context to have been set, either by getIntance or by login, and returns an empty
	 * string when the device reports no id.
	 */
	private String getDeviceId() {  
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId() == null ? "" : tm.getDeviceId();
	}
	
	/**
	 * 发送登录广播
	 * @param context
	 * @param content 广播内容
	 */
	public void sendBroadCast(Context context,int content){ 
		// Sent through LocalBroadcastManager, so only receivers in this process get it; content 2
		// follows reAnonymousLogin with isLogout, and 3 follows registration in validateLogin.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent("com.jh.login.broadcast");
		System.out.println("发送广播 type"+content);
		intent.putExtra("tempUserId", tempUserId);
		intent.putExtra("login_content", content);
		//直接发广播出去
		localBroadcastManager.sendBroadcast(intent);
		tempUserId = null;
	}
	
	/**
	 * doTask runs off the calling thread through BaseExcutor, and success or fail then handles
	 * storage, broadcasts and navigation.
	 */
	public void reAnonymousLogin(final Context context,
			final boolean isLogout,final String userId) {
		tempUserId = userId;
		anonymousLoginTask = new BaseTask() {
			String annoStr = null;
			boolean reg = false;

			@Override
			public void doTask() throws JHException {
				// Reads the anonymous pair from preferences rather than from the in-memory fields.
				String userName = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
				String password = SharedPreferencesUtil.getInstance().getAnonymousRegisterPass();
				if (userName.length() > 1 && password.length() > 1) {
					System.out.println("注销后 直接 匿名登录 ");
					getIntance().login(context, userName, password, true);
				}else{
					System.out.println("注销后  匿名注册 ");
					reg = true;
					annoStr = ILoginService.getIntance().anonymousRegister();
					// Logs in only if the registration reply contains "true"; otherwise success
					// decides what to clear.
					if (annoStr.contains("true")) getIntance().login(context, anonymous_account, anonymous_password, true);
				}
			}

			@Override
			public void success() {
				System.out.println("匿名 注册 success");
				// Only the registration path updates stored anonymous info; a direct anonymous
				// login leaves it untouched.
				if (reg) {
						if (annoStr.equalsIgnoreCase("")||!annoStr.contains("true")) {
							saveAnnoInfo("", "", "");
							if (isLogout) {
								System.out.println("success _匿名 注册 失败 并去登录");
								gotoLogin(context);
							}
						} else {
							// The registered user's id comes from the reply's UserId field and is
							// saved with the generated account and password.
							AnonymousReturnInfo info = GsonUtil.parseMessage(annoStr,AnonymousReturnInfo.class);
							saveAnnoInfo(info.getUserId(), anonymous_account, anonymous_password);
						}
				}
				if (isLogout) {
					getIntance().sendBroadCast(context, 2);
				}
				super.success();
			}
			
			@Override
			public void fail(String errorMessage) {
				// With isLogout, both success and fail send broadcast content 2.
				if (isLogout) {
					getIntance().sendBroadCast(context, 2);
				}
				System.out.println("匿名 注册 fail");
				// The login screen is forced only when a registration was attempted; a failed
				// login with stored credentials only broadcasts.
				if(isLogout&&reg){
					System.out.println("fail _匿名 注册 失败 并去登录");
					gotoLogin(context); 
				}
				super.fail(errorMessage);
			}
			
			// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
			// Activity, and the forcelogin extra is set to true.
			private void gotoLogin(Context context){
				Intent intent = new Intent();
				intent.putExtra("forcelogin", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
		};
		
		new com.jh.app.util.BaseExcutor(anonymousLoginTask).execute(null);
		
	}
	
	/**
	 * Field names are capitalised to match the server's JSON keys when GsonUtil parses the
	 * registration reply.
	 */
	public static class AnonymousReturnInfo  {
		private boolean IsSuccess;

		public boolean isIsSuccess() {
			return IsSuccess;
		}

		public void setIsSuccess(boolean isSuccess) {
			IsSuccess = isSuccess;
		}

		public String getMessage() {
			return Message;
		}

		public void setMessage(String message) {
			Message = message;
		}

		public String getStatusCode() {
			return StatusCode;
		}

		public void setStatusCode(String statusCode) {
			StatusCode = statusCode;
		}

		private String Message;
		private String StatusCode;
		private String UserId;

		public String getUserId() {
			return UserId;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}
	}
	
	public void reAnonymousLogin(final Context context, final boolean isLogout){
		// Passes an empty user id, so the broadcast carries "" for tempUserId.
		reAnonymousLogin(context, isLogout, "");
	}
	
	public void reAnonymousLogin(final Context context){
		reAnonymousLogin(context, false);
	}
	
	/**
	 * Throws if there is no session or a request fails; otherwise the stored session is set to the
	 * empty string.
	 */
	public void privateLogout(String iuAccount) throws ContextDTO.UnInitiateException, JHException{
		String address = getAddress() ;
		String packageAddress = getPackageAddress1();
		String serviceUrl = address + packageAddress + "/Logoff";
		LoginDTO data = new LoginDTO();
		data.setUserName(iuAccount);
		JHHttpClient wd = ContextDTO.getWebClient();
		wd.setConnectTimeout(30 * 1000);
		wd.setReadTimeout(90 * 1000);
		wd.request(serviceUrl, GsonUtil.format(data));
		String logoutinfo = wd
				.request(serviceUrl, GsonUtil.format(data));
		LogOutInfo info = GsonUtil.parseMessage(logoutinfo,
				LogOutInfo.class);
			SharedPreferencesUtil.getInstance().saveSession("");
	}
	
	public void clearSession(){
		SharedPreferencesUtil.getInstance().doClearSession();
	}
	
	public void clearLoginAccount() {
		SharedPreferencesUtil.getInstance().saveAccount("");
	}
	
	public void clearLoginPassword(){
		SharedPreferencesUtil.getInstance().savePassword("");
	}
	/**
	 * Writes the flag that isUserLogin reads, which decides the recorded user type and whether
	 * shareLoginInfo shares.
	 */
	public void setIsUserLogin(boolean isLogin) {
		SharedPreferencesUtil.getInstance().saveLoginTag(isLogin);
	}
	
	/**
	 * Returns true when the password is unacceptable: empty, shorter than 6 or longer than 16;
	 * "abc" gives true and "abcdef" gives false.
	 */
	public boolean validatePasswordFormat(String aPassword) {
		if (TextUtils.isEmpty(aPassword)) {
			return true;
		}
		
		if (aPassword.length() < 6 || aPassword.length() > 16) {
			return true;
		}
		
		return false;
	}

	/**
	 * 获取账号
	 */
	public String getAccount() {
		// Returns the user name from the current ContextDTO, not the account field stored in this
		// instance.
		return ContextDTO.getUserName();
	} 
	
	/**
	 * 获取密码
	 */
	public String getPassword() {
		// Returns the in-memory formal password, which updatePassword replaces after a successful
		// change.
		return password;
	}
	
	/**
	 * Returns "" when no session is stored; otherwise the stored session is parsed and the user id
	 * currently held by ContextDTO is returned.
	 */
	public String getLastUserId() {
		String orignStr = SharedPreferencesUtil.getInstance().getSession();
		String userId ="";
		if(orignStr!=null && !orignStr.equals("")){
			ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(orignStr, ContextDTO.ReturnInfo.class);
			returnInfo.getContextDTO();
			userId = ContextDTO.getUserId();
			
		}
		return userId;
	}
	
	public String getAnonymousAccount() {
		// Empty after a failed anonymousRegister or after an exception in validateLogin.
		return anonymous_account;
	}


}
