/*
 * Lets the user compose one message for a group of selected contacts and send it by one of three
 * methods (local, MSG or SMS). Sending can add a timer, per-recipient title and signature markers,
 * forwarded-message attachments, business cards, pictures or voice clips. On creation the screen
 * is built, then a background thread collects the chosen numbers into listdata, strMbilePhoneGroup
 * and arrayListPhone and posts 1111 to mHandler, which loads any matching draft on the main
 * thread. The send buttons branch on markers in the text, the timer icon's visibility and
 * messageSendMethod, which sendSetHandle changes, and hand the work to SendContentPresenter or to
 * DownAndUpServerFile uploads. Leaving through back or the left navigation button saves, updates
 * or deletes the draft.
 */
package com.jh.freesms.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.listener.SelectImageOnClickListener;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.upload.UploadListener;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.message.adapter.PreviewSmsListAdapter;
import com.jh.freesms.message.adapter.SoundListAdapter;
import com.jh.freesms.message.dto.AttachMessageContact;
import com.jh.freesms.message.dto.AttachMessageDTO;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.KeyValuePairMap;
import com.jh.freesms.message.entity.ContactInformation;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.MassSmsClickListener;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.listener.OnSendSmsListener;
import com.jh.freesms.message.presenter.GeneralMessagePanelController;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.presenter.NewMsgSmsNotifer;
import com.jh.freesms.message.presenter.SelectPicPopupWindow;
import com.jh.freesms.message.presenter.SelectedContactPresenter;
import com.jh.freesms.message.presenter.SendContentPresenter;
import com.jh.freesms.message.presenter.Test;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.ButtonLockUtil;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.IPopMorePanel;
import com.jh.freesms.message.view.IToolBar;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.SendContentView;
import com.jh.freesms.message.view.SendSetPopWindow;
import com.jh.freesms.message.view.ToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群发编辑内容的实现类
 */

