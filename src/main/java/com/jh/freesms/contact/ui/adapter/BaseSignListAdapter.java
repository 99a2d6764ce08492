package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.ui.listener.CallTelListener;
import com.jh.freesms.contact.ui.listener.ContactDeleteLongClickListener;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.listener.ShowContactOnClickListener;
import com.jh.freesms.contact.ui.listener.SmsSendListener;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.freesms.contact.utils.ContactHeadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人平铺列表的基础adapter：普通浏览时可查看、长按删除、打电话、发短信，
 * 选择联系人时每行交给 BaseSelectContactAdapter 显示
 *
 */
public class BaseSignListAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<ContactShowEntity> contactLists = new ArrayList<ContactShowEntity>();
	protected SelectContactView.SelectContactType type;
	protected CallTelListener callListener;
	protected SmsSendListener sendListener;
	protected ShowContactOnClickListener showContactOnClickListener;
	protected ContactLongClickListener onLongClickListener;
	/** 列表是否正在滚动，滚动时不加载头像 */
	public boolean isSrollerStatus;
	/** 选择联系人时的行 */
	private IBaseView selectView;

	public BaseSignListAdapter(Context context, List<ContactShowEntity> contacts, SelectContactView.SelectContactType type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		if (contacts != null) {
			contactLists.addAll(contacts);
		}
		callListener = new CallTelListener();
		sendListener = new SmsSendListener();
		showContactOnClickListener = new ShowContactOnClickListener(context);
		onLongClickListener = new ContactDeleteLongClickListener(context, this, null);
		selectView = new BaseSelectContactAdapter(context, contactLists, type, this);
	}

	public void setListData(List<ContactShowEntity> contacts) {
		contactLists.clear();
		if (contacts != null) {
			contactLists.addAll(contacts);
		}
	}

	@Override
	public int getCount() {
		return contactLists.size();
	}

	@Override
	public Object getItem(int position) {
		return contactLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type != SelectContactView.SelectContactType.normal) {
			selectView.setOnLongClickListener(onLongClickListener);
			selectView.setSrollerStatus(isSrollerStatus);
			return selectView.getView(position, convertView, parent);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_select_contact_list_item, null);
		}
		showNormalView(convertView, contactLists.get(position));
		return convertView;
	}

	private void showNormalView(View row, ContactShowEntity contactInfo) {
		View select_contact_ardio = row.findViewById(R.id.select_contact_ardio);
		RelativeLayout common_contact_select_layout_item = (RelativeLayout) row.findViewById(R.id.common_contact_select_layout_item);
		RelativeLayout select_contact_checkbox_rl = (RelativeLayout) row.findViewById(R.id.select_contact_checkbox_rl);
		TextView contact_personinfo_company = (TextView) row.findViewById(R.id.contact_personinfo_company);
		HeadImageView headView = (HeadImageView) row.findViewById(R.id.contact_headview);
		TextView contact_personinfo_name = (TextView) row.findViewById(R.id.contact_personinfo_name);
		TextView contact_personinfo_phone = (TextView) row.findViewById(R.id.contact_personinfo_phone);
		TextView contact_personinfo_position = (TextView) row.findViewById(R.id.contact_personinfo_position);
		ImageView contact_detailcall_phone = (ImageView) row.findViewById(R.id.contact_detailcall_phone);
		ImageView contact_detailcall_sms = (ImageView) row.findViewById(R.id.contact_detailcall_sms);

		contact_personinfo_name.setText(CommonUtils.getSubString(contactInfo.getName(), 3));
		contact_personinfo_phone.setText("");
		// 点击查看联系人，长按删除联系人
		common_contact_select_layout_item.setTag(contactInfo.getContactId());
		common_contact_select_layout_item.setOnClickListener(showContactOnClickListener);
		common_contact_select_layout_item.setTag(R.id.common_delete_contact_longclick, contactInfo);
		common_contact_select_layout_item.setOnLongClickListener(onLongClickListener);
		select_contact_ardio.setVisibility(View.VISIBLE);
		select_contact_checkbox_rl.setVisibility(View.GONE);
		if (contactInfo.getPhoneNumber().size() > 0) {
			contact_detailcall_phone.setVisibility(View.VISIBLE);
			contact_detailcall_sms.setVisibility(View.VISIBLE);
			contact_personinfo_phone.setText(CommonUtils.getSubString(contactInfo.getPhoneNumber().get(0), 11));
			contact_detailcall_phone.setTag(contactInfo.getPhoneNumber());
			contact_detailcall_phone.setTag(R.id.call_send_sms_id, contactInfo);
			contact_detailcall_phone.setOnClickListener(callListener);
			contact_detailcall_sms.setTag(contactInfo.getPhoneNumber());
			contact_detailcall_sms.setTag(R.id.call_send_sms_id, contactInfo);
			contact_detailcall_sms.setOnClickListener(sendListener);
		} else {
			contact_detailcall_phone.setVisibility(View.INVISIBLE);
			contact_detailcall_sms.setVisibility(View.INVISIBLE);
		}
		contact_personinfo_company.setText(CommonUtils.getSubString(contactInfo.getCompany(), 7));
		contact_personinfo_position.setText(CommonUtils.getSubString(contactInfo.getDuty(), 4));

		headView.setDefaultContent(contactInfo.getName());
		if (contactInfo.getStatus() == ContactStatusEnum.ONLINE) {
			headView.setShowLineStatus(true);
			headView.setlStatus(HeadImageView.lineStatus.onLine);
		} else if (contactInfo.getStatus() == ContactStatusEnum.OFFLINE) {
			headView.setShowLineStatus(true);
			headView.setlStatus(HeadImageView.lineStatus.outLine);
		} else {
			headView.setShowLineStatus(false);
		}
		Bitmap headStr = ContactHeadImage.getInstance().getContactHeadStr(contactInfo.getContactId());
		if (headStr != null) {
			headView.setHeadImageBitmap(headStr);
		} else if (!isSrollerStatus) {
			ContactHeadImage.getInstance().preparePhoto(context, headView, contactInfo.getContactId());
		}
	}

	public void setSrollerStatus(boolean isSrollerStatus) {
		this.isSrollerStatus = isSrollerStatus;
	}

}
