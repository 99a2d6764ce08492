package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.CreateTimeEntity;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.CreateTimeOnClickListener;
import com.jh.freesms.contact.ui.listener.CreateTimeTabOnclickListener;
import com.jh.freesms.contact.ui.view.SelectContactView;

import java.util.List;
import java.util.Map;

/**
 * 联系人基础列表adapter适配，根据添加时间（按天）排列，
 * 最后一组是不知道添加时间的联系人（点开时才加载）
 * 
 * 
 */
public class CreateContactBaseAdapter extends BaseExpanbleListViewAdapter {

	/** 通讯录中的添加时间分组，加载更多联系人后直接反映到列表 */
	private List<CreateTimeEntity> createTimeLists;
	private Map<String, List<ContactShowEntity>> createMaps;
	private CreateTimeTabOnclickListener groupOnClickListener;
	private CreateTimeOnClickListener createCheckedListener;

	public CreateContactBaseAdapter(Context context, Map<String, List<ContactShowEntity>> createMaps, List<CreateTimeEntity> createTimeLists, SelectContactView.SelectContactType type, ExpandableListView createListView, ContactLongClickListener.DeleteFlushListener deleteListener) {
		super(context, type, deleteListener);
		this.createMaps = createMaps;
		this.createTimeLists = createTimeLists;
		groupOnClickListener = new CreateTimeTabOnclickListener(createListView, this);
		createCheckedListener = new CreateTimeOnClickListener(onclickInterface);
		createAdapterOrNotifyChanged();
	}

	@Override
	public int getGroupCount() {
		return createTimeLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ContactShowEntity> shows = createMaps.get(createTimeLists.get(groupPosition).getCreateTiem());
		return shows != null ? shows.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return createTimeLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ContactShowEntity> shows = createMaps.get(createTimeLists.get(groupPosition).getCreateTiem());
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
		CreateTimeEntity createEntity = createTimeLists.get(groupPosition);
		List<ContactShowEntity> childContacts = createMaps.get(createEntity.getCreateTiem());
		if (childContacts != null) {
			ContactShowEntity contactInfo = childContacts.get(childPosition);
			showChildView(convertView, contactInfo, createEntity, groupPosition);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conctct_company_group, null);
		}
		CreateTimeEntity createEntity = createTimeLists.get(groupPosition);
		showGroupView(convertView, isExpanded, createEntity, getCreateTitle(createEntity),
				groupPosition, groupOnClickListener, createCheckedListener);
		return convertView;
	}

	/**
	 * 日期和人数，不知道添加时间的联系人还没加载时用其总人数
	 */
	private String getCreateTitle(CreateTimeEntity createEntity) {
		ContactBook contactBook = ContactBook.getInstance();
		String createTime = createEntity.getCreateTiem();
		List<ContactShowEntity> shows = createMaps.get(createTime);
		int count = shows != null ? shows.size() : 0;
		if (shows == null && createTime.equals(contactBook.getNotKownCreateTime())
				&& contactBook.getNotHaveCreateTimeContactsCount() > 0) {
			count = contactBook.getNotHaveCreateTimeContactsCount();
		}
		return createTime + "  (" + count + ")";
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
			for (int i = 0; i < createTimeLists.size(); i++) {
				CreateTimeEntity createEntity = createTimeLists.get(i);
				List<ContactShowEntity> contacts = createMaps.get(createEntity.getCreateTiem());
				if (contacts != null) {
					int count = 0;
					for (int j = 0; j < contacts.size(); j++) {
						if (contacts.get(j).isCollectCheckBox()) {
							count++;
						}
					}
					createEntity.setCollectedContactCount(count);
					createEntity.setCollect(count != 0 && count == contacts.size());
				}
			}
		}
	}

}
