/*
 * Controller, not a view itself, for the right contact list. It wires a ContactsListView, a
 * LetterView side index, a delayed LetterOverLay and a DragListAdapter to the data list, and
 * tracks which contacts are selected. Selection lives in the static selectedContactList, shared by
 * every instance, and ContactSelectStatusBean sums it up as none, some or all. The left group
 * panel is told that summary on each tap. Taps change selection only outside edit mode, and finish
 * clears the shared set.
 */
package com.jh.freesms.contactmgn.ui.contactmgn;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.view.LetterOverLay;
import com.jh.freesms.contact.ui.view.LetterView;
import com.jh.freesms.contactmgn.ui.contactmgn.ContactsManagerActivity.GroupContactSelectStatus;
import com.jh.util.PinYin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RightDragableListView {
	private ContactsListView dragListView;
	private ContactsManagerActivity contactsManagerActivity;
	/**
	 * Must exist before initView runs, because the adapter's rows ask it whether each contact is
	 * selected.
	 */
	private ContactSelectStatusBean contactSelectStatus = new ContactSelectStatusBean();
	private DragListAdapter adapter;
	private LetterOverLay rightLetterOver;
	private View layout;
	public LetterView rightLetterView;
	public List<ContactShowEntity> dataList;//联系人数据
	public boolean isEditStatus;//是否编辑状态

	/** 被选中的联系人 */
	public static Set<ContactShowEntity> selectedContactList = new HashSet<ContactShowEntity>();

	public RightDragableListView(ContactsManagerActivity activity, List<ContactShowEntity> dataList) {
		this.contactsManagerActivity = activity;
		this.dataList = dataList;
		this.initView();
	}
	/**
	 * Swaps in the new data and refreshes the side index and rows; selection state is left as it
	 * is.
	 */
	public void setDataList(List<ContactShowEntity> dataList) {
		this.dataList = dataList;
		this.notifyDataChanged();
	}
	public List<ContactShowEntity> getDataList() {
		return dataList;
	}

	/**
	 * clear already empties the set and sets NO_SELECTED; the adapter is then told to redraw so
	 * the check images disappear.
	 */
	public void clearSelected() {
		contactSelectStatus.clear();
		selectedContactList.clear();
		adapter.notifyDataSetChanged();
	}

	public boolean hasContactSelected() {
		return contactSelectStatus.hasContactSelected();
	}
	public void setClickable(boolean bool) {
		this.dragListView.setEnabled(bool);
	}
	public void setEditStatus(boolean isEditStatus) {
		this.isEditStatus = isEditStatus;
		if (dragListView != null) {
			dragListView.setEditStatus(isEditStatus);
		}
	}
	public boolean isEditStatus() {
		return isEditStatus;
	}
	private void initView() {
		//右侧联系人列表
		dragListView = (ContactsListView) contactsManagerActivity.findViewById(R.id.drag_list);
		dragListView.setDragableListView(this);
		dragListView.setContactShowEntities(dataList);
		dragListView.initView();
		//右侧的滚动指示
		rightLetterView = (LetterView) contactsManagerActivity.findViewById(R.id.contact_manager_letter_view);
		rightLetterView.setVisibility(View.VISIBLE);
		rightLetterView.setOffset(0);
		rightLetterView.setItems(dataList);
		rightLetterView.refreshAlpha();
		if (adapter == null) {
			adapter = new DragListAdapter(this, rightLetterView);
			dragListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		//延迟添加字母浮层并设置字母索引的触摸监听
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (contactsManagerActivity != null) {
					if (!contactsManagerActivity.isFinishing()) {
						rightLetterOver = new LetterOverLay(contactsManagerActivity);
						rightLetterOver.addView();
					}
					rightLetterView.setOnTouchingLetterChangedListener(new LetterView.OnTouchingLetterChangedListener() {
						public void onTouchingLetterChanged(final String s) {
							// Letters with no contacts do not move the list, though the overlay
							// still shows them. The search entry scrolls to the top. Other letters
							// scroll to their first row past any header views, e.g. 1 header and a
							// first "C" at 12 gives selection 13.
							if (rightLetterView.hasAlpha(s)) {
								if (rightLetterView.isSearchString(s)) {
									dragListView.setSelection(0);
								} else {
									int position = rightLetterView.getAlphaPosition(s);
									dragListView.setSelection(dragListView.getHeaderViewsCount() + position);
								}
							}
							if (rightLetterOver != null) {
								rightLetterOver.setLetter(s);
								rightLetterOver.showForWhile();
							}
						}
					});
				}
			}
		}, 200);
		
		//设置点击联系人时
		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored in edit mode. Otherwise the tapped contact is toggled, the
				// group panel gets the new none/some/all status, and the side index and rows are
				// refreshed.
				if (!isEditStatus) {
					ContactShowEntity contactsBean = (ContactShowEntity) parent.getItemAtPosition(position);	
					if (isContactSelected(contactsBean.getContactId())) {
						contactSelectStatus.removeSelectedContact(contactsBean);
						contactsManagerActivity.getLeftGroupView().notifyContactSelectChanged(contactSelectStatus.getContactSelectStatus());
					} else {
						contactSelectStatus.addSelectedContact(contactsBean);
						contactsManagerActivity.getLeftGroupView().notifyContactSelectChanged(contactSelectStatus.getContactSelectStatus());
					}
					notifyDataChanged();
				}
			}
		});
	}
	//选中指定联系人并通知左侧分组
	@SuppressWarnings("unused")
	public void setContactSelected(ContactShowEntity contact) {
		// An already selected contact is only redrawn; any other is added, and the group panel is
		// told the new status.
		if (isContactSelected(contact.getContactId())) {
			notifyDataChanged();

		} else {
			contactSelectStatus.addSelectedContact(contact);
			contactsManagerActivity.getLeftGroupView().notifyContactSelectChanged(contactSelectStatus.getContactSelectStatus());
			notifyDataChanged();
		}	
	}
	/**
	 * Applies a status chosen from the group side, which may clear or fill the whole selection.
	 */
	public void notifyContactSelectChanged(GroupContactSelectStatus selectedStatus) {
		contactSelectStatus.setContactSelectStatus(selectedStatus);
	}
	public ContactsListView getDragListView() {
		return dragListView;
	}
	public ContactsManagerActivity getActivity() {
		return contactsManagerActivity;
	}
	public void notifyDataChanged() {
		rightLetterView.setItems(dataList);
		rightLetterView.refreshAlpha();
		adapter.notifyDataSetChanged();
	}

	public void showAlpha(int position, ContactShowEntity contact, android.widget.TextView alpha, int favorCount, HashMap<String, Integer> alphaIndexer) {
		// Rows before favorCount form a pinned block: row 0 carries a fixed label at 18sp, and the
		// other rows in the block hide their header.
		if (favorCount > 0) {
			if (position == 0) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setTextSize(18f);
				alpha.setText("关注");
				return;
			} else if (position < favorCount) {
				alpha.setVisibility(View.GONE);
				return;
			}
		}
		String title = PinYin.getAlphaFromPinYin(contact.getPinYinName());
		// The header shows only when this row is the index stored for its letter; e.g. with "B"
		// mapped to 5, row 5 shows B and rows 6 onward hide it. A missing map hides every header.
		if (alphaIndexer != null) {
			Integer alphaIndex = alphaIndexer.get(title);
			if (alphaIndex != null && alphaIndex.intValue() == position) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(title);
			} else {
				alpha.setVisibility(View.GONE);
			}
		} else {
			alpha.setVisibility(View.GONE);
		}
	}
 
	/**
	 * 获取联系人选中的模型
	 * */
	public ContactSelectStatusBean getContactSelectStatus() {
		return contactSelectStatus;
	}

	public void finish() {
		// Releases both views, drops the activity and the status bean, and empties the shared set
		// so a later screen starts with nothing selected.
		CommonUtils.releaseResources(dragListView);
		CommonUtils.releaseResources(rightLetterView);
		contactsManagerActivity = null;
		this.contactSelectStatus.clear();
		this.contactSelectStatus = null;
		this.selectedContactList.removeAll(selectedContactList);
		this.selectedContactList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onStop(){
		if (rightLetterOver != null) {
			rightLetterOver.removeView();
			rightLetterOver = null;
		}

	}

	public boolean isContactSelected(String contactId) {
		return this.contactSelectStatus.isContactSelected(contactId);
	}

	/**
	 * 专门用来记录联系人当前的状态
	 * */
	public class ContactSelectStatusBean {

		private GroupContactSelectStatus contactSelectStatus;

		public ContactSelectStatusBean() {
			
		}

		public void addSelectedContact(ContactShowEntity contact) {
			selectedContactList.add(contact);
			this.resetStatus();
			adapter.notifyDataSetChanged();
		}

		public void removeSelectedContact(ContactShowEntity contact) {
			selectedContactList.remove(contact);
			this.resetStatus();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Compares the set size with the data size: 0 gives NO_SELECTED, equal sizes give
		 * ALL_SELECTED (e.g. 10 of 10), and anything else gives HAS_SELECTED (e.g. 3 of 10).
		 */
		private void resetStatus() {
			if (selectedContactList.size() == 0) {
				contactSelectStatus = GroupContactSelectStatus.NO_SELECTED;
			} else if (selectedContactList.size() == dataList.size()) {
				contactSelectStatus = GroupContactSelectStatus.ALL_SELECTED;
			} else {
				contactSelectStatus = GroupContactSelectStatus.HAS_SELECTED;
			}
		}

		public GroupContactSelectStatus getContactSelectStatus() {
			return contactSelectStatus;
		}

		public void setContactSelectStatus(GroupContactSelectStatus contactSelectStatus) {
			// NO_SELECTED goes through clearSelected, which empties the set. ALL_SELECTED adds
			// every data row to the set. HAS_SELECTED leaves the set as it is.
			if (contactSelectStatus == GroupContactSelectStatus.NO_SELECTED) {
				RightDragableListView.this.clearSelected();
			} else if (contactSelectStatus == GroupContactSelectStatus.ALL_SELECTED) {
				selectedContactList.addAll(getDataList());
			}
			this.contactSelectStatus = contactSelectStatus;
			adapter.notifyDataSetChanged();
		}

		public void clear() {
			selectedContactList.clear();
			contactSelectStatus = GroupContactSelectStatus.NO_SELECTED;
		}

		public boolean isContactSelected(String contactId) {
			// The status is checked first: NO and ALL answer without looking at the set.
			// Otherwise, including the null status before any change, the set is scanned by
			// contact id.
			if (contactSelectStatus == GroupContactSelectStatus.NO_SELECTED)
				return false;
			if (contactSelectStatus == GroupContactSelectStatus.ALL_SELECTED)
				return true;
			for (ContactShowEntity contact : selectedContactList) {
				if (contact.getContactId().equals(contactId))
					return true;
			}
			return false;
		}

		public boolean hasContactSelected() {
			// Looks only at the set; this still holds after ALL_SELECTED because that status also
			// fills the set.
			return selectedContactList.size() > 0;
		}
	}
}
