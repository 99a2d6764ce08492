/*
 * Shows a list of Message objects as chat rows in a ListView, inflating one of four row layouts
 * (text, image, card, sound) by message kind and then filling the row through a kind-specific
 * layout method. getView reuses the MessageItemViewHolder kept in a recycled row's tag, hands it
 * to MessageItemCreater, writes the address and time header, then dispatches through
 * getMessageView. A message body is either an HTTP URL or a local path; for URLs a locally cached
 * hashed file is used when present, and otherwise a download is started. Binding stores paths,
 * files, positions and holders in view tags, which the inner click listeners read back to open an
 * image viewer, the contact card editor or the attachment screen, or to play a voice file. Which
 * voice row shows the playing animation depends on the "position" value in the "mediaplayer"
 * preferences and on MediaPlayerRecordUtil's playing flag.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contactmgn.ui.card.EditOrNewContactCardActivity;
import com.jh.freesms.message.activity.AttachMessageActivity;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;
import com.jh.freesms.message.utils.MessageDateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 短信session会话adapter
 */
public class AttachMessageAdapter extends BaseAdapter {

	/** 记录列表 */
	private List<Message> listMessages;
	private LayoutInflater inflater;
	private MessageDateUtils dateUtil;
	private Activity context;
	/**
	 * Starts at MESSAGET_YPE (3) and is only read or written through getMessageType and
	 * switchListItem; the local of the same name in getView shadows it.
	 */
	private int messageType = MESSAGET_YPE;	//消息的具体类型
	private AttachMessageListenr attachMessageListener;	//消息附件监听器
	private SessionNewPresenter presenter;
	private PictureView pictureView;	//图片监听
	private CardViewClick cardViewClick;	//名片监听
	private PlaySoundListener playSoundListener;	//音频播放监听器
	/**
	 * Passed to MessageItemCreater on every bind; PlaySoundListener resets every entry to the idle
	 * sound icon before starting a new playback.
	 */
	private List<ImageView> images;	//正在播放语音的图片view
	/**
	 * The int under "position" (default 0) is compared with a row's position to decide whether
	 * that voice row is drawn as playing.
	 */
	private SharedPreferences sp;

	private static final int MESSAGET_YPE = 3;	//消息类型
	/**
	 * getItemViewType only returns 1 to 4, which stays below this count; ListView requires every
	 * view type to be less than getViewTypeCount.
	 */
	private static final int LAYOUTCOUNT = 5;	//目前消息的布局个数
	private static final int REQUEST_CODE = 100;	//跳转的requestcode值
	private static final String TAG = "AttachMessageActivity";
	/**
	 * WEIGHT_1 to WEIGHT_3 feed the voice bubble width calculation in setSpeechWeight.
	 */
	private static final int WEIGHT_1 = 30;
	private static final int WEIGHT_2 = 100;
	private static final int WEIGHT_3 = 1000;	// 语音时间权重基数
	/**
	 * Used only by getSpeechTime and createMediaPlayer to measure durations, never for playback.
	 */
	private MediaPlayer mediaPlayer = null;


