/*
 * Base activity that hosts the native engine. On creation it copies raw resources listed by a
 * subclass into a folder on the SD card, picks fullscreen from screen size or a saved preference,
 * and installs a GameView drawn by a GameRenderer. Lifecycle callbacks forward pause, resume and
 * destroy to GameNative, and key presses become engine key codes. The fullscreen choice and which
 * versions' what's-new dialog has been seen are kept in the default SharedPreferences. A
 * fullscreen change is only saved here; the window flags are applied in onCreate, before
 * setContentView.
 */
package com.NorvaRex.MathStudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Subclasses supply resourceFileNames(), which says which raw resources are copied at startup.
 */
public abstract class GameActivity extends Activity {		
	private GameRenderer gameRenderer = null;
	private GameView glSurfaceView = null;
	private float mScreenScaleFactor = 0;
	private MenuItem fullscreenMenuItem = null;

	@Override
	/* Runs when user toggles rotation, opens keyboard, etc. */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tell the engine whether the hardware keyboard is hidden.
		GameNative.sendCommand(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES ? 100 : 101);
	}
	
	@Override
	/* Runs when program starts up. */
	public void onCreate(Bundle savedInstanceState) {
		
		/* Save the resources to the SD card so they can be opened later. */
		checkStorage();
		// The list alternates a String file name and an Integer raw resource ID, e.g. ["a.txt",
		// id1, "b.png", id2] gives two copies. A list of odd length copies nothing, and a pair in
		// the wrong order fails its cast with ClassCastException.
		ArrayList<Object> array = resourceFileNames();
		if (array != null) {
			if (array.size()%2==0)
			{
				int arrayLength = array.size();
				for (int i=0; i<arrayLength; i+=2) {
					String filename = (String)array.get(i);
					Integer resourceID = (Integer)array.get(i+1);
					copyFileToStorageCard(resourceID, filename);
				}
			}
		}
				
		// Copying runs first, so the files are on the card before the renderer's first frame calls
		// GameNative.prepare() and starts the engine.
		super.onCreate(savedInstanceState);
		
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		mScreenScaleFactor = displayMetrics.density;
		GameNative.setScreenProperty(0, mScreenScaleFactor);
		
		// Screens no larger than 800x480 default to fullscreen.
		
		mIsFullscreen = width*height <= 384000;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// 0 means no saved choice and keeps the size default (800*480 = 384000 qualifies, 854*480
		// = 409920 does not); 1 forces fullscreen, and any other value, such as the 2 that
		// toggleFullscreen writes, forces a window.
		int fullscreen_preference = sharedPreferences.getInt("fullscreen_window", 0);
		
		if (fullscreen_preference != 0) {
			mIsFullscreen = fullscreen_preference == 1;
		}

		// requestWindowFeature must run before setContentView below, or the platform throws, which
		// is why the mode is fixed at creation.
		if (mIsFullscreen) {			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
        glSurfaceView = new GameView(this);
        glSurfaceView.setRenderer(gameRenderer = new GameRenderer(this));
		setContentView(glSurfaceView);
		
		// The GameRenderer constructor does not store its argument, so the link back to this
		// activity is set here.
		gameRenderer.gameActivity = this;
		
		showWhatsNew();
		
		// Used only as the view handed to the input method in showKeyboard() and hideKeyboard().
		// It sits empty in the window at 1x1, the least size that can take focus, so it has a window token.
		mTextBoxForKeyboard = new TextView(getApplicationContext());
		mTextBoxForKeyboard.setFocusableInTouchMode(true);
		addContentView(mTextBoxForKeyboard, new ViewGroup.LayoutParams(1, 1));
	}
		
	protected void onDestroy() {
		super.onDestroy();
		GameNative.kill();
	}
	
	@Override
	protected void onResume() {
		// Checking again on every resume shows the warning if the card was unmounted while the app
		// was in the background.
		checkStorage();
		super.onResume();
		// Resuming the view can recreate the GL surface; GameRenderer.onSurfaceCreated then sets
		// refreshTextures and the next frame calls GameNative.reinit.
		glSurfaceView.onResume();
		GameNative.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		GameNative.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onPause has already paused the engine, so the engine can get two pause calls in a row.
		GameNative.pause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.fullscreen);
		
		if (item != null) {
			// This is the only place the item is captured, so toggleFullscreen saves and confirms
			// nothing until the menu has been prepared once.
			fullscreenMenuItem = item;
			item.setCheckable(true);
			item.setChecked(mIsFullscreen);
		}
		return true;
	}
	
	/* Prompt user to restart application. */
	public void toggleFullscreen() {
		mIsFullscreen = !mIsFullscreen;
		if (fullscreenMenuItem != null) {
			fullscreenMenuItem.setChecked(mIsFullscreen);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Only 1 or 2 is written, never 0, so after the first toggle the screen-size default
			// no longer applies.
			editor.putInt("fullscreen_window", mIsFullscreen ? 1 : 2);
			editor.commit();

			String title = "Fullscreen Changed";

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage("Exit MathStudio from the main menu for this setting to take effect.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}
	/**
	 * Set from the window at creation; after a toggle it holds the choice saved for the next
	 * launch, not the current window.
	 */
	private boolean mIsFullscreen = false;

	
	/* Pull up a soft keyboard. */
	public void showKeyboard() {
        InputMethodManager inputManager =
            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus goes to the hidden view first so the input method attaches to it and its key
        // events reach onKeyDown.
        mTextBoxForKeyboard.requestFocus();
        inputManager.showSoftInput(mTextBoxForKeyboard, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/* Hide the soft keyboard. */
	public void hideKeyboard() {
        InputMethodManager inputManager =
            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mTextBoxForKeyboard.getWindowToken(), 0);
	}
	private TextView mTextBoxForKeyboard;
	
	/* Receive and act on key presses. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		int unicodeChar = event.getUnicodeChar();
		// Printable ASCII goes through as its own code, e.g. 'a' sends 97. The control codes 1 to
		// 8 below 32 cannot collide with it, and Delete and Enter carry no printable character, so
		// they fall to the later branches.
		if (unicodeChar >= 32 && unicodeChar <= 126) {
			GameNative.keyPress(unicodeChar);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			GameNative.keyPress(1);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.isShiftPressed()) {
			GameNative.keyPress(3);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.isAltPressed()) {
			GameNative.keyPress(4);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			GameNative.keyPress(2);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showKeyboard();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the task behind others instead of finishing it, so the engine keeps its
			// state; only onPause and onStop run.
			moveTaskToBack(true);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			GameNative.keyPress(5);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			GameNative.keyPress(6);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			GameNative.keyPress(7);
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			GameNative.keyPress(8);
			handled = true;
		}
		
		// Keys left unhandled return false, so the system's default handling still applies.
		return handled;
	}

	/* Save the raw resource (given by resourceID) to the SD card and give it the filename (fileName). */
	public boolean copyFileToStorageCard(int resourceID, String fileName) { 
		try { 
			// Builds /sdcard/<title>/.data/. Every launch rewrites the files, since
			// FileOutputStream truncates an existing file.
			String PROGRAM_PATH = "/sdcard/";
			PROGRAM_PATH += GameNative.title();
			PROGRAM_PATH += "/.data/";

			File dir = new File(PROGRAM_PATH);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			InputStream ins = getResources().openRawResource(resourceID);
			try {
				// Write the resource to the SD card a buffer at a time, until all of it is read.
				FileOutputStream fos = new FileOutputStream(PROGRAM_PATH + fileName);
				try {
					byte[] buffer = new byte[8192];
					for (int size; (size = ins.read(buffer)) != -1;)
						fos.write(buffer, 0, size);
				} finally {
					fos.close();
				}
			} finally {
				ins.close();
			}
		} 
		catch (IOException e) 
		{ 
			System.err.println("Unhandled exception:");
			e.printStackTrace();
			// onCreate ignores the result, so a failed copy does not stop startup.
			return false; 
		} 
		return true; 
	} 
	
	/**
	 * Returning null copies nothing.
	 */
	public abstract ArrayList<Object> resourceFileNames();
	
	/* Instantly whack the app. */
	public void quitGame() {
		GameNative.pause();
		// The process ends without onDestroy, so GameNative.kill is not called; the engine is only
		// paused first.
		System.exit(0);
	}
	
	/* Show or dismiss the "Synchronizing sdcard..." progress dialog. */
	private ProgressDialog progressDialog = null;
	public void progress(boolean state) {
		if (state) {
			progressDialog = ProgressDialog.show(this,GameNative.title(),"Synchronizing sdcard...");
		} else {
			// Dismisses the dialog stored by the last progress(true) call.
			progressDialog.dismiss();
		}
	}
	

	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (!requireWriteAccess) {
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				return true;
			}
		}
		return false;
	}
	
	private AlertDialog storageWarningDialog = null;
	/* Check if the SD card is available.  If not, then present some usage advice to the user and quit. */
	public void checkStorage() {

		if (!hasStorage(true)) {
			// checkStorage runs from both onCreate and onResume; this keeps a second warning from
			// stacking on one still showing. The dialog cannot be cancelled, and its only button
			// quits.
			if (storageWarningDialog == null || !storageWarningDialog.isShowing()) {
				storageWarningDialog = new AlertDialog.Builder(this).create();
				storageWarningDialog.setCancelable(false);
				
				storageWarningDialog.setMessage(GameNative.title() + " cannot access your SD card.  Please disconnect your phone from your computer.");
				storageWarningDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quitGame();
						}
				});
				storageWarningDialog.show();
			}
		}
	}
	
    private PackageInfo getPackageInfo() {
    	PackageInfo pi = null;
    	try {
    		pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);    		
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	// Null when the package lookup fails.
    	return pi;
    }
    
    public void captureScreenshot() {
    	// The GL thread reads this flag in onDrawFrame, saves a screenshot after the next step,
    	// and clears it.
    	gameRenderer.captureScreenshot = true;
    }
    
    /* Show what's new, unless the user has already seen the what's new panel. */
    public void showWhatsNew() {
		PackageInfo versionInfo = getPackageInfo();
				
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// One flag per version name, e.g. "version_2.1".
		String versionKey = "version_" + versionInfo.versionName;
		boolean isFirstTime = sharedPreferences.getBoolean("first_time", true);

		// On the first launch ever, the current version is marked as seen, so the dialog appears
		// only after an upgrade to a version name not yet recorded.
		if (isFirstTime) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("first_time", false);
			editor.putBoolean(versionKey, true);
			editor.commit();			
		} else {
			boolean hasBeenShown = sharedPreferences.getBoolean(versionKey, false);
			if (!hasBeenShown) {
				String message = getString(R.string.whats_new);
				// An empty whats_new string shows nothing and leaves the version unmarked.
				if (message.length() > 0) {
					String title = "What's New in v" + versionInfo.versionName;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// The version is marked only when OK is tapped; closing the dialog
							// another way leaves it unmarked, so it shows again on the next
							// creation.
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean(versionKey, true);
							editor.commit();
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			}
		}
    }

    // Touch control types
    final int kActionFingerDown = 0;
    /**
     * Same values as the copy in GameView, which passes them as the handler argument to
     * GameNative.touch.
     */
    final int kActionFingerUp = 1;
    final int kActionFingerMove = 2;
    final int kActionTrackBallMove = 3;
    final int kActionTrackBallPushed = 4;
}
