/*
 * Runs the contact manager screen, with a group panel on the left and a draggable contact list on
 * the right, and shows a loading layout until the data is ready. Each onStart calls init, which
 * shows the first-use guide if needed and then loads data from the shared ContactBook. If groups
 * are already loaded, initData runs at once; otherwise the finishGroup callback starts it later.
 * initData ensures the ungrouped contacts are loaded and then posts message 1, whose handler swaps
 * the loading layout for the content and builds both views. The back button and the back key leave
 * group edit mode, prompting to save if needed, before the screen closes.
 */
package com.jh.freesms.contactmgn.ui.contactmgn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.FileUtil;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contactmgn.ui.editcontact.EditContactActivity;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.setting.utils.ContactConstans;

import java.util.List;

public class ContactsManagerActivity extends BaseCollectActivity {
	/**
	 * Stays null until the handler builds the views, and is set to null again in onDestroy, so
	 * every caller checks for null first.
	 */
	private LeftGroupView leftGroupView;
	private RightDragableListView rightDragableListView;
	private Button backBtn;
	private Button editBtn;
	/**
	 * Filled from contactBook.getAllContactList() when message 1 arrives, then passed to the right
	 * list view.
	 */
	private List<ContactShowEntity> contactShowEntities;
	private ContactBook contactBook;
	private RelativeLayout contactManagerContent;
	private RelativeLayout contactManagerProgressBar;
	/**
	 * Non-null only while the guide is showing; setVisibleShow clears it, so the back key check
	 * skips it afterwards.
	 */
	private RelativeLayout firstUseStudyLayOut;
	/**
	 * Recycled and cleared in setVisibleShow once the guide is dismissed.
	 */
	private Bitmap useContactManagerStudy;//使用联系人管理的引导界面

	/**
	 * Describes a group's contacts as all selected, none selected, or some selected.
	 */
	public enum GroupContactSelectStatus {
		ALL_SELECTED, NO_SELECTED, HAS_SELECTED
	}


