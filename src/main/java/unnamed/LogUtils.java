/*
 * Builds log lines of the form name=<event>&params=<json>&time=<ms> and appends them, one per
 * line, to a text file; logEvent and logEventWithParams also report the event to MobclickAgent.
 * Every public log method ends in writeLog. writeLog holds logLock and keeps logLineCount in step
 * with the file. Once the count reaches 1000 while the upload service isn't running, writeLog
 * starts LogUploadService through uploadLogFile. countLogLines fills in the counter from the file
 * the first time it is needed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.galravo.enjoystudy.service.LogUploadService;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: <\br>
 * <p/>
 * 主要功能: <\br>
 * 日志管理,用于管理日志
 */
public class LogUtils {

    /**
     * Both paths sit directly under FileDirs.rootDir: writeLog appends to logFilePath,
     * uploadLogFile checks its length, and getZipSize reads the zip beside it.
     */
    public final static String logFilePath = FileDirs.rootDir + "/log.txt";
    public final static String zipFilePath = FileDirs.rootDir + "/log.zip";

    /**
     * Guards both the file and logLineCount; writeLog and countLogLines each synchronize on it,
     * and because Java monitors are reentrant countLogLines can be called from inside writeLog.
     */
    public static Object logLock = new Object();

    // number of lines in the log file, negative until counted
    public static int logLineCount = -1;

    /**
     * page_visible
     *
     * @param context context
     */
    public static void logPageVisible(Context context) {
        StringBuffer logBuffer = new StringBuffer();
        JSONObject params = new JSONObject();

        try {
            // Records the runtime class name of the context, such as an activity's fully qualified
            // name; if put fails, the line is still written with empty params {}.
            params.put("page_class", context.getClass().getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logBuffer.append("name=page_visible").append("&params=").append(params.toString());
        writeLog(logBuffer, context);
    }

    /**
     * page_unvisible
     *
     * @param context context
     */
    public static void logPageHidden(Context context) {
        StringBuffer logBuffer = new StringBuffer();
        JSONObject params = new JSONObject();

        try {
            params.put("page_class", context.getClass().getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logBuffer.append("name=page_unvisible").append("&params=").append(params.toString());
        writeLog(logBuffer, context);
    }

    /**
     * error logs
     *
     * @param context context
     * @param info    log详情
     */
    public static void logError(Context context, String info) {
        JSONObject params = new JSONObject();
        try {
            params.put("error_info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject escapes quotes and backslashes in info before it is embedded after params=.
        StringBuffer logBuffer = new StringBuffer("name=error&params=" + params.toString());
        writeLog(logBuffer, context);
    }

    /**
     * 记录事件
     *
     * @param context  context
     * @param event_id 事件id
     */
    public static void logEvent(Context context, String event_id) {
        //umeng统计
        MobclickAgent.onEvent(context, event_id);

        //存入本地
        // event log
        StringBuffer logBuffer = new StringBuffer("name=" + event_id);
        // Plain events carry no params part, so the line is just name=<event_id>&time=<ms>.
        writeLog(logBuffer, context);

    }

    public static void logEventWithParams(Context context, String event_id, HashMap<String, String> hashMap) {
        //umeng统计
        MobclickAgent.onEvent(context, event_id, hashMap);
        StringBuffer logBuffer = new StringBuffer();
        JSONObject params = new JSONObject();
        // Each entry is copied into the JSON object under key.toString(); a failing put is only
        // printed and the remaining entries still go in. Example: {grade=3} gives
        // name=<event_id>&params={"grade":"3"}&time=<ms>.
        Iterator<?> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            try {
                params.put(key.toString(), value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logBuffer.append("name=").append(event_id).append("&params=").append(params.toString());
        writeLog(logBuffer, context);
    }

    /**
     * 写入日志
     *
     * @param logString 日志内容
     * @param context   context
     */
    private static void writeLog(StringBuffer logString, Context context) {
        // The time is appended outside the lock. A line looks like
        // name=page_visible&params={...}&time=<ms>.
        appendTime(logString, context);
        // Everything below runs under logLock so concurrent writers don't interleave lines and the
        // counter stays in step with the file.
        synchronized (logLock) {
            try {
                // create the crazy_teacher directory if it is missing
                File fileLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/crazy_teacher");
                if (!fileLog.exists()) {
                    fileLog.mkdirs();
                }
                // The first write in a process reads the existing line count from the file.
                if (logLineCount < 0) {
                    countLogLines();
                }
                // Opens in append mode; the nested finally blocks close the buffered writer first
                // and then the FileWriter, even if the first close throws.
                FileWriter fw = new FileWriter(logFilePath, true);
                BufferedWriter bw = new BufferedWriter(fw);
                try {
                    bw.write(logString.toString());
                    bw.newLine();
                    // The counter is bumped only after write and newLine succeed; an IOException
                    // skips the increment.
                    logLineCount++;
                } finally {
                    try {
                        bw.close();
                    } finally {
                        fw.close();
                    }
                }
                // Upload is considered only while the upload service isn't running. countLogLines
                // here returns the cached count, already positive after the increment above, so
                // the write that brings it to 1000 triggers uploadLogFile.
                if (!isServiceRunning(context, "com.galravo.enjoystudy.service.LogUploadService")) {
                    if (countLogLines() >= 1000) {
                        uploadLogFile(context);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 添加时间串
     *
     * @param target  stringbuffer
     * @param context context
     */
    private static void appendTime(StringBuffer target, Context context) {
        long time = System.currentTimeMillis();
        target.append("&time=").append(time);
    }

    public static int countLogLines() {
        // A count of 0 or less is treated as unknown: it is reset to 0 and recomputed by reading
        // every line of the file. A positive count is returned as cached without touching the
        // file. A missing file leaves the count at 0.
        if (logLineCount <= 0) {
            logLineCount = 0;
            synchronized (logLock) {
                // count the number of lines
                try {
                    FileReader fileReader = new FileReader(logFilePath);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    try {
                        while (bufferedReader.readLine() != null) {
                            logLineCount++;
                        }
                        fileReader.close();
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return logLineCount;
    }

    /**
     * 获取zip文件的大小
     *
     * @return zip文件大小
     */
    public static long getZipSize() {
        // File.length gives 0 when the zip doesn't exist.
        File file = new File(zipFilePath);
        return file.length();
    }

    /**
     * 上传文件
     *
     * @param context context
     */
    public static void uploadLogFile(Context context) {
        File f = new File(LogUtils.logFilePath);
        if (f != null) {
            // A missing or empty log file (length 0) does nothing. A running upload service is
            // stopped and started again rather than left running.
            if (f.length() > 0) {
                TemplateLogger.info("StaticLogUtils", "---postFileToServer---");
                if (isServiceRunning(context, "com.galravo.enjoystudy.service.LogUploadService")) {
                    LogUploadService.stop(context);
                    TemplateLogger.warn("StaticLogUtils", "stopService firstly!");
                }
                LogUploadService.start(context);
            }
        }
    }

    /**
     * 判断服务是否运行
     *
     * @param context     context
     * @param serviceName service name
     * @return true:运行|false:未运行
     */
    private static boolean isServiceRunning(Context context, String serviceName) {
        // Compares the given class name against every running service ActivityManager reports,
        // with no limit on how many are listed.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
