/*
 * Lets the user pick one contact in a radio-type search view, then either hands that contact's
 * card to ContactCardController or, if a phone number came in the intent, adds the number as a
 * phone field to the chosen contact and opens its edit screen. startSelectCardActivity starts the
 * number mode, putting the number in the intent and the edit listener in a static field. The
 * chosen card is read from the AlreadyRadioContactListener singleton only when the right button is
 * pressed. Selections are cleared in onStart and on the left button, and the singleton's state is
 * cleared in onDestroy.
 */
package com.jh.freesms.contact.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.ui.listener.AlreadyRadioContactListener;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.message.controller.ContactCardController;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.NavigationBar;

public class SelectContactCardActivity extends SearchEditTextActivity
        implements INavigationBar {

    public static final String SELECTTAG = "selectTag";

    /**
     * Intent extra key for the phone number; whether it is present and non-empty decides which
     * mode the confirm button runs.
     */
    public static final String UPDATE_CONTACT_INFO = "update_contact";

    /** 选择联系人页面 */
    private SelectContactView selectContactPage;

    /** 选择的联系人卡片 */
    private ContactCardBean contactCardBean = null;

    /** 导航控制器 */
    private NavigationBar nvBar = null;
    
    /**
     * 要添加到所选联系人的号码，不为空时表示是“更新联系人信息”进来的
     */
    private String updateContactPhoneNumber;

    /**
     * Static, so it is shared by every instance and stays set until the next
     * startSelectCardActivity call replaces it; it is passed on to the edit screen in number mode.
     */
    private static ContactDetailAndEditActivity.EditContactListener changeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_contact_select_card);
        
        Intent intent = getIntent();
        if (intent != null) {
        	// With no extra this stays null and the screen runs in card mode.
        	this.updateContactPhoneNumber = intent.getStringExtra(UPDATE_CONTACT_INFO);
        }
        // 导航栏的初始化要放在setContentView之后
        initNavigationBar();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any earlier selection before the view is set up, so a returning user starts with
        // nothing chosen.
        SelectContactView.clearSelectContacts();

        selectContactPage = (SelectContactView) findViewById(R.id.select_contact_page);
        selectContactPage.initSearchView(this);
        selectContactPage
                .setSelectContactType(SelectContactView.SelectContactType.radio);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示最后一次联系时间
        selectContactPage.showLastContactTimePage();
        // 从其他界面返回当前界面后需要重新设置搜索参数
        selectContactPage.setSearchView();
    }

    @Override
    public void initNavigationBar() {
        nvBar = new NavigationBar(this);
        nvBar.setLeftBarButton(0);
        nvBar.setRightBarButton(2);
        nvBar.setMiddleBarIndicatorOnline(false);
        nvBar.setMiddleBarIndicatorTexting(false);
        nvBar.setActionMiddleBarIndicator(false);
        nvBar.setNavigationBar(0, 2,
                R.string.select_contact_view_caption);
    }

    public void exchangeDataWithPresenter() {

    }

    @Override
    public void onLeftNavigationBarButtonOnClick(View v) {
        // Leaves the screen and clears the selection, so a later entry starts with nothing chosen.
        finish();
        SelectContactView.clearSelectContacts();
    }

    @Override
    public void onMiddleNavigationBarButtonOnClick(View v) {
    }

    @Override
    public void onRightNavigationBarButtonOnClick(View v) {
        // 判断是否有选中联系人
        if (selectContacts()) {
        	// selectContacts() has just stored the chosen card in contactCardBean, so the contact
        	// id comes from the current pick. The number is added with the phone field's first
        	// item name as its label, and the changed entity is then passed to the edit screen.
        	if (!TextUtils.isEmpty(this.updateContactPhoneNumber)) {
        		//把号码添加到所选联系人并进入编辑界面
        		String contactId = this.contactCardBean.getContactId();
        		ContactEntity needingSaveContactEntity = ContactBook.getInstance().getContactByContactID(contactId);//联系人
        		ContactFieldEntity fieldEntity = new ContactFieldEntity(contactId, 
						ContactFieldEnum.PHONE_FIELD, this.updateContactPhoneNumber, 
						ContactFieldEnum.PHONE_FIELD.getFirstItemName());
				needingSaveContactEntity.addContactFieldEntity(fieldEntity);
				ContactDetailAndEditActivity.startContactEditActivityByContactEntity
			     	(SelectContactCardActivity.this, needingSaveContactEntity, SelectContactCardActivity.changeListener);
				finish();
        	} else {
	            ContactCardController contactCardController = ContactCardController
	                    .getInstance();
	            // If the controller instance is null, nothing happens and the screen stays open.
	            if (contactCardController != null) {
	                contactCardController.setContent(contactCardBean);
	                finish();
	            }
        	}
        }
    }

    /** 判断是否是否有选中联系人 */
    private boolean selectContacts() {
        // Besides returning the result, it stores the singleton's card in contactCardBean when one
        // is chosen, and the confirm handler depends on that.
        boolean result = true;
        ContactCardBean tempCard = AlreadyRadioContactListener.getInstance()
                .getContactShowCard();
        if (tempCard == null) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            this.contactCardBean = tempCard;
        }
        return result;
    }

    public ContactCardBean getContactCardBean() {
        return this.contactCardBean;
    }

    @Override
    protected void onDestroy() {
        // The singleton's radio state is cleared before the page is destroyed, so the next screen
        // that uses it starts empty.
        AlreadyRadioContactListener.getInstance()
                .cleartContactShowStatus();
        selectContactPage.onDestroy();
        CommonUtils.releaseResources(selectContactPage);
        contactCardBean = null;
        nvBar = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Unlike the other two screens, the page stops only after the activity itself has stopped.
        super.onStop();
        selectContactPage.onStop();
    }

    /**
     * 选择联系人后把给定号码添加到该联系人，使用这个方法跳转
     */
    public static void startSelectCardActivity(Context context,
    		String phoneNumber, ContactDetailAndEditActivity.EditContactListener changeListener) {
    	// A plain Context is enough here because the intent carries no result request; any open
    	// instance sees the new listener at once.
    	SelectContactCardActivity.changeListener = changeListener;
    	Intent intent = new Intent(context, SelectContactCardActivity.class);
    	intent.putExtra(UPDATE_CONTACT_INFO, phoneNumber);
    	context.startActivity(intent);
    }
    
}
