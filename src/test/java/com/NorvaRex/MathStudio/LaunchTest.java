/*
 * Checks what launching MathStudioActivity does: the raw resources copied under HOME/.data, the
 * first engine calls, and the window's fullscreen state. It also covers the What's New and
 * missing-card dialogs and the lifecycle and configuration calls that reach the engine. Tests
 * launch through the base class, sometimes several times. Between launches they change the screen
 * qualifiers, saved preferences, the package's version name or the external storage state to pick
 * which branch start-up takes. The last test calls directly the activity methods that the engine
 * calls back.
 */
package com.NorvaRex.MathStudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class LaunchTest extends MathStudioTestBase {
	/**
	 * Fullscreen needs both no title bar and the FLAG_FULLSCREEN window flag; either one alone
	 * counts as not fullscreen.
	 */
	private boolean fullscreen() {
		Window window = activity.getWindow();
		return window.hasFeature(Window.FEATURE_NO_TITLE)
				&& (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-hdpi")
	public void startCopiesResourcesAndShowsTheGameView() throws Exception {
		launch();
		// The raw folder is found relative to the working directory, and listFiles gives null
		// elsewhere. Eleven resources are expected, and each copy must match its source byte for
		// byte.
		File[] raw = new File("src/main/res/raw").listFiles();
		assertEquals(11, raw.length);
		for (File resource : raw) {
			assertArrayEquals(resource.getName(), Files.readAllBytes(resource.toPath()),
					Files.readAllBytes(new File(HOME, ".data/" + resource.getName()).toPath()));
		}
		// Property 0 is 1.5 under the hdpi qualifier above, where tests with the default density
		// see 1.0.
		assertEquals(Arrays.asList("setScreenProperty(0, 1.5)", "resume()"), engineCalls());
		assertTrue(fullscreen());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GameView);
		// A first launch with the card mounted shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void fullscreenFollowsScreenSizeUnlessAPreferenceIsSaved() {
		// A height of 800dp still gives fullscreen and 801dp does not; the non-fullscreen case
		// also sets FLAG_FORCE_NOT_FULLSCREEN. A saved fullscreen_window of 1 forces fullscreen on
		// the tall screen. A saved 2 turns it off on the small screen, which the first test shows
		// is otherwise fullscreen.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		launch();
		assertTrue(fullscreen());
		RuntimeEnvironment.setQualifiers("w480dp-h801dp");
		launch();
		assertFalse(fullscreen());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("fullscreen_window", 1).commit();
		launch();
		assertTrue(fullscreen());
		RuntimeEnvironment.setQualifiers("w320dp-h470dp");
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("fullscreen_window", 2).commit();
		launch();
		assertFalse(fullscreen());
	}

	@Test
	public void lifecycleReachesTheEngine() {
		launch();
		assertEquals("resume()", lastCall());
		ShadowGameNative.calls.clear();
		// Pause and stop each send pause(), and destroy sends kill().
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("pause()", "pause()", "kill()"), engineCalls());
	}

	@Test
	public void hardwareKeyboardChangesSendCommands() {
		launch();
		// Copying the current configuration keeps every other field unchanged, so only the
		// hardKeyboardHidden flip can account for the command sent: hidden gives 100, shown gives
		// 101.
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		controller.configurationChange(configuration);
		assertEquals("sendCommand(100)", lastCall());
		configuration.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		controller.configurationChange(configuration);
		assertEquals("sendCommand(101)", lastCall());
	}

	/**
	 * Sets the installed package's version name and clears the shadow's dialog record before
	 * launching again, so latestDialog sees only dialogs from this launch.
	 */
	private void relaunchAs(String versionName) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = versionName;
		ShadowDialog.reset();
		launch();
	}

	@Test
	public void whatsNewShowsOnceForANewVersion() {
		launch();
		// The dialog title carries the new version name, as in What's New in v2.0.
		relaunchAs("2.0");
		AlertDialog dialog = latestDialog();
		assertEquals("What's New in v2.0", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.whats_new), shadowOf(dialog).getMessage());
	}

	@Test
	public void whatsNewIsSkippedOnTheFirstLaunchAndMarkedSeenOnlyByOk() {
		// Neither the first launch nor a relaunch as 1.0 shows a dialog. A launch as 2.0 shows it,
		// cancelling leaves it to show again on the next launch, and only OK stops it from showing
		// on the following 2.0 launch.
		launch();
		assertNull(ShadowDialog.getLatestDialog());
		relaunchAs("1.0");
		assertNull(ShadowDialog.getLatestDialog());
		relaunchAs("2.0");
		latestDialog().cancel();
		relaunchAs("2.0");
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		relaunchAs("2.0");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void missingCardWarnsAtStartAndOnResumeNeverTwiceAndOkQuits() {
		// With the card removed, the warning already shows after create alone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MathStudioActivity.class).create();
		assertTrue(latestDialog().isShowing());
		ShadowDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Two pause and resume cycles with the card removed add exactly one warning, counted from
		// zero after the reset above.
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog warning = latestDialog();
		assertTrue(warning.isShowing());
		// The warning cannot be cancelled, so OK is the only way out. OK ends the process with
		// status 0, after the engine is paused.
		assertFalse(shadowOf(warning).isCancelable());
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("MathStudio cannot access your SD card. "));
		assertExits(() -> press(warning, DialogInterface.BUTTON_POSITIVE));
		assertEquals("pause()", lastCall());
	}

	@Test
	public void engineCallsIntoTheActivity() {
		launch();
		// progress(true) shows a progress dialog, and progress(false) dismisses that same dialog.
		activity.progress(true);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Synchronizing sdcard...", shadowOf((ProgressDialog) progress).getMessage());
		activity.progress(false);
		assertFalse(progress.isShowing());
		// showKeyboard gives focus to a text view and opens the soft keyboard; hideKeyboard closes
		// it.
		activity.showKeyboard();
		assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		assertTrue(activity.getWindow().getCurrentFocus() instanceof TextView);
		activity.hideKeyboard();
		assertFalse(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		// On read-only media, hasStorage(false) holds and hasStorage(true) does not.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(GameActivity.hasStorage(false));
		assertFalse(GameActivity.hasStorage(true));
	}
}
