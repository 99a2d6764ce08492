/*
 * Holds input length limits and string keys for the contact screens, plus a helper that shows a
 * dialog saying the group already exists.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ContactConstants {

	public final static int IM_MAX_LENGTH = 50;
	public final static int ADDRESS_MAX_LENGTH = 50;
	public final static int PHONE_MAX_LENGTH = 20;
	public static final int MAIL_MAX_LENGTH = 50;
	public static final int NOTE_MAX_LENGTH = 200;

	public static final String IM = "IM";
	public static final String INFORMATION = "INFORMATION";
	public static final String EMAILE = "EMAILE";
	public static final String PHONENUMBER = "PHONENUMBER";
	public static final String NAME = "NAME";
	public static final String SELECT = "SELECT";
	public static final String SELECTSTATE = "SELECTSTATE";

	/**
	 * The confirm button has an empty listener, so pressing it only closes the dialog; the context
	 * must be able to show a dialog.
	 */
	public void alertselectgroup(Context context) {

		Dialog al = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("已有该分组，请重新输入")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();// 创建

		al.show();
	}
}
