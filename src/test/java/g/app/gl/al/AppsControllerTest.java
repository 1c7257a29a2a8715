/*
 * Drives the AppsController receiver with package removal broadcasts on a fresh install. Each test
 * checks which entries go: rows of the hide, lock, swipe, view and folder databases, gesture
 * entries, icon pack settings and AppDataRemover keys. Work runs inline through an overridden
 * AsyncTask executor, so each check can follow send at once. The second test covers the cases in
 * which nothing is cleaned.
 */
package g.app.gl.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppsControllerTest {
	private static final String PKG = "com.removed", OTHER = "com.other";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The same file that AppDataRemover uses; mode 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences appData = app.getSharedPreferences("AppDataRemover", 0);

	@Before
	public void freshInstall() {
		// Removal skips cleaning while AppGlobals.prefs is set, as removalThatMustNotClean shows,
		// so each test starts with it null.
		AppGlobals.prefs = null;
		// Runs AsyncTask work on the calling thread, so a broadcast's background work is done
		// before send returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The first broadcast on a fresh install creates the schema that the rows below go into.
		send(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.none");
	}

	private void send(String action, String pkg) {
		// A package: URI that carries the package name as its scheme-specific part.
		Intent intent = new Intent(action, Uri.fromParts("package", pkg, null));
		// setClass targets the receiver directly, so no intent filter is needed.
		intent.setClass(app, AppsController.class);
		app.sendBroadcast(intent);
		Ui.idle();
	}

	private void sql(String db, String sql) {
		// Both helpers open and close the database for each statement, so no handle stays open
		// across a broadcast.
		SQLiteDatabase database = app.openOrCreateDatabase(db, 0, null);
		database.execSQL(sql);
		database.close();
	}

	private int count(String db, String query) {
		SQLiteDatabase database = app.openOrCreateDatabase(db, 0, null);
		// query is the rest of the statement after SELECT COUNT(*), starting with FROM.
		int count = (int) android.database.DatabaseUtils.longForQuery(database, "SELECT COUNT(*) " + query, null);
		database.close();
		return count;
	}

	/**
	 * Adds one row to each of the four per-app tables.
	 */
	private void seedApp(String pkg) {
		sql("HideDB", "INSERT INTO hide VALUES('" + pkg + "')");
		sql("LockDB", "INSERT INTO lockedapps VALUES('" + pkg + "')");
		sql("SwipeDB", "INSERT INTO swipe VALUES('" + pkg + "')");
		sql("ViewDB", "INSERT INTO drag_drop_table VALUES('" + pkg + "')");
	}

	/**
	 * Sums matches over five tables. A seeded app with one folder row gives 5, and one without
	 * gives 4.
	 */
	private int rowsOf(String pkg) {
		return count("HideDB", "FROM hide WHERE name='" + pkg + "'")
				+ count("LockDB", "FROM lockedapps WHERE name='" + pkg + "'")
				+ count("SwipeDB", "FROM swipe WHERE pname='" + pkg + "'")
				+ count("ViewDB", "FROM drag_drop_table WHERE pname='" + pkg + "'")
				+ count("FlDB", "FROM folderapps WHERE pname='" + pkg + "'");
	}

	private static Gesture gesture() {
		// Only the entry names matter to the test, so any small stroke will do.
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(new ArrayList<>(Arrays.asList(
				new GesturePoint(0, 0, 0), new GesturePoint(50, 80, 10)))));
		return gesture;
	}

	@Test
	public void fullRemovalDropsAllOfTheAppsData() {
		seedApp(PKG);
		seedApp(OTHER);
		sql("FlDB", "INSERT INTO folderapps VALUES(1, '" + PKG + "')");
		sql("FlDB", "INSERT INTO folderapps VALUES(3, '" + OTHER + "')");
		// Folder 2 holds folder 1 by its id, and the view table lists both folders, so emptying
		// folder 1 empties folder 2 as well.
		sql("FlDB", "INSERT INTO folderapps VALUES(2, '1')");
		sql("FlDB", "INSERT INTO folder VALUES(1), (2), (3)");
		sql("ViewDB", "INSERT INTO drag_drop_table VALUES('1'), ('2')");
		File file = new File(app.getFilesDir(), "geshome");
		GestureLibrary library = GestureLibraries.fromFile(file);
		// Gesture names hold their target between [!na] and [!cln]. The entries are an open-app
		// entry and a call entry for PKG, one for OTHER and one for each of the two folders.
		String onApp = "Open[!na]" + PKG + "[!cln]/OnApp?!/", call = "Call / [!na]" + PKG + "[!cln]",
				other = "Open[!na]" + OTHER + "[!cln]/OnApp?!/";
		// The emptied folders 1 and 2 lose their gestures too, each in a removal of its own.
		for (String name : new String[] { onApp, call, other, "Open[!na]1[!cln]/OnApp?!/", "Open[!na]2[!cln]/OnApp?!/" })
			library.addGesture(name, gesture());
		assertTrue(library.save());
		prefs.edit().putBoolean("ICONPACK", true).putString("ICONPACKPACKAGE", PKG)
				.putString("ICONPACKPACKAGELABEL", "Removed").commit();
		appData.edit().putBoolean(PKG, true).putBoolean("1", true).commit();

		send(Intent.ACTION_PACKAGE_FULLY_REMOVED, PKG);
		// The gesture file is already rewritten when the broadcast has finished.
		library = GestureLibraries.fromFile(file);
		assertTrue(library.load());
		// Only OTHER's entry and the call entry survive, the call entry renamed to its bare "Call"
		// prefix.
		assertEquals(new java.util.HashSet<>(Arrays.asList("Call", other)), library.getGestureEntries());
		assertEquals(0, rowsOf(PKG));
		// OTHER keeps its four seeded rows and its row in folder 3.
		assertEquals(5, rowsOf(OTHER));
		assertEquals(0, count("FlDB", "FROM folder WHERE id IN (1, 2)"));
		// Only OTHER's row in folder 3 is left.
		assertEquals(1, count("FlDB", "FROM folderapps"));
		assertEquals(0, count("ViewDB", "FROM drag_drop_table WHERE pname IN ('1', '2')"));
		// The removed icon pack falls back to the launcher's own package with the "Default" label.
		assertFalse(prefs.getBoolean("ICONPACK", true));
		assertEquals("g.app.gl.al", prefs.getString("ICONPACKPACKAGE", null));
		assertEquals("Default", prefs.getString("ICONPACKPACKAGELABEL", null));
		assertFalse(appData.contains(PKG));
		// Folder 1's key goes with the folder.
		assertFalse(appData.contains("1"));
	}

	@Test
	public void removalThatMustNotClean() {
		seedApp(PKG);
		seedApp("g.app.gl.al");
		sql("FlDB", "INSERT INTO folderapps VALUES(4, '" + PKG + "'), (4, '" + OTHER + "')");
		sql("FlDB", "INSERT INTO folder VALUES(4)");

		// A plain PACKAGE_REMOVED, without full removal, cleans nothing.
		send(Intent.ACTION_PACKAGE_REMOVED, PKG);
		assertEquals(5, rowsOf(PKG));
		// Removing the launcher's own package cleans nothing either. It has no folder row, so 4 is
		// all of its rows.
		send(Intent.ACTION_PACKAGE_FULLY_REMOVED, "g.app.gl.al");
		assertEquals(4, rowsOf("g.app.gl.al"));
		// With AppGlobals.prefs set, the full removal skips cleaning too.
		AppGlobals.prefs = prefs;
		send(Intent.ACTION_PACKAGE_FULLY_REMOVED, PKG);
		assertEquals(5, rowsOf(PKG));

		AppGlobals.prefs = null;
		send(Intent.ACTION_PACKAGE_FULLY_REMOVED, PKG);
		assertEquals(0, rowsOf(PKG));
		// Folder 4 still holds OTHER, so it stays.
		assertEquals(1, count("FlDB", "FROM folder WHERE id=4"));
	}
}
