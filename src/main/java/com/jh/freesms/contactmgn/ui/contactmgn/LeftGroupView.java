/*
 * Drives the left-hand group column of the contacts manager screen: an "all contacts" row plus one
 * inflated row per group read from ContactBook, whose position in groupLayout always matches its
 * index in groupLists. Tapping a row records it in selectedItem and hands that group's contacts to
 * the activity's right-hand list, loading the ungrouped list in the background first when needed.
 * A long press switches to edit mode, represented only by a non-null GroupEditStatus that buffers
 * renames and deletions until saveEditData applies them in a task and rebuilds the rows. The right
 * list reports selection changes back through notifyContactSelectChanged, which swaps the
 * select-all icons on the current row.
 */
package com.jh.freesms.contactmgn.ui.contactmgn;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.CommonUtils;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.contact.utils.MyAsyncTask;
import com.jh.freesms.contactmgn.ui.contactmgn.ContactsManagerActivity.GroupContactSelectStatus;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.framework.com.AlertDialogCom.AlertDiglogCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录管理的左边分组展示
 */
public class LeftGroupView implements OnClickListener {
	/**
	 * Sentinel value of selectedItem for the "all contacts" row; group rows use their 0-based
	 * index, and -2 is written briefly to force a reselect (see refreshNoGroup and clear).
	 */
	private static final int ALL_CONTACT_GROUP_SELECTED=-1;
	private LinearLayout groupLayout;// 分组布局
	private LinearLayout expandBtnLayout;// 展开分组的布局
	private ImageView expandGroupBtn;// 展开分组的按钮
	private ImageView addGroupBtn;// 添加分组
	private ContactsManagerActivity contactsManagerActivity;// 通讯录管理的主页面
	/**
	 * Holds -1 for the all row, a row index for a group, or -2 transiently; changeGroupForSelected
	 * acts only when the requested index differs from this value.
	 */
	public int selectedItem = ALL_CONTACT_GROUP_SELECTED; // 被选中的分组
	private AllContactGroupViewHolder allContactGroupViewHolder;// 全部分组
	private List<GroupEntity> groupLists;// 所有的分组列表
	private Map<String, List<ContactShowEntity>> groupContactMap; // 所有的分组下的联系人的集合
	private GroupEditStatus groupEditStatus;// 分组编辑状态
	/**
	 * Holds View.VISIBLE (0) while the group rows are expanded and View.GONE (8) while folded; it
	 * is applied directly as each row's visibility.
	 */
	private int flagExpandGroupItem = 0;// 是否展开分组项
	// 新增的分组index
	private int newGroupIndex = -1;// 如果是-1，表明没有新增分组

	// 分组左边的布局事件
	@Override
	public void onClick(View v) {
		// The expand toggle listens on the expand_group layout, not on the expand_btn image inside
		// it.
		switch (v.getId()) {
		// 展开的按钮
		case R.id.expand_group:
			// 0 is View.VISIBLE, so rows that are currently shown get folded, and folded rows get
			// expanded.
			if (flagExpandGroupItem == 0) {
				foldChildGroup();
			} else {
				expandChildGroup();
			}
			break;
		// 添加新的分组
		case R.id.add_btn:
			addDialog();
			break;
		}
	}

	/**
	 * Must be constructed after the activity's content view is set, because initView looks up its
	 * widgets with findViewById.
	 */
	public LeftGroupView(ContactsManagerActivity mainActivity) {
		this.contactsManagerActivity = mainActivity;
		initView();
	}

	public boolean isAllContactGroupSelected() {
		return selectedItem == ALL_CONTACT_GROUP_SELECTED;
	}

	/** 初始化界面 */
	private void initView() {
		// The all-row holder is built first; expandGroupBtn must be looked up before
		// initGroupView, whose expandGroupButtonStatus sets its background.
		allContactGroupViewHolder = new AllContactGroupViewHolder();
		groupLayout = (LinearLayout) contactsManagerActivity.findViewById(R.id.items_group); // 分组布局
		expandGroupBtn = (ImageView) contactsManagerActivity.findViewById(R.id.expand_btn); // 展开分组的按钮
		addGroupBtn = (ImageView) contactsManagerActivity.findViewById(R.id.add_btn); // 添加分组
		expandBtnLayout = (LinearLayout) contactsManagerActivity.findViewById(R.id.expand_group); // 展开分组的布局
		addGroupBtn.setOnClickListener(this);
		expandBtnLayout.setOnClickListener(this);
		initGroupView();
	}

	/** 初始化分组布局 */
	public void initGroupView() {
		// Every rebuild starts expanded and forgets any just-added group index.
		expandGroupButtonStatus();
		groupLists = ContactBook.getInstance().getGroupLists();
		groupContactMap = ContactBook.getInstance().getGroupMaps();
		// Clears the old rows so that row i appended by initOneGroupView lines up with groupLists
		// index i again.
		getGroupLayout().removeAllViewsInLayout();
		for (int i = 0; i < groupLists.size(); i++) {
			initOneGroupView(i);
		}
	}

