/*
 * saveChanges announces a drawer change to whichever listener AppGlobals holds, so a Settings must
 * have been created first.
 */
package g.app.gl.al;

/**
 * Tells the launcher that the drawer's look changed.
 */
public class ThemeSettings {
	public void saveChanges() {
		AppGlobals.changeListener.onPrefsChanged(true);
	}
}
