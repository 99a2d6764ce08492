package com.jh.freesms.message.dto;

public class ContactSession {
	private static ContactSession mContactSession = null;
	private String name = null;
	private String contactId = null;

	public static ContactSession getInstance() {
		if (mContactSession == null) {
			mContactSession = new ContactSession();
		} else {
			mContactSession.setName(null);
			mContactSession.setContactId(null);
		}
		return mContactSession;

	}

	private ContactSession() {

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

}
