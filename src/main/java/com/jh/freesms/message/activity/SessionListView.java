package com.jh.freesms.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.listener.SelectImageOnClickListener;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.upload.UploadListener;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.message.adapter.MessageItemViewHolder;
import com.jh.freesms.message.adapter.MessageListViewAdapter;
import com.jh.freesms.message.adapter.SearchMessageAdapter;
import com.jh.freesms.message.adapter.SessionListViewAdapter;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.db.SessionDBHelper;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.dto.AttachMessageContact;
import com.jh.freesms.message.dto.AttachMessageDTO;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.KeyValuePairMap;
import com.jh.freesms.message.dto.UserInputStateEnum;
import com.jh.freesms.message.entity.Collect;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.MessageClickListener;
import com.jh.freesms.message.listener.MessageContactReceiver;
import com.jh.freesms.message.listener.SessionMessageSelectedListener;
import com.jh.freesms.message.presenter.GeneralMessagePanelController;
import com.jh.freesms.message.presenter.IPresenter;
import com.jh.freesms.message.presenter.MessageCollectPresenter;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.presenter.SelectPicPopupWindow;
import com.jh.freesms.message.presenter.SelectedContactPresenter;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.presenter.Test;
import com.jh.freesms.message.presenter.UserInputPresenter;
import com.jh.freesms.message.receiver.AlarmReceiver;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.AttachMessageUtil;
import com.jh.freesms.message.utils.ButtonLockUtil;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.freesms.message.utils.RepeatSendUtil;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.IPopMorePanel;
import com.jh.freesms.message.view.IToolBar;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.PopWindowView;
import com.jh.freesms.message.view.RefreshListView;
import com.jh.freesms.message.view.SelectView;
import com.jh.freesms.message.view.ToolBar;
import com.jh.freesms.setting.customdrawer.Panel;
import com.jh.freesms.setting.customdrawer.PanelContentEventDisposeTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类名称：SessionListView 包：com.jh.freesms.message.activity
 * 类描述：会话主界面
 */
