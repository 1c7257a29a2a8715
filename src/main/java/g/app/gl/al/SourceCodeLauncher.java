/*
 * The constructor does all the work. It builds a VIEW intent for a fixed https page and starts it
 * from the given activity, and shows a long toast instead when starting fails.
 */
package g.app.gl.al;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the source code page in a browser.
 */
public class SourceCodeLauncher {
	public SourceCodeLauncher(Activity activity) {
		Uri webpage = Uri
				.parse("https://source-code.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

		// These are the three flags that SettingsTest checks on each About link.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		// startActivity throws when no installed app can view the URL.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, R.string.there_r_no_apps_for_access_internet,
					Toast.LENGTH_LONG).show();
		}
	}
}
