/*
 * Abstract dialog that shows an incoming SMS sender, number and text and lets the user reply
 * inline. The constructor sets the layout and binds its views, and onCreate repeats the same
 * binding when the dialog is first created. Subclasses decide what closing does through
 * onClickCloseButton, while replying is handled here.
 */
package com.jh.freesms.message.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.SessionManager;

abstract class MsgSmsNotifactionDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context context;
	private TextView smsName;
	private TextView smsNumber;
	private TextView smsContent;
	private EditText replayContent;

	public MsgSmsNotifactionDialog(Context context){
		super(context);
		this.context = context;
		setContentView(R.layout.new_msg_notifaction_dialog);
		smsName = (TextView)findViewById(R.id.notification_sms_name);
		smsNumber = (TextView)findViewById(R.id.notification_sms_number);
		smsContent = (TextView)findViewById(R.id.notification_sms_content);
		Button smsClose = (Button)findViewById(R.id.notification_sms_close);
		Button replyButton = (Button)findViewById(R.id.reply_sms_button);
		replayContent = (EditText)findViewById(R.id.reply_sms_content);
		
		smsClose.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_msg_notifaction_dialog);
		smsName = (TextView)findViewById(R.id.notification_sms_name);
		smsNumber = (TextView)findViewById(R.id.notification_sms_number);
		smsContent = (TextView)findViewById(R.id.notification_sms_content);
		Button smsClose = (Button)findViewById(R.id.notification_sms_close);
		Button replyButton = (Button)findViewById(R.id.reply_sms_button);
		replayContent = (EditText)findViewById(R.id.reply_sms_content);
	
		smsClose.setOnClickListener(this);
		replyButton.setOnClickListener(this);
	}
	
	/**
	 * Called for the close button; this class does not dismiss itself, so hiding is left to the
	 * implementation.
	 */
	abstract void onClickCloseButton();
	
	/**
	 * 设置短信的号码和内容
	 * @param smsNumberStr
	 * @param smsContentStr
	 */
	public void setSmsInfoTextViews(String smsNumberStr,String smsContentStr){
		smsNumber.setText(smsNumberStr);
		smsContent.setText(smsContentStr);
	}
	/**
	 * 设置短信联系人姓名
	 * @param smsNameStr
	 */
	public void setSmsName(String smsNameStr){
		smsName.setText(smsNameStr);
	}
	@Override
	public void onClick(View v) {
		int id= v.getId();
		switch(id){
		case R.id.notification_sms_close:
			onClickCloseButton();
			break;
		case R.id.reply_sms_button:
			// The reply address is read back from the number view, so it is whatever
			// setSmsInfoTextViews last put there.
			String address = smsNumber.getText().toString();
			String content = replayContent.getText().toString();
			Message msg = new Message();
			msg.setAddress(address);
			msg.setBody(content);
			msg.setDate(System.currentTimeMillis());
			// The dialog stays open after sending and the typed reply is not cleared.
			SessionManager.getInstance().sendMessage(context, msg, null);
			break;
		}		
	}
	

}
