package com.qualeto.android.model.helper;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Settings in the default shared preferences. A key given as a resource id is the id's entry
 * name. Values are Float, Integer, Long, Boolean, String or an enum (stored by name).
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

    public <T> T get(Class<T> type, int id, T def) {
        return get(type, resources.getResourceEntryName(id), def);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <T> T get(Class<T> type, String key, T def) {
        if (!prefs.contains(key)) {
            return def;
        }
        Object value;
        if (type == Float.class) {
            value = prefs.getFloat(key, 0f);
        } else if (type == Integer.class) {
            value = prefs.getInt(key, 0);
        } else if (type == Long.class) {
            value = prefs.getLong(key, 0L);
        } else if (type == Boolean.class) {
            value = prefs.getBoolean(key, false);
        } else if (type == String.class) {
            value = prefs.getString(key, null);
        } else if (type.isEnum()) {
            value = Enum.valueOf((Class<Enum>) type, prefs.getString(key, null));
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + type);
        }
        return type.cast(value);
    }

    public void save(Object value, int id) {
        save(value, resources.getResourceEntryName(id));
    }

    public void save(Object value, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Enum) {
            editor.putString(key, ((Enum<?>) value).name());
        } else {
            throw new IllegalArgumentException("Unsupported preference value: " + value);
        }
        editor.apply();
    }

    public void removeAll() {
        prefs.edit().clear().apply();
    }
}
