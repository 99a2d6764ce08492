/*
 * Binds a list of app comments to list rows, one row per comment, filling a name, a time and a
 * text view from each AppComment. The constructor keeps the caller's list itself rather than a
 * copy, so the count and every row read from that same list.
 */
package com.jh.common.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.common.bean.AppComment;
import com.jh.common.test.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDetailsCommentListAdapter extends BaseAdapter{
	
	/**
	 * The empty list is replaced by the constructor, so getCount and getView always see the list
	 * that was passed in.
	 */
	private List<AppComment> appComments = new ArrayList<AppComment>();
	private Context context;
	
	
	
	public ApplicationDetailsCommentListAdapter(Context context, List<AppComment> appComments) {
		this.context = context;
		this.appComments = appComments;
	}

	@Override
	public int getCount() {
		return appComments.size();
	}

	@Override
	public Object getItem(int id) {
		return appComments.get(id);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids run from 0 to getCount()-1 and shift if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AppComment appComment = appComments.get(position);
		
		// A recycled row is reused as it is, and only new rows are inflated, with no parent
		// attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.common_app_appdetails_list_item, null);
		}
		
		// These views are looked up on every call, so a recycled row gets all three texts
		// overwritten.
		TextView name = (TextView) convertView.findViewById(R.id.comment_name);
		TextView time = (TextView) convertView.findViewById(R.id.comment_time);
		TextView content = (TextView) convertView.findViewById(R.id.comment_content);
		
		// Commenters without a name are shown as anonymous
		if(appComment.getCommenter() == null || 0 == (appComment.getCommenter().length())){
			name.setText("匿名");
		} else {
			name.setText(appComment.getCommenter());
		}
		
		time.setText(appComment.getSubTime());
		content.setText(appComment.getDescription());
		return convertView;
	}
	


}
