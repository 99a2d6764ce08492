package com.jh.freesms.message.listener;

import com.jh.freesms.message.ui.view.WheelView;

/**
 * 滚动控件改变监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 当前的Item改变时
	 * 
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
