package parser.json.schema.fields;

import lib.json.schema.core.Field;

/**
 * The field types of the contract schemas: arrays of objects, numbers (as long), texts and flags.
 */
public class FieldTypes {

    public static class ArrayField extends Field.ObjectField {
        public ArrayField(String key) {
            super(key);
        }
    }

    public static class ValueField extends Field<Long> {
        public ValueField(String key) {
            super(key);
        }

        @Override
        protected Long convert(Object raw) {
            return raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(raw.toString());
        }
    }

    public static class StringField extends Field<String> {
        public StringField(String key) {
            super(key);
        }

        @Override
        protected String convert(Object raw) {
            return raw.toString();
        }
    }

    public static class BooleanField extends Field<Boolean> {
        public BooleanField(String key) {
            super(key);
        }

        @Override
        protected Boolean convert(Object raw) {
            return raw instanceof Boolean ? (Boolean) raw : Boolean.valueOf(raw.toString());
        }
    }
}
