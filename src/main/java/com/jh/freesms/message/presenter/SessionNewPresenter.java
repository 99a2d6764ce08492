/*
 * Drives the SMS session list and the open conversation for an activity that must be a
 * SessionListView, turning data-layer callbacks into view updates and user actions into sends,
 * deletes and screen launches. The activity comes in through setActivity and a UI handler through
 * initHandler; initPresenter then builds the listener objects that the session manager, alarm
 * receiver, input-state presenter and download helper call back into. Callbacks are mostly turned
 * into android.os.Message objects posted to messageHandler, sessionTaskHandler, h or the external
 * handler. messageType, mItemFlag, currentSesssion and the static sendMethodState are the shared
 * state that decides which branch each callback and send takes.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.jh.common.download.DownloadListener;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;
import com.jh.freesms.message.activity.AttachMessageActivity;
import com.jh.freesms.message.activity.MessageAddContactActivity;
import com.jh.freesms.message.activity.MessageModelActivity;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.adapter.MessageListViewAdapter;
import com.jh.freesms.message.adapter.SessionListViewAdapter;
import com.jh.freesms.message.db.SessionDBHelper;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.InputStatueRequest;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.UserInputStateEnum;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.listener.OnLineOffLineListener;
import com.jh.freesms.message.listener.OnOperaterTimingMsgListener;
import com.jh.freesms.message.listener.OnOperatorSessionsListener;
import com.jh.freesms.message.listener.OnSendSmsListener;
import com.jh.freesms.message.listener.OnSmsDBListener;
import com.jh.freesms.message.listener.OnTimingMsgListener;
import com.jh.freesms.message.receiver.AlarmReceiver;
import com.jh.freesms.message.ui.activity.TimeSelectActivity;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.DownAndUpServerFile;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every view call casts mContext to SessionListView, so setActivity must receive that activity
 * before any other method runs; any other Activity makes those casts throw ClassCastException.
 */
public class SessionNewPresenter implements IPresenter {

