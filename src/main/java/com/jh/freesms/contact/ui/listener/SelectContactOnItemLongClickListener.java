/*
 * Deletes a contact after a long press on a list item and a custom confirmation dialog. The
 * confirm button closes the dialog and runs a BaseActivityTask through the activity. That task
 * deletes the contact through ContactBook, keeps its progress dialog open against outside touches
 * and cancel requests, and shows a toast on success or failure. The alertDialog field is replaced
 * on each long press, and the button handlers read it when clicked.
 */
package com.jh.freesms.contact.ui.listener;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.common.utils.DialogUitls;

/**
 * 长按列表中的联系人进行删除
 */
public class SelectContactOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private BaseActivity context;
	private Dialog alertDialog;
	private ContactBook contactBook;
	public SelectContactOnItemLongClickListener(BaseActivity context){
		this.context = context;
		contactBook = ContactBook.getInstance();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The item view's tag must be a ContactShowEntity, or the cast throws.
		ContactShowEntity contact = (ContactShowEntity)view.getTag();
		showDialog(contact);
		// Returning false reports the long press as not consumed.
		return false;
	}
	
	public void showDialog(final ContactShowEntity contact){
		View view = LayoutInflater.from(context).inflate(R.layout.contact_select_delete_item, null);
		TextView select_contact_messgae_content = (TextView) view.findViewById(R.id.select_contact_messgae_content);
		// The prompt includes the contact's display name, for example 确定删除联系人Tom？ for a contact
		// named Tom.
		select_contact_messgae_content.setText("确定删除联系人"+contact.getName()+"？");
		Button select_confirm = (Button) view.findViewById(R.id.select_confirm);
		Button select_cancel = (Button) view.findViewById(R.id.select_cancel);
		select_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the delete task starts, so only the task's progress
				// dialog is visible while it runs.
				alertDialog.dismiss();
				BaseActivityTask baseTask = new BaseActivityTask(context,"删除联系人...") {
					@Override
					public void prepareTask(Void... params) {
						super.prepareTask(params);
						// Stops a touch outside the progress dialog from closing it during
						// deletion.
						SelectContactOnItemLongClickListener.this.context.getProgressDialog().setCanceledOnTouchOutside(false);
					}
					
					// 删除过程不可取消
					public void setCancle(boolean flag){
						// Whatever flag is passed in, the parent always receives false.
						super.setCancle(false);
					}
					
					@Override
					public void doTask() throws JHException{
						// Runs as the task body; success or fail then shows the matching toast.
						contactBook.deleteContact(SelectContactOnItemLongClickListener.this.context, contact);
					}
					
					@Override
					public void fail(String errorMessage){
						super.fail(errorMessage);
						BaseToast.getInstance(SelectContactOnItemLongClickListener.this.context, "删除失败").show();
					}
					@Override
					public void success(){
						super.success();
						BaseToast.getInstance(SelectContactOnItemLongClickListener.this.context, "删除成功").show();
					}
				};
				context.excuteTask(baseTask);
			}
		});
		select_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without running any task.
				alertDialog.cancel();
			}
		});
		// The dialog is built after both listeners are attached; they read alertDialog only when
		// clicked, so by then it refers to this dialog.
		alertDialog = new Dialog(context, R.style.dialog);
		alertDialog.setContentView(view);
		
		// Shared dialog attributes are applied before show so the first display already uses them.
		DialogUitls.getInstance().setDialogAttr(context,alertDialog);
		alertDialog.show();
	}
	
}
