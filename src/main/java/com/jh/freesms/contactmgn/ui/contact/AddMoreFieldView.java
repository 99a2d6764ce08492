/*
 * Keeps the list of optional contact fields not yet shown on the edit screen and drives the "more"
 * button that offers them. A click builds a dialog listing the remaining fields; picking one
 * removes it from the list and asks the owning activity to show it. remove and add let other code
 * keep the list in step as fields are shown or hidden. The button is greyed out when the list
 * empties and restored when a field comes back.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.common.utils.DialogUitls;

import java.util.ArrayList;
import java.util.List;

public class AddMoreFieldView {

	private BaseEditContactActivity activity;
	private Button moreFieldBtn;
	/**
	 * Fields still available to add, in dialog order; a field's position in the dialog is its
	 * index here.
	 */
	private List<ContactFieldEnum> selectFieldList = new ArrayList<ContactFieldEnum>();
	private Dialog builder;

	public AddMoreFieldView(final BaseEditContactActivity activity) {
		this.activity = activity;
		selectFieldList.add(ContactFieldEnum.IM_FIELD);
		selectFieldList.add(ContactFieldEnum.ADDRESS_FIELD);
		selectFieldList.add(ContactFieldEnum.BIRTHDAY_FIELD);
		selectFieldList.add(ContactFieldEnum.HOMETOWN_FIELD);
		// The relation field is offered only when the owner is a ContactDetailAndEditActivity.
		if(activity instanceof ContactDetailAndEditActivity) {
			selectFieldList.add(ContactFieldEnum.RELATION_FIELD);
		}
		// The activity's layout must already contain btnmore, since the result is used without a
		// null check.
		moreFieldBtn = (Button) activity.findViewById(R.id.btnmore);
		moreFieldBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// A new dialog is built on each click and kept in the field so the item
					// listener below can dismiss it.
					builder = new  Dialog(activity, R.style.dialog);
					View view = LayoutInflater.from(activity).inflate(R.layout.alertmorecommen, null);
					List<ContactFieldEnum> selectFields = new ArrayList<ContactFieldEnum>();
					selectFields.addAll(selectFieldList);
					AlterAdapter selectItemAdapter = new AlterAdapter(selectFields);
					ListView listView = (ListView) view.findViewById(R.id.listView);
					listView.setAdapter(selectItemAdapter);
					builder.setContentView(view);
					DialogUitls.getInstance().setDialogAttr(activity, builder);
					builder.show();
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							// Positions match selectFieldList because the adapter reads that list
							// directly, so position 1 on a fresh list removes ADDRESS_FIELD. The
							// field is not offered again until add puts it back.
							ContactFieldEnum field = selectFieldList.remove(position);
							builder.dismiss();
							activity.showField(field);
						}
					});
			}
		});
	}
	
	/**
	 * Called when a field is shown elsewhere; once nothing is left, the button stops responding
	 * and turns grey.
	 */
	public void remove(ContactFieldEnum contactFieldEnum) {
		selectFieldList.remove(contactFieldEnum);
		if (selectFieldList.size() == 0) {
			changeToUnclickable();
		}
	}
	
	/**
	 * Duplicates are ignored. For example, with an empty list the button is grey; add(IM_FIELD)
	 * makes the size 1 and, because the button is not clickable, re-enables it.
	 */
	public void add(ContactFieldEnum contactFieldEnum) {
		if (!selectFieldList.contains(contactFieldEnum)) {
			selectFieldList.add(contactFieldEnum);
			if (moreFieldBtn.isClickable()) {
				return;
			} else {
				changeToClickable();
			}
		}
	}

	private void changeToUnclickable() {
		moreFieldBtn.setFocusable(false);
		moreFieldBtn.setClickable(false);
		moreFieldBtn.setTextColor(Color.GRAY);
	}

	private void changeToClickable() {
		moreFieldBtn.setTextColor(Color.BLACK);
		moreFieldBtn.setFocusable(true);
		moreFieldBtn.setClickable(true);
	}

	/**
	 * Count, items and rows all come from the outer selectFieldList, so removals there appear on
	 * the next redraw.
	 */
	private class AlterAdapter extends BaseAdapter {
		
		public AlterAdapter(List<ContactFieldEnum> selectFieldList) {

		}

		@Override
		public int getCount() {
			return selectFieldList.size();
		}

		@Override
		public Object getItem(int position) {
			return selectFieldList.get(position).getUiDisplayText();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are reused when the list view passes an old one; only the text is reset.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(activity).inflate(
								R.layout.listview_alteritem, null);
			}
			TextView textconView = (TextView) convertView
					.findViewById(R.id.txt);
			textconView.setText(selectFieldList.get(position)
					.getUiDisplayText());

			return convertView;
		}

	}

}
