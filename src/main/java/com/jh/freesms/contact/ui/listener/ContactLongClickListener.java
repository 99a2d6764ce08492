/*
 * Deletes a contact after a long press. The press opens a confirm dialog; confirming queues a
 * background task that deletes through ContactBook, shows progress and reports the outcome with a
 * toast. notifyDataChange is the hook that subclasses extend: it gets the contact id after a
 * successful delete and null on cancel, and it forwards only non-null ids to DeleteFlushListener.
 */
package com.jh.freesms.contact.ui.listener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.common.utils.DialogUitls;

import java.io.EOFException;

/**
 * 
 * 删除联系人
 * 
 */
public class ContactLongClickListener implements OnLongClickListener {

	private Context context;

	private ContactBook contactBook;

	/**
	 * One no-op listener is made per instance and reused for every long-pressed view.
	 */
	private ContactDeleteNullOnClickListener nullOnClickListener;

	private DeleteFlushListener deleteListener;

	public ContactLongClickListener(Context context,
			DeleteFlushListener deleteListener) {
		this.deleteListener = deleteListener;
		this.context = context;
		this.contactBook = ContactBook.getInstance();
		nullOnClickListener = new ContactDeleteNullOnClickListener();
	}

	public boolean onLongClick(View v) {
		// The view's click handler is replaced for good, so later clicks on this view do nothing
		// until something sets the handler again.
		v.setOnClickListener(nullOnClickListener);
		// The contact comes from the tag under common_delete_contact_longclick; a missing tag
		// gives null, and showDialog then fails on getName.
		ContactShowEntity contact = (ContactShowEntity) v
				.getTag(R.id.common_delete_contact_longclick);
		showDialog(contact);
		// Returning true consumes the long press.
		return true;
	}

	public interface DeleteFlushListener {

		public void deleteContact(String contactId);

	}

	/**
	 * Both checks must pass: a cancel (null id) or a missing listener sends no delete callback.
	 */
	protected void notifyDataChange(String contactId) {
		if (contactId != null && deleteListener != null) {
			deleteListener.deleteContact(contactId);
		}
	}

	public void showDialog(final ContactShowEntity contact) {
		final Dialog dialog = new Dialog(context, R.style.delete_dialog);

		View view = LayoutInflater.from(context).inflate(
				R.layout.contact_select_delete_item, null);
		TextView messgae = (TextView) view
				.findViewById(R.id.select_contact_messgae_content);

		String name = contact.getName();

		// An empty or null name drops the name from the prompt.
		if (TextUtils.isEmpty(name)) {
			messgae.setText("删除联系人,同时也会删除本地联系人？");
		} else {
			messgae.setText("删除联系人" + name + ",同时也会删除本地联系人？");
		}

		Button confirm = (Button) view.findViewById(R.id.select_confirm);
		Button cancel = (Button) view.findViewById(R.id.select_cancel);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		DialogUitls.getInstance().setDialogAttr(context, dialog);
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				BaseTask task = new BaseTask() {

					// Stays false unless deleteContact returns true, so any caught exception ends
					// as a failed delete.
					boolean result = false;

					ProgressDialog progress;

					@Override
					public void doTask() throws JHException {
						Log.i("删除操作", "begin");
						// Every exception is caught and logged here, so a throw still takes the
						// success callback, where result is false and the failure toast shows.
						try {
							
							result = contactBook
									.deleteContact(
											context, contact);
						} catch (Exception e) {
							if(e instanceof EOFException){
								result=false;
							}
							e.printStackTrace();
						}

						Log.i("删除操作", "end");
					}

					@Override
					public void prepareTask(Void... params) {
						super.prepareTask(params);
						// The progress dialog is created here, and fail and success both dismiss
						// it.
						progress = new ProgressDialog(context);
						progress.setCancelable(true);
						progress.setCanceledOnTouchOutside(false);
						progress.setMessage("正在删除...");
						if (!progress.isShowing()) {
							progress.show();
						}
					}

					@Override
					public void fail(String errorMessage) {
						super.fail(errorMessage);
						progress.dismiss();
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void success() {
						super.success();
						// The callback fires only when ContactBook reports that the delete worked.
						if (result) {
							notifyDataChange(contact.getContactId());
							progress.dismiss();
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							progress.dismiss();
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				};
				// The task is queued on a shared executor, not run on the click thread.
				ConcurrenceExcutor.getInstance().appendTask(task);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel passes null so subclasses can refresh while no delete is reported.
				notifyDataChange(null);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
