/*
 * Builds and shows a four-button popup menu that serves two uses. In the message filter menu,
 * clicks go to the session presenter. In the send-method picker, clicks are posted as Message
 * objects to the handler passed in. The constructor inflates the popup once; callers then fill
 * button texts and backgrounds, choose a listener set with setOnClickListener, and show the popup
 * above or below an anchor view. Every method shares the popupWindow field, and resetPopWindow can
 * null it so that the next show inflates fresh, unconfigured buttons.
 */
package com.jh.freesms.message.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.ToastUtil;

/**
 * PopupWindow的视图控制类
 */
public class PopWindowView {

	/**
	 * 消息功能选择的PopupWindow
	 */
	public final static int MESSAGE_FUNCTION = 1;
	/**
	 * 消息发送方式选择的PopupWindow
	 */
	public final static int MESSAGE_SEND_METHOD = 2;

	/**
	 * Array lengths that setFunctionSelectTexts recognises. Three labels fill the top, edit and
	 * bottom buttons; two fill only top and bottom.
	 */
	public final static int STRING_LENGTH_MAX = 3;

	/**
	 * Divisor that halves the width difference in showPopWindowDown.
	 */
	public final static int AVERAGE = 2;

	public final static int STRING_LENGTH = 2;

	private PopupWindow popupWindow;
	private View popupWindowView;
	private int height;
	private int width;

	private Button functionTop;
	private Button functionUnRead;
	private Button functionEdit;
	private Button functionBottom;
	private FunctionClickListener functionListener;
	private MessageSendMethodListener messageSendMethodListener;
	private Activity context;
	private SessionNewPresenter sessionPresenter;
	private Handler handler;

	private String allMessage;// "所有消息";
	private String unReadMessage;// "未读短信";
	private String collectMessage;// "收藏消息";
	private String editDialogs;// "编辑对话";

	public PopWindowView(Activity context, SessionNewPresenter sessionPresenter,
			Handler handler) {
		this.context = context;
		this.sessionPresenter = sessionPresenter;
		this.handler = handler;
		functionListener = new FunctionClickListener();
		messageSendMethodListener = new MessageSendMethodListener();
		// popupWindow is still null here, so this call inflates the layout and finds the four
		// buttons that every setter needs.
		getPopupWindow();
	}

	/**
	 * 功能：初始化PopupWindow
	 */
	public void initPopuptWindow() {
		popupWindowView = LayoutInflater.from(context).inflate(
				R.layout.message_popwindow, null);

		// 焦点
		popupWindowView.setFocusable(true);
		popupWindowView.setFocusableInTouchMode(true);
		height = LinearLayout.LayoutParams.WRAP_CONTENT;
		width = LinearLayout.LayoutParams.WRAP_CONTENT;

		popupWindow = new PopupWindow(popupWindowView, height, width, true);
		popupWindow.setFocusable(true);

		// Touches that reach the popup's root view dismiss it. Returning false leaves the event
		// unconsumed.
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// Any key event that reaches the root dismisses the popup, including key-up and keys other
		// than back. The event is not consumed.
		popupWindowView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		functionTop = (Button) popupWindowView
				.findViewById(R.id.messge_function_top);
		functionUnRead = (Button) popupWindowView
				.findViewById(R.id.messge_function_unread);
		functionEdit = (Button) popupWindowView
				.findViewById(R.id.messge_function_edit);
		functionBottom = (Button) popupWindowView
				.findViewById(R.id.messge_function_bottom);
	}

	/**
	 * 功能:设置上部分按钮的背景
	 * 
	 * @param resourceId
	 */
	public void setFunctionTopBackgroud(int resourceId) {
		functionTop.setBackgroundResource(resourceId);
	}

	/**
	 * 功能:设置下部分按钮的背景
	 * 
	 * @param resourceId
	 */
	public void setFuctionBottomBackground(int resourceId) {
		functionBottom.setBackgroundResource(resourceId);
	}

	/**
	 * 功能：设置中间部分按钮的背景
	 * 
	 * @param resourceid
	 */
	public void setFunctionMiddleBackground(int resourceid) {
		functionUnRead.setBackgroundResource(resourceid);
		functionEdit.setBackgroundResource(resourceid);

	}

