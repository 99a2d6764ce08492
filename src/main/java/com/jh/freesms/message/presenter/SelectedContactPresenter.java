/*
 * Runs a multi-screen flow that picks message recipients and adjusts how each is addressed.
 * performCommand moves from the contact picker to SelectedContactActivity and then to
 * SendContentActivity, tracking progress in activityStatus. On AdjustContactActivity, previousStep
 * and nextStep move between the title, sign and phone-number views and record the current view in
 * adjustViewState. The presenter also holds the draft's text, picture and music paths and any
 * forwarded messages for other screens. It builds one ContactInformation per selected contact
 * based on how many phone numbers that contact has. The select methods forward to the activity
 * last given to linkActivity, which must be an AdjustContactActivity.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.activity.AdjustContactActivity;
import com.jh.freesms.message.activity.SelectedContactActivity;
import com.jh.freesms.message.activity.SendContentActivity;
import com.jh.freesms.message.entity.ContactInformation;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactPresenter implements IPresenter {
	public static final int NAV_BAR_BACK = 1;
	public static final int NAV_BAR_OK = 2;
	/**
	 * Notify type accepted by performNotify.
	 */
	public static final int ERROR_NULL_CONTACT_SELECTED = 1;
	public static final String TAG = "SelectedContactPresenter";
	/**
	 * Values for activityStatus, which starts at SELECTING.
	 */
	public static final int ACTIVITY_STATUS_SELECTING = 0;
	public static final int ACTIVITY_STATUS_SELECTED = 1;
	public static final int ACTIVITY_STATUS_ADJUST = 2;
	/**
	 * Intent extra key that tells AdjustContactActivity which view to open.
	 */
	public static final String ADJUST_VIEW_STATE_KEY = "AdjustViewState";
	public static final int ADJUST_VIEW_NONE = 0;
	public static final int ADJUST_VIEW_TITLE = 1;
	public static final int ADJUST_VIEW_SIGN = 2;
	public static final int ADJUST_VIEW_PHONE_NUM = 3;
	/**
	 * Command ids for performCommand. They share their number range with NAV_BAR_BACK and
	 * NAV_BAR_OK, not with the ADJUST_VIEW values.
	 */
	public static final int ADJ_BTN_TITLE = 3;
	public static final int ADJ_BTN_SIGN = 4;
	public static final int ADJ_BTN_PHONE_NUM = 5;

	private String picture;// 图片路径
	private String music;// 音乐路径

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	private String smsContent;
	/**
	 * Messages handed over for forwarding, stored and returned as given.
	 */
	private List<Message> messageList;

	public void setSmsContent(String content) {
		smsContent = content;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public void setTransferMessage(List<Message> messageList) {
		this.messageList = messageList;
	}

	public List<Message> getTransferMessage() {
		return messageList;
	}

	/**
	 * Which adjustment view is showing. previousStep and nextStep read and advance it.
	 */
	private int adjustViewState = ADJUST_VIEW_NONE;
	/**
	 * Becomes SELECTED after the first OK press, and only setActivityStatus sets it back.
	 */
	private int activityStatus = ACTIVITY_STATUS_SELECTING;

	/**
	 * Set by linkActivity. performNotify builds toasts with it, and the select methods cast it to
	 * AdjustContactActivity.
	 */
	private Activity currentActivity = null;
	private List<ContactShowEntity> selectedContacts = null;
	/**
	 * Entry i describes contact i of selectedContacts.
	 */
	private List<ContactInformation> selectedContactInformation = null;

	/**
	 * Both lists must be non-null. The information list is cleared and rebuilt in contact order.
	 * The argument pattern depends on the contact's phone count: one number gives (1,1,1,2,2), two
	 * give (1,1,1,0,2), three or more give (1,1,1,0,0), and none or a null list gives (1,1,2,2,2).
	 */
	public void initContactInformation() {
		selectedContactInformation.clear();

		for (int i = 0; i < selectedContacts.size(); i++) {
			List<String> listNumsList = selectedContacts.get(i)
					.getPhoneNumber();
			if (listNumsList != null && listNumsList.size() > 0) {
				if (listNumsList.size() == 1) {
					selectedContactInformation.add(new ContactInformation(
							1, 1, 1, 2, 2));
				}
				if (listNumsList.size() == 2) {
					selectedContactInformation.add(new ContactInformation(
							1, 1, 1, 0, 2));
				}
				if (listNumsList.size() >= 3) {
					selectedContactInformation.add(new ContactInformation(
							1, 1, 1, 0, 0));
				}
			} else {
				selectedContactInformation.add(new ContactInformation(
						1, 1, 2, 2, 2));
			}
		}
	}

	@Override
	public void linkActivity(Activity activity, int linkType) {
		currentActivity = activity;
		switch (linkType) {
		case 1:
			break;
		default:
			AppLog.e(TAG, "linkActivity: unknow type.");
			break;
		}
	}

	@Override
	public void linkPresenter(IPresenter presenter, int linkType) {
	}

	@Override
	public void performNotify(int notifyType, String msg) {
		// Only ERROR_NULL_CONTACT_SELECTED shows a toast; every other type does nothing.
		switch (notifyType) {
		case ERROR_NULL_CONTACT_SELECTED:
			showMyToast(R.drawable.icon, msg);
		default:
			break;
		}
	}

	/**
	 * Inserts the image at index 0 of the toast's default view so it appears before the text. This
	 * needs the view from Toast.makeText to be a LinearLayout.
	 */
	public void showMyToast(int picRId, String msg) {
		Toast toast = Toast.makeText(currentActivity, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(
				FreeSMSApplication.getInstance());
		imageCodeProject.setImageResource(picRId);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}

	@Override
	public void performCommand(Activity activity, int commandID) {
		Intent intent = null;
		switch (commandID) {
		case NAV_BAR_BACK:
			activity.finish();
			break;
		case NAV_BAR_OK:
			// On the first OK press, the linked activity must be the SelectContactActivity. Its
			// checked contacts are read, their information list is built, and the review screen
			// opens. Later presses open the compose screen instead.
			if (activityStatus == ACTIVITY_STATUS_SELECTING) {
				selectedContacts = ((SelectContactActivity) currentActivity)
						.getSelectedContacts();
				// A new list each time, with an initial capacity of 64 that grows as needed.
				selectedContactInformation = new ArrayList<ContactInformation>(
						64);
				initContactInformation();
				intent = new Intent(activity, SelectedContactActivity.class);
				activityStatus = ACTIVITY_STATUS_SELECTED;
				AppLog.v(TAG, "selectedContacts = " + selectedContacts.size()
						+ ".");
				activity.startActivity(intent);
			} else {
				// 第二个页面点击done,跳出文字编辑框页面时候，判断是否联系人大于0
				if (selectedContacts.size() == 0) {
					// Stays on the current screen when the selection has been emptied.
					Toast.makeText(activity, "缺少联系人", Toast.LENGTH_SHORT).show();
					break;
				}
				intent = new Intent(activity, SendContentActivity.class);
				AppLog.v(TAG, activity + "============");
				activity.startActivity(intent);
			}
			break;
		// Each adjust button opens AdjustContactActivity on the matching view and records that
		// view in adjustViewState.
		case ADJ_BTN_TITLE:
			Intent intentAdjTitle = new Intent(activity,
					AdjustContactActivity.class);
			intentAdjTitle.putExtra(ADJUST_VIEW_STATE_KEY, ADJUST_VIEW_TITLE);
			activity.startActivity(intentAdjTitle);
			adjustViewState = ADJUST_VIEW_TITLE;

			break;
		case ADJ_BTN_SIGN:
			Intent intentAdjSign = new Intent(activity,
					AdjustContactActivity.class);
			intentAdjSign.putExtra(ADJUST_VIEW_STATE_KEY, ADJUST_VIEW_SIGN);
			activity.startActivity(intentAdjSign);
			adjustViewState = ADJUST_VIEW_SIGN;
			break;
		case ADJ_BTN_PHONE_NUM:
			Intent intentAdjNum = new Intent(activity,
					AdjustContactActivity.class);
			intentAdjNum.putExtra(ADJUST_VIEW_STATE_KEY, ADJUST_VIEW_PHONE_NUM);
			activity.startActivity(intentAdjNum);
			adjustViewState = ADJUST_VIEW_PHONE_NUM;
			break;
		default:
			AppLog.e(TAG, "Unknow command id");
			break;
		}
	}

	/**
	 * Moves back one adjustment view: title closes the activity, sign returns to title, and phone
	 * number returns to sign. Before switching, the left, center or right setting is restored from
	 * a stored value (0, 1 or 2); any other value leaves it unchanged. The getter that is read
	 * depends on the view being entered.
	 */
	public void previousStep(Activity activity) {
		if (adjustViewState == ADJUST_VIEW_TITLE) {
			performCommand(activity, NAV_BAR_BACK);
			adjustViewState = ADJUST_VIEW_NONE;
		} else if (adjustViewState == ADJUST_VIEW_SIGN) {
			int chenwei = ((AdjustContactActivity) activity).getChenwei();
			if (chenwei == 0) {
				((AdjustContactActivity) activity).setLift();
			} else if (chenwei == 1) {
				((AdjustContactActivity) activity).setCenter();
			} else if (chenwei == 2) {
				((AdjustContactActivity) activity).setRight();
			}
			((AdjustContactActivity) activity).showAdjustViewTitle();
			adjustViewState = ADJUST_VIEW_TITLE;
			((AdjustContactActivity) activity).refreshedDataset();
		} else if (adjustViewState == ADJUST_VIEW_PHONE_NUM) {
			int shuming = ((AdjustContactActivity) activity).getShuming();
			if (shuming == 0) {
				((AdjustContactActivity) activity).setLift();
			} else if (shuming == 1) {
				((AdjustContactActivity) activity).setCenter();
			} else if (shuming == 2) {
				((AdjustContactActivity) activity).setRight();
			}
			((AdjustContactActivity) activity).showAdjustViewSign();
			adjustViewState = ADJUST_VIEW_SIGN;
			((AdjustContactActivity) activity).refreshedDataset();
		}
	}

	/**
	 * Moves forward: title goes to sign, sign goes to phone number, and phone number acts as an OK
	 * press.
	 */
	public void nextStep(Activity activity) {
		if (adjustViewState == ADJUST_VIEW_TITLE) {
			int shuming = ((AdjustContactActivity) activity).getShuming();
			if (shuming == 0) {
				((AdjustContactActivity) activity).setLift();
			} else if (shuming == 1) {
				((AdjustContactActivity) activity).setCenter();
			} else if (shuming == 2) {
				((AdjustContactActivity) activity).setRight();
			}
			((AdjustContactActivity) activity).showAdjustViewSign();
			adjustViewState = ADJUST_VIEW_SIGN;
			((AdjustContactActivity) activity).refreshedDataset();
		} else if (adjustViewState == ADJUST_VIEW_SIGN) {
			// Reads the information list from the application's registered presenter, not from
			// this instance's field.
			SelectedContactPresenter spPresenter = FreeSMSApplication
					.getInstance().getSelectedContactPresenter();
			List<ContactInformation> contactStatus = spPresenter
					.getSelectContactInformation();
			int leftAllNums = 0;
			int centerAllNums = 0;
			int rightAllNums = 0;
			int phone1;
			int phone2;
			int phone3;
			int leftSelectedNum = 0;
			int centerSelectedNum = 0;
			int rightSelectedNum = 0;

			// For each phone slot, a value of 0 or 1 counts the contact as having that phone, and
			// only 1 counts it as selected. Example: if two contacts report phone1 values 1 and 0,
			// leftAllNums is 2 and leftSelectedNum is 1.
			for (ContactInformation info : contactStatus) {
				phone1 = info.getMobilePhone1();
				phone2 = info.getMobilePhone2();
				phone3 = info.getMobilePhone3();
				if (phone1 == 1 || phone1 == 0) {
					leftAllNums++;
				}
				if (phone2 == 1 || phone2 == 0) {
					centerAllNums++;
				}
				if (phone3 == 1 || phone3 == 0) {
					rightAllNums++;
				}
			}
			for (ContactInformation contactInformation : contactStatus) {
				phone1 = contactInformation.getMobilePhone1();
				phone2 = contactInformation.getMobilePhone2();
				phone3 = contactInformation.getMobilePhone3();
				if (phone1 == 1) {
					leftSelectedNum++;
				}
				if (phone2 == 1) {
					centerSelectedNum++;
				}
				if (phone3 == 1) {
					rightSelectedNum++;
				}
			}
			// 开始选择电话号码，根据已选择的数量进行左边button的设置
			if (leftSelectedNum > 0 && leftAllNums > 0) {
				if (leftSelectedNum == leftAllNums) {
					((AdjustContactActivity) activity)
							.leftButtonSelected();
				} else {
					((AdjustContactActivity) activity)
							.leftButtonUnSelected();
				}
			} else {
				((AdjustContactActivity) activity)
						.leftButtonUnSelected();
			}
			if (centerSelectedNum > 0 && centerAllNums > 0) {
				if (centerSelectedNum == centerAllNums) {
					((AdjustContactActivity) activity)
							.centerButtonSelected();
				} else {
					((AdjustContactActivity) activity)
							.centerButtonUnSelected();
				}
			} else {
				((AdjustContactActivity) activity)
						.centerButtonUnSelected();
			}
			if (rightSelectedNum > 0 && rightAllNums > 0) {
				if (rightSelectedNum == rightAllNums) {
					((AdjustContactActivity) activity)
							.rightButtonSelected();
				} else {
					((AdjustContactActivity) activity)
							.rightButtonUnSelected();
				}
			} else {
				((AdjustContactActivity) activity)
						.rightButtonUnSelected();
			}
			((AdjustContactActivity) activity).showAdjustViewPhoneNumber();
			adjustViewState = ADJUST_VIEW_PHONE_NUM;
			((AdjustContactActivity) activity).refreshedDataset();

		} else if (adjustViewState == ADJUST_VIEW_PHONE_NUM) {
			// Runs the OK command, whose branch depends on activityStatus.
			performCommand(activity, NAV_BAR_OK);
		}
	}

	/**
	 * Each select method forwards to the linked activity, and throws ClassCastException if that
	 * activity is not an AdjustContactActivity.
	 */
	public void selectAllReceiverName() {
		((AdjustContactActivity) currentActivity).selectAllReceiverName();
	}

	public void selectAllReceiverTitle() {
		((AdjustContactActivity) currentActivity).selectAllReceiverTitle();
	}

	public void selectAllReceiverNone() {
		((AdjustContactActivity) currentActivity).selectAllReceiverNone();
	}

	public void selectReceiver(int row, int col) {
		((AdjustContactActivity) currentActivity).selectReceiver(row, col);
	}

	public void selectAllSenderName() {
		((AdjustContactActivity) currentActivity).selectAllSenderName();
	}

	public void selectAllSenderSign() {
		((AdjustContactActivity) currentActivity).selectAllSenderSign();
	}

	public void selectAllSenderNone() {
		((AdjustContactActivity) currentActivity).selectAllSenderNone();
	}

	public void selectSender(int row, int col) {
		((AdjustContactActivity) currentActivity).selectSender(row, col);
	}

	/**
	 * Phone-number selections always pass false as the final argument.
	 */
	public void selectAllPhoneNumber1() {
		((AdjustContactActivity) currentActivity).selectAllPhoneNumber1(false);
	}

	public void selectAllPhoneNumber2() {
		((AdjustContactActivity) currentActivity).selectAllPhoneNumber2(false);
	}

	public void selectAllPhoneNumber3() {
		((AdjustContactActivity) currentActivity).selectAllPhoneNumber3(false);
	}

	public void selectPhoneNumber(int row, int col) {
		((AdjustContactActivity) currentActivity).selectPhoneNumber(row, col,
				false);
	}

	public List<ContactShowEntity> getSelectedContacts() {
		return selectedContacts;
	}

	public void setSelectedContacts(List<ContactShowEntity> selectedContacts) {
		this.selectedContacts = selectedContacts;
	}

	/**
	 * Returns null until the first OK press or setSelectedContactInformation fills it.
	 */
	public List<ContactInformation> getSelectContactInformation() {
		return selectedContactInformation;
	}

	public void setSelectedContactInformation(
			List<ContactInformation> selectedContactInformation) {
		this.selectedContactInformation = selectedContactInformation;
	}

	public int getAdjustViewState() {
		return adjustViewState;
	}

	public void setAdjustViewState(int adjustViewState) {
		this.adjustViewState = adjustViewState;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Setting SELECTING makes the next OK press read the picker again and rebuild both lists.
	 */
	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

}
