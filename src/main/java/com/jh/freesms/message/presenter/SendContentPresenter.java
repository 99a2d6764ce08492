/*
 * Backs the message compose screen, turning its button presses and send requests into activity
 * calls and SessionManager requests. It keeps a few pieces of state: the chosen send method in a
 * static field shared by every instance, the template text, the contact card, and the state of the
 * composite bar. setActivity has to run before most other methods, because they read contentView
 * or cast currentActivity to SendContentActivity. Each send method rejects a null recipient array
 * and picks a numeric type code from sendMethodState. Network sends are first gated by isSendAble,
 * then handed to the SessionManager singleton. Results come back through onSendSmsListener, which
 * closes the progress dialog and shows a toast.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.SmsSucessListener;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;
import com.jh.freesms.message.activity.MessageModelActivity;
import com.jh.freesms.message.activity.SendContentActivity;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.listener.OnSendSmsListener;
import com.jh.freesms.message.ui.activity.TimeSelectActivity;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.SendContentView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Of the IPresenter callbacks, only performCommand does anything here; linkPresenter,
 * performNotify and linkActivity have empty bodies.
 */
public class SendContentPresenter implements IPresenter {
	public static final String TAG = "SendContentPresenter";
	/**
	 * Command IDs for performCommand; only NAV_BAR_BACK, SUB_BTN_TEMP and SUB_BTN_CARD have a case
	 * there, so the other IDs are ignored when passed in.
	 */
	public final static int NAV_BAR_BACK = 1;
	public final static int FUNC_BTN_REVIEW = 2;
	public final static int FUNC_BTN_SEND = 3;
	public final static int FUNC_BTN_REC = 4;
	public final static int SUB_BTN_TIMER = 5;
	public final static int SUB_BTN_TEMP = 6;
	public final static int SUB_BTN_CARD = 7;
	
	/**
	 * Composite bar states driven by moreButtonPressed; SEND_VIEW_COMPOSITE_BAR_STATUS_REC_SND has
	 * no case there, so pressing more in that state changes nothing.
	 */
	public final static int SEND_VIEW_COMPOSITE_BAR_STATUS_NORMAL = 0;
	public final static int SEND_VIEW_COMPOSITE_BAR_STATUS_MORE = 1;
	public final static int SEND_VIEW_COMPOSITE_BAR_STATUS_EMOTION = 2;
	public final static int SEND_VIEW_COMPOSITE_BAR_STATUS_REC_SND = 3;
	public final static int SEND_VIEW_COMPOSITE_BAR_STATUS_GRIDPAGE = 4;
	
	
	
	//记录发短信方式
	public static int sendMethodState = -1;
	/**
	 * Starts as NORMAL and changes only through moreButtonPressed or set.
	 */
	public int sendViewCompositeBarStatus = SEND_VIEW_COMPOSITE_BAR_STATUS_NORMAL;
	
	private SendContentView contentView;
	private Context context;
	private Activity currentActivity;
	private SelectedContactPresenter spPresenter = null;
	private String templateContent = "";
	private ContactCardBean cardBean;
	private Intent intent;
	private boolean flag = false;
	
	private boolean isSendOk;
	
	/**
	 * When non-null, it is notified with smsSendSuccess(null) after a send reports success (flag
	 * 1).
	 */
	private SmsSucessListener listener;
	
	
	
	/**
	 * Reuses the application-wide SelectedContactPresenter, creating and registering one on first
	 * use, so every SendContentPresenter shares the same instance.
	 */
	public SendContentPresenter(){
		SelectedContactPresenter presenter
		= FreeSMSApplication.getInstance().getSelectedContactPresenter();
		if(presenter == null){		
			spPresenter = new SelectedContactPresenter();
			FreeSMSApplication.getInstance().setSelectedContactPresenter(spPresenter);
		}
		spPresenter = FreeSMSApplication.getInstance().getSelectedContactPresenter();
		spPresenter.setCurrentActivity(currentActivity);
	}
	
	public void setSendMethodState(int type) {
		// The static field is shared by all instances: -1 means nothing has been chosen yet, and
		// 1, 2 and 3 select the branches in the send methods.
		sendMethodState = type;
	}
	
	public int getSendMethodState() {
		return sendMethodState;
	}

	public void setListener(SmsSucessListener listener) {
		// The listener is handed to the SessionManager singleton rather than kept on this object.
		SessionManager.getInstance().setListener(listener);
		
	}

