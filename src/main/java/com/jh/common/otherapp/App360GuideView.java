/*
 * Wraps an App360ShowView inflated from app360guidelayout and forwards calls to it. checkShowView
 * hides that view and unchecks its box when showView reports false. checkDownLoadApp then starts a
 * download only if that box is still checked.
 */
package com.jh.common.otherapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jh.common.test.R;

/**
 * 
 * 功能描述: 提示下载questsafe的视图
 * App360GuideView.java
 */

public class App360GuideView extends RelativeLayout {

	private View layout;
	private LayoutInflater inflater;

	private App360ShowView showview;

	public App360GuideView(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.initView();
	}

	public App360GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = LayoutInflater.from(context);
		this.initView();
	}

	public App360GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.inflater = LayoutInflater.from(context);
		this.initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Inflating with this as root and attach true returns this view itself, so the layout
		// params and later backgrounds apply to the guide view.
		this.layout = inflater.inflate(R.layout.app360guidelayout, this, true);
		this.layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		showview = (App360ShowView) layout.findViewById(R.id.app360guideview);
	}
	
	/**
	 * 设置背景
	 * @param resid
	 */
	public void setBackGround(int resid){
		this.layout.setBackgroundResource(resid);
	}

	/**
	 * 判断是否应该显示
	 */
	public void checkShowView(){
		// Unchecking as well as hiding means a later checkDownLoadApp does nothing, because
		// checkDownLoad requires a checked box.
		if(!this.showview.showView()){
			this.showview.setVisibility(View.GONE);
			this.showview.changeCheckBoxStatus(false);
		}
	}

	/**
	 * 下载questsafe
	 */
	public void checkDownLoadApp(){
		this.showview.checkDownLoad();
	}

}
