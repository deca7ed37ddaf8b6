package unnamed;

import android.content.Context;

/**
 * Holds the application Context given at start.
 */
public class AppInitializer {
	private static AppInitializer instance = new AppInitializer();
	private Context context;

	public static AppInitializer getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
}
