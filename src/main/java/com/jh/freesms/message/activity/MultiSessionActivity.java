/*
 * Shows a group conversation with a list of phone numbers and sends text, voice, picture or
 * business-card messages to all of them at once. The static showSession methods fill the shared
 * static recipient state before the activity starts, onCreate restores part of it after
 * recreation, and onDestroy clears it. A send begins in a click or callback that sets messageType
 * and its payload, then either asks for confirmation above 100 recipients or posts what=1 to
 * sendHandler. That handler builds one local Message per recipient and passes the payload to the
 * sender chosen by SenderFactory; insertSuccess later stamps the stored id and posts the copies to
 * handler, which appends them to the list. Delivery callbacks update row types by id, and delete
 * mode keeps its selection in MessageAdapter's static set.
 */
package com.jh.freesms.message.activity;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.listener.SelectImageViewAdapter;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.utils.CommonImageFactory;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.utils.ProgresDialogUtils;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.framework.com.AlertDialogCom.AlertDiglogCallBack;
import com.jh.freesms.message.adapter.MessageAdapter;
import com.jh.freesms.message.adapter.MessageAdapter.ReSendListener;
import com.jh.freesms.message.adapter.MessageItemCreater;
import com.jh.freesms.message.call.listener.SoundAudioPopuwindow;
import com.jh.freesms.message.call.listener.SoundAudioPopuwindow.AudioListener;
import com.jh.freesms.message.controller.ContactCardController;
import com.jh.freesms.message.controller.ContactCardController.SelectCardListener;
import com.jh.freesms.message.controller.ContentProcessor;
import com.jh.freesms.message.controller.ModelController;
import com.jh.freesms.message.controller.ModelController.SelectModelListener;
import com.jh.freesms.message.controller.SendController;
import com.jh.freesms.message.controller.SenderFactory;
import com.jh.persistence.db.DBExcutor.FinishDBTask;
import com.jh.freesms.message.db.ShortMessageOperate;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.dto.ReturnMessageDTO;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.local.sms.ISessionListener;
import com.jh.freesms.message.local.sms.SMSSessionObserver;
import com.jh.freesms.message.message.listener.IMessageSend;
import com.jh.freesms.message.message.listener.INotifyListener;
import com.jh.freesms.message.message.listener.NotifyManager;
import com.jh.freesms.message.utils.AudiaPlayer;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;
import com.jh.freesms.message.utils.MessageTypeConstans;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.AdditionalFunctionView;
import com.jh.freesms.message.view.AdditionalFunctionView.FunctionClick;
import com.jh.freesms.message.view.ContentEditView;
import com.jh.freesms.message.view.ContentEditView.TextChangedListener;
import com.jh.freesms.message.view.ExpressionView;
import com.jh.freesms.message.view.ExpressionView.ExpressionClick;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.MessageSend;
import com.jh.freesms.message.view.MessageSend.ComeFromType;
import com.jh.freesms.message.view.MessageSend.SendType;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.RefreshListView;
import com.jh.freesms.message.view.SelectDialog;
import com.jh.freesms.message.view.SendSetPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//群聊
public class MultiSessionActivity extends BaseCollectActivity implements
		IMessageSend, INavigationBar, OnClickListener, ISessionListener,
		INotifyListener, ReSendListener, OnItemClickListener {

	private ExpressionView expressionView;// 表情View
	private AdditionalFunctionView functionView;// 附加功能View
	/**
	 * Comma-joined recipient numbers; static so showSession can set it before the activity exists.
	 * It is the history query key in initListData and is compared in shouldNotify.
	 */
	private static String currentString;// 聊天对象字符串
	private RefreshListView list;
	private MessageAdapter adapter;// 消息列表
	/**
	 * Static list passed by reference to MessageAdapter, so adding to or clearing it and then
	 * calling notifyDataSetChanged refreshes the rows. It is set to null in onDestroy.
	 */
	private static List<Message> oldMessages;// 消息列表做缓存，存放消息

	private LinearLayout progressPrompt;// 获取数据提示框
	private RelativeLayout textSendBar;// 文本发送View
	private RelativeLayout soundSendBar;// 语音发送View
	private Button changeToSoundBtn;// 切换到发送语音
	private Button textAddFunctionBtn;// 切换发送文本附加功能
	private Button textSendBtn;// 文本发送按钮
	private ImageView changeToTextBtn;// 切换音语音到文本
	private Button startSoundBtn;// 开始录音
	private ContentEditView contentEditView;// 消息文本框

	private LinearLayout editInputLayout;// 发送消息界面
	private LinearLayout messageToolbarLayout;// 删除界面
	private Button leftToolBarButton;// 左批量删除按钮
	private Button rightToolBarButton;// 右批量删除按钮
	private Context context;
	/**
	 * Static recipient list, set by showSession or rebuilt from currentString in onCreate; every
	 * send path refuses to go on when it is null or empty.
	 */
	private static List<String> receiversNumber;// 接收人号码
	private NavigationBar navBar;// 标题栏
	/**
	 * Set by onStop and cleared by onStart; a recording that completes while the screen is stopped
	 * is not sent.
	 */
	private boolean isStop = false;// 标记界面是否onstop
	/**
	 * Origin passed to showSession; reset to null in onDestroy.
	 */
	private static ComeFromType comeFrom = null;// 来源
	/**
	 * Draft text restored from the saved bundle and put back into the edit box by initUI.
	 */
	private String content;// 恢复的输入内容
	/**
	 * Given to SendSetPopWindow; its what values 1, 2 and 3 switch the send type, built in
	 * initSendSetHandle.
	 */
	private Handler sendTypeSetHandle;
	private SendSetPopWindow sendSetPopWindow;

	/**
	 * Selects the payload sendHandler sends: "text", "voice", "image" or "businessCard"; it must
	 * be set before what=1 is posted, and it is not reset after a send.
	 */
	private String messageType = "";
	/**
	 * Payload fields read by sendHandler: audio path for voice, picture path for image, selected
	 * card for businessCard.
	 */
	private String voiceUrl;
	private String filePath;
	private ContactCardBean beanCard;
	/**
	 * Guard for initData so only one history load runs; the load task sets it back to false when
	 * it ends.
	 */
	private volatile boolean fetchFlag = false;

	/**
	 * Maps each recipient number to its nickname and sign. It is filled in showSession by pairing
	 * lists by index, or by getNickAndSign on a background thread.
	 */
	private static HashMap<String, SignAndNickEntity> messageReceivers;
	private static String receiverName;
	/**
	 * Local per-recipient copies of the message being sent; they wait here until insertSuccess
	 * gives them the stored id.
	 */
	private List<Message> sendMessages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initUI looks up the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_send_multi);
		context = this;
		// After process recreation the static fields may be empty, so the name, joined numbers and
		// draft come back from the bundle, and the recipient list is split again on commas;
		// content must be read here because initUI uses it.
		if (savedInstanceState != null) {
			receiverName = savedInstanceState.getString("receiverName");
			currentString = savedInstanceState.getString("currentString");
			if (!TextUtils.isEmpty(currentString)) {
				receiversNumber = ListUtil.strToList(currentString, ",");
			}
			content = savedInstanceState.getString("content");
		}
		initUI();
		initSendSetHandle();

		// Created only when no earlier instance left a list behind.
		if (oldMessages == null)
			oldMessages = new ArrayList<Message>();
		if (adapter == null) {
			adapter = new MessageAdapter(this, oldMessages,
					MessageTypeConstans.PageType.muiltPage);
			adapter.setResendlistener(this);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		} else {
			adapter.notifyDataSetChanged();
		}
		initNavigationBar();
		// Registers for incoming messages, send results and SMS session changes; onDestroy removes
		// all three, so the two must stay paired.
		NotifyManager.getInstance().addReceiveListener(this);
		SendController.getInstance().addListener(this);
		SMSSessionObserver.getInstance(getApplicationContext()).addListener(
				this);
		// Starts the asynchronous history load and, if needed, the nickname lookup.
		initData();

		if (comeFrom != null && !comeFrom.equals(ComeFromType.createSession)) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the name, joined numbers and a non-empty draft are saved; messageReceivers is not,
		// so after recreation initData fetches it again.
		outState.putString("receiverName", receiverName);
		outState.putString("currentString", currentString);
		if (!TextUtils.isEmpty(contentEditView.getText()))
			outState.putString("content", contentEditView.getText().toString());
		super.onSaveInstanceState(outState);
	}

	private void initUI() {
		functionView = (AdditionalFunctionView) findViewById(R.id.msm_function);
		expressionView = (ExpressionView) findViewById(R.id.msm_expression);
		list = (RefreshListView) findViewById(R.id.msm_talklist);
		progressPrompt = (LinearLayout) findViewById(R.id.msm_progress_prompt);
		textSendBar = (RelativeLayout) findViewById(R.id.msm_text_sendbar);
		soundSendBar = (RelativeLayout) findViewById(R.id.msm_sound_sendbar);
		changeToSoundBtn = (Button) findViewById(R.id.msm_changeto_sound);
		textAddFunctionBtn = (Button) findViewById(R.id.msm_addfunction);
		textSendBtn = (Button) findViewById(R.id.msm_text_send);
		// The send button image follows the current send type: local SMS gets its own image, every
		// other type gets the SMS image.
		if (MessageSend.getInstance(this).getSendType() != SendType.localSMS) {
			textSendBtn
					.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
		} else {
			textSendBtn
					.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
		}
		contentEditView = (ContentEditView) findViewById(R.id.msm_content_edit);
		changeToTextBtn = (ImageView) findViewById(R.id.msm_changeto_text);
		startSoundBtn = (Button) findViewById(R.id.msm_start_sound);
		editInputLayout = (LinearLayout) findViewById(R.id.edit_input_layout);
		messageToolbarLayout = (LinearLayout) findViewById(R.id.message_public_toolbar);
		leftToolBarButton = (Button) findViewById(R.id.leftToolBarButton);
		rightToolBarButton = (Button) findViewById(R.id.rightToolBarButton);
		rightToolBarButton
				.setText(getString(R.string.contacts_backup_button_return));
		changeToSoundBtn.setOnClickListener(this);
		textAddFunctionBtn.setOnClickListener(this);
		textSendBtn.setOnClickListener(this);
		changeToTextBtn.setOnClickListener(this);
		startSoundBtn.setOnClickListener(this);
		leftToolBarButton.setOnClickListener(this);
		rightToolBarButton.setOnClickListener(this);
		// 最大发送长度
		contentEditView
				.setContentMaxLength(2000);
		// A restored draft is run through ExpressionUtil so expression codes become spans; when
		// that returns null the plain text is appended instead.
		if (!TextUtils.isEmpty(content)) {
			Editable editable = contentEditView.getEditableText();
			SpannableString contenSpan = ExpressionUtil.setSpanTitleSign(this,
					content);
			if (contenSpan != null) {
				editable.append(contenSpan);
			} else {
				editable.append(content);
			}
		}
		addFunctionClickListener();
		addExpressionClickListener();
		addContentWatchListener();
		addStartSoundListener();
	}

	/**
	 * Only acts in delete mode. The right button reads "not all select" only when the list is
	 * non-empty and the selected count equals its size, e.g. 3 of 3 selected; otherwise it reads
	 * "all select". The left button shows the count, e.g. "delete(3)".
	 */
	public void setLeftToolBarButton() {
		if (adapter != null && adapter.chexBoxVisible(adapter.getMessageType())) {
			int deleteMessageSize = MessageAdapter.getDeleteMessageSize();
			if (oldMessages == null || oldMessages.size() == 0
					|| deleteMessageSize != oldMessages.size()) {
				navBar.setRightNavigationBarBtn(getString(R.string.all_select));
			} else {
				navBar.setRightNavigationBarBtn(getString(R.string.not_all_select));
			}

			leftToolBarButton
					.setText(getString(R.string.message_public_toolbar_delete)
							+ "(" + deleteMessageSize + ")");
		}
	}

	/**
	 * 开始录音
	 */
	private void addStartSoundListener() {
		// The popup singleton handles the press on the record button; when recording finishes,
		// complete receives the audio path.
		startSoundBtn
				.setOnTouchListener(SoundAudioPopuwindow.getInstance(this));
		SoundAudioPopuwindow.getInstance(this).setAudioListener(
				new AudioListener() {

					@Override
					public void audioStart() {

					}

					@Override
					public void complete(String audioPath, int audioTime) {
						// Recipients are checked first. The recording is then sent only with a
						// non-empty path and while the screen is not stopped, and lists above 100
						// numbers need confirmation through dialogShow.
						if (receiversNumber == null
								|| receiversNumber.size() <= 0) {
							ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
							return;
						}
						if (!TextUtils.isEmpty(audioPath) && !isStop) {
							voiceUrl = audioPath;
							messageType = "voice";
							if (receiversNumber.size() > 100) {
								dialogShow();
							} else {
								sendHandler.sendEmptyMessage(1);
							}
						}
					}

					@Override
					public void audioing(int time) {

					}
				});
	}

	/**
	 * 设置信息发送类型
	 */
	private void initSendSetHandle() {
		// Case 1 selects local SMS, case 2 the message type and case 3 platform SMS. The hint is
		// replaced only when the edit box is blank, so a typed draft is kept.
		sendTypeSetHandle = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					navBar.setRightBarButton(7);
					MessageSend.getInstance(context).setSendType(
							SendType.localSMS);
					if (TextUtils.isEmpty(contentEditView.getText().toString()
							.trim())) {
						contentEditView
								.setHint(getString(R.string.message_chat_input_hint_local));
					}
					// Local SMS cannot send voice (onClick refuses it), so an open voice bar is
					// swapped back to the text bar.
					if (soundSendBar.getVisibility() == View.VISIBLE) {
						functionView.setVisibility(View.GONE);
						expressionView.setVisibility(View.GONE);
						textSendBar.setVisibility(View.VISIBLE);
						soundSendBar.setVisibility(View.GONE);
					}
					textSendBtn
							.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
					break;
				// Unlike cases 1 and 3, this case leaves the navigation bar's right button as it
				// is.
				case 2:
					MessageSend.getInstance(context).setSendType(
							SendType.message);
					if (TextUtils.isEmpty(contentEditView.getText().toString()
							.trim())) {
						contentEditView
								.setHint(getString(R.string.message_chat_input_hint_mes));
					}
					textSendBtn
							.setBackgroundResource(R.drawable.message_sendbar_msg_sendbt);
					break;
				case 3:
					MessageSend.getInstance(context).setSendType(
							SendType.platformSms);
					if (TextUtils.isEmpty(contentEditView.getText().toString()
							.trim())) {
						contentEditView
								.setHint(getString(R.string.message_chat_input_hint_sms));
					}
					textSendBtn
							.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
					navBar.setRightBarButton(8);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 附加功能点击事件
	 */
	private void addFunctionClickListener() {
		// Most actions close the function panel before opening their own picker, so the two never
		// stay open together.
		functionView.setFunctionClick(new FunctionClick() {
			@Override
			public void timer() {
			}

			@Override
			public void template() {
				functionView.setVisibility(View.GONE);
				AudiaPlayer.getInstance().stopPlaying();
				ModelController.selectModel(context,
						new SelectModelListener() {
							@Override
							public void selectText(String text) {
								if (!TextUtils.isEmpty(text)) {
									contentEditView.insertString(text);
								}
							}
						});
			}

			@Override
			public void sign(SpannableString spanableStr) {
				contentEditView.insertSpanableStr(spanableStr);
				functionView.setVisibility(View.GONE);
			}

			@Override
			public void image() {
				// Pictures cannot go by local SMS. Other types also need checkSendAuthority, and
				// the chosen picture comes back in onActivityResult with request code 200 or 201.
				if (MessageSend.getInstance(context).getSendType()
						.equals(SendType.localSMS)) {
					ToastUtil.showShort(getString(R.string.warning_local_unable_send_picture_message));
					return;
				}
				AudiaPlayer.getInstance().stopPlaying();
				if (MessageSend.getInstance(context).checkSendAuthority(
						MultiSessionActivity.this)) {
					functionView.setVisibility(View.GONE);
					SelectImageViewAdapter.getInstance().setActivity(MultiSessionActivity.this);
					SelectImageViewAdapter.getInstance().createSelectImageDialogView();
				}
			}

			@Override
			public void expression() {
				expressionView.setVisibility(View.VISIBLE);
				functionView.setVisibility(View.GONE);
			}

			@Override
			public void call(SpannableString spanableStr) {
				contentEditView.insertSpanableStr(spanableStr);
				functionView.setVisibility(View.GONE);
			}

			@Override
			public void businessCard() {
				AudiaPlayer.getInstance().stopPlaying();
				// Local SMS needs no authority check for cards, because the card is turned into
				// text instead of being sent as a card message.
				boolean canSend = false;
				if (MessageSend.getInstance(context).getSendType()
						.equals(SendType.localSMS)) {
					canSend = true;
				} else if (MessageSend.getInstance(context)
						.checkSendAuthority(MultiSessionActivity.this)) {
					canSend = true;
				}
				if (canSend) {
					functionView.setVisibility(View.GONE);
					ContactCardController.selectModel(context,
							new SelectCardListener() {
								@Override
								public void selectContactCard(ContactCardBean cardBean) {
									if (receiversNumber == null
											|| receiversNumber.size() <= 0) {
										ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
										return;
									}
									if (cardBean != null) {
										// Under local SMS the card is converted by CardUtil and
										// inserted into the edit box for the user to send. Under
										// any other type it is sent at once as a businessCard
										// message.
										if (MessageSend
												.getInstance(context)
												.getSendType()
												.equals(SendType.localSMS)) {
											String cardStr = CardUtil
													.cardTOString(cardBean,
															MultiSessionActivity.this);
											if (!TextUtils.isEmpty(cardStr)) {
												contentEditView
														.insertString(cardStr);
											}
										} else {
											beanCard = cardBean;
											messageType = "businessCard";
											if (receiversNumber.size() > 100) {
												dialogShow();
											} else {
												sendHandler
														.sendEmptyMessage(1);
											}
										}
									}
								}
							});
				}
			}
		});
	}

	/**
	 * 表情点击事件
	 */
	private void addExpressionClickListener() {
		expressionView.setExpressionClick(new ExpressionClick() {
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

	/**
	* 信息内容文本变化事件
	*/
	private void addContentWatchListener() {
		// Only afterChanged acts: when the text becomes blank it restores the hint for the current
		// send type, with the same mapping as initSendSetHandle.
		contentEditView.setTextChangedListener(new TextChangedListener() {
			@Override
			public void onChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString().trim())) {
					if (MessageSend.getInstance(context).getSendType() == SendType.localSMS) {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_local));
					} else if (MessageSend.getInstance(context).getSendType() == SendType.platformSms) {
						contentEditView
								.setHint(getString(R.string.message_chat_input_hint_sms));
					} else {
						contentEditView.setHint(getString(R.string.message_chat_input_hint_mes));
					}
				}
			}
		});
	}

	/**
	 * Sets the shared static state and then starts the activity, which reads it in onCreate. The
	 * phone string is split on commas, and entities are paired with numbers by index only when
	 * there are at least as many entities as numbers; e.g. "a,b" with two entities gives {a:
	 * first, b: second}. Otherwise messageReceivers is left unchanged.
	 */
	public static void showSession(Context context, String phoneString,
			String name, List<SignAndNickEntity> entities) {
		Intent intent = new Intent();
		intent.setClass(context, MultiSessionActivity.class);
		comeFrom = ComeFromType.others;
		MultiSessionActivity.currentString = phoneString;
		receiverName = name;
		receiversNumber = ListUtil.strToList(phoneString, ",");
		if (receiversNumber != null && receiversNumber.size() > 0
				&& entities != null && entities.size() >= receiversNumber.size()) {
			HashMap<String, SignAndNickEntity> hashMap = new HashMap<String, SignAndNickEntity>();
			for (int i = 0; i < receiversNumber.size(); i++) {
				hashMap.put(receiversNumber.get(i), entities.get(i));
			}
			messageReceivers = hashMap;
		}
		context.startActivity(intent);
	}

	/**
	 * Same as the string form, but the caller's list is stored by reference. onDestroy calls clear
	 * on it, which empties the caller's list too. currentString is built from it afterwards.
	 */
	public static void showSession(Context context, List<String> phones,
			String name, List<SignAndNickEntity> entities, ComeFromType type) {
		Intent intent = new Intent();
		intent.setClass(context, MultiSessionActivity.class);
		comeFrom = type;
		receiversNumber = phones;
		receiverName = name;
		if (phones != null && phones.size() > 0 && entities != null
				&& entities.size() >= phones.size()) {
			HashMap<String, SignAndNickEntity> hashMap = new HashMap<String, SignAndNickEntity>();
			for (int i = 0; i < phones.size(); i++) {
				hashMap.put(phones.get(i), entities.get(i));
			}
			messageReceivers = hashMap;
		}
		currentString = ListUtil.list2String(phones);
		context.startActivity(intent);
	}

	/**
	 * 初始化获得会话列表
	 */
	public void initData() {
		// Double-checked with the volatile fetchFlag so a second call does nothing while a load is
		// running. The flag is set true after the task is queued and set back by the task's
		// success or fail.
		if (!fetchFlag) {
			synchronized (this) {
				if (!fetchFlag) {
					excuteTask(initListData);
					if (receiversNumber != null && receiversNumber.size() > 0) {
						// Nicknames and signs are fetched only when showSession did not supply
						// them.
						if (messageReceivers == null
								|| messageReceivers.size() == 0) {
							new Thread() {
								@Override
								public void run() {
									getNickAndSign();
								}
							}.start();
						}
					}
				}
			}
		}
		fetchFlag = true;
	}

	/**
	 * 群发信息批量获取签名和姓名
	 */
	private void getNickAndSign() {
		// Each recipient adds two entries, the number as given and CommonUtils.getContactPhone of
		// it, so two recipients give four numbers to look up; the resulting map replaces
		// messageReceivers from the background thread.
		List<String> numbers = new ArrayList<String>();
		for (String str : receiversNumber) {
			numbers.add(str);
			numbers.add(CommonUtils.getContactPhone(str));
		}
		messageReceivers = ContactBook.getInstance()
				.getSignNameOrNickNamesMap(context, numbers);
	}

	/**
	 * Loads the stored conversation for currentString. The CancelFlag is passed into the query so
	 * that cancelling the task can reach it.
	 */
	private BaseActivityTask initListData = new BaseActivityTask(this, null) {

		private List<Message> changeMessages;
		private CancelFlag flag = new CancelFlag();

		@Override
		public void doTask() throws JHException {
			changeMessages = ShortMessageOperate.getInstance(
					MultiSessionActivity.this).getMessageByPhone(
					currentString, flag);
			Log.i("initListData", currentString + "===" + flag + "==="
					+ changeMessages.size());
		}

		@Override
		public void success() {
			super.success();
			// An empty or null result keeps the current cache rather than clearing it; a non-empty
			// one replaces it in place and scrolls to the last row.
			if (changeMessages != null && changeMessages.size() > 0
					&& oldMessages != null) {
				oldMessages.clear();
				oldMessages.addAll(changeMessages);
				adapter.notifyDataSetChanged();
				list.setSelection(adapter.getCount());
			}
			// Success and fail both set the title, hide the progress view, show the list and clear
			// fetchFlag so changeMass can reload.
			setTitleNmae();
			progressPrompt.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			fetchFlag = false;
		}

		// Both cancel paths set the shared flag the running query was given.
		public void setCancle(boolean isCancle) {
			super.setCancle(isCancle);
			flag.cancel = true;
		}

		@Override
		public void cancel() {
			super.cancel();
			flag.cancel = true;
		}

		public void fail(String failMessage) {
			super.fail(failMessage);
			setTitleNmae();
			progressPrompt.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			fetchFlag = false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Codes 200 and 201 are the picture-picker results that SelectImageViewAdapter turns
			// into a file path.
			if (requestCode == 201
					|| requestCode == 200) {
				String fileUrl = SelectImageViewAdapter.getInstance().getFilePath(requestCode, data);
				if (!TextUtils.isEmpty(fileUrl)) {
					// Only platform SMS sends a picture from here; the message type branch does
					// nothing.
					if (MessageSend.getInstance(context).getSendType().equals(SendType.platformSms)) {
						if (receiversNumber == null
								|| receiversNumber.size() <= 0) {
							ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
							return;
						}
						String newFileUrl = fileUrl;
						// The picture is compressed to 600 by 800. When the compressed file exists
						// its path is used, otherwise the original path is sent.
						String compressPicPath = CommonImageFactory.compressHeadImageTurnDegree(600, 800,fileUrl, null, this);
						File file = new File(compressPicPath);
						if (file != null && file.exists()){
							newFileUrl = file.getAbsolutePath();
						}
						messageType = "image";
						filePath = newFileUrl;
						// Above 100 recipients the user must confirm through dialogShow; otherwise
						// sendHandler sends at once.
						if (receiversNumber.size() > 100) {
							dialogShow();
						} else {
							sendHandler.sendEmptyMessage(1);
						}
					}else if (MessageSend.getInstance(context).getSendType().equals(SendType.message)) {
					}
				} else {
					ToastUtil.showShort(getString(R.string.picture_load_faild));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the three listeners added in onCreate and cancels a running history load.
		NotifyManager.getInstance().removeReceiveListener(this);
		SendController.getInstance().removeListener(this);
		SMSSessionObserver.getInstance(getApplicationContext())
				.removeListener(this);
		if (initListData != null) {
			initListData.cancel();
		}
		// The static conversation state is cleared so the next showSession starts without this
		// session's messages, names or numbers.
		if (oldMessages != null) {
			oldMessages.clear();
			oldMessages = null;
		}
		if (messageReceivers != null) {
			messageReceivers.clear();
			messageReceivers = null;
		}
		if (receiversNumber != null) {
			receiversNumber.clear();
			receiversNumber = null;
		}
		if (sendMessages != null){
			sendMessages.clear();
			sendMessages = null;
		}
		comeFrom = null;
		AudiaPlayer.getInstance().stopPlaying();
		MessageSend.getInstance(context).clearMessageSend();
		receiverName = null;
		super.onDestroy();
	}

	@Override
	public boolean shouldNotify(List<String> phones, String content,
			String msgIds) {
		// Notifications are taken only when the joined phone list equals currentString, ignoring
		// case.
		String phoneString = ListUtil.list2String(phones);
		return phoneString.equalsIgnoreCase(currentString);
	}

	public void refreshData(String msgIds, boolean success) {
		// Updates message state off the UI thread; RefreshData then refreshes the adapter in
		// success.
		excuteTask(new RefreshData(this, msgIds, success));
	}

	private class RefreshData extends BaseActivityTask {
		private BaseActivity activity;
		private String msgId;
		private boolean success;

		public RefreshData(BaseActivity activity, String msgId, boolean success) {
			super(activity, null);
			this.msgId = msgId;
			this.success = success;
		}

		public void doTask() throws JHException {
			// msgIds is parsed as a single id. insertSuccess gives every per-recipient copy the
			// same id, so one id marks all recipients' rows.
			long tmpId = Long.parseLong(msgId);
			for (Message message : oldMessages) {
				if (tmpId == message.getId()) {
					// Type 2 is set when the send succeeded and type 5 when it failed.
					if (success) {
						message.setType(2L);
					} else {
						message.setType(5L);
					}
				}
			}
		}

		public void success() {
			super.success();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void success(List<String> phone, String content, String msgIds) {
		Log.i("success", "success");
		refreshData(msgIds, true);
	}

	@Override
	public void failed(List<String> phone, String content, String msgIds,
			boolean hasNoGold) {
		// When hasNoGold is set, dialog 111 (the buy-gold dialog in onCreateDialog) is shown
		// before the rows are marked failed.
		if (hasNoGold)
			showDialog(111);
		refreshData(msgIds, false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 5 offers copy and delete for the long-pressed message, dialog 9 offers only
		// delete, and 111 is the buy-gold dialog.
		if (id == 5) {
			return SelectDialog.showSelectDialog(
					this,
					getString(R.string.message_selected_title),
					getResources()
							.getStringArray(R.array.model_detail_select),
					new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
							// Position 0 copies the long-pressed message body to the clipboard;
							// position 1 enters delete mode with that message already selected.
							if (position == 0) {
								ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								if (adapter != null) {
									Message clipMessage = adapter
											.getMessageLongListener()
											.getMessage();
									if (clipMessage != null) {
										cm.setText(clipMessage.getBody());
										BaseToast.getInstance(context,getString(R.string.cool_message))
												.show();
									}
								}
								dismissDialog(5);
							} else if (position == 1) {
								dismissDialog(5);
								if (adapter != null) {
									Message clipMessage = adapter
											.getMessageLongListener()
											.getMessage();
									if (clipMessage != null) {
										setDeleteLayoutVist(clipMessage);
									}
								}
							}
						}
					});
		} else if (id == 9) {
			return SelectDialog.showSelectDialog(this,
					getString(R.string.message_selected_title), getResources()
							.getStringArray(R.array.model_select),
					new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
							if (position == 0) {
								dismissDialog(9);
								if (adapter != null) {
									Message clipMessage = adapter
											.getMessageLongListener()
											.getMessage();
									if (clipMessage != null) {
										setDeleteLayoutVist(clipMessage);
									}
								}
							}
						}
					});
		} else if (id == 111) {
			return SelectDialog.showBuyGoldDialog(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftToolBarButton:
			// Deletion runs only when MessageAdapter's static selection is non-empty. On confirm
			// the database delete runs with a progress dialog, and its finish callback posts
			// what=1 to handler to update the list.
			if (MessageAdapter.isSelectedMessage.size() > 0) {
				AlertDialogCom.getInstance(this).show(
						new AlertDiglogCallBack() {
							@Override
							public void onCancelClick() {
								// Cancelling the delete prompt also leaves delete mode and drops
								// the selection.
								setDeleteLayoutNoVist();
							}

							@Override
							public void onConfirmClick() {
								ProgresDialogUtils
										.showProgressDialog(
												context,
												getString(R.string.delete_message_ing));
								FinishDBTask finishDbTask = new FinishDBTask() {
									@Override
									public void insertId(long id) {
									}

									public void finish() {
										handler.sendEmptyMessage(1);
									}
								};
								ShortMessageOperate.getInstance(context)
										.deleteMessageByIds(
												MessageAdapter.isSelectedMessage,
												finishDbTask);
							}

							@Override
							public String getAlertMessage() {
								return String
										.format(getString(R.string.message_public_toolbar_delete)
												+ "%s"
												+ getString(R.string.number_info)
												+ "？",
												MessageAdapter.isSelectedMessage
														.size());
							}

							@Override
							public String getTitle() {
								return getString(R.string.batch_manager_message_delete);
							}
						});
			} else {
				BaseToast.getInstance(context, "请先选择需要删除的信息").show();
			}
			break;
		case R.id.rightToolBarButton:
			setDeleteLayoutNoVist();
			break;
		case R.id.msm_changeto_sound://  语音
			// Voice needs send authority and is refused under local SMS; only then does the voice
			// bar replace the text bar.
			if (!MessageSend.getInstance(context).checkSendAuthority(
					MultiSessionActivity.this)) {
				return;
			}
			if (MessageSend.getInstance(context).getSendType()
					.equals(SendType.localSMS)) {
				ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));
				return;
			}
			functionView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			textSendBar.setVisibility(View.GONE);
			soundSendBar.setVisibility(View.VISIBLE);
			break;
		case R.id.msm_addfunction://  添加
			AddFunctionClick();
			break;
		case R.id.msm_text_send://  发送
			// Local SMS needs a working SIM card, while other types need checkSendAuthority; after
			// that the content must be non-empty and the recipients present.
			boolean canPre = false;
			if (MessageSend.getInstance(context).getSendType() == SendType.localSMS) {
				if (NetWorkUtils.isSimCardStateOK(this)) {
					canPre = true;
				} else {
					ToastUtil.showShort(getString(R.string.sim_card_fail));
				}
			} else {
				if (MessageSend.getInstance(context).checkSendAuthority(
						this)) {
					canPre = true;
				}
			}
			if (!canPre)
				return;
			if (contentEditView.checkMessageContentEmpty()) {
				ToastUtil.showShort(getString(R.string.warning_send_content_empty));
				return;
			}
			if (receiversNumber == null || receiversNumber.size() <= 0) {
			    ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
				return;
			}
			// The button is disabled to stop a second send; the text branch of sendHandler or the
			// cancel in dialogShow turns it back on.
			textSendBtn.setEnabled(false);
			messageType = "text";
			if (receiversNumber.size() > 100) {
				dialogShow();
			} else {
				sendHandler.sendEmptyMessage(1);
			}
			break;
		case R.id.msm_changeto_text://  文本 
			functionView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			textSendBar.setVisibility(View.VISIBLE);
			soundSendBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 附加功能点击过滤
	 */
	private void AddFunctionClick() {
		// Toggles the function panel and closes the expression panel when opening it, so only one
		// of the two is shown.
		if (functionView.getVisibility() == View.VISIBLE) {
			functionView.setVisibility(View.GONE);
			return;
		}
		if (expressionView.getVisibility() == View.VISIBLE) {
			expressionView.setVisibility(View.GONE);
			functionView.setVisibility(View.VISIBLE);
		} else {
			functionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * dispatchMessage is overridden, so messages are handled here rather than in handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ProgresDialogUtils.dismissProgressDialog();
				// The deleted count is read from the selection before setDeleteLayoutNoVist calls
				// clearDeleteMessage.
				BaseToast baseToast = BaseToast
						.getInstance(
								context,
								String.format(
										getString(R.string.sucess_delete)
												+ "%s"
												+ getString(R.string.number_info),
										MessageAdapter.isSelectedMessage.size()));
				baseToast.show();
				if (adapter != null) {
					adapter.deleteMessages(MessageAdapter.isSelectedMessage);
				}
				setDeleteLayoutNoVist();
				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<Message> sendMessages = (List<Message>) msg.obj;
				if (sendMessages != null) {
					oldMessages.addAll(sendMessages);
					adapter.notifyDataSetChanged();
					list.setSelection(adapter.getCount());
					sendMessages.clear();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Enters delete mode: hides the input area, shows the delete toolbar, preselects the message
	 * and sets adapter status 4 so the rows show checkboxes.
	 */
	public void setDeleteLayoutVist(Message message) {
		navBar.setLeftBarButton(6);
		navBar.setRightBarButton(2);
		navBar.setRightNavigationBarBtn(getString(R.string.all_select));
		editInputLayout.setVisibility(View.GONE);
		messageToolbarLayout.setVisibility(View.VISIBLE);
		MessageAdapter.addDeleteMessage(message);
		if (adapter != null) {
			adapter.setMessagePageStatus(4);
			adapter.notifyDataSetChanged();
		}
		setLeftToolBarButton();
	}

	/**
	 * Leaves delete mode: clears the static selection, restores the input area and sets adapter
	 * status 3. The right button is 8 for platform SMS and 7 otherwise.
	 */
	public void setDeleteLayoutNoVist() {
		navBar.setLeftBarButton(0);
		if (MessageSend.getInstance(context).getSendType() == SendType.platformSms) {
			navBar.setRightBarButton(8);
		} else {
			navBar.setRightBarButton(7);
		}

		MessageAdapter.clearDeleteMessage();
		editInputLayout.setVisibility(View.VISIBLE);
		messageToolbarLayout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.setMessagePageStatus(3);
			adapter.notifyDataSetChanged();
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
	public void onRightNavigationBarButtonOnClick(View view) {
		if (adapter != null) {
			// In delete mode the right button selects every unselected message or clears all,
			// depending on its current label. Outside delete mode it opens the send-type popup,
			// which is created once and reused.
			if (adapter.chexBoxVisible(adapter.getMessageType())) {
				if (getString(R.string.all_select).equals(
						navBar.getRightNavigationBarText())) {
					for (int i = 0; i < oldMessages.size(); i++) {
						Message msg = oldMessages.get(i);
						if (!MessageItemCreater.getIsSelected(msg)) {
							MessageAdapter.addDeleteMessage(msg);
						}
					}
				} else {
					MessageAdapter.clearDeleteMessage();
				}
				setLeftToolBarButton();
				adapter.notifyDataSetChanged();
			} else {
				if (sendSetPopWindow == null) {
					sendSetPopWindow = new SendSetPopWindow(this,
							sendTypeSetHandle);
				}
				sendSetPopWindow.showPopWindowDown(navBar
						.getRightNavigationBarBtn());
			}
		} else {
			if (sendSetPopWindow == null) {
				sendSetPopWindow = new SendSetPopWindow(this, sendTypeSetHandle);
			}
			sendSetPopWindow.showPopWindowDown(navBar
					.getRightNavigationBarBtn());
		}
	}

	@Override
	public void initNavigationBar() {
		// navBar must exist before setTitleNmae and setDeleteLayoutNoVist, which both use it.
		navBar = new NavigationBar(this);
		setTitleNmae();
		setDeleteLayoutNoVist();
		setLeftToolBarButton();
		navBar.setActionMiddleBarIndicator(false);
		// The final right-button choice here gives 8 to every type except local SMS, overriding
		// what setDeleteLayoutNoVist set just before.
		if (MessageSend.getInstance(this).getSendType() != SendType.localSMS) {
			navBar.setRightBarButton(8);
		} else {
			navBar.setRightBarButton(7);
		}
	}

	/**
	 * 设置标题
	 */
	private void setTitleNmae() {
		// Uses the receiver name when one is set, otherwise the joined numbers; the bar style is 8
		// for platform SMS and 7 otherwise.
		String titleName;
		if (!TextUtils.isEmpty(receiverName)) {
			titleName = receiverName;
		} else {
			titleName = currentString;
		}
		int number;
		if (MessageSend.getInstance(context).getSendType() == SendType.platformSms) {
			number = 8;
		} else {
			number = 7;
		}
		navBar.setNavigationBar(0, number, titleName);
	}

	@Override
	public void resend(Message message) {
		excuteTask(new ResendTask(message));
	}

	@Override
	public void onBackPressed() {
		// Back closes the innermost state first: the function panel, then the expression panel,
		// then delete mode, then the voice bar; only then does it stop playback and leave.
		if (functionView.getVisibility() == View.VISIBLE) {
			functionView.setVisibility(View.GONE);
		} else if (expressionView.getVisibility() == View.VISIBLE) {
			expressionView.setVisibility(View.GONE);
		} else if (adapter != null
				&& adapter.chexBoxVisible(adapter.getMessageType())) {
			setDeleteLayoutNoVist();
		} else if (soundSendBar.getVisibility() == View.VISIBLE) {
			functionView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			textSendBar.setVisibility(View.VISIBLE);
			soundSendBar.setVisibility(View.GONE);
		} else {
			MediaPlayerRecordUtil.getInstance().stopPlay();
			back();
		}
	}

	/**
	 * 返回
	 */
	private void back() {
		// CLEAR_TOP returns to an existing session list instead of stacking a new one on top.
		Intent intent = new Intent(this, SessionListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private class ResendTask extends BaseActivityTask {

		private Message message;
		private List<Message> messages;

		public ResendTask(Message message) {
			super(MultiSessionActivity.this, null);
			this.message = message;
			this.messages = new LinkedList<Message>();
		}

		@Override
		public void doTask() throws JHException {
			// Every row with the resent id (one per recipient) is set to type 4 and moved to the
			// end of the list with the current time, so the rows appear as newest.
			for (Message tmpMessage : oldMessages) {
				if (tmpMessage.getId() == message.getId()) {
					tmpMessage.setType(4L);
					messages.add(tmpMessage);
				}
			}
			oldMessages.removeAll(messages);
			Date date = new Date();
			for (Message tmpMessage : messages) {
				tmpMessage.setDate(date.getTime());
			}
			// 加入到list中
			oldMessages.addAll(messages);
			System.out.println("5555555555555");
			System.out.println("messages:" + messages.size());
			// The list refresh is posted through runOnUiThread rather than called directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});

			// Stored content and comma-separated names are read back from the database for this
			// id.
			MultiMessage resendMessage = ShortMessageOperate.getInstance(
					MultiSessionActivity.this).getContentById(message.getId());
			List<String> signNames = ListUtil.strToList(
					resendMessage.signNames, ",");
			List<String> callNames = ListUtil.strToList(
					resendMessage.callNames, ",");
			List<SignAndNickEntity> entitys = new LinkedList<SignAndNickEntity>();
			Message resendContent = null;
			try {
				resendContent = (Message) message.clone();
				resendContent.setBody(resendMessage.content);
				// Names are paired by position until either list runs out; e.g. 3 call names and 2
				// sign names give 2 entities.
				Iterator<String> callIterator = callNames.iterator();
				Iterator<String> signIterator = signNames.iterator();
				while (callIterator.hasNext() && signIterator.hasNext()) {
					SignAndNickEntity entity = new SignAndNickEntity();
					entity.setNickName(callIterator.next());
					entity.setSignName(signIterator.next());
					entitys.add(entity);
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			Log.i("resendmessage", "begin resend");
			// 重发
			SenderFactory
					.getSender(
							MessageSend.getInstance(context).getSendType(),
							MultiSessionActivity.this).resendMessage(
							resendContent, receiversNumber, entitys);
		}

		@Override
		public void success() {
			super.success();
		}
	}

	private void setSendMessages(String cellphone, String content, long dateTime, long isRead, int smsState,
			long sendType, int contentType) {
		// The list is created lazily, and an empty number adds no message.
		if (sendMessages == null) {
			sendMessages = new ArrayList<Message>();
		}
		if (!TextUtils.isEmpty(cellphone)) {
			Message message = new Message();
			message.setAddress(cellphone);
			message.setBody(content);
			message.setDate(dateTime);
			message.setRead(isRead);
			message.setStatus(smsState);
			message.setSmsMessage(true);
			message.setType(sendType);
			message.setProtocol(contentType);
			sendMessages.add(message);
		}
	}

	private void setSendMessages(List<String> cellphone, String content, long dateTime, long isRead, int smsState,
			long sendType, int contentType) {
		// One copy is made per recipient, with nickname and sign placeholders filled in by
		// ContentProcessor from messageReceivers. Unknown numbers or a missing map get empty
		// strings, and null or empty content (a business card) is passed on unchanged.
		for (String str : cellphone) {
			String messageContent = content;
			if (!TextUtils.isEmpty(messageContent)) {
				if (messageReceivers != null && messageReceivers.size() > 0) {
					SignAndNickEntity entity = messageReceivers.get(str);
					if (entity != null) {
						messageContent = ContentProcessor.getInstance().replaceContent(messageContent, entity.getNickName(),
								entity.getSignName());
					} else {
						messageContent = ContentProcessor.getInstance().replaceContent(messageContent, "", "");
					}
				} else {
					messageContent = ContentProcessor.getInstance().replaceContent(messageContent, "", "");
				}
			}
			setSendMessages(str, messageContent, dateTime, isRead, smsState, sendType, contentType);
		}
	}

	@Override
	public void insertSuccess(List<String> phone, long ids, String cardUrl) {
		// Every pending copy gets the same stored id. Business-card copies, which were built with
		// a null body, take the card URL as their body. They are then handed to handler with
		// what=2.
		if (sendMessages != null && sendMessages.size() > 0) {
			for (Message mes : sendMessages) {
				mes.setId(ids);
				if(mes.getProtocol() == MessageContentTypeEnum.BusinessCard.getIndex()){
						mes.setBody(cardUrl);
				}
			}
			android.os.Message mainMessage = android.os.Message.obtain();
			mainMessage.what = 2;
			mainMessage.obj = sendMessages;
			handler.sendMessage(mainMessage);
			System.out.println("4444444444444");
			System.out.println("sendMessages:" + sendMessages.size());
		}
	}

	@Override
	public void changeMass() {
		// A change in the SMS session reloads the history; initData skips this while a load is
		// still running.
		initData();
	}

	/**
	 * Holds the stored content and the comma-separated call and sign names that ResendTask reads
	 * for a resend.
	 */
	public static class MultiMessage {
		public String content;
		public String signNames;
		public String callNames;
	}

	/**
	 * Mutable flag shared between the load task and the database query so a cancel can reach the
	 * query.
	 */
	public static class CancelFlag {
		public boolean cancel = false;
	}

	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Each branch first adds local copies dated now with read 0, status 2 and type 4, then
			// calls the sender for the current send type with the whole recipient list.
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(messageType)) {
					if (messageType.equals("image")) {
						setSendMessages(receiversNumber, filePath,
								System.currentTimeMillis(), 0, 2, 4,
								MessageContentTypeEnum.Picture.getIndex());
						SenderFactory.getSender(
								MessageSend.getInstance(context).getSendType(),
								context).sendImage(filePath, receiversNumber);
					} else if (messageType.equals("voice")) {
						setSendMessages(receiversNumber, voiceUrl,
								System.currentTimeMillis(), 0, 2, 4,
								MessageContentTypeEnum.Audio.getIndex());
						SenderFactory.getSender(
								MessageSend.getInstance(context).getSendType(),
								context).sendAudio(voiceUrl, receiversNumber);
					} else if (messageType.equals("businessCard")) {
						setSendMessages(receiversNumber, null,
								System.currentTimeMillis(), 0, 2, 4,
								MessageContentTypeEnum.BusinessCard.getIndex());
						SenderFactory.getSender(
								MessageSend.getInstance(context).getSendType(),
								context).sendCard(beanCard, receiversNumber);
					} else if (messageType.equals("text")) {
						// Under local SMS the text copies use protocol 11; every other type uses
						// the Text index.
						setSendMessages(
								receiversNumber,
								contentEditView.getMessageContent() == null ? ""
										: contentEditView.getMessageContent(),
								System.currentTimeMillis(),
								0,
								2,
								4,
								MessageSend.getInstance(
										MultiSessionActivity.this).getSendType() == SendType.localSMS ? 11
										: MessageContentTypeEnum.Text
												.getIndex());
						List<SignAndNickEntity> signAndNickEntities = new ArrayList<SignAndNickEntity>();
						// Nickname and sign entries are looked up per number, so an unknown number
						// adds a null entry; when the map is null the list stays empty.
						for (String str : receiversNumber) {
							if (messageReceivers != null)
								signAndNickEntities.add(messageReceivers
										.get(str));
						}
						SenderFactory.getSender(
								MessageSend.getInstance(context).getSendType(),
								context).sendText(receiversNumber,
								contentEditView.getMessageContent(), 0L, null,
								signAndNickEntities);
						// Only the text branch clears the edit box and turns the send button back
						// on.
						contentEditView.setText("");
						textSendBtn.setEnabled(true);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 标记界面可见
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Voice recordings may be sent again once the screen is visible.
		isStop = false;
	}

	/**
	 * 标记界面已停止
	 */
	@Override
	protected void onStop() {
		// Set before super so a recording finishing during the stop is ignored by the complete
		// callback.
		isStop = true;
		super.onStop();
	}

	@Override
	public List<ReturnMessageDTO> filter(List<ReturnMessageDTO> messages) {
		return null;
	}

	@Override
	public void notify(List<ReturnMessageDTO> messages) {
	}

	@Override
	public void onItemClick(AdapterView<?> aview, View view, int position, long id) {
		// Only acts in delete mode. Position 0 is ignored and other positions map to oldMessages
		// at position - 1, so position 3 toggles the third message; the labels and rows are then
		// refreshed.
		if (adapter != null) {
			boolean chexBoxVisible = adapter
					.chexBoxVisible(adapter.getMessageType());
			if (chexBoxVisible && position != 0) {
				Message message = oldMessages.get(position - 1);
				if (MessageItemCreater.getIsSelected(message)) {
					MessageAdapter.removeDeleteMessage(message);
				} else {
					MessageAdapter.addDeleteMessage(message);
				}
				setLeftToolBarButton();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void dialogShow() {
		// Shown when there are more than 100 recipients. Confirm posts the pending send to
		// sendHandler; cancel only turns the send button back on, and messageType and its payload
		// stay set.
		AlertDialogCom.getInstance(this).show(new AlertDiglogCallBack() {
			@Override
			public void onCancelClick() {
				textSendBtn.setEnabled(true);
			}

			@Override
			public void onConfirmClick() {
				sendHandler.sendEmptyMessage(1);
			}

			@Override
			public String getAlertMessage() {
				return "接收人超过了100人,是否继续发送?";
			}

			@Override
			public String getTitle() {
				return "友情提示";
			}
		});
	}
}
