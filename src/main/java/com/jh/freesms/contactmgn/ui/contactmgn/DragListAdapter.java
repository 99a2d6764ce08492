/*
 * Adapter for the right contact list that reads rows straight from the RightDragableListView's
 * current data list, so replacing that list changes what it shows. Each row shows the name, the
 * first phone number, the company and the duty. A row also shows a check image when its contact is
 * selected, and a letter header when it is the first row of its letter.
 */
package com.jh.freesms.contactmgn.ui.contactmgn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.view.LetterView;

import java.util.HashMap;

public class DragListAdapter extends BaseAdapter {
	private HashMap<String, Integer> alphaIndexer;
	private RightDragableListView listView;
	private LetterView rightLetterView;
	private LayoutInflater inflater;

	public DragListAdapter(RightDragableListView listView, LetterView rightLetterView) {
		this.listView = listView;
		this.rightLetterView = rightLetterView;
		alphaIndexer = rightLetterView.getAlphaIndexer();
		inflater = LayoutInflater.from(listView.getActivity());
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; the child views are looked up again every time
		// because no holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drag_list_item, null);
		}
		TextView nameTextView = (TextView) convertView.findViewById(R.id.name_tv);//姓名
		TextView phoneNumberTextView = (TextView) convertView.findViewById(R.id.contact_manage_list_phone);//首选号码
		TextView companyTextView = (TextView) convertView.findViewById(R.id.company_tv);//公司
		TextView alternativeNameTextView = (TextView) convertView.findViewById(R.id.alternative_name_tv);//职务
		TextView contactLetterIdTextView=(TextView) convertView.findViewById(R.id.contacts_zimu_id); //字母索引
		final ContactShowEntity rightItemEntity = getItem(position);
		ImageView rightItemImage = (ImageView) convertView.findViewById(R.id.drag_list_item_image);
		if (listView.isContactSelected(rightItemEntity.getContactId())) {
			rightItemImage.setVisibility(View.VISIBLE);
		} else {
			rightItemImage.setVisibility(View.GONE);
		}
		// A favorCount of 0 means there is no pinned block, so the header depends only on whether
		// this position is where the letter starts in alphaIndexer.
		listView.showAlpha(position, rightItemEntity, contactLetterIdTextView, 0, alphaIndexer);
		// Each text is cut by getSubString to its own limit (3, 11, 7 and 4) to fit the row.
		nameTextView.setText(CommonUtils.getSubString(rightItemEntity.getName(), 3));
		//获取的是联系人首选号码
		
		if ((rightItemEntity.getPhoneNumber() != null) && (rightItemEntity.getPhoneNumber().size() > 0)) {
			phoneNumberTextView.setText(CommonUtils.getSubString(rightItemEntity.getPhoneNumber().get(0), 11));
		} else {
			phoneNumberTextView.setText("");
		}
		companyTextView.setText(CommonUtils.getSubString(rightItemEntity.getCompany(), 7));
		alternativeNameTextView.setText(CommonUtils.getSubString(rightItemEntity.getDuty(), 4));
		return convertView;
	}
	public int getCount() {
		return listView.getDataList().size();
	}
	public ContactShowEntity getItem(int position) {
		return listView.getDataList().get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rebuilds the letter index from the current data before the list redraws, so headers and the
	 * side index match the new rows.
	 */
	@Override public void notifyDataSetChanged() {
		rightLetterView.setOffset(0);
		rightLetterView.setItems(listView.getDataList());
		rightLetterView.refreshAlpha();
		super.notifyDataSetChanged();
	}
}
