/*
 * Stores and reads local rows in three SQLite tables (joke_type, joke_item and template) through
 * one shared open helper. getInstance builds the service once, and each data method opens the
 * writable database from that helper, runs one statement or query, and closes the database in a
 * finally block, so no connection is kept between calls. Inserts bind getter values of DTO or
 * Collect objects as parameters. Queries walk a cursor, copy each column into a new object and
 * turn stored millisecond longs back into Date. SQLException is caught and printed, so inserts and
 * deletes just return and queries return the rows gathered so far.
 */
package com.jh.freesms.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jh.freesms.message.dto.ReturnJokeDTO;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;
import com.jh.freesms.message.entity.Collect;
import com.jh.freesms.message.utils.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalMsgDBService {
	/**
	 * Created once from the Context given to the first getInstance call and shared by every later
	 * call.
	 */
	private static LocalMsgDBOpenHelper mOpenHelper;
	private static LocalMsgDBService mLocalMsgService;
	private static String TAG="LocalMsgDBService";
	private LocalMsgDBService(Context context)
	{
		mOpenHelper=new LocalMsgDBOpenHelper(context);
	}
	/**
	 * Lazy singleton: once built, later calls ignore their context argument and return the first
	 * instance.
	 */
	public  static LocalMsgDBService getInstance(Context context){
		if(mLocalMsgService==null){
			mLocalMsgService=new LocalMsgDBService(context);
		}
		return mLocalMsgService;
	}
	/**
	 * A null list does nothing. Rows are inserted one statement at a time with no transaction, so
	 * an SQLException on the third of five rows leaves the first two stored. LastJokeTime is saved
	 * as epoch milliseconds via Date.getTime().
	 */
	public void insertJokeTypeList(List<ReturnJokeTypeDTO> list){
		SQLiteDatabase db=null;
		if(list!=null){
			db=mOpenHelper.getWritableDatabase();
			try{
			for(ReturnJokeTypeDTO dto:list){
			db.execSQL("insert into joke_type(LastJokeTime,Name,TypeId)values(?,?,?)",new Object[]{ 
					dto.getLastJokeTime().getTime(),dto.getName(),dto.getTypeId()});
			}
			}catch (SQLException e) { 
				e.printStackTrace();
			}finally{
			if(db!=null && db.isOpen()){
			db.close();}
			}
		}
	}
	/**
	 * Writes one template row; the Time column receives getDate() unchanged, and the query methods
	 * later read it back with getString.
	 */
	public void insertTemplate(Collect collect){
		SQLiteDatabase db=null;
		if(collect!=null){
			db=mOpenHelper.getWritableDatabase();
			try{
			db.execSQL("insert into template(Content,Source,Time,Typeid,Belongid,Inforid,Messageid)values(?,?,?,?,?,?,?)",new Object[]{ 
					collect.getContent(),collect.getSource(),collect.getDate(),collect.getTypeid(),collect.getBelongid(),collect.getInforid(),collect.getMessageid()});
			}catch (SQLException e) { 
				e.printStackTrace();
				AppLog.v(TAG, e.toString());
			}finally{
			if(db!=null && db.isOpen()){
			db.close();}
			}
		}
	}
	
	/**
	 * Unlike insertJokeTypeList, the loop runs inside one transaction. With three DTOs where the
	 * third fails, setTransactionSuccessful is never reached, so endTransaction rolls back all
	 * three.
	 */
	public void insertJokeItemList(List<ReturnJokeDTO> list){
		SQLiteDatabase db=null;
		if(list!=null){
			db=mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try{
			for(ReturnJokeDTO dto:list){
			db.execSQL("insert into joke_item(Content,SubTime,TypeId)values(?,?,?)",new Object[]{ 
					dto.getContent(),dto.getSubTime().getTime(),dto.getTypeId()});
			}
			db.setTransactionSuccessful();
			}catch (SQLException e) { 
				e.printStackTrace();
			}finally{
				// endTransaction has to run before close, since it commits or rolls back the open
				// transaction on this connection.
				db.endTransaction();
			if(db!=null && db.isOpen()){
			db.close();}
			}
		}
	}
	/**
	 * Deletes every joke_type row; a null whereClause matches all rows.
	 */
	public void deleteJokeTypeList(){
		SQLiteDatabase db=null;
		db=mOpenHelper.getWritableDatabase();
		try{
		db.delete("joke_type", null, null);
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
	}
	/**
	 * String.valueOf on a String argument returns it unchanged, but a null TypeId becomes the text
	 * "null", so only rows whose TypeId is that literal text are removed.
	 */
	public void deleteJokeItemListById(String TypeId){
		SQLiteDatabase db=null;
		db=mOpenHelper.getWritableDatabase();
		try{
		db.delete("joke_item", "TypeId = ?", new String[] { String.valueOf(TypeId) });
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		
	}
	
	/**
	 * Deletes by the _ID that the query methods store in Collect.setId. A null collect throws
	 * NullPointerException, which the SQLException catch does not handle, though finally still
	 * closes the database.
	 */
	public void deleteTemplate(Collect collect){
		SQLiteDatabase db=null;
		db=mOpenHelper.getWritableDatabase();
		try{
		db.delete("template", "_ID = ?", new String[] { String.valueOf(collect.getId()) });
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		
	}
	
	/**
	 * Clears joke_item across every type, unlike deleteJokeItemListById.
	 */
	public void deleteJokeItemListALL(){
		SQLiteDatabase db=null;
		db=mOpenHelper.getWritableDatabase();
		try{
		db.delete("joke_item", null, null);
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
	}
	/**
	 * Returns an empty list when the table has no rows. The cursor is closed only when the loop
	 * finishes normally, while the database is closed in every case.
	 */
	public List<ReturnJokeTypeDTO> queryAllJokeTypeList(){
		SQLiteDatabase db=null;
		List<ReturnJokeTypeDTO> list=new ArrayList<ReturnJokeTypeDTO>();
		db=mOpenHelper.getWritableDatabase();
		// Ordering by _ID ascending returns rows in their stored row id order.
		Cursor cursor=db.rawQuery("select * from joke_type ORDER BY _ID ASC", null);
		try{
			while(cursor.moveToNext()){
				ReturnJokeTypeDTO returnJokeTypeDTO = new ReturnJokeTypeDTO();
				long time=cursor.getLong(cursor.getColumnIndex("LastJokeTime"));
				String name=cursor.getString(cursor.getColumnIndex("Name"));
				String typeId=cursor.getString(cursor.getColumnIndex("TypeId"));
				// Rebuilds the Date from stored millis; for example, a stored 0 gives the epoch
				// instant.
				Date date = new Date();
				date.setTime(time);
				returnJokeTypeDTO.setLastJokeTime(date);
				returnJokeTypeDTO.setName(name);
				returnJokeTypeDTO.setTypeId(typeId);
				list.add(returnJokeTypeDTO);
			}
			cursor.close();
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		return list;
	}
	/**
	 * Maps every template column into a Collect, including _ID as a string so deleteTemplate can
	 * pass it back.
	 */
	public List<Collect> queryAllCollectList(){
		SQLiteDatabase db=null;
		List<Collect> list=new ArrayList<Collect>();
		db=mOpenHelper.getWritableDatabase();
		Cursor cursor=db.rawQuery("select * from template ORDER BY _ID ASC", null);
		try{
			while(cursor.moveToNext()){
				Collect  returncollect= new  Collect();
				String time=cursor.getString(cursor.getColumnIndex("Time"));
				String Source=cursor.getString(cursor.getColumnIndex("Source"));
				String content=cursor.getString(cursor.getColumnIndex("Content"));
				String id=cursor.getString(cursor.getColumnIndex("_ID"));
				
				String typeid=cursor.getString(cursor.getColumnIndex("Typeid"));
				String belongid=cursor.getString(cursor.getColumnIndex("Belongid"));
				String inforid=cursor.getString(cursor.getColumnIndex("Inforid"));
				String messageid=cursor.getString(cursor.getColumnIndex("Messageid"));
				returncollect.setId(id);
				returncollect.setDate(time);
				returncollect.setSource(Source);
				returncollect.setContent(content);
				returncollect.setTypeid(typeid);
				returncollect.setInforid(inforid);
				returncollect.setBelongid(belongid);
				returncollect.setMessageid(messageid);
				list.add(returncollect);
			}
			cursor.close();
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		return list;
	}
	
/**
 * Assembles " WHERE Messageid =?" and binds messageId as its only argument; the full SQL is logged
 * before running.
 */
public List<Collect> queryCollectListByid(String messageId){
		SQLiteDatabase db=null;
		List<Collect> list=new ArrayList<Collect>();
		db=mOpenHelper.getWritableDatabase();
		StringBuffer sql=new StringBuffer();
		sql.append(" WHERE ");
		 sql.append("Messageid ");
		 sql.append("=");
		 sql.append("?");
		 AppLog.v(TAG, "select * from template"+sql.toString());
		// No ORDER BY here, so row order is left to SQLite, unlike the other template queries.
		Cursor cursor=db.rawQuery("select * from template"+sql.toString(), new String[] { String.valueOf(messageId) });
		try{
			while(cursor.moveToNext()){
				Collect  returncollect= new  Collect();
				String time=cursor.getString(cursor.getColumnIndex("Time"));
				String Source=cursor.getString(cursor.getColumnIndex("Source"));
				String content=cursor.getString(cursor.getColumnIndex("Content"));
				String id=cursor.getString(cursor.getColumnIndex("_ID"));
				String typeid=cursor.getString(cursor.getColumnIndex("Typeid"));
				String belongid=cursor.getString(cursor.getColumnIndex("Belongid"));
				String inforid=cursor.getString(cursor.getColumnIndex("Inforid"));
				String messageid=cursor.getString(cursor.getColumnIndex("Messageid"));
				returncollect.setId(id);
				returncollect.setDate(time);
				returncollect.setSource(Source);
				returncollect.setContent(content);
				returncollect.setTypeid(typeid);
				returncollect.setInforid(inforid);
				returncollect.setBelongid(belongid);
				returncollect.setMessageid(messageid);
				list.add(returncollect);
			}
			cursor.close();
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		return list;
	}
	
	/**
	 * Requires a non-empty tags array, since the WHERE clause is built with one LIKE term per tag.
	 * For example, {"a","b"} gives " WHERE Content LIKE ? OR Content LIKE ?" with args "%a%" and
	 * "%b%", matching content that contains either tag.
	 */
	public List<Collect> queryCollectListByTags(String[] tags){
		SQLiteDatabase db=null;
		List<Collect> list=new ArrayList<Collect>();
		db=mOpenHelper.getWritableDatabase();
		StringBuffer sql=new StringBuffer();
		// args is sized to tags, so each placeholder has exactly one bound value.
		String[] args = new String[tags.length];
		sql.append(" WHERE ");
		for (int i = 0; i < tags.length; i++) {
				String temp = tags[i];
				sql.append("Content ");
				sql.append("LIKE ?");
				// Tags are wrapped in % for substring matching and are not escaped, so a % or _
				// inside a tag also acts as a LIKE wildcard.
				args[i] = "%" + temp + "%";
				 // OR is appended only between terms, never after the last one.
				 if ((i+1) < tags.length) {
					sql.append(" OR ");
					}
		}
		Cursor cursor=db.rawQuery("select * from template"+sql.toString()+" ORDER BY _ID ASC", args);
		try{
			while(cursor.moveToNext()){
				Collect returncollect = new Collect();
				String time=cursor.getString(cursor.getColumnIndex("Time"));
				String Source=cursor.getString(cursor.getColumnIndex("Source"));
				String content=cursor.getString(cursor.getColumnIndex("Content"));
				String id=cursor.getString(cursor.getColumnIndex("_ID"));
				String typeid=cursor.getString(cursor.getColumnIndex("Typeid"));
				String belongid=cursor.getString(cursor.getColumnIndex("Belongid"));
				String inforid=cursor.getString(cursor.getColumnIndex("Inforid"));
				String messageid=cursor.getString(cursor.getColumnIndex("Messageid"));
				returncollect.setId(id);
				returncollect.setDate(time);
				returncollect.setSource(Source);
				returncollect.setContent(content);
				returncollect.setTypeid(typeid);
				returncollect.setInforid(inforid);
				returncollect.setBelongid(belongid);
				returncollect.setMessageid(messageid);
				list.add(returncollect);
			}
			cursor.close();
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		return list;
	}
	/**
	 * SubTime is read back as a long and wrapped in a Date, mirroring how insertJokeItemList
	 * stored getSubTime().getTime().
	 */
	public List<ReturnJokeDTO> queryAllJokeList(){
		SQLiteDatabase db=null;
		List<ReturnJokeDTO> list=new ArrayList<ReturnJokeDTO>();
		db=mOpenHelper.getWritableDatabase();
		Cursor cursor=db.rawQuery("select * from joke_item ORDER BY _ID ASC", null);
		try{
			while(cursor.moveToNext()){
				ReturnJokeDTO returnJokeDTO=new ReturnJokeDTO();
				String content=cursor.getString(cursor.getColumnIndex("Content"));
				long subTime=cursor.getLong(cursor.getColumnIndex("SubTime"));
				String typeId=cursor.getString(cursor.getColumnIndex("TypeId"));
				returnJokeDTO.setContent(content);
				Date date = new Date();
				date.setTime(subTime);
				returnJokeDTO.setSubTime(date);
				returnJokeDTO.setTypeId(typeId);
				list.add(returnJokeDTO);
			}
			cursor.close();
		}catch (SQLException e) { 
			e.printStackTrace();
		}finally{
		if(db!=null && db.isOpen()){
		db.close();}
		}
		return list;
	}
	/**
	 * Binds TypeId directly; a null TypeId here is passed to rawQuery as a null bind argument, not
	 * converted to "null" as in deleteJokeItemListById.
	 */
	public List<ReturnJokeDTO> queryJokeListById(String TypeId){
		SQLiteDatabase db=null;
		List<ReturnJokeDTO> list=new ArrayList<ReturnJokeDTO>();
		db=mOpenHelper.getWritableDatabase();
		Cursor cursor=db.rawQuery("select * from joke_item where TypeId = ? ORDER BY _ID ASC", new String[] { TypeId});
		try{
			while(cursor.moveToNext()){
				ReturnJokeDTO returnJokeDTO=new ReturnJokeDTO();
				String content=cursor.getString(cursor.getColumnIndex("Content"));
				long subTime=cursor.getLong(cursor.getColumnIndex("SubTime"));
				String typeId=cursor.getString(cursor.getColumnIndex("TypeId"));
				returnJokeDTO.setContent(content);
				Date date = new Date();
				date.setTime(subTime);
				returnJokeDTO.setSubTime(date);
				returnJokeDTO.setTypeId(typeId);
				list.add(returnJokeDTO);
			}
			// Closes the cursor before the finally block closes the database; an exception in the
			// loop skips this close.
			cursor.close();
			}catch (SQLException e) { 
			    e.printStackTrace();
		    }finally{
		    if(db!=null && db.isOpen()){
		    db.close();}
		    }
		return list;
	}
}
