/*
 * Drives a three-step screen for adjusting the chosen recipients before a message is composed:
 * step 1 sets each contact's title value, step 2 its sign value, and step 3 which of its three
 * mobile-number flags are on. adjustViewState (1, 2 or 3) decides which contact field the left,
 * centre and right header buttons write, and nextStep and previousStep move between steps,
 * relabelling the buttons and restoring their highlight. The contact lists come from
 * DataTransmissionUtils and are shared with an AdjustContactAdapter. The adapter also receives the
 * Handler, so messages with what 0 recompute the highlight from the current list contents. On
 * first entry to steps 1 and 2, a one-time overlay image is shown, and the fact that it was shown
 * is stored in the "Common" preferences.
 */
package com.jh.freesms.message.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.util.FileUtil;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.framework.com.DataTransmissionUtils;
import com.jh.freesms.message.adapter.AdjustContactAdapter;
import com.jh.freesms.message.entity.Contact;
import com.jh.freesms.message.entity.ContactInformation;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.IToolBar;
import com.jh.freesms.message.view.NavigationBar;

import java.util.List;

/**
 * 简要描述:调整收件人界面
 */
public class AdjustContactActivity extends BaseCollectActivity implements INavigationBar, IToolBar, OnClickListener
{
    /** 保持未完成的筛选动作 */
    public static final int KEEP_UNCOMPLISHED_RESULT = 0;
    
    /** 不保持未完成的筛选动作 */
    public static final int DO_NOT_KEEP_UNCOMPLISHED_RESULT = 1;
    
    /** 筛选结果的最大列数 */
    private final int maxResultColumCount = 5;
    
    /** 筛选结果的存储 */
    private int[][] chooseResult = new int[maxResultColumCount][];
    
    /** 调整署名对应列 */
    public static final int CHOOSE_RESULT_COL_SIGN = 1;
    
    /** 调整称呼对应列 */
    public static final int CHOOSE_RESULT_COL_TITLE = 0;
    
    /** 调整手机号码1对应列 */
    public static final int CHOOSE_RESULT_COL_NUM1 = 2;
    
    /** 调整手机号码2对应列 */
    public static final int CHOOSE_RESULT_COL_NUM2 = 3;
    
    /** 调整手机号码3对应列 */
    public static final int CHOOSE_RESULT_COL_NUM3 = 4;
    
    /** 已选联系人的列表 */
    private List<ContactShowEntity> selectedContacts;
    
    /** 已选联系人信息的列表 */
    private List<ContactInformation> contactInfList;
    
    /** 调整视图的状态 */
    private int adjustViewState;
    
    /**
     * Value 0, 1 or 2 last chosen with a header button in step 1. previousStep reads it to restore
     * the highlight when going back from step 2. It starts at 1, which matches the centre
     * highlight that initButtonBackground sets for step 1.
     */
    private int chenwei = 1;
    
    /**
     * Value 0, 1 or 2 last chosen with a header button in step 2. nextStep and previousStep read
     * it to restore the highlight whenever step 2 is entered. It starts at 1, like chenwei.
     */
    private int shuming = 1;
    
    private int haoma = 0;
    
    private int num = 1;
    
    /** 列表适配器 */
    private BaseAdapter adapter;
    
    /** 左按钮 */
    private Button leftButton;
    
    /** 中间按钮 */
    private Button centerButton;
    
    /** 右按钮 */
    private Button rightButton;
    
    /** 隐藏按钮 */
    private Button hideButton;
    
    /** 导航条对象 */
    private NavigationBar navBar;
    
    /**
     * Built by initHandler and passed into the adapter's constructor, so it must exist before the
     * adapter is created in onCreate.
     */
    private Handler handler;
    
    /**
     * Found lazily when the overlay is shown. Both overlay fields look up the same view id,
     * first_use_adjust. hideisFirstInAdjust sets them back to null, so the next show looks the
     * view up again.
     */
    private RelativeLayout isFirstAdjustNick;
    
    private RelativeLayout isFirstAdjustSign;
    
    /**
     * The bitmap behind an overlay's background is kept in these fields so hideisFirstInAdjust can
     * recycle it when the overlay is dismissed.
     */
    private Bitmap isFirstAdjustNickBitmap;
    
    private Bitmap isFirstAdjustSignBitmap;
    
