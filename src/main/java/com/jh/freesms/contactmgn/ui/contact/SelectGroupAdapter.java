/*
 * Supplies rows for the group picker. Each group becomes a checkable row whose tick reflects, and
 * on tap updates, the activity's selected-group list. An entry with an empty group id becomes a
 * plain text row that opens the new-group dialog through SelectGroupView.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.GroupEntity;

import java.util.List;

public class SelectGroupAdapter extends BaseAdapter {
	private ContactDetailAndEditActivity editContactActivity;
	private List<GroupEntity> groupEntityList;

	private TextView customText;
	private SelectGroupView selectGroupView;

	public SelectGroupAdapter(ContactDetailAndEditActivity newContactActivity,
			List<GroupEntity> groupEntityList, SelectGroupView selectGroupView) {
		this.editContactActivity = newContactActivity;
		this.groupEntityList = groupEntityList;
		this.selectGroupView = selectGroupView;
	}

	@Override
	public int getCount() {
		return groupEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LinearLayout.inflate(this.editContactActivity,
					R.layout.newgroupitem, null);
		} else {
			// a recycled custom-entry row cannot be reused as a group row
			if (convertView instanceof TextView) {
				convertView = LinearLayout.inflate(this.editContactActivity,
						R.layout.newgroupitem, null);
			}
		}

		final CheckedTextView check01 = (CheckedTextView) convertView
				.findViewById(R.id.txtgroup);
		check01.setText(groupEntityList.get(position).getGroupName());
		// An empty id marks the custom entry that SelectGroupView appends last; getGroupId must be
		// non-null here or equals throws.
		if (groupEntityList.get(position).getGroupId().equals("")) {
			// This row is built as a new TextView on every bind, using the application context and
			// a height of 52 dp converted to pixels. Because it is a bare TextView, the instanceof
			// check above replaces it when it is recycled into a group row.
			customText = new TextView(AppSystem.getInstance().getContext());
			customText.setText(groupEntityList.get(position).getGroupName());
			customText.setTextColor(Color.BLACK);
			customText.setHeight(CommonUtils.dipTopx(52));
			customText.setTextSize(18);
			customText.setPadding(8, 0, 0, 0);
			customText.setGravity(Gravity.CENTER_VERTICAL);
			customText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SelectGroupAdapter.this.selectGroupView.showDefinedView();
				}
			});

			return customText;

		} else {
			// The tick comes from the activity's selected list on every bind, not from
			// convertView, so recycled rows show the right state.
			if (iSelect(groupEntityList.get(position).getGroupId())) {
				check01.setChecked(true);
				check01.setCheckMarkDrawable(R.drawable.checkseclect);
			} else {
				check01.setChecked(false);
				check01.setCheckMarkDrawable(R.drawable.checkboxnomal);
			}

			// position is captured as final. A tap flips the row's own checked state and mirrors
			// the change into the activity through removeSelectedGroup or addSelectedGroup,
			// without notifying the adapter.
			check01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckedTextView check0 = (CheckedTextView) v;

					if (check0.isChecked()) {
						check0.setChecked(false);
						check0.setCheckMarkDrawable(R.drawable.checkboxnomal);
						editContactActivity
								.removeSelectedGroup(groupEntityList.get(position));
					} else {
						check0.setChecked(true);
						check0.setCheckMarkDrawable(R.drawable.checkseclect);
						editContactActivity
								.addSelectedGroup(groupEntityList.get(position));
					}
				}
			});

		}

		return convertView;

	}

	/**
	 * Linear scan by group id string equality, returning false for an empty selection. With
	 * selected ids [a, b] and groupId b, the match is found at i = 1 and the method returns true.
	 */
	private boolean iSelect(String groupId) {
		boolean z = false;
		for (int i = 0; i < editContactActivity.getSelectedGroupEntityList().size(); i++) {
			if (editContactActivity.getSelectedGroupEntityList().get(i)
					.getGroupId().equals(groupId)) {
				z = true;
				
				break;
			} 
		}
		return z;
	}

}
