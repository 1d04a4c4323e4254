/*
 * Wraps one private SharedPreferences file that stores the user-agreement flag and the version,
 * size and MD5 of the downloaded native library, plus a test version. Every call takes a Context
 * and opens the preferences by name, so the singleton holds no other state. Writes use apply,
 * which updates the in-memory values at once and writes them to disk asynchronously.
 */
package com.zalvidor.shentu.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
	private static SharedPreference instance = null;
	private static final String NAME = "shentu";

	public static SharedPreference getInstance() {
		if (instance == null) {
			instance = new SharedPreference();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public boolean getAccptUserProtocol(Context context) {
		return prefs(context).getBoolean("acceptUserProtocol", false);
	}

	public void setAcceptUserProtocol(Context context, boolean accept) {
		prefs(context).edit().putBoolean("acceptUserProtocol", accept).apply();
	}

	public String getSoVersion(Context context) {
		// A missing version or size defaults to "0" and a missing MD5 to "".
		return prefs(context).getString("soVersion", "0");
	}

	public void setSoVersion(Context context, String version) {
		put(context, "soVersion", version);
	}

	public String getSoSize(Context context) {
		return prefs(context).getString("soSize", "0");
	}

	public void setSoSize(Context context, String size) {
		put(context, "soSize", size);
	}

	public String getSoMD5(Context context) {
		return prefs(context).getString("soMD5", "");
	}

	public void setSoMD5(Context context, String md5) {
		put(context, "soMD5", md5);
	}

	public String getTestSoVersion(Context context) {
		return prefs(context).getString("testSoVersion", "0");
	}

	public void setTestSoVersion(Context context, String version) {
		put(context, "testSoVersion", version);
	}
}
