package lib.json.schema.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

/**
 * A node of a JSON document read by a schema: the values of its fields, at its level of the
 * document. Object fields are handed to readObject, one object at a time.
 */
public abstract class SchemaNode {
    private final Format format;
    private final int level;
    private final boolean strict;
    private final Map<Field<?>, Object> values = new HashMap<>();

    /**
     * @param strict when true, a schema field that the object lacks is logged
     */
    protected SchemaNode(Format format, int level, boolean strict) {
        this.format = format;
        this.level = level;
        this.strict = strict;
    }

    public int getLevel() {
        return level;
    }

    public Format getSchemaFormat() {
        return format;
    }

    protected Format baseFormat() {
        return format;
    }

    /** Reads the object's fields that the schema names. */
    protected void a(JSONObject object, Field<?>[] schema) {
        for (Field<?> field : schema) {
            Object value = object.opt(field.getKey());
            if (value == null || value == JSONObject.NULL) {
                if (strict) {
                    Logger.warning("SchemaNode: no '" + field.getKey() + "' in " + format.formatName() + " level " + level);
                }
            } else if (field instanceof Field.ObjectField && value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        readObject((Field.ObjectField) field, item);
                    }
                }
            } else if (field instanceof Field.ObjectField && value instanceof JSONObject) {
                readObject((Field.ObjectField) field, (JSONObject) value);
            } else {
                values.put(field, value);
            }
        }
    }

    /** Keeps the object as the field's value; nodes with children read them here instead. */
    public void readObject(Field.ObjectField entry, JSONObject object) {
        values.put(entry, object);
    }

    Object valueOf(Field<?> field) {
        return values.get(field);
    }
}
