/*
 * Lets a caller pick a contact card in SelectContactCardActivity and get it back through a
 * listener. selectModel stores a new controller holding the listener in a static field and opens
 * the activity with the select flag set; setContent, reached through getInstance, passes the card
 * to the listener and clears that field.
 */
package com.jh.freesms.message.controller;

import android.content.Context;
import android.content.Intent;

import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.ui.activity.SelectContactCardActivity;

public class ContactCardController {
	
	private SelectCardListener listener;
	private static ContactCardController controller;
	private Context context;
	
	
	/**
	 * After this call, getInstance returns null until selectModel runs again.
	 */
	public void setContent(ContactCardBean cardBean) {
		listener.selectContactCard(cardBean);
		finish();
	}

	private ContactCardController(Context context,SelectCardListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public static ContactCardController getInstance(){
		return controller;
	}

	/**
	 * A second call before setContent replaces the pending controller, so the earlier listener is
	 * never called.
	 */
	public static void selectModel(Context context,SelectCardListener listener) {
		controller = new ContactCardController(context,listener);
		startSignPage(context);

	}

	private static void finish() {
		controller = null;
	}
	
	private static final String SELECTFLAG="selectflag";

	public static void startSignPage(Context context) {
		Intent i = new Intent();
		i.setClass(context, SelectContactCardActivity.class);
		i.putExtra(SELECTFLAG, true);
		context.startActivity(i);
	}

	public interface SelectCardListener {

		public void selectContactCard(ContactCardBean cardBean);

	}

	
}
