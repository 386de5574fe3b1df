/*
 * Plays surface events through GLStandIn and checks the engine calls and the screenshot file that
 * the renderer produces.
 */
package com.NorvaRex.MathStudio;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class RenderTest extends MathStudioTestBase {
	@Test
	public void firstFrameInitsOnceAndARecreatedSurfaceReinits() {
		launch();
		ShadowGameNative.calls.clear();
		// The first surface gives resize then init, and later frames only step; a second surface
		// gives resize then reinit instead.
		gl.surfaceCreated();
		gl.surfaceChanged(480, 800);
		gl.drawFrame();
		gl.drawFrame();
		gl.surfaceCreated();
		gl.surfaceChanged(800, 480);
		gl.drawFrame();
		assertEquals(Arrays.asList("resize(480, 800)", "init(480, 800)", "step()", "step()",
				"resize(800, 480)", "reinit(800, 480)", "step()"), engineCalls());
	}

	@Test
	public void screenshotSavesTheNextFrameUprightWithRedAndBlueSwapped() throws Exception {
		launchAndDraw();
		gl.surfaceChanged(4, 3);
		// Choosing capture saves nothing until the next frame, which writes exactly one image at
		// the 4 by 3 surface size.
		choose(R.id.capture_screenshot);
		gl.drawFrame();
		File[] screenshots = new File(HOME, "Screenshots").listFiles();
		assertEquals(1, screenshots.length);
		BufferedImage image = ImageIO.read(screenshots[0]);
		assertEquals(4, image.getWidth());
		assertEquals(3, image.getHeight());
		// GLStandIn's bottom GL row, 0xFF0000FF, must land in image row 2 as 0xFFFF0000, and the
		// other rows' 0xFFFF0000 as 0xFF0000FF: the rows are flipped and red and blue swapped.
		assertEquals(0xFF0000FF, image.getRGB(3, 0));
		assertEquals(0xFF0000FF, image.getRGB(0, 1));
		assertEquals(0xFFFF0000, image.getRGB(2, 2));
	}
}
