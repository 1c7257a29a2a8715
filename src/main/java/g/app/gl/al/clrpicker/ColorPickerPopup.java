/*
 * Adapts ColorPicker to a listener typed on ColorPickerPopup. It wraps that listener in a
 * ColorChangedListener, which forwards each OK press.
 */
package g.app.gl.al.clrpicker;

import android.content.Context;

/**
 * The same colour picker, reporting through its own listener.
 */
public class ColorPickerPopup extends ColorPicker {

	public ColorPickerPopup(Context context, int color, final OnColorSelectedListener listener) {
		super(context, color, new ColorChangedListener() {

			@Override
			public void onColorChanged(ColorPicker colorPicker, int color) {
				// The cast holds because the picker handed over is the dialog itself, and that
				// dialog is this popup.
				listener.onColorSelected((ColorPickerPopup) colorPicker, color);
			}
		});
	}

	public interface OnColorSelectedListener {
		void onColorSelected(ColorPickerPopup colorPicker, int color);
	}
}
