/*
 * Wraps one private SharedPreferences file as a process-wide singleton. getMainInstance builds a
 * new one whenever the application context differs from the one it holds. loadString turns a
 * missing key into the empty string, and putString writes with apply.
 */
package com.galleno.phoneshow.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的封装，loadString 在没有值时返回 ""
 */
public class ShowPref {
	private static final String MAIN_NAME = "show_main";
	private static ShowPref mainInstance;

	private final Context appContext;
	private final SharedPreferences sp;

	private ShowPref(Context appContext, String name) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized ShowPref getMainInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// 应用（进程）变了就重新取
		if (mainInstance == null || mainInstance.appContext != app) {
			mainInstance = new ShowPref(app, MAIN_NAME);
		}
		return mainInstance;
	}

	public String loadString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		// apply returns before the write reaches disk, but a read right after it already sees the
		// new value.
		sp.edit().putString(key, value).apply();
	}
}
