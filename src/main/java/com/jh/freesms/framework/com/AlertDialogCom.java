/*
 * Builds a modal confirm/cancel dialog from the alert_dialog layout, taking its title, message and
 * button reactions from a callback. The isButton flag tells a button press apart from any other
 * dismissal, such as the back key, so a button press does not also trigger the cancel that the
 * dismiss listener sends.
 */
package com.jh.freesms.framework.com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.freesms.activity.R;
import com.jh.common.utils.DialogUitls;

public class AlertDialogCom {

	private BaseActivity activity;
	private boolean isButton;

	private AlertDialogCom(BaseActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Each call returns a new object, so its isButton flag starts out false.
	 */
	public static AlertDialogCom getInstance(BaseActivity activity){
		return new AlertDialogCom(activity);
	}
	
	public void show(AlertDiglogCallBack callBack){
		Dialog dialog  = getAlertDialog(callBack);
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	public Dialog getAlertDialog(final AlertDiglogCallBack callBack){
		
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View v = LayoutInflater.from(activity).inflate(R.layout.alert_dialog, null);
		TextView alertTitle = (TextView) v.findViewById(R.id.alert_dialog_title);
		alertTitle.setText(callBack.getTitle());
		TextView alertMessage = (TextView) v.findViewById(R.id.alert_message);
		alertMessage.setText(callBack.getAlertMessage());
		Button confirmButton = (Button) v.findViewById(R.id.alert_confirm);
		Button cancelButton = (Button) v.findViewById(R.id.alert_cancel);
		// Touches outside do not close the dialog, but the back key still does, and that path
		// reaches onCancelClick through the dismiss listener.
		dialog.setCanceledOnTouchOutside(false);
		 confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before dismiss so that the dismiss listener sees it and skips
				// its own cancel call.
				isButton = true;
				dialog.dismiss();
				callBack.onConfirmClick();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isButton = true;
				dialog.dismiss();
				callBack.onCancelClick();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(!isButton){
					callBack.onCancelClick();
				}
			}
		});
		dialog.setContentView(v);
		DialogUitls.getInstance().setDialogAttr(activity, dialog);
		return dialog;
	}
	
	
	/**
	 * The title and message are read once, while the dialog is built.
	 */
	public interface AlertDiglogCallBack{
		public String getTitle();
		public String getAlertMessage();
		public void onConfirmClick();
		public void onCancelClick();
	}
}
