/*
 * Robolectric tests of the drawer background screen, opened from a started Settings. Picking
 * colours saves and shows them. The dim dialog updates its label, its preference and the preview,
 * and leaving after a change redraws Settings. Two tests call onColorChanged directly to check how
 * a drawer colour decides the label colour and the status strip.
 */
package g.app.gl.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppDrawerBackgroundTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh Settings and a fresh
	 * drawer screen.
	 */
	private final ActivityController<Settings> start = Ui.start();
	/**
	 * Row 1 of the start screen leads to this screen.
	 */
	private final ActivityController<AppDrawerBackground> screen = Ui.open(start.get(), 1, AppDrawerBackground.class);
	private final AppDrawerBackground drawer = screen.get();

	private static int color(View view) {
		// Throws ClassCastException if the background is not a plain colour drawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void drawerColourIsPickedSavedAndShown() {
		View swatch = drawer.findViewById(R.id.chgtxtclrimgview);
		((View) swatch.getParent()).performClick();
		Ui.pick(0xC0336699);
		assertEquals(0xC0336699, AppGlobals.prefs.getInt("DRAWERCLR", 0));
		assertEquals(0xC0336699, color(swatch));
	}

	@Test
	public void appLabelColourIsPickedSavedAndTinted() {
		((View) drawer.findViewById(R.id.chgoptionclrimgview).getParent()).performClick();
		Ui.pick(0xFF00AA00);
		assertEquals(0xFF00AA00, AppGlobals.prefs.getInt("APPSCOLR", 0));
		assertEquals(0xFF00AA00, ((TextView) drawer.findViewById(R.id.apps_picker)).getCurrentTextColor());
		assertEquals(0xFF00AA00, color(drawer.findViewById(R.id.chgoptionclrimgview)));
	}

	@Test
	public void wallpaperDimIsShownSavedRedrawnAndAnnounced() {
		((ViewGroup) drawer.findViewById(R.id.ctrl_host)).getChildAt(2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView label = dialog.findViewById(R.id.txt_wall);
		assertEquals("Dim wallpaper 19%", label.getText().toString());
		// 255 is the top of the bar. It reads as 100% and is saved unchanged.
		Ui.drag((SeekBar) dialog.findViewById(R.id.wall_seekbar), 255);
		assertEquals("Dim wallpaper 100%", label.getText().toString());
		assertEquals(255, AppGlobals.prefs.getInt("BACKALPHAWALL", 0));
		dialog.dismiss();
		Ui.idle();
		// At full dim the preview overlay is opaque black.
		assertEquals(Color.BLACK, color(drawer.findViewById(R.id.activity_apps_listImageView)));
		Settings before = start.get();
		// Leaving the screen after a change makes Settings redraw, so start now holds a new
		// instance.
		screen.pause().stop().destroy();
		Ui.idle();
		assertNotSame(before, start.get());
	}

	@Test
	public void contrastRule() {
		int nearBlack = 0xFF050505, nearWhite = 0xFFFAFAFA;
		AppGlobals.prefs.edit().putInt("APPSCOLR", nearWhite).commit();
		// A null picker is enough for this path. An exactly white drawer leaves near-white labels
		// alone and does not store DRAWERCLR.
		drawer.onColorChanged(null, Color.WHITE);
		assertEquals(nearWhite, AppGlobals.prefs.getInt("APPSCOLR", 0));
		assertFalse(AppGlobals.prefs.contains("DRAWERCLR"));

		// An opaque light grey drawer switches near-white labels to black. Below, an opaque dark
		// grey drawer switches near-black labels to white.
		drawer.onColorChanged(null, 0xFFF0F0F0);
		assertEquals(Color.BLACK, AppGlobals.prefs.getInt("APPSCOLR", 0));

		AppGlobals.prefs.edit().putInt("APPSCOLR", nearBlack).commit();
		drawer.onColorChanged(null, 0xFF202020);
		assertEquals(Color.WHITE, AppGlobals.prefs.getInt("APPSCOLR", 0));

		AppGlobals.prefs.edit().putInt("APPSCOLR", nearBlack).commit();
		// The same dark grey at alpha 0x64 leaves the near-black labels unchanged.
		drawer.onColorChanged(null, 0x64202020);
		assertEquals(nearBlack, AppGlobals.prefs.getInt("APPSCOLR", 0));
	}

	@Test
	public void statusStripRule() {
		View strip = drawer.findViewById(R.id.status_bar_aug);
		// On a near-white opaque drawer the strip is shown in translucent black 0x20000000. The
		// translucent white and the light grey that follow hide it.
		drawer.onColorChanged(null, 0xFFFAFAFA);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(0x20000000, color(strip));
		for (int other : new int[] { 0x64FFFFFF, 0xFFF0F0F0 }) {
			drawer.onColorChanged(null, other);
			assertEquals(View.INVISIBLE, strip.getVisibility());
		}
		// With ISINVISNAV off, the strip takes STATUSBARCLR instead.
		AppGlobals.prefs.edit().putBoolean("ISINVISNAV", false).putInt("STATUSBARCLR", 0xFF123456).commit();
		drawer.onColorChanged(null, Color.BLUE);
		assertEquals(0xFF123456, color(strip));
	}
}