	public void content(String conStr) {
		this.contentView.setContent(conStr);
	}
	
	/**
	 * The activity must be a SendContentActivity, since it is cast to SendContentView here and to
	 * SendContentActivity in many other methods; any other type throws ClassCastException.
	 */
	public void setActivity(Activity activity){
		this.currentActivity=activity;		
		this.context = activity;
		this.contentView = (SendContentView) activity;
	}
	
	public void setTemplateContent(String templateContent) {
		this.templateContent = templateContent;
	}
	
	//校验短信内容是否为空
	public boolean checkTemplateContent(){
		// TextUtils.isEmpty treats null as empty, so a null or "" template leaves the result
		// false.
		if(!TextUtils.isEmpty(templateContent)){
			flag = true;
		}
			return flag;
	}

	public String getTemplateContent() {
		return templateContent;
	}
	
	public ContactCardBean getCardBean() {
		return cardBean;
	}
	
	public void setCardBean(ContactCardBean  cardCon) {
		this.cardBean = cardCon;
	}
	
	//校验名片内容是否为空
	public boolean checkCardInformation() {
		// True exactly when a contact card has been set through setCardBean.
		boolean flag = false;
		if (cardBean != null) {
			flag = true;
		}
		return flag;
	}

	// 跳转至选择发送方式的页面/查看发送方式/修改发送方式
	public void showMessageSendMethod() {
		((SendContentActivity) currentActivity)
				.onRightNavigationBarButtonOnClick(null);
	}
	
	/**
	 * Stores the value without checking it; moreButtonPressed only reacts to the NORMAL, MORE,
	 * EMOTION and GRIDPAGE constants.
	 */
	public void set(int s){
		sendViewCompositeBarStatus = s;
	}
	public int getBarStatus(){
		return sendViewCompositeBarStatus;
	}
	/**
	 * Toggles panels according to the current bar state: NORMAL opens the more panel and moves to
	 * MORE; MORE closes it, restores the toolbar and returns to NORMAL; EMOTION opens the
	 * expressions page and moves to GRIDPAGE; GRIDPAGE closes that page and moves to MORE.
	 */
	public void moreButtonPressed() {
		switch (sendViewCompositeBarStatus) {
		case SEND_VIEW_COMPOSITE_BAR_STATUS_NORMAL:
			((SendContentActivity) currentActivity).showPopMorePanel(true);
			sendViewCompositeBarStatus = SEND_VIEW_COMPOSITE_BAR_STATUS_MORE;
			break;
		case SEND_VIEW_COMPOSITE_BAR_STATUS_MORE:
			((SendContentActivity) currentActivity).closePopMorePanel(true);
			((SendContentActivity) currentActivity).showLayoutTolbar();
			sendViewCompositeBarStatus = SEND_VIEW_COMPOSITE_BAR_STATUS_NORMAL;
			AppLog.v(TAG, "bbbbbbbbbbbbbbbbbbbb");
			break;
		case SEND_VIEW_COMPOSITE_BAR_STATUS_EMOTION:
			((SendContentActivity) currentActivity).showExpressionsPage(true);
			sendViewCompositeBarStatus = SEND_VIEW_COMPOSITE_BAR_STATUS_GRIDPAGE;
			break;
		case SEND_VIEW_COMPOSITE_BAR_STATUS_GRIDPAGE:
			((SendContentActivity) currentActivity).closeExpressionsPage(true);
			sendViewCompositeBarStatus = SEND_VIEW_COMPOSITE_BAR_STATUS_MORE;
			break;
		}
	}
	public void switchToSoundRecorder() {
		((SendContentActivity) currentActivity)
				.onTextInputBarSwitchToSoundRecPressed(null);
	}

	public void switchToTextingInput() {
		((SendContentActivity) currentActivity)
				.onSoundRecBarSwitchToTextInputPressed(null);
	}

	/**
	 * Returns the text currently in the view's edit box.
	 */
	public String Content() {
		contentView.getEditContent();
		return contentView.getEditContent();
	}

	@Override
	public void linkPresenter(IPresenter anotherPresenter, int linkID) {

	}

	@Override
	public void performNotify(int type, String msg) {

	}

