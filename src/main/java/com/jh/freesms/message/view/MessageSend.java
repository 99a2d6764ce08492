/*
 * Holds one process-wide send helper that keeps send settings such as send type, timer,
 * loading-prompt flag and result listener; getInstance creates it from the application context and
 * clearMessageSend drops it. It checks whether a SIM is ready and whether login, network and the
 * message center allow sending, and otherwise shows a toast or starts the needed screen or
 * service. It also keeps a draft, meaning its text and its send type, in the memoryContent
 * preferences file. Two private helpers find and replace the [chengwei] and [shuming] tokens that
 * ContentEditView.getMessageContent writes in place of its salutation and signature symbols.
 */
package com.jh.freesms.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;

public class MessageSend
{
    /**
     * The int values are what saveMemorySendType stores and getMemorySendType returns, so changing
     * them would make saved drafts map to a different type.
     */
    public enum SendType
    {
        localSMS(100),
        platformSms(200),
        message(300);
        private int value;

        private SendType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
    
    // 来自哪里
    public enum ComeFromType
    {
        createSession(100),
        sessionList(200),
        contacts(300),
        others(400);
        private int value;
        
        private ComeFromType(int value)
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return value;
        }
    }

    private Context mContext;

    private ExtendsCardBean extendsCard = null;

    private String timer;

    private static MessageSend messageSend;
    
    /**
     * platformSms is the default both here and for a draft with no saved type.
     */
    private SendType sendType = SendType.platformSms;
    
    private boolean showLoadingInfo;
    
    private MessageSendResult sendResult;

    private MessageSend(Context context)
    {
        // The application context is kept, so the static instance does not hold on to the caller's
        // context, such as an activity.
        mContext = context.getApplicationContext();
    }

    public static MessageSend getInstance(Context context)
    {
        // The instance is created on the first call and reused afterwards; the context passed to
        // later calls is ignored until clearMessageSend drops the instance.
        if (messageSend == null)
        {
            messageSend = new MessageSend(context);
        }
        return messageSend;
    }

