/*
 * Reads and writes settings in the app's default SharedPreferences. Each resource-id overload
 * turns the id into its entry name and delegates to the string-key overload. An enum is stored as
 * its name() string, and every other value must be a Float.
 */
package com.qualeto.android.model.helper;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Settings in the default shared preferences. A key given as a resource id is the id's entry
 * name. Values are Float or an enum (stored by name).
 */
@Singleton
public class PreferencesHelper {
    private final SharedPreferences prefs;
    private final Resources resources;

    @Inject
    public PreferencesHelper(Application app) {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        resources = app.getResources();
    }

    /**
     * The key is the resource's entry name, which is the identifier part of the id without its
     * package and type.
     */
    public <T> T get(Class<T> type, int id, T def) {
        return get(type, resources.getResourceEntryName(id), def);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> T get(Class<T> type, String key, T def) {
        // An absent key returns def without checking the type.
        if (!prefs.contains(key)) {
            return def;
        }
        Object value;
        if (type.isEnum()) {
            // Enum.valueOf throws IllegalArgumentException if the stored name no longer matches a
            // constant.
            value = Enum.valueOf((Class<Enum>) type, prefs.getString(key, null));
        } else {
            // Every non-enum type is read as a float, so the cast below only succeeds for Float or
            // one of its supertypes.
            value = prefs.getFloat(key, 0f);
        }
        return type.cast(value);
    }

    public void save(Object value, int id) {
        save(value, resources.getResourceEntryName(id));
    }

    public void save(Object value, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Enum) {
            editor.putString(key, ((Enum<?>) value).name());
        } else {
            // A non-enum value that is not a Float throws ClassCastException here.
            editor.putFloat(key, (Float) value);
        }
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public void removeAll() {
        // This clears every key in the default preferences, not only keys saved through this
        // helper.
        prefs.edit().clear().apply();
    }
}