	@Override
	public void performCommand(Activity activity, int commandID) {
		switch (commandID) {
		case NAV_BAR_BACK:
			activity.onBackPressed();
			break;
		case SUB_BTN_TEMP:
			intent = new Intent(activity, MessageModelActivity.class);
			// The template screen receives messagemodelstate set to comingpop.
			intent.putExtra("messagemodelstate", "comingpop");
			activity.startActivity(intent);
			break;
		case SUB_BTN_CARD:
			intent = new Intent(activity, SelectContactCardActivity.class);
			activity.startActivity(intent);
			break;
		}
	}

	// 定时发送：传入参数为选择时间的毫秒数
	public void popTimerView(long timePara) {
		// The chosen time comes back through currentActivity's onActivityResult under request code
		// 100, and timePara seeds the picker as INIT_TIME_STAMP.
		intent = new Intent(currentActivity, TimeSelectActivity.class);
		intent.putExtra("INIT_TIME_STAMP", timePara);
		currentActivity.startActivityForResult(intent, 100);
	}
	
	
	public void setMessageSendMethod() {
		// Maps the stored state to SessionManager; anything outside 1 to 3, such as the initial
		// -1, is treated as 3.
		switch (sendMethodState) {
		case 1:
			SessionManager.getInstance().setSendMethod(currentActivity, 1);
			break;
		case 2:
			SessionManager.getInstance().setSendMethod(currentActivity, 2);
			break;
		case 3:
			SessionManager.getInstance().setSendMethod(currentActivity, 3);
			break;
		default:
			SessionManager.getInstance().setSendMethod(currentActivity, 3);
			break;
		}
	}

	/**
	 * Checks in order, stopping at the first failure: logged in, network available, message center
	 * service running. A missing login opens the login screen; the other failures show a toast and
	 * close the progress. Only when all three pass does it return true.
	 */
	public boolean isSendAble() {
		boolean flag = false;
		boolean islogin = MsgLoginPresenter.isLoginSuccess();
		if (!islogin) {
			AppLog.v(TAG,"========判断是否能够发送个信与消息=========");
			MsgLoginPresenter.startLoginActivity(currentActivity);
		} else if(!NetWorkUtils.checkNetworkAvailable()){
			ToastUtil.showShort(currentActivity.getString(R.string.warning_network_offline));
			((SendContentActivity) currentActivity).closeProgress();
		}else {
			boolean isServiceRunning = MsgLoginPresenter
			.isMessageCenterRunning();
			if (!isServiceRunning) {
			ToastUtil.showShort(currentActivity.getString(R.string.warning_user_offline));
			MsgLoginPresenter.startMsgCenterService(currentActivity);
			((SendContentActivity) currentActivity).closeProgress();
		} else {
			flag = true;
		}
	}
	return flag;
}
	
	// 群发短信
	public boolean sendGroupMessages(String[] address,String body){
		boolean flag = false;
		if(address == null){
			ToastUtil.showShort(currentActivity.getString(R.string.not_primed_contacts_number));
			flag =false;
		}else{
			long date = System.currentTimeMillis();
			if (sendMethodState == 3) {
				if (isSendAble()) {
					flag = SessionManager.getInstance().sendMessage(
							currentActivity, address, body, date,
							31, onSendSmsListener);
				}
			} else if (sendMethodState == 2) {
				if (isSendAble()) {
					flag = SessionManager.getInstance().sendMessage(
							currentActivity, address, body, date,
							21,
							onSendSmsListener);
				}
			} else if (sendMethodState == 1) {
				AppLog.v(TAG, "========hahhahaahahahha=========");
				flag = SessionManager.getInstance().sendMessage(
						currentActivity, address, body, date,
						11, onSendSmsListener);
			}
			// Registered for every non-null address array, whether or not a send was actually
			// started above.
			registerInsertMessagesListener();
		}
		return flag;
	}
	
	/**
	 * After the sent messages are inserted, opens the session screen for the phone list held by
	 * SendContentActivity, passing the thread id only when it is positive and null otherwise.
	 */
	public void registerInsertMessagesListener() {
		SessionManager.getInstance().registerInsertMessagesListener(
				new OnInsertMessageListener() {
					@Override
					public void OnInsertEnd(List<String> addres, long threadId) {
						AppLog.d(TAG, "跳转到Session会话=2");
						if (threadId > 0)
							NewMsgSmsNotifer.startSessionActivity(
					SendContentActivity.getArrayListPhone(), threadId);
				else 
					NewMsgSmsNotifer.startSessionActivity(SendContentActivity
							.getArrayListPhone(), null);
			}
		});
	}

