/*
 * Shows the phone's SMS conversations as a list of sessions, with text search, long-press actions
 * for one session (call, add contact, delete) and a batch-delete mode. initSessionsDataTask loads
 * sessions through ShortMessageOperate into two lists: allSessionList keeps the full result and
 * sessionsList is the adapter's backing list, which search may narrow to a subset. The SMS
 * observer, send controller and notify manager registered in onCreate all set hasChange and call
 * fillListData unless the activity is paused, and onResume reloads if anything changed meanwhile.
 * titlePositon switches between session mode and batch mode: in batch mode reloads are blocked,
 * row clicks toggle the adapter's selection set, and confirmed deletes run in one database
 * transaction whose finish posts message 1 to the handler, which prunes both lists.
 */
package com.jh.freesms.message.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.FileUtil;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.exception.JHException;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.contact.utils.ProgresDialogUtils;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.message.adapter.SessionsListViewAdapter;
import com.jh.freesms.message.controller.SendController;
import com.jh.freesms.message.db.AppShortMessageDBHelper;
import com.jh.persistence.db.DBExcutor;
import com.jh.freesms.message.db.ShortMessageOperate;
import com.jh.freesms.message.dto.ReturnMessageDTO;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.local.call.CallManager;
import com.jh.freesms.message.local.sms.ISessionListener;
import com.jh.freesms.message.local.sms.SMSManager;
import com.jh.freesms.message.local.sms.SMSSessionObserver;
import com.jh.freesms.message.message.listener.IMessageSend;
import com.jh.freesms.message.message.listener.INotifyListener;
import com.jh.freesms.message.message.listener.NotifyManager;
import com.jh.freesms.message.presenter.SmsMessageSender;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.freesms.message.view.RefreshListView;
import com.jh.freesms.message.view.SelectDialog;
import com.jh.freesms.setting.customdrawer.Panel;
import com.jh.freesms.setting.customdrawer.PanelContentEventDisposeTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息
 */
public class SessionListActivity extends SearchEditTextActivity implements INotifyListener, View.OnClickListener, ISessionListener, IMessageSend {
    private RefreshListView sessionsListView;
    private Button template;
    public static final int TITLEPOSITION_SESSIONS = 1;// 显示session时，标题
    public static final int TITLEPOSITION_UNREAD = 2;
    public static final int TITLEPOSITION_COLLECT = 3;
    public static final int TITLEPOSITION_BATCHDELETE = 4;// 批量删除时候，标题
    private Button leftButton;// 全部还是未读，左上角
    private Button title;// 标题
    private PopupWindow titlePopupWindow;// 右上角弹出的popupwindow
    private View titlePopupWindowView;// 弹出菜单的视图对象
    /**
     * Mode switch read by item clicks, long presses, fillListData and the back key; in this class
     * it is only ever set to TITLEPOSITION_SESSIONS or TITLEPOSITION_BATCHDELETE.
     */
    private int titlePositon;// 点击哪个位置，全部XXX，或者未读XXX。。。
    private SearchEditTextView searchView;
    /**
     * The same list object is handed to the adapter in initListViewData, so it is cleared and
     * refilled in place, never reassigned, and each change must be followed by
     * notifyDataSetChanged.
     */
    private List<Session> sessionsList = new ArrayList<Session>();
    private SessionsListViewAdapter sessionsListViewAdapter;
    private RelativeLayout bottomBatchView;
    private RelativeLayout isFirstUseContactStudy; // 首次使用时的引导视图
    
    private Panel panel;

    private Window window;
    private Button batchDeleteButton;
    private Button batchAllChosenButton;
    private Dialog deleDialog;
    private Dialog mydialog;

    private ImageView triangle;
    private TextView loginStatusTV;
    
    private LayoutInflater inflater;

    private RelativeLayout titleRelative;
    /**
     * Joined number string of the long-pressed session; a comma in it marks a group session. The
     * dialogs, goToCall and the delete confirmation all read it later.
     */
    private String currentLongClickPhone;
    private boolean choseAll;
    /**
     * Raw list position of the long press, header row included, so the list index is this value
     * minus one.
     */
    private int currentLongClickPosition;

    /**
     * Set true by the alert's cancel button and reset to false just before the alert is shown; the
     * delete transaction reads it when it runs.
     */
    private boolean cancelBatchDelete;
    private static final int SHOWDELETEALERTDIALOG = 1041;
    private final String[] DELETE = new String[] { "删除会话" };
    private final int deleteDialogId = 1000;
    private final String[] DELETE_CALL = new String[] { "拨打电话", "删除会话" };
    private final String[] CREATE_UPDATE = new String[] { "新建联系人", "更新至已有联系人" };
    /**
     * Full, unfiltered session list from the last load; doSearch filters from it and restores
     * sessionsList from it when the query is empty.
     */
    private List<Session> allSessionList = new ArrayList<Session>();
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final int deleteCallDialogId = 10001;
    private final String[] DELETE_CALL_ADD = new String[] { "添加联系人", "拨打电话", "删除会话" };
    /**
     * False while a batch delete is in progress; the delete button and back key check it, and
     * handler message 1 sets it back to true.
     */
    private boolean canBatchDelete = true;
    private Dialog deleteCallDialog;
    private Dialog deleteCallAddDialog;
    private final int deleteCallAddDialogId = 10002;
    
