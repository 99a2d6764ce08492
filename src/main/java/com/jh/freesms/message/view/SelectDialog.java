/*
 * Static builders for two dialogs in the app's dialog style. The first is a titled list of choices
 * whose item clicks go to a listener the caller supplies. The second is a low-balance prompt whose
 * confirm button opens BuyGoldActivity. Both apply DialogUitls attributes after the content view
 * is set and return the dialog without showing it, so callers must call show().
 */
package com.jh.freesms.message.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.setting.ui.activity.BuyGoldActivity;

/**
 * 消息的一些对话框
 */
public class SelectDialog {

	public static final int BUYGOLD = 111;
	
    public static Dialog showSelectDialog(Context context, final String title,final String[] selects,AdapterView.OnItemClickListener listener){
    	final Dialog mydialog = new Dialog(context, R.style.dialog);
    	View alertView = LayoutInflater.from(context).inflate(R.layout.functiondialog, null);
    	ListView alertFunctionList = ((ListView) alertView.findViewById(R.id.functionlist));
    	// The caller supplies the listener. Nothing here dismisses the dialog when an item is
    	// clicked, so the listener must do that if needed.
    	alertFunctionList.setOnItemClickListener(listener);
    	TextView alertTitle = (TextView) alertView.findViewById(R.id.selectedtitle);
    	mydialog.setContentView(alertView);
    	
    	DialogUitls.getInstance().setDialogAttr(context, mydialog);
        alertTitle.setText(title);
        alertFunctionList.setAdapter(new ArrayAdapter<String>(context,
  			  R.layout.fuctionitem, R.id.functiontext, selects));
        return mydialog;
    }
    
    
    public static Dialog showBuyGoldDialog(Context context){
    	final Dialog mydialog = new Dialog(context, R.style.dialog);
    	// One listener serves both buttons. Confirm starts BuyGoldActivity from the clicked view's
    	// context, and any click, confirm or cancel, then dismisses the dialog.
    	View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.select_confirm:
					Intent intent = new Intent();
					intent.setClass(v.getContext(), BuyGoldActivity.class); 
					v.getContext().startActivity(intent);;
					break;
				}
				mydialog.dismiss();
			}
		} ;
    	View deleteAlertView = LayoutInflater.from(context).inflate(R.layout.contact_select_delete_item, null);
		TextView alertMessage = (TextView)deleteAlertView.findViewById(R.id.select_contact_messgae_content);
		// The message, title and confirm label are set here as literal text, replacing whatever
		// the layout holds.
		alertMessage.setText("金币余额不足，请充值或选择本地发送");
    	TextView alertTitileView = (TextView) deleteAlertView.findViewById(R.id.alert_dialog_title);
    	alertTitileView.setText("余额不足");
    	Button confirmButton = (Button)deleteAlertView.findViewById(R.id.select_confirm);
		Button cancelButton = (Button)deleteAlertView.findViewById(R.id.select_cancel);
		confirmButton.setText("立即充值");
		confirmButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
    	mydialog.setContentView(deleteAlertView);
    	DialogUitls.getInstance().setDialogAttr(context, mydialog);
        return mydialog;
    }


 
	
}