    private static final String TAG = "SessionNewPresenter";
    /**
     * Chunk size for background enrichment of sessions: a list shorter than this goes to one
     * PlentifulSessionsTask, a longer one is split into chunks of this many for the thread pool.
     */
    private static final int num = 20;
    private Activity mContext;
    private Handler messageHandler;
    private Handler handler;
    private MessageCollectPresenter mCollectPresenter;
    private String mTemplateContent = "";
    private boolean mOnlineFlag = false;
    private List<Session> mSessionList = null;
    private OnOperatorSessionsListener onOpenratorSessionListener;
    private OnSmsDBListener onSmsDBListener;
    private OnSendSmsListener onSendListener;
    private OnLineOffLineListener onLineListener;
    private OnTimingMsgListener timingMsgListener;
    private OnInsertMessageListener onInsertMessageListener;
    /**
     * 0 while the session list is shown. switchDialogSession sets it; setListViewData only loads
     * when it is 0 and getSessionNameTask only sets the title when it is 1.
     */
    private int mItemFlag = 0;
    /**
     * List filter set by switchListItem: 0 and 2 show every session, 7 shows an empty list, and
     * any other value keeps only unread sessions when sessionTaskHandler delivers enriched data.
     */
    private int messageType = 0;
    private boolean isFromCamro = false;
    /**
     * Copy of the session shown in the conversation view, built by setCurrentSession, or null when
     * none is open. Many callbacks dereference it, so they rely on showSession having run first.
     */
    private Session currentSesssion = null;
    private ContactCardBean mCardBean;
    private Intent intent;
    private int mSearchType = 0;
    private String mDraft = null;
    private com.jh.freesms.message.framework.Message timingMessage = null;
    private com.jh.freesms.message.framework.Message draftMessage = null;
    private String mSearchTag = null;
    private boolean isfromPop = false;
    private Observer observer;
    private OnOperaterTimingMsgListener onOperateTimingMessage;
    private String telephoneNumber;
    /**
     * Static, so one send mode is shared by every presenter instance; it starts at -1. The send
     * methods branch on it, and setMessageSendMethod translates it into the manager's own code.
     */
    public static int sendMethodState = -1;
    private Session longClickSession;
    private com.jh.freesms.message.framework.Message longClickMessage;
    private String sessionName;
    private Handler sessionTaskHandler;
    /**
     * Receives one chunk of sessions from a pool worker, with the chunk's start offset in arg1,
     * and starts a PlentifulSessionsTask for it from this handler's thread instead of from the
     * worker.
     */
    private Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 异步处理 头像
            int zize = msg.arg1;
            List<Session> sessions = (List<Session>) msg.obj;
            PlentifulSessionsTask plentifulSessionsTask = new PlentifulSessionsTask(zize);
            plentifulSessionsTask.execute(sessions);
        }
    };
    private DownloadListener downLoadListener;

    /**
     * Both internal handlers are created here with Handler's no-argument constructor, which binds
     * them to the Looper of the constructing thread, so build the presenter on the thread that may
     * touch the view.
     */
    public SessionNewPresenter() {
        initSessionTaskHandler();
        initMessageHandler();
        downLoadListener = new DownloadListener() {

            // Registered in showSession; on a finished download the conversation view refreshes
            // its message UI. Progress and failure callbacks have empty bodies.
            @Override
            public void success(String articleUrl, String saveLocation) {
                // 图片下载成功更新界面
                ((SessionListView) mContext).updateMessageUI();
            }

            @Override
            public void setDownloadedSize(float i) {

            }

            @Override
            public void setDownAllSize(float mN) {

            }

            @Override
            public void failed(String srcUrl, Exception e) {

            }
        };

    }

    /**
     * 异步数据后刷新listview
     */
    public void initSessionTaskHandler() {
        // Receives enriched sessions from PlentifulSessionsTask.onPostExecute, with arg1 carrying
        // the chunk's offset in the full list, closes the progress bar and hands the data to the
        // view according to messageType.
        sessionTaskHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                List<Session> sessionList = (List<Session>) msg.obj;
                int zize = msg.arg1;
                ((SessionListView) mContext).closeProgressBar();
                // For types 0 and 2 the chunk goes to setDialgData1 together with its offset; with
                // 45 sessions this handler is reached three times with offsets 0, 20 and 40.
                if (messageType == 0 || messageType == 2) {
                    AppLog.v(TAG, "异步获取全部");
                    ((SessionListView) mContext).setDialgData1(sessionList, zize);
                } else if (messageType == 7) {
                    ((SessionListView) mContext).closeProgressBar();
                    List<Session> childSessionList = new ArrayList<Session>();
                    ((SessionListView) mContext).setDialgData(childSessionList);
                } else {
                    AppLog.v(TAG, "异步获取未读");
                    // Keeps only sessions whose isReaded is false; a chunk of three where only the
                    // second is unread yields a one-element list, and a fully read chunk yields an
                    // empty list that still replaces the view's data.
                    List<Session> tmpSession = new ArrayList<Session>();
                    for (Session mSesison : sessionList) {
                        if (mSesison.isReaded() == false) {
                            tmpSession.add(mSesison);
                        }
                    }
                    ((SessionListView) mContext).setDialgData(tmpSession);
                    ((SessionListView) mContext).closeProgressBar();
                }

            }

        };

    }

    /**
     * Linear scan of the view's current message list, stopping at the first message with the same
     * id; an empty list gives false.
     */
    public boolean isAddAgin(com.jh.freesms.message.framework.Message mMessage) {
        boolean isAgin = false;
        List<com.jh.freesms.message.framework.Message> mTemp = ((SessionListView) mContext).getListMessage();
        for (com.jh.freesms.message.framework.Message message : mTemp) {
            if (message.getId() == mMessage.getId()) {
                isAgin = true;
                break;
            }
        }

        return isAgin;
    }

    public void initMessageHandler() {
        // Dispatches the messages posted by the database listener in smsDBListener: what 1 adds
        // the single message carried in obj, 2 and 5 reload the whole list of currentSesssion, 4
        // refreshes updated messages. Other values are ignored.
        messageHandler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int state = ((SessionListView) mContext).getSessionViewState();
                switch (msg.what) {
                case 1:
                    com.jh.freesms.message.framework.Message mMessage = (com.jh.freesms.message.framework.Message) msg.obj;
                    ((SessionListView) mContext).addMessageItem(mMessage);
                    break;
                case 2:
                    List<com.jh.freesms.message.framework.Message> getMessage = currentSesssion
                            .getMessageList(mContext);
                    ((SessionListView) mContext).addAllMessage(getMessage);
                    break;
                case 4:
                    // Case 4 branches on the recipient count: a one-number conversation takes the
                    // updated messages straight from obj, a group reloads its entire list. Both
                    // happen only while the view reports state 3, and an empty number list does
                    // nothing.
                    if (currentSesssion.getNumberList().size() == 1) {
                        if (state == 3) {
                            List<com.jh.freesms.message.framework.Message> messagesCopy = (List<com.jh.freesms.message.framework.Message>) msg.obj;
                            ((SessionListView) mContext).updateMessage(messagesCopy);
                        }
                    } else if (currentSesssion.getNumberList().size() > 1) {
                        if (state == 3) {
                            List<com.jh.freesms.message.framework.Message> messages = currentSesssion
                                    .getMessageList(mContext);
                            ((SessionListView) mContext).addAllMessage(messages);
                        }
                    }
                    break;
                case 5:
                    List<com.jh.freesms.message.framework.Message> gettingMessage = currentSesssion
                            .getMessageList(mContext);
                    ((SessionListView) mContext).addAllMessage(gettingMessage);
                    break;

                default:
                    break;
                }

            }

        };

    }

    public void initTimingListener() {
        // Registered with AlarmReceiver in showSession. When a scheduled message is sent, the open
        // conversation is reloaded only if its numbers and the alarm's addresses are the same set.
        this.timingMsgListener = new OnTimingMsgListener() {

            @Override
            public void onTimingMsgNowSend(ArrayList<String> address, long systemDate) {
                AppLog.v(TAG, "定时，更新单人对话 ");
                int stateFlag = ((SessionListView) mContext).getSessionViewState();
                if (stateFlag == 3) {
                    AlarmReceiver.cancleNotifiaction();
                    List<String> numberList = getCurrentSession().getNumberList();
                    // Equal size plus containsAll accepts the same numbers in any order: [A, B]
                    // matches [B, A], while [A] does not match [A, B].
                    if (numberList.size() == address.size() && numberList.containsAll(address)) {
                        AppLog.v(TAG, "定时tttttt，更新单人对话 ");
                        List<com.jh.freesms.message.framework.Message> getMessage = currentSesssion
                                .getMessageList(mContext);
                        ((SessionListView) mContext).addAllMessage(getMessage);
                    }
                }
            }
        };
    }

    public void setIsFromPop(boolean id) {
    }

    public boolean getIsFromPop() {
        return isfromPop;
    }

    // 记录设置是否是拍照
    public void setIsFromCamro(boolean isCamro) {
        isFromCamro = isCamro;
    }

    public boolean getIsFromCamro() {
        return isFromCamro;
    }

    // 设置范本内容
    public void setTemplateContent(String content) {
        mTemplateContent = content;
    }

    // 获取范本内容
    public String getTemplateContent() {
        return mTemplateContent;
    }

    // 设置对方是否在线的标志
    public void setOnlineFlag(boolean onlineFlag) {
        mOnlineFlag = onlineFlag;
    }

    /**
     * 判断信息是否可以发送 统一用此方法
     * 
     * @return
     */
    public boolean isAbleSendSignTitle(String message) {
        // Removes every match of the title pattern, then of the sign pattern, both read from
        // string resources, and reports whether any text remains. A body made only of those
        // placeholders gives false, and so does an empty message.
        boolean abled = false;
        // 正则表达式匹配正文，去掉称谓和签名
        String regTitle = mContext.getString(R.string.regular_title);
        String regSign = mContext.getString(R.string.regular_sign);
        Pattern pat = Pattern.compile(regTitle, Pattern.CASE_INSENSITIVE);
        Matcher mat = pat.matcher(message);
        String temp = message;
        AppLog.v(TAG, "isAbleSendSignTitle" + temp);
        if (mat.find()) {
            temp = temp.replaceAll(regTitle, "");
            AppLog.v(TAG, "称谓替换" + temp);
        }
        // The sign pattern is applied to temp, the text already stripped of titles, so the two
        // removals run in sequence rather than on the original message.
        Pattern pat2 = Pattern.compile(regSign, Pattern.CASE_INSENSITIVE);
        Matcher mat2 = pat2.matcher(temp);
        if (mat2.find()) {
            temp = temp.replaceAll(regSign, "");
            AppLog.v(TAG, "署名替换" + temp);
        }
        if (!TextUtils.isEmpty(temp)) {
            abled = true;
        }
        return abled;
    }

    // 设置名片内容
    public void setCardBean(ContactCardBean mBean) {
        mCardBean = mBean;
    }

    // 获取名片内容
    public ContactCardBean getCardBean() {
        return mCardBean;
    }

    // 检查是否设置了名片内容
    public boolean checkCardInformation() {
        // True only when setCardBean stored a non-null card.
        boolean flag = false;
        if (mCardBean != null) {
            flag = true;
        }
        return flag;
    }

    // 检查是否有设置范本内容
    public boolean checkTemplateContent() {
        boolean flag = false;
        // TextUtils.isEmpty treats both null and "" as no template.
        if (!TextUtils.isEmpty(mTemplateContent)) {
            flag = true;
        }
        return flag;
    }

    // 设置查询的会话类型
    public void setSearchSessionType(int type) {
        mSearchType = type;
    }

    // 获取查询的会话类型
    public int getSearchType() {
        return mSearchType;
    }

    // 搜索会话
    public void showSearchSession(List<Session> sessionList) {
        ((SessionListView) mContext).showSearchSession(sessionList);
    }

    public void setActivity(Activity activity) {
        this.mContext = activity;
    }

    /**
     * Creates the collect presenter bound to the current activity and the listener that
     * SessionManager calls with loaded sessions and with delete results, so setActivity must have
     * been called before.
     */
    public void initSessionListener() {
        mCollectPresenter = new MessageCollectPresenter();
        mCollectPresenter.setCurrentActivity(mContext);
        onOpenratorSessionListener = new OnOperatorSessionsListener() {

            @Override
            public void onGetSessions(List<Session> sessionList, int result) {
                AppLog.v(TAG, "onGetSessions--messageType" + messageType);
                if (sessionList != null) {
                    // Only types 0 and 2 show the raw list at once; every type also passes through
                    // the enrichment below, and other types only get data when the enriched chunks
                    // arrive via sessionTaskHandler.
                    if (messageType == 0 || messageType == 2) {
                        ((SessionListView) mContext).setadapter();
                        ((SessionListView) mContext).setDialgData(sessionList);
                        // A zero-delay post on a Handler created here runs closeProgressBar on a
                        // later turn of this thread's message queue, after setDialgData has
                        // returned.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ((SessionListView) mContext).closeProgressBar();
                            }
                        }, 0);
                    }

                    // 如果有效会话呢少于每页显示的会话
                    int size = sessionList.size();
                    // Worked example with num 20: 19 sessions go to a single task with offset 0;
                    // 45 sessions give n = 2 full chunks at 0 and 20 plus a remainder chunk of
                    // indices 40 to 44; exactly 40 gives two chunks and no remainder.
                    if (size < num) {
                        PlentifulSessionsTask plentifulSessionsTask = new PlentifulSessionsTask(0);
                        plentifulSessionsTask.execute(sessionList);

                    } else {// 分批交给线程池处理
                        int n = (size / num);
                        for (int i = 0; i < n; i++) {
                            // Each pool runnable captures its own x, and reads sessionList later
                            // on a worker thread, so the list must not change while chunks are
                            // being copied.
                            final int x = i;
                            MsgSmsThreadPool.getGetMsgThreadPool().execute(new Runnable() {

                                @Override
                                public void run() {
                                    List<Session> mSessionsQueue = new ArrayList<Session>();

                                    for (int j = x * num; j < (x + 1) * num; j++) {
                                        mSessionsQueue.add(sessionList.get(j));
                                    }
                                    android.os.Message msg = new android.os.Message();
                                    // arg1 is the chunk's first index, carried through h and
                                    // PlentifulSessionsTask to sessionTaskHandler and then to
                                    // setDialgData1.
                                    msg.arg1 = x * num;
                                    msg.obj = mSessionsQueue;
                                    h.sendMessage(msg);

                                }
                            });
                        }

                        // The remainder chunk covers indices n * num up to size - 1 and is queued
                        // after the full chunks, but the pool decides which finishes first.
                        if (size - n * num > 0) {// 有余数
                            MsgSmsThreadPool.getGetMsgThreadPool().execute(new Runnable() {

                                @Override
                                public void run() {

                                    List<Session> mSessionsQueue = new ArrayList<Session>();
                                    for (int i = n * num; i < size; i++) {
                                        mSessionsQueue.add(sessionList.get(i));
                                    }
                                    android.os.Message msg = new android.os.Message();
                                    msg.arg1 = n * num;
                                    msg.obj = mSessionsQueue;
                                    h.sendMessage(msg);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onDeleteSession(int result) {
                // result 1 means success and makes the view remove its deleted sessions; any other
                // value shows a toast.
                if (result == 1) {
                    ((SessionListView) mContext).deleteDialogs();
                } else {
                    ToastUtil.showShort("删除失败");
                }
            }
        };

    }

    public void setSessionList(List<Session> sessionList) {
        this.mSessionList = sessionList;
    }

    /**
     * Builds the database listener and registers it with SessionManager for session changes;
     * showSession later registers the same object on a one-number conversation for message
     * changes.
     */
    public void smsDBListener() {
        onSmsDBListener = new OnSmsDBListener() {

            @Override
            public void onSmsSessionChangeListener() {
                int state = ((SessionListView) mContext).getSessionViewState();
                // Session changes reload the list only while the view reports state 0, and the
                // reload answers through onGetSessions.
                if (state == 0) {
                    AppLog.v(TAG, "registerSessionsDB更新会话");
                    updateSession();
                }
            }

            /**
             * 根据change_flag分发消息库的变化：1增加一条、2增加多条、3删除一条、4更新、5其他
             */
            @Override
            public void onSmsMessageChangeListener(int change_flag, List<com.jh.freesms.message.framework.Message> messages) {
                Log.e(TAG, "数据库结果监听。。。。");
                // messages.get(0) is read before the switch for every change type, so each
                // notification must carry at least one message or this throws
                // IndexOutOfBoundsException.
                Log.e(TAG, "联系人号码：" + messages.get(0).getAddress());
                com.jh.freesms.message.framework.Message message;
                int state = ((SessionListView) mContext).getSessionViewState();
                // Branches only post to messageHandler so the view is changed on that handler's
                // thread. Case 1 posts whatever the view state, cases 2 and 5 only in state 3,
                // case 3 posts nothing, and case 4 posts the whole list in obj.
                switch (change_flag) {
                case 1:
                    AppLog.v(TAG, "onSmsMessageChangeListener--单人对话增加一条");
                    message = messages.get(0);
                    android.os.Message msg = new android.os.Message();
                    msg.obj = message;
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                    break;
                case 2:
                    AppLog.v(TAG, "onSmsMessageChangeListener--单人对话增加多条");
                    if (state == 3) {
                        AppLog.v(TAG, "onSmsMessageChangeListener--单人对话增加多条+size" + messages.size());
                        for (int i = 0; i < messages.size(); i++) {
                            AppLog.v(TAG,
                                    "onSmsMessageChangeListener--单人对话增加多条+protocal" + messages.get(i).getProtocol());
                        }
                        msg = new android.os.Message();
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    }
                    break;
                case 3:
                    AppLog.v(TAG, "onSmsMessageChangeListener--单人对话删除一条");
                    break;
                case 4:
                    AppLog.v(TAG, "更新一条id:" + messages.get(0).getId());
                    AppLog.v(TAG, "更新后消息的状态" + messages.get(0).getType());
                    AppLog.v(TAG, "监听到更新的消息Ｐｒｏｔａｌ" + messages.get(0).getProtocol());
                    msg = new android.os.Message();
                    msg.obj = messages;
                    msg.what = 4;
                    messageHandler.sendMessage(msg);
                    AppLog.v(TAG, "onSmsMessageChangeListener--单人对话更新一条");
                    break;
                case 5:
                    AppLog.v(TAG, "其他变化");
                    if (state == 3) {
                        AppLog.v(TAG, "onSmsMessageChangeListener--单人对话增加多条+getMessageList");
                        msg = new android.os.Message();
                        msg.what = 5;
                        messageHandler.sendMessage(msg);
                    }
                    break;
                default:
                    break;
                }
                // After every change a non-empty string held by the Test singleton becomes the
                // navigation title, and it is then set to null so it is applied once; exceptions
                // here are printed and swallowed.
                try {
                    if (!TextUtils.isEmpty(Test.getInstance().getS())) {
                        ((SessionListView) mContext).getNavigationBar().setTitleOfNavigation(
                                Test.getInstance().getS());
                        Log.e(TAG, "发送完成后取出的联系人是：" + Test.getInstance().getS());

                    } else {
                        Log.e(TAG, "发送完成后取出的联系人是空");
                    }
                    Test.getInstance().setS(null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        };

        SessionManager.getInstance().registerSessionsDB(mContext, onSmsDBListener);
    }

    /**
     * When a group insert finishes while the view is in state 3, it posts what 13 to the handler
     * from initHandler, which must be set by then. The address list and group id are not read.
     */
    public void groupOperateListener() {
        onInsertMessageListener = new OnInsertMessageListener() {
            @Override
            public void OnInsertEnd(List<String> addressList, long groupId) { // 群发短信插入完成
                int state = ((SessionListView) mContext).getSessionViewState();
                if (state == 3) {
                    AppLog.v(TAG, "OnInsertEnd---getMessageList");
                    android.os.Message msg = new android.os.Message();
                    msg.what = 13;
                    handler.sendMessage(msg);
                }
            }

        };
    }

    /**
     * Builds every listener field; each call only assigns its field except smsDBListener, which
     * also registers with SessionManager, so the order among them does not matter.
     */
    public void initMessageListener() {
        initTimingListener();
        groupOperateListener();
        smsDBListener();
        sendResultListener();
        userInputState();
        initOnlineListner();
        initOperateTiming();
    }

    /**
     * 监听对方输入状态的改变
     */
    public void userInputState() {

        // Registered with UserInputPresenter in showSession and removed in
        // initStateShowAllMessage. For a one-number conversation, a state change from that number
        // posts what 3 for Enter and what 4 for any other state to the external handler; other
        // senders and group conversations are ignored.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof InputStatueRequest) {
                    InputStatueRequest isr = (InputStatueRequest) data;
                    String toPhone = isr.getFromPhone();
                    if (currentSesssion != null && currentSesssion.getNumberList().size() == 1) {
                        AppLog.d(TAG,
                                "toPhone=" + toPhone + "session number=" + currentSesssion.getNumberList().get(0));
                        if (toPhone.equals(currentSesssion.getNumberList().get(0))) {
                            AppLog.v(TAG, "对方的当前状态：" + isr.getState());
                            android.os.Message msge = new android.os.Message();
                            if (isr.getState() == UserInputStateEnum.Enter) {
                                msge.what = 3;
                            } else {
                                msge.what = 4;
                            }
                            handler.sendMessage(msge);
                        }

                    }
                }
            }
        };

    }

    /**
     * 监听信息发送结果
     */
    public void sendResultListener() {
        onSendListener = new OnSendSmsListener() {

            @Override
            public void onSendSmsResult(String[] address, int result) {
            }

            // result 1 is success and reloads only for a send to more than one address while in
            // state 3. result 2 toasts send_no_gold and reloads only for a group conversation in
            // state 3. Any other result toasts send_fail and reloads in state 3 whatever the
            // recipient count.
            @Override
            public void onSendSmsResult(String[] address, String session, int result) {
                Log.e(TAG, "发送结果监听。。。。");
                for (String string : address) {
                    Log.e(TAG, "号码：" + string);
                }
                int state = ((SessionListView) mContext).getSessionViewState();
                if (result == 1) {
                    if (address.length > 1 && state == 3) { // 群发，如果当前在单人对话界面，发送成功之后请求一次数据
                        AppLog.v(TAG, "OnInsertEnd---onSendSmsResult");
                        List<com.jh.freesms.message.framework.Message> messageMany = currentSesssion
                                .getMessageList(mContext);
                        ((SessionListView) mContext).addAllMessage(messageMany);
                    }
                } else if (result == 2) {
                    ToastUtil.showShort(mContext.getString(R.string.send_no_gold));
                    if (currentSesssion.getNumberList() != null && currentSesssion.getNumberList().size() > 1) {
                        if (state == 3) {
                            List<com.jh.freesms.message.framework.Message> messageMany = currentSesssion
                                    .getMessageList(mContext);
                            ((SessionListView) mContext).addAllMessage(messageMany);
                        }
                    }
                } else {
                    ToastUtil.showShort(mContext.getString(R.string.send_fail));
                    if (state == 3) {
                        List<com.jh.freesms.message.framework.Message> messageMany = currentSesssion
                                .getMessageList(mContext);
                        ((SessionListView) mContext).addAllMessage(messageMany);
                    }
                }
                // Same one-shot title handling as in the database listener: a pending string from
                // the Test singleton becomes the title and is then cleared.
                try {
                    if (!TextUtils.isEmpty(Test.getInstance().getS())) {
                        ((SessionListView) mContext).getNavigationBar().setTitleOfNavigation(
                                Test.getInstance().getS());
                        Log.e(TAG, "发送完成后取出的联系人是：" + Test.getInstance().getS());

                    } else {
                        Log.e(TAG, "发送完成后取出的联系人是空");
                    }
                    Test.getInstance().setS(null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSendTimingSmsResult(String[] address, String session, int result) {
            }
        };

    }

    public void initPresenter() {
        initSessionListener();
        initMessageListener();
    }

    /**
     * Per the logs, effect 2 deletes a scheduled message, 4 sends it now and 3 updates it. On
     * success the stored timingMessage is removed from the view, and for 4 and 3 added back
     * through addUiMessage; failure only toasts, and other effect values do nothing.
     */
    public void initOperateTiming() {
        onOperateTimingMessage = new OnOperaterTimingMsgListener() {

            @Override
            public void onoperaterMsgResult(int effect, long taskId, int result) {
                AppLog.v(TAG, "定时回调action:" + effect + "结果reultFlag：" + result);
                // getTimingMessage returns whatever setTimingMessage stored last, so it must hold
                // the message passed to oPerateTmingMessage before this callback arrives.
                if (effect == 2 && result == 1) {
                    com.jh.freesms.message.framework.Message deleteMessage = getTimingMessage();
                    deleteUiMessage(deleteMessage);
                    ToastUtil.showShort(mContext.getString(R.string.remind_delete_timing_sucess));
                    AppLog.v(TAG, "删除定时成功");
                } else if (effect == 2 && result != 1) {
                    ToastUtil.showShort(mContext.getString(R.string.remind_delete_timing_fail));
                    AppLog.v(TAG, "删除定时失败");
                } else if (effect == 4 && result == 1) {
                    com.jh.freesms.message.framework.Message deleteMessage = getTimingMessage();
                    deleteUiMessage(deleteMessage);
                    addUiMessage(deleteMessage);
                    ToastUtil.showShort(mContext.getString(R.string.now_send_sucess));
                    AppLog.v(TAG, "立即发送成功");
                } else if (effect == 4 && result != 1) {
                    ToastUtil.showShort(mContext.getString(R.string.now_send_fail));
                    AppLog.v(TAG, "立即发送失败");
                } else if (effect == 3 && result == 1) {
                    com.jh.freesms.message.framework.Message deleteMessage = getTimingMessage();
                    deleteUiMessage(deleteMessage);
                    addUiMessage(deleteMessage);
                    ToastUtil.showShort(mContext.getString(R.string.remind_timing_update_sucess));
                    AppLog.v(TAG, "更新定时成功");
                } else if (effect == 3 && result != 1) {
                    ToastUtil.showShort(mContext.getString(R.string.remind_timing_update_fail));
                    AppLog.v(TAG, "更新定时失败");
                }
            }
        };
    }

    /**
     * 单人对话中，如果对方上线 监听状态改变进行响应
     */
    public void initOnlineListner() {

        // Posts what 5 only when the conversation has exactly one number, the event's address
        // equals it and onlineFlag is true; a group or any other event posts what 6. A null or
        // empty number list still sends the message with what 0, and with no current session
        // nothing is sent.
        onLineListener = new OnLineOffLineListener() {

            @Override
            public void onLineOffLineResult(String address, boolean onlineFlag) {

                android.os.Message msge = new android.os.Message();

                if (currentSesssion != null) {
                    if (currentSesssion.getNumberList() != null && currentSesssion.getNumberList().size() > 1) {
                        msge.what = 6;
                    } else if (currentSesssion.getNumberList() != null && currentSesssion.getNumberList().size() == 1) {
                        if (address.equals(currentSesssion.getNumberList().get(0)) && onlineFlag) {
                            msge.what = 5;
                        } else {
                            msge.what = 6;
                        }
                    }
                    handler.sendMessage(msge);
                }

            }
        };
    }

    /**
     * Handler that receives what 3 and 4 (input state), 5 and 6 (online state) and 13 (group
     * insert finished); set it before showSession registers the listeners that post to it.
     */
    public void initHandler(Handler handler) {
        this.handler = handler;
    }

    // 草稿箱标记
    public void setDraftContent(String content) {
        mDraft = content;
    }

    // 查询标记
    public void setSearchTag(String tag) {
        mSearchTag = tag;
    }

    // 查询标记
    public String getSearchTag() {
        return mSearchTag;
    }

    // 获取草稿箱标记
    public String getDraftContent() {
        return mDraft;
    }

    public void setSendMethodState(int sendMethodState) {
        // Writes the static field, so the change is seen by every presenter instance and by the
        // send methods below.
        SessionNewPresenter.sendMethodState = sendMethodState;
    }

    public int getSendMethodState() {
        return SessionNewPresenter.sendMethodState;
    }

    public void setLongClickMessage(com.jh.freesms.message.framework.Message longClickMessage) {
        this.longClickMessage = longClickMessage;
    }

    public com.jh.freesms.message.framework.Message getLongClickMessage() {
        return longClickMessage;
    }

    public void setLongClickSession(Session session) {
        this.longClickSession = session;
    }

    public Session getLongClickSession() {
        return longClickSession;
    }

    // 跳转到附件短信
    public void toAttachMessage(String link) {
        // intent is a shared field overwritten by each launch, so only the most recent intent is
        // kept.
        intent = new Intent(mContext, AttachMessageActivity.class);
        intent.putExtra("ATTACH_URL_KEY", link);
        mContext.startActivity(intent);
    }

    public void setSessionViewType(int flag) {
        // Only flag 0 launches SessionListView; any other value does nothing.
        if (flag == 0) {
            intent = new Intent(mContext, SessionListView.class);
            mContext.startActivity(intent);
        }
    }

    public void setDraftMessage(com.jh.freesms.message.framework.Message message) {
        this.draftMessage = message;
    }

    public com.jh.freesms.message.framework.Message getDarftMessage() {
        return draftMessage;
    }

    public void updateSession() {
        // Reloads all sessions; results arrive through onGetSessions in initSessionListener.
        SessionManager.getInstance().getSessionList(mContext, onOpenratorSessionListener);
    }

    public void setListViewData() {
        // Loads only while the list is shown (mItemFlag 0). Types 0, 1 and 2 make the same call
        // and differ only in how onGetSessions and sessionTaskHandler filter; any other type loads
        // nothing.
        if (mItemFlag == 0) {
            switch (messageType) {
            case 0:
                AppLog.v(TAG, "获取全部会话");
                SessionManager.getInstance().getSessionList(mContext, onOpenratorSessionListener);
                break;
            case 1:
                AppLog.v(TAG, "获取未读");
                SessionManager.getInstance().getSessionList(mContext, onOpenratorSessionListener);
                break;
            case 2:
                SessionManager.getInstance().getSessionList(mContext, onOpenratorSessionListener);
                break;
            }
        }
    }

    @Override
    public void performCommand(Activity activity, int command) {
        // Command 2 closes the activity, 3 opens MessageModelActivity in state "1", 4 shows the
        // collect view, 9 opens MessageAddContactActivity, 10 dials telephoneNumber, 6 opens
        // SelectContactCardActivity and 11 opens it with telephoneNumber under update_contact.
        // Other commands do nothing.
        switch (command) {
        case 2:
            activity.finish();
            break;
        case 3:
            intent = new Intent(activity, MessageModelActivity.class);
            intent.putExtra("messagemodelstate", "1");
            activity.startActivity(intent);
            break;
        case 4:
            Log.e(TAG, "点击进入收藏界面");
            ((SessionListView) activity).showCollectView();
            break;
        case 9:

            intent = new Intent(activity, MessageAddContactActivity.class);
            activity.startActivity(intent);

            break;
        case 10:
            // ACTION_CALL places the call directly rather than opening the dialer and needs the
            // CALL_PHONE permission; the number comes from setTelePhoneNumber.
            Intent it_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephoneNumber));
            activity.startActivity(it_call);
            break;
        case 6:
            intent = new Intent(activity, SelectContactCardActivity.class);
            activity.startActivity(intent);
            break;

        case 11:
            Intent it_update = new Intent(activity, SelectContactCardActivity.class);
            it_update.putExtra("update_contact", telephoneNumber);
            activity.startActivity(it_update);
            break;
        }
    }

    // 跳转到范本
    public void fromPopToModel() {
        intent = new Intent(mContext, MessageModelActivity.class);
        intent.putExtra("messagemodelstate", "comingpop");
        mContext.startActivity(intent);
    }

    // 定时发送选择时间
    public void popTimerView(long currTime) {
        intent = new Intent(mContext, TimeSelectActivity.class);
        intent.putExtra("INIT_TIME_STAMP", currTime);
        // Request code 100 lets the activity recognise the time picker's answer in
        // onActivityResult.
        mContext.startActivityForResult(intent, 100);
    }

    public void setTelePhoneNumber(String number) {
        this.telephoneNumber = number;
    }

    public void deleteLongClickDialog() {
        // Deletes the long-pressed session in storage, with the outcome reported to
        // onDeleteSession, and removes it from the view at once without waiting for that outcome.
        String[] Ids = { longClickSession.getSessionID() };
        SessionManager.getInstance().deleteSessionById(mContext, Ids, onOpenratorSessionListener);
        ((SessionListView) mContext).deleteLongClickDialog();
    }

    public void deletLongClickMessage() {
        List<com.jh.freesms.message.framework.Message> deleteList = new ArrayList<com.jh.freesms.message.framework.Message>();
        deleteList.add(longClickMessage);
        currentSesssion.deleteMessages(mContext, deleteList);
        ((SessionListView) mContext).deleteMessage(longClickMessage);
    }

    public void deleteDialogs() {
        // Ids come from the adapter's static selection list, so the sessions selected in the list
        // are the ones deleted; an empty selection still calls deleteSessionById with an empty
        // array.
        int size = SessionListViewAdapter.isSelectedDialog.size();
        String[] Ids = new String[size];
        for (int i = 0; i < size; i++) {
            Ids[i] = SessionListViewAdapter.isSelectedDialog.get(i).getSessionID();
        }
        AppLog.v("deleteDialogs()------", "" + Ids.length);
        SessionManager.getInstance().deleteSessionById(mContext, Ids, onOpenratorSessionListener);
        ((SessionListView) mContext).deleteDialogs();
    }

    public void deleteMessages() {
        // Uses the adapter's static message selection for the storage delete, then lets the view
        // remove the same selection.
        currentSesssion.deleteMessages(mContext, MessageListViewAdapter.isSelectedMessage);
        ((SessionListView) mContext).deleteMessages();
    }

    public void deleteUiMessage(com.jh.freesms.message.framework.Message deleteMessage) {
        ((SessionListView) mContext).deleteMessage(deleteMessage);
    }

    public void addUiMessage(com.jh.freesms.message.framework.Message message) {
        ((SessionListView) mContext).addUiMessage(message);
    }

    public void deleteDialogs(List<Session> sessionList) {
        ((SessionListView) mContext).deleteDialogs(sessionList);
        int size = sessionList.size();
        String[] Ids = new String[size];
        for (int i = 0; i < size; i++) {
            Ids[i] = sessionList.get(i).getSessionID();
        }
        SessionManager.getInstance().deleteSessionById(mContext, Ids, onOpenratorSessionListener);

    }

    /**
     * View first, then storage, then the caller's list is cleared, so the caller gets it back
     * empty.
     */
    public void deleteMessages(List<com.jh.freesms.message.framework.Message> messageList) {
        ((SessionListView) mContext).deleteMessages(messageList);
        currentSesssion.deleteMessages(mContext, messageList);
        messageList.clear();
    }

    public void deleteSendFialMessages(final List<com.jh.freesms.message.framework.Message> messageList) {
        ((SessionListView) mContext).deleteMessages(messageList);
        // The storage delete runs two seconds after the view update, through the application
        // context; it reads currentSesssion only when it fires, so switching conversations within
        // those two seconds changes which session performs it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                currentSesssion.deleteMessages(mContext.getApplicationContext(), messageList);
            }
        }, 2000);
    }

    public void selectAllMessages() {
        ((SessionListView) mContext).selectAllMessages();
    }

    public void selectAllDialogs() {
        ((SessionListView) mContext).selectAllDialogs();
    }

    public void showFunctionDialog() {
        ((SessionListView) mContext).showFunctionDialog();
    }

    public void showCollectDialog() {
        ((SessionListView) mContext).showCollectDialog();
    }

    public void showTransferView() {
        ((SessionListView) mContext).showTransferView();
    }

    public void switchListItem(int flag) {
        this.messageType = flag;
    }

    public int getMessageType() {
        return messageType;
    }

    public void showSessionDialog() {
        ((SessionListView) mContext).showSessionDialog();
    }

    public void dismissDialog() {
        ((SessionListView) mContext).dismissDialog();
    }

    public void editDialogs() {
        ((SessionListView) mContext).editDialogs();
    }

    public void showUnreadMessage() {
        ((SessionListView) mContext).showUnreadMessage();
    }

    /**
     * Leaves selection mode by resetting messageType to 0 and redisplaying all sessions along the
     * not-from-pop-menu path.
     */
    public void cancelSelectDialog() {
        switchListItem(0);
        showAllMessage(false);
    }

    /**
     * Stores a new Session holding the given one's field values instead of the given object; the
     * number list is set to the object getNumberList returns. Null clears the current session.
     */
    public void setCurrentSession(Session session) {

        if (session != null) {
            currentSesssion = new Session();
            currentSesssion.setCallType(session.getCallType());
            currentSesssion.setContactId(session.getContactId());
            currentSesssion.setDate(session.getDate());
            currentSesssion.setDraft(session.isDraft());

            // Reads the first number only for logging, but a non-null session must still have a
            // non-empty number list.
            AppLog.v(TAG, "保存的号码：" + session.getNumberList().get(0));
            currentSesssion.setNumberList(session.getNumberList());
            currentSesssion.setMessageSum(session.getMessageSum());
            currentSesssion.setReaded(session.isReaded());
            currentSesssion.setRead(session.getRead());
            currentSesssion.setSessionBody(session.getSessionBody());
            currentSesssion.setSessionID(session.getSessionID());
            currentSesssion.setSessionName(session.getSessionName());
            currentSesssion.setSmsSession(session.isSmsSession());
        } else {
            currentSesssion = null;
        }
    }

    /**
     * Teardown on leaving a conversation: marks it read, stops online and input-state
     * notifications, and for a one-number conversation, when logged in, sends Close from the
     * user's number to the other party.
     */
    public void initStateShowAllMessage() {
        if (currentSesssion != null) {
            currentSesssion.updateSmsDBsetSmsReadedByThreadId(mContext, currentSesssion.getSessionID()); // 更新会话为已读
        }
        AppLog.v("PERFSession", "1");
        SessionManager.getInstance().unregisterFriendOnLineOffLine();
        UserInputPresenter.getInstance().unregisterInputStatueChangeObserver(observer);
        AppLog.v("PERFSession", "2");
        if (currentSesssion != null && currentSesssion.getNumberList().size() == 1) {
            if (MsgLoginPresenter.isLoginSuccess()) {
                String formPhone = MsgLoginPresenter.getUserName();
                UserInputPresenter.getInstance().sendInputStausToNetService(UserInputStateEnum.Close, formPhone,
                        currentSesssion.getNumberList().get(0));
            }
        }
    }

    /**
     * Returns to the session list. Coming from elsewhere than the pop menu with type 0, a
     * non-empty cached list and no database change, the cached sessions are shown as they are and
     * the progress bar closed; otherwise contact data is reset and the view reloads.
     */
    public void showAllMessage(boolean forPopMenu2) {
        ((SessionListView) mContext).showProgressBar();
        AlarmReceiver.unregisterTimingMsgListener();
        initStateShowAllMessage();
        List<Session> showAllMessage = ((SessionListView) mContext).getSessionList(); // 获取全部的会话
        AppLog.v(TAG, "setListView------showAllMessage.size" + showAllMessage.size());
        AppLog.v(
                TAG,
                "setListView------SmsDBMonator.getInstance(FreeSMSApplication.getInstance()).isSessionsChange()"
                        + SmsDBMonator.getInstance(FreeSMSApplication.getInstance()).isSessionsChange());
        AppLog.v(TAG, "消息类型：" + messageType);
        // From the pop menu, or with any type other than 0, the type is reset to 0 and the view
        // reloads without the cache test.
        if (!forPopMenu2) {
            if (messageType == 0) {
                if (!SmsDBMonator.getInstance(FreeSMSApplication.getInstance()).isSessionsChange()
                        && showAllMessage.size() != 0) {
                    ((SessionListView) mContext).showAllMessageNoChange(showAllMessage);
                    ((SessionListView) mContext).closeProgressBar();
                } else {// 如果数据库有更新，重新加载数据所有数据，
                    resetContactInformation(showAllMessage);
                    ((SessionListView) mContext).showAllMessage();
                }
            } else {
                switchListItem(0);
                ((SessionListView) mContext).showAllMessage();
            }
        } else {
            switchListItem(0);
            ((SessionListView) mContext).showAllMessage();
        }
    }

    /**
     * Clears contact id and session name on every cached session before the view reloads its list.
     */
    public void resetContactInformation(List<Session> showAllMessage) {
        for (Session session : showAllMessage) {
            session.setContactId(null);
            session.setSessionName("");
        }
    }

    public void cancelSelectSession() {
        // Reopens the current conversation with the stored name; showSession copies
        // currentSesssion into a new instance again.
        showSession(sessionName, currentSesssion);
    }

    public Session getCurrentSession() {
        return currentSesssion;
    }

    public String getCurrentSessionName() {
        return sessionName;
    }

    /**
     * Opens a conversation: stores a copy as current, registers timing, send, online, download and
     * input-state listeners, marks the session read, announces Open to the other party for
     * one-number conversations, registers the matching database listener and shows its messages.
     * The listeners come from initPresenter, which must run first.
     */
    public void showSession(String sessionName, Session session) {
        AlarmReceiver.cancleNotifiaction();
        ((SessionListView) mContext).closeProgressBar();
        AppLog.v("PERF", "6");
        setCurrentSession(session);
        AlarmReceiver.registerTimingMsgListener(timingMsgListener);
        SessionManager.getInstance().setOnSendSmsListener(onSendListener);
        // Read marking is done on the caller's session object, while later callbacks work on the
        // stored copy.
        if (!session.isReaded()) { // 更新为已读
            session.updateSmsDBsetSmsReadedByThreadId(mContext, session.getSessionID());
        }
        AppLog.v(TAG, "保存当前的session保存的session号码：" + session.getNumberList().get(0));
        SessionManager.getInstance().registerFriendOnLineOffLine(onLineListener);
        DownAndUpServerFile.getInstance().registerDownListener(downLoadListener);
        AppLog.v("PERF", "7");
        UserInputPresenter.getInstance().registerInputStatueChangeObserver(observer);
        AppLog.v("PERF", "8");
        int size = session.getNumberList().size();
        if (size == 1) {
            if (MsgLoginPresenter.isLoginSuccess()) {
                String formPhone = MsgLoginPresenter.getUserName();
                UserInputPresenter
                        .getInstance()
                        .sendInputStausToNetService(UserInputStateEnum.Open, formPhone,
                                session.getNumberList().get(0));
            }
        }
        AppLog.v("PERF", "9");
        this.sessionName = sessionName;

        // A one-number conversation listens to its own message changes; a group instead listens
        // for the end of group inserts, which leads to what 13 on the external handler. An empty
        // number list registers neither.
        if (session.getNumberList() != null && session.getNumberList().size() == 1) {
            AppLog.v(TAG, "注册单聊监听");
            session.registerMessagesDBListener(mContext, onSmsDBListener);
        } else if (session.getNumberList() != null && session.getNumberList().size() > 1) {
            AppLog.v(TAG, "注册群发监听");
            SessionManager.getInstance().registerInsertMessagesListener(onInsertMessageListener);
        }
        AppLog.v("PERF", "10");
        AppLog.v(TAG, "进入单聊getMessageList");

        List<com.jh.freesms.message.framework.Message> messageList = session.getMessageList(mContext);
        AppLog.v("PERF", "11");
        AppLog.v(TAG, "单人对话条数:" + messageList.size());
        ((SessionListView) mContext).showSession(sessionName, messageList);
        AppLog.v("PERF", "12");
    }

    /**
     * Builds a comma-separated title from at most the first 11 numbers, using the contact name
     * when ContactBook knows the number and the raw number otherwise; numbers [A, B] with A saved
     * as N give "N,B". It is posted to a Handler on the calling thread, so it runs later on that
     * thread, and only sets the title when mItemFlag is 1.
     */
    public void getSessionNameTask(final List<com.jh.freesms.message.framework.Message> mMessageList) {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                String mSessionName = null;

                ContactBook contactBookTemp = ContactBook.getInstance();
                int length = currentSesssion.getNumberList().size();
                if (length >= 11) {
                    length = 11;
                }

                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < length; i++) {

                    if (contactBookTemp.getContactByPhone(currentSesssion.getNumberList().get(i)) == null) {
                        buffer.append(currentSesssion.getNumberList().get(i));
                        if (i != currentSesssion.getNumberList().size() - 1) {
                            buffer.append(",");
                        }
                    } else {
                        ContactShowEntity mConBean = contactBookTemp.getContactByPhone(currentSesssion.getNumberList()
                                .get(i));
                        buffer.append(mConBean.getName());
                        if (i != currentSesssion.getNumberList().size() - 1) {
                            buffer.append(",");
                        }

                    }
                }
                mSessionName = buffer.toString();
                if (mItemFlag == 1) {
                    ((SessionListView) mContext).setChatUnEditNavigation(mSessionName);
                }
            }
        });
    }

    public void cancleSelectAllMessage() {
        ((SessionListView) mContext).cancleSelectAllMessage();
    }

    public void cancleSelectAllDialogs() {
        ((SessionListView) mContext).cancleSelectAllDialogs();
    }

    public void editSession() {
        ((SessionListView) mContext).editSession();
    }

    public void showDialog(int type) {
        ((SessionListView) mContext).showDialog(type);
        ((SessionListView) mContext).setSelectState(type, false);
    }

    public void showPopMenu() {
        ((SessionListView) mContext).showPopMorePanel(false);
    }

    public void dismissPopMenu() {
        ((SessionListView) mContext).closePopMorePanel(true);
    }

    public void showSoundSendMethod() {
        ((SessionListView) mContext).showSoundSend();
    }

    public void showTextSendMethod() {
        ((SessionListView) mContext).setSessionControlBar();
    }

    public void showMessageSendMethod() {
        ((SessionListView) mContext).showMessageSendMethod();
    }

    public void switchDialogSession(int flag) {

        // Switching to 0, the list, unregisters the database listener of a one-number conversation
        // or the group insert listener; other values only store the flag.
        this.mItemFlag = flag; // 判断是否是单人对话，如果不是去掉监听
        // 监听注销
        if (mItemFlag == 0 && currentSesssion != null) {
            if (currentSesssion.getNumberList() != null && currentSesssion.getNumberList().size() == 1) {
                currentSesssion.unregisterMessagesDBListener(mContext);
            } else if (currentSesssion.getNumberList() != null && currentSesssion.getNumberList().size() > 1) {
                SessionManager.getInstance().unregisterInsertMessagesListener(onInsertMessageListener);
            }
        }
    }

    public int getSessionType() {
        return mItemFlag;
    }

    public void setMessageSendMethod() {

        // Translates the UI mode into the manager's code: 0 gives 1, 1 gives 3, 2 gives 2, and any
        // other value, including the initial -1, gives 3.
        switch (SessionNewPresenter.sendMethodState) {
        case 0: // 通用发送
            SessionManager.getInstance().setSendMethod(mContext, 1);
            break;

        case 1:// 个性发送
            SessionManager.getInstance().setSendMethod(mContext, 3);
            break;

        case 2:// 标准发送
            SessionManager.getInstance().setSendMethod(mContext, 2);
            break;
        default:
            SessionManager.getInstance().setSendMethod(mContext, 3);
            break;
        }
    }

    /**
     * Mode 0 needs a ready SIM card and a mobile connection; every other mode needs flight mode
     * off and a working network. Each failed check shows one toast and the result stays false.
     */
    public boolean isSendAbleOrNot() {
        boolean flag = false;
        if (sendMethodState == 0) { // 通用
            if (NetWorkUtils.isSimCardStateOK(mContext)) { // 有SIM卡
                if (NetWorkUtils.isMobileConnected()) {
                    flag = true;
                } else {
                    ToastUtil.showShort(mContext.getString(R.string.mobile_is_notconnect));
                }

            } else {// 没有SIM卡
                ToastUtil.showShort(mContext.getString(R.string.warning_no_sim));
            }
        } else { // 标准和个性：飞行模式、网络是否正常
            if (NetWorkUtils.checkFlyMode(mContext)) {
                ToastUtil.showShort(mContext.getString(R.string.warning_fly_moble_unable_send));
            } else if (!NetWorkUtils.checkNetworkAvailable()) {
                ToastUtil.showShort(mContext.getString(R.string.warning_network_offline));
            } else {
                flag = true;
            }
        }
        return flag;
    }

    public void insertContactTitle(EditText editText) {
        ((SessionListView) mContext).insertContactTitle(editText);
    }

    public void insertUserSign(EditText editText) {
        ((SessionListView) mContext).insertUserSign(editText);
    }

    public void showExpressionDialog() {

    }

    public void insertExpression() {

    }

    @Override
    public void performNotify(int type, String action) {

    }

    @Override
    public void linkPresenter(IPresenter presenter, int type) {

        switch (type) {
        case 0: // 跳联系人界面
            SelectedContactPresenter contactPresenter = (SelectedContactPresenter) presenter;
            int size = contactPresenter.getTransferMessage().size();
            Log.e(TAG, "linkPresenter~~~~~~~~~" + size);
            Intent intent = new Intent(mContext, SelectContactActivity.class);
            intent.putExtra("forwardMessageActivity", 1);
            mContext.startActivity(intent);
            break;
        }
    }

    @Override
    public void linkActivity(Activity activity, int type) {

    }

    /**
     * Checks in order: logged in, otherwise the login screen is opened; network available; message
     * center service running, otherwise it is started. Only when all three pass is true returned,
     * so a caller gets false even though login or the service was just started.
     */
    public boolean isSendAble() {
        boolean flag = false;
        boolean islogin = MsgLoginPresenter.isLoginSuccess();
        if (!islogin) {
            MsgLoginPresenter.startLoginActivity(mContext);
        } else {
            AppLog.v(TAG, "用户已登录");
            // 已登陆
            // 1：进入界面时用改变量判断用户是否在线
            Constants.LOGIN_FLAG = true;
            // 2.判断网络状况
            if (!NetWorkUtils.checkNetworkAvailable()) {
                ToastUtil.showShort(mContext.getString(R.string.warning_network_offline));
            } else if (!MsgLoginPresenter.isMessageCenterRunning()) { // 3.判断后台服务状况
                ToastUtil.showShort(mContext.getString(R.string.warning_user_offline));
                MsgLoginPresenter.startMsgCenterService(mContext);
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 群发短信
     * 
     * @param phones
     * @param content
     * @return
     */
    public boolean sendGroupMessages(String[] phones, String content) {

        // Protocol follows the mode: 1 sends 31, 2 sends 21, any other sends 11. Modes 1 and 2
        // pass isSendAble first; other modes send with no check. The message date is the current
        // time.
        boolean res = false;
        long date = System.currentTimeMillis();
        if (sendMethodState == 1) { // 个性
            if (isSendAble()) {
                res = SessionManager.getInstance().sendMessage(mContext, phones, content, date, 31,
                        onSendListener);
            }
        } else if (sendMethodState == 2) { // 标准
            if (isSendAble()) {
                res = SessionManager.getInstance().sendMessage(mContext, phones, content, date, 21,
                        onSendListener);
            }
        } else {
            res = SessionManager.getInstance().sendMessage(mContext, phones, content, date, 11,
                    onSendListener);
        }

        return res;
    }

    public void setTimingMessage(com.jh.freesms.message.framework.Message timingMessage) {
        this.timingMessage = timingMessage;
    }

    public com.jh.freesms.message.framework.Message getTimingMessage() {
        return timingMessage;
    }

    public void oPerateTmingMessage(com.jh.freesms.message.framework.Message message, int action) {
        SessionManager.getInstance().oPerateTmingMessage(message, action, onOperateTimingMessage);
    }

    /**
     * 发送定时消息
     * 
     * @param num
     * @param body
     * @param timingDate
     * @return
     */
    public boolean sendTimingMessage(String[] num, String body, long timingDate) {
        boolean res = false;
        // Always protocol 32 with timingDate as the message date, whatever the send mode; num[0]
        // is logged, so num needs at least one element.
        if (isSendAble()) {
            AppLog.v(TAG, "发送定时前的电话：" + num[0]);
            res = SessionManager.getInstance().sendMessage(mContext, num, body, timingDate, 32,
                    onSendListener);
        }
        return res;
    }

    /**
     * 发送群定时消息,带称谓。签名、
     * 
     * @param phones
     * @param PlaceholderList
     * @param body
     * @param date
     * @param protocal
     * @return
     */
    public boolean sendGroupSignTitleTiming(String[] phones,
            DictionaryMap<String, List<KeyValuePair<String, String>>> PlaceholderList, String body, long date,
            int protocal) {
        boolean result = false;
        if (isSendAble()) {
            result = SessionManager.getInstance().sendMessage(mContext, phones, PlaceholderList, body, date, protocal,
                    onSendListener);
        }
        return result;
    }

    // 个性范本，单发定时，需替换称谓、签名
    public boolean sendSingleTimingSignAndTitle(String[] address, String body, long date) {
        boolean result = false;
        // Only the first sign/nickname entry is read, so the list must be non-empty. Each
        // placeholder is replaced by the nickname or signature, or removed when that value is
        // empty; replaceAll treats $ and backslash in a name as group references and escapes.
        List<String> contactId = getCurrentSession().getContactId();
        List<SignAndNickEntity> signOrNickLists = ContactBook.getInstance().getSignOrNickLists(mContext, contactId);
        String temp = body;
        // 称谓
        if (TextUtils.isEmpty(signOrNickLists.get(0).getNickName())) {
            temp = temp.replaceAll(mContext.getString(R.string.regular_title), "");
        } else {
            temp = temp.replaceAll(mContext.getString(R.string.regular_title), signOrNickLists.get(0).getNickName());
        }
        // 签名
        if (TextUtils.isEmpty(signOrNickLists.get(0).getSignName())) {
            temp = temp.replaceAll(mContext.getString(R.string.regular_sign), "");
        } else {
            temp = temp.replaceAll(mContext.getString(R.string.regular_sign), signOrNickLists.get(0).getSignName());
        }
        // Substitution is done before the send check, so it happens even when sending is then
        // refused.
        if (isSendAble()) {

            result = SessionManager.getInstance().sendMessage(mContext, address, temp, date, 32,
                    onSendListener);
        }
        return result;
    }

    /**
     * 发送短信
     * 
     * @param message
     */
    public boolean sendTextMessage(com.jh.freesms.message.framework.Message message) {
        // Sets the protocol on the caller's message object itself: mode 1 gives 31, mode 2 gives
        // 21, any other mode gives 11 and skips isSendAble.
        boolean result = false;
        if (sendMethodState == 1) {
            if (isSendAble()) {// 用户只有登录成功之后才可以发送
                message.setProtocol(31);
                result = SessionManager.getInstance().sendMessage(mContext, message, onSendListener);
            }
        } else if (sendMethodState == 2) {
            if (isSendAble()) {
                message.setProtocol(21);
                result = SessionManager.getInstance().sendMessage(mContext, message, onSendListener);
            }
        } else {
            message.setProtocol(11);
            result = SessionManager.getInstance().sendMessage(mContext, message, onSendListener);
        }
        return result;

    }

    /**
     * 发送大字内容
     * 
     * @param message
     */
    public void sendSpecialMessage(com.jh.freesms.message.framework.Message message) {
        // Modes 2 and 1 send the message with whatever protocol it already carries after
        // isSendAble passes; mode 0 and any other value only toast, and nothing is sent.
        if (sendMethodState == 2) { // 标准发送
            if (isSendAble()) {
                SessionManager.getInstance().sendMessage(mContext, message, onSendListener);
            }
        } else if (sendMethodState == 1) { // 个性发送

            if (isSendAble()) {
                SessionManager.getInstance().sendMessage(mContext, message, onSendListener);
            }
        } else {
            ToastUtil.showShort("本机无法发送");
        }
    }

    /**
     * 发送称谓签名短信
     * 
     * @param address
     * @param PlaceholderList
     * @param body
     */
    public boolean sendSignTitleMessage(String[] address,
            DictionaryMap<String, List<KeyValuePair<String, String>>> PlaceholderList, String body) {
        // Mode 2 sends protocol 26 when the application reports the receiver is visible and an SD
        // card is present, or 21 when the receiver is not visible; mode 1 sends 36. Any other mode
        // returns false without sending, and address[0] is logged first.
        long curDate = System.currentTimeMillis();
        AppLog.v(TAG, "发送称谓署名电话：" + address[0]);
        boolean result = false;
        if (sendMethodState == 2) {
            if (isSendAble()) {// 用户是否在线
                if (FreeSMSApplication.getInstance().getSendCanSeeReceiver()) { // 判断用户是否能看到接收方
                    if (AsyncLoadFileUtil.hasSdcard()) { // 判断是否有SD卡
                        result = SessionManager.getInstance().sendMessage(mContext, address, PlaceholderList, body,
                                curDate, 26, onSendListener);
                    } else {
                        ToastUtil.showShort(mContext.getString(R.string.warning_no_sdcard));
                    }
                } else {
                    result = SessionManager.getInstance().sendMessage(mContext, address, PlaceholderList, body,
                            curDate, 21, onSendListener);
                }

            }
        } else if (sendMethodState == 1) {
            if (isSendAble()) {// 用户是否在线

                result = SessionManager.getInstance().sendMessage(mContext, address, PlaceholderList, body, curDate,
                        36, onSendListener);
            }
        }
        return result;
    }

    /**
     * 通用短信发送带匹配的号码和匹配的内容
     * 
     * @param address
     * @param bodys
     * @return
     */
    public boolean sendLocalSignTitleMessage(String[] address, String[] bodys) {
        // Uses the device-side check isSendAbleOrNot rather than isSendAble, always with protocol
        // 11 and the per-address bodies from the caller.
        boolean result = false;
        long curDate = System.currentTimeMillis();
        if (isSendAbleOrNot()) {// 判断用户是否能发送
            result = SessionManager.getInstance().sendMessage(mContext, address, bodys, curDate, 11,
                    onSendListener);
        }
        return result;
    }

    /**
     * 发送单条称谓签名短信
     * 
     * @param address
     * @param body
     * @return
     */
    public boolean sendTitleSingleMessage(String[] address, String body) {
        // Mode 2 sends with protocol 21 and mode 1 with 31, each after isSendAble; any other mode
        // returns false without sending.
        boolean result = false;
        long curDate = System.currentTimeMillis();
        if (sendMethodState == 2) {
            if (isSendAble()) {
                AppLog.v(TAG, "以普通消息发送发送称谓署名");
                result = SessionManager.getInstance().sendMessage(mContext, address, body, curDate,
                        21, onSendListener);

            }
        } else if (sendMethodState == 1) {

            if (isSendAble()) {
                AppLog.v(TAG, "发送个信称谓署名");
                result = SessionManager.getInstance().sendMessage(mContext, address, body, curDate,
                        31, onSendListener);
            }
        }
        return result;
    }

    /**
     * 个性化短信替换长字内容
     * 
     * @param phones
     * @param content
     * @param protal
     * @return
     */
    public boolean sendGroupSpecialMessage(String[] phones, String content, int protal) {
        // The caller's protocol is used unchanged; the mode only decides whether isSendAble runs
        // first, which it does for modes 2 and 1.
        boolean res = false;
        long date = System.currentTimeMillis();
        if (sendMethodState == 2) {
            if (isSendAble()) {
                res = SessionManager.getInstance().sendMessage(mContext, phones, content, date, protal, onSendListener);
            }
        } else if (sendMethodState == 1) {
            if (isSendAble()) {
                res = SessionManager.getInstance().sendMessage(mContext, phones, content, date, protal, onSendListener);
            }
        } else {
            res = SessionManager.getInstance().sendMessage(mContext, phones, content, date, protal, onSendListener);
        }
        return res;
    }

    // 点击时钟按钮
    class ClockClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Routes the click through performCommand with command 5 on the presenter's activity.
            performCommand(mContext, 5);
        }
    }

    /**
     * Enriches one chunk of sessions in the background through
     * SessionDBHelper.getPlentifulSessions, then hands the result and the chunk's offset to
     * sessionTaskHandler on the main thread.
     */
    class PlentifulSessionsTask extends AsyncTask<List<Session>, Void, List<Session>> {

        /**
         * Start index of this chunk in the full session list, 0 for a single unsplit task.
         */
        private int i;

        public PlentifulSessionsTask(int i) {
            this.i = i;
        }

        @Override
        protected List<Session> doInBackground(List<Session>... arg0) {
            List<Session> sessions;
            try {
                AppLog.v(TAG, "PlentifulSessionsTaskgggggggggg" + arg0[0].size());
                // Any exception yields an empty list, so the chunk still reaches
                // sessionTaskHandler and the progress bar still closes, only without sessions.
                sessions = SessionDBHelper.getInstance(FreeSMSApplication.getInstance()).getPlentifulSessions(arg0[0]);

            } catch (Exception e) {
                sessions = new ArrayList<Session>();
            }
            return sessions;
        }

        @Override
        protected void onPostExecute(List<Session> sessionList_temp) {
            super.onPostExecute(sessionList_temp);
            AppLog.v(TAG, "异步加载头像草稿数量" + sessionList_temp.size());
            android.os.Message msg = new android.os.Message();
            msg.obj = sessionList_temp;
            msg.arg1 = i;
            sessionTaskHandler.sendMessage(msg);
        }
    }
}
