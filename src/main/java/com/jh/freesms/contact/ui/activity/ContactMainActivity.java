/*
 * Hosts the main contact screen: a top drawer panel, a normal-type contact search view, buttons
 * that open contact management and contact creation, and a first-use guide overlay. onStart works
 * out how the screen was entered from the intent action, the isReturnLogin flag that
 * onActivityResult sets and onStart clears, and an open counter kept in FreeSMSApplication, then
 * decides whether to check for the guide and which flags to pass to
 * PanelContentEventDisposeTool.setFirstIntoBounce. The "isFristUseContact" preference gates the
 * guide and is set to false as soon as the overlay is shown. Tapping the overlay or pressing back
 * hides it and recycles its bitmap. The search view is looked up in onStart, and onResume, onStop
 * and onDestroy rely on that having happened.
 */
package com.jh.freesms.contact.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.util.FileUtil;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.contactmgn.ui.contactmgn.ContactsManagerActivity;
import com.jh.freesms.setting.customdrawer.Panel;
import com.jh.freesms.setting.customdrawer.PanelContentEventDisposeTool;
import com.jh.freesms.setting.utils.ContactConstans;

public class ContactMainActivity extends SearchEditTextActivity implements
        View.OnClickListener {

    /**
     * Drawer at the top of the layout; its listener, back-key handling and bounce state are all
     * wired through PanelContentEventDisposeTool.
     */
    private Panel panel = null;

    private Button newContact;
    private TextView loginStatusTV;

    /**
     * Guide overlay view; it is set to null when hidden, so the next initUseStudyView looks it up
     * again with findViewById.
     */
    private RelativeLayout isFirstUseContactStudy;
    /**
     * Bitmap behind the overlay, kept here so setVisibleShow can recycle it when the guide is
     * dismissed.
     */
    private Bitmap useMainActivityStudy;

    /**
     * Set by onActivityResult for the two login request codes and cleared at the end of onStart,
     * so it affects a single entry classification.
     */
    private boolean isReturnLogin = false;

    /**
     * Assigned in onStart, not onCreate, so code that can run earlier must check it for null.
     */
    private SelectContactView commonSelectContact;

    @Override
    public void init() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_main);
        initView();
        panel = (Panel) findViewById(R.id.topPanel);
        loginStatusTV = (TextView) findViewById(R.id.loginstatusTV);
        panel.setCurItemActivity(this);

        PanelContentEventDisposeTool.onClick(this, panel);

        // Opening the drawer closes any autocomplete popup of the search view; closing it checks
        // whether the first-use guide should now be shown. The null check matters because this
        // listener is set in onCreate, before onStart assigns the view.
        panel.setOnPanelListener(new Panel.OnPanelListener() {
            public void onPanelOpened(Panel panel) {
                if (commonSelectContact != null
                        && commonSelectContact.isAutoCompletetionShowing()) {
                    commonSelectContact.dismissAutoCompletetion();
                }

            }

            public void onPanelClosed(Panel panel) {

                initUseStudyView();
            }

            @Override
            public void onClickHandleView(Panel panel) {

            }
        });
    }

    /**
     * Entry kinds returned by isFromShorCut; onStart acts on the first three, and normal gets no
     * guide or bounce handling.
     */
    private enum MainStatus {
        // 从主进入
        ismain,
        // 首次进入
        isFirst,
        // 从注销户回来或者是登录
        isBackbyAccountSafeOrLogin,

        // 一般情况
        normal
    }

    /**
     * An empty or null action means an in-app launch: isBackbyAccountSafeOrLogin if a login result
     * just arrived, otherwise isFirst. ACTION_MAIN, as from the launcher, gives ismain, and any
     * other action gives normal.
     */
    private MainStatus isFromShorCut() {
        String str = getIntent().getAction();
        if (TextUtils.isEmpty(str)) {
            if (isReturnLogin) {
                return MainStatus.isBackbyAccountSafeOrLogin;
            }
            return MainStatus.isFirst;
        } else if (Intent.ACTION_MAIN.equals(str))
            return MainStatus.ismain;
        else {
            return MainStatus.normal;
        }
    }

    /**
     * Returns true only when the overlay was shown. It reads the flag, shows the overlay with the
     * guide bitmap as its background, and writes the flag back as false with commit, so the next
     * call returns false without showing anything.
     */
    private boolean initUseStudyView() {
        if (isFristUseMain()) {

            if (isFirstUseContactStudy == null) {
                isFirstUseContactStudy = (RelativeLayout) findViewById(R.id.rl_guide_img);
            }
            isFirstUseContactStudy.setFocusable(true);
            isFirstUseContactStudy.setClickable(true);
            isFirstUseContactStudy.setVisibility(View.VISIBLE);

            useMainActivityStudy = FileUtil.readBitMap(ContactMainActivity.this,
                    R.drawable.use_contact_study);

            BitmapDrawable drawble = new BitmapDrawable(useMainActivityStudy);
            isFirstUseContactStudy.setBackgroundDrawable(drawble);
            // The activity's onClick handles the overlay tap by routing rl_guide_img to
            // setVisibleShow.
            isFirstUseContactStudy.setOnClickListener(this);

            SharedPreferences settings = getSharedPreferences("Common",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isFristUseContact", false);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * A missing key defaults to true, so a fresh install counts as first use.
     */
    private boolean isFristUseMain() {
        SharedPreferences settings = getSharedPreferences("Common",
                Context.MODE_PRIVATE);
        return settings.getBoolean("isFristUseContact", true);
    }

    private void initView() {

        Button menuConfigBack = (Button) findViewById(R.id.menu_config_back);
        newContact = (Button) findViewById(R.id.newContact);

        menuConfigBack.setOnClickListener(this);
        newContact.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshLoginStatus();
        // The shared counter goes up by one on every onStart here. For example, the first start
        // makes it 1 and takes the else branch below, while a later start makes it 2 or more and
        // shows the guide if it is still due.
        FreeSMSApplication.setIsMainOpen(FreeSMSApplication.getIsMainOpen() + 1);

        // 判断是从哪里进入此界面
        MainStatus isMainStatus = isFromShorCut();
        if (isMainStatus == MainStatus.isFirst) {
            if (FreeSMSApplication.getIsMainOpen() > 1) {
                initUseStudyView();
                PanelContentEventDisposeTool.setFirstIntoBounce(panel, false,
                        false);
            } else {
                // On the very first start the guide is not shown and the preference is only read,
                // and the last bounce flag is true instead of false.
                isFristUseMain();
                PanelContentEventDisposeTool.setFirstIntoBounce(panel, false,
                        true);
            }
        } else if (isMainStatus == MainStatus.ismain) {
            initUseStudyView();
            PanelContentEventDisposeTool.setFirstIntoBounce(panel, false, false);
        } else if (isMainStatus == MainStatus.isBackbyAccountSafeOrLogin) {
            PanelContentEventDisposeTool.setFirstIntoBounce(panel, false, true);
        }

        // An extra "isFResetCommint" equal to 1 forces a guide check whatever the entry kind was;
        // when the extra is absent it defaults to 0 and is ignored.
        final int isFResetCommint = getIntent().getIntExtra("isFResetCommint",
                0);
        if (1 == isFResetCommint) {
            initUseStudyView();
            PanelContentEventDisposeTool.setFirstIntoBounce(panel, false, false);
        }

        // The view is looked up and its search setup redone on every start, so it is ready before
        // onResume uses it.
        commonSelectContact = (SelectContactView) findViewById(R.id.common_select_contact);
        commonSelectContact.initSearchView(this);
        commonSelectContact
                .setSelectContactType(SelectContactView.SelectContactType.normal);

        isReturnLogin = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示最后一次联系时间
        commonSelectContact.showLastContactTimePage();
        // 从其他界面返回当前界面后需要重新设置搜索参数
        commonSelectContact.setSearchView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_config_back:
                toContactManager();
                break;
            case R.id.newContact:
                toContactCreate();
                break;
            case R.id.rl_guide_img:

                setVisibleShow();
                break;
        }
    }

    /**
     * 使用引导界面的点击事件
     */
    private void setVisibleShow() {
        // Recycles the bitmap first, then hides the overlay and drops the reference, so a later
        // guide check reads the bitmap again. System.gc only requests a collection.
        if (useMainActivityStudy != null) {
            useMainActivityStudy.recycle();
            useMainActivityStudy = null;
        }
        if (isFirstUseContactStudy != null) {
            isFirstUseContactStudy.setFocusable(false);
            isFirstUseContactStudy.setClickable(false);
            isFirstUseContactStudy.setVisibility(View.GONE);
            isFirstUseContactStudy.destroyDrawingCache();
            isFirstUseContactStudy = null;
            System.gc();
        }

    }

    /** 创建新联系人 */
    private void toContactCreate() {
        // Starts the edit activity with no extras, which is the create-new-contact path.
        Intent intent = new Intent(this, ContactDetailAndEditActivity.class);
        startActivity(intent);
    }

    /** 联系人管理界面 */
    private void toContactManager() {
        Intent intent = new Intent(this, ContactsManagerActivity.class);
        startActivity(intent);
        // The manager config is created right after the manager activity is started.
        ContactConstans.getInstance().creatManagerContactConfig();

    }

    protected void onStop() {
        // The search view stops before the activity does, and onDestroy below follows the same
        // order.
        commonSelectContact.onStop();
        super.onStop();
    }

    protected void onDestroy() {
        commonSelectContact.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order of priority: a visible guide is dismissed first, then a visible
        // panel view is closed, and otherwise the key goes to PanelContentEventDisposeTool. Any
        // other key goes to the superclass, and the back press counts as handled (true) in the
        // first two cases.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFirstUseContactStudy != null
                    && isFirstUseContactStudy.getVisibility() == View.VISIBLE) {
                setVisibleShow();
            } else {
                if (panel != null && panel.isShowVisibleView()) {
                    panel.setVisibleShow();
                } else {
                    return PanelContentEventDisposeTool.onKeyDown(panel,
                            keyCode, event);
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从登录界面返回
        if (requestCode == 4112
                || requestCode == 4113) {
            // onStart reads this flag through isFromShorCut, but only when the intent action is
            // empty.
            isReturnLogin = true;
        }
    }

    // 刷新登录状态
    private void refreshLoginStatus() {
        // Runs from onStart, so the label shows a login made on another screen once this screen
        // comes back; loginStatusTV must already have been found in onCreate.
        ILoginService loginService = ILoginService.getIntance();
        if (loginService.isUserLogin()) {
            SharedPreferencesUtil share = SharedPreferencesUtil.getInstance();
            String account = share.getAccount();
            loginStatusTV.setText("当前登录帐号：" + account);
        } else {
            loginStatusTV.setText("当前未登录，点击即可登录");
        }
    }

}
