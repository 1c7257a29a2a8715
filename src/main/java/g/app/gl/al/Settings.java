/*
 * Settings is the start screen. onCreate fills AppGlobals, registers the activity as the change
 * listener and picks one of two styles from THEME. A change announcement redraws the screen
 * through recreate: at once when it is started, or on the next onStart when it is stopped.
 */
package g.app.gl.al;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Launcher entry of the settings. It sets up {@link AppGlobals} and lists the settings screens.
 */
public class Settings extends Activity implements AppGlobals.PrefsChangeListener {
	/**
	 * started follows onStart and onStop; changed records an announcement that arrived while
	 * stopped. recreate builds a new instance, whose fields start false.
	 */
	private boolean started, changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The globals are filled first, so that ThemeSettings and the screens opened later find
		// them set.
		AppGlobals.prefs = AppGlobals.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		AppGlobals.themeSettings = new ThemeSettings();
		AppGlobals.changeListener = this;
		AppDataRemover.init(this);
		int theme = AppGlobals.prefs.getInt("THEME", 0);
		// setTheme must come before super.onCreate and setContentView so the inflated views take
		// the style. THEME 0 picks AppThemeforPrefW, and any other value picks AppThemeforPrefB.
		if(theme == 0) setTheme(R.style.AppThemeforPrefW);
		else setTheme(R.style.AppThemeforPrefB);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		if (changed)
			recreate();
	}

	@Override
	protected void onStop() {
		started = false;
		super.onStop();
	}

	/**
	 * Redraws this screen from the stored settings: now if it is started, else when it next
	 * starts.
	 */
	@Override
	public void onPrefsChanged(boolean drawerChanged) {
		// drawerChanged is not used here, so drawer and dock changes redraw alike.
		if (started)
			recreate();
		else
			changed = true;
	}

	public void about(View view) {
		startActivity(new Intent(this, About.class));
	}

	public void drawerBackground(View view) {
		startActivity(new Intent(this, AppDrawerBackground.class));
	}

	public void dockBackground(View view) {
		startActivity(new Intent(this, DockBackground.class));
	}
}
