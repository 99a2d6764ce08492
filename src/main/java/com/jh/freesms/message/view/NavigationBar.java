/*
 * Wraps an activity's title bar, which has a left button, a title button, a right button and three
 * middle indicators. All six views are looked up once in the constructor and are then shown,
 * hidden or restyled through setters. Callers pass one of the integer type codes below to pick
 * each button's background. The setNavigationBar overloads set the left button, the right button
 * and the title in that order, then the indicators.
 */
package com.jh.freesms.message.view;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.freesms.activity.R;

public class NavigationBar {

	/**
	 * Type codes for setLeftBarButton and setRightBarButton. Codes 0 to 5 pick a background
	 * drawable on either side. Code 6 hides the left button or clears the right background. Only
	 * the right button acts on 7 and 8.
	 */
	public static final int NAVI_BAR_BTN_BACK = 0;
	public static final int NAVI_BAR_BTN_DELETE = 1;
	public static final int NAVI_BAR_BTN_FUN = 2;
	public static final int NAVI_BAR_BTN_SETTING = 3;
	public static final int NAVI_BAR_BTN_TEMPLATE = 4;
	public static final int NAVI_BAR_BTN_SELECT = 5;
	public static final int NAVI_BAR_BTN_NULL = 6;
	public static final int NAVI_BAR_BTN_SETTING_LOCAL = 7;
	public static final int NAVI_BAR_BTN_SETTING_SMS = 8;

	/**
	 * 导航条上三个控件（2个按钮和1个标签）按照从左到右的顺序
	 */
	private Button leftNavigationBarBtn = null;
	private Button titleOfNavigation = null;
	private Button rightNavigationBarBtn = null;

	/**
	 * 导航条中间位置 提示在线不在线的图片
	 */
	private ImageView onlineNavigationIndicate = null;
	/**
	 * 提示当前发送渠道的图片
	 */
	private ImageView actionNavigationIndicate = null;
	/**
	 * 导航条中间位置 提示正在编写短信的图片
	 */
	private TextView textingNavigationIndicate = null;
	/**
	 * Activity context
	 */
	private Activity activity;

	public Button getTitleOfNavigation() {
		return titleOfNavigation;
	}

	public Button getRightNavigationBarBtn() {
		return rightNavigationBarBtn;
	}

	/**
	 * Reads the right button's current label. After setRightBarButton this is empty unless the
	 * type was NAVI_BAR_BTN_FUN, which sets the OK string.
	 */
	public String getRightNavigationBarText() {
		return rightNavigationBarBtn.getText().toString();
	}
	
	/**
	 * 设置右按钮文字
	 * @param text
	 */
	public void setRightNavigationBarBtn(String text) {
		// Call this after setRightBarButton or setNavigationBar, because both clear the right
		// button's text and would erase a label set earlier.
		rightNavigationBarBtn.setText(text);
	}
	
	/**
	 * 设置右按钮是否显示
	 * @param isvisible true:显示，false：不显示
	 */
	public void setRightNavigationBarBtn(boolean isvisible) {
		// GONE frees the button's layout space. setRightBarButton never changes visibility, so a
		// button hidden here stays hidden until this is called with true.
		if(isvisible){
			rightNavigationBarBtn.setVisibility(Button.VISIBLE);
		} else {
			rightNavigationBarBtn.setVisibility(Button.GONE);
		}
	}

	/**
	 * The activity's content view must already contain all six ids. findViewById returns null for
	 * a missing one, and any later setter using that view would throw a NullPointerException.
	 */
	public NavigationBar(Activity parent) {
		this.activity = parent;
		textingNavigationIndicate = (TextView) parent.findViewById(R.id.textingNavigationIndicate);
		leftNavigationBarBtn = (Button) parent.findViewById(R.id.leftNavigationBarBtn);
		titleOfNavigation = (Button) parent.findViewById(R.id.titleOfNavigation);
		rightNavigationBarBtn = (Button) parent.findViewById(R.id.rightNavigationBarBtn);
		onlineNavigationIndicate = (ImageView) parent.findViewById(R.id.onlineNavigationIndicate);
		actionNavigationIndicate = (ImageView) parent.findViewById(R.id.actionNavigationIndicate);
	}

	/**
	 * 自定义导航栏
	 * @param lbtnType
	 * @param rbtnType
	 * @param caption
	 */
	public void setNavigationBar(int lbtnType, int rbtnType, int caption) {
		// Resolves caption as a string resource id through the activity. Both middle indicators
		// are hidden, and the action indicator keeps its current state.
		setLeftBarButton(lbtnType);
		setRightBarButton(rbtnType);
		setTitleOfNavigation(activity.getString(caption));
		setMiddleBarIndicatorOnline(false);
		setMiddleBarIndicatorTexting(false);
	}
	public void setTitleOfNavigation(String caption) {
		titleOfNavigation.setText(caption);
	}
	/**
	 * 自定义导航栏
	 * 
	 * @param lbtnType
	 * @param rbtnType
	 * @param caption
	 */
	public void setNavigationBar(int lbtnType, int rbtnType, String caption) {
		setLeftBarButton(lbtnType);
		setRightBarButton(rbtnType);
		setTitleOfNavigation(caption);
		setMiddleBarIndicatorOnline(false);
		setMiddleBarIndicatorTexting(false);
	}

