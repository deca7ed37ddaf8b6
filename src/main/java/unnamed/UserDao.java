/*
 * Reads the chat roster from the shared DemoDbHelper database into a map keyed by user name.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravo.enjoystudy.chat.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat roster kept in DemoDbHelper's table "uers" (nick, username).
 */
public class UserDao {
	private DemoDbHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DemoDbHelper.getInstance(context);
	}

	/**
	 * Every stored user, by user name.
	 */
	public Map<String, User> loadUsers() {
		Map<String, User> users = new HashMap<String, User>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select nick, username from uers", null);
		try {
			while (cursor.moveToNext()) {
				// Column 1 is username and column 0 is nick, following the order in the select.
				User user = new User(cursor.getString(1));
				user.setNick(cursor.getString(0));
				// If two rows share a user name, the later row replaces the earlier one.
				users.put(user.getUsername(), user);
			}
		} finally {
			// The cursor is closed even if reading fails; the database is left open for the shared
			// helper.
			cursor.close();
		}
		return users;
	}
}
