/*
 * Holds direct references to a message row's child views so binding code can change them without
 * repeated findViewById calls; messageItemCreateViewHolder fills the fields and stores the holder
 * as the row's tag, and the other MessageItemCreater helpers read and edit them.
 */
package com.jh.freesms.message.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 显示控件相关
 * */
public class MessageItemViewHolder {
	
	/**
	 * 头部控件
	 * 消息未选择时显示短信时间
	 * 选择时显示类型 --例如图文 等
	 * */
	public TextView messageItemViewHead;
	/**
	 * Body container whose RelativeLayout rules changeViewHolderByAttachMessage edits.
	 */
	public RelativeLayout messageItemViewBody;
	/**
	 * Selection checkbox, shown only in selection mode and checked from MessageAdapter's shared
	 * selection set.
	 */
	public CheckBox messageItemViewSelect;
	public RelativeLayout messageItemViewContent;
	public RelativeLayout messageItemBodyContent;
	public ImageView messageItemViewResend;
	//文本类型
	public RelativeLayout messageItemContentText;
	//文本内容
	public TextView MessgaeItemContentTextBody;
	public android.widget.ImageView MessageItemContentTextImage;
	//图片类型
	public RelativeLayout message_item_content_img;
	//logo
	public ImageView messageItemContentImgind;
	//音频类型
	public RelativeLayout messageItemViewSound;
	//音频时间
	public TextView MessageItemMin;
	//音频正在播放
	public ImageView MessageSoundImage;
	//卡片类型 按钮类型
	public RelativeLayout messageItemContentCard;
	//卡片类型图片地址
	public ImageView MessageItemContentCardInd;
	//卡片类型标题
	public TextView MessageItemContentCardCaption;
	//卡片类型内容
	public TextView MessageItemContentCardBody;
	
	//短信重新发送
	public ImageView messageInboxFail;
	//声音未读
	public RelativeLayout soundItemInboxInd;
	//声音删除
	public RelativeLayout soundItemDelInd;
	//控制字体间距
	public LinearLayout messageItemViewBlank;
	//控制重新发送图标显示
	public ImageView messageItemBtnResend;
}
