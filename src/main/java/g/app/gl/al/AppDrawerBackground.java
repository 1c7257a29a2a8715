/*
 * Lets the user preview and edit the app drawer's look over the live wallpaper: the drawer
 * background color, the tint of app labels and icons, and a wallpaper dim level, all kept in
 * AppGlobals.prefs. onCreate chooses the theme and a transparent window that shows the wallpaper.
 * onStart applies the stored settings once for each onCreate, gated by the static needsRefresh
 * flag. Each picker callback writes a preference and then repaints the preview. A change to the
 * background color or the dim level sets themeChanged, and onDestroy then asks
 * AppGlobals.themeSettings to save the changes.
 */
package g.app.gl.al;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import g.app.gl.al.clrpicker.ColorPicker;
import g.app.gl.al.clrpicker.ColorPickerPopup;

public class AppDrawerBackground extends Activity implements ColorPicker.ColorChangedListener {

	/**
	 * Static, so it is shared by all instances. onCreate sets it and onStart clears it after
	 * applying settings, so a later onStart of the same instance does not repaint again.
	 */
	private static boolean needsRefresh = true;
	private ImageView appListImage;
	private TextView wallpaperLabel;
	/**
	 * The dim level as a percent of 255, used only for the label text.
	 */
	private double dimPercent;
	/**
	 * The last applied dim color; its alpha is compared with the stored alpha when the dialog is
	 * dismissed to tell whether the dim changed.
	 */
	private int dimColor;
	/**
	 * Set by a drawer color or dim change, and checked in onDestroy before saving.
	 */
	private boolean themeChanged = false;
	private boolean isLightTheme;
	/**
	 * Kept so onDestroy can cancel a dialog that is still open.
	 */
	private AlertDialog transparencyDialog;

	/**
	 * Get color resource for different android versions
	 * 
	 * @param color
	 *            res id (like R.color.foo)
	 * @return color value
	 */
	@SuppressWarnings("deprecation")
	private int getThemeColor(int color) {
		// The two-argument getColor exists only from API 23; older versions fall back to the
		// deprecated one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return getResources().getColor(color, null);
		else
			return getResources().getColor(color);
	}

	/**
	 * If needed, save the changes
	 */
	private void refreshWallpaperIfChanged() {
		if (themeChanged)
			AppGlobals.themeSettings.saveChanges();
	}

