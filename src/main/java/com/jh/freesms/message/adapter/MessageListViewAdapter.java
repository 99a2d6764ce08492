/*
 * Binds a chat session's messages to a ListView, picking a row layout per message (text, picture,
 * contact card, voice, call record, timed text or attachment) and wiring each bubble to click
 * handlers shared by all rows. The message list and the selection list are static, so every
 * adapter instance sees the same data. getView looks up the message by position and gets its
 * layout kind from MessageItemCreater. It then dispatches through getMessageView to a layout
 * method keyed on the message type (1 received, 5 failed, 4 sending, 2 sent) and on whether the
 * body is an http URL or a local path. Handlers are created once in the constructor and find their
 * message through view tags, so every bind sets the tag along with the listener. Voice playback
 * state is shared through the map holding the playing icon and the "position" value in the
 * "mediaplayer" preferences, while resends and file transfers go to the presenter, RepeatSendUtil
 * and DownAndUpServerFile.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contactmgn.ui.card.EditOrNewContactCardActivity;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.FileReadUtils;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;
import com.jh.freesms.message.utils.MessageDateUtils;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.RepeatSendUtil;
import com.jh.freesms.message.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListViewAdapter extends BaseAdapter {
	/** 会话页面发送普通文本消息 */
	public static final int SENDMESSAGETEXT = 1;
	/** 会话页面发送图片消息 */
	public static final int SENDMESSAGEPICTURE = 2;
	/** 发送名片 */
	public static final int SENDCARDONLINE = 3;
	/** 发送语音消息 */
	public static final int SENDSPEECH = 4;
	/** 电话消息 */
	public static final int SENDPHONE = 6;
	/** 定时消息 */
	public static final int TIMERMESSAGE = 7;
	/** 发送附加消息 */
	public static final int SENDMESSAGEATTACH = 8;
	/**
	 * Returned by getViewTypeCount; getItemViewType only yields values 1 to 4, and the ListView
	 * recycler requires every view type to lie in 0..count-1, so any new type must stay below this
	 * count.
	 */
	public static final int LAYOUTCOUNT = 5;
	/** 当前发送的消息类型 */
	private int messageType = SENDCARDONLINE;
	private View messagePictureTypeLayout;
	/** 发送的文本类型区域 */
	private View messageTextTypeLayout;
	/** 待发区图片的信息 */
	private TextView messageInformation;
	/** 待发表的图片 */
	private ImageView messagePictureImage;
	/** 聊天的内容 */
	private TextView chatContent;
	/** 定时时钟图标 */
	private ImageView clockImage;
	/** 聊天的时间 */
	private TextView chatDate;
	private LayoutInflater inflater;
	/**
	 * Static, so one list is shared by every adapter instance and outlives a single activity;
	 * getView, getItem and the delete methods all index into it, and destroy() empties it.
	 */
	private static List<Message> listMessage = new ArrayList<Message>();
	private SessionNewPresenter presenter;
	/** 上下文 */
	private Activity context;
	/**
	 * Messages currently ticked for bulk actions; public and static, so code outside this class
	 * can change it directly. Removal from it matches entries with equals, like the list removals.
	 */
	public static List<Message> isSelectedMessage = new ArrayList<Message>();
	public static final int MESSAGE_FROM_OTHER = 0;
	public static final int MESSAGE_FROM_MYSELF = 1;
	private int chatLeft = MESSAGE_FROM_MYSELF;
	public static final String TAG = "MessageListViewAdapter";
	/**
	 * One instance of each listener serves every row; each handler reads its Message from the
	 * clicked view's tag, so a layout method must set the tag whenever it registers one of these.
	 */
	private View.OnLongClickListener messageLongClick;
	private View.OnClickListener repeatSendMessage;
	private View.OnClickListener attachMessageListener;
	private MessageDateUtils dateUtil;
	private PlaySoundListener playSoundListener;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Opened in the constructor; this class only reads the "position" int from it to decide which
	 * voice row shows the playing animation.
	 */
	private SharedPreferences sp;
	private int downType;
	private String getUrl = "";
	private ClockClick clockClick;
	private PictureView pictureView;
	private CardViewClick cardViewClick;
	private FileReadUtils fileReadUtils;
	private Bitmap downBitmap;
	private Handler downHandler;
	/**
	 * Holds at most one entry, because PlaySoundListener clears it before adding: key 1 for a
	 * received voice row, 2 for a sent one, mapped to that row's sound icon so the icon can be set
	 * back to idle when another voice starts or a long press happens.
	 */
	private Map<Integer, ImageView> map;

	/**
	 * destroy:(销毁对象). <br/>
	 *
	 */
	public void destroy() {
		// Both lists are static, so clearing them here also empties the data seen by any other
		// instance of this adapter.
		if (null != isSelectedMessage && isSelectedMessage.size() > 0) {
			isSelectedMessage.clear();
		}
		if (null != listMessage && listMessage.size() > 0) {
			listMessage.clear();
		}
		if (null != map && map.size() > 0) {
			map.clear();
		}
		// After the listener fields are nulled, any row bound later gets null handlers and stops
		// reacting to taps, so destroy() belongs at the end of the list's life.
		if (null != playSoundListener) {
			playSoundListener = null;
		}
		if (null != clockClick) {
			clockClick = null;
		}
		if (null != pictureView) {
			pictureView = null;
		}
		if (null != cardViewClick) {
			cardViewClick = null;
		}
		if (null != repeatSendMessage) {
			repeatSendMessage = null;
		}
		if (null != attachMessageListener) {
			attachMessageListener = null;
		}
		if (null != messageLongClick) {
			messageLongClick = null;
		}
	}

	public MessageListViewAdapter(Activity context, SessionNewPresenter presenter) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.presenter = presenter;
		// Listeners are built once here and reused by every row rather than allocated per getView
		// call; the row's data reaches them only through view tags.
		messageLongClick = new MessageLongClick();
		repeatSendMessage = new RepeatSendMessage();
		attachMessageListener = new AttachMessageListenr();
		dateUtil = new MessageDateUtils();
		playSoundListener = new PlaySoundListener();
		clockClick = new ClockClick();
		pictureView = new PictureView();
		cardViewClick = new CardViewClick();
		fileReadUtils = new FileReadUtils();
		// MODE_PRIVATE is a static constant of Context, read here through the instance; the
		// preferences file is named "mediaplayer".
		sp = context.getSharedPreferences("mediaplayer", context.MODE_PRIVATE);
		map = new HashMap<Integer, ImageView>();
	}

	/**
	 * getPictureTypeSub:(获得会话页面布局的待发区图片类型布局). <br/>
	 *
	 */
	public void getPictureTypeSub() {
		// Inflated with a null parent, so the layout is not attached to any view hierarchy here;
		// only its child views are kept in fields.
		messagePictureTypeLayout = inflater.inflate(R.layout.message_picturetype_layout, null);
		messageInformation = (TextView) messagePictureTypeLayout.findViewById(R.id.messageInformation);
		messagePictureImage = (ImageView) messagePictureTypeLayout.findViewById(R.id.messagePictureType);
	}

	/**
	 * getMessageTextTypeSub:(获得会话页面布局的发送文本类型布局). <br/>
	 *
	 */
	public void getMessageTextTypeSub() {
		messageTextTypeLayout = inflater.inflate(R.layout.message_texttype_layout, null);
		chatContent = (TextView) messageTextTypeLayout.findViewById(R.id.chat_content);
		clockImage = (ImageView) messageTextTypeLayout.findViewById(R.id.message_clock);
		chatDate = (TextView) messageTextTypeLayout.findViewById(R.id.chate_date);
	}

	/**
	 * switchListItem:(切换下方的布局). <br/>
	 *
	 */
	public void switchListItem(int itemtype) {
		// Only changes what chexBoxVisible reports on the next getView; it does not notify the
		// list, so rows already on screen keep their old checkbox state until they are redrawn.
		messageType = itemtype;
	}

	/**
	 * getMessageType:获取当前发送消息的类型<br/>
	 *
	 */
	public int getMessageType() {
		return messageType;
	}

	@Override
	public int getCount() {
		AppLog.v(TAG, "getCount" + listMessage.size());
		return getCurrentMessageListSize();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..size-1, as List.get does.
		return listMessage.get(position);
	}

	/**
	 * addMessageItem:(向会话页面添加消息). <br/>
	 *
	 */
	public void addMessageItem(Message message) {
		AppLog.e(TAG, "添加之前的数量" + getCurrentMessageListSize());
		// Appends without notifyDataSetChanged; the caller must notify before the ListView next
		// lays out, or Android reports that the adapter's content changed without a notification.
		listMessage.add(message);
		AppLog.e(TAG, "添加之后的数量" + getCurrentMessageListSize());
	}

	public int getCurrentMessageListSize() {
		AppLog.v(TAG, "getCurrentMessageListSize" + listMessage.size());
		return listMessage.size();
	}

	/**
	 * 添加单人对话聊天记录
	 */
	public void addMessageList(List<Message> messageList) {
		AppLog.v(TAG, "添加单人对话聊天记录");
		// Replaces the whole list: the argument's elements are copied in by reference, so later
		// changes to messageList itself do not reach the adapter, and the list is redrawn at once.
		listMessage.clear();
		listMessage.addAll(messageList);
		this.notifyDataSetChanged();
	}

	public void addData(List<Message> list) {
		// Same replacement as addMessageList but without notifying, so the caller must call
		// notifyDataSetChanged itself.
		listMessage.clear();
		listMessage.addAll(list);
	}

	public List<Message> getListmessage() {
		// Returns the live static list, not a copy, so anything the caller adds or removes changes
		// what the adapter draws.
		return listMessage;
	}

	/**
	 * 删除指定的消息列表
	 */
	public void deleteMessages(List<Message> messageList) {
		// removeAll matches by equals and drops every equal entry; the same messages also leave
		// the selection so a removed row cannot remain selected.
		listMessage.removeAll(messageList);
		isSelectedMessage.removeAll(messageList);
		this.notifyDataSetChanged();
	}

	/**
	 * 根据Message对象删除消息
	 */
	public void deletMessage(Message msg) {
		// List.remove(Object) drops only the first equal entry, so a duplicate message would stay
		// in the list.
		listMessage.remove(msg);
		if (isSelectedMessage.contains(msg)) {
			isSelectedMessage.remove(msg);
		}
		this.notifyDataSetChanged();
	}

	public void addUiMessage(Message message) {
		listMessage.add(message);
		this.notifyDataSetChanged();
	}

	public void deleteMessages() {
		AppLog.v("deleteMessages deletbefore size----", "" + listMessage.size());
		// Removes every selected message from the list before emptying the selection; clearing
		// first would leave nothing to remove.
		listMessage.removeAll(isSelectedMessage);
		AppLog.v("deleteMessages deletafter size----", "" + listMessage.size());
		isSelectedMessage.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * repeatSendMessage:(重发消息). <br/>
	 *
	 */
	public void repeatSendMessage(String[] address, int protal, Message message) {
		String content = message.getBody();
		AppLog.v(TAG, "重发的protal:" + protal);
		// These six protocols carry a file in the body. An already uploaded file is resent by its
		// URL, a local one is uploaded again. Example: protocol 34 with an http body goes to
		// sendGroupSpecialMessage, and the failed record is deleted only if that call returns
		// true.
		if (protal == 22 || protal == 23 || protal == 24 || protal == 35 || protal == 33 || protal == 34) {
			// 发送文件类消息
			if (AsyncLoadFileUtil.isHttpUrl(content)) {
				AppLog.v(TAG, "为网络地址");
				if (presenter.sendGroupSpecialMessage(address, content, protal)) {
					// 删除发送失败的记录
					deleteSendFialMessages(message);
				}
			} else if (AsyncLoadFileUtil.isJHPath(content)) {
				AppLog.v(TAG, "为本机地址");
				// For a local file the failed record is deleted before the upload starts,
				// regardless of how the upload later ends.
				deleteSendFialMessages(message);
				final String currentFilePath = content;
				// The file name is derived from the path and passed with it, so the upload goes to
				// the same address list under the same protocol.
				final String currentFileName = AttachMessageUtil.getJHPathName(currentFilePath);
				DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, address,
						protal);
			} else {
				Toast.makeText(context, "无法重发", Toast.LENGTH_SHORT).show();
			}
		} else if (protal == 32) {
			Toast.makeText(context, "个信定时无法重发", Toast.LENGTH_SHORT).show();
		} else if (presenter.sendGroupSpecialMessage(address, content, protal)) {
			deleteSendFialMessages(message);
		}

	}

	/**
	 * 获取补发的协议
	 * 
	 * @param message
	 * 
	 * @return
	 */
	public int getRepeatSendProtal(Message message) {
		int protal;
		// Send method 1 maps the message through the SMS rule, 2 through the network rule and
		// anything else through the local rule; -1 means the message cannot go that way. Only the
		// network and local branches show a toast for -1; for the SMS branch the caller simply
		// skips the send.
		int sendMethod = presenter.getSendMethodState();
		if (sendMethod == 1) {
			// 选择短信发送
			protal = RepeatSendUtil.getProtalBySms(message);
		} else if (sendMethod == 2) {
			// 选择网络发送
			protal = RepeatSendUtil.getProtalByMsg(message);
			if (protal == -1) {
				Toast.makeText(context, "无法发送定时消息", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 选择本机发送
			protal = RepeatSendUtil.getProtalByLocal(message);
			if (protal == -1) {
				Toast.makeText(context, "本机短信无法发送", Toast.LENGTH_SHORT).show();
			}
		}
		return protal;

	}

	/**
	 * deleteSendFialMessages:(删除发送失败的信息). <br/>
	 *
	 */
	public void deleteSendFialMessages(Message message) {
		// getNumberList is read without a null check, so the current session must have a number
		// list here.
		Session currentSession = presenter.getCurrentSession();
		List<String> numberList = currentSession.getNumberList();
		List<Message> messageList = new ArrayList<Message>();
		// 如果是群发消息，根据时间与类型删除发送失败的消息
		if (numberList.size() > 1) {

			// With more than one number, matching is by equal date and type rather than by
			// identity; for example three failed entries sharing one date and type are all handed
			// to the presenter, while a single-number session passes just the given message.
			for (Message mes : listMessage) {
				if (mes.getDate() == message.getDate() && mes.getType() == message.getType()) {
					messageList.add(mes);
				}
			}
		} else {
			messageList.add(message);
		}
		presenter.deleteSendFialMessages(messageList);
	}

	/**
	 * selectAllMessages:(全选全部消息). <br/>
	 *
	 */
	public void selectAllMessages() {
		// Replaces the selection with a copy of the current list; messages added later are not
		// selected.
		isSelectedMessage.clear();
		isSelectedMessage.addAll(listMessage);
		AppLog.v("deleteMessages selectallsize----", "" + isSelectedMessage.size());
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or deleted above
		// them.
		return position;
	}

	public void cancleSelectAllMessage() {
		isSelectedMessage.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// 根据消息类型加载不同的布局
		int messageType = MessageItemCreater.getMessageType(listMessage.get(position));
		try {
			Message message = listMessage.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLog.v(TAG, "messageType---" + messageType);
		// Folds MessageItemCreater's kinds onto four reusable layouts: 6 (call record) shares
		// layout 4 with voice, while 7, 8 and any unknown kind share text layout 1. Example: a
		// call row returns 4, so a recycled voice row and its holder are reused for it.
		switch (messageType) {
		case 1:

			return 1;
		case 2:

			return 2;
		case 3:

			return 3;
		case 4:
			return 4;
		case 6:

			return 4;
		case 7:

			return 1;
		case 8:

			return 1;

		default:

			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTCOUNT;
	}

	/**
	 * getSpeechTime:(获取语音时长). <br/>
	 *
	 */
	public int getSpeechTime(String path) {
		// The duration is treated as milliseconds by setSpeechWeight, which divides it by 1000.
		return MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(path);
	}

	/**
	 * 根据当前发送的消息类型判断CheckBox是否可见；
	 * 
	 * @param messageType
	 * @return
	 */
	public boolean chexBoxVisible(int messageType) {
		// Checkboxes show only while the composer is in voice or attachment mode; card mode and
		// every other mode, text and picture included, return false.
		boolean flag = false;
		switch (messageType) {
		case SENDCARDONLINE:
			flag = false;
			break;
		case SENDSPEECH:
			flag = true;
			break;
		case SENDMESSAGEATTACH:
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppLog.v(TAG, "getView" + listMessage.size());
		// 通过holder重用视图View;
		View view = convertView;
		MessageItemViewHolder sessionHolder;
		// The type must be known before inflating, because MessageItemCreater builds the holder's
		// child views for that type and the ListView only passes back a convertView of the same
		// type.
		int type = getItemViewType(position);

		// A row is inflated only when no recycled view is offered; otherwise the holder stored in
		// its tag is reused, so every field below must be rebound for the new message.
		if (view == null) {
			sessionHolder = new MessageItemViewHolder();
			view = inflater.inflate(R.layout.message_list_item, null);
			MessageItemCreater.messageItemCreateViewHolder(sessionHolder, view, type);
			view.setTag(sessionHolder);
		} else {
			sessionHolder = (MessageItemViewHolder) view.getTag();

		}
		// Reads the field, the composer mode set by switchListItem, not the row's own kind held in
		// the local declared further down.
		boolean flag = chexBoxVisible(this.messageType);
		Message message = listMessage.get(position);

		// Resets the holder's shared parts for this message before the type-specific layout method
		// runs.
		MessageItemCreater.changeViewHolderByMessage(sessionHolder, message, flag);
		// 根据对话框的时间显示时间或者时间段
		dateUtil.setOldTime(message.getDate());
		// dateUtil was just given this message's date, and getShowTime formats that stored value,
		// so setOldTime must stay before these calls.
		sessionHolder.messageItemViewHead.setVisibility(View.VISIBLE);
		String mes = getMessageType(position);
		// The header shows the category above the time only when it differs from the previous row.
		// Example: rows 0 and 1 both "短信" give row 0 "短信\r\n" plus the time and row 1 only the
		// time; a following "通话" row shows its category again.
		if (position == 0) {
			sessionHolder.messageItemViewHead.setText(mes + "\r\n" + dateUtil.getShowTime());
		} else {

			String typeLast = getMessageType(position - 1);
			if (typeLast.equals(mes)) {
				sessionHolder.messageItemViewHead.setText(dateUtil.getShowTime());
			} else {
				sessionHolder.messageItemViewHead.setText(mes + "\r\n" + dateUtil.getShowTime());
			}
		}
		AppLog.v(TAG, "message,getProtcal" + message.getProtocol());
		// Recomputed from the message itself because the layout methods need the finer kind, such
		// as 6 rather than the shared view type 4.
		int messageType = MessageItemCreater.getMessageType(listMessage.get(position));
		AppLog.v(TAG, "消息类型：" + messageType);

		// Each kind routes to its own layout method; that method must set every view it uses,
		// since the holder may carry state from another message.
		getMessageView(position, sessionHolder, messageType);

		return view;
	}

	public void clearListImages() {
		// Forgets the playing icon without resetting its image, so the next
		// stopPreviousImageAnimation will not touch it.
		map.clear();
	}

	/**
	 * checkUrlAmdGetType:(检查URl并判断类型). <br/>
	 *
	 */
	public void checkUrlAmdGetType(int position, Message message, MessageItemViewHolder sessionHolder) {
		String url = message.getBody();
		// 获取这条信息的发送方式
		int send = message.getProtocol();
		// For protocol 11 the body is probed for an image, .amr or .card reference. A match
		// rewrites the message's body to the extracted URL and its protocol to 33, 34 or 35, a
		// change that stays in the shared list. Example: a body ending in .png becomes protocol 33
		// and is drawn with the picture layout.
		if (send == 11) {
			if (NumberUtil.isUrlType("(.jpg|.png|.gif)", url)
					|| NumberUtil.isPathType("(.jpg|.png|.gif)", url)) {
				String name = NumberUtil.getHttpUrl(url);
				message.setBody(name);
				message.setProtocol(33);
				setMessagePictureLayout(message, sessionHolder);
			} else if (NumberUtil.isUrlType(".amr", url)
					|| NumberUtil.isPathType(".amr", url)) {
				String urlName = NumberUtil.getHttpUrl(url);
				message.setBody(urlName);
				message.setProtocol(34);
				sendSpeechLayout(position, message, sessionHolder);
			} else if (NumberUtil.isUrlType(".card", url)
					|| NumberUtil.isPathType(".card", url)) {
				String urlName = NumberUtil.getHttpUrl(url);
				message.setBody(urlName);
				message.setProtocol(35);
				setCardLayout(message, sessionHolder);
			} else {
				setSendMessageTextLayout(message, sessionHolder);
			}
		} else {
			// Other protocols only tell an .attach reference apart from plain text.
			if (NumberUtil.isUrlType(".attach", url)
					|| NumberUtil.isPathType(".attach", url)) {
				setSendMessageAttachLayout(message, sessionHolder);
			} else {
				setSendMessageTextLayout(message, sessionHolder);
			}
		}
	}

	/**
	 * setMessageTextBackground:(设置文本布局的背景样式). <br/>
	 *
	 */
	public void setMessageTextBackground(Message message, MessageItemViewHolder sessionHolder) {
		// Type 1 gets a left-side bubble and every other type a right-side one; protocols not
		// listed keep whatever background the view already has, which on a recycled row may come
		// from an earlier message.
		if (message.getType() == 1L) { // 接收类型
			switch (message.getProtocol()) {
			case 11:
				sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_left_phone);
				break;
			case 21:
				sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_left_texttype);
				break;
			// 以下在左侧高亮显示定时信息.
			case 31:
			case 36:
				sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_left_clocktext);
				break;
			default:
				break;
			}

		} else { // 发送类型
			switch (message.getProtocol()) {
			case 11:
				sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_right_phone);
				break;
			case 21:
				sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_right_texttype);
				break;

			// 在右侧高亮显示定时消息
			case 31:
			case 36:
				sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_right_clocktext);

				break;
			default:
				break;
			}

		}

	}

	/**
	 * setSendMessageTextLayout:(设置待发表区域的内容文本布局). <br/>
	 *
	 */

	public void setSendMessageTextLayout(Message message, MessageItemViewHolder sessionHolder) {
		long status = message.getType();
		// Only type 5 (failed) shows the resend button, with the message in its tag so
		// RepeatSendMessage can read it.
		if (status == 1L) { // MESSAGE_TYPE_INBOX
			sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			setMessageTextBackground(message, sessionHolder);
		} else { // MESSAGE_TYPE_SENT（发送）
			AppLog.v(TAG, "文本类型是否发送成功：" + status);
			setMessageTextBackground(message, sessionHolder);
			if (status == 5L) { // 当前消息为发送失败状态，显示重发按钮
				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setTag(message);
				sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
			} else {
				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			}

		}
		// Clears a click listener that a recycled row may still hold from an attachment or timer
		// message, so a plain text bubble does nothing on tap.
		sessionHolder.messageItemContentText.setOnClickListener(null);
		sessionHolder.messageItemContentText.setTag(message);
		sessionHolder.messageItemContentText.setOnLongClickListener(messageLongClick);
		String messgeContent = message.getBody();
		// Hides the indicator icon that the attachment and timer layouts may have shown on this
		// recycled view.
		sessionHolder.MessageItemContentTextImage.setVisibility(View.GONE);
		// A null result from ExpressionUtil falls back to the raw body text.
		SpannableString spannable = ExpressionUtil.getExpressionString(context, messgeContent);
		if (null != spannable) {
			sessionHolder.MessgaeItemContentTextBody.setText(spannable);
		} else {
			sessionHolder.MessgaeItemContentTextBody.setText(messgeContent);
		}
	}

	/**
	 * setSendMessageAttachLayout:(设置发送的附加消息). <br/>
	 *
	 */
	public void setSendMessageAttachLayout(Message message, MessageItemViewHolder sessionHolder) {
		if (message.getType() == 1L) { // MESSAGE_TYPE_INBOX
			sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_left_texttype);
		} else {
			sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_right_texttype);
			if (message.getType() == 5L) { // 当前消息为发送失败状态，显示重发按钮
				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setTag(message);
				sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
			} else {
				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			}
		}
		String attachMessage = message.getBody();
		// Only the text part of the attachment body is shown; AttachMessageListenr later extracts
		// the path or URL part from the same body.
		String attachContent = AttachMessageUtil.getAttachMessageText(attachMessage);
		SpannableString attachSpannable = ExpressionUtil.getExpressionString(context, attachContent);
		if (null != attachSpannable) {
			sessionHolder.MessgaeItemContentTextBody.setText(attachSpannable);
		} else {
			sessionHolder.MessgaeItemContentTextBody.setText(attachContent);
		}
		// The attachment icon is shown explicitly because setSendMessageTextLayout hides this view
		// on rows it binds.
		sessionHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
		sessionHolder.MessageItemContentTextImage.setImageResource(R.drawable.attach_message);
		sessionHolder.messageItemContentText.setTag(message);
		sessionHolder.messageItemContentText.setOnClickListener(attachMessageListener);
		sessionHolder.messageItemContentText.setOnLongClickListener(messageLongClick);
	}

	/**
	 * setMessagePictureLayout:(设置待发表区发送图片的布局). <br/>
	 *
	 */

	public void setMessagePictureLayout(Message message, MessageItemViewHolder sessionHolder) {
		try {

			// The cast requires the content view's parent to be a RelativeLayout; any exception
			// thrown while binding is caught below and leaves the row partly bound.
			RelativeLayout.LayoutParams layoutHead = (RelativeLayout.LayoutParams) sessionHolder.messageItemViewContent
					.getLayoutParams();
			if (message.getType() == 1L) { // MESSAGE_TYPE_INBOX
				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
				// Margins are in pixels, 20 on the left for received pictures and 20 on the right
				// for sent ones; both sides are set each time so a recycled row loses the other
				// side's margin.
				layoutHead.setMargins(20, 0, 0, 0);

			} else {
				layoutHead.setMargins(0, 0, 20, 0);

				if (message.getType() == 5L) { // 当前消息为发送失败状态，显示重发按钮
					sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
					sessionHolder.messageItemViewResend.setTag(message);
					sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);

				} else {
					sessionHolder.messageItemViewResend.setVisibility(View.GONE);
				}

			}
			// 设置消息内容图片；
			String srcUrl = message.getBody();
			sessionHolder.messageItemContentImgind.setVisibility(View.VISIBLE);
			// The placeholder is set first so a recycled row does not keep showing the previous
			// picture until showImage replaces it.
			sessionHolder.messageItemContentImgind.setImageResource(R.drawable.message_chat_picture_background);

			AsyncLoadFileUtil.getInstance().showImage(srcUrl, sessionHolder.messageItemContentImgind, 1);

			sessionHolder.messageItemContentImgind.setTag(message);
			sessionHolder.messageItemContentImgind.setOnClickListener(pictureView);

			AppLog.v(TAG, "发送图片内容为本地图片：" + srcUrl);
			sessionHolder.messageItemContentImgind.setOnLongClickListener(messageLongClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setCardLayout:(设置发送名片的布局). <br/>
	 *
	 */
	public void setCardLayout(Message message, MessageItemViewHolder sessionHolder) {

		// Received cards use the left bubble and never show resend; sent ones show resend only for
		// type 5.
		if (message.getType() == 1L) { // MESSAGE_TYPE_INBOX
			sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			sessionHolder.messageItemContentCard.setBackgroundResource(R.drawable.message_bubble_card_left);

		} else {
			sessionHolder.messageItemContentCard.setBackgroundResource(R.drawable.message_bubble_card_right);

			if (message.getType() == 5L) { // 当前消息为发送失败状态，显示重发按钮
				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setTag(message);
				sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
			} else {
				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			}
		}
		String cardsrc = message.getBody();
		// A body that is neither an http URL nor a local path leaves the card text, tag and
		// handlers as the recycled row had them.
		if (AsyncLoadFileUtil.isHttpUrl(cardsrc)) {
			AppLog.v(TAG, "为上传名片");
			setHttpCard(message, sessionHolder);
		} else if (AsyncLoadFileUtil.isJHPath(cardsrc)) {
			AppLog.v(TAG, "为本地名片");
			setLocalCard(message, sessionHolder);
		}
	}

	public void setHttpCard(Message message, MessageItemViewHolder sessionHolder) {
		// 判断本地是否已有该网络名片文件
		String cardsrc = message.getBody();
		// The cached copy is looked up by URL. When present it is parsed; otherwise a download
		// starts and the row shows "下载失败" until a later bind finds the file.
		boolean flag = AsyncLoadFileUtil.checkLocalHashFile(cardsrc);
		if (flag) {
			AppLog.v(TAG, "发送的名片为网址：" + cardsrc);
			File cardfile = AsyncLoadFileUtil.getAndDownLocalHashFile(cardsrc);

			// A card that cannot be parsed leaves the row as it was, and an empty name keeps the
			// previous text.
			if (CardUtil.JosnToCard(cardfile) != null) {
				ExtendsCardBean cardbean = CardUtil.JosnToCard(cardfile);
				if (!TextUtils.isEmpty(cardbean.getName())) {
					sessionHolder.MessageItemContentCardBody.setText(cardbean.getName());
				}
				sessionHolder.MessageItemContentCardInd.setBackgroundResource(R.drawable.msg_content_ind_namecard);
				sessionHolder.messageItemContentCard.setTag(message);
				sessionHolder.messageItemContentCard.setOnClickListener(cardViewClick);
				sessionHolder.messageItemContentCard.setOnLongClickListener(messageLongClick);
			}

		} else {
			sessionHolder.MessageItemContentCardBody.setText("下载失败");
			sessionHolder.messageItemContentCard.setTag(message);
			sessionHolder.MessageItemContentCardInd.setBackgroundResource(R.drawable.msg_content_ind_namecard);
			DownAndUpServerFile.getInstance().executeDownFile(cardsrc);

		}

	}

	public void setLocalCard(Message message, MessageItemViewHolder sessionHolder) {
		String cardsrc = message.getBody();
		// The body is used directly as a file path.
		File localcard = new File(cardsrc);
		if (CardUtil.JosnToCard(localcard) != null) {
			ExtendsCardBean cardbean = CardUtil.JosnToCard(localcard);
			if (!TextUtils.isEmpty(cardbean.getName())) {
				sessionHolder.MessageItemContentCardBody.setText(cardbean.getName());
			}
			sessionHolder.MessageItemContentCardInd.setBackgroundResource(R.drawable.msg_content_ind_namecard);
			sessionHolder.messageItemContentCard.setTag(message);
			AppLog.d(TAG, "1=" + localcard.getAbsolutePath());
			sessionHolder.messageItemContentCard.setOnClickListener(cardViewClick);
			sessionHolder.messageItemContentCard.setOnLongClickListener(messageLongClick);

		}
	}

	/**
	 * getMessageView:(根据消息类型设置对应的布局). <br/>
	 *
	 */

	public void getMessageView(int position, MessageItemViewHolder sessionHolder, int messagetype) {
		// Kinds outside these cases bind nothing beyond the shared reset done in getView.
		Message message = listMessage.get(position);
		switch (messagetype) {
		case 1:
			setSendMessageTextLayout(message, sessionHolder);
			break;
		case 2:
			setMessagePictureLayout(message, sessionHolder);
			break;
		case 3:
			setCardLayout(message, sessionHolder);
			break;
		case 4:
			// 展示在语音布局；
			sendSpeechLayout(position, message, sessionHolder);
			break;
		case 6:
			// 电话记录
			AppLog.v(TAG, "通话记录类型");
			telePhoneMessageLayout(message, sessionHolder);
			break;
		case 7:
			// 定时消息
			timingMessageLayout(message, sessionHolder);
			break;
		case 8:
			// 附加消息
			setSendMessageAttachLayout(message, sessionHolder);
			break;
		default:
			break;
		}
	}

	/**
	 * setSpeechWeight:(设置不同权重). <br/>
	 *
	 */
	public void setSpeechWeight(Message message, MessageItemViewHolder sessionHolder, int time) {
		LinearLayout.LayoutParams layoutDelInd = (LinearLayout.LayoutParams) sessionHolder.soundItemDelInd
				.getLayoutParams();
		LinearLayout.LayoutParams layoutInboxInd = (LinearLayout.LayoutParams) sessionHolder.soundItemInboxInd
				.getLayoutParams();
		LinearLayout.LayoutParams layoutSound = (LinearLayout.LayoutParams) sessionHolder.messageItemViewSound
				.getLayoutParams();
		AppLog.v(TAG, "setSpeechWeight--time" + time);
		// 语音越长，指示区的权重越大，超过60秒按最大值计算
		int indWeight;
		// time is milliseconds, divided with integer division. Example: 10000 gives an indicator
		// weight of 43 and a bubble weight of 57; the 30000 placeholder gives 63 and 37; 75000,
		// being over 60 seconds, caps at 92 and 8.
		if (time / 1000 > 60) {
			indWeight = 92;
		} else {
			indWeight = time / 1000 + 33;
		}
		int speechWeight = 100 - indWeight;
		// Received rows size and show the inbox indicator and hide the sent one, sent rows the
		// reverse; the two weights always sum to 100.
		if (message.getType() == 1L) {

			sessionHolder.soundItemDelInd.setVisibility(View.GONE);
			sessionHolder.soundItemInboxInd.setVisibility(View.VISIBLE);
			layoutSound.weight = speechWeight;
			layoutInboxInd.weight = indWeight;

		} else {
			sessionHolder.soundItemInboxInd.setVisibility(View.GONE);
			sessionHolder.soundItemDelInd.setVisibility(View.VISIBLE);
			layoutDelInd.weight = indWeight;
			layoutSound.weight = speechWeight;
		}
	}

	/**
	 * sendSpeechLayout:(设置语音消息的布局). <br/>
	 *
	 * @param sessionHolder
	 */
	public void sendSpeechLayout(final int position, Message message, MessageItemViewHolder sessionHolder) {
		// Cleared first so a recycled row never shows the previous duration.
		sessionHolder.MessageItemMin.setText("");
		sessionHolder.messageItemViewContent.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams layoutItemMin = (RelativeLayout.LayoutParams) sessionHolder.MessageItemMin
				.getLayoutParams();
		RelativeLayout.LayoutParams layoutSoundImage = (RelativeLayout.LayoutParams) sessionHolder.MessageSoundImage
				.getLayoutParams();
		final String src = message.getBody();

		// addRule(verb, 0) removes a rule, and each rule is cleared before its opposite is added
		// because a recycled row may carry either alignment. The default puts the sound icon at
		// the parent's right and the duration at the left, right of the runsound view.
		layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
		layoutItemMin.addRule(RelativeLayout.RIGHT_OF, R.id.runsound);
		if (message.getType() == 1L) {

			// Received rows mirror the default: icon on the left, duration on the right and left
			// of the runsound view.
			layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutItemMin.addRule(RelativeLayout.RIGHT_OF, 0);
			layoutItemMin.addRule(RelativeLayout.LEFT_OF, R.id.runsound);
			sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			sessionHolder.messageItemViewSound.setBackgroundResource(R.drawable.message_chat_left_speech);
			boolean flag = false;
			// flag becomes true only with an SD card and a cached copy of the file; the fail
			// marker is hidden in every branch.
			if (AsyncLoadFileUtil.hasSdcard()) {
				flag = AsyncLoadFileUtil.getInstance().checkLocalHashFile(src);
				if (!flag) {
					sessionHolder.messageInboxFail.setVisibility(View.GONE);
				} else {
					sessionHolder.messageInboxFail.setVisibility(View.GONE);
				}
			} else {
				sessionHolder.messageInboxFail.setVisibility(View.GONE);
			}
			// The message, its position and the holder go into three tags, all read by
			// PlaySoundListener.
			sessionHolder.messageItemViewSound.setTag(message);
			sessionHolder.messageItemViewSound.setTag(R.id.runsound, position);
			sessionHolder.messageItemViewSound.setTag(R.id.speechImageView, sessionHolder);
			sessionHolder.messageItemViewSound.setOnClickListener(playSoundListener);
			sessionHolder.messageItemViewSound.setOnLongClickListener(messageLongClick);
			sessionHolder.MessageItemMin.setVisibility(View.VISIBLE);

			// If no position was stored, the default 0 matches the first row. Only the row whose
			// position equals the stored one, while a sound is playing, runs the animation; all
			// others get the idle icon, which also resets recycled rows.
			int backPosition = sp.getInt("position", 0);
			if (MediaPlayerRecordUtil.getInstance().idPlaying() && (backPosition == position)) {
				sessionHolder.MessageSoundImage.setImageResource(R.drawable.message_sound_left_palying);
				AnimationDrawable animationDrawable = (AnimationDrawable) sessionHolder.MessageSoundImage
						.getDrawable();
				if (null != animationDrawable) {
					animationDrawable.start();
				}
			} else {

				sessionHolder.MessageSoundImage.setImageResource(R.drawable.left_sound_normal);
			}
			// A cached file supplies the real duration and weights; otherwise the 30000
			// placeholder (63/37) and "点击下载" are shown.
			if (flag) {

				int time = getSpeechTime(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
				setSpeechWeight(message, sessionHolder, time);
				String soundTime = dateUtil.getSoundTime(time);
				sessionHolder.MessageItemMin.setText(soundTime);
				sessionHolder.MessageSoundImage.setVisibility(View.VISIBLE);

			} else {
				setSpeechWeight(message, sessionHolder, 30000);
				sessionHolder.MessageItemMin.setText("点击下载");
				sessionHolder.MessageSoundImage.setVisibility(View.VISIBLE);

			}
		} else {
			// 设置发送的语音属性
			layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
			layoutItemMin.addRule(RelativeLayout.RIGHT_OF, R.id.runsound);

			sessionHolder.messageInboxFail.setVisibility(View.GONE);
			sessionHolder.messageItemViewSound.setBackgroundResource(R.drawable.message_chat_right_speech);
			// 为当前的播放图标设置图片；

			int backPosition = sp.getInt("position", 0);
			if (MediaPlayerRecordUtil.getInstance().idPlaying() && (backPosition == position)) {
				sessionHolder.MessageSoundImage.setImageResource(R.drawable.message_sound_right_palying);
				AnimationDrawable animationDrawable = (AnimationDrawable) sessionHolder.MessageSoundImage
						.getDrawable();
				if (null != animationDrawable) {
					animationDrawable.start();
				}
			} else {
				sessionHolder.MessageSoundImage.setImageResource(R.drawable.right_sound_normal);
			}
			// 为语音体设置持有者；
			sessionHolder.messageItemViewSound.setTag(R.id.runsound, position);
			// Position and holder tags are set for every sent state; the message tag and play
			// listener are added only for failed rows here, or for sent rows by setHttpSpeech and
			// setLocalSpeech.
			sessionHolder.messageItemViewSound.setTag(R.id.speechImageView, sessionHolder);
			// Failed: the error image replaces any loading animation, and the duration comes from
			// the cached copy for a URL body or from the file itself for a local path; any other
			// body shows "发送失败".
			if (message.getType() == 5L) {
				AppLog.v(TAG, "语音发送失败");
				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setImageResource(R.drawable.errorbutton);
				AsyncLoadFileUtil.getInstance().stoprefreshTV(sessionHolder.messageItemViewResend);
				sessionHolder.messageItemViewResend.setTag(message);
				sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
				sessionHolder.MessageItemMin.setVisibility(View.VISIBLE);
				if (AsyncLoadFileUtil.isHttpUrl(src)) {
					int time = getSpeechTime(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
					String soundTime = dateUtil.getSoundTime(time);
					setSpeechWeight(message, sessionHolder, time);
					sessionHolder.MessageItemMin.setText(dateUtil.getSoundTime(time));
				} else if (AsyncLoadFileUtil.isJHPath(src)) {
					int time = getSpeechTime(src);
					setSpeechWeight(message, sessionHolder, time);
					String soundTime = dateUtil.getSoundTime(time);
					sessionHolder.MessageItemMin.setText(dateUtil.getSoundTime(time));

				} else {
					sessionHolder.MessageItemMin.setText("发送失败");
				}
				sessionHolder.messageItemViewSound.setTag(message);
				sessionHolder.messageItemViewSound.setTag(R.id.speechImageView, sessionHolder);

				sessionHolder.messageItemViewSound.setOnClickListener(playSoundListener);
				sessionHolder.messageItemViewSound.setOnLongClickListener(messageLongClick);
			} else if (message.getType() == 4L) {
				// Type 4 is the sending state: placeholder weight, loading image and animation on
				// the resend view, and no play listener bound here.
				AppLog.v(TAG, "语音消息的类型，正在发送中");
				setSpeechWeight(message, sessionHolder, 30000);
				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setImageResource(R.drawable.messageloading);
				sessionHolder.MessageItemMin.setText("发送中");

				// 播放动画
				AsyncLoadFileUtil.getInstance().refreshTVAnimation(sessionHolder.messageItemViewResend);

			} else {
				AppLog.v(TAG, "语音消息的类型，发送成功Type=" + message.getType());

				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
				// Only type 2 binds a playable body; other non-failed types just keep the resend
				// view hidden.
				if (message.getType() == 2L) {
					AsyncLoadFileUtil.getInstance().stoprefreshTV(sessionHolder.messageItemViewResend);

					if (AsyncLoadFileUtil.isHttpUrl(src)) {
						AppLog.v(TAG, "是上传语音地址");
						setHttpSpeech(message, sessionHolder);

					} else if (AsyncLoadFileUtil.isJHPath(src)) {
						setLocalSpeech(message, sessionHolder);

					}
				}
			}

		}

	}

	/**
	 * setHttpSpeech:(设置网络语音布局). <br/>
	 *
	 */
	public void setHttpSpeech(Message message, MessageItemViewHolder sessionHolder) {
		// 展示在语音布局；
		String src = message.getBody();
		boolean speechflag = AsyncLoadFileUtil.getInstance().checkLocalHashFile(src);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sessionHolder.messageItemViewBlank
				.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) sessionHolder.messageItemViewSound
				.getLayoutParams();
		// A cached copy gives the duration, weights and play handlers, with the message in the tag
		// for PlaySoundListener.
		if (speechflag) { // 语音已缓存在本地
			int time = getSpeechTime(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
			setSpeechWeight(message, sessionHolder, time);
			sessionHolder.messageItemViewSound.setTag(message);
			sessionHolder.messageItemViewSound.setOnClickListener(playSoundListener);
			sessionHolder.messageItemViewSound.setTag(R.id.speechImageView, sessionHolder);
			sessionHolder.messageItemViewSound.setOnLongClickListener(messageLongClick);
			sessionHolder.MessageItemMin.setVisibility(View.VISIBLE);
			sessionHolder.MessageItemMin.setText(dateUtil.getSoundTime(time));
		} else { // 否则，去下载语音
			// Not cached: the bubble and icon are hidden, the resend view shows a loading
			// animation and a download is started for the URL.
			AppLog.v(TAG, "本地无该文件，下载中");
			setSpeechWeight(message, sessionHolder, 30000);
			sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
			sessionHolder.messageItemViewSound.setVisibility(View.GONE);
			sessionHolder.MessageSoundImage.setVisibility(View.GONE);
			sessionHolder.MessageItemMin.setText("下载中");
			sessionHolder.messageItemViewResend.setImageResource(R.drawable.messageloading);
			AsyncLoadFileUtil.refreshTVAnimation(sessionHolder.messageItemViewResend);
			DownAndUpServerFile.getInstance().executeDownFile(src);
		}
	}

	/**
	 * setLocalSpeech:(设置本地语音). <br/>
	 *
	 */

	public void setLocalSpeech(Message message, MessageItemViewHolder sessionHolder) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sessionHolder.messageItemViewBlank
				.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) sessionHolder.messageItemViewSound
				.getLayoutParams();
		String src = message.getBody();
		// The body is read as a local file path to get the duration.
		int time = getSpeechTime(src);
		setSpeechWeight(message, sessionHolder, time);
		sessionHolder.messageItemViewResend.setVisibility(View.GONE);
		sessionHolder.messageItemViewSound.setTag(message);
		sessionHolder.messageItemViewSound.setTag(R.id.speechImageView, sessionHolder);
		sessionHolder.messageItemViewSound.setOnClickListener(playSoundListener);
		sessionHolder.messageItemViewSound.setOnLongClickListener(messageLongClick);
		sessionHolder.MessageItemMin.setVisibility(View.VISIBLE);
		sessionHolder.MessageItemMin.setText(dateUtil.getSoundTime(time));
	}

	/**
	 * telePhoneMessageLayout:(设置发送电话消息的布局). <br/>
	 *
	 */

	public void telePhoneMessageLayout(Message message, MessageItemViewHolder sessionHolder) {
		RelativeLayout.LayoutParams layoutItemMin = (RelativeLayout.LayoutParams) sessionHolder.MessageItemMin
				.getLayoutParams();

		RelativeLayout.LayoutParams layoutSoundImage = (RelativeLayout.LayoutParams) sessionHolder.MessageSoundImage
				.getLayoutParams();
		sessionHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
		LinearLayout.LayoutParams layoutDelInd = (LinearLayout.LayoutParams) sessionHolder.soundItemDelInd
				.getLayoutParams();
		LinearLayout.LayoutParams layoutInboxInd = (LinearLayout.LayoutParams) sessionHolder.soundItemInboxInd
				.getLayoutParams();
		LinearLayout.LayoutParams layoutSound = (LinearLayout.LayoutParams) sessionHolder.messageItemViewSound
				.getLayoutParams();
		// 通话语音体的长度不变，图片只需要向左边或者向右边移动；

		sessionHolder.messageInboxFail.setVisibility(View.GONE);
		// Call rows reuse the voice layout with fixed weights independent of the call's length: 40
		// indicator and 60 bubble when received, 70 and 30 when sent.
		if (message.getType() == 1L) {

			sessionHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
			sessionHolder.soundItemDelInd.setVisibility(View.GONE);
			sessionHolder.soundItemInboxInd.setVisibility(View.VISIBLE);
			layoutInboxInd.weight = 40;
			layoutSound.weight = 60;
			sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			sessionHolder.messageItemViewSound.setBackgroundResource(R.drawable.message_chat_left_phone);
		} else {
			sessionHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
			layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutSoundImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutItemMin.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
			layoutItemMin.addRule(RelativeLayout.RIGHT_OF, R.id.runsound);
			AppLog.v(TAG, "电话记录发");
			sessionHolder.soundItemDelInd.setVisibility(View.VISIBLE);
			sessionHolder.soundItemInboxInd.setVisibility(View.GONE);
			layoutDelInd.weight = 70;
			layoutSound.weight = 30;
			sessionHolder.messageItemViewSound.setBackgroundResource(R.drawable.message_chat_right_phone);
			if (message.getType() == 5L) {

				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setTag(message);
				sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
			} else {
				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			}

		}
		// Both listeners are cleared because a recycled voice row would otherwise stay playable
		// and long-pressable; call rows have neither action.
		sessionHolder.messageItemViewSound.setOnClickListener(null);
		sessionHolder.messageItemViewSound.setOnLongClickListener(null);
		// getDuration is formatted by getCallTime into the text shown beside the call icon.
		String time = dateUtil.getCallTime(message.getDuration());
		sessionHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
		sessionHolder.MessageItemMin.setText(time);
	}

	/**
	 * timingMessageLayout:(设置显示个信定时消息的布局样式). <br/>
	 *
	 */

	public void timingMessageLayout(Message message, MessageItemViewHolder sessionHolder) {
		if (message.getType() == 1L) { // MESSAGE_TYPE_INBOX
			sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_left_clocktext);
			sessionHolder.MessageItemContentTextImage.setVisibility(View.GONE);
		} else {
			sessionHolder.messageItemContentText.setBackgroundResource(R.drawable.message_chat_right_clocktext);
			AppLog.v(TAG, "定时消息的类型：" + message.getType());
			// Failed timed messages show the timer icon and resend button; sent ones (type 2) lose
			// the icon and the click; any other outgoing type keeps the icon and opens ClockClick
			// on tap.
			if (message.getType() == 5L) { // 发送失败
				sessionHolder.messageItemViewResend.setVisibility(View.VISIBLE);
				sessionHolder.messageItemViewResend.setTag(message);
				sessionHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
				sessionHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
				sessionHolder.MessageItemContentTextImage.setImageResource(R.drawable.msg_content_ind_timer);
			} else {
				if (message.getType() == 2L) {
					AppLog.v(TAG, "定时消息发送成功");
					sessionHolder.MessageItemContentTextImage.setVisibility(View.GONE);
					sessionHolder.messageItemContentText.setOnClickListener(null);
				} else {
					sessionHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
					sessionHolder.MessageItemContentTextImage.setImageResource(R.drawable.msg_content_ind_timer);
					sessionHolder.messageItemContentText.setTag(message);
					sessionHolder.messageItemContentText.setOnClickListener(clockClick);
				}
				sessionHolder.messageItemViewResend.setVisibility(View.GONE);
			}
		}
		// 设置定时消息的内容
		String messgeCon = message.getBody();
		SpannableString spannable = ExpressionUtil.getExpressionString(context, messgeCon);
		if (null != spannable) {
			sessionHolder.MessgaeItemContentTextBody.setText(spannable);
		} else {
			sessionHolder.MessgaeItemContentTextBody.setText(messgeCon);
		}
		// The tag and long-click handler are set in every branch so a long press always finds this
		// message.
		sessionHolder.messageItemContentText.setTag(message);
		sessionHolder.messageItemContentText.setOnLongClickListener(messageLongClick);

	}

	/**
	 * 
	 * getMessageType:(获取消息的类别：短信、消息、个信或通话). <br/>
	 *
	 */
	public String getMessageType(int position) {
		// Non-SMS rows are "通话". Protocol 11 is "个信" when the body refers to an image, .amr or
		// .card file, else "短信"; 21, 22, 23, 24, 26 and 27 give "消息"; 31 to 36 give "个信". Any
		// other protocol returns the empty string, which getView still compares, so two such rows
		// in a row show only the time.
		Message message = listMessage.get(position);
		String url = message.getBody();
		int protocal = message.getProtocol();
		String type = "";
		// 根据协议判断消息类别
		boolean issms = message.isSmsMessage();
		if (issms) {
			if (protocal == 11) {
				if (NumberUtil.isUrlType("(.jpg|.png|.gif)", url)
						|| NumberUtil.isPathType("(.jpg|.png|.gif)", url)) {
					type = "个信";
				} else if (NumberUtil.isUrlType(".amr", url)
						|| NumberUtil.isPathType(".amr", url)) {
					type = "个信";
				} else if (NumberUtil.isUrlType(".card", url)
						|| NumberUtil.isPathType(".card", url)) {
					type = "个信";
				} else {
					type = "短信";
				}
			} else if (protocal == 21 || protocal == 22 || protocal == 23 || protocal == 24 || protocal == 26
					|| protocal == 27) {
				type = "消息";
			} else if (protocal == 31 || protocal == 32 || protocal == 33 || protocal == 34 || protocal == 35
					|| protocal == 36) {
				type = "个信";
			}
		} else {
			type = "通话";
		}
		return type;
	}

	/**
	 * 
	 * stopPreviousImageAnimation:(处理前一个语音的动画). <br/>
	 *
	 */
	public void stopPreviousImageAnimation() {
		// Only swaps each tracked icon back to its idle image by key; the entry stays in the map
		// and playback itself is not stopped here.
		if (null != map && map.size() > 0) {
			Set<Map.Entry<Integer, ImageView>> set = map.entrySet();
			for (Map.Entry<Integer, ImageView> me : set) {
				int flag = me.getKey();
				ImageView imageView = me.getValue();
				if (flag == 1) {
					imageView.setImageResource(R.drawable.left_sound_normal);
				} else if (flag == 2) {
					imageView.setImageResource(R.drawable.right_sound_normal);
				}
			}
		}
	}

	/**
	 * 
	 * @ClassName: MessageLongClick
	 * @Function: 实现长按消息的点击事件.
	 *
	 */
	class MessageLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// changan() is called on the shared player first, then every tracked icon is reset to
			// idle, the same loop as stopPreviousImageAnimation.
			MediaPlayerRecordUtil.getInstance().changan();
			Set<Map.Entry<Integer, ImageView>> set = map.entrySet();
			for (Map.Entry<Integer, ImageView> me : set) {
				int flag = me.getKey();
				ImageView imageView = me.getValue();
				if (flag == 1) {
					imageView.setImageResource(R.drawable.left_sound_normal);
				} else if (flag == 2) {
					imageView.setImageResource(R.drawable.right_sound_normal);
				}
			}
			// The tag must be a Message; every layout method that registers this listener sets it
			// on the same view.
			Message message = (Message) v.getTag();
			presenter.setLongClickMessage(message);

			// Only SMS messages open a dialog: 5 when RepeatSendUtil says the message can be
			// copied, 9 otherwise; the presenter keeps the message for the dialog's actions.
			boolean issms = message.isSmsMessage();
			if (issms) {
				// 根据消息是否可复制弹出不同的对话框
				if (RepeatSendUtil.isAbleCopy(message)) {
					presenter.showDialog(5);
				} else {
					presenter.showDialog(9);
				}
			}
			// Returning false leaves the long press unconsumed, so Android may also deliver the
			// view's click when the finger lifts.
			return false;
		}
	}

	/**
	 * 
	 * @ClassName: RepeatSendMessage
	 * @Function: 实现重发功能.
	 *
	 */
	class RepeatSendMessage implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Message message = (Message) v.getTag();
			// A message whose own protocol is 32 is refused. Otherwise the session's numbers are
			// copied to an array and the protocol is derived again from the current send method,
			// so the resend may use a different protocol than the original had.
			if (message.getProtocol() != 32) {
				Session currentSession = presenter.getCurrentSession();
				// 获得当前群发消息的发送对象;
				List<String> numberlist = currentSession.getNumberList();
				int protal = getRepeatSendProtal(message);
				String numbers[] = new String[numberlist.size()];
				for (int i = 0; i < numberlist.size(); i++) {
					numbers[i] = numberlist.get(i);
				}
				// Sends only when a protocol was found and the presenter allows sending; otherwise
				// nothing happens beyond any toast already shown by getRepeatSendProtal.
				if (protal != -1 && presenter.isSendAbleOrNot()) {
					repeatSendMessage(numbers, protal, message);
				}
			} else {
				Toast.makeText(context, "定时消息无法重发", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class AttachMessageListenr implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message message = (Message) v.getTag();
			String attachMessage = message.getBody();
			// Only the path or URL part of the attachment body is handed to the presenter, which
			// opens it.
			String attachPath = AttachMessageUtil.getAttachMessagePathOrUrl(attachMessage);
			presenter.toAttachMessage(attachPath);
		}

	}

	/**
	 * 
	 * @ClassName: PlaySoundListener
	 * @Function: 实现播放功能的类，播放新语音前把上一个语音恢复正常图标.
	 *
	 */
	class PlaySoundListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// 处理前一个语音的动画
				stopPreviousImageAnimation();
				// 获取对象
				Message message = (Message) v.getTag();
				Integer position = (Integer) v.getTag(R.id.runsound);
				MessageItemViewHolder viewHodler = (MessageItemViewHolder) v.getTag(R.id.speechImageView);
				int playFlag;
				// playFlag matches the map keys: 1 for a received message, 2 for any other type.
				if (message.getType() == 1L) {
					playFlag = 1;
				} else {
					playFlag = 2;
				}
				// 记录当前播放的图标
				map.clear();
				// Cleared first so the map holds only this row's icon, the one the next play or
				// long press will reset.
				map.put(playFlag, viewHodler.MessageSoundImage);
				String path = message.getBody();
				// An SD card is required. An uncached URL only starts a download and does not
				// play, so a second tap is needed once the file is cached.
				if (AsyncLoadFileUtil.hasSdcard()) {
					if (AsyncLoadFileUtil.isHttpUrl(path)) {
						if (AsyncLoadFileUtil.getInstance().checkLocalHashFile(path)) {
							AppLog.v(TAG, "播放上传语音");
							MediaPlayerRecordUtil.getInstance().playFile(position,
									AsyncLoadFileUtil.urlToFileAbsolutePath(path), viewHodler.MessageSoundImage, playFlag);
						} else {
							AppLog.v(TAG, "下载语音");
							DownAndUpServerFile.getInstance().executeDownFile(path);
						}
					} else if (AsyncLoadFileUtil.isJHPath(path)) {
						AppLog.v(TAG, "播放本地语音");

						MediaPlayerRecordUtil.getInstance().playFile(position, path, viewHodler.MessageSoundImage,
								playFlag);
					} else {
						AppLog.v(TAG, "无类型语音");
					}
				} else {
					Toast.makeText(context, "无sd卡", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any failure, such as a missing or wrong tag, ends in a toast instead of a crash.
				e.printStackTrace();
				AppLog.v(TAG, e.toString());
				Toast.makeText(context, "文件播放出现异常", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * 
	 * @ClassName: ClockClick
	 * @Function: 查看本地定时消息.
	 */
	class ClockClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Message timingMessage = (Message) v.getTag();
			// Failed timed messages cannot be edited and sent ones only log; any other state hands
			// the message to the presenter and opens dialog 8.
			if (timingMessage.getType() == 5L) {
				Toast.makeText(context, "发送失败信息无法修改定时", Toast.LENGTH_SHORT).show();
			} else if (timingMessage.getType() == 2L) {
				AppLog.v(TAG, "定时消息已发送");
			} else {
				presenter.setTimingMessage(timingMessage);
				presenter.showDialog(8);
			}
		}
	}

	/**
	 * 
	 * @ClassName: PictureView
	 * @Function: 查看本地图片的事件实现.
	 *
	 */
	class PictureView implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only a cached URL picture or a local path produces a file; an uncached URL does
			// nothing on tap and starts no download.
			if (AsyncLoadFileUtil.hasSdcard()) {
				Message message = (Message) v.getTag();
				String srcUrl = message.getBody();
				AppLog.v(TAG, "点击的图片路径为：" + srcUrl);
				File path = null;
				boolean pictureflag = false;
				if (AsyncLoadFileUtil.getInstance().isHttpUrl(srcUrl)) {

					pictureflag = AsyncLoadFileUtil.checkLocalHashFile(srcUrl);
					if (pictureflag) {
						path = AsyncLoadFileUtil.getAndDownLocalHashFile(srcUrl);
					}
				} else {

					if (AsyncLoadFileUtil.getInstance().isJHPath(srcUrl)) {
						AppLog.v(TAG, "点击发送图片内容为本地图片：" + srcUrl);
						path = new File(srcUrl);
						if (path.exists()) {

						}
					}

				}
				if (null != path) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(path), "image/*");
					context.startActivity(intent);
				}
			} else {
				Toast.makeText(context, "无SD卡！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 
	 * @ClassName: CardViewClick
	 * @Function: 实现发送的名片点击事件，进入名片查看.
	 *
	 */
	class CardViewClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (AsyncLoadFileUtil.hasSdcard()) {
				AppLog.v(TAG, "有sd卡");
				File cardfile = null;
				Message cardMessage = (Message) v.getTag();
				String cardsrc = cardMessage.getBody();
				// An uncached URL starts a download and leaves cardfile null, so the JosnToCard
				// result decides whether anything opens.
				if (AsyncLoadFileUtil.isHttpUrl(cardsrc)) {
					AppLog.v(TAG, "为上传名片");
					boolean flag = AsyncLoadFileUtil.getInstance().checkLocalHashFile(cardsrc);
					if (flag) {
						AppLog.v(TAG, "发送的名片为网址：" + cardsrc);
						cardfile = AsyncLoadFileUtil.getInstance().getAndDownLocalHashFile(cardsrc);
					} else {
						DownAndUpServerFile.getInstance().executeDownFile(cardsrc);
					}
				} else if (AsyncLoadFileUtil.isJHPath(cardsrc)) {
					AppLog.v(TAG, "为本地名片");
					cardfile = new File(cardsrc);
				}
				ExtendsCardBean cardbean = CardUtil.JosnToCard(cardfile);
				// 名片尚未下载或无法解析时不打开
				if (cardbean == null) {
					return;
				}
				// The parsed card's fields are copied one by one into the bean the contact editor
				// receives.
				ContactCardBean bean = new ContactCardBean();
				bean.setAddress(cardbean.getAddress());
				bean.setCompany(cardbean.getCompany());
				bean.setDuty(cardbean.getDuty());
				bean.setMails(cardbean.getMails());
				bean.setName(cardbean.getName());
				bean.setPhones(cardbean.getPhones());
				bean.setIms(cardbean.getIms());
				// A non-empty portrait string is decoded from hex into the thumbnail bytes; empty
				// or null gives no thumbnail, since TextUtils.isEmpty treats both alike.
				if (TextUtils.isEmpty(cardbean.getPotrait())) {
					AppLog.v(TAG, "无头像");
					bean.setHeadthumbByteArray(null);
				} else {
					AppLog.v(TAG, "头像" + cardbean.getPotrait());
					byte[] headArray = CardUtil.hexString2Bytes(cardbean.getPotrait());
					bean.setHeadthumbByteArray(headArray);
				}
				Intent intent = new Intent();
				// putExtra with an object requires ContactCardBean to be Serializable or
				// Parcelable; the editor reads it under "detailes".
				intent.putExtra("detailes", bean);
				intent.putExtra("selectAddContact", 2);
				intent.setClass(context, EditOrNewContactCardActivity.class);
				context.startActivity(intent);
			} else {
				// Without an SD card no card file is read and only the warning is shown.
				ToastUtil.showShort(context.getString(R.string.warning_no_sdcard));
			}

		}

	}
}
