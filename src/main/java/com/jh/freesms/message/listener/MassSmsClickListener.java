/*
 * Handles the mass-SMS send screen's timing controls: a click on the timing icon opens the timer
 * view through the presenter, and pressing delete with the cursor at the very start of the text
 * box hides the timing icon. The constructor attaches the key listener to the edit text, so one
 * instance serves both roles. The key path casts the activity to SendContentActivity, so any other
 * activity type throws ClassCastException there.
 */
package com.jh.freesms.message.listener;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.activity.SendContentActivity;
import com.jh.freesms.message.presenter.SendContentPresenter;
import com.jh.freesms.message.utils.Constants;

public class MassSmsClickListener implements android.view.View.OnClickListener {

	private EditText editText;
	private Activity activity;
	private SendContentPresenter sendContentPresenter;
	private DeleteListener deleteListener;

	public MassSmsClickListener(EditText editText,
			SendContentPresenter presenter, Activity activity) {
		this.editText = editText;
		this.deleteListener = new DeleteListener();
		this.activity = activity;
		this.sendContentPresenter = presenter;
		// setOnKeyListener replaces any key listener already set on this EditText, so building a
		// second instance for the same field takes over delete handling.
		this.editText.setOnKeyListener(deleteListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timingImageView:
			timingImageClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出定时界面
	 */
	public void timingImageClick() {
		// A shared timer time of zero opens the picker at the current clock time; any other value
		// is passed through, so the picker reopens at the stored time.
		if (Constants.currentTimerTimeStatm == 0) {
			sendContentPresenter
					.popTimerView(System.currentTimeMillis());
		} else {
			sendContentPresenter
					.popTimerView(Constants.currentTimerTimeStatm);
		}
	}

	/**
	 * 光标在开头时按下删除键，隐藏定时图标
	 */
	class DeleteListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& editText.getSelectionStart() == 0) {
				// Only ACTION_DOWN acts, so one press of delete (down then up) hides the icon
				// once; the static stutasTimig flag is cleared with it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					((SendContentActivity) activity).dismissTimeImage();
					SendContentActivity.stutasTimig = false;
				}
			}
			// Returning false leaves the event unconsumed, so the EditText still carries out the
			// delete.
			return false;
		}

	}

}
