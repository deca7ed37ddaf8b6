/*
 * Saves, updates, lists and deletes friend-request and group-application rows in one table of the
 * shared DemoDbHelper database. The status is stored as the enum's ordinal and read back by
 * indexing values(). Because of this, the order of the InviteMesageStatus constants must not
 * change once rows exist.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravo.enjoystudy.chat.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友请求/入群申请的存取（DemoDbHelper的new_friends_msgs表）
 */
public class InviteMessageDao {
	private static final String TABLE_NAME = "new_friends_msgs";
	private DemoDbHelper dbHelper;

	public InviteMessageDao(Context context) {
		dbHelper = DemoDbHelper.getInstance(context);
	}

	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", message.getUsername());
		values.put("head", message.getAvatarUrl());
		values.put("groupid", message.getGroupId());
		values.put("reason", message.getReason());
		// Stores the ordinal: the third constant is stored as 2.
		values.put("status", message.getStatus().ordinal());
		db.insert(TABLE_NAME, null, values);
	}

	public void updateMessage(int id, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Changes only the row with a matching id, and values may hold any subset of the columns.
		db.update(TABLE_NAME, values, "id = ?", new String[] { String.valueOf(id) });
	}

	public List<InviteMessage> getMessages() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Rows come back highest id first; columns are found by name, so their order in the table
		// does not matter.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by id desc", null);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			msg.setAvatarUrl(cursor.getString(cursor.getColumnIndex("head")));
			msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
			msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			// A stored number outside the enum's range throws ArrayIndexOutOfBoundsException here.
			msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row for that username, whatever its group or status.
		db.delete(TABLE_NAME, "username = ?", new String[] { from });
	}
}
