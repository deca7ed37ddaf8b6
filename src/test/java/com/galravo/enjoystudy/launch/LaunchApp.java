/*
 * Runs the app the way a phone would start it and prints the screen it lands on. It resolves the
 * launcher activity from the manifest and builds it. It then alternates real sleeps with
 * main-looper time, so that background requests and posted timers both make progress. Each
 * activity started along the way is built in turn, and the view tree of the last one is printed as
 * an indented outline.
 */
package com.galravo.enjoystudy.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/**
 * Not a test (surefire's patterns don't match it): run by RunApp. Starts the stand-in server, then the manifest's
 * launcher activity; lets its requests and timers run and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer.get();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Asks the package manager for a MAIN/LAUNCHER activity within this package only; null
        // means the manifest declares none.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        if (ri == null) throw new IllegalStateException("no launcher activity in the manifest");
        String cls = ri.activityInfo.name;
        System.out.println("launcher activity: " + cls);
        main.setClassName(pkg, cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        Robolectric.buildActivity(c, main).setup();
        // the splash's requests run on background threads; its timers run on the main looper
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            // Each round sleeps 50 ms of real time, then moves the main looper's clock 100 ms and
            // runs what falls due; 100 rounds give about 5 s of wall time and 10 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Intent next;
        Activity shown = null;
        // Drains the queue of started activities in a loop; activities built here may start
        // others, which the loop picks up, so once the queue is empty, shown holds the last screen
        // reached.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> n = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(n, next).setup().get();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                // idle() runs only what is already due and does not move the clock, so timers this
                // screen sets for later do not fire.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (shown != null) {
            System.out.println("screen: " + shown.getClass().getName());
            dump(shown.getWindow().getDecorView().findViewById(android.R.id.content), "");
        }
    }

    private static void dump(View v, String indent) {
        // GONE views and everything under them are skipped; INVISIBLE ones are still printed.
        if (v.getVisibility() == View.GONE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            // Ids with no resource entry, such as generated ones, throw here; the fallback prints
            // the id in hex, so 255 shows as ff.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return Integer.toHexString(v.getId());
        }
    }
}
