/*
 * Binds a chat-style message list to a ListView. Each Message is drawn into a recycled row whose
 * holder MessageItemCreater builds, and getView then chooses a content area (text, picture, card,
 * voice or call) and a left or right bubble from the message's type and protocol. Voice clips and
 * cards that exist only as URLs are fetched through DownAndUpServerFile. The shared downingList
 * stops repeat fetches of the same URL, and a finished download calls notifyDataSetChanged so the
 * row is rebound from the local copy. Each click listener is a single shared instance that reads
 * its Message from the clicked view's tag, and a static list holds messages picked for
 * multi-delete.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.download.DownloadListener;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contactmgn.ui.card.EditOrNewContactCardActivity;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.AudiaPlayer;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;
import com.jh.freesms.message.utils.MessageDateUtils;
import com.jh.freesms.message.utils.MessageTypeConstans;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.RepeatSendUtil;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.MessageSend;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 短信列表适配器
 */
public class MessageAdapter extends BaseAdapter {

    
    public final static   int LAYOUTCOUNT    =  5;                // 自定义布局类型
    /**
     * Row type codes that getItemViewType returns and getMessageView switches on. The same codes
     * also serve as page modes: they are stored in messageType and tested by chexBoxVisible.
     */
    public static final int SENDSPEECH = 4;                             // 发送语音
    public static final int SENDMESSAGETEXT = 1; 
    public static final int SENDCARDONLINE = 3; 
    public static final int SENDMESSAGEPICTURE = 2;                     //发送图片
    
    public static final int TIMERMESSAGE   = 7;
    public static final int SENDPHONE = 6;                              //发送电话消息
    public static final int SENDMESSAGEATTACH = 8;                      //发送附加消息
    
    
    public static final int MESSAGE_FROM_MYSELF = 1;                    // 当前显示消息来自于自己
    public static final int MESSAGE_FROM_OTHER = 0;                     // 当前显示消息来自于其他联系人
    private Activity context;                                           // 上下文
    private List<Message> listMessage;                                  // 短信列表
    private LayoutInflater inflater;                                    // 
    /**
     * Page mode, compared against the row type codes in chexBoxVisible. The default SENDCARDONLINE
     * makes chexBoxVisible return false, so clicks work until setMessagePageStatus changes the
     * mode.
     */
    private int messageType = SENDCARDONLINE;                           //标记该界面查看模式
    public static final String TAG = "MessageListViewAdapter";                 // 日志标记
    /**
     * MessageLongClick offers different dialogs for singlePage and muiltPage. With any other value
     * a long press only stops playback and consumes the event.
     */
    private MessageTypeConstans.PageType  pageType;                     //判断是群发界面还是聊天界面
    
    private ReSendListener resendlistener;                           //消息重发接口
    /**
     * One formatter is shared by all rows. getView sets its reference time with setOldTime just
     * before calling getShowTime, so those two calls must stay together and in that order.
     */
    private MessageDateUtils dateUtil;                                  //   时间
    /**
     * These listener objects are created once in the constructor and shared by every row. Each
     * reads its Message from the tag of the view it fires on, so the layout methods must set that
     * tag whenever they attach one.
     */
    private AttachMessageListenr attachMessageListener;
    private PictureView pictureView;
    private CardViewClick cardViewClick;
    private PlaySoundListener playSoundListener;
    private MessageLongClick messageLongClick;
    
    /**
     * URLs whose download is still running. The set is read and changed only while holding the
     * lock on context, both in downLoad and in the download callbacks.
     */
    private HashSet<String> downingList = new HashSet<String>();
    /**
     * Receives the result of every download that downLoad starts; progress and size updates are
     * ignored.
     */
    private DownloadListener mAllDownListner = new DownloadListener() {


        @Override
        public void success(String srcUrl, String saveLocation) {
            Log.i("success", "success");
            // Rebinding every row lets the row that asked for this file find the local copy and
            // show it. The URL is then released, so it can be fetched again if the copy later goes
            // missing.
            MessageAdapter.this.notifyDataSetChanged();
            synchronized (context) {
                downingList.remove(srcUrl);
            }
        }
        
        @Override
        public void setDownloadedSize(float downloadedSize) {
        }
        
        @Override
        public void setDownAllSize(float downLoadAllSize) {
        }
        
        @Override
        public void failed(String srcUrl, Exception e) {
            // Removing the URL on failure lets the next bind of that row start a new attempt
            // instead of waiting on a fetch that has already ended.
            synchronized (context) {
                downingList.remove(srcUrl);
            }
        }
    };
    
