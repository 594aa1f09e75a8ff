/*
 * Wraps a SettingsMap of string pairs so it can be persisted as one string. loadFromString and
 * serialize go to the inner map, which also backs the whole-map replace and copy methods. The
 * optional prefix is handed to the inner map, and null keeps the SettingsMap default.
 */
package atws.shared.persistent;

import settings.Persistable;
import settings.SerializableItem;
import settings.SettingsMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapStorage implements Persistable, SerializableItem {
    private final String prefix;

    public MapStorage(String prefix) {
        this.prefix = prefix;
    }

    public MapStorage() {
        this(null);
    }

    @Override
    public void loadFromString(String s) {
        store.loadFromString(s);
    }

    @Override
    public String serialize() {
        return store.serialize();
    }

    public void setEntries(Map<String, String> map) {
        store.clear();
        store.putAll(map);
    }

    public Map<String, String> getEntries() {
        // Returns a new HashMap on each call, so callers can edit it without touching the stored
        // entries.
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry e : (Set<Map.Entry>) store.entrySet()) {
            copy.put((String) e.getKey(), (String) e.getValue());
        }
        return copy;
    }

    private final SettingsMap store = new SettingsMap() {
        @Override
        protected String getPrefix() {
            // Reads the field at call time, so the value set by the constructor is seen even
            // though this initializer runs before the constructor body.
            return prefix != null ? prefix : super.getPrefix();
        }

        @Override
        protected SettingsMap.Mode getMode() {
            return DEFAULT_MODE;
        }
    };
}
