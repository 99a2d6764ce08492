/*
 * Lists template texts from the caller's list, showing each item's content in a single TextView
 * row and reusing rows through a holder.
 */
package com.jh.freesms.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.dto.ReturnJokeDTO;

import java.util.List;

public class ModelItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ReturnJokeDTO> jokeInformation;

	public ModelItemAdapter(Context context, List<ReturnJokeDTO> jokeInformation) {
		this.context = context;
		// The list reference is kept rather than copied, so changes the caller makes appear after
		// notifyDataSetChanged.
		this.jokeInformation = jokeInformation;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return jokeInformation.size();
	}

	public Object getItem(int position) {
		return jokeInformation.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.message_template_information_item, null);
			holder = new ViewHolder();
			
			holder.templateInformation = (TextView) view.findViewById(R.id.templateInformation);
			// The holder goes under the R.id.template_infor key, the same key
			// MessageTemplateAdapter uses for its text rows.
			view.setTag(R.id.template_infor, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.template_infor);
		}
		String templateType = jokeInformation.get(position).getContent();
		holder.templateInformation.setText(templateType);
		return view;
	}

	public static class ViewHolder {
		public TextView templateInformation;
		

	}

}
