package com.jh.freesms.contact.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * tab标题的横向滚动条，长按拖动tab时不拦截触摸事件，让拖动交给 DragGridView 处理
 */
public class HorizontalDScrollView extends HorizontalScrollView {

	public HorizontalDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (DragGridView.isLongTouch) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (DragGridView.isLongTouch) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
