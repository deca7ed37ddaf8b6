package unnamed;

import android.content.Context;

/**
 * Keeps chat contacts and groups in the local database (DbUtils).
 */
public class ContactCache {

	public static void saveContact(Context context, String userid, String nickname, String headurl, String identity,
			int userType) {
		DbUtils.saveConnectFields(context, userid, nickname, headurl, identity, userType);
	}

	public static void saveGroup(Context context, String groupid, String groupimg, String groupname) {
		DbUtils.saveGroupFields(context, groupid, groupimg, groupname);
	}
}
