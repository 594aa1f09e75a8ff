package atws.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named set of key/value settings kept in the app's shared preferences.
 */
public class PrefsStorage {

    private final SharedPreferences m_prefs;

    public PrefsStorage(String name, Context context) {
        m_prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return m_prefs.contains(key);
    }

    public boolean containsKey(String key) {
        return contains(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return m_prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return m_prefs.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return m_prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return m_prefs.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return m_prefs.getFloat(key, defValue);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float; null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = m_prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public boolean hasKey(String key) {
        return contains(key);
    }

    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    /**
     * Something is stored here.
     */
    public boolean hasSavedData() {
        return !m_prefs.getAll().isEmpty();
    }

    /**
     * Copies the values of the keys (all, for null) into the target.
     */
    public void copyTo(PrefsStorage target, java.util.Set<String> keys) {
        SharedPreferences.Editor editor = target.m_prefs.edit();
        for (java.util.Map.Entry<String, ?> entry : m_prefs.getAll().entrySet()) {
            if (keys == null || keys.contains(entry.getKey())) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(entry.getKey(), (Float) value);
                } else if (value instanceof java.util.Set) {
                    @SuppressWarnings("unchecked")
                    java.util.Set<String> set = (java.util.Set<String>) value;
                    editor.putStringSet(entry.getKey(), set);
                } else if (value != null) {
                    editor.putString(entry.getKey(), value.toString());
                }
            }
        }
        editor.apply();
    }

    public void remove(String key) {
        m_prefs.edit().remove(key).apply();
    }

    /**
     * Writes the stored values to disk now.
     */
    public void flush() {
        m_prefs.edit().commit();
    }
}
