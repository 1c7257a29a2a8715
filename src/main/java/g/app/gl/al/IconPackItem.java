/*
 * A plain holder of the label and icon shown in one icon pack row.
 */
package g.app.gl.al;

import android.graphics.drawable.Drawable;

/**
 * An icon pack as the icon pack dialog lists it.
 */
public class IconPackItem {
	public String label;
	public Drawable icon;
}
