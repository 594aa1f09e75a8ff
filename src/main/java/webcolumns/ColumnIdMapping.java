package webcolumns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The web app's column ids by column name, as its descriptor file columns.json lists them: an array (or an object
 * whose "columns" is that array) of {"id": ..., "name": ...}.
 */
public class ColumnIdMapping {
    private static volatile ColumnIdMapping s_instance = new ColumnIdMapping(new HashMap<String, Column>());

    private final Map<String, Column> m_byName;

    private ColumnIdMapping(Map<String, Column> byName) {
        m_byName = byName;
    }

    public static ColumnIdMapping instance() {
        return s_instance;
    }

    /**
     * Reads the descriptor file's text; the mapping read replaces the current one.
     */
    public static void load(String json) throws JSONException {
        String text = json == null ? "" : json.trim();
        JSONArray columns = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("columns");
        Map<String, Column> byName = new HashMap<String, Column>();
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            Column record = new Column(column.get("id"), column.getString("name"));
            byName.put(record.name(), record);
        }
        s_instance = new ColumnIdMapping(byName);
    }

    public Map<String, Column> byName() {
        return m_byName;
    }

    /**
     * A column of the web app: its id and name.
     */
    public static class Column {
        private final Object m_id;
        private final String m_name;

        public Column(Object id, String name) {
            m_id = id;
            m_name = name;
        }

        public Object id() {
            return m_id;
        }

        public String name() {
            return m_name;
        }
    }
}
