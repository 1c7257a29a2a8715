/*
 * Robolectric tests of the dock background screen, opened from row 2 of a started Settings. One
 * test sets bars, toggles and colours, leaves, and checks the saved keys, the Settings redraw and
 * the values shown on reopening. The other checks when the navigation bar option appears, the
 * corner bars' limit, and how the preview's height and bottom margin follow the dock and
 * navigation heights.
 */
package g.app.gl.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DockBackgroundTest {
	private final ActivityController<Settings> start = Ui.start();

	/**
	 * Each call opens a new screen instance from the same Settings.
	 */
	private ActivityController<DockBackground> open() {
		return Ui.open(start.get(), 2, DockBackground.class);
	}

	private static SeekBar bar(DockBackground dock, int id) {
		return dock.findViewById(id);
	}

	private static CompoundButton toggle(DockBackground dock, int id) {
		return dock.findViewById(id);
	}

	private static int color(DockBackground dock, int id) {
		return ((ColorDrawable) dock.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Idling after destroy lets any Settings redraw finish before the caller compares instances.
	 */
	private static void leave(ActivityController<DockBackground> screen) {
		screen.pause().stop().destroy();
		Ui.idle();
	}

	@Test
	public void userChangesAreSavedShownAgainAndAnnounced() {
		// ISNAVINDISP must be true, or the draw-behind-navigation row is GONE, as rules checks.
		AppGlobals.prefs.edit().putBoolean("ISNAVINDISP", true).commit();
		ActivityController<DockBackground> screen = open();
		DockBackground dock = screen.get();
		Ui.drag(bar(dock, R.id.stroke_size_seekbar), 2);
		Ui.drag(bar(dock, R.id.left_top_corner), 30);
		((View) toggle(dock, R.id.top_m_switch).getParent()).performClick();
		((View) toggle(dock, R.id.draw_behind_nav_bar).getParent()).performClick();
		((View) dock.findViewById(R.id.bkclrimgview).getParent()).performClick();
		Ui.pick(0xFF112233);
		((View) dock.findViewById(R.id.strokeclrimgview).getParent()).performClick();
		Ui.pick(0x80445566);
		Settings before = start.get();
		leave(screen);
		// Leaving after changes makes Settings redraw into a new instance.
		assertNotSame(before, start.get());

		assertEquals(2, AppGlobals.prefs.getInt("DOCKBKstrokesize", -1));
		assertEquals(30, AppGlobals.prefs.getInt("DOCKBKlefttop", -1));
		// The corners left alone are saved as 0 rather than left unset.
		for (String corner : new String[] { "DOCKBKrighttop", "DOCKBKrightbottom", "DOCKBKleftbottom" })
			assertEquals(0, AppGlobals.prefs.getInt(corner, -1));
		assertEquals(0xFF112233, AppGlobals.prefs.getInt("DOCKBKbkclr", 0));
		assertEquals(0x80445566, AppGlobals.prefs.getInt("DOCKBKstrokeclr", 0));
		assertTrue(AppGlobals.prefs.getBoolean("DOCKBKmtop", false));
		for (String margin : new String[] { "DOCKBKmleft", "DOCKBKmright", "DOCKBKmbottom", "DOCKBKdrawnavbar" })
			assertFalse(AppGlobals.prefs.getBoolean(margin, true));

		// Reopening the screen shows the stored values.
		DockBackground again = open().get();
		assertEquals(2, bar(again, R.id.stroke_size_seekbar).getProgress());
		assertEquals(30, bar(again, R.id.left_top_corner).getProgress());
		assertTrue(toggle(again, R.id.top_m_switch).isChecked());
		assertFalse(toggle(again, R.id.draw_behind_nav_bar).isChecked());
		assertEquals(0xFF112233, color(again, R.id.bkclrimgview));
		assertEquals(0x80445566, color(again, R.id.strokeclrimgview));
	}

	@Test
	public void rules() {
		Settings before = start.get();
		ActivityController<DockBackground> screen = open();
		assertEquals(View.GONE, screen.get().findViewById(R.id.draw_behind_nav_bar_host).getVisibility());
		leave(screen);
		// Leaving without changes announces nothing, so the same Settings stays.
		assertSame(before, start.get());

		AppGlobals.prefs.edit().putBoolean("ISNAVINDISP", true).putInt("DOCKHEIGHT", 240).putInt("NAVHEIGHT", 144)
				.putBoolean("DOCKBKmtop", true).putBoolean("DOCKBKmbottom", true).commit();
		DockBackground dock = open().get();
		assertEquals(View.VISIBLE, dock.findViewById(R.id.draw_behind_nav_bar_host).getVisibility());
		// With DOCKHEIGHT 240 the corner bars top out at 120, which equals 240 / 2.
		assertEquals(120, bar(dock, R.id.right_top_corner).getMax());
		// 5 dp rounded to pixels, taken from both ends of the preview; at density 1 that is 5.
		int offset = Math.round(5 * dock.getResources().getDisplayMetrics().density);
		View preview = dock.findViewById(R.id.dock_preview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
		// With the navigation bar drawn behind, the preview spans dock plus navigation height. At
		// density 1 it is 240 + 144 - 10 = 374 px tall and sits 5 px up.
		assertEquals(240 + 144 - 2 * offset, params.height);
		assertEquals(offset, params.bottomMargin);
		// navigationOnOff(null) flips the option. The preview shrinks to the dock alone, 230 px at
		// density 1, and rises by the 144 px navigation height to a margin of 149.
		dock.navigationOnOff(null);
		params = (RelativeLayout.LayoutParams) preview.getLayoutParams();
		assertEquals(240 - 2 * offset, params.height);
		assertEquals(offset + 144, params.bottomMargin);
	}
}
