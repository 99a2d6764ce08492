package com.jh.freesms.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的列表
 * 第一行固定是刷新提示头，列表数据从 position 1 开始
 */
public class RefreshListView extends ListView
{
    /** 拖动距离与头部移动距离的比例 */
    private static final int RATIO = 2;

    private static final int DONE = 0;

    private static final int PULL_TO_REFRESH = 1;

    private static final int RELEASE_TO_REFRESH = 2;

    private static final int REFRESHING = 3;

    private LinearLayout headView;

    private ProgressBar headProgress;

    private TextView headTip;

    private int headHeight;

    private int state = DONE;

    private boolean isRecorded;

    private int startY;

    private OnRefreshListener refreshListener;

    public RefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);

        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.HORIZONTAL);
        headView.setGravity(Gravity.CENTER);

        headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headProgress.setVisibility(View.GONE);
        headView.addView(headProgress);

        headTip = new TextView(context);
        headTip.setPadding(padding, padding, padding, padding);
        headTip.setText("下拉刷新");
        headView.addView(headTip);

        // 计算头部高度后隐藏
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);
    }

    /**
     * 设置下拉刷新事件，未设置时下拉不刷新
     */
    public void setonRefreshListener(OnRefreshListener refreshListener)
    {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新完成，收起头部
     */
    public void onRefreshComplete()
    {
        state = DONE;
        isRecorded = false;
        changeHeaderView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (refreshListener != null)
        {
            int y = (int) ev.getY();
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (getFirstVisiblePosition() == 0 && !isRecorded)
                    {
                        isRecorded = true;
                        startY = y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getFirstVisiblePosition() == 0 && !isRecorded)
                    {
                        isRecorded = true;
                        startY = y;
                    }
                    if (isRecorded && state != REFRESHING)
                    {
                        int distance = (y - startY) / RATIO;
                        if (distance <= 0)
                        {
                            if (state != DONE)
                            {
                                state = DONE;
                                changeHeaderView();
                            }
                        }
                        else
                        {
                            setSelection(0);
                            int newState = distance >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                            if (newState != state)
                            {
                                state = newState;
                                changeHeaderView();
                            }
                            headView.setPadding(0, distance - headHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (state == RELEASE_TO_REFRESH)
                    {
                        state = REFRESHING;
                        changeHeaderView();
                        refreshListener.onRefresh();
                    }
                    else if (state == PULL_TO_REFRESH)
                    {
                        state = DONE;
                        changeHeaderView();
                    }
                    isRecorded = false;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 按当前状态显示头部
     */
    private void changeHeaderView()
    {
        switch (state)
        {
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTip.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headTip.setText("松开刷新");
                break;
            case REFRESHING:
                headProgress.setVisibility(View.VISIBLE);
                headTip.setText("正在刷新...");
                headView.setPadding(0, 0, 0, 0);
                break;
            default:
                headProgress.setVisibility(View.GONE);
                headTip.setText("下拉刷新");
                headView.setPadding(0, -headHeight, 0, 0);
                break;
        }
    }

    public interface OnRefreshListener
    {
        void onRefresh();
    }
}
