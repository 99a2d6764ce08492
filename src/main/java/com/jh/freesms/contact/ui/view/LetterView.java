package com.jh.freesms.contact.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.util.PinYin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表右侧的字母索引：最上面的"?"回到列表顶部，下面是 A-Z 和 #
 */
public class LetterView extends View {

	/** 回到列表顶部的符号 */
	private static final String SEARCH_STRING = "?";

	private static final String[] LETTERS = { SEARCH_STRING, "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/** 字母对应列表中第一个联系人的位置，对象不变，刷新时只更新内容 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	private List<ContactShowEntity> items = new ArrayList<ContactShowEntity>();

	/** 列表开头不参与字母索引的条目数（关注的联系人） */
	private int offset;

	private int choose = -1;

	private Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/** 列表中是否有该字母的联系人，"?"总是有 */
	public boolean hasAlpha(String s) {
		return isSearchString(s) || alphaIndexer.containsKey(s);
	}

	/** 是否是回到顶部的符号 */
	public boolean isSearchString(String s) {
		return SEARCH_STRING.equals(s);
	}

	/** 该字母的第一个联系人在列表中的位置，没有时返回 -1 */
	public int getAlphaPosition(String s) {
		Integer position = alphaIndexer.get(s);
		return position != null ? position.intValue() : -1;
	}

	/** 恢复未触摸时的背景 */
	public void setLetterViewBackGroup() {
		choose = -1;
		setBackgroundColor(Color.TRANSPARENT);
		invalidate();
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<ContactShowEntity> items) {
		this.items = items != null ? items : new ArrayList<ContactShowEntity>();
	}

	/** 按当前的联系人重新计算字母索引 */
	public void refreshAlpha() {
		alphaIndexer.clear();
		for (int i = offset; i < items.size(); i++) {
			ContactShowEntity contact = items.get(i);
			if (contact != null) {
				String alpha = PinYin.getAlphaFromPinYin(contact.getPinYinName());
				if (!alphaIndexer.containsKey(alpha)) {
					alphaIndexer.put(alpha, i);
				}
			}
		}
		invalidate();
	}

	public HashMap<String, Integer> getAlphaIndexer() {
		return alphaIndexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
			if (i == choose) {
				paint.setColor(Color.BLUE);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else if (hasAlpha(LETTERS[i])) {
				paint.setColor(Color.DKGRAY);
			} else {
				paint.setColor(Color.LTGRAY);
			}
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		if (height == 0) {
			return false;
		}
		int index = (int) (event.getY() / height * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x40000000);
			if (index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener
							.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setLetterViewBackGroup();
			return true;
		default:
			return true;
		}
	}
}
