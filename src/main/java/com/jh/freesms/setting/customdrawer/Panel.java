package com.jh.freesms.setting.customdrawer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.activity.SessionListActivity;
import com.jh.freesms.message.activity.SessionListView;

/**
 * 主界面顶部的抽屉菜单
 * 布局中第一个子View是菜单内容，最后一个子View是把手(标题栏)。
 * 打开时显示菜单内容，关闭时只显示把手。
 */
public class Panel extends LinearLayout {

    private static final int DEFAULT_DURATION = 300;

    private View content;
    private View handle;
    /** 第一次打开菜单时的提示 */
    private TextView guideView;

    private boolean open;
    private boolean animating;
    private int duration = DEFAULT_DURATION;
    private Interpolator interpolator = new BounceInterpolator(EasingType.Type.OUT);
    private OnPanelListener panelListener;
    private Activity curItemActivity;

    private Handler handler = new Handler();
    private Runnable finishAnimation;

    private int touchSlop;
    private float downY;
    private boolean dragging;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (getChildCount() > 1) {
            handle = getChildAt(getChildCount() - 1);
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (open) {
                        setOpen(false, true);
                    } else if (panelListener != null) {
                        panelListener.onClickHandleView(Panel.this);
                    }
                }
            });
        }
        // 默认关闭
        if (content != null) {
            content.setVisibility(GONE);
        }
        open = false;
    }

    public void setOnPanelListener(OnPanelListener onPanelListener) {
        panelListener = onPanelListener;
    }

    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * 打开或关闭菜单
     * @param open true 显示菜单
     * @param animate 是否动画
     */
    public void setOpen(boolean open, boolean animate) {
        if (content == null) {
            return;
        }
        if (animating) {
            // 正在进行的动画直接结束
            handler.removeCallbacks(finishAnimation);
            finishAnimation.run();
        }
        if (this.open == open) {
            return;
        }
        if (!animate || getHeight() == 0 || duration <= 0) {
            applyState(open);
            return;
        }
        if (open) {
            content.setVisibility(VISIBLE);
            int contentHeight = measureContentHeight();
            startSlide(-contentHeight, 0, true);
        } else {
            startSlide(0, -content.getHeight(), false);
        }
    }

    private int measureContentHeight() {
        content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }

    private void startSlide(int fromY, int toY, final boolean toOpen) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animating = true;
        finishAnimation = new Runnable() {
            @Override
            public void run() {
                animating = false;
                clearAnimation();
                applyState(toOpen);
            }
        };
        startAnimation(animation);
        handler.postDelayed(finishAnimation, duration);
    }

    private void applyState(boolean toOpen) {
        boolean changed = open != toOpen;
        open = toOpen;
        content.setVisibility(toOpen ? VISIBLE : GONE);
        if (!toOpen) {
            setVisibleShow();
        }
        if (changed) {
            if (toOpen) {
                showGuideFirstTime();
                if (panelListener != null) {
                    panelListener.onPanelOpened(this);
                }
            } else if (panelListener != null) {
                panelListener.onPanelClosed(this);
            }
        }
    }

    /**
     * 第一次打开菜单时在菜单下方显示使用提示，点击后消失
     */
    private void showGuideFirstTime() {
        SharedPreferences settings = getContext().getSharedPreferences("Common", Context.MODE_PRIVATE);
        if (!settings.getBoolean("isFristUsePanel", true)) {
            return;
        }
        settings.edit().putBoolean("isFristUsePanel", false).commit();
        if (guideView == null) {
            guideView = new TextView(getContext());
            guideView.setText("点击菜单项进入相应功能，点击标题栏或向上拖动收起菜单");
            guideView.setTextColor(Color.WHITE);
            guideView.setBackgroundColor(0xCC000000);
            guideView.setGravity(Gravity.CENTER);
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            guideView.setPadding(padding, padding, padding, padding);
            guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibleShow();
                }
            });
            addView(guideView, indexOfChild(content) + 1,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        guideView.setVisibility(VISIBLE);
    }

    /**
     * @return 菜单的使用提示是否正在显示
     */
    public boolean isShowVisibleView() {
        return guideView != null && guideView.getVisibility() == VISIBLE;
    }

    /**
     * 隐藏菜单的使用提示
     */
    public void setVisibleShow() {
        if (guideView != null) {
            guideView.setVisibility(GONE);
        }
    }

    /**
     * 设置当前所在的界面，菜单中对应的项显示为选中
     */
    public void setCurItemActivity(Activity activity) {
        curItemActivity = activity;
        setCurMcontextState();
    }

    /**
     * 按当前所在的界面刷新菜单项的选中状态
     */
    public void setCurMcontextState() {
        int curId = 0;
        if (curItemActivity instanceof SessionListActivity || curItemActivity instanceof SessionListView) {
            curId = R.id.dialogueModel;
        } else if (curItemActivity instanceof ContactMainActivity) {
            curId = R.id.contactsCard;
        } else if (curItemActivity instanceof SelectContactActivity) {
            curId = R.id.personalMass;
        }
        int[] itemIds = { R.id.dialogueModel, R.id.contactsCard, R.id.personalMass, R.id.mainMore };
        for (int id : itemIds) {
            View item = findViewById(id);
            if (item != null) {
                item.setSelected(id == curId);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                if (dragging) {
                    // 向下拖打开，向上拖关闭
                    if (dy > 0 && !open) {
                        setOpen(true, true);
                    } else if (dy < 0 && open) {
                        setOpen(false, true);
                    }
                } else if (open) {
                    // 点击菜单的空白处关闭
                    setOpen(false, true);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnPanelListener {
        void onPanelOpened(Panel panel);

        void onPanelClosed(Panel panel);

        void onClickHandleView(Panel panel);
    }
}
