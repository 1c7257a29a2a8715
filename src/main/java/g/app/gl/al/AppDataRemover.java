/*
 * Stores per-owner launcher data as entries of one private SharedPreferences file named
 * "AppDataRemover", keyed by package name, folder id or account name. init must run first. The
 * removal calls drop a key, and the account calls read or write a boolean flag under it.
 */
package g.app.gl.al;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the launcher's data that lives outside its databases, for each app, folder and Gmail
 * account, in a SharedPreferences file of its own under that owner's name.
 */
public class AppDataRemover {
	/**
	 * Null until init runs, so every other method needs init to have been called first.
	 */
	private static SharedPreferences store;

	/**
	 * Hands over the store. Called where a Context is at hand, before the other methods.
	 */
	static void init(Context context) {
		store = context.getSharedPreferences("AppDataRemover", Context.MODE_PRIVATE);
	}

	public static void removeData(String pkg) {
		// apply writes in the background; removing a key that is not there changes nothing.
		store.edit().remove(pkg).apply();
	}

	public static void removeFolder(String fid) {
		store.edit().remove(fid).apply();
	}

	public static boolean isAccountSelected(String account) {
		return store.getBoolean(account, false);
	}

	public static void setAccountSelected(String account, boolean selected) {
		store.edit().putBoolean(account, selected).apply();
	}
}
