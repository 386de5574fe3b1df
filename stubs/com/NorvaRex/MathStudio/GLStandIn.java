package com.NorvaRex.MathStudio;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL thread and GL10, which Robolectric does not have: plays the GL
 * thread's part (surface created, surface changed to a size, draw frame) on the renderer that
 * GameActivity gave its GameView. Its GL10 does nothing but glReadPixels, which reads back a
 * known frame: GL row 0 (the bottom row) opaque red, every other row opaque blue, as RGBA bytes
 * read into ints (0xAABBGGRR).
 */
public class GLStandIn {
	public static final int BOTTOM_ROW = 0xFF0000FF;
	public static final int OTHER_ROWS = 0xFFFF0000;

	private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, arguments) -> {
				if (method.getName().equals("glReadPixels")) {
					int width = (Integer) arguments[2];
					IntBuffer pixels = (IntBuffer) arguments[6];
					// Unlike a real glReadPixels, this ignores the x, y, format and type arguments
					// and always fills width times height ints from index 0.
					for (int i = 0; i < width * (Integer) arguments[3]; i++) {
						pixels.put(i, i < width ? BOTTOM_ROW : OTHER_ROWS);
					}
				}
				return null;
			});

	private final GameRenderer renderer;

	public GLStandIn(GameActivity activity) {
		renderer = ReflectionHelpers.getField(activity, "gameRenderer");
	}

	public void surfaceCreated() { renderer.onSurfaceCreated(gl, null); }

	public void surfaceChanged(int width, int height) { renderer.onSurfaceChanged(gl, width, height); }

	public void drawFrame() { renderer.onDrawFrame(gl); }
}
