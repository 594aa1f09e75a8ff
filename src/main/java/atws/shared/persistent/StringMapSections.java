package atws.shared.persistent;

import settings.SettingsMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps of strings the screens keep per user: two general ones and named sections. Each is written to the storage when
 * set and read back by load.
 */
public class StringMapSections {

    private static final String SECTION_NAMES = "STRING_MAP_SECTIONS";

    private final Map<String, Map<String, String>> m_maps = new HashMap<>();

    public void load(PrefsStorage storage) {
        m_maps.clear();
        read(storage, "STRING_MAP");
        read(storage, "STRING_MAP_B");
        for (String name : readMap(storage, SECTION_NAMES).keySet()) {
            read(storage, "STRING_MAP_SECTION." + name);
        }
    }

    public void setMap(PrefsStorage storage, Map<String, String> map) {
        write(storage, "STRING_MAP", map);
    }

    public Map<String, String> getMap() {
        return get("STRING_MAP");
    }

    public void setMapB(PrefsStorage storage, Map<String, String> map) {
        write(storage, "STRING_MAP_B", map);
    }

    public Map<String, String> getMapB() {
        return get("STRING_MAP_B");
    }

    public void setSection(PrefsStorage storage, String section, Map<String, String> map) {
        Map<String, String> names = readMap(storage, SECTION_NAMES);
        names.put(section, "");
        write(storage, SECTION_NAMES, names);
        write(storage, "STRING_MAP_SECTION." + section, map);
    }

    public Map<String, String> getSection(String section) {
        return get("STRING_MAP_SECTION." + section);
    }

    private Map<String, String> get(String key) {
        Map<String, String> map = m_maps.get(key);
        return map != null ? new HashMap<>(map) : new HashMap<String, String>();
    }

    private void read(PrefsStorage storage, String key) {
        m_maps.put(key, readMap(storage, key));
    }

    private static Map<String, String> readMap(PrefsStorage storage, String key) {
        SettingsMap map = newMap();
        map.loadFromString(storage.getString(key));
        return map;
    }

    private void write(PrefsStorage storage, String key, Map<String, String> map) {
        SettingsMap settingsMap = newMap();
        settingsMap.putAll(map);
        storage.put(key, settingsMap.serialize());
        m_maps.put(key, new HashMap<>(map));
    }

    private static SettingsMap newMap() {
        return new SettingsMap() {
            @Override
            protected Mode getMode() {
                return DEFAULT_MODE;
            }
        };
    }
}
