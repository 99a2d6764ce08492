/*
 * Wraps a single ContactDataDTO under the field name cd and holds nothing else.
 */
package com.jh.freesms.bean;

/**
 * 联系人自动备份，以及变动联系人上传bean
 *
 *
 */
public class ContactDataDTOSend {
	private ContactDataDTO cd;

	public ContactDataDTO getCd() {
		return cd;
	}

	public void setCd(ContactDataDTO cd) {
		this.cd = cd;
	}
}
