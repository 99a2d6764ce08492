/*
 * Lists template categories from the caller's list, showing each item's name; holders are kept on
 * the row under the R.id.template_type key so recycled rows skip the view lookups.
 */
package com.jh.freesms.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;

import java.util.ArrayList;
import java.util.List;

public class ModelTypeAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ReturnJokeTypeDTO> jokeType=new ArrayList<ReturnJokeTypeDTO>();

	public ModelTypeAdapter(Context context, List<ReturnJokeTypeDTO> jokeType) {
		this.context = context;
		// The initial empty list is replaced by the caller's reference, so later changes to that
		// list are what getCount and getView see.
		this.jokeType = jokeType;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return jokeType.size();
	}

	public Object getItem(int position) {
		return jokeType.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TypeHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.message_template_typeitem, null);
			holder = new TypeHolder();
			holder.messageTemplateType = (TextView) view.findViewById(R.id.messageTemplateType);
			holder.messageTemplateImage = (ImageView) view.findViewById(R.id.messageTemplateImage);
			view.setTag(R.id.template_type, holder);
		} else {
			holder = (TypeHolder) view.getTag(R.id.template_type);
		}
		String templateType = jokeType.get(position).getName();
		holder.messageTemplateType.setText(templateType);
		return view;
	}

	/**
	 * Unlike MessageTemplateAdapter.TypeHolder it has no news field, so rows built here never
	 * change the news indicator.
	 */
	public static class TypeHolder {
		public TextView messageTemplateType;
		public ImageView messageTemplateImage;

	}
}
