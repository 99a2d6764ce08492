/*
 * Shows a drop-down menu of three send-method buttons below an anchor view and reports which one
 * was tapped. The constructor builds the popup once. showPopWindowDown reuses that popup, or
 * rebuilds it if a touch or key event inside it dismissed it and cleared the field. A click
 * dismisses the menu and calls the optional ISelectListener for two of the buttons. It then posts
 * a Message to the handler given at construction, if that handler is not null, with a what code
 * that tells which button was tapped.
 */
package com.jh.freesms.message.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jh.freesms.activity.R;

public class SendSetPopWindow
{
    private PopupWindow popupWindow;
	private final int height = 200;
	private final int width = 150;
	private Button btnLocalSend;
	private Button btnGexinSend;
	private Button btnMsgSend;
	private View popupWindowView;
	private Activity context;
	private MessageSendMethodListener messageSendMethodListener;
	private Handler mHandler;
	private ISelectListener listener;
	
	public SendSetPopWindow(Activity context,Handler handler)
	{
		this.context = context;
		this.mHandler = handler;
		messageSendMethodListener = new MessageSendMethodListener();
		getPopupWindow();
	}
	
	public interface ISelectListener
	{
		void selectLocal();
		void selectMessage();
	}
	
	public void initPopupWindow()
	{
		popupWindowView = context.getLayoutInflater().inflate(R.layout.message_send_set_popuwindow, null);
		popupWindowView.setFocusable(true);
		popupWindowView.setFocusableInTouchMode(true);
		// The final true makes the window focusable, so it receives the key events handled below.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindowView.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(popupWindow != null&&popupWindow.isShowing())
				{
					popupWindow.dismiss();
					// Clearing the field makes the next getPopupWindow call inflate a fresh window
					// instead of reusing this dismissed one.
					popupWindow = null;
				}
				return false;
			}
		});
		
		popupWindowView.setOnKeyListener(new View.OnKeyListener() 
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if(popupWindow != null&&popupWindow.isShowing())
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		btnGexinSend = (Button)popupWindowView.findViewById(R.id.messge_function_message);
		btnLocalSend = (Button)popupWindowView.findViewById(R.id.messge_function_local);
		btnMsgSend = (Button)popupWindowView.findViewById(R.id.message_function_news);
		btnGexinSend.setOnClickListener(messageSendMethodListener);
		btnLocalSend.setOnClickListener(messageSendMethodListener);
		btnMsgSend.setOnClickListener(messageSendMethodListener);
	}
	
	/**
	 * Builds the popup when none exists; otherwise it dismisses the existing one, so the show that
	 * follows never stacks on a window already showing.
	 */
	public void getPopupWindow()
	{
		if(null!=popupWindow)
		{
			popupWindow.dismiss();
		}
		else
		{
			initPopupWindow();
		}
	}

	/**
	 * 下拉式弹出 pop菜单
	 **/
	public void showPopWindowDown(View view)
	{
		getPopupWindow();
		popupWindow.showAsDropDown(view);
	}
	
	public void dismissPopWindow()
	{
		popupWindow.dismiss();
	}
	
	public void setListener(ISelectListener listener)
	{
		this.listener = listener;
	}
	
	class MessageSendMethodListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view) 
		{
			Button btn = (Button)view;
			// Dismisses first, so listener and handler code runs with the menu already closed.
			popupWindow.dismiss();
			// The what codes are 3 for messge_function_message, 2 for message_function_news and 1
			// for messge_function_local.
			Message msg = new Message(); 
			switch(view.getId())
			{
				case R.id.messge_function_message:
					if(null != listener)
					{
						listener.selectMessage();
					}
					msg.what = 3;
					if(null !=mHandler)
					{
						mHandler.sendMessage(msg); 	
					}
					break;
				// This button only posts its message; unlike the other two, it never calls the
				// ISelectListener.
				case R.id.message_function_news:
					msg.what = 2;
					if(null !=mHandler)
					{
						mHandler.sendMessage(msg); 	
					}
				break;
				case R.id.messge_function_local:
					if(null != listener)
					{
						listener.selectLocal();
					}
					msg.what = 1;
					if(null !=mHandler)
					{
						mHandler.sendMessage(msg); 	
					}
					break;
			}
		}

	}
	
	
	
	
}
