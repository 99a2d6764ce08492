/*
 * Turns a list of ShareInfo items into rows that each show an image button above the item's app
 * name. Every row's button is tagged with its position and shares one click listener, which reads
 * the tag back and passes the position to the registered ImageButtonClick, so the callback can
 * look up the matching item.
 */
package com.jh.common.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.test.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<ShareInfo> mApps;

	/**
	 * Optional; while it is unset, button clicks are ignored.
	 */
	private ImageButtonClick buttonClick;

	public void setButtonClick(ImageButtonClick buttonClick) {
		this.buttonClick = buttonClick;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (buttonClick != null) {
				buttonClick.click(position);
			}
		}
	};

	public interface ImageButtonClick {
		public void click(int position);
	}

	public ShareAdapter(Context context, List<ShareInfo> apps) {
		mApps = apps;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mApps.size();
	}

	public Object getItem(int position) {
		return mApps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		// Reuses a recycled row when one is given; the background, tag, listener and text are set
		// again on every call, so nothing from the row's old position carries over.
		if (convertView == null) {
			ll = (LinearLayout) inflater.inflate(
					R.layout.shareviewitemlayout, null);
		} else {
			ll = (LinearLayout) convertView;
		}
		ImageButton imageButton = (ImageButton) ll
				.findViewById(R.id.shareviewitembtn);
		TextView textView = (TextView) ll.findViewById(R.id.shareviewitemtxt);
		imageButton.setBackgroundResource(mApps.get(position)
				.getResId());
		// The tag must be an Integer because the shared listener unboxes it to recover the
		// position.
		imageButton.setTag(position);
		imageButton.setOnClickListener(onClickListener);
		textView.setText(mApps.get(position).getAppName());
		return ll;
	}
}
