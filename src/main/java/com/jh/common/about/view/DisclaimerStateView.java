/*
 * This is an about-screen row that inflates the shared child-item layout, shows a title and opens
 * a configured DisclaimerActivity subclass when its public listener fires. The host passes the
 * target through setStartClass, stores a title and drawable in CommonView and then calls
 * setResourcesContent, and attaches onClickListener itself. The stored drawable becomes this row's
 * background rather than an image inside it.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.about.activity.DisclaimerActivity;
import com.jh.common.test.R;

public class DisclaimerStateView extends CommonView {

	private TextView disclaimer;
	private View view;
	/**
	 * This stays null until setStartClass is called, and until then clicks do nothing.
	 */
	private Class disclaimerClass;

	public DisclaimerStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DisclaimerStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DisclaimerStateView(Context context) {
		super(context);
		initView();
	}

	public <T extends DisclaimerActivity> void setStartClass(Class<T> mClass) {
		disclaimerClass = mClass;
	}

	
	@Override
	public void initView() {
		LayoutInflater inflate = LayoutInflater.from(getContexts());
		// 动态加载当前布局文件
		view = inflate.inflate(R.layout.common_about_layout_child_items, this, true);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		disclaimer = (TextView) view.findViewById(R.id.textview_about_name);
	}

	public void setBackGroupColor(int backgroupColor) {
		// The view is assigned in initView during construction, so after construction this check
		// passes.
		if (view != null) {
			view.setBackgroundColor(backgroupColor);
		}
	}

	public void setTextSize(float textsize) {
		disclaimer.setTextSize(textsize);
	}

	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			// The id is applied as the background of the whole row, and the layout's image view is
			// left untouched.
			setBackgroundResource(getDrawIds());
		}
		if (getTitles() != null) {
			disclaimer.setText(getTitles());
		}
	}

	public OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (disclaimerClass != null) {
				// The activity is started from the Context captured at construction, not from the
				// clicked view's context.
				Intent intent = new Intent(getContexts(), disclaimerClass);
				getContexts().startActivity(intent);
			}
		}
	};

	public void setTextColor(int selectColor) {
		disclaimer.setTextColor(selectColor);
	}

}
