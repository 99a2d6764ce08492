package com.jh.freesms.contact.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 联系人列表一行的显示
 *
 */
public interface IBaseView {

	public View getView(int position, View convertView, ViewGroup group);

	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener);

	public void setSrollerStatus(boolean isSrollerStatus);

}
