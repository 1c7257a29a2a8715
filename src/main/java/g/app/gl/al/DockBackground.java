/*
 * Lets the user edit the dock's background, including each corner's radius, stroke width and
 * colour, fill colour, a margin on each side and whether the dock extends behind the navigation
 * bar, all shown on a live preview. onCreate applies the theme and inflates the layout, then
 * setupViews loads the stored values into the seekbars and switches, wires their listeners and
 * builds one GradientDrawable that every update method mutates. Slider, switch and colour-picker
 * callbacks copy their value into fields, redraw the preview and set dirty. onStop writes every
 * value back to the shared preferences and notifies the global change listener only when dirty is
 * set.
 */
package g.app.gl.al;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import g.app.gl.al.clrpicker.ColorPicker;
import g.app.gl.al.custom.MySwitch;

public class DockBackground extends Activity {
    /**
     * The stroke seekbar's progress is used directly as the stroke width in pixels, and each
     * corner seekbar's progress is that corner's radius in pixels.
     */
    private SeekBar strokeSizeSeekBar, rightTopSeekBar, rightBottomSeekBar, leftTopSeekBar, leftBottomSeekBar;
    /**
     * Filled by loadDimens and used as the seekbar maxima, so they must be loaded before
     * setupViews sets any progress.
     */
    private int strokeMax, cornerMax;
    private MySwitch topMSwitch, bottomMSwitch, rightMSwitch, leftMSwitch, navBarSwitch;
    private View strokeClrView, bkClrView, previewView;
    /**
     * The radius fields mirror the corner seekbars so that updateCornerRadii can rebuild all four
     * corners from fields alone.
     */
    private int strokeColor, bkColor, leftTopRadius, rightTopRadius, leftBottomRadius, rightBottomRadius;
    /**
     * Null until initBackground runs at the end of setupViews; after that the update methods
     * mutate this one instance instead of replacing it.
     */
    GradientDrawable background;
    private ColorPicker colorPicker;
    // Set once the user changes anything, so the change is announced when the settings are saved
    private boolean dirty = false;

    /**
     * Converts using the screen density and truncates, e.g. at density 2.0, 80dp gives 160px and
     * 5dp gives 10px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void loadDimens(){
        // Caps each corner radius at half the stored dock height, e.g. a 160px dock allows radii
        // of 0 to 80px.
        cornerMax=AppGlobals.prefs.getInt("DOCKHEIGHT", dpToPx(80))/2;
        strokeMax=dpToPx(3);
    }

    /**
     * Resources.getColor(int, Theme) exists only from API 23; older devices fall back to the
     * single-argument form.
     */
    private int getColorCompat(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return getResources().getColor(color,null);
        else
            return getResources().getColor(color);
    }

    private boolean isNavInDisplay(){
        return AppGlobals.prefs.getBoolean("ISNAVINDISP",false);
    }

    private void savePrefs(){
        // Stores seekbar progress rather than the radius fields; both hold the same values because
        // each progress callback copies progress into its field.
        AppGlobals.prefs.edit()
                .putInt("DOCKBKstrokesize",strokeSizeSeekBar.getProgress())
                .putInt("DOCKBKrighttop",rightTopSeekBar.getProgress())
                .putInt("DOCKBKrightbottom",rightBottomSeekBar.getProgress())
                .putInt("DOCKBKlefttop",leftTopSeekBar.getProgress())
                .putInt("DOCKBKleftbottom",leftBottomSeekBar.getProgress())
                .putInt("DOCKBKstrokeclr",strokeColor)
                .putInt("DOCKBKbkclr",bkColor)
                .putBoolean("DOCKBKmtop",topMSwitch.isChecked())
                .putBoolean("DOCKBKmleft",leftMSwitch.isChecked())
                .putBoolean("DOCKBKmright",rightMSwitch.isChecked())
                .putBoolean("DOCKBKmbottom",bottomMSwitch.isChecked())
                .putBoolean("DOCKBKdrawnavbar",navBarSwitch.isChecked())
                .apply();
        // Preferences are written on every save, but listeners are told about a change only if the
        // user actually altered something.
        if (dirty)
            AppGlobals.changeListener.onPrefsChanged(false);
    }

