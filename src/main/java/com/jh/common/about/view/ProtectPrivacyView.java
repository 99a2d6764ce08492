/*
 * A clickable about-screen row that opens a privacy-protection screen. It inflates the shared item
 * layout; setResourcesContent sets the title and image kept by the base view, and the public
 * onClickListener, when attached, starts the activity class passed to setStartClass.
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

import com.jh.common.about.activity.ProtectPrivacyAcitivity;
import com.jh.common.test.R;

/**
 * @Description 保护隐私的描述
 */
public class ProtectPrivacyView extends CommonView {
	private TextView aboutName;
	private ImageView rightImageView;
	/**
	 * Null until setStartClass is called; clicks are ignored while it is unset.
	 */
	private Class privacyClass;
	
	public ProtectPrivacyView(Context context) {
		super(context);
		initView();
	}

	public ProtectPrivacyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ProtectPrivacyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * The type bound allows ProtectPrivacyAcitivity or any subclass as the target screen.
	 */
	public <T extends ProtectPrivacyAcitivity> void setStartClass(Class<T> pClass){
		this.privacyClass = pClass;
	}
	
	public void initView() {
		LayoutInflater cater = LayoutInflater.from(getContexts());
		View mVew = cater.inflate(R.layout.common_about_layout_child_items,this,true);
		// The inflated root returned here is this view, so the row takes full width and wraps its
		// height.
		mVew.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		aboutName = (TextView) mVew.findViewById(R.id.textview_about_name);
		rightImageView = (ImageView) mVew.findViewById(R.id.iamgeview_jiantou);
	}
	
	public void setTextSize(float textsize) {
		aboutName.setTextSize(textsize);
	}
	
	/**
	 * Skips the image when the id is 0 and the title when it is null.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			rightImageView.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			aboutName.setText(getTitles());
		}
	}

	public void setTextColor(int selectColor) {
		aboutName.setTextColor(selectColor);
	}

	public OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (privacyClass != null) {
				// An explicit intent for the stored class, started from the view's context.
				Intent intent = new Intent(getContexts(), privacyClass);
				getContexts().startActivity(intent);
			}
		}
	};
}
