/*
 * A clickable about-screen row that opens the QR code scanning screen. It inflates the shared item
 * layout, setResourcesContent fills in the title and image from the base view, and the public
 * onClickListener, once attached, always starts QRCodeActivity.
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

import com.jh.common.about.activity.QRCodeActivity;
import com.jh.common.test.R;

/**
 * @Description 扫一扫将类继承CommonView
 */
public class QRCodeView extends CommonView {
	private TextView textview_about_name;
	private ImageView iamgeview_arrow;
	/**
	 * Used by the click listener to build and start the intent; initView reassigns it after the
	 * constructors set it.
	 */
	private Context context;

	public QRCodeView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public void initView() {
		// Replaces the constructor argument with the base view's context, so inflation and the
		// later click both use getContexts().
		context = getContexts();
		LayoutInflater contextLayoutInflater = LayoutInflater.from(context);
		View view = contextLayoutInflater.inflate(R.layout.common_about_layout_child_items, this, true);
		// The returned view is this row, since inflate attaches to this view, so the row fills the
		// width and wraps its height.
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textview_about_name = (TextView) view.findViewById(R.id.textview_about_name);
		iamgeview_arrow = (ImageView) view.findViewById(R.id.iamgeview_jiantou);
	}
	
	/**
	 * Leaves the arrow image when the id is 0 and the title when it is null.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			iamgeview_arrow.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			textview_about_name.setText(getTitles());
		}
	}
	
	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}

	public void setTextColor(int selectColor) {
		textview_about_name.setTextColor(selectColor);
	}

	/**
	 * 扫一扫事件的监听，在点击的时候调起扫一扫的Acitivity
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			// Unlike the other rows there is no null check: the target is fixed at compile time.
			Intent intent = new Intent();
			intent.setClass(context, QRCodeActivity.class);
			context.startActivity(intent);
		}
	};
}
