/*
 * Shows a preview of an outgoing message as it will look for each receiver, then sends it.
 * previewContent stores the text, numbers, receiver details and names in static fields before
 * starting the activity; onCreate finishes at once if the text is missing, and onDestroy clears
 * all four fields. A background task turns the text and receiver details into one preview string
 * per receiver for the list. Sending checks the send type and SIM state, asks for confirmation
 * above 100 numbers, then hands off to the sender. The activity listens on SendController, and
 * when the message has been saved it opens the single or multi session screen and closes the
 * contact-selection and create-message screens.
 */
package com.jh.freesms.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jh.app.util.BaseTask;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.message.adapter.PreviewSmsListAdapter;
import com.jh.freesms.message.controller.ContentProcessor;
import com.jh.freesms.message.controller.SendController;
import com.jh.freesms.message.controller.SenderFactory;
import com.jh.freesms.message.message.listener.IMessageSend;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.IToolBar;
import com.jh.freesms.message.view.MessageSend;
import com.jh.freesms.message.view.MessageSend.ComeFromType;
import com.jh.freesms.message.view.MessageSend.SendType;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.SendSetPopWindow;
import com.jh.freesms.message.view.ToolBar;
import com.jh.freesms.setting.utils.FreesmsActivityManagerTools;

import java.util.List;

/**
 * 预览界面
 */
