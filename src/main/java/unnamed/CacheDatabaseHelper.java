/*
 * Keeps a key-addressed cache table, plus chat and notice tables, in an SQLite file that is opened
 * by hand on external storage when it is mounted; otherwise it falls back to the standard
 * helper-managed database. openDatabase runs at construction and before every getReadableDatabase
 * or getWritableDatabase call, so the shared database field is reopened after each cache method
 * closes it in its finally block. The static dbLock and the instance lock serialize the cache
 * methods. The schema version stored in the file decides between onCreate and onUpgrade.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Version stamped into the external file and passed to the helper; a file reporting version 0
	 * gets onCreate, any other mismatch gets onUpgrade.
	 */
	private static final int DATABASE_VERSION = 16;
	/**
	 * Static, so all instances share it: opening and the cache reads and writes of every helper
	 * wait on the same monitor.
	 */
	private static Object dbLock = new Object();

	private String tag = "SqlLiteUtil";

	private Context context;
	/**
	 * 数据库
	 */
	private  SQLiteDatabase database = null;

	public CacheDatabaseHelper(Context context) {
		super(context, "cache_db", null, DATABASE_VERSION);
		this.context = context;
		// Schema creation happens here on first use, so an exception from onCreate propagates out
		// of the constructor.
		openDatabase();
	}

	/**
	 * 打开或创建数据库
	 */
	private synchronized void openDatabase() {
		// When storage is not mounted, the else branch closes and clears the field, which steers
		// the getters to the superclass database.
		boolean isSdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
		if (isSdCardExist) {
			// Reopening only a missing or closed handle is what lets each cache method close the
			// handle it was given.
			if (database == null || !database.isOpen()) {  //原来没有打开
				File dbp = context.getExternalFilesDir("IYayaZone");
				File dbf = new File(dbp + "/cache_db");
				// dbf is built before this check but is only used when the directory is non-null.
				if (dbp != null) {
					if (!dbp.exists()) {
						dbp.mkdir();
					}
					boolean isDBFileCreateSuccess = false;
					if (!dbf.exists()) {
						try {
							isDBFileCreateSuccess = dbf.createNewFile();//创建文件
						} catch (IOException e) {
						}
					} else {
						isDBFileCreateSuccess = true;
					}
					// When the file cannot be created, nothing is opened here and the field keeps
					// its previous value.
					if (isDBFileCreateSuccess) {	//文件创建成功
						if (database != null) {
							try {
								database.close();
							} catch (Exception e2) {
							}
							database = null;
						}
						boolean success = false;
						try {
							synchronized (dbLock) {
								database = SQLiteDatabase.openOrCreateDatabase(dbf, null);
							}
							// A new file reports version 0 and gets the full schema; a file at 15,
							// for example, runs onUpgrade(db, 15, 16).
							int version = database.getVersion();
							if (version != DATABASE_VERSION) {
								// Schema work and the version stamp commit together: if onCreate
								// or onUpgrade throws, endTransaction rolls back without
								// setTransactionSuccessful, the stored version stays unchanged,
								// and the next open retries.
								database.beginTransaction();
								try {
									if (version == 0) {	//创建表
										onCreate(database);
									} else {
										onUpgrade(database, version, DATABASE_VERSION);
									}
									database.setVersion(DATABASE_VERSION);
									database.setTransactionSuccessful();
								} finally {
									database.endTransaction();
								}
							}
							success = true;
						} finally {
							// On an exception the handle is closed but the field is not cleared,
							// and the exception still propagates to the caller.
							if (!success && database != null) {
								try {
									database.close();
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} else {
			if (database != null) {
				try {
					database.close();
				} catch (Exception e2) {
				}
			}
			database = null;
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		openDatabase();
		// The fallback is the SQLiteOpenHelper database named "cache_db" in the app's databases
		// directory, which runs onCreate or onUpgrade itself with the same version.
		return database != null ? database : super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		openDatabase();
		return database != null ? database : super.getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		// When an external handle is held, only that handle is closed; the helper's own database
		// is closed only when the field is null.
		if (database != null) {
			if (database.isOpen())
				database.close();
			database = null;
		} else {
			try {
				super.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TemplateLogger.info("SqlLiteForCache", "onCreate");
		try {
			// The column order here (id, url, key, valuebytes, value, inserttime) is what
			// getCache's positional reads rely on.
			String sql = "create table cache_table(id integer primary key autoincrement not null,url text,key text ,valuebytes blob ,value text,inserttime text)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS chat_sence(id integer primary key autoincrement, sence_id text,user_info text, last_msg text,last_time integer,bz text,roomname text,notifymsg integer,login_uid text)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS chat_item(id integer primary key autoincrement, sence_id text,user_info text, last_msg text,last_time integer,bz text,login_id text,msg_id text,send_status integer)";
			db.execSQL(sql);
			createNoticeTable(db);
		} catch (SQLiteDiskIOException e) {
			TemplateLogger.error(tag, "onCreate:" + e);
			throw e;
		} catch (Exception e) {
			TemplateLogger.info(tag, "onCreate:" + e);
			throw new RuntimeException(e);
		}

	}


	//创建本地数据表
	private void createNoticeTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS notice_list(id integer primary key autoincrement, count integer,title text, content text,time text,subtype integer,id_chat text,type integer,is_new integer,id_msg text,id_user text,sub_link_flag integer,unread integer,args text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TemplateLogger.info("SqlLiteForCache", "onUpgrade");
		String sql = "CREATE TABLE IF NOT EXISTS chat_sence(id integer primary key autoincrement, sence_id text,user_info text, last_msg text,last_time integer,bz text,roomname text,notifymsg integer,login_uid text)";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS chat_item(id integer primary key autoincrement, sence_id text,user_info text, last_msg text,last_time integer,bz text,login_id text,msg_id text,send_status integer)";
		db.execSQL(sql);


		createNoticeTable(db);
	}


	/**
	 * 插入数据
	 */
	public synchronized long insertCache(String url, String key, String value, byte[] valueBytes, String inserttime) {
		// Returns the new row id, or 0 when an exception was caught and logged; a -1 from insert
		// itself also passes through. No check is made for an existing row with the same key, so
		// several rows can share one key.
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			long row = 0;
			try {
				db = getWritableDatabase();  //上面已经保证让他是开着的
				ContentValues cv = new ContentValues();
				cv.put("url", url);
				cv.put("key", key);
				cv.put("value", value);
				cv.put("valuebytes", valueBytes);
				cv.put("inserttime", inserttime);
				row = db.insert("cache_table", null, cv);
			} catch (SQLiteDiskIOException e) {
				TemplateLogger.error(tag, "insert:" + e);
			} catch (Exception e) {
				TemplateLogger.info(tag, "insert:" + e);
			} finally {
				if (db != null) {
					// This close is undone by the next getWritableDatabase call, which reopens the
					// handle through openDatabase.
					db.close();
				}
			}
			return row;
		}
	}

	/**
	 * 根据key删除
	 */
	public synchronized void delete(String key) {
		// Removes every cache row whose key matches; errors are logged and swallowed, so callers
		// cannot tell whether anything was deleted.
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				String where = "key=?";
				String[] wherevalue = {key};
				db.delete("cache_table", where, wherevalue);
				db.close();
			} catch (SQLiteDiskIOException e) {
				TemplateLogger.error(tag, "delete:" + e);
			} catch (Exception e) {
				TemplateLogger.info(tag, "delete:" + e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Rewrites value, valuebytes and inserttime on every row with this key and leaves url
	 * untouched; when no row matches, nothing is written, and errors are only logged.
	 */
	public synchronized void updateCache(String key, String value, byte[] valueBytes, String inserttime) {
		synchronized (dbLock) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				String where = "key=?";
				String[] wherevalue = {key};
				ContentValues cv = new ContentValues();
				cv.put("value", value);
				cv.put("valuebytes", valueBytes);
				cv.put("inserttime", inserttime);
				db.update("cache_table", cv, where, wherevalue);
			} catch (SQLiteDiskIOException e) {
				TemplateLogger.error(tag, "update:" + e);
			} catch (Exception e) {
				TemplateLogger.info(tag, "update:" + e);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Returns the first matching row as a CacheEntry, or null when no row matches or any exception
	 * occurs.
	 */
	public synchronized CacheEntry getCache(String key) {
		synchronized (dbLock) {
			CacheEntry cachemodel = new CacheEntry();
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = getReadableDatabase();
				String selection = "key=?";
				String[] selectionArgs = {key};
				// A null projection returns all columns in table order, so indices 0 to 5 follow
				// the create statement and getBlob(3) reads valuebytes.
				cursor = db.query("cache_table", null, selection, selectionArgs, null, null, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
					// Only the first row is read when several rows share this key.
					cursor.moveToPosition(0);
					cachemodel.setCacheId(cursor.getString(0));
					cachemodel.setUrl(cursor.getString(1));
					cachemodel.setKey(cursor.getString(2));
					cachemodel.setData(cursor.getBlob(3));
					cachemodel.setValue(cursor.getString(4));
					cachemodel.setInsertTime(cursor.getString(5));
				} else {
					cachemodel = null;
				}
			} catch (SQLiteDiskIOException e) {
				TemplateLogger.error(tag, "select:" + e);
				cachemodel = null;
			} catch (Exception e) {
				TemplateLogger.error(tag, "select:" + e);
				cachemodel = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return cachemodel;
		}
	}


}
