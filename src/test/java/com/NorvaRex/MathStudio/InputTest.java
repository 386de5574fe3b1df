/*
 * Drives MathStudioActivity and its GameView with synthetic key, touch, pinch and trackball
 * events. Through ShadowGameNative's call log, it checks which engine calls each event produces
 * and whether each event is reported as handled. The helpers build one event each and dispatch it
 * straight to the activity or to the first child of the content view. Most tests clear the log
 * after launching, so only input calls remain. Whether a touch is sent depends on the engine
 * having drawn a frame, which launchAndDraw or gl.drawFrame provides.
 */
package com.NorvaRex.MathStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

import java.util.Arrays;

public class InputTest extends MathStudioTestBase {
	/**
	 * Returns what onKeyDown reports, which is true when the activity handled the key; only the
	 * key code and meta state vary, and the times and repeat count are 0.
	 */
	private boolean key(int keyCode, int metaState) {
		return activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
	}

	private GameView view() {
		// The GameView is expected as the first child of android.R.id.content, and the cast throws
		// if the activity put something else there.
		return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private boolean touch(long time, int action, int x, int y) {
		// A one-pointer event at (x, y) with down time 0, so only the event time tells successive
		// taps apart.
		return view().dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1 on one horizontal line, at x = 100 and x = 100 +
	 * gap, so the gap is the only distance that changes between calls.
	 */
	private boolean pinch(int action, int gap) {
		PointerProperties[] properties = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		properties[1].id = 1;
		coords[0].x = 100;
		coords[1].x = 100 + gap;
		return view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void keysReachTheEngine() {
		launch();
		ShadowGameNative.calls.clear();
		int[] keys = { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT };
		// Each of the nine plain keys must be reported as handled.
		for (int keyCode : keys) {
			assertTrue(key(keyCode, 0));
		}
		assertTrue(key(KeyEvent.KEYCODE_ENTER, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON));
		assertTrue(key(KeyEvent.KEYCODE_ENTER, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON));
		// There is one call per key, in the order sent. Enter and DPAD_CENTER both give 2, while
		// Shift+Enter gives 3 and Alt+Enter gives 4, so the modifiers change the code rather than
		// being dropped.
		assertEquals(Arrays.asList("keyPress(97)", "keyPress(55)", "keyPress(1)", "keyPress(2)", "keyPress(2)",
				"keyPress(5)", "keyPress(6)", "keyPress(7)", "keyPress(8)", "keyPress(3)", "keyPress(4)"), engineCalls());
	}

	@Test
	public void searchShowsTheKeyboardBackHidesTheTaskOthersAreNotHandled() {
		launch();
		// Search is handled by showing the soft keyboard, and Back is handled by moving the task
		// to the back without finishing the activity.
		assertTrue(key(KeyEvent.KEYCODE_SEARCH, 0));
		assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		assertTrue(key(KeyEvent.KEYCODE_BACK, 0));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		// Volume keys are left to the system, and none of these three keys reaches the engine: the
		// last call is still the one from launch.
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP, 0));
		assertEquals("resume()", lastCall());
	}

	@Test
	public void touchesReachTheEngine() {
		launchAndDraw();
		ShadowGameNative.calls.clear();
		// The first down gives message 1 only, but a second down 150 after the first gives two
		// calls, message 2 and then message 1. A cancel is sent like an up, with handler 1.
		touch(0, MotionEvent.ACTION_DOWN, 10, 20);
		touch(50, MotionEvent.ACTION_UP, 10, 20);
		touch(150, MotionEvent.ACTION_DOWN, 10, 20);
		touch(200, MotionEvent.ACTION_MOVE, 30, 40);
		touch(250, MotionEvent.ACTION_CANCEL, 30, 40);
		// The first pinch only sets the baseline gap of 100, and the second sends the change, 130
		// - 100 = 30. Trackball move and down go out as touches with handlers 3 and 4.
		pinch(MotionEvent.ACTION_MOVE, 100);
		pinch(MotionEvent.ACTION_MOVE, 130);
		view().dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 3, 4, 0));
		view().dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(Arrays.asList("touch(0, 10, 20, 0, 1)", "touch(0, 10, 20, 1, 0)", "touch(0, 10, 20, 0, 2)",
				"touch(0, 10, 20, 0, 1)", "touch(0, 30, 40, 2, 0)", "touch(0, 30, 40, 1, 0)", "pinch(30)",
				"touch(0, 3, 4, 3, 0)", "touch(0, 0, 0, 4, 0)"), engineCalls());
	}

	@Test
	public void pinchNeedsABaselineAndHoldsBackSingleFingerMoves() {
		launchAndDraw();
		ShadowGameNative.calls.clear();
		// A two-finger event is handled even when it only records the baseline, and the next one
		// sends 80 - 100 = -20.
		assertTrue(pinch(MotionEvent.ACTION_MOVE, 100));
		pinch(MotionEvent.ACTION_MOVE, 80);
		// While a pinch is under way, a single-finger move is refused and not sent. The up still
		// goes out and clears the baseline, so the pinch at 60 starts afresh and only 70 - 60 = 10
		// is sent.
		assertFalse(touch(0, MotionEvent.ACTION_MOVE, 50, 50));
		touch(0, MotionEvent.ACTION_UP, 50, 50);
		pinch(MotionEvent.ACTION_MOVE, 60);
		pinch(MotionEvent.ACTION_MOVE, 70);
		assertEquals(Arrays.asList("pinch(-20)", "touch(0, 50, 50, 1, 0)", "pinch(10)"), engineCalls());
	}

	@Test
	public void movesWaitForTheEngineAndForTheFingerToLeaveItsDownPoint() {
		launch();
		// Before the first frame, the trackball down is refused and the touch down is not sent,
		// yet the up is handled and sent.
		assertFalse(view().dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		touch(0, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(touch(0, MotionEvent.ACTION_UP, 5, 5));
		assertEquals(Arrays.asList("setScreenProperty(0, 1.0)", "resume()", "touch(0, 5, 5, 1, 0)"), engineCalls());
		ShadowGameNative.calls.clear();
		// Drawing without a surface size inits the engine at 0 by 0. After that, the down is sent,
		// a move that stays on the down point is refused, and a move of one pixel to x = 6 is
		// sent.
		gl.drawFrame();
		touch(0, MotionEvent.ACTION_DOWN, 5, 5);
		assertFalse(touch(0, MotionEvent.ACTION_MOVE, 5, 5));
		touch(0, MotionEvent.ACTION_MOVE, 6, 5);
		assertEquals(Arrays.asList("init(0, 0)", "step()", "touch(0, 5, 5, 0, 1)", "touch(0, 6, 5, 2, 0)"), engineCalls());
	}
}
