package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.ui.view.DragGridView;
import com.jh.freesms.contact.ui.view.SelectContactView;

import java.util.List;

/**
 * 选择联系人界面顶部可拖动排序的tab标题，
 * 图标、名称和对应的页面三个列表由 DragGridView 拖动时一起调整顺序
 *
 */
public class ImageAdapter extends BaseAdapter {

	private DragGridView dragGridView;
	private SelectContactView selectContactView;
	private LayoutInflater inflater;
	private List<Integer> list_img;
	private List<String> list_tv;
	private List<View> viewLists;

	public ImageAdapter(DragGridView dragGridView, Context context, SelectContactView selectContactView,
			List<Integer> list_img, List<String> list_tv, List<View> viewLists) {
		this.dragGridView = dragGridView;
		this.selectContactView = selectContactView;
		this.inflater = LayoutInflater.from(context);
		this.list_img = list_img;
		this.list_tv = list_tv;
		this.viewLists = viewLists;
	}

	@Override
	public int getCount() {
		return list_tv.size();
	}

	@Override
	public Object getItem(int position) {
		return list_tv.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_select_contact_tab_item, null);
		}
		ImageView imgView = (ImageView) convertView.findViewById(R.id.image);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		imgView.setImageResource(list_img.get(position));
		textView.setText(list_tv.get(position));
		// 当前页面的tab高亮
		if (position == dragGridView.getCurPageIndex()) {
			textView.setTextColor(Color.BLACK);
			imgView.setBackgroundResource(R.drawable.common_select_contact_item_click);
		} else {
			textView.setTextColor(Color.WHITE);
			imgView.setBackgroundResource(R.drawable.common_select_contact_item_normal);
		}
		return convertView;
	}

	public List<Integer> getList_img() {
		return list_img;
	}

	public List<String> getList_tv() {
		return list_tv;
	}

	public List<View> getViewLists() {
		return viewLists;
	}

	/** 开始拖动，被拖动的tab已从列表中移除 */
	public void notifyDataSetChanged1() {
		notifyDataSetChanged();
	}

	/** 拖动结束，tab已放到新位置：刷新页面并保存tab顺序 */
	public void notifyDataSetChanged2() {
		notifyDataSetChanged();
		selectContactView.stopContactTitle();
	}

}
