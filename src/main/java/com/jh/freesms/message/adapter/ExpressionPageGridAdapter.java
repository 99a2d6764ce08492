package com.jh.freesms.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.freesms.message.entity.ExpressionInfo;

import java.util.List;

/**
 * 一页表情的适配器，最后一个是删除
 */
public class ExpressionPageGridAdapter extends BaseAdapter {
	/** 表情图标大小 (dip) */
	private static final int ICON_SIZE = 40;
	private Context context;
	private List<ExpressionInfo> expressionInfos;
	private int iconSize;

	public ExpressionPageGridAdapter(Context context, List<ExpressionInfo> expressionInfos) {
		this.context = context;
		this.expressionInfos = expressionInfos;
		iconSize = (int) (ICON_SIZE * context.getResources().getDisplayMetrics().density);
	}

	public int getCount() {
		return expressionInfos == null ? 0 : expressionInfos.size();
	}

	public Object getItem(int position) {
		return expressionInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		ExpressionInfo info = expressionInfos.get(position);
		imageView.setImageResource(info.getImageResId());
		imageView.setContentDescription(info.getImageName());
		return imageView;
	}
}
