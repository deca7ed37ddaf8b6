/*
 * Creates the connect and mygroup tables when the database file is first made; onUpgrade does
 * nothing, so raising the version keeps the old tables and adds no columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地联系人/群组缓存库(DbUtils使用): connect 表存联系人, mygroup 表存群组。
 */
public class StudentDbHelper extends SQLiteOpenHelper {

	public StudentDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key or unique constraint, so duplicate userid rows can exist.
		db.execSQL("CREATE TABLE IF NOT EXISTS connect (userid TEXT, nickname TEXT, headurl TEXT, identity TEXT, userType INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mygroup (groupid TEXT, groupimg TEXT, groupname TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
