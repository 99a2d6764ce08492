package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;

import java.util.List;

/**
 * 批量编辑联系人时输入框的自动提示，提示多于3条时限制下拉框的高度
 *
 */
public class EditArrayAdapter extends ArrayAdapter<String> {

	private AutoCompleteTextView autoCompleteTextView;

	public EditArrayAdapter(Context context, List<String> items, AutoCompleteTextView autoCompleteTextView) {
		super(context, R.layout.autolistview_item, items);
		this.autoCompleteTextView = autoCompleteTextView;
		setDropDownHeight();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		setDropDownHeight();
	}

	private void setDropDownHeight() {
		if (getCount() > 3) {
			autoCompleteTextView.setDropDownHeight(CommonUtils.dipTopx(120f));
		} else if (getCount() > 0) {
			autoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

}
