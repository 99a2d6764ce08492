/*
 * Handles taps in the option lists of the long-press dialogs for sessions, messages, collects,
 * templates and timed messages. onItemClick uses selectState to close the matching dialog and pick
 * a handler. The handler reads the tapped label from alertListAdapter by position and compares it
 * with string resources, so the labels decide the action, not their order. Each action then calls
 * a presenter, the clipboard, the local database or a dialog on the activity. selectState and the
 * adapter must describe the dialog that was shown before a click arrives, and several paths need
 * the activity to be a SessionListView.
 */
package com.jh.freesms.message.listener;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.dto.ReturnJokeDTO;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;
import com.jh.freesms.message.entity.Collect;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.presenter.MessageCollectPresenter;
import com.jh.freesms.message.presenter.MessageTemplatePresenter;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.presenter.SelectedContactPresenter;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.MessageDateUtils;
import com.jh.freesms.message.utils.RepeatSendUtil;
import com.jh.freesms.message.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @create  消息列表联系人和非陌生人点击监听
 * 
 */
public class SessionMessageSelectedListener implements AdapterView.OnItemClickListener {
	/** 当前对话框的类型 */
	private int selectState;
	/**
	 * Labels of the dialog now on screen; every handler looks up the tapped label here by
	 * position.
	 */
	private ArrayAdapter<String> alertListAdapter;
	/**
	 * Several branches cast this to SessionListView to set the delete prompt text or the timing
	 * state.
	 */
	private Activity context;
	/**
	 * Left unset by the two-argument constructor; setCollectSelects and modelSelects never read
	 * this field, because their local presenter variables shadow it.
	 */
	private SessionNewPresenter presenter;
	private MessageCollectPresenter collectPresenter;
	private MessageDateUtils dateUtil;
	/**
	 * Assigned in each copy branch just before messageCopy, which writes through it.
	 */
	private ClipboardManager clip;
	
	private static final String TAG = "SessionMessageSelectedListener";
	/**
	 * Upper bound on the trimmed length of text that may be copied.
	 */
	private static int MAXLENGTH = 1000;
	
	
	public SessionMessageSelectedListener(Activity context,SessionNewPresenter presenter,
			MessageCollectPresenter collectPresenter,int selectState,ArrayAdapter<String> alertListAdapter) {
		this.presenter = presenter;
		this.selectState =selectState;
		this.collectPresenter=collectPresenter;
		this.alertListAdapter = alertListAdapter;
		this.context=context;
		dateUtil = new MessageDateUtils();
	}

	/**
	 * Leaves the adapter and selectState unset, so setAlertAdapter and setSelectState must be
	 * called before a click reaches a handler.
	 */
	public SessionMessageSelectedListener(Activity context,
			MessageCollectPresenter collectPresenter) {
		this.context=context;
		this.collectPresenter=collectPresenter;
		dateUtil = new MessageDateUtils();

	}

	/**
	 * 设置选择项类型
	 * 
	 * @param type
	 *            对话框的类型
	 */
	public void setSelectState(int type) {
		selectState = type;
	}

	/**
	 * 
	 * 设置对话框显示内容
	 * @param alertListAdapter
	 */
	public void setAlertAdapter(ArrayAdapter<String> alertListAdapter) {
		this.alertListAdapter = alertListAdapter;
	}