    // 点击重发按钮：短信需SIM卡可用，其他消息需有发送权限
    private View.OnClickListener repeatSendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Protocol 11 messages need a usable SIM card (otherwise a toast explains why); all
            // other protocols need send authority from MessageSend. The resend reaches the
            // listener only outside selection mode and only when a listener is set. A view without
            // a Message tag is ignored.
            boolean canSend = false;
            Message message = (Message) v.getTag();
            if (message != null) {
                if (message.getProtocol() == 11) {
                    if (NetWorkUtils.isSimCardStateOK(context)) {
                        canSend = true;
                    } else {
                        ToastUtil.showShort(context.getString(R.string.sim_card_fail));
                    }
                } else if (MessageSend.getInstance(context).checkSendAuthority(context)) {
                    canSend = true;
                }
                if (canSend && !chexBoxVisible(messageType) && resendlistener != null) {
                    resendlistener.resend(message);
                }
            }
        }
    };
    
    /**
     * Starts a download of cardsrc unless one for the same URL is already running; a null URL is
     * skipped. Voice rows and card rows both use this. Example: if two rows with the same URL are
     * bound one after the other, only one fetch starts, because the second call finds the URL in
     * downingList.
     */
    private void downLoad(String cardsrc) {
        synchronized (context) {
            if (cardsrc != null) {
                if (!downingList.contains(cardsrc)) {
                    downingList.add(cardsrc);
                    DownAndUpServerFile.getInstance()
                            .executeDownFile(cardsrc, mAllDownListner);
                }
            }
        }
    }
    // 长按，多选删除需要用到的的容器
    public static List<Message> isSelectedMessage  =  new LinkedList<Message>();

    // 添加要删除的消息
    public static void addDeleteMessage(Message msg) {
        // The selection list is static, so every adapter instance shares it and it outlives any
        // one page. Callers must empty it with clearDeleteMessage when a selection ends, and add
        // does not check for duplicates.
        isSelectedMessage.add(msg);
    }

    // 移除选择要删除的消息
    public static void removeDeleteMessage(Message msg) {
        // LinkedList.remove drops only the first element equal to msg, so a message that was added
        // twice stays selected once.
        isSelectedMessage.remove(msg);
    }

    // 移除所有删除信息
    public static void clearDeleteMessage() {
        isSelectedMessage.clear();
    }

    // 获取长按删除的消息集合的大小
    public static int getDeleteMessageSize() {
        return isSelectedMessage.size();
    }

    public ReSendListener getResendlistener() {
        return resendlistener;
    }

    /**
     * The listener is optional. While it is null, repeatSendMessage still runs its SIM and
     * authority checks, but nothing is resent.
     */
    public void setResendlistener(ReSendListener resendlistener) {
        this.resendlistener = resendlistener;
    }
    
    /**
     * Exposes the shared long-click instance so the dialog code can learn, through getMessage,
     * which message was long-pressed.
     */
    public MessageLongClick getMessageLongListener() {
        return messageLongClick;
    }
    
    /**
     * Keeps the caller's list object rather than a copy, so both sides see the same additions and
     * removals. The list must not be null, because getCount reads its size.
     */
    public MessageAdapter(Activity context, List<Message> listMsg ,MessageTypeConstans.PageType pageType) {
        this.context = context;                                         // 上下文
        this.listMessage = listMsg;                                     // 短信列表
        this.inflater = LayoutInflater.from(context);                   //
        this.pageType =  pageType;                                      //记录当前界面类型
        dateUtil   =    new MessageDateUtils();
        attachMessageListener       =  new  AttachMessageListenr();         //附加消息接口实现类
        pictureView                 =  new  PictureView();                  //图片消息接口实现类
        cardViewClick               =  new  CardViewClick();                //名片点击接口实现类
        playSoundListener           =  new  PlaySoundListener();            //声音点击接口实现类
        messageLongClick            =  new  MessageLongClick();             //长按消息接口实现类    
    }

    @Override
    public int getCount() {
        return listMessage.size();
    }
    
    /**
     * 消息重发接口
     * 
     */
    public interface ReSendListener {

        /**
         * Called from repeatSendMessage with the Message that was tagged on the tapped resend
         * button.
         */
        void resend(Message message);
    }
    

    /**
     * 多选框显示状态变化接口
     */
    public interface EditStatusChangeListener {

        void checkboxVisibleChange(boolean visible);
    }
    /**
     * 获取该页面的消息类型
     * @return
     */
    public int getMessageType() {
        return messageType;
    }
    
    /**
     * 设置查看模式
     * @param pageStatus
     */
    public void setMessagePageStatus (int pageStatus){
        // A mode for which chexBoxVisible is true turns off resend, playback, picture and card
        // clicks and the long-press dialogs. Rows already on screen reflect the new mode only
        // after the list is refreshed, because getView reads the mode when it binds a row.
        this.messageType = pageStatus;
    }

    /**
     * 添加消息到列表中
     * 
     * @param message
     */
    public void addMessageItem(Message message) {
        // Appends without calling notifyDataSetChanged; the caller must refresh the list before
        // the new row appears.
        listMessage.add(message);
    }

    /**
     * 获得当前消息中消息的总条数
     * 
     * @return
     */
    public int getCurrentMessageListSize() {
        return listMessage.size();
    }

    /**
     * 用新的消息列表替换当前消息列表
     * 
     * @param messageList
     */
    public void addMessageList(List<Message> messageList) {
        // Replaces the contents in place, keeping the list object given to the constructor, then
        // refreshes the list.
        listMessage.clear();
        listMessage.addAll(messageList);
        notifyDataSetChanged();
    }

    public List<Message> getListmessage() {
        return listMessage;
    } 
    
    /**
     * 从当前的短信列表中删除
     * 
     * @param messages
     */
    public void deleteMessages(List<Message> messages) {
        // Removes every element equal to any of the given messages but does not refresh; callers
        // must call notifyDataSetChanged afterwards.
        listMessage.removeAll(messages);
    }
    
    /**
     * 删除一条消息
     * @param msg
     */
    public void deletMessage(Message msg){
        // Removes the first matching message and refreshes the list at once.
        listMessage.remove(msg);
        notifyDataSetChanged();
    }
    
    @Override
    public Object getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever an earlier message is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned code decides both how the holder is built for a new row and which branch
        // getMessageView takes.
        return MessageItemCreater.getMessageType(listMessage.get(position));
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;                                                      // select
                                                                        // layout
                                                                        // which
                                                                        // need
                                                                        // to
                                                                        // change
        MessageItemViewHolder sessionHolder;                            // 内容控件viewholder
        // The type is read before any row is inflated so that MessageItemCreater can set up the
        // holder for that kind of message.
        int type = getItemViewType(position);                           // 获取当前消息类型
        if (convertView == null) {                                      // 判断是否有资源回收池。无则初始化，有则复用
            sessionHolder = new MessageItemViewHolder();                //初始sessionholder对象
            // A new row inflates message_list_item and builds its holder once. A recycled row
            // reuses the holder stored in its tag. That is why every layout method below resets
            // the visibility, listeners and layout rules that an earlier message may have changed.
            view = inflater.inflate(R.layout.message_list_item, null);
            MessageItemCreater.messageItemCreateViewHolder(sessionHolder,view, type);
            view.setTag(sessionHolder);                                 
        } else {
            view = convertView;
            sessionHolder = (MessageItemViewHolder) convertView.getTag();
        }
        // The selection state is passed on so MessageItemCreater can show or hide the per-row
        // selection controls.
        boolean  flag  =  chexBoxVisible(messageType);
        Message msg = null;
        msg = listMessage.get(position);
        MessageItemCreater.changeViewHolderByMessage(sessionHolder, msg,flag);
        // Sets the reference time that the next getShowTime call formats.
        dateUtil.setOldTime(msg.getDate());
        // The header shows the category label only when it differs from the previous row's label,
        // and row 0 always shows it. Example: rows with categories 短信, 短信, 通话 get the headers
        // label plus time, time only, then label plus time.
        String mess = getMessageType(position);
        if(position==0){
            // The "\r\n" puts the time on a second line under the label.
            sessionHolder.messageItemViewHead.setText(mess + "\r\n" + dateUtil.getShowTime());
        } else if(getMessageType(position-1).equals(mess)){
            sessionHolder.messageItemViewHead.setText(dateUtil.getShowTime());
        } else {
            sessionHolder.messageItemViewHead.setText(mess + "\r\n" + dateUtil.getShowTime());
        }
        // Fills the content area for this row type after the header is set.
        getMessageView(msg,position,sessionHolder,type);
        return view;
    }
    /**
     * Reads card data from cardfile through CardUtil, copies its fields into a ContactCardBean and
     * opens EditOrNewContactCardActivity with that bean. A null file, or a file that CardUtil
     * cannot parse, shows a toast instead.
     */
    private void startContactNewPage(File cardfile) {
        if (cardfile != null) {
            ExtendsCardBean cardbean = CardUtil.JosnToCard(cardfile);
            if (cardbean != null) {
                ContactCardBean bean = new ContactCardBean();
                bean.setAddress(cardbean.getAddress());
                bean.setCompany(cardbean.getCompany());
                bean.setDuty(cardbean.getDuty());
                bean.setMails(cardbean.getMails());
                bean.setName(cardbean.getName());
                bean.setPhones(cardbean.getPhones());
                bean.setIms(cardbean.getIms());
                // An empty portrait string sends no head image. Otherwise CardUtil.hexString2Bytes
                // turns the hex string into bytes.
                if (TextUtils.isEmpty(cardbean.getPotrait())) {
                    AppLog.v(TAG, "无头像");
                    bean.setHeadthumbByteArray(null);
                } else {
                    AppLog.v(TAG, "头像" + cardbean.getPotrait());
                    byte[] headArray = CardUtil.hexString2Bytes(cardbean
                            .getPotrait());
                    bean.setHeadthumbByteArray(headArray);
                }
                Intent intent = new Intent();
                // The activity receives the bean under "detailes" and the value 2 under
                // "selectAddContact".
                intent.putExtra("detailes", bean);
                intent.putExtra("selectAddContact", 2);
                intent.setClass(context, EditOrNewContactCardActivity.class);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "名片加载失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "名片加载失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * attach message 附加消息
    */
    public void setSendMessageAttachLayout(Message message,MessageItemViewHolder viewHolder){
        // Draws an attachment message as a text bubble. Type 1 goes on the left with no resend
        // button; other types go on the right, with a resend button only for type 5.
        // AttachMessageUtil reduces the body to its display text, and tapping the bubble goes to
        // attachMessageListener.
        if (message.getType() == 1L) {
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
            viewHolder.messageItemContentText
                    .setBackgroundResource(R.drawable.message_chat_left_texttype);
        } else {
            viewHolder.messageItemContentText
                    .setBackgroundResource(R.drawable.message_chat_right_texttype);
            if (message.getType() == 5L) {
                viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
                viewHolder.messageItemViewResend
                        .setTag(message);
                viewHolder.messageItemViewResend
                        .setOnClickListener(repeatSendMessage);
            } else {
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
            }
        }
        String attachMessage = message.getBody();
        String attachContent = AttachMessageUtil.getAttachMessageText(attachMessage);
        SpannableString attachSpannable = ExpressionUtil.getExpressionString(context,
                attachContent);
        // ExpressionUtil may return null, in which case the plain text is shown; with a span,
        // emoticons are drawn in the text.
        if (attachSpannable != null) {
            viewHolder.MessgaeItemContentTextBody.setText(attachSpannable);
        } else {
            viewHolder.MessgaeItemContentTextBody.setText(attachContent);
        }
        // Shows the attachment icon beside the text; text rows hide this same view.
        viewHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
        viewHolder.MessageItemContentTextImage
                .setImageResource(R.drawable.attach_message);
        viewHolder.messageItemContentText.setTag(message);
        viewHolder.messageItemContentText.setOnClickListener(attachMessageListener);
    }
    
    
    /**
     * 处理文本消息布局
     * @param msg
     * @param viewHolder
     */
    public void setSendMessageTextLayout(Message msg,MessageItemViewHolder viewHolder){
        // In both branches setMessageTextBackground chooses the background; only the resend button
        // differs. It is hidden for type 1, shown and wired to repeatSendMessage for type 5, and
        // hidden for any other type.
        long status = msg.getType();
        if (status == 1L) {
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
            setMessageTextBackground(msg, viewHolder);
        } else {
            setMessageTextBackground(msg, viewHolder);
            if (status == 5L) {
                viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
                viewHolder.messageItemViewResend.setTag(msg);
                viewHolder.messageItemViewResend
                        .setOnClickListener(repeatSendMessage);
            } else {
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
            }
        }
        viewHolder.messageItemContentText.setTag(msg);
        // Clearing the click listener matters because a recycled row may still hold
        // attachMessageListener from an earlier attachment message.
        viewHolder.messageItemContentText.setOnClickListener(null);
        String messgeContent = msg.getBody();
        // Hides the indicator icon that a timer or attachment layout may have left visible on this
        // recycled row.
        viewHolder.MessageItemContentTextImage.setVisibility(View.GONE);
        SpannableString spannable = ExpressionUtil.getExpressionString(context,
                messgeContent);
        if (spannable != null) {
            viewHolder.MessgaeItemContentTextBody.setText(spannable);
        } else {
            viewHolder.MessgaeItemContentTextBody.setText(messgeContent);
        }
    }
    
    
    /**
     * 布局背景
     */
    public void setMessageTextBackground(Message msg,MessageItemViewHolder viewHolder){
        // Type 1 uses the left-hand bubble set and any other type the right-hand set. On either
        // side, protocol 11 and unlisted protocols share the phone bubble, 21 uses the text
        // bubble, and 31 and 36 use the clock bubble. Example: type 2 with protocol 36 gets
        // message_chat_right_clocktext.
        if (msg.getType() == 1L) {
            switch (msg.getProtocol()) {
           
            case 11:
                viewHolder.messageItemContentText
                .setBackgroundResource(R.drawable.message_chat_left_phone);
                break;
            case 21:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_left_texttype);
                break;
            case 31:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_left_clocktext);
                break;
            
            case 36:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_left_clocktext);
                break;
            default:
                viewHolder.messageItemContentText
                .setBackgroundResource(R.drawable.message_chat_left_phone);
                break;
            }
           
        } else {
            switch (msg.getProtocol()) {
           
            case 11:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_right_phone);
                break;   
            case 21:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_right_texttype);
                break;
                
          
            case 31:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_right_clocktext);
                break;
            
            case 36:
                viewHolder.messageItemContentText
                        .setBackgroundResource(R.drawable.message_chat_right_clocktext);
                break;
            default:
               
                viewHolder.messageItemContentText
                .setBackgroundResource(R.drawable.message_chat_right_phone);
                break;
            }
          
        }
        
    }
    
    
    /**
     * 处理发图消息布局
     * @param message
     * @param viewHolder
     */
    public void setMessagePictureLayout(Message message,MessageItemViewHolder viewHolder){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.messageItemViewContent.getLayoutParams();
       
        // Follows the same resend rule as text rows: the button is shown only for type 5.
        if (message.getType() == 1L) {
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
        } else if (message.getType() == 5L) {
            viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
            viewHolder.messageItemViewResend.setTag(message);
            viewHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
        } else {
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
        }
        String srcUrl = message.getBody();
        
        viewHolder.messageItemContentImgind.setVisibility(View.VISIBLE);
        // The placeholder is set before the asynchronous load so that a recycled row does not keep
        // showing the previous message's picture while the new one loads.
        viewHolder.messageItemContentImgind.setImageResource(R.drawable.message_chat_picture_background);
        AsyncLoadFileUtil.getInstance().showImage(srcUrl, viewHolder.messageItemContentImgind,1);
        // PictureView reads this tag on a tap, and MessageLongClick reads it on a long press.
        viewHolder.messageItemContentImgind.setTag(message);
        viewHolder.messageItemContentImgind.setOnClickListener(pictureView);
        AppLog.v(TAG, "发送图片内容为本地图片：" + srcUrl);
    }
    
    
    /**
     * 消息类型判断
     * @param message
     * @param position
     * @param viewHolder
     * @param messagetype
     */
    public void getMessageView(Message message,int position,MessageItemViewHolder viewHolder,int messagetype){
        // TIMERMESSAGE and SENDMESSAGEATTACH fall through to the text path, so they get the text
        // visibility set and setSendMessageTextLayout. A code that is not listed leaves the row's
        // views as they were last bound.
        switch (messagetype) {
        case SENDMESSAGETEXT:
        case TIMERMESSAGE:
            
        case SENDMESSAGEATTACH:
            setCurViewVisibility(SENDMESSAGETEXT, viewHolder);
            setSendMessageTextLayout(message, viewHolder);
            break;
        case SENDMESSAGEPICTURE:
            setCurViewVisibility(SENDMESSAGEPICTURE, viewHolder);
            setMessagePictureLayout(message, viewHolder);
            break;
            
        case SENDCARDONLINE:
            setCurViewVisibility(SENDCARDONLINE, viewHolder);
            setCardLayout(message, viewHolder);
            break;
        case SENDSPEECH:
            setCurViewVisibility(SENDSPEECH, viewHolder);
            sendSpeechLayout(position,message, viewHolder);
            break;
            
        case SENDPHONE:
            // Call-log rows reuse the voice area, which setCurViewVisibility shows for SENDPHONE.
            setCurViewVisibility(SENDPHONE, viewHolder);
            telePhoneMessageLayout(message, viewHolder);
            break;
           
        }
    }    
    /**
     * 设置当前视图
     */
    public void setCurViewVisibility(int messageType,MessageItemViewHolder viewHolder){
        // Shows exactly one of the four content areas and puts the shared long-click listener on
        // it. SENDPHONE shares the sound area with SENDSPEECH, and unknown codes fall back to the
        // text layout. This must run before the layout method, which then fills and tags the area
        // that is now visible.
        switch (messageType) {
        
        
        case SENDMESSAGETEXT:
            viewHolder.messageItemContentText.setVisibility(View.VISIBLE);
            viewHolder.message_item_content_img.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setVisibility(View.GONE);
            viewHolder.messageItemContentCard.setVisibility(View.GONE);
            viewHolder.messageItemContentText.setOnLongClickListener(messageLongClick);
            break;
        case SENDMESSAGEPICTURE:
            viewHolder.messageItemContentText.setVisibility(View.GONE);
            viewHolder.message_item_content_img.setVisibility(View.VISIBLE);
            viewHolder.messageItemViewSound.setVisibility(View.GONE);
            viewHolder.messageItemContentCard.setVisibility(View.GONE);
            viewHolder.messageItemContentImgind.setOnLongClickListener(messageLongClick);
            break;
        case SENDCARDONLINE:
            viewHolder.messageItemContentText.setVisibility(View.GONE);
            viewHolder.message_item_content_img.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setVisibility(View.GONE);
            viewHolder.messageItemContentCard.setVisibility(View.VISIBLE);
            viewHolder.messageItemContentCard.setOnLongClickListener(messageLongClick);
            break;
        case SENDSPEECH:
            viewHolder.messageItemContentText.setVisibility(View.GONE);
            viewHolder.message_item_content_img.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setVisibility(View.VISIBLE);
            viewHolder.messageItemContentCard.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setOnLongClickListener(messageLongClick);
            break;
        case SENDPHONE:
            viewHolder.messageItemContentText.setVisibility(View.GONE);
            viewHolder.message_item_content_img.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setVisibility(View.VISIBLE);
            viewHolder.messageItemContentCard.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setOnLongClickListener(messageLongClick);
            break;
        default:
            viewHolder.messageItemContentText.setVisibility(View.VISIBLE);
            viewHolder.message_item_content_img.setVisibility(View.GONE);
            viewHolder.messageItemViewSound.setVisibility(View.GONE);
            viewHolder.messageItemContentCard.setVisibility(View.GONE);
            viewHolder.messageItemContentText.setOnLongClickListener(messageLongClick);
            break;
        }
    }
    /**
     * 定时短信界面
     * 布局处理，背景处理
     * @param message  短信实体
     * @param viewHolder 内容控件viewholder
     */
    public void timingMessageLayout(Message message,MessageItemViewHolder viewHolder){ 

        // Type 1 gets the left clock bubble with no icon and no resend button. Other types use the
        // right clock bubble: type 5 adds the resend button and the timer icon, type 2 hides the
        // icon and clears the bubble's click listener, and any other type shows the timer icon.
        // The text is set afterwards in every case.
        if (message.getType() == 1L) {
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
            viewHolder.messageItemContentText
                    .setBackgroundResource(R.drawable.message_chat_left_clocktext); 
            viewHolder.MessageItemContentTextImage.setVisibility(View.GONE);
        } else {
            viewHolder.messageItemContentText
            .setBackgroundResource(R.drawable.message_chat_right_clocktext); 
            AppLog.v(TAG, "定时消息的类型：" + message.getType());
            if (message.getType() == 5L) {
                viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
              
                viewHolder.messageItemViewResend
                        .setTag(message);
                viewHolder.messageItemViewResend
                        .setOnClickListener(repeatSendMessage);
                viewHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
                viewHolder.MessageItemContentTextImage.setImageResource(R.drawable.msg_content_ind_timer);
            } else {
                if (message.getType() == 2L) {
                    AppLog.v(TAG, "定时消息发送成功");
                    viewHolder.MessageItemContentTextImage.setVisibility(View.GONE);
                    viewHolder.messageItemContentText.setOnClickListener(null);
                } else {
                    viewHolder.MessageItemContentTextImage.setVisibility(View.VISIBLE);
                    viewHolder.MessageItemContentTextImage.setImageResource(R.drawable.msg_content_ind_timer);
                    viewHolder.messageItemContentText.setTag(message);
                }
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
            }  
           
        }
        //获取消息Content
        String messgeCon = message.getBody();
        //获取拼接好的表情字符串
        SpannableString spannable = ExpressionUtil.getExpressionString(context,
                messgeCon);
        //设置表情
        if (spannable != null) {
            viewHolder.MessgaeItemContentTextBody.setText(spannable);
        } else {
            viewHolder.MessgaeItemContentTextBody.setText(messgeCon);
        }
       
        
        //为消息控件Content 添加Tag（用于长按功能）
        viewHolder.messageItemContentText.setTag(message);
    }
    
  
    
    /**
     * 根据消息处理通话记录布局	
     * @param message
     */
    public void telePhoneMessageLayout(Message message,MessageItemViewHolder viewHolder){ 
        // These layout params belong to recycled views, so each branch first clears the other
        // side's rules with an anchor of 0 before adding its own. Without that step, rules from an
        // earlier row drawn on the other side would remain.
        RelativeLayout.LayoutParams layoutItemMin = (RelativeLayout.LayoutParams) viewHolder.MessageItemMin.getLayoutParams();//text
        RelativeLayout.LayoutParams layoutSoundImage = (RelativeLayout.LayoutParams) viewHolder.MessageSoundImage.getLayoutParams();      
        viewHolder.messageItemViewSound.setTag(message);
        
        // Types other than 1 and 3 are drawn on the right. Outgoing calls get the outgoing icon
        // and any other call type gets the calling icon; the icon sits to the right of the
        // duration text (R.id.min).
        if (message.getType() != 1L && message.getType() != 3L) {
            if (message.getCallType() == android.provider.CallLog.Calls.OUTGOING_TYPE) {
               
                viewHolder.MessageSoundImage.setImageResource(R.drawable.message_call_outgoing);
            } else {
              
                viewHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
            }
            //图标在文本右侧
            layoutSoundImage.addRule(RelativeLayout.LEFT_OF, 0);
            layoutSoundImage.addRule(RelativeLayout.RIGHT_OF, R.id.min);
            layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
            layoutItemMin.addRule(RelativeLayout.RIGHT_OF, 0);
            AppLog.v(TAG, "电话记录发");
            
            // Protocol 11 takes the phone bubble and any other protocol the clock bubble; the left
            // side below uses the same split.
            if(message.getProtocol() == 11){
                viewHolder.messageItemViewSound
                .setBackgroundResource(R.drawable.message_chat_right_phone);

            }else{
                viewHolder.messageItemViewSound
                        .setBackgroundResource(R.drawable.message_chat_right_clocktext); 
            } 
            
            
            if (message.getType() == 5L) {
                viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
                viewHolder.messageItemViewResend
                        .setTag(message);
                viewHolder.messageItemViewResend
                        .setOnClickListener(repeatSendMessage);
            }else {
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
            }  
          
  
        } else {
           
            // Types 1 and 3 are drawn on the left with an incoming, missed or generic calling
            // icon. The text is placed right of the icon (R.id.runsound), and the resend button is
            // never shown.
            if (message.getCallType() == android.provider.CallLog.Calls.INCOMING_TYPE) {
                viewHolder.MessageSoundImage.setImageResource(R.drawable.message_call_incomeing);
            } else if (message.getCallType() == android.provider.CallLog.Calls.MISSED_TYPE) {
                viewHolder.MessageSoundImage.setImageResource(R.drawable.message_call_missing);
            } else {
                viewHolder.MessageSoundImage.setImageResource(R.drawable.msg_content_ind_calling);
            }
          //文本在左
            layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
            layoutItemMin.addRule(RelativeLayout.RIGHT_OF, R.id.runsound);
            layoutSoundImage.addRule(RelativeLayout.LEFT_OF, 0);
            layoutSoundImage.addRule(RelativeLayout.RIGHT_OF, 0); 
            
            
            //隐藏重发按钮
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
            if (message.getProtocol() == 11) {
                viewHolder.messageItemViewSound
                        .setBackgroundResource(R.drawable.message_chat_left_phone);
            } else {
                viewHolder.messageItemViewSound
                        .setBackgroundResource(R.drawable.message_chat_left_clocktext);
            }
            
        }      
        // Call rows are not clickable. Clearing the listener removes any playSoundListener that a
        // voice row left on this sound view.
        viewHolder.messageItemViewSound.setOnClickListener(null);
        // MessageDateUtils.getCallTime formats the call duration that is shown as the row text.
        String time = dateUtil.getCallTime(message.getDuration());
        viewHolder.MessageItemMin.setText(time); 
    }
    
    /**
     * 语音布局处理
     * @param position
     * @param message
     * @param viewHolder
     */
    public void sendSpeechLayout(int position,Message message,MessageItemViewHolder viewHolder){
        AppLog.v(TAG, "语音消息的类型，正在播放中" + message.getType());    
        // Clears the text left by the previous binding, so a branch that sets no text shows
        // nothing stale.
        viewHolder.MessageItemMin.setText("");
        //获取布局参数
        RelativeLayout.LayoutParams layoutItemMin  = (RelativeLayout.LayoutParams) viewHolder.MessageItemMin.getLayoutParams();//text
        RelativeLayout.LayoutParams layoutSoundImage = (RelativeLayout.LayoutParams) viewHolder.MessageSoundImage.getLayoutParams();
        String src = message.getBody(); 
       
        String time = "";
        // Type 1 is drawn on the left. The sound view carries the Message as its tag, the position
        // under R.id.runsound and the holder under R.id.speechImageView; PlaySoundListener reads
        // the holder to animate the icon.
        if (message.getType() == 1L) {
           
            //文本在左
            layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
            layoutItemMin.addRule(RelativeLayout.RIGHT_OF, R.id.runsound);
            layoutSoundImage.addRule(RelativeLayout.LEFT_OF, 0);
            layoutSoundImage.addRule(RelativeLayout.RIGHT_OF, 0);
            
            //隐藏重发按钮
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
            
            if (message.getProtocol() == 11) {
              
                viewHolder.messageItemViewSound
                   .setBackgroundResource(R.drawable.message_chat_left_phone);
                
            } else {
            
                viewHolder.messageItemViewSound.setBackgroundResource(R.drawable.message_chat_left_clocktext);
            }
            viewHolder.messageItemViewSound.setTag(message);
            viewHolder.messageItemViewSound.setTag(R.id.runsound, position);

            viewHolder.messageItemViewSound.setTag(R.id.speechImageView, viewHolder);
            viewHolder.messageItemViewSound.setOnClickListener(playSoundListener);
            viewHolder.MessageItemMin.setVisibility(View.VISIBLE);
            // With a local hashed copy, the duration is read from that file. Without one, the
            // placeholder text is shown and a download starts; the refresh after it succeeds
            // rebinds this row into the first branch.
            if (AsyncLoadFileUtil.checkLocalHashFile(src)) {
                int time1 = getSpeechTime(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
                time = dateUtil.getSoundTime(time1);
                setSpeechWeight(message,viewHolder,time1,time);
                viewHolder.MessageSoundImage.setVisibility(View.VISIBLE);
            } else {
                setSpeechWeight(message,viewHolder,0,"正在下载中...");
                viewHolder.MessageSoundImage.setVisibility(View.VISIBLE);
                downLoad(message.getBody());
            }
            viewHolder.MessageSoundImage.setImageResource(R.drawable.left_sound_normal); 
        } else {
            
            //图标在文本右侧
            layoutSoundImage.addRule(RelativeLayout.LEFT_OF, 0);
            layoutSoundImage.addRule(RelativeLayout.RIGHT_OF, R.id.min);
            layoutItemMin.addRule(RelativeLayout.LEFT_OF, 0);
            layoutItemMin.addRule(RelativeLayout.RIGHT_OF, 0); 
            
            if (message.getProtocol() == 11) {
                viewHolder.messageItemViewSound
                .setBackgroundResource(R.drawable.message_chat_right_phone);

            } else {
                
                viewHolder.messageItemViewSound
                        .setBackgroundResource(R.drawable.message_chat_right_clocktext);
            }
            viewHolder.messageItemViewSound.setTag(message);
            viewHolder.messageItemViewSound.setTag(R.id.runsound, position);
            viewHolder.messageItemViewSound.setTag(R.id.speechImageView, viewHolder);
            Log.i(TAG, "MessageListViewAdapter" + message.getType() + "====" + src);
            // Type 5 puts the error image on the resend button and stops any loading animation on
            // it. The duration comes from the cached file for an http body or from the path itself
            // for a local JH path; any other body shows 发送失败. The bubble stays playable.
            if (message.getType() == 5L) {
                AppLog.v(TAG, "语音发送失败");
                viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
                viewHolder.messageItemViewResend.setImageResource(R.drawable.errorbutton);
                AsyncLoadFileUtil.stoprefreshTV(viewHolder.messageItemViewResend);
                viewHolder.messageItemViewResend.setTag(message);
                viewHolder.messageItemViewResend.setOnClickListener(repeatSendMessage);
                viewHolder.MessageItemMin.setVisibility(View.VISIBLE);
                if (AsyncLoadFileUtil.isHttpUrl(src)) {
                    int time1 = getSpeechTime(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
                    String times = dateUtil.getSoundTime(time1);
                    setSpeechWeight(message,viewHolder,time1,times);
                } else if (AsyncLoadFileUtil.isJHPath(src)) {
                    int time1 = getSpeechTime(src);
                    setSpeechWeight(message,viewHolder,time1,dateUtil.getSoundTime(time1));
                } else {
                    viewHolder.MessageItemMin.setText("发送失败");
                }
                viewHolder.messageItemViewSound
                .setOnClickListener(playSoundListener);
                
            } else if (message.getType() == 4L) {
                // Type 4 reads the duration from the body path but passes 0 as the width time, so
                // the bubble gets the narrowest padding.
                AppLog.v(TAG, "语音消息的类型，正在发送中");
                int time1 = getSpeechTime(message.getBody());
                time = dateUtil.getSoundTime(time1);
               setSpeechWeight(message,viewHolder,0,time);
            } else if (message.getType() == 2L) {
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
                if (AsyncLoadFileUtil.isHttpUrl(src)) {
                    AppLog.v(TAG, "是上传语音地址");
                    setHttpSpeech(message,viewHolder);
                } else if (AsyncLoadFileUtil.isJHPath(src)) {
                    setLocalSpeech(message,viewHolder);
                }
            } else {
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
            }
            // The right-side icon is set last, whichever branch ran above.
            viewHolder.MessageSoundImage.setImageResource(R.drawable.right_sound_normal);
        }
    }
    
    /**
     * 播放本地语音
     * @param message
     * @param viewHolder
     */
    public void setLocalSpeech(Message message,MessageItemViewHolder viewHolder){
        // Reads the duration straight from the body path and makes the bubble playable. In this
        // class it is called only for bodies that AsyncLoadFileUtil.isJHPath accepts.
        String src = message.getBody();
        String time = "";
        int time1 = getSpeechTime(src);
        time = dateUtil.getSoundTime(time1);
        setSpeechWeight(message,viewHolder,time1,time);
        viewHolder.messageItemViewResend.setVisibility(View.GONE);
        viewHolder.messageItemViewSound.setOnClickListener(playSoundListener);
        viewHolder.MessageItemMin.setVisibility(View.VISIBLE);
    }
    public void setHttpSpeech(Message message,MessageItemViewHolder viewHolder) {
        // If the URL has a local hashed copy, the duration is read from it and the bubble becomes
        // playable. Otherwise the resend slot shows a loading image, the sound bubble and icon are
        // hidden, and a download starts; the refresh after it succeeds rebinds the row into the
        // first branch.
        String time = "";
        int time1 = 0;
        String src = message.getBody();
        if (AsyncLoadFileUtil.checkLocalHashFile(src)) {
            time1 = getSpeechTime(AsyncLoadFileUtil.urlToFileAbsolutePath(src));
            time = dateUtil.getSoundTime(time1);
            setSpeechWeight(message,viewHolder,time1,time);
            viewHolder.messageItemViewSound
                    .setOnClickListener(playSoundListener);
            viewHolder.MessageItemMin.setVisibility(View.VISIBLE);
        } else {
            setSpeechWeight(message,viewHolder,0,"下载中");
            viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
            viewHolder.messageItemViewSound.setVisibility(View.GONE);
            viewHolder.MessageSoundImage.setVisibility(View.GONE);
            viewHolder.messageItemViewResend.setImageResource(R.drawable.messageloading);
            downLoad(src);
        }
    }
    
    /**
     * 设置语音长权
     * 
     * @param message
     * @param viewHolder
     * @param time
     * @param time2
     */
    public void setSpeechWeight(Message message,MessageItemViewHolder viewHolder,int time, String time2) {
        // Pads the duration text with spaces so the bubble widens with clip length. time is in
        // milliseconds and is cut to whole seconds; each 5-second step adds two spaces, and past
        // 55 s the padding stays at its widest. Example: 12000 gives 12 s, which lands in the ≤15
        // branch with six spaces. Type 1 puts the padding before the text, other types after it.
        AppLog.v(TAG, "setSpeechWeight--time" + time);
        int soundTime = time / 1000;
        StringBuffer buffer = new StringBuffer();
        if (soundTime <= 5) {
            buffer.append("  ");
        } else if (soundTime <= 10) {
            buffer.append("    ");
        } else if (soundTime <= 15) {
            buffer.append("      ");
        } else if (soundTime <= 20) {
            buffer.append("        ");
        } else if (soundTime <= 25) {
            buffer.append("          ");
        } else if (soundTime <= 30) {
            buffer.append("            ");
        } else if (soundTime <= 35) {
            buffer.append("              ");
        } else if (soundTime <= 40) {
            buffer.append("                ");
        } else if (soundTime <= 45) {
            buffer.append("                  ");
        } else if (soundTime <= 50) {
            buffer.append("                    ");
        } else if (soundTime <= 55) {
            buffer.append("                      ");
        } else {
            buffer.append("                        ");
        } 
        if (message.getType() == 1L) { 
            viewHolder.MessageItemMin.setText(buffer.toString()
                    + time2);
        } else {
            viewHolder.MessageItemMin.setText(time2
                    + buffer.toString());
        }
    }
    
    public int getSpeechTime(String path) {

        // MediaPlayerRecordUtil supplies the duration, which setSpeechWeight treats as
        // milliseconds.
        return MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(path);
    }
    
    
    
    /**
     * 处理名片布局
     * @param message
     * @param viewHolder
     */
    public void setCardLayout(Message message,MessageItemViewHolder viewHolder){
        // The bubble side and resend button follow the same rules as voice rows. Type 1 goes on
        // the left; other types go on the right, with resend only for type 5. Protocol 11 picks
        // the phone bubble.
        if (message.getType() == 1L) { 
            viewHolder.messageItemViewResend.setVisibility(View.GONE);
            if (message.getProtocol() == 11) {
                viewHolder.messageItemContentCard
                        .setBackgroundResource(R.drawable.message_chat_left_phone);

            }else{
                viewHolder.messageItemContentCard
                        .setBackgroundResource(R.drawable.message_chat_left_clocktext);
            }
        } else {
            if (message.getProtocol() == 11) {
                
                viewHolder.messageItemContentCard
                .setBackgroundResource(R.drawable.message_chat_right_phone);
            }else{
                viewHolder.messageItemContentCard.setBackgroundResource(R.drawable.message_chat_right_clocktext);
            }

            if (message.getType() == 5L) {
                viewHolder.messageItemViewResend.setVisibility(View.VISIBLE);
                viewHolder.messageItemViewResend
                        .setTag(message);
                viewHolder.messageItemViewResend
                        .setOnClickListener(repeatSendMessage);
            } else {
                viewHolder.messageItemViewResend.setVisibility(View.GONE);
            }
        }
        String cardsrc = message.getBody();
        // http bodies are resolved through the download cache and local JH paths are read
        // directly. Any other body leaves the card text from the last binding.
        if (AsyncLoadFileUtil.isHttpUrl(cardsrc)) {
            AppLog.v(TAG, "为上传名片");
            setHttpCard(message, viewHolder);
        } else if (AsyncLoadFileUtil.isJHPath(cardsrc)) {
            AppLog.v(TAG, "为本地名片");
            setLocalCard(message, viewHolder);
        } 
    }
    
    public void setLocalCard(Message message,MessageItemViewHolder viewHolder){
        String cardsrc = message.getBody();
        // A missing file shows 文件不存在. A file that CardUtil cannot parse leaves the text, tag and
        // click listener as they were last bound, and the name is written only when it is
        // non-empty.
        File localcard = new File(cardsrc);
        if (localcard != null && localcard.exists()) {
            ExtendsCardBean cardbean = CardUtil.JosnToCard(localcard);
            if (cardbean != null) {
                if (!TextUtils.isEmpty(cardbean.getName())) {
                    viewHolder.MessageItemContentCardBody.setText(cardbean.getName());
                }
                viewHolder.MessageItemContentCardInd.setBackgroundResource(R.drawable.msg_content_ind_namecard);
                viewHolder.messageItemContentCard.setTag(message);
                viewHolder.messageItemContentCard.setOnClickListener(cardViewClick);
            }
        } else {
            viewHolder.MessageItemContentCardBody.setText("文件不存在");
        }
    }
    
    
    public void setHttpCard(Message message,MessageItemViewHolder viewHolder){
        String cardsrc = message.getBody();
        // A cached copy is parsed for its name. getAndDownLocalHashFileNew may throw
        // StorageFullException, which shows 下载失败 and a low-space toast. Without a copy, full
        // external storage gives the same message; otherwise a download starts.
        if (AsyncLoadFileUtil.checkLocalHashFile(cardsrc)) {
            try {

                AppLog.v(TAG, "发送的名片为网址：" + cardsrc);
                File cardfile = AsyncLoadFileUtil.getAndDownLocalHashFileNew(cardsrc);
                ExtendsCardBean cardbean = null;
                if (cardfile != null) {
                    cardbean = CardUtil.JosnToCard(cardfile);
                } else {
                    viewHolder.MessageItemContentCardBody.setText("下载失败");
                }
                if (cardbean != null) {
                    if (!TextUtils.isEmpty(cardbean.getName())) {
                        viewHolder.MessageItemContentCardBody.setText(cardbean.getName());
                    }
                }
            } catch (AsyncLoadFileUtil.StorageFullException  e) {
                viewHolder.MessageItemContentCardBody.setText("下载失败");
                BaseToast.getInstance(context,
                        "剩余空间不足").show();
            }
           
        } else {
            if (JHExternalStorage.isFull()) {
                viewHolder.MessageItemContentCardBody.setText("下载失败");
                BaseToast.getInstance(context,
                        "剩余空间不足").show();
            } else {
                viewHolder.MessageItemContentCardBody.setText("正在下载中...");
                downLoad(cardsrc);
            }

        }
        // The tag and listener are set in every branch, so a tap can open a cached card or start
        // the download again through CardViewClick.
        viewHolder.messageItemContentCard.setTag(message);
        viewHolder.messageItemContentCard.setOnClickListener(cardViewClick);
        viewHolder.MessageItemContentCardInd.setBackgroundResource(R.drawable.msg_content_ind_namecard);
    }
    
    public String getMessageType(int position){
        // Gives the row category for the date header. Non-SMS messages are calls (通话). SMS with
        // protocol 11 is 个信 when the body is an image, .amr or .card URL or path, and 短信
        // otherwise; the listed protocols are 个信, and any other protocol leaves the label empty.
        // Example: protocol 11 with a body ending in .png gives 个信.
        Message message = listMessage.get(position);
        String url = message.getBody();
        int protocol = message.getProtocol();
        String type = "";
        if(message.isSmsMessage()){
            if(protocol == 11){
                if((NumberUtil.isUrlType("(.jpg|.png|.gif)", url)) || NumberUtil.isPathType("(.jpg|.png|.gif)", url)){//图片
                    type = "个信";
                }else if((NumberUtil.isUrlType(".amr", url)) || NumberUtil.isPathType(".amr", url)){//语音
                    type = "个信";
                }else if((NumberUtil.isUrlType(".card", url)) || NumberUtil.isPathType(".card", url)){//名片
                    type = "个信";
                }else{
                    type = "短信";
                }                
            }else if((protocol == 21)||(protocol == 22)||(protocol == 23)||(protocol == 24)||(protocol == 26)
                    ||(protocol == 27)||(protocol == 26)||(protocol == 31)||(protocol == 32)||(protocol == 33)
                    ||(protocol == 34)||(protocol == 35)||(protocol == 36)){//个信
                type = "个信";
            }
        }else{
            type = "通话";
        }
        
        return type;
    } 
    
    /**
     * 判断是否需要显示多选框或发送附加选择界面
     * @return
     */
    public boolean chexBoxVisible(int type ){ 
        
        // Only SENDSPEECH and SENDMESSAGEATTACH return true; SENDCARDONLINE and every other code
        // return false. The resend, play, picture and card handlers and the long-press dialogs all
        // check this and do nothing while it is true.
        boolean flag = false;
        switch (type) {
        case SENDCARDONLINE:
            flag = false;    
            break;
        case SENDSPEECH:
            flag = true;
            break;
        case SENDMESSAGEATTACH:
            flag =  true;
            break;
        }
        return flag;
    }
    
    public class MessageLongClick implements View.OnLongClickListener{
        
        /**
         * The message of the last handled long press, kept for the dialog code to read through
         * getMessage. It stays null until a long press happens outside selection mode.
         */
        private Message  message = null;
        public Message getMessage() {
            return message;
        }
        
        @Override
        public boolean onLongClick(View view) {
            // Playback stops on any long press, even when no dialog follows.
            AudiaPlayer.getInstance().stopPlaying();
            // On a single page, messages that RepeatSendUtil.isAbleCopy accepts get dialog 5 and
            // all others get dialog 9. On a multi-send page, only those accepted messages get a
            // dialog.
            if (pageType == MessageTypeConstans.PageType.singlePage) {
                if(!chexBoxVisible(messageType)){                                       //选择窗口不是显示窗口时
                    message = (Message) view.getTag();
                    if (RepeatSendUtil.isAbleCopy(message)) {
                        context.showDialog(5);
                    }else{
                        context.showDialog(9);
                    }   
                }
            } else if (pageType == MessageTypeConstans.PageType.muiltPage) {
                if(!chexBoxVisible(messageType)){                                       //选择窗口不是显示窗口时
                    message = (Message) view.getTag();
                    if (RepeatSendUtil.isAbleCopy(message)) {
                        context.showDialog(5);  
                    } 
                    
                }
                
            } 
            // 已处理：长按图片、名片时不再当作点击打开
            return true;
        }
         
    }
    
    /**
     * 语音播放接口
     *
     */
    class PlaySoundListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // A tap on the clip that is already playing stops it. Any other tap starts playing
            // that body path with the holder's icon, passing false for type 1 messages and true
            // otherwise.
            if (!chexBoxVisible(messageType)) {
                Message message = (Message) view.getTag();
                String path = message.getBody();
                if (!AudiaPlayer.getInstance().isAudiaPlayting(path)) {
                    MessageItemViewHolder viewHodler = (MessageItemViewHolder) view.getTag(R.id.speechImageView);
                    boolean playFlag;
                    if(message.getType() == 1L){
                        playFlag = false;
                    }else{
                        playFlag = true;
                    }
                    AudiaPlayer.getInstance().play(context, path,
                            viewHodler.MessageSoundImage,playFlag);  
                } else {
                    AudiaPlayer.getInstance().stopPlaying();
                }
            }
           
        }
        
        
    }
    
    class PictureView implements View.OnClickListener{

        @Override
        public void  onClick(View v) {
            if(!chexBoxVisible(messageType)){
                Message message = (Message) v.getTag();
                String  srcUrl = message.getBody();
                
                AppLog.v(TAG, "点击的图片路径为：" + srcUrl);
                File path = null;
                if (!TextUtils.isEmpty(srcUrl)) {
                    
                    if (AsyncLoadFileUtil.isHttpUrl(srcUrl)) {
                        boolean pictureflag = AsyncLoadFileUtil
                                .checkLocalHashFile(srcUrl);
                        if (pictureflag) {
                            path = AsyncLoadFileUtil
                                    .getAndDownLocalHashFile(srcUrl);
                        }
                    } else {
                        path = new File(srcUrl);
                    }
                }
                if (path != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(path), "image/*");
                    context.startActivity(intent);
                }
            }
        }
        
    }
    
    class AttachMessageListenr implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Passes the body of the attachment message, tagged in setSendMessageAttachLayout, to
            // AttachMessageUtil.getAttachMessagePathOrUrl.
            Message message = (Message) v.getTag();
            String attachMessage = message.getBody();
            AttachMessageUtil.getAttachMessagePathOrUrl(attachMessage);
        }
        
    }
    class CardViewClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // An http card with a cached copy opens the contact page. Without a copy, the download
            // is started again, and downLoad skips it if a fetch is already running. A local JH
            // path opens directly; other bodies do nothing.
            if (!chexBoxVisible(messageType)) {
                Message cardMessage = (Message) v.getTag();
                String cardsrc = cardMessage.getBody();
                if (AsyncLoadFileUtil.isHttpUrl(cardsrc)) {
                    AppLog.v(TAG, "为上传名片");
                    if (AsyncLoadFileUtil.checkLocalHashFile(cardsrc)) {
                        AppLog.v(TAG, "发送的名片为网址：" + cardsrc);
                        File cardfile = AsyncLoadFileUtil.getAndDownLocalHashFile(cardsrc);
                        startContactNewPage(cardfile);
                       
                    } else {
                        //本地无名片文件时重新下载
                        downLoad(cardsrc);
                    }

                } else if (AsyncLoadFileUtil.isJHPath(cardsrc)) {
                    AppLog.v(TAG, "为本地名片");
                    File cardfile = new File(cardsrc);
                    startContactNewPage(cardfile);

                }
            }
        }
        
    }
    
    
}
