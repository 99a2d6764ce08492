/*
 * Wraps a single ModifiedPhones object under the field name m and holds nothing else.
 */
package com.jh.freesms.bean;

/**
 * 联系人自动备份，以及变动联系人上传bean
 *
 *
 */
public class ModifiedPhonesDTO {
	private ModifiedPhones m;

	public ModifiedPhones getM() {
		return m;
	}

	public void setM(ModifiedPhones m) {
		this.m = m;
	}
}
