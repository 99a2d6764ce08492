/*
 * Runs the conversation screen for a single phone number: it shows the messages exchanged with
 * that number and lets the user type text, insert expressions, templates and business cards,
 * attach pictures or voice recordings, and send them through the send type currently held by
 * MessageSend. The static launch helpers put a selectTag and contact extras into an Intent,
 * parseIntent reads them back, and loadDataTask fetches the thread and fills singleMessage, the
 * list that MessageAdapter renders. An outgoing message is staged in sendMessage by
 * setSendMessages and is appended to the list only when insertSuccess reports its database id;
 * incoming messages arrive through notify or changeMass. A batch-delete mode, switched by
 * setDeleteLayoutVist and setDeleteLayoutNoVist, keeps its selection in static MessageAdapter
 * state. While that mode is on, the new-data callbacks only set hasNewMessage so that refreshData
 * can reload the list afterwards.
 */
package com.jh.freesms.message.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.listener.SelectImageViewAdapter;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.utils.CommonImageFactory;
import com.jh.exception.JHException;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.utils.ProgresDialogUtils;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.message.adapter.MessageAdapter;
import com.jh.freesms.message.adapter.MessageItemCreater;
import com.jh.freesms.message.call.listener.SoundAudioPopuwindow;
import com.jh.freesms.message.controller.ContactCardController;
import com.jh.freesms.message.controller.ContentProcessor;
import com.jh.freesms.message.controller.MessageSender;
import com.jh.freesms.message.controller.ModelController;
import com.jh.freesms.message.controller.SendController;
import com.jh.freesms.message.controller.SenderFactory;
import com.jh.persistence.db.DBExcutor;
import com.jh.freesms.message.db.ShortMessageOperate;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.dto.ReturnMessageDTO;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.local.SessionMessage;
import com.jh.freesms.message.local.sms.ISessionListener;
import com.jh.freesms.message.local.sms.SMSManager;
import com.jh.freesms.message.local.sms.SMSSessionObserver;
import com.jh.freesms.message.message.listener.IMessageSend;
import com.jh.freesms.message.message.listener.INotifyListener;
import com.jh.freesms.message.message.listener.NotifyManager;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.AudiaPlayer;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MessageTypeConstans;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.AdditionalFunctionView;
import com.jh.freesms.message.view.ContentEditView;
import com.jh.freesms.message.view.ExpressionView;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.MessageSend;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.RefreshListView;
import com.jh.freesms.message.view.SelectDialog;
import com.jh.freesms.message.view.SendSetPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 单聊界面
 */