	private void setupTransparencyControls(View view) {
		wallpaperLabel = (TextView) view.findViewById(R.id.txt_wall);
		SeekBar seekbarWall = (SeekBar) view.findViewById(R.id.wall_seekbar);
		seekbarWall.setMax(255);
		int alpha = AppGlobals.prefs.getInt("BACKALPHAWALL", 50);
		double seekbarValue = Double.parseDouble(alpha + "");
		//Converting to percent, 255 equals 100%
		dimPercent = (seekbarValue / 255) * 100;
		int progressWall = (int) dimPercent;
		// The seek bar holds the raw alpha from 0 to 255, not the percent, matching setMax(255).
		seekbarWall.setProgress(alpha);
		wallpaperLabel.setText(getString(R.string.dim_wallpaper) + " " + progressWall + "%");

		seekbarWall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is written once, when the drag ends; the preview itself is repainted
				// only when the dialog is dismissed.
				AppGlobals.prefs.edit().putInt("BACKALPHAWALL", seekBar.getProgress()).apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				dimPercent = Double.parseDouble(progress + "");

				// Affects the label only: 255 shows 100% and 128 shows 50% (50.19 truncated).
				dimPercent = (dimPercent / 255) * 100;

				int progressWall = (int) dimPercent;

				wallpaperLabel.setText(getString(R.string.dim_wallpaper) + " " + progressWall + "%");
			}
		});
	}

	private int getStatusBarHeightPref() {
		// A stored height always wins, and the computed height serves only as the default.
		return AppGlobals.prefs.getInt("STATUSHEIGHT", computeStatusBarHeight());
	}

	private void applyAppsTint(int color) {
		findViewById(R.id.chgoptionclrimgview).setBackgroundColor(color);
		TextView appsPicker = (TextView) findViewById(R.id.apps_picker);
		appsPicker.setTextColor(color);
		ImageView optionsBtn = (ImageView) findViewById(R.id.option);
		optionsBtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Compute status bar height
	 * 
	 * @return height in pixels
	 */
	private int computeStatusBarHeight() {
		Resources resources = getResources();
		// Looks up the framework's status_bar_height dimension; an id of 0 means it was not found.
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0)
			return resources.getDimensionPixelSize(id);
		else {
			// Default 24dp from Marshmallow on, 25dp before
			int defaultDp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 24 : 25;
			// For example, 24 dp at a density of 2.75 gives 66 px; ceil rounds any fractional
			// pixel up.
			return (int) Math.ceil(defaultDp * resources.getDisplayMetrics().density);
		}
	}

	/**
	 * Put margin for status bar
	 */
	private void applyStatusBarMargins() {
		// The translucent status bar flag is added only from KitKat on, so only then does the
		// content sit under the status bar and need this offset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			////AppDrawer
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.pager_host).getLayoutParams();
			params.setMargins(0, getStatusBarHeightPref(), 0, 0);
			findViewById(R.id.pager_host).setLayoutParams(params);
			//StatusBar
			RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) findViewById(R.id.status_bar_aug).getLayoutParams();
			// The status_bar_aug view is sized to cover exactly the status bar area.
			statusBarParams.height = getStatusBarHeightPref();
			findViewById(R.id.status_bar_aug).setLayoutParams(statusBarParams);
		}
	}

	/**
	 * Update visibility of status bar according drawer background color
	 */
	private void updateStatusBarVisibility() {
		View statusBar = findViewById(R.id.status_bar_aug);
		if (AppGlobals.prefs.getBoolean("ISINVISNAV", true)) {
			int bgColor = AppGlobals.prefs.getInt("DRAWERCLR", Color.WHITE);
			// Shown only for a fairly opaque, very bright drawer color: alpha above 100 and an RGB
			// sum above 720. White (sum 765) qualifies and gets a faint dark band; any other color
			// hides the view.
			if (Color.alpha(bgColor) > 100 && (Color.red(bgColor) + Color.green(bgColor) + Color.blue(bgColor)) > 720) {
				findViewById(R.id.status_bar_aug).setVisibility(View.VISIBLE);
				statusBar.setBackgroundColor(0X20000000);
			} else
				findViewById(R.id.status_bar_aug).setVisibility(View.INVISIBLE);
		} else
			statusBar.setBackgroundColor(AppGlobals.prefs.getInt("STATUSBARCLR", Color.BLACK));
	}

	private void applyDrawerSettings() {
		// Must run first, because applyWallpaperDim draws into the appListImage it assigns.
		loadDrawerViews();
		refreshAppsColor();
		updateStatusBarVisibility();
	}

	private void openDrawerColorPicker() {
		ColorPicker clrPicker = new ColorPicker(this, AppGlobals.prefs.getInt("DRAWERCLR", Color.WHITE), this);
		clrPicker.show();
	}

	private void loadDrawerViews() {
		appListImage = (ImageView) findViewById(R.id.activity_apps_listImageView);
		findViewById(R.id.chgtxtclrimgview).setBackgroundColor(AppGlobals.prefs.getInt("DRAWERCLR", Color.WHITE));
	}

	private void applyWallpaperDim() {
		//Alpha value ranges from 0-255 (0 = fully transparent)
		dimColor = Color.argb(AppGlobals.prefs.getInt("BACKALPHAWALL", 50), 0, 0, 0);
		appListImage.setBackgroundColor(dimColor);
		// The dim color sits as the background under the drawer color drawable, so a translucent
		// drawer color lets both the dim and the wallpaper show through.
		appListImage.setImageDrawable(new ColorDrawable(AppGlobals.prefs.getInt("DRAWERCLR", Color.WHITE)));
	}

	private void refreshAppsColor() {
		// Any exception while repainting is caught and ignored, leaving the preview as it was.
		try {
			applyWallpaperDim();
			applyAppsTint(AppGlobals.prefs.getInt("APPSCOLR", Color.BLACK));
		} catch (Exception e) {
		}
	}

	private void optionClr() {
		ColorPickerPopup clrPicker = new ColorPickerPopup(this, AppGlobals.prefs.getInt("APPSCOLR", Color.BLACK), new ColorPickerPopup.OnColorSelectedListener() {
			@Override
			public void onColorSelected(ColorPickerPopup colorPicker, int color) {
				// The tint is saved at once and does not set themeChanged.
				AppGlobals.prefs.edit().putInt("APPSCOLR", color).apply();
				applyAppsTint(color);
			}
		});
		clrPicker.show();
	}

	@Override
	public void onColorChanged(ColorPicker colorPicker, int color) {
		//Does not save if color is unchanged
		if (AppGlobals.prefs.getInt("DRAWERCLR", Color.WHITE) == color)
			return;

		themeChanged = true;
		AppGlobals.prefs.edit().putInt("DRAWERCLR", color).apply();
		findViewById(R.id.chgtxtclrimgview).setBackgroundColor(color);

		//The RGB value of drawer background color is fetched, and if it crosses a threshold, 
		//then color of apps is set to colors which are opposites of preceding versions
		if (Color.alpha(color) > 100) {
			int colorLux = (Color.red(color) + Color.green(color) + Color.blue(color));

			int appsTint = AppGlobals.prefs.getInt("APPSCOLR", Color.BLACK);
			int appsLux = (Color.red(appsTint) + Color.green(appsTint) + Color.blue(appsTint));
			if (colorLux < 385) {
				if (appsLux < 45)
					AppGlobals.prefs.edit().putInt("APPSCOLR", Color.WHITE).apply();
			} else {
				if (appsLux > 720)
					AppGlobals.prefs.edit().putInt("APPSCOLR", Color.BLACK).apply();
			}
		}
		// refreshAppsColor reads APPSCOLR again, so an automatic swap made above shows at once.
		refreshAppsColor();
		updateStatusBarVisibility();
	}

	public void gridbackground(View view) {
		openDrawerColorPicker();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Theme has to be set before super.onCreate
		int theme = AppGlobals.prefs.getInt("THEME", 0);
		if (theme == 0) {
			setTheme(R.style.AppThemeforPrefW);
			isLightTheme = true;
		} else {
			setTheme(R.style.AppThemeforPrefB);
			isLightTheme = false;
		}
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.drawer_backgrnd);
		findViewById(R.id.ctrl_host).setBackgroundColor(getThemeColor(isLightTheme ? R.color.white_backgrnd : R.color.black_backgrnd));
		applyStatusBarMargins();
		// Forces onStart to apply the settings for this new instance, even if an earlier instance
		// cleared the shared flag.
		needsRefresh = true;
	}

	@Override
	protected void onDestroy() {
		refreshWallpaperIfChanged();
		if (transparencyDialog != null)
			transparencyDialog.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (needsRefresh)
			applyDrawerSettings();
		needsRefresh = false;
	}

	public void optionClr(View view) {
		optionClr();
	}

	public void transparency(View view) {
		// The dialog's light or dark style follows the app theme chosen in onCreate.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, isLightTheme ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		LayoutInflater factory = getLayoutInflater();
		final View layout = factory.inflate(R.layout.transparent_blur, null, false);
		builder.setView(layout);

		builder.setNegativeButton(getString(R.string.alert_dia_name_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		transparencyDialog = builder.create();
		// The controls are set up before show, so the label and the seek bar position are correct
		// when the dialog first appears.
		setupTransparencyControls(layout);
		transparencyDialog.show();
		transparencyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The seek bar saves on release, so this reads the final value; if it equals the
				// alpha last drawn, there is nothing to redo.
				if (AppGlobals.prefs.getInt("BACKALPHAWALL", 50) == Color.alpha(dimColor))
					return;
				themeChanged = true;
				applyWallpaperDim();
			}
		});
	}
}
