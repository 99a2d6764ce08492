/*
 * Selects or clears every contact in a group when the group's check box changes. For the group
 * with id "un", whose contacts ContactBook loads lazily, it first loads them, or finishes a
 * partial load, and then applies the selection. The last toggled group and state live in fields so
 * the async callbacks can apply them after loading.
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.ui.listener.AlreadySelectContactOnItemClikListener.AlertOnclickInterface;
import com.jh.freesms.contact.utils.MyAsyncTask;

import java.util.List;

/**
 * 
 * 分组选择监听器
 * 
 */
public class GroupCheckedOnClickListener implements OnCheckedChangeListener {

	private AlertOnclickInterface onclick;

	/**
	 * Set on each toggle and read in onPostExecute, so a second toggle before a load ends makes
	 * the load apply the newer group and state.
	 */
	private GroupEntity groupExpanble;

	private boolean isCheckBox;

	public GroupCheckedOnClickListener(AlertOnclickInterface onclick) {
		this.onclick = onclick;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		groupExpanble = (GroupEntity) buttonView.getTag();
		isCheckBox = isChecked;
		groupExpanble.setCollect(isCheckBox);
		buttonView.setChecked(isCheckBox);
		// "un" is the id whose contacts may not be in ContactBook's group map yet.
		if (groupExpanble.getGroupId().equals("un")) {
			List<ContactShowEntity> notgroupContacts = (List<ContactShowEntity>) ContactBook
					.getInstance().getGroupMaps().get("un");
			if (notgroupContacts == null) {
				// 表示一个没有加载 开始去加载
				loadNotGroupContactInfos(buttonView.getContext());
			} else {
				// 表示已经加载过了
				if (notgroupContacts.size() != ContactBook.getInstance()
						.getNotHaveGroupContactsCount()) {
					// 最后一组已经加载过了，但是只加载了一部分
					startLoadNotGroupInfo(buttonView.getContext());
				} else {
					// 最后一组已经加载过了，里面所有的信息值已经加载出来
					// 取开始选择所有的信息
					setGroupContentCheckBox(groupExpanble, isCheckBox);
				}
			}
		} else {
			// 取开始选择所有的信息
			setGroupContentCheckBox(groupExpanble, isCheckBox);
		}

	}

	/**
	 * Applies one state to every loaded contact of the group, resets its collected count to 0 and
	 * refreshes the owner.
	 */
	private void setGroupContentCheckBox(GroupEntity groupExpanble,
			boolean isChecked) {
		// 该分组下面的选中今天那么设置子节点
		List<ContactShowEntity> contactShows = (List<ContactShowEntity>) ContactBook
				.getInstance().getGroupMaps().get(groupExpanble.getGroupId());
		// A group with no list in the map is left unchanged and gets no refresh.
		if (contactShows != null) {
			for (int i = 0; i < contactShows.size(); i++) {
				ContactShowEntity contactShowEntity = contactShows.get(i);
				contactShowEntity.setCollectCheckBox(isChecked);
			}
			if (groupExpanble != null) {
				groupExpanble.setCollectedContactCount(0);
			}
			// 通知界面改变
			onclick.notifyDataChange();
		}

	}

	/**
	 * Loads the ungrouped contacts into ContactBook, then applies the stored group and state.
	 */
	public void loadNotGroupContactInfos(final Context context) {
		new MyAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContactBook.getInstance().getNotGroupContactsByGroupId(context);
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				setGroupContentCheckBox(groupExpanble, isCheckBox);
			}

		}.execute();

	}

	/**
	 * 
	 * 没有获取完整的分组联系人解码
	 * 
	 * @param context
	 */
	public void startLoadNotGroupInfo(final Context context) {
		// Completes a partly loaded ungrouped list through a different ContactBook loader, then
		// applies the stored selection.
		new MyAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ContactBook.getInstance().getNotGroupContactManagerByGroupId(
						context);

				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				setGroupContentCheckBox(groupExpanble, isCheckBox);
			}

		}.execute();

	}

}