	/**
	 * 自定义导航栏
	 * @param lbtnType
	 * @param rbtnType
	 * @param caption
	 * @param isOnline
	 * @param isTexting
	 */
	public void setNavigationBar(int lbtnType, int rbtnType, String caption, boolean isOnline, boolean isTexting) {
		setLeftBarButton(lbtnType);
		setRightBarButton(rbtnType);
		setTitleOfNavigation(caption);
		setMiddleBarIndicatorOnline(isOnline);
		setMiddleBarIndicatorTexting(isTexting);
	}
	
	/**
	 * 自定义导航栏
	 * @param lbtnType
	 * @param rbtnType
	 * @param caption
	 * @param isOnline
	 * @param isTexting
	 * @param isSession
	 */
	public void setNavigationBar(int lbtnType, int rbtnType, String caption, boolean isOnline, boolean isTexting,boolean isSession) {
		// The only overload that also sets the action indicator, so it defines the state of all
		// six views.
		setLeftBarButton(lbtnType);
		setRightBarButton(rbtnType);
		setTitleOfNavigation(caption);
		setMiddleBarIndicatorOnline(isOnline);
		setMiddleBarIndicatorTexting(isTexting);
		setActionMiddleBarIndicator(isSession);
	}

	/**
	 * 设置导航条上左面按钮的上按钮图标
	 * 
	 * @param type
	 */
	public void setLeftBarButton(int type) {
		// The text is cleared for every type. A code with no branch, such as 7 or 8, leaves
		// visibility and background as they were.
		leftNavigationBarBtn.setText("");
		if (type == NAVI_BAR_BTN_BACK) {
			leftNavigationBarBtn.setVisibility(Button.VISIBLE);
			leftNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_back);
		} else if (type == NAVI_BAR_BTN_DELETE) {
			leftNavigationBarBtn.setVisibility(Button.VISIBLE);
			leftNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_delete);
		} else if (type == NAVI_BAR_BTN_FUN) {
			leftNavigationBarBtn.setVisibility(Button.VISIBLE);
			leftNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_fun);
		} else if (type == NAVI_BAR_BTN_SETTING) {
			leftNavigationBarBtn.setVisibility(Button.VISIBLE);
			leftNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_setting);
		} else if (type == NAVI_BAR_BTN_TEMPLATE) {
			leftNavigationBarBtn.setVisibility(Button.VISIBLE);
			leftNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_template);
		} else if (type == NAVI_BAR_BTN_SELECT) {
			leftNavigationBarBtn.setVisibility(Button.VISIBLE);
			leftNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_select);
		} else if (type == NAVI_BAR_BTN_NULL) {
			// Codes 0 to 5 make the button visible again, so switching from NULL back to BACK
			// restores it.
			leftNavigationBarBtn.setVisibility(Button.GONE);
		}
	}

	/**
	 * @param type
	 *            设置导航条上右面按钮的图标
	 */
	public void setRightBarButton(int type) {
		// The text is cleared first so that only the FUN branch ends with a label. A code outside
		// 0 to 8 keeps the old background and only removes the text.
		rightNavigationBarBtn.setText("");
		if (type == NAVI_BAR_BTN_BACK) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_back);
		} else if (type == NAVI_BAR_BTN_DELETE) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_delete);
		} else if (type == NAVI_BAR_BTN_FUN) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_fun);
			rightNavigationBarBtn.setText(R.string.message_navi_bar_btn_ok);
		} else if (type == NAVI_BAR_BTN_SETTING) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_setting);
		} else if (type == NAVI_BAR_BTN_TEMPLATE) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_template);
		} else if (type == NAVI_BAR_BTN_SELECT) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_select);
		}else if (type == NAVI_BAR_BTN_NULL) {
			// A resource id of 0 removes the background instead of loading a drawable. Unlike the
			// left side, the right button stays visible.
			rightNavigationBarBtn.setBackgroundResource(0);
		} else if (type == NAVI_BAR_BTN_SETTING_LOCAL) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_setting_local);
		} else if (type == NAVI_BAR_BTN_SETTING_SMS) {
			rightNavigationBarBtn.setBackgroundResource(R.drawable.pub_nav_bar_btn_setting_sms);
		}
	}

	/**
	 * 设置导航条上中间位置的图片，是否提示当前在线
	 * 
	 * @param isOnline
	 */
	public void setMiddleBarIndicatorOnline(boolean isOnline) {
		// Each indicator setter maps true to VISIBLE and false to GONE, so a hidden indicator
		// takes no room in the bar.
		if (isOnline) {
			onlineNavigationIndicate.setVisibility(ImageView.VISIBLE);
		} else {
			onlineNavigationIndicate.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * 设置导航条上中间位置的图片，是否提示正在编辑短信
	 * 
	 * @param isTexting
	 */
	public void setMiddleBarIndicatorTexting(boolean isTexting) {
		if (isTexting) {
			textingNavigationIndicate.setVisibility(TextView.VISIBLE);
		} else {
			textingNavigationIndicate.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 * 设置当前发送渠道
	 * @param isSession
	 */
	public void setActionMiddleBarIndicator(boolean isSession){
		if(isSession){
			actionNavigationIndicate.setVisibility(ImageView.VISIBLE);
		}else{
			actionNavigationIndicate.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Same text as getTitleOfNavigation().getText(). After the int overload of setNavigationBar,
	 * this is the resolved resource string.
	 */
	public String getTitleNavigationText() {
		String title = titleOfNavigation.getText().toString();
		return title;
	}
}
