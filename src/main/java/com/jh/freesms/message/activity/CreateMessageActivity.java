/*
 * Composes and sends a new message to contacts picked on an earlier screen, then opens the
 * matching conversation. The draft text comes from saved instance state, then the launch intent,
 * then the draft kept in the MessageSend singleton, and the chosen send type (local SMS, message,
 * platform SMS) also lives in that singleton. A background thread turns the shared selection data
 * into index-parallel number and SignAndNickEntity lists plus a name list. Every send path sets
 * messageType and a payload field, then posts to sendHandler, after a confirmation dialog when
 * there are over 100 numbers. The activity registers itself with SendController in onCreate, and
 * its callbacks decide whether to open a session or just finish.
 */
package com.jh.freesms.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jh.common.about.listener.SelectImageViewAdapter;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.utils.CommonImageFactory;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.model.SmsSucessListener;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.framework.com.AlertDialogCom.AlertDiglogCallBack;
import com.jh.freesms.framework.com.DataTransmissionUtils;
import com.jh.freesms.message.call.listener.SoundAudioPopuwindow;
import com.jh.freesms.message.call.listener.SoundAudioPopuwindow.AudioListener;
import com.jh.freesms.message.controller.ContactCardController;
import com.jh.freesms.message.controller.ContactCardController.SelectCardListener;
import com.jh.freesms.message.controller.MessageSender;
import com.jh.freesms.message.controller.ModelController;
import com.jh.freesms.message.controller.ModelController.SelectModelListener;
import com.jh.freesms.message.controller.SendController;
import com.jh.freesms.message.controller.SenderFactory;
import com.jh.freesms.message.entity.ContactInformation;
import com.jh.freesms.message.message.listener.IMessageSend;
import com.jh.freesms.message.utils.AudiaPlayer;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.AdditionalFunctionView;
import com.jh.freesms.message.view.AdditionalFunctionView.FunctionClick;
import com.jh.freesms.message.view.ContentEditView;
import com.jh.freesms.message.view.ContentEditView.TextChangedListener;
import com.jh.freesms.message.view.ExpressionView;
import com.jh.freesms.message.view.ExpressionView.ExpressionClick;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.IToolBar;
import com.jh.freesms.message.view.MessageSend;
import com.jh.freesms.message.view.MessageSend.ComeFromType;
import com.jh.freesms.message.view.MessageSend.SendType;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.SendSetPopWindow;
import com.jh.freesms.message.view.ToolBar;
import com.jh.freesms.setting.utils.FreesmsActivityManagerTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateMessageActivity extends BaseCollectActivity implements INavigationBar, IToolBar, IMessageSend{
	
	private AdditionalFunctionView addFunctionView;
	private ExpressionView expressionView;
	private LinearLayout layouttolbar;
	private Button priviewMessageButton;
	private Button straightSendButton;
	private ContentEditView content_edit;
	private List<SignAndNickEntity> messageReceivers;/*记录本次发送短信的联系人与别名映射表*/
	/**
	 * Phone numbers kept in ascending string order by addReceivers; entry i always belongs with
	 * messageReceivers entry i.
	 */
	private List<String> receiversNumber;
	/**
	 * One entry per selected contact with a non-empty name, in selection order, so it is not
	 * index-aligned with receiversNumber.
	 */
	private List<String> receiversName;
	private Context mContext;
	/**
	 * Intent extra key for the prefilled text passed to startCreateMessageActivity.
	 */
	private static final String CONTENT_TAG = "CONTENT_TAG";
	private NavigationBar navBar;
	private ToolBar tooBar;
	/**
	 * The value 1 also serves as the "send now" what for sendHandler, whatever the current send
	 * type; values 1 to 3 are the cases of sendTypeSetHandle.
	 */
	public static final int MESSAGE_SENDMETHOD_LOCAL = 1;                      //本地短信发送
	public static final int MESSAGE_SENDMETHOD_MSG = 2;                        //消息发送
	public static final int MESSAGE_SENDMETHOD_SMS = 3;                        //平台短信
	private SendSetPopWindow sendSetPopWindow;
	private Handler sendTypeSetHandle;
	private LinearLayout addfunction_control;
	private LinearLayout sound_control;
	private Button start_sound;
	private ListView sound_listview;
	private LinearLayout sendsound_layout;
	/**
	 * Card chosen in the business-card picker, read by sendHandler when messageType is
	 * "businessCard".
	 */
	private ContactCardBean beanCard;
	/**
	 * Path of the (possibly compressed) picked image, read by sendHandler when messageType is
	 * "image".
	 */
	private String filePath;
	/**
	 * 默认为0，区别消息开始创建点
	 */
	private int forWordPage=0;
	/**
	 * Key used both as an intent extra and as a saved-state key for forWordPage; a value of 1
	 * marks the screen as opened with prefilled content by startCreateMessageActivity.
	 */
	private static final String FORWORDCONTENT="FORWORD_CONTENT";
	//保存音频地址
	private String voiceUrl="";
	/**
	 * Draft restored from saved state; initUI inserts it once and sets it back to null.
	 */
	private String oldContent;
	/**
	 * True between onStop and onStart; insertSuccess and the voice-complete callback do nothing
	 * while it is set.
	 */
	private boolean isStop=false;
	/**
	 * The receiver lists are null until the loading thread assigns them, so each send path checks
	 * them for null as well as for emptiness.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// After recreation the saved text wins, so the remembered draft is cleared here so initUI
		// does not append it as well; forWordPage is restored only if text was saved, since
		// onSaveInstanceState writes both keys together.
		if(savedInstanceState!=null){
			oldContent=savedInstanceState.getString("content");
			forWordPage=savedInstanceState.getInt(FORWORDCONTENT, 0);
			MessageSend.getInstance(mContext).clearMemoryContent();
		} else{
			// On a fresh start, the type remembered by the back or left-navigation handlers is
			// reapplied; only localSMS and platformSms are restored, so any other stored value
			// leaves the singleton's current type.
			int number=MessageSend.getInstance(mContext).getMemorySendType();
			if(number==MessageSend.SendType.localSMS.getValue()){
				MessageSend.getInstance(mContext).setSendType(MessageSend.SendType.localSMS);
			} else if(number==MessageSend.SendType.platformSms.getValue()){
				MessageSend.getInstance(mContext).setSendType(MessageSend.SendType.platformSms);
			}
		}
		setContentView(R.layout.message_send_create);
		// initUI reads the send type set just above to choose button backgrounds and the hint, so
		// this order matters.
		initUI();
		initNavigationBar();
		initSendSetHandle();
		new Thread(){
			@Override
			public void run() {
				getMessageReceivers();
			}
		}.start();
		// Must match clearSendListener: onDestroy removes this listener unless forWordPage is 1,
		// where success or failed removes it.
		SendController.getInstance().addListener(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is written for an empty editor, so onCreate then sees no "content" key and falls
		// back to the intent and the remembered draft.
		if(!TextUtils.isEmpty(content_edit.getText())){
			outState.putString("content", content_edit.getText().toString());
			outState.putInt(FORWORDCONTENT, forWordPage);
		}
		super.onSaveInstanceState(outState);
	}
	private void initUI() {
		sendsound_layout = (LinearLayout) this.findViewById(R.id.msc_sendsound_layout);
		addFunctionView = (AdditionalFunctionView) this.findViewById(R.id.msc_addfunction);
		expressionView = (ExpressionView) this.findViewById(R.id.msc_expression);
		content_edit=(ContentEditView) this.findViewById(R.id.msc_content_edit);
		addfunction_control = (LinearLayout) this.findViewById(R.id.msc_addfunction_control);
		sound_control = (LinearLayout) this.findViewById(R.id.msc_sound_control);
		start_sound = (Button) this.findViewById(R.id.msc_start_sound);
		layouttolbar = (LinearLayout) this.findViewById(R.id.message_public_toolbar);
		sound_listview = (ListView) this.findViewById(R.id.msc_sound_listview);
		
		
		priviewMessageButton = (Button) this.findViewById(R.id.leftToolBarButton);
		straightSendButton = (Button) this.findViewById(R.id.rightToolBarButton);
		if(MessageSend.getInstance(mContext).getSendType()!=SendType.localSMS){
			priviewMessageButton.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
			straightSendButton.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
		} else{
			priviewMessageButton.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
			straightSendButton.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
		}
		sound_listview.setVisibility(View.GONE);
		// Caps the editor at 2000 characters.
		content_edit.setContentMaxLength(2000);
		
		// Draft sources in priority order: saved state, then the CONTENT_TAG extra, then the
		// MessageSend draft when the editor is still empty; after each source is used, the
		// remembered draft is cleared so it cannot be inserted a second time later.
		if(!TextUtils.isEmpty(oldContent)){
			insertSpanString(oldContent);
			oldContent=null;
			MessageSend.getInstance(mContext).clearMemoryContent();
		} else{
			Intent intent = getIntent();
			if(intent != null){
				String content = intent.getStringExtra(CONTENT_TAG);
				// forWordPage is taken from the intent even when the extra text is empty,
				// defaulting to 0.
				forWordPage=intent.getIntExtra(FORWORDCONTENT, 0);
				if(!TextUtils.isEmpty(content)){
					insertSpanString(content);
					MessageSend.getInstance(mContext).clearMemoryContent();
				}
			}
		}
		
		if(content_edit.getText()==null || content_edit.getText().length()==0){
			String content = MessageSend.getInstance(mContext).getMemoryContent();
			if(!TextUtils.isEmpty(content)){
				insertSpanString(content);
			}
			MessageSend.getInstance(mContext).clearMemoryContent();
		}
		
		// Hint chosen by send type; the same three-way choice is repeated in afterChanged and in
		// sendTypeSetHandle.
		if(TextUtils.isEmpty(content_edit.getText())){
			if(MessageSend.getInstance(mContext).getSendType()==SendType.platformSms){
				content_edit.setHint(getString(R.string.message_send_prompt));
			} else if(MessageSend.getInstance(mContext).getSendType()==SendType.localSMS){
				content_edit.setHint(getString(R.string.message_chat_input_hint_local));
			} else{
				content_edit.setHint(getString(R.string.message_chat_input_hint_mes));
			}
		}
		addFunctionClickListener();
		addExpressionClickListener();
		addContentWatchListener();
		addStartSoundListener();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	private void insertSpanString(String content){
		// Appends at the end of the existing text rather than at the cursor, using the span built
		// by ExpressionUtil and falling back to the plain string when it returns null.
		Editable editable = content_edit.getEditableText();
		SpannableString contenSpan = ExpressionUtil.setSpanTitleSign(this, content);
		if(contenSpan != null){
			editable.append(contenSpan);
		} else{
			editable.append(content);
		}
	}

	/**
	 *从全局中获取需要发送信息的人员名单
	 */
	public void getMessageReceivers(){
		
		// Entry i of the status list describes entry i of the contact list, so the loop below
		// needs at least as many status entries as contacts; otherwise it returns, leaving all
		// three lists empty but not null.
		List<ContactShowEntity> contactDatas = (List<ContactShowEntity>) DataTransmissionUtils.getTransmissionData("select_contact_data");
		List<ContactInformation> contactStatus = (List<ContactInformation>) DataTransmissionUtils.getTransmissionData("select_contact_entity");
		messageReceivers = new ArrayList<SignAndNickEntity>();
		/**初始化接收人的手机号*/
		receiversNumber = new ArrayList<String>();

		receiversName = new ArrayList<String>();
		if(contactDatas == null || contactStatus == null || contactDatas.size() <= 0 ||contactStatus.size() < contactDatas.size()){
			return;
		}
		for (int i = 0;i < contactDatas.size();i++){
			// Title 0 addresses the contact by name, 1 by nickname; any other value leaves the
			// call string empty.
			int callType =contactStatus.get(i).getTitle();
			String strCall = "";
			String recName = contactDatas.get(i).getName();
			// The name is recorded even when none of the contact's numbers end up selected.
			if(!TextUtils.isEmpty(recName)){
				receiversName.add(recName);
			}
			if(callType == 0){
				strCall = recName;
			} else if (callType == 1){
				strCall = contactDatas.get(i).getNickName();
			}
			// Sign type 0 signs with the contact name, 1 with the sign name; any other value
			// leaves it empty.
			int signType = contactStatus.get(i).getSign();
			String strSign = "";
			if(signType == 0){
				strSign = contactDatas.get(i).getName();
			} else if (signType == 1){
				strSign = contactDatas.get(i).getSignName();
			}
			List<String> phoneData = contactDatas.get(i).getPhoneNumber();
			// Flags getMobilePhone1 to getMobilePhone3 equal to 1 pick the first, second and third
			// numbers; numbers after the third are never used. Example: with three numbers and
			// flags 1,0,1, the first and third are added.
			if(phoneData != null && phoneData.size() > 0){
				if(phoneData.size() == 1){
					if(contactStatus.get(i).getMobilePhone1() == 1){
						addReceivers(phoneData.get(0), strSign, strCall);
					}
				} else if(phoneData.size() == 2){
					if(contactStatus.get(i).getMobilePhone1() == 1){
						addReceivers(phoneData.get(0), strSign, strCall);
					}
					if(contactStatus.get(i).getMobilePhone2() == 1){
						addReceivers(phoneData.get(1), strSign, strCall);
					}
				} else if(phoneData.size() >= 3){
					if(contactStatus.get(i).getMobilePhone1() == 1){
						addReceivers(phoneData.get(0), strSign, strCall);
					}
					if(contactStatus.get(i).getMobilePhone2() == 1){
						addReceivers(phoneData.get(1), strSign, strCall);
					}
					if(contactStatus.get(i).getMobilePhone3() == 1){
						addReceivers(phoneData.get(2), strSign, strCall);
					}
				}
			}
		}
	}
	
	public void addReceivers(String telNum, String sign, String call){
		// Empty numbers are skipped; otherwise the number and its entity are inserted at the same
		// index so both lists stay aligned.
		if(!TextUtils.isEmpty(telNum)){
			SignAndNickEntity info = new SignAndNickEntity();
			info.setNickName(call);
			info.setSignName(sign);
			info.setContactId(telNum);
			// in the numbers' order, the order a group's SMS thread lists its members in (SMSManager)
			int at = Math.abs(Collections.binarySearch(receiversNumber, telNum) + 1);
			receiversNumber.add(at, telNum);
			messageReceivers.add(at, info);
		}
	}
	
	private void addStartSoundListener(){
		// The popup singleton records while the button is touched and reports the result through
		// complete.
		start_sound.setOnTouchListener(SoundAudioPopuwindow.getInstance(this));
		SoundAudioPopuwindow.getInstance(this).setAudioListener(new AudioListener() {
			@Override
			public void complete(String voiceStr, int time) {
				// Kept even for local SMS, so a later tap on onSoundSendClick can send it if the
				// type has been switched.
				voiceUrl=voiceStr;
				if(MessageSend.getInstance(mContext).getSendType()==SendType.localSMS){
					ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));   //本地短信不能发送语音消息
				} else{
						if (!TextUtils.isEmpty(voiceUrl)) {
							if (receiversNumber != null && receiversNumber.size() > 0) {
								// A recording that finishes after the screen is stopped is not
								// sent.
								if (!isStop) {
									messageType = "voice";
									// Over 100 numbers asks first through dialogShow, which posts
									// the same message on confirm.
									if (receiversNumber.size() > 100) {
										dialogShow();
									} else {
										sendHandler.sendEmptyMessage(MESSAGE_SENDMETHOD_LOCAL);
									}
								}
							} else {
								ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
							}
						} else {
							ToastUtil.showShort(getString(R.string.warning_no_voice));
						}
				}
			}
			
			@Override
			public void audioing(int time) {
				
			}
			
			@Override
			public void audioStart() {
				
			}
		});
	}
	
	private void addFunctionClickListener(){
		addFunctionView.setFunctionClick(new FunctionClick() {
			@Override
			public void template() {
				// Each function stops audio playback and closes the function panel before opening
				// its own picker, so only one panel is showing.
				AudiaPlayer.getInstance().stopPlaying();
				layouttolbar.setVisibility(View.VISIBLE);
				addFunctionView.setVisibility(View.GONE);
				ModelController.selectModel(mContext, new SelectModelListener() {
					
					@Override
					public void selectText(String content) {
						if(!TextUtils.isEmpty(content)){
							content_edit.insertString(content);
						}
					}
				});
			}
			
			@Override
			public void sign(SpannableString spanableStr) {
				content_edit.insertSpanableStr(spanableStr);
				layouttolbar.setVisibility(View.VISIBLE);
				addFunctionView.setVisibility(View.GONE);
			}
			
			@Override
			public void image() {
				// Image sending needs a non-local type and the authority check; the result comes
				// back through onActivityResult.
				if(MessageSend.getInstance(mContext).getSendType().equals(SendType.localSMS)){
					ToastUtil.showShort(getString(R.string.warning_local_unable_send_picture_message)); //本地短信不能发送图片消息
				} else{
					AudiaPlayer.getInstance().stopPlaying();
					if (MessageSend.getInstance(mContext).checkSendAuthority(CreateMessageActivity.this)) {
						layouttolbar.setVisibility(View.VISIBLE);
						addFunctionView.setVisibility(View.GONE);
						SelectImageViewAdapter.getInstance().setActivity(CreateMessageActivity.this);
			    		SelectImageViewAdapter.getInstance().createSelectImageDialogView();
					}
				}
			}
			
			@Override
			public void expression() {
				expressionView.setVisibility(View.VISIBLE);
				addFunctionView.setVisibility(View.GONE);
			}
			
			@Override
			public void call(SpannableString spanableStr) {
					content_edit.insertSpanableStr(spanableStr);
					layouttolbar.setVisibility(View.VISIBLE);
					addFunctionView.setVisibility(View.GONE);
			}

			@Override
			public void timer() {
			}

			// Local SMS skips the authority check because the card is turned into plain text and
			// inserted into the editor; other types send the card at once as its own message
			// through sendHandler.
			@Override
			public void businessCard() {
				boolean canSend=false;
				if(MessageSend.getInstance(mContext).getSendType().equals(SendType.localSMS)){
					canSend=true;
				} else{
					if (MessageSend.getInstance(mContext).checkSendAuthority(CreateMessageActivity.this)) {
						canSend=true;
					}
				}
				if(canSend){
					layouttolbar.setVisibility(View.VISIBLE);
					addFunctionView.setVisibility(View.GONE);
					AudiaPlayer.getInstance().stopPlaying();
					ContactCardController.selectModel(mContext,new SelectCardListener() {
						@Override
						public void selectContactCard(ContactCardBean beanContact) {
							if (receiversNumber != null && receiversNumber.size() > 0) {
								if (beanContact != null) {
									if(MessageSend.getInstance(mContext).getSendType().equals(SendType.localSMS)){
										String cardStr = CardUtil.cardTOString(beanContact, CreateMessageActivity.this);
										if (!TextUtils.isEmpty(cardStr)) {
											content_edit.insertString(cardStr);
										}
									} else{
										beanCard=beanContact;
										messageType = "businessCard";
										if (receiversNumber.size() > 100) {
											dialogShow();
										} else {
											sendHandler.sendEmptyMessage(MESSAGE_SENDMETHOD_LOCAL);
										}
									}
								}
							} else {
								ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
							}
						}
					});
				}
			}
		});
	}
	
	private void addExpressionClickListener(){
		expressionView.setExpressionClick(new ExpressionClick() {
			
			@Override
			public void insert(SpannableString spannableString) {
				content_edit.insertSpanableStr(spannableString);
			}
			
			@Override
			public void delete() {
				content_edit.delete();
			}
		});
	}
	
	private void addContentWatchListener(){
		content_edit.setTextChangedListener(new TextChangedListener() {
			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterChanged(Editable s) {
				// Only resets the hint when the trimmed text is empty; typed text is never
				// touched.
				String content=s.toString().trim();
				if(TextUtils.isEmpty(content)){
					if(MessageSend.getInstance(mContext).getSendType()==SendType.localSMS){
						content_edit.setHint(getString(R.string.message_chat_input_hint_local));
					} else if(MessageSend.getInstance(mContext).getSendType()==SendType.platformSms){
						content_edit.setHint(getString(R.string.message_send_prompt));
					} else {
						content_edit.setHint(getString(R.string.message_chat_input_hint_mes));
					}
				}
			}
		});
	}
	
	/*------------------------------------------------------------
	 * 注册发送短信类型设置handle
	 * ------------------------------------------------------------- */ 
	private void initSendSetHandle()
	{
		sendTypeSetHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Case values mirror MESSAGE_SENDMETHOD_LOCAL, _MSG and _SMS; 7 and 8 are the same
				// right-button values initNavigationBar picks for local and non-local types.
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					navBar.setRightBarButton(7);
					MessageSend.getInstance(CreateMessageActivity.this).setSendType(SendType.localSMS);
					if(TextUtils.isEmpty(content_edit.getText().toString().trim())){
						content_edit.setHint(getString(R.string.message_chat_input_hint_local));
					}
					priviewMessageButton.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
					straightSendButton.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
					break;
				case 2:
					// The message type leaves the right navigation button and the send-button
					// backgrounds as they were.
					MessageSend.getInstance(CreateMessageActivity.this).setSendType(SendType.message);
					if(TextUtils.isEmpty(content_edit.getText().toString().trim())){
						content_edit.setHint(getString(R.string.message_chat_input_hint_mes));
					}
					break;
				case 3:
					MessageSend.getInstance(CreateMessageActivity.this).setSendType(SendType.platformSms);
					if(TextUtils.isEmpty(content_edit.getText().toString().trim())){
						content_edit.setHint(getString(R.string.message_send_prompt));
					}
					navBar.setRightBarButton(8);
					priviewMessageButton.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
					straightSendButton.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 返回各activity返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 200 and 201 are handled, and only when the result is RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 201 || requestCode == 200){
				String fileUrl=SelectImageViewAdapter.getInstance().getFilePath(requestCode, data);
				if(!TextUtils.isEmpty(fileUrl)){
					// Images are sent only with the platform SMS type; with the message type the
					// picked file is ignored.
					if(MessageSend.getInstance(mContext).getSendType().equals(SendType.platformSms)){
						if (receiversNumber != null && receiversNumber.size() > 0) {
							String newFileUrl=fileUrl;
							// If the compressed file exists its absolute path is sent, otherwise
							// the path of the original pick.
							String compressPicPath = CommonImageFactory.compressHeadImageTurnDegree(600, 800, fileUrl, null,CreateMessageActivity.this);
							File file=new File(compressPicPath);
							if(file!=null&&file.exists()){
								newFileUrl = file.getAbsolutePath();
							}
							messageType = "image";
							filePath=newFileUrl;
							if (receiversNumber.size() > 100) {
								dialogShow();
							} else {
								sendHandler.sendEmptyMessage(MESSAGE_SENDMETHOD_LOCAL);
							}
						} else {
							ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
						}
					} else if(MessageSend.getInstance(mContext).getSendType().equals(SendType.message)){
						
					}
				} else{
					ToastUtil.showShort(getString(R.string.picture_load_faild));
				}
			}
		}
	}
	
	/**
	 * Sends the last recording directly without the over-100 confirmation used by the
	 * voice-complete callback.
	 */
	public void onSoundSendClick(View view){
		if(MessageSend.getInstance(mContext).getSendType()==SendType.localSMS){
			ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));   //本地短信不能发送语音消息
		} else{
			if(!TextUtils.isEmpty(voiceUrl)){
				if (receiversNumber != null && receiversNumber.size() > 0) {
					// filterContacts runs on the same three lists before every send in this class,
					// including sendHandler and preview.
					MessageSender.filterContacts(receiversNumber, messageReceivers,receiversName);
					SenderFactory.getSender(MessageSend.getInstance(CreateMessageActivity.this).getSendType(), CreateMessageActivity.this).sendAudio(voiceUrl, receiversNumber);
					showLoading(R.string.sending);
				} else {
					ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
				}
			} else{
				ToastUtil.showShort(getString(R.string.warning_no_voice));
			}
		}
	}
	/**
	 * Recording mode is entered only when checkSendAuthority passes; the editor is disabled and
	 * every panel hidden until onSoundRecBarSwitchToTextInputPressed or back restores them.
	 */
	public void onTextInputBarSwitchToSoundRecPressed(View view){
			if (MessageSend.getInstance(mContext).checkSendAuthority(CreateMessageActivity.this)) {
				addfunction_control.setVisibility(View.GONE);
				sound_control.setVisibility(View.VISIBLE);
				content_edit.setEnabled(false);
				addFunctionView.setVisibility(View.GONE);
				expressionView.setVisibility(View.GONE);
				layouttolbar.setVisibility(View.GONE);
			}
	}

	public void popupClicked(View view){
		// Cycles the panels: an open function panel closes back to the toolbar, an open expression
		// panel returns to the function panel, and otherwise the function panel opens in place of
		// the toolbar.
		if(addFunctionView.getVisibility()==View.VISIBLE){
			layouttolbar.setVisibility(View.VISIBLE);
			addFunctionView.setVisibility(View.GONE);
		} else if (expressionView.getVisibility()==View.VISIBLE){
			addFunctionView.setVisibility(View.VISIBLE);
			expressionView.setVisibility(View.GONE);
		} else{
			layouttolbar.setVisibility(View.GONE);
			addFunctionView.setVisibility(View.VISIBLE);
		}
	}
	
	public void onSoundRecBarSwitchToTextInputPressed(View view){
		addfunction_control.setVisibility(View.VISIBLE);
		sound_control.setVisibility(View.GONE);
		content_edit.setEnabled(true);
		addFunctionView.setVisibility(View.GONE);
		expressionView.setVisibility(View.GONE);
		layouttolbar.setVisibility(View.VISIBLE);
		sendsound_layout.setVisibility(View.GONE);
	}
	/*------------------------------------------------------------
	 * 标题栏按钮监听响应
	 * ------------------------------------------------------------- */	
	@Override
	public void onLeftNavigationBarButtonOnClick(View view) {
		// Keeps the draft and send type in MessageSend so the next fresh onCreate and initUI
		// restore them; onBackPressed does the same when no panel is open.
		if(!TextUtils.isEmpty(content_edit.getText())){
			MessageSend.getInstance(mContext).saveMemoryContent(content_edit.getText().toString());
		}
		MessageSend.getInstance(mContext).saveMemorySendType(MessageSend.getInstance(mContext).getSendType());
		AudiaPlayer.getInstance().stopPlaying();
		finish();
	}

	@Override
	public void onMiddleNavigationBarButtonOnClick(View view) {
	}

	@Override
	public void onRightNavigationBarButtonOnClick(View view) {
		// The popup is built once and reused; it is handed sendTypeSetHandle, whose cases switch
		// the send type.
		if(this.sendSetPopWindow == null)
		{
			sendSetPopWindow = new SendSetPopWindow(CreateMessageActivity.this,sendTypeSetHandle); 
		}
		sendSetPopWindow.showPopWindowDown(navBar.getRightNavigationBarBtn());
	}
	
	@Override
	public void initNavigationBar() {
		navBar = new NavigationBar(this);
		int number;
		// The right button ends as 8 for any non-local type and 7 for local: for the message type
		// the first call sets 7 and the check below replaces it with 8.
		if(MessageSend.getInstance(mContext).getSendType() == SendType.platformSms){
			number=8;
		} else{
			number=7;
		}
		navBar.setNavigationBar(0, number,
				R.string.message_multisend_navi_caption_edit);
		navBar.setLeftBarButton(0);
		navBar.setRightBarButton(number);
		navBar.setActionMiddleBarIndicator(false);
		if(MessageSend.getInstance(mContext).getSendType() != SendType.localSMS){
			navBar.setRightBarButton(8);
		} else{
			navBar.setRightBarButton(7);
		}
		
		tooBar = new ToolBar(this);
		tooBar.setToolBar(R.string.message_multisend_navi_foot_previewsms, 
				R.string.message_multisend_navi_foot_directsend);
	}
	
	@Override
	public void onLeftToolBarButtonOnClick(View view) {		
		// Preview does not check the SIM card, unlike direct send; local SMS skips only the
		// authority check.
		boolean canSend=false;
		if(MessageSend.getInstance(mContext).getSendType()==SendType.localSMS){
			canSend=true;
		} else{
			if(MessageSend.getInstance(mContext).checkSendAuthority(this)){
				canSend=true;
			} 
		}
		if(canSend){
			// Requires content and at least one number, then hands text, numbers, receiver
			// entities and the shortened name string to PreviewActivity.
			if (!content_edit.checkMessageContentEmpty()) {
				if (receiversNumber != null && receiversNumber.size() > 0) {
					MessageSend.getInstance(mContext).clearMemoryContent();
					MessageSender.filterContacts(receiversNumber,messageReceivers,receiversName);
					PreviewActivity.previewContent(mContext, content_edit.getMessageContent(), receiversNumber,messageReceivers, getReceiverNames());
				} else {
					ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
				}
			}else {
				ToastUtil.showShort(getString(R.string.warning_send_content_empty));
			}
		}
	}
	
	@Override
	public void onRightToolBarButtonOnClick(View view) {
		boolean canSend=false;
		if(MessageSend.getInstance(mContext).getSendType()==SendType.localSMS){
			// Direct local sending needs a usable SIM card; other types need checkSendAuthority.
			if(NetWorkUtils.isSimCardStateOK(this)){
				canSend=true;
			} else{
				ToastUtil.showShort(getString(R.string.sim_card_fail));
			}
		} else{
			if(MessageSend.getInstance(mContext).checkSendAuthority(this)){
				canSend=true;
			} 
		}
		if(canSend){
			if (!content_edit.checkMessageContentEmpty()) {
				if (receiversNumber != null && receiversNumber.size() > 0) {
					messageType = "text";
					if (receiversNumber.size() > 100) {
						dialogShow();
					} else {
						sendHandler.sendEmptyMessage(MESSAGE_SENDMETHOD_LOCAL);
					}
				} else {
					ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
				}
			}else {
				ToastUtil.showShort(getString(R.string.warning_send_content_empty));
			}
		}
	}
	/**
	 * Chosen payload kind ("text", "image", "voice", "businessCard") read by sendHandler; it is
	 * set before each post and never reset, and the payload fields it refers to must be set first.
	 */
	private String messageType="";
	/**
	 * 处理短信的发送处理
	 */
	private Handler sendHandler=new Handler(){
		// Posting through the handler lets the same path serve both direct sends and the dialog
		// confirmation; an empty messageType does nothing, and SenderFactory picks the sender from
		// the send type current when the message is handled.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MESSAGE_SENDMETHOD_LOCAL) {
				if (TextUtils.isEmpty(messageType)) {
					return;
				}
				if (messageType.equals("image")) {
					MessageSender.filterContacts(receiversNumber,messageReceivers, receiversName);
					SenderFactory.getSender(MessageSend.getInstance(CreateMessageActivity.this).getSendType(),CreateMessageActivity.this).sendImage(filePath, receiversNumber);
					showLoading(R.string.sending);
				} else if (messageType.equals("voice")) {
					MessageSender.filterContacts(receiversNumber,messageReceivers, receiversName);
					SenderFactory.getSender(MessageSend.getInstance(CreateMessageActivity.this).getSendType(),CreateMessageActivity.this).sendAudio(voiceUrl, receiversNumber);
					showLoading(R.string.sending);
				} else if (messageType.equals("businessCard")) {
					MessageSender.filterContacts(receiversNumber,messageReceivers,receiversName);
					SenderFactory.getSender(MessageSend.getInstance(CreateMessageActivity.this).getSendType(),CreateMessageActivity.this).sendCard(beanCard, receiversNumber);
					showLoading(R.string.sending);
				} else if (messageType.equals("text")) {
					MessageSender.filterContacts(receiversNumber,messageReceivers, receiversName);
					SenderFactory.getSender(MessageSend.getInstance(CreateMessageActivity.this).getSendType(),CreateMessageActivity.this).sendText(receiversNumber,
							content_edit.getMessageContent(), 0L, null,messageReceivers);
					showLoading(R.string.sending);
				}
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onBackPressed() {
		// Back closes the innermost open panel first, then leaves recording mode, and only then
		// saves the draft and send type and leaves the screen.
		if(addFunctionView.getVisibility()==View.VISIBLE){
			layouttolbar.setVisibility(View.VISIBLE);
			addFunctionView.setVisibility(View.GONE);
		} else if (expressionView.getVisibility()==View.VISIBLE){
			layouttolbar.setVisibility(View.VISIBLE);
			expressionView.setVisibility(View.GONE);
		} else if(sound_control.getVisibility()==View.VISIBLE){
			addfunction_control.setVisibility(View.VISIBLE);
			sound_control.setVisibility(View.GONE);
			content_edit.setEnabled(true);
			addFunctionView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			layouttolbar.setVisibility(View.VISIBLE);
			sendsound_layout.setVisibility(View.GONE);
		} else{
			if(!TextUtils.isEmpty(content_edit.getText())){
				MessageSend.getInstance(mContext).saveMemoryContent(content_edit.getText().toString());
			}
			MessageSend.getInstance(mContext).saveMemorySendType(MessageSend.getInstance(mContext).getSendType());
			AudiaPlayer.getInstance().stopPlaying();
			super.onBackPressed();
		}
	}
	
	/**
	 * A non-empty content also sets the forward marker to 1, which makes insertSuccess show a
	 * toast and finish instead of opening a conversation.
	 */
	public static void startCreateMessageActivity(Context context, String content){
		Intent intent = new Intent();
		intent.setClass(context, CreateMessageActivity.class);
		if(!TextUtils.isEmpty(content)){
			intent.putExtra(CONTENT_TAG, content);
			intent.putExtra(FORWORDCONTENT, 1);
		}
		context.startActivity(intent);
	}
	
	private void goToSessionShowing(){
		if(receiversNumber != null && receiversName != null){
			// One number opens a single session using the first receiver entity; more open a
			// multi-session; an empty list shows the send-failed toast. Both success paths also
			// finish the contact-selection screen.
			if(receiversNumber.size() == 1){
				MessageSend.getInstance(mContext).clearMemoryContent();
				SingleSessionActivity.startSingleSessionActivityBycontactInfo(mContext, receiversNumber.get(0), getReceiverNames(), messageReceivers.get(0).getNickName(), messageReceivers.get(0).getSignName(), ComeFromType.createSession);
				FreesmsActivityManagerTools.getInstance().finishSelectContactActivity();
				finish();
			} else if(receiversNumber.size() > 1){
				MessageSend.getInstance(mContext).clearMemoryContent();
				MultiSessionActivity.showSession(mContext, receiversNumber, getReceiverNames(),messageReceivers, ComeFromType.createSession);
				FreesmsActivityManagerTools.getInstance().finishSelectContactActivity();
				finish();
			} else{
				ToastUtil.showShort(getString(R.string.send_fail));
			}
		} else{
			ToastUtil.showShort(getString(R.string.send_fail));
		}
	}
	
	private String getReceiverNames(){
		// Names are joined with commas, stopping once the buffer passes 15 characters; if the
		// result has more than 15 bytes in the default charset and more than 10 characters, it is
		// cut to 10 characters plus "...". Example: "Alexander" then "Benjamin" gives
		// "Alexander,Benjamin" (18 bytes), returned as "Alexander,...".
		StringBuffer buffer = new StringBuffer();
		if(receiversName != null && receiversName.size() > 0){
			for(int i = 0; i < receiversName.size(); i++){
				buffer.append(receiversName.get(i));
				buffer.append(",");
				if(buffer.length() > 15){
					break;
				}
			}
		}
		// drop the trailing separator, if any name was added
		String tmpString = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
		int length = tmpString.getBytes().length;
		if(length > 15 && tmpString.length() > 10){
			tmpString = tmpString.substring(0, 10) + "...";
		}
		return tmpString;
	}

	@Override
	protected void onDestroy() {
		// Dropping the lists makes later callbacks find them null, which goToSessionShowing
		// reports as a failed send.
		if(messageReceivers != null){
			messageReceivers = null;
		}
		if(receiversNumber != null){
			receiversNumber = null;
		}
		if(receiversName != null){
			receiversName = null;
		}
		AudiaPlayer.getInstance().stopPlaying();
		// With the forward marker the listener stays registered after destroy, so success or
		// failed can still run and remove it then.
		if(forWordPage!=1){
			clearSendListener();
		}
		super.onDestroy();
	}

	@Override
	public void insertSuccess(List<String> numbers, long id, String cardUrl) {
		// 从预览发送时预览界面在上面（本界面已停止），由预览界面打开会话
		if(isStop){
			return;
		}
		// 保存成功的回调来自数据库线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		if(forWordPage==1){
			ToastUtil.showShort("邀请好友信息发送成功");
			FreesmsActivityManagerTools.getInstance().finishSelectContactActivity();
			finish();
		} else { 
			goToSessionShowing();
		} 
			}
		});
	}

	@Override
	public boolean shouldNotify(List<String> numbers, String content, String msgId) {
		// Always asks to be notified, whichever numbers or content were sent.
		return true;
	}

	@Override
	public void success(List<String> recivers, String content, String msgId) {
		Log.e("发送成功","发送成功");
		// Only the forwarded-content flow reacts: it reports the receivers to the
		// application-level listener, if set, and unregisters.
		if(forWordPage==1){
			SmsSucessListener smsSuccessListener = FreeSMSApplication.getSmsSuccessListener();
			if(smsSuccessListener!=null){
				smsSuccessListener.smsSendSuccess(recivers);
			}
			clearSendListener();
		} 
	}

	@Override
	public void failed(List<String> recivers, String content, String msgId, boolean hasNoGold) {
		Log.e("发送失败","发送失败");
		// Failures are only logged; the forward flow also unregisters here so the listener is not
		// left behind.
		if(forWordPage==1){
			clearSendListener();
		}
	}
	
	private void clearSendListener(){
		SendController.getInstance().removeListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
	}
	
	@Override
	protected void onStop() {
		// Set before super.onStop so callbacks arriving during stop already see it.
		isStop = true;
		super.onStop();
	}
	
	private void dialogShow(){
		// The confirm button posts the same send message as the under-100 path, using the
		// messageType and payload already set; cancel sends nothing and leaves them as they are.
		AlertDialogCom.getInstance(CreateMessageActivity.this).show(new AlertDiglogCallBack() {
			
			@Override
			public void onConfirmClick() {
				sendHandler.sendEmptyMessage(MESSAGE_SENDMETHOD_LOCAL);
			}
			
			@Override
			public void onCancelClick() {}
			
			@Override
			public String getTitle() {
				return "友情提示";
			}
			
			@Override
			public String getAlertMessage() {
				return "接收人超过了100人,是否继续发送?";
			}
		});
	}
}
