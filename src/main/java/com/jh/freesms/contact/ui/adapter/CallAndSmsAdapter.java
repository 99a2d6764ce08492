package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 联系人有多个号码时选择要拨打或发短信的号码，每行的tag是号码
 *
 */
public class CallAndSmsAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<String> phones;

	public CallAndSmsAdapter(Context context, List<String> phones) {
		this.inflater = LayoutInflater.from(context);
		this.phones = phones;
	}

	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		String phone = phones.get(position);
		TextView phoneText = (TextView) convertView.findViewById(android.R.id.text1);
		phoneText.setText(phone);
		convertView.setTag(phone);
		return convertView;
	}

}
