/*
 * This is an about-screen row for the disclaimer entry that inflates its own layout. Its text
 * starts from a string resource at 18sp, and it opens a configured DisclaimerActivity subclass
 * when its public listener fires. The host sets the target with setStartClass, can replace the
 * title and background through CommonView followed by setResourcesContent, and must attach
 * onClickListener itself.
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

/**
 * 免责说明的控件
 * */
public class DisclaimerView extends CommonView {

	/**
	 * This stays null until setStartClass is called, and until then a click starts nothing.
	 */
	private Class<?> disclaimerClass;
	private View view;
	private TextView disclaimer;

	public DisclaimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DisclaimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DisclaimerView(Context context) {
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
		view = inflate.inflate(R.layout.common_about_dis_layout_items, this, true);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		disclaimer = (TextView) view.findViewById(R.id.common_about_textview_disclar);
		// This resource text remains unless setResourcesContent later finds a non-null title.
		String title = getResources().getString(R.string.common_about_version_content);
		disclaimer.setText(title);
		// The float overload of setTextSize uses scaled-pixel units, so this default is 18sp until
		// setTextSize is called again.
		disclaimer.setTextSize(18F);
	}

	public void setBackGroupColor(int backgroupColor) {
		if (view != null) {
			view.setBackgroundColor(backgroupColor);
		}
	}

	public void setTextSize(float textsize) {
		disclaimer.setTextSize(textsize);
	}

	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			// A non-zero id is set as the background resource of the whole row.
			setBackgroundResource(getDrawIds());
		}
		if (getTitles() != null) {
			disclaimer.setText(getTitles());
		}
	}

	public void setTextColor(int selectColor) {
		disclaimer.setTextColor(selectColor);
	}

	public OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			// Without a target class the click is ignored; otherwise the activity starts from the
			// construction Context.
			if (disclaimerClass != null) {
				Intent intent = new Intent(getContexts(), disclaimerClass);
				getContexts().startActivity(intent);
			}
		}
	};

}
