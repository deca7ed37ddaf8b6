/*
 * Opens a SQLite database whose file name is built from the logged-in username, so each user gets
 * a separate file, and keeps one shared helper that is replaced when that name changes. The first
 * open creates two tables: uers, keyed by username, and new_friends_msgs, with an autoincrement
 * id.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravo.enjoystudy.base.MyApplication;

public class DemoDbHelper extends SQLiteOpenHelper {
  
 private static DemoDbHelper instance;
  
  
 private DemoDbHelper(Context context) {
  super(context, getDbName(), null, 1);
 }
  
  
 public static DemoDbHelper getInstance(Context context) {
   
  // The name is checked on each call, so a change of logged-in user switches to that user's file.
  String name = getDbName();
  if (instance == null || !name.equals(instance.getDatabaseName())) {
   // The old helper is closed before it is dropped so its open database is released.
   if (instance != null) {
    instance.close();
   }
   // Holding the application context keeps this static helper from holding an activity.
   instance = new DemoDbHelper(context.getApplicationContext());
  }
  return instance;
 }
  
 /**
  * 获取当前用户id的db(以防切换用户数据错乱)
  */
 private static String getDbName() {
	 
 //保证了登录不同用户的情况下，如果login名字不同则数据库名字也不同，里面的内容也就不同	 
  return MyApplication.getInstance().getUsername() + "_demo.db";
 }
  
 @Override
 public void onCreate(SQLiteDatabase db) {
   
  db.execSQL("CREATE TABLE uers (nick TEXT, username TEXT PRIMARY KEY);");
  db.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, head TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ");
  
 }
  
 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   
 }
}
