/*
 * Shows preview message strings, rendering expression codes as spans where ExpressionUtil
 * recognises them and falling back to plain text otherwise.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.utils.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewSmsListAdapter extends BaseAdapter {
	public static final String TAG = "PreviewSmsListAdapter";
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<String> mList;

	public PreviewSmsListAdapter(Context mcontext) {
		mContext = mcontext;
		mLayoutInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<String>();
	}

	/** 更新lsit列表 */
	public void listViewAdd(List<String> previewContent) {
		// Copies the items into the adapter's own list, so later changes to the argument do not
		// alter the rows until this is called again.
		mList.clear();
		for (int i = 0; i < previewContent.size(); i++) {
			mList.add(previewContent.get(i));
		}
		notifyDataSetChanged();// 更新数据
	}

	public int getCount() {
		return mList != null ? mList.size(): 0;
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is ignored, so no holder is kept.
		contentView = mLayoutInflater.inflate(
				R.layout.message_previewsms_item, null);
		TextView tv1 = (TextView) contentView.findViewById(R.id.tv1);
		String nnn = mList.get(position).toString();
		//对转义表情进行判断，必须是标准[...]格式才能准确获取，否则直接输出字符串		
		if (ExpressionUtil.getAttachString((Activity) mContext, nnn) != null) {
			SpannableString span = ExpressionUtil.getAttachString((Activity) mContext, nnn);
			tv1.setText(span);
		} else {
			tv1.setText(nnn);
		}
		
		return contentView;
	}
}
