package lib.json.schema.core;

/**
 * A field of a JSON schema: the key it is read under, and the type its value is read as.
 */
public abstract class Field<T> {
    private final String key;

    protected Field(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The value the node read for this field, or null when the object had none. */
    public T read(SchemaNode node) {
        Object raw = node.valueOf(this);
        return raw == null ? null : convert(raw);
    }

    /** The field's value from the JSON value read. */
    protected abstract T convert(Object raw);

    /**
     * A field whose value is an object, or an array of objects; each object goes to the node's
     * readObject.
     */
    public static class ObjectField extends Field<Object> {
        public ObjectField(String key) {
            super(key);
        }

        @Override
        protected Object convert(Object raw) {
            return raw;
        }
    }
}
