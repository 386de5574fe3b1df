package com.NorvaRex.MathStudio;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: launches MathStudio under Robolectric, the host that stands in for a device, with
 * the SD card mounted, plays the GL thread's first frames and prints what reached the engine.
 * Run it with: mvn -q test -Dtest=MathStudioStart
 */
@RunWith(RobolectricTestRunner.class)
public class MathStudioStart {
	@Test
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GLStandIn gl = new GLStandIn(Robolectric.buildActivity(MathStudioActivity.class).setup().get());
		gl.surfaceCreated();
		gl.surfaceChanged(480, 800);
		for (int frame = 0; frame < 3; frame++) {
			gl.drawFrame();
		}
		ShadowGameNative.calls.forEach(System.out::println);
	}
}
