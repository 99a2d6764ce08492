/*
 * A clickable about-screen row that opens a personal-experience screen. The row is built from the
 * shared item layout, setResourcesContent copies the base view's title and image into it, and the
 * public onClickListener, once attached by the caller, launches whatever activity class
 * setStartClass received.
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

import com.jh.common.about.activity.PersonalExperienceAcitvity;
import com.jh.common.test.R;

/**
 * @Description 个人体验入口的控件
 */
public class PersonalExperienceView extends CommonView {
	private TextView aboutName;
	private ImageView rightImageView;
	/**
	 * Stays null until setStartClass runs, and clicks are ignored while it is null.
	 */
	private Class personalClass;

	public PersonalExperienceView(Context context) {
		super(context);
		initView();
	}

	public PersonalExperienceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PersonalExperienceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Only PersonalExperienceAcitvity or its subclasses are accepted, so a subclass can supply its
	 * own screen.
	 */
	public <T extends PersonalExperienceAcitvity> void setStartClass(
			Class<T> pClass) {
		this.personalClass = pClass;
	}

	public void initView() {
		LayoutInflater cater = LayoutInflater.from(getContexts());
		View mVew = cater.inflate(R.layout.common_about_layout_child_items,
				this, true);
		// Since inflate attaches to this view and returns it, these params size the row itself:
		// full width, height wrapped to content.
		mVew.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		aboutName = (TextView) mVew.findViewById(R.id.textview_about_name);
		rightImageView = (ImageView) mVew.findViewById(R.id.iamgeview_jiantou);
	}

	/**
	 * An image id of 0 or a null title skips that update.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			rightImageView.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			aboutName.setText(getTitles());
		}
	}

	/**
	 * 设置文字大小
	 * 
	 * @param textsize
	 * */
	public void setTextSize(float textsize) {
		aboutName.setTextSize(textsize);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param selectColor
	 */
	public void setTextColor(int selectColor) {
		aboutName.setTextColor(selectColor);
	}

	public OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (personalClass != null) {
				// An explicit intent naming the stored class, launched from the view's context.
				Intent intent = new Intent(getContexts(), personalClass);
				getContexts().startActivity(intent);
			}
		}
	};
}
