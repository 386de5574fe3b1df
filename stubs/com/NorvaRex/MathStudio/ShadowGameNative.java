package com.NorvaRex.MathStudio;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine library "pomegranate" (the math engine, its editor and its
 * drawing), which is not rebuilt here: a Robolectric shadow of GameNative's native methods that
 * records each call it receives, in order, as "name(arguments)".
 */
@Implements(GameNative.class)
public class ShadowGameNative {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	// The file name handed over with open (1) or save as (4); new (0) drops it.
	private static String fileName = null;

	private static void record(String name, Object... arguments) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < arguments.length; i++) {
			call.append(i == 0 ? "" : ", ").append(arguments[i]);
		}
		calls.add(call.append(')').toString());
	}

	public static void reset() {
		calls.clear();
		fileName = null;
	}

	@Implementation protected static void init(int width, int height) { record("init", width, height); }

	@Implementation protected static void kill() { record("kill"); }

	@Implementation protected static void resize(int width, int height) { record("resize", width, height); }

	@Implementation protected static void reinit(int width, int height) { record("reinit", width, height); }

	@Implementation protected static void pause() { record("pause"); }

	@Implementation protected static void resume() { record("resume"); }

	@Implementation protected static void step() { record("step"); }

	@Implementation
	protected static void touch(int fingerID, int x, int y, int handler, int message) {
		record("touch", fingerID, x, y, handler, message);
	}

	@Implementation protected static void pinch(int amount) { record("pinch", amount); }

	// Save (3) succeeds only while a file name is held; every other command succeeds.
	@Implementation
	protected static boolean sendCommand(int command) {
		record("sendCommand", command);
		if (command == 0) {
			fileName = null;
		}
		return command != 3 || fileName != null;
	}

	@Implementation
	protected static boolean sendCommandString(int command, String string) {
		record("sendCommandString", command, string);
		if (command == 1 || command == 4) {
			fileName = string;
		}
		return true;
	}

	@Implementation
	protected static void setScreenProperty(int property, float value) { record("setScreenProperty", property, value); }

	@Implementation protected static void keyPress(int keyCode) { record("keyPress", keyCode); }

	@Implementation
	protected static String title() {
		record("title");
		return RuntimeEnvironment.getApplication().getString(R.string.app_name);
	}
}
