/*
 * Covers the update check that the splash hands to a service and the download that follows.
 * Robolectric records started services without running them, so check() builds HttpRequestService
 * from the recorded intent and runs its start command, and the download test does the same for
 * RecommendAppService. newVersion puts a newer version on the server with a mode. As the button
 * texts and the finishing screens show, mode 1 offers an optional update and mode 4 a forced one.
 */
package com.galravo.enjoystudy.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.service.HttpRequestService;
import com.galravo.enjoystudy.service.RecommendAppService;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.State;

/** The update check the splash starts (HttpRequestService) and the download (RecommendAppService). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private State state;

	@Before
	public void setUp() {
		state = Screens.freshServer().state();
	}

	/** A newer version than the app's 3.0 on the server. */
	private void newVersion(int mode) throws Exception {
		state.insert("update", new JSONObject().put("versionName", "3.1").put("mode", mode)
				.put("updateLog", "1.新增课程表\n2.修复支付问题").put("file", "enjoystudy-3.1.apk"));
	}

	/** The splash starts the check: runs the service it started, until it stops or shows its dialog. */
	private HttpRequestService check() {
		StartTest.cityChosen();
		Screens.start(SplashActivity.class, null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HttpRequestService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1; get() returns the running service so that its stop can be
		// checked.
		HttpRequestService service = Robolectric.buildService(HttpRequestService.class, started).create().startCommand(0, 1).get();
		Screens.waitUntil(() -> shadowOf(service).isStoppedBySelf() || updateDialog() != null);
		return service;
	}

	/** The shown dialog with the update buttons, or null. */
	private static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The update dialog is told apart from other dialogs, such as a progress dialog, by
			// its tv_enter button.
			if (d.findViewById(R.id.tv_enter) != null) {
				return d;
			}
		}
		return null;
	}

	private static String dialogText(int id) {
		// Needs the dialog to be shown: with none, updateDialog() returns null and this throws.
		return ((TextView) updateDialog().findViewById(id)).getText().toString();
	}

	private static void tap(int id) {
		updateDialog().findViewById(id).performClick();
		// Lets the work that the click posts to the main looper run.
		Screens.passTime(10);
	}

	@Test
	public void withoutANewerVersionTheCheckStops() {
		HttpRequestService service = check();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(updateDialog());
	}

	@Test
	public void theDialogShowsTheLogAndUpdateDownloadsTheNewVersion() throws Exception {
		newVersion(1);
		HttpRequestService service = check();
		Dialog dialog = updateDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.新增课程表\n2.修复支付问题", dialogText(R.id.tv_content));
		assertEquals("取消", dialogText(R.id.tv_cancel));
		tap(R.id.tv_enter);
		assertFalse(dialog.isShowing());
		// Tapping update also stops the check service.
		assertTrue(shadowOf(service).isStoppedBySelf());

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RecommendAppService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(RecommendAppService.class, download).create().startCommand(0, 1);
		// A one-slot array, because the lambda below can assign to an element but not to a local
		// variable.
		Intent[] install = new Intent[1];
		Screens.waitUntil(() -> (install[0] = Screens.nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the downloaded file, which is read back to check its bytes.
		File apk = new File(install[0].getData().getPath());
		assertEquals("stand-in update package 3.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aForcedUpdateClosesEveryScreenWhicheverButtonIsTapped() throws Exception {
		newVersion(4);
		MainFrameTabActivity main = Screens.start(MainFrameTabActivity.class, null);
		check();
		assertEquals("退出", dialogText(R.id.tv_cancel));
		// The cancel button is labelled differently in forced mode; it still closes the screens
		// and starts no download.
		tap(R.id.tv_cancel);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Clears the recorded dialogs so that updateDialog() finds the second check's dialog and
		// not the first.
		ShadowDialog.reset();
		main = Screens.start(MainFrameTabActivity.class, null);
		check();
		// Tapping update in forced mode also finishes the screen, and it starts the download as
		// well.
		tap(R.id.tv_enter);
		assertTrue(main.isFinishing());
		assertEquals(RecommendAppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
