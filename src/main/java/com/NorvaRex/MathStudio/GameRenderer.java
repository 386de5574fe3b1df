package com.NorvaRex.MathStudio;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/* Drives the native engine's drawing each frame. */

public class GameRenderer implements GLSurfaceView.Renderer
{			
	/**
	 * Set by onSurfaceCreated and consumed by the next onDrawFrame, both on the GL thread.
	 */
	boolean refreshTextures = false;
	
	boolean captureScreenshot = false;
	int gameWidth = 0;
	int gameHeight = 0;
	
	GameActivity gameActivity = null;
	public GameRenderer(GameActivity act)
	{
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		// The first surface is created before prepare() has run, so only a recreated surface needs
		// reinit.
		if (GameNative.isActive()) {
			/* The menu keeps track of the drawn textures, but after an OpenGL suspension, they're all flushed. 
			   We set this to true here so we know to reload the textures later in onDrawFrame(). */
			refreshTextures = true;
		}
	}
			
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gameWidth = width;
		gameHeight = height;
		
		// On the first surface this runs before init, which then happens in the first onDrawFrame
		// using these same dimensions.
		GameNative.resize(gameWidth, gameHeight);
	}
	
	private void saveScreenshotToPhotos(GL10 gl) {
		int b[]=new int[gameHeight*gameWidth];
		int bt[]=new int[gameWidth*gameHeight];
		IntBuffer ib=IntBuffer.wrap(b);
		ib.position(0);
		// Reads the whole surface starting from the bottom-left origin.
		gl.glReadPixels(0, 0, gameWidth, gameHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		
		//remember, that OpenGL bitmap is incompatible with Android bitmap
		//and so, some correction need.        
		for(int i=0; i<gameHeight; i++)
		{
			for(int j=0; j<gameWidth; j++)
			{
				// RGBA bytes read as an int come out as 0xAABBGGRR, so red and blue are swapped to
				// get ARGB. For example, 0xFF0000FF (opaque red) becomes 0xFFFF0000.
				int pix=b[i*gameWidth+j];
				int pb=(pix>>16)&0xff;
				int pr=(pix<<16)&0x00ff0000;
				int pix1=(pix&0xff00ff00) | pr | pb;
				// GL row 0 is the bottom row and Bitmap row 0 is the top row, so rows are written
				// flipped.
				bt[(gameHeight-i-1)*gameWidth+j]=pix1;
			}
		}
		
		Bitmap bmp = Bitmap.createBitmap(bt, gameWidth, gameHeight, Bitmap.Config.ARGB_8888);
		
		try{
			String directory = "/sdcard/" + GameNative.title() + "/Screenshots";
			File r = new File(directory);
			if (!r.exists()) {
				r.mkdirs();
			}
			CharSequence now = DateFormat.format("yyyy-MM-dd-HH-mm-ss", new Date());
			
			String fileName = now + ".png";
			
			String path = directory + "/" + fileName;

			System.err.println(path);
			
			File f=new File(path);
			f.createNewFile();                
					
			FileOutputStream fo=new FileOutputStream(f);
		
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
			
			try {
				fo.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onDrawFrame(GL10 gl) {
		// The first frame initialises the native side at the current surface size. Every frame
		// after that only steps.
		if (GameNative.prepare(gameWidth, gameHeight)) {
			if (refreshTextures) {
				refreshTextures = false;
				GameNative.reinit(gameWidth, gameHeight);
			}
			
			GameNative.step();
			
	        if (captureScreenshot) {
	        	saveScreenshotToPhotos(gl);
				// The captured image is the frame that step() just drew. The flag is cleared so
				// only one capture happens.
				captureScreenshot = false;
	        }
		}
	}
}
