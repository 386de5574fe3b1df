package com.NorvaRex.MathStudio;

/* Interface between Java and C++. */

public class GameNative {

	/* Load the native library. */
	static {
		// Runs the first time the class is used. Every native method below depends on it.
		System.loadLibrary("pomegranate");
	}
	
	/* prepare() initializes the native side once; it returns whether the native side is active. */
	private static boolean active = false;
	/**
	 * init runs only on the first call, and sizes passed later are ignored. The result is always
	 * true. It is called from onDrawFrame on the GL thread.
	 */
	public static boolean prepare(int width, int height)
	{
		if (!active)
		{
			active = true;
			init(width, height);
		}
		
		return active;
	}
	
	// Returns whether prepare() was yet called on this class.
	public static boolean isActive() {
		return active;
	}
	public static native void init(int width, int height);
	
	public static native void kill();
	
	public static native void resize(int width, int height);

	public static native void reinit(int width, int height);

	public static native void pause();

	public static native void resume();

	public static native void step();
	
	public static native void touch(int fingerID, int x, int y, int handler, int message);
	
	public static native void pinch(int amount);
	
	public static native boolean sendCommand(int command);
	
	public static native boolean sendCommandString(int command, String string);

	// Set a screen property; property 0 is the display density.
	public static native void setScreenProperty(int property, float value);
	
	public static native void keyPress(int keyCode);
	
	// Get the name of the app.
	public static native String title();
}
