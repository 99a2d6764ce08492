/*
 * Receives the row id produced by an insert. SMSSender's InsertText implements it to pass the id
 * on to SendController.
 */
package com.jh.freesms.message.db;

public interface InsertCallBack {
	
	public void insertId(long id);
	
}
