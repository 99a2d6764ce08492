/*
 * Holds one user info field, a display name, its value and an int type code, and is Serializable.
 */
package com.jh.freesms.bean;

import java.io.Serializable;

/**
 * 用户基本信息
 * 
 * 
 */
public class UserInfoField implements Serializable {
	/**
	 * A fixed version id, so serialized forms stay readable across builds only while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String DisplayName; // 名称
	private String FieldValue;// 值
	private int FieldType;// 类型

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public String getFieldValue() {
		return FieldValue;
	}

	public void setFieldValue(String fieldValue) {
		FieldValue = fieldValue;
	}

	public int getFieldType() {
		return FieldType;
	}

	public void setFieldType(int fieldType) {
		FieldType = fieldType;
	}

}