public class SendContentActivity extends BaseCollectActivity implements SendContentView, IPopMorePanel,
        INavigationBar, IToolBar {

    public static final String TAG = "SendContentActivity";

    /**
     * Public key constant; in this class it is only assigned to strTitleSignStatus when a title or
     * signature marker is inserted.
     */
    public static final String TITLE_SIGN = "TITLE_TYPE_STATUS";// 标志位表示要显示称谓还是署名的状态

    // 编辑框对象
    private EditText editSmsContent;
    /**
     * Editable of the editor, reassigned from editSmsContent.getText() before preview, draft
     * saving and attachment insertion. draftTimeContent and draftSmsContent read it, so
     * saveBackContent must refresh it first.
     */
    private Editable editableSmsContent;
    /**
     * Handler given to SendSetPopWindow; its msg.what is one of the MESSAGE_SENDMETHOD_ values,
     * and it sets both messageSendMethod and message_type.
     */
    private Handler sendSetHandle; // 发送模式选择框
    private ListView listView; // 语音发送预览
    private ListView previewlistView; // 短信发送预览
    private ListView mListView; // 语音列表
    private Context mContext;
    /**
     * progressBar is shown by initialise while contacts are matched and hidden by the 1111
     * message; showProgress and closeProgress reuse it while sending.
     */
    private LinearLayout progressBar, layoutRecAdd, layoutSoundSend; // 进度框，录音添加工具条,录音发送按钮
    private Button btnSound;// 右下角切换语音按钮
    private NavigationBar navBar;// 导航栏
    private TableLayout morePanelView;// 表情添加栏
    private PreviewSmsListAdapter previewSmsListAdapter;// 预览短信的ListView数据适配器
    private SendSetPopWindow sendSetPopWindow;
    private Button showPopWindowLocation;
    private ToolBar tooBar;// 发送工具栏
    private LinearLayout layoutSound, layoutPreviewSend, layouttolbar; // 语音回放试听框，预览发送按钮栏,工作栏
    private TextView progressText;// 发送进度条文字对象
    private Handler upLoadHandler;
    private LinearLayout expressionLayout, expressionViewLayout;
    private ScaleAnimation hideAction;
    private TranslateAnimation showAction;
    /**
     * Result of the last send branch in the two send handlers; only a true value clears the editor
     * and hides the timer icon.
     */
    private boolean sendFlag = false;

    /**
     * True while the preview list replaces the editor. onLeftToolBarButtonOnClick sets it, and
     * back or the left navigation button clears it when restoring the editor.
     */
    public boolean stutasEdit = false;
    private Button rightToolBarButton;
    private ImageView timingImageView;
    private MassSmsClickListener massSmsClickListener;
    private SelectImageOnClickListener imageOnClickListener;
    private SelectPicPopupWindow menuWindow; // 发送消息中的图片选择

    public static final int INIT_ANIMATION = 500;
    public static final int SMS_CONTENTT_SEND = 0x0001;
    public static final int REC_CONTENT_SNED = 0x0002;
    /**
     * The three method codes 1, 2 and 3 are the msg.what values that sendSetHandle switches on.
     */
    public static final int MESSAGE_SENDMETHOD_LOCAL = 0x0001;
    public static final int MESSAGE_SENDMETHOD_MSG = 0x0002;
    public static final int MESSAGE_SENDMETHOD_SMS = 0x0003;

    /**
     * Static count assigned in contactMessage from listdata's size at the moment that method
     * starts.
     */
    public static int sumSendNumber;// 发送号码个数
    private ListView preListView;

    private EidtFocusListener editFocusLisener;

    /**
     * Type code of the latest upload started here: 22 for a card, 23 for a picture, 34 for voice.
     * The upload listener's success callback switches on it.
     */
    private int uploadType;
    /**
     * Static list of the selected numbers, rebuilt by contactMessage. The draft lookup and the
     * session-screen navigation read it. It stays null until contactMessage has taken at least one
     * number.
     */
    public static ArrayList<String> arrayListPhone;
    private String soundfilename;
    private String currentFilePath;
    private String currentFileName;
    private String fileNamePicturePath;
    private String fileNamePictureName;
    private ContactCardBean beanCard;
    private int indexTemplate;
    private int indexCard;
    private int indexAttach;
    private int indexDraft;
    private Editable editableTemplate;
    private Editable editableCard;
    private Editable editableDraft;
    private Drawable drawableAttach;
    private SpannableString spanString;
    private ImageSpan spanImage;
    private boolean flagTemplate;
    private boolean cardflag;
    private String spanCard;
    private String textContent;
    private String editTextBackDraft;
    /**
     * sendSetHandle pairs it with messageSendMethod: 11 for local, 21 for MSG, 31 for SMS. The
     * TextWatcher reads it to pick the hint for an empty editor. The default 31 goes with the
     * default SMS method.
     */
    private int message_type = 31;
    private int messageSendMethod = MESSAGE_SENDMETHOD_SMS;// 默认为点对点短信发送
    /**
     * Selected numbers as an array for the presenter and upload calls. It stays null when no
     * number was selected, which the picture, card and voice paths check before sending.
     */
    private String[] strMbilePhoneGroup;
    private SoundListAdapter soundListAdapter;
    private List<com.jh.freesms.message.framework.Message> messagesList;// 短信相关内容
    /**
     * Static flag set when the timer is chosen. saveBackContent uses it to save a timed draft, and
     * keyBackVisibleGone uses it to restore the timer icon. Because it is static, onDestroy resets
     * it so it does not carry over to the next screen.
     */
    public static boolean stutasTimig = false;
    /**
     * Phone numbers in selection order, filled by contactMessage. Its size decides single versus
     * group sending, and it is the recipient list for drafts.
     */
    private List<String> listdata = new ArrayList<String>();
    private ExtendsCardBean extendsCard = null;// 组装发送人信息 和联系人信息

    private long timingdate;// 定时短信发送日期
    private String timing = "";// 短信定时日期
    private String restr;// 短信定时日期的时间戳
    private com.jh.freesms.message.framework.Message messageDraft;// 草稿实体箱
    private String contentDraft;// 草稿内容实体
    @SuppressWarnings("unused")
    private String strTitleSignStatus; // 是否显示领导职务状态标志位
    private String strTitle = "";
    private String strSign = "";
    private String phoneResult;

    public static int getSumSendNumber() {
        return sumSendNumber;
    }

    public String getTiming() {
        return timing;
    }

    private Intent intentClearPersion;// 清除选择联系人广播
    private SelectedContactPresenter spPresenter;
    private Activity currentActivity;

    private SendContentPresenter sendContentPresenter;

    public static final int BACK_CONTACT = 0;
    public static final int BACK_EDITSMS = 1;
    private GeneralMessagePanelController controller;

    private UploadListener uploadListener;
    /**
     * Created on the UI thread, so its messages run there. It is also handed to
     * GeneralMessagePanelController. Cases 100 and 200 read an Object[] whose first element is a
     * recorded file name; 1111 is posted by the startup thread once the numbers are collected.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100:
                Object[] strs = (Object[]) msg.obj;
                soundfilename = (String) strs[0];
                // The clip duration is divided by 1000 both for this check and for the length
                // stored with the clip; any result not above zero is rejected as too short.
                if (MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(
                        Environment.getExternalStorageDirectory() + "/jh/files/" + soundfilename) / 1000 > 0) {
                    soundListAdapter.addSoundFile(soundfilename, (MediaPlayerRecordUtil.getInstance()
                            .getSpeechSoundTime(Environment.getExternalStorageDirectory() + "/jh/files/" + soundfilename)) / 1000);
                    String s1 = "/sdcard/jh/files/" + soundfilename;
                } else {
                    Toast.makeText(SendContentActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200:
                Object[] str = (Object[]) msg.obj;
                // Same handling as case 100; the file is read from the jh/files folder under
                // external storage.
                soundfilename = (String) str[0];
                if (MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(
                        Environment.getExternalStorageDirectory() + "/jh/files/" + soundfilename) / 1000 > 0) {
                    soundListAdapter.addSoundFile(soundfilename, (MediaPlayerRecordUtil.getInstance()
                            .getSpeechSoundTime(Environment.getExternalStorageDirectory() + "/jh/files/" + soundfilename)) / 1000);
                } else {
                    Toast.makeText(SendContentActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1111:
                // Must run after contactMessage, because the draft is looked up by the numbers it
                // collected into arrayListPhone.
                messageDraft = SessionManager.getInstance().getDraftMessageByNumbers(getArrayListPhone());
                if (messageDraft != null) {
                    Log.e(TAG, "草稿内容：：" + messageDraft.getBody());
                } else {
                    Log.e(TAG, "没有草稿内容");
                }
                // The draft goes into the editor only when initialise preloaded no forwarded text,
                // so forwarded content and an old draft are not merged here.
                if (TextUtils.isEmpty(textContent)) {
                    showDraf();
                }
                // Hides the progress shown at startup while contacts were being matched.
                closeProgress();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        flagTemplate = sendContentPresenter.checkTemplateContent();
        Log.e(TAG, "是否有模板:" + flagTemplate);
        editableTemplate = editSmsContent.getEditableText();
        Log.e(TAG, sendContentPresenter.getTemplateContent() + "............");
        // editableTemplate was taken before the editor is cleared and is written back with
        // setText, so the template lands inside the existing text. The position comes from
        // Test.getI(), which onPopMoreButtonPressedTemplate saved. Example: text "abc", index 1,
        // template "X" gives "aXbc". Index 3 is not below the length, so the template is appended,
        // giving "abcX".
        if (flagTemplate) {
            editSmsContent.setText("");
            indexTemplate = Test.getInstance().getI();
            if (indexTemplate >= 0 && indexTemplate < editableTemplate.length()) {
                editableTemplate.insert(indexTemplate, sendContentPresenter.getTemplateContent());
            } else {
                editableTemplate.append(sendContentPresenter.getTemplateContent());
            }
            Log.e(TAG, "模板内容是:" + sendContentPresenter.getTemplateContent());
            // Clearing the template makes the next onResume skip this branch, so the template is
            // inserted only once.
            sendContentPresenter.setTemplateContent("");
            editSmsContent.setText(editableTemplate);
        }

        // A card chosen through onPopMoreButtonPressedNamecard arrives here. With a network and a
        // non-local method it is uploaded as a file. Otherwise it is turned into text, inserted at
        // the cursor, and the method is forced to local.
        cardflag = sendContentPresenter.checkCardInformation();
        if (cardflag) {
            beanCard = sendContentPresenter.getCardBean();
            if (NetWorkUtils.checkNetworkAvailable() && messageSendMethod != MESSAGE_SENDMETHOD_LOCAL) {
                uploadOnlineCard(beanCard);
            }
            else {
                spanCard = CardUtil.cardTOString(beanCard, SendContentActivity.this);
                // The user is told about the switch only when the method actually changes.
                if (messageSendMethod != MESSAGE_SENDMETHOD_LOCAL) {
                    ToastUtil.showShort(getString(R.string.set_local_send));
                    message_type = 31;
                    messageSendMethod = MESSAGE_SENDMETHOD_LOCAL;
                    messageSendMethod = MESSAGE_SENDMETHOD_LOCAL;
                }
                editableCard = editSmsContent.getText();
                indexCard = editSmsContent.getSelectionStart();
                // A cursor inside the text inserts there. A cursor at the end, or -1 when there is
                // no selection, appends.
                if (indexCard >= 0 && indexCard < editSmsContent.length()) {
                    editableCard.insert(indexCard, spanCard);
                } else {
                    editableCard.append(spanCard);
                }
            }
            // Clears the card on the presenter so a later onResume does not insert or upload it
            // again.
            sendContentPresenter.setCardBean(null);
        }
        // Moves the caret to the end after any insertions above.
        setEditTextCursorLocation(editSmsContent);
        super.onResume();
    }

    /**
     * Uploads a business card as a file and sends it. On a background thread the copy in
     * extendsCard gets the head thumbnail as a hex string, and CardUtil.cardToGson returns the
     * string used as the file name. onPostExecute, on the UI thread, starts the upload with type
     * 35 for SMS or 22 for MSG and broadcasts the contact-clear action. For any other method, or
     * with no numbers, nothing is uploaded.
     */
    public void uploadOnlineCard(ContactCardBean bean) {
        extendsCard = new ExtendsCardBean();
        extendsCard.copyCardBean(bean);
        // 上传联系人的名片
        new AsyncTask<ContactCardBean, Void, String>() {

            private String contentPotrait;

            @Override
            protected String doInBackground(ContactCardBean... params) {
                ContactCardBean bean = null;
                if (params != null) {
                    bean = params[0];
                }
                // The thumbnail's hex form is set on the shared extendsCard before serialising, so
                // the serialised card includes it.
                contentPotrait = encodePotrait(bean);
                extendsCard.setPotrait(contentPotrait);
                return CardUtil.cardToGson(extendsCard);
            }

            @Override
            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                currentFilePath = Constants.JH_GEXIN_APP_FILES_PATH + fileName;
                currentFileName = fileName;
                // Recorded for the upload listener, whichever type code is passed to the upload
                // below.
                uploadType = 22;
                // 验证短信群发号码是否为空
                if (strMbilePhoneGroup == null) {
                    ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
                } else if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                    // When isSendAbleOrNot returns false, nothing is shown or uploaded.
                    if (sendContentPresenter.isSendAbleOrNot()) {
                        showProgress();
                        DownAndUpServerFile.getInstance()
                                .executeUpFileSaveToDB(currentFilePath, currentFileName, strMbilePhoneGroup, 35);
                        // 清除缓存
                        intentClearPersion = new Intent();
                        intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
                        sendBroadcast(intentClearPersion);
                    }
                } else if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                    if (sendContentPresenter.isSendAbleOrNot()) {
                        showProgress();
                        AppLog.v(TAG, "==========呦西，八嘎===============");
                        DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName,
                                strMbilePhoneGroup, 22);
                        AppLog.v(TAG, "==========名片，死啦死啦滴===============");
                        // 清除缓存
                        intentClearPersion = new Intent();
                        intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
                        sendBroadcast(intentClearPersion);
                    }
                }

            }

        }.execute(bean);
    }

    /**
     * Builds the handler given to SendSetPopWindow. Each method code sets messageSendMethod and
     * its message_type. The hint changes only while the editor is empty, since a hint is not
     * visible otherwise.
     */
    public void initSendSetHandle() {
        sendSetHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MESSAGE_SENDMETHOD_LOCAL:
                    message_type = 11;
                    messageSendMethod = MESSAGE_SENDMETHOD_LOCAL;
                    messageSendMethod = MESSAGE_SENDMETHOD_LOCAL;
                    if (TextUtils.isEmpty(editSmsContent.getText())) {
                        editSmsContent.setHint(getString(R.string.message_chat_input_hint_local));
                    }
                    break;
                case MESSAGE_SENDMETHOD_MSG:
                    message_type = 21;
                    messageSendMethod = MESSAGE_SENDMETHOD_MSG;
                    messageSendMethod = MESSAGE_SENDMETHOD_MSG;
                    if (TextUtils.isEmpty(editSmsContent.getText())) {
                        editSmsContent.setHint(getString(R.string.message_chat_input_hint_mes));
                    }
                    break;
                case MESSAGE_SENDMETHOD_SMS:
                    message_type = 31;
                    messageSendMethod = MESSAGE_SENDMETHOD_SMS;
                    messageSendMethod = MESSAGE_SENDMETHOD_SMS;
                    if (TextUtils.isEmpty(editSmsContent.getText())) {
                        editSmsContent.setHint(getString(R.string.message_chat_input_hint_sms));
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Static accessor for the number list; returns null until contactMessage has taken a number.
     */
    public static ArrayList<String> getArrayListPhone() {
        return arrayListPhone;
    }

    /**
     * Returns the card's head thumbnail as a hex string from CardUtil.bytes2HexString, or an empty
     * string when the card has no thumbnail bytes. The bean itself must be non-null.
     */
    public String encodePotrait(ContactCardBean bean) {
        String headTitle = "";
        if (bean.getHeadthumbByteArray() != null) {
            headTitle = CardUtil.bytes2HexString(bean.getHeadthumbByteArray());
        }
        return headTitle;
    }

    /**
     * Places the caret after the last character. Only Spannable text can carry a selection; other
     * text is left unchanged.
     */
    private void setEditTextCursorLocation(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Builds the screen, then registers the listener that opens the session screen for the
     * recipients once sent messages are stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialise();

        registerInsertMessagesListener();
    }

    /**
     * 发送后，广播跳转到回话界面
     */
    public void registerInsertMessagesListener() {
        // The listener is registered on the SessionManager singleton. A positive thread id opens
        // that thread; any other value passes null.
        SessionManager.getInstance().registerInsertMessagesListener(new OnInsertMessageListener() {

            @Override
            public void OnInsertEnd(List<String> address, long threadId) {
                // 启动短信界面跳转
                AppLog.d(TAG, "跳转到Session会话=1");
                if (threadId > 0) {
                    NewMsgSmsNotifer.startSessionActivity(arrayListPhone, Long.valueOf(threadId));
                } else {
                    NewMsgSmsNotifer.startSessionActivity(arrayListPhone, null);
                }
            }
        });
    }

    /**
     * Builds the screen in a fixed order. The content view comes before any findViewById, and the
     * navigation bar is built before its right button is read. Controllers and adapters follow,
     * then the forwarded text and attachment marker, the send-method and upload listeners, and
     * last the background contact collection. The progress bar made visible here stays up until
     * the 1111 message closes it.
     */
    public void initialise() {
        // 新增监听editText焦点变化监听器，以及声音表情框隐藏
        editFocusLisener = new EidtFocusListener();
        setContentView(R.layout.multi_sender_editor);
        listView = (ListView) findViewById(R.id.listview);
        layoutSound = (LinearLayout) findViewById(R.id.sound);
        progressText = (TextView) findViewById(R.id.progressText);
        morePanelView = (TableLayout) findViewById(R.id.more);
        previewlistView = (ListView) findViewById(R.id.listView_preview);
        progressBar = (LinearLayout) findViewById(R.id.message_attach_pb);
        layouttolbar = (LinearLayout) findViewById(R.id.message_public_toolbar);
        layoutSoundSend = (LinearLayout) findViewById(R.id.sound_send_button_layout);
        layoutPreviewSend = (LinearLayout) findViewById(R.id.preview_send_button_layout);

        expressionViewLayout = (LinearLayout) findViewById(R.id.message_public_more_expression_view);
        layoutRecAdd = (LinearLayout) findViewById(R.id.message_mass_rec_add);
        preListView = (ListView) findViewById(R.id.listView_preview);

        progressText.setText(" 正在匹配联系人署名称谓...");
        // Shown before the background collection starts, so the user sees the wait until mHandler
        // handles 1111.
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mContext = this;

        morePanelView.setVisibility(View.GONE);// 隐藏加号的添加时间侧栏空间：表情、图片、名片、模板
        listView.setVisibility(View.GONE);// 隐藏语音录制发送框
        previewlistView.setVisibility(View.GONE);// 预览短信列表
        layoutSound.setVisibility(View.GONE);// 隐藏语音录制回放系列按钮组件
        layoutSoundSend.setVisibility(View.GONE);// 隐藏语音录制发送按钮
        layoutPreviewSend.setVisibility(View.GONE);// 关闭预览短信发送按钮
        layouttolbar.setVisibility(View.VISIBLE);

        initNavigationBar();
        showPopWindowLocation = navBar.getRightNavigationBarBtn();

        initAnimation();
        initView();

        btnSound = (Button) findViewById(R.id.btn_sound);
        // The controller receives mHandler, whose cases 100 and 200 add recorded files to
        // soundListAdapter.
        controller = new GeneralMessagePanelController(this, btnSound, expressionViewLayout, mHandler);

        soundListAdapter = new SoundListAdapter(mContext);
        // Same view as listView; both fields refer to R.id.listview.
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setDivider(null);
        mListView.setAdapter(soundListAdapter);

        sendContentPresenter = FreeSMSApplication.getInstance().getContentPresenter();

        previewSmsListAdapter = new PreviewSmsListAdapter(this);
        preListView.setAdapter(previewSmsListAdapter);
        editSmsContent = (EditText) findViewById(R.id.et_content);
        editableSmsContent = editSmsContent.getText();
        // 监听edittext焦点
        editSmsContent.setOnFocusChangeListener(editFocusLisener);
        // Forwarded text kept on the selected-contact presenter fills the editor. When there is
        // none, the presenter's content is reset to an empty string.
        textContent = FreeSMSApplication.getInstance().getSelectedContactPresenter().getSmsContent();
        if (!TextUtils.isEmpty(textContent)) {
            editSmsContent.setText(textContent);
        } else {
            FreeSMSApplication.getInstance().getSelectedContactPresenter().setSmsContent("");
        }

        Log.e(TAG, "转发的内容::" + textContent);
        messagesList = FreeSMSApplication.getInstance().getSelectedContactPresenter().getTransferMessage();
        // The list from Test replaces the one just read from the presenter, so Test's transfer
        // list alone decides whether the attachment marker is added.
        messagesList = Test.getInstance().getTransferMessage();
        if (messagesList != null && messagesList.size() > 0) {
            Log.e(TAG, "有相关内容");
            Log.e(TAG, "messagesList长度：" + messagesList.size());
            // The marker is the literal "[相关]" drawn as an icon. The ImageSpan covers every
            // character, so the editor shows the picture while the text still holds the literal
            // that the draft methods strip.
            spanString = new SpannableString("[相关]");
            drawableAttach = getResources().getDrawable(R.drawable.attach_message);
            // A Drawable has empty bounds until set, and ImageSpan draws with those bounds, so the
            // intrinsic size is applied first.
            drawableAttach.setBounds(0, 0, drawableAttach.getIntrinsicWidth(), drawableAttach.getIntrinsicHeight());
            spanImage = new ImageSpan(drawableAttach, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(spanImage, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editableSmsContent = editSmsContent.getText();
            indexAttach = editSmsContent.getSelectionStart();
            if (indexAttach >= 0 && indexAttach < editSmsContent.length()) {
                editableSmsContent.insert(indexAttach, spanString);
            } else {
                editableSmsContent.append(spanString);
                Log.e(TAG, spanString + "spanString..");
            }
            editSmsContent.setText(editableSmsContent);
        } else {
            Log.e(TAG, "messagesList为空");
        }

        sendContentPresenter.setActivity(this);

        expressionLayout = (LinearLayout) findViewById(R.id.message_public_more_expression_view);
        expressionLayout.setVisibility(View.GONE);

        // sendSetHandle must exist before SendSetPopWindow is built, because the window receives
        // the handler.
        initSendSetHandle();
        sendSetPopWindow = new SendSetPopWindow(SendContentActivity.this, sendSetHandle);
        // 创建文件检测对象
        initUploadListener();
        // Registered before any upload can start; onDestroy unregisters the same instance.
        DownAndUpServerFile.getInstance().registerUpListener(uploadListener);

        // 短信接收发送监听器
        SessionManager.getInstance().setOnSendSmsListener(onSendSmsListener);
        // 弹出键盘时窗口平移以露出输入框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        spPresenter = FreeSMSApplication.getInstance().getSelectedContactPresenter();
        spPresenter.setCurrentActivity(currentActivity);

        rightToolBarButton = (Button) findViewById(R.id.rightToolBarButton);
        timingImageView = (ImageView) findViewById(R.id.timingImageView);

        // Clicks on the timer icon go to a listener that holds the editor and the presenter.
        massSmsClickListener = new MassSmsClickListener(editSmsContent, sendContentPresenter,
                SendContentActivity.this);

        timingImageView.setOnClickListener(massSmsClickListener);

        // 后台整理联系人号码，完成后读取草稿
        new Thread() {

            @Override
            public void run() {

                // Runs contactMessage off the UI thread. The 1111 message is sent only after it
                // returns, so the draft lookup sees the collected numbers.
                contactMessage();

                mHandler.sendEmptyMessage(1111);
            }
        }.start();

        // Restores the hint for the current message_type whenever the text becomes empty or
        // whitespace only.
        editSmsContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s.toString().trim())) {
                    if (message_type == 31) {
                        editSmsContent.setHint(getString(R.string.message_chat_input_hint_sms));
                    } else if (message_type == 11) {

                        editSmsContent.setHint(getString(R.string.message_chat_input_hint_local));
                    } else if (message_type == 21) {

                        editSmsContent.setHint(getString(R.string.message_chat_input_hint_mes));
                    }
                }
            }
        });

        // The same listener is passed to SelectPicPopupWindow and later asked for the picked file
        // path in onActivityResult.
        imageOnClickListener = SelectImageOnClickListener.getInstance(this);

    }

    /**
     * Puts the stored draft into the editor at the cursor. The regular_attch pattern is removed
     * from the body. Protocol 41 is the value draftTimeContent and setTimingDraftMessage save: it
     * also removes regular_timing and brings back the timer icon. ExpressionUtil.setSpanTitleSign
     * returns styled text or null; on null the plain body is inserted. Without a draft the timer
     * icon is hidden.
     */
    public void showDraf() {
        editableDraft = editSmsContent.getEditableText();
        if (messageDraft != null) {
            contentDraft = messageDraft.getBody();
            // Forwarded text, if any, follows the draft on a new line; for example, draft "hi" and
            // forwarded "news" give "hi\nnews".
            if (!TextUtils.isEmpty(textContent)) {
                contentDraft = contentDraft + "\n" + textContent;
            }
            contentDraft = contentDraft.replaceAll(getString(R.string.regular_attch), "");
            if (messageDraft.getProtocol() == 41) {// 定时短信
                showTimeImage();
                contentDraft = contentDraft.replaceAll(getString(R.string.regular_timing), "");
            } else {
                dismissTimeImage();
            }

            indexDraft = editSmsContent.getSelectionStart();
            SpannableString style = ExpressionUtil.setSpanTitleSign(this, contentDraft);
            if (style != null) {
                if (indexDraft >= 0 && indexDraft < editableDraft.length()) {
                    editableDraft.insert(indexDraft, style);
                } else {
                    editableDraft.append(style);
                }
            } else {
                if (indexDraft >= 0 && indexDraft < editableDraft.length()) {
                    editableDraft.insert(indexDraft, contentDraft);
                } else {
                    editableDraft.append(contentDraft);
                }
            }
        } else {
            dismissTimeImage();
        }
    }

    public Editable getEditableSmsContent() {
        return editableSmsContent;
    }

    private void initView() {
        // 聊天输入文字编辑框
        editSmsContent = (EditText) findViewById(R.id.et_content);

    }

    @Override
    public void setContent(String content) {
        // getContent looks the editor up by id on each call.
        getContent().setText(content);
    }

    /**
     * Switches the bottom area to voice recording. A network and a non-local method are required,
     * and the layout changes only if the presenter allows sending. The editor, toolbar, preview
     * list, expression panel and timer icon are hidden, and the voice list with its playback and
     * send controls is shown.
     */
    public void onTextInputBarSwitchToSoundRecPressed(View widget) {
        if (!NetWorkUtils.checkNetworkAvailable()) {
            ToastUtil.showShort(getString(R.string.warning_network_offline));
            return;
        } else if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
            ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));
        } else {
            if (sendContentPresenter.isSendAble()) {
                morePanelView.setVisibility(View.GONE);
                // 隐藏录音添加栏
                layoutRecAdd.setVisibility(View.GONE);
                // 隐藏文本输入框
                editSmsContent.setVisibility(View.GONE);
                // 显示语音列表，隐藏预览列表
                listView.setVisibility(View.VISIBLE);
                preListView.setVisibility(View.GONE);
                // 显示录音回放发送组件
                layoutSound.setVisibility(View.VISIBLE);
                // 显示录音回放试听按钮框
                layoutSoundSend.setVisibility(View.VISIBLE);
                layouttolbar.setVisibility(View.GONE);
                layoutPreviewSend.setVisibility(View.GONE);
                // 切换到录音发送是关闭表情框
                expressionLayout.setVisibility(View.GONE);
                // 关闭定时
                dismissTimeImage();
            }
        }
    }

    @Override
    public String getEditContent() {
        getContent().getText().toString();
        return getContent().getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "拍照完后。。。");
        if (requestCode == 100) {
            try {
                // Both extras must be non-empty. timing becomes date followed by time, and its
                // parsed value also goes to the static Constants.currentTimerTimeStatm, which
                // setTimingDraftMessage reads. timing is assigned before parsing, so if the result
                // does not parse, the empty catch leaves timing changed and timingdate unchanged.
                // A null data intent also ends in that catch.
                if (!TextUtils.isEmpty(data.getStringExtra("key_time"))
                        && !TextUtils.isEmpty(data.getStringExtra("key_date"))) {

                    String time = data.getStringExtra("key_time");
                    String date = data.getStringExtra("key_date");
                    timing = date + time;
                    restr = GeneralMessagePanelController.getTime(timing);
                    timingdate = Long.parseLong(restr);
                    // 所有来获取的时间
                    Constants.currentTimerTimeStatm = timingdate;
                    ToastUtil.showLong(date + time);
                }
            } catch (Exception e) {
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "1111111111");
            if (requestCode == 201 || requestCode == 200) {
                // 处理相册选取 获取图片路径
                fileNamePicturePath = imageOnClickListener.getFilePath(requestCode, data);
                Log.e(TAG, "2222222222");
                if (!TextUtils.isEmpty(fileNamePicturePath)) {// 获取到选中图片的路径
                    // 得到图片文件名字
                    fileNamePictureName = fileNamePicturePath.substring(fileNamePicturePath.lastIndexOf("/") + 1);
                    currentFilePath = fileNamePicturePath;
                    currentFileName = fileNamePictureName;
                    // Pictures upload with type 33 for SMS and 23 for MSG below. With the local
                    // method neither branch runs, so nothing is uploaded.
                    uploadType = 23;
                    Log.e(TAG, "333333333333");
                    if (strMbilePhoneGroup == null) {
                        ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
                        return;
                    } else {
                        Log.e(TAG, "开始发送。。。");
                        if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                Log.e(TAG, "444444444444444");
                                showProgress();
                                // 清除缓存
                                intentClearPersion = new Intent();
                                intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
                                sendBroadcast(intentClearPersion);
                                DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath,
                                        currentFileName, strMbilePhoneGroup, 33);
                            }
                        } else if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                Log.e(TAG, "5555555555555555");
                                showProgress();
                                Log.e(TAG, "666666666666666");
                                // 清除缓存
                                intentClearPersion = new Intent();
                                Log.e(TAG, "777777777777777777");
                                intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
                                sendBroadcast(intentClearPersion);
                                Log.e(TAG, "888888888888888");
                                DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName,
                                        strMbilePhoneGroup, 23);
                                Log.e(TAG, "9999999999999999999");
                            }
                        }
                    }

                }
                Log.e(TAG, "发送完毕。。。");
            }
        }

    }

    /**
     * Builds the listener registered with DownAndUpServerFile. success calls
     * MsgLoginPresenter.getUserName() and switches on uploadType, and the progress callbacks are
     * empty. failed opens the session screen for arrayListPhone with no thread id.
     */
    public void initUploadListener() {
        uploadListener = new UploadListener() {

            @Override
            public void success(final String filePath, String uploadSrc) {
                MsgLoginPresenter.getUserName();
                switch (uploadType) {
                case 22:
                    if (TextUtils.isEmpty(uploadSrc)) {
                    }
                    break;
                case 27:
                    if (TextUtils.isEmpty(uploadSrc)) {
                    }
                    break;
                case 33:
                    if (TextUtils.isEmpty(uploadSrc)) {
                    }
                    break;
                case 34:
                    if (TextUtils.isEmpty(uploadSrc)) {
                    }
                    break;

                default:
                    break;
                }

            }

            @Override
            public void setUploadedSize(float uploadedSize) {

            }

            @Override
            public void setUpAllSize(float sumsize) {

            }

            @Override
            public void failed(String filePath, Exception e) {
                NewMsgSmsNotifer.startSessionActivity(arrayListPhone, null);
            }
        };

    }

    /**
     * Collects the chosen numbers. contactDatas and contactStatus are read as parallel lists, so
     * the i-th status must describe the i-th contact and contactDatas must be at least as long. A
     * contact with one number uses flag 1, two numbers flags 1 and 2, three or more flags 1 to 3.
     * A number is taken when its flag equals 1 and is appended to listdata.
     */
    public void contactMessage() {
        List<ContactShowEntity> contactDatas = spPresenter.getSelectedContacts();
        List<ContactInformation> contactStatus = spPresenter.getSelectContactInformation();

        // 得到一共发送人员的个数
        sumSendNumber = listdata.size();
        if (contactStatus != null) {
            for (int i = 0; i < contactStatus.size(); i++) {
                // 得到抬头状态
                if (contactStatus.get(i).getTitle() == 0) {
                    strTitle = contactDatas.get(i).getName();
                } else if (contactStatus.get(i).getTitle() == 1) {
                    strTitle = contactDatas.get(i).getNickName();
                } else {
                    strTitle = "";
                }

                // 得到短信落款状态
                if (contactStatus.get(i).getSign() == 0) {
                    strSign = contactDatas.get(i).getName();
                } else if (contactStatus.get(i).getSign() == 1) {
                    strSign = contactDatas.get(i).getSignName();
                } else {
                    strSign = "";
                }

                // 获取所选的手机号的个数
                List<String> phoneData = contactDatas.get(i).getPhoneNumber();

                // A contact with a null or empty number list is skipped. Example: numbers [a, b,
                // c, d] with flags 1, 0, 1 add a and c; d is never considered, because only the
                // first three are checked.
                if (phoneData != null && phoneData.size() != 0) {
                    // 保存到数组中
                    if (contactDatas.get(i).getPhoneNumber().size() == 1) {
                        if (contactStatus.get(i).getMobilePhone1() == 1) {
                            listdata.add(contactDatas.get(i).getPhoneNumber().get(0));
                        }
                    } else if (contactDatas.get(i).getPhoneNumber().size() == 2) {
                        if (contactStatus.get(i).getMobilePhone1() == 1) {
                            listdata.add(contactDatas.get(i).getPhoneNumber().get(0));
                        }
                        if (contactStatus.get(i).getMobilePhone2() == 1) {
                            listdata.add(contactDatas.get(i).getPhoneNumber().get(1));
                        }
                    } else if (contactDatas.get(i).getPhoneNumber().size() >= 3) {
                        if (contactStatus.get(i).getMobilePhone1() == 1) {
                            listdata.add(contactDatas.get(i).getPhoneNumber().get(0));
                        }
                        if (contactStatus.get(i).getMobilePhone2() == 1) {
                            listdata.add(contactDatas.get(i).getPhoneNumber().get(1));
                        }
                        if (contactStatus.get(i).getMobilePhone3() == 1) {
                            listdata.add(contactDatas.get(i).getPhoneNumber().get(2));
                        }
                    }

                    // The array and arrayListPhone are rebuilt from all of listdata after each
                    // contact. After the loop both hold every number collected, in order; they
                    // stay unassigned when nothing was taken.
                    if (listdata.size() > 0) {
                        strMbilePhoneGroup = new String[listdata.size()];
                        arrayListPhone = new ArrayList<String>();
                        for (int k = 0; k < listdata.size(); k++) {
                            strMbilePhoneGroup[k] = listdata.get(k);
                            arrayListPhone.add(listdata.get(k));
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the editor up by id on each call; it is the same view as editSmsContent.
     */
    private EditText getContent() {
        return (EditText) findViewById(R.id.et_content);
    }

    /**
     * Hides the toolbar, then lets the presenter toggle the more panel.
     */
    public void popupClicked(View view) {
        closeLayoutTolbar();
        sendContentPresenter.moreButtonPressed();
    }

    /**
     * 显示mToolBar
     */
    public void showLayoutTolbar() {
        layouttolbar.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭mToolBar
     */
    public void closeLayoutTolbar() {
        layouttolbar.setVisibility(View.GONE);
    }

    /**
     * The flag chooses visibility: true shows the panel, false hides it.
     */
    @Override
    public void showPopMorePanel(boolean isWithAmation) {
        morePanelView.setVisibility(isWithAmation ? View.VISIBLE : View.GONE);
    }

    /**
     * Inverse of showPopMorePanel: true hides the panel, false shows it.
     */
    @Override
    public void closePopMorePanel(boolean isWithAmation) {
        morePanelView.setVisibility(isWithAmation ? View.GONE : View.VISIBLE);
    }

    /**
     * Same convention for the preview send bar: true shows it.
     */
    public void showBottomBar(boolean isWithAmation) {
        layoutPreviewSend.setVisibility(isWithAmation ? View.VISIBLE : View.GONE);
    }

    /**
     * true hides the preview send bar, false shows it.
     */
    public void closeBottomBar(boolean isWithAmation) {
        layoutPreviewSend.setVisibility(isWithAmation ? View.GONE : View.VISIBLE);
    }

    /**
     * true shows the expression panel, false hides it.
     */
    public void showExpressionsPage(boolean isWithAmation) {
        expressionLayout.setVisibility(isWithAmation ? View.VISIBLE : View.GONE);
    }

    /**
     * true hides the expression panel, false shows it.
     */
    public void closeExpressionsPage(boolean isWithAmation) {
        expressionLayout.setVisibility(isWithAmation ? View.GONE : View.VISIBLE);
    }

    /**
     * 用来记录点击插入的是 签名 还是 头衔
     */
    @Override
    public void onPopMoreButtonPressedTitle(View view) {
        // Records that a marker was inserted and has the controller insert the title marker into
        // the editor. It then hides both panels and resets the bar state with set(0), the same
        // reset onBackPressed applies after closing the panel.
        strTitleSignStatus = TITLE_SIGN;
        controller.insertTitle(editSmsContent);
        // 隐藏 morePanel 和 表情布局
        morePanelView.setVisibility(View.GONE);
        expressionLayout.setVisibility(View.GONE);

        // 隐藏+button
        sendContentPresenter.set(0);
        showLayoutTolbar();
    }

    @Override
    public void onPopMoreButtonPressedSign(View view) {
        // Same steps as the title button, with the controller inserting a signature marker
        // instead.
        strTitleSignStatus = TITLE_SIGN;
        controller.insertSign(editSmsContent);
        // 隐藏 morePanel 和 表情布局
        morePanelView.setVisibility(View.GONE);
        expressionLayout.setVisibility(View.GONE);

        // 隐藏+button
        sendContentPresenter.set(0);
        showLayoutTolbar();
    }

    @Override
    public void onPopMoreButtonPressedEmotion(View view) {
        // Inserts through the controller, sets the bar state to 2 and lets the presenter toggle
        // the panels. The voice and preview send bars are hidden.
        controller.insertEmotion(editSmsContent);
        sendContentPresenter.set(2);
        sendContentPresenter.moreButtonPressed();
        layoutSoundSend.setVisibility(View.GONE);
        layoutPreviewSend.setVisibility(View.GONE);
    }

    @Override
    public void onPopMoreButtonPressedPicture(View view) {
        // Picture sending needs a network and a non-local method. The choice popup opens only if
        // the presenter allows sending, and the more panel is hidden in every case.
        if (!NetWorkUtils.checkNetworkAvailable()) {
            ToastUtil.showShort(getString(R.string.warning_network_offline));
        } else if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
            ToastUtil.showShort(getString(R.string.warning_local_unable_send_picture_message));
        } else {
            if (sendContentPresenter.isSendAble()) {
                menuWindow = new SelectPicPopupWindow(this, imageOnClickListener);
                // 显示窗口
                menuWindow.showAtLocation(findViewById(R.id.mainn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        }
        morePanelView.setVisibility(View.GONE);
    }

    @Override
    public void onPopMoreButtonPressedNamecard(View view) {
        // Local sending skips the isSendAble check, because onResume then inserts the card as
        // text; other methods must pass it. Either way command 7 is issued and the presenter is
        // stored on the application object.
        if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
            sendContentPresenter.performCommand(this, 7);
            FreeSMSApplication.getInstance().setSendContentPresenter(sendContentPresenter);
        } else {
            if (sendContentPresenter.isSendAble()) {
                sendContentPresenter.performCommand(this, 7);
                FreeSMSApplication.getInstance().setSendContentPresenter(sendContentPresenter);
            }
        }
    }

    @Override
    public void onPopMoreButtonPressedTemplate(View view) {
        // The cursor position is saved in the Test singleton before leaving; onResume reads it
        // back to insert the template at that place.
        Log.e(TAG, "当前光标的位置：" + editSmsContent.getSelectionStart());
        Test.getInstance().setI(editSmsContent.getSelectionStart());
        FreeSMSApplication.getInstance().setSendContentPresenter(sendContentPresenter);
        sendContentPresenter.performCommand(this, 6);

    }

    // 隐藏定时图片
    public void dismissTimeImage() {
        timingImageView.setVisibility(View.GONE);
    }

    /**
     * 显示定时图片
     */
    public void showTimeImage() {
        timingImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPopMoreButtonPressedTimer(View view) {
        // Timing is refused for text containing the attachment pattern, without a network, and for
        // the local and MSG methods, so only SMS can be timed. A second press while the icon is
        // visible only confirms. Otherwise the icon is shown, the static flag is set and
        // popTimerView is called with the current time.
        String messageContent = editSmsContent.getText().toString();

        if (isSendAttachMessage(messageContent)) {
            Toast.makeText(this, "相关消息不支持定时", Toast.LENGTH_SHORT).show();
        } else {
            if (!NetWorkUtils.checkNetworkAvailable()) {
                ToastUtil.showShort(getString(R.string.warning_network_offline));
            } else if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                ToastUtil.showShort(getString(R.string.warning_local_unable_send_timing_message));
            } else if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                ToastUtil.showShort(getString(R.string.warning_message_unable_send_timing_message));
            } else if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                if (sendContentPresenter.isSendAble()) {
                    // 点选过一次
                    if (timingImageView.getVisibility() == View.VISIBLE) {
                        ToastUtil.showShort(getString(R.string.timing_ok));
                    } else {
                        // 显示定时图标并弹出时间选择
                        showTimeImage();
                        stutasTimig = true;

                        sendContentPresenter.popTimerView(System.currentTimeMillis());

                    }
                }

            }

        }
    }

    // 定时按钮 需要在回调中获取时间
    public void intentTimeMethod() {
        // Issues command 5; a chosen time is read in onActivityResult under request 100.
        sendContentPresenter.performCommand(this, 5);
    }

    /**
     * True when the regular_timing pattern from resources occurs anywhere in the text, ignoring
     * case; find does not need a whole-string match.
     */
    public boolean isSendTimingMessage(String editStr) {
        boolean flag = false;
        String regEx = getString(R.string.regular_timing);
        Pattern pat = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(editStr);
        if (matcher.find()) {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onLeftNavigationBarButtonOnClick(View view) {
        // In preview mode the button returns to the editor and stops playback. Otherwise it issues
        // command 1 and then settles the draft. Non-empty text updates the loaded draft or saves a
        // new one; empty text deletes the loaded draft.
        if (stutasEdit) {
            morePanelView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            previewlistView.setVisibility(View.GONE);
            layoutSound.setVisibility(View.GONE);
            layoutRecAdd.setVisibility(View.VISIBLE);
            layoutSoundSend.setVisibility(View.GONE);
            layoutPreviewSend.setVisibility(View.GONE);
            layouttolbar.setVisibility(View.VISIBLE);
            editSmsContent.setVisibility(View.VISIBLE);
            navBar.setNavigationBar(0, 3, R.string.message_multisend_navi_caption_edit);
            navBar.setActionMiddleBarIndicator(false);
            MediaPlayerRecordUtil.getInstance().stopPlay();
            stutasEdit = false;
        } else {
            sendContentPresenter.performCommand(this, 1);
            String editTextDraft = editSmsContent.getText().toString().trim();
            if (!TextUtils.isEmpty(editTextDraft)) {
                if (messageDraft != null) {
                    // 更新数据库
                    updateDraftMessage(editTextDraft, messageDraft);
                    ToastUtil.showShort(getString(R.string.message_save_draft));
                } else {
                    // 执行保存数据库操作
                    // 按钮关闭返回保存数据库
                    saveBackContent();
                }
            } else {
                if (messageDraft != null) {
                    // Empty text with a loaded draft deletes that draft by id.
                    SessionManager.getInstance().deleteDraftMessageById(messageDraft.getId());
                }
            }

            // Clears the forwarded text on the presenter so it does not fill the next editor.
            if (textContent != null && !textContent.equals("")) {
                FreeSMSApplication.getInstance().getSelectedContactPresenter().setSmsContent("");
            }

            MediaPlayerRecordUtil.getInstance().stopPlay();
        }
    }

    /*
     * 保存草稿
     */
    public void saveBackContent() {
        // Saves only when there is text and at least one recipient. The static stutasTimig flag
        // decides whether a timed draft is saved.
        editableSmsContent = editSmsContent.getText();
        if (editableSmsContent.toString().length() > 0 && listdata.size() > 0) {
            if (stutasTimig) {
                // 如果发送定时短信的话
                draftTimeContent(listdata);
            } else {
                draftSmsContent(listdata);
            }
        }

    }

    /**
     * 定时 导入草稿箱
     * 
     * @param phoneDataGroup
     *            电话号码列表
     */
    public void draftTimeContent(List<String> phoneDataGroup) {
        // Saved with the "[定时]" prefix and 41, which showDraf reads back to restore the timer
        // icon. editableSmsContent must be current, which saveBackContent ensures.
        SessionManager.getInstance().saveDraftMessage(
                "[定时]" + editableSmsContent.toString(),
                System.currentTimeMillis(),
                phoneDataGroup,
                41);
    }

    /**
     * 普通短信 导入草稿箱
     * 
     * @param phoneDataGroup
     *            电话号码列表
     */
    public void draftSmsContent(List<String> phoneDataGroup) {
        // The attachment marker is removed, so "[相关]hello" is saved as "hello"; the draft is
        // stored with 11.
        String str = editableSmsContent.toString();
        if (str.contains("[相关]")) {
            str = str.replace("[相关]", "");
        }
        SessionManager.getInstance().saveDraftMessage(str, System.currentTimeMillis(), phoneDataGroup, 11);
    }

    @Override
    public void onMiddleNavigationBarButtonOnClick(View view) {

    }

    @Override
    public void onRightNavigationBarButtonOnClick(View view) {
        // Opens the send-method window under the navigation bar's right button; the choice comes
        // back through sendSetHandle.
        sendSetPopWindow.showPopWindowDown(showPopWindowLocation);
    }

    /**
     * 初始化界面动画
     */
    public void initAnimation() {
        // showAction moves the view up from its place by its own height, and hideAction shrinks it
        // to nothing; both last INIT_ANIMATION ms.
        showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        showAction.setDuration(INIT_ANIMATION);
        hideAction = new ScaleAnimation(1f, 0f, 1f, 0f);
        hideAction.setDuration(INIT_ANIMATION);

    }

    @Override
    public void initNavigationBar() {
        // Must run before initialise reads navBar's right button.
        navBar = new NavigationBar(this);
        navBar.setNavigationBar(0, 3, R.string.message_multisend_navi_caption_edit);
        navBar.setLeftBarButton(0);
        navBar.setRightBarButton(3);

        navBar.setActionMiddleBarIndicator(false);
        // 设置底部工具栏的"短信预览"和"短信发送"按钮
        tooBar = new ToolBar(this);
        tooBar.setToolBar(R.string.message_multisend_navi_foot_previewsms, R.string.message_multisend_navi_foot_directsend);

    }

    /**
     * Shows one preview per selected number. previewSms substitutes titles and signatures, and the
     * results are added to the adapter. Setting stutasEdit makes back and the left navigation
     * button return to the editor.
     */
    @Override
    public void onLeftToolBarButtonOnClick(View view) {
        navBar.setNavigationBar(0, 3, R.string.message_multisend_navi_foot_previewsms);
        navBar.setActionMiddleBarIndicator(false);
        editableSmsContent = editSmsContent.getText();
        // equals("") is an exact check, so whitespace-only text still opens the preview.
        if (editableSmsContent.toString().equals("")) {
            ToastUtil.showLong(getString(R.string.message_no_content));
        } else {
            morePanelView.setVisibility(View.GONE);
            layoutRecAdd.setVisibility(View.GONE);
            // 隐藏文本输入框
            editSmsContent.setVisibility(View.GONE);
            // 隐藏语音列表，显示预览列表
            listView.setVisibility(View.GONE);
            preListView.setVisibility(View.VISIBLE);
            layoutSound.setVisibility(View.GONE);
            layoutSoundSend.setVisibility(View.GONE);
            layoutPreviewSend.setVisibility(View.VISIBLE);
            expressionLayout.setVisibility(View.GONE);
            // 关闭整个toolbar
            layouttolbar.setVisibility(View.GONE);
            editableSmsContent = editSmsContent.getText();
            previewSmsListAdapter.listViewAdd(previewSms(editableSmsContent.toString()));
            previewSmsListAdapter.notifyDataSetChanged();
            stutasEdit = true;
        }

    }

    /**
     * 重载返回
     */
    @Override
    public void onBackPressed() {
        // Back is handled by priority. Bar status 1 closes the more panel and resets the state to
        // 0; status 4 lets the presenter toggle. Preview mode returns to the editor. Only after
        // that does the screen close, with the draft saved, updated or deleted.
        if (sendContentPresenter.getBarStatus() == 1) {
            closePopMorePanel(true);
            // 显示工具条
            showLayoutTolbar();
            sendContentPresenter.set(0);
        } else if (sendContentPresenter.getBarStatus() == 4) {
            sendContentPresenter.moreButtonPressed();
        } else {
            if (stutasEdit) {
                morePanelView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                previewlistView.setVisibility(View.GONE);
                layoutSound.setVisibility(View.GONE);
                layoutRecAdd.setVisibility(View.VISIBLE);
                layoutSoundSend.setVisibility(View.GONE);
                layoutPreviewSend.setVisibility(View.GONE);
                layouttolbar.setVisibility(View.VISIBLE);
                editSmsContent.setVisibility(View.VISIBLE);
                navBar.setNavigationBar(0, 3, R.string.message_multisend_navi_caption_edit);
                navBar.setActionMiddleBarIndicator(false);
                MediaPlayerRecordUtil.getInstance().stopPlay();
                stutasEdit = false;
            } else {
                // The code below still runs after super.onBackPressed returns, so the draft work
                // happens while the screen closes.
                super.onBackPressed();

                editTextBackDraft = editSmsContent.getText().toString().trim();
                // 如果不为空的话保存草稿
                if (!TextUtils.isEmpty(editTextBackDraft)) {
                    if (messageDraft != null) {
                        // The literal marker is stripped before updating; a new draft is stripped
                        // inside draftSmsContent instead.
                        if (editTextBackDraft.contains("[相关]")) {
                            editTextBackDraft = editTextBackDraft.replace("[相关]", "");
                        }
                        // 更新数据库
                        updateDraftMessage(editTextBackDraft, messageDraft);
                    } else {
                        // 执行保存数据库操作
                        // 按钮关闭返回保存数据库
                        saveBackContent();
                    }
                    if (editTextBackDraft.contains("[相关]")) {
                        ToastUtil.showShort("信息保存为草稿，但不包括转发信息");
                    } else {
                        ToastUtil.showShort(getString(R.string.message_save_draft));
                    }
                } else {
                    if (messageDraft != null) {
                        SessionManager.getInstance().deleteDraftMessageById(messageDraft.getId());
                    }
                }

                if (!TextUtils.isEmpty(textContent)) {
                    FreeSMSApplication.getInstance().getSelectedContactPresenter().setSmsContent("");
                }

                MediaPlayerRecordUtil.getInstance().stopPlay();
            }

        }

    }

    /**
     * 编辑短信内容 后草稿箱更新内容
     * 
     * @param editTextContent
     *            编辑框中内容
     */
    public void updateDraftMessage(String editTextContent, com.jh.freesms.message.framework.Message messageDraft) {
        // Marks the message with type 3 and refreshes body and date, through setTimingDraftMessage
        // when the timer icon is visible. The address becomes the single number, or empty for
        // several numbers; with no numbers it is left unchanged.
        messageDraft.setType(3L);
        // 定时
        if (timingImageView.getVisibility() == View.VISIBLE) {
            setTimingDraftMessage(editTextContent, messageDraft);
        } else {
            messageDraft.setBody(editTextContent);
            // 设置当前时间
            messageDraft.setDate(System.currentTimeMillis());
        }
        // 1个号码
        if (strMbilePhoneGroup != null) {
            if (strMbilePhoneGroup.length == 1) {
                messageDraft.setAddress(strMbilePhoneGroup[0]);
            } else if (strMbilePhoneGroup.length > 1) {
                // 群发号码
                messageDraft.setAddress("");
            }
        }
        SessionManager.getInstance().updateMessageByMessageId(messageDraft);
    }

    /**
     * 草稿定时
     */
    public void setTimingDraftMessage(String timingDraft, com.jh.freesms.message.framework.Message messageTimingDraft) {
        // The date is never earlier than now. A stored time of 0, or one already past, becomes the
        // current time; a future one is kept. For example, 0 gives now, and a value one hour ahead
        // stays. The body is stored with the "[定时]" prefix and protocol 41 after regular_timing
        // matches are removed.
        String timingBody = timingDraft.replaceAll(getString(R.string.regular_timing), "");
        long timedate;
        if (Constants.currentTimerTimeStatm == 0) {
            timedate = System.currentTimeMillis();
        } else {
            timedate = Constants.currentTimerTimeStatm;
        }
        if (timedate < System.currentTimeMillis()) {
            timedate = System.currentTimeMillis();
        }
        messageTimingDraft.setBody("[定时]" + timingBody);
        messageTimingDraft.setDate(timedate);
        messageTimingDraft.setProtocol(41);
    }

    /**
     * Sends from the preview screen with the same marker tests, in the same order, as
     * onRightToolBarButtonOnClick. After a successful send it clears the editor and the timer
     * icon.
     */
    public void onPreviewSendClick(View view) {
        // Progress appears only when there is text and the user is logged in.
        if (!TextUtils.isEmpty(editSmsContent.getText())) {
            if (MsgLoginPresenter.isLoginSuccess()) {
                showProgress();
            }
        }

        // 清除缓存
        intentClearPersion = new Intent();
        // The contact-clear broadcast goes out before the content is checked, so it is sent even
        // when the text turns out empty.
        intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
        sendBroadcast(intentClearPersion);
        // The presenter gets the current method before any send call below uses it.
        sendContentPresenter.setSendMethodState(messageSendMethod);
        // 实时更新sendContentPresenter
        sendContentPresenter.setMessageSendMethod();

        // 锁定按钮
        ButtonLockUtil.lockBtnOneSecond(rightToolBarButton);

        if (TextUtils.isEmpty(editSmsContent.getText())) {
            ToastUtil.showShort(getString(R.string.warning_send_content_empty));
            return;
        } else {
            String messageContent = editSmsContent.getText().toString();
            sendFlag = false;
            // 定时
            if (timingImageView.getVisibility() == View.VISIBLE) {
                // 发送定时短信
                if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                    if (sendContentPresenter.isSendAble()) {
                        if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                            sendFlag = false;
                            ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                        } else {
                            sendFlag = sendTimingMessage(messageContent);
                        }
                    }
                } else {
                    ToastUtil.showShort(getString(R.string.warning_set_sendmethod_sms));
                }
            } else {
                // Title or signature markers without the attachment marker come first. The two
                // later branches both require the attachment marker, so the order decides which
                // one handles mixed content.
                if (isSignTitleMessage(messageContent) && !isSendAttachMessage(messageContent)) {
                    AppLog.v(TAG, "===== 判断是否有 称谓署名=======");
                    // 发送称谓识别标识短信
                    if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                        if (sendContentPresenter.isSendAbleOrNot()) {
                            if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                                sendFlag = false;
                                ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                            } else {
                                sendFlag = localSendSignTitleMessage(messageContent);
                            }
                        }
                        // 点对点短信
                    } else {
                        if (sendContentPresenter.isSendAbleOrNot()) {
                            if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                                sendFlag = false;
                                ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                            } else if (listdata.size() == 1) {
                                sendFlag = localSendSignTitleMessage(messageContent);
                            } else if (listdata.size() > 1) {
                                AppLog.v(TAG, "===== 判断是否有 称谓署名DDDDD=======");

                                sendFlag = sendGroupSignSpecial(messageContent);

                            }
                        }
                    }

                } else if (isSendAttachMessage(messageContent) && isSignTitleMessage(messageContent)) {
                    AppLog.v(TAG, "===== 判断是否有 称谓署名，相关消息=======");
                    if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                        List<AttachMessageContact> listAMC = new ArrayList<AttachMessageContact>();
                        AttachMessageContact amc;
                        AttachMessageDTO dto = new AttachMessageDTO();
                        dto.setListMessage(messagesList);
                        // Receivers are listed in the DTO only when getSendCanSeeReceiver is true;
                        // otherwise it carries only the forwarded messages.
                        if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                            for (int i = 0; i < listdata.size(); i++) {
                                String strphone = listdata.get(i);
                                amc = new AttachMessageContact();
                                amc.setNumber(strphone);
                                listAMC.add(amc);
                            }
                            dto.setListContact(listAMC);

                        }
                        Constants.dTO = dto;
                        String messageContent2 = messageContent.replaceAll(getString(R.string.regular_attch), "");
                        sendGroupSignAttchSpecial(messageContent2);
                    }

                } else if (isSendAttachMessage(messageContent)) {

                    AppLog.v(TAG, "===== 判断是否有 相关消息=======");
                    if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                        ToastUtil.showShort(getString(R.string.warning_local_unable_send_attach_message));
                        closeProgress();

                    } else if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                        ToastUtil.showShort(getString(R.string.warning_sms_unable_send_attach_message));
                        closeProgress();

                    } else if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                        if (sendContentPresenter.isSendAble()) {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                                    sendFlag = false;
                                    ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                                } else if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                                    sendFlag = sendAttchMessage(messageContent);
                                } else {
                                    sendFlag = sendAttchMessageNoPerson(messageContent);
                                }
                            }
                        }

                    }
                } else {
                    // 发送不是称谓标识短信 + 判断信息通模式
                    if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {

                        if (listdata.size() > 1) {
                            if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                                if (sendContentPresenter.isSendAbleOrNot()) {
                                    sendFlag = sendAttchPerson(messageContent);
                                }
                            } else {
                                if (sendContentPresenter.isSendAbleOrNot()) {
                                    sendFlag = sendNoSignTitleMessage(messageContent);
                                }
                            }
                        } else {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                sendFlag = sendNoSignTitleMessage(messageContent);

                                AppLog.v(TAG, "====发送普消息信息通Bug========");
                            }
                        }
                    } else {

                        if (sendContentPresenter.isSendAbleOrNot()) {
                            sendFlag = sendNoSignTitleMessage(messageContent);
                            AppLog.v(TAG, "====发送非称谓署名信息 发送普通消息信息Bug========");
                        }
                    }

                }

            }
            // Only a successful send clears the editor and the timer icon.
            if (sendFlag) {
                editSmsContent.setText("");
                timingImageView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onRightToolBarButtonOnClick(View view) {
        // Sends the edited content, trying branches in order. A visible timer icon allows only SMS
        // timing. Next come title or signature markers without an attachment, then an attachment
        // with markers (MSG only), then an attachment alone (MSG only), then plain text. Each path
        // sets sendFlag; only true clears the editor, template, forwarded content and draft.
        if (!TextUtils.isEmpty(editSmsContent.getText())) {
            // Progress is shown only for non-empty text when logged in; the refusal branches below
            // close it again.
            if (MsgLoginPresenter.isLoginSuccess()) {
                showProgress();
            }
        }

        // 清除缓存
        intentClearPersion = new Intent();
        intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
        sendBroadcast(intentClearPersion);
        sendContentPresenter.setSendMethodState(messageSendMethod);
        // 实时更新sendContentPresenter
        sendContentPresenter.setMessageSendMethod();

        // 锁定按钮
        ButtonLockUtil.lockBtnOneSecond(rightToolBarButton);

        if (TextUtils.isEmpty(editSmsContent.getText())) {
            ToastUtil.showShort(getString(R.string.warning_send_content_empty));
            closeProgress();
            return;
        } else {
            String messageContent = editSmsContent.getText().toString();
            sendFlag = false;
            // 定时
            if (timingImageView.getVisibility() == View.VISIBLE) {
                // 发送定时短信
                if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                    if (sendContentPresenter.isSendAble()) {
                        // isAbleSendSignTitle checks the content first; false shows a warning,
                        // closes the progress and leaves sendFlag false.
                        if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                            sendFlag = false;
                            ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                            closeProgress();
                        } else {
                            sendFlag = sendTimingMessage(messageContent);
                        }
                    }
                } else {
                    ToastUtil.showShort(getString(R.string.warning_set_sendmethod_sms));
                    closeProgress();
                }
            } else {
                // With the local method, each number gets its own substituted body. Otherwise one
                // recipient goes through localSendSignTitleMessage, which then sends bodya[0], and
                // several recipients use the placeholder map of sendGroupSignSpecial. With no
                // recipients neither call runs.
                if (isSignTitleMessage(messageContent) && !isSendAttachMessage(messageContent)) {
                    AppLog.v(TAG, "===== 判断是否有 称谓署名=======");
                    // 发送称谓识别标识短信
                    if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                        if (sendContentPresenter.isSendAbleOrNot()) {
                            if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                                sendFlag = false;
                                ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                                closeProgress();
                            } else {
                                sendFlag = localSendSignTitleMessage(messageContent);
                            }
                        }
                        // 点对点短信
                    } else {
                        if (sendContentPresenter.isSendAbleOrNot()) {
                            if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                                sendFlag = false;
                                ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                                closeProgress();
                            } else if (listdata.size() == 1) {
                                sendFlag = localSendSignTitleMessage(messageContent);
                            } else if (listdata.size() > 1) {
                                AppLog.v(TAG, "===== 判断是否有 称谓署名DDDDD=======");

                                sendFlag = sendGroupSignSpecial(messageContent);

                            }
                        }
                    }

                } else if (isSendAttachMessage(messageContent) && isSignTitleMessage(messageContent)) {
                    AppLog.v(TAG, "===== 判断是否有 称谓署名，相关消息=======");
                    if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                        // For MSG, the DTO holds the forwarded messages and, when receivers may be
                        // shown, one entry per number. It is passed through the static
                        // Constants.dTO, and the attachment pattern is removed from the text. The
                        // result of sendGroupSignAttchSpecial is not assigned to sendFlag, so this
                        // path leaves the editor text in place.
                        List<AttachMessageContact> listAMC = new ArrayList<AttachMessageContact>();
                        AttachMessageContact amc;
                        AttachMessageDTO dto = new AttachMessageDTO();
                        dto.setListMessage(messagesList);
                        if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                            for (int i = 0; i < listdata.size(); i++) {
                                String strphone = listdata.get(i);
                                amc = new AttachMessageContact();
                                amc.setNumber(strphone);
                                listAMC.add(amc);
                            }
                            dto.setListContact(listAMC);

                        }
                        Constants.dTO = dto;
                        String messageContent2 = messageContent.replaceAll(getString(R.string.regular_attch), "");
                        sendGroupSignAttchSpecial(messageContent2);
                    }

                    if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                        ToastUtil.showShort(getString(R.string.warning_sms_unable_send_attach_message));
                        closeProgress();
                    }

                    if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                        ToastUtil.showShort(getString(R.string.warning_local_unable_send_attach_message));
                        closeProgress();
                    }
                } else if (isSendAttachMessage(messageContent)) {

                    AppLog.v(TAG, "===== 判断是否有 相关消息=======");
                    // An attachment without markers can only be sent by MSG. getSendCanSeeReceiver
                    // chooses between listing each number and listing empty numbers.
                    if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                        ToastUtil.showShort(getString(R.string.warning_local_unable_send_attach_message));
                        closeProgress();

                    } else if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                        ToastUtil.showShort(getString(R.string.warning_sms_unable_send_attach_message));
                        closeProgress();

                    } else if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                        if (sendContentPresenter.isSendAble()) {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                if (!sendContentPresenter.isAbleSendSignTitle(messageContent)) {
                                    sendFlag = false;
                                    ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                                    closeProgress();
                                } else if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                                    sendFlag = sendAttchMessage(messageContent);
                                } else {
                                    sendFlag = sendAttchMessageNoPerson(messageContent);
                                }
                            }
                        }

                    }
                } else {
                    // 发送不是称谓标识短信 + 判断信息通模式
                    if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {

                        // Plain text by MSG to several numbers, with receivers visible, uploads a
                        // contact file. Every other case has the presenter send the text to every
                        // number.
                        if (listdata.size() > 1) {
                            if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                                if (sendContentPresenter.isSendAbleOrNot()) {
                                    sendFlag = sendAttchPerson(messageContent);
                                }
                            } else {
                                if (sendContentPresenter.isSendAbleOrNot()) {
                                    sendFlag = sendNoSignTitleMessage(messageContent);
                                }
                            }
                        } else {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                sendFlag = sendNoSignTitleMessage(messageContent);

                                AppLog.v(TAG, "====发送普消息信息通Bug========");
                            }
                        }
                    } else {

                        if (sendContentPresenter.isSendAbleOrNot()) {
                            sendFlag = sendNoSignTitleMessage(messageContent);
                            AppLog.v(TAG, "====发送非称谓署名信息 发送普通消息信息Bug========");
                        }
                    }

                }

            }

            Log.e(TAG, "发送完成");
            // Any exception while clearing state or deleting the draft is printed and does not
            // reach the caller.
            try {
                if (sendFlag) {
                    editSmsContent.setText("");
                    timingImageView.setVisibility(View.GONE);
                    sendContentPresenter.setTemplateContent("");
                    // 清空转发信息
                    FreeSMSApplication.getInstance().getSelectedContactPresenter().setSmsContent("");
                    Test.getInstance().setTransferMessage(null);

                    // The draft found by the 1111 lookup is removed once the send succeeded.
                    SessionManager.getInstance().deleteDraftMessageById(messageDraft.getId()); // 删除草稿
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the startup progress bar with the sending text.
     */
    public void showProgress() {
        progressText.setText(" 正在发送...");
        progressBar.setVisibility(View.VISIBLE);
    }

    public void closeProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 发送短信结果监听
     */

    private OnSendSmsListener onSendSmsListener = new OnSendSmsListener() {

        @Override
        public void onSendTimingSmsResult(String[] resultNums1, String messageBody1, int reultFlag) {
        }

        @Override
        public void onSendSmsResult(String[] resultNums2, int resultFlag) {
        }

        @Override
        public void onSendSmsResult(String[] resultNums, String messageBody, final int reultFlag) {

            // Result values 1, -1 and 2 each select a toast string (send_success, send_fail,
            // send_no_gold); any other value only closes the progress.
            closeProgress();
            if (reultFlag == 1) {
                ToastUtil.showShort(getString(R.string.send_success));
            } else if (reultFlag == -1) {
                ToastUtil.showShort(getString(R.string.send_fail));
            } else if (reultFlag == 2) {
                ToastUtil.showShort(getString(R.string.send_no_gold));
            }
        }

    };

    /**
     * 普通短信方式发送短信
     */
    public boolean sendNoSignTitleMessage(String messageContent) {

        // The presenter sends the text to every number in strMbilePhoneGroup. Any loaded draft is
        // deleted whatever the result.
        boolean flag = sendContentPresenter.sendGroupMessages(strMbilePhoneGroup, messageContent);
        if (messageDraft != null) {
            SessionManager.getInstance().deleteDraftMessageById(messageDraft.getId()); // 删除草稿
        }
        return flag;
    }

    /**
     * Builds the DTO from the forwarded messages and one entry per number, and saves it with
     * AttachMessageUtil, which returns the file name. The upload uses type 27; its first argument
     * is the text without the attachment pattern followed by the file's path. Returns true once
     * the upload starts, false when isSendAbleOrNot refuses.
     */
    public boolean sendAttchMessage(String messageContent) {
        boolean flag = false;
        if (sendContentPresenter.isSendAbleOrNot()) {
            List<AttachMessageContact> listAMC = new ArrayList<AttachMessageContact>();
            AttachMessageContact amc;
            AttachMessageDTO dto = new AttachMessageDTO();
            dto.setListMessage(messagesList);
            for (int i = 0; i < listdata.size(); i++) {
                String strphone = listdata.get(i);
                amc = new AttachMessageContact();
                amc.setNumber(strphone);
                listAMC.add(amc);
            }
            dto.setListContact(listAMC);
            String fileName = AttachMessageUtil.saveAttchMessage(dto);

            messageContent = messageContent.replaceAll(getString(R.string.regular_attch), "");
            DownAndUpServerFile.getInstance().executeUpFileSaveToDB(
                    messageContent + Constants.JH_GEXIN_APP_FILES_PATH + fileName, fileName, strMbilePhoneGroup,
                    27);
            flag = true;
        }
        return flag;
    }

    /**
     * Like sendAttchMessage, but every entry has an empty number, so the count is kept while the
     * numbers are not; three recipients give three entries with "".
     */
    public boolean sendAttchMessageNoPerson(String messageContent) {
        boolean flag = false;

        if (sendContentPresenter.isSendAbleOrNot()) {
            List<AttachMessageContact> listAMC = new ArrayList<AttachMessageContact>();
            AttachMessageContact amc;
            AttachMessageDTO dto = new AttachMessageDTO();
            dto.setListMessage(messagesList);
            for (int i = 0; i < listdata.size(); i++) {
                String strphone = listdata.get(i);
                amc = new AttachMessageContact();
                amc.setNumber("");
                listAMC.add(amc);
            }
            dto.setListContact(listAMC);
            String fileName = AttachMessageUtil.saveAttchMessage(dto);

            messageContent = messageContent.replaceAll(getString(R.string.regular_attch), "");
            DownAndUpServerFile.getInstance().executeUpFileSaveToDB(
                    messageContent + Constants.JH_GEXIN_APP_FILES_PATH + fileName, fileName, strMbilePhoneGroup,
                    27);
            flag = true;
        }

        return flag;
    }

    /**
     * Uploads a contact list for plain MSG text to several numbers. Unlike sendAttchMessage, no
     * forwarded messages are set and nothing is stripped from the text.
     */
    public boolean sendAttchPerson(String messageContent) {
        boolean flag = false;

        if (sendContentPresenter.isSendAbleOrNot()) {
            List<AttachMessageContact> listAMC = new ArrayList<AttachMessageContact>();
            AttachMessageContact amc;
            AttachMessageDTO dto = new AttachMessageDTO();
            for (int i = 0; i < listdata.size(); i++) {
                String strphone = listdata.get(i);
                amc = new AttachMessageContact();
                amc.setNumber(strphone);
                listAMC.add(amc);
            }
            dto.setListContact(listAMC);
            String fileName = AttachMessageUtil.saveAttchMessage(dto);

            DownAndUpServerFile.getInstance().executeUpFileSaveToDB(
                    messageContent + Constants.JH_GEXIN_APP_FILES_PATH + fileName, fileName, strMbilePhoneGroup,
                    27);
            flag = true;
        }

        return flag;
    }

    /**
     * True when the regular_attch pattern occurs anywhere in the text, ignoring case.
     */
    public boolean isSendAttachMessage(String editStr) {
        boolean flag = false;
        String regEx = getString(R.string.regular_attch);
        Pattern pat = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(editStr);
        if (matcher.find()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 发送定时短信方法
     */
    public boolean sendTimingMessage(String messageContent) {
        // Sends a timed SMS. GeneralMessagePanelController.getTime turns the stored timing into a
        // string that is parsed as a time value. An empty timing or a time before now closes the
        // progress and asks again; an equal time passes. Otherwise the regular_timing pattern is
        // removed and the presenter sends with that time. The local timingdate hides the field of
        // the same name.
        boolean flag = false;
        if (sendContentPresenter.isSendAble()) {
            if (TextUtils.isEmpty(timing)) {
                closeProgress();
                ToastUtil.showShort(getString(R.string.select_timing_time));
                return flag;
            } else {
                String re_str = GeneralMessagePanelController.getTime(timing);

                long timingdate = Long.parseLong(re_str);
                long currenttime = System.currentTimeMillis();
                if (currenttime > timingdate) {
                    closeProgress();
                    ToastUtil.showShort(getString(R.string.select_true_timing_time));
                    return flag;
                } else {
                    messageContent = messageContent.replaceAll(getString(R.string.regular_timing), "");
                    flag = sendContentPresenter.sendTimingMessage(strMbilePhoneGroup, messageContent, timingdate);
                }
            }
        }
        return flag;
    }

    /**
     * Sends one body with placeholders to several numbers. Title and signature matches become
     * "[chengwei]" and "[shuming]". For each flagged number, the map gets that number keyed to a
     * title pair and a sign pair, so the presenter can fill in each copy. The flag rules are the
     * same as in contactMessage, so entries follow listdata's order.
     */
    public boolean sendGroupSignSpecial(String messageContent) {
        String body = messageContent;
        List<ContactShowEntity> contactDatas = spPresenter.getSelectedContacts();
        List<ContactInformation> contactStatus = spPresenter.getSelectContactInformation();

        // 把称谓、署名替换成占位符
        body = body.replaceAll(getString(R.string.regular_title), "[chengwei]");
        body = body.replaceAll(getString(R.string.regular_sign), "[shuming]");
        DictionaryMap<String, List<KeyValuePair<String, String>>> dmap = new DictionaryMap<String, List<KeyValuePair<String, String>>>();
        for (int i = 0; i < contactStatus.size(); i++) {

            // 得到抬头状态
            String strTitle;
            if (contactStatus.get(i).getTitle() == 0) {
                strTitle = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getTitle() == 1) {
                strTitle = contactDatas.get(i).getNickName();
            } else {
                strTitle = "";
            }

            // 得到短信落款状态
            String strSign;
            if (contactStatus.get(i).getSign() == 0) {
                strSign = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getSign() == 1) {
                strSign = contactDatas.get(i).getSignName();
            } else {
                strSign = "";
            }

            // Example: a contact with title code 1, a nickname N and sign code 2 yields [chengwei]
            // mapped to N and [shuming] mapped to "" for each of its flagged numbers.
            if (contactDatas.get(i).getPhoneNumber().size() == 1) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();
                    // Empty or null values are stored as "", so every number always gets both
                    // keys.
                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(0), placeholderList);
                    dmap.add(kvmap);

                }

            } else if (contactDatas.get(i).getPhoneNumber().size() == 2) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {

                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(0), placeholderList);

                    dmap.add(kvmap);
                }

                if (contactStatus.get(i).getMobilePhone2() == 1) {
                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();

                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(1), placeholderList);

                    dmap.add(kvmap);
                }

            } else if (contactDatas.get(i).getPhoneNumber().size() >= 3) {

                if (contactStatus.get(i).getMobilePhone1() == 1) {


                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(0), placeholderList);

                    dmap.add(kvmap);

                }

                if (contactStatus.get(i).getMobilePhone2() == 1) {


                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(1), placeholderList);

                    dmap.add(kvmap);
                }

                if (contactStatus.get(i).getMobilePhone3() == 1) {


                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();

                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(2), placeholderList);

                    dmap.add(kvmap);
                }

            }
        }
        // Returns whatever the presenter reports for the whole group.
        return sendContentPresenter.sendSignTitleMessage(strMbilePhoneGroup, dmap, body);
    }

    /**
     * 本地方式发送 称谓识别标识短信 方法调用
     * 
     * @param messageContent
     */
    public boolean localSendSignTitleMessage(String messageContent) {
        // Builds a fully substituted body per flagged number and sends it. bodya is sized to
        // listdata, and bodyList fills it in the same order because both use the same contact and
        // flag rules. The local method sends each body to its own number; other methods send only
        // bodya[0], which is how the send buttons use it for a single recipient.
        List<ContactShowEntity> contactDatas = spPresenter.getSelectedContacts();
        List<ContactInformation> contactStatus = spPresenter.getSelectContactInformation();
        String[] bodya = new String[listdata.size()];
        List<String> bodyList = new ArrayList<String>();
        boolean flag = false;
        for (int i = 0; i < contactStatus.size(); i++) {
            // Each contact starts from the unchanged text, so one contact's substitutions do not
            // carry over to the next.
            String replaceContent = messageContent + "";
            // 得到抬头状态
            String strTitle;
            if (contactStatus.get(i).getTitle() == 0) {
                strTitle = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getTitle() == 1) {
                strTitle = contactDatas.get(i).getNickName();
            } else {
                strTitle = "";
            }
            // 得到短信落款状态
            String strSign;
            if (contactStatus.get(i).getSign() == 0) {
                strSign = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getSign() == 1) {
                strSign = contactDatas.get(i).getSignName();
            } else {
                strSign = "";
            }

            // An empty title removes every title match; otherwise each match becomes the title.
            // The signature is handled the same way below.
            if (TextUtils.isEmpty(strTitle)) {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), "");
            } else {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), strTitle);
            }

            if (TextUtils.isEmpty(strSign)) {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), "");
            } else {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), strSign);

            }

            if (contactDatas.get(i).getPhoneNumber().size() == 1) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    bodyList.add(replaceContent);
                }
            } else if (contactDatas.get(i).getPhoneNumber().size() == 2) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    bodyList.add(replaceContent);
                }
                if (contactStatus.get(i).getMobilePhone2() == 1) {
                    bodyList.add(replaceContent);
                }
            } else if (contactDatas.get(i).getPhoneNumber().size() >= 3) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    bodyList.add(replaceContent);
                }
                if (contactStatus.get(i).getMobilePhone2() == 1) {
                    bodyList.add(replaceContent);
                }
                if (contactStatus.get(i).getMobilePhone3() == 1) {
                    bodyList.add(replaceContent);
                }
            }
        }

        // Copies bodies by index; bodya has listdata's length, with one body per flagged number.
        for (int k = 0; k < bodyList.size(); k++) {
            // 保存到数组中去
            bodya[k] = bodyList.get(k);
        }

        if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
            flag = sendContentPresenter.sendLocalSignTitleMessage(strMbilePhoneGroup, bodya);
        } else {
            flag = sendContentPresenter.sendTitleSingleMessage(strMbilePhoneGroup, bodya[0]);
        }
        return flag;
    }

    /**
     * Uploads each recorded clip separately, with type 34 for SMS and 24 for MSG. Checks run in
     * this order: recipients, at least one clip, network, non-local method, then isSendAble. The
     * clip list is cleared after the loop, once the uploads have been started.
     */
    public void onSoundSendClick(View view) {
        if (MsgLoginPresenter.isLoginSuccess() && soundListAdapter.getList().size() > 0) {
            showProgress();
        }

        // 清除缓存
        intentClearPersion = new Intent();
        intentClearPersion.setAction("com.jh.freesms.activity.collectcontactclear");
        sendBroadcast(intentClearPersion);

        // A null array means contactMessage took no number, so nothing can be addressed.
        if (strMbilePhoneGroup == null) {
            ToastUtil.showShort(getString(R.string.not_primed_contacts_number));
            return;
        }
        if (soundListAdapter.getList().size() == 0) {
            ToastUtil.showShort(getString(R.string.please_rec_send));
            return;
        } else {
            if (!NetWorkUtils.checkNetworkAvailable()) {
                ToastUtil.showShort(getString(R.string.warning_network_offline));
                return;
            } else if (messageSendMethod == MESSAGE_SENDMETHOD_LOCAL) {
                ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));
                return;
            } else {

                if (sendContentPresenter.isSendAble()) {
                    showProgress();
                    // Each row's path is a file name under Constants.JH_GEXIN_APP_FILES_PATH.
                    int soundNumber = soundListAdapter.getList().size();
                    String[] soundFileNameArray = new String[soundNumber];
                    for (int i = 0; i < soundNumber; i++) {
                        soundFileNameArray[i] = ((SoundListAdapter.RecSoundProp) soundListAdapter.getList().get(i)).getPath();
                        uploadType = 34;

                        if (messageSendMethod == MESSAGE_SENDMETHOD_SMS) {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                DownAndUpServerFile.getInstance().executeUpFileSaveToDB(
                                        Constants.JH_GEXIN_APP_FILES_PATH + soundFileNameArray[i],
                                        soundFileNameArray[i], strMbilePhoneGroup, 34);
                            }
                        } else if (messageSendMethod == MESSAGE_SENDMETHOD_MSG) {
                            if (sendContentPresenter.isSendAbleOrNot()) {
                                DownAndUpServerFile.getInstance().executeUpFileSaveToDB(
                                        Constants.JH_GEXIN_APP_FILES_PATH + soundFileNameArray[i],
                                        soundFileNameArray[i], strMbilePhoneGroup, 24);
                            }
                        }

                    }
                    soundListAdapter.getList().clear();
                    soundListAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * 判断发送短信是否有相关称谓标识
     */
    public boolean isSignTitleMessage(String editStr) {
        // True when the title pattern matches. The signature pattern is tried only when the title
        // does not match, and a signature match also shows a toast.
        boolean flag = false;

        String regTitleEx = getString(R.string.regular_title);
        String regSignEx = getString(R.string.regular_sign);

        Pattern pat = Pattern.compile(regTitleEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(editStr);
        if (matcher.find()) {
            flag = true;
        } else {
            Pattern signPat = Pattern.compile(regSignEx, Pattern.CASE_INSENSITIVE);
            Matcher signMatcher = signPat.matcher(editStr);
            if (signMatcher.find()) {
                Toast.makeText(this, "==========有称谓署名===========", Toast.LENGTH_SHORT).show();
                flag = true;
            }
        }
        return flag;
    }

    public void onSoundRecBarSwitchToTextInputPressed(View widget) {
        // Returns from the voice layout to text input.
        keyBackVisibleGone();
    }

    @Override
    public void backClicked(View widget) {

    }

    /**
     * 从语音界面切回文字输入界面
     */
    public void keyBackVisibleGone() {

        // Restores the text-input layout and rebuilds the bottom toolbar with its two labels. The
        // timer icon follows the static stutasTimig flag, so a timer chosen before switching to
        // voice comes back. Playback is stopped.
        listView.setVisibility(View.GONE);// 隐藏语音录制发送框
        previewlistView.setVisibility(View.GONE);// 预览短信列表
        layoutSound.setVisibility(View.GONE);// 隐藏语音录制回放系列按钮组件
        layoutRecAdd.setVisibility(View.VISIBLE);
        editSmsContent.setVisibility(View.VISIBLE);
        layoutSoundSend.setVisibility(View.GONE);
        layouttolbar.setVisibility(View.VISIBLE);
        tooBar = new ToolBar(this);
        tooBar.setToolBar(R.string.message_multisend_navi_foot_previewsms,
                R.string.message_multisend_navi_foot_directsend);
        if (stutasTimig) {
            showTimeImage();
        } else {
            dismissTimeImage();
        }
        MediaPlayerRecordUtil.getInstance().stopPlay();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the upload listener added in initialise, resets the static timer flag so a
        // new screen does not start timed, and stops playback.
        super.onDestroy();
        DownAndUpServerFile.getInstance().unregisterDownListener(uploadListener);

        stutasTimig = false;

        MediaPlayerRecordUtil.getInstance().stopPlay();
    }

    /**
     * Returns one preview text per flagged number, substituting title and signature exactly as
     * localSendSignTitleMessage does, without sending. Example: text with a title marker for a
     * contact with title code 0 and name N gives the text with N in place of the marker.
     */
    public List<String> previewSms(String smscontent) {
        List<ContactShowEntity> contactDatas = spPresenter.getSelectedContacts();
        List<ContactInformation> contactStatus = spPresenter.getSelectContactInformation();
        List<String> bodyList = new ArrayList<String>();
        for (int i = 0; i < contactStatus.size(); i++) {
            String replaceContent = smscontent + "";
            // 得到抬头状态
            String strTitle;
            if (contactStatus.get(i).getTitle() == 0) {
                strTitle = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getTitle() == 1) {
                strTitle = contactDatas.get(i).getNickName();
            } else {
                strTitle = "";
            }
            // 得到短信落款状态
            String strSign;
            if (contactStatus.get(i).getSign() == 0) {
                strSign = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getSign() == 1) {
                strSign = contactDatas.get(i).getSignName();
            } else {
                strSign = "";
            }

            if (TextUtils.isEmpty(strTitle)) {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), "");
            } else {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), strTitle);
            }

            if (TextUtils.isEmpty(strSign)) {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), "");
            } else {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), strSign);

            }

            if (contactDatas.get(i).getPhoneNumber().size() == 1) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    bodyList.add(replaceContent);
                }
            } else if (contactDatas.get(i).getPhoneNumber().size() == 2) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    bodyList.add(replaceContent);
                }
                if (contactStatus.get(i).getMobilePhone2() == 1) {
                    bodyList.add(replaceContent);
                }
            } else if (contactDatas.get(i).getPhoneNumber().size() >= 3) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    bodyList.add(replaceContent);
                }
                if (contactStatus.get(i).getMobilePhone2() == 1) {
                    bodyList.add(replaceContent);
                }
                if (contactStatus.get(i).getMobilePhone3() == 1) {
                    bodyList.add(replaceContent);
                }
            }
        }

        return bodyList;
    }

    @Override
    protected void onPause() {
        // Dismisses the picture popup when the screen pauses.
        super.onPause();
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    /**
     * Same placeholder map as sendGroupSignSpecial, for text whose attachment pattern the caller
     * already removed. The attachment data is in Constants.dTO, set just before the call, and the
     * presenter's attachment send is used.
     */
    public boolean sendGroupSignAttchSpecial(String messageContent) {
        String body = messageContent;
        List<ContactShowEntity> contactDatas = spPresenter.getSelectedContacts();
        List<ContactInformation> contactStatus = spPresenter.getSelectContactInformation();

        // 把称谓、署名替换成占位符
        body = body.replaceAll(getString(R.string.regular_title), "[chengwei]");
        body = body.replaceAll(getString(R.string.regular_sign), "[shuming]");
        DictionaryMap<String, List<KeyValuePair<String, String>>> dmap = new DictionaryMap<String, List<KeyValuePair<String, String>>>();
        for (int i = 0; i < contactStatus.size(); i++) {

            // 得到抬头状态
            String strTitle;
            if (contactStatus.get(i).getTitle() == 0) {
                strTitle = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getTitle() == 1) {
                strTitle = contactDatas.get(i).getNickName();
            } else {
                strTitle = "";
            }

            // 得到短信落款状态
            String strSign;
            if (contactStatus.get(i).getSign() == 0) {
                strSign = contactDatas.get(i).getName();
            } else if (contactStatus.get(i).getSign() == 1) {
                strSign = contactDatas.get(i).getSignName();
            } else {
                strSign = "";
            }

            if (contactDatas.get(i).getPhoneNumber().size() == 1) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {
                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();
                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(0), placeholderList);

                    dmap.add(kvmap);
                }

            } else if (contactDatas.get(i).getPhoneNumber().size() == 2) {
                if (contactStatus.get(i).getMobilePhone1() == 1) {

                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();

                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(0), placeholderList);

                    dmap.add(kvmap);
                }

                if (contactStatus.get(i).getMobilePhone2() == 1) {
                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();

                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(1), placeholderList);

                    dmap.add(kvmap);
                }

            } else if (contactDatas.get(i).getPhoneNumber().size() >= 3) {

                if (contactStatus.get(i).getMobilePhone1() == 1) {


                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(0), placeholderList);

                    dmap.add(kvmap);

                }

                if (contactStatus.get(i).getMobilePhone2() == 1) {

                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(1), placeholderList);

                    dmap.add(kvmap);
                }

                if (contactStatus.get(i).getMobilePhone3() == 1) {


                    KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
                    KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
                    List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
                    KeyValuePairMap kvmap = new KeyValuePairMap();

                    if (TextUtils.isEmpty(strTitle)) {
                        kvptitle.put("[chengwei]", "");
                    } else {
                        kvptitle.put("[chengwei]", strTitle);
                    }

                    if (TextUtils.isEmpty(strSign)) {
                        kvpsign.put("[shuming]", "");
                    } else {
                        kvpsign.put("[shuming]", strSign);
                    }

                    placeholderList.add(kvptitle);
                    placeholderList.add(kvpsign);
                    kvmap.put(contactDatas.get(i).getPhoneNumber().get(2), placeholderList);

                    dmap.add(kvmap);


                }

            }
        }
        return sendContentPresenter.sendSignTitleAttchMessage(strMbilePhoneGroup, dmap, body);
    }

    /**
     * Hides the expression and more panels whenever the editor gains focus; losing focus changes
     * nothing.
     */
    class EidtFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                expressionLayout.setVisibility(View.GONE);
                morePanelView.setVisibility(View.GONE);
            }
        }

    }
}