public class SessionListView extends SearchEditTextActivity implements IToolBar, INavigationBar, IPopMorePanel {
    public static final String TAG = "SessionListView";
    /**
     * Scheduled send time in epoch milliseconds, written by handlerTimingMessage after the timer
     * picker returns; sendTimingMessage and the group timing task parse their own local value from
     * the timing string instead of reading this field.
     */
    public static long timingdate = 0;
    // 判断是否是第一次使用通信信息
    private boolean isFristUseContact;
    /** 共享引用 */
    private SharedPreferences sp;
    /**
     * Lazily looked up by initUseStudyView when the first-use guide must be shown; it stays null
     * otherwise, which is why onKeyDown null-checks it before testing visibility.
     */
    private RelativeLayout isFirstUseSessionStudy;
    private RelativeLayout isFirstUseMessageStudy;
    /**
     * Whether the single chat partner is shown as online; set by handler messages 5 and 6 and by
     * initFriendOnline.
     */
    private boolean onlineFlag;
    private MessageClickListener messageClickListener;
    private EditText messageSendInput;
    private ImageView timingImageView;
    /**
     * Extra mode for timing-message actions set from outside through setTimingState: 2 makes
     * deleteConfirmClick delete the presenter's timing message first, 3 makes handlerTimingMessage
     * reschedule it, and opening the timer from the pop-up panel resets it to -1.
     */
    private int timingSate = -1;
    public void setTimingState(int state){
    	timingSate = state;
    }
    private Window window;
    /**
     * Concatenated date and time text from the timer picker result; while it is empty
     * sendTimingMessage refuses to send and asks the user to choose a time.
     */
    private String timing = "";
    /**
     * Created on the main thread by uploadOnlineCard and filled with the encoded portrait inside
     * the background task before it is serialised to a file.
     */
    private ExtendsCardBean extendsCard = null;
    /**
     * Reuses the presenter stored on the application so chat state survives activity recreation;
     * when none is stored a new one is registered first, and in both cases talkPresenter is then
     * read back from the application so this field and the stored instance are the same object.
     */
    public void initCurrentPresenter() {
        IPresenter presenter = FreeSMSApplication.getInstance().getSessionPresenter();
        AppLog.v(TAG, "presenter初始化getPresenter" + presenter);
        if (presenter == null) {
            talkPresenter = new SessionNewPresenter();
            FreeSMSApplication app = (FreeSMSApplication) this.getApplication();
            app.setSessionPresenter(talkPresenter);
        }
        talkPresenter = FreeSMSApplication.getInstance().getSessionPresenter();
        AppLog.v(TAG, "presenter初始化getSession" + talkPresenter.getCurrentSession());
    }
    /**
     * Consumes content that other screens leave on the presenter: template text is inserted at the
     * cursor, and a contact card is either uploaded as a file or pasted as text. Both are cleared
     * afterwards so returning to this screen again does not insert them twice.
     */
    @Override
    protected void onResume() {
    	AppLog.v(TAG, "当前activity状态onResume");
        boolean flag = talkPresenter.checkTemplateContent();
        Editable editable = messageSendInput.getEditableText();
        if (flag) {
            int index = messageSendInput.getSelectionStart();
            // Inserts only when the cursor is strictly inside the text; for "hello" with the
            // cursor at 2 the template goes between "he" and "llo", while a cursor at 5 (the end)
            // or -1 (no selection) falls through to append.
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, talkPresenter.getTemplateContent());
            } else {
                editable.append(talkPresenter.getTemplateContent());
            }
            talkPresenter.setTemplateContent("");
        }
        // 判断是否有发送的名片然后需要是否被转换为文件，在什么地方发送出功能
        boolean cardflag = talkPresenter.checkCardInformation();
        if (cardflag) {
            ContactCardBean bean = talkPresenter.getCardBean();
            // A card goes out as an uploaded file only when the network is up and a non-local
            // method (1 or 2) is selected; otherwise it is turned into text and the send method is
            // forced to 0 so the text can be sent locally.
            if (NetWorkUtils.checkNetworkAvailable() && messageSendMethod != 0) {
                uploadOnlineCard(bean);
            } else {
                String span = CardUtil.cardTOString(bean,this);
                // Switching to method 0 here updates the field, the presenter state, the send
                // button drawable and the presenter's send method together, the same set that
                // setSendButtonByMethod keeps in step.
                if(messageSendMethod != 0){
                   Toast.makeText(this,"设为本机发送",Toast.LENGTH_SHORT).show();
                   messageSendMethod = 0;
                   talkPresenter.setSendMethodState(messageSendMethod); 
                   messageSendbarSendbt.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
                   talkPresenter.setMessageSendMethod();
                }
                Editable editableEdit = messageSendInput.getText();
                int index = messageSendInput.getSelectionStart();
                if (index >= 0 && index < messageSendInput.length()) {
                    editableEdit.insert(index, span);
                } else {
                    editableEdit.append(span);
                }
            }

            // Clearing the card is what stops the next onResume from inserting or uploading it
            // again.
            talkPresenter.setCardBean(null);
        }
        // Drops focus after the insertions so the focus listener, which closes panels and reports
        // typing, does not fire just from resuming.
        messageSendInput.clearFocus();
        super.onResume();

    }

    /**
     * Turns a contact card into an uploaded file. The card is copied into extendsCard, the
     * background step hex-encodes the thumbnail into its portrait and serialises it to a file
     * whose name CardUtil returns, and onPostExecute uploads that file to every number of the
     * current session.
     */
    public void uploadOnlineCard(ContactCardBean bean) {
        extendsCard = new ExtendsCardBean();
        // 此处需要图片的内容
        extendsCard.copyCardBean(bean);

        new AsyncTask<ContactCardBean, Void, String>() {

            @Override
            protected String doInBackground(ContactCardBean... params) {
                ContactCardBean bean = null;
                // execute(bean) passes one argument, so params[0] is the card handed in by
                // onResume.
                if (params != null) {
                    bean = params[0];
                }
                String content = encodePotrait(bean);
                extendsCard.setPotrait(content);
                String fileName = CardUtil.cardToGson(extendsCard);
                return fileName;
            }

            @Override
            protected void onPostExecute(String fileName) {
                super.onPostExecute(fileName);
                // The upload path is the application files directory constant plus the file name
                // returned by CardUtil.cardToGson; currentFilePath and currentFileName keep the
                // last upload for the upload listener.
                currentFilePath = Constants.JH_GEXIN_APP_FILES_PATH + fileName;
                currentFileName = fileName;
                // The session's number list is copied into an array because executeUpFileSaveToDB
                // takes String[]; for a two-person session the array holds both numbers in list
                // order.
                List<String> address = talkPresenter.getCurrentSession().getNumberList();
                String[] stringAddress = new String[address.size()];
                for (int i = 0; i < address.size(); i++) {
                    stringAddress[i] = address.get(i);
                }
                uploadType = 22;
                // The upload type code passed depends on the method: 35 for method 1 and 22 for
                // method 2; with method 0 nothing is uploaded, although onResume only reaches this
                // method with a non-zero method.
                if (messageSendMethod == 1) {
                    if (talkPresenter.isSendAbleOrNot()){
                      DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, stringAddress,
                                35);
                    }
                } else if (messageSendMethod == 2) {
                      if (talkPresenter.isSendAbleOrNot()){
                      DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, stringAddress,
                                22);
                      }
                }

            }

        }.execute(bean);
    }

    /**
     * Returns the card thumbnail as a hex string from CardUtil.bytes2HexString, or an empty string
     * when the card has no thumbnail bytes, so the serialised card always carries a non-null
     * portrait value.
     */
    public String encodePotrait(ContactCardBean bean) {
        String headTitle = "";
        if (bean.getHeadthumbByteArray() != null) {
            headTitle = CardUtil.bytes2HexString(bean.getHeadthumbByteArray());
        }
        return headTitle;
    }

    /**
     * Binds the top drawer panel. Closing the drawer shows the first-use guide if it has not been
     * shown yet, and tapping the drawer handle behaves exactly like tapping the middle title
     * button, which opens the view menu in list states.
     */
    public void initPanle() {
        panel = (Panel) findViewById(R.id.topPanel);
        PanelContentEventDisposeTool.onClick(this, panel);
        panel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelOpened(Panel panel) {

            }

            @Override
            public void onPanelClosed(Panel panel) {
                // 关闭后显示提示界面
                initUseStudyView();
            }

            @Override
            public void onClickHandleView(Panel panel) {
                // 点击把手时与点击标题栏中间按钮相同
                onMiddleNavigationBarButtonOnClick(SessionListView.this.findViewById(R.id.titleOfNavigation));
            }
        });

    }

    /**
     * Picks the first screen after initData. A return from the camera with presenter session type
     * 1 reopens the current chat; otherwise the launch intent decides: a "fromcontact" extra, a
     * thread_id extra or neither.
     */
    public void handleToSessionInformation() {
        int sessionType = talkPresenter.getSessionType();
        isFromCamro = talkPresenter.getIsFromCamro();
        if (isFromCamro && sessionType ==1) {
            AppLog.v(TAG, "进入单聊");
            // The camera flag is cleared on both the field and the presenter so the next entry
            // follows the intent instead of reopening this chat.
            isFromCamro = false;
            talkPresenter.setIsFromCamro(isFromCamro);
            Session session = talkPresenter.getCurrentSession();
            sessionListView.setVisibility(View.VISIBLE);
            talkPresenter.showSession(session.getSessionName(), session);
        } else {
        	Bundle b = getIntent().getExtras();
        	String test= "";
	       if(b!=null){
	    	   test = b.getString("fromcontact");
	       }
            AppLog.v(TAG, "getStringExtra(Constants.FROM_CONTACT)" + test);
            AppLog.v(TAG, "getStringExtra(Constants.FROM_CONTACT)" + intent.getStringArrayListExtra("address"));
            Session singleSession;
            // A "fromcontact" value equal to "fromcontact" opens the session the contact screen
            // already put on the presenter; any other non-empty value goes to notifyToShowSession,
            // which acts only on "99".
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("fromcontact"))) {
                if (intent.getStringExtra("fromcontact").equals("fromcontact")) {
                    singleSession = talkPresenter.getCurrentSession();
                    if (singleSession != null) {
                        AppLog.v(TAG, "跳转getStringArrayListExtra单聊+");
                        AppLog.v(TAG, "跳转getStringArrayListExtra+threadid " + singleSession.getSessionID());
                        AppLog.v(TAG, "从通讯录跳转的电话+" + singleSession.getNumberList().get(0));
                        isToShowSession = true;
                        talkPresenter.showSession(singleSession.getSessionName(), singleSession);
                    }
                } else {
                    notifyToShowSession();
                }

            } else if (intent != null &&  intent.getLongExtra("thread_id", -1) != -1) {
                otherAppToShowSession();
            } else {
                // Without routing extras, an existing presenter session is reopened; only when
                // there is none does the screen fall back to the full session list in state 0.
                singleSession = talkPresenter.getCurrentSession();
                if (singleSession != null) {
                    AppLog.v(TAG, "跳转getStringArrayListExtra单聊+");
                    AppLog.v(TAG, "sigleSession--threadId" + singleSession.getSessionID());
                    isToShowSession = true;
                    talkPresenter.showSession(singleSession.getSessionName(), singleSession);
                } else {
                    // Click listener, adapter and state are set before the presenter switches its
                    // list item and loads all sessions, so the loaded data lands in a list already
                    // in session mode.
                    AppLog.v(TAG, "进入回话");
                    setItemClickListener(0);
                    setListViewAdapter(0);
                    sessionViewState = 0;
                    talkPresenter.switchListItem(sessionViewState);
                    talkPresenter.showAllMessage(false);
                }
            }

        }
    }

    /**
     * Filled by toShowSession and read by its background task and onPostExecute rather than the
     * task's parameters, so they hold the values of the most recent call; onDestroy clears and
     * nulls the list.
     */
    private List<String> numbers;
    private long threadId;

    /**
     * 会话页代码入口
     */
    public void initData() {
        // Builds the screen; runs from onCreate and again from onNewIntent. The layout must be set
        // before any findViewById, initString before any menu array is built, initViewSub before
        // the navigation bar and listeners use its views, and the presenter must get its activity
        // and handler before adapters are created from it; routing the intent comes last.
        setContentView(R.layout.activity_talk_main_view);
        imageOnClickListener = SelectImageOnClickListener.getInstance(SessionListView.this);
        initPanle();
        myScrolListener = new MyonScrolListener();
        searchBack = new SearchResultCallBack();
        collectItemListener = new CollectItemListener();
        editFocusLisener = new EidtFocusListener();
        // 0 means the text send bar is active; publicSendBarSoundClick sets 1, and the pop-up
        // panel buttons use that to switch back to the text bar before inserting content.
        sendbarType = 0;
        inflater = LayoutInflater.from(this);
        clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initUploadListener();
        initString();
        inputClick = new MessageInputClick();
        initViewSub();
        // The list stays hidden behind the progress view until closeProgressBar runs, which
        // happens on handler message 7, in the cached unread path and when the collect view opens.
        showProgressBar();
        navigationBar = new NavigationBar(this);
        setNavigationBar(navigationBar);
        showPopWindowLocation = navigationBar.getTitleOfNavigation();
        initCurrentPresenter();
        initHandler();
        talkPresenter.setActivity(this);
        talkPresenter.initHandler(handler);
        talkPresenter.initPresenter();
        messageContactReceiver = new MessageContactReceiver(talkPresenter);
        sessionListAdapter = new SessionListViewAdapter(this, talkPresenter);
        listViewScroll = new ListViewScroll();
        messageListAdapter = new MessageListViewAdapter(this, talkPresenter);
        searchAdapter = new SearchMessageAdapter(this, talkPresenter);
        collectPresenter = new MessageCollectPresenter();
        collectPresenter.setCurrentActivity(this);
        sessionLongClick = new SessionListLongItemClick();
        sessionListView.setOnItemLongClickListener(sessionLongClick);
        sessionClick = new SessionClick();
        messageClick = new MessageClick();
        searchSessionClick = new SearchSessionClick();
        toolbar = new ToolBar(this);
        // Default menu for the title button: all sessions, unread, collected and edit sessions;
        // showFunctionDialog rebuilds the same array because other menus overwrite this field.
        functions = new String[] { allMessage, unReadMessage, collectMessage, editDialogs };
        selectView = new SelectView(this, functions);
        buttonListener = new ButtonListener();
        messageClickListener = new MessageClickListener(messageSendInput,talkPresenter,this);
        soundMessageSendbarSetingbt.setOnClickListener(buttonListener);
        messageSendbarSetingbt.setOnClickListener(buttonListener);
        messageSendbarSendbt.setOnClickListener(buttonListener);
        messageAddMore.setOnClickListener(buttonListener);
        soundMessageAdd.setOnClickListener(buttonListener);
        timingImageView.setOnClickListener(messageClickListener);
        initAnimation();
        currentSelectStae = 1;
        sendMethodWindow = new PopWindowView(this, talkPresenter, handler);
        dialogEditClick = new DialogEditClick();
        messageLongClick = new MessageLongItemClick();
        messageCollectClick = new MessageCollectLongClick();
        // alertListAdapter is still null at this point; setSelectDialog replaces this listener
        // with one built around a real adapter before the alert list is used.
        selectListener = new SessionMessageSelectedListener(this, talkPresenter, collectPresenter, currentSelectStae,
                alertListAdapter);
        // Lets other screens notify this one about contact additions through the action string;
        // the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jh.freesms.activity.message.addcontact.action");
        registerReceiver(messageContactReceiver, intentFilter);
        handleToSessionInformation();
    }

    /**
     * The launch intent is cached in a field because the routing and back-key code read that
     * field, and onNewIntent replaces it; the "session" preferences are opened with mode 0, which
     * is MODE_PRIVATE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "单聊界面初始化了。。。。。。。。");
        intent = getIntent();
        sp = getSharedPreferences("session", 0);
        initData();
    }

    // 根据threadId和号码打开单聊
    public void toShowSession(String threadID, List<String> address) {
        // Opens a chat for a thread id and numbers. The background step looks up a contact for
        // every number, leaving null where none exists, and onPostExecute builds a Session whose
        // name joins contact names or raw numbers with commas before asking the presenter to show
        // it. Long.parseLong throws NumberFormatException for a non-numeric thread id.
        numbers = new ArrayList<String>();
        numbers.addAll(address);
        threadId = Long.parseLong(threadID);
        new AsyncTask<List<String>, Void, List<ContactShowEntity>>() {

            @Override
            protected void onPostExecute(List<ContactShowEntity> result) {
                Session session = new Session();
                session.setSessionID(String.valueOf(threadId));
                session.setNumberList(numbers);
                // An empty result gives an empty session name; otherwise every entry adds text and
                // a comma, so at least one trailing comma exists to drop. For numbers "100" and
                // "200" where only "200" has a contact named Ann the name becomes "100,Ann".
                if (result.size() == 0) {
                    session.setSessionName("");
                } else if (result.size() > 0) {
                    StringBuffer stringName = new StringBuffer();
                    for (int i = 0; i < result.size(); i++) {
                        if (null == result.get(i)){
                        	stringName.append(numbers.get(i)).append(",");
                        }	else{
                            stringName.append(result.get(i).getName()).append(",");
                        }
                    }
                    int length = stringName.toString().length();
                    String getSessionName = stringName.toString().substring(0, length - 1);
                    session.setSessionName(getSessionName);
                    AppLog.v(TAG, "设置sessionName为" + getSessionName);
                }
                talkPresenter.showSession(session.getSessionName(), session);
                super.onPostExecute(result);
            }

            @Override
            protected List<ContactShowEntity> doInBackground(List<String>... params) {
                List<ContactShowEntity> listContacts = new ArrayList<ContactShowEntity>();
                for (String number : numbers) {
                    ContactBook contactBookTemp = ContactBook.getInstance();
                    ContactShowEntity contactEntity = contactBookTemp.getContactByPhone(number);
                    listContacts.add(contactEntity);
                }
                return listContacts;
            }

        }.execute(numbers);
    }

    /**
     * The timer icon's visibility is the flag the send and draft code checks: while it is visible
     * sentButtonClick takes the timed path and drafts are saved as timed drafts.
     */
    public void dismissTimeImage() {
        timingImageView.setVisibility(View.GONE);
    }

    public void showTimeImage() {
        timingImageView.setVisibility(View.VISIBLE);
    }

    private void initYeMainView() {
        panel = (Panel) findViewById(R.id.topPanel);
        PanelContentEventDisposeTool.onClick(this, panel);
    }

    private Handler soundHandler;

    /**
     * Handles recorded voice clips posted by GeneralMessagePanelController. Messages 100 and 200
     * carry an Object[] whose first element is a file name under /jh/files/ on external storage.
     * Sending needs a network, a non-local method and presenter permission, and a clip must last
     * at least one second.
     */
    public void initSoundHandler() {
        soundHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (!NetWorkUtils.checkNetworkAvailable()) {
                    Toast.makeText(SessionListView.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    if (messageSendMethod == 0) {
                        Toast.makeText(SessionListView.this,
                                "本机发送暂不支持发送语音消息" , Toast.LENGTH_SHORT).show();
                    } else {
                        if (talkPresenter.isSendAble()) {

                            List<String> address = talkPresenter.getCurrentSession().getNumberList();
                            String[] stringAddress = new String[address.size()];
                            for (int i = 0; i < address.size(); i++) {
                                stringAddress[i] = address.get(i);
                            }
                            switch (msg.what) {
                            case 100: {
                                String filename = (String) ((Object[]) msg.obj)[0];
                                // Duration comes back in milliseconds and is divided by 1000 with
                                // integer division, so an 800 ms clip gives 0 and is silently not
                                // sent while a 1500 ms clip gives 1 and is uploaded.
                                int time = MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(
                                        Environment.getExternalStorageDirectory() + "/jh/files/" + filename) / 1000;
                                if (time > 0) {
                                    uploadType = 24;
                                    AppLog.v(TAG, "语音的文件名：" + filename);
                                    String path = Environment.getExternalStorageDirectory() + "/jh/files/" + filename;
                                    currentFilePath = path;
                                    currentFileName = filename;
                                    // Voice uploads use type code 34 under method 1 and 24 under
                                    // method 2; uploadType is set to 24 either way.
                                    if(messageSendMethod == 1){
                                    	if (talkPresenter.isSendAbleOrNot()){
                                    	  DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName,
                                                stringAddress, 34);    
                                    	}
                                    }else if(messageSendMethod == 2){
                                    	if (talkPresenter.isSendAbleOrNot()){
                                    	  DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, 
                                    			  stringAddress, 24);
                                    	}
                                    }

                                }
                            }
                                break;
                            // Same upload as message 100, except that presenter permission is
                            // checked before the method rather than inside each method branch.
                            case 200: {
                                String file = (String) ((Object[]) msg.obj)[0];
                                int timerec = MediaPlayerRecordUtil.getInstance().getSpeechSoundTime(
                                        Environment.getExternalStorageDirectory() + "/jh/files/" + file) / 1000;
                                AppLog.v(TAG, "语音文件：" + file);
                                if (timerec > 0) {
                                    uploadType = 24;
                                    String filepath = Environment.getExternalStorageDirectory() + "/jh/files/" + file;
                                    currentFilePath = filepath;
                                    currentFileName = file;
                                    if (talkPresenter.isSendAbleOrNot()){
                                    	if (messageSendMethod == 1) {
                                        DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName,
                                                stringAddress, 34);
                                         }else if(messageSendMethod == 2){
                                         DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, 
                                        		 stringAddress, 24);
                                           }
                                    }

                                }

                            }
                                break;

                            default:
                                break;
                            }
                        }
                    }
                }
            }

        };

    }

    /**
     * Inflated again on every onCreateDialog call, so alertFunctionList and alertTitle point at
     * the views of the most recently created dialog.
     */
    public void initAlertView() {
        alertView = inflater.inflate(R.layout.functiondialog, null);
        alertFunctionList = (ListView) alertView.findViewById(R.id.functionlist);
        alertTitle = (TextView) alertView.findViewById(R.id.selectedtitle);
    }

    /**
     * The confirm and cancel buttons both go to ButtonListener, which performs deleteConfirmClick
     * before dismissing dialog 6 on confirm and only dismisses on cancel.
     */
    public void initDeleteAlertView() {
        deleteAlertView = inflater.inflate(R.layout.contact_select_delete_item, null);
        deletTextView = (TextView) deleteAlertView.findViewById(R.id.select_contact_messgae_content);
        Button selectConfirm = (Button) deleteAlertView.findViewById(R.id.select_confirm);
        Button selectCancle = (Button) deleteAlertView.findViewById(R.id.select_cancel);
        selectConfirm.setOnClickListener(buttonListener);
        selectCancle.setOnClickListener(buttonListener);
    }

    /**
     * The create and update rows of dialog 7 also route through ButtonListener to
     * createContactClick and updateContactClick.
     */
    public void initContactAdd() {
        addContactAlertView = inflater.inflate(R.layout.message_contact_add_dialog, null);
        RelativeLayout createContact = (RelativeLayout) addContactAlertView.findViewById(R.id.createcontact);
        RelativeLayout updateContact = (RelativeLayout) addContactAlertView.findViewById(R.id.updatecontact);

        createContact.setOnClickListener(buttonListener);
        updateContact.setOnClickListener(buttonListener);
    }

    /**
     * Resets the input hint to match the send method whenever the text becomes empty; non-empty
     * text leaves the hint alone, and a method outside 0 to 2 leaves whatever hint was there.
     */
    public void setEditChangeListener() {
        messageSendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {

                    switch (messageSendMethod) {
                    case 0:
                        messageSendInput.setHint(getString(R.string.message_chat_input_hint_local));
                        break;
                    case 1:
                        messageSendInput.setHint(getString(R.string.message_chat_input_hint_sms));
                        break;
                    case 2:
                        messageSendInput.setHint(getString(R.string.message_chat_input_hint_mes));
                        break;
                    default:
                        break;
                    }
                }
            }
        });
    }

    /**
     * Keeps the method field, the input hint, the send button drawable and the presenter's state
     * in step; every code path that changes the method outside onResume goes through here. The
     * hint only changes while the input is empty, so typed text is never replaced.
     */
    public void setSendButtonByMethod(int method) {
        messageSendMethod = method;
        AppLog.v(TAG, "发送方式为：" + messageSendMethod);
        switch (method) {
        case 0:
            if (TextUtils.isEmpty(messageSendInput.getText())) {
                messageSendInput.setHint(getString(R.string.message_chat_input_hint_local));
            }
            messageSendbarSendbt.setBackgroundResource(R.drawable.message_sendbar_local_sendbt);
            break;
        case 1:
            if (TextUtils.isEmpty(messageSendInput.getText())) {
                messageSendInput.setHint(getString(R.string.message_chat_input_hint_sms));
            }
            messageSendbarSendbt.setBackgroundResource(R.drawable.message_sendbar_sms_sendbt);
            break;
        case 2:
            if (TextUtils.isEmpty(messageSendInput.getText())) {
                messageSendInput.setHint(getString(R.string.message_chat_input_hint_mes));
            }
            messageSendbarSendbt.setBackgroundResource(R.drawable.message_sendbar_msg_sendbt);
            break;
        default:
            break;
        }
        talkPresenter.setSendMethodState(messageSendMethod);
        talkPresenter.setMessageSendMethod();

    }

    /**
     * Main-thread handler given to the presenter. Codes 0 to 2 set the send method, 3 and 4 turn
     * the typing indicator on and off, 5 and 6 the online indicator, 7 closes the progress view
     * and 13 reloads the current session's messages after an insert.
     */
    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 0:
                    setSendButtonByMethod(0);
                    break;
                case 1:
                    setSendButtonByMethod(1);
                    break;
                case 2:
                    setSendButtonByMethod(2);
                    break;
                case 3:
                    // Indicators are switched on only while a chat is open (state 3), but switched
                    // off in any state so a late "off" still clears them.
                    if (sessionViewState == 3) {
                        navigationBar.setMiddleBarIndicatorTexting(true);
                    }
                    break;
                case 4:
                    navigationBar.setMiddleBarIndicatorTexting(false);
                    break;
                case 5:
                    if (sessionViewState == 3) {
                        navigationBar.setMiddleBarIndicatorOnline(true);
                        onlineFlag = true;
                    }
                    break;
                case 6:
                    navigationBar.setMiddleBarIndicatorOnline(false);
                    onlineFlag = false;
                    break;
                case 7:
                    closeProgressBar();
                    AppLog.v(TAG, "关闭加载框");
                    break;
                case 13:
                    AppLog.v(TAG, "OnInsertEnd---更新UI");
                    // Message 13 reads the current session directly, so it relies on the presenter
                    // still holding a session when the insert finishes.
                    AppLog.v(TAG, "OnInsertEnd-sessionId" + talkPresenter.getCurrentSession().getSessionID());
                    AppLog.v(TAG, "OnInsertEnd-getNumberList" + talkPresenter.getCurrentSession().getNumberList().size());
                    List<Message> messageList = talkPresenter.getCurrentSession().getMessageList(SessionListView.this);
                    addAllMessage(messageList);
                    break;
                default:
                    break;
                }
            }
        };
    }

    public void showSoundSend() {
        messagePublicSendbar.setVisibility(View.GONE);
        messagePublicSoundbar.setVisibility(View.VISIBLE);
        messagePublicToolbar.setVisibility(View.GONE);
    }

    private LinearLayout messagePublicToolbar;

    /**
     * 界面初始化
     */
    public void initViewSub() {

        // Looks up every view of the bar area; it must run after setContentView. moreTool and
        // popMoreLayout are the same view (R.id.more), as are exprlayout and
        // messageExpressionView, so hiding one field hides the other.
        panel = (Panel) findViewById(R.id.topPanel);
        panel.setCurItemActivity(this);
        PanelContentEventDisposeTool.onClick(this, panel);
        messageAttachPb = (LinearLayout) findViewById(R.id.message_attach_pb);
        // 初始化时钟
        timingImageView = (ImageView) findViewById(R.id.timingImageView);
        // 此处是发送信息栏的按钮
        pubBarExtends = (ImageView) findViewById(R.id.pub_bar_extends);
        moreTool = (TableLayout) findViewById(R.id.more);
        moreTool.setVisibility(View.GONE);
        soundMessageSendbarSetingbt = (ImageView) findViewById(R.id.soundMessageSendbarSetingbt);

        messagePublicSendbar = (RelativeLayout) findViewById(R.id.message_public_sendbar);
        messagePublicSoundbar = (RelativeLayout) findViewById(R.id.message_public_soundbar);
        messagePublicToolbar = (LinearLayout) findViewById(R.id.message_public_toolbar);
        // 搜索信息
        commonSearchLayout = (SearchEditTextView) findViewById(R.id.commonSearchLayout);
        // Called here, before the presenter exists, because it only wires the search box to
        // searchBack.
        showSearchResult();
        messageSendbarSetingbt = (Button) findViewById(R.id.messageSendbarSetingbt);
        messageSendbarSendbt = (Button) findViewById(R.id.messageSendbarSendbt);
        // 此处是发送的编辑栏
        messageSendInput = (EditText) findViewById(R.id.messageSendInput);
        setEditChangeListener();
        messageSendInput.setOnClickListener(inputClick);
        messageSendInput.setOnFocusChangeListener(editFocusLisener);
        messageAddMore = (Button) findViewById(R.id.messageAddMore);
        sessionListView = (RefreshListView) findViewById(R.id.talklist);
        sessionListView.requestFocus();
        soundButton = (Button) findViewById(R.id.recordspeech);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        LinearLayout exprlayout = (LinearLayout) findViewById(R.id.message_public_more_expression_view);
        soundMessageAdd = (ImageView) findViewById(R.id.soundMessageAdd);
        messageExpressionView = (LinearLayout) findViewById(R.id.message_public_more_expression_view);
        popMoreLayout = (TableLayout) findViewById(R.id.more);
        messageExpressionView.setVisibility(View.GONE);
        // The sound handler must exist before the panel controller is built, because the
        // controller receives it to report finished recordings.
        initSoundHandler();
        panelController = new GeneralMessagePanelController(this, soundButton, exprlayout, soundHandler);

    }

    /**
     * 显示搜索结果
     */
    public void showSearchResult() {
        // Routes every search-box result to SearchResultCallBack.treatResult; the null argument is
        // passed through unchanged to SearchEditTextView.
        commonSearchLayout.setSearchEditActivity(this, null, searchBack);
    }

    /**
     * Sets the online indicator and default send method for the open chat. A single non-empty
     * number is checked against the contact book: online lights the indicator, offline posts a
     * runnable that picks the method. Groups always show offline and reuse the saved method.
     */
    public void initFriendOnline() {
        List<String> numberList = talkPresenter.getCurrentSession().getNumberList();
        if (null != numberList) {
            if (numberList.size() == 1) {
                if (!TextUtils.isEmpty(numberList.get(0))) {
                    boolean onlineFlags = ContactBook.getInstance().isOnLineByContactPhoneNumber(this,
                            numberList.get(0));
                    if (onlineFlags) {
                            onlineFlag = true;
                            navigationBar.setMiddleBarIndicatorOnline(true);
                    } else {
                        onlineFlag = false;
                        navigationBar.setMiddleBarIndicatorOnline(false);
                        // 好友离线时根据是否使用个性化设置发送方式
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (ContactBook.getInstance().isUseFreeSmsContact(
                                        talkPresenter.getCurrentSession().getNumberList().get(0))) {
                                    if (SessionNewPresenter.sendMethodState == -1) {
                                        setSendButtonByMethod(1);
                                    } else {
                                        setSendButtonByMethod(SessionNewPresenter.sendMethodState);
                                    }
                                    ToastUtil.showLong(getString(R.string.warning_friend_offline_mode_remind));
                                } else {
                                    setSendButtonByMethod(1);
                                }
                            }
                        });

                    }
                }
            } else {
                onlineFlag = false;
                navigationBar.setMiddleBarIndicatorOnline(false);
                // -1 in SessionNewPresenter.sendMethodState means no method has been saved, and
                // method 1 is used as the default in that case.
                if (SessionNewPresenter.sendMethodState == -1) {
                    setSendButtonByMethod(1);
                } else {
                    setSendButtonByMethod(SessionNewPresenter.sendMethodState);
                }
            }
        }
    }

    /**
     * Resolves menu labels once; initData calls it before the function array and SelectView are
     * built from these strings.
     */
    public void initString() {
        allMessage = getString(R.string.message_alldialog);
        unReadMessage = getString(R.string.message_unread);
        collectMessage = getString(R.string.message_collect);
        editDialogs = getString(R.string.message_editDialogs);
        delete = getString(R.string.message_delete);
        collect = getString(R.string.message_collect_title);
        copy = getString(R.string.message_copy);
        transfer = getString(R.string.message_tansfer);
        telephone = getString(R.string.message_phonecall);
        addContact = getString(R.string.message_addcontact);
        deleteDialog = getString(R.string.message_deletedialog);
    }

    /**
     * showAction slides its view up by one full own height over 500 ms; hideAction scales from
     * full size down to zero around the top-left corner over 500 ms.
     */
    public void initAnimation() {
        showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        showAction.setDuration(500);

        hideAction = new ScaleAnimation(1, 0, 1, 0);
        hideAction.setDuration(500);
    }

    /**
     * Writes the same field as setSessionViewState.
     */
    public void setMessageType(int type) {
        sessionViewState = type;
    }

    public int getSessionViewState() {
        return sessionViewState;
    }

    /**
     * Guarded because it may be called before initData has created the list and adapter.
     */
    public void setadapter() {
        if (sessionListView != null && sessionListAdapter != null) {
            sessionListView.setAdapter(sessionListAdapter);
        }
    }

    /**
     * 列表类型
     * 0 dialog
     * 1 message
     * 9 search
     */
    public void setListViewAdapter(int type) {

        // Type 0 (sessions) and 9 (search) first refresh the contact cache on a background task
        // and attach their adapter in onPostExecute, so the list switches a moment later; type 1
        // (messages) attaches at once and recreates a missing list view or adapter.
        switch (type) {
        case 0:
            DialogTask dialogTask = new DialogTask();
            dialogTask.execute();
            break;
        case 1:
            
            if (sessionListView == null) {
                sessionListView = (RefreshListView) findViewById(R.id.talklist);
            }
            if (messageListAdapter == null) {
                messageListAdapter = new MessageListViewAdapter(this, talkPresenter);
            }
            sessionListView.setAdapter(messageListAdapter);
            messageListAdapter.notifyDataSetChanged();
            break;
        case 9:
            SearchTask searchTask = new SearchTask();
            searchTask.execute();
            break;
        default:
            break;
        }
    }

    /**
     * Switches toward the voice bar. Method 0 refuses voice with a toast; otherwise the presenter
     * must allow sending and an SD card must be present. sendbarType becomes 1 even when refused,
     * and the emotion and more panels close in every case.
     */
    public void publicSendBarSoundClick() {
        // 点击文字录音需要判断发送方式
        sendbarType = 1;
        if (messageSendMethod == 0) {
            ToastUtil.showShort(getString(R.string.warning_local_unable_send_speech));
        } else {
            if (talkPresenter.isSendAble()) {
                // 判断是否有sd卡
                if (AsyncLoadFileUtil.hasSdcard()) {
                    talkPresenter.showSoundSendMethod();
                } else {
                    ToastUtil.showShort(getString(R.string.warning_no_sdcard));
                }
            }
        }
        messageExpressionView.setVisibility(View.GONE);
        popMoreLayout.setVisibility(View.GONE);
    }

    /**
     * Deletes the stored draft of the current session before sending, so a sent message does not
     * leave its old draft behind, and clears the presenter's draft reference. It runs before the
     * empty-content check in sentButtonClick.
     */
    public void sendBeforeDeleteDarft() {
        if (talkPresenter.getDarftMessage() != null) {
            String[] ids = { String.valueOf(talkPresenter.getDarftMessage().getId()) };
            talkPresenter.getCurrentSession().deleteMessages(this, ids);
            talkPresenter.setDraftMessage(null);
        }
    }

    /**
     * Sends text containing title or signature placeholders. Method 0 always goes through
     * localSendSignTitleMessage; other methods send one recipient directly and hand groups to
     * initGetSignAndNickTask. isAbleSendSignTitle rejecting the text sets sendFlag false and shows
     * a toast.
     */
    public void sendSignTitleMessage() {
        String messageContent = messageSendInput.getText().toString();
        List<String> number = talkPresenter.getCurrentSession().getNumberList();
        AppLog.v(TAG, "发送称谓署名信息");
        if (messageSendMethod == 0) {
            if (talkPresenter.isSendAbleOrNot()) {
                if(!talkPresenter.isAbleSendSignTitle(messageContent)){
                	sendFlag = false;
                	ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                }else{
                    sendFlag = localSendSignTitleMessage(messageContent, number);
                }
            }
            
        } else {
            if (talkPresenter.isSendAbleOrNot()){
            	if(!talkPresenter.isAbleSendSignTitle(messageContent)){
                	sendFlag = false;
                	ToastUtil.showShort(getString(R.string.warning_send_only_sign_title));
                }else{
            	if (number.size() == 1) {
                sendFlag = localSendSignTitleMessage(messageContent,number);
                } else if (number.size() > 1) {
                // 群发
                 initGetSignAndNickTask(number, messageContent);
                }
                }
            }
        }
    }

    /**
     * Send button entry. The draft is removed and the button locked for a second first; then a
     * visible timer icon selects the timed path (method 1 only), placeholder text selects the
     * title/signature path and anything else is sent plainly. On success the input, timer icon and
     * template content are cleared.
     */
    public void sentButtonClick() {
    	//在这里删除草稿箱数据库中的内容
        sendBeforeDeleteDarft();
        ButtonLockUtil.lockBtnOneSecond(messageSendbarSendbt);

        if (TextUtils.isEmpty(messageSendInput.getText())) {
            ToastUtil.showShort(getString(R.string.warning_send_content_empty));
        } else {
            String messageContent = messageSendInput.getText().toString();
            List<String> number = talkPresenter.getCurrentSession().getNumberList();
            AppLog.e(TAG, "发送之前的号码是：" + number.get(0) + "发送前的threadid:"
                    + talkPresenter.getCurrentSession().getSessionID());
            // Reset here because the group and timed branches can return without setting it; a
            // stale true would otherwise clear the input after a failed send.
            sendFlag = false;
            if (timingImageView.getVisibility() == View.VISIBLE) {
                if (messageSendMethod == 1) {
	                if (talkPresenter.isSendAbleOrNot()){
	            	sendFlag = sendTimingMessage(number, messageContent);
	                }
                } else {
                    ToastUtil.showShort(getString(R.string.warning_set_sendmethod_sms));
                }
            } else {

                if (isSignTitleMessage(messageContent)) {
                	sendSignTitleMessage();
                } else {
                	AppLog.v(TAG, "发送非称谓署名信息");
                	if (talkPresenter.isSendAbleOrNot()){
                	sendFlag = sendNoSignTitleMessage(messageContent, number);
                	}
                }
            }
            if (sendFlag) {
                messageSendInput.setText("");
                timingImageView.setVisibility(View.GONE);
                FreeSMSApplication.getInstance().getContentPresenter().setTemplateContent("");
            }
           
        }
        // Records the chat title on the Test singleton after every send attempt; any exception is
        // printed and ignored so it cannot affect the send result.
        try {
            Test.getInstance().setS(navigationBar.getTitleNavigationText());
            Log.e(TAG, "对应的联系人是：" + navigationBar.getTitleNavigationText());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public void setNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    /**
     * Toggles the more panel through the presenter based on moreIsvisible; opening also hides the
     * soft keyboard so the panel is not covered, closing also hides the emotion panel.
     */
    public void messageBarAddClick() {
        if (moreIsvisible) {
            talkPresenter.dismissPopMenu();
            messageExpressionView.setVisibility(View.GONE);
        } else {
            talkPresenter.showPopMenu();
            InputMethodManager imm = (InputMethodManager) SessionListView.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageSendInput.getWindowToken(), 0);
        }
    }

    /**
     * Runs the confirmed delete for the current state; with timingSate 2 the presenter's timing
     * message is deleted first with operation 2. Counts are read before deleting because deleting
     * clears the selected sets.
     */
    public void deleteConfirmClick() {
        if(timingSate == 2){
            Message TimingMessage = talkPresenter.getTimingMessage();
            talkPresenter.oPerateTmingMessage(TimingMessage, 2);
        }
        switch (sessionViewState) {
        case 0:
            talkPresenter.deleteLongClickDialog();
            break;
        case 2:
            int dialogsize = SessionListViewAdapter.isSelectedDialog.size();
            talkPresenter.deleteDialogs();
            ToastUtil.showShort("成功删除" + dialogsize + "条会话");
            talkPresenter.showAllMessage(false);
            break;
        // Message delete: with 3 of 10 messages selected, 3 < 10 so the chat is reloaded with the
        // remaining 7; with 10 of 10 the chat would be empty, so the list view is shown instead.
        case 4:
            int messageSize = MessageListViewAdapter.isSelectedMessage.size();
            int totalSize = messageListAdapter.getCurrentMessageListSize();
            talkPresenter.deleteMessages();
            ToastUtil.showShort("成功删除" + messageSize + "条信息");
            toolbar.setLeftButtonText(getString(R.string.message_public_toolbar_delete));
            if (messageSize < totalSize){
                talkPresenter.showSession(talkPresenter.getCurrentSession().getSessionName(),
                        talkPresenter.getCurrentSession());
            }
            else {
                talkPresenter.showAllMessage(false);
            }
            break;
        case 5:
            int allDialogsize = SessionListViewAdapter.isSelectedDialog.size();
            talkPresenter.deleteDialogs();
            ToastUtil.showShort("成功删除" + allDialogsize + "条会话");
            talkPresenter.showAllMessage(false);
            break;
        case 6:
            int sessionSize = MessageListViewAdapter.isSelectedMessage.size();
            talkPresenter.deleteMessages();
            toolbar.setLeftButtonText(getString(R.string.message_public_toolbar_delete));
            ToastUtil.showShort("成功删除" + sessionSize + "条信息");
            talkPresenter.showAllMessage(false);
            break;
        // State 7 deletes the collected item remembered by the collect long-click listener.
        case 7:
            Collect collect = collectPresenter.getlongClickCollect();
            collectPresenter.deleteCollectItem(collect);
            Toast.makeText(this, "成功删除收藏信息", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the contact editor with the first number of the long-clicked session; "startActivity"
     * = 2 is passed through as the editor expects it. Dialog 7 is dismissed first so it is not
     * left open behind the editor.
     */
    public void createContactClick() {
        dismissDialog(7);
        Session session = talkPresenter.getLongClickSession();
        List<String> numberlist = session.getNumberList();
        Intent newintent = new Intent(this, ContactDetailAndEditActivity.class);
        newintent.putExtra("startActivity", 2);
        newintent.putExtra("phonenumber", numberlist.get(0));
        startActivity(newintent);

    }

    /**
     * Opens the contact picker with the first number of the long-clicked session under
     * "update_contact" so that number can be added to an existing contact.
     */
    public void updateContactClick() {
        dismissDialog(7);
        Session sessionclick = talkPresenter.getLongClickSession();
        List<String> number = sessionclick.getNumberList();
        Intent intent = new Intent(this, SelectContactCardActivity.class);
        intent.putExtra("update_contact", number.get(0));
        startActivity(intent);
    }

    public void setSessionViewState(int state) {
        sessionViewState = state;
    }

    /**
     * Timed send. A time must have been chosen, GeneralMessagePanelController.getTime converts it
     * to an epoch-millisecond string, and times already past are refused. The timing marker is
     * stripped from the text; placeholder text goes one-to-one or through initGetSignAndNickTask
     * for groups, plain text straight to the presenter.
     */
    public boolean sendTimingMessage(List<String> number, String content) {
        boolean flag = false;
        if (TextUtils.isEmpty(timing)) {
            ToastUtil.showShort("请选择定时时间");
        } else {
            // timing,转换为毫秒
            String re_str = GeneralMessagePanelController.getTime(timing);
            long timingdate = Long.parseLong(re_str);
            long currenttime = System.currentTimeMillis();
            if (currenttime > timingdate) {
                ToastUtil.showShort("请选择正确定时时间");
            } else {
                String[] address = new String[number.size()];
                for (int i = 0; i < number.size(); i++) {
                    address[i] = number.get(i);
                }
                // The timing marker pattern comes from resources and is removed everywhere, so the
                // saved or sent body never carries it; the group case returns false and relies on
                // the background task to clear the input.
                String s = content.replaceAll(getString(R.string.regular_timing), "");
                if (isSignTitleMessage(s)) {
                    if (address.length == 1){
                        flag =talkPresenter.sendSingleTimingSignAndTitle(address, s, timingdate);
                    } else if (address.length > 1){
                     initGetSignAndNickTask(number, s);
                    }
                } else {
                    flag = talkPresenter.sendTimingMessage(address, s, timingdate);
                }

            }

        }
        return flag;
    }

    /**
     * Group send with placeholders: the resource title and signature patterns are replaced with
     * the tokens [chengwei] and [shuming], and the per-recipient values travel separately in the
     * DictionaryMap, so substitution happens after this method.
     */
    public boolean sendGroupSignSpecial(String content, List<String> number, List<SignAndNickEntity> listSignTitle) {
        String body = content;
        AppLog.v(TAG, "群发称谓署名数量：" + listSignTitle.size());
        body = body.replaceAll(getString(R.string.regular_title), "[chengwei]");
        body = body.replaceAll(getString(R.string.regular_sign), "[shuming]");
        DictionaryMap dmap = getDictionaryMap(number, listSignTitle);
        String[] address = new String[number.size()];
        for (int i = 0; i < number.size(); i++) {
            address[i] = number.get(i);
        }
        return talkPresenter.sendSignTitleMessage(address, dmap, body);
    }

    /**
     * Builds one entry per recipient, keyed by NumberUtil.getRealNumber of the number, holding the
     * signature pair then the title pair; missing values become empty strings. listSignTitle must
     * be index-aligned with number and at least as long. For "100" with nickname Ann and no
     * signature the entry is "100" mapped to [[shuming]="", [chengwei]="Ann"].
     */
    public DictionaryMap getDictionaryMap(List<String> number, List<SignAndNickEntity> listSignTitle) {
        DictionaryMap dmap = new DictionaryMap();
        for (int i = 0; i < number.size(); i++) {
            KeyValuePair<String, String> kvptitle = new KeyValuePair<String, String>();
            if (TextUtils.isEmpty(listSignTitle.get(i).getNickName())) {
                kvptitle.put("[chengwei]", "");
            } else {
                kvptitle.put("[chengwei]", listSignTitle.get(i).getNickName());
            }

            KeyValuePair<String, String> kvpsign = new KeyValuePair<String, String>();
            if (TextUtils.isEmpty(listSignTitle.get(i).getSignName())) {
                kvpsign.put("[shuming]", "");
            } else {
                kvpsign.put("[shuming]", listSignTitle.get(i).getSignName());
            }

            List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
            placeholderList.add(kvpsign);
            placeholderList.add(kvptitle);
            KeyValuePairMap kvmap = new KeyValuePairMap();
            String address = NumberUtil.getRealNumber(number.get(i));
            kvmap.put(address, placeholderList);
            dmap.add(kvmap);
        }
        return dmap;

    }

    public void sendGroupTitleSingAttMsg(String[] address) {
        if (talkPresenter.isSendAble()) {
            int size = address.length;
            AttachMessageDTO attachMessageDto = new AttachMessageDTO();
            List<AttachMessageContact> attachContacts = new ArrayList<AttachMessageContact>();
            AttachMessageContact attachContact;
            for (int i = 0; i < size; i++) {
                attachContact = new AttachMessageContact();
                attachContact.setNumber(address[i]);
                attachContacts.add(attachContact);
            }
            attachMessageDto.setListContact(attachContacts);
            // 保存附件信息文件
            AttachMessageUtil.saveAttchMessage(attachMessageDto);
        }
    }

    /**
     * Group send for method 2 when the application setting getSendCanSeeReceiver is on: the
     * recipient list is saved as an attachment file, which is uploaded with type code 27; the
     * message text is prepended directly to the file path in the first argument. Returns false
     * when the presenter does not allow sending.
     */
    public boolean sendGroupTextAttMsg(String[] address,String content) {
    	boolean flag = false;
        if (talkPresenter.isSendAble()) {
            int size = address.length;
            AttachMessageDTO attachMessageDto = new AttachMessageDTO();
            List<AttachMessageContact> attachContacts = new ArrayList<AttachMessageContact>();
            AttachMessageContact attachContact;
            for (int i = 0; i < size; i++) {
                attachContact = new AttachMessageContact();
                attachContact.setNumber(address[i]);
                attachContacts.add(attachContact);
            }
            attachMessageDto.setListContact(attachContacts);
            // 保存附件信息文件
            String fileName = AttachMessageUtil.saveAttchMessage(attachMessageDto);
            currentFilePath = Constants.JH_GEXIN_APP_FILES_PATH + fileName;
            currentFileName = fileName;
            uploadType  = 27;
            flag = DownAndUpServerFile.getInstance().executeUpFileSaveToDB(content+currentFilePath, fileName,
                    address, 27);
        }
        return flag;
    }

    /**
     * Resolves title and signature values off the main thread for a group send, then sends on the
     * main thread. Contact ids are collected in number order, with "" for numbers without a
     * contact, so the returned list lines up with number.
     */
    public void initGetSignAndNickTask(final List<String> number, final String content) {
    	// Created on the calling main thread so the input is cleared there; it receives the
    	// Boolean send result posted at the end of onPostExecute.
    	final Handler sendButton = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                boolean flag = (Boolean) msg.obj;
                if (flag) {
                    messageSendInput.setText("");
                    timingImageView.setVisibility(View.GONE);
                }
            }
        };
    	new AsyncTask<List<String>, Void, List<SignAndNickEntity>>() {

            private ContactBook contactBookTemp = ContactBook.getInstance();

            @Override
            protected List<SignAndNickEntity> doInBackground(List<String>... params) {

                List<String> number = params[0];
                StringBuffer buffer = new StringBuffer();
                List<String> contactId = new ArrayList<String>();
                for (int i = 0; i < number.size(); i++) {
                    if (contactBookTemp.getContactByPhone(number.get(i)) != null) {
                        ContactShowEntity contactShow = contactBookTemp.getContactByPhone(number.get(i));
                        buffer.append(contactShow.getName());
                        if (i != number.size() - 1) {
                            buffer.append(",");
                        }
                        contactId.add(contactShow.getContactId());
                    } else {
                        buffer.append(number.get(i));
                        if (i != number.size() - 1) {
                            buffer.append(",");
                        }
                        contactId.add("");
                    }
                }
                List<SignAndNickEntity> listSignTitle = ContactBook.getInstance().getSignOrNickLists(
                        SessionListView.this, contactId);
                return listSignTitle;

            }

            @Override
            protected void onPostExecute(List<SignAndNickEntity> result) {
                super.onPostExecute(result);
                boolean flag = false;
                // Method 0 substitutes values per recipient locally; a visible timer icon with
                // method 1 sends a timed group message with tokens and type code 32; a visible
                // timer with any other method only toasts; otherwise the untimed token path is
                // used.
                if (messageSendMethod == 0) {
                    flag = sendLocalGroupSignAndNick(number, result, content);
                } else {
                    if (timingImageView.getVisibility() == View.VISIBLE) {
                        if (messageSendMethod == 1) {
                            // 发送定时
                            DictionaryMap dmap = getDictionaryMap(number, result);
                            String[] address = new String[number.size()];
                            for (int i = 0; i < number.size(); i++) {
                                address[i] = number.get(i);
                            }
                            // Uses the timing field as it is at completion time, not when the task
                            // started.
                            String re_str = GeneralMessagePanelController.getTime(timing);
                            long timingdate = Long.parseLong(re_str);
                            String body = content;
                            body = body.replaceAll(getString(R.string.regular_title), "[chengwei]");
                            body = body.replaceAll(getString(R.string.regular_sign), "[shuming]");
                            flag = talkPresenter.sendGroupSignTitleTiming(address, dmap, body, timingdate,
                                    32);
                        } else {
                            ToastUtil.showShort(getString(R.string.warning_set_sendmethod_sms));
                        }

                    } else {
                        flag = sendGroupSignSpecial(content, number, result);
                    }

                }
                android.os.Message message = new android.os.Message();
                message.obj = flag;
                sendButton.sendMessage(message);

            }
        }.execute(number);
    }

    /**
     * Substitutes title and signature per recipient. Up to 11 recipients are resolved here on the
     * calling thread using the session's contact ids; 12 or more are handed to
     * initGetSignAndNickTask and this returns false. Method 0 sends every body, other methods send
     * body[0] to all addresses.
     */
    public boolean localSendSignTitleMessage(String content,List<String> number) {
    	boolean flag = false;
        String body[] = new String[number.size()];
        List<String> contactId = talkPresenter.getCurrentSession().getContactId();
        String[] address;
        if (number.size() <= 11) {
            List<SignAndNickEntity> listSignTitle = ContactBook.getInstance().getSignOrNickLists(this, contactId);
            int j ;
            String replaceContent = content;
           
            for ( j = 0; j < number.size(); j++) {
                // 每个收件人都从原始内容开始替换
                replaceContent = content;
                if (TextUtils.isEmpty(listSignTitle.get(j).getNickName())) {
                    replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), "");
                } else {
                    replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), listSignTitle.get(j)
                            .getNickName());
                }

                if (TextUtils.isEmpty(listSignTitle.get(j).getSignName())) {
                    replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), "");
                } else {
                    replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), listSignTitle.get(j)
                            .getSignName());
                }
                body[j] = replaceContent;
            }
            address = new String[number.size()];
            for (j = 0; j < number.size(); j++) {
                address[j] = number.get(j);
            }
            

            if (messageSendMethod == 0) {
                flag = talkPresenter.sendLocalSignTitleMessage(address, body);
            } else {
                // Substitution can leave nothing when the text held only placeholders and the
                // contact has no values; that case toasts and returns false.
                if(TextUtils.isEmpty(body[0])){
                	Toast.makeText(this,"发送内容为空",Toast.LENGTH_SHORT).show();
                }else{
                	flag = talkPresenter.sendTitleSingleMessage(address, body[0]);
                }
            }
        } else {
        	initGetSignAndNickTask(number, content);
        }
        return flag;
    }

    /**
     * Same per-recipient substitution as localSendSignTitleMessage but with values already fetched
     * by the background task; body[j] and address[j] refer to the same recipient when sent
     * locally.
     */
    public boolean sendLocalGroupSignAndNick(List<String> number, List<SignAndNickEntity> listSignTitle, String content) {
        String body[] = new String[number.size()];
        String replaceContent = content;
        int j;
        for ( j = 0; j < number.size(); j++) {
            // 每个收件人都从原始内容开始替换
            replaceContent = content;
            if (TextUtils.isEmpty(listSignTitle.get(j).getNickName())) {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), "");
            } else {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_title), listSignTitle.get(j)
                        .getNickName());
            }

            if (TextUtils.isEmpty(listSignTitle.get(j).getSignName())) {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), "");
            } else {
                replaceContent = replaceContent.replaceAll(getString(R.string.regular_sign), listSignTitle.get(j)
                        .getSignName());
            }
            body[j] = replaceContent;
        }
        String address[] = new String[number.size()];
        for (j = 0; j < number.size(); j++) {
            address[j] = number.get(j);
        }
        AppLog.v(TAG, "本机发送称谓署名数量+" + number.size());
        return talkPresenter.sendLocalSignTitleMessage(address, body);
           }

    /**
     * Plain send. Groups use the presenter's group send, except method 2 with the receiver-visible
     * setting on, which uploads the recipient list through sendGroupTextAttMsg and needs an SD
     * card. One recipient gets a Message with the current time and type 4. An empty list sends
     * nothing and returns false.
     */
    public boolean sendNoSignTitleMessage(String content,List<String> number) {
    	boolean flag = false;
        if (number.size() > 1) {
            String[] phones = new String[number.size()];
            for (int i = 0; i < number.size(); i++) {
                phones[i] = number.get(i);
            }
            if (messageSendMethod == 2) {
                if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) {
                    if (AsyncLoadFileUtil.hasSdcard()) {
                    flag = sendGroupTextAttMsg(phones,content);
                    } else {
                        Toast.makeText(this, "无sd卡", Toast.LENGTH_SHORT).show();
                    }
                } else {
                	flag = talkPresenter.sendGroupMessages(phones, content);
                }
            } else {
            	flag = talkPresenter.sendGroupMessages(phones, content);
            }
        } else {
            if (number.size() == 1) {
                Message message = new Message();
                Long date = System.currentTimeMillis();
                message.setAddress(number.get(0));
                message.setDate(date);
                message.setBody(content);
                message.setType(4L);
                flag = talkPresenter.sendTextMessage(message);
            }

        }
        return flag;
    }

    /**
     * True when either the title or the signature resource pattern occurs anywhere in the text,
     * matched case-insensitively; the signature pattern is only compiled when the title pattern
     * finds nothing.
     */
    public boolean isSignTitleMessage(String content) {
    	boolean flag = false;
        String regTitleEx = getString(R.string.regular_title);
        String regSignEx = getString(R.string.regular_sign);
        Pattern pat = Pattern.compile(regTitleEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(content);
        if (matcher.find()) {
            AppLog.v(TAG, "带有[称谓]");
            flag = true;
        } else {
            Pattern signPat = Pattern.compile(regSignEx, Pattern.CASE_INSENSITIVE);
            Matcher signMatcher = signPat.matcher(content);
            if (signMatcher.find()) {
                AppLog.v(TAG, "带有[署名]");
                flag = true;
            }
        }

        return flag;
    }
    /**
     * Same case-insensitive search using the timing resource pattern.
     */
    public boolean isSendTimingMessage(String content){
    	boolean flag = false;
    	Pattern pat = Pattern.compile(getString(R.string.regular_timing), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pat.matcher(content);
        if (matcher.find()) {
            flag = true;
        }
        return flag;
    }

    @SuppressWarnings("deprecation")
    private void destoryStudyDrawble() {
        isFirstUseMessageStudy.setFocusable(false);
        isFirstUseMessageStudy.setClickable(false);
        isFirstUseMessageStudy.setVisibility(View.GONE);
        isFirstUseMessageStudy.setBackgroundColor(android.R.color.transparent);
    }

    /**
     * The \s* pattern strips every whitespace character, carriage returns and line feeds included;
     * " a b\r\n" becomes "ab", and text that was only spaces becomes "", which treatResult handles
     * as a cleared search.
     */
    public String filterSearchContent(String content) {
        content = content.replaceAll("\\s*", "");
        content = content.replace("\r\n", "");
        return content;

    }

    /**
     * Opens a session picked from the list; the caller has already shifted the position by one.
     * Type 1 records the unread view (state 1) and any other type state 0; showSession then
     * replaces the state with 3.
     */
    public void setSelectDialog(View view, int type, int position) {
        AppLog.v("PERF", "1");
        AppLog.v("PERF", "2");
        Session session = (Session) sessionListAdapter.getItem(position);
        AppLog.v(TAG, "选中会话的threadid是：" + session.getSessionID());
        AppLog.v(TAG, "选中会话的号码是：" + session.getNumberList().get(0));
        AppLog.v("PERF", "3");
        String name = session.getSessionName();
        AppLog.v("PERF", "4");
        AppLog.v("PERF", "type::" + type);
        switch (type) {
        case 0:
            sessionViewState = 0;
            talkPresenter.showSession(name, session);
            break;
        case 1:
            sessionViewState = 1;
            talkPresenter.showSession(name, session);
            break;
        default:
            sessionViewState = 0;
            talkPresenter.showSession(name, session);
            break;
        }
        AppLog.v("PERF", "5");

    }

    /**
     * Appends one message in chat mode and scrolls to it, switching the list to the message
     * adapter first in case another adapter was attached.
     */
    public void addMessageItem(Message message) {
        setListViewAdapter(1);
        messageListAdapter.switchListItem(3);
        messageListAdapter.addMessageItem(message);
        messageListAdapter.notifyDataSetChanged();
        sessionListView.setSelection(messageListAdapter.getCurrentMessageListSize() - 1);
    }

    /**
     * Toggles the row's checkbox and mirrors it into the static selection, never adding a
     * duplicate. In forwarding state 8 only SMS entries can be toggled; other entries only show a
     * toast.
     */
    public void setSelectSession(int position, View view) {
        MessageItemViewHolder viewHolder = (MessageItemViewHolder) view.getTag();
        Message msg = (Message) messageListAdapter.getItem(position);
        if (sessionViewState == 8) {
            if (msg.isSmsMessage()) {
                viewHolder.messageItemViewSelect.toggle();
                if (!viewHolder.messageItemViewSelect.isChecked()) {
                    if (MessageListViewAdapter.isSelectedMessage.contains(msg)) {
                        MessageListViewAdapter.isSelectedMessage.remove(msg);
                    }
                } else {
                    if (!MessageListViewAdapter.isSelectedMessage.contains(msg)) {
                        MessageListViewAdapter.isSelectedMessage.add(msg);
                    }
                }
                AppLog.v("deleteMessages isSelectedMessage----", "" + MessageListViewAdapter.isSelectedMessage.size());
            } else {
                Toast.makeText(this, "通话日志不能转发", Toast.LENGTH_SHORT).show();
            }
        } else {
            viewHolder.messageItemViewSelect.toggle();
            if (!viewHolder.messageItemViewSelect.isChecked()) {
                if (MessageListViewAdapter.isSelectedMessage.contains(msg)) {
                    MessageListViewAdapter.isSelectedMessage.remove(msg);
                }
            } else {
                if (!MessageListViewAdapter.isSelectedMessage.contains(msg)) {
                    MessageListViewAdapter.isSelectedMessage.add(msg);
                }
            }
        }

    }

    /**
     * 0 sessions, 1 messages, 4 collected items, 9 search results; any other value keeps the
     * listener already set.
     */
    public void setItemClickListener(int type) {
        switch (type) {
     
        case 0:
            sessionListView.setOnItemClickListener(sessionClick);
            break;
        case 1:
            sessionListView.setOnItemClickListener(messageClick);
            break;
        case 9:
            sessionListView.setOnItemClickListener(searchSessionClick);
            break;
        case 4:
            sessionListView.setOnItemClickListener(collectItemListener);
            break;
        default:
            break;
        }
    }

    /**
     * Opens the template screen on the collected template type; "joketype" is the type id and
     * "jokename" its name.
     */
    public void collectToTemplate(String typeid, String name) {
        Intent intent = new Intent();
        intent.putExtra("joketype", typeid);
        intent.putExtra("jokename", name);
        intent.setClass(this, MessageModelActivity.class);
        startActivity(intent);
    }

    /**
     * Each bar method sets the visibility of every bar and panel it touches, so switching modes
     * never leaves two bars showing; the session list shows only the search box.
     */
    public void setDialogsControlBar() {
        commonSearchLayout.setVisibility(View.VISIBLE);
        messagePublicSendbar.setVisibility(View.GONE);
        messagePublicSoundbar.setVisibility(View.GONE);
        messagePublicToolbar.setVisibility(View.GONE);
        popMoreLayout.setVisibility(View.GONE);
        messageExpressionView.setVisibility(View.GONE);
    }

    /**
     * Session edit mode: toolbar with delete and select-all labels.
     */
    public void setEditsControlBar() {
        commonSearchLayout.setVisibility(View.GONE);
        messagePublicSendbar.setVisibility(View.GONE);
        messagePublicSoundbar.setVisibility(View.GONE);
        messagePublicToolbar.setVisibility(View.VISIBLE);
        toolbar.setToolBar(getString(R.string.message_delete), getString(R.string.message_allselect));
        popMoreLayout.setVisibility(View.GONE);
        messageExpressionView.setVisibility(View.GONE);
    }

    /**
     * Message edit mode: the delete label carries the selection count, for example 2 selected
     * gives "delete(2)".
     */
    public void setEditSessionControlBar() {
        commonSearchLayout.setVisibility(View.GONE);
        messagePublicSendbar.setVisibility(View.GONE);
        messagePublicSoundbar.setVisibility(View.GONE);
        messagePublicToolbar.setVisibility(View.VISIBLE);
        int size = MessageListViewAdapter.isSelectedMessage.size();
        if (size > 0) {
            toolbar.setToolBar(getString(R.string.message_delete) + "(" + size + ")", getString(R.string.message_cancle));
        } else {
            toolbar.setToolBar(getString(R.string.message_delete), getString(R.string.message_cancle));

        }
        popMoreLayout.setVisibility(View.GONE);
        messageExpressionView.setVisibility(View.GONE);

    }

    /**
     * Forwarding mode: the confirm label carries the selection count the same way.
     */
    public void setTansferControlBar() {
        commonSearchLayout.setVisibility(View.GONE);
        messagePublicSendbar.setVisibility(View.GONE);
        messagePublicSoundbar.setVisibility(View.GONE);
        messagePublicToolbar.setVisibility(View.VISIBLE);
        int size = MessageListViewAdapter.isSelectedMessage.size();
        if (size > 0) {
            toolbar.setToolBar(getString(R.string.message_navi_bar_btn_ok) + "(" + size + ")",
                    getString(R.string.message_cancle));
        } else {
            toolbar.setToolBar(getString(R.string.message_navi_bar_btn_ok), getString(R.string.message_cancle));
        }

        popMoreLayout.setVisibility(View.GONE);
        messageExpressionView.setVisibility(View.GONE);

    }

    public void setSessionControlBar() {
        commonSearchLayout.setVisibility(View.GONE);
        messagePublicSendbar.setVisibility(View.VISIBLE);
        messagePublicSoundbar.setVisibility(View.GONE);
        messagePublicToolbar.setVisibility(View.GONE);
        popMoreLayout.setVisibility(View.GONE);
        messageExpressionView.setVisibility(View.GONE);
    }

    /**
     * Voice mode leaves the search box as it is, since it is only reached from the chat where the
     * box is already hidden.
     */
    public void setSpeechControlBar() {
        messagePublicSendbar.setVisibility(View.GONE);
        messagePublicSoundbar.setVisibility(View.VISIBLE);
        messagePublicToolbar.setVisibility(View.GONE);
        popMoreLayout.setVisibility(View.GONE);
        messageExpressionView.setVisibility(View.GONE);

    }

    /**
     * 1 list with search box, 2 session edit, 3 chat send bar, 5 voice bar, 6 forwarding toolbar;
     * other values change nothing.
     */
    public void setControlBarType(int type) {
        switch (type) {
        case 1:
            setDialogsControlBar();
            break;
        case 2:
            setEditsControlBar();
            break;
        case 3:
            setSessionControlBar();
            break;
        case 5:
            setSpeechControlBar();
            break;
        case 6:
            setTansferControlBar();
            break;
        default:
            break;
        }
    }

    /**
     * Re-finds views that may not yet be bound; any exception is printed and ignored so a late
     * handler message cannot crash the screen.
     */
    public void closeProgressBar() {
        try {
            if (messageAttachPb == null) {
                messageAttachPb = (LinearLayout) findViewById(R.id.message_attach_pb);
            }
            messageAttachPb.setVisibility(View.GONE);
            if (sessionListView == null)
                sessionListView = (RefreshListView) findViewById(R.id.talklist);
            sessionListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDialgData(final List<Session> listSession) {
        sessionListAdapter.addSessionList(listSession);
    }

    public void setDialgData1(final List<Session> listSession, int i) {
        sessionListAdapter.addSessionList1(listSession, i);
    }

    /**
     * The collect presenter is itself the list adapter, so the list is switched to it before its
     * data is set.
     */
    public void setCollectData(List<Collect> list) {
        sessionListView.setAdapter(collectPresenter);
        collectPresenter.addList(list);
    }

    public void setListViewItem(int type) {
        talkPresenter.switchListItem(type);

    }

    /**
     * Exceptions are printed and ignored, so calling it before views exist does nothing.
     */
    public void showProgressBar() {
        try {
            messageAttachPb.setVisibility(View.VISIBLE);
            sessionListView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<Message> getListMessage() {
        return messageListAdapter.getListmessage();
    }

    /**
     * Returns to the full session list (state 0). Audio stops, message, search and collected data
     * are cleared, the upload listener registered by showSession is removed, list listeners and
     * bars are reset, and the presenter reloads sessions with setListViewData. The first-use guide
     * shows on its first visit.
     */
    public void showAllMessage() {
        initUseStudyView();
        MediaPlayerRecordUtil.getInstance().stopPlay();
        sessionViewState = 0;
        messageListAdapter.getListmessage().clear();
        searchAdapter.getSearchResult().clear();
        collectPresenter.getCollectList().clear();
        AppLog.v(TAG, "PERFSession4sessionViewState" + sessionViewState);
        DownAndUpServerFile.getInstance().unregisterDownListener(uploadListener);
        AppLog.v(TAG, "PERFSession5sessionViewState" + sessionViewState);
        setListViewAdapter(0);
        sessionListAdapter.switchListItem(0);
        talkPresenter.switchListItem(0);
        sessionListView.setOnItemLongClickListener(sessionLongClick);
        initNavigationBar();
        sessionListView.setOnScrollListener(listViewScroll);
        // Pull-to-refresh on the session list only completes the gesture; session data is reloaded
        // by other calls, not by the pull.
        sessionListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                sessionListView.onRefreshComplete();
            }
        });
        setItemClickListener(0);
        setControlBarType(1);
        AppLog.v(TAG, "PERFSession6sessionViewState" + sessionViewState);
        talkPresenter.switchDialogSession(0);
        talkPresenter.setListViewData();
        AppLog.v(TAG, "会话数量" + sessionListAdapter.getSessionList().size());
        AppLog.v(TAG, "PERFSession7sessionViewState" + sessionViewState);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageSendInput.getWindowToken(), 0);

    }

    /**
     * Same reset as showAllMessage without a database reload: the given list is shown as is and
     * the refresh listener, guide and keyboard are left unchanged.
     */
    public void showAllMessageNoChange(List<Session> sessionList) {
        // 停止播放语音
        MediaPlayerRecordUtil.getInstance().stopPlay();
        sessionViewState = 0;
        messageListAdapter.getListmessage().clear();
        searchAdapter.getSearchResult().clear();
        collectPresenter.getCollectList().clear();
        AppLog.v(TAG, "PERFSession4sessionViewState" + sessionViewState);
        DownAndUpServerFile.getInstance().unregisterDownListener(uploadListener);
        AppLog.v(TAG, "PERFSession5sessionViewState" + sessionViewState);
        setListViewAdapter(0);
        sessionListAdapter.switchListItem(0);
        talkPresenter.switchListItem(0);
        sessionListView.setOnScrollListener(listViewScroll);
        sessionListView.setOnItemLongClickListener(sessionLongClick);
        initNavigationBar();
        setItemClickListener(0);
        setControlBarType(1);
        AppLog.v(TAG, "PERFSession6sessionViewState" + sessionViewState);
        talkPresenter.switchDialogSession(0);
        AppLog.v(TAG, "showAllMessageNoChange+sessionList" + sessionList.size());
        setDialgData(sessionList);
    }

    public List<Session> getSessionList() {
        return sessionListAdapter.getSessionList();
    }

    /**
     * Search results (state 9): the paging scroll listener is installed, long clicks are off, and
     * results are added after the adapter switch.
     */
    public void showSearchSession(List<Session> searchSession) {
        initNavigationBar();
        sessionViewState = 9;
        setListViewAdapter(9);
        sessionListView.setOnScrollListener(myScrolListener);
        talkPresenter.switchListItem(9);
        sessionListView.setOnItemLongClickListener(null);
        setItemClickListener(9);
        setControlBarType(1);
        talkPresenter.switchDialogSession(0);
        searchAdapter.addSearchResult(searchSession);

    }

    /**
     * Unread view (state 1). The cached list is filtered locally unless it is empty or
     * SmsDBMonator reports a change, in which case the presenter reloads from the database; only
     * the cached branch closes the progress view here.
     */
    public void showUnreadMessage() {
        showProgressBar();
        sessionListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                sessionListView.onRefreshComplete();
            }
        });
        List<Session> sessionList = getSessionList();
        // The monitor instance is obtained before its static change flag is read.
        SmsDBMonator.getInstance(FreeSMSApplication.getInstance());
        boolean flag = SmsDBMonator.isSessionsChange();
        sessionViewState = 1;
        setListViewAdapter(0);
        sessionListAdapter.switchListItem(1);
        sessionListView.setOnScrollListener(listViewScroll);
        talkPresenter.switchListItem(1);
        initNavigationBar();
        setItemClickListener(0);
        setControlBarType(1);
        talkPresenter.switchDialogSession(0);

        sessionListView.setOnItemLongClickListener(sessionLongClick);
        List<Session> unreadSession = new ArrayList<Session>();
        if (sessionList.size() == 0 || flag) {
            AppLog.v(TAG, "从数据库获取未读");
            talkPresenter.setListViewData();

        } else {
            for (Session session : sessionList) {
                if (!session.isReaded()) {

                    unreadSession.add(session);
                }
            }
            AppLog.v(TAG, "-----------获取未读");
            setDialgData(unreadSession);
            closeProgressBar();
        }

    }

    /**
     * Session edit (state 2): taps toggle selection through DialogEditClick, long clicks are off
     * and the edit toolbar is shown while the presenter reloads sessions.
     */
    public void editDialogs() {
        collectPresenter.clearCollectList();
        sessionViewState = 2;
        sessionListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                sessionListView.onRefreshComplete();
            }
        });
        sessionListView.setOnItemLongClickListener(null);
        setListViewAdapter(0);
        talkPresenter.switchListItem(2);
        sessionListAdapter.switchListItem(2);
        sessionListView.setOnScrollListener(listViewScroll);
        sessionListView.setOnItemClickListener(dialogEditClick);
        initNavigationBar();
        setControlBarType(2);
        talkPresenter.switchDialogSession(0);
        talkPresenter.setListViewData();
        AppLog.v("editDialogs()", "" + sessionListAdapter.getMessageType());
    }

    /**
     * Restores the current session's draft into the input and hands it to the presenter so sending
     * or leaving can delete it. The attachment marker is removed; drafts saved by
     * setTimingDraftMessage carry protocol 41, which re-shows the timer icon and strips the timing
     * marker. Without a draft the timer icon is hidden.
     */
    public void showDraft() {
        Session currentSession = talkPresenter.getCurrentSession();
        int index = messageSendInput.getSelectionStart();
        Editable editable = messageSendInput.getEditableText();
        Message draftMessage = currentSession.getDraft(this);
        if (draftMessage != null) {
            talkPresenter.setDraftMessage(draftMessage);
            String content = draftMessage.getBody();
            content = content.replaceAll(getString(R.string.regular_attch), "");
            AppLog.v(TAG, "显示的草稿信息：" + content);
            if(draftMessage.getProtocol() == 41){
                showTimeImage();
                content = content.replaceAll(getString(R.string.regular_timing), "");
            }else{
                dismissTimeImage();
             }	
            // When ExpressionUtil returns styled text it is inserted instead of the plain string;
            // insertion follows the same cursor rule as onResume.
            SpannableString style = ExpressionUtil.setSpanTitleSign(this, content);
            if (null != style) {
                if (index >= 0 && index < editable.length()) {
                    editable.insert(index, style);
                    AppLog.v(TAG, "插入表情或定时内容");
                } else {
                    editable.append(style);
                    AppLog.v(TAG, "插入表情或定时内容");
                }
                AppLog.v(TAG, "插入表情或定时内容" + editable.toString());
            } else {
                if (index >= 0 && index < editable.length()) {
                    editable.insert(index, content);
                    AppLog.v(TAG, "插入无表情或定时内容");
                } else {
                    editable.append(content);
                    AppLog.v(TAG, "插入无表情或定时内容");
                }
                AppLog.v(TAG, "插入无表情或定时内容"+ editable.toString());
            }
        } else {
            dismissTimeImage();
        }

    }

    private Handler handler;

    /**
     * Pull-to-refresh inside a chat: the background step waits one second, then reloads the
     * current session's messages; onPostExecute adds them to the adapter and posts to myHandler,
     * which redraws the list and ends the refresh animation.
     */
    public void initRefreshListener() {
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                messageListAdapter.notifyDataSetChanged();

                sessionListView.onRefreshComplete();// 通知UI更新完毕
            }

        };
        refreshLister = new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, List<Message>>() {

                    @Override
                    protected List<Message> doInBackground(Void... params) {
                        List<Message> messages;
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        messages = talkPresenter.getCurrentSession().getMessageList(SessionListView.this);
                        return messages;
                    }

                    @Override
                    protected void onPostExecute(List<Message> result) {
                        messageListAdapter.addData(result);
                        android.os.Message message = new android.os.Message();
                        myHandler.sendMessage(message);
                    }

                }.execute();
            }
        };
    }

    /**
     * Opens a chat (state 3). Old messages and the input are cleared, the upload listener is
     * registered (showAllMessage removes it), the draft is restored before the message adapter is
     * attached, and initFriendOnline runs last to set the indicator and send method. The list
     * scrolls to the last message.
     */
    public void showSession(String sessionName, List<Message> messageList) {
        messageListAdapter.getListmessage().clear();
        setSoftInputMode();
        panel.setVisibility(View.GONE);
        pubBarExtends.setVisibility(View.GONE);
        messageSendInput.requestFocus();
        searchAdapter.getSearchResult().clear();
        messageSendInput.setText("");
        messageSendInput.setSelection(0);
        DownAndUpServerFile.getInstance().registerUpListener(uploadListener);
        // 显示草稿
        showDraft();
        sessionViewState = 3;
        setListViewAdapter(1);
        messageListAdapter.switchListItem(3);
        messageListAdapter.addMessageList(messageList);
        initRefreshListener();
        sessionListView.setonRefreshListener(refreshLister);
        navigationBar.setNavigationBar(0, 3, sessionName);
        navigationBar.setActionMiddleBarIndicator(false);
        sessionListView.setOnItemLongClickListener(messageLongClick);
        setItemClickListener(1);
        setControlBarType(3);
        talkPresenter.switchDialogSession(1);
        sessionListView.setSelection(messageListAdapter.getCount() - 1);
        initFriendOnline();
        AppLog.v(TAG, "PERFsessionListView---showsession6666666666666666666");
        messageSendInput.clearFocus();
    }

    public void setChatUnEditNavigation(String text) {
        navigationBar.setTitleOfNavigation(text);
    }

    /**
     * Used by handler message 13 to refresh the chat after an insert; it switches to the message
     * adapter in case another was attached.
     */
    public void addAllMessage(List<Message> allmessage) {
        AppLog.v(TAG, "addAllMessage1");
        setListViewAdapter(1);
        messageListAdapter.switchListItem(3);
        messageListAdapter.addMessageList(allmessage);
        sessionListView.setSelection(messageListAdapter.getCount() - 1);
        AppLog.v(TAG, "addAllMessage2");
    }

    public void updateUiSession() {
        sessionListAdapter.notifyDataSetChanged();
    }

    /**
     * Message edit (state 4): the static selection is cleared and then seeded with the
     * long-clicked message so it starts checked.
     */
    public void editSession() {
        sessionListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                sessionListView.onRefreshComplete();
            }
        });
        sessionViewState = 4;
        messageListAdapter.switchListItem(4);
        MessageListViewAdapter.isSelectedMessage.clear();
        MessageListViewAdapter.isSelectedMessage.add(longClickMessage);
        messageListAdapter.notifyDataSetChanged();
        initNavigationBar();
        sessionListView.setOnItemLongClickListener(null);
        setItemClickListener(1);
        setEditSessionControlBar();
        talkPresenter.switchDialogSession(1);
    }

    /**
     * Leaves edit or forwarding back to the chat without reloading messages; unlike showSession it
     * reapplies the saved send method (1 when none is saved) directly instead of calling
     * initFriendOnline.
     */
    public void cancleEditAndTransfer() {

        String sessoionName = talkPresenter.getCurrentSession().getSessionName();
        panel.setVisibility(View.GONE);
        pubBarExtends.setVisibility(View.GONE);
        messageSendInput.requestFocus();
        searchAdapter.getSearchResult().clear();
        messageSendInput.setText("");
        messageSendInput.setSelection(0);
        DownAndUpServerFile.getInstance().registerUpListener(uploadListener);
        // 显示草稿
        showDraft();
        sessionViewState = 3;
        setListViewAdapter(1);
        messageListAdapter.switchListItem(3);
        messageListAdapter.notifyDataSetChanged();

        navigationBar.setNavigationBar(0, 3, sessoionName);
        if (SessionNewPresenter.sendMethodState == -1) {
             setSendButtonByMethod(1);
        } else {
             setSendButtonByMethod(SessionNewPresenter.sendMethodState);
        }
        navigationBar.setActionMiddleBarIndicator(false);
        sessionListView.setOnItemLongClickListener(messageLongClick);
        setItemClickListener(1);
        setControlBarType(3);
        talkPresenter.switchDialogSession(1);
        sessionListView.setSelection(messageListAdapter.getCount() - 1);
        AppLog.v(TAG, "PERFsessionListView---showsession6666666666666666666");
        messageSendInput.clearFocus();
    }

    /**
     * Forwarding selection (state 8): the long-clicked message starts selected, long clicks are
     * off and the forwarding toolbar is shown.
     */
    public void showTransferView() {
        sessionListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                sessionListView.onRefreshComplete();
            }
        });
        sessionViewState = 8;
        messageListAdapter.switchListItem(8);
        sessionListView.setOnItemLongClickListener(null);
        MessageListViewAdapter.isSelectedMessage.clear();
        MessageListViewAdapter.isSelectedMessage.add(longClickMessage);
        initNavigationBar();
        setItemClickListener(1);
        setControlBarType(6);
        talkPresenter.switchDialogSession(1);
        messageListAdapter.notifyDataSetChanged();

    }

    /**
     * Pull-to-refresh in the collect view only waits one second and redraws; the data itself is
     * not reloaded.
     */
    public void initCollectRefresh() {

        collectRefreshLister = new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        collectPresenter.notifyDataSetChanged();
                        sessionListView.onRefreshComplete();
                    }

                }.execute();
            }
        };
    }

    /**
     * Collected items (state 7): the collect presenter is told the state and loads its data; item
     * taps open the item's chat or template.
     */
    public void showCollectView() {
        closeProgressBar();
        sessionViewState = 7;
        talkPresenter.switchListItem(7);
        collectPresenter.setCollectState(7);
        initNavigationBar();
        setItemClickListener(4);
        sessionListView.setOnItemLongClickListener(messageCollectClick);
        setControlBarType(1);
        collectPresenter.setListViewData();
        initCollectRefresh();
        sessionListView.setonRefreshListener(collectRefreshLister);
    }

    /**
     * Queries collected items by tag synchronously; an empty result still replaces the adapter
     * content so old items disappear, and a toast reports it.
     */
    public void showSearchCollect(String[] tags) {
        List<Collect> searchCollects = LocalMsgDBService.getInstance(this).queryCollectListByTags(tags);
        AppLog.v(TAG, "收藏数量" + searchCollects.size());
        initNavigationBar();
        sessionListView.setOnItemLongClickListener(messageCollectClick);
        setControlBarType(1);
        if (searchCollects.size() == 0){
        	ToastUtil.showShort("无搜索结果");
        }
        setCollectData(searchCollects);
    }

    /**
     * Created on the main thread by showMessageSendMethod, so messages from its worker thread are
     * handled on the main thread. Code 1 shows the method popup with the current options, code 2
     * forces method 1.
     */
    public void initSoundMethodHandler() {
        sendMethodHandler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    sendMethodWindow.showPopWindowDown(navigationBar.getRightNavigationBarBtn());
                    sendMethodWindow.setFunctionSelectTexts(functions);
                    sendMethodWindow.setOnClickListener(2);
                    break;
                case 2:
                    setSendButtonByMethod(1);
                    break;

                default:
                    break;
                }

            }

        };
    }

    private Handler sendMethodHandler;

    /**
     * Right-button action in a chat. Groups always get the three methods; a single number is
     * checked on a worker thread and offered three methods for a FreeSMS contact or two otherwise.
     * An empty number list shows nothing.
     */
    public void showMessageSendMethod() {
        final Session currentSession = talkPresenter.getCurrentSession();
        List<String> numbList = currentSession.getNumberList();

        if (null != numbList) {
            if (numbList.size() > 1) {
                functions = new String[] { getString(R.string.message_sendmethod_local),
                        getString(R.string.message_sendmethod_message), getString(R.string.message_sendmethod_news), };
                sendMethodWindow.showPopWindowDown(navigationBar.getRightNavigationBarBtn());
                sendMethodWindow.setFunctionSelectTexts(functions);
                sendMethodWindow.setOnClickListener(2);

            } else if (numbList.size() == 1) {
                initSoundMethodHandler();

                // 判断是否是个性化联系人
                new Thread() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(talkPresenter.getCurrentSession().getNumberList().get(0))) {
                            if (ContactBook.getInstance().isUseFreeSmsContact(
                                    talkPresenter.getCurrentSession().getNumberList().get(0))) {
                                AppLog.v("是否使用个性", "fdfdfsd2");
                                functions = new String[] { getString(R.string.message_sendmethod_local),
                                        getString(R.string.message_sendmethod_message),
                                        getString(R.string.message_sendmethod_news), };
                            } else {
                                AppLog.v("是否使用个性", "fdfdfsd2");
                                functions = new String[] { getString(R.string.message_sendmethod_local),
                                        getString(R.string.message_sendmethod_message), };
                                // Method 2 is not offered to a non-FreeSMS contact, so a saved
                                // method 2 is switched to 1 before the popup appears; that message
                                // is posted before the show message and is handled first.
                                if (SessionNewPresenter.sendMethodState == 2) {
                                    android.os.Message message = new android.os.Message();
                                    message.what = sendMethodSendBt;
                                    sendMethodHandler.sendMessage(message);
                                }
                            }
                            // The worker thread writes functions before posting, and the handler
                            // reads it when showing the popup.
                            android.os.Message message = new android.os.Message();
                            message.what = sendMethodData;
                            sendMethodHandler.sendMessage(message);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Message codes for sendMethodHandler: show the popup, and force method 1.
     */
    private int sendMethodData = 1;
    private int sendMethodSendBt = 2;

    public void dismissSendMethod() {
        sendMethodWindow.dismissPopWindow();
    }

    public void dismissPopMenu() {
        moreTool.setVisibility(View.GONE);
        moreIsvisible = false;
    }

    /**
     * Rebuilds the four view options because other menus reuse functions; click mode 1 treats taps
     * as view switches, where showMessageSendMethod uses mode 2 for send methods.
     */
    public void showFunctionDialog() {
        functions = new String[] { allMessage, unReadMessage, collectMessage, editDialogs };
        sendMethodWindow.setFunctionTexts(functions);
        sendMethodWindow.showPopWindowDown(showPopWindowLocation);
        sendMethodWindow.setOnClickListener(1);
    }

    public void showCollectDialog() {
        showDialog(4);
    }

    /**
     * A new adapter and listener are built on every call so the listener sees the current options
     * and menu type; the menu type lets it map a tapped row to the right action.
     */
    public void setSelectDialog(int type, String[] functions, String title) {
        for (int i = 0; i < functions.length; i++) {
            Log.e(TAG, functions[i] + "/.......");
        }
        alertListAdapter = new ArrayAdapter<String>(SessionListView.this, R.layout.message_template_information_item,
                R.id.templateInformation, functions);

        selectListener = new SessionMessageSelectedListener(SessionListView.this, talkPresenter, collectPresenter,
                currentSelectStae, alertListAdapter);
        alertFunctionList.setAdapter(alertListAdapter);
        selectListener.setAlertAdapter(alertListAdapter);
        selectListener.setSelectState(type);
        alertFunctionList.setOnItemClickListener(selectListener);
        alertTitle.setText(title);
        alertListAdapter.notifyDataSetChanged();

    }

    /**
     * Menu contents by type: 1 a session whose name is its own number (add contact, call, delete),
     * 2 a single saved contact (call, delete), 3 a group (delete), 4 a collected item (copy and
     * delete, plus forward unless it holds media), 5 a message, 8 a timing message, 9 a message
     * that cannot be copied.
     */
    public void initCreateDialog(int type, boolean flag) {
        switch (type) {
        case 1:
            currentSelectStae = 1;
            functions = new String[] { addContact, telephone, deleteDialog };
            setSelectDialog(currentSelectStae, functions, getString(R.string.session_selected_title));
            break;
        case 2:
            currentSelectStae = 2;
            functions = new String[] { telephone, deleteDialog };
            setSelectDialog(currentSelectStae, functions, getString(R.string.session_selected_title));
            break;
        case 3:
            currentSelectStae = 3;
            functions = new String[] { deleteDialog };
            setSelectDialog(currentSelectStae, functions, getString(R.string.session_selected_title));
            break;
        case 4:
            currentSelectStae = 4;
            if (flag) {
                functions = new String[] { copy, delete };
            } else {
                functions = new String[] { copy, transfer, delete };
            }
            setSelectDialog(currentSelectStae, functions, getString(R.string.message_collect_selected_title));
            break;
        case 5:
            currentSelectStae = 5;
            functions = new String[] { copy, transfer, collect, delete, getString(R.string.message_send_repeat) };
            setSelectDialog(currentSelectStae, functions, getString(R.string.message_selected_title));
            break;
        case 8:
            currentSelectStae = 8;
            functions = new String[] { getString(R.string.message_timing_update),
                    getString(R.string.message_timing_sendnow), getString(R.string.message_timing_delete) };
            setSelectDialog(currentSelectStae, functions, getString(R.string.message_timing_title));
            break;
        case 9:
            currentSelectStae = 9;
            functions = new String[] { transfer, collect, delete, getString(R.string.message_send_repeat) };
            setSelectDialog(currentSelectStae, functions, getString(R.string.message_selected_title));
            break;
        default:
            break;
        }
    }

    public void setSelectState(int type, boolean flag) {
        initCreateDialog(type, flag);
    }

    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses the returned
     * Dialog afterwards. Ids 6 and 7 get the delete-confirm and add-contact views; every other id
     * gets the function list filled by initCreateDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog mydialog = new Dialog(this, R.style.alertdialog);
        initAlertView();
        mydialog.setContentView(alertView);
        window = mydialog.getWindow();
        // The window is centred with a 20-pixel vertical offset, kept out of full-screen and sized
        // to its content before DialogUitls applies further attributes.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 20;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (id == 7) {
            currentSelectStae = 7;
            initContactAdd();
            mydialog.setContentView(addContactAlertView);

        } else if (id == 6) {
            currentSelectStae = 6;
            initDeleteAlertView();
            mydialog.setContentView(deleteAlertView);

        } else {
            initCreateDialog(id, false);
        }
        DialogUitls.getInstance().setDialogAttr(SessionListView.this, mydialog);
        return mydialog;
    }

    public void showSessionDialog() {
        showDialog(5);
    }

    public void dismissDialog() {
        selectView.dismissDialog();
    }

    /**
     * State goes back to 2 because select-all had moved it to 5.
     */
    public void cancleSelectAllDialogs() {
        sessionViewState = 2;
        sessionListAdapter.cancleSelectAllDialogs();
    }

    public void cancleSelectAllMessage() {
        messageListAdapter.cancleSelectAllMessage();
    }
   
    /**
     * Hides the first-use guide and makes it stop taking clicks, so the list below becomes usable;
     * used by the guide's own click and by the back key.
     */
    private void setVisibleShow(){
    isFirstUseSessionStudy.setFocusable(false);
    isFirstUseSessionStudy.setClickable(false);
    isFirstUseSessionStudy.setVisibility(View.GONE);
    isFirstUseSessionStudy.setBackgroundColor(android.R.color.transparent);
  
    }
    
    public void insertContactTitle(EditText editText){
        panelController.insertTitle(editText);
    }
    public void insertUserSign(EditText editText){
        panelController.insertSign(editText); 
    }

    /**
     * Handles the timer picker result (request 100). Both key_time and key_date must be present;
     * the date and time strings are joined date first and converted to epoch milliseconds, which
     * are also stored in Constants.currentTimerTimeStatm for timed drafts. A past time is clamped
     * to now.
     */
    public void handlerTimingMessage(Intent data) {
        if (!TextUtils.isEmpty(data.getStringExtra("key_time")) && !TextUtils.isEmpty(data.getStringExtra("key_date"))) {
            String time = data.getStringExtra("key_time");
            String date = data.getStringExtra("key_date");
            timing = date + time;
            // 时间的long型
            String re_str = GeneralMessagePanelController.getTime(timing);
            timingdate = Long.parseLong(re_str);
            Constants.currentTimerTimeStatm = timingdate;
            AppLog.v(TAG, "当前时间为：" + System.currentTimeMillis());
            AppLog.v(TAG, "onActivityResult定时时间：" + timingdate);

            Toast.makeText(getApplicationContext(), date + time, Toast.LENGTH_LONG).show();
            long  currenttime = System.currentTimeMillis();
            if(currenttime > timingdate){
            	ToastUtil.showShort(getString(R.string.timing_before_current));
            	timingdate = currenttime;
            }
            // timingSate 3 means an existing timing message is being edited: it receives the new
            // date and is handed back to the presenter with operation 3 if sending is allowed.
            if(timingSate == 3){
              Message timingMessage = talkPresenter.getTimingMessage();
              if(currenttime > timingdate){
            	ToastUtil.showShort(getString(R.string.timing_before_current));
              }else{
           	  timingMessage.setDate(timingdate);
           	  if(talkPresenter.isSendAbleOrNot()){
                 talkPresenter.oPerateTmingMessage(timingMessage, 3);
           	  }
              }
            }
        }
    }

    /**
     * Uploads a picture to every number of the session: type code 33 under method 1, 23 under
     * method 2, nothing under method 0. The camera flag is set so handleToSessionInformation
     * reopens this chat and onDestroy keeps the shared presenter.
     */
    public void uploadAndSendPicture(String[] stringAddress, String currentFilePath, String currentFileName) {
        if (talkPresenter.getSendMethodState() == 1) { 
          AppLog.v("三星", "照相发送");
          isFromCamro = true;
          talkPresenter.setIsFromCamro(isFromCamro);
          if (talkPresenter.isSendAbleOrNot()){
              if (AsyncLoadFileUtil.hasSdcard()) {
                  DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, stringAddress,
                          33);
              } else {
                  ToastUtil.showShort(getString(R.string.warning_no_sdcard));
              }
          }   
        } else if(talkPresenter.getSendMethodState() == 2){
        	 AppLog.v("三星", "照相发送");
             isFromCamro = true;
             talkPresenter.setIsFromCamro(isFromCamro);
             if (talkPresenter.isSendAbleOrNot()){
                 if (AsyncLoadFileUtil.hasSdcard()) {
                     DownAndUpServerFile.getInstance().executeUpFileSaveToDB(currentFilePath, currentFileName, stringAddress,
                             23);
                 } else {
                     ToastUtil.showShort(getString(R.string.warning_no_sdcard));
                 }
             } 
        }
    }

    private MessageContactReceiver messageContactReceiver;
    private SessionNewPresenter talkPresenter;
    /**
     * 0, 1 or 2; drives the hint, send button drawable, which features are allowed and which
     * upload codes are used.
     */
    private int messageSendMethod;
    /**
     * Static, so the adapter outlives this activity instance; updateMessageUI rebuilds it when
     * null and onDestroy sets it to null.
     */
    private static MessageListViewAdapter messageListAdapter;
    private SessionListViewAdapter sessionListAdapter;
    private MyonScrolListener myScrolListener;
    private ListViewScroll listViewScroll;
    private View addContactAlertView;
    private ListView alertFunctionList;
    private View alertView;
    private View deleteAlertView;
    private TextView alertTitle;
    private SearchResultCallBack searchBack;
    private CollectItemListener collectItemListener;
    private Panel panel = null;
    /**
     * 0 while the text bar is active, 1 after the voice bar was requested.
     */
    private int sendbarType;
    private String unReadMessage;
    private String allMessage;
    private String collectMessage;
    private String editDialogs;
    /**
     * Shared by every menu and popup; each one overwrites it before showing, so its content only
     * reflects the last menu built.
     */
    private String[] functions;
    private PopWindowView sendMethodWindow;
    private Button showPopWindowLocation;
    private String addContact;
    private String telephone;
    private String deleteDialog;
    private String copy;
    private String transfer;
    private String collect;
    private String delete;
    private ButtonListener buttonListener;
    private ViewPager viewPager;
    private ScaleAnimation hideAction;
    private TranslateAnimation showAction;
    /**
     * True while the more panel is open; the back key, input click and focus listener close it
     * first.
     */
    private boolean moreIsvisible = false;
    private TableLayout moreTool;
    private EidtFocusListener editFocusLisener;
    private ArrayAdapter<String> alertContactAdapter;
    private ArrayAdapter<String> alertListAdapter;
    private ToolBar toolbar;
    private SelectView selectView;
    private RefreshListView sessionListView;
    private TextView deletTextView;
    private Button messageAddMore;
    private Button messageSendbarSendbt;
    private Button messageSendbarSetingbt;
    private LinearLayout messageExpressionView;
    private SelectImageOnClickListener imageOnClickListener;
    /**
     * Set when a picture is taken or picked; tells onDestroy to keep the presenter on the
     * application and tells handleToSessionInformation to reopen the chat.
     */
    private boolean isFromCamro = false;
    private LinearLayout messageAttachPb;
    /**
     * Last uploaded file and its upload code; uploadType is read by the upload listener, whose
     * switch only has a default branch.
     */
    private String currentFilePath;
    private String currentFileName;
    private int uploadType;
    private ImageView soundMessageSendbarSetingbt;
    private ImageView soundMessageAdd;
    private RelativeLayout messagePublicSendbar;
    private RelativeLayout messagePublicSoundbar;
    // 高拉编辑栏+加号按钮
    private ImageView pubBarExtends;
    // 点击加号的栏目按钮
    private TableLayout popMoreLayout;
    private MessageInputClick inputClick;
    /**
     * Current screen: 0 all sessions, 1 unread, 2 session edit, 3 chat, 4 message edit, 5 all
     * sessions selected, 6 all messages selected, 7 collected items, 8 forwarding selection, 9
     * search results, 10 collect search or all selected for forwarding, 11 forwarding with
     * selection cleared, 12 chat opened from a search result.
     */
    private int sessionViewState;
    private MessageLongItemClick messageLongClick;
    private MessageCollectLongClick messageCollectClick;

    /**
     * Menu type last passed to the selection listener; onCreateDialog sets 6 or 7 for the custom
     * dialogs.
     */
    private int currentSelectStae;
    private SessionMessageSelectedListener selectListener;
    private DialogEditClick dialogEditClick;
    private SelectPicPopupWindow picPopWin;
    private boolean isToShowSession = false;
    private SearchMessageAdapter searchAdapter;
    private Intent intent;
    private GeneralMessagePanelController panelController;
    private SessionListLongItemClick sessionLongClick;
    private RefreshListView.OnRefreshListener refreshLister;
    private RefreshListView.OnRefreshListener collectRefreshLister;
    private SearchSessionClick searchSessionClick;
    /**
     * Reused across searches; treatResult clears it before filling and onDestroy clears and nulls
     * it.
     */
    private List<Session> searchResult = new ArrayList<Session>();
    private MessageCollectPresenter collectPresenter;
    private Button soundButton;

    private MessageClick messageClick;
    private SessionClick sessionClick;
    private SearchEditTextView commonSearchLayout;
    /**
     * Remembered by the long-click listeners so the delete, edit and forwarding actions that
     * follow act on the same item.
     */
    private Session longClickSession;
    private Message longClickMessage;

    private UploadListener uploadListener;
    private NavigationBar navigationBar;
    private LayoutInflater inflater;
    /**
     * Result of the last send attempt; sentButtonClick resets it to false before sending and
     * clears the input only when it ends up true.
     */
    private boolean sendFlag = false;
    /**
     * Search paging: newItems is the page size of 10, totalNum the match count from treatResult,
     * currentPage the pages loaded so far, and lastItem and itemCount are updated on every scroll.
     */
    private int newItems = 10;
    private int totalNum = 0;// 未分页前的总记录数
    private int currentPage = 1;  // 当前页数
    private int lastItem;
    private int itemCount;

    /**
     * Loads further search pages when scrolling stops at the end of the results.
     */
    class MyonScrolListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            // One past the last visible row, compared against the adapter count to detect the end
            // of the list.
            lastItem = firstVisibleItem + visibleItemCount;
            itemCount = searchAdapter.getCount();

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Loads only when the end is reached and fewer rows are shown than matched. With 25
            // matches and 10 shown: limit 1*10 = 10, 15 remain so offset is 10 and currentPage
            // becomes 2. Next time 20 are shown: limit 2*10 = 20, 5 remain so offset is 5. With 25
            // shown, 25 is not below 25 and loading stops.
            if ((lastItem == itemCount) && (itemCount < totalNum)) {

                AppLog.v(TAG, "搜索结果分页加载");

                String[] tags = new String[] { talkPresenter.getSearchTag() };
                int limit = currentPage * newItems;

                int offset;
                if ((totalNum - itemCount) <= newItems) {
                    offset = totalNum - itemCount;
                } else {
                    offset = newItems;
                    currentPage++;
                }
                // offset is passed where treatResult passes the row count and limit where it
                // passes 0 for the first page.
                List<Message> list = SessionManager.getInstance()
                        .getMessageByTags(SessionListView.this, tags, offset, limit);
                int searchType = talkPresenter.getSearchType();

                List<Session> listSearchSession = new ArrayList<Session>();

                for (Message message : list) {
                    Session session = new Session();
                    // Type 3 is the value this class writes for drafts in insertDraftMessage, so
                    // matching draft messages are flagged as drafts.
                    if (message.getType() == 3L) {
                        session.setDraft(true);
                    } else {
                        session.setDraft(false);
                    }

                    if (message.getRead() == 1L) {
                        session.setRead(1);
                    } else {
                        session.setRead(0);
                    }
                    session.setSessionID(String.valueOf(message.getThreadId()));
                    session.setSessionBody(message.getBody());

                    session.setDate(message.getDate());
                    List<String> numberlist = new ArrayList<String>();
                    numberlist.add(message.getAddress());
                    session.setNumberList(numberlist);
                    session.setCallType(0);

                    // Search type 1 keeps only unread matches, the same filter treatResult applies
                    // to the first page.
                    if (searchType == 1) {
                        if (session.getRead() != 1) {
                            listSearchSession.add(session);
                        }
                    } else {
                        listSearchSession.add(session);
                    }
                }

                searchAdapter.addListSearchItems(listSearchSession);
                searchAdapter.notifyDataSetChanged();

            }

        }

    }

    /**
     * Runs each search: an empty query restores the session list; otherwise the match count is
     * taken, paging restarts at page 1, and either collected items (in states 7 and 10) or
     * session-style results are shown. Also re-run from the back key in state 12 with the saved
     * tag.
     */
    private class SearchResultCallBack implements SearchEditTextView.treatResultCallBack {

        @Override
        public void treatResult(String textContent) {
            AppLog.v(TAG, "搜索框内容显示" + textContent);
            String[] tags = new String[1];
            String result = filterSearchContent(textContent);
            if (result.equals("")) {
                talkPresenter.setSearchTag(null);
                talkPresenter.showAllMessage(false);
            } else {
                talkPresenter.setSearchTag(result);
                collectPresenter.setSearchTag(result);
                searchResult.clear();
                tags[0] = result;

                // The total drives paging in MyonScrolListener, and currentPage is reset so a new
                // search starts at page 1.
                totalNum = SessionManager.getInstance().getMessageCountByTags(
                        SessionListView.this, tags);
                currentPage = 1;
                AppLog.v(TAG, "搜索结果总数：" + totalNum);
                if (sessionViewState == 7
                        || sessionViewState == 10) {
                    AppLog.v(TAG, "进入收藏搜索");
                    sessionViewState = 10;
                    collectPresenter.setCollectState(10);
                    showSearchCollect(tags);
                } else {
                    AppLog.v(TAG, "进入会话搜索");
                    List<Message> list;
                    // At most one page of 10 is fetched here; with 4 matches all 4 come back, with
                    // 25 only the first 10.
                    if (totalNum <= 10) {
                        list = SessionManager.getInstance().getMessageByTags(
                                SessionListView.this, tags, totalNum, 0);
                    } else {
                        list = SessionManager.getInstance().getMessageByTags(
                                SessionListView.this, tags, newItems, 0);
                    }

                    AppLog.v(TAG, "搜索子项的数量：" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Message message = list.get(i);
                        Session session = new Session();
                        if (message.getType() == 3L) {
                            session.setDraft(true);
                        } else {
                            session.setDraft(false);
                        }

                        if (message.getRead() == 1L) {
                            session.setRead(1);
                        } else {
                            session.setRead(0);
                        }
                        session.setSessionID(String.valueOf(message.getThreadId()));
                        session.setSessionBody(message.getBody());

                        session.setDate(message.getDate());
                        List<String> numberlist = new ArrayList<String>();
                        AppLog.v(TAG, "搜索手机号码" + message.getAddress());
                        // Results with an empty body get no numbers; a result without an address
                        // is treated as a group and gets the thread's numbers, but only when there
                        // are more than one.
                        if(!TextUtils.isEmpty(message.getBody())){
                        	if(!TextUtils.isEmpty(message.getAddress())){
                        	    numberlist.add(message.getAddress());
                                }else{
                            List<String> groupNumber = SessionDBHelper.getInstance(SessionListView.this).getNumbersByThreadId(String.valueOf(message.getThreadId()));
                            if(groupNumber!=null && groupNumber.size()>1){
                            	for(int n=0;n<groupNumber.size();n++){
                            		numberlist.add(groupNumber.get(n));
                            	}
                            }
                        }
                        }
                        
                        session.setNumberList(numberlist);
                        session.setCallType(0);
                        searchResult.add(session);
                    }

                    int searchType = talkPresenter.getSearchType();
                    // The unread filter applies in the unread view or when the presenter's search
                    // type is already 1, and search session type 1 is recorded so the back key
                    // from a result restores the unread title.
                    if (sessionViewState == 1
                            || searchType == 1) {
                        talkPresenter
                                .setSearchSessionType(1);
                        if (searchResult.size() > 0) {
                            List<Session> unreadSession = new ArrayList<Session>();
                            for (Session session : searchResult) {
                                if (session.getRead() != 1) {
                                    unreadSession.add(session);
                                }
                            }

                            // Both branches show the filtered list, so an empty unread result
                            // still clears the list; only the toast differs.
                            if (unreadSession.size() > 0) {
                                talkPresenter.showSearchSession(unreadSession);
                            } else {
                                ToastUtil.showShort(getString(R.string.warning_no_search_result));
                                talkPresenter.showSearchSession(unreadSession);
                            }
                        } else {
                            ToastUtil.showShort(getString(R.string.warning_no_search_result));
                            searchResult.clear();
                            talkPresenter.showSearchSession(searchResult);
                        }
                    } else {
                        talkPresenter
                                .setSearchSessionType(0);
                        if (searchResult.size() > 0) {
                            talkPresenter.showSearchSession(searchResult);
                        } else {
                            ToastUtil.showShort(getString(R.string.warning_no_search_result));
                            searchResult.clear();
                            talkPresenter.showSearchSession(searchResult);
                        }
                    }

                }
            }

        }

    }

    /**
     * Every item listener here subtracts one from the list position before reading the adapter.
     */
    class CollectItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Collect collect = (Collect) collectPresenter.getItem(position - 1);
            // Type 0 is a collected message and opens its chat; any other type opens the template
            // screen with the item's ids.
            int type = Integer.parseInt(collect.getTypeid());
            if (type == 0) {
                String threadId = collect.getBelongid();
                // source 是会话名称，号码按会话取
                List<String> numbers = SessionDBHelper.getInstance(SessionListView.this).getNumbersByThreadId(threadId);
                // When the thread has no stored numbers, the item's own number is used so the chat
                // can still open.
                if (numbers == null) {
                    numbers = new ArrayList<String>();
                    numbers.add(collect.getInforid());
                }
                // Makes leaving that chat return to the collect view instead of the session list.
                isfromCollectTO = true;
                toShowSession(threadId, numbers);
            } else {
                String typeid = collect.getBelongid();
                String typeName = collect.getInforid();
                collectToTemplate(typeid, typeName);

            }
        }

    }

    /**
     * On focus the emotion and more panels close, and in a one-to-one chat with a successful login
     * the partner is notified that the user started typing.
     */
    class EidtFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                AppLog.v(TAG, "发送框获取到焦点");
                moreIsvisible = false;
                messageExpressionView.setVisibility(View.GONE);
                popMoreLayout.setVisibility(View.GONE);

                if(null != talkPresenter.getCurrentSession()){
                	  if (talkPresenter.getCurrentSession().getNumberList().size() == 1) {
	                        // 通知好友用户正在输入
	                        if (MsgLoginPresenter.isLoginSuccess()) { 
	                            String formPhone = MsgLoginPresenter.getUserName();
	                            UserInputPresenter.getInstance().sendInputStausToNetService(UserInputStateEnum.Enter, formPhone,talkPresenter.getCurrentSession().getNumberList().get(0));
	                        }
                	  }
                }
            }
        }
    }

    /**
     * Dispatches every bar and dialog button by view id; unknown ids are ignored.
     */
    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.select_confirm:
                deleteConfirmClick();
                dismissDialog(6);
                break;
            case R.id.select_cancel:
                dismissDialog(6);
                break;
            case R.id.createcontact:
                createContactClick();
                break;
            case R.id.updatecontact:
                updateContactClick();
                break;
            case R.id.soundMessageSendbarSetingbt:
                talkPresenter.showTextSendMethod();
                sendbarType = 0;
                messageExpressionView.setVisibility(View.GONE);
                popMoreLayout.setVisibility(View.GONE);
                break;
            case R.id.messageSendbarSetingbt:
                publicSendBarSoundClick();
                break;
            case R.id.messageAddMore:
                messageBarAddClick();
                break;
            case R.id.messageSendbarSendbt:
                sentButtonClick();
                break;
            case R.id.soundMessageAdd:
                messageBarAddClick();
                break;

            default:
                break;
            }
        }

    }

    /**
     * Toggles a session's checkbox in edit mode, mirrors it in the static selection without
     * duplicates, and shows the count on the delete button, for example 2 selected gives "删除(2)".
     */
    class DialogEditClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            sessionViewState = 2;
            Session session = (Session) sessionListAdapter
                    .getItem(position - 1);
            SessionListViewAdapter.DialogViewHolder viewHolder = (SessionListViewAdapter.DialogViewHolder) view.getTag();
            viewHolder.checkBox.toggle();
            if (!viewHolder.checkBox.isChecked()) {
                if (SessionListViewAdapter.isSelectedDialog.contains(session)) {
                    SessionListViewAdapter.isSelectedDialog.remove(session);
                }
            } else {
                if (!SessionListViewAdapter.isSelectedDialog.contains(session)) {
                    SessionListViewAdapter.isSelectedDialog.add(session);
                }
            }
            if (SessionListViewAdapter.isSelectedDialog.size() > 0) {
                toolbar.setLeftButtonText("删除"
                        + "(" + SessionListViewAdapter.isSelectedDialog.size() + ")");
            } else {
                toolbar.setLeftButtonText(getString(R.string.message_public_toolbar_delete));
            }

        }

    }

    /**
     * Tells the session adapter whether the list is moving so it can skip work during a scroll,
     * and redraws once scrolling stops.
     */
    class ListViewScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                sessionListAdapter.setSrollerStatus(false);
                sessionListAdapter.notifyDataSetChanged();
            } else {
                sessionListAdapter.setSrollerStatus(true);
            }

        }

    }

    class SessionClick implements AdapterView.OnItemClickListener {
        /**
         * Read once when initData constructs this listener, so later changes to the presenter's
         * message type do not reach it.
         */
        int messageType = talkPresenter.getMessageType();

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	AppLog.v("PERF",""+messageType);
            setSelectDialog(view, messageType, position - 1);
        }

    }

    /**
     * Opens a result's chat; state 12 is set after showSession, which sets 3, so the back key
     * knows the chat came from a search. Swapping the two lines would lose that.
     */
    class SearchSessionClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Session session = (Session) searchAdapter
                    .getItem(position - 1);
            String name = session.getSessionName();
            talkPresenter.showSession(name, session);
            sessionViewState = 12;

        }

    }

    /**
     * Chooses the session menu: more than one number gives menu 3, one number equal to the session
     * name (no contact) menu 1, one number with a contact name menu 2; no numbers only toast.
     * Returns true so the long press is consumed.
     */
    class SessionListLongItemClick implements
            AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            longClickSession = (Session) sessionListAdapter
                    .getItem(position - 1);
            String name = longClickSession.getSessionName();
            List<String> number = longClickSession.getNumberList();
            talkPresenter.setLongClickSession(longClickSession);
            if (null != number) {
                if (number.size() > 1) {
                    talkPresenter.showDialog(3);
                    talkPresenter.setTelePhoneNumber(number.get(0));
                } else if (number.size() == 1) {
                    if (number.contains(name)) {
                        talkPresenter
                                .showDialog(1);
                    } else {
                        talkPresenter
                                .showDialog(2);
                    }
                    talkPresenter.setTelePhoneNumber(number.get(0));
                } else {
                    ToastUtil.showShort(getString(R.string.warning_no_phones));
                }
            } else {
                ToastUtil.showShort(getString(R.string.warning_no_phones));
            }
            return true;
        }

    }

    /**
     * A tap on the input closes the open more and emotion panels.
     */
    class MessageInputClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (moreIsvisible) {
                popMoreLayout.setVisibility(View.GONE);
                messageExpressionView.setVisibility(View.GONE);
                moreIsvisible = false;
            }
        }

    }

    /**
     * Stops voice playback and image animation, then offers menu 5 for SMS messages that can be
     * copied and 9 for those that cannot; other entries get no menu. Returns false, so the long
     * press is not marked consumed.
     */
    class MessageLongItemClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            MediaPlayerRecordUtil.getInstance().changan();
            messageListAdapter.stopPreviousImageAnimation();
            longClickMessage = (Message) messageListAdapter
                    .getItem(position - 1);
            talkPresenter.setLongClickMessage(longClickMessage);
            
            if (longClickMessage.isSmsMessage()) {
                if(RepeatSendUtil.isAbleCopy(longClickMessage)){
                  talkPresenter.showDialog(5);
                }else{
                  talkPresenter.showDialog(9);	
                }
            }
            return false;
        }

    }

    class MessageCollectLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            Collect collect = (Collect) collectPresenter
                    .getItem(position - 1);
            collectPresenter.setlongClickCollect(collect);
            boolean flag = false;
            // Items holding voice, picture, card or related markers get the menu without copy.
            if (collect.getContent().contains("[语音]")
            		|| collect.getContent().contains("[图片]")
            		|| collect.getContent().contains("[名片]")
                    || collect.getContent().contains("[相关]")) {
                flag = true;
            }
            collectPresenter
                    .showDialog(4, flag);
            return false;
        }

    }

    /**
     * Set when a collected message opened a chat; the back handlers reset it after returning to
     * the collect view.
     */
    private boolean isfromCollectTO = false;

    public void setIsfromCollectTO(boolean flag) {
        isfromCollectTO = flag;
    }

    /**
     * Reacts according to the message adapter's mode: chat mode only records state 3, edit mode 4
     * and forwarding mode 8 toggle selection and show the count on the left toolbar button.
     */
    class MessageClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            position = position - 1;
            int messageType = messageListAdapter.getMessageType();
            switch (messageType) {
            case 3:
                sessionViewState = 3;
                break;
            case 4:
                sessionViewState = 4;
                setSelectSession(position, view);
                if (MessageListViewAdapter.isSelectedMessage.size() > 0) {
                    toolbar.setLeftButtonText("删除"
                            + "(" + MessageListViewAdapter.isSelectedMessage
                            .size() + ")");
                } else {
                    toolbar.setLeftButtonText("删除");
                }

                break;
            case 8:
                sessionViewState = 8;
                setSelectSession(position, view);
                if (MessageListViewAdapter.isSelectedMessage.size() > 0) {
                    toolbar.setLeftButtonText("确定"
                            + "(" + MessageListViewAdapter.isSelectedMessage
                            .size() + ")");
                } else {
                    toolbar.setLeftButtonText("确定");
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Refreshes the contact cache off the main thread, then attaches the session adapter whatever
     * the result; a failed load is only logged.
     */
    class DialogTask extends AsyncTask<Void, Void, Boolean> {

        private ContactBook contactBookTemp;

        @Override
        protected Boolean doInBackground(Void... params) {
            contactBookTemp = ContactBook.getInstance();
            contactBookTemp.getCurAllContactInfoToMsg();
            return contactBookTemp.getCurAllContactInfoToMsg();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    sessionListView.setAdapter(sessionListAdapter);
                    sessionListAdapter.notifyDataSetChanged();
                } else {
                    AppLog.e(TAG, "contacts list fail");
                    sessionListView.setAdapter(sessionListAdapter);
                    sessionListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }

        }
    }

    /**
     * Refreshes the contact cache, then attaches the search adapter whatever the result.
     */
    class SearchTask extends AsyncTask<Void, Void, Boolean> {

        private ContactBook contactBookTemp;

        @Override
        protected Boolean doInBackground(Void... params) {
            contactBookTemp = ContactBook.getInstance();
            contactBookTemp.getCurAllContactInfoToMsg();
            return contactBookTemp.getCurAllContactInfoToMsg();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                sessionListView.setAdapter(searchAdapter);
                sessionListAdapter.notifyDataSetChanged();
            } else {
                sessionListView.setAdapter(searchAdapter);
                sessionListAdapter.notifyDataSetChanged();
            }
        }
    }
    public void deleteLongClickDialog() {
        sessionListAdapter.deleteDialog(longClickSession);
    }

    /**
     * Deletion moves to message edit state 4 and keeps the view at the last message.
     */
    public void deleteMessages() {
        sessionViewState = 4;
        messageListAdapter.deleteMessages();
		sessionListView.setSelection(messageListAdapter.getCount() - 1);

    }

    public void deleteDialogs() {
        sessionListAdapter.deleteDialogs();
    }

    public void deleteDialogs(List<Session> sessionList) {
        sessionListAdapter.deleteDialogs(sessionList);
    }

    public void deleteMessages(List<Message> messageList) {
        messageListAdapter.deleteMessages(messageList);
        sessionListView.setSelection(messageListAdapter.getCount() - 1);
    }
    public void deleteMessage(Message message) {
        messageListAdapter.deletMessage(message);
        sessionListView.setSelection(messageListAdapter.getCount() - 1);
    }
    

    public void addUiMessage(Message message) {
        messageListAdapter.addUiMessage(message);
        sessionListView.setSelection(messageListAdapter.getCount() - 1);
    }

    public void selectAllMessages() {
        messageListAdapter.selectAllMessages();
    }

    public void selectAllDialogs() {
        // State 5 marks that every session is selected, which the back key and toolbar use to
        // cancel or delete all.
        sessionViewState = 5;
        sessionListAdapter.selectAllDialogs();
    }

    public void setDeleteContent(String content) {
        deletTextView.setText(content);
    }

    /**
     * Copies the type of each updated message onto the displayed message with the same id, then
     * redraws and scrolls to the end; every shown message is compared with every updated one.
     */
    public void updateMessage(List<Message> messagelist) {
        setListViewAdapter(1);
        messageListAdapter.switchListItem(3);
        List<Message> messages = messageListAdapter
                .getListmessage();
        AppLog.e(TAG, "更新时的条数" + messages.size());
        for (Message msg : messages) {
            for (Message message : messagelist) {
                if (msg.getId() == message.getId()) {
                    msg.setType(message.getType());
                }
            }
        }
        messageListAdapter.notifyDataSetChanged();
        sessionListView.setSelection(messageListAdapter
                .getCurrentMessageListSize() - 1);
    }

    /**
     * Opens the delete confirmation with the selected count; with nothing selected only a toast
     * appears.
     */
    public void editDialogLeftToolButtonClick() {
        int dialogSize = SessionListViewAdapter.isSelectedDialog.size();
        if (dialogSize > 0) {
            showDialog(6);
            deletTextView.setText("删除共" + dialogSize
                    + "条会话？");
        } else {
            Toast.makeText(this, "请选择消息", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Stops playback and releases list images before asking to confirm deletion of the selected
     * messages.
     */
    public void editMessageLeftToolButtonClick() {
        MediaPlayerRecordUtil.getInstance().stopPlay();
        if(null != messageListAdapter){
          messageListAdapter.clearListImages();         
        }
        int size = MessageListViewAdapter.isSelectedMessage.size();
        if (size > 0) {
            showDialog(6);
            deletTextView.setText("删除共" + size + "条信息？");
        } else {
            Toast.makeText(this, "请选择消息", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Forwards the selected messages: they are copied into a list and put on a
     * SelectedContactPresenter stored on the application, their bodies are joined with line breaks
     * for the editor ("a" and "b" give "a\nb"), and the presenter links to the contact picker.
     */
    public void transferMessageLeftToolButtonClick() {
        Log.e(TAG, "点击转发");
        if(null != messageListAdapter){
            messageListAdapter.clearListImages();          
          }
        MediaPlayerRecordUtil.getInstance().stopPlay();
        if (MessageListViewAdapter.isSelectedMessage.size() > 0) {
            SelectedContactPresenter spresenter = new SelectedContactPresenter();
            List<Message> listMessage = new ArrayList<Message>();
            for (Message m : MessageListViewAdapter.isSelectedMessage) {
                listMessage.add(m);
            }
            spresenter.setTransferMessage(listMessage);
            FreeSMSApplication.getInstance().setSelectedContactPresenter(
                    spresenter);
            // 选好联系人后编辑页读取的转发内容
            StringBuilder content = new StringBuilder();
            for (Message m : listMessage) {
                content.append(content.length() > 0 ? "\n" : "").append(m.getBody());
            }
            FreeSMSApplication.setNeedForwardContent(content.toString());
            Test.getInstance().setTransferMessage(listMessage);
            talkPresenter.linkPresenter(spresenter,
                    0);
        } else {
            ToastUtil.showShort(getString(R.string.warning_no_transfer_message));
        }

    }

    /**
     * States 2 and 5 delete sessions, 4 and 6 delete messages, 8 and 10 forward, and 11 (nothing
     * selected) only toasts.
     */
    @Override
    public void onLeftToolBarButtonOnClick(View view) {

        switch (sessionViewState) {
        case 2:
            editDialogLeftToolButtonClick();
            break;
        case 4:
            editMessageLeftToolButtonClick();
            break;
        case 5:
            editDialogLeftToolButtonClick();
            break;
        case 6:
            editMessageLeftToolButtonClick();
            break;
        case 8:
            transferMessageLeftToolButtonClick();
            break;
        case 10:
            transferMessageLeftToolButtonClick();
            break;
        case 11:
            ToastUtil.showShort(getString(R.string.warning_no_transfer_message));
            break;
        default:
            break;
        }

    }

    /**
     * The back key first hides a visible first-use guide; otherwise selection is cancelled in
     * states 4 and 8 before setBackClick decides what else to do. Other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFirstUseSessionStudy != null && isFirstUseSessionStudy.getVisibility() == View.VISIBLE) {
                setVisibleShow();
                handled = true;
            } else {
                switch (sessionViewState) {
                case 4:
                    talkPresenter.cancelSelectSession();
                    break;
                case 8:
                    talkPresenter.cancelSelectSession();
                    break;
                default:
                    break;
                }
                handled = setBackClick(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Lets the panel helper decide whether the key exits; used in the top-level list states.
     */
    public boolean exit(int keyCode, KeyEvent event) {
        return PanelContentEventDisposeTool.onKeyDown(panel, keyCode, event);
    }

    @Override
    protected void onStop() {
       super.onStop();
    }

    /**
     * Marks a draft as timed: the timing marker is stripped and a fixed "[定时]" prefix added, the
     * date is the chosen time or now when none is stored or it has passed, and protocol 41 lets
     * showDraft recognise it later.
     */
    public void setTimingDraftMessage(String content, Message message) {
        // 取出定时标志
        String messageContent = content.replaceAll(getString(R.string.regular_timing),
                "");
        AppLog.v(TAG, "定时草稿内容：" + messageContent);
        long timedate;
        if(Constants.currentTimerTimeStatm == 0){
            timedate = System.currentTimeMillis();
        }else{
            timedate = Constants.currentTimerTimeStatm;
        }
        //当设置的时间小于当前时间的时候，就设置为当前时间
        if(timedate < System.currentTimeMillis()){
            timedate = System.currentTimeMillis();
        }
        message.setBody("[定时]" + messageContent);
        message.setDate(timedate);
        message.setProtocol(41);
    }

    /**
     * Overwrites an existing draft: type 3, timed or plain body, the single number or "" for
     * groups, and the session's thread id, which Long.parseLong requires to be numeric.
     */
    public void updateDraftMessage(String content, Message message) {
    	message.setType(3L);
        Session session = talkPresenter.getCurrentSession();
        List<String> numberList = session.getNumberList();
        if (timingImageView.getVisibility() == View.VISIBLE) {
        setTimingDraftMessage(content, message);
        }else{
          message.setBody(content);
        message.setDate(System.currentTimeMillis());	
          }
        if (null != numberList) {
            if (numberList.size() == 1) {
                message.setAddress(numberList.get(0));
            } else if (numberList.size() > 1) {
                message.setAddress("");
            }
        }
        message.setThreadId(Long.parseLong(session.getSessionID()));
        session.saveOrInsertMessageToDB(SessionListView.this, message);
    }

    /**
     * Same fields as updateDraftMessage on a new Message, saved through the session.
     */
    public void insertDraftMessage(String content) {
        Message message = new Message();
        message.setType(3L);
        Session session = talkPresenter.getCurrentSession();
        List<String> numberList = session.getNumberList();
        if (timingImageView.getVisibility() == View.VISIBLE) {
        setTimingDraftMessage(content, message);
        }else{
          message.setBody(content);
          message.setDate(System.currentTimeMillis());
        }
        if (null != numberList) {
            if (numberList.size() == 1) {
                message.setAddress(numberList.get(0));
            } else if (numberList.size() > 1) {
                message.setAddress("");
            }
        }
        message.setThreadId(Long.parseLong(session.getSessionID()));
        session.saveOrInsertMessageToDB(SessionListView.this, message);
    }

    // 保存一条草稿信息
    public void handlerDarft() {
        // Saves the trimmed input as the session's draft when leaving a chat, updating the
        // existing draft or inserting one; empty input deletes any existing draft.
        String content = messageSendInput.getText().toString().trim();
        AppLog.v(TAG, "点击返回键时输入框是否有内容" + content);
        Session session = talkPresenter.getCurrentSession();
        if (!TextUtils.isEmpty(content)) {
            talkPresenter.setDraftContent(content);
            Message draftMessge = session.getDraft(SessionListView.this);
            if (draftMessge != null) {
                AppLog.v(TAG, "最新草稿内容是：" + content);
                AppLog.v(TAG, "旧的草稿内容为：" + draftMessge.getBody());
                updateDraftMessage(content, draftMessge);
                ToastUtil.showShort(getString(R.string.message_save_draft));
            } else {
                AppLog.v(TAG, "新增加一条草稿：" + content);
                insertDraftMessage(content);
                ToastUtil.showShort(getString(R.string.message_save_draft));
            }
        } else {
            if (session != null) {
                if (session.getDraft(SessionListView.this) != null) {
                    Message message = session.getDraft(SessionListView.this);
                    String[] ids = { String.valueOf(message.getId()) };
                    talkPresenter.getCurrentSession().deleteMessages(SessionListView.this, ids);
                    talkPresenter.setDraftMessage(null);
                }
            }

        }
    }

    /**
     * Title bar for the all-sessions view; the drawer and the bar extension are shown again after
     * a chat hid them.
     */
    public void dialogInitNavigationBar() {
        navigationBar.setNavigationBar(6,
                4,
                getString(R.string.messege_talk), false, false, true);
        pubBarExtends.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        setSoftInputMode();
    }
    
    /**
     * Makes the window resize for the keyboard so the send bar stays visible.
     */
    private void setSoftInputMode(){
    getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
        
    }

    /**
     * Chooses where to go after leaving a chat: the collect view when the chat came from a
     * collected item, the caller for a "fromcontact" launch, otherwise the session list in state
     * 0.
     */
    public void fromChatBackToOther(){
    
    if (isfromCollectTO) {
        showCollectView();
        isfromCollectTO = false;
    } else {
       if (intent != null && !TextUtils.isEmpty(
               intent.getStringExtra("fromcontact"))) {
           if (intent.getStringExtra("fromcontact").equals("fromcontact")) {
               talkPresenter.performCommand(SessionListView.this,
                       2);
           } else {              
               if (null != messageListAdapter) {
                   messageListAdapter.clearListImages();
            }
               sessionViewState = 0;
               talkPresenter.switchListItem(0);
               talkPresenter.showAllMessage(false);
           }

       } else {   
           if (null != messageListAdapter) {
               messageListAdapter.clearListImages();
        }
           sessionViewState = 0;
           talkPresenter.switchListItem(0);
           talkPresenter.showAllMessage(false);     
           AppLog.v(TAG, "PERFSession8sessionViewState" + sessionViewState);
       }
    }
}
    
    /**
     * Back handling in order: close the more panel, then the emotion panel, then act on the state.
     * Top-level list states hand the key to exit(); a chat saves its draft and returns; edit,
     * select and search states go back one level. Returns true only when exit() handled the key.
     */
    public boolean setBackClick(int keyCode, KeyEvent event) {
        boolean result = false;
        AppLog.v(TAG, "返回的状态" + sessionViewState);
        if (moreIsvisible && messageExpressionView.getVisibility() == View.GONE) {
            moreTool.setVisibility(View.GONE);
            moreIsvisible = false;

        } else if (messageExpressionView.getVisibility() == View.VISIBLE) {
            // 表情栏消失
            messageExpressionView.setVisibility(View.GONE);
        } else {
            switch (sessionViewState) {
            case 0:
                result = exit(keyCode, event);
                break;
            case 1:
                result = exit(keyCode, event);
                break;
            case 2:
                result = exit(keyCode, event);
                break;
            // A chat opened from the contact screen finishes the activity; otherwise the list is
            // reloaded and its adapter detached, and the draft is saved from the input before
            // fromChatBackToOther switches views.
            case 3:
                // 从通讯录进入的单聊直接返回，其他（通知等）回到会话列表
                if (intent != null && "fromcontact".equals(intent.getStringExtra("fromcontact"))) {
                    finish();
                } else {
                    if (isfromCollectTO) {
                        showProgressBar();
                        showCollectView();
                        isfromCollectTO = false;
                    } else {
                        showProgressBar();

                        talkPresenter.showAllMessage(false);  
                        sessionListView.setAdapter(null);
                       // 保存一条草稿信息
                   handlerDarft();
                   fromChatBackToOther();
                    }
                }
                break;
            case 5:
                talkPresenter.switchListItem(0);
                talkPresenter.showAllMessage(false);
                break;
            case 6:
                talkPresenter.cancelSelectSession();
                break;
            case 7:
                result = exit(keyCode, event);
                break;
            case 9:
                talkPresenter.switchListItem(0);
                talkPresenter.showAllMessage(false);
                break;
            case 10:
                collectPresenter.showCollectView();
                break;
            // Returning from a chat opened from search restores the matching title bar and re-runs
            // the saved search so the results come back.
            case 12:
                if (talkPresenter.getSearchType() 
                        == 0) {
                    dialogInitNavigationBar();
                } else {
                    unreadInitNavigation();
                }
                searchBack.treatResult(talkPresenter.getSearchTag());
                break;
            default:
                break;

            }
        }
        return result;
    }

    /**
     * The title bar's back button reuses the back-key logic with key code -1 and no event, which
     * exit() receives in the list states.
     */
    @Override
    public void onLeftNavigationBarButtonOnClick(View view) {
        setBackClick(-1, null);
    }

    /**
     * In list-type states the title button opens the view menu; chats and edit modes ignore it.
     */
    @Override
    public void onMiddleNavigationBarButtonOnClick(View view) {
        switch (sessionViewState) {
        case 0:
            talkPresenter.showFunctionDialog();
            break;
        case 1:
            talkPresenter.showFunctionDialog();
            break;
        case 2:
            talkPresenter.showFunctionDialog();
            break;
        case 5:
            talkPresenter.showFunctionDialog();
            break;
        case 7:
            talkPresenter.showFunctionDialog();
            break;
        case 9:
            talkPresenter.showFunctionDialog();
            break;
        case 10:
        	talkPresenter.showFunctionDialog();
        	break;
        default:
            break;
        }

    }

    /**
     * The shared presenter is cleared before moving to templates, so the next time this screen is
     * created initCurrentPresenter makes a new one.
     */
    public void rightNavigationButtonClickToTemplate(){
         //设置单聊页面的session为空
    	FreeSMSApplication.getInstance().setSessionPresenter(null);
		talkPresenter.performCommand(SessionListView.this,
				3);
    }
    /**
     * State 6 marks all messages selected; the left button shows the count or plain "删除" when
     * nothing could be selected.
     */
    public void messageEditSelectAll() {
        sessionViewState = 6;
        talkPresenter.selectAllMessages();
        if (MessageListViewAdapter.isSelectedMessage.size() > 0) {
            toolbar.setLeftButtonText("删除"
                    + "("
                    + MessageListViewAdapter.isSelectedMessage.size()
                    + ")");
        } else {
            toolbar.setLeftButtonText("删除");
        }
    }

    /**
     * State 10 marks all messages selected for forwarding, with the count on the confirm button.
     */
    public void messageTransferSelectAll() {
        sessionViewState = 10;
        talkPresenter.selectAllMessages();
        if (MessageListViewAdapter.isSelectedMessage.size() > 0) {
            toolbar.setLeftButtonText("确定"
                    + "("
                    + MessageListViewAdapter.isSelectedMessage.size()
                    + ")");
        } else {
            toolbar.setLeftButtonText("确定");
        }

    }

    /**
     * The right title button opens templates in list states, shows the send-method popup in chats
     * (3 and 12) and toggles select-all in edit and forwarding: 4 to 6, 6 back to 4, 8 to 10, 10
     * to 11 and 11 back to 10.
     */
    @Override
    public void onRightNavigationBarButtonOnClick(View view) {
        AppLog.v(TAG, "点击头部右键的状态" + sessionViewState);
        switch (sessionViewState) {
        // 跳转到模板页面
        case 0:
        	rightNavigationButtonClickToTemplate();
           break;
        case 1:
        	rightNavigationButtonClickToTemplate();
            break;
        case 2:
        	rightNavigationButtonClickToTemplate();
        break;
        case 3:
            showMessageSendMethod();
            break;
        case 4:
            messageEditSelectAll();
            break;
        case 6:
            sessionViewState = 4;
            talkPresenter.cancleSelectAllMessage();
            toolbar.setLeftButtonText(getString(R.string.message_public_toolbar_delete));
            break;
        case 7:
        	rightNavigationButtonClickToTemplate();
            break;
        case 8:
            messageTransferSelectAll();
            break;
        case 9:
        	rightNavigationButtonClickToTemplate();
            break;
        case 10:
            sessionViewState = 11;
            talkPresenter.cancleSelectAllMessage();
            toolbar.setLeftButtonText("确定");
            break;
        case 11:
            sessionViewState = 10;
            talkPresenter.selectAllMessages();
            break;
        case 12:
            showMessageSendMethod();
            break;
        default:
            break;
        }

    }

    public void unreadInitNavigation() {
        navigationBar.setNavigationBar(6,
                4,
                getString(R.string.message_unread), false, false, true);
        pubBarExtends.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        setSoftInputMode();
    }

    public void collectInitNavigation() {
        navigationBar.setNavigationBar(6,
                4,
                getString(R.string.message_collect), false, false, true);
        navigationBar.setMiddleBarIndicatorTexting(false);
        pubBarExtends.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        setSoftInputMode();
    }

    /**
     * Edit and forwarding share this bar: the chat name as title, select-all on the right, and all
     * indicators cleared.
     */
    public void editAddTransferInitNavigation() {
        String title = talkPresenter.getCurrentSessionName();
        navigationBar.setNavigationBar(
                5,
                2, title);
        navigationBar
                .setRightNavigationBarBtn(getString(R.string.message_allselect));
        navigationBar.setActionMiddleBarIndicator(false);
        navigationBar.setMiddleBarIndicatorOnline(false);
        navigationBar.setMiddleBarIndicatorTexting(false);
        pubBarExtends.setVisibility(View.GONE);
        panel.setVisibility(View.GONE);
        setSoftInputMode();
    }

    public void editDialogInitNavigation() {
        navigationBar.setNavigationBar(6,
                4,
                getString(R.string.message_editDialogs), false, false, true);
        pubBarExtends.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        setSoftInputMode();
    }

    /**
     * Sets the title bar for the current state; the search state 9 uses the all-sessions bar, and
     * chat states are set by showSession instead.
     */
    @Override
    public void initNavigationBar() {
        AppLog.v(TAG, "头部初始化状态：" + sessionViewState);
        switch (sessionViewState) {
        case 0:
            dialogInitNavigationBar();
            break;
        case 1:
            unreadInitNavigation();
            break;
        case 2:
            editDialogInitNavigation();
            break;
        case 4:
            editAddTransferInitNavigation();
            break;
        case 7:
            collectInitNavigation();
            break;
        case 8:
            editAddTransferInitNavigation();
            break;
        case 9:
            if (sessionViewState == 1) {
                unreadInitNavigation();
            } else {
                dialogInitNavigationBar();
            }
            break;
        case 10:
            collectInitNavigation();
            break;
        default:
            break;

        }
    }

    /**
     * In session edit the right button selects all (2) or cancels that (5); in message edit and
     * forwarding it reopens the chat with the title as the session name.
     */
    @Override
    public void onRightToolBarButtonOnClick(View view) {
        AppLog.v(TAG, "右键点击时的状态" + sessionViewState);
        String name = navigationBar.getTitleNavigationText();
        switch (sessionViewState) {
        case 2:
            talkPresenter.selectAllDialogs();
            if (SessionListViewAdapter.isSelectedDialog.size() > 0) {
                toolbar.setLeftButtonText("删除"
                        + "("
                        + SessionListViewAdapter.isSelectedDialog.size()
                        + ")");
            } else {
                toolbar.setLeftButtonText(getString(R.string.message_public_toolbar_delete));
            }
            break;
        case 4:
            talkPresenter.showSession(name,
                    talkPresenter.getCurrentSession());
            break;
        case 5:
            talkPresenter.cancleSelectAllDialogs();
            toolbar.setLeftButtonText(getString(R.string.message_public_toolbar_delete));
            break;
        case 6:
            talkPresenter.showSession(name,
                    talkPresenter.getCurrentSession());
            break;
        case 8:
            talkPresenter.showSession(name,
                    talkPresenter.getCurrentSession());
            break;
        case 10:
            talkPresenter.showSession(name,
                    talkPresenter.getCurrentSession());
        	break;
        default:
            break;
        }

    }

    /**
     * Rebuilds the static adapter when it was released, taking the presenter from the application
     * if needed, then redraws; exceptions are printed and ignored.
     */
    public void updateMessageUI() {
        try {
            if (messageListAdapter == null) {
                if (talkPresenter == null) {
                    talkPresenter = FreeSMSApplication.getInstance().getSessionPresenter();
                }
                messageListAdapter = new MessageListViewAdapter(this, talkPresenter);
            }
            messageListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * The upload listener redraws the message list after each successful upload; progress and
     * failures are only logged.
     */
    public void initUploadListener() {
        uploadListener = new UploadListener() {

            @Override
            public void success(String filePath, String uploadSrc) {
                switch (uploadType) {
               
                default:
                    if (messageListAdapter != null) {
                        messageListAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }

            @Override
            public void setUploadedSize(float uploadedSize) {
                AppLog.v(TAG, "上传成功的源文件setUploadedSize：" + uploadedSize);

            }

            @Override
            public void setUpAllSize(float uploadedSize) {
                AppLog.v(TAG, "上传成功的源文件setUpAllSize：" + uploadedSize);

            }

            @Override
            public void failed(String filePath, Exception e) {
                AppLog.v(TAG, "上传失败" + e.toString());

            }
        };

    }

    private ClipboardManager clip;

    /**
     * Both branches leave the panel visible and the flag set; only the first starts the animation
     * on it.
     */
    @Override
    public void showPopMorePanel(boolean isWithAmation) {
        if (isWithAmation) {
            moreTool.startAnimation(hideAction);
            moreTool.setVisibility(View.VISIBLE);
            moreIsvisible = true;
        } else {
            moreTool.clearAnimation();
            moreTool.setVisibility(View.VISIBLE);
            moreIsvisible = true;
        }

    }

    @Override
    public void closePopMorePanel(boolean isWithAmation) {
        if (isWithAmation) {
            moreTool.startAnimation(hideAction);
            moreTool.setVisibility(View.GONE);
            moreIsvisible = false;
        } else {
            moreTool.setVisibility(View.GONE);
            moreIsvisible = false;

        }

    }

    /**
     * Inserts a title placeholder into the input through the presenter, switching back to the text
     * bar first when the voice bar was active, and closes both panels.
     */
    @Override
    public void onPopMoreButtonPressedTitle(View view) {
        if (sendbarType == 1) {
            talkPresenter.showTextSendMethod();
        }
        talkPresenter.insertContactTitle(messageSendInput);
        messageExpressionView.setVisibility(View.GONE);
        popMoreLayout.setVisibility(View.GONE);
        moreIsvisible = false;
    }

    @Override
    public void onPopMoreButtonPressedSign(View view) {
        if (sendbarType == 1) {
            talkPresenter.showTextSendMethod();
        }
        talkPresenter.insertUserSign(messageSendInput);
        messageExpressionView.setVisibility(View.GONE);
        popMoreLayout.setVisibility(View.GONE);
        moreIsvisible = false;
    }

    /**
     * Opens the emotion panel for the input; the more panel stays as it is.
     */
    @Override
    public void onPopMoreButtonPressedEmotion(View view) {
        if (sendbarType == 1) {
            talkPresenter.showTextSendMethod();
        }
        messageExpressionView.setVisibility(View.VISIBLE);
        panelController.insertEmotion(messageSendInput);
    }

    /**
     * Picture sending needs a network, a non-local method, presenter permission and an SD card.
     * The camera flag is set before the chooser opens so onDestroy keeps the shared presenter if
     * the activity is destroyed meanwhile.
     */
    @Override
    public void onPopMoreButtonPressedPicture(View view) {
        if (!NetWorkUtils.checkNetworkAvailable()) {
            Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
        } else if (messageSendMethod == 0) {
            Toast.makeText(this, "本机发送暂不支持发送图片消息", Toast.LENGTH_SHORT).show();
        } else if (talkPresenter.isSendAble()) {
            if (AsyncLoadFileUtil.hasSdcard()) {
                isFromCamro = true;
                talkPresenter.setIsFromCamro(isFromCamro);
                picPopWin = new SelectPicPopupWindow(this, imageOnClickListener);
                picPopWin.showAtLocation(findViewById(R.id.sessionlistviewlayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Toast.makeText(this, "无sd卡", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the card picker (command 6) and stores the presenter on the application so onResume
     * finds the chosen card; method 0 skips the permission and SD card checks.
     */
    @Override
    public void onPopMoreButtonPressedNamecard(View view) {
        if (sendbarType == 1) {
            talkPresenter.showTextSendMethod();
        }
        if (messageSendMethod == 0) {
            talkPresenter.performCommand(this, 6);
            FreeSMSApplication.getInstance().setSessionPresenter(talkPresenter);
        } else if (talkPresenter.isSendAble()) {
            if (AsyncLoadFileUtil.hasSdcard()) {
                talkPresenter.performCommand(this, 6);
                FreeSMSApplication.getInstance().setSessionPresenter(talkPresenter);
            } else {
                ToastUtil.showShort(getString(R.string.warning_no_sdcard));
            }
        }
    }

    @Override
    public void onPopMoreButtonPressedTemplate(View view) {
        if (sendbarType == 1) {
            talkPresenter.showTextSendMethod();
        }
        FreeSMSApplication.getInstance().setSessionPresenter(talkPresenter);
        talkPresenter.fromPopToModel();
    }

    /**
     * The timer works only with network and method 1; if the icon is already showing a toast says
     * so, otherwise the icon appears, the picker opens from the current time and timingSate resets
     * to -1.
     */
    @Override
    public void onPopMoreButtonPressedTimer(View view) {
        if (sendbarType == 1) {
            talkPresenter.showTextSendMethod();
        }
        if (!NetWorkUtils.checkNetworkAvailable()) {
            ToastUtil.showShort(getString(R.string.warning_network_offline));
        } else if (messageSendMethod == 0) {
            ToastUtil.showShort(getString(R.string.warning_local_unable_send_timing_message));
        } else if (messageSendMethod == 2) {
            ToastUtil.showShort(getString(R.string.warning_message_unable_send_timing_message));
        } else if (messageSendMethod == 1 && talkPresenter.isSendAble()) {
            if (timingImageView.getVisibility() == View.VISIBLE) {
                ToastUtil.showShort(getString(R.string.timing_ok));
            } else {
                showTimeImage();
                talkPresenter.popTimerView(System.currentTimeMillis());
                timingSate = -1;
            }
        }
    }

    /**
     * Request 100 goes to handlerTimingMessage before the result code is checked, with its
     * exceptions logged. Requests 200 and 201 with RESULT_OK are picture results: the file name is
     * the text after the last "/" of the returned path, so "/sd/jh/a.jpg" gives "a.jpg".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            try {
                handlerTimingMessage(data);
            } catch (Exception e) {
            	AppLog.v(TAG, "定时异常信息" + e.toString());
            }

        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1234) {
                String[] stringAddress;
                String filename;
                List<String> address;
                if ((requestCode == 201) || (requestCode == 200)) {
                    AppLog.v("三星", "照相回调");
                    AppLog.v(TAG, "getSession" + FreeSMSApplication.getInstance().getSessionPresenter());
                    address = talkPresenter.getCurrentSession().getNumberList();
                    stringAddress = new String[address.size()];
                    for (int i = 0; i < address.size(); i++) {
                        stringAddress[i] = address.get(i);
                    }
                    filename = imageOnClickListener.getFilePath(requestCode, data);
                    if(!TextUtils.isEmpty(filename)){
                      String currentFileSecondName = filename.substring(filename.lastIndexOf("/") + 1);
                     currentFilePath = filename;
                     AppLog.v(TAG, "图片文件路径：" + currentFilePath + "gfgdsfd" +filename);
                     currentFileName = currentFileSecondName;
                     AppLog.v(TAG, "图片文件名称：" + currentFileName);
                     uploadType = 23;
                     uploadAndSendPicture(stringAddress, currentFilePath, currentFileName); 
                      }
                }
            }
        }

    }

    /**
     * A new launch intent replaces the cached one and the whole screen is rebuilt through
     * initData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.v(TAG, "onNewIntent");
        this.intent = intent;
        initData();
    }

    /**
     * Only acts when "fromcontact" is "99": it cancels the notification and opens the chat when a
     * thread id is present.
     */
    public void notifyToShowSession(){
	        if(intent.getStringExtra("fromcontact").equals("99")){
		        AppLog.v(TAG,"来自通知");
		        long threadId = intent.getLongExtra("thread_id", -1);
		        List<String> numbers = intent
	  		        .getStringArrayListExtra("address");
		        AlarmReceiver.cancleNotifiaction();
		        if(threadId != -1){
		        AppLog.v(TAG,"来自通知的threadId"+ threadId);
		        toShowSession(String.valueOf(threadId), numbers);
		       }
	       }
	
}
    /**
     * Uses the numbers from the intent, or those stored for the thread when the extra is missing,
     * and opens the chat only when both the id and the numbers exist.
     */
    public void otherAppToShowSession(){
    	AppLog.v(TAG,"从其他应用挑入单聊");
    	 long threadId = intent.getLongExtra("thread_id", -1);
         List<String> numbers = intent
	  		        .getStringArrayListExtra("address");
         if (numbers == null) {
             numbers = SessionDBHelper.getInstance(this).getNumbersByThreadId(String.valueOf(threadId));
         }
         if(threadId != -1 && numbers != null){
        	 toShowSession(String.valueOf(threadId), numbers);
		       }
    }


    /**
     * Removes the session database observer, clears the image cache and message list, and
     * unregisters the receiver. The presenter stays on the application only when the camera flag
     * is set; then every held object is dropped so nothing keeps the destroyed activity reachable.
     */
    @Override
    protected void onDestroy() {
    	AppLog.v(TAG, "onDestroy---");
        super.onDestroy();
        //注销对表的监听
        SessionManager.getInstance().unregisterSessionsDB(getApplicationContext());
        AsyncLoadFileUtil.getInstance().clearImageCache();
        messageListAdapter.getListmessage().clear();
        if (isFromCamro) {
        	AppLog.v("三星", "onDestroy---isFromCamro" + isFromCamro);
            isFromCamro = false;
        }else{
          FreeSMSApplication.getInstance().setSessionPresenter(null);
        }
        unregisterReceiver(messageContactReceiver);
        if(null != messageListAdapter){
          messageListAdapter.destroy();
        }
        if(null != searchAdapter){
          searchAdapter.destroy();
        }
        
        if (imageOnClickListener != null) {
            imageOnClickListener = null;
        }
        if (talkPresenter != null) {
            talkPresenter = null;
        }
        if (selectView != null) {
            selectView = null;
        }
        if (functions != null) {
            functions = null;
        }
        if (sendMethodWindow != null) {
            sendMethodWindow = null;
        }
        if (collectPresenter != null) {
            collectPresenter = null;
        }
        if (refreshLister != null) {
            refreshLister = null;
        }
        if (collectRefreshLister != null) {
            collectRefreshLister = null;
        }
        if (inputClick != null) {
            inputClick = null;
        }
        if (searchAdapter != null) {
            searchAdapter = null;
        }
        if (sessionListView != null) {
            sessionListView = null;
        }
        if (messageListAdapter != null) {
            messageListAdapter = null;
        }
        if (sessionClick != null) {
            sessionClick = null;
        }
        if (messageClick != null) {
            messageClick = null;
        }
        if (searchSessionClick != null) {
            searchSessionClick = null;
        }
        if (showAction != null) {
            showAction = null;
        }
        if (hideAction != null) {
            hideAction = null;
        }
        if (dialogEditClick != null) {
            dialogEditClick = null;
        }
        if (alertListAdapter != null) {
            alertListAdapter = null;
        }
        if (alertContactAdapter != null) {
            alertContactAdapter = null;
        }
        if (messageLongClick != null) {
            messageLongClick = null;
        }
        if (messageCollectClick != null) {
            messageCollectClick = null;
        }
        if (selectListener != null) {
            selectListener = null;
        }
        if (sessionLongClick != null) {
            sessionLongClick = null;
        }
        if(panelController != null){
            panelController = null;
        }
        if(searchResult != null){
            if(searchResult.size() > 0){
              searchResult.clear();
            }
            searchResult = null;
        }
        if(uploadListener != null){
            uploadListener = null;
        }
        if(picPopWin != null){
            picPopWin = null;
        }
        if(numbers != null){
            if(numbers.size() > 0){
                numbers.clear();
            }
          numbers = null;
        }
        if(editFocusLisener != null){
            editFocusLisener = null;
        }
        if(myScrolListener != null){
            myScrolListener = null;
        }
        if(collectItemListener != null){
            collectItemListener = null;
        }
        if(searchBack != null){
            searchBack = null;
        }
        if(messageClickListener != null){
            messageClickListener = null;
        }
        if(messageContactReceiver != null){
            messageContactReceiver = null;
        }
        if(sendMethodHandler != null){
            sendMethodHandler = null;
        }
        if(panel != null){
            panel = null;
        }
    }

    /**
     * Dismisses the picture chooser so its popup window does not outlive the paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (picPopWin != null) {
            picPopWin.dismiss();
        }
    }

    /**
     * Shows the first-use guide once: the flag in the "Common" preferences defaults to true and is
     * written false right after the guide appears, so later calls skip it. The sp field is
     * reassigned to those preferences.
     */
    private void initUseStudyView() {
        // 判断是否是第一次使用这个界面
        sp = getSharedPreferences("Common", MODE_PRIVATE);
        isFristUseContact = sp.getBoolean("isFristUseMessage", true);
        if (isFristUseContact) {
            if(isFirstUseSessionStudy == null){
            isFirstUseSessionStudy = (RelativeLayout) findViewById(R.id.first_use_message_list);}
            
            isFirstUseSessionStudy.setFocusable(true);
            isFirstUseSessionStudy.setClickable(true);
            isFirstUseSessionStudy.setVisibility(View.VISIBLE);
            isFirstUseSessionStudy.setBackgroundResource(R.drawable.use_messagelist);
            // 点击后隐藏引导界面
            isFirstUseSessionStudy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setVisibleShow();
                }
            });
            // 记录引导界面已显示过
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFristUseMessage", false);
            editor.commit();
        }

    }

}
