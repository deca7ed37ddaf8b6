/*
 * Measures how long named pages stay open and stores those durations in shared preferences.
 * startPage records a start time, and endPage turns it into a PageVisit held in memory.
 * saveRecords adds the pending visits to the "activities" string and clears them, and loadRecords
 * splits that string back into a list. The start-time map and the record list are each locked
 * separately, so these calls can come from different threads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import u.aly.ae;
import u.aly.ay;

public class PageTracker {
    private final Map<String, Long> pageStartTimes = new HashMap<>();
    private final ArrayList<PageVisit> pageRecords = new ArrayList<>();

    /**
     * Calling this again for a page that is still open replaces its earlier start time.
     */
    public void startPage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            synchronized (pageStartTimes) {
                pageStartTimes.put(pageName, System.currentTimeMillis());
            }
        }
    }

    public void endPage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            Long startTime;
            synchronized (pageStartTimes) {
                // Removing the entry means each start is matched with at most one end; a second
                // endPage logs a message and records nothing.
                startTime = pageStartTimes.remove(pageName);
            }
            if (startTime == null) {
                LogUtil.d("MobclickAgent", String.format("please call 'onPageStart(%s)' before onPageEnd", pageName));
                return;
            }
            // The duration is in milliseconds of wall-clock time, so a clock change can make it
            // wrong or negative.
            long interval = System.currentTimeMillis() - startTime;
            synchronized (pageRecords) {
                pageRecords.add(new PageVisit(pageName, interval));
            }
        }
    }

    /**
     * Ends the open page with the latest start time; if no page is open, it does nothing.
     */
    public void endLastPage() {
        String lastPage = null;
        long lastTime = 0;
        synchronized (pageStartTimes) {
            for (Map.Entry<String, Long> entry : pageStartTimes.entrySet()) {
                if (entry.getValue() > lastTime) {
                    lastTime = entry.getValue();
                    lastPage = entry.getKey();
                }
            }
        }
        if (lastPage != null) {
            endPage(lastPage);
        }
    }

    public void saveRecords(Context context) {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        synchronized (pageRecords) {
        if (pageRecords.size() > 0) {
            String historyContent = prefs.getString("activities", "");
            // For example, a stored value of ["a",5] plus a visit ("b", 12) becomes
            // ["a",5];["b",12].
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(historyContent)) {
                sb.append(historyContent);
                sb.append(";");
            }
            synchronized (pageRecords) {
                for (PageVisit pageRecord : pageRecords) {
                    sb.append(String.format("[\"%s\",%d]", pageRecord.name, pageRecord.duration));
                    sb.append(";");
                }
                pageRecords.clear();
            }
            // Removes the trailing ";" left after the last record.
            sb.deleteCharAt(sb.length() - 1);
            editor.remove("activities");
            editor.putString("activities", sb.toString());
        }
        editor.commit();
        }
    }

    public static List<ay> loadRecords(SharedPreferences prefs) {
        String historyContent = prefs.getString("activities", "");
        List<ay> activityList = null;
        // Returns null when nothing is stored or no non-empty segments exist, never an empty list.
        if (!"".equals(historyContent)) {
            activityList = new ArrayList<>();
            try {
                String[] activityItems = historyContent.split(";");
                for (String item : activityItems) {
                    if (!TextUtils.isEmpty(item)) {
                        activityList.add(new ae(item));
                    }
                }
            } catch (Exception e) {
                // On failure the list keeps the items added before the exception.
                e.printStackTrace();
            }
            if (activityList.size() <= 0) {
                activityList = null;
            }
        }
        return activityList;
    }
}
