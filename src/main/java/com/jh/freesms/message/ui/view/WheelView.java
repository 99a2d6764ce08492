package com.jh.freesms.message.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jh.freesms.message.adapter.WheelAdapter;
import com.jh.freesms.message.listener.OnWheelChangedListener;
import com.jh.freesms.message.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * 上下拖动或快速滑动选择一项，停止后自动对齐到中间一行
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小 (dip) */
	private static final int TEXT_SIZE = 20;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	private TextPaint itemPaint;
	private TextPaint valuePaint;
	private Paint linePaint;
	private int itemHeight;

	// 滚动
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private int scrollingOffset;
	private boolean isScrolling;
	private boolean isJustifying;
	private Handler animationHandler = new Handler();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(TEXT_SIZE * density);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		valuePaint.setTextSize(TEXT_SIZE * density);
		valuePaint.setColor(Color.BLACK);
		linePaint = new Paint();
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (TEXT_SIZE * density * 2);

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据，当前项超出新数据范围时移到最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * 中间一行右侧显示的单位，如 "年"
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		if (maxLength <= 0) {
			maxLength = 2;
		}
		int width = (int) Math.ceil(itemPaint.measureText("0") * (maxLength + 1));
		if (label != null) {
			width += (int) Math.ceil(valuePaint.measureText(label));
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int labelWidth = label == null ? 0 : (int) valuePaint.measureText(label);
		int textCenterX = (width - labelWidth) / 2;
		int centerY = getHeight() / 2;
		float textOffset = -(itemPaint.ascent() + itemPaint.descent()) / 2;

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + textOffset;
			if (i == 0 && Math.abs(scrollingOffset) < itemHeight / 2) {
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, textCenterX, y, valuePaint);
			} else {
				canvas.drawText(text, textCenterX, y, itemPaint);
			}
		}

		// 选中行的上下两条线和单位
		int top = centerY - itemHeight / 2;
		int bottom = centerY + itemHeight / 2;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);
		if (label != null) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, width - labelWidth - getPaddingRight(), centerY + textOffset, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 按像素滚动，滚过一整行时换到相邻项
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - rows * itemHeight;
		if (!cyclic) {
			// 到头或到尾时不能再拖
			if (currentItem == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
			} else if (currentItem == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
			}
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 滚到离中间最近的一项
	 */
	private void justify() {
		int offset = scrollingOffset;
		if (offset > itemHeight / 2) {
			offset = offset - itemHeight;
		} else if (offset < -itemHeight / 2) {
			offset = offset + itemHeight;
		}
		if (offset != 0) {
			lastScrollY = 0;
			isJustifying = true;
			scroller.forceFinished(true);
			scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
			animationHandler.post(animationRunnable);
		} else {
			isJustifying = false;
			finishScrolling();
		}
	}

	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
				// 不循环时滚到头或尾就停下
				int count = getItemsCount();
				if (!cyclic && scrollingOffset == 0
						&& ((currentItem == 0 && delta > 0) || (currentItem == count - 1 && delta < 0))) {
					scroller.forceFinished(true);
					more = false;
				}
			}
			if (more && !scroller.isFinished()) {
				animationHandler.post(this);
			} else if (!isJustifying) {
				justify();
			} else {
				isJustifying = false;
				finishScrolling();
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrolling) {
				scroller.forceFinished(true);
				animationHandler.removeCallbacks(animationRunnable);
				isJustifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			int max = itemHeight * Math.max(getItemsCount(), 1);
			scroller.forceFinished(true);
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
			animationHandler.post(animationRunnable);
			return true;
		}
	};
}
