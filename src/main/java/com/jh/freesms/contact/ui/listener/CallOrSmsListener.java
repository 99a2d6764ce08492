/*
 * Lets the user call or text a contact by picking one of its numbers. The clicked view carries the
 * number list as its plain tag and the contact under call_send_sms_id. One number goes straight to
 * the subclass's callOrSmsPhoneNumber. Several numbers open a dialog listing them, and a tapped
 * row with a number closes the dialog and makes the same call.
 */
package com.jh.freesms.contact.ui.listener;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.adapter.CallAndSmsAdapter;
import com.jh.common.utils.DialogUitls;

import java.util.List;

/**
 * 
 * 电话短信监听器
 * 
 */
public abstract class CallOrSmsListener implements OnClickListener {

	/**
	 * Fields are protected so subclasses can read them; the context is refreshed on each click.
	 */
	protected String phoneNumber;

	protected String titleName;

	protected Context context;

	@Override
	public void onClick(View view) {
		context = view.getContext();
		@SuppressWarnings("unchecked")
		List<String> phones = (List<String>) view.getTag();
		ContactShowEntity contactEntity = (ContactShowEntity) view
				.getTag(R.id.call_send_sms_id);
		// A null list does nothing; only an empty list shows the empty-number toast.
		if (phones != null) {
			if (phones.size() == 1) {
				callOrSmsPhoneNumber(phones.get(0), contactEntity);
			} else if (phones.size() > 1) {
				
				// The dialog closes on Back but not on an outside touch, so it ends with either a
				// pick or Back.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(getShowView(dialog, context, phones,titleName,contactEntity));
				DialogUitls.getInstance().setDialogAttr(context, dialog);
				dialog.show();
				
			}else {
				
				BaseToast.getInstance(view.getContext(), "电话为空").show();
				
			}
		}

	}

	/**
	 * Builds the dialog body: a title and a list of numbers fed by CallAndSmsAdapter.
	 */
	private View getShowView(final Dialog dialog,Context ct, List<String> phones,String titleName,final  ContactShowEntity contactEntity) {

		View view = LayoutInflater.from(ct).inflate(
				R.layout.common_select_contact_call_or_sms_layout, null);
		ListView callAndSmsItems = (ListView) view
				.findViewById(R.id.call_or_sms_items);

		TextView title = (TextView) view
				.findViewById(R.id.common_select_contact_title);
		// titleName is shown as given; this class never assigns it, so it is null unless set
		// elsewhere.
		title.setText(titleName);

		CallAndSmsAdapter adapter = new CallAndSmsAdapter(ct, phones);

		callAndSmsItems.setAdapter(adapter);

		callAndSmsItems.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Each row's tag holds its number; an empty one keeps the dialog open and asks the
				// user to choose.
				String phoneNumber = (String) view.getTag();
				
				if(!TextUtils.isEmpty(phoneNumber)) {
					
					dialog.dismiss();
					callOrSmsPhoneNumber(phoneNumber, contactEntity);
					
				}else {
										
					Toast.makeText(view.getContext(), "请选择号码", Toast.LENGTH_SHORT).show();
					
				}

			}

		});

		return view;

	}

	/**
	 * Subclasses decide whether the chosen number is called or messaged.
	 */
	protected abstract void callOrSmsPhoneNumber(String phoneNumber,
			ContactShowEntity contactEntity);

}
