/*
 * Backs an ExpandableListView whose groups are status entries (online, offline, sending,
 * unregistered) and whose children come from a map of contact lists keyed by each status. The
 * status list is copied while the map is kept by reference, so group order changes through
 * resetData but group contents follow the caller's map. Before each redraw in multiple-selection
 * mode, every status header's collect flag is recomputed from its children's check state. Header
 * labels with counts come from setStatuType, and row binding is delegated to showChildView in the
 * base class.
 */
package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.model.StatuEntity;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.GroupOnClickListener;
import com.jh.freesms.contact.ui.listener.StatusOnclikListener;
import com.jh.freesms.contact.ui.view.SelectContactView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人基础列表adapter适配，根据状态排列
 * 
 * 
 */
public class StatusBaseAadapter extends BaseExpanbleListViewAdapter {

	/**
	 * Copy of the caller's group order; index here is the group position.
	 */
	private List<StatuEntity> statusLists = new ArrayList<StatuEntity>();
	/**
	 * Shared with the caller; a status with no entry yields zero children.
	 */
	private Map<ContactStatusEnum, List<ContactShowEntity>> statusMaps;
	private GroupOnClickListener groupOnClickListener;
	private StatusOnclikListener statusOnclikListener; 
	

	public StatusBaseAadapter(Context context,Map<ContactStatusEnum, List<ContactShowEntity>> statusMaps, List<StatuEntity> statusLists, SelectContactView.SelectContactType type,ExpandableListView latteyListView ,ContactLongClickListener.DeleteFlushListener deleteListener) {
		super(context,type,deleteListener);
		this.statusMaps = statusMaps;
		this.statusLists.addAll(statusLists);
		// Header clicks get two listeners: one tied to the list view and one tied to
		// onclickInterface from the base class.
		groupOnClickListener= new GroupOnClickListener(latteyListView);
		statusOnclikListener = new StatusOnclikListener(onclickInterface);
		createAdapterOrNotifyChanged();
	}

	
	/**
	 * Group order changes here but headers are not re-evaluated until notifyDataSetChanged.
	 */
	public void resetData(List<StatuEntity> statusLists) {
		this.statusLists.clear();
		this.statusLists.addAll(statusLists);
	}

	@Override
	public int getGroupCount() {
		return statusLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group position maps to a status, and the status to its contact list; a missing list
		// counts as 0.
		List<ContactShowEntity> shows = statusMaps.get(statusLists.get(groupPosition).getStatus());
		return shows != null ? shows.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return statusLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ContactShowEntity> contactEntites=statusMaps.get(statusLists.get(groupPosition).getStatus());
		// Returns null when the status has no list in the map.
		return contactEntites!=null?contactEntites.get(childPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions are summed, e.g. group 1 child 2 and group 2 child 1 both give 3.
		return groupPosition + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_select_contact_list_item, null);
		}
		StatuEntity statusEntity = statusLists.get(groupPosition);
		List<ContactShowEntity> childContacts =statusMaps.get(statusEntity.getStatus());
		// Without a list for the status, the view is returned as inflated or recycled, unbound.
		if(childContacts!=null){
			ContactShowEntity contactInfo = childContacts.get(childPosition);
			showChildView(convertView,contactInfo,statusEntity,groupPosition);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conctct_company_group, null);
		}
		StatuEntity statusEntity = statusLists.get(groupPosition);
		showGroupView(convertView, isExpanded, statusEntity, setStatuType(groupPosition),
				groupPosition, groupOnClickListener, statusOnclikListener);
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	 /**
	  * Builds the header text from status and child count, e.g. ONLINE with 4 contacts gives "在线
	  * (4)"; any other status, or a null entry, gives null.
	  */
	 public String  setStatuType(int position){
		 String result=null;
		 StatuEntity statuEntity = statusLists.get(position);
		 if(statuEntity!=null){
			 ContactStatusEnum statusTyp = statuEntity.getStatus();
			 List<ContactShowEntity> showContent = statusMaps.get(statusTyp);
			 int count=0;
			 if(showContent!=null){
				 count=showContent.size();
			 }
			 if(ContactStatusEnum.ONLINE==statusTyp){
				 result="在线"+"  ("+count+")";
			}else if(ContactStatusEnum.OFFLINE ==statusTyp){
				result="离线"+"  ("+count+")";
			}else if(ContactStatusEnum.SENDING_MSG==statusTyp){
				result="正在发短信"+"  ("+count+")";
			}else if(ContactStatusEnum.UNREGISTER  == statusTyp){
				result="未使用个信"+"  ("+count+")";
			}
		 }
		 return result;
	}


	@Override
	public void notifyDataSetChanged() {
		// Header flags are recomputed before the base notification so the redraw shows them.
		createAdapterOrNotifyChanged();
		super.notifyDataSetChanged();
	}


	@Override
	public void notifyDataChanged() {
		notifyDataSetChanged();
	}


	@Override
	public void createAdapterOrNotifyChanged() {
		// In multiple mode a header is flagged only when its list is non-empty and every child is
		// checked, e.g. 4 of 4 gives true and 3 of 4 gives false; a status with no list keeps its
		// previous flag.
		if(type == SelectContactView.SelectContactType.multiple){
			for (int i = 0; i < statusLists.size(); i++) {
				int count = 0;
				StatuEntity statuEntity = statusLists.get(i);
				if (statuEntity != null) {
					List<ContactShowEntity> groupLists = statusMaps.get(statuEntity.getStatus());
					if (groupLists != null) {
						for (int j = 0; j < groupLists.size(); j++) {
							ContactShowEntity contactShowEntity = groupLists.get(j);
							if (contactShowEntity.isCollectCheckBox()) {
								count++;
							}
						}
						if(count != 0 && count == groupLists.size()){
							statuEntity.setCollect(true);
						}else{
							statuEntity.setCollect(false);
						}
					}
				}
			}
		}
	}

}
