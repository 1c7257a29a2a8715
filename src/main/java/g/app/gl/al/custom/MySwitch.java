/*
 * A Switch subclass with only the two-argument constructor, which is the one that layout inflation
 * calls.
 */
package g.app.gl.al.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch that the settings layouts inflate.
 */
public class MySwitch extends Switch {
	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