	/**
	 * 功能：设置下部分按钮文字
	 * 
	 * @param text
	 */
	public void setFunctionBottomText(String text) {
		functionBottom.setText(text);
	}

	/**
	 * 功能：设置中间部分的上面按钮文字
	 * 
	 * @param text
	 */
	public void setFuncitonUnreadText(String text) {
		functionUnRead.setText(text);
	}

	/**
	 * 功能：设置中间部分的下面按钮文字
	 * 
	 * @param text
	 */
	public void setFunctionEditText(String text) {
		functionEdit.setText(text);
	}

	/**
	 * 功能：设置按钮文字
	 * 
	 * @param text
	 */
	public void setFunctionTexts(String[] text) {
		// Makes all four buttons visible again, since setFunctionSelectTexts may have hidden the
		// middle two, then fills them from string resources.
		functionTop.setVisibility(View.VISIBLE);
		functionUnRead.setVisibility(View.VISIBLE);
		functionEdit.setVisibility(View.VISIBLE);
		functionBottom.setVisibility(View.VISIBLE);

		allMessage = context.getString(R.string.message_alldialog);
		unReadMessage = context.getString(R.string.message_unread);
		collectMessage = context.getString(R.string.message_collect);
		editDialogs = context.getString(R.string.message_editDialogs);

		functionTop.setText(allMessage);
		functionUnRead.setText(unReadMessage);
		functionEdit.setText(collectMessage);
		functionBottom.setText(editDialogs);
	}

	/**
	 * 功能：设置按钮文字
	 * 
	 * @param text
	 */
	public void setFunctionSelectTexts(String[] text) {

		// The unread button is hidden for every length. Any length other than 2 or 3 changes
		// nothing else and leaves the old texts in place.
		functionUnRead.setVisibility(View.GONE);

		if (text.length == STRING_LENGTH_MAX) {

			functionEdit.setVisibility(View.VISIBLE);
			functionTop.setText(text[0]);
			functionEdit.setText(text[1]);
			functionBottom.setText(text[2]);

		} else if (text.length == STRING_LENGTH) {
			functionEdit.setVisibility(View.GONE);

			functionTop.setText(text[0]);
			functionBottom.setText(text[1]);
		}
	}

