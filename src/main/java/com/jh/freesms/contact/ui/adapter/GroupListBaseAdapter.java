package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.GroupCheckedOnClickListener;
import com.jh.freesms.contact.ui.listener.GroupNameTabOnclickListener;
import com.jh.freesms.contact.ui.view.SelectContactView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人基础列表adapter适配，根据群组排列，最后一组是未分组（联系人在点开时才加载）
 * 
 * 
 */
public class GroupListBaseAdapter extends BaseExpanbleListViewAdapter {

	private List<GroupEntity> groupLists = new ArrayList<GroupEntity>();
	private Map<String, List<ContactShowEntity>> groupMaps;
	private GroupNameTabOnclickListener groupOnClickListener;
	private GroupCheckedOnClickListener groupCheckedListener;

	public GroupListBaseAdapter(Context context, List<GroupEntity> groupLists, Map<String, List<ContactShowEntity>> groupMaps, SelectContactView.SelectContactType type, ExpandableListView groupListView, ContactLongClickListener.DeleteFlushListener deleteListener) {
		super(context, type, deleteListener);
		this.groupMaps = groupMaps;
		this.groupLists.addAll(groupLists);
		groupOnClickListener = new GroupNameTabOnclickListener(groupListView, this);
		groupCheckedListener = new GroupCheckedOnClickListener(onclickInterface);
		createAdapterOrNotifyChanged();
	}

	public void resetData(List<GroupEntity> groupLists) {
		this.groupLists.clear();
		this.groupLists.addAll(groupLists);
	}

	@Override
	public int getGroupCount() {
		return groupLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ContactShowEntity> shows = groupMaps.get(groupLists.get(groupPosition).getGroupId());
		return shows != null ? shows.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ContactShowEntity> shows = groupMaps.get(groupLists.get(groupPosition).getGroupId());
		return shows != null ? shows.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_select_contact_list_item, null);
		}
		GroupEntity groupEntity = groupLists.get(groupPosition);
		List<ContactShowEntity> childContacts = groupMaps.get(groupEntity.getGroupId());
		if (childContacts != null) {
			ContactShowEntity contactInfo = childContacts.get(childPosition);
			showChildView(convertView, contactInfo, groupEntity, groupPosition);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conctct_company_group, null);
		}
		GroupEntity groupEntity = groupLists.get(groupPosition);
		showGroupView(convertView, isExpanded, groupEntity, getGroupTitle(groupEntity),
				groupPosition, groupOnClickListener, groupCheckedListener);
		return convertView;
	}

	/**
	 * 组名和人数，未分组的联系人还没加载时用未分组的总人数
	 */
	private String getGroupTitle(GroupEntity groupEntity) {
		int count;
		List<ContactShowEntity> shows = groupMaps.get(groupEntity.getGroupId());
		if (groupEntity.isUnGroup()) {
			count = ContactBook.getInstance().getNotHaveGroupContactsCount();
			if (count < 0) {
				count = shows != null ? shows.size() : 0;
			}
		} else {
			count = shows != null ? shows.size() : 0;
		}
		return groupEntity.getGroupName() + "  (" + count + ")";
	}

	/**
	 * 加载未分组联系人时隐藏组标题的复选框，加载完成后恢复
	 * 
	 * @param isLoading 是否正在加载
	 * @param groupView 组标题
	 */
	public void setCheckVisivite(boolean isLoading, View groupView) {
		CheckBox checkBox = (CheckBox) groupView.findViewById(R.id.select_contact_checkbox);
		if (checkBox == null) {
			return;
		}
		if (isLoading) {
			checkBox.setVisibility(View.INVISIBLE);
			checkBox.setClickable(false);
		} else if (type == SelectContactView.SelectContactType.multiple) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setClickable(true);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		createAdapterOrNotifyChanged();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void createAdapterOrNotifyChanged() {
		if (type == SelectContactView.SelectContactType.multiple) {
			for (int i = 0; i < groupLists.size(); i++) {
				GroupEntity groupEntity = groupLists.get(i);
				List<ContactShowEntity> contacts = groupMaps.get(groupEntity.getGroupId());
				if (contacts != null) {
					int count = 0;
					for (int j = 0; j < contacts.size(); j++) {
						if (contacts.get(j).isCollectCheckBox()) {
							count++;
						}
					}
					groupEntity.setCollectedContactCount(count);
					groupEntity.setCollect(count != 0 && count == contacts.size());
				}
			}
		}
	}

}
