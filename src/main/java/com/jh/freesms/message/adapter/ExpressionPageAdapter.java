package com.jh.freesms.message.adapter;

import android.view.View;
import android.widget.GridView;

import com.jh.common.app.adapter.BaseViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页卡的适配器，每页是一个表情GridView
 */
public class ExpressionPageAdapter extends BaseViewPager {

	public ExpressionPageAdapter(List<GridView> gridViews) {
		super(new ArrayList<View>(gridViews));
	}
}
