/*
 * Thin wrapper over the app's default SharedPreferences. The typed getters return the stored
 * value, or the caller's default when the key is absent. Every write or removal goes through its
 * own one-key editor that is committed with apply(), so the change is visible in memory at once
 * and reaches disk in the background.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Reads and writes the default SharedPreferences, the same ones SoundManager, MusicManager and
 * VibroManager read directly.
 */
public class PreferenceUtil {

    /**
     * Fetched once per instance; every PreferenceUtil built from any Context of the same app reads
     * the same default preference file.
     */
    private final SharedPreferences prefs;

    public PreferenceUtil(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getIntPreference(String key, int deflt) {
        return prefs.getInt(key, deflt);
    }

    public long getLongPreference(String key, long deflt) {
        return prefs.getLong(key, deflt);
    }

    public boolean getBooleanPreference(String key, boolean deflt) {
        return prefs.getBoolean(key, deflt);
    }

    public String getStringPreference(String key, String deflt) {
        return prefs.getString(key, deflt);
    }

    public Set<String> getSetPreference(String key, Set<String> deflt) {
        return prefs.getStringSet(key, deflt);
    }

    /**
     * Each update opens a separate editor, so several updates in a row become separate apply()
     * calls rather than one batch.
     */
    public void updatePreference(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void updatePreference(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void updatePreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void updatePreference(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void updatePreference(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    public void removePreference(String key) {
        prefs.edit().remove(key).apply();
    }
}