	public boolean sendTimingMessage(String[] address, String body, long date) {
		// Ignores sendMethodState and always uses code 32 with the caller's date, so the message
		// is scheduled for that time rather than sent now.
		boolean flag = false;
		if (address == null) {
			ToastUtil.showShort(currentActivity
					.getString(R.string.not_primed_contacts_number));
			flag = false;
		} else {
			if (isSendAble()) {
				flag = SessionManager.getInstance()
						.sendMessage(currentActivity, address, body, date,
								32,
								onSendSmsListener);
			}
		}
		return flag;
	}

	// 发送签名标题短信
	public boolean sendSignTitleMessage(String[] address,
			DictionaryMap<String, List<KeyValuePair<String, String>>> keyValueMap, String body) {
		// With state 2, when getSendCanSeeReceiver is true an SD card is required and code 26 is
		// used; otherwise code 21 is sent with context. State 3 uses code 36, and any other state
		// sends nothing.
		boolean flag = false;
		if (address == null) {
			ToastUtil.showShort(currentActivity
					.getString(R.string.not_primed_contacts_number));
			flag = false;
		} else {
			long date = System.currentTimeMillis();
			if (sendMethodState == 2) {
				if (isSendAble()) {
					if (FreeSMSApplication.getInstance()
							.getSendCanSeeReceiver()) {
						if (AsyncLoadFileUtil.hasSdcard()) {
							flag = SessionManager.getInstance().sendMessage(
									currentActivity, address, keyValueMap, body,
									date,
									26,
									onSendSmsListener);
						} else {
							ToastUtil.showShort(currentActivity
									.getString(R.string.warning_no_sdcard));
						}
					} else {
						flag = SessionManager.getInstance().sendMessage(
								context, address, keyValueMap, body, date,
								21,
								onSendSmsListener);
					}
				}
			} else if (sendMethodState == 3) {
				if (isSendAble()) {
					flag = SessionManager.getInstance().sendMessage(
							currentActivity, address, keyValueMap, body, date,
							36,
							onSendSmsListener);
				}
			}
		}
		return flag;
	}
	
	// 发送本地短信
	public boolean sendLocalSignTitleMessage(String address[], String bodys[]) {
		// Sends one body per entry of bodys with code 11, with neither the sendMethodState check
		// nor the isSendAble check.
		boolean flag = false;
		if (address == null) {
			ToastUtil.showShort(currentActivity
					.getString(R.string.not_primed_contacts_number));
			flag = false;
		} else {
			long date = System.currentTimeMillis();
			flag = SessionManager.getInstance().sendMessage(currentActivity,
					address, bodys, date,
					11,
					onSendSmsListener);
		}
		return flag;
	}

	// 发送带标题的短信
	public boolean sendTitleSingleMessage(String[] address, String body) {
		// Handles only states 2 (code 21) and 3 (code 31); state 1 or -1 returns false without a
		// toast.
		boolean flag = false;
		if (address == null) {
			ToastUtil.showShort(currentActivity.getString(R.string.not_primed_contacts_number));
			flag = false;
		} else {
			long date = System.currentTimeMillis();
			if (sendMethodState == 2) {
				if (isSendAble()) {
					flag = SessionManager.getInstance().sendMessage(
							currentActivity, address, body, date,
							21,
							onSendSmsListener);
				}
			} else if (sendMethodState == 3) {
				if (isSendAble()) {
					flag = SessionManager.getInstance().sendMessage(
							currentActivity, address, body, date,
							31,
							onSendSmsListener);
				}
			}
		}
		return flag;
	}

	@Override
	public void linkActivity(Activity activity, int linkType) {

	}

