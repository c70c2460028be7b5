package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's stored settings and sign-ins of the music services, as text by key. A null value
 * removes the key. Keys named by {@link #preserveKeys} survive {@link #clearKeys}.
 */
public class PreferenceStore {

	private static PreferenceStore instance;

	private final Context context;

	private final SharedPreferences preferences;

	private final Set<String> preserved = new HashSet<>();

	private PreferenceStore(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.preferences = this.context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			preferences.edit().putString(key, value).apply();
		}
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	/** Keeps the keys when {@link #clearKeys} is asked to remove them. */
	public synchronized void preserveKeys(Collection<String> keys) {
		preserved.addAll(keys);
	}

	/** Removes the keys, except the preserved ones. */
	public synchronized void clearKeys(Collection<String> keys) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			if (!preserved.contains(key)) {
				editor.remove(key);
			}
		}
		editor.apply();
	}
}