    /**
     * 检查手机卡是否存在状态
     */
    public boolean checkSMIExist()
    {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; a missing, locked or not-yet-ready card returns false.
        return mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    
    /**
     * 解析内容里的称谓和署名
     * @param content       原内容
     * @param sign          署名
     * @param call          称谓
     * @return
     */
    private String analysisCallAndSign(String content, String sign, String call){
        String result = content;
        // 若内容存在
        if(!TextUtils.isEmpty(result)){
            // 若签名存在
            if(!TextUtils.isEmpty(sign)){
                // String.replace swaps every occurrence literally. Example: content '[chengwei],
                // meeting at 3. [shuming]' with call 'Teacher' and sign 'Office' becomes 'Teacher,
                // meeting at 3. Office'. An empty sign or call leaves its token in the text.
                result = result.replace("[shuming]", sign);
            }
            // 若称谓存在
            if(!TextUtils.isEmpty(call)){
                result = result.replace("[chengwei]", call);
            }
        }
        return result;
    }

    /**
     * 检查是否存在称谓或者署名
     * @param content       内容
     * @return      存在返回true，不存在返回false
     */
    private boolean checkCallOrSignExist(String content){
        boolean isExist = false;
        
        if(!TextUtils.isEmpty(content)){
            if(content.indexOf("[chengwei]") >= 0 || content.indexOf("[shuming]") >= 0){
                isExist = true;
            }
        }
        
        return isExist;
    }
    
    /**
     * 清除数据
     */
    public void clearMessageSend(){
        if(messageSend != null){
            // Only the static reference is dropped, so the next getInstance builds a fresh
            // instance with default settings, while callers still holding the old one keep using
            // it.
            messageSend = null;
        }
    }
    
    /**
     * 设置定时器
     * @param timer
     */
    public void setTimer(String timer){
        this.timer = timer;
    }
    
    /**
     * 设置显示发送加载提示
     * @param showLoadingInfo true:显示     false:不显示
     */
    public void setShowLoadingInfo(boolean showLoadingInfo){
        this.showLoadingInfo = showLoadingInfo;
    }
    
    /**
     * 设置发送类型
     * @param sendType 发送类型
     */
    public void setSendType(SendType sendType){
        this.sendType = sendType;
    }
    
    /**
     * 获取发送类型
     * @return 发送类型
     */
    public SendType getSendType(){
        return this.sendType;
    }
        
    public void setSendResult(MessageSendResult sendResult){
        this.sendResult = sendResult;
    }
    

    /**
     * 检查用户、网络、短信中心运行状态，及显示相对应的错误信息
     * @return true,校验成功，否则，校验失败
     */
    public boolean checkSendAuthority(Activity activity){
        boolean isCheckResult = false;

        //检查登录状态
        boolean isLogin = MsgLoginPresenter.isLoginSuccess();
        // The checks run in order and only the first failure acts: no login opens the login
        // screen, no network shows a toast, and a stopped message center shows a toast and starts
        // the service. True is returned only when all three checks pass.
        if (!isLogin)
        {
            MsgLoginPresenter.startLoginActivity(activity);
        }
        else if (!NetWorkUtils.checkNetworkAvailable())
        {
            ToastUtil.showShort(mContext.getString(R.string.warning_network_offline));
        }
        else if (!MsgLoginPresenter.isMessageCenterRunning())
        {
            ToastUtil.showShort(mContext.getString(R.string.warning_user_offline));

            MsgLoginPresenter.startMsgCenterService(activity);
        }else{
            isCheckResult = true;
        }
        
        return isCheckResult;
    }
    
    
	/**
	 * 获取文本框的备忘内容
	 * 
	 * @return
	 */
	public String getMemoryContent()
	{
		SharedPreferences sp = mContext.getSharedPreferences("memoryContent", Context.MODE_PRIVATE);
		// Returns null when no draft has been saved or after clearMemoryContent.
		return sp.getString("content", null);
	}
    
    /**
     * 获取文本框的备忘发送类型
     * 
     * @return
     */
    public int getMemorySendType()
    {
        SharedPreferences sp = mContext.getSharedPreferences("memoryContent", Context.MODE_PRIVATE);
        return sp.getInt("sendType", SendType.platformSms.getValue());
    }

	/**
	 * 保存文本框的备忘内容
	 * 
	 * @param content
	 *            - 文本框备忘内容
	 */
	public void saveMemoryContent(String content)
	{
		// Empty or null content is not written, so the previously saved draft stays;
		// clearMemoryContent is what erases it.
		if (!TextUtils.isEmpty(content))
		{
			SharedPreferences sp = mContext.getSharedPreferences("memoryContent", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("content", content);
			editor.commit();
		}
	}
    
    /**
     * 保存文本框的备忘发送类型
     * @param sendType 发送类型
     */
    public void saveMemorySendType(SendType sendType)
    {
        SharedPreferences sp = mContext.getSharedPreferences("memoryContent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("sendType", sendType.getValue());
        editor.commit();
    }

	/**
	 * 清除备忘数据
	 */
	public void clearMemoryContent()
	{
		SharedPreferences sp = mContext.getApplicationContext().getSharedPreferences("memoryContent", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Putting null removes the key, so getMemoryContent returns null afterwards; the send type
		// is reset to the platformSms value rather than removed.
		editor.putString("content", null);
		editor.putInt("sendType", SendType.platformSms.getValue());
		editor.commit();
	}
    
    /**
     * Listener for send outcomes; each method reports the phone numbers affected.
     */
    public interface MessageSendResult{
        /**
         * 发送成功
         * @param phoneNumArray 成功的联系人手机号
         */
        void succeed(String[] phoneNumArray);
        
        /**
         * 金币不足
         * @param phoneNumArray 未发送成功的联系人手机号
         */
        void goldInadequate(String[] phoneNumArray);
        
        /**
         * 发送失败
         * @param phoneNumArray 发送失败的联系人手机号
         * @param statusResult 提示信息
         */
        void failed(String[] phoneNumArray, String statusResult);
    }
}
