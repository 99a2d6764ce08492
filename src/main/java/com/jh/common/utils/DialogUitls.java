/*
 * Holds one lazily created shared instance whose setDialogAttr centers a dialog and sets its width
 * to the display width less 40 pixels.
 */
package com.jh.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

public class DialogUitls {

	private static DialogUitls instance;
	
	private DialogUitls() {
		
	}

	public static DialogUitls getInstance() {
		if (instance == null) {
			instance = new DialogUitls();
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void setDialogAttr(Context context, Dialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
		// The display width is in pixels, so on a 1080-pixel screen the dialog is 1040 wide, and
		// its height is left as it was.
		lp.width = (int) d.getWidth() - 40; // 设置宽度
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setAttributes(lp);
	}
}
