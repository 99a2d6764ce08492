/*
 * Keeps at most one contact selected across the rows that share this single instance, like a radio
 * group, and builds a contact card from that selection. Each click toggles the clicked row and
 * unchecks the row remembered from before. The remembered check box and entity are the only shared
 * state. They decide what getContactShowCard returns until cleartContactShowStatus clears the
 * entity.
 */
package com.jh.freesms.contact.ui.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.application.AppSystem;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.utils.ContactHeadImage;

/**
 * 已选中联系人点击事件
 *
 */
public class AlreadyRadioContactListener implements OnClickListener {

	/**
	 * Check box of the row selected last, or null when nothing is selected.
	 */
	private CheckBox perCheckBox;

	private ContactShowEntity  perContactEntity;

	/**
	 * One shared instance, so every caller of getInstance sees the same selection.
	 */
	private static AlreadyRadioContactListener alreadyOnClickListener = new AlreadyRadioContactListener();

	private AlreadyRadioContactListener() {
	}

	public static AlreadyRadioContactListener getInstance() {
		return alreadyOnClickListener;
	}

	@Override
	public void onClick(View v) {

		// The clicked view's tag holds the row's check box, and that check box's tag holds its
		// contact entity.
		CheckBox radioCheckBox = (CheckBox) v.getTag();
		ContactShowEntity contactEntity = (ContactShowEntity) radioCheckBox
				.getTag();
		boolean iscollect = contactEntity.isCollectCheckBox();
		radioCheckBox.setChecked(!iscollect);
		contactEntity.setCollectCheckBox(!iscollect);

		// Only on a new selection of a different contact: clicking A and then B leaves B checked
		// and clears A.
		if (perContactEntity != null && perContactEntity != contactEntity
				&& !iscollect) {
			perContactEntity.setCollectCheckBox(false);
			perCheckBox.setChecked(false);
		}

		// Unchecking the selected row leaves no selection, so a second click on A empties both
		// fields.
		perCheckBox = iscollect ? null : radioCheckBox;
		perContactEntity = iscollect ? null : contactEntity;
	}

	/**
	 * Returns null when nothing is selected; otherwise fills a card from the selected entity, its
	 * head thumbnail and ContactBook.
	 */
	public ContactCardBean getContactShowCard() {
		ContactCardBean  contactCard=null;
		if (perContactEntity != null) {
			contactCard = new ContactCardBean();
			String contactId = perContactEntity.getContactId();
			contactCard.setContactId(contactId);
			contactCard.setName(perContactEntity.getName());
			contactCard.setCompany(perContactEntity.getCompany());
			contactCard.setDuty(perContactEntity.getDuty());
			
			ContactHeadImage headImageView=ContactHeadImage.getInstance();
			long photoId = headImageView.getContactPhontoId(AppSystem
					.getInstance().getContext(), contactId);
			// A photo id above zero means a head photo can be loaded; otherwise the card's
			// thumbnail bytes stay null.
			if( photoId > 0) {
				
				Bitmap photoBitmapByteArray = headImageView.getContactHeadThumbBitmap(AppSystem
								.getInstance().getContext(), contactId,
								photoId);
				
				byte[] bitmap2Bytes = ImageFactory.Bitmap2Bytes(photoBitmapByteArray);
				
				contactCard.setHeadthumbByteArray(bitmap2Bytes);
				
			}else {
				
				contactCard.setHeadthumbByteArray(null);
				
			}
			
			// ContactBook completes the remaining card fields by contact id, writing into the card
			// passed in.
			ContactBook.getInstance().getContactInfoByContactCardCode(
					contactId, contactCard);
		}
		return contactCard;
	}
	
	/**
	 * Only the entity is cleared, which is enough to make getContactShowCard return null.
	 */
	public void cleartContactShowStatus(){
		perContactEntity = null;
	}

}
