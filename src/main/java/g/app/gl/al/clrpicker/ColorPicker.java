/*
 * An AlertDialog built in code. The starting colour is split into four channel values, each bound
 * to a SeekBar, and every bar move rebuilds the colour and repaints the swatch. Only the OK button
 * reports the colour; closing the dialog any other way reports nothing.
 */
package g.app.gl.al.clrpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Dialog that picks an ARGB colour: a swatch of the colour and a bar for each of its alpha, red,
 * green and blue channels. OK hands the colour to the listener.
 */
public class ColorPicker extends AlertDialog {
	/**
	 * Bar tints in channel order alpha, red, green, blue, matching the indexes of channels.
	 */
	private static final int[] CHANNEL_TINTS = { Color.GRAY, Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * Current alpha, red, green and blue values, each from 0 to 255, which getColor packs in this
	 * order. For 0xC0336699 the array starts as {192, 51, 102, 153}.
	 */
	private final int[] channels;
	private final View swatch;

	public ColorPicker(Context context, int color, final ColorChangedListener listener) {
		super(context);
		channels = new int[] { Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color) };
		// 16 dp in whole pixels, used for all padding. The swatch is three times as tall, which is
		// 48 px at density 1.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		swatch = new View(context);
		swatch.setBackgroundColor(color);
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, padding * 3);
		for (int i = 0; i < channels.length; i++) {
			// A final copy of i, so each listener writes its own channel.
			final int channel = i;
			SeekBar bar = new SeekBar(context);
			// 255 is the range of one channel byte, so the progress maps straight to the channel
			// value.
			bar.setMax(255);
			// The progress is set before the listener is attached, so building the dialog triggers
			// no repaint.
			bar.setProgress(channels[i]);
			bar.setProgressTintList(ColorStateList.valueOf(CHANNEL_TINTS[i]));
			bar.setPadding(padding, padding, padding, padding);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// This fires for user and program changes alike, so the swatch always shows
					// the current packed channels.
					channels[channel] = progress;
					swatch.setBackgroundColor(getColor());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bar);
		}
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ColorPicker.this is the dialog itself, which subclasses such as ColorPickerPopup
				// rely on when they cast it.
				listener.onColorChanged(ColorPicker.this, getColor());
			}
		});
	}

	private int getColor() {
		return Color.argb(channels[0], channels[1], channels[2], channels[3]);
	}

	public interface ColorChangedListener {
		void onColorChanged(ColorPicker colorPicker, int color);
	}
}
