/*
 * Lists the contacts picked as message recipients, and each row shows a name, nickname, company,
 * duty, an avatar with online status and a delete button. Each bind also sets a counter view that
 * compares how far the list has been viewed with its total. Deleting a row removes that contact
 * and the entry at the same index in the shared "select_contact_entity" list, and it clears the
 * contact's selection in the contact book. The last remaining recipient cannot be deleted.
 */
package com.jh.freesms.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.framework.com.DataTransmissionUtils;
import com.jh.freesms.message.entity.ContactInformation;
import com.jh.freesms.message.utils.ToastUtil;

import java.util.List;

public class SelectedContactAdapter extends BaseAdapter {

	/**
	 * One listener serves every row's delete button; it finds the row's contact from the button
	 * tag set in getView.
	 */
	private DeleteButtonListener deleteBtnListener = null;
	private TextView tagView;
	
	/**
	 * Highest position bound so far, used for the counter text; it drops by one for each bind of
	 * an earlier row.
	 */
	private int currentMaxPostion;
	
	/**是否为滑动状态*/
	private boolean isSrollerStatus;

	/**设置是否滚动*/
	public void setSrollerStatus(boolean isSrollerStatus) {
		// While this is true, setHeadImageData skips loading avatars that are not cached, so they
		// appear on a later bind after the flag is cleared.
		this.isSrollerStatus = isSrollerStatus;
	}
	
	class ViewHolder{
		public HeadImageView headImage;
		public ImageButton deleteBT;
		public TextView nameTV;
		public TextView titleTV;
		public TextView companyTV;
		public TextView positionTV;
	}
	
	private Context context;
	private List<ContactShowEntity> contacts;
	
	public SelectedContactAdapter(Context context,List<ContactShowEntity> contacts,TextView tagView )
	{
		this.context = context;
		this.contacts = contacts;
		this.tagView = tagView;
		deleteBtnListener = new DeleteButtonListener();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return contacts != null?contacts.size():0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.message_contact_selected_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headImage = (HeadImageView) convertView.findViewById(com.jh.common.test.R.id.common_app_head_view);
			viewHolder.deleteBT = (ImageButton) convertView.findViewById(R.id.deleteIB);
			viewHolder.deleteBT.setOnClickListener(deleteBtnListener);
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			viewHolder.companyTV = (TextView) convertView.findViewById(R.id.companyTV);
			viewHolder.positionTV = (TextView) convertView.findViewById(R.id.positionTV);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ContactShowEntity contact = contacts.get(position);

		// Without a name, the first phone number is shown (or nothing) next to the default
		// picture.
		if(TextUtils.isEmpty(contact.getName()))//设置默认名字
		{
			    List<String> phoneNumber = contact.getPhoneNumber();
			    if(phoneNumber != null && phoneNumber.size() > 0)
			    {
			    	 viewHolder.nameTV.setText(contact.getPhoneNumber().get(0));
			    }else
			    {
			    	 viewHolder.nameTV.setText("");
			    }
			   viewHolder.headImage.setBackgroundResource(R.drawable.message_selected_picture);//设置默认图片
		}
		else
		{
			//设置名字和头像
            viewHolder.nameTV.setText(contact.getName());
			viewHolder.headImage.setDefaultContent(contact.getName());
		}
		
		viewHolder.titleTV.setText(contact.getNickName());
		viewHolder.companyTV.setText(contact.getCompany());
		viewHolder.positionTV.setText(contact.getDuty());
		// The delete listener reads the contact back from this tag.
		viewHolder.deleteBT.setTag(contact);
		
		// Binding rows 0 to 4 leaves the value at 4, so the counter shows "5/N"; binding row 2
		// next lowers it to 3, so the counter shows "4/N".
		if(position > currentMaxPostion){
			  currentMaxPostion= position;
		}else if(position < currentMaxPostion){
			  currentMaxPostion--;
		}
			
		tagView.setText((currentMaxPostion+1)+"/"+getCount());
		
		
		//设置图像类容
		setHeadImageData(viewHolder,contact,viewHolder.headImage);
		
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	

	private void setHeadImageData(ViewHolder viewHolder, ContactShowEntity contact,
			HeadImageView headImage) { 
		if(TextUtils.isEmpty(contact.getName()))//设置默认名字
		{
			    List<String> phoneNumber = contact.getPhoneNumber();
			    if(phoneNumber != null && phoneNumber.size() > 0)
			    {
			    	 viewHolder.nameTV.setText(contact.getPhoneNumber().get(0));
			    }else
			    {
			    	 viewHolder.nameTV.setText("");
			    }
			   viewHolder.headImage.setBackgroundResource(R.drawable.message_selected_picture);//设置默认图片
		}
		else
		{
			//设置名字和头像
            viewHolder.nameTV.setText(contact.getName());
			viewHolder.headImage.setDefaultContent(contact.getName());
		}
		
		
		//设置联系人在线信息
		headImage.setShowLineStatus(false);
        // The status indicator is shown only for ONLINE or OFFLINE; any other status hides it.
        if (contact.getStatus() == ContactStatusEnum.ONLINE) //上线
		{ 
			headImage.setShowLineStatus(true);
			headImage.setlStatus(HeadImageView.lineStatus.onLine);
		} else if (contact.getStatus() == ContactStatusEnum.OFFLINE) 
		{ 
			headImage.setShowLineStatus(true);
			headImage.setlStatus(HeadImageView.lineStatus.outLine);
		}else{
			headImage.setShowLineStatus(false);
		}
        
		//如果本地联系图像不为空
		Bitmap contactHeadStr = ContactHeadImage.getInstance().getContactHeadStr(contact.getContactId());
		// A cached bitmap is shown at once, even while scrolling; only uncached images wait for
		// the scroll flag to be cleared.
		if(contactHeadStr!=null){
			headImage.setHeadImageBitmap(contactHeadStr);//设置图片先进行显示
			
			//非滑动状态下才加载图像
		}else if(isSrollerStatus==false){
			//根据联系人ID加载头像
			ContactHeadImage.getInstance().preparePhoto(context,headImage, contact.getContactId());
		}
	}
	
	/**
	 * 更新数据
	 * @param groups
	 */
	public void updateData(List<ContactShowEntity> groups) 
	{
		// Keeps the given list itself rather than a copy, so the caller's later changes show after
		// the next refresh.
		contacts=groups;
		
		notifyDataSetChanged();
	}
	
	class DeleteButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) 
		{
			ContactShowEntity sel = (ContactShowEntity)v.getTag();
			if(contacts != null)
			{
				// At least one recipient must remain, so deleting the last one only shows a toast.
				if(contacts.size() == 1)//保证最少有一个联系人
				{
					ToastUtil.showShort("必须选择一个接收者");
				}
				else
				{
					// 各人的称谓、署名、号码选择与联系人按位置对应，一起移除
					List<ContactInformation> choices = (List<ContactInformation>) DataTransmissionUtils
							.getTransmissionData("select_contact_entity");
					// The index is taken before the contact is removed, and the choice at that
					// index is dropped only if it exists, which keeps the two lists aligned by
					// position.
					int index = contacts.indexOf(sel);
					if (choices != null && index >= 0 && index < choices.size()) {
						choices.remove(index);
					}
					contacts.remove(sel);//从本地移除
					//清空联系人状态
					ContactBook.getInstance().clearContactSelectStatus(sel.getContactId());
					SelectedContactAdapter.this.notifyDataSetChanged();
				}
			}
		}
	}

}
