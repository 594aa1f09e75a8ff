package atws.shared.persistent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.Persistable;
import settings.SerializableItem;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The user's order of the contract details sections (each shown or not), and two ordered lists of section names.
 * Written as JSON.
 */
public class OrderedCdSections implements Persistable, SerializableItem {

    private Map<PersistentPageType, Boolean> m_sections = new LinkedHashMap<>();
    private LinkedHashSet<String> m_sectionsA = new LinkedHashSet<>();
    private LinkedHashSet<String> m_sectionsB = new LinkedHashSet<>();

    public Map<PersistentPageType, Boolean> getSections() {
        return m_sections;
    }

    public void setSections(Map<PersistentPageType, Boolean> sections) {
        m_sections = new LinkedHashMap<>(sections);
    }

    public LinkedHashSet<String> getSectionsA() {
        return m_sectionsA;
    }

    public void setSectionsA(LinkedHashSet<String> sections) {
        m_sectionsA = new LinkedHashSet<>(sections);
    }

    public LinkedHashSet<String> getSectionsB() {
        return m_sectionsB;
    }

    public void setSectionsB(LinkedHashSet<String> sections) {
        m_sectionsB = new LinkedHashSet<>(sections);
    }

    @Override
    public String serialize() {
        try {
            JSONObject sections = new JSONObject();
            JSONArray order = new JSONArray();
            for (Map.Entry<PersistentPageType, Boolean> e : m_sections.entrySet()) {
                order.put(e.getKey().name());
                sections.put(e.getKey().name(), e.getValue().booleanValue());
            }
            return new JSONObject().put("order", order).put("shown", sections)
                    .put("a", new JSONArray(m_sectionsA)).put("b", new JSONArray(m_sectionsB)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void loadFromString(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONArray order = json.getJSONArray("order");
            JSONObject shown = json.getJSONObject("shown");
            Map<PersistentPageType, Boolean> sections = new LinkedHashMap<>();
            for (int i = 0; i < order.length(); i++) {
                sections.put(PersistentPageType.valueOf(order.getString(i)), shown.getBoolean(order.getString(i)));
            }
            m_sections = sections;
            m_sectionsA = toSet(json.getJSONArray("a"));
            m_sectionsB = toSet(json.getJSONArray("b"));
        } catch (JSONException | IllegalArgumentException e) {
            // an unreadable text leaves the sections as they were
        }
    }

    private static LinkedHashSet<String> toSet(JSONArray array) throws JSONException {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }
}