    private void hideActionBar(){
        // getActionBar can return null when the theme has no action bar, hence the check.
        ActionBar actionBar=getActionBar();
        if (actionBar!=null)
            actionBar.hide();
    }

    private int getStatusHeight() {
        return AppGlobals.prefs.getInt("STATUSHEIGHT", dpToPx(15));
    }

    private void setupTitlePadding(){
        // The top padding adds the status bar height because the window is laid out with no limits
        // and would otherwise draw the title under it, e.g. a 20px offset with a 50px status bar
        // gives 90px top padding.
        int offset = dpToPx(10);
        findViewById(R.id.dock_background_title).setPadding(offset,offset*2 + getStatusHeight(),offset,offset*2);
    }

    private void setupViews(){
        loadDimens();
        // The nav-bar option is only shown when the stored ISNAVINDISP flag says the navigation
        // bar is on the display.
        findViewById(R.id.draw_behind_nav_bar_host).setVisibility(isNavInDisplay()? View.VISIBLE : View.GONE);
        strokeSizeSeekBar=(SeekBar) findViewById(R.id.stroke_size_seekbar);
        rightTopSeekBar=(SeekBar) findViewById(R.id.right_top_corner);
        rightBottomSeekBar=(SeekBar) findViewById(R.id.right_bottom_corner);
        leftTopSeekBar=(SeekBar) findViewById(R.id.left_top_corner);
        leftBottomSeekBar=(SeekBar) findViewById(R.id.left_bottom_corner);
        topMSwitch=(MySwitch) findViewById(R.id.top_m_switch);
        leftMSwitch=(MySwitch) findViewById(R.id.left_m_switch);
        rightMSwitch=(MySwitch) findViewById(R.id.right_m_switch);
        bottomMSwitch=(MySwitch) findViewById(R.id.bottom_m_switch);
        navBarSwitch=(MySwitch) findViewById(R.id.draw_behind_nav_bar);
        strokeClrView=findViewById(R.id.strokeclrimgview);
        bkClrView=findViewById(R.id.bkclrimgview);
        previewView=findViewById(R.id.dock_preview);
        // Maxima are set before progress because SeekBar clamps progress to its current max.
        strokeSizeSeekBar.setMax(strokeMax);
        rightTopSeekBar.setMax(cornerMax);
        rightBottomSeekBar.setMax(cornerMax);
        leftTopSeekBar.setMax(cornerMax);
        leftBottomSeekBar.setMax(cornerMax);
        rightTopRadius=AppGlobals.prefs.getInt("DOCKBKrighttop", 0);
        rightBottomRadius=AppGlobals.prefs.getInt("DOCKBKrightbottom", 0);
        leftTopRadius=AppGlobals.prefs.getInt("DOCKBKlefttop", 0);
        leftBottomRadius=AppGlobals.prefs.getInt("DOCKBKleftbottom", 0);
        // Initial progress is set before any listener is attached, so these calls do not run
        // callbacks that would touch the still-null background or set dirty.
        strokeSizeSeekBar.setProgress(AppGlobals.prefs.getInt("DOCKBKstrokesize", 0));
        rightTopSeekBar.setProgress(rightTopRadius);
        rightBottomSeekBar.setProgress(rightBottomRadius);
        leftTopSeekBar.setProgress(leftTopRadius);
        leftBottomSeekBar.setProgress(leftBottomRadius);
        strokeColor=AppGlobals.prefs.getInt("DOCKBKstrokeclr", 0x10FFFFFF);
        bkColor=AppGlobals.prefs.getInt("DOCKBKbkclr", 0x10FFFFFF);
        strokeClrView.setBackgroundColor(strokeColor);
        bkClrView.setBackgroundColor(bkColor);
        topMSwitch.setChecked(AppGlobals.prefs.getBoolean("DOCKBKmtop", false));
        leftMSwitch.setChecked(AppGlobals.prefs.getBoolean("DOCKBKmleft", false));
        rightMSwitch.setChecked(AppGlobals.prefs.getBoolean("DOCKBKmright", false));
        bottomMSwitch.setChecked(AppGlobals.prefs.getBoolean("DOCKBKmbottom", false));
        // Unlike the margin switches, drawing behind the nav bar defaults to on.
        navBarSwitch.setChecked(AppGlobals.prefs.getBoolean("DOCKBKdrawnavbar", true));
        strokeSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marking dirty on release rather than in onProgressChanged means only a user drag
                // counts as a change, not the programmatic setProgress calls above.
                dirty = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // updateStroke also reapplies the radii and re-sets the preview background.
                updateStroke();
            }
        });
        rightTopSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dirty = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The field must be updated before updateCornerRadii, which reads all four radius
                // fields.
                rightTopRadius = progress;
                updateCornerRadii();
            }
        });
        rightBottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dirty = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                rightBottomRadius = progress;
                updateCornerRadii();
            }
        });
        leftTopSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dirty = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                leftTopRadius = progress;
                updateCornerRadii();
            }
        });
        leftBottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dirty = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                leftBottomRadius = progress;
                updateCornerRadii();
            }
        });
        // One listener serves all five switches; any toggle recomputes every margin and the height
        // together.
        CompoundButton.OnCheckedChangeListener switchesCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateLayout();
                dirty=true;
            }
        };
        topMSwitch.setOnCheckedChangeListener(switchesCheckedChangeListener);
        leftMSwitch.setOnCheckedChangeListener(switchesCheckedChangeListener);
        rightMSwitch.setOnCheckedChangeListener(switchesCheckedChangeListener);
        bottomMSwitch.setOnCheckedChangeListener(switchesCheckedChangeListener);
        navBarSwitch.setOnCheckedChangeListener(switchesCheckedChangeListener);
        // Needed once here because the switches were set before this listener was attached, so it
        // never fired for the stored values.
        updateLayout();
        initBackground();
    }

    private void updateStroke(){
        background.setStroke(strokeSizeSeekBar.getProgress(), strokeColor);
        updateCornerRadii();
    }

    private void updateCornerRadii(){
        // GradientDrawable takes eight values as x and y radius pairs for top-left, top-right,
        // bottom-right and bottom-left; equal pairs give circular corners.
        float[] newRadii=new float[]{leftTopRadius,leftTopRadius,rightTopRadius,rightTopRadius,rightBottomRadius,rightBottomRadius,leftBottomRadius,leftBottomRadius};
        background.setCornerRadii(newRadii);
        previewView.setBackground(background);
    }

    private void initBackground(){
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Uses the radius fields just loaded from preferences and the stroke seekbar's current
        // progress, so the first preview matches the stored settings.
        float[] radii=new float[]{leftTopRadius,leftTopRadius,rightTopRadius,rightTopRadius,rightBottomRadius,rightBottomRadius,leftBottomRadius,leftBottomRadius};
        background.setCornerRadii(radii);
        background.setColor(bkColor);
        background.setStroke(strokeSizeSeekBar.getProgress(), strokeColor);
        previewView.setBackground(background);
    }

    // Applies the chosen margins to the preview; when not drawn behind the nav bar, the preview sits above it
    private void updateLayout(){
        // The cast assumes the preview's parent is a RelativeLayout; any other parent would throw
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        int offset=dpToPx(5);
        // Each checked side gets a 5dp margin; when the dock is not drawn behind the nav bar, the
        // nav height is added to the bottom margin so the preview sits above the bar.
        layoutParams.setMargins(leftMSwitch.isChecked() ? offset : 0, topMSwitch.isChecked() ? offset : 0, rightMSwitch.isChecked() ? offset : 0, ((bottomMSwitch.isChecked() ? offset : 0) + (navBarSwitch.isChecked() ?  0 : AppGlobals.prefs.getInt("NAVHEIGHT",0))));
        // Top and bottom margins are subtracted so the preview plus its margins fills the dock's
        // full extent, e.g. dock 160px, nav 96px, nav switch on, top and bottom on at 10px each:
        // height 236px, which with the 10px top and bottom margins fills 256px, the dock plus the
        // nav bar.
        layoutParams.height=AppGlobals.prefs.getInt("DOCKHEIGHT",dpToPx(80)) + (navBarSwitch.isChecked() ?  AppGlobals.prefs.getInt("NAVHEIGHT",0) : 0) - (topMSwitch.isChecked() ? offset : 0) - (bottomMSwitch.isChecked() ? offset : 0);
        previewView.setLayoutParams(layoutParams);
    }

    /**
     * Public with a single View parameter, the form Android uses for click handlers named in a
     * layout.
     */
    public void backgroundClr(View view) {
        // Both pickers share one field, so any open picker is dismissed before a new one is shown.
        if (colorPicker != null){
            colorPicker.dismiss();
        }
        colorPicker=new ColorPicker(this, bkColor, new ColorPicker.ColorChangedListener() {
            @Override
            public void onColorChanged(ColorPicker dialog, int color) {
                bkColor=color;
                bkClrView.setBackgroundColor(bkColor);
                // Only the fill changes here; stroke and radii stay on the same drawable.
                background.setColor(bkColor);
                previewView.setBackground(background);
                dirty = true;
            }
        });
        colorPicker.show();
    }

    public void strokeClr(View view) {
        if (colorPicker != null){
            colorPicker.dismiss();
        }
        colorPicker=new ColorPicker(this, strokeColor, new ColorPicker.ColorChangedListener() {
            @Override
            public void onColorChanged(ColorPicker dialog, int color) {
                strokeColor=color;
                strokeClrView.setBackgroundColor(strokeColor);
                // strokeColor must be assigned first because updateStroke reads the field.
                updateStroke();
                dirty = true;
            }
        });
        colorPicker.show();
    }

    public void bottomMOnOff(View view) {
        // Toggling fires the shared checked-change listener, which relayouts the preview and sets
        // dirty.
        bottomMSwitch.setChecked(!bottomMSwitch.isChecked());
    }

    public void leftMOnOff(View view) {
        leftMSwitch.setChecked(!leftMSwitch.isChecked());
    }

    public void navigationOnOff(View view) {
        navBarSwitch.setChecked(!navBarSwitch.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the inflated views to
        // use it.
        setTheme(AppGlobals.prefs.getInt("THEME",0) == 0 ? R.style.AppThemeforPrefW : R.style.AppThemeforPrefB);
        super.onCreate(savedInstanceState);
        // Shows the wallpaper through a transparent window and lets content extend under the
        // system bars, which is why the title padding adds the status bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dock_background);
        findViewById(R.id.host_scroll_view).setBackgroundColor(getColorCompat(AppGlobals.prefs.getInt("THEME",0) == 0 ? R.color.white_backgrnd : R.color.black_backgrnd));
        findViewById(R.id.seekbars_host).setBackgroundResource(AppGlobals.prefs.getInt("THEME",0) == 0 ? R.drawable.about_w : R.drawable.about_b);
        findViewById(R.id.margin_host).setBackgroundResource(AppGlobals.prefs.getInt("THEME",0) == 0 ? R.drawable.about_w : R.drawable.about_b);
        setupTitlePadding();
        // setupViews looks up views, so it must run after setContentView.
        setupViews();
        hideActionBar();
    }

    @Override
    protected void onStop() {
        // Saving in onStop persists the settings whenever the activity leaves the screen, not only
        // when it finishes.
        savePrefs();
        super.onStop();
    }


    public void rightMOnOff(View view) {
        // Toggled the same way as the other margin switches, through the shared listener.
        rightMSwitch.setChecked(!rightMSwitch.isChecked());
    }

    public void topMOnOff(View view) {
        topMSwitch.setChecked(!topMSwitch.isChecked());
    }
}
