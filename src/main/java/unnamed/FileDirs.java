/*
 * Builds fixed path strings once, when the class is first initialized: the app's internal files
 * and cache folders from /data/data/ plus the package name, and a crazy_teacher folder under
 * external storage.
 */
package unnamed;

import android.os.Environment;

import com.galravo.enjoystudy.base.MyApplication;

public class FileDirs {
    public static String filePrefix = "file_";
    
    public static final String filesDir = "/data/data/" + PackageUtils.getPackageName(MyApplication.getInstance()) + "/files";
    public static final String cacheDir = "/data/data/" + PackageUtils.getPackageName(MyApplication.getInstance()) + "/cache";
    /**
     * The app's folder on external storage (log file, cache).
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crazy_teacher";
}
