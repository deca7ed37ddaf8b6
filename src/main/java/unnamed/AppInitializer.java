package unnamed;

import android.content.Context;

/**
 * Started with the application Context; nothing reads it back.
 */
public class AppInitializer {
	private static AppInitializer instance = new AppInitializer();

	public static AppInitializer getInstance() {
		return instance;
	}

	public void init(Context context) {
	}
}
