/*
 * This is an about-screen row that inflates the shared child-item layout with a title and an arrow
 * image, and opens a configured FeedBackActivity subclass when its public listener fires. The host
 * chooses the target with setStartClass, stores a title and icon id in CommonView, calls
 * setResourcesContent to apply them, and attaches onClickListener itself. The icon id replaces the
 * arrow image instead of the row background.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivity;
import com.jh.common.test.R;

/**
 * 反馈的控件
 * */
public class FeedBackView extends CommonView {

	private TextView aboutName;
	private ImageView rightImageView;
	/**
	 * This is a raw Class left null until setStartClass, and clicks do nothing while it is null.
	 */
	private Class backClass;

	public FeedBackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public FeedBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FeedBackView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The bound restricts targets to FeedBackActivity subclasses.
	 */
	public <T extends FeedBackActivity> void setStartClass(Class<T> mClass) {
		backClass = mClass;
	}

	@Override
	public void initView() {
		LayoutInflater inflate = LayoutInflater.from(getContexts());
		// 动态加载当前布局文件
		View childView = inflate.inflate(R.layout.common_about_layout_child_items, this, true);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		childView.setLayoutParams(params);
		aboutName = (TextView) childView.findViewById(R.id.textview_about_name);
		rightImageView = (ImageView) childView.findViewById(R.id.iamgeview_jiantou);
	}

	public void setTextSize(float textsize) {
		aboutName.setTextSize(textsize);
	}

	/**
	 * Call this after setting values in CommonView; an id of 0 keeps the layout's arrow image and
	 * a null title keeps its text.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			rightImageView.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			aboutName.setText(getTitles());
		}
	}

	public OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (backClass != null) {
				// The activity is started from the Context captured at construction, not from the
				// clicked view's context.
				Intent intent = new Intent(getContexts(), backClass);
				getContexts().startActivity(intent);
			}
		}
	};

	public void setTextColor(int selectColor) {
		aboutName.setTextColor(selectColor);
	}

}