	/**
	 * @create  设置收藏的选择项
	 * 
	 */
	public void setCollectSelects(int position) {
		// A label that matches none of the resources below does nothing.
		String selects=alertListAdapter.getItem(position);
		if (selects.equals(context.getString(R.string.message_copy))) {
			// Must run before messageCopy, which uses this field.
			clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			Collect collect = collectPresenter.getlongClickCollect();
			messageCopy(collect.getContent());
		} else if (selects
				.equals(context.getString(R.string.message_tansfer))) {
			Collect collect = collectPresenter.getlongClickCollect();
			// A fresh contact presenter carrying the collected text, picture and music is stored
			// on the application object and then linked through collectPresenter with 0.
			SelectedContactPresenter presenter = new SelectedContactPresenter();
			presenter.setSmsContent(collect.getContent());
			presenter.setPicture(collect.getPicture());
			presenter.setMusic(collect.getMusic());
			AppLog.e(TAG, "收藏信息："+collect.getContent());
			FreeSMSApplication.getInstance()
					.setSelectedContactPresenter(presenter);
			FreeSMSApplication.setNeedForwardContent(collect.getContent());
			collectPresenter.linkPresenter(presenter, 0);
			
		}else if (selects
				.equals(context.getString(R.string.message_delete))) {
			// Dialog 6 acts as the delete confirmation; its text is set on the activity right
			// after it is requested.
			context.showDialog(6);
			((SessionListView) context)
					.setDeleteContent(context.getString(R.string.warning_collect_delete));

		}
	}
	
	public void messageCopy(String content){
		// Length is measured after trimming, so surrounding spaces neither count nor get copied:
		// 1000 trimmed characters are copied, 1001 only show a warning. content must not be null.
		if(content.trim().length() > MAXLENGTH){
			ToastUtil.showShort(context.getString(R.string.warning_copy_length_too_long));
			
		}else{
			clip.setText(content.trim());
			ToastUtil.showShort(context.getString(R.string.copy_success));
		}
	}
	
	/**
	 * @create  设置消息的选择项,没有复制选项
	 * 
	 */
	public void setMessageSelectsNoCopy(int postion) {

		// Same dispatch as setMessageSelects, without the copy option.
		String selects=alertListAdapter.getItem(postion);
		if (selects.equals(context.getString(R.string.message_delete))) {
			presenter.editSession();
		} else if (selects
				.equals(context.getString(R.string.message_tansfer))) {
			presenter.showTransferView();
		} else if (selects.equals((context.getString(R.string.message_collect_title)))){
			messageCollect();
		} else if (selects.equals((context.getString(R.string.message_send_repeat)))){
			Message msg = presenter.getLongClickMessage();
			// Protocol 32 is the timed-message case noted inline, and it cannot be resent.
			if(msg.getProtocol() == 32){//定时短信
				ToastUtil.showShort(context.getString(R.string.timing_unable_send));
			}else{
				Session currentSession = presenter.getCurrentSession();
				List<String> numberlist = currentSession.getNumberList();
				// Copies the session's recipients into the array form that repeatSendMessage
				// takes.
				String[] numbers = new String[numberlist.size()];
				for(int i=0;i<numberlist.size();i++){
					numbers[i] = numberlist.get(i);
				}
				// A result of -1 means no protocol fits the current send method. Resending also
				// needs isSendAbleOrNot to be true; otherwise the tap ends here.
				int getType = getRepeatSendProtal(msg);
				if(getType != -1 && presenter.isSendAbleOrNot()){
					repeatSendMessage(numbers,getType,msg);
				} 
			}
		} 
	}

	/**
	 * 设置消息的选择项
	 * 
	 */
	public void setMessageSelects(int position) {

		String selects=alertListAdapter.getItem(position);
		if (selects.equals(context.getString(R.string.message_copy))) {
			clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the body of the long-pressed message.
			Message msg = presenter.getLongClickMessage();
			messageCopy(msg.getBody());
		} else if (selects.equals(context.getString(R.string.message_delete))) {
			presenter.editSession();
		} else if (selects
				.equals(context.getString(R.string.message_tansfer))) {
			presenter.showTransferView();
		} else if (selects.equals((context
				.getString(R.string.message_collect_title)))){
			messageCollect();
		} else if (selects.equals((context.getString(R.string.message_send_repeat)))){
			Message msg = presenter.getLongClickMessage();
			if(msg.getProtocol() == 32){//定时短信
				ToastUtil.showShort(context.getString(R.string.timing_unable_send));
			}else{
				Session currentSession = presenter.getCurrentSession();
				List<String> numberlist = currentSession.getNumberList();
				String[] numbers = new String[numberlist.size()];
				for(int i=0;i<numberlist.size();i++){
					numbers[i] = numberlist.get(i);
				}
				int getType = getRepeatSendProtal(msg);
				if(getType != -1 && presenter.isSendAbleOrNot()){
					repeatSendMessage(numbers,getType,msg);
				} 
			}
			
		} 
	}

