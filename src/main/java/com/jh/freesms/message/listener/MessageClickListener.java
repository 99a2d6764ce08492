/*
 * Routes clicks on the session list screen. The create and update contact buttons close dialog 7
 * and open a contact screen with the first number of the session the presenter recorded as
 * long-pressed. The cancel button closes dialog 6, and the timing icon opens the timer view. The
 * constructor also hooks a key listener onto the edit text; that path casts the activity to
 * SessionListView.
 */
package com.jh.freesms.message.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.message.activity.SessionListView;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.Constants;

import java.util.List;

public class MessageClickListener implements android.view.View.OnClickListener {

	private EditText editText;
	private Activity activity;
	private SessionNewPresenter talkPresenter;
	private DeleteListener deleteListener;

	public MessageClickListener(EditText editText, SessionNewPresenter presenter,
			Activity activity) {
		this.editText = editText;
		this.deleteListener = new DeleteListener();
		this.activity = activity;
		this.talkPresenter = presenter;
		this.editText.setOnKeyListener(deleteListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createcontact:
			addContactClick();
			break;
		case R.id.updatecontact:
			updateContactClick();
			break;
		case R.id.select_cancel:
			// dismissDialog throws IllegalArgumentException if no dialog with this id was created
			// through showDialog, so these ids must match the activity's own.
			activity.dismissDialog(6);
			break;
		case R.id.timingImageView:
			timingImageClick();
			break;
		}
	}

	/**
	 * 弹出定时界面
	 */
	public void timingImageClick() {
		// Zero opens the picker at the current time; any other stored value reopens it at that
		// time.
		if (Constants.currentTimerTimeStatm == 0) {
			talkPresenter
					.popTimerView(System.currentTimeMillis());
		} else {
			talkPresenter
					.popTimerView(Constants.currentTimerTimeStatm);
		}
	}

	/**
	 * 更新联系人的操作
	 */
	public void updateContactClick() {
		// remove dialog;
		activity.dismissDialog(7);

		// This needs the presenter to have recorded a long-pressed session; a null session throws
		// NullPointerException on the next line.
		Session sessionclick = talkPresenter.getLongClickSession();
		List<String> number = sessionclick.getNumberList();

		Intent intent = new Intent(activity, SelectContactCardActivity.class);
		// Only the first number is sent, so a session with several recipients updates just one,
		// and an empty list throws IndexOutOfBoundsException.
		intent.putExtra("update_contact", number.get(0));
		activity.startActivity(intent);
	}

	/**
	 * 添加联系人的操作
	 */
	public void addContactClick() {
		activity.dismissDialog(7);
		Session session = talkPresenter.getLongClickSession();
		List<String> numberlist = session.getNumberList();
		Intent newintent = new Intent(activity,ContactDetailAndEditActivity.class);
		// The number goes under the "phonenumber" key, while the update path uses
		// "update_contact"; each target screen reads its own key.
		newintent.putExtra("phonenumber", numberlist.get(0));
		activity.startActivity(newintent);
	}

	/**
	 * 光标在开头时按下删除键，隐藏定时图标
	 */
	class DeleteListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& editText.getSelectionStart() == 0) {
				// Unlike the mass-SMS variant, this hides the icon without clearing any static
				// flag.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					((SessionListView) activity).dismissTimeImage();
				}
			}
			// False lets the EditText still perform the deletion.
			return false;
		}
	}

}
