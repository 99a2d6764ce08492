package com.jh.freesms.contact.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局的等待框，同一时间只显示一个
 */
public class ProgresDialogUtils {

	private static ProgressDialog progressDialog;

	/** 等待框能否用返回键取消 */
	private static boolean canCancel = true;

	public static void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(canCancel);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// 所在界面已经关闭
					e.printStackTrace();
				}
			}
			progressDialog = null;
		}
	}

	public static void setCanCancel(boolean cancel) {
		canCancel = cancel;
		if (progressDialog != null) {
			progressDialog.setCancelable(cancel);
		}
	}
}
