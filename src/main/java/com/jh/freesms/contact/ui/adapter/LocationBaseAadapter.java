/*
 * Backs an ExpandableListView of nearby contacts with exactly one group, whose children are the
 * entries of a working copy of the caller's list. The caller's list is kept by reference and
 * copied into the working list again on each notifyDataSetChanged. After the copy, the header
 * entity is rebuilt with the current count and, in multiple-selection mode, its all-checked flag
 * is recomputed. getChildView binds each row by selection type: normal mode wires detail,
 * long-press, call and SMS handlers, while multiple and radio modes show a checkbox tied to the
 * contact.
 */
package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.LocationEntity;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.LocationOnClickListener;
import com.jh.freesms.contact.ui.view.SelectContactView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近人列表的适配器
 * 
 * 
 */
public class LocationBaseAadapter extends BaseExpanbleListViewAdapter{

	/**
	 * Used in getGroupView to expand the single group every time its header is drawn.
	 */
	private ExpandableListView locationListView;
	/**
	 * Header entity for the single group; setGroupIndex replaces it, so any collect flag must be
	 * set again after each rebuild.
	 */
	private LocationEntity locationContact;
	/**
	 * Working list that rows are read from; cleared and refilled from tmpEntites rather than
	 * replaced, so it is never null.
	 */
	private List<ContactShowEntity> locationEntites = new ArrayList<ContactShowEntity>();
	/**
	 * Source list held by reference, so entries the caller adds or removes show up at the next
	 * notifyDataSetChanged; may be null, which gives an empty list.
	 */
	private List<ContactShowEntity> tmpEntites;
	private LocationOnClickListener createOnClickListener;

	/**
	 * The count argument is not read here; the group size comes from the list alone.
	 */
	public LocationBaseAadapter(Context context, List<ContactShowEntity> locationEntites, int count, SelectContactView.SelectContactType type,ExpandableListView locationListView ,ContactLongClickListener.DeleteFlushListener deleteListener) {
		super(context, type, deleteListener);
		this.locationListView = locationListView;
		this.tmpEntites = locationEntites;
		if(locationEntites != null){
			this.locationEntites.addAll(locationEntites);
		}
		// Created after super so that onclickInterface from the base class is available to the
		// header click listener.
		createOnClickListener=new LocationOnClickListener(onclickInterface);
		// Must run before createAdapterOrNotifyChanged, which skips its work while locationContact
		// is null.
		setGroupIndex();
		createAdapterOrNotifyChanged();
	}

	/**
	 * Replaces the source and refills the working list at once, but the header count only changes
	 * at the next notifyDataSetChanged.
	 */
	public void resetData(List<ContactShowEntity> locationEntites) {
		this.tmpEntites = locationEntites;
		this.locationEntites.clear();
		this.locationEntites.addAll(locationEntites);
	}
	
	private void resetData(){
		this.locationEntites.clear();
		if(tmpEntites != null){
			this.locationEntites.addAll(tmpEntites);
		}
	}

	public void setGroupIndex() {
		// Label carries the working-list size, e.g. 5 entries give "附近的人  (5)".
		locationContact = new LocationEntity("附近的人" + "  (" +locationEntites.size()+ ")");
	}

