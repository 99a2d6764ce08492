/*
 * Runs the group-selection dialog for the contact editor. Construction inflates the dialog and
 * starts an asynchronous load of groups into the list. Confirming rebuilds the contact's group
 * fields from the activity's selected-group list and shows their names in the group label. The
 * custom entry at the end of the list opens CreateGroupView, which saves a new group in a
 * background task, selects it, reloads the list and reopens the selection dialog. The activity's
 * selected-group list is the shared state: the adapter edits it on each tap, and the confirm
 * handler reads it.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.CommonUtils;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.contact.utils.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupView {

	private ListView grouplistView;
	private Dialog selectGroupDialog;
	/**
	 * The list the adapter shows; it is refilled in place so the adapter keeps holding the same
	 * reference.
	 */
	private List<GroupEntity> groups;
	/**
	 * The raw list returned by ContactBook after each load, before filtering.
	 */
	private List<GroupEntity> groupList;
	private SelectGroupAdapter selectGroupAdapter;
	private ContactDetailAndEditActivity activity;
	private ContactConstants mContactConstants;

	public SelectGroupView(ContactDetailAndEditActivity activity) {
		this.activity = activity;
		initView();
	}

	/**
	 * getGroupSelectData runs asynchronously, so the dialog can be shown before the list has any
	 * rows.
	 */
	private void initView() {
		groups = new ArrayList<GroupEntity>();
		View groupView = activity.getLayoutInflater().inflate(
				R.layout.newlgrouplistview, null);
		grouplistView = (ListView) groupView.findViewById(R.id.group_listView);
		TextView selectGroupSureTxtView = (TextView) groupView
				.findViewById(R.id.txtgroupsure);
		TextView selectGroupCancelTxtView = (TextView) groupView
				.findViewById(R.id.txtgroupcancel);

		grouplistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getGroupSelectData();

		selectGroupDialog = new Dialog(activity, R.style.dialog);
		selectGroupDialog.setContentView(groupView);
		// Touching outside does not close the dialog, so only the confirm and cancel buttons
		// dismiss it.
		selectGroupDialog.setCanceledOnTouchOutside(false);
		DialogUitls.getInstance().setDialogAttr(activity, selectGroupDialog);

		selectGroupSureTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGroupDialog.dismiss();

				StringBuilder result = new StringBuilder();
				ContactFieldEntity fieldEntity = null;
				String groupName = null;
				String groupId = null;
				// getFields may return null; otherwise the returned list is cleared, and then one
				// GROUP_FIELD entity is added per selected group.
				List<ContactFieldEntity> fieldEntites = activity
						.getNeedSaveContactEntity().getFields(
								ContactFieldEnum.GROUP_FIELD);

				//clear group
				if (fieldEntites != null) {
					fieldEntites.clear();
				}

				for (GroupEntity group : activity.getSelectedGroupEntityList()) {
					groupName = group.getGroupName();
					groupId = group.getGroupId();

					fieldEntity = new ContactFieldEntity(
							ContactFieldEnum.GROUP_FIELD, groupId, groupName);
					// Selecting groups A and B builds "A,B,", and the trim below leaves "A,B".
					// With no selection the label is set to an empty string.
					result.append(groupName).append(",");

					activity.getNeedSaveContactEntity().addContactFieldEntity(
							fieldEntity);
				}

				//delete ,
				if (result.length() > 0) {
					result.setLength(result.length() - 1);
				}

				activity.getGroupNameTextView().setText(result.toString());
			}
		});

		selectGroupCancelTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectGroupDialog.dismiss();
			}
		});
	}

	// 显示自定义一个分组
	public void showDefinedView() {
		// Each call creates a new CreateGroupView; its constructor already shows its dialog and
		// hides the selection dialog, and show repeats both steps.
		final CreateGroupView createGroupView = new CreateGroupView(
				selectGroupDialog);

		createGroupView.show();
	}

	private class CreateGroupView {
		private Dialog createGroupDialog;
		/**
		 * Holds the same selection dialog that showDefinedView passes in, under the outer field's
		 * name.
		 */
		private Dialog selectGroupDialog;
		/**
		 * Written by doTask in the background and read in success after the save completes.
		 */
		private String groupId;

		public CreateGroupView(Dialog selectGroupDialog) {
			this.selectGroupDialog = selectGroupDialog;

			initView();
		}

		private void initView() {

			final View textEntryView = LayoutInflater.from(activity).inflate(
					R.layout.newcontactalter, null);
			createGroupDialog = new Dialog(activity, R.style.dialog);
			createGroupDialog.setContentView(textEntryView);
			DialogUitls.getInstance().setDialogAttr(activity, createGroupDialog);

			TextView sureTextViwe = (TextView) textEntryView
					.findViewById(R.id.txtsure);
			TextView cancelTextView = (TextView) textEntryView
					.findViewById(R.id.txtcancel);
			sureTextViwe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText groupNameEditText = (EditText) textEntryView
							.findViewById(R.id.etUserName);

					String groupName = groupNameEditText.getText().toString()
							.trim();
					// A name that is empty after trimming shows a centred toast, and the dialog
					// stays open.
					if (TextUtils.isEmpty(groupName)) {
						Toast information = Toast.makeText(activity, "请填写组名",
								Toast.LENGTH_LONG);
						information.setGravity(Gravity.CENTER, 0, 0);
						information.show();
					} else {
						boolean ishave = false;
						if (ishave) {
							mContactConstants = new ContactConstants();
							mContactConstants.alertselectgroup(activity);
						} else {
							saveGroup(groupName);
						}
					}
				}
			});

			cancelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling closes the create dialog and returns to the selection dialog.
					createGroupDialog.dismiss();
					selectGroupDialog.show();
				}
			});

			createGroupDialog.show();
			selectGroupDialog.dismiss();
		}

		private void show() {
			createGroupDialog.show();
			selectGroupDialog.dismiss();
		}

		/**
		 * 保存新建的组
		 * 
		 * @param newGroupName
		 */
		private void saveGroup(final String newGroupName) {
			// Runs the save through the activity's task runner. prepareTask stops outside touches
			// from dismissing the progress dialog.
			BaseActivityTask task = new BaseActivityTask(activity, "正在保存新增加的分组...") {
				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
					activity.getProgressDialog().setCanceledOnTouchOutside(
							false);
				}

				@Override
				public void setCancle(boolean cancel) {
					// Ignores the argument and always passes false.
					super.setCancle(false);
				}

				@Override
				public void fail(String errorMessage) {
					// Any error message is replaced with a fixed text.
					super.fail("保存组失败！");
				}

				@Override
				public void success() {
					super.success();

					// Looks up the new group by the id doTask stored and adds it to the activity's
					// selection, so its row shows checked once the list reloads.
					GroupEntity newGroup = ContactBook.getInstance()
							.getGroupById(CreateGroupView.this.groupId);
					activity.addSelectedGroup(newGroup);

					BaseToast.getInstance(activity, "成功添加分组").show();

					createGroupDialog.dismiss();
					
					// update list and so on
					getGroupSelectData();
					// The selection dialog is shown again right away while the reload is still
					// running.
					selectGroupDialog.show();
				}

				@Override
				public void doTask() throws JHException {
					CreateGroupView.this.groupId = ContactBook.getInstance()
							.saveContactGroupInfo(activity, newGroupName);
				}
			};
			activity.excuteTask(task);
		}
	}

	// 显示选择分组
	private void getGroupSelectData() {
		// Loads the groups in doInBackground, then rebuilds groups and sizes the list in
		// onPostExecute.
		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ContactBook.getInstance().initLoadGroup(activity);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				groupList = ContactBook.getInstance().getGroupLists();
				groups.clear();

				for (int i = 0; i < groupList.size(); i++) {
					GroupEntity groupEntity = groupList.get(i);
					if (groupEntity.getGroupId() != "un") {
						groups.add(groupEntity);
					}
				}

				// The custom entry with an empty id is always added last, which is the condition
				// SelectGroupAdapter checks for.
				groups.add(new GroupEntity("", "自定义"));

				android.widget.LinearLayout.LayoutParams params = null;
				// The count includes the custom entry. Three real groups plus the custom entry
				// give four rows, so the list height is capped at 208 dp. With fewer rows the list
				// wraps its content.
				if (groups.size() > 3) {
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							CommonUtils.dipTopx(208));
				} else {
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}

				grouplistView.setLayoutParams(params);

				// The adapter is created on the first load and only notified on later loads, since
				// it holds groups by reference.
				if (selectGroupAdapter == null) {
					selectGroupAdapter = new SelectGroupAdapter(activity,
							groups, SelectGroupView.this);
					grouplistView.setAdapter(selectGroupAdapter);
				} else {
					selectGroupAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	// 显示自动选择分组列表
	public void show() {
		selectGroupDialog.show();
	}
}