    /**
     * The step comes from the AdjustViewState extra and is 1 when the extra is absent.
     * showAdjustView runs before the lists are fetched because it only touches the header and
     * title. initHandler must run before the adapter is built, since the adapter receives the
     * handler. Both list casts assume the values stored under those keys are lists of the named
     * types.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_adjust);
        // 初始化调整类型
        adjustViewState = getIntent().getIntExtra("AdjustViewState", 1);
        // ListView
        ListView v = (ListView)findViewById(R.id.contentLV);
        // 左按钮
        leftButton = (Button)findViewById(R.id.leftButton);
        // 中间按钮
        centerButton = (Button)findViewById(R.id.centerButton);
        // 右按钮
        rightButton = (Button)findViewById(R.id.rightButton);
        // 隐藏按钮
        hideButton = (Button)findViewById(R.id.hideButton);
        // 左按钮添加点击事件
        leftButton.setOnClickListener(new Listener());
        // 中间按钮添加点击事件
        centerButton.setOnClickListener(new Listener());
        // 右按钮添加点击事件
        rightButton.setOnClickListener(new Listener());
        showAdjustView();
        // 初始化已选联系人信息
        contactInfList = (List<ContactInformation>)DataTransmissionUtils.getTransmissionData("select_contact_entity");
        selectedContacts = (List<ContactShowEntity>)DataTransmissionUtils.getTransmissionData("select_contact_data");
        initHandler();
        // 如果adapter为空
        if (adapter == null){
            adapter = new AdjustContactAdapter(AdjustContactActivity.this,selectedContacts,contactInfList,handler);
            v.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        initButtonBackground();
        leftButton.setTextColor(Color.BLACK);
        centerButton.setTextColor(Color.BLACK);
        rightButton.setTextColor(Color.BLACK);
        hideButton.setTextColor(Color.BLACK);
        // Only steps 1 and 2 have a first-use overlay, so entering straight into step 3 shows
        // none.
        if (adjustViewState==1){
            initFirstAdjustNickView();
        }else if(adjustViewState==2){
            initFirstAdjustSignView();
        }
    }
    private boolean isFirstAdjustNick(){
        // Both first-use checks default to true, so an overlay keeps appearing until its flag has
        // been written as false.
        SharedPreferences preferences = getSharedPreferences("Common", MODE_PRIVATE);
        return preferences.getBoolean("isFirstAdjustNick", true);
    }
    
    private boolean isFirstAdjustSign(){
        SharedPreferences preferences = getSharedPreferences("Common", MODE_PRIVATE);
        return preferences.getBoolean("isFirstAdjustSign", true);
    }
    private boolean initFirstAdjustSignView(){
        boolean is = false;
        // When the flag is still set, the overlay view gets a bitmap background and is made
        // clickable, with taps routed to onClick. The flag is then committed as false so later
        // calls skip the overlay. Returns true only when the overlay was shown.
        if (isFirstAdjustSign()){
            if (isFirstAdjustSign == null){
                isFirstAdjustSign = (RelativeLayout) findViewById(R.id.first_use_adjust);
            }
            isFirstAdjustSign.setFocusable(true);
            isFirstAdjustSign.setClickable(true);
            isFirstAdjustSign.setVisibility(View.VISIBLE);
            isFirstAdjustSignBitmap = FileUtil.readBitMap(this,R.drawable.use_fistinadjustsign);
            BitmapDrawable drawableAdjustSign = new BitmapDrawable(isFirstAdjustSignBitmap);
            isFirstAdjustSign.setBackgroundDrawable(drawableAdjustSign);
            isFirstAdjustSign.setOnClickListener(this);
            SharedPreferences preferences = getSharedPreferences("Common", MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("isFirstAdjustSign", false);
            editor.commit();
            is = true;
        }
        return is;
    }
    
    private boolean initFirstAdjustNickView()
    {
        boolean is = false;
        // Same steps as the sign overlay, but with the nick image and the isFirstAdjustNick
        // preference key.
        if (isFirstAdjustNick())
        {
            if (isFirstAdjustNick == null)
            {
                isFirstAdjustNick = (RelativeLayout)findViewById(R.id.first_use_adjust);
                
            }
            
            isFirstAdjustNick.setFocusable(true);
            isFirstAdjustNick.setClickable(true);
            isFirstAdjustNick.setVisibility(View.VISIBLE);
            isFirstAdjustNickBitmap = FileUtil.readBitMap(this, R.drawable.use_fistadjustnick);
            BitmapDrawable drawableAdjustNick = new BitmapDrawable(isFirstAdjustNickBitmap);
            isFirstAdjustNick.setBackgroundDrawable(drawableAdjustNick);
            isFirstAdjustNick.setOnClickListener(this);
            SharedPreferences preferences = getSharedPreferences("Common", MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("isFirstAdjustNick", false);
            editor.commit();
            is = true;
        }
        return is;
    }
    
    private void hideisFirstInAdjust(){
        // Releases both overlays. Each bitmap is recycled and its field cleared. Each view is made
        // non-focusable and non-clickable, its background removed, hidden, and its field cleared.
        // Every step checks for null, so calling this when an overlay was never shown does nothing
        // for that overlay.
        if (isFirstAdjustNickBitmap!=null){
            isFirstAdjustNickBitmap.recycle();
            isFirstAdjustNickBitmap = null;
        }
        if (isFirstAdjustNick!=null){
            isFirstAdjustNick.setFocusable(false);
            isFirstAdjustNick.setClickable(false);
            isFirstAdjustNick.setBackgroundDrawable(null);
            isFirstAdjustNick.setVisibility(View.GONE);
            isFirstAdjustNick.destroyDrawingCache();
            isFirstAdjustNick = null;
            System.gc();
        }
        
        if (isFirstAdjustSignBitmap!=null){
            isFirstAdjustSignBitmap.recycle();
            isFirstAdjustSignBitmap = null;
        }
        if (isFirstAdjustSign!=null){
            isFirstAdjustSign.setBackgroundDrawable(null);
            isFirstAdjustSign.setFocusable(false);
            isFirstAdjustSign.setClickable(false);
            isFirstAdjustSign.setVisibility(View.GONE);
            isFirstAdjustSign.destroyDrawingCache();
            isFirstAdjustSign = null;
            System.gc();
        }
    }
    
    /**
     * 根据调整类型初始化按钮背景
     */
    public void initButtonBackground(){
        // Steps 1 and 2 highlight the centre button, matching chenwei and shuming both starting at
        // 1. Step 3 highlights the left button. Any other value leaves the backgrounds unchanged.
        switch (adjustViewState) {
            case 1:
                this.leftButtonUnSelected();
                this.centerButtonSelected();
                this.rightButtonUnSelected();
                break;
            case 2:
                this.leftButtonUnSelected();
                this.centerButtonSelected();
                this.rightButtonUnSelected();
                break;
            case 3:
                this.leftButtonSelected();
                this.centerButtonUnSelected();
                this.rightButtonUnSelected();
                break;
        }
    }
    
