/*
 * Shared base for the list adapters of the contact edit screen. It holds the contact list, the
 * touch and focus listeners, the inflater and the suggestion word lists, and answers count, item
 * and id from the list. Subclasses supply getView and call setHeadImageContent to fill a row's
 * avatar. isLoadHeadImage stops new photo loads here and, in the subclasses, skips focus and
 * suggestion setup; isBatchAdd is only stored and returned.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.contactmgn.ui.listener.EditOnFocusChangeListener;
import com.jh.freesms.contactmgn.ui.listener.FocusOnTouchListener;

import java.util.List;
import java.util.Set;

public class BaseEditAdapter extends BaseAdapter {

	protected List<ContactShowEntity> editContactShowLists;

	protected EditContactActivity editContext;

	protected FocusOnTouchListener onTouchListenr;

	protected EditOnFocusChangeListener onfocusChangeListener;

	protected LayoutInflater inflater;
	
	protected boolean isLoadHeadImage = false;
	
	protected boolean isBatchAdd = false;
	
	/**
	 * Suggestion word lists for the auto-complete fields; each subclass picks entries by index in
	 * its own way.
	 */
	protected List<List<String>> arrayAdapters;
	
	public BaseEditAdapter(Context context,
			List<ContactShowEntity> editContactShowLists,List<List<String>> arrayAdapters) {
		// The context must be an EditContactActivity, or this cast throws ClassCastException.
		this.editContext = (EditContactActivity) context;
		this.editContactShowLists = editContactShowLists;
		this.arrayAdapters = arrayAdapters;
		// Both listeners come from getInstance rather than being created per adapter, and every
		// row bound by a subclass gets these same objects.
		onTouchListenr = FocusOnTouchListener.getInstance();
		onfocusChangeListener = EditOnFocusChangeListener.getInstance();
		inflater = LayoutInflater.from(context);
	}

	public Set<AutoCompleteTextView> getCurFocusIndexView() {
		return onTouchListenr.getAutoTextView();
	}

	public void clearFocusView(){
		onTouchListenr.clear();
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so no getView call is made for it.
		return (editContactShowLists == null) ? 0 : editContactShowLists.size();
	}

	@Override
	public Object getItem(int position) {
		return (editContactShowLists == null) ? null : editContactShowLists
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null here; every subclass overrides this to build its own row.
		return null;
	}

	/**
	 * Shows the name as default content first, then a cached Bitmap from ContactHeadImage if one
	 * exists for the contact id. Otherwise a photo load is started only while isLoadHeadImage is
	 * false.
	 */
	protected void setHeadImageContent(Context context, HeadImageView headView,
			ContactShowEntity contactInfo) {
		headView.setDefaultContent(contactInfo.getName());
		Bitmap contactHeadStr = ContactHeadImage.getInstance().getContactHeadStr(contactInfo.getContactId());
		if (contactHeadStr != null) {
			headView.setHeadImageBitmap(contactHeadStr);
		} else {
			if (!isLoadHeadImage){
				ContactHeadImage.getInstance().preparePhoto(context, headView, contactInfo.getContactId());
			}
		}
	}
	
	/**
	 * Row holder stored as the row's tag. Each subclass fills only the fields its layout has, and
	 * the rest stay null.
	 */
	protected class HolderView {
		protected HeadImageView headView;
		
		protected TextView contackName;
		protected TextView contackCompany;
		protected TextView contackDuty;
		protected TextView contactNick;
		
		protected AutoCompleteTextView contactNickEditText;
		protected AutoCompleteTextView contactCompanyEditText;
		protected AutoCompleteTextView contactDutyEditText;
		protected AutoCompleteTextView contackSignEditText;
		
		protected OwnTextWatcher companyTextWatcher;
		protected OwnTextWatcher dutyTextWatcher;
		protected OwnTextWatcher nickTextWatcher;
		protected OwnTextWatcher signTextWatcher;
	}

	public boolean isBatchAdd() {
		return isBatchAdd;
	}

	public void setBatchAdd(boolean isBatchAdd) {
		this.isBatchAdd = isBatchAdd;
	}

	public void setLoadHeadImage(boolean isLoadHeadImage) {
		this.isLoadHeadImage = isLoadHeadImage;
	}

}
