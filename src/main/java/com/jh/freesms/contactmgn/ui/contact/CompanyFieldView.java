/*
 * Company-and-duty field block of the contact edit screen, built on ContactFieldView. The
 * constructor fills the name and duty inputs from the activity's contact entity and loads company
 * names for autocomplete in the background. It also keeps the entity's duty updated on each edit
 * and notifies an optional listener. Deleting hides the block and blanks both inputs;
 * createContactEntity later writes the trimmed values, or nulls when hidden, back to the entity.
 * Each show refreshes the second area's last-container styling.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactFieldEnum;

public class CompanyFieldView extends ContactFieldView {

	private AutoCompleteTextView nameView;
	private EditText dutyEditView;
	private ContactFieldSecondAreaView.DutyChangeListener dutyChangeListener;

	public CompanyFieldView(final BaseEditContactActivity activity, LinearLayout companyLayout) {
		super(activity, ContactFieldEnum.COMPANY_FIELD, companyLayout);
		
		// 公司删除按钮
				ImageButton companyDelBtn = (ImageButton) companyLayout
						.findViewById(R.id.imgcompanydet);
				// 公司名称
				nameView = (AutoCompleteTextView) companyLayout
						.findViewById(R.id.edtcomname);
				// 职务名称
				dutyEditView = (EditText) companyLayout
						.findViewById(R.id.edtzhuwuname);
				// Starts the background list load before prefilling; the adapter is attached only
				// when the load finishes.
				inicompanyAutoTextView();
				if (activity.getContactEntity().getCompany() != null) {
					nameView.setText(activity.getContactEntity().getCompany());
				}

				if (activity.getContactEntity().getDuty() != null) {
					dutyEditView.setText(activity.getContactEntity().getDuty());
				}
				// Fires on every change, including the setText calls above and in the delete
				// handler, so the entity's duty mirrors the box.
				dutyEditView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) { 

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						String duty = s.toString();
						activity.getContactEntity().setDuty(duty);
						if(dutyChangeListener != null) {
							dutyChangeListener.onDutyChange();
						}
					}
				});
				companyDelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing dutyEditView after hiding triggers the watcher, which sets the
						// entity's duty to an empty string and notifies the listener.
						hide();
						activity.getSecondAreaView().setLastFieldContainerYuanJiaoHead();
						nameView.setText("");
						dutyEditView.setText("");
					}
				});
	}

	private void inicompanyAutoTextView() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// The result is discarded here; onPostExecute calls getCompanyLists again on the
				// main thread to build the adapter.
				ContactBook.getInstance().getCompanyLists(activity);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						activity, R.layout.autolistview_item, ContactBook
								.getInstance().getCompanyLists(activity)) {

					/**
					 * 设置自动提示弹框的高度
					 */
					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						// More than three suggestions cap the dropdown at 120 dp; one to three
						// wrap their content; zero leaves the previous height.
						if (this.getCount() > 3) {
							nameView.setDropDownHeight(CommonUtils
									.dipTopx(120));
						} else if (this.getCount() != 0) {
							nameView
									.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}

				};
				nameView.setAdapter(adapter);
			}
		}.execute();
	}

	public void createContactEntity() {
		// When hidden, both values are nulled so a deleted company is not saved.
		if(isShow()) {
			String company = nameView.getText().toString().trim();
			if(company != null) {
				activity.getContactEntity().setCompany(company);
			}
			String duty = dutyEditView.getText().toString().trim();
			if(duty != null) {
				activity.getContactEntity().setDuty(duty);
			}
		}else {
			activity.getContactEntity().setCompany(null);
			activity.getContactEntity().setDuty(null);
		}
	}
	
	public String getDuty() {
		return dutyEditView.getText().toString();
	}
	
	@Override
	public void show() {
		// Restyles the last container after the base class shows the block.
		super.show();
		if (activity != null && activity.getSecondAreaView() != null) {
			activity.getSecondAreaView().setLastFieldContainerYuanJiaoHead();
		}
	}
	
	@Override
	public void show(ContactFieldEnum field) {
		super.show(field);
		if (activity != null && activity.getSecondAreaView() != null) {
			activity.getSecondAreaView().setLastFieldContainerYuanJiaoHead();
		}
	}
	
	public void setOnDutyChangeListener(ContactFieldSecondAreaView.DutyChangeListener dutyChangeListener) {
		this.dutyChangeListener = dutyChangeListener;
	}
}