	/**
	 * Runs on every onStart, so the data is reloaded each time the screen becomes visible again.
	 */
	public void init() {
		this.initUseStudyView();
		loadContactsData();
	}
/*********************************************监听器******************************************/
	private ContactBook.FinishLoad finishContact = new ContactBook.FinishLoad() {
		// The general finish signal needs no action here; only finishGroup continues loading.
		public void finish() {
		}
		// ContactBook calls this when groups finish loading, which resumes the path that
		// loadContactsData left waiting.
		public void finishGroup() {
			Log.i("finishGroup", "finishGroup");
			initData();
		}
	};
/***************************************************************************************/

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_manager_main);
		Intent intent = getIntent();
		if (intent != null) {
			// When the extra is true, the manager config is created before anything else is set
			// up.
			boolean manangerContactTime = intent.getBooleanExtra("manangerContactTime", false);
			if (manangerContactTime) {
				ContactConstans.getInstance().creatManagerContactConfig();
			}
		}
		// Must run before onStart, because loadContactsData toggles these two layouts.
		this.initProgressView();
		backBtn = (Button) findViewById(R.id.manager_config_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A null group view means data has not arrived yet, so there is no edit mode to
				// leave.
				if (leftGroupView != null) {
														if (leftGroupView.isEdit()) {
				alertWhenExitGroupEditStatus();
	            } else {
		            finishAll();
	            }
                             } else {
	            finishAll();
                             }
			}
		});
	}
	@Override protected void onStart() {
		super.onStart();
		init();
	}
	private void initProgressView() {
		contactManagerContent = (RelativeLayout) findViewById(R.id.contactmananager_content_layout);
		contactManagerProgressBar = (RelativeLayout) findViewById(R.id.contactmanager_progressBar_relative_layout);
	}
	/********************************************载入数据***************************************/
	private void loadNotGroupData() {
		//查找没有分组联系人
		List<ContactShowEntity> notgroupContacts = contactBook.getGroupMaps().get("un");
		// The "un" entry holds ungrouped contacts. If it is absent, they are fetched. If the
		// cached size differs from the reported count, they are reloaded; for example, 5 cached
		// against 7 reported triggers a reload. If the sizes match, nothing is done.
		if (notgroupContacts == null) {
			//没有未分组联系人的记录
			contactBook.getNotGroupContactsByGroupId(this);
		} else {
			//如果与未分组联系人的数量不一致，则重新载入
			if (notgroupContacts.size() != contactBook.getNotHaveGroupContactsCount()) {
				contactBook.getNotGroupContactManagerByGroupId(this);
			}
		}
	}
	@SuppressWarnings("unused")
	//载入联系人数据
	private void loadContactsData() {
		//先将loading框显示
		contactManagerContent.setVisibility(View.GONE);//默认隐藏
		contactManagerProgressBar.setVisibility(View.VISIBLE);//默认为loading界面
        Log.i("loadContactsData", "contactManagerContent");
		// The listener is added only when the book is first fetched, so repeated onStart calls on
		// this instance do not register it twice.
		if (contactBook == null) {
			contactBook = ContactBook.getInstance();
			contactBook.addListener(finishContact);//监听器加入到contactBook中
		}
		Log.i("loadContactsData", "null");
		// With no groups yet, this branch only logs and waits; finishContact.finishGroup later
		// calls initData.
		if (contactBook.getGroupLists().size() > 0) {
			Log.i("loadContactsData", "loadContactsData");
			initData();
		} else {
			Log.i("sendEmptyMessage", "sendEmptyMessage");
		}
	}
	/**
	 * Loading the ungrouped contacts is done inside the BaseTask, and the UI update is sent
	 * through the handler as message 1.
	 */
	private void initData() {
		excuteTask(new BaseTask() {
			@Override public void doTask() throws JHException {
				loadNotGroupData();
				Log.i("doTask", "doTask");
				handler.sendEmptyMessage(1);
			}
		});
	}
	@SuppressWarnings("unused")
	private Handler handler = new Handler() {
		@Override public void dispatchMessage(Message msg) {
			// Only message 1 is acted on; any other message is ignored.
			switch (msg.what) {
				case 1:
					contactShowEntities = contactBook.getAllContactList();
					//去掉loading界面
					contactManagerProgressBar.setVisibility(View.GONE);//去掉loading界面
					contactManagerContent.setVisibility(View.VISIBLE);//显示主界面
					initView();
					break;
			}
		}
    };
	private void initView() {
		// The group view is rebuilt on each load, while the list view is created once and then
		// given the new data.
		leftGroupView = new LeftGroupView(this);
		if (rightDragableListView == null) {
			rightDragableListView = new RightDragableListView(this, contactShowEntities);
		} else {
			rightDragableListView.setDataList(contactShowEntities);
		}
		editBtn = (Button) findViewById(R.id.manager_edit);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// In group edit mode this button saves and returns to all contacts. Otherwise it
				// opens EditContactActivity with request code 1, or shows a toast if no contact is
				// selected.
				if (leftGroupView.isEdit()) {
					leftGroupView.saveEditData();
					leftGroupView.changeToSelectAllContacts();
				} else {
					if (rightDragableListView.getContactSelectStatus().hasContactSelected()) {
						//有联系人被选
						Intent intent = new Intent(ContactsManagerActivity.this, EditContactActivity.class);
						startActivityForResult(intent, 1);
					} else {
						//无联系人被选择
						BaseToast.getInstance(ContactsManagerActivity.this, R.string.contactmgn_please_select_one).show();
					}
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Selections in both views are cleared after any result, whatever its request or result
		// code.
		if (rightDragableListView != null) {
			rightDragableListView.clearSelected();
		}
		if (leftGroupView != null) {
			leftGroupView.clear();
		}
	}

	private void finishAll() {
		// The list view is finished before the activity itself closes.
		if (rightDragableListView != null) {
			rightDragableListView.finish();
		}
		finish();
	}

	private void alertWhenExitGroupEditStatus() {
		//在编辑状态下取消
		if (leftGroupView.hasChangedWhenGroupEdit()) {
			//在编辑状态下有更改项，提示是否保存
			AlertDialogCom.getInstance(ContactsManagerActivity.this).show(new AlertDialogCom.AlertDiglogCallBack() {
				@Override public void onConfirmClick() {
					leftGroupView.saveEditData();
					leftGroupView.changeToSelectAllContacts();
				}
				@Override public void onCancelClick() {
					exitGroupEditStatus();
				}
				@Override public String getTitle() {
					return getString(R.string.save_dialog_title);
				}
				@Override public String getAlertMessage() {
					return getString(R.string.save_dialog_message);
				}
			});
		} else {
			//在编辑状态下没有更改项
			exitGroupEditStatus();
		}
	}

	public void exitGroupEditStatus() {
		// Restores the normal button looks that changeToEditStatus replaced; the back drawable
		// comes from com.jh.common.test.R.
		backBtn.setBackgroundResource(com.jh.common.test.R.drawable.contact_top_title_back_normal);
		editBtn.setBackgroundResource(R.drawable.contact_top_title_edit_normal);
		leftGroupView.cancelEidtStatus();
		if (rightDragableListView != null) {
			rightDragableListView.setEditStatus(false);
		}
	}

	/**
	 * Changes only the two buttons' backgrounds, to cancel and confirm styles; it does not change
	 * the views' edit state.
	 */
	public void changeToEditStatus() {
		backBtn.setBackgroundResource(R.drawable.contact_top_title_cancel_selector);
		editBtn.setBackgroundResource(R.drawable.contact_top_title_confirm_selector);
	}
/**********************************返回键处理**************************************************/
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first hides the guide if it is visible. In group edit mode it then prompts
		// and consumes the event. Otherwise it calls finishAll and still passes the event to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//如果有引导界面的时候
			if (firstUseStudyLayOut != null) {
				if (firstUseStudyLayOut.getVisibility() == View.VISIBLE) {
					this.setVisibleShow();
				}
			}
			if (leftGroupView != null && leftGroupView.isEdit()) {
				//从编辑分组的状态中取消编辑分组
				alertWhenExitGroupEditStatus();
				return true;
			} else {
				finishAll();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	public LeftGroupView getLeftGroupView() {
		return leftGroupView;
	}
	public RightDragableListView getRightDragableListView() {
		return rightDragableListView;
	}
/*******************************************判断使用是否第一次使用联系人管理******************************************************/
	private void initUseStudyView() {
		SharedPreferences sp = getSharedPreferences("JHLogin",Context.MODE_PRIVATE );
		// The flag in the "JHLogin" preferences defaults to true and is written as false right
		// after the guide is shown, so the guide appears only once even though init runs on every
		// onStart.
		boolean isFristUseContactManager = sp.getBoolean("isFristUseContactManager", true);
		if (isFristUseContactManager) {
			//如果是第一次进行联系人管理
			System.gc();
			firstUseStudyLayOut = (RelativeLayout) this.findViewById(R.id.isFrist_use_contactManager_study);
			firstUseStudyLayOut.setFocusable(true);
			firstUseStudyLayOut.setClickable(true);
			firstUseStudyLayOut.setVisibility(View.VISIBLE);
			// The bitmap is kept in a field so setVisibleShow can recycle it when the guide is
			// hidden.
			useContactManagerStudy = FileUtil.readBitMap(this, R.drawable.use_contactmanager_study);
			BitmapDrawable drawble = new BitmapDrawable(useContactManagerStudy);
			firstUseStudyLayOut.setBackgroundDrawable(drawble);
			firstUseStudyLayOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVisibleShow();
				}
			});
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFristUseContactManager", false);
			editor.commit();
		}
	}
	/***************************************** 隐藏引导界面******************************************************************************/
	private void setVisibleShow(){
		// Recycles the guide bitmap and hides the layout. Clearing firstUseStudyLayOut makes later
		// calls and back-key checks do nothing.
		if (useContactManagerStudy != null){
			useContactManagerStudy.recycle();
			useContactManagerStudy = null;
		}
		if(firstUseStudyLayOut != null){
			firstUseStudyLayOut.setFocusable(false);
			firstUseStudyLayOut.setClickable(false);
			firstUseStudyLayOut.setVisibility(View.GONE);
			firstUseStudyLayOut.destroyDrawingCache();
			firstUseStudyLayOut=null;
			System.gc();
		}

	}
/**************************************释放空间***************************************************/
	@Override
	protected void onStop() {
		if (rightDragableListView != null) {
			// Lets the list view react before the activity stops.
			rightDragableListView.onStop();
		}
		super.onStop();
	}	
	@Override protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity's callback from the shared ContactBook so it is no longer invoked
		// after destruction.
		ContactBook.getInstance().removeListener(finishContact);
		leftGroupView = null;
		rightDragableListView = null;
		contactShowEntities = null;

	}
}
