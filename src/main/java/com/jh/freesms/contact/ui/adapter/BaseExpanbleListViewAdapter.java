/*
 * Binds child rows and group header rows of an expandable contact list that a subclass has
 * inflated. Every BaseExpandableListAdapter method here returns null, zero or false, so the
 * subclass supplies counts, items and views. The constructor builds the click, call, SMS and
 * long-press listeners once, and every bound row shares them; each row carries its data in view
 * tags set beside those listeners. The SelectContactType given at construction picks the row mode:
 * normal rows open, call or message a contact, while multiple and radio rows toggle a checkbox.
 * Head images come from the ContactHeadImage cache, and a load starts only while isSollorStatus is
 * false.
 */
package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactSelectEntity;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.ui.listener.AlreadyRadioContactListener;
import com.jh.freesms.contact.ui.listener.AlreadySelectContactOnItemClikListener;
import com.jh.freesms.contact.ui.listener.CallTelListener;
import com.jh.freesms.contact.ui.listener.CompounCheckedNullClickListener;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.ExpableContactDeleteLongClickListener;
import com.jh.freesms.contact.ui.listener.GroupOnClickListener;
import com.jh.freesms.contact.ui.listener.ShowContactOnClickListener;
import com.jh.freesms.contact.ui.listener.SmsSendListener;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contact.utils.ContactHeadImage;

public abstract class BaseExpanbleListViewAdapter extends BaseExpandableListAdapter {
	protected  Context context;
	protected LayoutInflater inflater;
	//快拨电话、短信监听器
	protected CallTelListener callListener;

	protected SmsSendListener sendListener;

	/**
	 * When true, setHeadImageContent starts no photo load for a contact without a cached head
	 * image; it defaults to false.
	 */
	protected boolean isSollorStatus;

	/**
	 * Row mode fixed at construction; showChildView and showGroupView branch on normal, multiple
	 * and radio.
	 */
	protected SelectContactView.SelectContactType type;


	protected ShowContactOnClickListener showContactOnClickListener;

	/**
	 * Placeholder checked-change listener put on a recycled checkbox before its state is set from
	 * data.
	 */
	protected CompounCheckedNullClickListener nullClickListener;

	protected AlreadySelectContactOnItemClikListener alreadyOnClickListener;

	protected AlreadyRadioContactListener alreadyRadioListener;
	protected ContactLongClickListener onLongClickListener;
	/**
	 * Callback given to the multi-select item listener; it forwards to the subclass's
	 * notifyDataChanged so the list redraws after a selection change.
	 */
	protected AlreadySelectContactOnItemClikListener.AlertOnclickInterface onclickInterface;

	public BaseExpanbleListViewAdapter(Context context,SelectContactView.SelectContactType type,ContactLongClickListener.DeleteFlushListener listener) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		callListener = new CallTelListener();
		sendListener = new SmsSendListener();
		this.type = type;
		showContactOnClickListener=new ShowContactOnClickListener(context);
		nullClickListener=new CompounCheckedNullClickListener();
		onclickInterface = new AlreadySelectContactOnItemClikListener.AlertOnclickInterface(){
			@Override
			public void notifyDataChange() {
				notifyDataChanged();
			}};

