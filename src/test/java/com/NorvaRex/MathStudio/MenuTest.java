/*
 * Checks the options menu: its items and their order, the command number each plain item sends to
 * the engine, and the dialogs behind open, include, save, save as and fullscreen. Files are
 * written under HOME before launch so the file lists have content. The file name that
 * ShadowGameNative holds decides whether save succeeds. Choices go through the base class's choose
 * and buttons through press, so the activity's own listeners run.
 */
package com.NorvaRex.MathStudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MenuTest extends MathStudioTestBase {
	/**
	 * Takes item ids and expected command numbers in pairs after one launch. For example,
	 * (R.id.new_file, 0) expects sendCommand(0) to be the last call after choosing that item.
	 */
	private void assertCommands(int... itemsAndCommands) {
		launch();
		for (int i = 0; i < itemsAndCommands.length; i += 2) {
			choose(itemsAndCommands[i]);
			assertEquals("sendCommand(" + itemsAndCommands[i + 1] + ")", lastCall());
		}
	}

	private AlertDialog chooseDialog(int item, String title) {
		choose(item);
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	private void saveAs(String name, int button) {
		// The save-as dialog's view is its text field, and the pressed button decides whether the
		// typed name is sent.
		AlertDialog dialog = chooseDialog(R.id.saveas_file, "Enter a File Name");
		((EditText) shadowOf(dialog).getView()).setText(name);
		press(dialog, button);
	}

	@Test
	public void menuHoldsEveryItemAndChecksFullscreen() {
		launch();
		int[] ids = { R.id.new_file, R.id.open_file, R.id.save_file, R.id.saveas_file, R.id.exit, R.id.evaluate_all,
				R.id.include, R.id.insert_entry, R.id.delete_entry, R.id.cut_entry, R.id.copy_entry, R.id.paste_entry,
				R.id.order_entries, R.id.cut_text, R.id.copy_text, R.id.copy_all_lines, R.id.paste_text,
				R.id.insert_line, R.id.delete_line, R.id.capture_screenshot, R.id.tutorials, R.id.fullscreen,
				R.id.about_mathstudio, R.id.visit_mathstudio_net };
		// There are twenty-four items, in exactly this order, each with a non-empty title;
		// fullscreen is checkable and starts checked.
		assertEquals(ids.length, menu().size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], menu().getItem(i).getItemId());
			assertFalse(menu().getItem(i).getTitle().toString().isEmpty());
		}
		MenuItem fullscreen = menu().findItem(R.id.fullscreen);
		assertTrue(fullscreen.isCheckable() && fullscreen.isChecked());
	}

	@Test
	public void newFileSendsCommand0() {
		assertCommands(R.id.new_file, 0);
	}

	@Test
	public void entryCommands() {
		assertCommands(R.id.evaluate_all, 6, R.id.insert_entry, 11, R.id.delete_entry, 12, R.id.cut_entry, 13,
				R.id.copy_entry, 14, R.id.paste_entry, 15, R.id.order_entries, 16);
	}

	@Test
	public void textCommands() {
		assertCommands(R.id.cut_text, 19, R.id.copy_text, 20, R.id.copy_all_lines, 21, R.id.paste_text, 22,
				R.id.insert_line, 24, R.id.delete_line, 25);
	}

	@Test
	public void tutorialsAndAbout() {
		assertCommands(R.id.tutorials, 7, R.id.about_mathstudio, 26);
	}

	@Test
	public void openListsMathFilesAndOpensTheChosenOne() throws Exception {
		writeFile("algebra.math");
		writeFile("limits.math");
		// notes.txt is written so the test can show that only .math names are listed.
		writeFile("notes.txt");
		launch();
		AlertDialog open = chooseDialog(R.id.open_file, "MathStudio Files");
		CharSequence[] items = shadowOf(open).getItems();
		// The items are compared as sets, so the listing order is not fixed, and the click then
		// uses whichever name sits at index 1.
		assertEquals(new HashSet<>(Arrays.asList("algebra.math", "limits.math")), new HashSet<>(Arrays.asList(items)));
		shadowOf(open).clickOnItem(1);
		assertEquals("sendCommandString(1, " + items[1] + ")", lastCall());
	}

	@Test
	public void includeSendsTheChosenFile() throws Exception {
		writeFile("rules.math");
		launch();
		// The include list is built while only rules.math exists. rules.math is then deleted,
		// algebra.math is written and a new open list is built, yet include keeps its first list,
		// so its item 0 still sends rules.math.
		chooseDialog(R.id.include, "MathStudio Files").dismiss();
		new File(HOME, "rules.math").delete();
		writeFile("algebra.math");
		chooseDialog(R.id.open_file, "MathStudio Files").dismiss();
		shadowOf(chooseDialog(R.id.include, "MathStudio Files")).clickOnItem(0);
		assertEquals("sendCommandString(10, rules.math)", lastCall());
	}

	@Test
	public void saveAsksForANameOnlyWhileTheEngineHoldsNone() {
		launch();
		// With no name held, save sends command 3, the engine refuses it, and the save-as dialog
		// opens.
		AlertDialog saveAs = chooseDialog(R.id.save_file, "Enter a File Name");
		assertEquals("sendCommand(3)", lastCall());
		saveAs.dismiss();
		// Once save as has handed over a name, save sends 3 again and succeeds, so the dismissed
		// dialog stays closed.
		saveAs("sums.math", DialogInterface.BUTTON_POSITIVE);
		choose(R.id.save_file);
		assertEquals("sendCommand(3)", lastCall());
		assertFalse(saveAs.isShowing());
	}

	@Test
	public void saveAsSendsTheTypedNameAndRefreshesOpen() throws Exception {
		writeFile("first.math");
		launch();
		AlertDialog open = chooseDialog(R.id.open_file, "MathStudio Files");
		open.dismiss();
		// Cancel sends nothing, so the last call is still resume() from launch. An empty name is
		// still sent, as an empty string.
		saveAs("second.math", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("resume()", lastCall());
		saveAs("", DialogInterface.BUTTON_POSITIVE);
		assertEquals("sendCommandString(4, )", lastCall());
		// The engine call creates no file, so second.math is written by hand. After the save as,
		// open builds a new dialog that lists both files.
		writeFile("second.math");
		saveAs("second.math", DialogInterface.BUTTON_POSITIVE);
		assertEquals("sendCommandString(4, second.math)", lastCall());
		AlertDialog reopened = chooseDialog(R.id.open_file, "MathStudio Files");
		assertNotSame(open, reopened);
		assertEquals(2, shadowOf(reopened).getItems().length);
	}

	@Test
	public void fullscreenFlipsSavesAndAppliesOnTheNextLaunch() {
		launch();
		// Unchecking saves 2 in fullscreen_window and shows a Fullscreen Changed dialog, and
		// checking saves 1. The third flip saves 2 again, so the next launch comes up unchecked
		// and with a title bar.
		choose(R.id.fullscreen);
		assertFalse(menu().findItem(R.id.fullscreen).isChecked());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("fullscreen_window", 0));
		assertEquals("Fullscreen Changed", shadowOf(latestDialog()).getTitle());
		choose(R.id.fullscreen);
		assertTrue(menu().findItem(R.id.fullscreen).isChecked());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("fullscreen_window", 0));
		choose(R.id.fullscreen);
		launch();
		assertFalse(menu().findItem(R.id.fullscreen).isChecked());
		assertFalse(activity.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
	}

	@Test
	public void visitWebsiteOpensTheBrowser() {
		launch();
		choose(R.id.visit_mathstudio_net);
		// The website item starts a view intent for the site's address instead of sending an
		// engine command.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://www.calcsuite.example"), intent.getData());
	}

	@Test
	public void exitPausesTheEngineAndEndsTheProcess() {
		launch();
		// The engine is paused before the process ends with status 0.
		assertExits(() -> choose(R.id.exit));
		assertEquals("pause()", lastCall());
	}
}
