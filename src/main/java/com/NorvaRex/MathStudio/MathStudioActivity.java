/*
 * Android front end for a native math editor, turning menu choices into numeric commands sent
 * through GameNative and hosting three dialogs for opening, including and saving files. Open and
 * Include both list the ".math" files in a per-title folder on external storage, and a tapped file
 * name is sent back to the native side with the matching command code. Save tries a plain save
 * first and falls back to asking for a name. It also hands the base activity the font and script
 * resources it needs, as name and raw id pairs.
 */
package com.NorvaRex.MathStudio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class MathStudioActivity extends GameActivity {
	/**
	 * Dialog ids for showDialog; onCreateDialog switches on them to pick which dialog to build.
	 */
	private static final int DIALOG_LOAD_FILE = 1000;
	private static final int DIALOG_SAVE_FILE = 1001;
	private static final int DIALOG_INCLUDE_FILE = 1002;
	private String[] mFileList;
	private static final String FTYPE = ".math";

	/**
	 * Command codes passed to GameNative.sendCommand or sendCommandString; the numbers themselves,
	 * not the constant names, are what the native side receives.
	 */
	private static final int NEW_FILE = 0;
	private static final int OPEN_FILE = 1;
	private static final int SAVE_FILE = 3;
	private static final int SAVEAS_FILE = 4;
	private static final int SOLVE_ALL_ENTRIES = 6;
	private static final int TUTORIALS = 7;
	private static final int STYLES = 8;
	private static final int SEARCH = 9;
	private static final int INCLUDE_SCRIPT_FILES = 10;
	private static final int INSERT_ENTRY = 11;
	private static final int DELETE_ENTRY = 12;
	private static final int CUT_ENTRY = 13;
	private static final int COPY_ENTRY = 14;
	private static final int PASTE_ENTRY = 15;
	private static final int ORDER_ENTRIES = 16;
	private static final int UNDO = 17;
	private static final int REDO = 18;
	private static final int CUT = 19;
	private static final int COPY = 20;
	private static final int COPY_ALL_LINES = 21;
	private static final int PASTE = 22;
	private static final int CLEAR = 23;
	private static final int INSERT_LINE = 24;
	private static final int DELETE_LINE = 25;
	private static final int ABOUT = 26;

	/**
	 * Lists the folder at dialog build time only, so a dialog shows the files present when it was
	 * first created until it is removed.
	 */
	private void setItemsFromFiles(AlertDialog.Builder builder, final int theId) {
		// For a title T the folder is "/sdcard/T/".
		String path = "/sdcard/";
		path += GameNative.title();
		path += "/";
		File f = new File(path);
		try {
			// Creates the folder on first use; a SecurityException is ignored and the exists check
			// below decides between a real listing and an empty one.
			f.mkdirs();
		} catch (SecurityException e) {
		}
		if (f.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// A substring match, so "a.math.bak" is listed as well as "a.math".
					return filename.contains(FTYPE);
				}
			};
			mFileList = f.list(filter);
		} else
			mFileList = new String[0];
		final String[] fileList = mFileList;

		if (theId == DIALOG_INCLUDE_FILE) {
			builder.setItems(fileList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The handler indexes the list this dialog was built from, as the dialog
							// is kept while mFileList is re-read for the Open dialog.
							String chosenFile = fileList[which];
							GameNative.sendCommandString(
									MathStudioActivity.INCLUDE_SCRIPT_FILES,
									chosenFile);
						}
					});
		} else {
			builder.setItems(fileList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							String chosenFile = fileList[which];
							GameNative.sendCommandString(
									MathStudioActivity.OPEN_FILE,
									chosenFile);
						}
					});
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	private EditText mSaveFileEditText = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		// Load and Include share the same list; setItemsFromFiles attaches the command that
		// matches the id.
		case DIALOG_LOAD_FILE:
		case DIALOG_INCLUDE_FILE:
			builder.setTitle(GameNative.title() + " Files");
			setItemsFromFiles(builder, id);

			break;

		case DIALOG_SAVE_FILE:
			builder.setTitle("Enter a File Name");
			// The back key does not close this dialog; only Save or Cancel do.
			builder.setCancelable(false);
			// Kept in a field so the Save listener can read the text typed into this dialog.
			mSaveFileEditText = new EditText(this);
			builder.setView(mSaveFileEditText);
			builder.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							String fileNameString = mSaveFileEditText
									.getText().toString();
							GameNative.sendCommandString(
									MathStudioActivity.SAVEAS_FILE,
									fileNameString);
							// Drops the cached Open dialog so the next Open runs onCreateDialog
							// again and re-lists the folder, picking up the file just saved.
							removeDialog(DIALOG_LOAD_FILE);
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			break;
		}
		return builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mathstudio_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items this class does not know fall through to GameActivity, which decides whether they
		// are handled.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.new_file:
			GameNative.sendCommand(NEW_FILE);
			handled = true;
			break;
		case R.id.open_file:
			showDialog(DIALOG_LOAD_FILE);
			handled = true;
			break;
		case R.id.save_file:
			// When the plain save reports false, the user is asked for a name, and the Save As
			// path sends that name instead.
			if (!GameNative.sendCommand(SAVE_FILE))
				showDialog(DIALOG_SAVE_FILE);
			handled = true;
			break;
		case R.id.saveas_file:
			showDialog(DIALOG_SAVE_FILE);
			handled = true;
			break;
		case R.id.evaluate_all:
			GameNative.sendCommand(SOLVE_ALL_ENTRIES);
			handled = true;
			break;
		case R.id.exit:
			quitGame();
			handled = true;
			break;
		case R.id.include:
			showDialog(DIALOG_INCLUDE_FILE);
			handled = true;
			break;
		case R.id.insert_entry:
			GameNative.sendCommand(INSERT_ENTRY);
			handled = true;
			break;
		case R.id.delete_entry:
			GameNative.sendCommand(DELETE_ENTRY);
			handled = true;
			break;
		case R.id.cut_entry:
			GameNative.sendCommand(CUT_ENTRY);
			handled = true;
			break;
		case R.id.copy_entry:
			GameNative.sendCommand(COPY_ENTRY);
			handled = true;
			break;
		case R.id.paste_entry:
			GameNative.sendCommand(PASTE_ENTRY);
			handled = true;
			break;
		case R.id.order_entries:
			GameNative.sendCommand(ORDER_ENTRIES);
			handled = true;
			break;
		case R.id.cut_text:
			GameNative.sendCommand(CUT);
			handled = true;
			break;
		case R.id.copy_text:
			GameNative.sendCommand(COPY);
			handled = true;
			break;
		case R.id.copy_all_lines:
			GameNative.sendCommand(COPY_ALL_LINES);
			handled = true;
			break;
		case R.id.paste_text:
			GameNative.sendCommand(PASTE);
			handled = true;
			break;
		case R.id.insert_line:
			GameNative.sendCommand(INSERT_LINE);
			handled = true;
			break;
		case R.id.delete_line:
			GameNative.sendCommand(DELETE_LINE);
			handled = true;
			break;
		case R.id.capture_screenshot:
			captureScreenshot();
			handled = true;
			break;
		case R.id.tutorials:
			GameNative.sendCommand(TUTORIALS);
			handled = true;
			break;
		case R.id.fullscreen:
			toggleFullscreen();
			handled = true;
			break;
		case R.id.about_mathstudio:
			GameNative.sendCommand(ABOUT);
			handled = true;
			break;
		case R.id.visit_mathstudio_net:
			openWebsite("http://www.calcsuite.example");
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	public void openWebsite(String websiteURL)
	{
	    // Hands the link to whichever installed app handles ACTION_VIEW for it.
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteURL));
	    startActivity(browserIntent);        
	}
	
	/**
	 * dismissDialog hides the dialogs but keeps them cached, unlike removeDialog, so their file
	 * lists stay as built.
	 */
	private void dismissAllDialogs() {
		dismissDialog(DIALOG_SAVE_FILE);
		dismissDialog(DIALOG_LOAD_FILE);
		dismissDialog(DIALOG_INCLUDE_FILE);
	}

	@Override
	public ArrayList resourceFileNames() {
		ArrayList resourceNames = new ArrayList();
		// Pairs of file name and raw resource id

		final String fontNames[] = { "verdana18.font", "verdana20.font",
				"verdana22.font", "verdana24.font", "verdana34.font",
				"verdanabold12.font", "verdanabold14.font",
				"verdanabold16.font", "verdanabold18.font",
				"verdanabold24.font" };

		// Must match fontNames in length and order, as the loop pairs them by index.
		final int fontIDs[] = { R.raw.verdana18, R.raw.verdana20,
				R.raw.verdana22, R.raw.verdana24, R.raw.verdana34,
				R.raw.verdanabold12, R.raw.verdanabold14,
				R.raw.verdanabold16, R.raw.verdanabold18,
				R.raw.verdanabold24 };

		// Add the resource files from the array
		for (int i = 0; i < fontNames.length; i++) {
			String fontName = fontNames[i];
			resourceNames.add(fontName);
			resourceNames.add(new Integer(fontIDs[i]));
		}

		// The script file is appended last, after all the font pairs.
		resourceNames.add("math.stc");
		resourceNames.add(new Integer(R.raw.math));

		return resourceNames;
	}
}