    private final int deleteConfirmDialogId = 10003;
    /**
     * True only after a load has succeeded; until then a tap on the panel handle opens no popup.
     */
    private boolean initFinish = false;
    private Dialog create_updateContactDialog;
    /**
     * Cleared while batch mode is active or a delete is pending so that change notifications do
     * not reload the list under the user's selection; refreshListData and handler message 1 set it
     * again.
     */
    private boolean shouldRefresh = true;
    private final int create_updateContactDialogId = 10004;
    private Bitmap useMainActivityStudy;
    /**
     * Created in initSerarchEditText only when allSessionList has entries, and reused for every
     * query.
     */
    private List<Session> searchSessionsList;
    protected String lastSearchStr = "";
    private String searchStr = "";
    private static final String CLERFLAG = "CLERFLAG";
    /**
     * Only the first load shows a progress dialog; later reloads triggered by notifications run
     * without one.
     */
    private boolean firstLoading = true;
    /**
     * A single task object reused for every reload; getDataFlag stops a second run from being
     * started while one is pending, and each exit path (success, fail, cancel) clears that flag
     * again.
     */
    BaseActivityTask initSessionsDataTask = new BaseActivityTask(this, null) {
        List<Session> tmpList = null;

        @Override
        public void prepareTask(Void... params) {
            super.prepareTask(params);
            if (firstLoading) {
                showLoading("正在加载...");
                // The loading dialog cannot be dismissed by touching outside it, so the first load
                // cannot be hidden before data arrives.
                ProgressDialog progressDialog = getProgressDialog();
                progressDialog.setCanceledOnTouchOutside(false);
            }
            // Cleared so the panel handle cannot open the title popup while a reload is running.
            initFinish = false;
        }

        @Override
        public void doTask() throws JHException {
            tmpList = ShortMessageOperate.getInstance(SessionListActivity.this).getSessionList();
            // Cleared here so onResume does not start a second load for changes this load already
            // picked up.
            hasChange = false;
            firstLoading = false;
        }
        @Override
        public void setCancle(boolean canceled) {
            // Ignores the requested value and always passes false to the base class.
            super.setCancle(false);
        }
        @Override
        public void cancel() {
            // Clearing the flag lets the next fillListData start this task again after a cancel.
            getDataFlag = false;
            super.cancel();
        }

        @Override
        public void success() {
            System.out.println("sessionList success" + tmpList.size());
            hideLoading();
            if (tmpList != null) {
                // Both lists get the same loaded sessions; the search below may then narrow
                // sessionsList again.
                sessionsList.clear();
                allSessionList.clear();
                sessionsList.addAll(tmpList);
                allSessionList.addAll(tmpList);
            }
            initFinish = true;
            // Called after every load because it only wires the search callback when
            // allSessionList is non-empty, which may first become true on a later load.
            initSerarchEditText();

            // Reapplies the text already in the search box so a reload keeps the list filtered;
            // for example " a b " becomes "ab" and is searched again without a toast.
            lastSearchStr = filterSearchContent(searchView.getText().toString());
            if (!TextUtils.isEmpty(lastSearchStr)) {
                doSearch(lastSearchStr, false);
            }
            sessionsListViewAdapter.notifyDataSetChanged();
            // Released only after the adapter has been refreshed, so notifications arriving during
            // the load are ignored rather than queued.
            getDataFlag = false;
            super.success();
        }
        @Override
        public void fail(String errorMessage) {
            super.fail(errorMessage);
            getDataFlag = false;
            hideLoading();
        }
    };
    /**
     * Reads every stored message through ShortMessageOperate and only logs the count; fail also
     * hides any loading dialog.
     */
    BaseActivityTask initAllMessageTask = new BaseActivityTask(this, null) {

        @Override
        public void prepareTask(Void... params) {
            super.prepareTask(params);
        }
        @Override
        public void setCancle(boolean canceled) {
            super.setCancle(false);
        }

        @Override
        public void doTask() throws JHException {
            System.out.println("do initAllMessageTask task");
            List<Message> allMessagesList = ShortMessageOperate.getInstance(SessionListActivity.this).getAllMessages();
            System.out.println("所有的消息数目是：" + allMessagesList.size());
        }

        @Override
        public void success() {
            super.success();
        }
        @Override
        public void fail(String errorMessage) {
            super.fail(errorMessage);
            hideLoading();
        }
    };

