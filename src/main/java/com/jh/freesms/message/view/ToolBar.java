/*
 * Drives the two title-bar buttons of the given activity, looked up once by id, so the activity's
 * layout must already be set before construction. The two-argument setToolBar overloads show the
 * right button, and the one-argument overloads hide it with GONE; the int overloads take string
 * resource ids.
 */
package com.jh.freesms.message.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.jh.freesms.activity.R;

public class ToolBar 
{
	private Activity activity;
	private Button lBtn;
	private Button rBtn;
	public ToolBar(Activity activity)
	{
		this.activity = activity;
		lBtn = (Button)activity.findViewById(R.id.leftToolBarButton);
		rBtn = (Button)activity.findViewById(R.id.rightToolBarButton);
	}
	
	/**
	 * the method will change left button's text, and I'll keep other attributes of it
	 * */
	public void setLeftButtonText(String text)
	{
		lBtn.setText(text);
	}
	public void setToolBar(String lbtn,String rbtn)
	{
		lBtn.setText(lbtn);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(rbtn);
	}
	
	public void setToolBar(int lbtn,int rbtn)
	{
		lBtn.setText(lbtn);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(rbtn);
	}
	
	public void setToolBar(String btn)
	{
		lBtn.setText(btn);
		rBtn.setVisibility(View.GONE);
	}
	
	public void setToolBar(int btn)
	{
		lBtn.setText(btn);
		rBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Passes its arguments straight to setVisibility, so callers give View.VISIBLE, INVISIBLE or
	 * GONE values, not text.
	 */
	public void setTooBar(int lbtn,int rbtn)
	{
		lBtn.setVisibility(lbtn);
		rBtn.setVisibility(rbtn);
	}
}