	// 初始化某个具体分组的视图
	private void initOneGroupView(int i) {
		// Captured for the listeners below; the lists may be reassigned later, so the click
		// handler rechecks it against the current size.
		final int groupIndex = i;// index从0开始
		// 加载特定的分组的view
		final LinearLayout oneGrouplayout = (LinearLayout) LayoutInflater.from(contactsManagerActivity).inflate(R.layout.group_item, null);
		final TextView groupName = (TextView) oneGrouplayout.findViewById(R.id.group_item_name);
		TextView groupItemNum = (TextView) oneGrouplayout.findViewById(R.id.group_item_num); // 分组下面的联系人的数量
		// 左边分组的每一项的点击事件
		oneGrouplayout.setOnClickListener(new OnClickListener() {

			// In edit mode a tap renames the group, except on the last row (the ungrouped one) and
			// except for the tap that ends the long press; otherwise the tap selects the group and
			// shows its contacts on the right.
			@Override
			public void onClick(View v) {
				// 分组索引仍在分组列表范围内
				if (groupIndex < groupLists.size()) {
					// 如果是编辑了，是不会进入到分组联系人列表的
					if (isEdit()) {
						// 修改status
						if (groupEditStatus.isLongClick) {
							// onLongClick returns false, so Android still delivers a click when
							// the finger lifts; this flag swallows that one click instead of
							// opening the rename dialog.
							groupEditStatus.isLongClick = false;
						} else {
							// 最后一项未归组不能编辑
							if (groupIndex != groupLists.size() - 1) {
								GroupEntity groupEntity = groupLists.get(groupIndex);
								modifyGruopNameDialog(groupEntity, groupName);
							}
						}
					} else {
						// 点击某个具体的分组耍设置为选定分组状态
						oneGrouplayout.findViewById(R.id.item_title_01).setBackgroundResource(R.drawable.left_group_sel);
						GroupEntity groupEntity = groupLists.get(groupIndex);
						// 针对未归组
						if (groupEntity.getGroupId().equals("un")) {
							// 如果还没有加载，先加载数据，然后展示
							if (groupContactMap.get("un") == null) {
								synchronized (ContactBook.class) {
									// 继续重新判断
									if (groupContactMap.get("un") == null) {
										// Loads asynchronously; the selection change happens in
										// the task's onPostExecute, not here.
										loadNotKownGroupData(groupIndex, contactsManagerActivity);
									}
								}
								// 如果已经有的数据和最新数据不同步
							} else if (groupContactMap.get("un").size() != ContactBook.getInstance().getNotHaveGroupContactsCount()) {
								synchronized (ContactBook.class) {
									if (groupContactMap.get("un").size() != ContactBook.getInstance().getNotHaveGroupContactsCount()) {
										loadNotKownGroupData(groupIndex, contactsManagerActivity);
									}
								}
								// 具有最新数据，直接刷新
							} else {
								synchronized (ContactBook.class) {
									changeGroupForSelected(groupIndex, groupContactMap.get("un"));
								}
							}
						} else {
							// A group with no entry in the map gives null, which
							// changeGroupForSelected turns into an empty list.
							changeGroupForSelected(groupIndex, groupContactMap.get(groupEntity.getGroupId()));
						}
					}
				}
			}
		});
		// Outside edit mode a long press clears all selection, disables the ungrouped row, creates
		// GroupEditStatus, disables the add button and tells the activity to enter edit mode;
		// inside edit mode it returns true, so no click follows.
		oneGrouplayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 非编辑状态才会长按进入编辑
				if (!isEdit()) {
					// 全部分组改为未选中
					allContactGroupViewHolder.changeAllGroupForUnselected();
					contactsManagerActivity.getRightDragableListView().clearSelected();
					getGroupLayout().getChildAt(getGroupLayout().getChildCount() - 1).findViewById(R.id.item_title_01)
							.setEnabled(false);
					chanageToEditStatus();
					// 设置为点击状态
					groupEditStatus.isLongClick = true;
					// 添加分组按钮状态改为不可用
					addGroupBtn.setEnabled(false);
					contactsManagerActivity.changeToEditStatus();
					return false;
				} else {
					return true;
				}
			}
		});
		// 设置分组名称
		String groupId = groupLists.get(groupIndex).getGroupId();
		// Counts come from the loaded contact list for normal groups, but from ContactBook's
		// stored count for "un", whose list is loaded only when the row is first opened.
		ArrayList<ContactShowEntity> mContactShowEntityList = (ArrayList<ContactShowEntity>) groupContactMap.get(groupId);
		groupName.setText(CommonUtils.getSubString(groupLists.get(groupIndex).getGroupName(), 3));
		// 未加载前不进行展示,因为没有进入过分组
		if (groupId.equals("un")) {
			groupItemNum.setText(String.valueOf(ContactBook.getInstance().getNotHaveGroupContactsCount()));
		} else {
			// An unloaded normal group leaves the count text as the layout provides it.
			if (mContactShowEntityList != null) {
				groupItemNum.setText(String.valueOf(mContactShowEntityList.size()));
			}
		}
		// Each row has a partial-selection icon and an all-selected icon;
		// notifyContactSelectChanged decides which one is visible.
		final LinearLayout notSelectImage = getNotSelectAllImageForChildGroup(oneGrouplayout);
		final LinearLayout selectImage = getSelectAllImageForChildGroup(oneGrouplayout);
		// 非全选图标点击事件
		notSelectImage.setOnClickListener(new OnClickListener() {

			// Tapping the partial-selection icon selects every contact in the current group and
			// shows the all-selected icon.
			@Override
			public void onClick(View v) {
				notSelectImage.setVisibility(View.GONE);
				selectImage.setVisibility(View.VISIBLE);

				//对当前分组下的所有联系人 选中
				contactsManagerActivity.getRightDragableListView().notifyContactSelectChanged(GroupContactSelectStatus.ALL_SELECTED);
			}
		});
		// 全选图标点击事件
		selectImage.setOnClickListener(new OnClickListener() {

			// Tapping the all-selected icon deselects every contact and hides both icons.
			@Override
			public void onClick(View v) {
				notSelectImage.setVisibility(View.GONE);
				selectImage.setVisibility(View.GONE);
				
				contactsManagerActivity.getRightDragableListView().notifyContactSelectChanged(GroupContactSelectStatus.NO_SELECTED);
			}
		});
		// Appending keeps the child index equal to groupIndex.
		getGroupLayout().addView(oneGrouplayout);
	}

	/** 刷新未归组 */
	public void refreshNoGroup() {
		// Assumes the last child of groupLayout is the ungrouped row and refreshes its count from
		// ContactBook.
		TextView group_item_num = (TextView) ((LinearLayout) getGroupLayout()
				.getChildAt(getGroupLayout().getChildCount() - 1)).findViewById(R.id.group_item_num);
		group_item_num.setText(String.valueOf(ContactBook.getInstance().getNotHaveGroupContactsCount()));
		// 如果当前选中显示的是未分组
		if (selectedItem == groupLists.size() - 1) {
			selectedItem = -2;
			changeGroupForSelected(groupLists.size() - 1, groupContactMap.get("un"));
		}
	}

	/** 改变分组 ，为编辑状态 */
	private void chanageToEditStatus() {
		// Starting edit mode replaces any previous GroupEditStatus, so it begins with no pending
		// changes.
		setEditStatus();
		allContactGroupViewHolder.allContactGroupLayout.setBackgroundResource(R.drawable.group_gray);
		// Every row except the last (ungrouped) one gets a delete icon; the ungrouped row is
		// greyed and disabled below.
		for (int i = 0; i < getGroupLayout().getChildCount() - 1; i++) {
			final int groupId = i;
			View view = (View) getGroupLayout().getChildAt(i);
			// 显示灰色
			view.findViewById(R.id.item_title_01).setBackgroundResource(R.drawable.group_gray);
			// 去掉两个全选的图标
			getSelectAllImageForChildGroup(view).setVisibility(View.GONE);
			getNotSelectAllImageForChildGroup(view).setVisibility(View.GONE);
			getDelImageForChildGroup(view).setVisibility(View.VISIBLE);
			// The default tag holds the row index and the key R.id.group_item_del holds the name
			// view; deleteListener reads both.
			getDelImageForChildGroup(view).setTag(Integer.valueOf(groupId));
			getDelImageForChildGroup(view).setTag(R.id.group_item_del, (TextView) view.findViewById(R.id.group_item_name));
			getDelImageForChildGroup(view).setOnClickListener(deleteListener);
		}
		// 未归组一项 设为不可点
		View lastGroup = getGroupLayout().getChildAt(getGroupLayout().getChildCount() - 1).findViewById(R.id.item_title_01);
		lastGroup.setBackgroundResource(R.drawable.group_gray);
		lastGroup.setEnabled(false);
	}

	/** 添加组 */
	private void addGroup(final String newGroupName) {
		// Saves a new group in a non-cancellable task; a null or empty id from
		// saveContactGroupInfo counts as failure even when no exception is thrown.
		BaseActivityTask task = new BaseActivityTask(contactsManagerActivity, R.string.contactmgn_save_new_group) {
			private String newGroupId = null;

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				contactsManagerActivity.getProgressDialog().setCanceledOnTouchOutside(false);
			}

			// Always passes false to the base class, whatever the argument.
			@Override
			public void setCancle(boolean isCancle) {
				super.setCancle(false);
			}

			@Override
			public void fail(String errorMessage) {
				// Replaces whatever error text arrived with the fixed "save failed" string
				// resource.
				super.fail(contactsManagerActivity.getString(R.string.contactmgn_save_new_group_fail));
			}

			// On success it reloads the lists and rebuilds, folds every row, then shows only the
			// new group's row and records its index, so contacts can be dragged into it while the
			// others stay folded.
			@Override
			public void success() {
				if (TextUtils.isEmpty(newGroupId)) {
					contactsManagerActivity.hideLoading();
					BaseToast.getInstance(contactsManagerActivity, R.string.contactmgn_save_new_group_fail).show();
				} else {
					groupLists = ContactBook.getInstance().getGroupLists();
					groupContactMap = ContactBook.getInstance().getGroupMaps();
					// 初始化
					initGroupView();
					foldChildGroup();
					// Valid because initGroupView has just rebuilt one row per group, so the child
					// count equals groupLists.size().
					for (int i = 0; i < groupLayout.getChildCount(); i++) {
						GroupEntity newGroupEntity = groupLists.get(i);
						if (newGroupEntity.getGroupId().equals(newGroupId)) {
							newGroupIndex = i;
							// 只显示新增的分组
							changeOneGroupShowStatus(i, true);
						}
					}
					super.success();
					BaseToast.getInstance(contactsManagerActivity, R.string.contactmgn_add_new_group_sucess).show();
				}
			}

			// Only stores the returned id; success() checks it.
			@Override
			public void doTask() throws JHException {
				newGroupId = ContactBook.getInstance().saveContactGroupInfo(contactsManagerActivity, newGroupName);
			}
		};
		contactsManagerActivity.excuteTask(task);
	}

	/** 改变分组的显示 */
	private void changeOneGroupShowStatus(int groupIndex, boolean isShow) {
		// groupIndex is a child position in groupLayout and is not bounds-checked here.
		LinearLayout childGroup = (LinearLayout) groupLayout.getChildAt(groupIndex);
		if (isShow) {
			childGroup.setVisibility(View.VISIBLE);
		} else {
			childGroup.setVisibility(View.GONE);
		}

	}

	/** 删除分组的按钮点击事件 */
	private OnClickListener deleteListener = new OnClickListener() {

		// Shows a confirm dialog; on confirm the row is only hidden and its id queued in
		// GroupEditStatus, and nothing is deleted until saveEditData runs.
		@Override
		public void onClick(final View view) {
			AlertDialogCom.getInstance(contactsManagerActivity).show(new AlertDiglogCallBack() {

				@Override
				public void onConfirmClick() {
					// The tag set in chanageToEditStatus is the row index, which equals the index
					// in groupLists.
					int groupId = (Integer) view.getTag();
					// 隐藏分组并记录为待删除
					changeOneGroupShowStatus(groupId, false);
					GroupEntity groupEntity = groupLists.get(groupId);
					groupEditStatus.addDelGroupId(groupEntity.getGroupId());
					// A group that is being deleted is also taken out of the pending rename list.
					groupEditStatus.modifyGroupList.remove(groupEntity);
				}

				@Override
				public void onCancelClick() {
				}

				@Override
				public String getTitle() {
					return contactsManagerActivity.getString(R.string.contactmgn_del_dialog_title);
				}

				@Override
				public String getAlertMessage() {
					// Prefers the row's current label, which may already show a pending rename,
					// and falls back to the stored group name; the text is the message resource
					// followed by the name and a closing quote and question mark.
					int groupId = (Integer) view.getTag();
					TextView groupName = (TextView) view.getTag(R.id.group_item_del);
					return groupName == null ? contactsManagerActivity.getString(R.string.contactmgn_del_dialog_message)
							+ groupLists.get(groupId).getGroupName() + "\"?" : contactsManagerActivity
							.getString(R.string.contactmgn_del_dialog_message) + groupName.getText().toString() + "\"?";
				}

			});
		}
	};

	/** 获取某个子分组的删除图标 */
	private LinearLayout getDelImageForChildGroup(View view) {
		return (LinearLayout) view.findViewById(R.id.group_item_del);
	}

	/** 获取某个子分组的非全选图标 */
	private LinearLayout getNotSelectAllImageForChildGroup(View view) {
		return (LinearLayout) view.findViewById(R.id.group_item_not_select);
	}

	/** 获取某个子分组的全选图标 */
	private LinearLayout getSelectAllImageForChildGroup(View view) {
		return (LinearLayout) view.findViewById(R.id.group_item_all_select);
	}

	/** 重置选中项，并切换到全部联系人 */
	public void clear() {
		// Setting -2 before the click makes changeGroupForSelected(-1, ...) run even if "all" was
		// already selected, so the right list is reloaded; in edit mode the click handler does
		// nothing.
		selectedItem = -2;
		allContactGroupViewHolder.allContactGroupLayout.performClick();
	}

	/** 分组项折叠 */
	private void foldChildGroup() {
		// Hides every group row and switches the right list to all contacts; it is ignored in edit
		// mode.
		if (!isEdit()) {
			flagExpandGroupItem = View.GONE;
			// 改变为图标
			expandGroupBtn.setBackgroundResource(R.drawable.left_group_set);
			for (int i = 0; i < groupLayout.getChildCount(); i++) {
				LinearLayout child = (LinearLayout) groupLayout.getChildAt(i);
				child.setVisibility(flagExpandGroupItem);
			}
			// 通讯录展示所有的联系人
			changeToSelectAllContacts();
		}

	}

	/** 修改首页显示全部联系人 */
	public void changeToSelectAllContacts() {
		// Goes through changeGroupForSelected, so it has no effect when the all row is already
		// selected.
		changeGroupForSelected(ALL_CONTACT_GROUP_SELECTED,ContactBook.getInstance().getAllContactList());
	}
	
	/**分组项展开*/
	private void expandChildGroup() {
		// expandGroupButtonStatus sets the flag back to View.VISIBLE and clears newGroupIndex
		// before the rows are shown again.
		if (!isEdit()) {
			expandGroupButtonStatus();
			for (int i = 0; i < groupLayout.getChildCount(); i++) {
				LinearLayout child = (LinearLayout) groupLayout.getChildAt(i);
				child.setVisibility(flagExpandGroupItem);
			}
			// 通讯录展示所有的联系人
			changeToSelectAllContacts();
		}

	}

	/**分组重置，重置的展开效果*/
	private void expandGroupButtonStatus() {
		// Clearing newGroupIndex ends the exception that lets a just-added group accept drops
		// while folded.
		newGroupIndex = -1;
		flagExpandGroupItem = View.VISIBLE;
		expandGroupBtn.setBackgroundResource(R.drawable.expanded_btn);
	}

	/** 是否是刚添加的分组 */
	public boolean isJustAddGroup() {
		return newGroupIndex != -1;
	}

	/**是否分组折叠*/
	public boolean isGroupFolded() {
		return flagExpandGroupItem == View.GONE;
	}

	/**分组是否不能拖入联系人*/
	public boolean isCannotDragContactToGroup() {
		// Dragging is blocked only when the rows are folded and no new group is waiting to receive
		// contacts.
		return isGroupFolded() && !isJustAddGroup();
	}

	/**修改分组对话框*/
	private void modifyGruopNameDialog(final GroupEntity groupEntity, final TextView groupNameTextView) {
		// Opens the rename dialog, prefilled with the pending name if this group was already
		// renamed in this session.
		View addGroup = View.inflate(contactsManagerActivity, R.layout.contact_manager_modify_group, null);
		final Dialog addItemDialog = new Dialog(contactsManagerActivity, R.style.dialog);
		addItemDialog.setContentView(addGroup);
		DialogUitls.getInstance().setDialogAttr(contactsManagerActivity, addItemDialog);
		addItemDialog.setCanceledOnTouchOutside(false);
		final EditText modifyGroupName = (EditText) addGroup.findViewById(R.id.contact_manager_modify_group_name);
		// 根据编辑中的分组来初始化
		final String oldGroupName;
		GroupEntity editingGroup = groupEditStatus.getEditingGroup(groupEntity.getGroupId());
		if (editingGroup != null) {
			oldGroupName = editingGroup.getGroupName();
		} else {
			oldGroupName = groupEntity.getGroupName();
		}
		modifyGroupName.setText(oldGroupName);
		// Places the cursor after the existing text.
		modifyGroupName.setSelection(oldGroupName.length());

		// 确认按钮
		Button confirmButton = (Button) addGroup.findViewById(R.id.contact_manager_modify_group_confirm);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input and an unchanged name each show a toast and keep the dialog open; a
				// valid name is stored as a new entity with the same id and only updates the row
				// label until saveEditData.
				String newGroupItemName = modifyGroupName.getText().toString().trim();
				if (TextUtils.isEmpty(newGroupItemName)) {
					BaseToast.getInstance(contactsManagerActivity, R.string.contactmgn_fill_in_newgroup_name).show();
				} else if (newGroupItemName.equals(oldGroupName)) {
					BaseToast.getInstance(contactsManagerActivity, R.string.contactmgn_update_newgroup_name).show();
				} else {
					GroupEntity newGroupEntity = new GroupEntity();
					newGroupEntity.setGroupId(groupEntity.getGroupId());
					newGroupEntity.setGroupName(newGroupItemName);
					addItemDialog.dismiss();
					groupEditStatus.addEidtGroupEntity(newGroupEntity);
					groupNameTextView.setText(newGroupItemName);
				}
			}
		});
		// 取消按钮
		Button cancelButton = (Button) addGroup.findViewById(R.id.contact_manager_modify_group_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addItemDialog.dismiss();
			}
		});
		addItemDialog.show();
	}

	/** 添加组对话框 */
	private void addDialog() {
		// Reuses the rename layout and replaces its title and label text for creating a group.
		View addGroup = LayoutInflater.from(contactsManagerActivity).inflate(R.layout.contact_manager_modify_group, null);
		final Dialog addItemDialog = new Dialog(contactsManagerActivity, R.style.dialog);
		addItemDialog.setContentView(addGroup);
		addItemDialog.setCanceledOnTouchOutside(false);
		DialogUitls.getInstance().setDialogAttr(contactsManagerActivity, addItemDialog);
		final EditText newGroupName = (EditText) addGroup.findViewById(R.id.contact_manager_modify_group_name);
		// 新建分组的标题
		TextView title = (TextView) addGroup.findViewById(R.id.addgroup_title);
		title.setText(contactsManagerActivity.getString(R.string.contactmgn_add_new_group));
		TextView addgroupName = (TextView) addGroup.findViewById(R.id.contactmanager_addgroupName);
		addgroupName.setText(contactsManagerActivity.getString(R.string.contactmgn_new_group_name));
		Button confirmButton = (Button) addGroup.findViewById(R.id.contact_manager_modify_group_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leading and trailing spaces are trimmed, so a name of only spaces counts as
				// empty.
				String newGroupItemName = newGroupName.getText().toString().trim();
				if (!TextUtils.isEmpty(newGroupItemName)) {
					// The keyboard is hidden before the dialog is dismissed and the save task
					// starts.
					CommonUtils.hideSoftInputFromWindow(newGroupName);
					addItemDialog.dismiss();
					addGroup(newGroupItemName);
				} else {
					BaseToast.getInstance(contactsManagerActivity, R.string.contactmgn_fill_in_newgroup_name).show();
				}
			}
		});
		Button cancelButton = (Button) addGroup.findViewById(R.id.contact_manager_modify_group_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				addItemDialog.dismiss();
			}
		});
		addItemDialog.show();
	}

	/** 获取对应的的group对应的布局 */
	private LinearLayout getGroupLayout(int groupIndex) {
		// -1 maps to the all row's layout; any other value is used as a child index of
		// groupLayout.
		return isAllButton(groupIndex) ? allContactGroupViewHolder.allContactGroupLayout : (LinearLayout) getGroupLayout().getChildAt(
				groupIndex);
	}

	/** 改变通讯录中联系人的选中状态 */
	public void notifyContactSelectChanged(GroupContactSelectStatus selectedStatus) {
		// Maps the right list's status to icons on the selected row: ALL_SELECTED shows the
		// all-selected icon, NO_SELECTED hides both, HAS_SELECTED shows the partial icon.
		if (isAllButton(selectedItem)) {
			if (selectedStatus == GroupContactSelectStatus.ALL_SELECTED) {// 如果在全部的分组中，通讯录中的所有联系人都处于选中状态
				allContactGroupViewHolder.selectAllImg.setVisibility(View.VISIBLE);
				allContactGroupViewHolder.notSelectAllImg.setVisibility(View.GONE);
			} else if (selectedStatus == GroupContactSelectStatus.NO_SELECTED) {// 如果在全部的分组中，通讯录中的所有联系人都处于未选中状态
				allContactGroupViewHolder.selectAllImg.setVisibility(View.GONE);
				allContactGroupViewHolder.notSelectAllImg.setVisibility(View.GONE);
			} else if (selectedStatus == GroupContactSelectStatus.HAS_SELECTED) {// 如果在全部的分组中，通讯录中的联系人有部分处于选中状态
				allContactGroupViewHolder.selectAllImg.setVisibility(View.GONE);
				allContactGroupViewHolder.notSelectAllImg.setVisibility(View.VISIBLE);
			}
		} else {
			View groupLayout = getGroupLayout(selectedItem);
			LinearLayout selectAllImage = getSelectAllImageForChildGroup(groupLayout);
			LinearLayout notSelectAllImage = getNotSelectAllImageForChildGroup(groupLayout);
			if (selectedStatus == GroupContactSelectStatus.ALL_SELECTED) {// 如果在具体的分组中，该分组中所有的联系人都处于选中状态
				selectAllImage.setVisibility(View.VISIBLE);
				notSelectAllImage.setVisibility(View.GONE);
			} else if (selectedStatus == GroupContactSelectStatus.NO_SELECTED) {// 如果在具体的分组中，该分组中所有的联系人都处于未选中状态
				selectAllImage.setVisibility(View.GONE);
				notSelectAllImage.setVisibility(View.GONE);
			} else if (selectedStatus == GroupContactSelectStatus.HAS_SELECTED) {// 如果在具体的分组中，该分组中的联系人，有部分处于选中状态
				selectAllImage.setVisibility(View.GONE);
				notSelectAllImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 改变分组的根据当前选中的分组
	 * @param currSelectedGroupIndex 当前的选中组
	 * @param list 当前选中组的联系人集合
	 */
	private void changeGroupForSelected(int currSelectedGroupIndex,List<ContactShowEntity> list) {

		// Does nothing when the index is already selected; otherwise it repaints the highlight,
		// hides every select icon, clears the right list's selection and replaces its data.
		if (selectedItem != currSelectedGroupIndex) {
			if(isAllButton(currSelectedGroupIndex)) {
				selectedItem = ALL_CONTACT_GROUP_SELECTED;
				// 选择的话，选择全选的图标
				allContactGroupViewHolder.allContactGroupLayout.setBackgroundResource(R.drawable.left_group_sel);
				allContactGroupViewHolder.selectAllImg.setVisibility(View.GONE);
				allContactGroupViewHolder.notSelectAllImg.setVisibility(View.GONE);
				// For the all row, every group row gets the unselected background.
				for (int i = 0; i < getGroupLayout().getChildCount(); i++) {
					getGroupLayout().getChildAt(i).findViewById(R.id.item_title_01).setBackgroundResource(R.drawable.left_selected);
					View groupView =  getGroupLayout().getChildAt(i);
					getNotSelectAllImageForChildGroup(groupView).setVisibility(View.GONE);
					getSelectAllImageForChildGroup( groupView).setVisibility(View.GONE);
				}
			}else {
				selectedItem = currSelectedGroupIndex;
				// 选择的话，选择全选的图标
				allContactGroupViewHolder.allContactGroupLayout.setBackgroundResource(R.drawable.left_selected);
				allContactGroupViewHolder.selectAllImg.setVisibility(View.GONE);
				allContactGroupViewHolder.notSelectAllImg.setVisibility(View.GONE);
				for (int i = 0; i < getGroupLayout().getChildCount(); i++) {
					if (i == currSelectedGroupIndex) {
						getGroupLayout().getChildAt(i).findViewById(R.id.item_title_01).setBackgroundResource(R.drawable.left_group_sel);
					} else {
						getGroupLayout().getChildAt(i).findViewById(R.id.item_title_01).setBackgroundResource(R.drawable.left_selected);
					}
					View groupView =  getGroupLayout().getChildAt(i);
					getNotSelectAllImageForChildGroup(groupView).setVisibility(View.GONE);
					getSelectAllImageForChildGroup( groupView).setVisibility(View.GONE);
				}
			}
			// 修改右边list
			contactsManagerActivity.getRightDragableListView().clearSelected();
			// A null list, such as a group not present in the map, becomes an empty list so the
			// right view never receives null.
			contactsManagerActivity.getRightDragableListView().setDataList(list == null ? new ArrayList<ContactShowEntity>(0) : list);
			contactsManagerActivity.getRightDragableListView().notifyDataChanged();
		}
	}

	/** 保存更改业务 */
	public void saveEditData() {
		// Applies the buffered edits in a non-cancellable task and leaves edit mode on both
		// success and failure.
		BaseActivityTask task = new BaseActivityTask(contactsManagerActivity, R.string.save_waiting) {
			@Override
			public void fail(String errorMessage) {
				// The failure text is a fixed literal, not the message that was passed in.
				super.fail("保存分组修改失败");
				contactsManagerActivity.exitGroupEditStatus();
			}

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				contactsManagerActivity.getProgressDialog().setCanceledOnTouchOutside(false);
			}

			@Override
			public void setCancle(boolean isCancle) {
				super.setCancle(false);
			}

			@Override
			public void success() {
				// The lists are read again and the rows rebuilt, so deleted groups disappear and
				// renamed labels come from ContactBook.
				groupLists = ContactBook.getInstance().getGroupLists();
				groupContactMap = ContactBook.getInstance().getGroupMaps();
				// 初始化
				initGroupView();
				super.success();
				BaseToast.getInstance(contactsManagerActivity, R.string.contactmgn_save_new_group_sucess).show();
				contactsManagerActivity.exitGroupEditStatus();
			}

			@Override
			public void doTask() throws JHException {
				try {
					// 删除分组
					for (String groupId : groupEditStatus.delGroupIdList) {
						ContactBook.getInstance().deleteGroupInfo(contactsManagerActivity, groupId);
					}
					for (GroupEntity groupEntity : groupEditStatus.modifyGroupList) {
						ContactBook.getInstance().changeGroupName(contactsManagerActivity, groupEntity);
					}
				}catch (Exception e) {
					throw new JHException(e);
				}
			}
		};
		contactsManagerActivity.excuteTask(task);
	}

	/** 分组编辑时用户是否更改了分组信息 */
	public boolean hasChangedWhenGroupEdit() {
		// Requires edit mode, because it reads groupEditStatus without a null check.
		return groupEditStatus.hasChanged();
	}

	/** 是否处于编辑状态 */
	public boolean isEdit() {
		// Edit mode is defined only by groupEditStatus being non-null.
		return groupEditStatus != null;
	}

	/** 编辑状态 */
	public void setEditStatus() {
		groupEditStatus = new GroupEditStatus();
		// The right list may not exist yet, so it is switched to edit mode only when it is
		// present.
		RightDragableListView rightDragableListView = contactsManagerActivity.getRightDragableListView();
		if (rightDragableListView != null) {
			// 设置右边联系人的状态
			rightDragableListView.setEditStatus(true);
		}

	}

	/** 取消编辑分组状态 */
	public void cancelEidtStatus() {
		// Discards the pending changes and rebuilds from ContactBook, so hidden rows and renamed
		// labels go back to their stored state.
		groupEditStatus = null;
		// 恢复所有分组的展示
		allContactGroupViewHolder.recoverAllContactGroupLayout();
		initGroupView();
		// 添加分组按钮可以使用
		addGroupBtn.setEnabled(true);
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**判断是否是全部分组下的item*/
	private boolean isAllButton(int selectItem) {
		return selectItem ==ALL_CONTACT_GROUP_SELECTED;
	}

	public LinearLayout getGroupLayout() {
		return groupLayout;
	}

	/**
	 * While expanded the drop index is used as given; while folded every drop goes to the
	 * just-added group, or null is returned when there is none.
	 */
	public GroupEntity getGroupEntityForDragContact(int dropGroupIndex) {
		// 分组折叠时只能拖到刚新增的分组
		if (isGroupFolded()) {
			if (isJustAddGroup()) {
				dropGroupIndex = newGroupIndex;
			} else {
				return null;
			}
		}
		return groupLists.get(dropGroupIndex);
	}

	/**
	 * Only meaningful when a group row is selected; with -1 for the all row, the index is outside
	 * the list.
	 */
	public GroupEntity getSelectedGroup() {
		return groupLists.get(selectedItem);
	}

	/** 更新某个分组index 变更size */
	public void updateGroupSize(int groupIndex, int groupSize) {
		// Adds a signed change to the number currently shown, so the text must parse as an
		// integer; "12" with groupSize 3 becomes "15", and -1 updates the all row.
		TextView view = (TextView) getGroupLayout(groupIndex).findViewById(R.id.group_item_num);
		view.setText(String.valueOf(Integer.valueOf(view.getText().toString()) + groupSize));
	}

	/**
	 * Hides both select icons on the all row.
	 */
	public void updateAllSelectImage() {
		allContactGroupViewHolder.notSelectAllImg.setVisibility(View.GONE);
		allContactGroupViewHolder.selectAllImg.setVisibility(View.GONE);
	}

	// 选中未分组
	private void loadNotKownGroupData(final int groupIndex, final Context context) {

		// Repeats the "un" checks inside the background task: a missing list is loaded with
		// getNotGroupContactsByGroupId, and a list whose size no longer matches the count is
		// reloaded with getNotGroupContactManagerByGroupId.
		new MyAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 如果分组中是空的，有两种情况,没有加载过，加载过的话确实没有值
				List<ContactShowEntity> notgroupContacts = ContactBook.getInstance().getGroupMaps().get("un");
				if (notgroupContacts == null) {
					// 尚未加载，加载未归组联系人
					ContactBook.getInstance().getNotGroupContactsByGroupId(context);
				} else {
					// 集合大小和数量不一致时重新加载
					if (notgroupContacts.size() != ContactBook.getInstance().getNotHaveGroupContactsCount()) {
						ContactBook.getInstance().getNotGroupContactManagerByGroupId(context);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Selects the row with whatever groupContactMap holds under "un" once loading has
				// finished.
				changeGroupForSelected(groupIndex, groupContactMap.get("un"));
			}

		}.execute();

	}
	
	/** 分组全部选择信息bean */
	public class AllContactGroupViewHolder {
		/**
		 * Views for the fixed all-contacts row, which is part of the activity layout and is not
		 * inflated.
		 */
		private LinearLayout allContactGroupLayout;// 全部分组项的布局
		private TextView allContactsNum;// 全部分组项的联系人数量
		private LinearLayout selectAllImg;// 全选
		private LinearLayout notSelectAllImg;// 非全选

		/**
		 * The total count is set once here; nothing in this holder updates it later.
		 */
		public AllContactGroupViewHolder() {
			allContactsNum = (TextView) contactsManagerActivity.findViewById(R.id.all_contacts_num);
			allContactsNum.setText(String.valueOf(ContactBook.getInstance().getAllContactList().size()));
			// 全部分组项的布局
			allContactGroupLayout = (LinearLayout) contactsManagerActivity.findViewById(R.id.all_title);
			// 默认设置为选中
			allContactGroupLayout.setBackgroundResource(R.drawable.left_group_sel);
			// 全部分组项的点击事件
			allContactGroupLayout.setOnClickListener(new OnClickListener() {

				// Outside edit mode this selects "all"; the click goes through the outer
				// allContactGroupViewHolder field, which is assigned once this constructor
				// returns.
				@Override
				public void onClick(View view) {
					if (!isEdit()) {
						allContactGroupViewHolder.allContactGroupLayout.setBackgroundResource(R.drawable.left_group_sel);
						// 左边右边都应该处于全部
						changeGroupForSelected(ALL_CONTACT_GROUP_SELECTED,ContactBook.getInstance().getAllContactList());
					}
				}
			});
			// Visible when every contact is selected; tapping it deselects all and hides both
			// icons.
			selectAllImg = (LinearLayout) contactsManagerActivity.findViewById(R.id.group_all_select_cancel);
			selectAllImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// 右边所有的都取消选中
					contactsManagerActivity.getRightDragableListView().notifyContactSelectChanged(GroupContactSelectStatus.NO_SELECTED);
					contactsManagerActivity.getRightDragableListView().clearSelected();
					contactsManagerActivity.getRightDragableListView().notifyDataChanged();
					selectAllImg.setVisibility(View.GONE);
					notSelectAllImg.setVisibility(View.GONE);
				}
			});
			// Visible when only some contacts are selected; tapping it selects all and shows the
			// all-selected icon.
			notSelectAllImg = (LinearLayout) contactsManagerActivity.findViewById(R.id.group_all_select_confirm);
			notSelectAllImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View leftAllDel) {
					// 右边所有的都选中
					contactsManagerActivity.getRightDragableListView().notifyContactSelectChanged(GroupContactSelectStatus.ALL_SELECTED);
					contactsManagerActivity.getRightDragableListView().notifyDataChanged();
					selectAllImg.setVisibility(View.VISIBLE);
					notSelectAllImg.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * Used when a long press starts edit mode: hides both icons and drops the highlight.
		 */
		public void changeAllGroupForUnselected() {
			selectAllImg.setVisibility(View.GONE);
			notSelectAllImg.setVisibility(View.GONE);
			allContactGroupLayout.setBackgroundResource(R.drawable.left_selected);
		}

		public void recoverAllContactGroupLayout() {
			allContactGroupLayout.setBackgroundResource(R.drawable.left_selected);
		}
	}

	/** 分组编辑状态 */
	private class GroupEditStatus {
		/**
		 * Set by a long press so that the click delivered right after it is ignored.
		 */
		private boolean isLongClick;
		/**
		 * Pending renames, with at most one entry per group id because addEidtGroupEntity merges
		 * entries that share an id.
		 */
		private List<GroupEntity> modifyGroupList = new ArrayList<GroupEntity>();
		/**
		 * Ids of groups hidden for deletion, removed in saveEditData.
		 */
		private List<String> delGroupIdList = new ArrayList<String>();

		public GroupEditStatus() {
		}

		private void addDelGroupId(String groupId) {
			delGroupIdList.add(groupId);
		}

		private void addEidtGroupEntity(GroupEntity groupEntity) {
			// If an entry with the same id exists, its name is overwritten in place; otherwise the
			// new entity is appended.
			boolean hasModifyed = false;
			for (GroupEntity group : modifyGroupList) {
				if (group.getGroupId().equals(groupEntity.getGroupId())) {
					group.setGroupName(groupEntity.getGroupName());
					hasModifyed = true;
				}
			}
			if (!hasModifyed) {
				modifyGroupList.add(groupEntity);
			}
		}

		private GroupEntity getEditingGroup(String groupId) {
			// Returns the pending rename for this id, or null when the group has not been renamed
			// in this session.
			for (GroupEntity groupEntity : modifyGroupList) {
				if (groupEntity.getGroupId().equals(groupId)) {
					return groupEntity;
				}
			}
			return null;
		}

		/**
		 * True when at least one deletion or rename is pending.
		 */
		public boolean hasChanged() {
			return delGroupIdList.size() > 0 || modifyGroupList.size() > 0;
		}

	}

}