    // 1：批量删除完成；2：刷新列表
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                System.out.println("----接收消息-----");
                if (sessionsListViewAdapter != null) {
                    HashSet<Session> hashSet = sessionsListViewAdapter.getDelete_sessionHashSet();
                    System.out.println(hashSet.size() + "---------");
                    // The count shown is the size of the selection set, not the number of rows the
                    // database reported deleted.
                    BaseToast.getInstance(SessionListActivity.this, String.format("成功删除%s条会话", hashSet.size())).show();
                    if (hashSet.size() > 0) {
                        // iterator.remove empties the adapter's selection set while the sessions
                        // leave both lists, so the next batch starts with nothing selected.
                        Iterator<Session> iterator = hashSet.iterator();
                        while (iterator.hasNext()) {
                            Session session = iterator.next();
                            sessionsList.remove(session);
                            allSessionList.remove(session);
                            iterator.remove();
                        }
                        updateBatchDeleteButton(0);
                        updateBatchDeleteChoseAllButton2All();
                        sessionsListViewAdapter.notifyDataSetChanged();
                    }
                    // Refresh and batch delete are re-enabled even when the set was empty, and the
                    // progress dialog is dismissed even when the adapter is null.
                    shouldRefresh = true;
                    canBatchDelete = true;
                }
                ProgresDialogUtils.dismissProgressDialog();
                break;
            case 2:
                sessionsListViewAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };
    private Executor refreshNotify = Executors.newSingleThreadExecutor();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sessionlistlayout);
        // Each of these three registrations is undone in onDestroy; their callbacks only mark
        // hasChange and reload when not paused.
        SMSSessionObserver.getInstance(getApplicationContext()).addListener(SessionListActivity.this);
        SendController.getInstance().addListener(this);
        NotifyManager.getInstance().addReceiveListener(this);
        
        initData();
        titleRelative = (RelativeLayout) findViewById(R.id.message_public_navigation);
    }


    @Override
    protected void onStart() {
        super.onStart();
        refreshLoginStatus();
    }


    /**
     * Builds an intent that works from a non-activity context; when it reaches onNewIntent the
     * CLERFLAG extra clears the search, returns to session mode and reloads.
     */
    public static Intent getClearIntent(Context context) {
        Intent it = new Intent();
        it.putExtra(CLERFLAG, true);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(context, SessionListActivity.class);
        return it;
    }

    // 初始化数据
    private void initData() {
        // initNavigationbar must run before initListViewData, which starts the first load and
        // installs the click handlers that branch on titlePositon and use template.
        initNavigationbar();
        initListViewData();
        
        initPanle();

        initUseStudyView();
        initBatchDelete();
    }

    /**
     * The bottom toolbar's left button deletes the selection and the right one toggles select-all;
     * both are handled in onClick by view id.
     */
    private void initBatchDelete() {
        bottomBatchView = (RelativeLayout) findViewById(R.id.bottom_batchview);
        batchDeleteButton = (Button) findViewById(R.id.leftToolBarButton);
        batchDeleteButton.setText("删除");
        batchAllChosenButton = (Button) findViewById(R.id.rightToolBarButton);
        batchAllChosenButton.setText("全选");

        batchDeleteButton.setOnClickListener(this);
        batchAllChosenButton.setOnClickListener(this);
    }

    /**
     * Takes the status bar height as the top of the window's visible frame; onClickHandleView uses
     * it to place the title popup below the title bar.
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    @Override
    protected void onDestroy() {
        SMSSessionObserver.getInstance(getApplicationContext()).removeListener(SessionListActivity.this);
        SendController.getInstance().removeListener(this);
        NotifyManager.getInstance().removeReceiveListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Opening the list resets the application's new-message counter and last phone number.
        FreeSMSApplication.newMessageCount = 0;
        FreeSMSApplication.prePhoneNum = "";
        int statusbar = getStatusBarHeight();
        // With isPause false, listener callbacks reload immediately again; hasChange covers
        // anything that arrived while paused, e.g. a message received while a conversation was
        // open.
        isPause = false;
        if(hasChange){
            fillListData();
        }
        super.onResume();
    }

    /**
     * Closing the panel calls initUseStudyView again, which shows the guide only while the
     * first-use flag is still true.
     */
    private void initPanle() {
        panel = (Panel) findViewById(R.id.topPanel);
        
        loginStatusTV = (TextView)findViewById(R.id.loginstatusTV);
        
        panel.setCurItemActivity(this);
        PanelContentEventDisposeTool.onClick(SessionListActivity.this, panel);
        panel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelOpened(Panel panel) {
            }

            @Override
            public void onPanelClosed(Panel panel) {
                initUseStudyView();
            }

            @Override
            public void onClickHandleView(Panel panel) {
                if(initFinish){
                    initTitlePupwindow();
                    System.out.println("statusBarHeight"+ getStatusBarHeight());
                    
                    if(titlePopupWindow != null){
                        // The popup is anchored at the top centre, offset by title bar height plus
                        // status bar height; with a 48-pixel title bar and a 25-pixel status bar
                        // it appears 73 pixels from the top.
                        titlePopupWindow.showAtLocation(titleRelative, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, titleRelative.getHeight() + getStatusBarHeight());
                    }
                }
            }
        });
    }
    
    /**
     * 初始化本地搜索的相关操作类
     */
    private void initSerarchEditText() {
        if (sessionsList == null) {
            System.out.println("初始\ufffd?搜索\ufffd?null");
        } else {
            System.out.println("有搜索");
        }
        // Looked up again on every successful load; until the first load succeeds searchView stays
        // null.
        searchView = (SearchEditTextView) findViewById(R.id.commonSearchLayout);

        // With no sessions the search box gets no callback, so typing does nothing until a later
        // load brings data.
        if (!ListUtil.isEmptyForList(allSessionList)) {
            if (searchSessionsList == null) {
                searchSessionsList = new ArrayList<Session>();
            }
            searchView.setSearchEditActivity(this, null, new SearchEditTextView.treatResultCallBack() {

                @Override
                public void treatResult(String textContent) {
                    // Each query clears earlier results, normalises the text through
                    // filterSearchContent, records it in lastSearchStr and searchStr, and searches
                    // with the no-result toast enabled.
                    searchSessionsList.clear();
                    lastSearchStr = filterSearchContent(textContent);
                    searchStr = lastSearchStr;
                    doSearch(lastSearchStr, true);
                }
            });
        }

    }

    /**
     * doTask is empty, so all filtering happens in success; a session matches when its body
     * contains the query as a case-sensitive substring, e.g. "abc" matches "xabcx" but not "ABC".
     */
    private void doSearch(final String lastSearchStr, final boolean showToast) {
        excuteTask(new BaseTask() {
            @Override
            public void doTask() throws JHException {
            }

            // 列表是适配器的数据，在界面线程里过滤
            @Override
            public void success() {
                // An empty query restores every session; in session mode a query with no match
                // leaves the list unchanged and may toast, while in any other mode the list is
                // replaced even by an empty result.
                if (lastSearchStr.length() > 0) {
                    searchSessionsList.clear();
                    for (Session s : allSessionList) {
                        String smsContentString = s.getSessionBody();
                        if (smsContentString != null && lastSearchStr.length() > 0 && smsContentString.contains(lastSearchStr)) {
                            searchSessionsList.add(s);
                        }
                    }
                    if (titlePositon == TITLEPOSITION_SESSIONS) {
                        if (searchSessionsList.size() > 0) {
                            sessionsList.clear();
                            sessionsList.addAll(searchSessionsList);
                            sessionsListViewAdapter.setSerarchStr(lastSearchStr);
                            // The adapter refresh goes through handler message 2, which calls
                            // notifyDataSetChanged when dispatched.
                            handler.sendEmptyMessage(2);
                            System.out.println("searchSessionsList:" + searchSessionsList.size());
                        } else {
                            if (showToast) {
                                showToast("无搜索结果");
                            }
                        }
                    } else {
                        sessionsList.clear();
                        sessionsList.addAll(searchSessionsList);
                        sessionsListViewAdapter.setSerarchStr(lastSearchStr);
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    sessionsList.clear();
                    sessionsList.addAll(allSessionList);
                    sessionsListViewAdapter.setSerarchStr(lastSearchStr);
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(intent != null){
            Bundle b = intent.getExtras();
            if(b != null){
                boolean clearFlag = b.getBoolean(CLERFLAG, false);
                if(clearFlag){
                    searchView.setText("");
                    searchStr = "";
                    goToAllSessions();
                    refreshListData();
                }else {
                    String contatcNumber = b.getString("contatcNumber");
                    if(sessionsList != null){
                        for(Session s: sessionsList){
                            if(ListUtil.list2String( s.getNumberList()).equals(contatcNumber)){
                                s.setRead(Constants.SMS_DB_READ_READED);
                            }
                        }
                        sessionsListViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Highlights in red each case-insensitive occurrence of the text stripped of whitespace,
     * matched literally via Pattern.quote; returns null when there is no match, e.g. "a b" is
     * searched for "ab" and yields null, while "abc" comes back fully red.
     */
    public SpannableString getSearchResult(String matchtext) {
        SpannableString highlightTextColorInfo = null;
        Pattern p = Pattern.compile(Pattern.quote(matchtext.replaceAll("\\s*", "").replace("\r\n", "")), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(matchtext);
        if (m.find()) {
            highlightTextColorInfo = new SpannableString(matchtext);
        }
        int start;
        int end;
        // find(i) restarts the search at i, and i jumps to the end of each match, so matches never
        // overlap.
        for (int i = 0; m.find(i); i = end) {
            end = m.group().length();
            start = m.start();
            end += start;
            highlightTextColorInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置textview的颜色
        }
        return highlightTextColorInfo;
    }

    private boolean isPause;

    /**
     * Volatile flag that allows only one initSessionsDataTask run at a time; fillListData sets it
     * and the task's success, fail and cancel clear it.
     */
    private volatile boolean getDataFlag = false;
    /**
     * Drops every whitespace character, which already covers CR and LF, then prefixes each "["
     * with a backslash; for example " a[b] " becomes "a\[b]".
     */
    public String filterSearchContent(String content) {
        String replaceAll = content.replaceAll("\\s*", "");
        String replaceAll3 = replaceAll.replace("\r\n", "");
        return replaceAll3.replaceAll("\\[", "\\\\[");
    }

    /**
     * Starts a load only when refresh is allowed, the list is not in batch mode and no load is
     * already running; otherwise the call is silently dropped, with hasChange left for onResume.
     */
    private void fillListData() {
        if(shouldRefresh){
            if(titlePositon != TITLEPOSITION_BATCHDELETE){
                if(!getDataFlag){
                    getDataFlag = true;
                    excuteTask(initSessionsDataTask);
                }
            }
        }
        
    }

    private void initListViewData() {
        sessionsListView = (RefreshListView) findViewById(R.id.talklist);
        sessionsListView.setVisibility(View.VISIBLE);
        // The adapter is created once around sessionsList; later loads refill that list rather
        // than building a new adapter.
        if(sessionsListViewAdapter == null){
            sessionsListViewAdapter = new SessionsListViewAdapter(this, sessionsList);
        }
        sessionsListView.setAdapter(sessionsListViewAdapter);
        sessionsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(sessionsListViewAdapter != null){
                    // The adapter is told when scrolling stops and refreshed then, so rows can be
                    // redrawn once the list is idle.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        sessionsListViewAdapter.setScrolling(false);
                        sessionsListViewAdapter.notifyDataSetChanged();
                    }else {
                        sessionsListViewAdapter.setScrolling(true);
                    }
                }
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        sessionsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 第 0 行是列表头
                if(sessionsListViewAdapter != null && position > 0){
                    // Subtracting one maps the list position past the header row to the adapter
                    // index.
                    Session session = sessionsListViewAdapter.getItem(position - 1);
                    List<String> nums = session.getNumberList();
                    System.out.println("长按操作，搜索串" + lastSearchStr);

                    // Long-press menus open only in session mode with no active search, because
                    // the delete path removes currentLongClickPosition minus one from both
                    // sessionsList and allSessionList, and those indexes agree only when the list
                    // is unfiltered.
                    if (titlePositon == TITLEPOSITION_SESSIONS) {
                        if (lastSearchStr.length() == 0) {
                            currentLongClickPhone = ListUtil.list2String(nums);
                            currentLongClickPosition = position;
                            System.out.println("currnetphone" + currentLongClickPhone);
                            // A group session gets the delete-only menu; a single number whose
                            // contact lookup finds nothing gets add, call and delete, and a known
                            // contact gets call and delete.
                            if (currentLongClickPhone.contains(",")) {
                                showDialog(deleteDialogId);
                            } else {
                                ContactShowEntity contact = ContactBook.getInstance().getContactByPhone(currentLongClickPhone);

                                if (null == contact) {
                                    showDialog(deleteCallAddDialogId);
                                } else {
                                    showDialog(deleteCallDialogId);
                                }
                            }
                        }
                    }
                }
                // 已处理：长按不再同时打开会话
                return true;
            }
        });
        sessionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(sessionsListViewAdapter != null && position > 0){
                    Session session = sessionsListViewAdapter.getItem(position - 1);

                    if (titlePositon == TITLEPOSITION_SESSIONS) {

                        List<String> nums = session.getNumberList();
                        String address = ListUtil.list2String(nums);
                        System.out.println("传入号码" + address);
                        // Group sessions open MultiSessionActivity and are marked read in the
                        // database here; single sessions open SingleSessionActivity, whose update
                        // callback reloads this list.
                        if (nums != null && nums.size() > 1) {
                            Intent intent = new Intent();
                            MultiSessionActivity.showSession(SessionListActivity.this, address, session.getSessionName(), null);
                            ShortMessageOperate.getInstance(SessionListActivity.this).updateSessionIsRead_Read(ListUtil.list2String(session.getNumberList()), null);// 改已读
                        } else {
                            SingleSessionActivity.startSingleSessionActivityBycontactInfo(SessionListActivity.this, address, session.getSessionName(), null, null, session.getMessageSum(), new SingleSessionActivity.UpdateMessageListener() {
                                @Override
                                public void update() {
                                    fillListData();
                                }
                            });
                        }
                        // The in-memory read flag is set for both kinds so the row redraws as read
                        // without waiting for a reload.
                        session.setRead(Constants.SMS_DB_READ_READED);
                    } else if (titlePositon == TITLEPOSITION_BATCHDELETE) {

                        // The adapter keeps each row's CheckBox as the row view's tag; the click
                        // flips it and adds or removes the session from the selection set, then
                        // shows the set's size on the delete button.
                        CheckBox checkBox = (CheckBox) view.getTag();
                        HashSet<Session> delete_sessionHashSet = sessionsListViewAdapter.getDelete_sessionHashSet();
                        boolean checked = checkBox.isChecked();
                        checkBox.setChecked(!checked);
                        if (!delete_sessionHashSet.contains(session)) {
                            sessionsListViewAdapter.addDeletedSession(session);
                        } else {
                            sessionsListViewAdapter.removeDeletedSession(session);
                        }
                        updateBatchDeleteButton(delete_sessionHashSet.size());
                    }
                    sessionsListViewAdapter.notifyDataSetChanged();
                }
                
            }
        });
        fillListData();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and prepared on every showDialog, so the selected count
        // is refreshed here each time the confirm alert reappears.
        if (id == SHOWDELETEALERTDIALOG) {
            TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_message);
            if(sessionsListViewAdapter != null){
                messageTextView.setText(String.format("删除%s条会话？", sessionsListViewAdapter.getDelete_sessionHashSet().size()));
            }else {
                messageTextView.setText("删除0条会话？");
            }
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Set here because the delete-confirmation layout below is inflated with it.
        inflater = LayoutInflater.from(this);
        switch (id) {
        case SHOWDELETEALERTDIALOG:
            return AlertDialogCom.getInstance(SessionListActivity.this).getAlertDialog(new AlertDialogCom.AlertDiglogCallBack() {
                @Override
                public void onConfirmClick() {
                    if(sessionsListViewAdapter != null){
                        // Blocks a second batch delete and shows a progress dialog that cannot be
                        // cancelled; handler message 1 undoes both.
                        canBatchDelete = false;
                        ProgresDialogUtils.setCanCancel(false);
                        ProgresDialogUtils.showProgressDialog(SessionListActivity.this, getString(R.string.delete_message_ing));
                        // A snapshot of the selection so the transaction does not walk the live
                        // set, which the handler later empties.
                        final List<Session> willDeleteList = new ArrayList<Session>();
                        willDeleteList.clear();
                        HashSet<Session> hashSet = sessionsListViewAdapter.getDelete_sessionHashSet();
                        if(hashSet != null){
                            if(hashSet.size() > 0){
                                Iterator<Session> iterator = hashSet.iterator();
                                while(iterator.hasNext()){
                                    Session next = iterator.next();
                                    willDeleteList.add(next);
                                }
                            }
                        }
                        DBExcutor.FinishDBTask finishListener = new DBExcutor.FinishDBTask() {
                            
                            @Override
                            public void insertId(long id) {
                                
                            }
                            
                            @Override
                            public void finish() {
                                handler.sendEmptyMessage(1);
                            }
                        };

                        // Stops change notifications from reloading the list while rows are being
                        // deleted; handler message 1 turns it back on.
                        shouldRefresh = false;
                        // The transaction is submitted only when something was selected; the
                        // delete button already refuses an empty selection.
                        if(!ListUtil.isEmptyForList(willDeleteList)){
                            DBExcutor excutor = AppShortMessageDBHelper.getExcutor(SessionListActivity.this);
                            excutor.excute(excutor.new TranctionTask(finishListener){
                                @Override
                                public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                                    Date date = new Date();
                                    System.out.println("Tiem:" + date.getTime());

                                    List<String> calls = new ArrayList<String>();
                                    List<String> sysSms = new ArrayList<String>();
                                    List<String> appSms = new ArrayList<String>();
                                    for (Session session : willDeleteList) {
                                        long threadId = session.getThreadId();
                                        // Sessions without a positive thread id get one looked up
                                        // or created from their joined numbers; if that throws,
                                        // the non-positive id is still queued.
                                        if (threadId <= 0) {
                                            try {
                                                threadId = SmsMessageSender.getOrCreateThreadId(SessionListActivity.this, ListUtil.list2String(session.getNumberList()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Each session yields a system thread id for SMS deletion
                                        // and its joined numbers for both the call log and the
                                        // app's own table.
                                        sysSms.add(threadId + "");
                                        calls.add(ListUtil.list2String(session.getNumberList()));
                                        appSms.add(ListUtil.list2String(session.getNumberList()));
                                    }
                                    // Deletes the call log entries, then system SMS thread by
                                    // thread, then the app table; cancelBatchDelete is checked
                                    // before each thread, while the call and app-table deletes
                                    // receive its value at the moment they are called.
                                    CallManager.getInstance(SessionListActivity.this).deleteCallsByPhone(calls, cancelBatchDelete);
                                    for (String threaId : sysSms) {
                                        if (cancelBatchDelete) {
                                            break;
                                        }
                                        SMSManager.getInstance(SessionListActivity.this).deleteSMSByThreadId(threaId);
                                    }
                                    System.out.println("删除应用中的信息 条数:" + appSms.size());
                                    deleteDBMessages(appSms, dbwriter, cancelBatchDelete);
                                }
                            });
                        }
                        ProgresDialogUtils.setCanCancel(false);
                    }
                }
                // Cancelling before confirming simply closes the alert; the flag only matters if
                // it is set while the transaction is still running.
                @Override
                public void onCancelClick() {
                    ProgresDialogUtils.setCanCancel(false);
                    cancelBatchDelete = true;
                }
                @Override
                public String getTitle() {
                    return getString(R.string.batch_manager_message_delete);
                }
                @Override
                public String getAlertMessage() {
                    if(sessionsListViewAdapter != null){
                        return String.format("删除%s条会话？", sessionsListViewAdapter.getDelete_sessionHashSet().size());
                    }else {
                        return "删除0条会话？";
                    }
                }
            });
        case deleteDialogId:
            // The group menu has a single entry, so any pick opens the delete confirmation.
            deleDialog = SelectDialog.showSelectDialog(this, "会话选项", DELETE, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showDialog(deleteConfirmDialogId);
                    deleDialog.dismiss();
                }
            });
            return deleDialog;

        case deleteCallDialogId:
            deleteCallDialog = SelectDialog.showSelectDialog(this, "会话选项", DELETE_CALL, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    deleteCallDialog.dismiss();
                    // Positions follow DELETE_CALL: 0 calls the number, 1 asks to confirm
                    // deletion.
                    switch (position) {
                    case 0:
                        goToCall();
                        break;

                    case 1:
                        showDialog(deleteConfirmDialogId);
                        break;

                    default:
                        break;
                    }
                }
            });
            return deleteCallDialog;
        case deleteCallAddDialogId:
            deleteCallAddDialog = SelectDialog.showSelectDialog(this, "会话选项", DELETE_CALL_ADD, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    deleteCallAddDialog.dismiss();
                    // Positions follow DELETE_CALL_ADD: 0 offers new or existing contact, 1 calls,
                    // 2 asks to confirm deletion.
                    switch (position) {
                    case 0:
                        showDialog(create_updateContactDialogId);
                        break;

                    case 1:
                        goToCall();
                        break;

                    case 2:
                        showDialog(deleteConfirmDialogId);
                        break;

                    default:
                        break;
                    }
                }
            });
            return deleteCallAddDialog;
        case deleteConfirmDialogId:{
            // Its confirm and cancel buttons are handled in onClick as select_confirm and
            // select_cancel.
            mydialog = new Dialog(this,R.style.dialog);
            View view = inflater.inflate(R.layout.contact_select_delete_item, null);
            TextView textView = (TextView) view.findViewById(R.id.select_contact_messgae_content);
            textView.setText("删除该会话？");
            Button select_confirm = (Button) view.findViewById(R.id.select_confirm);
            Button select_cancel = (Button) view.findViewById(R.id.select_cancel);
            select_confirm.setOnClickListener(this);
            select_cancel.setOnClickListener(this);
            mydialog.setContentView(view);
            DialogUitls.getInstance().setDialogAttr(this, mydialog);
            return mydialog;
        }
        case create_updateContactDialogId:
            create_updateContactDialog = SelectDialog.showSelectDialog(this, "会话选项", CREATE_UPDATE, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SessionListActivity.this.create_updateContactDialog.dismiss();
                    // Position 0 opens the contact editor prefilled with the long-pressed number,
                    // 1 picks an existing contact card to add it to; both pass
                    // create_update_contactListener.
                    switch (position) {
                    case 0:
                        System.out.println("新建");
                        ContactDetailAndEditActivity.startContactEditActivity(SessionListActivity.this, currentLongClickPhone, create_update_contactListener);
                        break;
                    case 1:
                        System.out.println("更新");
                        SelectContactCardActivity.startSelectCardActivity(SessionListActivity.this, currentLongClickPhone, create_update_contactListener);
                        break;
                    default:
                        break;
                    }
                }
            });
            return create_updateContactDialog;
        default:
            return super.onCreateDialog(id);
        }
    }
    /**
     * Contact changes made from those screens trigger no action here.
     */
    ContactDetailAndEditActivity.EditContactListener create_update_contactListener = new ContactDetailAndEditActivity.EditContactListener() {
        
        @Override
        public void contactChangeListener() {
            
        }
    };

    /**
     * Deletes app-table rows in batches of 200 numbers, each batch as one "Cellphone = ? or ..."
     * clause; for 450 numbers, batch is 450/200+1 = 3, giving 200, 200 and 50, while for 400 the
     * last count is 0.
     */
    private void deleteDBMessages(List<String> first, SQLiteDatabase dbwriter, boolean cancel){
        if (first != null && first.size() > 0) {
            int batchCount = 200;
            int batch = first.size() / batchCount + 1;
            for (int i = 0; i < batch; i++) {
                // cancel is a parameter, so a cancel after this method starts does not stop the
                // remaining batches.
                if (cancel)
                    break;
                int count = batchCount;
                if (i == batch - 1) {
                    count = first.size() - (batch - 1) * batchCount;
                }
                // an empty where clause would delete every row
                if (count == 0)
                    continue;
                StringBuffer stringBuffer = new StringBuffer();
                String[] whereArgs = new String[count];
                for (int j = 0; j < count; j++) {
                    stringBuffer.append("Cellphone = ? ");
                    whereArgs[j] = String.valueOf(first.get(i * batchCount + j));
                    if (j != count - 1)
                        stringBuffer.append(" or ");
                }
                // A failing batch is logged and the loop moves on to the next batch.
                try {
                    dbwriter.delete("appshortmessagetable", stringBuffer.toString(), whereArgs);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    private void updateBatchDeleteButton(int count) {
        // A zero count shows the bare label; otherwise the count follows in parentheses.
        if(count == 0){
            batchDeleteButton.setText("删除");
        }else {
            batchDeleteButton.setText("删除" + "(" + count + ")");
        }
        
    }

    private void updateBatchDeleteChoseAllButton2All() {
        batchAllChosenButton.setText("全选");
        
    }

    private void updateBatchDeleteChoseAllButton2NoAll() {
        batchAllChosenButton.setText("取消全选");
        
    }

    /**
     * ACTION_CALL dials straight away without showing the dialer, which on Android needs the
     * CALL_PHONE permission.
     */
    private void goToCall() {
        System.out.println("拨打电话");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentLongClickPhone));
        startActivity(intent);
    }

    private void initNavigationbar() {
        // The activity always opens in session mode; the left button and two indicators are
        // hidden, and the title and right button route to onClick.
        titlePositon = TITLEPOSITION_SESSIONS;
        leftButton = (Button) findViewById(R.id.leftNavigationBarBtn);
        leftButton.setVisibility(View.GONE);
        findViewById(R.id.onlineNavigationIndicate).setVisibility(View.GONE);
        findViewById(R.id.textingNavigationIndicate).setVisibility(View.GONE);
        findViewById(R.id.actionNavigationIndicate).setOnClickListener(this);
        title = (Button) findViewById(R.id.titleOfNavigation);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.sessions));
        title.setOnClickListener(this);
        template = (Button) findViewById(R.id.rightNavigationBarBtn);
        template.setVisibility(View.VISIBLE);
        template.setText("");
        template.setBackgroundResource(R.drawable.pub_nav_bar_btn_template);
        template.setOnClickListener(this);
    }

    private void initTitlePupwindow() {
        // A fresh view is inflated on every call; any touch or key on it dismisses the popup and
        // nulls the field.
        titlePopupWindowView = LayoutInflater.from(this).inflate(R.layout.message_popwindow, null);
        titlePopupWindowView.setFocusableInTouchMode(true);
        titlePopupWindowView.setFocusable(true);
        titlePopupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (titlePopupWindow != null && titlePopupWindow.isShowing()) {
                    titlePopupWindow.dismiss();
                    titlePopupWindow = null;
                }
                return false;
            }
        });
        titlePopupWindowView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (titlePopupWindow != null && titlePopupWindow.isShowing()) {
                    titlePopupWindow.dismiss();
                    titlePopupWindow = null;
                }
                return false;
            }
        });

        // The popup is built only when the field is null, which holds on the first call and after
        // each dismissal by touch or key; width and height both hold WRAP_CONTENT.
        if (titlePopupWindow == null) {
            titlePopupWindow = new PopupWindow(titlePopupWindowView, height, width);
            titlePopupWindow.setFocusable(true);
        }

        Button messge_function_top = (Button) titlePopupWindowView.findViewById(R.id.messge_function_top);
        Button messge_function_bottom = (Button) titlePopupWindowView.findViewById(R.id.messge_function_bottom);
        messge_function_top.setOnClickListener(this);
        messge_function_bottom.setOnClickListener(this);
    }
    
    @Override
    public List<ReturnMessageDTO> filter(List<ReturnMessageDTO> msgList) {
        return msgList;
    }

    @Override
    public void notify(List<ReturnMessageDTO> notifyMessages) {
        hasChange = true;
        if(!isPause){
            fillListData();
        }
    }
    /**
     * Merges incoming messages into sessions keyed by sender phone: repeats raise the message
     * count and keep the newest date and body, e.g. two messages at t1 < t2 give one session with
     * count 2 and t2's text.
     */
    private class InsertNewMessage implements Runnable{
        
        private List<ReturnMessageDTO> messages;
        HashMap<String, Session> map = new HashMap<String, Session>();
        public InsertNewMessage(List<ReturnMessageDTO> notifyMessages) {
            this.messages = notifyMessages;
        }
        @Override
        public void run() {
            map.clear();
            for(ReturnMessageDTO message:messages) {
                Session session = null;
                if(map.containsKey(message.getFromPhone())) {
                    session = map.get(message.getFromPhone());
                    session.setMessageSum(session.getMessageSum() + 1);
                    if(message.getSubTime().getTime() > session.getDate()) {
                        session.setDate(message.getSubTime().getTime());
                        session.setSessionBody(message.getContent());
                    }
                } else {
                    session = new Session();
                    session.setDate(message.getSubTime().getTime());
                    session.setDraft(false);
                    session.setMessageSum(1);
                    List<String> numberList = new LinkedList<String>();
                    numberList.add(message.getFromPhone());
                    session.setNumberList(numberList);
                    session.setReaded(false);
                    session.setSessionBody(message.getContent());
                    session.setSmsSession(true);
                    map.put(message.getFromPhone(), session);
                }
            }
            List<Session> newSesstions = new LinkedList<Session>();
            List<Session> oldSessions = new LinkedList<Session>();
            // Sessions already listed for a sender get their count added to the merged session,
            // which goes to the front; with an old count of 5 and two new messages the result
            // shows 7.
            for(Session session:sessionsList) {
                if(map.containsKey(session.getPhoneString())) {
                    Session session2 = map.get(session.getNumberList().get(0));
                    int messageSum = session.getMessageSum();
                    session2.setMessageSum(map.get(session.getNumberList().get(0)).getMessageSum() + messageSum);
                    newSesstions.add(map.get(session.getNumberList().get(0)));
                } else {
                    oldSessions.add(session);
                }
            }
            sessionsList.clear();
            sessionsList.addAll(newSesstions);
            sessionsList.addAll(oldSessions);
            // The list is rebuilt first and only the adapter refresh is posted to the UI thread.
            SessionListActivity.this.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    sessionsListViewAdapter.notifyDataSetChanged();
                }
            });
        }
        
    }

    @Override
    public boolean shouldNotify(List<String> contactId, String content, String ids) {
        return true;
    }
    
    /**
     * 判断是否第一次进入程序
     */
    private boolean isFristUseMain() {
        // Defaults to true, so the guide shows until initUseStudyView writes false into the
        // "Common" preferences.
        SharedPreferences reader = getSharedPreferences("Common", Context.MODE_PRIVATE);
        return reader.getBoolean("isFristUseSms", true);
    }
    /**
     * 展示第一次使用程序的引导界面。
     */
    private boolean initUseStudyView(){
        // The flag is written false as soon as the guide is shown, so later calls, such as from
        // panel close, return false.
        if(isFristUseMain()){
            if(isFirstUseContactStudy == null){
                isFirstUseContactStudy = (RelativeLayout) findViewById(R.id.first_use_message_list);
            }
            isFirstUseContactStudy.setFocusable(true);
            isFirstUseContactStudy.setClickable(true);
            isFirstUseContactStudy.setVisibility(View.VISIBLE);
            // The bitmap is kept in a field so setVisibleShow can recycle it when the guide is
            // closed.
            useMainActivityStudy = FileUtil.readBitMap(this, R.drawable.use_messagelist);
            BitmapDrawable drawble = new BitmapDrawable(useMainActivityStudy);
            isFirstUseContactStudy.setBackgroundDrawable(drawble);
            isFirstUseContactStudy.setOnClickListener(this);
            SharedPreferences.Editor writer = getSharedPreferences("Common", Context.MODE_PRIVATE).edit();
            writer.putBoolean("isFristUseSms", false);
            writer.commit();
            return true;
        }else {
            return false;
        }
    }
    /**
     * 销毁第一次进入该页面资源，并隐藏该控件。
     */
    private void setVisibleShow(){
        // Recycles the guide bitmap and nulls the view field, so onKeyDown's guide check fails
        // from then on.
        if(useMainActivityStudy != null){
            useMainActivityStudy.recycle();
            useMainActivityStudy = null;
        }
        if(isFirstUseContactStudy != null){
            isFirstUseContactStudy.setFocusable(false);
            isFirstUseContactStudy.setClickable(false);
            isFirstUseContactStudy.setVisibility(View.GONE);
            isFirstUseContactStudy.destroyDrawingCache();
            isFirstUseContactStudy = null;
            System.gc();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes, in order, the first-use guide, then an open panel view, then batch mode;
        // while a batch delete is running it is swallowed, and in session mode
        // PanelContentEventDisposeTool decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFirstUseContactStudy != null && isFirstUseContactStudy.getVisibility() == View.VISIBLE) {
                setVisibleShow();
                return true;
            } else if (panel != null && panel.isShowVisibleView()) {
                panel.setVisibleShow();
                return true;
            } else {
                if(titlePositon != TITLEPOSITION_BATCHDELETE || canBatchDelete){
                    if(titlePositon == TITLEPOSITION_BATCHDELETE){
                        refreshListData();
                        goToAllSessions();
                        return true;
                    }else {
                        return PanelContentEventDisposeTool.onKeyDown(panel, keyCode, event);
                    }
                }else {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void refreshListData() {
        // Re-allows loading before calling fillListData, which still skips the load while
        // titlePositon is in batch mode.
        shouldRefresh = true;
        fillListData();

    }


    @Override
    public void onClick(View view) {
        Intent newintent;
        switch (view.getId()) {
        case R.id.first_use_message_list:
            // Only hides the guide; its bitmap stays until setVisibleShow runs.
            isFirstUseContactStudy.setVisibility(View.GONE);
            break;
        case R.id.select_confirm:{

            System.out.println("长按删除确定");
            mydialog.dismiss();

            System.out.println("---电话号码---"+currentLongClickPhone+"---会话id---"+ SmsMessageSender.getOrCreateThreadId(this, ListUtil.strToList(currentLongClickPhone, ",")));
            // Removes from both lists at position minus one, which is correct because the
            // long-press menu only opens with no search active.
            ShortMessageOperate.getInstance(this).deleteSession(currentLongClickPhone);
            sessionsList.remove(currentLongClickPosition - 1);
            allSessionList.remove(currentLongClickPosition - 1);
            sessionsListViewAdapter.notifyDataSetChanged();
            BaseToast.getInstance(this, "删除会话成功").show();
            break;
        }
        case R.id.select_cancel:
            mydialog.dismiss();
            System.out.println("长按删除取消");
            break;
        // The template button opens the message template list.
        case R.id.rightNavigationBarBtn:
            ModelTemplateListActivity.viewModel(this);
            break;
        // 弹出框
        case R.id.createcontact:
            // These ids, if clicked, send the long-pressed number to the contact editor or the
            // card picker as intent extras.
            create_updateContactDialog.dismiss();
            newintent = new Intent(this, ContactDetailAndEditActivity.class);
            newintent.putExtra("startActivity", 2);
            newintent.putExtra("phonenumber", currentLongClickPhone);
            startActivity(newintent);
            break;
        case R.id.updatecontact:
            create_updateContactDialog.dismiss();
            Intent intent = new Intent(this, SelectContactCardActivity.class);
            intent.putExtra("update_contact", currentLongClickPhone);
            startActivity(intent);
            break;
        case R.id.messge_function_top:
            titlePopupWindow.dismiss();
            // Going back to all sessions reloads only when leaving another mode.
            if (titlePositon != TITLEPOSITION_SESSIONS) {
                System.out.println("onclick  allmessage");
                goToAllSessions();
                refreshListData();
            }
            break;
        case R.id.messge_function_bottom:
            // Entering batch mode resets both toolbar labels and blocks reloads so the list stays
            // fixed while the user selects.
            updateBatchDeleteChoseAllButton2All();
            updateBatchDeleteButton(0);
            System.out.println("切换到批量删\ufffd?集合长度" + sessionsList.size());
            titlePopupWindow.dismiss();
            shouldRefresh = false;
            if (titlePositon != TITLEPOSITION_BATCHDELETE) {
                switchTitle2BatchDelete();
                titlePositon = TITLEPOSITION_BATCHDELETE;
                sessionsListViewAdapter.switchTitle2BatchDelete();
                sessionsListViewAdapter.notifyDataSetChanged();
                template.setVisibility(View.GONE);
            }
            break;
        case R.id.leftToolBarButton:
            if(sessionsListViewAdapter != null){
                HashSet<Session> hashSet = sessionsListViewAdapter.getDelete_sessionHashSet();
                if(hashSet != null){
                    if(hashSet.size() > 0){
                        if(canBatchDelete){
                            // cancelBatchDelete is reset before each alert so an earlier cancel
                            // does not stop this delete.
                            cancelBatchDelete = false;
                            showDialog(SHOWDELETEALERTDIALOG);
                        }else {
                            BaseToast.getInstance(this, "正在删除...请稍后").show();
                        }
                        
                    }else {
                        BaseToast.getInstance(this, "请选择需要删除的会话").show();
                    }
                }else {
                    BaseToast.getInstance(this, "请选择需要删除的会话").show();
                }
            }else {
                BaseToast.getInstance(this, "请选择需要删除的会话").show();
            }
            break;
        case R.id.rightToolBarButton:
            if(sessionsListViewAdapter != null){
                // choseAll toggles between selecting every session in sessionsList and clearing
                // the selection, updating both button labels each way.
                if(!choseAll){
                    updateBatchDeleteChoseAllButton2NoAll();
                    sessionsListViewAdapter.getDelete_sessionHashSet().clear();
                    if(sessionsList.size() > 0){
                        for(Session s: sessionsList){
                            sessionsListViewAdapter.getDelete_sessionHashSet().add(s);
                        }
                    }
                    updateBatchDeleteButton(sessionsListViewAdapter.getDelete_sessionHashSet().size());
                    choseAll = true;
                }else {
                    updateBatchDeleteChoseAllButton2All();
                    updateBatchDeleteButton(0);
                    sessionsListViewAdapter.getDelete_sessionHashSet().clear();
                    choseAll = false;
                }
                sessionsListViewAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns to session mode, shows the template button and clears the selection, then redraws.
     */
    private void goToAllSessions() {
        switchTitle2AllMessage();
        titlePositon = TITLEPOSITION_SESSIONS;
        sessionsListViewAdapter.switchTitle2Sessions();
        template.setVisibility(View.VISIBLE);
        sessionsListViewAdapter.getDelete_sessionHashSet().clear();
        sessionsListViewAdapter.notifyDataSetChanged();
    }

    public void switchTitle2BatchDelete(){
        // Batch mode hides the search box and shows the bottom toolbar; switchTitle2AllMessage
        // reverses both.
        if(searchView != null){
            searchView.setVisibility(View.GONE);
        }
        if(title != null){
            title.setText("批量删除");
        }
        if(bottomBatchView != null){
            bottomBatchView.setVisibility(View.VISIBLE);
        }
    }
    public void switchTitle2AllMessage(){
        if(searchView != null){
            searchView.setVisibility(View.VISIBLE);
        }
        if(title != null){
            title.setText("对话");
        }
        if(bottomBatchView != null){
            bottomBatchView.setVisibility(View.GONE);
        }
        
    }

    @Override
    protected void onPause() {
        // While paused, listener callbacks only set hasChange and leave reloading to onResume.
        isPause = true;
        super.onPause();
    }


    @Override
    public void changeMass() {
        hasChange = true;
        if(!isPause){
            fillListData();
        }
    }


    @Override
    public void insertSuccess(List<String> number, long threadId, String msgIds) {
        hasChange = true;
        if(!isPause){
            fillListData();
        }
    }


    @Override
    public void success(List<String> toPhones, String content, String msgIds) {
        hasChange = true;
        if(!isPause){
            fillListData();
        }
    }


    /**
     * Set by every listener callback and cleared inside initSessionsDataTask's doTask.
     */
    private boolean hasChange = false;
    @Override
    public void failed(List<String> to, String content, String msgIds, boolean hasNoGold) {
        hasChange = true;
        if(!isPause){
            fillListData();
        }
    }
    /**
     * Runs on each onStart so the panel's account text follows logins made elsewhere.
     */
    private void refreshLoginStatus() {
        if(ILoginService.getIntance().isUserLogin()){
            String account = SharedPreferencesUtil.getInstance().getAccount();
            loginStatusTV.setText("当前登录帐号："+account);
        }else{
            loginStatusTV.setText("当前未登录，点击即可登录");
        }
        
    }
}
