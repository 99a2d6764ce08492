/*
 * Operations a controller can run on a list screen without knowing its class: showing and closing
 * a loading dialog, setting button and title texts, attaching a list adapter and item-click
 * listener, and toggling a second right button.
 */
package com.jh.freesms.message.ui.view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface AdjustActivityOperator {
	public void showLoadDialog();

	public void closeLoadDialog();

	public void setLeftButtonTitle(String text);

	public void setRightButtonTitle(String text);
	
	public void setRight2ButtonTitle(String text);
	
	public void setCenterButtonTitle(String text);

	public Context getContext();

	public void setListViewAdapter(ListAdapter adapter);

	public void setListOnItemClickListener(AdapterView.OnItemClickListener listener);

	public void initView();

	public void setTitle(String titleString);

	public void hideRight2Button();

	public void showRight2Button();
	
}
