/*
 * Seven int codes, 0 through 6, for kinds of personal info fields; interface constants are
 * implicitly public static final.
 */
package com.jh.freesms.bean;

/**
 * 用户基本信息字段类型
 * 
 * 
 */
public interface PersonalFieldTypeEnum {
	int Phone = 0;
	int IM = 1;
	int Company = 2;
	int Email = 3;
	int Address = 4;
	int Hometown = 5;
	int Birthday = 6;

}