	/**
	 * The Activity is kept, not just a Context, because the attachment listener calls
	 * startActivityForResult on it.
	 */
	public AttachMessageAdapter(Activity context, List<Message> listMessages) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listMessages = listMessages;
		dateUtil = new MessageDateUtils();
		attachMessageListener = new AttachMessageListenr();
		presenter = new SessionNewPresenter();
		presenter.setActivity(context);
		pictureView = new PictureView();
		cardViewClick = new CardViewClick();
		playSoundListener = new PlaySoundListener();
		images = new ArrayList<ImageView>();
		sp = context.getSharedPreferences("mediaplayer", 0);
	}

	/**
	 * 获取消息总条数量
	 */
	@Override
	public int getCount() {

		return listMessages.size();
	}

	/**
	 * 获得指定私信
	 */
	@Override
	public Object getItem(int position) {
		return listMessages.get(position);
	}

	/**
	 * 获取消息ID
	 */
	@Override
	public long getItemId(int position) {
		// The id is the list position, so an id names a different message once the list is
		// changed.
		return position;
	}

	//视图类型
	public int getViewTypeCount() {
		return LAYOUTCOUNT;
	}

	public int getMessageType(){
		return messageType;
	}

	public void switchListItem(int itemtype) {
		messageType = itemtype;
	}
	
	//根据消息类型来控制视图类型
	public int getItemViewType(int position) {
		// Maps the message kind to a row layout: kinds 1 to 4 keep their own number, phone kind 6
		// shares the sound layout 4, and timing kind 7, attachment kind 8 and any unknown kind use
		// text layout 1. For example, kind 6 gives 4, so getView inflates
		// message_list_item_sound2.
		int type;
		switch(MessageItemCreater.getMessageType(listMessages.get(position))){
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		case 6:
			type = 4;
			break;
		case 8:
			type = 1;
			break;
		case 7:
			type = 1;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		final int type = getItemViewType(position);
		MessageItemViewHolder sessionHolder = null ;
		// Inflates only when there is no recycled row; ListView only hands back a convertView of
		// the same view type, so a tagged holder matches the layout. Because type is always 1 to
		// 4, one case always sets v.
		if ( v == null) {
			sessionHolder = new MessageItemViewHolder();
			
			switch (type) {
			case 1:
				v = inflater.inflate(R.layout.message_list_item_text, null);
				break;
			case 2:
				v = inflater.inflate(R.layout.message_list_item_image, null);
				break;
			case 3:
				v = inflater.inflate(R.layout.message_list_item_card, null);
				break;
			case 4:
				v = inflater.inflate(R.layout.message_list_item_sound2, null);
				break;
			default:
				break;
			}
			
			// Looks up the holder's child views for this layout type before the holder is stored
			// as the row's tag.
			MessageItemCreater.messageItemCreateViewHolder(sessionHolder, v, type);
			
			v.setTag(sessionHolder);

		} else {
			sessionHolder = (MessageItemViewHolder) v.getTag();
		}
		
		Message message = listMessages.get(position);
		
		// Runs on every bind, for new and recycled rows alike, before the kind-specific binding
		// below.
		MessageItemCreater.changeViewHolderByAttachMessage(images, sessionHolder, message, false, type);

		// setOldTime must come first, because getShowTime formats the time stored here.
		dateUtil.setOldTime(message.getDate());//时间系列
		sessionHolder.messageItemViewHead.setVisibility(View.VISIBLE);
		String mess = message.getAddress();
		//头部时间设置以及联系人的显示
		sessionHolder.messageItemViewHead.setText(mess+"\r\n"+dateUtil.getShowTime());
		
		// Uses the raw kind rather than the view type, because kinds 6, 7 and 8 share layouts but
		// need different binding.
		int messageType = MessageItemCreater.getMessageType(listMessages.get(position));
		getMessageView(position, sessionHolder, messageType);
		
		return v;
	}

	
	/**
	 * Kinds not listed here, such as 5, leave the row with only its header and whatever
	 * MessageItemCreater set.
	 */
	public void getMessageView(int position, MessageItemViewHolder viewHolder ,int messagetype ){
		Message message = (Message) listMessages.get(position);
		switch(messagetype){
		case 1:
			setSendMessageTextLayout(message, viewHolder, messagetype);
			break;
		case 8:
			setSendMessageAttachLayout(message, viewHolder, messagetype);
			break;
		case 2:
			setMessagePictureLayout(message, viewHolder, messagetype);
			break;
		case 3:
			setCardLayout(message, viewHolder, messagetype);
			break;
		case 4:
			sendSpeechLayout(position, message, viewHolder, messagetype);
			break;
		case 6:
			telePhoneMessageLayout(message, viewHolder, messagetype);
			break;
		case 7:
			timingMessageLayout(message, viewHolder, messagetype);
			break;
		default:
			break;
		}
	}
	
	//附件消息类型
	public void setSendMessageAttachLayout(Message message,MessageItemViewHolder viewHolder,int messagetype){
		viewHolder.messageItemViewResend.setVisibility(View.GONE);
		viewHolder.messageItemContentText
				.setBackgroundResource(R.drawable.message_chat_left_clocktext);
		
		String attachMessage = message.getBody();
		String attachContent = AttachMessageUtil.getAttachMessageText(attachMessage);
		SpannableString attachSpannable = ExpressionUtil.getExpressionString(context, attachContent);
		// Falls back to the plain text when ExpressionUtil returns no spannable.
		if(attachSpannable != null){
			viewHolder.MessgaeItemContentTextBody.setText(attachSpannable);
		}else{
			viewHolder.MessgaeItemContentTextBody.setText(attachContent);
		}
		viewHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
		viewHolder.MessageItemContentTextImage
				.setImageResource(R.drawable.attach_message);
		
		viewHolder.messageItemContentText.setTag(AttachMessageUtil.getAttachMessagePathOrUrl(attachMessage));
		
		viewHolder.messageItemContentText.setOnClickListener(attachMessageListener);
		
	}
	
	//TEXT类型
	public void setSendMessageTextLayout(Message message,MessageItemViewHolder viewHolder,int messagetype){
				viewHolder.messageItemViewResend.setVisibility(View.GONE);
				viewHolder.messageItemContentText
						.setBackgroundResource(R.drawable.message_chat_left_clocktext);
				//发送的文本内容
				String messgeContent = message.getBody();
				viewHolder.MessageItemContentTextImage
						.setVisibility(View.GONE);
				SpannableString spannable = ExpressionUtil.getExpressionString(context, messgeContent);
				if(spannable != null){
					viewHolder.MessgaeItemContentTextBody.setText(spannable);
				}else{
					viewHolder.MessgaeItemContentTextBody.setText(messgeContent);
				}
	}
	
	//PICTURE类型
	public void setMessagePictureLayout(Message message,MessageItemViewHolder viewHolder,int messagetype){
				// Shows a placeholder, starts an async load in mode 1 and wires the click only
				// when a local File is known. For a URL, that means only when its hashed copy is
				// already cached.
				viewHolder.messageItemViewResend.setVisibility(View.GONE);
				//图片的内容可以多样的
				String srcUrl = message.getBody();
				viewHolder.messageItemContentImgind
						.setImageResource(R.drawable.message_chat_picture_background);
				// 异步加载图片
				boolean pictureflag;
				AsyncLoadFileUtil.getInstance().showImage(srcUrl,
						viewHolder.messageItemContentImgind,
						1);
				viewHolder.messageItemContentImgind
						.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (AsyncLoadFileUtil.isHttpUrl(srcUrl)) {
					pictureflag = AsyncLoadFileUtil
							.checkLocalHashFile(srcUrl); // 判断本地是否有该文件命名为url的文件
					if (pictureflag) {
						File path = AsyncLoadFileUtil
								.getAndDownLocalHashFile(srcUrl);
						AppLog.v(TAG, "发送图片内容为网址：" + srcUrl);
						viewHolder.message_item_content_img.setTag(path);
						viewHolder.message_item_content_img
								.setOnClickListener(pictureView);
					}

				} else if (AsyncLoadFileUtil.isJHPath(srcUrl)) {
					AppLog.v(TAG, "发送图片内容为本地图片：" + srcUrl);
					File path = new File(srcUrl);
					viewHolder.message_item_content_img.setTag(path);
					viewHolder.message_item_content_img
							.setOnClickListener(pictureView);
				}
	}
	
	//CARD类型
	public void setCardLayout(Message message,	MessageItemViewHolder viewHolder,int messagetype){
				viewHolder.messageItemViewResend.setVisibility(View.GONE);
				viewHolder.messageItemContentCard
						.setBackgroundResource(R.drawable.message_bubble_card_left);
				String cardsrc = message.getBody();
				if (AsyncLoadFileUtil.isHttpUrl(cardsrc)) {
					setHttpCard(message, viewHolder);
				} else if (AsyncLoadFileUtil.isJHPath(cardsrc)) {
					setLocalCard(message, viewHolder);
				}
	}
	
	//VOICE类型
	public void sendSpeechLayout(int position,Message message,MessageItemViewHolder viewHolder,int messagetype){
				viewHolder.messageItemViewResend
						.setVisibility(View.GONE);
				viewHolder.messageItemViewSound
						.setBackgroundResource(R.drawable.message_chat_left_speech);
				//音频的内容可以多样的
				String src = message.getBody();
				int time = MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(src);
				setSpeechWeight(message, viewHolder, time);
				//对语音的收发情况进行转换
				setSpeechByType(message, viewHolder);
				
				if (AsyncLoadFileUtil.isHttpUrl(src)) {
					AppLog.v(TAG, "是上传语音地址");
					setHttpSpeech(position, message, viewHolder);
				} else if (AsyncLoadFileUtil.isJHPath(src)) {
					setLocalSpeech(position, message, viewHolder);
				}
	}
	
	//SPEECH 
	//设置布局权重
	public void setSpeechWeight(Message message,MessageItemViewHolder viewHolder ,int time){
		LinearLayout.LayoutParams layoutInboxInd = (LinearLayout.LayoutParams) viewHolder.soundItemInboxInd
				.getLayoutParams();
		LinearLayout.LayoutParams layoutSound = (LinearLayout.LayoutParams) viewHolder.messageItemViewSound
				.getLayoutParams();
		//需要获取语音播放的时间来改变语音长度的权重
		AppLog.v(TAG,"setSpeechWeight"+"--time"+time);
		
		// Worked example: a time of 5000 gives delInd 5000/1000+30 = 35 and soundWeight 100-35 =
		// 65, so a longer clip gets a wider bubble. At 70000 or more, soundWeight reaches zero or
		// below.
		int delInd = time / WEIGHT_3 + WEIGHT_1;

		int soundWeight = WEIGHT_2 - delInd;
		viewHolder.soundItemDelInd.setVisibility(View.GONE);
		// INVISIBLE, unlike GONE, keeps the indicator in the layout, so its weight still takes up
		// space beside the bubble.
		viewHolder.soundItemInboxInd.setVisibility(View.INVISIBLE);
		//下面代码用于清除viewweight的多次更改
		layoutSound.weight = soundWeight;
		layoutInboxInd.weight = delInd;
	}
	
	//PHONE类型
	public void telePhoneMessageLayout(Message message, MessageItemViewHolder viewHolder, int messagetype){
		//消息内容的显示
			viewHolder.messageItemViewResend.setVisibility(View.GONE);
			viewHolder.messageItemViewSound.setBackgroundResource(R.drawable.message_chat_left_phone);
			String time = dateUtil.getCallTime(message.getDuration());
			viewHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
			viewHolder.MessageItemMin.setText(time);
	}
	
	//TIMMING类型
	public void timingMessageLayout(Message message, MessageItemViewHolder viewHolder, int messagetype){
				viewHolder.messageItemViewResend.setVisibility(View.GONE);
				viewHolder.messageItemContentText
						.setBackgroundResource(R.drawable.message_chat_left_clocktext);
				viewHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
				viewHolder.MessageItemContentTextImage.setImageResource(R.drawable.msg_content_ind_timer);
				
				String messgeCon = message.getBody();
				SpannableString spannable = ExpressionUtil.getExpressionString(context, messgeCon);
				if(spannable != null){
					viewHolder.MessgaeItemContentTextBody.setText(spannable);
				}else{
					viewHolder.MessgaeItemContentTextBody.setText(messgeCon);
				}
	}
	//上面的TEXT、CARD是用于正文显示的方法，这里的语音方法则是对传送状态的显示
	//根据语音的收发状态显示语音内容
	public void setSpeechByType(Message message,MessageItemViewHolder viewHolder){
		String src = message.getBody();
		if(message.getType() == 1L){
			if(AsyncLoadFileUtil.isHttpUrl(src)){//本地没有这些东西就需要去下载
				AsyncLoadFileUtil.getInstance().showImage(src, viewHolder.messageItemViewResend, 2);
			}
		
		}else if(message.getType() == 4L){
			AppLog.v(TAG,"语音消息的类型，正在发送中");
			viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
			viewHolder.messageItemViewResend.setImageResource(R.drawable.messageloading);
			AsyncLoadFileUtil.refreshTVAnimation(viewHolder.messageItemViewResend);
		}else if(message.getType() == 2L){//发送成功
			AppLog.v(TAG,"语音消息的类型，发送成功");
			viewHolder.messageItemViewResend.setVisibility(View.GONE);
		
		}
	}
	
	//网络语音文件显示
	public void setHttpSpeech(int position, Message message, MessageItemViewHolder viewHolder){
		String src = message.getBody();
		boolean speechflag = AsyncLoadFileUtil.checkLocalHashFile(src);
		if (speechflag) {
			viewHolder.messageItemViewSound
					.setTag(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
			viewHolder.messageItemViewSound
					.setTag(R.id.runsound, position);
			viewHolder.messageItemViewSound.setTag(R.id.speechImageView, viewHolder);
			viewHolder.messageItemViewSound
					.setOnClickListener(playSoundListener);

			// 获取语音文件的播放时间
			viewHolder.MessageItemMin
					.setText(getSpeechTime(AsyncLoadFileUtil
							.urlToFileAbsolutePath(src)));
			int backPosition = sp.getInt("position", 0);
			// The row is drawn as playing only when a playback is running and the stored position
			// equals this row's position.
			if(MediaPlayerRecordUtil.getInstance().idPlaying() && backPosition == position){
				viewHolder.MessageSoundImage
				.setImageResource(R.drawable.message_sound_left_palying);
				// The cast assumes the playing drawable is an AnimationDrawable.
				AnimationDrawable animationDrawable1 =(AnimationDrawable) viewHolder.MessageSoundImage.getDrawable();
				if(animationDrawable1 != null)
					animationDrawable1.start();
			}else{
				viewHolder.MessageSoundImage
					.setImageResource(R.drawable.left_sound_normal);
			}
		} else {
			AppLog.v(TAG, "本地无该文件，下载中");
			viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
			viewHolder.messageItemViewSound.setVisibility(View.GONE);
			viewHolder.MessageSoundImage.setVisibility(View.GONE);
			viewHolder.MessageItemMin.setText("下载中");
			viewHolder.messageItemViewResend
					.setImageResource(R.drawable.messageloading);
			AsyncLoadFileUtil.refreshTVAnimation(viewHolder.messageItemViewResend);
			DownAndUpServerFile.getInstance().executeDownFile(src);

		}
	}
	
	/**
	 * The click is wired only for type 2 (sent); the duration and idle or playing icon are shown
	 * for every type.
	 */
	public void setLocalSpeech(int position, Message message, MessageItemViewHolder viewHolder){
		String src = message.getBody();
		if(message.getType() == 2L){
			AppLog.v(TAG,"语音已发送");
			//语音文件已经发送成功
			viewHolder.messageItemViewResend.setVisibility(View.GONE);
			viewHolder.messageItemViewSound.setTag(src);
			viewHolder.messageItemViewSound
					.setTag(R.id.runsound, position);
			viewHolder.messageItemViewSound.setTag(R.id.speechImageView, viewHolder);
			viewHolder.messageItemViewSound
					.setOnClickListener(playSoundListener);
		}
			viewHolder.MessageItemMin.setText(getSpeechTime(src));
			int backPosition = sp.getInt("position", 0);
			if(MediaPlayerRecordUtil.getInstance().idPlaying() && backPosition == position){
				viewHolder.MessageSoundImage
				.setImageResource(R.drawable.message_sound_left_palying);
				AnimationDrawable animationDrawable1 =(AnimationDrawable) viewHolder.MessageSoundImage.getDrawable();
				if(animationDrawable1 != null)
					animationDrawable1.start();
			}else{
				viewHolder.MessageSoundImage
					.setImageResource(R.drawable.left_sound_normal);
			}
	}
	
	/**
	 * 获取语音的播放时间
	 * @param path : 需要获取的播放资源
	 * @return
	 */
	public String getSpeechTime(String path) {
		String speechTime = "";
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = createMediaPlayer(path);
			} else {
				mediaPlayer = createMediaPlayer(path);
			}
			mediaPlayer.prepare();
			int time = mediaPlayer.getDuration();

			speechTime = dateUtil.getSoundTime(time);
			mediaPlayer.release();
		} catch (IllegalStateException e) {
			AppLog.v(TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			AppLog.v(TAG, e.toString());
			e.printStackTrace();
		}
		return speechTime;
	}

	// 初始化MediaPlayer
	public MediaPlayer createMediaPlayer(String path) {
		File file = new File(path);
		mediaPlayer = new MediaPlayer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			mediaPlayer.setDataSource(fis.getFD());
		} catch (IllegalArgumentException e) {
			AppLog.v(TAG, e.toString());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mediaPlayer;
	}

	/**
	 * For a cached card URL, it parses the JSON file, shows the name when it is not empty and tags
	 * the File for CardViewClick. If no cached copy exists, it shows a failure label and starts a
	 * download.
	 */
	public void setHttpCard(Message message, MessageItemViewHolder viewholder) {
		String cardsrc = message.getBody();

		boolean flag = AsyncLoadFileUtil.checkLocalHashFile(cardsrc);

		if (flag) {
			AppLog.v(TAG, "发送的名片为网址：" + cardsrc);
			File cardfile = AsyncLoadFileUtil.getAndDownLocalHashFile(cardsrc);
			if (CardUtil.JosnToCard(cardfile) != null) {
				ExtendsCardBean cardbean = CardUtil.JosnToCard(cardfile);
				if (!TextUtils.isEmpty(cardbean.getName()))
					viewholder.MessageItemContentCardBody.setText(cardbean
							.getName());
				viewholder.MessageItemContentCardInd
						.setBackgroundResource(R.drawable.msg_content_ind_namecard);
				viewholder.messageItemContentCard.setTag(cardfile);
				viewholder.messageItemContentCard
						.setOnClickListener(cardViewClick);
			}
		} else {
			viewholder.MessageItemContentCardBody.setText("下载失败");
			viewholder.MessageItemContentCardInd
					.setBackgroundResource(R.drawable.msg_content_ind_namecard);
			DownAndUpServerFile.getInstance().executeDownFile(cardsrc);

		}
	}

	/**
	 * Unlike setHttpCard, this has no fallback: if the local file does not parse, the card bubble
	 * is left as it was.
	 */
	public void setLocalCard(Message message, MessageItemViewHolder viewholder) {
		String cardsrc = message.getBody();
		File localcard = new File(cardsrc);

		if (CardUtil.JosnToCard(localcard) != null) {
			ExtendsCardBean cardbean = CardUtil.JosnToCard(localcard);
			if (!TextUtils.isEmpty(cardbean.getName()))
				viewholder.MessageItemContentCardBody.setText(cardbean
						.getName());
			viewholder.MessageItemContentCardInd
					.setBackgroundResource(R.drawable.msg_content_ind_namecard);

			viewholder.messageItemContentCard.setTag(localcard);
			viewholder.messageItemContentCard.setOnClickListener(cardViewClick);
		}
	}

	
	//播放音语音事件监听
	class PlaySoundListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				for (ImageView image : images) {
					image.setImageResource(R.drawable.left_sound_normal);
				}
				String path = (String) v.getTag();
				int position = (Integer) v.getTag(R.id.runsound);	//获得点击音频的position
				MessageItemViewHolder viewHolder = (MessageItemViewHolder) v.getTag(R.id.speechImageView);
				MediaPlayerRecordUtil.getInstance().playFile(position,path,viewHolder.MessageSoundImage,1);
			}catch(NullPointerException e){
				e.printStackTrace();
				AppLog.v(TAG,e.toString());
				Toast.makeText(context, "文件播放出现异常", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Copies the parsed card field by field into a ContactCardBean and decodes the portrait hex
	 * string to bytes. It then opens EditOrNewContactCardActivity with extras "detailes" and
	 * "selectAddContact" = 2. A card that fails to parse causes a NullPointerException, which
	 * shows a toast.
	 */
	class CardViewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				File cardfile = (File) v.getTag();
				ExtendsCardBean cardbean = CardUtil.JosnToCard(cardfile);
				ContactCardBean bean = new ContactCardBean();
				bean.setAddress(cardbean.getAddress());
				bean.setCompany(cardbean.getCompany());
				bean.setDuty(cardbean.getDuty());
				bean.setMails(cardbean.getMails());
				bean.setName(cardbean.getName());
				bean.setPhones(cardbean.getPhones());
				bean.setIms(cardbean.getIms());
				
				
				if (!TextUtils.isEmpty(cardbean.getPotrait())) {
					byte[] headArray = CardUtil.hexString2Bytes(cardbean.getPotrait());
					bean.setHeadthumbByteArray(headArray);
				} else {
					bean.setHeadthumbByteArray(null);
				}
				Intent intent = new Intent();
				intent.putExtra("detailes", bean);
				intent.putExtra("selectAddContact",2);// 请求id
				intent.setClass(context, EditOrNewContactCardActivity.class);
				context.startActivity(intent);
			}catch(NullPointerException e){
				e.printStackTrace();
				Toast.makeText(context, "查看名片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class PictureView implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				File path = (File) v.getTag();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(path), "image/*");
				context.startActivity(intent);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects the clicked view's tag to be a Message. Type 5 only shows a toast; any other type is
	 * stored on the presenter, and dialog 8 is shown on the hosting SessionListView.
	 */
	class ClockClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message timingMessage = (Message) v.getTag();
			try{
				if(timingMessage.getType() == 5L){
					Toast.makeText(context, "发送失败信息无法修改定时", Toast.LENGTH_SHORT).show();
				}else{
					presenter.setTimingMessage(timingMessage);
					((SessionListView)context).showDialog(8);
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 附件消息类型监听
	 */
	class AttachMessageListenr implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				//此tag的内容为该文件的地址
				String attachPath = (String) v.getTag();	//获取附件地址
				if(!TextUtils.isEmpty(attachPath)){
					if(!AsyncLoadFileUtil.isJHPath(attachPath)){	//不是我网内部地址
						AsyncLoadFileUtil.getInstance();
						AsyncLoadFileUtil.getAndDownLocalHashFile(attachPath);
					}
				}
				Intent intent = new Intent(context,AttachMessageActivity.class);
				intent.putExtra("ATTACH_URL_KEY", attachPath);
				intent.putExtra("isFirstStart", false);
				context.startActivityForResult(intent, REQUEST_CODE);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		
	}
}
