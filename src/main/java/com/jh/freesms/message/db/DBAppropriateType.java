/*
 * Builds SQL column type fragments with a leading space, so getVarcharDefine(16) returns "
 * VARCHAR(16)", ready to follow a column name.
 */
package com.jh.freesms.message.db;

public class DBAppropriateType {

	public static final String INTEGER = "INTEGER";
	public static final String VARCHAR = "VARCHAR";

	public static String getIntergerDefine(int length) {
		return " " + INTEGER + "(" + length + ")";
	}

	public static String getVarcharDefine(int length) {
		return " " + VARCHAR + "(" + length + ")";
	}

}
