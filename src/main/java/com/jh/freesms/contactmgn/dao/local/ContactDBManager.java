/*
 * Defines the local SQLite schema for contact data, with five tables whose names and columns are
 * kept as constants, and hands out one shared DBExcutor over a writable database. getExcutor
 * creates the helper and executor on its first call and returns the same executor afterwards. exit
 * closes and clears that executor, so the next getExcutor call opens a new one. An upgrade re-runs
 * the create statements, and because each uses IF NOT EXISTS, tables that already exist keep their
 * old columns and rows.
 */
package com.jh.freesms.contactmgn.dao.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jh.persistence.db.DBExcutor;

public class ContactDBManager extends SQLiteOpenHelper {
	
/**数据库名字*/
	public static final String DATABASE_NAME = "jhcontact.db";
/** 版本 */
	public static final int DATABASE_VERSION = 3;
/** 表名 */
	public static final String CONTACTS = "Contacts";
	//缓存表
	public static final String PHONETEMP = "PhoneTemp";
	//保存角标
	public static final String SAVEMODIFIEDTYPE = "saveModifiedType";
	
	/**
	 * Integer column of the Contacts table.
	 */
	public static final String ISUSESMS = "isUseSms";
	//常用手机号码表
	public static final String PHONENUMBERISUSE = "phoneNumberIsUse";
	//添加服务端手机号表表
	public static final String SERVIERPHONE = "servicePhone";
	
	/**
	 * Phone number column of the PhoneTemp table, next to its SAVEMODIFIEDTYPE Integer column.
	 */
	public static final String PHONENUMBER = "phoneNumber";
	/** 代表添加状态*/
	public static final String ADDPHONETYPE = "1";
	/** 代表删除状态*/
	public static final String DETELEPHONETYPE = "2";
	
	
	/**
	 * Column of the servicePhone table holding the server-side user id as varchar(50).
	 */
	public static final String SERVICEUSERID = "ServiceUserId";
/** 手机号表中的手机字段 */
	public static final String ADDSERVICEPHONENUMBER = "addPhoneNumber";
	/**
	 * Only data column of the phoneNumberIsUse table.
	 */
	public static final String USERPHONERNUMBER = "userPhonerNumber";
	/** 本地数据库表 */
	public static final String CONTACT_BACK_TABLE = "contact_back_table";
/** 手机存储联系人Raw_Contacts表的主键 */
	public static final String RAW_CONTACT_ID = "raw_contact_id";
/** 服务器存储联系人表的主键 */
	public static final String LOCALCONTACTID = "LocalContactId";
/** 创建时间 */
	public static final String CREATE_TIME = "create_Time";
/** 服务器联系人昵称语音地址 */
	public static final String NICKNAMEAUDIOURL = "NickNameAudioUrl";
/** 服务器保存联系人的签名名称  */
	public static final String SIGNNAME = "SignName";
/** 服务器保存联系人的签名语音地址  */
	public static final String SIGNNAMEAUDIOURL = "SignNameAudioUrl";
/** 是否收藏  */
	public static final String COLLECTED = "Collected";
/*服务器保存联系人电话号码归属地  */
	public static final String HOMETOWN = "homeTown";
	
	/**
	 * varchar(20) column of the Contacts table.
	 */
	public static final String RELATION = "relation";
/** 版本 */
	public static final String VERSION = "version";
	/** 本地联系人版本 */
	public static final String VERSION_CODE = "version";


/** 上下文context */
	private static Context appContext;
/** 数据库操作 */
	private static DBExcutor excutor;
	
	
/**
 * SQLiteOpenHelper构造函数
 * @param context 上下文
 */
	private ContactDBManager(Context context) {
		// A null CursorFactory gives default cursors; raising DATABASE_VERSION makes Android call
		// onUpgrade on installs that already have the file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	/**
	 * 创建联系人数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Contacts stores per-contact server details (audio URLs, signature, collected flag,
		// hometown, version) keyed by LocalContactId beside its own _id.
		String sql = "CREATE TABLE  IF NOT EXISTS "
				+ CONTACTS
				+ "(_id Integer PRIMARY KEY AUTOINCREMENT," + LOCALCONTACTID + " Integer,"
				+ CREATE_TIME+ " varchar(20)," + NICKNAMEAUDIOURL + " varchar(100),"+SIGNNAME+" varchar(32),"+SIGNNAMEAUDIOURL + " varchar(100),"+COLLECTED + " Integer,"+RELATION+ 
				" varchar(20),"	+HOMETOWN+ " varchar(50),"+ VERSION_CODE	+ " varchar(20),"+ISUSESMS + " Integer)";
		db.execSQL(sql);
		
		// PhoneTemp is a cache of phone numbers, each with an Integer marking how it was modified.
		sql = "CREATE TABLE  IF NOT EXISTS " + PHONETEMP + "(_id Integer PRIMARY KEY AUTOINCREMENT,"+PHONENUMBER+ " varchar(20)," + SAVEMODIFIEDTYPE+" Integer)";
		db.execSQL(sql);
		
		// servicePhone pairs a server user id with an added phone number.
		sql = "CREATE TABLE  IF NOT EXISTS " + SERVIERPHONE + "(_id Integer PRIMARY KEY AUTOINCREMENT,"+SERVICEUSERID+
		" varchar(50),"+ADDSERVICEPHONENUMBER + " varchar(20))";
		db.execSQL(sql);
		
		// phoneNumberIsUse keeps only a list of numbers.
		sql = "CREATE TABLE  IF NOT EXISTS " + PHONENUMBERISUSE + "(_id Integer PRIMARY KEY AUTOINCREMENT,"
		+ USERPHONERNUMBER	+ " varchar(20))";
		db.execSQL(sql);
		
		// contact_back_table maps a Raw_Contacts id, stored as text, to an Integer version.
		sql = "CREATE TABLE  IF NOT EXISTS " + CONTACT_BACK_TABLE
		+"(_id Integer PRIMARY KEY AUTOINCREMENT,"+RAW_CONTACT_ID+" varchar(20)," + VERSION + " Integer)";
		db.execSQL(sql);
	}

	
	/**
	 * 更新联系人数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only tables that are missing get created here; existing tables and their data are left
		// unchanged.
		onCreate(db);
	}

	
	/**
	 * 退出数据库操作
	 */
	public static void exit() {
		// Dropping the stored context lets getExcutor store a fresh one on its next call.
		if (appContext != null) {
			appContext = null;
		}
		// After close the field is nulled, so a later getExcutor builds a new helper and database
		// instead of returning the closed executor.
		if(excutor!=null){
			excutor.close();
			excutor = null;
		}
	}
	
	
	/**
	 * 开始联系人数据库查询操作
	 */
	public static DBExcutor getExcutor(Context context) {
		// The application context is kept rather than the caller's, and it is overwritten on every
		// call, even when the executor already exists.
		appContext = context.getApplicationContext();
		Log.e("getExcutor", Thread.currentThread().getName());
		if (excutor == null) {
			// The lock is on the application context object; the second null check stops two
			// threads that both saw null from each creating an executor.
			synchronized (appContext) {
				if (excutor == null) {
					// getWritableDatabase opens or creates the file, running onCreate or onUpgrade
					// first when needed.
					excutor = new DBExcutor(new ContactDBManager(appContext)
							.getWritableDatabase());
				}
			}
		}
		
		return excutor;
	}
}
