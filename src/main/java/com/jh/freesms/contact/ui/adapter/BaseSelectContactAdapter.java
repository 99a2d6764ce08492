/*
 * Binds the rows of a flat contact selection list on behalf of a separate BaseAdapter, which it
 * receives in the constructor and tells to refresh when the multi-select listener reports a
 * change. getView inflates a row and caches a ViewHolder for it, wiring the row click to the
 * multiple or radio listener once. showView then copies name, first phone number, company, duty,
 * checkbox state and head image from the contact at that position. contactLists is held by
 * reference and refilled in place by resetData, and while isSrollerStatus is true head images are
 * neither looked up nor queued.
 */
package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.ui.listener.AlreadyRadioContactListener;
import com.jh.freesms.contact.ui.listener.AlreadySelectContactOnItemClikListener;
import com.jh.freesms.contact.ui.listener.CallTelListener;
import com.jh.freesms.contact.ui.listener.CompounCheckedNullClickListener;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.ShowContactOnClickListener;
import com.jh.freesms.contact.ui.listener.SmsSendListener;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contact.utils.ContactHeadImage;

import java.util.List;

/**
 * Description: 公司选择联系人列表基础类
 *
 */
public class BaseSelectContactAdapter implements IBaseView{
	protected Context context;
	protected LayoutInflater inflater;
	protected List<ContactShowEntity> contactLists;
	private SelectContactView.SelectContactType type;
	protected CallTelListener callListener;
	protected SmsSendListener sendListener;
	private	ShowContactOnClickListener showonClickListener;
	private CompounCheckedNullClickListener nullClickListener;
	private AlreadySelectContactOnItemClikListener alreadyOnClickListener;
	private Drawable defResource;
	private AlreadyRadioContactListener alreadyRadioListener;
	protected ContactLongClickListener onLongClickListener;
	/**
	 * Public, and also set through setSrollerStatus; setHeadImageContent reads it on each bind.
	 */
	public boolean isSrollerStatus;
	/**
	 * The adapter argument is used only inside the select callback, where it gets
	 * notifyDataSetChanged.
	 */
	public BaseSelectContactAdapter(final Context context,List<ContactShowEntity> contactLists,SelectContactView.SelectContactType type, final BaseAdapter adapter) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.contactLists = contactLists;
		this.type = type;
		callListener = new CallTelListener();
		sendListener = new SmsSendListener();
		showonClickListener=new ShowContactOnClickListener(context);
		nullClickListener=new CompounCheckedNullClickListener();
		alreadyOnClickListener = AlreadySelectContactOnItemClikListener.getInstance(new AlreadySelectContactOnItemClikListener.AlertOnclickInterface() {
			@Override
			public void notifyDataChange() {
				adapter.notifyDataSetChanged();
			}
		});
		// Default head picture decoded once here and shared by every row's HeadImageView.
		defResource = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.common_head_view));
		alreadyRadioListener = AlreadyRadioContactListener.getInstance();
	}
	/**
	 * Empties the held list and copies orgList into it, so anything holding the same list object
	 * sees the new contents; a null orgList leaves it empty. Nothing is redrawn here.
	 */
	public void resetData(List<ContactShowEntity> orgList){
		contactLists.clear();
		if(orgList != null){
			contactLists.addAll(orgList);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		View row = null;
     	ViewHolder holder = null;
     	// A recycled row already holds its ViewHolder in its tag and has its click listener, so
     	// only the data binding below repeats.
     	if (convertView != null) {
     		row = convertView;
     		holder = (ViewHolder) row.getTag();
     	} else {
     		Log.i("getView","new view");
     		row = inflater.inflate(
     				R.layout.common_select_contact_new_list_item, null);
     		holder = new ViewHolder();
     		holder.common_contact_select_layout_item = (RelativeLayout)row.findViewById(R.id.common_contact_select_layout_item); 
            holder.select_contact_checkbox = (CheckBox)row.findViewById(R.id.select_contact_checkbox);
            holder.contact_personinfo_company = (TextView)row.findViewById(R.id.contact_personinfo_company);
            holder.headView = (HeadImageView)row.findViewById(R.id.contact_headview);
            holder.contact_personinfo_name =  (TextView)row.findViewById(R.id.contact_personinfo_name);
            holder.contact_personinfo_phone = (TextView)row.findViewById(R.id.contact_personinfo_phone);
            holder.tcontact_personinfo_position = (TextView)row.findViewById(R.id.contact_personinfo_position);
     		// The row layout's tag is the checkbox, so a listener on that layout can reach it from
     		// the clicked view; with a type other than multiple or radio no click listener is set.
     		holder.common_contact_select_layout_item.setTag(holder.select_contact_checkbox);
            if(type == SelectContactView.SelectContactType.multiple){
	     		holder.common_contact_select_layout_item.setOnClickListener(alreadyOnClickListener);
            }else if(type == SelectContactView.SelectContactType.radio){
            	 holder.common_contact_select_layout_item.setOnClickListener(alreadyRadioListener); 
            }
     		row.setTag(holder);
     		
     	}
     	/**
     	 * 绑定数据
     	 */
     		ContactShowEntity contactInfo = contactLists.get(position);
     		// contactLists.get(position) throws for a position outside the list, so the count the
     		// owning adapter reports must match this list.
     		showView(holder,contactInfo);
     	return row;
	}
    
	/**
	 * The phone is cleared before the first number is written, so a recycled row for a contact
	 * without numbers shows nothing. The placeholder listener goes on before setChecked, so
	 * restoring isCollectCheckBox does not reach a listener left from an earlier bind.
	 */
	public void showView(ViewHolder holder,ContactShowEntity contactInfo){
		holder.contact_personinfo_name.setText(contactInfo.getName());
	    holder.contact_personinfo_phone.setText("");
	    if(contactInfo.getPhoneNumber().size()>0){
	    	holder.contact_personinfo_phone.setText(contactInfo.getPhoneNumber().get(0));
	   }
		holder.select_contact_checkbox.setOnCheckedChangeListener(nullClickListener);
		holder.select_contact_checkbox.setTag(contactInfo);
		holder.select_contact_checkbox.setChecked(contactInfo.isCollectCheckBox());
		holder.contact_personinfo_company.setText(contactInfo.getCompany());
		holder.tcontact_personinfo_position.setText(contactInfo.getDuty());
		setHeadImageContent(holder,holder.headView,contactInfo);
	}
	
	@Override
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
	}
	
	/**
	 * Starts from setExactContent with the title name and the shared default picture and shows a
	 * badge only for ONLINE or OFFLINE. Unless isSrollerStatus is set, it then uses the cached
	 * bitmap or hands the contact id and view to addHeadImage. The holder argument is not read.
	 */
	public void setHeadImageContent(ViewHolder holder,HeadImageView headView,ContactShowEntity contactInfo){
		headView.setExactContent(contactInfo.getTitleName(),defResource);
		headView.setShowLineStatus(false);
		if(contactInfo.getStatus() == ContactStatusEnum.ONLINE){
			headView.setShowLineStatus(true);
			headView.setlStatus(HeadImageView.lineStatus.onLine);
		}else if(contactInfo.getStatus() == ContactStatusEnum.OFFLINE){
			headView.setShowLineStatus(true);
			headView.setlStatus(HeadImageView.lineStatus.outLine);
		}else{
			headView.setShowLineStatus(false);
		}
		if(!isSrollerStatus){
			Bitmap headStr = ContactHeadImage.getInstance().getContactHeadStr(contactInfo.getContactId());
			if(headStr != null){
				headView.setHeadImageBitmap(headStr);
			}else{
				ContactHeadImage.getInstance().addHeadImage(contactInfo.getContactId(), headView);
			}
		}
	}

 	/**
 	 * Views looked up once per inflated row and reused on every later bind of that row.
 	 */
 	public class ViewHolder{
		//普通选择联系人
		public RelativeLayout common_contact_select_layout_item;
		public TextView contact_personinfo_company;
		public TextView contact_personinfo_name;
		public TextView contact_personinfo_phone;
		public TextView tcontact_personinfo_position;
		public HeadImageView headView;
		public CheckBox select_contact_checkbox;
	}

	public boolean isSrollerStatus() {
		return isSrollerStatus;
	}

	/**
	 * Only stores the flag; rows already bound keep what they show until getView binds them again.
	 */
	@Override
	public void setSrollerStatus(boolean isSrollerStatus) {
		this.isSrollerStatus = isSrollerStatus;
	}

}