public class SingleSessionActivity extends BaseCollectActivity implements INotifyListener,// 接收通知的接口
		IMessageSend, INavigationBar, View.OnClickListener, ISessionListener, MessageAdapter.ReSendListener, AdapterView.OnItemClickListener {
	/**
	 * Set by notify, insertSuccess and changeMass instead of touching the list while delete
	 * checkboxes are shown; refreshData reloads when it is true and then clears it.
	 */
	private boolean hasNewMessage = false;// 回到单聊界面时是否加载数据
	// 导航条
	private NavigationBar navBar;
	// 内容输入栏
	private ContentEditView contentEditView;
	private ImageView changeToTextBtn = null;// 切换到文字发送
	// 功能栏
	private AdditionalFunctionView functionView;
	// 表情栏
	private ExpressionView expressionView;
	// 容器
	private RefreshListView listView;
	// 适配器
	private MessageAdapter adapter;
	// 数据源
	private List<Message> singleMessage;
	/**
	 * Shown in place of listView only while the first load runs (see prepareTask and success of
	 * loadDataTask).
	 */
	private LinearLayout progressPrompt;
	// 文字发送布局
	private RelativeLayout textSendBar;
	// 语音发送布局
	private RelativeLayout soundSendBar;
	// "语音发送"按钮
	private Button changeToSoundBtn = null;
	// "＋"按钮
	private Button textAddFunctionBtn = null;
	// "发送"按钮
	private Button textSendBtn = null;
	// 开始录音按钮
	private Button startSoundBtn;

	/**
	 * Comes from the intent for selectTag 1 or from saved state; if still null, changeMass creates
	 * it from the contact number.
	 */
	private String sessionId;
	/**
	 * The key of this screen: incoming notifications, send callbacks, the SMS lookup and the
	 * message query are all matched against this number.
	 */
	private String contatcNumber;
	private String contactName;
	private String nickName;
	private String signName;
	/**
	 * When true, back() finishes without reopening SessionListActivity; it is set only by the tag
	 * 2 and tag 3 intents that carry "other_page".
	 */
	private boolean isOtherPage;
	// 是否初次加载
	private boolean firstLoading = true;
	/**
	 * Selects which intent extras parseIntent reads (1, 2 or 3); any other value, including the
	 * default 0, leaves the contact fields as they are.
	 */
	private int selectTag = 0;
	/**
	 * Number of existing messages passed by the tag 2 launchers; when the extra is absent it
	 * defaults to 0.
	 */
	private int totalMessage;
	/**
	 * Unsent draft text restored from saved state; initUI puts it back into the editor.
	 */
	private String content;
	private Button leftToolBarButton;
	// 右过渡按钮
	private Button rightToolBarButton;
	// 输入编辑布局
	private LinearLayout editInputLayout;
	// 批量管理信息布局
	private LinearLayout messageToolbarLayout;
	/**
	 * Holds this activity and is set in onCreate before any helper that reads it runs.
	 */
	private Context context;
	// 新发送的消息
	private Message sendMessage;
	
	// 删除信息后的回调
	private static UpdateMessageListener updateListener;
	

	/**
	 * Restores saved fields first and then lets parseIntent overwrite them with intent extras,
	 * because the launching Intent is still there after recreation. The UI and the adapter must
	 * exist before initNavigationBar, since that calls setDeleteLayoutNoVist, which touches the
	 * layouts and the adapter. Listeners registered here are removed in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_send_single);
		context = this;
		if(savedInstanceState!=null){
			sessionId=savedInstanceState.getString("sessionId");
			contatcNumber=savedInstanceState.getString("contatcNumber");
			contactName=savedInstanceState.getString("contactName");
			nickName=savedInstanceState.getString("nickName");
			signName=savedInstanceState.getString("signName");
			content=savedInstanceState.getString("content");
		}
		parseIntent();
		initUI();
		// Must run before the send-type popup is built, because SendSetPopWindow is given
		// sendTypeSetHandle when it is created.
		initSendSetHandle();
		initNavigationBar();
		NotifyManager.getInstance().addReceiveListener(this);
		initSingleAdapter();
		SendController.getInstance().addListener(this);// 添加发送状态监听
		SMSSessionObserver.getInstance(getApplicationContext()).addListener(this);
		Intent intent = getIntent();
		if (intent != null && intent.getIntExtra("comeFrom", 400) != MessageSend.ComeFromType.createSession.getValue()) {
		}
	}
	
	/**
	 * Stores only non-empty values, so a field that was empty comes back as null in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(!TextUtils.isEmpty(sessionId)){
			outState.putString("sessionId", sessionId);
		}
		if(!TextUtils.isEmpty(contatcNumber)){
			outState.putString("contatcNumber", contatcNumber);
		}
		if(!TextUtils.isEmpty(contactName)){
			outState.putString("contactName", contactName);
		}
		if(!TextUtils.isEmpty(nickName)){
			outState.putString("nickName", nickName);
		}
		if(!TextUtils.isEmpty(signName)){
			outState.putString("signName", signName);
		}
		// The draft is saved as plain text, so its spans are dropped; initUI rebuilds them with
		// ExpressionUtil.setSpanTitleSign when it restores the draft.
		if(!TextUtils.isEmpty(contentEditView.getText())){
			outState.putString("content", contentEditView.getText().toString());
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 获取昵称和签名
	 */
	private void getNickAndSign() {
		List<String> numbers=new ArrayList<String>();
		numbers.add(contatcNumber);
		numbers.add(CommonUtils.getContactPhone(contatcNumber));
		List<SignAndNickEntity> entities=ContactBook.getInstance().getSignNameOrNickNames(context, numbers);
		if(entities!=null&&entities.size()>0){
			nickName=entities.get(0).getNickName();
			signName=entities.get(0).getSignName();
		}
	}

	// 初始化数据
	private void initSingleAdapter() {
		// The same loadDataTask instance is submitted on every reload, so its fields (mes, flag)
		// carry over between runs.
		excuteTask(loadDataTask);
	}
	/**
	 * 初始化Adapter
	 */
	private void initAdatpter() {
		// The adapter keeps this very list object, so later add, addAll or clear calls on
		// singleMessage appear after notifyDataSetChanged.
		singleMessage = new ArrayList<Message>();
		if (adapter != null) {
			adapter = null;
		}
		adapter = new MessageAdapter(this, singleMessage, MessageTypeConstans.PageType.singlePage);
		adapter.setResendlistener(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Tag 1 gives a session id and number, tag 2 the full contact details and message count, and
	 * tag 3 only the number plus the other_page flag. Missing string extras come back as null.
	 */
	public void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			selectTag = intent.getIntExtra("selectTag", 0);
			if (selectTag == 1) {
				sessionId = intent.getStringExtra("session_id");
				contatcNumber = intent.getStringExtra("contact_number");
			} else if (selectTag == 2) {
				contactName = intent.getStringExtra("contact_name");
				contatcNumber = intent.getStringExtra("contact_number");
				nickName=intent.getStringExtra("nickName");
				signName=intent.getStringExtra("signName");
				totalMessage = intent.getIntExtra("TotalMessage", 0);
				isOtherPage = intent.getBooleanExtra("other_page", false);
			}else if (selectTag == 3){
				contatcNumber = intent.getStringExtra("contact_number");
				isOtherPage = intent.getBooleanExtra("other_page", false);
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		functionView = (AdditionalFunctionView) findViewById(R.id.mss_function);
		expressionView = (ExpressionView) findViewById(R.id.mss_expression);
		listView = (RefreshListView) findViewById(R.id.mss_talklist);
		listView.setOnItemClickListener(this);
		progressPrompt=(LinearLayout) findViewById(R.id.mss_progress_prompt);
		textSendBar = (RelativeLayout) findViewById(R.id.mss_text_sendbar);
		soundSendBar = (RelativeLayout) findViewById(R.id.mss_sound_sendbar);
		changeToSoundBtn = (Button) findViewById(R.id.mss_changeto_sound);
		textAddFunctionBtn = (Button) findViewById(R.id.mss_addfunction);
		textSendBtn = (Button) findViewById(R.id.mss_text_send);
		// Every send type other than localSMS gets the sms-style button here; only the handler's
		// case 2 sets the msg-style drawable.
		if (MessageSend.getInstance(this).getSendType() != MessageSend.SendType.localSMS) {
			textSendBtn.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
		} else {
			textSendBtn.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
		}
		contentEditView = (ContentEditView) findViewById(R.id.mss_content_edit);
		changeToTextBtn = (ImageView) findViewById(R.id.mss_changeto_text);
		startSoundBtn = (Button) findViewById(R.id.mss_start_sound);

		// 输入编辑布局
		editInputLayout = (LinearLayout) findViewById(R.id.edit_in_layout);
		// 批量删除工具栏布局
		messageToolbarLayout = (LinearLayout) findViewById(R.id.message_public_toolbar);
		// 选择删除按钮筛选删除的信息
		leftToolBarButton = (Button) findViewById(R.id.leftToolBarButton);
		// 右过渡按钮
		rightToolBarButton = (Button) findViewById(R.id.rightToolBarButton);
		rightToolBarButton.setText(getString(R.string.item_modify_cancel));

		changeToSoundBtn.setOnClickListener(this);
		textAddFunctionBtn.setOnClickListener(this);
		textSendBtn.setOnClickListener(this);
		changeToTextBtn.setOnClickListener(this);
		startSoundBtn.setOnClickListener(this);
		leftToolBarButton.setOnClickListener(this);
		rightToolBarButton.setOnClickListener(this);
		contentEditView.setContentMaxLength(2000);
		// Rebuilds expression spans in the restored draft; when setSpanTitleSign returns null the
		// text is appended plain.
		if (!TextUtils.isEmpty(content)) {
			Editable editable = contentEditView.getEditableText();
			SpannableString contenSpan = ExpressionUtil.setSpanTitleSign(this, content);
			if (contenSpan != null) {
				editable.append(contenSpan);
			}else{
				editable.append(content);
			}
		}
		// On the first initUI singleMessage is still null, so the adapter is created here, before
		// loadDataTask's success needs it.
		if (singleMessage == null) {
			initAdatpter();
		}
		addFunctionClickListener();
		addExpressionClickListener();
		addContentWatchListener();
		addStartSoundListener();
	}
	/**
	 * 设置左按钮删除
	 */
	public void setLeftToolBarButton() {
		if ((adapter != null) && adapter.chexBoxVisible(adapter.getMessageType())) {
			// 删除时可选择的长度
			int deleteMessageSize = MessageAdapter.getDeleteMessageSize();
			if (singleMessage != null && singleMessage.size() != 0) {
				if (deleteMessageSize == singleMessage.size()) {
					navBar.setRightNavigationBarBtn(getString(R.string.not_all_select));
				} else {
					navBar.setRightNavigationBarBtn(getString(R.string.all_select));
				}
			} else {
				navBar.setRightNavigationBarBtn(getString(R.string.all_select));
			}
			leftToolBarButton.setText(getString(R.string.message_public_toolbar_delete) + "(" + deleteMessageSize + ")");
		}
	}
	/**
	 * 录音
	 */
	private void addStartSoundListener() {
		// The shared SoundAudioPopuwindow handles the press-and-hold gesture and reports the
		// finished recording through complete.
		startSoundBtn.setOnTouchListener(SoundAudioPopuwindow.getInstance(this));
		SoundAudioPopuwindow.getInstance(this).setAudioListener(new SoundAudioPopuwindow.AudioListener() {
			@Override
			public void complete(String audioPath, int time) {
				if (!TextUtils.isEmpty(contatcNumber)) {
					// isStop drops a recording that finishes after onStop. Otherwise the audio is
					// staged with status 2, type 4 and the Audio protocol, then handed to the
					// sender for the current send type.
					if (!TextUtils.isEmpty(audioPath)&&!isStop) {
						setSendMessages(contatcNumber, audioPath, System.currentTimeMillis(), 0, 2, 4, MessageContentTypeEnum.Audio.getIndex());
						SenderFactory.getSender(MessageSend.getInstance(SingleSessionActivity.this).getSendType(), SingleSessionActivity.this).sendAudio(audioPath, contatcNumber);
					}
				} else {
					ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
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
	// 有新消息时重新加载数据
	public void refreshData() {
		// Reloads only when a callback was deferred during delete mode; otherwise it does nothing.
		if (hasNewMessage) {
			initSingleAdapter();
			hasNewMessage = false;
		}
	}
	private Handler sendTypeSetHandle;

	private void initSendSetHandle() {
		// Receives the choice from SendSetPopWindow: what 1 selects local SMS, 2 message and 3
		// platform SMS. Each case stores the type in MessageSend, changes the hint only when the
		// editor is blank, and restyles the send button.
		sendTypeSetHandle = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					navBar.setRightBarButton(7);
					MessageSend.getInstance(SingleSessionActivity.this).setSendType(MessageSend.SendType.localSMS);
					if (TextUtils.isEmpty(contentEditView.getText().toString().trim())) {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_local));
					}
					// Local SMS cannot send voice (see the mss_changeto_sound case), so an open
					// voice bar is swapped back to the text bar.
					if (soundSendBar.getVisibility() == View.VISIBLE) {
						functionView.setVisibility(View.GONE);
						expressionView.setVisibility(View.GONE);
						textSendBar.setVisibility(View.VISIBLE);
						soundSendBar.setVisibility(View.GONE);
					}
					textSendBtn.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
					break;
				case 2:
					MessageSend.getInstance(SingleSessionActivity.this).setSendType(MessageSend.SendType.message);
					if (TextUtils.isEmpty(contentEditView.getText().toString().trim())) {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_mes));
					}
					textSendBtn.setBackgroundResource(R.drawable.message_sendbar_msg_sendbt);
					break;
				case 3:
					MessageSend.getInstance(SingleSessionActivity.this).setSendType(MessageSend.SendType.platformSms);
					if (TextUtils.isEmpty(contentEditView.getText().toString().trim())) {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_sms));
					}
					textSendBtn.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
					// 右侧导航条短信发送方式
					navBar.setRightBarButton(8);
					break;
				}
			}
		};
	}
	/**
	 * 功能栏各项的响应
	 */
	private void addFunctionClickListener() {
		// Wires the extra-function bar. timer does nothing; every other entry either inserts into
		// the editor, opens a picker or sends directly, and most of them hide the bar afterwards.
		functionView.setFunctionClick(new AdditionalFunctionView.FunctionClick() {
			@Override
			public void timer() {// 闹钟
			}
			@Override
			public void template() {// 模板
				AudiaPlayer.getInstance().stopPlaying();
				functionView.setVisibility(View.GONE);
				// 调用模板选择框
				ModelController.selectModel(SingleSessionActivity.this, new ModelController.SelectModelListener() {
					@Override
					public void selectText(String text) {
						if (!TextUtils.isEmpty(text)) {
							contentEditView.insertString(text);
						}
					}
				});

			}

			@Override
			public void sign(SpannableString spanableStr) {// 个性标记
				contentEditView.insertSpanableStr(spanableStr);
				functionView.setVisibility(View.GONE);
			}

			@Override
			public void image() {// 图片
				// Local SMS refuses pictures. For the other types the picker opens only after
				// checkSendAuthority passes, and the chosen file comes back through
				// onActivityResult with request code 200 or 201.
				if (MessageSend.getInstance(SingleSessionActivity.this).getSendType().equals(MessageSend.SendType.localSMS)) {// 判断发送方式为本地短信时，判断为图文不能发送
					ToastUtil.showShort(getString(R.string.warning_local_unable_send_picture_message));
				} else {// 判断如果为网络和短信功能时，支持发送图片
					AudiaPlayer.getInstance().stopPlaying();
					if (MessageSend.getInstance(SingleSessionActivity.this).checkSendAuthority(SingleSessionActivity.this)) {
						functionView.setVisibility(View.GONE);
						SelectImageViewAdapter.getInstance().setActivity(SingleSessionActivity.this);
						SelectImageViewAdapter.getInstance().createSelectImageDialogView();
					}
				}
			}

			@Override
			public void expression() {// 表情
				expressionView.setVisibility(View.VISIBLE);
				functionView.setVisibility(View.GONE);
			}

			@Override
			public void call(SpannableString spanableStr) {// 来电
				contentEditView.insertSpanableStr(spanableStr);
				functionView.setVisibility(View.GONE);
			}

			@Override
			public void businessCard() {
				AudiaPlayer.getInstance().stopPlaying();
				boolean canSend=false;
				// Local SMS needs no authority check here, because the card is turned into plain
				// text and inserted into the editor instead of being sent.
				if (MessageSend.getInstance(context).getSendType().equals(MessageSend.SendType.localSMS)) {// 判断发送方式为本地短信时
					canSend=true;
				} else {// 网络和短信方式时需检查发送权限
					if (MessageSend.getInstance(context).checkSendAuthority(SingleSessionActivity.this)) {
						canSend=true;
					}
				}
				if(canSend){
					functionView.setVisibility(View.GONE);
					// 调用名片选择框
					ContactCardController.selectModel(SingleSessionActivity.this, new ContactCardController.SelectCardListener() {
						@Override
						public void selectContactCard(ContactCardBean cardBean) {
							if (cardBean != null) {
								if (!TextUtils.isEmpty(contatcNumber)) {
									if(MessageSend.getInstance(context).getSendType().equals(MessageSend.SendType.localSMS)) {
										String cardStr=CardUtil.cardTOString(cardBean, SingleSessionActivity.this);
										if(!TextUtils.isEmpty(cardStr)){
											contentEditView.insertString(cardStr);
										}
									}else{
										// The card is staged with a null body; insertSuccess later
										// fills the body with the cardUrl it receives, because the
										// protocol is BusinessCard.
										setSendMessages(contatcNumber,null, System.currentTimeMillis(), 0, 2, 4, MessageContentTypeEnum.BusinessCard.getIndex());
										SenderFactory.getSender(MessageSend.getInstance(SingleSessionActivity.this).getSendType(), SingleSessionActivity.this).sendCard(cardBean, contatcNumber);
									}
								} else {
									ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
								}
							}
						}
					});
				}
			}
		});
	}
	/**
	 * 表情
	 */
	private void addExpressionClickListener() {
		expressionView.setExpressionClick(new ExpressionView.ExpressionClick() {
			@Override
			public void insert(SpannableString spannableString) {
				contentEditView.insertSpanableStr(spannableString);
			}

			@Override
			public void delete() {
				contentEditView.delete();
			}
		});
	}
	private void addContentWatchListener() {
		// Only afterChanged acts: when the text becomes blank it resets the hint to match the
		// current send type.
		contentEditView.setTextChangedListener(new ContentEditView.TextChangedListener() {
			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString().trim())) {
					if (MessageSend.getInstance(SingleSessionActivity.this).getSendType() == MessageSend.SendType.localSMS) {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_local));
					} else if (MessageSend.getInstance(SingleSessionActivity.this).getSendType() == MessageSend.SendType.platformSms) {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_sms));
					} else {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_mes));
					}
				}
			}
		});
	}
	/**
	 * 返回时
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 200 and 201 are the picker's request codes. A picture is compressed and sent only
			// for platformSms; any other type does nothing with the file.
			if (requestCode == 201 || requestCode == 200) {
				/** 将选择的图片压缩后发送 */
				String fileUrl = SelectImageViewAdapter.getInstance().getFilePath(requestCode, data);
				if (!TextUtils.isEmpty(fileUrl)) {
					if (MessageSend.getInstance(SingleSessionActivity.this).getSendType().equals(MessageSend.SendType.platformSms)) {
						if (!TextUtils.isEmpty(contatcNumber)) {
							String newFileUrl = fileUrl;
							// Compresses to at most 600 by 800 with rotation; if the compressed
							// file does not exist, the original path is sent instead.
							String compressPicPath = CommonImageFactory.compressHeadImageTurnDegree(600, 800, fileUrl, null, this);
							File file = new File(compressPicPath);
							if (file != null && file.exists()) {
								newFileUrl = file.getAbsolutePath();
							}
							setSendMessages(contatcNumber, newFileUrl, System.currentTimeMillis(), 0, 2, 4, MessageContentTypeEnum.Picture.getIndex());
							SenderFactory.getSender(MessageSend.getInstance(this).getSendType(), this).sendImage(newFileUrl, contatcNumber);
						} else {
							ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
						}
					} else if (MessageSend.getInstance(SingleSessionActivity.this).getSendType().equals(MessageSend.SendType.message)) {

					}
				} else {
					ToastUtil.showShort(getString(R.string.picture_load_faild));
				}
			}
		}
	}
	/**
	 * 数据过滤
	 */
	@Override
	public List<ReturnMessageDTO> filter(List<ReturnMessageDTO> messages) {
		// 只保留当前联系人发来的消息
		List<ReturnMessageDTO> tmpMessages = new LinkedList<ReturnMessageDTO>();
		for (ReturnMessageDTO info : messages) {
			if (contatcNumber.equalsIgnoreCase(info.getFromPhone())) {
				tmpMessages.add(info);
			}
		}
		return tmpMessages;
	}
	/**
	 * 销毁监听，回收语音
	 */
	@Override
	protected void onDestroy() {
		NotifyManager.getInstance().removeReceiveListener(this);
		SendController.getInstance().removeListener(this);
		SMSSessionObserver.getInstance(getApplicationContext()).removeListener(this);
		MessageSend.getInstance(context).clearMessageSend();
		AudiaPlayer.getInstance().stopPlaying();// 停止语音播放
		super.onDestroy();
	}
	@Override
	public void notify(List<ReturnMessageDTO> messages) {
		if (adapter.chexBoxVisible(adapter.getMessageType())) {
			hasNewMessage = true;
		} else {
			Log.i("messages", "messages");
			if (messages != null) {
				final List<Message> receiveMessages=new LinkedList<Message>();
				for (ReturnMessageDTO messageDto : messages) {
					Message message = new Message();
					message.setId(messageDto.id);
					message.setAddress(messageDto.getFromPhone());
					message.setBody(messageDto.getContent());
					message.setDate(messageDto.getSubTime().getTime());
					message.setIn();
					message.setRead(1);
					receiveMessages.add(message);
					message.setProtocol(messageDto.getContentType().getIndex());
				}
				android.os.Message msg=android.os.Message.obtain();
				msg.obj=receiveMessages;
				mainHandler.sendMessage(msg);
				ShortMessageOperate.getInstance(this).updateSessionIsRead_Read(contatcNumber, null);
			}
		}
	}
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it is bound
	 * to that thread's looper. It appends the received batch and scrolls to the last row.
	 */
	private Handler mainHandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			final List<Message> receiveMessages=(List<Message>) msg.obj;
			singleMessage.addAll(receiveMessages);
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount());
			super.handleMessage(msg);
		}
		
	};
	@Override
	public boolean shouldNotify(List<String> phones, String content,String msgIds) {
		boolean b = false;
		for (String phone : phones) {
			if (phone.equalsIgnoreCase(contatcNumber)) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	@Override
	public void success(List<String> phone, String content, String msgIds) {
		// msgIds is parsed as a single long id, so a non-numeric value throws
		// NumberFormatException. Only the first matching message that is not an SMS is marked type
		// 2; SMS entries are left alone.
		long msgId=Long.parseLong(msgIds);
		for(Message message:singleMessage){
			if (message.getId() == msgId) {
				if (!message.isSms()) {
					message.setType(2);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	@Override
	public void failed(List<String> phone, String content, String msgIds, boolean hasNoGold) {
		// Dialog 111 is the buy-gold prompt built in onCreateDialog. The matching non-SMS message
		// is then marked type 5, the same way success marks type 2.
		if (hasNoGold) {// 判断是否有金币或者等级权限足够
			showDialog(111);// 提示没有金币或者等级不够
		} 
		long msgId=Long.parseLong(msgIds);
		for(Message message:singleMessage){
			if (message.getId() == msgId) {
				if (!message.isSms()) {
					message.setType(5);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	@Override
	public void onLeftNavigationBarButtonOnClick(View view) {
		back();
	}

	@Override
	public void onMiddleNavigationBarButtonOnClick(View view) {

	}

	@Override
	public void onRightNavigationBarButtonOnClick(View view) {//全选
		// In delete mode this button is the select-all toggle and returns early; otherwise it
		// opens the send-type popup, which is created once and reused.
		if (adapter != null){
			  if(adapter.chexBoxVisible(adapter.getMessageType())){
				  if (getString(R.string.all_select).equals(navBar.getRightNavigationBarText())) {
					   for (int i = 0; i < singleMessage.size(); i++) {
						   Message msg=singleMessage.get(i);
						   // Only unselected messages are added, so pressing select-all twice does
						   // not add duplicates.
						   if(!MessageItemCreater.getIsSelected(msg)){//未选中则添加
							   MessageAdapter.addDeleteMessage(singleMessage.get(i));
						   }
					   }
				  } else {
					  MessageAdapter.clearDeleteMessage();
				  }
				setLeftToolBarButton();
				adapter.notifyDataSetChanged();
				return;
			  }
		}
		if (sendSetPopWindow == null) {
			sendSetPopWindow = new SendSetPopWindow(this, sendTypeSetHandle);
		}
		// 设置窗口的显示
		sendSetPopWindow.showPopWindowDown(navBar.getRightNavigationBarBtn());
	}

	private SendSetPopWindow sendSetPopWindow;

	@Override
	public void initNavigationBar() {
		navBar = new NavigationBar(this);
		setTitleNmae();
		setDeleteLayoutNoVist();
		setLeftToolBarButton();
		navBar.setActionMiddleBarIndicator(false);
		if (MessageSend.getInstance(this).getSendType() != MessageSend.SendType.localSMS) {
			navBar.setRightBarButton(8);// 右侧导航条短信发送方式
		} else {
			navBar.setRightBarButton(7);// 本地短信发送方式
		}
	}
	/**
	 * 设置标题头
	 */
	private void setTitleNmae() {
		// The title is the contact name when known, otherwise the number. The second argument is 8
		// under platformSms and 7 otherwise.
		String titleName = getString(R.string.create_sigle_session);
		if (!TextUtils.isEmpty(contactName)) {
			titleName = contactName;
		} else {
			titleName = contatcNumber;
		}
		int number = 7;
		if (MessageSend.getInstance(context).getSendType() == MessageSend.SendType.platformSms) {// 短信方式
			number = 8;
		}
		navBar.setNavigationBar(0, number, titleName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftToolBarButton:// 删除
			// The selection lives in static MessageAdapter state. Deletion runs through
			// ShortMessageOperate, and its finish callback posts what 1 to handler, which updates
			// the UI and leaves delete mode.
			if (MessageAdapter.isSelectedMessage.size() > 0) {
				AlertDialogCom.getInstance(this).show(new AlertDialogCom.AlertDiglogCallBack() {

					@Override
					public void onConfirmClick() {
						// 显示弹出框
						ProgresDialogUtils.showProgressDialog(context, getString(R.string.delete_message_ing));// 正在删除
						DBExcutor.FinishDBTask finishDbTask = new DBExcutor.FinishDBTask() {
							@Override
							public void insertId(long id) {
							}
							@Override
							public void finish() {
								handler.sendEmptyMessage(1);
							}
						};
						ShortMessageOperate.getInstance(context).deleteMessageByIds(MessageAdapter.isSelectedMessage, finishDbTask);// 数据库删除操作
						refreshData();
					}

					@Override
					public void onCancelClick() {
						refreshData();
						setDeleteLayoutNoVist();
					}

					@Override
					public String getTitle() {
						return getString(R.string.batch_manager_message_delete);
					}

					@Override
					public String getAlertMessage() {
						// The prompt text contains the number of currently selected messages.
						return String.format("删除%s条信息？", MessageAdapter.isSelectedMessage.size());
					}
				});
			} else {
				BaseToast.getInstance(context, "请先选择需要删除的信息").show();
			}
			break;
		case R.id.rightToolBarButton:
			setDeleteLayoutNoVist();
			refreshData();
			break;
		case R.id.mss_changeto_sound:// 语音
			// Switching to voice needs send authority and a send type other than local SMS.
			if (MessageSend.getInstance(this).checkSendAuthority(this)) {
				if (MessageSend.getInstance(this).getSendType().equals(MessageSend.SendType.localSMS)) {// 本地短信方式不能发送语音
					ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));
				} else {// 切换到语音发送
					functionView.setVisibility(View.GONE);
					expressionView.setVisibility(View.GONE);
					textSendBar.setVisibility(View.GONE);
					soundSendBar.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.mss_addfunction:
			AddFunctionClick();
			break;
		case R.id.mss_text_send:// 发送
			// Local SMS requires a usable SIM card; every other type requires checkSendAuthority
			// instead.
			boolean canPre=false;
			if (MessageSend.getInstance(this).getSendType() == MessageSend.SendType.localSMS) {
				if (NetWorkUtils.isSimCardStateOK(this)) {
					canPre=true;
				} else {
					ToastUtil.showShort(getString(R.string.sim_card_fail));
				}
			} else if (MessageSend.getInstance(this).checkSendAuthority(this)) {
				canPre=true;
			}
			if(canPre){
				if (!contentEditView.checkMessageContentEmpty()) {
					String content = contentEditView.getMessageContent();
					 // The button stays disabled until the refresh runnable re-enables it. That
					 // happens after insertSuccess or changeMass appends a message, so a send that
					 // never reaches either leaves it disabled.
					 textSendBtn.setEnabled(false);
					 // Fills nickname and signature placeholders before staging. The message is
					 // staged with status 3 and type 2, and with protocol 11 for local SMS or the
					 // Text index otherwise.
					 content = ContentProcessor.getInstance().replaceContent(content, nickName, signName);
					setSendMessages(contatcNumber, content, System.currentTimeMillis(), 0, 3, 2, MessageSend.getInstance(this).getSendType() == MessageSend.SendType.localSMS ? 11 : MessageContentTypeEnum.Text.getIndex());
					SenderFactory.getSender(MessageSend.getInstance(this).getSendType(), this).sendText(contatcNumber,content);
					contentEditView.setText("");
				} else {
					ToastUtil.showShort(getString(R.string.warning_send_content_empty));
				}
			}
			break;
		case R.id.mss_changeto_text:
			functionView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			textSendBar.setVisibility(View.VISIBLE);
			soundSendBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Toggles in priority order: an open function bar closes, else an open expression bar closes,
	 * else the function bar opens.
	 */
	private void AddFunctionClick() {// 点击添加按钮
		if (functionView.getVisibility() == View.VISIBLE) {// 功能栏显示时隐藏
			functionView.setVisibility(View.GONE);
		} else if (expressionView.getVisibility() == View.VISIBLE) {// 表情栏显示时隐藏
			expressionView.setVisibility(View.GONE);
		} else {// 都不显示时打开功能栏
			functionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop so that recordings finishing while the screen is stopped are not
		// sent.
		isStop=false;
	}
	/**
	 * 返回键时
	 */
	@Override
	public void onBackPressed() {
		// Peels one layer per press: function bar, expression bar, delete mode, voice bar, and
		// only then stops playback and leaves.
		if (functionView.getVisibility() == View.VISIBLE) {
			functionView.setVisibility(View.GONE);
		} else if (expressionView.getVisibility() == View.VISIBLE) {
			expressionView.setVisibility(View.GONE);
		} else if ((adapter != null) && adapter.chexBoxVisible(adapter.getMessageType())) {
			setDeleteLayoutNoVist();
		} else if (soundSendBar.getVisibility() == View.VISIBLE) {
			functionView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			textSendBar.setVisibility(View.VISIBLE);
			soundSendBar.setVisibility(View.GONE);
		} else {
			AudiaPlayer.getInstance().stopPlaying();
			back();
		}
	}
	/**
	 * 返回界面逻辑
	 */
	private void back() {
		// The read-flag update finishes asynchronously while finish() is called straight away.
		// SessionListActivity is therefore started from the callback after this screen has already
		// been finished, and CLEAR_TOP brings an existing list instance back to the top.
		ShortMessageOperate.getInstance(this).updateSessionIsRead_Read(contatcNumber, new DBExcutor.FinishDBTask() {
			@Override
			public void insertId(long id) {

			}

			@Override
			public void finish() {
				if (!isOtherPage) {// 从外部页面进入时不返回会话列表
					Intent intent = new Intent(SingleSessionActivity.this, SessionListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("contatcNumber", contatcNumber);
					startActivity(intent);
				}
			}
		});
		finish();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 5 offers copy and delete for the long-pressed message taken from the adapter, id 9
		// offers delete only, and id 111 is the buy-gold dialog. The framework creates each id's
		// dialog once and reuses it, and dismissDialog keeps it cached.
		if (id == 5) {// 指定短信选择
			return SelectDialog.showSelectDialog(this, getString(R.string.message_selected_title), getResources().getStringArray(R.array.single_message_select), new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					if (position == 0) {// 复制
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (adapter != null) {
								Message clipMessage = adapter.getMessageLongListener().getMessage();
								if (clipMessage != null) {
									cm.setText(clipMessage.getBody());
									BaseToast.getInstance(context, getString(R.string.copy_success)).show();// 复制成功
								}
						}
						dismissDialog(5);
					}else if(position==1){
						dismissDialog(5);
						if (adapter != null) {
							Message clipMessage = adapter.getMessageLongListener().getMessage();
							if (clipMessage != null) {
								setDeleteLayoutVist(clipMessage);
							}
						}
					}
				}
			});
		} else if (id == 9) {// 模板选择
			return SelectDialog.showSelectDialog(this, getString(R.string.message_selected_title), getResources().getStringArray(R.array.model_select), new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					if (position == 0) {// 删除
						dismissDialog(9);
						if (adapter != null) {
							Message clipMessage = adapter.getMessageLongListener().getMessage();
							if (clipMessage != null) {
								setDeleteLayoutVist(clipMessage);
							}
						}
					}
				}
			});
		} else if (id == 111) {// 金币或等级不足时提示购买金币
			return SelectDialog.showBuyGoldDialog(this);
		}
		return super.onCreateDialog(id);
	}
	/**
	 * 设置删除布局打开状态
	 */
	public void setDeleteLayoutVist(Message message) {
		navBar.setLeftBarButton(6);
		navBar.setRightBarButton(2);
		navBar.setRightNavigationBarBtn(getString(R.string.all_select));
		editInputLayout.setVisibility(View.GONE);
		messageToolbarLayout.setVisibility(View.VISIBLE);
		MessageAdapter.addDeleteMessage(message);
		if (adapter != null) {
			adapter.setMessagePageStatus(4);// 设置页面状态
			adapter.notifyDataSetChanged();
		}
		setLeftToolBarButton();
	}
	/**
	 * 设置删除状态不可见
	 */
	public void setDeleteLayoutNoVist() {
		navBar.setLeftBarButton(0);
		if (MessageSend.getInstance(context).getSendType() == MessageSend.SendType.platformSms) {
			navBar.setRightBarButton(8);// 右侧导航条短信发送方式
		} else {
			navBar.setRightBarButton(7);// 右侧导航条本地短信发送方式
		}
		MessageAdapter.clearDeleteMessage();
		editInputLayout.setVisibility(View.VISIBLE);
		messageToolbarLayout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.setMessagePageStatus(3);// 设置页面状态
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * dispatchMessage is overridden, so handleMessage is never reached. Case 1 runs after the
	 * database delete: it reads the selection for the toast and for deleteMessages before
	 * setDeleteLayoutNoVist clears it, so that call must stay last. Case 2 scrolls to the end; the
	 * offset of one matches onItemClick, where list position 0 is not a message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				BaseToast.getInstance(context, String.format("成功删除%s条信息", MessageAdapter.isSelectedMessage.size())).show();// 删除成功
				if (adapter != null) {
					adapter.deleteMessages(MessageAdapter.isSelectedMessage);
				}
				ProgresDialogUtils.dismissProgressDialog();// 关闭弹出框
				if(updateListener!=null){
					updateListener.update();
				}
				setDeleteLayoutNoVist();
				break;
			case 2:
				listView.setSelection(adapter.getCount() + 1);
				listView.setSelectionFromTop(adapter.getCount() + 1, 1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True between onStop and the next onStart; the recording callback checks it.
	 */
	private boolean isStop=false;

	@Override
	protected void onStop() {
		isStop=true;
		super.onStop();
	}
	/**
	 * 消失回到桌面
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The application-wide field holds this contact's number only while the screen is resumed;
		// onResume sets it and onPause empties it.
		FreeSMSApplication.currentPhoneNum = "";
	}
	/**
	 * 重新回到软件
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FreeSMSApplication.currentPhoneNum = contatcNumber;
	}

	@Override
	public void insertSuccess(List<String> phone, long ids,String cardUrl) {
		if (adapter.chexBoxVisible(adapter.getMessageType())) {
			hasNewMessage = true;
		} else {
			if (sendMessage != null) {
				sendMessage.setId(ids);
				if (sendMessage.getProtocol() == MessageContentTypeEnum.BusinessCard.getIndex() ) {
					sendMessage.setBody(cardUrl);
				}
				// 回调来自数据库线程，列表在界面线程里改
				final Message sent = sendMessage;
				runOnUiThread(new Runnable() {
					public void run() {
						singleMessage.add(sent);
						refresh.run();
					}
				});
				sendMessage=null;
			}
		}
	}
	
	@Override
	public void changeMass() {
		if (adapter.chexBoxVisible(adapter.getMessageType())) {
			hasNewMessage = true;
		} else {
			ShortMessageOperate.getInstance(this).updateSessionIsRead_Read(contatcNumber, null);
			if (sessionId == null) {// 若改变的对象的sessionId为null,创建一个sessionId
				List<String> phones = new ArrayList<String>();
				phones.add(contatcNumber);
				// getOrCreateThreadId returns a number, which is turned into the string session id
				// by concatenation.
				sessionId = SmsMessageSender.getOrCreateThreadId(this, phones) + "";// 通过联系人号码创建会话id
			}
			long lastsmsId=-1;
			int count = 0;
			SessionMessage sessionMessage = SMSManager.getInstance(getApplicationContext()).getLastSMSInfo(sessionId);
			if (singleMessage != null) {
				for (Message message : singleMessage) {// 统计协议号小于20的短信个数及最后一条的id
					if (message.getProtocol() < 20) {
						count++;
						lastsmsId = message.getId();
					}
				}
				if (sessionMessage.getCount() < count) {// 判断数据库短信个数是否小于本类中集合的个数

					initSingleAdapter();// 初始化数据
				} else if (sessionMessage.getCount() == count) {// 判断数据库中短信个数是否等于内存中统计的个数
					if (sessionMessage.getLastMessage() == null) {// 如果数据库短信个数不足1个
						if (lastsmsId != -1) {
							initSingleAdapter();// 数据库中短信个数为0，内存大于0，重新加载
						} 
					} else if (sessionMessage.getLastMessage().getId() != lastsmsId) {// 个数相等，id不相等
						initSingleAdapter();
					}
				} else if (count == sessionMessage.getCount() - 1) {
					final Message last = sessionMessage.getLastMessage();
					runOnUiThread(new Runnable() {
						public void run() {
							singleMessage.add(last);
							refresh.run();
						}
					});
				} else {
					initSingleAdapter();
				}
			}
		}
	}

	/**
	 * Shared by insertSuccess and changeMass after they append a message: it redraws, scrolls to
	 * the end through handler case 2 and re-enables the send button disabled in onClick.
	 */
	private Runnable refresh = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(2);
			textSendBtn.setEnabled(true);
		}
	};
	/**
	 * Performs the same scroll to the end as case 2 of handler.
	 */
	private Runnable movePosition = new Runnable() {
		
		@Override
		public void run() {
			listView.setSelection(adapter.getCount() + 1);
			listView.setSelectionFromTop(adapter.getCount() + 1, 1);
		}
	};
	/**
	 * prepareTask shows the spinner only on the first load. doTask resolves contact details and
	 * queries the messages for contatcNumber, and success replaces the list contents with the
	 * result. cancel sets the shared flag that was passed to the query.
	 */
	BaseTask loadDataTask = new BaseTask() {
		private ContactShowEntity contactByPhone;
		List<Message> mes;
		private MultiSessionActivity.CancelFlag flag = new MultiSessionActivity.CancelFlag();
		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			if (firstLoading) {
				listView.setVisibility(View.GONE);// 首次加载，表示布局隐藏，正在获取；
				progressPrompt.setVisibility(View.VISIBLE);// 显示加载进度
			} 
		}

		@Override
		public void doTask() throws JHException {
			// Tag 2 looks up the contact only when no name was passed; tag 3 always looks it up,
			// because its intent carries only the number.
			if(selectTag!=1){
				if (selectTag == 2) {
					if (TextUtils.isEmpty(contactName)) {
						contactByPhone = ContactBook.getInstance().getContactByPhone(contatcNumber);
						if (contactByPhone != null) {
							contactName = contactByPhone.getName();
							nickName = contactByPhone.getNickName();
							signName = contactByPhone.getSignName();
						}
					}
				} else if (selectTag == 3) {
					contactByPhone = ContactBook.getInstance().getContactByPhone(contatcNumber);
					if (contactByPhone != null) {
						contactName = contactByPhone.getName();
						nickName = contactByPhone.getNickName();
						signName = contactByPhone.getSignName();
					}
				}
			}
			int count = adapter.getCount() ;
			int start;
			if (firstLoading) {
				start = totalMessage;
			} else {
				start = count + 1;
			}
			mes=ShortMessageOperate.getInstance(context).getMessageByPhone(contatcNumber, flag);
		}
		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			setTitleNmae();
			listView.setVisibility(View.VISIBLE);// 加载完成后，显示布局，隐藏加载中布局
			progressPrompt.setVisibility(View.GONE);// 隐藏加载进度
			Toast.makeText(SingleSessionActivity.this, getString(R.string.loading_faild), Toast.LENGTH_SHORT).show();// 加载失败提示
			return;
		}

		@Override
		public void success() {
			super.success();
			setTitleNmae();
			firstLoading = false;
			progressPrompt.setVisibility(View.GONE);// 隐藏加载进度
			listView.setVisibility(View.VISIBLE);// 加载完成后，显示布局，隐藏加载中布局
			if (singleMessage == null) {
				initAdatpter();
			}
			// The list is emptied on every successful load, so the query result replaces the
			// previous content rather than adding to it.
			singleMessage.clear();
			if (firstLoading) {
				Toast.makeText(SingleSessionActivity.this, getString(R.string.loading_sucess), Toast.LENGTH_SHORT).show();
			}
			if (mes != null && mes.size() > 0) {
				singleMessage.addAll(mes);
				mes=null;
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount());
			}
			// Falls back to the nickname and signature lookup only when neither was obtained from
			// the intent or the contact record.
			if(!TextUtils.isEmpty(contatcNumber)&&TextUtils.isEmpty(nickName)&&TextUtils.isEmpty(signName)){
				getNickAndSign();
			}
		}
		@Override
		public void cancel() {
			super.cancel();
			flag.cancel=true;
		}
	};

	// 删除信息后通知刷新
	public interface UpdateMessageListener{
		/**
		 * Called from handler case 1 once a batch delete has finished.
		 */
		public abstract void update();
	}
	// 静态方法启动SingleSessionActivity
	/**
	 *         标签1 根据会话id和联系人电话号码启动SingleSessionActivity
	 */
	public static void startSingleSessionActivityBySessionId(Context context, String sessionId, String numbers) {
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 1);
		intent.putExtra("session_id", sessionId);
		intent.putExtra("contact_number", numbers);
		context.startActivity(intent);
	}
	/**
	 * 标签2 根据联系人姓名和电话号码以及这条会话记录已有的短信条数启动SingleSessionActivity
	 */
	public static void startSingleSessionActivityBycontactInfo(Context context, String contactNumber, String contactName,String nickName,String signName,int totalMessage) {
		// Tag 2 launch with the full contact details and the existing message count.
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 2);
		intent.putExtra("contact_number", contactNumber);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("nickName", nickName);
		intent.putExtra("signName", signName);
		intent.putExtra("TotalMessage", totalMessage);
		context.startActivity(intent);
	}
	//带监听接口
	public static void startSingleSessionActivityBycontactInfo(Context context, String contactNumber, String contactName,String nickName,String signName,int totalMessage, UpdateMessageListener listener) {
		// The listener is stored statically before the activity exists and stays set until another
		// launcher that takes a listener replaces it.
		updateListener=listener;
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 2);
		intent.putExtra("contact_number", contactNumber);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("nickName", nickName);
		intent.putExtra("signName", signName);
		intent.putExtra("TotalMessage", totalMessage);
		context.startActivity(intent);
	}
	//显示来源
	public static void startSingleSessionActivityBycontactInfo(Context context, String contactNumber, String contactName,String nickName,String signName,MessageSend.ComeFromType type) {
		// Records the launch source in "comeFrom" and sends no TotalMessage, so totalMessage
		// defaults to 0.
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 2);
		intent.putExtra("contact_number", contactNumber);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("nickName", nickName);
		intent.putExtra("signName", signName);
		intent.putExtra("comeFrom", type.getValue());
		context.startActivity(intent);
	}
	// 外部Activity跳转进来时不走会话列表
	public static void startSingleSessionActivityBycontactInfo(Context context, String contactNumber, String contactName,String nickName,String signName, boolean isOtherPage) {
		// Tag 2 launch with other_page, so leaving this screen does not reopen the session list.
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 2);
		intent.putExtra("contact_number", contactNumber);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("nickName", nickName);
		intent.putExtra("signName", signName);
		intent.putExtra("other_page", isOtherPage);
		context.startActivity(intent);
	}
	/**
	 *  标签3 根据联系人电话号码
	 */
	public static void startSingleSessionActivityByNumber(Context context,String contactNumber) {
		// Tag 3 launch; doTask fetches the name, nickname and signature from the contact book.
		context.startActivity(getSingleActivityIntent(context, contactNumber));
	}
	public static void startSingleSessionActivityByNumber(Context context,String contactNumber,UpdateMessageListener listener) {
		updateListener=listener;
		context.startActivity(getSingleActivityIntent(context, contactNumber));
	}
	/**
	 * Builds the tag 3 intent without starting it, so callers can start it themselves or add
	 * extras.
	 */
	public static Intent getSingleActivityIntent(Context context,String contactNumber) {
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 3);
		intent.putExtra("contact_number", contactNumber);
		return intent;
	}
	/**
	 * Tag 3 with other_page set to true, so back() only finishes.
	 */
	public static void startSingleActivityByOtherPage(Context context, String contactNumber){
		Intent intent = new Intent();
		intent.setClass(context, SingleSessionActivity.class);
		intent.putExtra("selectTag", 3);
		intent.putExtra("contact_number", contactNumber);
		intent.putExtra("other_page", true);
		context.startActivity(intent);
	}

	/**
	 * Fills the one staged outgoing message, creating it only when none is pending, and does
	 * nothing for an empty number. The last three values map to status, type and protocol. Text
	 * sends pass status 3 and type 2; audio, card and picture pass status 2 and type 4.
	 */
	private void setSendMessages(String cellphone, String content, long dateTime, long isRead, int smsState, long sendType, int contentType) {
		if (!TextUtils.isEmpty(cellphone)) {
			if (sendMessage == null) {
				sendMessage = new Message();
			}
			sendMessage.setAddress(cellphone);
			sendMessage.setBody(content);
			sendMessage.setDate(dateTime);
			sendMessage.setRead(isRead);
			sendMessage.setSmsMessage(true);
			sendMessage.setStatus(smsState);
			sendMessage.setType(sendType);
			sendMessage.setProtocol(contentType);
			sendMessage.setOut();
		}
	}

	@Override
	public void resend(Message message) {
		message.setDate(System.currentTimeMillis());
		message.setType(4);
		singleMessage.remove(message);
		singleMessage.add(message);
		adapter.notifyDataSetChanged();
		MessageSender.getInstance(getApplicationContext()).resendMessage(message,contatcNumber);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
		    boolean chexBoxVisible = adapter.chexBoxVisible(adapter.getMessageType());
			if (chexBoxVisible && position != 0) {
			    Message message = singleMessage.get(position-1);
				if(MessageItemCreater.getIsSelected(message)){
					MessageAdapter.removeDeleteMessage(message);// 已选中则取消选择
				}else{
					MessageAdapter.addDeleteMessage(message);
				}
		        setLeftToolBarButton();//选中多少条需要删除
				adapter.notifyDataSetChanged();
			}
		}
	}
}