	/**
	 * 功能：popWindow不为空则隐藏，否则初始化
	 */
	public void getPopupWindow() {
		// Dismisses an existing window but keeps it for reuse. A new inflate happens only when the
		// field is null, either at construction or after resetPopWindow.
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
			return;
		}
	}

	/**
	 * 功能：显示popWindow，相对于parent上面显示
	 * 
	 * @param parent
	 */
	public void showPopWindow(View parent) {
		getPopupWindow();
		// Example: an anchor at screen y 800 and a measured popup height of 300 give y 500, so the
		// popup's bottom edge sits on the anchor's top edge. x is the anchor's left edge.
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popupWindowView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
				location[1] - popupWindowView.getMeasuredHeight());
	}

	/**
	 * 功能：显示popWindow，相对于parent下面显示
	 * 
	 * @param parent
	 */
	public void showPopWindowDown(View parent) {

		getPopupWindow();

		// The anchor must be a Button or the cast throws. The length of its trimmed label picks
		// the horizontal offset.
		Button button = (Button) parent;
		String str = button.getText().toString().trim();
		// For a three-character label, the offset is half the difference between the window's
		// configured width and the button's width, using integer division. Any other length uses
		// half the window's width alone.
		if (str.length() == 3) {
			AppLog.e("showPopWindowDown", "dfffff222");
			popupWindow.showAsDropDown(parent,
					(popupWindow.getWidth() - parent.getWidth())
							/ AVERAGE, 0);
		} else {
			popupWindow.showAsDropDown(parent, popupWindow.getWidth() / 2, 0);
		}

	}

	/**
	 * 功能：如果popWindow不为空且显示，则将其设置为空
	 */
	public void resetPopWindow() {
		// Only a showing window is dropped; a hidden one is kept. After a drop, the next show
		// inflates new buttons, so texts, backgrounds and listeners must be set again.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 功能：当前popupWindow隐藏
	 */
	public void dismissPopWindow() {
		// Throws if called after resetPopWindow has nulled the field and before a show method has
		// recreated it.
		popupWindow.dismiss();
	}

	/**
	 * 功能：设置按钮的监听器
	 * 
	 * @param id
	 */
	public void setOnClickListener(int id) {
		// MESSAGE_FUNCTION wires all four buttons. MESSAGE_SEND_METHOD skips the unread button,
		// which therefore keeps its previous listener. Other ids do nothing.
		switch (id) {
		case MESSAGE_FUNCTION:

			functionTop.setOnClickListener(functionListener);
			functionUnRead.setOnClickListener(functionListener);
			functionEdit.setOnClickListener(functionListener);
			functionBottom.setOnClickListener(functionListener);

			break;

		case MESSAGE_SEND_METHOD:

			functionTop.setOnClickListener(messageSendMethodListener);
			functionEdit.setOnClickListener(messageSendMethodListener);
			functionBottom.setOnClickListener(messageSendMethodListener);

			break;
		}
	}

	/**
	 * 功能：设置功能按钮点击监听
	 * 
	 */
	class FunctionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.messge_function_top:

				sessionPresenter.showAllMessage(false);
				break;

			case R.id.messge_function_unread:
				sessionPresenter.showUnreadMessage();
				break;

			case R.id.messge_function_edit:
				sessionPresenter.performCommand(context, 4);
				break;

			case R.id.messge_function_bottom:
				sessionPresenter.editDialogs();
				break;
			}
		}
	}

	/**
	 * 功能：消息发送方式选择点击监听
	 */
	class MessageSendMethodListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			popupWindow.dismiss();
			// Handler codes: the top button sends 0, and the edit or bottom button sends 1 or 2
			// depending on its label.
			Message msg = new Message();
			switch (v.getId()) {

			case R.id.messge_function_top:
				msg.what = 0;
				handler.sendMessage(msg);
				ToastUtil.showShort(context
						.getString(R.string.warning_current_sendmethod_local));
				break;
			case R.id.messge_function_edit:
				// Both the edit and bottom buttons go through label matching, so the code sent
				// depends on the text shown, not on which button was tapped.
				functionEditClick(button, handler, msg);
				break;
			case R.id.messge_function_bottom:
				functionBottomClick(button, handler, msg);
				break;
			}
		}
	}

	/**
	 * 功能：发送方式选择点击处理
	 * 
	 * @param button
	 *            Button
	 * @param handler
	 *            Handler
	 * @param msg
	 *            Message
	 */
	public void functionEditClick(Button button, Handler handler, Message msg) {
		// Compares the label with two string resources. If neither matches, msg.what keeps its
		// default of 0 and the message is still sent, with no toast.
		if (button.getText().toString()
				.equals(context.getString(R.string.message_sendmethod_message))) {
			msg.what = 1;
			ToastUtil
					.showShort(context
							.getString(R.string.warning_current_sendmethod_message));
		} else if (button.getText()
				.toString()
				.equals(context.getString(R.string.message_sendmethod_news))) {
			msg.what = 2;
			ToastUtil.showShort(context
					.getString(R.string.warning_current_sendmethod_news));
		}
		handler.sendMessage(msg);
	}

	/**
	 * 功能：发送方式选择点击处理
	 * 
	 * @param button
	 *            Button
	 * @param handler
	 *            Handler
	 * @param msg
	 *            Message
	 */
	public void functionBottomClick(Button button, Handler handler, Message msg) {
		// Same rule as functionEditClick: the label decides between codes 1 and 2, and an
		// unmatched label sends 0 with no toast.
		if (button.getText().toString()
				.equals(context.getString(R.string.message_sendmethod_message))) {
			msg.what = 1;
			ToastUtil
					.showShort(context
							.getString(R.string.warning_current_sendmethod_message));
		} else if (button.getText()
				.toString()
				.equals(context.getString(R.string.message_sendmethod_news))) {
			msg.what = 2;
			ToastUtil.showShort(context
					.getString(R.string.warning_current_sendmethod_news));
		}
		handler.sendMessage(msg);
	}

}
