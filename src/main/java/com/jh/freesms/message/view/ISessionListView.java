/*
 * Operations a message session list screen exposes for setting its control bar type, search text,
 * colours, caption, navigation and bottom bar button labels, and list items and data.
 */
package com.jh.freesms.message.view;

import android.view.View;
import android.widget.TextView;

/**
 * 描述：短信会话列表
 */
public interface ISessionListView
{

	public void setControlBarType(int i);

	public void setSearchContent(String s);

	public void setTextColor(TextView view, int i);

	public void setBackgroundColor(View view, int i);

	public void setCaptionName(String s);

	public void setLNavigationBarButton(String s, int i);

	public void setRNavigationBarButton(String s);

	public void setLBottomBarButton(String s);

	public void setRBottomBarButton(String s);

	public void setListViewItem(int i);

	public void setListViewData();

}
