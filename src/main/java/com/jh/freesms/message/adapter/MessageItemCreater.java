/*
 * Binds message rows in a chat-style list through static helpers that work on a
 * MessageItemViewHolder. messageItemCreateViewHolder looks up a row's child views once and stores
 * the holder as the view's tag, and the other helpers need a holder filled this way because they
 * read its fields without null checks. updateViewHolderByTimeAndType builds the header text, while
 * changeViewHolderByMessage and changeViewHolderByAttachMessage set the bubble's side and the
 * selection checkbox. getMessageType turns a message's protocol code into a small display type,
 * and selection state is read from the shared set in MessageAdapter.
 */
package com.jh.freesms.message.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.framework.Message;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MessageItemCreater {
	/**
	 * True when the message is in MessageAdapter's shared isSelectedMessage collection, as decided
	 * by that collection's contains.
	 */
	public static boolean getIsSelected(Message message) {
		return MessageAdapter.isSelectedMessage.contains(message);
	}
	/**
	 * Run once per inflated row before any update helper. Several containers are forced visible so
	 * a fresh row starts with each content section shown.
	 */
	public static void messageItemCreateViewHolder(MessageItemViewHolder holder, View view,int messageType)
	{
		holder.messageItemViewHead = (TextView) view.findViewById(R.id.message_item_view_head);
		holder.messageItemViewHead.setVisibility(View.VISIBLE);
		holder.messageItemViewBody = (RelativeLayout) view.findViewById(R.id.message_item_view_body);
		holder.messageItemViewSelect = (CheckBox)view.findViewById(R.id.message_item_view_select);
		holder.messageItemViewContent = (RelativeLayout) view.findViewById(R.id.message_item_view_content);
		holder.messageItemViewContent.setVisibility(View.VISIBLE);
		holder.messageItemBodyContent = (RelativeLayout) view.findViewById(R.id.message_item_body_content);
		holder.messageItemBodyContent.setVisibility(View.VISIBLE);
		holder.messageItemViewResend = (ImageView) view.findViewById(R.id.message_item_view_resend);
		//创建文本类型
		holder.messageItemContentText = (RelativeLayout) view.findViewById(R.id.message_item_content_text);
		holder.messageItemContentText.setVisibility(View.VISIBLE);
		holder.MessgaeItemContentTextBody = (TextView) view.findViewById(R.id.message_item_content_text_body);
		//设置图片
		holder.MessageItemContentTextImage = (ImageView) view.findViewById(R.id.message_item_content_text_img);
		//创建图片类型
		holder.message_item_content_img = (RelativeLayout) view.findViewById(R.id.message_item_content_img);
		holder.message_item_content_img.setVisibility(View.VISIBLE);
		holder.messageItemContentImgind = (ImageView) view.findViewById(R.id.message_item_content_img_ind);
		//创建音频类型 
		holder.messageItemViewSound = (RelativeLayout) view.findViewById(R.id.snd_item_len_ind);
		holder.messageItemViewSound.setVisibility(View.VISIBLE);
		//音频时间
		holder.MessageItemMin = (TextView) view.findViewById(R.id.min);
		//音频图标动画
		holder.MessageSoundImage = (ImageView) view.findViewById(R.id.runsound);
		//卡片类型 按钮类型
		holder.messageItemContentCard = (RelativeLayout) view.findViewById(R.id.message_item_content_card);
		holder.messageItemContentCard.setVisibility(View.VISIBLE);
		//卡片类型图片地址
		holder.MessageItemContentCardInd = (ImageView) view.findViewById(R.id.message_item_content_card_ind);
		//卡片类型标题
		holder.MessageItemContentCardCaption = (TextView) view.findViewById(R.id.message_item_content_card_caption);
		//卡片类型内容
		holder.MessageItemContentCardBody = (TextView) view.findViewById(R.id.message_item_content_card_body);
		//语音、通话的指示区
		holder.soundItemInboxInd = (RelativeLayout) view.findViewById(R.id.sound_item_inbox_ind);
		holder.soundItemDelInd = (RelativeLayout) view.findViewById(R.id.sound_item_del_ind);
		holder.messageInboxFail = (ImageView) view.findViewById(R.id.message_inbox_fail);
		holder.messageItemViewBlank = (LinearLayout) view.findViewById(R.id.message_item_view_blank);
		// Keeping the holder as the view's plain tag lets a recycled row get it back with getTag
		// instead of repeating these lookups.
		view.setTag(holder);
	}
	/**
	 * Maps an SMS message's protocol code to a display type using the groups below; an SMS
	 * protocol not listed keeps the default 1, and every non-SMS message gets 6. Example: protocol
	 * 33 gives 2, protocol 27 gives 8, protocol 50 gives 1.
	 */
	public static int getMessageType(Message message){
		int getType = message.getProtocol();
		int type=1;
		if(message.isSmsMessage()){
			if(getType==21||
					getType==11||
					getType==31||
					getType==36||
					getType==0)
			{
				type = 1;
			}
			else if(getType==23||
					getType==33)
			{
				type = 2;
			}
			else if(getType==22||
					getType==35)
			{
				type = 3;
			}
			else if(getType==24||
					getType==34)
			{
				type = 4;
			}
			else if(getType==27||
					getType==26||
					getType==28)
			{
				type = 8;
			}
			else if(getType==32||
					getType==32)
			{
				type = 7;
			}
		}else{
			type = 6;
		}
		return type;
	}
	/**
	 * 根据时间、类型 更新控件状态
	 * */
	public static void updateViewHolderByTimeAndType(MessageItemViewHolder holder,long lastTime,long nowTime,int lastType,int nowType)
	{
		String strTime="";
		
		// A line break starts the header when the type differs from the previous row or there is
		// no previous row (lastType -1); nowType -1 never adds one.
		if(nowType!=-1&&(lastType!=nowType||lastType==-1))
		{
			strTime+="\r\n";
		}
		// The date-time is added when more than one minute (60000 ms) has passed since the
		// previous message, or lastTime is -1 for the first row. Example: lastTime 100000 and
		// nowTime 130000 with the same type add nothing, so the header is hidden; nowTime 170000
		// shows the date.
		if(nowTime-lastTime>1000*60||lastTime==-1){
			strTime+=DateFormat.getDateTimeInstance().format(new Date(nowTime));
		}
		// strTime still points at the initial empty literal only when neither step appended text,
		// because each += makes a new string; this reference check therefore tells whether a
		// header is needed.
		if(strTime!="")
		{
			holder.messageItemViewHead.setText(strTime);
			holder.messageItemViewHead.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.messageItemViewHead.setVisibility(View.GONE); 
		}
	}
	public static void changeViewHolderByMessage(
			MessageItemViewHolder holder, Message message,
			boolean isSelectState) {
		LayoutParams messageItemViewBodyLp = (LayoutParams) holder.messageItemViewBody
				.getLayoutParams();

		LayoutParams messageItemViewContentLp = (LayoutParams) holder.messageItemViewContent
				.getLayoutParams();
			// Types 1 and 3 sit on the left with no resend icon; every other type sits on the
			// right with the resend icon shown. These layout params belong to a recycled row and
			// are edited in place, so each branch clears the opposite alignment with addRule(verb,
			// 0); otherwise a row reused from the other side would keep both rules.
			if (message.getType() == 1||message.getType()==3) {
				holder.messageItemViewResend.setVisibility(View.GONE);
				messageItemViewContentLp.addRule(
						RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				messageItemViewContentLp
						.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				messageItemViewContentLp
						.addRule(RelativeLayout.RIGHT_OF, R.id.message_item_view_select);
				holder.messageItemViewContent.setGravity(Gravity.LEFT);
				// The checkbox shows only in selection mode and its check is reset from the shared
				// selection set, so a recycled row does not keep the previous message's check.
				if (isSelectState) {
					holder.messageItemViewSelect.setVisibility(View.VISIBLE);
					holder.messageItemViewSelect
							.setChecked(getIsSelected(message));
				} else {

					holder.messageItemViewSelect.setVisibility(View.GONE);
				}
			} else {
				holder.messageItemViewResend.setVisibility(View.VISIBLE);
				messageItemViewContentLp.addRule(
						RelativeLayout.ALIGN_PARENT_LEFT, 0);
				messageItemViewContentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				messageItemViewContentLp
						.addRule(RelativeLayout.RIGHT_OF, R.id.message_item_view_select);
				if (isSelectState) {
					holder.messageItemViewSelect.setVisibility(View.VISIBLE);
					holder.messageItemViewSelect
							.setChecked(getIsSelected(message));
				} else {

					holder.messageItemViewSelect.setVisibility(View.GONE);
				}
				holder.messageItemViewContent.setGravity(Gravity.RIGHT);
			}
	}
	/**
	 * Attachment rows always go on the left, ending at the blank spacer, with no resend icon,
	 * whatever the message's own type. attachTheType 2 adds a 20 px left margin to the image
	 * indicator (setMargins takes pixels), and attachTheType 4 appends the sound icon to the
	 * caller's list on each bind.
	 */
	public static void changeViewHolderByAttachMessage(List<ImageView> list,MessageItemViewHolder holder, Message message,
			boolean isSelectState,int attachTheType) {
		LayoutParams messageItemViewSelectLp = (LayoutParams) holder.messageItemViewSelect
				.getLayoutParams();
		LayoutParams messageItemViewHeadLp = (LayoutParams) holder.messageItemViewHead
				.getLayoutParams();
		LayoutParams messageItemViewBodyLp = (LayoutParams) holder.messageItemViewBody
				.getLayoutParams();
		LayoutParams messageItemViewContentLp = (LayoutParams) holder.messageItemViewContent
				.getLayoutParams();
		// Outside selection mode the body and header are pinned to the parent's left edge; in
		// selection mode the body's left rule is cleared.
		if (isSelectState) {
			holder.messageItemViewSelect.setVisibility(View.VISIBLE);
			holder.messageItemViewSelect.setChecked(getIsSelected(message));
			messageItemViewBodyLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}else{
			holder.messageItemViewSelect.setVisibility(View.GONE);
			messageItemViewBodyLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			messageItemViewHeadLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		holder.messageItemViewSelect.setVisibility(isSelectState ? View.VISIBLE : View.GONE);
		holder.messageItemViewResend.setVisibility(View.GONE);
		// Content alignment is reset on every bind, clearing the right-side and RIGHT_OF rules a
		// recycled row may carry from changeViewHolderByMessage.
		messageItemViewContentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		messageItemViewContentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		messageItemViewContentLp.addRule(RelativeLayout.RIGHT_OF, 0);
		messageItemViewContentLp.addRule(RelativeLayout.LEFT_OF,R.id.message_item_view_blank);
		messageItemViewHeadLp.setMargins(20, 0, 0, 0);
		if(attachTheType == 2)
		{
			LayoutParams messageItemContentImgindLp = (LayoutParams) holder.messageItemContentImgind
					.getLayoutParams();
			messageItemContentImgindLp.setMargins(20, 0, 0, 0);
		}
		holder.messageItemViewHead.setGravity(Gravity.LEFT);
		holder.messageItemViewContent.setGravity(Gravity.LEFT);
		//收集音频播放图标
		if(attachTheType == 4)
		{
			list.add(holder.MessageSoundImage);
		}
	}
	
	public static void updateViewHolderByMessageText(MessageItemViewHolder holder,Message message)
	{
		int type = getMessageType(message);
		switch(type)
		{
		case 1:;break;
		case 2:;break;
		case 3:;break;
		case 4:;break;
		case 5:;break;
		case 6:;break;
		case 7:;break;
		case 8:;break;
		default:;
		}
	}
	public static void updateViewHolderByMessageSound(MessageItemViewHolder holder,Message message)
	{
		int type = getMessageType(message);
		switch(type)
		{
		case 1:;break;
		case 2:;break;
		case 3:;break;
		case 4:;break;
		case 5:;break;
		case 6:;break;
		case 7:;break;
		case 8:;break;
		default:;
		}
	}
	public static void updateViewHolderByMessageImage(MessageItemViewHolder holder,Message message)
	{
	}
	public static void updateViewHolderByMessageCard(MessageItemViewHolder holder,Message message)
	{
	}
}
