/*
 * Shows a themed about screen with a custom action bar, and opens the source-code viewer or an
 * external privacy-policy page from click handlers. The "THEME" preference chooses both the
 * activity style in onCreate and the background drawable for the two about panels in onStart: 0
 * selects the light variants and any other value the dark ones.
 */
package g.app.gl.al;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so the style applies to the window and to
		// every view inflated afterwards.
		int theme = AppGlobals.prefs.getInt("THEME", 0);
		if(theme == 0) setTheme(R.style.AppThemeforPrefW);
		else setTheme(R.style.AppThemeforPrefB);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_main);
		setupActionBar();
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
		View firstView=findViewById(R.id.about_1), secondView=findViewById(R.id.about_2);
		// The preference is read again on each start rather than kept from onCreate, using the
		// same rule: 0 means light, anything else dark.
		int resId=(AppGlobals.prefs.getInt("THEME",0)==0? R.drawable.about_w : R.drawable.about_b);
		firstView.setBackgroundResource(resId);
		secondView.setBackgroundResource(resId);
	}
	/** Set up the custom layout in the {@link android.app.ActionBar}, if there
	 * is one.
	 */
	private void setupActionBar() {
		ActionBar actionBar=getActionBar();
		if(actionBar!=null) {
			View customActionBarView = getLayoutInflater().inflate(
					R.layout.titleview, null);
			((TextView)customActionBarView.findViewById(R.id.title)).setText(getTitle());
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// The up arrow's press arrives as android.R.id.home, which onOptionsItemSelected
			// handles by finishing this activity.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));
			// Show the custom action bar view.
			actionBar.setCustomView(customActionBarView);
		}
	}

	public void openSource(View view) {
		new SourceCodeLauncher(this);
	}

	public void privacyPolicy(View view) {
		privacyPolicy();
	}

	/**
	 * Open privacy policy
	 */
	private void privacyPolicy() {
		Uri webpage = Uri
				.parse("https://privacy-policy.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

		// NO_HISTORY drops the opened page from the history once the user leaves it, so returning
		// does not land back on it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			startActivity(intent);
		}

		catch (Exception e) {
			// Reached when starting the view fails, for example when no installed app can open a
			// web address; a toast is shown instead of crashing.
			Toast.makeText(this, R.string.there_r_no_apps_for_access_internet,
					Toast.LENGTH_LONG).show();
		}

	}

}