		alreadyOnClickListener = AlreadySelectContactOnItemClikListener.getInstance(onclickInterface);
		alreadyRadioListener = AlreadyRadioContactListener.getInstance();
		// The long-press delete listener receives this adapter and the caller's
		// DeleteFlushListener.
		onLongClickListener = new ExpableContactDeleteLongClickListener(context,this,listener);
	}
	
	/**
	 * Reached through onclickInterface when the multi-select listener reports a change.
	 */
	public abstract void notifyDataChanged();
	public abstract void createAdapterOrNotifyChanged();
	
	/**
	 * Binds one contact row that the caller has already inflated with the child layout; a null
	 * contactInfo leaves the row untouched, and followEntity and position are not read.
	 */
	public void showChildView(View row,ContactShowEntity contactInfo,ContactSelectEntity followEntity,int position){
		if(contactInfo != null)
		{
			View select_contact_ardio = row.findViewById(R.id.select_contact_ardio);
			RelativeLayout common_contact_select_layout_item = (RelativeLayout)row.findViewById(R.id.common_contact_select_layout_item); 
			RelativeLayout select_contact_checkbox_rl = (RelativeLayout)row.findViewById(R.id.select_contact_checkbox_rl);
			CheckBox select_contact_checkbox = (CheckBox)row.findViewById(R.id.select_contact_checkbox);
			TextView contact_personinfo_company = (TextView)row.findViewById(R.id.contact_personinfo_company);
			HeadImageView headView = (HeadImageView)row.findViewById(R.id.contact_headview);
			TextView contact_personinfo_name = (TextView)row.findViewById(R.id.contact_personinfo_name);
			TextView contact_personinfo_phone = (TextView)row.findViewById(R.id.contact_personinfo_phone);
			TextView tcontact_personinfo_position = (TextView)row.findViewById(R.id.contact_personinfo_position);
		    ImageView contact_detailcall_phone = (ImageView)row.findViewById(R.id.contact_detailcall_phone);
		    ImageView contact_detailcall_sms = (ImageView)row.findViewById(R.id.contact_detailcall_sms);
		    contact_personinfo_name.setText(CommonUtils.getSubString(contactInfo.getName(), 3));
		    // Cleared first because a recycled row still shows the previous contact's number; a
		    // contact with no numbers leaves it blank.
		    contact_personinfo_phone.setText("");
		    
		    if(type == SelectContactView.SelectContactType.normal){//普通联系人支持操作
				 // These are two separate tag slots, the plain one holding the contact id and the
				 // R.id-keyed one the whole entity, so the second setTag does not replace the
				 // first.
				 common_contact_select_layout_item.setTag(contactInfo.getContactId());
				 common_contact_select_layout_item.setOnClickListener(showContactOnClickListener);
				 common_contact_select_layout_item.setTag(R.id.common_delete_contact_longclick, contactInfo);
				 common_contact_select_layout_item.setOnLongClickListener(onLongClickListener);
		    	 select_contact_ardio.setVisibility(View.VISIBLE);
		    	 select_contact_checkbox_rl.setVisibility(View.GONE);
		    	 // Only the first number is shown, passed through getSubString with 11, but both
		    	 // icons carry the whole number list in their plain tag and the entity under
		    	 // call_send_sms_id.
		    	 if(contactInfo.getPhoneNumber().size()>0){
		    		contact_detailcall_phone.setVisibility(View.VISIBLE);
		    		contact_detailcall_sms.setVisibility(View.VISIBLE);
		    		contact_personinfo_phone.setText(CommonUtils.getSubString(contactInfo.getPhoneNumber().get(0),11));
		 			contact_detailcall_phone.setTag(contactInfo.getPhoneNumber());
		 			contact_detailcall_phone.setTag(R.id.call_send_sms_id, contactInfo);
		 			contact_detailcall_phone.setOnClickListener(callListener);
		 			
		 			contact_detailcall_sms.setTag(contactInfo.getPhoneNumber());
		 			contact_detailcall_sms.setTag(R.id.call_send_sms_id, contactInfo);
		 			contact_detailcall_sms.setOnClickListener(sendListener);
		    	}else{
		    		// INVISIBLE rather than GONE keeps the icons' space in the layout, so rows
		    		// with and without numbers keep the same width for their text.
		    		contact_detailcall_phone.setVisibility(View.INVISIBLE);
		    		contact_detailcall_sms.setVisibility(View.INVISIBLE);
		    	}
		    }else{//选择联系人
		    	 select_contact_ardio.setVisibility(View.GONE);
			     select_contact_checkbox_rl.setVisibility(View.VISIBLE);
			     if(contactInfo.getPhoneNumber().size()>0){
			    	 contact_personinfo_phone.setText(CommonUtils.getSubString(contactInfo.getPhoneNumber().get(0),11));
			     }
		         // The placeholder goes on before setChecked, so restoring this contact's stored
		         // state does not reach a listener left on the recycled checkbox by an earlier
		         // row.
		         select_contact_checkbox.setOnCheckedChangeListener(nullClickListener);
		         select_contact_checkbox.setTag(contactInfo);
		         select_contact_checkbox.setChecked(contactInfo.isCollectCheckBox());
		         // The row layout's tag is the checkbox itself, so the click listener on the
		         // layout can reach it from the clicked view: the shared select listener in
		         // multiple mode, the radio listener in radio mode.
		         if(type == SelectContactView.SelectContactType.multiple){
		        	 common_contact_select_layout_item.setTag(select_contact_checkbox);
				     common_contact_select_layout_item.setOnClickListener(alreadyOnClickListener); 
		         }else if(type== SelectContactView.SelectContactType.radio){
		        	 common_contact_select_layout_item.setTag(select_contact_checkbox);
				     common_contact_select_layout_item.setOnClickListener(alreadyRadioListener); 
		         }
		    }
		    // Company goes through getSubString with 7 and duty with 4, alongside the name with 3
		    // above.
		    contact_personinfo_company.setText(CommonUtils.getSubString(contactInfo.getCompany(),7));
		    tcontact_personinfo_position.setText(CommonUtils.getSubString(contactInfo.getDuty(),4));
			setHeadImageContent(context, headView, contactInfo);
		}
	}
	
	/**
	 * Binds a group header: the image shows the expanded or collapsed state, the header layout is
	 * tagged with the group position for groupOnClickListener, and only multiple mode shows a live
	 * checkbox bound to fatherEntity, which no other mode reads.
	 */
	public void showGroupView(View row,boolean isExpand,ContactSelectEntity fatherEntity,String tilename,int position,GroupOnClickListener groupOnClickListener,CompoundButton.OnCheckedChangeListener oncheckedChangeListenr){
	    CheckBox select_contact_checkbox = (CheckBox)row.findViewById(R.id.select_contact_checkbox);
		ImageView contacts_company_imageview = (ImageView)row.findViewById(R.id.contacts_company_imageview);
		RelativeLayout common_selectc_contact_main_group_items = (RelativeLayout)row.findViewById(R.id.common_selectc_contact_main_group_items); 
		if (isExpand) {
			contacts_company_imageview.setImageResource(R.drawable.common_select_contact);
		} else {
			contacts_company_imageview.setImageResource(R.drawable.common_select_contact_un);
		}
		TextView contacts_tv_groupname = (TextView) row.findViewById(R.id.contacts_company_textview);
		contacts_tv_groupname.setText(tilename);
		
	    common_selectc_contact_main_group_items.setTag(position);
	    common_selectc_contact_main_group_items.setOnClickListener(groupOnClickListener);
		if(type == SelectContactView.SelectContactType.multiple){//多选联系人
			select_contact_checkbox.setVisibility(View.VISIBLE);
			select_contact_checkbox.setClickable(true);
			select_contact_checkbox.setFocusable(true);
			// The order is placeholder, then setChecked from fatherEntity.isCollect(), then the
			// caller's listener, so oncheckedChangeListenr fires only for changes after binding
			// and not for restoring the stored state.
			select_contact_checkbox.setOnCheckedChangeListener(nullClickListener);
			select_contact_checkbox.setTag(fatherEntity);
			select_contact_checkbox.setChecked(fatherEntity.isCollect());
			select_contact_checkbox.setOnCheckedChangeListener(oncheckedChangeListenr);
		}else{//非多选时不显示复选框
			// INVISIBLE keeps the checkbox's space so group titles stay in place, and it is made
			// neither clickable nor focusable so it takes no taps.
			select_contact_checkbox.setVisibility(View.INVISIBLE);
			select_contact_checkbox.setClickable(false);
			select_contact_checkbox.setFocusable(false);
		}
	}
	
	/**
	 * Sets the name-based default, shows a status badge only for ONLINE or OFFLINE, then uses a
	 * cached bitmap if ContactHeadImage holds one for the contact id. Without one, preparePhoto
	 * runs only while isSollorStatus is false; otherwise the default stays until the row is bound
	 * again.
	 */
	protected void setHeadImageContent(Context context,HeadImageView headView,ContactShowEntity contactInfo){
    	headView.setDefaultContent(contactInfo.getName());
    	if(contactInfo.getStatus() == ContactStatusEnum.ONLINE){
    		headView.setShowLineStatus(true);
    		headView.setlStatus(HeadImageView.lineStatus.onLine);
	   	}else if(contactInfo.getStatus() == ContactStatusEnum.OFFLINE){
	   		headView.setShowLineStatus(true);
	   		headView.setlStatus(HeadImageView.lineStatus.outLine);
	   	}else{
	   		headView.setShowLineStatus(false);
	   	}
		Bitmap headStr = ContactHeadImage.getInstance().getContactHeadStr(contactInfo.getContactId());
		if(headStr != null){
			headView.setHeadImageBitmap(headStr);
		}else if(!isSollorStatus()){
            ContactHeadImage.getInstance().preparePhoto(context, headView,contactInfo.getContactId());
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; child rows respond through the listeners that
		// showChildView sets on their inner layout.
		return false;
	}

	/**
	 * Stubs from here to getGroupView return null or zero, so without overrides the list has no
	 * groups and no children.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return null;
	}

	public boolean isSollorStatus() {
		return isSollorStatus;
	}

	/**
	 * Only stores the flag; rows already bound keep their images until they are bound again.
	 */
	public void setSollorStatus(boolean isSollorStatus) {
		this.isSollorStatus = isSollorStatus;
	}

}
