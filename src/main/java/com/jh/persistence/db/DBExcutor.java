package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.freesms.message.db.InsertCallBack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 数据库执行者<br>
 * 查询、更新、删除在调用线程同步执行；插入和事务任务放到一个后台线程按顺序执行，完成后回调
 */
public class DBExcutor {

	private SQLiteDatabase dbwriter; // 可写数据库
	private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "DBExcutor");
			thread.setDaemon(true);
			return thread;
		}
	}); // 后台执行线程

	/**
	 * @param dbwriter 可写数据库
	 */
	public DBExcutor(SQLiteDatabase dbwriter) {
		this.dbwriter = dbwriter;
	}

	/**
	 * @return 可写数据库，关闭后为 null
	 */
	public SQLiteDatabase getDbwriter() {
		return dbwriter;
	}

	/**
	 * 查询
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return dbwriter.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * 执行 sql 查询
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return dbwriter.rawQuery(sql, selectionArgs);
	}

	/**
	 * 更新
	 * @return 更新的行数
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return dbwriter.update(table, values, whereClause, whereArgs);
	}

	/**
	 * 删除
	 * @return 删除的行数
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return dbwriter.delete(table, whereClause, whereArgs);
	}

	/**
	 * 在后台线程插入一行，完成后把新行的 id（失败为 -1）回调给 callBack
	 */
	public void insert(final String table, final String nullColumnHack, ContentValues values,
			final InsertCallBack callBack) {
		final SQLiteDatabase db = dbwriter;
		// 复制一份，调用者插入后可以马上清空自己的 values
		final ContentValues copy = new ContentValues(values);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				long id = -1;
				try {
					id = db.insert(table, nullColumnHack, copy);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callBack != null) {
					callBack.insertId(id);
				}
			}
		});
	}

	/**
	 * 在后台线程以事务执行任务，结束后调用任务的 finish() 和它的 FinishDBTask
	 */
	public void excute(final TranctionTask task) {
		final SQLiteDatabase db = dbwriter;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				db.beginTransaction();
				try {
					task.excuteTranction(db);
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				task.finish();
				if (task.finishDBTask != null) {
					task.finishDBTask.finish();
				}
			}
		});
	}

	/**
	 * 关闭数据库，已提交的后台任务执行完后再关闭
	 */
	public void close() {
		final SQLiteDatabase db = dbwriter;
		dbwriter = null;
		if (db != null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					db.close();
				}
			});
		}
		executor.shutdown();
	}

	/**
	 * 数据库任务完成的监听
	 */
	public interface FinishDBTask extends InsertCallBack {
		/**
		 * 任务执行结束（在后台线程调用）
		 */
		public void finish();
	}

	/**
	 * 事务任务，用 excutor.new TranctionTask() 创建
	 */
	public abstract class TranctionTask {

		private FinishDBTask finishDBTask;

		public TranctionTask() {
		}

		/**
		 * @param finishDBTask 任务结束时通知，可以为 null
		 */
		public TranctionTask(FinishDBTask finishDBTask) {
			this.finishDBTask = finishDBTask;
		}

		/**
		 * 在事务中执行的操作，抛出异常时事务回滚
		 */
		public abstract void excuteTranction(SQLiteDatabase db) throws Exception;

		/**
		 * 任务结束后调用（在后台线程），子类可以重写
		 */
		public void finish() {
		}
	}
}
