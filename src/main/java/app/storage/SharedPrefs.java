/*
 * Thin wrapper over the context's default SharedPreferences. Reads fall back to a default chosen
 * by the caller or by the method. Every write and removal opens its own editor and commits it with
 * apply(), so the change is visible in memory at once while the disk write happens in the
 * background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public class SharedPrefs {

    private SharedPreferences prefs;

    public SharedPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key stored under another type makes this throw ClassCastException, as with the other
     * getters.
     */
    public int getInt(@NonNull String key, int defInt) {
        return prefs.getInt(key, defInt);
    }

    public void putInt(@NonNull String key, int value) {
        checkKey(key);
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Returns false when the key is absent.
     */
    public boolean getBoolean(@NonNull String key) {
        return prefs.getBoolean(key, false);
    }

    public int getIntOrZero(@NonNull String key) {
        return prefs.getInt(key, 0);
    }

    public String getString(@NonNull String key) {
        return prefs.getString(key, "");
    }

    public void remove(@NonNull String key) {
        prefs.edit().remove(key).apply();
    }

    public long getLong(@NonNull String key, long defLong) {
        return prefs.getLong(key, defLong);
    }

    public String getStringOr(@NonNull String key, String defStr) {
        return prefs.getString(key, defStr);
    }

    public void putLong(@NonNull String key, long value) {
        checkKey(key);
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBooleanOr(@NonNull String key, boolean defBool) {
        return prefs.getBoolean(key, defBool);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Both checks run before the editor opens, so a null key or value stores nothing.
     */
    public void putString(@NonNull String key, @NonNull String value) {
        checkKey(key);
        checkValue(value);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * throw null raises a NullPointerException; only the put methods call this, while reads and
     * remove do not.
     */
    public void checkKey(String key) {
        if (key == null) {
            throw null;
        }
    }

    public void putBoolean(@NonNull String key, boolean value) {
        checkKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    public void checkValue(String value) {
        if (value == null) {
            throw null;
        }
    }


}
