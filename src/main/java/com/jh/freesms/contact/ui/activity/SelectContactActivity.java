/*
 * Lets the user tick several contacts in a multiple-type search view and moves them to
 * SelectedContactActivity. When the right navigation button is pressed and at least one contact is
 * ticked, a BaseActivityTask keeps only contacts with phone numbers and orders them online, then
 * offline, then any other status, each group sorted by the shared contact comparator. The task
 * publishes that list and a matching ContactInformation list through DataTransmissionUtils, and
 * starts SelectedContactActivity on success and on failure alike. Back broadcasts a clear action,
 * then either finishes (for the gold-page or forward entry) or hands the key to the drawer tools.
 * onDestroy clears the forwarding and presenter state held by the application.
 */
package com.jh.freesms.contact.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contact.utils.SortUtil;
import com.jh.freesms.framework.com.DataTransmissionUtils;
import com.jh.freesms.message.activity.SelectedContactActivity;
import com.jh.freesms.message.entity.ContactInformation;
import com.jh.freesms.message.presenter.Test;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.MessageSend;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.setting.customdrawer.Panel;
import com.jh.freesms.setting.customdrawer.PanelContentEventDisposeTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择联系人的默认界面，包含了联系人管理界面用于选择联系人的功能
 */
public class SelectContactActivity extends SearchEditTextActivity implements
        INavigationBar {

    /** 选择联系人页面 */
    private SelectContactView selectContactPage;
    /**
     * Login status label, filled in by refreshLoginStatus on every onStart.
     */
    private TextView loginStatusTV;
    /**
     * Set for the two login request codes in onActivityResult; onStart uses it to choose the
     * bounce flag and then clears it.
     */
    private boolean isReturnLogin = false;

    /**
     * Value of the FORWARDMESSAGE_ACTION extra, -1 when the extra is missing; only
     * FORWARDMESSAGEACTIVITY (1) changes back-key behavior.
     */
    private int isforwardMesage;

    /**
     * Intent extra key whose int value tells whether the screen was opened from message
     * forwarding.
     */
    public static final String FORWARDMESSAGE_ACTION = "forwardMessageActivity";

    public static final int FORWARDMESSAGEACTIVITY = 1;

    private static final int SUSSACE = 2000;

    /** 不是从转发界面转进来 */
    public static final int NOTFORWARDMESSAGEACTIVITY = 2;

    /** 选择的联系人 */
    private List<ContactShowEntity> selectContacts = null;

    /**
     * 是否是从我的金币界面进入邀请好友
     */
    private boolean isEnterFromMygold;

    /** 导航控制器 */
    private NavigationBar nvBar = null;

    /** 抽屉 */
    private Panel panel = null;

    /**
     * One entry per contact in selectContacts, in the same order; built by initContactInformation
     * inside the task.
     */
    private List<ContactInformation> selectedContactInformation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_contact_select_view);

        Intent intent = getIntent();
        // Both extras have defaults (false and -1), so a plain launch gets the panel-based back
        // behavior.
        if (intent != null) {
            isEnterFromMygold = intent.getBooleanExtra("mygold", false);
            isforwardMesage = intent.getIntExtra(FORWARDMESSAGE_ACTION, -1);
        }
        // 导航栏的初始化要放在setContentView之后
        initNavigationBar();

        // Created here, refilled by the task on each confirm, exposed through getSelectedContacts,
        // and set to null in onDestroy, after which the getter returns null.
        selectContacts = new ArrayList<ContactShowEntity>();

        panel = (Panel) findViewById(R.id.topPanel);
        loginStatusTV = (TextView) findViewById(R.id.loginstatusTV);
        panel.setCurItemActivity(this);

        PanelContentEventDisposeTool.onClick(this, panel);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The clear broadcast goes out on every back press, before the finish-or-delegate choice.
        // A back press that finishes the activity is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent i = new Intent();
            i.setAction("com.jh.freesms.activity.collectcontactclear");
            sendBroadcast(i);

            if (isEnterFromMygold) {
                finish();
            } else if (isforwardMesage == FORWARDMESSAGEACTIVITY) {

                finish();
            } else {
                return PanelContentEventDisposeTool.onKeyDown(panel, keyCode,
                        event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // selectContactPage is assigned in onStart, which always runs before onResume.
        super.onResume();
        // 显示最后一次联系时间
        selectContactPage.showLastContactTimePage();
        // 从其他界面返回当前界面后需要重新设置搜索参数
        selectContactPage.setSearchView();
    }

    @Override
    protected void onStart() {
        // The view lookup, the multiple selection type and the panel listener are set again on
        // every start. The bounce flag becomes true only when a login result arrived before this
        // start.
        super.onStart();
        refreshLoginStatus();
        selectContactPage = (SelectContactView) findViewById(R.id.select_contact_page);
        selectContactPage.initSearchView(this);
        selectContactPage
                .setSelectContactType(SelectContactView.SelectContactType.multiple);
        panel.setOnPanelListener(new Panel.OnPanelListener() {
            public void onPanelOpened(Panel panel) {
                // Closes the search autocomplete popup whenever the drawer opens, so the two don't
                // overlap.
                if (selectContactPage.isAutoCompletetionShowing()) {
                    selectContactPage.dismissAutoCompletetion();
                }

            }

            public void onPanelClosed(Panel panel) {

            }

            @Override
            public void onClickHandleView(Panel panel) {

            }
        });
        if (isReturnLogin) {
            PanelContentEventDisposeTool.setFirstIntoBounce(panel, false, true);
        } else {
            PanelContentEventDisposeTool.setFirstIntoBounce(panel, false, false);
        }
        isReturnLogin = false;
    }

    @Override
    public void initNavigationBar() {
        // The numbers passed to NavigationBar are button and layout codes that it defines; only
        // the right button is handled here.
        nvBar = new NavigationBar(this);
        nvBar.setRightBarButton(2);
        nvBar.setMiddleBarIndicatorOnline(false);
        nvBar.setMiddleBarIndicatorTexting(false);
        nvBar.setActionMiddleBarIndicator(false);

        nvBar.setNavigationBar(0, 2,
                R.string.select_contact_view_caption);
        nvBar.setLeftBarButton(6);

    }

    public void exchangeDataWithPresenter() {

    }

    @Override
    public void onLeftNavigationBarButtonOnClick(View v) {
    }

    @Override
    public void onMiddleNavigationBarButtonOnClick(View v) {
    }

    @Override
    public void onRightNavigationBarButtonOnClick(View v) {
        // 判断是否有选中联系人
        if (selectContacts()) {

            BaseActivityTask baseTask = new BaseActivityTask(this,
                    R.string.select_contact_task) {

                // fail and success both open SelectedContactActivity, so the next screen appears
                // even if doTask throws. The data keys are set at the end of doTask.
                public void fail(String hint) {
                    super.fail(hint);
                    Intent fIntent = new Intent(SelectContactActivity.this,
                            SelectedContactActivity.class);
                    SelectContactActivity.this.startActivity(fIntent);
                }

                public void prepareTask(Void... v) {
                    super.prepareTask(v);
                    // The progress dialog cannot be closed by touching outside it while contacts
                    // are sorted.
                    SelectContactActivity.this.getProgressDialog().setCanceledOnTouchOutside(false);
                }

                public void success() {
                    super.success();
                    Intent fIntent = new Intent(SelectContactActivity.this,
                            SelectedContactActivity.class);
                    SelectContactActivity.this.startActivity(fIntent);
                }

                public void setCancle(boolean t) {
                    // Ignores its argument and always passes false, so the task is never marked as
                    // cancelled through this call.
                    super.setCancle(false);
                }

                @Override
                public void doTask() throws JHException {
                    // Cleared first so that pressing the button again does not add duplicates.
                    // Example: a selection of A (ONLINE), B (no phone number), C (OFFLINE) and D
                    // (another status) becomes [A, C, D], and within each status group order comes
                    // from the comparator.
                    selectContacts.clear();
                    List<ContactShowEntity> temOn = new ArrayList<ContactShowEntity>();
                    List<ContactShowEntity> temOff = new ArrayList<ContactShowEntity>();
                    List<ContactShowEntity> temNot = new ArrayList<ContactShowEntity>();
                    List<ContactShowEntity> temp = selectContactPage
                            .getSelectContacts();
                    for (int i = 0; i < temp.size(); i++) {
                        ContactShowEntity conta = temp.get(i);
                        // Null entries and contacts without a phone number are dropped, so later
                        // steps may assume every kept contact has a number.
                        if (conta != null && conta.hasPhoneNumber()) {
                            ContactStatusEnum stauts = conta.getStatus();
                            if (stauts == ContactStatusEnum.ONLINE) {
                                temOn.add(conta);
                            } else if (stauts == ContactStatusEnum.OFFLINE) {
                                temOff.add(conta);
                            } else {
                                temNot.add(conta);
                            }

                        }
                    }
                    Collections.sort(temOn, SortUtil.getInstance()
                            .getContactComparator());
                    Collections.sort(temOff, SortUtil.getInstance()
                            .getContactComparator());
                    Collections.sort(temNot, SortUtil.getInstance()
                            .getContactComparator());
                    selectContacts.addAll(temOn);
                    selectContacts.addAll(temOff);
                    selectContacts.addAll(temNot);
                    // 64 is only the starting capacity; the list grows with the contact count.
                    selectedContactInformation = new ArrayList<ContactInformation>(
                            64);
                    initContactInformation();
                    // Both lists go under fixed keys in DataTransmissionUtils, where they can be
                    // fetched by key after this activity moves on.
                    DataTransmissionUtils.setNeedTransmissionData(
                            "select_contact_entity",
                            selectedContactInformation);
                    DataTransmissionUtils.setNeedTransmissionData(
                            "select_contact_data", selectContacts);

                }

            };
            excuteTask(baseTask);

        }
    }

    /**
     * Needs selectedContactInformation to be non-null, as doTask makes it just before calling. It
     * adds exactly one entry for each contact, chosen by how many numbers it has. Example:
     * contacts with 1, 3 and 0 numbers give (1,1,1,2,2), (1,1,1,0,0) and (1,1,2,2,2).
     */
    public void initContactInformation() {
        selectedContactInformation.clear();
        for (int i = 0; i < selectContacts.size(); i++) {
            List<String> listNumsList = selectContacts.get(i).getPhoneNumber();
            if (listNumsList != null && listNumsList.size() > 0) {
                if (listNumsList.size() == 1) {
                    selectedContactInformation.add(new ContactInformation(1, 1,
                            1, 2, 2));
                }
                if (listNumsList.size() == 2) {
                    selectedContactInformation.add(new ContactInformation(1, 1,
                            1, 0, 2));
                }
                if (listNumsList.size() >= 3) {
                    selectedContactInformation.add(new ContactInformation(1, 1,
                            1, 0, 0));
                }
            } else {
                selectedContactInformation.add(new ContactInformation(1, 1, 2,
                        2, 2));
            }
        }

    }

    /** 判断是否是否有选中联系人 */
    private boolean selectContacts() {
        // Checks the live selection in the view, not the selectContacts field, which is filled
        // only later by the task.
        boolean result = true;
        List<ContactShowEntity> temp = selectContactPage.getSelectContacts();
        if (temp.size() == 0) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    public List<ContactShowEntity> getSelectedContacts() {
        return selectContacts;
    }

    @Override
    protected void onStop() {
        // The page stops before the activity stops.
        selectContactPage.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从登录界面返回
        if (requestCode == 4112
                || requestCode == 4113) {
            // Either of the two request codes marks a login return for the next onStart.
            isReturnLogin = true;
        }
    }

    // 刷新登录状态
    private void refreshLoginStatus() {
        // Runs on each onStart, so a login made elsewhere shows up here on return.
        ILoginService loginService = ILoginService.getIntance();
        if (loginService.isUserLogin()) {
            SharedPreferencesUtil share = SharedPreferencesUtil.getInstance();
            String account = share.getAccount();
            loginStatusTV.setText("当前登录帐号：" + account);
        } else {
            loginStatusTV.setText("当前未登录，点击即可登录");
        }
    }

    @Override
    protected void onDestroy() {
        // Also clears state shared through the application and singletons: the pending forward
        // content, the selected-contact presenter and the transfer message.
        MessageSend.getInstance(this).clearMemoryContent();
        selectContactPage.onDestroy();
        // 释放被转发的内容
        FreeSMSApplication.setNeedForwardContent(null);
        CommonUtils.releaseResources(selectContactPage);
        selectContacts.clear();
        selectContacts = null;
        nvBar = null;
        FreeSMSApplication.getInstance().setSelectedContactPresenter(null);
        Test.getInstance().setTransferMessage(null);
        super.onDestroy();
    }
}
