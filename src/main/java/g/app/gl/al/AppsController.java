/*
 * Handles package broadcasts. When a package other than this app is fully removed, it clears the
 * data the launcher keeps for it: the icon pack preference, data held by AppDataRemover, gesture
 * entries, and rows in five private SQLite databases. The work runs in an AsyncTask under goAsync,
 * which opens the databases, handles the intent, closes them, and then finishes the pending
 * result. Taking an app out of folders can leave a folder empty. Such a folder is then deleted
 * along with its gestures and references, and the check repeats up through the folders that
 * contain it.
 */
package g.app.gl.al;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppsController extends BroadcastReceiver {
	SharedPreferences prefs;
	private Context context;
	/**
	 * Opened by openDatabases and closed by closeDatabases around each handled broadcast, and
	 * valid only in between.
	 */
	private SQLiteDatabase swipeDb, folderDb, viewDb, hideDb,
			lockDb;

	/**
	 * Load database instances
	 */
	private void openDatabases() {
		swipeDb = context.openOrCreateDatabase(
				"SwipeDB", Context.MODE_PRIVATE, null);
		viewDb = context.openOrCreateDatabase(
				"ViewDB", Context.MODE_PRIVATE, null);
		hideDb = context.openOrCreateDatabase(
				"HideDB", Context.MODE_PRIVATE, null);
		lockDb = context.openOrCreateDatabase(
				"LockDB", Context.MODE_PRIVATE, null);
		folderDb = context.openOrCreateDatabase(
				"FlDB", Context.MODE_PRIVATE, null);
		// Tables are created if absent, so the deletes below also work on a fresh install. In
		// folderapps, column 0 is the folder id and pname is a member, which may be a package or
		// another folder's id.
		swipeDb.execSQL("CREATE TABLE IF NOT EXISTS swipe(pname TEXT)");
		viewDb.execSQL("CREATE TABLE IF NOT EXISTS drag_drop_table(pname TEXT)");
		hideDb.execSQL("CREATE TABLE IF NOT EXISTS hide(name TEXT)");
		lockDb.execSQL("CREATE TABLE IF NOT EXISTS lockedapps(name TEXT)");
		folderDb.execSQL("CREATE TABLE IF NOT EXISTS folderapps(id INTEGER, pname TEXT)");
		folderDb.execSQL("CREATE TABLE IF NOT EXISTS folder(id INTEGER)");
	}

	/**
	 * On package (potentially an app) removed
	 * 
	 * @param intent
	 *            broadcast intent
	 */
	private void handlePackageRemoved(Intent intent) {
		// For a package URI, the scheme-specific part is the package name.
		String pkg = intent.getData().getSchemeSpecificPart();
		if (pkg == null)
			return;
		if (pkg.equals(context.getPackageName()))
			return;

		// Only a full removal clears data; other actions that reach this method do nothing.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// If the removed package was the chosen icon pack, the icon pack settings return to
			// this app's own defaults.
			if (pkg.equals(prefs.getString(
					"ICONPACKPACKAGE", "g.app.gl.al")))
				prefs.edit()
						.putBoolean("ICONPACK", false)
						.putString("ICONPACKPACKAGE",
								"g.app.gl.al")
						.putString(
								"ICONPACKPACKAGELABEL",
								"Default")
						.apply();
			AppDataRemover.init(context);
			AppDataRemover.removeData(pkg);
			try {
				removePackageData(pkg);
			} catch (Exception e) {
			}
		}
	}

	private void removePackageData(String pkg) {
		// Remove gestures
		removeGesturesFor(pkg);
		hideDb.execSQL("DELETE FROM hide WHERE name=?", new Object[] { pkg });

		lockDb.execSQL(
				"DELETE FROM lockedapps WHERE name=?", new Object[] { pkg });

		swipeDb.execSQL(
				"DELETE FROM swipe WHERE pname=?", new Object[] { pkg });

		viewDb.execSQL(
				"DELETE FROM drag_drop_table WHERE pname=?", new Object[] { pkg });

		// The folder ids (column 0) are collected before the rows are deleted, because those rows
		// are the only record of which folders held the package.
		Cursor c = folderDb
				.rawQuery(
						"SELECT * FROM folderapps WHERE pname=?",
						new String[] { pkg });
		List<String> folderIds = new ArrayList<String>();
		while (c.moveToNext()) {
			folderIds.add(c.getString(0));
		}
		c.close();
		folderDb.execSQL(
				"DELETE FROM folderapps WHERE pname=?", new Object[] { pkg });

		// Each folder is checked after the delete, so it counts as empty when the package was its
		// last member.
		for (String fid : folderIds) {
			removeFolderIfEmpty(fid);
		}
	}

	/**
	 * Call after action is finished
	 */
	private void closeDatabases() {
		swipeDb.close();
		folderDb.close();
		viewDb.close();
		hideDb.close();
		lockDb.close();
	}

	/**
	 * Remove single folder if empty
	 * 
	 * @param fid
	 *            folder id
	 * @return true if removed, false if not
	 */
	private boolean removeFolderIfEmpty(String fid) {
		try {
			Cursor c = folderDb.rawQuery(
					"SELECT * FROM folderapps WHERE id=" + fid, null);

			// A folder is empty when no folderapps row carries its id.
			if (c.getCount() < 1) {
				// Remove gesture
				removeGesturesFor(fid);
				c.close();
				// Find folders that include this folder
				c = folderDb.rawQuery(
						"SELECT * FROM folderapps WHERE pname='" + fid
								+ "'",
						null);
				List<String> folderIds = new ArrayList<String>();
				while (c.moveToNext()) {
					folderIds.add(c.getString(0));
				}
				c.close();
				folderDb.execSQL(
						"DELETE FROM folderapps WHERE pname='" + fid
								+ "'");
				folderDb.execSQL(
						"DELETE FROM folderapps WHERE id=" + fid);
				folderDb.execSQL(
						"DELETE FROM folder WHERE id=" + fid);
				AppDataRemover.removeFolder(fid);
				viewDb.execSQL(
						"DELETE FROM drag_drop_table WHERE pname='" + fid
								+ "'");
				// Remove folder that included this folder, if needed
				for (String id : folderIds) {
					// Parents may now be empty too. For example, if folder 3 held only folder 7,
					// emptying 7 deletes 7 and then 3. The return value reports only the folder
					// passed in.
					removeFolderIfEmpty(id);
				}
				return true;
			}
			c.close();

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Remove gesture for app/shortcut/folder
	 * 
	 * @param compName
	 *            package or package/activity or folder id
	 */
	private void removeGesturesFor(String compName) {
		// This runs on the caller's thread, so each removal rewrites the gesture file in turn and the
		// file is saved before the broadcast finishes.
		new Runnable() {

			@Override
			public void run() {
				try {
					// Gesture names embed the component between these markers, so entries are
					// matched by substring.
					String name = "[!na]" + compName + "[!cln]";
					File gestFile = new File(
							context.getFilesDir()
									+ "/geshome");
					GestureLibrary gLib = GestureLibraries
							.fromFile(gestFile);
					if (gLib.load()) {
						ArrayList<String> gNames = new ArrayList<>(
								gLib.getGestureEntries());
						for (String gn : gNames) {
							if (gn.contains(name)) {
								// Remove shortcuts and other
								// gestures containing appname
								if (gn.contains("/OnApp?!/")
										|| gn.contains(
												"/OnShortcut?!")) {
									// Gestures that launch the removed item are dropped. Other
									// matching names are re-added under the text before " / ",
									// which strips the removed item's part.
									gLib.removeEntry(gn);
								} else {
									for (Gesture g : gLib
											.getGestures(
													gn)) {
										gLib.removeEntry(gn);
										gLib.addGesture(
												gn.substring(
														0,
														gn.indexOf(" / ")),
												g);
									}
								}
							}
						}
						// The library is saved once, after all matching entries are processed.
						gLib.save();
					}
				} catch (Exception e) {
				}
			}
		}.run();

	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if (AppGlobals.prefs == null) {// AppGlobals is not initialized.
				this.context = context;
				// goAsync keeps the broadcast alive after onReceive returns, until
				// pendingResult.finish is called in the background task.
				final PendingResult pendingResult = goAsync();
				AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						openDatabases();
						handlePackageRemoved(intent);
						closeDatabases();
						pendingResult.finish();
						return "Completed";
					}
				};
				asyncTask.execute();
			}

		} catch (Exception e) {
		}
	}
}