    /**
     * This helper and the three below it always set all three header backgrounds together, so
     * exactly one button, or none for setNone, ends up highlighted.
     */
    public void setLift(){
        this.leftButtonSelected();
        this.centerButtonUnSelected();
        this.rightButtonUnSelected();
    }
    
    public void setCenter(){
        this.leftButtonUnSelected();
        this.centerButtonSelected();
        this.rightButtonUnSelected();
    }
    
    private void setNone(){
        this.leftButtonUnSelected();
        this.centerButtonUnSelected();
        this.rightButtonUnSelected();
    }
    
    public void setRight(){
        this.leftButtonUnSelected();
        this.centerButtonUnSelected();
        this.rightButtonSelected();
    }
    
    /**
     * 初始化Handler
     * @return void
     */
    public void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 is handled. It re-derives the header highlight for the current step
                // from the contacts' values, after the adapter has changed them row by row.
                switch(msg.what){
                case 0:
                    // 已选联系人的个数
                    int contactNums = selectedContacts.size();
                    int mobileAllNum1 = 0;
                    int mobileAllNum2 = 0;
                    int mobileAllNum3 = 0;
                    int mobileNum1 = 0;
                    int mobileNum2 = 0;
                    int mobileNum3 = 0;
                    // Step 1 counts getTitle and step 2 counts getSign. A value outside 0 to 2 is
                    // counted nowhere, which forces setNone.
                    switch (adjustViewState) {
                    case 1:
                        for (ContactInformation contactInf : contactInfList) {
                            int title = contactInf.getTitle();
                            if (title == 0) {
                                mobileNum1++;
                            } else if (title == 1) {
                                mobileNum2++;
                            } else if (title == 2) {
                                mobileNum3++;
                            }
                        }
                        if (mobileNum1 == contactNums) {
                            // 选中左按钮
                            setLift();
                        } else if (mobileNum2 == contactNums) {
                            // 选中中间按钮
                            setCenter();
                        } else if (mobileNum3 == contactNums) {
                            // 选中右按钮
                            setRight();
                        } else {
                            // 不选中左，中，右按钮
                            setNone();
                        }
                        break;
                    case 2:
                        for (ContactInformation contactInf : contactInfList) {
                            int title = contactInf.getSign();
                            if (title == 0) {
                                mobileNum1++;
                            } else if (title == 1) {
                                mobileNum2++;
                            } else if (title == 2) {
                                mobileNum3++;
                            }
                        }
                        if (mobileNum1 == contactNums) {
                            // 选中左按钮
                            setLift();
                        } else if (mobileNum2 == contactNums) {
                            // 选中中间按钮
                            setCenter();
                        } else if (mobileNum3 == contactNums) {
                            // 选中右按钮
                            setRight();
                        } else {
                            // 不选中左，中，右按钮
                            setNone();
                        }
                        break;
                
                    // In step 3 each number button is judged separately. Contacts whose flag is 2
                    // are left out of that column's total. A button is highlighted only when at
                    // least one contact has flag 1 there and every counted contact does. Example
                    // for phone 1 across three contacts: flags 1,1,2 give total 2 and on 2, so
                    // left is highlighted; flags 1,0,2 give on 1, so it is not.
                    case 3:
                        for (ContactInformation contactInf : contactInfList) {
                            int Number1 = contactInf.getMobilePhone1();
                            int Number2 = contactInf.getMobilePhone2();
                            int Number3 = contactInf.getMobilePhone3();
                            if (Number1 != 2) {
                                mobileAllNum1++;
                            }
                            if (Number2 != 2) {
                                mobileAllNum2++;
                            }
                            if (Number3 != 2) {
                                mobileAllNum3++;
                            }
                            if (Number1 == 1) {
                                mobileNum1++;
                            }
                            if (Number2 == 1) {
                                mobileNum2++;
                            }
                            if (Number3 == 1) {
                                mobileNum3++;
                            }
                        }
                        // 按钮1的选中判断
                        if (mobileAllNum1 > 0 && mobileNum1 > 0) {
                            if (mobileNum1 == mobileAllNum1) {
                                leftButtonSelected();
                            } else {
                                leftButtonUnSelected();
                            }
                        } else {
                            leftButtonUnSelected();
                        }
                        // 按钮2的选中判断
                        if (mobileAllNum2 > 0 && mobileNum2 > 0) {
                            if (mobileNum2 == mobileAllNum2) {
                                centerButtonSelected();
                            } else {
                                centerButtonUnSelected();
                            }
                        } else {
                            centerButtonUnSelected();
                        }
                        // 按钮3的选中判断
                        if (mobileAllNum3 > 0 && mobileNum3 > 0) {
                            if (mobileNum3 == mobileAllNum3) {
                                rightButtonSelected();
                            } else {
                                rightButtonUnSelected();
                            }
                        } else {
                            rightButtonUnSelected();
                        }
                        break;
                    }
                    break;
                }
            }
        };
    }

    public int getChenwei()
    {
        return chenwei;
    }

    public void setChenwei(int chenwei)
    {
        this.chenwei = chenwei;
    }

    public int getShuming()
    {
        return shuming;
    }

    public void setShuming(int shuming)
    {
        this.shuming = shuming;
    }

    @Override
    public void onLeftNavigationBarButtonOnClick(View view)
    {
        // The navigation bar's back button closes the screen at once, whatever the current step.
        this.finish();
    }
    
    @Override
    public void onRightNavigationBarButtonOnClick(View view)
    {
        satrtRightActivity();
    }
    
    /**
     * 下一步
     * @return void
     */
    private void satrtRightActivity(){
        // 如果未选定收件人
        if(this.selectedContacts.size() == 0){
            // 提示选择联系人
            Toast.makeText(this, "请先选择联系人", Toast.LENGTH_SHORT).show();
        }else{
        	// The forwarded content is handed to the compose screen and then cleared, so it is
        	// passed along only once. An empty selection shows a toast instead and stays on this
        	// screen.
        	CreateMessageActivity.startCreateMessageActivity(this, FreeSMSApplication.getNeedForwaredContent());
        	FreeSMSApplication.setNeedForwardContent(null);
        }
    }
    
    /**
     * 点击左按钮
     * @return void
     */
    public void leftButtonClick(){
        // In step 1 this writes title 0, and in step 2 sign 0, to every contact. In step 3 it
        // toggles each contact's phone-1 flag and then recomputes the highlight. The adapter is
        // refreshed in every step.
        if (this.adjustViewState == 1) {
            for (int i = 0; i < contactInfList.size(); i++) {
                contactInfList.get(i).setTitle(0);
            }
        } else if (this.adjustViewState == 2) {
            for (int i = 0; i < contactInfList.size(); i++) {
                contactInfList.get(i).setSign(0);
            }
        } else if (this.adjustViewState == 3) {
            for (int i = 0; i < contactInfList.size(); i++) {
                ContactInformation info = contactInfList.get(i);
                int Number1 = info.getMobilePhone1();
                int Number2 = info.getMobilePhone2();
                int Number3 = info.getMobilePhone3();
                // A flag of 2 is written back unchanged. Otherwise the flag flips only if another
                // number of the same contact is on (1); if not, it is forced to 1, so this button
                // never turns off a contact's last number. Examples: (1,0,0) stays 1; (1,1,0)
                // becomes 0; (0,0,0) becomes 1. Both ifs test the saved local Number1, so a flip
                // from 1 to 0 is not undone by the second if.
                if (Number1 != 2) {
                    if (Number2 == 1
                            || Number3 == 1) {
                        if (Number1 == 1) {
                            info.setMobilePhone(0, 0);
                        }
                        if (Number1 == 0) {
                            info.setMobilePhone(0, 1);
                        }
                    } else {
                        info.setMobilePhone(0, 1);
                    }
                } else {
                    info.setMobilePhone(0, 2);
                }
            }
            buttonClickSetColor();
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 点击中间按钮
     */
    public void centerButtonClick(){
        // Same pattern as leftButtonClick but with value 1. In step 3 it toggles the phone-2 flag,
        // checking phones 1 and 3 for another number that is on.
        if (this.adjustViewState == 1) {
            for (int i = 0; i < contactInfList.size(); i++) {
                contactInfList.get(i).setTitle(1);
            }
        } else if (this.adjustViewState == 2) {
            for (int i = 0; i < contactInfList.size(); i++) {
                contactInfList.get(i).setSign(1);
            }
        } else if (this.adjustViewState == 3) {
            for (int i = 0; i < contactInfList.size(); i++) {
                ContactInformation info = contactInfList.get(i);
                int Number1 = info.getMobilePhone1();
                int Number2 = info.getMobilePhone2();
                int Number3 = info.getMobilePhone3();
                if (Number2 != 2) {
                    if (Number1 == 1
                            || Number3 == 1) {
                        if (Number2 == 1) {
                            info.setMobilePhone(1, 0);
                        }
                        if (Number2 == 0) {
                            info.setMobilePhone(1, 1);
                        }
                    } else {
                        info.setMobilePhone(1, 1);
                    }
                } else {
                    info.setMobilePhone(1, 2);
                }
            }
            buttonClickSetColor();
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 点击右按钮
     */
    public void rightButtonClick(){
        // Same pattern with value 2. In step 3 it toggles the phone-3 flag, checking phones 1 and
        // 2.
        if (this.adjustViewState == 1) {
            for (int i = 0; i < contactInfList.size(); i++) {
                contactInfList.get(i).setTitle(2);
            }
        } else if (this.adjustViewState == 2) {
            for (int i = 0; i < contactInfList.size(); i++) {
                contactInfList.get(i).setSign(2);
            }
        } else if (this.adjustViewState == 3) {
            for (int i = 0; i < contactInfList.size(); i++) {
                ContactInformation info = contactInfList.get(i);
                int Number1 = info.getMobilePhone1();
                int Number2 = info.getMobilePhone2();
                int Number3 = info.getMobilePhone3();
                if (Number3 != 2) {
                    if (Number1 == 1
                            || Number2 == 1) {
                        if (Number3 == 1) {
                            info.setMobilePhone(2, 0);
                        }
                        if (Number3 == 0) {
                            info.setMobilePhone(2, 1);
                        }
                    } else {
                        info.setMobilePhone(2, 1);
                    }
                } else {
                    info.setMobilePhone(2, 2);
                }
            }
            buttonClickSetColor();
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 点击左，中，右按钮时为按钮设置背景颜色
     * @return void
     */
    private void buttonClickSetColor(){
        // A column's total counts only flags 0 or 1, which differs from the handler's count of
        // every flag other than 2. A button is highlighted when its column has at least one 1 and
        // all counted flags are 1. Example: phone-2 flags 1,1 give total 2 and on 2, so centre is
        // highlighted; flags 0,0 give on 0, so it is not.
        int allNum1 = 0;
        int allNum2 = 0;
        int allNum3 = 0;
        int Num1 = 0;
        int Num2 = 0;
        int Num3 = 0;
        for (ContactInformation info : contactInfList) {
            int Number1 = info.getMobilePhone1();
            int Number2 = info.getMobilePhone2();
            int Number3 = info.getMobilePhone3();
            if (Number1 == 1
                    || Number1 == 0) {
                allNum1++;
            }
            if (Number2 == 1
                    || Number2 == 0) {
                allNum2++;
            }
            if (Number3 == 1
                    || Number3 == 0) {
                allNum3++;
            }
        }
        for (ContactInformation info : contactInfList) {
            int Number1 = info.getMobilePhone1();
            int Number2 = info.getMobilePhone2();
            int Number3 = info.getMobilePhone3();
            if (Number1 == 1) {
                Num1++;
            }
            if (Number2 == 1) {
                Num2++;
            }
            if (Number3 == 1) {
                Num3++;
            }
        }
        if (Num1 > 0 && allNum1 > 0) {
            if (Num1 == allNum1) {
                leftButtonSelected();
            } else {
                leftButtonUnSelected();
            }
        } else {
            leftButtonUnSelected();
        }
        if (Num2 > 0 && allNum2 > 0) {
            if (Num2 == allNum2) {
                centerButtonSelected();
            } else {
                centerButtonUnSelected();
            }
        } else {
            centerButtonUnSelected();
        }
        if (Num3 > 0 && allNum3 > 0) {
            if (Num3 == allNum3) {
                rightButtonSelected();
            } else {
                rightButtonUnSelected();
            }
        } else {
            rightButtonUnSelected();
        }
    }
    
    @Override
    public void initNavigationBar()
    {
        // Called only through showAdjustView during onCreate. State 0 sets just the caption.
        // States 1 to 3 also turn off the three middle-bar indicators. Any other value leaves the
        // caption unchanged.
        navBar = new NavigationBar(this);
        TextView titleOfNavigation = (TextView)findViewById(R.id.titleOfNavigation);
        if (this.adjustViewState == 0) {
            titleOfNavigation.setText(R.string.message_adjust_navi_caption_selected);
        } else if (this.adjustViewState == 1) {
            titleOfNavigation.setText(R.string.message_adjust_navi_caption_title);
            navBar.setActionMiddleBarIndicator(false);
            navBar.setMiddleBarIndicatorTexting(false);
            navBar.setMiddleBarIndicatorOnline(false);
        } else if (this.adjustViewState == 2) {
            titleOfNavigation.setText(R.string.message_adjust_navi_caption_sign);
            navBar.setActionMiddleBarIndicator(false);
            navBar.setMiddleBarIndicatorTexting(false);
            navBar.setMiddleBarIndicatorOnline(false);
        } else if (this.adjustViewState == 3) {
            titleOfNavigation.setText(R.string.message_adjust_navi_caption_number);
            navBar.setActionMiddleBarIndicator(false);
            navBar.setMiddleBarIndicatorTexting(false);
            navBar.setMiddleBarIndicatorOnline(false);
        }
    }
    
    /**
     * 上一步
     * @return void
     */
    @Override
    public void onLeftToolBarButtonOnClick(View view)
    {
        previousStep();
    }
    
    /**
     * 点击上一步按钮
     * @return void
     */
    public void previousStep(){
        // 当前状态为的调整称呼状态
        if (this.adjustViewState == 1) {
            // From step 1, going back closes the screen and resets the state to 0.
            this.finish();
            this.adjustViewState = 0;
        } else if (this.adjustViewState == 2) {
            // The show methods change only text, so the highlight saved for the target step is
            // restored here first. Going back also re-offers that step's first-use overlay, which
            // appears only if it has never been shown.
            if (this.chenwei == 0) {
                this.setLift();
            } else if (this.chenwei == 1) {
                this.setCenter();
            } else if (this.chenwei == 2) {
                this.setRight();
            }
            this.showAdjustViewTitle();
            this.adjustViewState = 1;
            this.refreshedDataset();
            initFirstAdjustNickView();
        } else if (this.adjustViewState == 3) {
            if (this.shuming == 0) {
                this.setLift();
            } else if (this.shuming == 1) {
                this.setCenter();
            } else if (this.shuming == 2) {
                this.setRight();
            }
            this.showAdjustViewSign();
            this.adjustViewState = 2;
            initFirstAdjustSignView();
            this.refreshedDataset();
        }
    }

    @Override
    public void onRightToolBarButtonOnClick(View view)
    {
        nextStep();
    }
    
    /**
     * 点击下一步按钮
     * @return void
     */
    public void nextStep(){
        // Moving from step 1 to step 2 restores the sign choice saved in shuming, because the
        // header still shows the title highlight.
        if (this.adjustViewState == 1) {
            if (this.shuming == 0) {
                this.setLift();
            } else if (this.shuming == 1) {
                this.setCenter();
            } else if (this.shuming == 2) {
                this.setRight();
            }
            this.showAdjustViewSign();
            this.adjustViewState = 2;
            initFirstAdjustSignView();
            this.refreshedDataset();
        } else if (this.adjustViewState == 2) {
            // Moving from step 2 to step 3 recomputes the number highlight from the current phone
            // flags, using the same rule as buttonClickSetColor. Without this, the step-2 sign
            // highlight would stay on the number buttons.
            int allNum1 = 0;
            int allNum2 = 0;
            int allNum3 = 0;
            int Num1 = 0;
            int Num2 = 0;
            int Num3 = 0;
            for (ContactInformation info : contactInfList) {
                int Number1 = info.getMobilePhone1();
                int Number2 = info.getMobilePhone2();
                int Number3 = info.getMobilePhone3();
                if (Number1 == 1
                        || Number1 == 0) {
                    allNum1++;
                }
                if (Number2 == 1
                        || Number2 == 0) {
                    allNum2++;
                }
                if (Number3 == 1
                        || Number3 == 0) {
                    allNum3++;
                }
                if (Number1 == 1) {
                    Num1++;
                }
                if (Number2 == 1) {
                    Num2++;
                }
                if (Number3 == 1) {
                    Num3++;
                }
            }
            if (Num1 > 0 && allNum1 > 0) {
                if (Num1 == allNum1) {
                    leftButtonSelected();
                } else {
                    leftButtonUnSelected();
                }
            } else {
                leftButtonUnSelected();
            }
            if (Num2 > 0 && allNum2 > 0) {
                if (Num2 == allNum2) {
                    centerButtonSelected();
                } else {
                    centerButtonUnSelected();
                }
            } else {
                centerButtonUnSelected();
            }
            if (Num3 > 0 && allNum3 > 0) {
                if (Num3 == allNum3) {
                    rightButtonSelected();
                } else {
                    rightButtonUnSelected();
                }
            } else {
                rightButtonUnSelected();
            }
            this.showAdjustViewPhoneNumber();
            this.adjustViewState = 3;
            this.refreshedDataset();
        } else if (this.adjustViewState == 3) {
            // 进入编辑短信界面
            satrtRightActivity();
        }
    }
    
    /**
     * 选择全部收件人名称
     * @return void
     */
    public void selectAllReceiverName()
    {
    }
    
    /**
     * 选择全部收件人称呼
     * @return void
     */
    public void selectAllReceiverTitle()
    {
    }
    
    /**
     * 删除全部收件人属性
     * @return void
     */
    public void selectAllReceiverNone()
    {
    }
    
    /**
     * 选择收件人属性
     * @param row
     * @param col
     * @return void
     */
    public void selectReceiver(int row, int col)
    {
    }
    
    /**
     * 选择全部发件人名称
     * @return void
     */
    public void selectAllSenderName()
    {
    }
    
    /**
     * 选择全部发件人署名
     * @return void
     */
    public void selectAllSenderSign()
    {
    }
    
    /**
     * 删除全部发件人属性
     * @return void
     */
    public void selectAllSenderNone()
    {
    }
    
    /**
     * 选择发件人属性
     * @param row
     * @param col
     * @return void
     */
    public void selectSender(int row, int col)
    {
    }
    
    /**
     * 选中号码1列属性
     * @return void
     */
    public void selectAllPhoneNumber1(boolean exist)
    {
    }
    
    /**
     * 选中号码2列属性
     * @return void
     */
    public void selectAllPhoneNumber2(boolean exist)
    {
    }
    
    /**
     * 选中号码3列属性
     * @return void
     */
    public void selectAllPhoneNumber3(boolean exist)
    {
    }
    
    /**
     * 选择号码属性
     * @param row
     * @param col
     * @return void
     */
    public void selectPhoneNumber(int row, int col, boolean exist)
    {
    }
    
    /**
     * 显示当前状态下的视图上部分
     * @return void
     */
    public void showAdjustView()
    {
        // Sets the navigation caption, then the button labels for the current step. For states
        // other than 1 to 3, only initNavigationBar runs.
        initNavigationBar();
        if (adjustViewState == 1) {
            showAdjustViewTitle();
        } else if (adjustViewState == 2) {
            showAdjustViewSign();
        } else if (adjustViewState == 3) {
            showAdjustViewPhoneNumber();
        }
    }
    
    /**
     * 显示调整称呼的视图的上部分
     * @return void
     */
    public void showAdjustViewTitle()
    {
        // Each show method sets adjustViewState itself, so calling one switches the step that the
        // header buttons and handler act on.
        adjustViewState = 1;
        leftButton.setText(getString(R.string.message_adjust_title_name));
        leftButton.setClickable(true);
        centerButton.setText(getString(R.string.message_adjust_title_title));
        rightButton.setText(getString(R.string.message_adjust_title_notitle));
        hideButton.setVisibility(View.GONE);
        TextView titleOfNavigation = (TextView)findViewById(R.id.titleOfNavigation);
        titleOfNavigation.setText(R.string.message_adjust_navi_caption_title);
    }
    
    /**
     * 显示调整署名的视图的上部分
     * @return void
     */
    public void showAdjustViewSign()
    {
        adjustViewState = 2;
        leftButton.setText(getString(R.string.message_adjust_sign_name));
        centerButton.setText(getString(R.string.message_adjust_sign_sign));
        rightButton.setText(getString(R.string.message_adjust_sign_nosign));
        hideButton.setVisibility(View.GONE);
        // In the sign step the left button is made non-clickable, so it ignores taps until
        // showAdjustViewTitle or showAdjustViewPhoneNumber makes it clickable again.
        leftButton.setClickable(false);
        TextView titleOfNavigation = (TextView)findViewById(R.id.titleOfNavigation);
        titleOfNavigation.setText(R.string.message_adjust_navi_caption_sign);
    }
    
    /**
     * 显示调整手机号码的视图的上部分
     * @return void
     */
    public void showAdjustViewPhoneNumber()
    {
        // Only the number step shows hideButton, with its own label. No click listener is attached
        // to it in this class.
        adjustViewState = 3;
        hideButton.setText(getString(R.string.message_adjust_number_name));
        leftButton.setText(getString(R.string.message_adjust_number_1));
        leftButton.setClickable(true);
        centerButton.setText(getString(R.string.message_adjust_number_2));
        rightButton.setText(getString(R.string.message_adjust_number_3));
        hideButton.setVisibility(View.VISIBLE);
        TextView titleOfNavigation = (TextView)findViewById(R.id.titleOfNavigation);
        titleOfNavigation.setText(R.string.message_adjust_navi_caption_number);
    }
    
    /**
     * 根据已选联系人的个数初始化筛选结果
     * @param selectedContact
     * @return void
     */
    public void setSelectedContacts(List<Contact> selectedContact)
    {
        // Only the size of the passed list is used; the list itself is not kept.
        int contactNum = selectedContact.size();
        initChooseResult(contactNum);
    }
    
    /**
     * 初始化筛选结果
     * @param ContactNums
     * @return void
     */
    public void initChooseResult(int ContactNums)
    {
        // Builds one zero-filled int array per column constant, each ContactNums long, replacing
        // any earlier arrays. A negative count throws NegativeArraySizeException.
        chooseResult[CHOOSE_RESULT_COL_TITLE] = new int[ContactNums];
        chooseResult[CHOOSE_RESULT_COL_SIGN] = new int[ContactNums];
        chooseResult[CHOOSE_RESULT_COL_NUM1] = new int[ContactNums];
        chooseResult[CHOOSE_RESULT_COL_NUM2] = new int[ContactNums];
        chooseResult[CHOOSE_RESULT_COL_NUM3] = new int[ContactNums];
    }
    
    /**
     * 得到调整视图的当前状态
     * @return int
     */
    public int getAdjustViewState()
    {
        return adjustViewState;
    }
    
    /**
     * 刷新列表
     * @return void
     */
    public void refreshedDataset()
    {
        // Relies on adapter having been created in onCreate.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onMiddleNavigationBarButtonOnClick(View view)
    {
    }
    
    public void leftButtonSelected(){
        // These six helpers only swap backgrounds. Which button is highlighted is recorded only in
        // the views, not in a field.
        leftButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
    }
    
    public void leftButtonUnSelected(){
        leftButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
    }
    
    public void centerButtonSelected(){
        centerButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
    }
    
    public void centerButtonUnSelected(){
        centerButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
    }
    
    public void rightButtonSelected(){
        rightButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
    }
    
    public void rightButtonUnSelected(){
        rightButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
    }
    
    /**
     * 左、中、右按钮监听器
     */
    class Listener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // In steps 1 and 2 the choice is first saved in chenwei or shuming and the clicked
            // button highlighted, then the click method writes that value to every contact. In
            // step 3 only the click method runs, and it sets the highlight through
            // buttonClickSetColor.
            switch (v.getId()) {
            case R.id.leftButton:
                switch (adjustViewState) {
                case 1:
                    setChenwei(0);
                    leftButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
                    centerButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    rightButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    break;
                case 2:
                    setShuming(0);
                    leftButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
                    centerButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    rightButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    break;
                }
                leftButtonClick();
                break;
            case R.id.centerButton:
                switch (adjustViewState) {
                case 1:
                    setChenwei(1);
                    leftButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    centerButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
                    rightButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    break;
                case 2:
                    setShuming(1);
                    leftButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    centerButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
                    rightButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    break;
                }
                centerButtonClick();
                break;
            case R.id.rightButton:
                switch (adjustViewState) {
                case 1:
                    setChenwei(2);
                    leftButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    centerButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    rightButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
                    break;
                case 2:
                    setShuming(2);
                    leftButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    centerButton.setBackgroundResource(R.drawable.adjust_view_header_unselected);
                    rightButton.setBackgroundResource(R.drawable.adjust_view_header_selected);
                    break;
                }
                rightButtonClick();
                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The activity itself listens only on the overlays, so a tap on the overlay view dismisses
        // whichever overlay is showing.
        if(v.getId()==R.id.first_use_adjust){
            hideisFirstInAdjust();
        }
        
    }
}
