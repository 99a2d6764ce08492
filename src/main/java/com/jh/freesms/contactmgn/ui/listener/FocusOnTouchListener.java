/*
 * A single shared touch listener that records which edit field was touched last. On every event it
 * copies three tags from the view into fields that other code reads through the getters. On a
 * press it opens the autocomplete dropdown and adds the view to a set of touched fields, which
 * clear empties. It returns false, so normal touch handling such as focusing still runs.
 */
package com.jh.freesms.contactmgn.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AutoCompleteTextView;

import com.jh.freesms.activity.R;

import java.util.HashSet;
import java.util.Set;

public class FocusOnTouchListener implements OnTouchListener {
	//记录当前焦点位置
	private int curFoucsPosition = -1 ;
	private int autoPosition;
	private boolean startOrEnd;
	private int pageIndex;
	//记录被触摸过的输入框
	private Set<AutoCompleteTextView> autoTextView = new HashSet<AutoCompleteTextView>();
	
    private static FocusOnTouchListener onTouchListener = new FocusOnTouchListener();

    private FocusOnTouchListener(){
    }

    public static FocusOnTouchListener getInstance(){
    	return onTouchListener;
    }

    
    
	public int getAutoPosition() {
		return autoPosition;
	}
	public int getCurFoucsPosition() {
		return curFoucsPosition;
	}

	public boolean isStartOrEnd() {
		return startOrEnd;
	}
	public Set<AutoCompleteTextView> getAutoTextView() {
		return autoTextView;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) v;
		// Each view must carry all three tags as non-null Integer, Boolean and Integer values, or
		// the unboxing casts throw.
		int position = (Integer)v.getTag(R.id.cur_foucs_position);
		boolean curPostion = (Boolean)v.getTag(R.id.cur_foucs_position_per_por);
		int pageIndex = (Integer)v.getTag(R.id.editText_view_position_page);
		// Overwritten on every touch event, not only on press.
		curFoucsPosition = position;
		startOrEnd = curPostion;
		this.pageIndex = pageIndex;
		if(event.getAction() == MotionEvent.ACTION_DOWN){//记录当前焦点位置
			if(!autoCompleteTextView.isPopupShowing())//判断是否显示自动关联窗口
			{
				autoCompleteTextView.showDropDown();
			}
			// The HashSet keeps one entry per view, however often it is touched.
			autoTextView.add(autoCompleteTextView);//记录当前的焦点

		}
		return false;
	}

	//清空记录的输入框
	public void clear(){
		if(autoTextView!=null){
			autoTextView.clear();
		}
	}
}