	/**
	 * Checks the device, not the account. With state 1 it needs a usable SIM and a mobile
	 * connection; with any other state it refuses in airplane mode and then needs network
	 * availability. Each failure shows a toast and closes the progress.
	 */
	public boolean isSendAbleOrNot(){
		boolean flag = false;
		if(sendMethodState == 1){
			if(NetWorkUtils.isSimCardStateOK(currentActivity)){
				if(NetWorkUtils.isMobileConnected()){
					flag = true;
				}else {
					ToastUtil.showShort(currentActivity.getString(R.string.mobile_is_notconnect));
					((SendContentActivity) currentActivity).closeProgress();
				}
			}else {
				ToastUtil.showShort(currentActivity.getString(R.string.warning_no_sim));
				((SendContentActivity) currentActivity).closeProgress();
			}
		}else {
			if(NetWorkUtils.checkFlyMode(currentActivity)){
				ToastUtil.showShort(currentActivity.getString(R.string.warning_fly_moble_unable_send));
				((SendContentActivity) currentActivity).closeProgress();
			}else {
				if(NetWorkUtils.checkNetworkAvailable()){
					flag = true;
				}else {
					ToastUtil.showShort(currentActivity.getString(R.string.warning_network_offline));
					((SendContentActivity) currentActivity).closeProgress();
				}
			}
		}
		return flag;
	}
	
	// 去掉标题和签名后判断短信内容是否为空
	public boolean isAbleSendSignTitle(String messageContent) {
		// The title and sign patterns come from string resources and are removed in that order;
		// the result is true only if text remains. For example, a message made only of a title and
		// a sign leaves an empty string and returns false.
		boolean flag = false;
		String regTitleEx = currentActivity
				.getString(R.string.regular_title);
		String regSignEx = currentActivity
				.getString(R.string.regular_sign);
		// 编译正则表达式  
		Pattern patTitle = Pattern.compile(regTitleEx, Pattern.CASE_INSENSITIVE);
		// 正则判断  
		Matcher matcherTitle = patTitle.matcher(messageContent);
		// 判断是否有标题出现
		if (matcherTitle.find()) {
			// 如果标题出现则分割替换
			messageContent = messageContent.replaceAll(regTitleEx, "");
		}
		Pattern patSign = Pattern.compile(regSignEx, Pattern.CASE_INSENSITIVE);
		// 正则判断  
		Matcher matcherSign = patSign.matcher(messageContent);
		// 判断是否有签名名出现
		if (matcherSign.find()) {
			// 如果签名名出现则分割替换
			messageContent = messageContent.replaceAll(regSignEx, "");
		}
		if (!TextUtils.isEmpty(messageContent)) {
			flag = true;
		}
		return flag;
	}

	public boolean sendSignTitleAttchMessage(String[] address,
			DictionaryMap<String, List<KeyValuePair<String, String>>> keyValueMap, String body) {
		// Acts only in state 2 and uses code 28 on both branches; the SD card check applies only
		// when getSendCanSeeReceiver is true.
		boolean flag = false;
		if (address == null) {
			ToastUtil.showShort(currentActivity
					.getString(R.string.not_primed_contacts_number));
			flag = false;
		} else {
			long date = System.currentTimeMillis();
			if (sendMethodState == 2) {
				if (isSendAble()) {
					if (FreeSMSApplication.getInstance()
							.getSendCanSeeReceiver()) {
						if (AsyncLoadFileUtil.hasSdcard()) {
							flag = SessionManager.getInstance().sendMessage(
									currentActivity, address, keyValueMap, body,
									date,
									28,
									onSendSmsListener);
						} else {
							ToastUtil.showShort(currentActivity
									.getString(R.string.warning_no_sdcard));
						}
					} else {
						flag = SessionManager.getInstance().sendMessage(
								context, address, keyValueMap, body, date,
								28,
								onSendSmsListener);
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Shared by all the send methods. Flag 1 shows success and notifies listener, -1 shows
	 * failure, and 2 shows the no-gold message; any other flag only closes the progress. The two
	 * other callbacks have empty bodies.
	 */
	private OnSendSmsListener onSendSmsListener = new OnSendSmsListener() {
		@Override
		public void onSendSmsResult(String[] reCell, int flag) {
			((SendContentActivity) currentActivity).closeProgress();
			if (flag == 1) {
				ToastUtil.showShort(currentActivity
						.getString(R.string.send_success));
				if(listener!=null){
						listener.smsSendSuccess(null);
				}
			} else if (flag == -1) {
				ToastUtil.showShort(currentActivity
						.getString(R.string.send_fail));
			} else if (flag == 2) {
				ToastUtil.showShort(currentActivity
						.getString(R.string.send_no_gold));
			}
		}

		@Override
		public void onSendSmsResult(String[] reCell, String body, int flag) {

		}

		@Override
		public void onSendTimingSmsResult(String[] reCell, String body,
				int result) {
			
		}
	};
	
	
}
