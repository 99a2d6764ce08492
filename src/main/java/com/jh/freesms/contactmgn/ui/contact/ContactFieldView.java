/*
 * Toggles the visibility of one contact field's layout and keeps the activity's add-more list in
 * step with it: showing the field removes its enum from that list, and hiding adds the enum back.
 * The one-argument overloads act only when the given enum is this view's own.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.view.View;
import android.widget.LinearLayout;

import com.jh.freesms.contact.model.ContactFieldEnum;

public class ContactFieldView {

	protected LinearLayout fieldView;

	protected ContactFieldEnum contactFieldEnum;
	
	protected BaseEditContactActivity activity;

	/**
	 * Leaves fieldView null, and show, hide and isShow all dereference it, so fieldView must be
	 * assigned before any of them is called.
	 */
	public ContactFieldView(BaseEditContactActivity activity, ContactFieldEnum contactFieldEnum) {
		this.activity = activity;
		this.contactFieldEnum =contactFieldEnum;
	}

	public ContactFieldView(BaseEditContactActivity activity,ContactFieldEnum contactFieldEnum, LinearLayout fieldView) {
		this(activity,contactFieldEnum);
		this.fieldView = fieldView;
	}
	

	public void show(ContactFieldEnum field) {
		if (field == this.contactFieldEnum) {
			this.fieldView.setVisibility(View.VISIBLE);
			activity.getAddMoreFieldView().remove(field);
		}
	}

	public void show() {
		this.fieldView.setVisibility(View.VISIBLE);
		activity.getAddMoreFieldView().remove(this.contactFieldEnum);
	}
	
	public void hide() {
		this.fieldView.setVisibility(View.GONE);
		activity.getAddMoreFieldView().add(contactFieldEnum);
	}

	public void hide(ContactFieldEnum field) {
		if (field == this.contactFieldEnum) {
			this.fieldView.setVisibility(View.GONE);
			activity.getAddMoreFieldView().add(field);
		}
	}

	public LinearLayout getFieldView() {
		return fieldView;
	}

	public boolean isShow() {
		return this.fieldView.getVisibility() == View.VISIBLE;
	}
}
