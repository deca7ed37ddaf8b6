/*
 * Static helpers that read and write two tables of the SQLite database entstudystudent.db through
 * StudentDbHelper: connect, keyed by userid, and mygroup, keyed by groupid. Methods that touch the
 * database build their own helper, open the database, run one query or statement and close it in
 * finally, so no connection is held between calls. Save methods first look the row up with
 * getConnect or getGroup and then update it or insert a new row. Exceptions inside the query or
 * statement are caught and printed, so callers get a default value instead.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.text.TextUtils;

import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.vo.GroupVO;

public class DbUtils {
	/**
	 * Monitor taken by updateConnect and updateGroup around their writes; both methods are also
	 * static synchronized on DbUtils.class.
	 */
	private static Object lock = new Object();
	
	/**
	 * 检查是否已经关注
	 */
	public static boolean isContactMissing(Context context , String userid){
		// Returns true when no connect row has this userid; if several rows match, the last one
		// read decides.
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		SQLiteDatabase dbDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String mUserId = "";
		try {
			cursor = dbDatabase.query("connect",
					new String[] { "userid"
					},
					"userid=?", new String[] { userid },
					null, null, null);
			while (cursor.moveToNext()) {
				mUserId = cursor.getString(cursor
						.getColumnIndex("userid"));
			}
			// mUserId keeps its initial empty value when the cursor has no rows, so an unmatched
			// id yields true; the finally block closes the database after this value is computed.
			return "".equals(mUserId)||mUserId == null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(cursor != null)
					cursor.close();
				dbDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when the query or a cursor read threw, and then reports the id as missing
		// unless a row was already read.
		return "".equals(mUserId)||mUserId == null;
	}	

	
	public static GroupVO getGroup(Context context , String groupid){
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		SQLiteDatabase dbDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Created up front so the method never returns null; with no matching row its fields keep
		// their defaults, which saveGroup detects through an empty groupId.
		GroupVO group = new GroupVO();
		try {
			cursor = dbDatabase.query("mygroup",
					new String[] { "groupid",
					"groupimg",
					"groupname" },
					"groupid=?", new String[] { groupid },
					null, null, null);
			while (cursor.moveToNext()) {
				group.groupId = cursor.getString(cursor
						.getColumnIndex("groupid"));
				group.groupImg = cursor.getString(cursor
						.getColumnIndex("groupimg"));
				group.groupName = cursor.getString(cursor
						.getColumnIndex("groupname"));
			}
			return group;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(cursor != null)
					cursor.close();
				dbDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return group;
	}	
	
		/**
		 * Empties the whole connect table in one statement; mygroup is left unchanged.
		 */
		public static void delete(Context context){
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		SQLiteDatabase dbDatabase = dbHelper.getWritableDatabase();
		String mSql = "delete from connect";
		try {
			dbDatabase.execSQL(mSql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				dbDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	public static String getHeadIcon(Context context , String userid){
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		SQLiteDatabase dbDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Only headIcon is returned, so the result is the headurl of the last matching row, or the
		// ConnectVO default when none matches.
		ConnectVO connect = new ConnectVO();
		try {
			cursor = dbDatabase.query("connect",
					new String[] { "userid",
					"headurl",
					"nickname" },
					"userid=?", new String[] { userid },
					null, null, null);
			while (cursor.moveToNext()) {
				connect._id = cursor.getString(cursor
						.getColumnIndex("userid"));
				connect.headIcon = cursor.getString(cursor
						.getColumnIndex("headurl"));
				connect.nickName = cursor.getString(cursor
						.getColumnIndex("nickname"));
			}
			return connect.headIcon;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(cursor != null)
					cursor.close();
				dbDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connect.headIcon;
	}

	public static String getNickname(Context context , String userid){
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		SQLiteDatabase dbDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Stays empty when no row matches or the query fails, so callers get an empty string in
		// those cases.
		String nickname = "";
		try {
			cursor = dbDatabase.query("connect",
					new String[] { "nickname" },
					"userid=?", new String[] { userid },
					null, null, null);
			while (cursor.moveToNext()) {
				nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
			}
			return nickname;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(cursor != null)
					cursor.close();
				dbDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nickname;
	}
	
	/**
	 * 检查是否已经关注
	 */
	public static boolean isConnected(Context context , String userid){
		// True only when getConnect read a row, since getConnect returns null when nothing
		// matches.
		ConnectVO connect = getConnect(context, userid);
		return connect!=null&&!TextUtils.isEmpty(connect._id);
	}
		
	public static ConnectVO getConnect(Context context , String userid){
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		SQLiteDatabase dbDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Stays null unless a row is read; each row replaces it with a fresh object, so the last
		// matching row wins.
		ConnectVO connect = null;
		try {
			cursor = dbDatabase.query("connect",
					new String[] { "userid",
					"nickname",
					"headurl",
					"identity",
					"userType"},
					"userid=?", new String[] { userid },
					null, null, null);
			while (cursor.moveToNext()) {
				connect = new ConnectVO();
				connect._id = cursor.getString(cursor
						.getColumnIndex("userid"));
				connect.headIcon = cursor.getString(cursor
						.getColumnIndex("headurl"));
				connect.nickName = cursor.getString(cursor
						.getColumnIndex("nickname"));
				connect.identity = cursor.getString(cursor
						.getColumnIndex("identity"));
				// Read as an integer column, matching the int bound by the insert and the update.
				connect.userType = cursor.getInt(cursor
						.getColumnIndex("userType"));
			}
			return connect;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(cursor != null)
					cursor.close();
				dbDatabase.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return connect;
	}
	
	public static void saveConnectFields(Context context , String userid , String nickname , String headurl ,String identity,int userType){
		// Wraps the separate values in a ConnectVO so the validation and insert-or-update path in
		// saveConnect applies.
		ConnectVO connect = new ConnectVO();
		connect._id = userid;
		connect.nickName = nickname;
		connect.headIcon = headurl;
		connect.identity = identity;
		connect.userType = userType;
		DbUtils.saveConnect(context, connect);
	}
	
	public static void saveConnect(Context context , ConnectVO connect){
		// Rows without an id or nickname are dropped without logging, so nothing is written for
		// them.
		if(connect == null || StringUtil.isEmpty(connect._id) || StringUtil.isEmpty(connect.nickName)){
			return;
		}		
		// An existing userid is updated in place; otherwise a new row is inserted.
		if(DbUtils.isConnected(context, connect._id)){
			DbUtils.updateConnect(context, connect);
		}else{			
			StudentDbHelper dbHelper = new StudentDbHelper(context ,
					"entstudystudent.db", null,
					1);
			SQLiteDatabase dbDatabase = dbHelper.getWritableDatabase();
			String mSql = "insert into connect(userid,nickname,headurl,identity,userType) values(?,?,?,?,?);";
			
			try {
				// Values are bound in the column order written in mSql, so the two lists must
				// change together.
				dbDatabase.execSQL(mSql, new Object[] {
						connect._id,
						connect.nickName,
						connect.headIcon,
						connect.identity,
						connect.userType });
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				dbDatabase.close();
			}
		}
	
	}
	
	
	
	/**
	 * Returns the number of rows changed, or 0 when no row matched or the update threw; userid is
	 * only the match key and is never rewritten.
	 */
	public static synchronized long updateConnect(Context context, ConnectVO connect) {
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		synchronized (lock) {
			long result = 0;
			String where = "userid=?";
			String[] where_values = { connect._id };
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("nickname", connect.nickName);
				cv.put("headurl", connect.headIcon);
				cv.put("identity", connect.identity);
				cv.put("userType", connect.userType);
				result = db.update("connect", cv, where,
						where_values);
			} catch (SQLiteDiskIOException e) {
				// Disk I/O failures are logged at error level, any other exception only at info
				// level; both leave result at 0.
				TemplateLogger.error("DBUtils", "insert:" + e);
				e.printStackTrace();
			} catch (Exception e) {
				TemplateLogger.info("DBUtils", "insert:" + e);
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return result;
		}
	}
	
	public static void saveGroupFields(Context context , String groupid , String groupimg , String groupname){
		GroupVO group = new GroupVO();
		group.groupId = groupid;
		group.groupImg = groupimg;
		group.groupName = groupname;
		DbUtils.saveGroup(context, group);
	}
	
	public static void saveGroup(Context context , GroupVO group){
		// Both id and name must be non-empty; otherwise the call is logged and nothing is written.
		if(TextUtils.isEmpty(group.groupId) || TextUtils.isEmpty(group.groupName)){
			TemplateLogger.error("error", "insertGroup data contain null");
			return;
		}
		// getGroup always returns an object, so presence is judged by whether its groupId was
		// filled from a row.
		GroupVO tempGroup = getGroup(context, group.groupId);
		if(tempGroup != null && !TextUtils.isEmpty(tempGroup.groupId)){
			DbUtils.updateGroup(context, group);
		}else{		
			StudentDbHelper dbHelper = new StudentDbHelper(context ,
					"entstudystudent.db", null,
					1);
			SQLiteDatabase dbDatabase = dbHelper.getWritableDatabase();
			String mSql = "insert into mygroup(groupid,groupimg,groupname) values(?,?,?);";
			
			try {
				dbDatabase.execSQL(mSql, new Object[] {
						group.groupId,
						group.groupImg,
						group.groupName });
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				dbDatabase.close();
			}
		}
	
	}
	
	/**
	 * Same shape as updateConnect for mygroup: sets image and name for the groupid and returns the
	 * changed-row count, 0 on no match or failure.
	 */
	public static synchronized long updateGroup(Context context, GroupVO group) {
		StudentDbHelper dbHelper = new StudentDbHelper(context ,
				"entstudystudent.db", null,
				1);
		synchronized (lock) {
			long result = 0;
			String where = "groupid=?";
			String[] where_values = { group.groupId };
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("groupimg", group.groupImg);
				cv.put("groupname", group.groupName);
				result = db.update("mygroup", cv, where,
						where_values);
			} catch (SQLiteDiskIOException e) {
				TemplateLogger.error("DBUtils", "insert:" + e);
				e.printStackTrace();
			} catch (Exception e) {
				TemplateLogger.info("DBUtils", "insert:" + e);
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
			return result;
		}
	}
}
