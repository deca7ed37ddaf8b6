/*
 * Reads the chat notification switches from the app's default SharedPreferences through one shared
 * instance. Each getter reads the stored value on every call, so changes written elsewhere show at
 * once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * How new chat messages are announced; each setting is on unless stored otherwise.
 */
public class NotificationSettings {
	private static NotificationSettings instance;
	private SharedPreferences preferences;

	private NotificationSettings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized NotificationSettings getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton does not keep an activity alive.
			instance = new NotificationSettings(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isNotifyBySoundAndVibrate() {
		// These keys must match the ones the settings screens write; a key never written reads as
		// true.
		return preferences.getBoolean("notify_by_sound_and_vibrate", true);
	}

	public boolean isNoticeBySound() {
		return preferences.getBoolean("notice_by_sound", true);
	}

	public boolean isNoticedByVibrate() {
		return preferences.getBoolean("noticed_by_vibrate", true);
	}

	public boolean isUseSpeaker() {
		return preferences.getBoolean("use_speaker", true);
	}
}