	/**
	 * Order matters: refill from the source, then rebuild the header so its count is current, then
	 * set the collect flag on that new header, and only then let the list redraw.
	 */
	public void notifyDataSetChanged() {
		resetData();
		setGroupIndex();
		createAdapterOrNotifyChanged();
		// The base notification is made while holding the class-wide lock.
		synchronized (LocationBaseAadapter.class) {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, the nearby-people header, even when the list is
		// empty.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return locationEntites.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return locationEntites.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With only group 0, the id equals childPosition.
		return groupPosition + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The return value of expandGroup is passed as the expanded state, so the header is forced
		// open instead of using isExpanded.
		boolean expandGroup = locationListView.expandGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conctct_company_group, null);
		}
		convertView.setFocusable(false);
		convertView.setClickable(false);
		// No group click listener is passed (null); only the location header listener is attached.
		showGroupView(convertView, expandGroup, locationContact, locationContact.getLocationArea(), groupPosition,null, createOnClickListener);
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_select_contact_location_tab, null);
		}
		ContactShowEntity contactInfo = locationEntites.get(childPosition);
		View select_contact_ardio = convertView.findViewById(R.id.common_select_contact_call_and_send_rl);
		RelativeLayout select_contact_checkbox_rl = (RelativeLayout)convertView.findViewById(R.id.common_select_contact_check_rl);
		CheckBox select_contact_checkbox= (CheckBox)convertView.findViewById(R.id.common_select_contact_checkbox);
		//公司
		TextView contact_personinfo_company = (TextView) convertView.findViewById(R.id.locations_personinfo_company);
		//头像view
		HeadImageView headView = (HeadImageView) convertView.findViewById(R.id.locations_headview);
		//名称
		TextView contact_personinfo_name = (TextView) convertView.findViewById(R.id.locations_personinfo_name);
		//电话号码
		TextView contact_personinfo_phone = (TextView) convertView.findViewById(R.id.locations_personinfo_phone);
		//职位
		TextView tcontact_personinfo_position = (TextView) convertView.findViewById(R.id.locations_personinfo_position);
		//方位
		TextView locations_information  = (TextView) convertView.findViewById(R.id.locations_information);
		//距离
		TextView locations_long  = (TextView)convertView.findViewById(R.id.locations_long);
		//单呼
		ImageView contact_detailcall_phone = (ImageView) convertView.findViewById(R.id.common_select_contact_call);
		//单发
		ImageView contact_detailcall_sms = (ImageView) convertView.findViewById(R.id.common_select_contact_send_sms);

		
		//设置名称
		contact_personinfo_name.setText(CommonUtils.getSubString(contactInfo.getName(),3));
		//设置电话
		contact_personinfo_phone.setText("");
		// Normal mode: the row opens the contact, keyed by contact id, and long-press gets the
		// entity under a separate tag key for deletion.
		if(type==SelectContactView.SelectContactType.normal){
			convertView.setTag(contactInfo.getContactId());
			convertView.setOnClickListener(showContactOnClickListener);
			convertView.setTag(R.id.common_delete_contact_longclick, contactInfo);
			convertView.setOnLongClickListener(onLongClickListener);
			
			select_contact_ardio.setVisibility(View.VISIBLE);
			select_contact_checkbox_rl.setVisibility(View.GONE);
			
			
			// Call and SMS icons become INVISIBLE rather than GONE when there is no number, so the
			// row layout keeps its width.
			if(contactInfo.getPhoneNumber().size()>0){
				contact_detailcall_phone.setVisibility(View.VISIBLE);
				contact_detailcall_sms.setVisibility(View.VISIBLE);
				contact_personinfo_phone.setText(CommonUtils.getSubString(contactInfo.getPhoneNumber().get(0),11));
				// Both icons carry the whole number list as their tag, not only the first number
				// that is shown.
				contact_detailcall_phone.setTag(contactInfo.getPhoneNumber());
				contact_detailcall_phone.setOnClickListener(callListener);
				contact_detailcall_sms.setTag(contactInfo.getPhoneNumber());
				contact_detailcall_sms.setOnClickListener(sendListener);
			}else{
				contact_detailcall_phone.setVisibility(View.INVISIBLE);
				contact_detailcall_sms.setVisibility(View.INVISIBLE);
			}
		}else{
			
			// Selection modes narrow the phone field to 6 ems and swap the call/SMS area for the
			// checkbox area.
			contact_personinfo_phone.setMaxEms(6);
			select_contact_ardio.setVisibility(View.GONE);
			select_contact_checkbox_rl.setVisibility(View.VISIBLE);
			if(contactInfo.getPhoneNumber().size()>0){
				contact_personinfo_phone.setText(CommonUtils.getSubString(contactInfo.getPhoneNumber().get(0),11));
			}
			// The listener is replaced before setChecked, so restoring the saved state from
			// isCollectCheckBox on a recycled row goes to nullClickListener and not to a listener
			// from an earlier binding.
			select_contact_checkbox.setOnCheckedChangeListener(nullClickListener);
			select_contact_checkbox.setTag(contactInfo);
			select_contact_checkbox.setChecked(contactInfo.isCollectCheckBox());
			// Multiple and radio modes both tag the row with its checkbox; only the click listener
			// differs.
			if(type==SelectContactView.SelectContactType.multiple){
				convertView.setTag(select_contact_checkbox);
				convertView.setOnClickListener(alreadyOnClickListener);
			}else if(type==SelectContactView.SelectContactType.radio){
				convertView.setTag(select_contact_checkbox);
				convertView.setOnClickListener(alreadyRadioListener);
			}
		}
		
		String company = contactInfo.getCompany();
		// Empty company or duty hides the field with INVISIBLE, keeping its space in the row.
		if (!TextUtils.isEmpty(company)) {
			contact_personinfo_company.setVisibility(View.VISIBLE);
			contact_personinfo_company.setText(CommonUtils.getSubString(company, 7));
		} else {
			contact_personinfo_company.setVisibility(View.INVISIBLE);
		}
		String duty = contactInfo.getDuty();
		if (!TextUtils.isEmpty(duty)) {
			tcontact_personinfo_position.setVisibility(View.VISIBLE);
			tcontact_personinfo_position.setText(duty);
		}else{
			tcontact_personinfo_position.setVisibility(View.INVISIBLE);
		}
		//方位
		String locationArea = contactInfo.getContactLocationArea();
		// When area or distance is empty the text view is left as it was.
		if (!TextUtils.isEmpty(locationArea)) {
			locations_information.setText(locationArea);
		}
		//距离
		String distion = contactInfo.getContactLocationDistion();
		if (!TextUtils.isEmpty(distion)) {
			locations_long.setText(distion);
		}
		setHeadImageContent(context, headView, contactInfo);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Row clicks are handled by the listeners set on each row view in getChildView, not by the
		// list's child selection.
		return false;
	}
	
	
	@Override
	public void notifyDataChanged() {
		notifyDataSetChanged();
	}
	
	@Override
	public void createAdapterOrNotifyChanged() {
		// Only multiple mode tracks an all-selected header; the flag is true only when at least
		// one entry exists and every entry is checked, e.g. 3 of 3 gives true, 2 of 3 or 0 of 0
		// gives false.
		if(type == SelectContactView.SelectContactType.multiple && locationContact != null){
			int count=0;
			for (int i=0;i<locationEntites.size();i++) {
				ContactShowEntity contactShowEntity = locationEntites.get(i);
				if(contactShowEntity.isCollectCheckBox() ){
					count++;
				}
			}
			if(count!=0&&count==locationEntites.size()){
				locationContact.setCollect(true);
			}else{
				locationContact.setCollect(false);
			}
		}
	}
	

}
