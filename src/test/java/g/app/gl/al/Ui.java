/*
 * Drives the app's screens in Robolectric tests the way a user would. start builds the Settings
 * screen, open clicks one of its rows and builds the activity named by the intent that click sent,
 * and drag and pick move seek bars on a screen or in the latest colour dialog. Clicks and
 * listeners can post work to the main looper, so idle drains it before a test checks the result.
 */
package g.app.gl.al;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: open the screens from the start as a user does, and work their controls. */
final class Ui {
	/**
	 * setup() runs through resume and visible, so the rows are built and clickable.
	 */
	static ActivityController<Settings> start() {
		return Robolectric.buildActivity(Settings.class).setup();
	}

	/** Clicks row {@code row} of the start and builds the screen that it opened. */
	static <T extends Activity> ActivityController<T> open(Settings settings, int row, Class<T> screen) {
		// Expects the first child of the content view to be a ViewGroup whose children are the
		// rows, counted from zero.
		ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		rows.getChildAt(row).performClick();
		// This takes the intent off the queue; if the click started nothing it is null and the
		// next line throws.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Walks depth-first, adding each match before its children, so results come in layout order;
	 * it appends to and returns the list passed in.
	 */
	static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	/** Moves a bar to {@code progress} and ends the drag there. */
	static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress from code does not end a drag, so the listener's stop call is made by hand
		// for screens that act only then.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Sets the shown colour picker's alpha, red, green and blue bars to {@code color} and presses OK. */
	static void pick(int color) {
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = find(picker.getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
		// Bars are filled in the order found, so the dialog must lay them out as alpha, red,
		// green, blue; 0x80FF0000 sets 128, 255, 0, 0.
		int[] channels = { Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < channels.length; i++)
			bars.get(i).setProgress(channels[i]);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
