package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.LatteyEntity;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.GroupOnClickListener;
import com.jh.freesms.contact.ui.listener.LatteyCheckedOnclikListener;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contact.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人基础列表adapter适配，根据最近联系时间段排列
 * 
 * 
 */
public class LatetyContactAdapter extends BaseExpanbleListViewAdapter {

	private List<LatteyEntity> latteyLists = new ArrayList<LatteyEntity>();
	private Map<DateUtil.DateIntervalEnum, List<ContactShowEntity>> latteyMaps = new HashMap<DateUtil.DateIntervalEnum, List<ContactShowEntity>>();
	private GroupOnClickListener groupOnClickListener;
	private LatteyCheckedOnclikListener latteyCheckedListener;

	public LatetyContactAdapter(Context context, Map<DateUtil.DateIntervalEnum, List<ContactShowEntity>> latteyMaps, List<LatteyEntity> latteyLists, SelectContactView.SelectContactType type, ExpandableListView latteyListView, ContactLongClickListener.DeleteFlushListener deleteListener) {
		super(context, type, deleteListener);
		this.latteyMaps.putAll(latteyMaps);
		this.latteyLists.addAll(latteyLists);
		groupOnClickListener = new GroupOnClickListener(latteyListView);
		latteyCheckedListener = new LatteyCheckedOnclikListener(onclickInterface);
		createAdapterOrNotifyChanged();
	}

	/**
	 * 换成新的最近联系数据并刷新
	 */
	public void resetData(Map<DateUtil.DateIntervalEnum, List<ContactShowEntity>> latteyMaps, List<LatteyEntity> latteyLists) {
		this.latteyMaps.clear();
		this.latteyMaps.putAll(latteyMaps);
		this.latteyLists.clear();
		this.latteyLists.addAll(latteyLists);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return latteyLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ContactShowEntity> shows = latteyMaps.get(latteyLists.get(groupPosition).getIntervalDate());
		return shows != null ? shows.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return latteyLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ContactShowEntity> shows = latteyMaps.get(latteyLists.get(groupPosition).getIntervalDate());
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
		LatteyEntity latteyEntity = latteyLists.get(groupPosition);
		List<ContactShowEntity> childContacts = latteyMaps.get(latteyEntity.getIntervalDate());
		if (childContacts != null) {
			ContactShowEntity contactInfo = childContacts.get(childPosition);
			showChildView(convertView, contactInfo, latteyEntity, groupPosition);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conctct_company_group, null);
		}
		LatteyEntity latteyEntity = latteyLists.get(groupPosition);
		List<ContactShowEntity> shows = latteyMaps.get(latteyEntity.getIntervalDate());
		int count = shows != null ? shows.size() : 0;
		String title = latteyEntity.getIntervalDate().getName() + "  (" + count + ")";
		showGroupView(convertView, isExpanded, latteyEntity, title, groupPosition,
				groupOnClickListener, latteyCheckedListener);
		return convertView;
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
			for (int i = 0; i < latteyLists.size(); i++) {
				LatteyEntity latteyEntity = latteyLists.get(i);
				List<ContactShowEntity> contacts = latteyMaps.get(latteyEntity.getIntervalDate());
				if (contacts != null) {
					int count = 0;
					for (int j = 0; j < contacts.size(); j++) {
						if (contacts.get(j).isCollectCheckBox()) {
							count++;
						}
					}
					latteyEntity.setCollectedContactCount(count);
					latteyEntity.setCollect(count != 0 && count == contacts.size());
				}
			}
		}
	}

}
