/*
 * Linear layout that takes the gesture from its children once the finger moves vertically more
 * than 10 px from where it went down.
 */
package com.jh.freesms.setting.customdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PanelContentLinearLayout extends LinearLayout {
    /**
     * Y of the last ACTION_DOWN, in this view's coordinates. Example: down at 100 and a move to
     * 111 gives 11 > 10, so the gesture is intercepted; a move to 110 is not.
     */
    private float y;


    public PanelContentLinearLayout(Context context) {
        super(context);
    }

    public PanelContentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // take over the gesture once it moves vertically by more than 10 px
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - y) > 10) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
