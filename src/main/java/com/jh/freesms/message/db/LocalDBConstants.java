/*
 * Holds table and column names, plus CREATE TABLE statements, for the joke type, joke item and
 * template tables that LocalMsgDBOpenHelper creates. Every column except the autoincrement _ID is
 * TEXT, times included, so sorting on them compares strings. TypeId appears in both joke tables,
 * but no foreign key links them.
 */
package com.jh.freesms.message.db;

public class LocalDBConstants {
	//笑话类型表
	public static final String JOKE_TYPE_TABLE_NAME = "joke_type";
	public static final String JOKE_TYPE_COLUMN_ID = "_ID";
	public static final String JOKE_TYPE_COLUMN_NAME = "Name";
	public static final String JOKE_TYPE_COLUMN_LASTJOKETIME = "LastJokeTime";
	public static final String JOKE_TYPE_COLUMN_TYPEID = "TypeId";
	
	/**
	 * There is no IF NOT EXISTS, so running this against a database that already has the table
	 * fails. It is meant only for first creation.
	 */
	public static final String CREATE_JOKE_TYPE_TABLE_SQL = "CREATE TABLE " 
								+ JOKE_TYPE_TABLE_NAME + "("
								+ JOKE_TYPE_COLUMN_ID + " INTEGER primary key autoincrement,"
								+ JOKE_TYPE_COLUMN_LASTJOKETIME + " TEXT,"
								+ JOKE_TYPE_COLUMN_NAME + " TEXT,"
								+ JOKE_TYPE_COLUMN_TYPEID + " TEXT" + ")";
	
	//笑话记录表
	public static final String JOKE_ITEM_TABLE_NAME = "joke_item";
	public static final String JOKE_ITEM_COLUMN_ID = "_ID";
	public static final String JOKE_ITEM_COLUMN_CONTENT = "Content";
	public static final String JOKE_ITEM_COLUMN_SUBTIME = "SubTime";
	public static final String JOKE_ITEM_COLUMN_TYPEID = "TypeId";
	
	/**
	 * Same layout rule as the type table: _ID as autoincrement key, and the content, submit time
	 * and type id all stored as TEXT.
	 */
	public static final String CREATE_JOKE_ITEM_TABLE_SQL = "CREATE TABLE " 
								+ JOKE_ITEM_TABLE_NAME + "("
								+ JOKE_ITEM_COLUMN_ID + " INTEGER primary key autoincrement,"
								+ JOKE_ITEM_COLUMN_CONTENT + " TEXT,"
								+ JOKE_ITEM_COLUMN_SUBTIME + " TEXT,"
								+ JOKE_ITEM_COLUMN_TYPEID + " TEXT" + ")";
	
	//模板表
	public static final String TEMPLATE_TABLE_NAME = "template";
	public static final String TEMPLATE_COLUMN_ID = "_ID";
	public static final String TEMPLATE_COLUMN_CONTENT = "Content";
	public static final String TEMPLATE_COLUMN_DATE = "Time";
	public static final String TEMPLATE_COLUMN_SOURCE = "Source";
	public static final String TEMPLATE_COLUMN_TYPRID = "Typeid";
	public static final String TEMPLATE_COLUMN_BELONGID = "Belongid";
	public static final String TEMPLATE_COLUMN_INFOEID = "Inforid";
	public static final String TEMPLATE_COLUMN_MESSAGEID = "Messageid";
	
	/**
	 * The template table has eight columns, and every one except _ID is TEXT.
	 */
	public static final String CREATE_TEMPLATE_TABLE_SQL = "CREATE TABLE " 
								+ TEMPLATE_TABLE_NAME + "("
								+ TEMPLATE_COLUMN_ID + " INTEGER primary key autoincrement,"
								+ TEMPLATE_COLUMN_CONTENT + " TEXT,"
								+ TEMPLATE_COLUMN_DATE + " TEXT,"
								+ TEMPLATE_COLUMN_SOURCE + " TEXT,"
								+ TEMPLATE_COLUMN_TYPRID + " TEXT,"
								+ TEMPLATE_COLUMN_BELONGID + " TEXT,"
								+ TEMPLATE_COLUMN_INFOEID + " TEXT,"
								+ TEMPLATE_COLUMN_MESSAGEID + " TEXT" + ")";
}