public class PreviewActivity extends BaseCollectActivity implements
		INavigationBar, IToolBar, IMessageSend {

	private NavigationBar navigationbar;
	private ToolBar toobar;
	private PreviewSmsListAdapter adapter;
	private ListView listView_preview_sms;
	/**
	 * Static so previewContent can pass data without intent extras; it is shared by every instance
	 * and overwritten by each call.
	 */
	private static CharSequence content;
	private static List<String> phones;
	private Button sendButton;
	private SendSetPopWindow sendSetPopWindow;
	private Handler sendTypeSetHandle;
	private static List<SignAndNickEntity> receiverInfos;
	private static String recNames;
	/**
	 * Must be called instead of a plain intent, since onCreate reads only these static fields.
	 */
	public static void previewContent(Context context, CharSequence sms,
			List<String> number, List<SignAndNickEntity> infos,String rec_names) {
		content = sms;
		phones = number;
		receiverInfos=infos;
		recNames=rec_names;
		Intent intent = new Intent();
		intent.setClass(context, PreviewActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guards a start without previewContent, or one after onDestroy has cleared the fields.
		if (content == null) {
			finish();
			return;
		}
		this.setContentView(R.layout.message_preview_sms);

		adapter = new PreviewSmsListAdapter(PreviewActivity.this);
		navigationbar = new NavigationBar(this);
		toobar = new ToolBar(this);
		toobar.setTooBar(0, 8);
		toobar.setLeftButtonText(getString(R.string.send));
		initNavigationBar();
		listView_preview_sms = (ListView) findViewById(R.id.listView_preview_sms);
		listView_preview_sms.setAdapter(adapter);

		initSendSetHandle();
		sendButton = (Button) findViewById(R.id.leftToolBarButton);
		// The button's look is picked once here from the current send type.
		if (MessageSend.getInstance(this).getSendType() == SendType.localSMS) {
			sendButton.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
		} else {
			sendButton.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
		}
		sendSetPopWindow = new SendSetPopWindow(this, sendTypeSetHandle);

		// replaceContent builds the per-receiver texts from the template and receiverInfos; the
		// adapter is filled only once the task succeeds.
		this.excuteTask(new BaseTask() {
			List<String> resultStrings;

			@Override
			public void doTask() throws JHException {
				resultStrings = ContentProcessor.getInstance().replaceContent(
						PreviewActivity.content.toString(), receiverInfos);
			}

			@Override
			public void success() {
				super.success();
				adapter.listViewAdd(resultStrings);
			}
		});
		// Registered here and removed in onDestroy, so send callbacks reach only a live activity.
		SendController.getInstance().addListener(this);

	}

	private void initSendSetHandle() {
		// Handles messages from SendSetPopWindow: what 1 selects local SMS, 3 selects platform
		// SMS, and any other value leaves the send type unchanged.
		sendTypeSetHandle = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					MessageSend.getInstance(PreviewActivity.this).setSendType(
							SendType.localSMS);
					break;
				case 3:
					MessageSend.getInstance(PreviewActivity.this).setSendType(
							SendType.platformSms);
					break;

				}
			};
		};
	}

	@Override
	protected void onDestroy() {
		// Clearing the statics drops references to the receiver data and makes a later start
		// without previewContent finish at once.
		content = null;
		phones=null;
		receiverInfos=null;
		recNames=null;
		SendController.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onLeftNavigationBarButtonOnClick(View view) {
		finish();

	}

	@Override
	public void onMiddleNavigationBarButtonOnClick(View view) {

	}

	@Override
	public void onRightNavigationBarButtonOnClick(View view) {

		// Opens the send-type menu, whose choices arrive through sendTypeSetHandle.
		sendSetPopWindow.showPopWindowDown(view);

	}

	@Override
	public void initNavigationBar() {
		navigationbar.setNavigationBar(0, 0,
				getString(R.string.message_navi_bar_btn_review));
		navigationbar.setActionMiddleBarIndicator(false);
		navigationbar.setLeftBarButton(0);
		navigationbar.setRightBarButton(6);
	}

	@Override
	public void onLeftToolBarButtonOnClick(View view) {
		boolean canSend = false;
		// Platform sending needs no SIM check; local SMS is allowed only when the SIM state is OK.
		if (MessageSend.getInstance(this).getSendType() != SendType.localSMS) {
			canSend = true;
		} else if (NetWorkUtils.isSimCardStateOK(this)) {
			canSend = true;
		} else {
			ToastUtil.showShort(getString(R.string.sim_card_fail));
		}
		if (canSend) {
			if (phones != null && phones.size() > 0) {
				// ask for confirmation when sending to more than 100 receivers
				if (phones.size() > 100) {
					// The limit is strict: 101 numbers ask for confirmation, while exactly 100
					// sends at once.
					dialogShow();
				} else {
					sendMessage();
				}
			} else {
				ToastUtil.showShort("发送失败");
			}
		}
	}

	@Override
	public void onRightToolBarButtonOnClick(View view) {

	}

	@Override
	public void insertSuccess(List<String> phone,long createTime,String localId) {
		// 保存成功的回调来自数据库线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// goToSessionShowing starts activities and shows toasts, so it is posted to the UI
				// thread.
				goToSessionShowing();
			}
		});
	}
	private void goToSessionShowing() {
			if (phones != null && phones.size() > 0) {
				// The branch uses the number of receiver entries rather than phone numbers: one
				// opens a single session with the first number, more opens a multi-person session,
				// and zero shows a failure toast.
				if (receiverInfos.size() == 1) {
					SingleSessionActivity
							.startSingleSessionActivityBycontactInfo(
									PreviewActivity.this, phones.get(0),
									recNames, receiverInfos.get(0).getNickName(), receiverInfos.get(0).getSignName()
									, ComeFromType.createSession);
					// Both calls close the screens used to build this message so that back
					// navigation skips them.
					FreesmsActivityManagerTools.getInstance()
							.finishSelectContactActivity();
					FreesmsActivityManagerTools.getInstance()
							.finishSelectContactActivity(
									CreateMessageActivity.class);
					PreviewActivity.this.finish();
				} else if (receiverInfos.size() > 1) {
					MultiSessionActivity.showSession(PreviewActivity.this,
							phones, recNames,receiverInfos
							, ComeFromType.createSession);
					FreesmsActivityManagerTools.getInstance()
							.finishSelectContactActivity();
					FreesmsActivityManagerTools.getInstance()
							.finishSelectContactActivity(
									CreateMessageActivity.class);
					PreviewActivity.this.finish();
				} else {
					ToastUtil.showShort("发送失败");
				}
			} else {
				ToastUtil.showShort("发送失败");
			}
	}
	/**
	 * failed, shouldNotify and success do nothing here, so insertSuccess is the only callback that
	 * leaves the preview.
	 */
	@Override
	public void failed(List<String> phone, String content,String localId,boolean hasNoGold) {

	}

	@Override
	public boolean shouldNotify(List<String> phone, String content,String localId) {
		return false;
	}

	@Override
	public void success(List<String> phone, String content,String localId) {
	}

	private void sendMessage() {
		// The sender is picked by the current send type; the loading indicator is shown after the
		// send is handed off.
		SenderFactory.getSender(
				MessageSend.getInstance(PreviewActivity.this).getSendType(),
				getApplicationContext()).sendText(phones, content, 0L, null,receiverInfos);
		showLoading(R.string.sending);
	}

	private void dialogShow() {
		AlertDialogCom.getInstance(PreviewActivity.this).show(
				new AlertDialogCom.AlertDiglogCallBack() {

					@Override
					public void onConfirmClick() {
						// Cancelling does nothing, so the user stays on the preview with nothing
						// sent.
						sendMessage();
					}

					@Override
					public void onCancelClick() {

					}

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
