/*
 * Shows one system-level popup for a newly received SMS, with sender name, number, time-stamped
 * text, a close button and an inline reply box. getInstanse lazily creates one shared operator;
 * the dialog is built on the first showNewMsgSmsDialog call and reused, later calls only refilling
 * its views. Replies go out through the SMS dispatcher after checks for a SIM card and non-empty
 * text, and the popup closes only when sending reports success.
 */
package com.jh.freesms.message.ui.view;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.db.SessionDBHelper;
import com.jh.freesms.message.framework.MessageDispatcherSMS;
import com.jh.freesms.message.presenter.NewMsgSmsNotifer;
import com.jh.freesms.message.utils.ButtonLockUtil;
import com.jh.freesms.message.utils.MessageDateUtils;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;

public class MsgSmsNotifactionDialogOperator implements
		android.view.View.OnClickListener {
	private EditText replayContent;
	private Button replyButton;
	private TextView smsName;
	private TextView smsNumber;
	private TextView smsContent;
	private static AlertDialog dialog;
	/**
	 * View fields are bound only while the static dialog is first built, so any second instance
	 * would hold null views.
	 */
	private static MsgSmsNotifactionDialogOperator operator;
	private static MessageDateUtils mMessageDateUtils;
	/**
	 * Creates the instance and the date formatter together, so the formatter exists whenever the
	 * instance does.
	 */
	public static MsgSmsNotifactionDialogOperator getInstanse() {
		if (operator == null) {
			operator = new MsgSmsNotifactionDialogOperator();

			mMessageDateUtils = new MessageDateUtils();
		}

		return operator;
	}

	/**
	 * 创建对话框
	 */
	private void createMsgSmsNotifactionDialog() {

		if (dialog == null) {
			// 新建一个AlertDialog
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FreeSMSApplication.getInstance());

			View view = LayoutInflater.from(FreeSMSApplication.getInstance())
					.inflate(R.layout.new_msg_notifaction_dialog, null);

			smsName = (TextView) view.findViewById(R.id.notification_sms_name);
			smsNumber = (TextView) view
					.findViewById(R.id.notification_sms_number);
			smsContent = (TextView) view
					.findViewById(R.id.notification_sms_content);			

			Button smsClose = (Button) view
					.findViewById(R.id.notification_sms_close);

			replyButton = (Button) view.findViewById(R.id.reply_sms_button);

			replayContent = (EditText) view
					.findViewById(R.id.reply_sms_content);

			replyButton.setOnClickListener(this);

			smsClose.setOnClickListener(this);
			
			// Tapping the message text opens the conversation for the shown number and closes the
			// popup.
			smsContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NewMsgSmsNotifer.startSessionActivity(smsNumber.getText().toString(), null);
					if (dialog != null)
						dialog.dismiss();
				}
			});


			dialog = builder.create();
			dialog.setView(view);


			dialog.getWindow().setWindowAnimations(android.R.anim.fade_out);
			// TYPE_SYSTEM_ALERT lets a dialog on an application context be added as its own window
			// above other apps.
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	public void showNewMsgSmsDialog(long timestamp, String smsNumberStr, String smsContentStr) {
		createMsgSmsNotifactionDialog();
		if (dialog != null) {
			// Clears any unsent reply left from the previous message before the reused views are
			// refilled.
			replayContent.setText(null);
			replayContent.requestFocus();
			String smsNameStr = SessionDBHelper.getInstance(FreeSMSApplication.getInstance()).getContactNameByNumber(smsNumberStr);
			setSmsName(smsNameStr);
			mMessageDateUtils.setOldTime(timestamp);
			// For a body "Hi" the text reads "[" + formatted receive time + "]Hi".
			String smsContentStr2 = "[" + mMessageDateUtils.getShowTime() + "]" + smsContentStr;
			setSmsInfoTextViews(smsNumberStr, smsContentStr2);
			dialog.show();			
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.notification_sms_close:
			if (dialog != null)
				dialog.dismiss();
			break;
		case R.id.reply_sms_button:
			// 防止重复点击
			ButtonLockUtil.lockBtnOneSecond(replyButton);
			
			String address = smsNumber.getText().toString();
			String content = replayContent.getText().toString();
			boolean isHasSIM = NetWorkUtils.isSimCardStateOK(FreeSMSApplication.getInstance());
			if (isHasSIM) {
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showShort("发送内容为空");
					return;
				}
				boolean sendStatue = MessageDispatcherSMS.getInstance(FreeSMSApplication.getInstance()).sendMessage(address, content, System.currentTimeMillis(),
						11);
				// On failure the popup and the typed text stay so the user can retry.
				if (sendStatue) {
					replayContent.setText(null);
					dialog.dismiss();
				}
			} else {
				Toast.makeText(FreeSMSApplication.getInstance(), "手机没有SIM卡,无法本机发送", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 设置短信的号码和内容
	 * 
	 * @param smsNumberStr
	 * @param smsContentStr
	 */
	private void setSmsInfoTextViews(String smsNumberStr, String smsContentStr) {
		smsNumber.setText(smsNumberStr);
		smsContent.setText(smsContentStr);
	}

	/**
	 * 设置短信联系人姓名
	 * 
	 * @param smsNameStr
	 */
	private void setSmsName(String smsNameStr) {
		smsName.setText(smsNameStr);
	}
	
}