	/**
	 * @create 收藏长按消息
	 * 
	 */
	public void messageCollect() {
		
		AppLog.v(TAG, "点击收藏选项");
		Message msg = presenter.getLongClickMessage();
		// Duplicate check by message id: any existing collect row blocks a second save and only
		// shows a warning.
		List<Collect> collectList=LocalMsgDBService.getInstance(context).queryCollectListByid(String.valueOf(msg.getId()));
		
		if(collectList.size()>0){
			ToastUtil.showShort(context.getString(R.string.warning_collect_again));
		}else{
			Session session = presenter.getCurrentSession();
			Collect collect = new Collect();
			// For media protocols a bracketed label is stored as content and the body goes to the
			// picture field (23, 33) or the music field (24, 34).
			if(msg.getProtocol() == 23 || msg.getProtocol() == 33){
				Log.e(TAG, "收藏了图片"+msg.getBody());
				try {
					collect.setContent("[" + "图片" + "]" );
					collect.setPicture(msg.getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.getProtocol() == 24 || msg.getProtocol() == 34){
				Log.e(TAG, "收藏了语音"+msg.getBody());
				try {
					collect.setContent("[" + "语音" + "]" );
					collect.setMusic(msg.getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.getProtocol() == 35 || msg.getProtocol() == 22){
				// Protocols 35 and 22 keep only a bracketed label, not the body.
				collect.setContent("[名片]");
			}else if(msg.getProtocol() == 26 || msg.getProtocol() == 27){
				// Protocols 26 and 27 store a prefix plus text that AttachMessageUtil extracts
				// from the body.
				collect.setContent("[相关]"+AttachMessageUtil.getAttachMessageText(msg.getBody()));
			}else{
				collect.setContent(msg.getBody());
			}
			
			AppLog.v(TAG, "点击收藏选项4444444444");

			collect.setSource(session.getSessionName());
			// Type id 0 marks collects made from messages; modelSelects uses 1 for templates.
			collect.setTypeid(String.valueOf(0));
			collect.setBelongid(String.valueOf(msg.getThreadId()));
			collect.setInforid(msg.getAddress());
			collect.setMessageid(String.valueOf(msg.getId()));
			// The shown date comes from the session's date, not from the message's own date.
			dateUtil.setOldTime(session.getDate());
			collect.setDate(dateUtil.getShowTime());
			collectPresenter.addCollectItem(collect);
		}
		collectList.clear();
	}

	/**
	 * @create 删除一条发送失败的消息
	 * 
	 * @param message 消息对象
	 */
	public void deleteSendFialMessages(Message message){
		// Only messages of type 5 are removed; any other type is left in place. The single message
		// is wrapped in a list because the presenter deletes in batches.
		if(message.getType() == 5){
			List<Message> messageList = new ArrayList<Message>();
			messageList.add(message);
			presenter.deleteSendFialMessages(messageList);
		}
	}
	
	/**
	 * @create 重新发送消息
	 * 
	 * @param address 收件人号码
	 * @param protal 协议
	 * @param message 消息对象
	 */
	public void repeatSendMessage(String[] address,int protal,Message message){
		// Stays false on the local-upload path, so that path deletes the failed message itself
		// before starting the upload.
		boolean isRepeatSend=false;
		String content = message.getBody();
		if(protal == 22 || protal == 23 || protal == 24 || protal == 35
				|| protal == 33 || protal == 34){//附件消息
			// An attachment body is either a URL or a path. A URL is resent directly. A local path
			// accepted by isJHPath is uploaded with the recipients and protocol. Any other path
			// only shows a toast and keeps the failed message.
			if(!AsyncLoadFileUtil.isHttpUrl(content)){//不是网络地址
				if(AsyncLoadFileUtil.isJHPath(content)){
					AppLog.v(TAG, "是本机地址");
					// Deleted before the upload starts, because isRepeatSend is never set on this
					// path.
					deleteSendFialMessages(message);
					String currentFilePath = content;
					String currentFileName = AttachMessageUtil.getJHPathName(currentFilePath);
					DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath,
							currentFileName,address,protal);
				}else{
					ToastUtil.showShort(context.getString(R.string.unable_send_again));
				}
			}else{
				isRepeatSend=presenter.sendGroupSpecialMessage(address, content, protal);
			}
			if(isRepeatSend){
				deleteSendFialMessages(message);
			}
		}else if(protal == 32){//定时短信
			ToastUtil.showShort(context.getString(R.string.timing_unable_send));
		}else{//普通短信
			// Plain text path: the failed copy is deleted only when the send reports success.
			isRepeatSend=presenter.sendGroupSpecialMessage(address, content, protal);
			if(isRepeatSend){
				deleteSendFialMessages(message);
			}
		}
		
		
	}
	/**
	 * 返回重发选项的值
	 * @param message
	 */
	public int getRepeatSendProtal(Message message){
		
		int protal=0;
		// Send method 1 uses the SMS mapping and 2 the message mapping; any other value uses the
		// local mapping. The last two show a toast when they return -1.
		int sendMethod = presenter.getSendMethodState();
		if(sendMethod == 1){
			AppLog.v(TAG, "重发的方式为：个信");
			protal = RepeatSendUtil.getProtalBySms(message);
		}else if(sendMethod == 2){
			AppLog.v(TAG, "重发的方式为：消息");
			protal=RepeatSendUtil.getProtalByMsg(message);
			if(protal == -1){
				Toast.makeText(context, "无法发送定时消息", Toast.LENGTH_SHORT).show();
			}
		}else{
			AppLog.v(TAG, "重发的方式为：本机");
			protal=RepeatSendUtil.getProtalByLocal(message);
			if(protal == -1){
				Toast.makeText(context, "本机短信无法发送", Toast.LENGTH_SHORT).show();
			}
		}
		
		return protal;
	}
	
	/**
	 * @create 设置非陌生人选择项
	 * 
	 */
	public void noStrangerSelects(int position) {
		
		// Known-contact options: delete the session through dialog 6, or call through
		// performCommand with 10.
		String selects=alertListAdapter.getItem(position);
		if (selects.equals(context.getString(R.string.message_deletedialog))) {
			context.showDialog(6);
			((SessionListView) context).setDeleteContent("删除该会话？");

		} else if (selects.equals(context
				.getString(R.string.message_phonecall))) {
			presenter.performCommand(context, 10);
		}

	}

	/**
	 * 
	 * @create  设置陌生人选择项
	 * 
	 */
	public void stangerSelects(int position) {

		String selects=alertListAdapter.getItem(position);
		// Strangers get an extra add-contact option, which opens dialog 7.
		if (selects.equals(context.getString(R.string.message_addcontact))) {
			context.showDialog(7);

		} else if (selects.equals(context.getString(R.string.message_deletedialog))) {
			context.showDialog(6);
			((SessionListView) context).setDeleteContent("删除该会话？");

		} else if (selects
				.equals(context.getString(R.string.message_phonecall))){
			presenter.performCommand(context, 10);
		}

	}

	/**
	 * @create  模板长按选项
	 * 
	 */
	public void modelSelects(int position){
		String selects=alertListAdapter.getItem(position);
		if (selects.equals(context.getString(R.string.message_copy))) {
			clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Template actions work on whatever joke MessageTemplatePresenter currently holds.
			ReturnJokeDTO jokeInfor=MessageTemplatePresenter.getInstance().getCurrentJokeInfor();
			messageCopy(jokeInfor.getContent());
		}else if (selects
				.equals(context.getString(R.string.message_tansfer))) {
			ReturnJokeDTO jokeInfor=MessageTemplatePresenter.getInstance().getCurrentJokeInfor();
			// Forwarding mirrors the collect path, but only text is set and the template presenter
			// does the linking.
			SelectedContactPresenter presenter = new SelectedContactPresenter();
			presenter.setSmsContent(jokeInfor.getContent());
			AppLog.v(TAG, "转发信息："+jokeInfor.getContent());
			FreeSMSApplication.getInstance().setSelectedContactPresenter(presenter);
			FreeSMSApplication.setNeedForwardContent(jokeInfor.getContent());
			MessageTemplatePresenter.getInstance().linkPresenter(presenter,0);
		}else if (selects.equals((context
				.getString(R.string.message_collect_title)))){
			// Unlike messageCollect, there is no duplicate check here, so the same template can be
			// collected more than once.
			Collect collect=new Collect();
			ReturnJokeTypeDTO jokeType=MessageTemplatePresenter.getInstance().getCurrentJokesType();
			ReturnJokeDTO jokeInfor=MessageTemplatePresenter.getInstance().getCurrentJokeInfor();
			AppLog.v(TAG, jokeInfor.getContent());
			collect.setContent(jokeInfor.getContent());
			// Template collects use a fixed source text, the joke's type id as belongid, the type
			// name as inforid, an empty message id and the current time.
			collect.setSource("模板");
			collect.setTypeid(String.valueOf(1));
			collect.setBelongid(jokeInfor.getTypeId());
			collect.setInforid(jokeType.getName());
			collect.setMessageid("");
			long time = System.currentTimeMillis();
			dateUtil.setOldTime(time);
			collect.setDate(dateUtil.getShowTime());
			collectPresenter.addCollectItem(collect);
		} 
	}
	
	/**
	 * 设置定时消息的选项
	 * @param position
	 */
	public void setMessageTiming(int position){
		String selects=alertListAdapter.getItem(position);
		
		// Login is read once up front; every timing action needs it, and otherwise the login
		// activity is started instead.
		boolean islogin = MsgLoginPresenter.isLoginSuccess();
		if (selects.equals(context.getString(R.string.message_timing_delete))) {
			if(islogin){//登录可操作
				((SessionListView) context).setTimingState(2);
				context.showDialog(6);
				((SessionListView) context).setDeleteContent("删除该定时消息？");
			}else{
				MsgLoginPresenter.startLoginActivity(context);
			}
			
		}else if (selects.equals(context.getString(R.string.message_timing_sendnow))) {
			if(islogin){//登录可操作
				Message message = presenter.getTimingMessage();
				// Send-now stamps the current time on the message, then passes it with operation
				// 4.
				message.setDate(System.currentTimeMillis());
				presenter.oPerateTmingMessage(message,4);
			}else{
				MsgLoginPresenter.startLoginActivity(context);
			}
			
		}else if (selects.equals(context.getString(R.string.message_timing_update))) {
			if(islogin){//登录可操作
				Message message = presenter.getTimingMessage();
				((SessionListView) context).setTimingState(3);
				presenter.popTimerView(message.getDate());
			}else{
				MsgLoginPresenter.startLoginActivity(context);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppLog.v(TAG, "对话框的类型："+selectState);
		// Each case closes the dialog whose id equals the state before handling the tap. State 0
		// and any unlisted value, such as 7, do nothing.
		switch (selectState) {

		case 0:
			break;
		case 1://陌生
			context.dismissDialog(1);
			stangerSelects(position);
			break;
		case 2://非陌生人
			context.dismissDialog(2);
			noStrangerSelects(position);
			break;
		case 3://删除会话
			context.dismissDialog(3);
			// Case 3 ignores the tapped position and always asks to confirm deleting the session.
			context.showDialog(6);
			((SessionListView) context).setDeleteContent("删除该会话？");
			break;
		case 4://删除消息收藏
			context.dismissDialog(4);
			setCollectSelects(position);
			break;
		case 5://长按消息
			context.dismissDialog(5);
			setMessageSelects(position);
			break;
		case 6://模板壳消息
			context.dismissDialog(6);
			modelSelects(position);
			break;
		case 8://定时消息
			context.dismissDialog(8);
			setMessageTiming(position);
			break;
		case 9://长按消息，无复制选项
			context.dismissDialog(9);
			setMessageSelectsNoCopy(position);
			break;
		}

	}

}
