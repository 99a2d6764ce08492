/*
 * This is the abstract RelativeLayout base for the about-screen rows. It stores an icon resource
 * id, a title and the constructing Context, which subclasses read in initView and
 * setResourcesContent. There, an id of 0 and a null title both mean leave the layout as inflated.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class CommonView extends RelativeLayout {

	private int drawIds; //图标id
	
	private String titles; //显示的标题
	
	private Context contexts; //上下文
	
	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contexts = context;
	}

	public CommonView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		contexts = context;
	}

	public CommonView(Context context) {
		super(context);
		contexts = context;
	}

	public Context getContexts() {
		return contexts;
	}

	public void setContexts(Context contexts) {
		this.contexts = contexts;
	}

	public int getDrawIds() {
		return drawIds;
	}

	public void setDrawIds(int drawIds) {
		this.drawIds = drawIds;
	}

	public String getTitles() {
		return titles;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}

	/**
	 * No constructor in this class calls this; each subclass constructor must call it to inflate
	 * its layout.
	 */
	public abstract void initView();

}
