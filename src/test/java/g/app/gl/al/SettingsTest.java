/*
 * Tests the start screen and the About screen. They cover which screen each row opens, the redraw
 * after a change made while stopped, and the About screen's themed panels, title and up button.
 * They also check that the About links start view intents or show the no-app toast.
 */
package g.app.gl.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A fresh Settings for each test, which also fills AppGlobals.
	 */
	private final Settings settings = Ui.start().get();

	@Test
	public void eachRowOpensItsScreen() {
		// Rows 0, 1 and 2 lead to About, the drawer background and the dock background.
		Ui.open(settings, 0, About.class);
		Ui.open(settings, 1, AppDrawerBackground.class);
		Ui.open(settings, 2, DockBackground.class);
	}

	@Test
	public void changeWhileStoppedRedrawsOnTheNextStart() {
		// This later Settings becomes AppGlobals.changeListener, replacing the field's one.
		ActivityController<Settings> start = Ui.start();
		Settings stopped = start.pause().stop().get();
		// The change is announced while stopped, so only changed is set and the instance stays.
		AppGlobals.themeSettings.saveChanges();
		Ui.idle();
		assertSame(stopped, start.get());
		// onStart sees changed and recreates, which gives a new instance.
		start.restart();
		Ui.idle();
		assertNotSame(stopped, start.get());
	}

	@Test
	public void aboutShowsThemePanelsTitleAndUpFinishes() {
		for (int theme = 0; theme < 2; theme++) {
			AppGlobals.prefs.edit().putInt("THEME", theme).commit();
			About about = Ui.open(settings, 0, About.class).get();
			// THEME 0 picks the about_w panels, and 1 picks the about_b ones.
			int panel = theme == 0 ? R.drawable.about_w : R.drawable.about_b;
			assertEquals(panel, shadowOf(about.findViewById(R.id.about_1).getBackground()).getCreatedFromResId());
			assertEquals(panel, shadowOf(about.findViewById(R.id.about_2).getBackground()).getCreatedFromResId());
			TextView title = about.getActionBar().getCustomView().findViewById(R.id.title);
			assertEquals(about.getString(R.string.about), title.getText().toString());
			// The home (up) item finishes About.
			shadowOf(about).clickMenuItem(android.R.id.home);
			assertTrue(about.isFinishing());
		}
	}

	@Test
	public void linksOpenTheirPagesOrToast() {
		About about = Ui.open(settings, 0, About.class).get();
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		// Children 2 and 3 beside about_1 are the two links.
		for (int button = 2; button < 4; button++) {
			link(about, button).performClick();
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("https", page.getData().getScheme());
			// Only these flag bits are compared, so other bits may be set.
			assertEquals(flags, page.getFlags() & flags);
		}
		// Makes startActivity throw when no activity can handle the intent, so each link must fall
		// back to the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int button = 2; button < 4; button++) {
			ShadowToast.reset();
			link(about, button).performClick();
			assertEquals(about.getString(R.string.there_r_no_apps_for_access_internet), ShadowToast.getTextOfLatestToast());
		}
	}

	private static android.view.View link(Activity about, int button) {
		// Link buttons are found by index among about_1's siblings.
		return ((ViewGroup) about.findViewById(R.id.about_1).getParent()).getChildAt(button);
	}
}
