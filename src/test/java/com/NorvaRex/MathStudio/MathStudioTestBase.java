/*
 * Holds the shared fixture. Before each test it mounts the card, sets GameNative's static active
 * flag back to false and clears the engine call log, so no state carries over between tests in one
 * JVM. launch builds a fresh activity and a GLStandIn for that activity's renderer. The helpers
 * read the engine log, open the options menu, pick items and press dialog buttons. After each
 * test, deletion runs children before parents, so every folder that has become empty goes.
 */
package com.NorvaRex.MathStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Launches the app as a user would, drives it, and removes what it wrote under /sdcard/MathStudio. */
@RunWith(RobolectricTestRunner.class)
public abstract class MathStudioTestBase {
	static final File HOME = new File("/sdcard/MathStudio");
	/**
	 * Paths to delete after the test, in the order they are tried; writeFile puts its files at the
	 * front.
	 */
	private final List<File> made = new ArrayList<>();
	ActivityController<MathStudioActivity> controller;
	MathStudioActivity activity;
	/**
	 * Drives the current activity's renderer and is replaced on every launch.
	 */
	GLStandIn gl;
	/**
	 * Built lazily by menu() and dropped on every launch, so a new activity gets its own menu.
	 */
	private Menu menu;

	@Before
	public void mountCardAndStopEngine() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// active is a static field, so it outlives any one activity and is cleared here before
		// each test.
		ReflectionHelpers.setStaticField(GameNative.class, "active", false);
		ShadowGameNative.reset();
	}

	@After
	public void removeWhatWasWritten() {
		for (String folder : new String[] { ".data", "Screenshots" }) {
			File[] files = new File(HOME, folder).listFiles();
			// listFiles gives null when the folder does not exist, which is treated as empty.
			for (File file : files == null ? new File[0] : files) {
				made.add(file);
			}
			made.add(new File(HOME, folder));
		}
		made.add(HOME);
		made.add(HOME.getParentFile());
		made.forEach(File::delete); // a folder goes only once it is empty
	}

	void launch() {
		// setup runs create, start and resume, which is why a launch leaves resume() as the last
		// engine call.
		controller = Robolectric.buildActivity(MathStudioActivity.class).setup();
		activity = controller.get();
		gl = new GLStandIn(activity);
		menu = null;
	}

	void launchAndDraw() {
		launch();
		// A created surface, a 480 by 800 size and one frame make the engine init, so touches are
		// sent from then on.
		gl.surfaceCreated();
		gl.surfaceChanged(480, 800);
		gl.drawFrame();
	}

	List<String> engineCalls() {
		// title() calls are dropped so the expected lists don't depend on how often the title is
		// read.
		return ShadowGameNative.calls.stream().filter(call -> !call.equals("title()")).collect(Collectors.toList());
	}

	String lastCall() {
		List<String> calls = engineCalls();
		// Throws IndexOutOfBoundsException when the filtered log is empty.
		return calls.get(calls.size() - 1);
	}

	Menu menu() {
		if (menu == null) {
			// The menu is created and prepared once, and later calls reuse it, so a checked state
			// changed by choose stays visible through menu().
			menu = new MenuBuilder(activity);
			activity.onCreateOptionsMenu(menu);
			activity.onPrepareOptionsMenu(menu);
		}
		return menu;
	}

	void choose(int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dialog button clicks post their work to the main looper, and idling it runs that work
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void writeFile(String name) throws IOException {
		File file = new File(HOME, name);
		HOME.mkdirs();
		// createNewFile leaves an existing file as it is.
		file.createNewFile();
		// The file is put at the front so it is deleted before its folder.
		made.add(0, file);
	}

	/** Runs the action, which must end the process with status 0; the test JVM is kept. */
	static void assertExits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// This manager allows every permission check, including the one for restoring the previous
		// manager in finally. It turns System.exit into a SecurityException that carries the
		// status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
