/*
 * Static fields that Settings fills in onCreate and other screens read: the preferences, the
 * ThemeSettings and the listener that hears of look changes. They stay null until a Settings has
 * been created.
 */
package g.app.gl.al;

import android.content.SharedPreferences;

/**
 * State that the launcher's screens share. {@link Settings} sets it up when it starts.
 */
public class AppGlobals {
	/** The app's default SharedPreferences; both names hold the same object. */
	public static SharedPreferences prefs, preferences;
	public static ThemeSettings themeSettings;
	/**
	 * Holds the most recently created Settings, which replaces any earlier one.
	 */
	public static PrefsChangeListener changeListener;

	public interface PrefsChangeListener {
		/**
		 * @param drawerChanged
		 *            true when the drawer's look changed, false for the dock
		 */
		void onPrefsChanged(boolean drawerChanged);
	}
}
